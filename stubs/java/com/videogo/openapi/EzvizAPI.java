// Stand-in for the camera cloud SDK (com.videogo): keeps the server addresses, never connects.
package com.videogo.openapi;

public class EzvizAPI {
    private static final EzvizAPI INSTANCE = new EzvizAPI();

    private String apiUrl;
    private String authUrl;

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    public synchronized void setServerUrl(String apiUrl, String authUrl) {
        this.apiUrl = apiUrl;
        this.authUrl = authUrl;
    }
}
