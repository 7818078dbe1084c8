/*
 * Version check answer: the common status fields plus the update status and download URL.
 */
package com.callerix.weblearning.bean;

/**
 * 版本检查：version_status 0 已是最新，1 可更新，其他为必须更新
 */
public class BlendBean extends BaseBean {
    public int version_status;
    public String update_url;
}
