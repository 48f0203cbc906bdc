/*
 * Launches the app twice from a fresh install. The first start goes through splash, guide and home
 * and copies the city database. The second skips the guide. runner.screens() keeps every screen
 * reached across both launches, so the final assertion checks the full order.
 */
package com.dorvozo.freight.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheGuideOnceThenGoesHome() {
		AppRunner runner = new AppRunner();
		runner.launch();
		Activity guide = runner.next(5000);
		StartProgram.leaveGuide(guide);
		Activity home = runner.next(1000);
		assertTrue(AppRunner.texts(home.getWindow().getDecorView()).contains("接单"));
		// the city database was copied on the first start
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("FreightDriver.db").length() > 0);

		runner.launch();
		runner.next(5000);
		assertEquals(Arrays.asList("SplashActivity", "GuideActivity", "MainIndexActivity", "SplashActivity", "MainIndexActivity"),
				runner.screens());
	}
}
