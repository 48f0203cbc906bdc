package com.dorvozo.freight.driver;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dorvozo.freight.driver.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the program as Android does and prints each screen it reaches. On the guide
 * it acts as a user: it pages to the last page and taps its button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() {
		AppRunner runner = new AppRunner();
		// Prints each screen the runner reaches.
		runner.print = true;
		runner.launch();
		Activity screen = runner.next(5000);
		// The guide appears only on a first start. On later starts the first screen is home and
		// the method ends there.
		if (screen instanceof GuideActivity) {
			leaveGuide(screen);
			runner.next(1000);
		}
	}

	/** Pages through the guide to its last page and taps the button there. */
	static void leaveGuide(Activity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The last page is at count - 1. The looper runs so the page change is done before the
		// button is tapped.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		guide.findViewById(R.id.btn_guide_enter).performClick();
	}
}
