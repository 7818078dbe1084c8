/*
 * Application subclass that stores itself and its application context in static fields in
 * onCreate. It then starts xUtils with debug logging off, and starts JPush in debug mode only when
 * AppUtils.isLoadingJPush returns true. Static accessors expose the context, the instance,
 * resource lookups and a login bean. getContext throws until onCreate has run, so the resource
 * helpers and anything else reading the context must not be called before then.
 */
package com.callerix.weblearning;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.callerix.weblearning.bean.JLoginBean;
import com.callerix.weblearning.bean.UserBean;
import com.callerix.weblearning.utils.AppUtils;

import org.xutils.x;

public class MyApplication extends Application {
    public static final int success = 1;// 请求成功
    public static final int error = 0;
    /**
     * 初始化请求
     */
    public static final int APPLY_VERSION = 1;
    /****视频分辨率******/
    /****流畅******/
    public static final int FLUENT = 1;
    /****标准清晰度******/
    public static final int STANDARD = 2;
    /****高清******/
    public static final int HIGHDEFINITION = 3;
    /****主题******/
    public static final int THEME = 0;

    /****客户端类型 （手机）******/
    public static final int TYPE_PHONE_DEVICES = 2;
    /****客户端类型 （平板）******/
    public static final int TYPE_PAD_DEVICES = 4;
    private static MyApplication sInstance;
    /**
     * 建议改为每次从application上获取
     */
    public static MyApplication mApp;

    private static Context mContext;
    private static JLoginBean userLoginBean;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // sInstance is kept from the first onCreate only, while mApp is overwritten on every call.
        if (sInstance == null) {
            sInstance = this;
        }
        mApp = this;
        mContext = getApplicationContext();

        x.Ext.init(this);
        x.Ext.setDebug(false); // 不输出debug日志
        if (AppUtils.isLoadingJPush()) {
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        }
    }

    /**
     * 获取当前的Context.ApplicationContext
     */
    public static Context getContext() {
        // Throws instead of returning null, so a call made before onCreate fails at once rather
        // than later.
        if (mContext == null) {
            throw new RuntimeException("Context is null !!");
        } else {
            return mContext;
        }
    }


    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    /**
     * Builds a new bean on each call; nothing is stored or shared.
     */
    public static UserBean getUser_2() {
        return new UserBean();
    }

    public static String getUserId_2() {
        return "";
    }


    /**
     * Both this getter and the setter are synchronized on the class, so reads and writes of the
     * shared login bean are serialized; it stays null until setUserLoginBean is called.
     */
    public synchronized static JLoginBean getUserBean() {
        return userLoginBean;
    }

    public synchronized static void setUserLoginBean(JLoginBean userBean) {
        userLoginBean = userBean;
    }

    /**
     * Goes through getContext, so it throws if used before the application's onCreate.
     */
    public static int getColorResid(int resid) {
        return getContext().getResources().getColor(resid);
    }

    public static String getStringResid(int resid) {
        return getContext().getString(resid);
    }

    public static int GRAY_SERVICE_ID = -11111;

}
