// Stand-in for the camera cloud SDK (com.videogo): keeps the server addresses, never connects.
package com.videogo.util;

public class LocalInfo {
    private static final LocalInfo INSTANCE = new LocalInfo();

    private String servAddr;
    private String authServAddr;

    public static LocalInfo getInstance() {
        return INSTANCE;
    }

    public synchronized void setServAddr(String servAddr) {
        this.servAddr = servAddr;
    }

    public synchronized void setAuthServAddr(String authServAddr) {
        this.authServAddr = authServAddr;
    }
}
