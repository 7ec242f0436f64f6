package com.selbevo.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app from screen to screen under Robolectric, the way the app itself moves on:
 * the activity it starts next is built from the Intent it started, and answers from the
 * background are delivered by running the main looper.
 */
public final class Screens {

	private Screens() {
	}

	/** Builds, starts and resumes the activity the Intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The main screen's tab of that tag, opened the way the tab names it, inside the main screen. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openTab(MainActivity main, String tag) throws ClassNotFoundException {
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		shadowOf(controller.get()).setParent(main);
		return controller.setup().get();
	}

	/** The activity the app started last, opened; null when it started none. */
	public static Activity follow() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : open(intent);
	}

	/** Runs the main looper for the given time, letting answers from the background arrive. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the app starts another activity (or the time is up), and opens it. */
	public static Activity next(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			run(50);
			Activity next = follow();
			if (next != null) {
				return next;
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** The texts a person sees on the screen, in order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The screen's title: its title bar's text, else the activity's title. */
	public static String title(Activity activity) {
		View title = activity.findViewById(R.id.titleText);
		return title instanceof TextView ? ((TextView) title).getText().toString() : String.valueOf(activity.getTitle());
	}

	/** The shown view whose text is the given text, clicked. */
	public static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + activity.getLocalClassName() + ": " + texts(activity));
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The screen drawn into a PNG file. */
	public static void save(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
