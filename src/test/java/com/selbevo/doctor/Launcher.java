package com.selbevo.doctor;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.BackendServer;

/**
 * The start (README): the replacement backend, the proxy setting that sends the app's requests
 * to it, and the app from its launcher activity on, each screen it reaches printed and saved
 * as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(Integer.getInteger("port", 0));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			int n = 0;
			for (Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get(); screen != null; screen = Screens.next(5000)) {
				Screens.run(500);
				System.out.println("screen " + (++n) + ": " + screen.getLocalClassName() + " | " + Screens.title(screen));
				System.out.println("  " + Screens.texts(screen));
				Screens.save(screen, new File("target/screens/" + n + "-" + screen.getLocalClassName() + ".png"));
			}
		} finally {
			server.stop();
		}
	}
}
