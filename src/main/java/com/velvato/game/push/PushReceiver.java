package com.velvato.game.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context cxt, Intent intent) {
	}

	public abstract void onPullData(Context cxt, Intent intent);

	public abstract void onScreenOff(Context cxt, Intent intent);

	public abstract void onScreenOn(Context cxt, Intent intent);

	public abstract void onNetworkStateChange(Context cxt, Intent intent);
}
