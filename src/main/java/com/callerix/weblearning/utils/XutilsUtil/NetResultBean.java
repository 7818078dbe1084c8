/*
 * Carries a finished request back to its owner: the request code it was started with, plus either
 * the response text or the error. The code lets an owner with several requests running tell them
 * apart.
 */
package com.callerix.weblearning.utils.XutilsUtil;

/**
 * 网络请求结果
 */
public class NetResultBean {

    public static class Result {
        public int requestCode;
        public String resultString;

        public Result(int requestCode, String resultString) {
            this.requestCode = requestCode;
            this.resultString = resultString;
        }
    }

    public static class ResultError {
        public int requestCode;
        public Throwable ex;

        public ResultError(int requestCode, Throwable ex) {
            this.requestCode = requestCode;
            this.ex = ex;
        }
    }
}
