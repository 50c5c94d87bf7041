package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void gameActivityOpensVersionScreen() {
		VelritoTestSupport.startServer();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(VelritoAdAndVersionActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(VelritoAdAndVersionActivity.class, next).setup();
	}
}
