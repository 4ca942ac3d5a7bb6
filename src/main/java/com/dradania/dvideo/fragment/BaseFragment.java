package com.dradania.dvideo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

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
		FragmentActivity activity = this.getActivity();
		if (activity != null) {
			if ((Object) activity instanceof BaseActivity) {
				((BaseActivity) (Object) activity).showLoading();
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
		FragmentActivity activity = this.getActivity();
		if (activity != null) {
			if ((Object) activity instanceof BaseActivity) {
				((BaseActivity) (Object) activity).hideLoading();
			}
			if (activity instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) activity).hideLoading();
			}
		}
	}



}
