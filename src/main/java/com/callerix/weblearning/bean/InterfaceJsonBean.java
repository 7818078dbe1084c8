/*
 * Holds the interface list. The two default URLs are built from portal() when an InterfacesBean is
 * made, so the property must be set before that.
 */
package com.callerix.weblearning.bean;

/**
 * 接口列表
 */
public class InterfaceJsonBean extends BaseBean {
    public InterfacesBean interfaces;

    /**
     * 门户地址：系统属性 weblearning.portal，未设置时为正式门户
     */
    public static String portal() {
        return System.getProperty("weblearning.portal", "https://learning-portal.example");
    }

    public class InterfacesBean {
        public String user_status = portal() + "/app/user/status";
        public String version = portal() + "/app/version";
    }
}
