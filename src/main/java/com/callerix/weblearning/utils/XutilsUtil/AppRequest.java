/*
 * Sends the app-level requests for user status, version check and the interface URL list through
 * NetXutils, and handles each reply in onNetSuccess by its request code. A status reply stores the
 * year in the "config" preferences, and a version reply may open an update dialog. From that
 * dialog, loadNewVersionProgress downloads the APK with a progress bar and hands it to the
 * installer. The interface reply replaces interfacesBean, which holds the URLs later requests use.
 * Handlers use the Activity passed in, so recycler should be called when that Activity goes away;
 * most IComponentInit callbacks are empty here.
 */
package com.callerix.weblearning.utils.XutilsUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.callerix.weblearning.BuildConfig;
import com.callerix.weblearning.MyApplication;
import com.callerix.weblearning.R;
import com.callerix.weblearning.bean.BaseBean;
import com.callerix.weblearning.bean.BlendBean;
import com.callerix.weblearning.bean.InterfaceJsonBean;
import com.callerix.weblearning.bean.UserStatusBean;
import com.callerix.weblearning.ui.BaseWebActivity;
import com.callerix.weblearning.utils.AppUtils;
import com.callerix.weblearning.utils.GsonUtils;
import com.callerix.weblearning.utils.LogUtils;
import com.callerix.weblearning.utils.ManageFile;
import com.callerix.weblearning.utils.StringUtils;
import com.callerix.weblearning.utils.ToastUtils;
import com.callerix.weblearning.view.CustomDialog;

