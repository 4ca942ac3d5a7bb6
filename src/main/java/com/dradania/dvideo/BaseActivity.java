/*
 * Base for plain activities: it gives each one a loading dialog that an outside touch cannot
 * cancel, and keeps FloatingTipManager attached from onStart to onStop. When the system recreates
 * the activity from saved state, it relaunches itself with its original intent and finishes the
 * restored copy instead of continuing from that state.
 */
package com.dradania.dvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradania.dvideo.views.LoadingDialog;
import com.dradania.dvideo.views.floatingview.FloatingTipManager;

public class BaseActivity extends Activity {

	private LoadingDialog loadingDialog;

	private boolean detached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadingDialog = new LoadingDialog(this);

		loadingDialog.setCanceledOnTouchOutside(false);

		boolean isGcKilled = false;
		if (savedInstanceState != null) {
			// onSaveInstanceState only ever writes true, so any saved bundle from this class marks
			// a recreation.
			isGcKilled = savedInstanceState.getBoolean("isGcKilled");
		}

		if (isGcKilled) {
			Intent intent = this.getIntent();
			intent.setClass(this, this.getClass());
			this.startActivity(intent);
			this.finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isGcKilled", true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FloatingTipManager.getInstance().attach(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FloatingTipManager.getInstance().detach(this);
	}

	public void showLoading() {
		if (!loadingDialog.isShowing()) {
			// Not shown once the activity is finishing, because its window may already be going
			// away.
			if (!this.isFinishing()) loadingDialog.show();
		}
	}

	public synchronized void hideLoading() {
		if (loadingDialog != null) {
			// Once onDetachedFromWindow has set detached, dismissal is skipped because the
			// dialog's window is being removed with the activity.
			if (loadingDialog.isShowing() && !detached) {
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		this.detached = true;
		super.onDetachedFromWindow();
	}

}
