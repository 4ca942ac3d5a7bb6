/*
 * Abstract callback with one method that receives an HttpResult.
 */
package com.dradania.dvideo.http;

public abstract class ResponseCallback {
    public abstract void onResponse(HttpResult result);
}
