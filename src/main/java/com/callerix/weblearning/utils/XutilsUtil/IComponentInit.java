/*
 * Contract shared by screens and request handlers. The screen supplies its layout and setup,
 * controls the waiting dialog and hint view, and receives request results. isCallDestroy lets
 * NetXutils drop results for a destroyed owner.
 */
package com.callerix.weblearning.utils.XutilsUtil;

import android.view.View;

/**
 * 页面与请求类的公共约定：布局、数据初始化、等待框、提示页，以及网络请求的结果回调
 */
public interface IComponentInit {
    View getContentView();

    int getLayoutId();

    void initViewData();

    /** 提示页点击重试时重新获取数据 */
    void initRetrievingData();

    void showWaitingDialog();

    void dismWaitingDialog();

    void dismissDataOrNet();

    /** 为 true 时请求结果不再回调 */
    boolean isCallDestroy();

    void callStop();

    void callDestroy();

    void onNetSuccess(NetResultBean.Result result);

    void onNetError(NetResultBean.ResultError error);
}
