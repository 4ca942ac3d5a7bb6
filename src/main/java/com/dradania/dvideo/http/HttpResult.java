/*
 * Carries a status code, message and payload for a request outcome. All three factories set code
 * 2, and only networkFailure fills in a message, so the other two leave it null.
 */
package com.dradania.dvideo.http;

public class HttpResult {
    public int code;
    public String message;
    public Object data;
    public static HttpResult failure(){
        HttpResult result=new HttpResult();

        result.code= 2;
        return result;
    }
    public static HttpResult failureWithoutMessage(){
        HttpResult result=new HttpResult();
        result.code= 2;
        return result;
    }

    public static HttpResult networkFailure(){
        HttpResult result=new HttpResult();
        result.code= 2;
        result.message="Request failed, please check your network connection";
        return result;
    }

}
