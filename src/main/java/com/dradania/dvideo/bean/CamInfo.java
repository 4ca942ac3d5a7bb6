/*
 * Wraps the camera-management HTTP calls. Each static method first checks that App's current user
 * is logged in and that its required arguments are non-null. It then builds a form-parameter map
 * holding the user's login_token plus call-specific fields and posts it through HttpHelper. Each
 * reply is parsed with fastjson into an HttpResult for the caller's ResponseCallback: code 1 when
 * the server's Code reads "200", code 2 with that code's text in data otherwise, and
 * HttpResult.networkFailure() when the request itself fails. The two list queries also bind the
 * Data array onto CamInfo instances, and setCamToZeroTimeZone instead posts the ez_token to an
 * external HTTPS endpoint and reads a lowercase code key.
 */
package com.dradania.dvideo.bean;

import android.util.Log;

import com.dradania.dvideo.App;
import com.dradania.dvideo.http.HttpCallbacks;
import com.dradania.dvideo.http.HttpHelper;
import com.dradania.dvideo.http.HttpResult;
import com.dradania.dvideo.http.ResponseCallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Public fields with these exact names are what fastjson fills when a Data array entry is parsed
 * into CamInfo, so renaming one changes which JSON key it binds to.
 */
public class CamInfo {

    public String SerialName;           //摄像头名称
    public String SerialNo;             //摄像头Serial
    public String VerifyCode;

    public String CreateDate;
    public String username;
    /**
     * IsMaster is a primitive, so it reads false when a parsed entry carries no matching key.
     */
    public boolean IsMaster;


    /**
     * Set to true only by getAddFlag; the request methods here never touch it, so parsed entries
     * keep the default false unless their JSON carries a matching key.
     */
    public boolean isAddFlag;
    /**
     * Returns a fresh instance whose only non-default field is isAddFlag, so it can be told apart
     * from parsed cameras by that flag alone; its SerialNo is null, and any request method given
     * that null serial answers with failureWithoutMessage.
     */
    public static CamInfo getAddFlag(){
        CamInfo camInfo = new CamInfo();
        camInfo.isAddFlag = true;
        return  camInfo;
    }

