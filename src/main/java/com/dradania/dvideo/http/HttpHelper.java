/*
 * Static entry points that build one HttpRequest per call and enqueue it, returning at once; the
 * outcome reaches the caller only through the given HttpCallbacks.
 */
package com.dradania.dvideo.http;

import java.util.Map;

public class HttpHelper {
    /**
     * The overloads without headers pass null, which HttpRequest treats as no extra headers.
     */
    public static void get(String url, Map<String,String> params,HttpCallbacks callbacks) {
       get(url,params,null,callbacks);
    }
    public static void get(String url, Map<String, String> params, Map<String,String> headers,HttpCallbacks callbacks){
        HttpRequest request =new HttpRequest(HttpRequest.GET,url,params,headers,callbacks);
        request.enqueue();
    }



    public static void post(String url, Map<String, String> params,  HttpCallbacks callbacks) {
        post(url,params,null,callbacks);
    }
    public static void post(String url, Map<String, String> params, Map<String,String> headers,  HttpCallbacks callbacks) {
        HttpRequest request =new HttpRequest(HttpRequest.POST,url,params,headers,callbacks);
        request.enqueue();
    }

}