import java.io.File;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class AppRequest implements IComponentInit {
    private Activity mContext;
    /**
     * Each code is passed to httpRequestX and comes back as result.requestCode to choose the
     * branch in onNetSuccess, so the values must stay distinct.
     */
    private static final int CODE_STATUS = 769;
    private static final int CODE_UPDATE_VERSION = 770;
    private static final int REQUEST_CODE_INTERFACE = 771;
    private static final int REQUEST_CODE_UPLOADINFO = 4660;
    private static final int REQUEST_CODE_INTERFACE_REPEAT = 4661;
    /**
     * Starts with default URLs; requests sent before a successful interface reply use these
     * defaults.
     */
    private InterfaceJsonBean.InterfacesBean interfacesBean =  StringUtils.getInterfaceUrl();
    public AppRequest(Activity context) {
        this.mContext = context;
    }

    /**
     * 网络请求用户权限
     */
    public void requestStatus() {
        // With no network the request is skipped silently and no callback follows.
        if (!NetXutils.isNetworkAvailable())
            return;
        NetXutils.instance().httpRequestX(HttpMethod.POST, CODE_STATUS, RequestParamsFactory.getUserSatus(interfacesBean.user_status,  MyApplication.getUser_2().token), this);
    }

    public void requestVersion() {
        if (!NetXutils.isNetworkAvailable())
            return;
        NetXutils.instance().httpRequestX(HttpMethod.POST, CODE_UPDATE_VERSION, RequestParamsFactory.getVersion(interfacesBean.version, BuildConfig.VERSION_CODE), this);
    }

    public void requestInterfaceJson() {
        if (!NetXutils.isNetworkAvailable())
            return;
        NetXutils.instance().httpRequestX(HttpMethod.GET, REQUEST_CODE_INTERFACE, RequestParamsFactory.getInterfaceUrl(""), this);
    }
    public void recycler() {
        // Queued requests for this callback are removed before mContext is nulled, because the
        // handlers below use mContext.
        NetXutils.removeRequestQueueAll(this);
        this.mContext = null;
    }

    @Override
    public void onNetSuccess(NetResultBean.Result result) {
        switch (result.requestCode) {
            case CODE_STATUS:
                // A non-JSON body is ignored rather than parsed.
                if (StringUtils.isJson(result.resultString)) {
                    UserStatusBean userStatusBean = GsonUtils.gson().fromJson(result.resultString, UserStatusBean.class);
                    if(userStatusBean.status == 1){
                        if(userStatusBean.user_status == 1){
                            SharedPreferences config = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = config.edit();
                            config.getString("isCurrentYear", "");
                            // Stores the server year under "isCurrentYear"; commit writes
                            // synchronously.
                            editor.putString("isCurrentYear", userStatusBean.year);
                            editor.commit();
                            switch (Integer.parseInt(userStatusBean.theme)){
                                case 0:
                                    break;
                                case 1:
                                    break;
                            }
                        }else {
                            ToastUtils.show(userStatusBean.message);
                        }
                    }
                }
                break;
            case CODE_UPDATE_VERSION:
                if (StringUtils.isJson(result.resultString)) {
                    final BlendBean blendBean = GsonUtils.gson().fromJson(result.resultString, BlendBean.class);
                    if (blendBean.status == 1) {
                        // A dialog opens only when status is 1 and version_status is non-zero; 1
                        // gets a cancel button, any other non-zero value offers only confirm.
                        if (blendBean.version_status != 0) {
                            showDialogUpdate(blendBean);
                        }
                    }
                }
                break;
            case REQUEST_CODE_INTERFACE:
                if (StringUtils.isJson(result.resultString)) {
                    InterfaceJsonBean interfaceJsonBean = GsonUtils.gson().fromJson(result.resultString, InterfaceJsonBean.class);
                    // Keeps the current URLs unless the reply has status 1 and a non-null
                    // interfaces block.
                    if (interfaceJsonBean.status == 1 && interfaceJsonBean.interfaces != null) {
                        interfacesBean = interfaceJsonBean.interfaces;
                    }
                }
                break;
            case REQUEST_CODE_UPLOADINFO:
                LogUtils.e(result.resultString);
                // This branch parses without the isJson check; status 1 sets "is_upload" to 1 in
                // "config".
                BaseBean baseBean = GsonUtils.gson().fromJson(result.resultString, BaseBean.class);
                if(baseBean.status == 1){
                    SharedPreferences.Editor editor = mContext.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                    editor.putInt("is_upload", 1);
                    editor.commit();
                }
                break;

        }
    }

    @Override
    public void onNetError(NetResultBean.ResultError result) {

    }

    @Override
    public void showWaitingDialog() {

    }

    @Override
    public void dismWaitingDialog() {

    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initRetrievingData() {

    }

    @Override
    public void initViewData() {

    }

    @Override
    public boolean isCallDestroy() {
        return false;
    }

    @Override
    public void callDestroy() {

    }

    @Override
    public void callStop() {

    }

    @Override
    public void dismissDataOrNet() {

    }

    /**
     * Starts BaseWebActivity from the application context in a new task and clears the existing
     * task, so the app's back stack is dropped.
     */
    public void setStartActivity(){
        Intent intent = new Intent(MyApplication.getContext(), BaseWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MyApplication.getContext().startActivity(intent);
    }
    /**
     * 更新版本显示对话框
     */

    CustomDialog customDialog;
    /**
     * customDialog being non-null marks a dialog as open; each button handler resets it to null.
     */
    CustomDialog.Builder builder;
    /**
     * Returns early while a dialog is showing, so repeated version replies never stack dialogs.
     */
    private void showDialogUpdate(final BlendBean blendBean) {
        if (customDialog != null)
            return;
        builder = new CustomDialog.Builder(mContext);
        if (blendBean.version_status == 1) {
            //新旧版本提示不同
            customDialog = builder.setTitle(R.string.tv_tip)
                    .setMessage(blendBean.message)
                    .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            customDialog = null;
                            //下载新版本apk
                            loadNewVersionProgress(blendBean.update_url);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            customDialog = null;
                        }
                    })
                    .create();
        } else {
            customDialog = builder.setTitle(R.string.tv_tip)
                    .setMessage(blendBean.message)
                    .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            customDialog = null;
                            //下载新版本apk
                            loadNewVersionProgress(blendBean.update_url);
                        }
                    })
                    .create();
        }
        // Not cancelable, so the back key cannot close it past the button handlers that reset
        // customDialog.
        customDialog.setCancelable(false);
        customDialog.show();
    }

    /**
     * 下载新版本
     * @param updateUrl
     */
    public void loadNewVersionProgress(String updateUrl) {
        LogUtils.e(updateUrl);
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.hint_app_downloading);
        progressDialog.setMessage(MyApplication.getStringResid(R.string.hint_app_download_later_on));
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        final File file = new File(ManageFile.getSdcardCacheDir(), "app.apk");
        LogUtils.e(file.getAbsolutePath());
        // Removes a previous app.apk so the download writes a new file.
        if (file.exists())
            file.delete();
        RequestParams params = new RequestParams(updateUrl);
        // The token header is sent only when a user exists and the token is non-null and
        // non-empty.
        if(MyApplication.getUser_2() != null && MyApplication.getUser_2().token!= null && !StringUtils.isEmpty(MyApplication.getUser_2().token)){
            params.addHeader("token", MyApplication.getUser_2().token);
        }
        params.setSaveFilePath(file.getAbsolutePath());
        NetXutils.instance().getHttp().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // total is a long cast to int; the max is reset only when the reported total
                // differs.
                if (progressDialog.getMax() != total)
                    progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);
            }

            @Override
            public void onSuccess(File result) {
                // Hands the saved file to AppUtils.installApk with the stored Activity.
                AppUtils.installApk(mContext, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.cancel();
                // On failure the dialog is closed and a long centred toast reports the failed
                // update.
                ToastUtils.showCenter(MyApplication.getStringResid(R.string.hint_app_update_failure), Toast.LENGTH_LONG);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.cancel();
            }
        });
    }
/**
     * 证书验证处理（App的请求地址和https证书的域名一样）
     */
    HostnameVerifier hnv = new HostnameVerifier() {
        // Hostnames containing the configured domain go to the platform default verifier; every
        // other hostname returns false.
        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (hostname.contains("learning-portal.example")) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
            return false;
        }
    };

}
