package com.velvato.game.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PullService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
