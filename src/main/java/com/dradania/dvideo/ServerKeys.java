/*
 * Fetches two key strings from zyJni the first time they are needed and caches them in static
 * fields. A null or empty cached value causes a new fetch on the next call.
 */
package com.dradania.dvideo;

import com.dradania.dvideo.jni.zyJni;

public class ServerKeys {

	private static String rsaKey = null;
	private static String serverKey = null;
	
	public static String getRsaKey() {
		if (rsaKey == null || rsaKey.length() <= 0)  {
			zyJni jni = new zyJni();
			rsaKey = jni.getRsaKey();
		}
		
		return rsaKey;
	}
	
	public static String getServerKey() {
		if (serverKey == null || serverKey.length() <= 0) {
			zyJni jni = new zyJni();
			serverKey = jni.getServerKey();
		}
		
		return serverKey;
	}
}
