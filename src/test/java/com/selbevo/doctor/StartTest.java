/*
 * Each test launches the app from its first screen against the per-test backend and follows the
 * screens it opens with Screens. They cover the update prompt shown at launch, logging in again
 * from saved settings, and checking the login form. The shared setup in ServerTest has already
 * started a server and pointed the HTTP proxy at it before each test body runs.
 */
package com.selbevo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbevo.doctor.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import backend.Store;

/**
 * The update check at launch, the auto-login and the login, each from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

	/**
	 * Building StartActivity only starts the launch sequence; Screens.next then runs the main
	 * looper for up to five seconds until the app starts another activity, and opens it, or
	 * returns null.
	 */
	private Activity fromStart() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		return Screens.next(5000);
	}

	/**
	 * Writes into the app's own preferences through SPUtil, so the next launch reads these values
	 * as if an earlier session had saved them.
	 */
	private static void put(String key, String value) {
		SPUtil.setStringValue(RuntimeEnvironment.getApplication(), key, value);
	}

	@Test
	public void noNewerVersionGoesOnToLogin() throws Exception {
		assertTrue(fromStart() instanceof LoginActivity);
	}

	/**
	 * Swaps the running server for one whose seeded first version entry has version code 2 and a
	 * new info text. The server is restarted on a fresh port, so the proxy port property has to be
	 * set again, or the app would still call the stopped one.
	 */
	@Test
	public void newerVersionShowsItsTextAndTheDownloadIsChecked() throws Exception {
		server.stop();
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream(Store.SEED_RESOURCE), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject version = seed.getAsJsonArray("versions").get(0).getAsJsonObject();
		version.addProperty("version_code", 2);
		version.addProperty("info", "2.0版本：新增会诊");
		server = BackendServer.start(0, Store.load(new StringReader(seed.toString())));
		System.setProperty("http.proxyPort", String.valueOf(server.port()));

		// External storage is marked as mounted before launch; the download step is only reached
		// after this state is set.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Activity alert = Screens.next(5000);
		assertTrue(alert instanceof UpdateAlertActivity);
		assertTrue(Screens.texts(alert).contains("2.0版本：新增会诊"));
		alert.findViewById(R.id.tv_update).performClick();
		// Tapping the update button closes the alert with result code 88. Robolectric does not
		// hand that result back to StartActivity by itself, so the pending request is answered by
		// hand with the same code.
		assertEquals(88, shadowOf(alert).getResultCode());
		shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivityForResult().intent, 88, null);
		// the served file is no package signed like this app: it is refused and the app goes on
		Activity next = Screens.next(10000);
		assertEquals("下载文件错误", ShadowToast.getTextOfLatestToast());
		assertTrue(next instanceof LoginActivity);
	}

	/**
	 * With a token, user name and password saved, launch skips the login form and reaches the main
	 * screen. Changing only the saved password to a wrong one makes the same launch stop at the
	 * login screen instead.
	 */
	@Test
	public void savedTokenLogsInAgainWithTheSavedAccount() throws Exception {
		put("token", "old");
		put("username", "doctor");
		put("password", "123456");
		assertTrue(fromStart() instanceof MainActivity);

		put("password", "654321");
		assertTrue(fromStart() instanceof LoginActivity);
	}

	/**
	 * The form is checked in three steps: empty fields give a toast, a wrong password gives a
	 * toast and keeps the screen open, and the right one opens the main screen. The saved token
	 * must map to user 1001 on the server, and each of the four tabs must open its own activity
	 * inside the main screen.
	 */
	@Test
	public void loginChecksTheFieldsThenOpensTheMainScreenWithItsTabs() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_getin).performClick();
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.et_username)).setText("doctor");
		((EditText) login.findViewById(R.id.et_password)).setText("000000");
		login.findViewById(R.id.login_getin).performClick();
		Screens.run(1000);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.login_getin).performClick();
		MainActivity main = (MainActivity) Screens.next(5000);
		assertEquals("1001", server.store().uidForToken(SPUtil.getStringValue(main, "token")));
		assertTrue(Screens.openTab(main, "patientSerchTabSpec") instanceof HomeActivity);
		assertTrue(Screens.openTab(main, "myPatientTabSpec") instanceof ConsultationActivity);
		assertTrue(Screens.openTab(main, "myAlertTabSpec") instanceof ConversationListActivity);
		assertEquals("王明", ((TextView) Screens.openTab(main, "myCenterTabSpec").findViewById(R.id.tv_name)).getText().toString());
	}
}
