/*
 * Sends four broadcast actions to abstract handlers that a subclass supplies: the pull alarm,
 * screen off, screen on and a connectivity change. Any other action is ignored. Each broadcast
 * arrives only if the receiver is registered for it; PullService's alarm sends the pull action.
 */
package com.velvato.game.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public abstract class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context cxt, Intent intent) {
		String action = intent.getAction();
		if (KJPushConfig.ACTION_PULL_ALARM.equals(action)) {
			onPullData(cxt, intent);
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			onScreenOff(cxt, intent);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			onScreenOn(cxt, intent);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			onNetworkStateChange(cxt, intent);
		}
	}

	public abstract void onPullData(Context cxt, Intent intent);

	public abstract void onScreenOff(Context cxt, Intent intent);

	public abstract void onScreenOn(Context cxt, Intent intent);

	public abstract void onNetworkStateChange(Context cxt, Intent intent);
}
