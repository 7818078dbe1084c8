package com.callerix.weblearning.bean;

/**
 * 接口返回的公共字段：status 为 1 表示成功
 */
public class BaseBean {
    public int status;
    /**
     * Gson leaves this null when the response has no message.
     */
    public String message;
}
