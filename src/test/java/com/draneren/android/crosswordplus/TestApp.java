package com.draneren.android.crosswordplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as the launcher does and drives it as a user does, for the tests. */
final class TestApp {
	static final Charset CP1251 = Charset.forName("windows-1251");

	private TestApp() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher intent from the manifest, resolved to its activity. */
	static Crossword launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return (Crossword) start(intent);
	}

	static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
			ShadowLooper.idleMainLooper();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that {@code from} started last, with its intent and extras. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity was started by " + from);
		return start(intent);
	}

	// a point inside each band of the main menu (Crossword.onTouchEvent), as a fraction of its height
	static final double FIRST = 0.45, SECOND = 0.56, THIRD = 0.68, FOURTH = 0.8, FIFTH = 0.9;

	/** A tap at the given fraction of the main menu's height. */
	static void tapMenu(Crossword menu, double fraction) {
		int y = (int) (menu.findViewById(R.id.mainlayout).getHeight() * fraction);
		touch(menu, MotionEvent.ACTION_DOWN, 240, y);
		touch(menu, MotionEvent.ACTION_UP, 240, y);
	}

	static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	static File file(String name) {
		return new File(context().getFilesDir(), name);
	}

	static String read(String name) {
		return read(name, CP1251);
	}

	static String read(String name, Charset charset) {
		try {
			return new String(Files.readAllBytes(file(name).toPath()), charset);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void write(String name, String text) {
		write(name, text, CP1251);
	}

	static void write(String name, String text, Charset charset) {
		try {
			Files.write(file(name).toPath(), text.getBytes(charset));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static class ExitCalled extends SecurityException {
	}

	private static boolean exited;

	/** Runs the action; returns true when it called System.exit, which is stopped. */
	@SuppressWarnings("removal")
	static boolean exits(Runnable action) {
		exited = false;
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exited = true;
				throw new ExitCalled();
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			action.run();
		} catch (ExitCalled e) {
			// the app's own code after the exit does not run
		} finally {
			System.setSecurityManager(null);
		}
		return exited;
	}
}
