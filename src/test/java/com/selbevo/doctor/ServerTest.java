package com.selbevo.doctor;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.concurrent.Callable;

import backend.BackendServer;
import io.rong.imkit.RongIM;

/**
 * Starts the replacement backend on a free port for each test and points the app's
 * hard-coded URLs at it through the JVM's proxy settings.
 */
public abstract class ServerTest {
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		RongIM.reset();
		server = BackendServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** From the start: the login screen, the seed account typed in and sent; the main screen it opens. */
	protected static MainActivity logIn() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		Activity login = Screens.next(5000);
		((EditText) login.findViewById(R.id.et_username)).setText("doctor");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.login_getin).performClick();
		return (MainActivity) Screens.next(5000);
	}

	/** The row of a picture, shown, then its view used again for a row without one: no picture is left; that view. */
	protected static View recycledRowLeavesNoPicture(AbsListView list, int withPicture, int without, int imageId) throws Exception {
		View row = list.getAdapter().getView(withPicture, null, list);
		ImageView image = (ImageView) row.findViewById(imageId);
		waitFor(() -> image.getDrawable() != null);
		list.getAdapter().getView(without, row, list);
		assertNull(image.getDrawable());
		return row;
	}

	/** The rows of that table which are a copy of the row of that id, added n times. */
	protected void copies(String table, String id, int n) {
		for (int i = 0; i < n; i++) {
			server.store().table(table).add(server.store().find(table, id).deepCopy());
		}
	}

	/** Pulled up while the server can't be reached, then again: the list grows to that many rows. */
	protected void pullUpFailsThenLoads(PullToRefreshGridView list, int rows) throws Exception {
		System.setProperty("http.proxyPort", "1");
		list.pullUp();
		Screens.run(500);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		list.pullUp();
		waitFor(() -> list.getRefreshableView().getAdapter().getCount() == rows);
	}

	/** "拍照" chosen in the picture dialog, the screen recreated by the system meanwhile, the photo taken: the new screen. */
	protected static Activity photoAfterRecreation(Activity a) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		Bundle state = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, state);
		Activity again = Robolectric.buildActivity(a.getClass(), a.getIntent()).setup(state).get();
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		return again;
	}

	/** Runs the main looper until the condition holds (answers arrive from background threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}
}
