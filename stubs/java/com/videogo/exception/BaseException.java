// Stand-in for the camera cloud SDK (com.videogo): the error the SDK's calls throw.
package com.videogo.exception;

public class BaseException extends Exception {

    /** What getObject() gives; the app reads its errorCode. */
    public static class ErrorInfo {
        public int errorCode;
    }

    private final ErrorInfo errorInfo = new ErrorInfo();

    public BaseException(String message, int errorCode) {
        super(message);
        errorInfo.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorInfo.errorCode;
    }

    public ErrorInfo getObject() {
        return errorInfo;
    }
}
