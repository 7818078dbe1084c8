/*
 * Holds the user's token as a single public field.
 */
package com.callerix.weblearning.bean;

public class UserBean {
    public String token;
}
