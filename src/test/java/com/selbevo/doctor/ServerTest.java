package com.selbevo.doctor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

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
