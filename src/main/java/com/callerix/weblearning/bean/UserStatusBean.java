/*
 * User status answer, adding the permission flag, year and theme.
 */
package com.callerix.weblearning.bean;

/**
 * 用户权限：user_status 为 1 表示有权限
 */
public class UserStatusBean extends BaseBean {
    public int user_status;
    public String year;
    public String theme;
}
