/*
 * Holds process-wide state: onCreate publishes the instance for getInstance, caches display size
 * and density in static fields, and loads the last saved user, with an empty UserBean when there
 * is none. Other classes read the screen metrics statically and reach the verification-code map
 * and live device serial through the instance, so none of these are filled before onCreate runs.
 */
package com.dradania.dvideo;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import com.dradania.dvideo.bean.UserBean;

import java.util.HashMap;
import java.util.Map;

public class App extends MultiDexApplication {

	private static App instance;
	private UserBean currentUser;

	public static int screenWidth;

	public static int screenHeight;

	// DisplayMetrics.density（屏幕密度因子）
	// dpi为120（ldpi）时，为0.75。 “**px/0.75=**dp”
	// dpi为160（mdpi）时，为1，中等屏幕。其他的就很好理解了。
	// 可用dp转为px单位：px*density，反之：px/density。
	public static float screenDensity;

	/**
	 * Keyed by device serial number; HomeFragment adds each camera's non-empty VerifyCode here
	 * after a successful list load.
	 */
	public Map<String, String> verifyCodes = new HashMap<String, String>();

	public String liveDeviceSerial = null;


	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		initScreenMetrics();

		currentUser = UserBean.getLastUser();
		if (currentUser == null) currentUser = new UserBean();
	}




	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Multidex must be installed before onCreate so that classes outside the main dex can be
		// loaded.
		MultiDex.install(this);
	}

	public static App getInstance() {
		return instance;
	}




	public UserBean getCurrentUser() {
		// Never returns null; when currentUser is null a new UserBean is built on each call and is
		// not stored.
		return this.currentUser == null ? new UserBean() : this.currentUser;
	}

	/**
	 * 初始化屏幕尺寸
	 */
	private void initScreenMetrics() {
		Context context = this.getApplicationContext();
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		screenDensity = displayMetrics.density;
	}
}