    /**
     * Registers a camera for the current user by sending serialNo, verifyCode and serialName, the
     * last taken from camName; the outcome arrives only through callBack, with no data attached on
     * success.
     */
    public static void addCam(String serialNo, String verifyCode, String camName, ResponseCallback callBack){
        // Login is checked before the arguments, so a logged-out user gets failureWithoutMessage
        // even when arguments are also null; both early exits call back on the caller's own thread
        // before any request is made.
        if(!App.getInstance().getCurrentUser().getIsLogin()){
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        // Only null is rejected here; an empty string passes and is sent to the server unchanged.
        if((serialNo == null) || (verifyCode == null) || (camName == null)) {
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        // Keys are the server's form parameter names, which is why the camName argument goes out
        // under serialName.
        Map<String, String> paramMap = new HashMap();
        paramMap.put("token", App.getInstance().getCurrentUser().login_token);
        paramMap.put("serialNo", serialNo);
        paramMap.put("verifyCode", verifyCode);
        paramMap.put("serialName", camName);

        String url = "http://mainserver.example:5656/api/HaiKangAPI/HaiKangAPI_AddSerial";
        HttpHelper.post(url, paramMap, new HttpCallbacks.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Failures raised by the HTTP layer skip parsing entirely and report
                // networkFailure(), which callers can tell apart from the code 2 server rejections
                // built below.
                callBack.onResponse(HttpResult.networkFailure());
            }

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(jsonObject != null){
                        // Defaults to "0" so a reply without a Code key falls into the failure
                        // branch with data "0" instead of throwing on equals.
                        String strCode = "0";
                        if(jsonObject.containsKey("Code")) {
                            // fastjson's getString returns a numeric value as its text, so Code
                            // sent as 200 or as "200" both pass the check below.
                            strCode = jsonObject.getString("Code");
                        }
                        if(strCode.equals("200")){
                            // Success is built with the plain constructor instead of a factory, so
                            // only code is set here and the caller gets no payload.
                            HttpResult httpResult = new HttpResult();
                            httpResult.code = 1;
                            callBack.onResponse(httpResult);
                        }else{
                            HttpResult httpResult = HttpResult.failure();
                            httpResult.code = 2;
                            httpResult.message = "request failed, please try again later.";
                            // The server's own code is handed back in data so callers can react to
                            // specific rejections; the message is the same fixed text for every
                            // failure.
                            httpResult.data = strCode;
                            callBack.onResponse(httpResult);
                        }
                    }else{
                        // JSON.parseObject yields null for a null or empty body, which lands here
                        // with no code in data.
                        HttpResult httpResult = HttpResult.failure();
                        httpResult.code = 2;
                        httpResult.message = "request failed, please try again later.";
                        callBack.onResponse(httpResult);
                    }
                }catch (Exception e){
                    // Any parse error, such as a body that is not a JSON object, is reported
                    // exactly like a null body.
                    HttpResult httpResult = HttpResult.failure();
                    httpResult.code = 2;
                    httpResult.message = "request failed, please try again later.";
                    callBack.onResponse(httpResult);
                }
            }
        });
    }

    /**
     * Removes a camera by serial for the current user; only the token and serialNo are sent, and
     * on success the caller gets code 1 with no data.
     */
    public static void delCam(String serialNo, ResponseCallback callBack){
        if(!App.getInstance().getCurrentUser().getIsLogin()){
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        // A null serial, such as the one on the getAddFlag placeholder, is rejected before any
        // request is built.
        if((serialNo == null)) {
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        Map<String, String> paramMap = new HashMap();
        paramMap.put("token", App.getInstance().getCurrentUser().login_token);
        paramMap.put("serialNo", serialNo);

        String url = "http://mainserver.example:5656/api/HaiKangAPI/HaiKangAPI_DelSerial";
        HttpHelper.post(url, paramMap, new HttpCallbacks.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Network-level failure here is reported the same way as in addCam, so callers can
                // share one handler across these calls.
                callBack.onResponse(HttpResult.networkFailure());
            }

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(jsonObject != null){
                        String strCode = "0";
                        if(jsonObject.containsKey("Code")) {
                            strCode = jsonObject.getString("Code");
                        }
                        // Every other value, including a missing Code read as "0", counts as
                        // failure, and the caller sees that value in data.
                        if(strCode.equals("200")){
                            HttpResult httpResult = new HttpResult();
                            httpResult.code = 1;
                            callBack.onResponse(httpResult);
                        }else{
                            HttpResult httpResult = HttpResult.failure();
                            httpResult.code = 2;
                            httpResult.message = "request failed, please try again later.";
                            httpResult.data = strCode;
                            callBack.onResponse(httpResult);
                        }
                    }else{
                        // Reached when the body parses to null; unlike the rejection branch, data
                        // stays unset here.
                        HttpResult httpResult = HttpResult.failure();
                        httpResult.code = 2;
                        httpResult.message = "request failed, please try again later.";
                        callBack.onResponse(httpResult);
                    }
                }catch (Exception e){
                    HttpResult httpResult = HttpResult.failure();
                    httpResult.code = 2;
                    httpResult.message = "request failed, please try again later.";
                    callBack.onResponse(httpResult);
                }
            }
        });
    }

    /**
     * Renames a camera on the server, sending camName under the same serialName key addCam uses;
     * no name comes back on success, so stored copies such as LocalRecordBean entries only change
     * once updateRecordInfo is run with a fresh camera list.
     */
    public static void resetCamName(String serialNo, String camName, ResponseCallback callBack){
        if(!App.getInstance().getCurrentUser().getIsLogin()){
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        // Both serial and new name must be non-null; a null name is refused locally instead of
        // being posted.
        if((serialNo == null) || (camName == null)) {
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        Map<String, String> paramMap = new HashMap();
        paramMap.put("token", App.getInstance().getCurrentUser().login_token);
        paramMap.put("serialNo", serialNo);
        paramMap.put("serialName", camName);

        String url = "http://mainserver.example:5656/api/HaiKangAPI/HaiKangAPI_UpdateSerialsNameByNo";
        HttpHelper.post(url, paramMap, new HttpCallbacks.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                callBack.onResponse(HttpResult.networkFailure());
            }

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(jsonObject != null){
                        String strCode = "0";
                        if(jsonObject.containsKey("Code")) {
                            strCode = jsonObject.getString("Code");
                        }
                        // A "200" here means the rename was accepted; the method returns nothing
                        // more than code 1.
                        if(strCode.equals("200")){
                            HttpResult httpResult = new HttpResult();
                            httpResult.code = 1;
                            callBack.onResponse(httpResult);
                        }else{
                            HttpResult httpResult = HttpResult.failure();
                            httpResult.code = 2;
                            httpResult.message = "request failed, please try again later.";
                            httpResult.data = strCode;
                            callBack.onResponse(httpResult);
                        }
                    }else{
                        HttpResult httpResult = HttpResult.failure();
                        httpResult.code = 2;
                        httpResult.message = "request failed, please try again later.";
                        callBack.onResponse(httpResult);
                    }
                }catch (Exception e){
                    // Exceptions thrown while reading the reply end here, so the callback still
                    // fires once for a garbled body.
                    HttpResult httpResult = HttpResult.failure();
                    httpResult.code = 2;
                    httpResult.message = "request failed, please try again later.";
                    callBack.onResponse(httpResult);
                }
            }
        });
    }

    /**
     * Shares the camera identified by serialNo, sending shareName alongside it; whether that name
     * is acceptable is decided by the server, and a refusal reaches the caller as code 2 with the
     * server code in data.
     */
    public static void addShareCam(String serialNo, String shareName, ResponseCallback callBack){
        if(!App.getInstance().getCurrentUser().getIsLogin()){
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        // Either argument being null stops the call before the token is read or the map is built.
        if((serialNo == null) || (shareName == null)) {
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        Map<String, String> paramMap = new HashMap();
        paramMap.put("token", App.getInstance().getCurrentUser().login_token);
        paramMap.put("serialNo", serialNo);
        paramMap.put("shareName", shareName);

        String url = "http://mainserver.example:5656/api/HaiKangAPI/HaiKangAPI_ShareSerial";
        HttpHelper.post(url, paramMap, new HttpCallbacks.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                callBack.onResponse(HttpResult.networkFailure());
            }

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(jsonObject != null){
                        String strCode = "0";
                        if(jsonObject.containsKey("Code")) {
                            strCode = jsonObject.getString("Code");
                        }
                        if(strCode.equals("200")){
                            HttpResult httpResult = new HttpResult();
                            httpResult.code = 1;
                            callBack.onResponse(httpResult);
                        }else{
                            HttpResult httpResult = HttpResult.failure();
                            httpResult.code = 2;
                            httpResult.message = "request failed, please try again later.";
                            // Keeping the raw code lets callers show a specific reason for a
                            // refused share instead of the generic message.
                            httpResult.data = strCode;
                            callBack.onResponse(httpResult);
                        }
                    }else{
                        HttpResult httpResult = HttpResult.failure();
                        httpResult.code = 2;
                        httpResult.message = "request failed, please try again later.";
                        callBack.onResponse(httpResult);
                    }
                }catch (Exception e){
                    HttpResult httpResult = HttpResult.failure();
                    httpResult.code = 2;
                    httpResult.message = "request failed, please try again later.";
                    callBack.onResponse(httpResult);
                }
            }
        });
    }

    /**
     * Undoes a share using the same parameter set as addShareCam (token, serialNo, shareName),
     * posted to a different endpoint.
     */
    public static void delShareCam(String serialNo, String shareName, ResponseCallback callBack){
        if(!App.getInstance().getCurrentUser().getIsLogin()){
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        if((serialNo == null) || (shareName == null)) {
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        Map<String, String> paramMap = new HashMap();
        paramMap.put("token", App.getInstance().getCurrentUser().login_token);
        paramMap.put("serialNo", serialNo);
        paramMap.put("shareName", shareName);

        String url = "http://mainserver.example:5656/api/HaiKangAPI/HaiKangAPI_DelShareSerial";
        HttpHelper.post(url, paramMap, new HttpCallbacks.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                callBack.onResponse(HttpResult.networkFailure());
            }

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(jsonObject != null){
                        String strCode = "0";
                        if(jsonObject.containsKey("Code")) {
                            strCode = jsonObject.getString("Code");
                        }
                        // Success is only the text "200"; the reply carries no other data this
                        // method reads.
                        if(strCode.equals("200")){
                            HttpResult httpResult = new HttpResult();
                            httpResult.code = 1;
                            callBack.onResponse(httpResult);
                        }else{
                            HttpResult httpResult = HttpResult.failure();
                            httpResult.code = 2;
                            httpResult.message = "request failed, please try again later.";
                            httpResult.data = strCode;
                            callBack.onResponse(httpResult);
                        }
                    }else{
                        // Empty or null body after a share removal is treated as failure, not as
                        // success.
                        HttpResult httpResult = HttpResult.failure();
                        httpResult.code = 2;
                        httpResult.message = "request failed, please try again later.";
                        callBack.onResponse(httpResult);
                    }
                }catch (Exception e){
                    HttpResult httpResult = HttpResult.failure();
                    httpResult.code = 2;
                    httpResult.message = "request failed, please try again later.";
                    callBack.onResponse(httpResult);
                }
            }
        });
    }

    /**
     * Fetches the current user's camera list; it takes no arguments besides the callback, so the
     * login check is its only early exit.
     */
    public static void queryMyCamList(ResponseCallback callBack){
        if(!App.getInstance().getCurrentUser().getIsLogin()){
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        Map<String, String> paramMap = new HashMap();
        paramMap.put("token", App.getInstance().getCurrentUser().login_token);

        String url = "http://mainserver.example:5656/api/HaiKangAPI/HaiKangAPI_GetSerialList";
        HttpHelper.post(url, paramMap, new HttpCallbacks.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                callBack.onResponse(HttpResult.networkFailure());
            }

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(jsonObject != null){
                        String strCode = "0";
                        if(jsonObject.containsKey("Code")) {
                            strCode = jsonObject.getString("Code");
                        }
                        if(strCode.equals("200")){
                            HttpResult httpResult = new HttpResult();
                            httpResult.code = 1;
                            // On success data stays unset when Data is missing or is an empty
                            // array, so callers should treat null data as an empty list, not as an
                            // error.
                            if(jsonObject.containsKey("Data")) {
                                // When Data is present but is JSON null, jsonArray is null and the
                                // size() call throws into the catch branch, so that reply is
                                // reported as code 2.
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                if(jsonArray.size()>0){
                                    // The array is serialised back to text and reparsed so
                                    // fastjson can bind each object's keys onto CamInfo fields;
                                    // keys with no matching field are dropped.
                                    List<CamInfo> list = JSON.parseArray(jsonArray.toJSONString(), CamInfo.class);
                                    httpResult.data = list;
                                }
                            }
                            callBack.onResponse(httpResult);
                        }else{
                            HttpResult httpResult = HttpResult.failure();
                            httpResult.code = 2;
                            httpResult.message = "request failed, please try again later.";
                            // A refused list request still passes back the server code, leaving
                            // data a String here rather than a List, so callers must check code
                            // before casting data.
                            httpResult.data = strCode;
                            callBack.onResponse(httpResult);
                        }
                    }else{
                        HttpResult httpResult = HttpResult.failure();
                        httpResult.code = 2;
                        httpResult.message = "request failed, please try again later.";
                        callBack.onResponse(httpResult);
                    }
                }catch (Exception e){
                    HttpResult httpResult = HttpResult.failure();
                    httpResult.code = 2;
                    httpResult.message = "request failed, please try again later.";
                    callBack.onResponse(httpResult);
                }
            }
        });
    }

    /**
     * Lists the shares of one camera and returns them as CamInfo objects just as queryMyCamList
     * does, so only the keys a share entry has in common with CamInfo's fields get filled.
     */
    public static void queryCamShareList(String serialNo, ResponseCallback callBack){
        if(!App.getInstance().getCurrentUser().getIsLogin()){
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        // Only the serial is required; login is checked first, as in every other call here.
        if(serialNo == null) {
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        Map<String, String> paramMap = new HashMap();
        paramMap.put("token", App.getInstance().getCurrentUser().login_token);
        paramMap.put("serialNo", serialNo);

        String url = "http://mainserver.example:5656/api/HaiKangAPI/HaiKangAPI_GetShareSerialList";
        HttpHelper.post(url, paramMap, new HttpCallbacks.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                callBack.onResponse(HttpResult.networkFailure());
            }

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(jsonObject != null){
                        String strCode = "0";
                        if(jsonObject.containsKey("Code")) {
                            strCode = jsonObject.getString("Code");
                        }
                        if(strCode.equals("200")){
                            HttpResult httpResult = new HttpResult();
                            httpResult.code = 1;
                            if(jsonObject.containsKey("Data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                // A non-empty array is needed before parsing, so a camera with no
                                // shares yields code 1 with null data.
                                if(jsonArray.size()>0){
                                    List<CamInfo> list = JSON.parseArray(jsonArray.toJSONString(), CamInfo.class);
                                    httpResult.data = list;
                                }
                            }
                            callBack.onResponse(httpResult);
                        }else{
                            HttpResult httpResult = HttpResult.failure();
                            httpResult.code = 2;
                            httpResult.message = "request failed, please try again later.";
                            httpResult.data = strCode;
                            callBack.onResponse(httpResult);
                        }
                    }else{
                        HttpResult httpResult = HttpResult.failure();
                        httpResult.code = 2;
                        httpResult.message = "request failed, please try again later.";
                        callBack.onResponse(httpResult);
                    }
                }catch (Exception e){
                    HttpResult httpResult = HttpResult.failure();
                    httpResult.code = 2;
                    httpResult.message = "request failed, please try again later.";
                    callBack.onResponse(httpResult);
                }
            }
        });
    }

    /**
     * Sends a timezone-set request for one camera straight to an external HTTPS device API instead
     * of the main server, authenticated by the user's ez_token rather than login_token, while the
     * login check still uses the main session.
     */
    public static void setCamToZeroTimeZone(String serialNo, ResponseCallback callBack){
        if(!App.getInstance().getCurrentUser().getIsLogin()){
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        if(serialNo == null) {
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }
        Map<String, String> paramMap = new HashMap();
        // ez_token must already hold a usable token for that API; this method never fetches or
        // refreshes it and puts the value into the map unchecked.
        paramMap.put("accessToken", App.getInstance().getCurrentUser().ez_token);
        paramMap.put("deviceSerial", serialNo);
        // The timezone, timeFormat and daylightSaving values are fixed strings; the method takes
        // no zone argument, so every call sends the same three values.
        paramMap.put("timezone", "140");
        paramMap.put("timeFormat", "0");
        paramMap.put("daylightSaving", "0");
        // the access token is kept out of the log
        Log.e("setCamToZeroTimeZone", "deviceSerial=" + serialNo);

        String url = "https://iusopen.ezvizlife.com/api/lapp/device/timezone/set";
        HttpHelper.post(url, paramMap, new HttpCallbacks.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The callback is invoked before the exception message is logged; String.valueOf
                // keeps a null message from reaching Log as null.
                callBack.onResponse(HttpResult.networkFailure());
                Log.e("setCamToZeroTimeZone", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                // The full reply body is written to the error log on every response, before it is
                // parsed.
                Log.e("setCamToZeroTimeZone", response);
                try{
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(jsonObject != null){
                        String strCode = "0";
                        // This API's status is read from the lowercase code key, unlike the
                        // main-server calls that read Code; a reply without it defaults to "0" and
                        // is reported as failure.
                        if(jsonObject.containsKey("code")) {
                            strCode = jsonObject.getString("code");
                        }
                        // Success again requires the text "200", here compared against the
                        // external API's own code value.
                        if(strCode.equals("200")){
                            HttpResult httpResult = new HttpResult();
                            httpResult.code = 1;
                            callBack.onResponse(httpResult);
                        }else{
                            HttpResult httpResult = HttpResult.failure();
                            httpResult.code = 2;
                            httpResult.message = "request failed, please try again later.";
                            httpResult.data = strCode;
                            callBack.onResponse(httpResult);
                        }
                    }else{
                        HttpResult httpResult = HttpResult.failure();
                        httpResult.code = 2;
                        httpResult.message = "request failed, please try again later.";
                        callBack.onResponse(httpResult);
                    }
                }catch (Exception e){
                    HttpResult httpResult = HttpResult.failure();
                    httpResult.code = 2;
                    httpResult.message = "request failed, please try again later.";
                    callBack.onResponse(httpResult);
                }
            }
        });
    }

}
