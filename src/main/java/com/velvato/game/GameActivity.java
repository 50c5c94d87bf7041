/*
 * Game activity that passes every lifecycle and system callback it overrides to a static
 * GameSDKManager method. It also publishes itself in the static This field, so helpers without a
 * Context can reach it. Most callbacks call super first and then the manager. onDestroy, finish
 * and onBackPressed call the manager first, so the SDK acts before the activity is torn down or
 * the back action goes ahead.
 */
package com.velvato.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velvato.game.sdks.GameSDKManager;

/**
 * 游戏主界面（Unity 的 Activity），生命周期转给 GameSDKManager
 */
public class GameActivity extends Activity {
	/**
	 * Set in onCreate and never cleared in this class, so it holds the most recently created
	 * instance. HaoyueUtils.showTip dereferences it, so it must run after the first onCreate.
	 */
	public static GameActivity This;

	public static String getMetaValue(String key) {
		return GameSDKManager.getMetaValue(This, key);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before init2, so the SDK setup can already reach the activity through This and
		// getMetaValue.
		This = this;
		GameSDKManager.init2(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameSDKManager.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GameSDKManager.restart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSDKManager.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameSDKManager.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameSDKManager.stop();
	}

	@Override
	protected void onDestroy() {
		GameSDKManager.destroy();
		super.onDestroy();
	}

	@Override
	public void finish() {
		GameSDKManager.finish();
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GameSDKManager.configurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		GameSDKManager.saveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameSDKManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		GameSDKManager.backPressed();
		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GameSDKManager.onNewIntent(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		GameSDKManager.onWindowFocusChanged(hasFocus);
	}
}
