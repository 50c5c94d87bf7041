package com.velrito.efunfunplatformbasesdk.pay;

import android.app.Activity;
import android.content.Intent;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public IabHelper(Activity activity) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
