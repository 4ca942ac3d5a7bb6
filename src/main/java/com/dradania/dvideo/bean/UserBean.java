/*
 * Holds the signed-in user's session and display settings, and wraps the account requests made to
 * the server. Each request puts its parameters in a map, usually with a credential string from
 * Crypto and ServerKeys, and sends it through HttpHelper. It parses the reply with fastjson and
 * reports an HttpResult to a ResponseCallback: code 1 on success, most failure paths code 2, and
 * the network-failure result when the call itself fails. The static helpers act on the current
 * user held by App and persist it through saveLastUser and getLastUser, as one JSON string in
 * private SharedPreferences, so a session survives a restart. updateEzToken and updateProfile
 * write reply values back into that current user and save it; logout clears it and saves the
 * cleared copy.
 */
package com.dradania.dvideo.bean;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dradania.dvideo.App;
import com.dradania.dvideo.ServerKeys;
import com.dradania.dvideo.utils.Crypto;
import com.dradania.dvideo.utils.DeviceUtil;
import com.dradania.dvideo.http.HttpCallbacks.StringCallback;
import com.dradania.dvideo.http.HttpHelper;
import com.dradania.dvideo.http.HttpResult;
import com.dradania.dvideo.http.ResponseCallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The public fields are what fastjson writes into the stored JSON in saveLastUser and reads back
 * in getLastUser, so a field added here becomes part of the persisted user.
 */
public class UserBean {
    public String userName;
    /**
     * Access token fetched by syncEzTokenRequest; updateEzToken replaces it only when the server
     * returns a different non-empty value.
     */
    public String ez_token;
    /**
     * Sent as the apikey parameter in uploadPushToken and as the token parameter of the
     * access-token request.
     */
    public String login_token;
    /**
     * Filled from the reply's Id in updateProfile; reset puts it back to 0.
     */
    public int userId;
    /**
     * These five settings stay null until updateProfile finds the matching keys in the reply, and
     * reset nulls them again.
     */
    public String mapStart;
    public String mapIconSize;
    public String unitDistance;
    public String unitCap;
    public String unitTemp;


    /**
     * The flag alone does not mean a usable session; getIsLogin also checks the three strings.
     */
    public boolean isLogin = false;
    /**
     * Returns true only when the flag is set and userName, login_token and ez_token are all
     * non-null and non-empty; for example, isLogin true with ez_token "" gives false.
     * updateEzToken runs only for a user who passes this check, so it can refresh an access token
     * but cannot supply the first one.
     */
    public boolean getIsLogin() {
        if(isLogin && userName != null && userName.length()>0 && login_token != null && login_token.length()>0 && ez_token != null && ez_token.length()>0) {
            return true;
        }

        return false;
    }

