/*
 * Base fragment that stores its host activity as context in onActivityCreated. It passes
 * loading-dialog show and hide calls on to the host when the host is a BaseActivity or a
 * BaseFragmentActivity. context is null until onActivityCreated, so subclasses can rely on it only
 * after that point.
 */
package com.dradania.dvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.BaseFragmentActivity;

public class BaseFragment extends Fragment {

	public Context context;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = getActivity();
	}

	/**
	 * 显示正在进行的提示框
	 */
	public void showLoading() {
		Activity activity = this.getActivity();
		// A fragment without an activity, or with a host of any other type, turns these calls into
		// no-ops.
		if (activity != null) {
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).showLoading();
			}
			if (activity instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) activity).showLoading();
			}
		}
	}

	/**
	 * 隐藏正在进行的提示框
	 */
	public synchronized void hideLoading() {
		Activity activity = this.getActivity();
		if (activity != null) {
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).hideLoading();
			}
			if (activity instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) activity).hideLoading();
			}
		}
	}



}
