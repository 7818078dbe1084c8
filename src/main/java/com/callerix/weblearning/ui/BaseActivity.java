/*
 * Abstract base activity. In onCreate it blocks screenshots, colors the status bar on API 23 and
 * later, and builds the content view from getContentView or by inflating getLayoutId. It then
 * binds ButterKnife views, creates the loading dialog and the AppRequest helper, and only then
 * calls initViewData. The optional hint view acts as a retry button that hides itself and calls
 * initRetrievingData. Teardown runs through callDestroy from onDestroy, and onStop is final and
 * forwards to callStop, so subclasses override those hooks instead.
 */
package com.callerix.weblearning.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.callerix.weblearning.MyApplication;
import com.callerix.weblearning.R;
import com.callerix.weblearning.bean.InterfaceJsonBean;
import com.callerix.weblearning.utils.XutilsUtil.AppRequest;
import com.callerix.weblearning.utils.XutilsUtil.IComponentInit;
import com.callerix.weblearning.utils.XutilsUtil.NetResultBean;
import com.callerix.weblearning.utils.XutilsUtil.NetXutils;
import com.callerix.weblearning.view.LoadingCustom;

public abstract class BaseActivity extends BaseSkinActivity implements IComponentInit {
    public View mContentView;
    public LoadingCustom loadingCustom;
    //网络请求类
    public AppRequest appRequest;
    public InterfaceJsonBean.InterfacesBean interfacesBean;
    /**
     * 绑定工具
     */
    private Unbinder unbinder;
    @Nullable
    @BindView(R.id.tv_right)
    TextView tvRight;
    @Nullable
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @Nullable
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @Nullable
    @BindView(R.id.tv_title_bar)
    TextView tvTitleBar;
    @Nullable
    @BindView(R.id.rl_hint_view)
    RelativeLayout rlHintView;
    @Nullable
    @BindView(R.id.tv_hint)
    TextView tvHint;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Added before super.onCreate and setContentView, so the window carries the secure flag
        // from the start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
        super.onCreate(savedInstanceState);
        // Context.getColor(int) needs API 23, which is why this block is guarded by the M check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.colorAccent));
            // 设置状态栏底色颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // getContentView returns mContentView, which is still null here unless a subclass
        // overrides it. In that case the layout id is inflated, and an id of 0 or less leaves the
        // view null.
        mContentView = getContentView();
        if (mContentView == null && getLayoutId() > 0) {
            mContentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        }

        setContentView(mContentView);
        // Binding must follow setContentView, because it looks the views up in the layout just
        // installed.
        unbinder = ButterKnife.bind(this);
        loadingCustom = new LoadingCustom(this);
        loadingCustom.setMessage(getString(R.string.loading_msg));
        //初始化网络请求
        appRequest = new AppRequest(this);
        // Runs after the loader and appRequest exist, so subclass setup may use both.
        initViewData();
        //重试
        if (tvHint != null) {
            tvHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rlHintView.setVisibility(View.GONE);
                    initRetrievingData();
                }
            });
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when no such
     * resource id exists. It relies on MyApplication.getInstance, so it is only usable after the
     * application's onCreate.
     */
    public static int getSysStatusBarHeight() {
        Resources resources = MyApplication.getInstance().getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public View getContentView() {
        return mContentView;
    }


    @Override
    public void showWaitingDialog() {
        loadingCustom.showprogress();
    }

    public LoadingCustom getLoadingCustom() {
        return loadingCustom;
    }

    @Override
    public void dismWaitingDialog() {
        loadingCustom.dismissprogress();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean isCallDestroy() {
        return isFinishing();
    }

    /**
     * 此方法已被callStop方法取代
     */
    @Override
    @Deprecated
    protected final void onStop() {
        // The platform stop runs first, then the subclass hook.
        super.onStop();
        callStop();
    }

    @Override
    public void callDestroy() {
        // Drops the request queue tied to this activity, then recycles the dialog. appRequest is
        // nulled so a repeated call skips its recycle.
        NetXutils.removeRequestQueueAll(this);
        loadingCustom.recycler();
        if (appRequest != null) {
            appRequest.recycler();
            appRequest = null;
        }
        unbinder.unbind();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs after the platform's onDestroy.
        callDestroy();
    }


    /**
     * Returns false when the input method service is unavailable; otherwise it returns the result
     * of hiding the keyboard for the view's window token.
     */
    public static Boolean hideInputMethod(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(
                    v.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    public static boolean isShouldHideInput(View v, MotionEvent ev) {
        // Example: an EditText at window position (100,200) sized 300x50 gives left 100, top 200,
        // right 400, bottom 250. A touch at (150,220) is inside, so the result is false and the
        // keyboard stays. A touch at (150,300) returns true. The bounds are strict, so a touch
        // exactly on an edge counts as outside. A null or non-EditText view always returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * type 1:无网络 2:请求错误 3:数据错误 4:数据解析错误 5:无数据
     */
    void showDataOrNet(int type) {
        // Every type shows the no-data icon except type 1, which switches to the no-connection
        // icon. Any type outside 1 to 5 falls back to the request-failed text.
        rlHintView.setVisibility(View.VISIBLE);
        Drawable drawable =getResources().getDrawable(R.mipmap.document_ico_nodata);
        switch (type){
            case 1:
                tvHint.setText(R.string.hint_no_net);
                drawable= getResources().getDrawable(R.mipmap.document_ico_noconnection);
                break;
            case 2:
                tvHint.setText(R.string.network_code_error_net_fail);
                break;
            case 3:
                tvHint.setText(R.string.network_code_error_data_fail);
                break;
            case 4:
                tvHint.setText(R.string.network_code_error_data_parase_fail_);
                break;
            case 5:
                tvHint.setText(R.string.hint_no_data);
                break;
            default:
                tvHint.setText(R.string.network_code_error_net_fail);
                break;
        }
        // 设置上方图标
        tvHint.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        // The gap between the top icon and the text is given in pixels.
        tvHint.setCompoundDrawablePadding(30);
    }

    @Override
    public void dismissDataOrNet() {
        // rlHintView is null-checked because the layout may not contain it.
        if(rlHintView!=null&&rlHintView.getVisibility()==View.VISIBLE){
            rlHintView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示无数据界面
     */
    public void showNoData() {
        showDataOrNet(5);
    }

    /**
     * 显示网络错误
     */
    public void showNoNetwork() {
        showDataOrNet(1);
    }

    /**
     * Empty defaults for retry, stop and network callbacks, left for subclasses to override.
     */
    @Override
    public void initRetrievingData() {

    }

    @Override
    public void callStop() {
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
    }

    @Override
    public void onNetError(NetResultBean.ResultError error) {
    }
}
