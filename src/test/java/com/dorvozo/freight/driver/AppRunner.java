package com.dorvozo.freight.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.driver.util.constant.SpConstant;
import com.dorvozo.freight.speech.util.NetworkHelper;

import freight.server.FreightServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric the way Android does: the manifest's launcher inside its Application, each
 * activity that one starts brought up in turn, the clock and the main looper run as time passes.
 */
public class AppRunner {
	private static FreightServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> screens = new ArrayList<String>();
	public boolean print;

	/** The stand-in server, started once on the port of the freight.server setting that the build reserved. */
	public static synchronized FreightServer server() {
		if (server == null) {
			try {
				// The freight.server property must carry an explicit port. The server is started
				// once per JVM, so its store is shared by all tests.
				server = FreightServer.start(Uri.parse(System.getProperty("freight.server")).getPort());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	public AppRunner() {
		// The server is up before any screen can send a request.
		server();
		// What Android grants at install to an app of target 22.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
		// the media provider: the gallery, and the scan Android runs on a camera's file output
		Robolectric.setupContentProvider(CertificationTest.Gallery.class, "media");
		// what the splash records at every start, for screens opened without it
		SpUtil.putBoolean(SpConstant.NETWORK_STATE, NetworkHelper.isNetworkConnected(app));
	}

	/** Starts the launcher activity the manifest names, as the home screen does. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return show(intent);
	}

	/** Lets time pass (the app's threads run, the main looper follows) until the app starts another activity. */
	public Activity next(long maxMillis) {
		// Only looper time is counted, 100 ms a round, so next(3000) tries 31 times. The short
		// real sleep lets background threads answer. Returns null when nothing was started.
		long waited = 0;
		while (waited <= maxMillis) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return show(started);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			waited += 100;
		}
		return null;
	}

	/** Opens a screen as another screen of the app would. */
	public <T extends Activity> T open(Class<T> screen, Intent extras) {
		Intent intent = extras == null ? new Intent() : extras;
		// The caller's Intent is changed in place; it now names the screen.
		intent.setClassName(app, screen.getName());
		return screen.cast(show(intent));
	}

	/** Lets time pass until the condition holds (requests run on real threads, their answers come via the main looper). */
	public static void waitFor(Callable<Boolean> condition) {
		try {
			// Gives up after 200 rounds, 20 s of looper time, with a 25 ms real sleep each round
			// for request threads. An exception from the condition is rethrown wrapped.
			for (int i = 0; i < 200; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
				if (condition.call()) {
					return;
				}
				Thread.sleep(25);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new AssertionError("timed out");
	}

	private static Application toastApp;
	private static int seenToasts;

	/**
	 * Waits until a toast shows this text: the first such toast after the one the last call found, so a later toast
	 * does not hide it and an earlier one does not count twice.
	 */
	public static void waitForToast(final String text) {
		final Application app = RuntimeEnvironment.getApplication();
		// Each test runs in a new Application with its own toast list, so the count starts again.
		if (app != toastApp) {
			toastApp = app;
			seenToasts = 0;
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<Toast> shown = shadowOf(app).getShownToasts();
				if (shown.size() < seenToasts) {
					seenToasts = 0; // the test cleared the toasts
				}
				for (int i = seenToasts; i < shown.size(); i++) {
					// Reads the shadow's field named "text", because a Toast does not give its
					// text back.
					if (text.equals(ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text"))) {
						seenToasts = i + 1;
						return true;
					}
				}
				return false;
			}
		});
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Runs the work the click posted before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity show(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume, as a real start would.
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			screens.add(cls.getSimpleName());
			if (print) {
				System.out.println("== " + cls.getName() + "\n" + texts(activity.getWindow().getDecorView()));
			}
			return activity;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts a user sees on a screen, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Views that are not visible are skipped, and so are all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				// Newlines are flattened so that each text takes exactly one line.
				out.append("   ").append(text.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The simple names of the screens reached, in order. */
	public List<String> screens() {
		return screens;
	}
}
