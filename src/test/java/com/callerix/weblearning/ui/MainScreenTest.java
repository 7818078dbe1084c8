/*
 * Exercises BaseWebActivity after a full create, start and resume. The WebView's client callbacks
 * drive a loading dialog and a hint panel, and the chrome client swaps full-screen video in and
 * out of a container. The hint helpers set text and a top icon for each error type, and destroy
 * releases the activity's fields. open() rebuilds the activity and its ShadowWebView before every
 * test, so each test starts with a reload count of zero. BaseActivity's static input helpers are
 * checked against an EditText that has really been laid out.
 */
package com.callerix.weblearning.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callerix.weblearning.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<BaseWebActivity> controller;
    private BaseWebActivity activity;
    private ShadowWebView web;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(BaseWebActivity.class).setup();
        activity = controller.get();
        // The shadow exposes the WebViewClient and WebChromeClient the activity installed, so the
        // tests call those callbacks directly instead of loading pages.
        web = shadowOf(activity.webView);
    }

    @Test
    public void pageLoadShowsLoadingAndAFailedLoadShowsTheHint() {
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(activity.webView, "https://learning.example/", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // An error for a subresource (isForMainFrame false) must leave the hint hidden; only the
        // main-frame error below shows it.
        client.onReceivedError(activity.webView, request(false), null);
        assertEquals(View.GONE, activity.rlHintView.getVisibility());
        client.onReceivedError(activity.webView, request(true), null);
        assertEquals(View.VISIBLE, activity.rlHintView.getVisibility());
        // onPageFinished dismisses the same dialog that onPageStarted opened, even after an error.
        client.onPageFinished(activity.webView, "https://learning.example/");
        assertFalse(loading.isShowing());
    }

    @Test
    public void fullScreenVideoGoesIntoTheContainerAndBack() {
        WebChromeClient chrome = web.getWebChromeClient();
        View video = new View(activity);
        // The chrome client puts the custom view into flVideoContainer as child 0 and hides the
        // WebView; onHideCustomView reverses both.
        chrome.onShowCustomView(video, null);
        assertSame(video, activity.flVideoContainer.getChildAt(0));
        assertEquals(View.VISIBLE, activity.flVideoContainer.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());
        chrome.onHideCustomView();
        assertEquals(0, activity.flVideoContainer.getChildCount());
        assertEquals(View.GONE, activity.flVideoContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    @Test
    public void hintPanelTextIconAndRetry() {
        activity.showNoNetwork();
        assertEquals(View.VISIBLE, activity.rlHintView.getVisibility());
        assertHint(R.string.hint_no_net, R.mipmap.document_ico_noconnection);
        activity.showNoData();
        assertHint(R.string.hint_no_data, R.mipmap.document_ico_nodata);
        // Pairs of error type and expected text: 2, 3 and 4 each have their own message, while 9
        // is expected to show the same network-failure text as 2; every type uses the no-data
        // icon.
        int[][] typeText = {{2, R.string.network_code_error_net_fail}, {3, R.string.network_code_error_data_fail},
                {4, R.string.network_code_error_data_parase_fail_}, {9, R.string.network_code_error_net_fail}};
        for (int[] t : typeText) {
            activity.showDataOrNet(t[0]);
            assertHint(t[1], R.mipmap.document_ico_nodata);
        }

        // Tapping the hint is the retry path: it hides the panel and calls reload on the WebView
        // exactly once.
        activity.tvHint.performClick();
        assertEquals(View.GONE, activity.rlHintView.getVisibility());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void loadingDialogShowsHidesAndIsReleasedOnDestroy() {
        activity.showWaitingDialog();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        activity.dismWaitingDialog();
        assertFalse(loading.isShowing());

        activity.showWaitingDialog();
        // Destroying while the dialog is still up must dismiss it and null out appRequest, webView
        // and tvHint.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        assertNull(activity.appRequest);
        assertNull(activity.webView);
        assertNull(activity.tvHint);
        // After destroy, a late showprogress call on the released loader must not reopen the
        // dialog.
        activity.loadingCustom.showprogress();
        assertFalse(loading.isShowing());
    }

    @Test
    public void inputHelpers() {
        EditText edit = new EditText(activity);
        activity.addContentView(edit, new FrameLayout.LayoutParams(100, 50));
        // Running the main looper lets the added 100 by 50 EditText be laid out, so
        // getLocationInWindow returns its real position.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        edit.getLocationInWindow(at);
        // Touches are in window coordinates taken from at: the centre (+50, +25) is inside, so the
        // keyboard stays; the left edge x = at[0], the right edge at +100 and a point 80 below the
        // top, past the 50-pixel height, all count as outside.
        assertFalse(BaseActivity.isShouldHideInput(edit, touch(at[0] + 50, at[1] + 25)));
        assertTrue(BaseActivity.isShouldHideInput(edit, touch(at[0], at[1] + 25)));
        assertTrue(BaseActivity.isShouldHideInput(edit, touch(at[0] + 100, at[1] + 25)));
        assertTrue(BaseActivity.isShouldHideInput(edit, touch(at[0] + 50, at[1] + 80)));
        // For a plain TextView the result is false, even for a touch far from it.
        assertFalse(BaseActivity.isShouldHideInput(new TextView(activity), touch(500, 500)));

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.webView, 0);
        BaseActivity.hideInputMethod(activity, activity.webView);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(BaseActivity.getSysStatusBarHeight() > 0);
    }

    private void assertHint(int text, int icon) {
        assertEquals(activity.getString(text), activity.tvHint.getText().toString());
        // getCompoundDrawables index 1 is the top drawable; the shadow reports which resource id
        // it was built from.
        assertEquals(icon, shadowOf(activity.tvHint.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    private static MotionEvent touch(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    private static WebResourceRequest request(final boolean mainFrame) {
        // Minimal request whose only varying answer is isForMainFrame, which the client uses to
        // tell page errors from subresource errors.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://learning.example/");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
