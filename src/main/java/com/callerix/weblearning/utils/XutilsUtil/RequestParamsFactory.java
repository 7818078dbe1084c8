/*
 * Builds the xUtils request parameters for the app's interfaces, each carrying its fields as body
 * parameters.
 */
package com.callerix.weblearning.utils.XutilsUtil;

import com.callerix.weblearning.bean.InterfaceJsonBean;
import com.callerix.weblearning.utils.StringUtils;

import org.xutils.http.RequestParams;

/**
 * 各接口的请求参数
 */
public class RequestParamsFactory {

    /**
     * 用户权限，token 作为请求体参数
     */
    public static RequestParams getUserSatus(String url, String token) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("token", token);
        return params;
    }

    /**
     * 版本检查，提交当前版本号
     */
    public static RequestParams getVersion(String url, int versionCode) {
        RequestParams params = new RequestParams(url);
        // The version code is sent as text, so 12 becomes "12".
        params.addBodyParameter("version_code", String.valueOf(versionCode));
        return params;
    }

    /**
     * 接口列表；url 为空时取门户的接口列表地址
     */
    public static RequestParams getInterfaceUrl(String url) {
        // Falls back to the portal's interface list: with portal() returning P, the URL becomes
        // P/app/interfaces.
        return new RequestParams(StringUtils.isEmpty(url) ? InterfaceJsonBean.portal() + "/app/interfaces" : url);
    }
}