    /**
     * Any null argument is rejected at once with failureWithoutMessage, and no request is sent.
     */
    public void register(String email, String fullName, String phoneNumber, String timeZone, ResponseCallback callBack) {
        if (email == null || timeZone == null || phoneNumber == null || fullName == null) {
            if (callBack != null) {
                callBack.onResponse(HttpResult.failureWithoutMessage());
            }
            return;
        }

        // Only the server key is encrypted here; if encryption yields null, an empty string is
        // sent in its place.
        String userString = Crypto.encrypt(ServerKeys.getServerKey());
        // pipe-separated registration fields, remaining slots left blank
        String strData = email + "|" + timeZone + "|" + fullName + "|" + phoneNumber +"| | | | | |";
        String url = "http://server.example:11911/api/registernewuser";
        Map<String, String> map = new HashMap<>();
        map.put("userString", userString == null ? "" : userString);
        map.put("data", strData);

        HttpHelper.get(url, map, new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (callBack != null) {
                    callBack.onResponse(HttpResult.networkFailure());
                }
            }

            @Override
            public void onResponse(String string) {
                try {
                    JSONObject jsonResult = JSON.parseObject(string);
                    if(jsonResult != null) {
                        // Success requires a Status of exactly "success"; a Status key holding
                        // null throws on equals and ends in the catch below with the generic
                        // message.
                        if(jsonResult.containsKey("Status") && jsonResult.getString("Status").equals("success")) {
                            HttpResult result = new HttpResult();
                            result.code = 1;
                            // A non-empty server Message takes priority over the default text, in
                            // both the success and the failure branch.
                            if(jsonResult.containsKey("Message") && jsonResult.getString("Message").length()>0) {
                                result.message =jsonResult.getString("Message");
                            }else {
                                result.message =  "thanks for register at portal.example, please check your email inbox or sometime spam folder for the password.";
                            }
                            callBack.onResponse(result);
                        }else {
                            HttpResult result = HttpResult.failure();
                            result.code = 2;
                            if(jsonResult.containsKey("Message") && jsonResult.getString("Message").length()>0) {
                                    result.message =jsonResult.getString("Message");
                            }else {
                                result.message =  "Register failed, please try again later.";
                            }
                            callBack.onResponse(result);
                        }
                    }else {
                        // A body that parses to null gets the same code 2 and generic message as a
                        // rejected registration.
                        HttpResult result = HttpResult.failure();
                        result.code = 2;
                        result.message =  "Register failed, please try again later.";
                        callBack.onResponse(result);
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        HttpResult result =  HttpResult.failure();
                        result.code = 2;
                        result.message =  "Register failed, please try again later.";
                        callBack.onResponse(result);
                    }
                }
            }
        });
    }



    /**
     * Static and does not touch the current user; on success result.data holds the apikey string,
     * and storing it is left to the caller.
     */
    public static void Login(String username,String password,ResponseCallback callBack) {
        if (username == null || password == null) {
            if (callBack != null) {
                callBack.onResponse(HttpResult.failureWithoutMessage());
            }
            return;
        }

        // The password is joined to the server key with a pipe and encrypted as one string, while
        // the username goes as its own parameter.
        String userString = Crypto.encrypt(ServerKeys.getServerKey() +"|" + password);
        String url = "http://server.example:11911/api/checkuserexists/login";

        Map<String, String> map = new HashMap<>();
        map.put("userinfo", userString == null ? "" : userString);
        map.put("username", username);

        HttpHelper.get(url, map, new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (callBack != null) {
                    callBack.onResponse(HttpResult.networkFailure());
                }
            }

            @Override
            public void onResponse(String string) {
                try {
                    JSONObject jsonResult = JSON.parseObject(string);
                    if(jsonResult != null) {
                        // All three conditions must hold; a reply with login "success" but no
                        // apikey still falls into the failure branch.
                        if(jsonResult.containsKey("login") && jsonResult.getString("login").equals("success")&&jsonResult.containsKey("apikey")) {
                            HttpResult result = new HttpResult();
                            result.code = 1;
                            result.data =  jsonResult.getString("apikey");
                            callBack.onResponse(result);
                        }else {
                            HttpResult result = HttpResult.failure();
                            result.code = 2;
                            if(jsonResult.containsKey("Message") && jsonResult.getString("Message").length()>0) {
                                result.message =jsonResult.getString("Message");
                            }else {
                                // Used when the server gives no Message, so a wrong password and
                                // an unknown account look the same to the user.
                                result.message =  "Login failed, please check E-mail or password.";
                            }
                            callBack.onResponse(result);
                        }
                    }else {
                        HttpResult result = HttpResult.failure();
                        result.code = 2;
                        result.message =  "Login failed, please check E-mail or password.";
                        callBack.onResponse(result);
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        HttpResult result =  HttpResult.failure();
                        result.code = 2;
                        result.message =  "Login failed, please check E-mail or password.";
                        callBack.onResponse(result);
                    }
                }
            }
        });
    }

    /**
     * Fire-and-forget refresh with no callback: when the token differs from the stored one, the
     * user is updated, saved and announced through the "ez.token.refresh.receiver" broadcast. An
     * unchanged, empty or failed token changes nothing and sends no broadcast.
     */
    public static void updateEzToken() {
        if(App.getInstance().getCurrentUser().getIsLogin()) {
           syncEzTokenRequest(App.getInstance().getCurrentUser().login_token, new ResponseCallback() {
               @Override
               public void onResponse(HttpResult response) {
                   if(response.code == 1) {
                       // syncEzTokenRequest puts a String from AccessToken here, and that value
                       // can be null if the reply lacked the field; the null check below then
                       // skips the update.
                       String refreshToken = (String)response.data;
                       if(refreshToken != null && refreshToken.length() > 0) {
                           if(!refreshToken.equals(App.getInstance().getCurrentUser().ez_token)) {
                               App.getInstance().getCurrentUser().ez_token = refreshToken;
                               UserBean.saveLastUser(App.getInstance().getCurrentUser());
                               Intent intent = new Intent("ez.token.refresh.receiver");
                               App.getInstance().sendBroadcast(intent);
                           }
                       }
                   }
               }
           });
        }
    }

    /**
     * Unlike the other requests this one is a POST, and it carries only the login token, with no
     * encrypted credential.
     */
    public static void syncEzTokenRequest(String login_token,ResponseCallback callBack) {
            if (login_token == null) {
                if (callBack != null) {
                    callBack.onResponse(HttpResult.failureWithoutMessage());
                }
                return;
            }

            String url = "http://server.example:5656/api/HaiKangAPI/HaiKangAPI_GetAccessToken";

            Map<String, String> map = new HashMap<>();
            map.put("token", login_token);

            HttpHelper.post(url, map, new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    if (callBack != null) {
                        callBack.onResponse(HttpResult.networkFailure());
                    }
                }

                @Override
                public void onResponse(String string) {
                    try {
                        JSONObject jsonResult = JSON.parseObject(string);
                        if(jsonResult != null) {
                            // A missing Code defaults to "0", which is not "200" and so counts as
                            // failure; getString also turns a numeric 200 into "200", so either
                            // form passes.
                            String resultCode = jsonResult.containsKey("Code") ? jsonResult.getString("Code") : "0";
                            if(resultCode.equals("200")) {
                                HttpResult result = new HttpResult();
                                result.code = 1;
                                // A missing Data object makes getJSONObject return null, and the
                                // next line then throws, so the catch reports the generic failure.
                                JSONObject dataObject = jsonResult.getJSONObject("Data");
                                result.data =  dataObject.getString("AccessToken");
                                callBack.onResponse(result);
                            }else {
                                HttpResult result = HttpResult.failure();
                                result.code = 2;
                                result.message =  "request failed, please try again later.";
                                callBack.onResponse(result);
                            }
                        }else {
                            HttpResult result = HttpResult.failure();
                            result.code = 2;
                            result.message =  "request failed, please try again later.";
                            callBack.onResponse(result);
                        }
                    } catch (Exception e) {
                        if (callBack != null) {
                            HttpResult result =  HttpResult.failure();
                            result.code = 2;
                            result.message =  "request failed, please try again later.";
                            callBack.onResponse(result);
                        }
                    }
                }
            });
    }


    /**
     * A null username returns without sending a request and without calling callBack.
     */
    public void resetPasswordWithUserName(String username,ResponseCallback callBack) {
        if (username == null) {
            return;
        }

        // Here the username itself is encrypted with the server key and sent under the username
        // parameter, unlike Login, which sends it as a separate parameter.
        String tempStr = Crypto.encrypt(ServerKeys.getServerKey() +"|" + username);
        String url = "http://server.example:11911/api/forgotpassword";
        Map<String, String> map = new HashMap<>();
        map.put("username", tempStr == null ? "" : tempStr);

        HttpHelper.get(url, map, new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (callBack != null) {
                    callBack.onResponse(HttpResult.networkFailure());
                }
            }

            @Override
            public void onResponse(String string) {
                try {
                    JSONObject jsonResult = JSON.parseObject(string);
                    if(jsonResult != null) {
                        // Same Status and Message handling as register, with password-reset
                        // default texts.
                        if(jsonResult.containsKey("Status") && jsonResult.getString("Status").equals("success")) {
                            HttpResult result = new HttpResult();
                            result.code =1;
                            if(jsonResult.containsKey("Message") && jsonResult.getString("Message").length()>0) {
                                result.message =jsonResult.getString("Message");
                            }else {
                                result.message =  "password recovery email is sent.";
                            }
                            callBack.onResponse(result);
                        }else {
                            HttpResult result = HttpResult.failure();
                            result.code = 2;
                            if(jsonResult.containsKey("Message") && jsonResult.getString("Message").length()>0) {
                                result.message =jsonResult.getString("Message");
                            }else {
                                result.message =  "Reset password failed, please try again later.";
                            }
                            callBack.onResponse(result);
                        }
                    }else {
                        HttpResult result = HttpResult.failure();
                        result.code = 2;
                        result.message =  "Reset password failed, please try again later.";
                        callBack.onResponse(result);
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        HttpResult result =  HttpResult.failure();
                        result.code = 2;
                        result.message =  "Reset password failed, please try again later.";
                        callBack.onResponse(result);
                    }
                }
            }
        });
    }

    /**
     * A null user is ignored. Every call overwrites the single stored entry, so only one user is
     * kept; commit writes synchronously before returning.
     */
    public static void saveLastUser(UserBean usr) {
        if (usr != null) {
            String strfyResult = JSON.toJSONString(usr);

            Context cThis = App.getInstance();
            SharedPreferences sp = cThis.getSharedPreferences("lastDVideoUserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("DVideoUserBean", strfyResult);
            ed.commit();
        }
    }

    /**
     * Returns null when nothing has been saved; otherwise it returns a new UserBean parsed from
     * the stored JSON, not the instance App holds.
     */
    public static UserBean getLastUser() {
        Context cThis = App.getInstance();
        SharedPreferences sp = cThis.getSharedPreferences("lastDVideoUserInfo", Context.MODE_PRIVATE);
        String strfyResult;
        strfyResult = sp.getString("DVideoUserBean", null);
        if (strfyResult != null) {
            return JSON.parseObject(strfyResult, UserBean.class);
        }

        return null;
    }

    /**
     * reset keeps userName, so the saved record still names the last user while getIsLogin returns
     * false.
     */
    public void logout(){
        reset();
        saveLastUser(this);
    }

    /**
     * No callback, and every failure is silent. Fields change only when the reply has a non-empty
     * Id; a non-numeric Id makes parseInt throw before any assignment, so nothing is updated or
     * saved.
     */
    public static void updateProfile() {

        if(App.getInstance().getCurrentUser().getIsLogin()) {
            String userString = Crypto.encrypt(ServerKeys.getServerKey());
            String url = "http://server.example:11911/api/setting";

            Map<String, String> map = new HashMap<>();
            map.put("userinfo", userString);
            map.put("username",App.getInstance().getCurrentUser().userName);
            HttpHelper.get(url, map, new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(String string) {
                    try {
                        if(string != null && string != "") {
                            JSONObject jsonResult = JSON.parseObject(string);
                            if(jsonResult.containsKey("Id") && jsonResult.getString("Id") != null && jsonResult.getString("Id").length()>0) {
                                App.getInstance().getCurrentUser().userId = Integer.parseInt(jsonResult.getString("Id")) ;
                                // Each setting is overwritten only when its key is present, so
                                // missing keys keep their earlier values; the key strings must
                                // match the reply's spelling exactly.
                                if(jsonResult.containsKey("mapStartupPosition")) {
                                    App.getInstance().getCurrentUser().mapStart = jsonResult.getString("mapStartupPosition");
                                }
                                if(jsonResult.containsKey("mapIconSize")) {
                                    App.getInstance().getCurrentUser().mapIconSize = jsonResult.getString("mapIconSize");
                                }
                                if(jsonResult.containsKey("unitOfDistance")) {
                                    App.getInstance().getCurrentUser().unitDistance = jsonResult.getString("unitOfDistance");
                                }
                                if(jsonResult.containsKey("unitOfCapacity")) {
                                    App.getInstance().getCurrentUser().unitCap = jsonResult.getString("unitOfCapacity");
                                }
                                if(jsonResult.containsKey("unitofTemerature")) {
                                    App.getInstance().getCurrentUser().unitTemp = jsonResult.getString("unitofTemerature");
                                }
                                // Saving happens only after Id parsed, so a reply without an Id
                                // never reaches storage.
                                UserBean.saveLastUser(App.getInstance().getCurrentUser());
                            }
                        }

                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * A user who fails getIsLogin gets failureWithoutMessage at once, and null arguments are sent
     * as empty strings. The local setting fields are not changed here; updateProfile is the method
     * that reads them back from the server.
     */
    public static void modifyProfileRequest(String mapStartPosition,String iconSize,String unitOfDistance,String capacity,String temperature,ResponseCallback callBack) {
        if (!App.getInstance().getCurrentUser().getIsLogin()) {
            callBack.onResponse(HttpResult.failureWithoutMessage());
            return;
        }

        // The credential is the server key joined to the current userName with a pipe, the same
        // format uploadPushToken uses.
        String userString = Crypto.encrypt(ServerKeys.getServerKey() +"|" + App.getInstance().getCurrentUser().userName);
        String url = "http://server.example:11911/api/setting";

        Map<String, String> map = new HashMap<>();
        map.put("userinfo", userString);

        map.put("mapstartposition", mapStartPosition == null?"":mapStartPosition);
        map.put("iconsize",iconSize == null? "" :iconSize);
        map.put("capacity", capacity == null ? "":capacity);
        map.put("temperature",temperature == null ? "" :temperature);
        map.put("unitofdistance", unitOfDistance == null ? "":unitOfDistance);

        HttpHelper.get(url, map, new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (callBack != null) {
                    callBack.onResponse(HttpResult.networkFailure());
                }
            }

            @Override
            public void onResponse(String string) {
                try {
                    if(string != null && string != "") {
                        JSONObject jsonResult = JSON.parseObject(string);
                        // Only Status "success" gives code 1; every other outcome passes
                        // HttpResult.failure() as it is, without setting code 2 or a message.
                        if(jsonResult.containsKey("Status") && jsonResult.getString("Status").equals("success")) {
                            HttpResult result = new HttpResult();
                            result.code =1;
                            callBack.onResponse(result);
                        }else {
                            callBack.onResponse(HttpResult.failure());
                        }
                    }else {
                        callBack.onResponse(HttpResult.failure());
                    }
                } catch (Exception e) {
                    callBack.onResponse(HttpResult.failure());
                }
            }
        });
    }

    /**
     * Clears the session and all settings but leaves userName, which logout relies on to keep the
     * last user's name.
     */
    private void reset() {
        isLogin = false;
        login_token = null;
        ez_token = null;
        userId = 0;
        mapStart = null;
        mapIconSize = null;
        unitDistance = null;
        unitCap = null;
        unitTemp = null;
    }

    /**
     * Sends nothing unless the user passes getIsLogin and both the push token and device id are
     * non-empty. The fixed appType tags the device, and the reply and any failure are ignored.
     */
    public static void uploadPushToken() {
        if(App.getInstance().getCurrentUser().getIsLogin()) {
            // FirebaseInstanceId returns null until a token has been issued, and in that case the
            // length check below is never reached and no request goes out.
            String pushToken = FirebaseInstanceId.getInstance().getToken();
            String pushId = DeviceUtil.getDeviceId(App.getInstance());

            if (pushToken != null && pushId != null) {
                if(pushToken.length()>0 && pushId.length()>0) {
                    String userString = Crypto.encrypt(ServerKeys.getServerKey() +"|" + App.getInstance().getCurrentUser().userName);
                    String url = "http://server.example:11911/api/notification";
                    Map<String, String> map = new HashMap<>();
                    map.put("userinfo", userString);
                    map.put("apikey", App.getInstance().getCurrentUser().login_token);
                    map.put("deviceUid", pushId);
                    map.put("deviceToken", pushToken);
                    map.put("appType", "android_cam");
                    HttpHelper.get(url, map, new StringCallback() {
                        @Override
                        public void onFailure(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(String string) {

                        }
                    });
                }
            }
        }
    }
}
