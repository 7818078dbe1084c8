/*
 * Shows the learning portal in a WebView. Once the view data is set up, it loads the start page
 * and fires three app requests. Page loads drive the waiting dialog: it is shown when a page
 * starts and dismissed when the page finishes. Full-screen video swaps the WebView for a frame
 * container and back. A retry from the hint page simply reloads the current page.
 */
package com.callerix.weblearning.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.callerix.weblearning.BuildConfig;
import com.callerix.weblearning.R;

/**
 * 主页面：用 WebView 显示学习门户
 */
public class BaseWebActivity extends BaseActivity {
    @BindView(R.id.webView)
    WebView webView;
    /** 网页全屏播放视频时的容器 */
    @BindView(R.id.flVideoContainer)
    FrameLayout flVideoContainer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_web;
    }

    @Override
    public void initViewData() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 设置了 WebViewClient，链接就在本页面内打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showWaitingDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismWaitingDialog();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed main page shows the no-network view; errors on images, scripts and
                // other sub-resources are ignored.
                if (request.isForMainFrame()) {
                    showNoNetwork();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The video view is shown in the container while the WebView is hidden, and
                // onHideCustomView undoes all three steps.
                flVideoContainer.addView(view);
                flVideoContainer.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                flVideoContainer.removeAllViews();
                flVideoContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(BuildConfig.INITURL);
        appRequest.requestInterfaceJson();
        appRequest.requestStatus();
        appRequest.requestVersion();
    }

    @Override
    public void initRetrievingData() {
        // Reloads the page that was last loaded, not the start URL.
        webView.reload();
    }
}
