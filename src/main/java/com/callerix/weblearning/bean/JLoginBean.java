package com.callerix.weblearning.bean;

/**
 * 登录信息，由 MyApplication 保存
 */
public class JLoginBean {
}
