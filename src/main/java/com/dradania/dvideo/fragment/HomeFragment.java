/*
 * Shows the user's cameras on the home screen: a horizontal row of device cards that ends with an
 * add entry, and a tabbed pager with one TFRecordsFragment per camera. Each onResume reloads the
 * list through CamInfo.queryMyCamList. On success it replaces camList, refills the cards, stores
 * verification codes in App and rebuilds the tabs and pager through initNavigator. A receiver
 * registered in initViews and unregistered in onDestroyView refreshes the SDK token and, for alarm
 * broadcasts, fills in the floating tip, shows it and hides it five seconds later.
 */
package com.dradania.dvideo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradania.dvideo.App;
import com.dradania.dvideo.R;
import com.dradania.dvideo.activity.AddDeviceActivity;
import com.dradania.dvideo.activity.DeviceDetailActivity;
import com.dradania.dvideo.activity.LiveActivity;
import com.dradania.dvideo.adapter.HomeDevicesAdapter;
import com.dradania.dvideo.bean.CamInfo;
import com.dradania.dvideo.bean.LocalRecordBean;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.http.HttpResult;
import com.dradania.dvideo.http.ResponseCallback;
import com.dradania.dvideo.views.floatingview.AlarmTipView;
import com.dradania.dvideo.views.floatingview.FloatingTipManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class HomeFragment extends BaseFragment {

	private View rootView;

	MagicIndicator magicIndicator;

	ViewPager viewPager;

	private static final String LIVE_VIEW_DEVICE_INFO = "com.dvideo.EXTRA_DEVICE_INFO";
	private static final String ACTION_PREFIX = "ez.";
	/**
	 * Resolves to "ez.alarm.becoming.receiver"; the token action is built from the same prefix.
	 */
	private static final String ALARM_MESSAGE_ACTION = ACTION_PREFIX + "alarm.becoming.receiver";
	private static final String DEVICE_NAME = "com.dvideo.EXTRA_WIFI_NAME";

	private AlarmReceiver alarmReceiver;
	private Timer refreshTimer;
	private HomeDevicesAdapter devicesAdapter;
	private RecyclerView devicesRecycler;
	/**
	 * Cameras from the last successful load, without the add entry; null when none came back,
	 * which the tab and pager adapters count as zero pages.
	 */
	private List<CamInfo> camList;

	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews();
		initNavigator();

		// The tip is attached to the application instance rather than the host activity and starts
		// out hidden.
		FloatingTipManager.getInstance().attach(App.getInstance());
		hideAlarmTip(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Pairs with the registration in initViews; context is the activity captured in
		// onActivityCreated.
		context.unregisterReceiver(alarmReceiver);
	}

	private void initViews() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PREFIX + "token.refresh.receiver");
		filter.addAction(ALARM_MESSAGE_ACTION);

		alarmReceiver = new AlarmReceiver();
		context.registerReceiver(alarmReceiver, filter);

		devicesRecycler = (RecyclerView) rootView.findViewById(R.id.devicesLayout);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		devicesRecycler.setLayoutManager(layoutManager);

		// Starts with only the add entry, so the add card is available before the first load
		// completes.
		List<CamInfo> list = new ArrayList<>();
		list.add(CamInfo.getAddFlag());

		devicesAdapter = new HomeDevicesAdapter(R.layout.item_home_devices_list, list);
		devicesAdapter.openLoadAnimation();
		devicesRecycler.setAdapter(devicesAdapter);
		devicesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				CamInfo item = (CamInfo) adapter.getData().get(position);
				// The add placeholder opens device setup. A real camera opens its detail screen
				// with an EZDeviceInfo built from the card's name and serial.
				if (item.isAddFlag) {
					Intent intent = new Intent();
					intent.setClass(getContext(), AddDeviceActivity.class);
					startActivity(intent);
				} else {
					EZDeviceInfo deviceInfo = new EZDeviceInfo();
					deviceInfo.setDeviceName(item.SerialName);
					deviceInfo.setDeviceSerial(item.SerialNo);

					deviceInfo.setStatus(2);

					Intent intent = new Intent();
					// Same key as LIVE_VIEW_DEVICE_INFO.
					intent.putExtra("com.dvideo.EXTRA_DEVICE_INFO", deviceInfo);
					intent.putExtra("com.dvideo.EXTRA_IS_MASTER", item.IsMaster);
					intent.setClass(getContext(), DeviceDetailActivity.class);
					startActivity(intent);
				}
			}
		});

		magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
		viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
	}

	private void initNavigator() {

		// Tabs appear only with two or more cameras. For example, a single camera gives one hidden
		// tab while the pager still shows its page.
		if (camList != null && camList.size() > 1) {
			magicIndicator.setVisibility(View.VISIBLE);
		} else {
			magicIndicator.setVisibility(View.GONE);
		}
		CommonNavigator navigator = new CommonNavigator(context);
		// Adjust mode is on for zero to three cameras and off for four or more.
		if (camList == null || camList.size() <= 3) {
			navigator.setAdjustMode(true);
		}
		navigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				// Reads camList at call time, so a rebuilt navigator reflects the latest load.
				return camList == null ? 0 : camList.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int position) {
				ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
				// Uses HomeFragment.this.context because the parameter named context hides the
				// field.
				titleView.setNormalColor(HomeFragment.this.context.getResources().getColor(R.color.C3));
				titleView.setSelectedColor(HomeFragment.this.context.getResources().getColor(R.color.B1));
				titleView.setText(camList.get(position).SerialName);
				titleView.setPadding(30, titleView.getPaddingTop(), 30, titleView.getPaddingBottom());
				titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a title moves the pager to the same position.
						viewPager.setCurrentItem(position);
					}
				});
				return titleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				BezierPagerIndicator indicator = new BezierPagerIndicator(context);
				indicator.setColors(HomeFragment.this.context.getResources().getColor(R.color.B1));
				return indicator;
			}
		});
		magicIndicator.setNavigator(navigator);


		// A new adapter is set on every successful load, so the pages are rebuilt from the current
		// camList.
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				return camList == null ? 0 : camList.size();
			}

			@Override
			public Fragment getItem(int position) {
				// Each page receives a minimal EZDeviceInfo built from that camera's name and
				// serial.
				CamInfo info = camList.get(position);
				EZDeviceInfo deviceInfo = new EZDeviceInfo();
				deviceInfo.setDeviceName(info.SerialName);
				deviceInfo.setDeviceSerial(info.SerialNo);

				deviceInfo.setStatus(2);

				return TFRecordsFragment.newInstance(deviceInfo);

			}

			@Override
			public long getItemId(int position) {
				// FragmentPagerAdapter tags fragments with this id. Basing it on the serial's hash
				// lets a reload reuse the fragment for the same camera rather than whatever
				// fragment was last at that position.
				return camList.get(position).SerialNo.hashCode();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment page = (Fragment) super.instantiateItem(container, position);
				// A page the system restored keeps its view, which the pager dropped when this
				// adapter replaced the empty one set before the list loaded; it is put back here.
				if (page.getView() != null && page.getView().getParent() == null) {
					container.addView(page.getView());
				}
				return page;
			}
		});

		// Links the indicator and the pager so that scrolling either one keeps the other in step.
		ViewPagerHelper.bind(magicIndicator, viewPager);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back from the add or detail screens shows the current
		// list.
		loadCamList();
	}

	private void loadCamList() {
		showLoading();
		CamInfo.queryMyCamList(new ResponseCallback() {
			@Override
			public void onResponse(HttpResult result) {
				// The dialog is hidden before the result is checked, so it closes whether or not
				// the request succeeded.
				hideLoading();
				// Only a code of 1 is treated as success.
				if (result.code == 1) {
					List<CamInfo> list = (List<CamInfo>) result.data;
					// A null or empty result both leave camList null, but list is always non-null
					// so the add entry can be appended. For example, an empty response shows only
					// the add card and no tabs.
					if (list == null) {
						list = new ArrayList<>();
						camList = null;
					} else if (list.size() > 0) {
						camList = new ArrayList<>();
						camList.addAll(list);
					} else {
						camList = null;
					}

					// The add card always goes last, after the real cameras.
					list.add(CamInfo.getAddFlag());
					devicesAdapter.setNewData(list);
					if (camList != null && camList.size() > 0) {
						for (CamInfo item : camList) {
							if (item.VerifyCode != null && item.VerifyCode.length() > 0) {
								App.getInstance().verifyCodes.put(item.SerialNo, item.VerifyCode);
							}
						}
					}
					// Called even when camList is null, that is, when no cameras were returned.
					LocalRecordBean.updateRecordInfo(camList);
					initNavigator();
				} else {

					// On failure the cards are cleared only when the adapter holds nothing; cards
					// that are already shown stay.
					if (devicesAdapter.getData() == null || devicesAdapter.getData().size() <= 0) {
						List<CamInfo> list = new ArrayList<>();
						devicesAdapter.setNewData(list);
					}

					// A data string equal to "10002" triggers UserBean.updateEzToken.
					if (result.data != null && result.data instanceof String && ((String) result.data).equals("10002")) {
						UserBean.updateEzToken();
					}
				}
			}
		});
	}

	private void openLiveView(EZDeviceInfo deviceInfo) {
		hideAlarmTip(false);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(LIVE_VIEW_DEVICE_INFO, deviceInfo);
		intent.putExtra("com.dvideo.EXTRA_NEED_UPDATE_DEVICE_INFO", true);
		intent.setClass(App.getInstance(), LiveActivity.class);
		startActivity(intent);
	}

	class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The two actions are checked separately. A token refresh pushes the current user's
			// ez_token into the SDK.
			if (action.equals(ACTION_PREFIX + "token.refresh.receiver")) {
				EZGlobalSDK.getInstance().setAccessToken(App.getInstance().getCurrentUser().ez_token);
			}
			if (action.equals(ALARM_MESSAGE_ACTION)) {
				String devicename = intent.getStringExtra(DEVICE_NAME);
				String deviceSn = intent.getStringExtra("com.dvideo.EXTRA_DEVICE_SN");
				String alarmType = intent.getStringExtra("alarmType");

				// Nothing is shown if FloatingTipManager has no tip view.
				AlarmTipView floatTip = FloatingTipManager.getInstance().getView();
				if (floatTip != null) {
					final EZDeviceInfo deviceInfo = new EZDeviceInfo();
					deviceInfo.setDeviceName(devicename);
					deviceInfo.setDeviceSerial(deviceSn);
					deviceInfo.setStatus(2);

					ImageView flag = (ImageView) floatTip.findViewById(R.id.flagImageView);
					TextView title = (TextView) floatTip.findViewById(R.id.text1);
					TextView text = (TextView) floatTip.findViewById(R.id.text2);

					title.setText("Alarm");
					// Any alarm type other than "motion", including null, is shown as a doorbell
					// ring.
					if ("motion".equals(alarmType)) {
						text.setText("There is motion at your " + devicename);
						flag.setImageResource(R.drawable.icon_motion);
					} else {
						text.setText("Someone ringing the doorbell at your " + devicename);
						flag.setImageResource(R.drawable.icon_missed_ring);
					}

					floatTip.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the tip hides it and opens live view for the device that
							// raised the alarm.
							openLiveView(deviceInfo);
						}
					});

					showAlarmTip(true);
					startAlarmRefresh();
				}
			}
		}
	}

	private void startAlarmRefresh() {
		// Only one timer runs at a time: a second alarm while the tip is showing does not restart
		// the countdown, so the tip hides five seconds after the first alarm.
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so the hide is posted to the main
					// looper, where views can be changed.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopAlarmRefresh();
							hideAlarmTip(true);
						}
					});
				}
			}, 5000, 1000);
		}
	}

	private void stopAlarmRefresh() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			// Clearing the reference lets the next alarm start a new timer.
			refreshTimer = null;
		}
	}

	private void hideAlarmTip(boolean immediate) {
		AlarmTipView view = FloatingTipManager.getInstance().getView();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	private void showAlarmTip(boolean immediate) {
		AlarmTipView view = FloatingTipManager.getInstance().getView();
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}
}
