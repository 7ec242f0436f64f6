/*
 * Exercises the home tab and the features reached from it against the test backend: the banner,
 * grid cells, QR scanning, unread badges, chat names, push registration and the blood-pressure
 * device screen. home() logs in, opens the home tab and waits for the banner adapter, keeping the
 * MainActivity in main for tests that read the tab bar. scan() runs CaptureActivity on the intent
 * the screen started, with the text to read, and delivers its result back. Device tests edit rows
 * of the store's devices table before opening the screen, to set up a bound, free or foreign
 * device.
 */
package com.selbevo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.selbevo.doctor.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Store;
import cn.hugo.android.scanner.CaptureActivity;
import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation.ConversationType;

/**
 * The home banner, information, coming soon, patient QR code, the unread badge,
 * names in chats, push registration and the blood-pressure device, from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {
	/**
	 * Set by home(); tests read the tab bar and message tab from it, so it is only valid after
	 * home() has run.
	 */
	private MainActivity main;

	private HomeActivity home() throws Exception {
		main = logIn();
		final HomeActivity home = Screens.openTab(main, "patientSerchTabSpec");
		waitFor(() -> banner(home).getAdapter() != null);
		return home;
	}

	private static ViewPager banner(HomeActivity home) {
		// The banner's first child is taken as its ViewPager.
		return (ViewPager) ((ViewGroup) home.findViewById(R.id.flybanner)).getChildAt(0);
	}

	private static void cell(Activity a, int id, int position) {
		GridView grid = (GridView) a.findViewById(id);
		// A fresh cell view is built from the adapter and clicked, with the position doubling as
		// id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static void camera(boolean on) {
		// Toggles the camera feature the package manager reports; the scan and bind actions check
		// it before starting the scanner.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, on);
	}

	/** The scanner the activity started, handed the text; its answer delivered back. */
	private static void scan(Activity a, String text) {
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The scanner class is checked on the plain started-activity record of the same start.
		assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The scanner is built with the text under EXTRA_SCAN_TEXT and set up, and its result code
		// and intent go to the screen as if a scan had finished.
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent(started.intent).putExtra(CaptureActivity.EXTRA_SCAN_TEXT, text)).setup().get();
		shadowOf(a).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	/** Waits until the screen shows the text. */
	private static void shows(final Activity a, final String text) throws Exception {
		waitFor(() -> Screens.texts(a).contains(text));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Linear search by IMEI; returns the first matching row, or null when none matches.
	 */
	private JsonObject device(String imei) {
		for (JsonObject d : server.store().table("devices")) {
			if (imei.equals(Store.str(d, "device_imei"))) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void bannerShowsTheSlidesAndATapOpensItsIntroduction() throws Exception {
		final HomeActivity home = home();
		ViewPager pager = banner(home);
		assertEquals(2, pager.getAdapter().getCount());
		// The first slide has an introduction, so a tap opens the detail page with type 5 and that
		// introduction as web_content.
		pager.getChildAt(0).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("5", intent.getStringExtra("type"));
		assertEquals(Store.str(server.store().table("carousel").get(0), "introduction"), intent.getStringExtra("web_content"));
		Activity about = Screens.open(intent);
		assertEquals("详情", Screens.title(about));
		assertEquals(intent.getStringExtra("web_content"), shadowOf((WebView) about.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data);

		// A slide with only an image is put first; tapping it must start nothing.
		JsonObject slide = new JsonObject();
		slide.addProperty("img", "slide1.png");
		server.store().table("carousel").add(0, slide);
		home.onRefresh();
		waitFor(() -> banner(home).getAdapter().getCount() == 3);
		pager.getChildAt(0).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());

		// When the carousel request fails, refreshing keeps the three slides already shown.
		server.route("/eshop/shop/getCarousel", req -> BackendServer.fail("查询失败"));
		home.onRefresh();
		Screens.run(500);
		assertEquals(3, banner(home).getAdapter().getCount());
	}

	@Test
	public void aboutUsCellOpensTheAboutPage() throws Exception {
		// Home grid cell 12 is the about page; cell 8 only toasts.
		cell(home(), R.id.gv_home_first, 12);
		Activity about = Screens.follow();
		assertTrue(about instanceof AboutUsActivity);
		assertEquals("关于我们", Screens.title(about));
		assertTrue(shadowOf((WebView) about.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("医生端"));
	}

	@Test
	public void comingSoonCellOnlySaysSo() throws Exception {
		cell(home(), R.id.gv_home_first, 8);
		assertEquals("敬请期待！", toast());
		assertNull(Screens.follow());
	}

	@Test
	public void scanningAPatientCodeOpensThatPatient() throws Exception {
		HomeActivity home = home();
		camera(true);
		cell(home, R.id.gv_home_first, 13);
		// Cell 13 scans; the code's id query value becomes the patient details screen's searchid
		// extra.
		scan(home, "http://www.clinic.example/other/patient_info.html?id=2002");
		Activity details = Screens.next(3000);
		assertEquals("2002", details.getIntent().getStringExtra("searchid"));
		shows(details, "张芳");
	}

	@Test
	public void scanningNeedsACameraAndAPatientsCode() throws Exception {
		HomeActivity home = home();
		camera(false);
		cell(home, R.id.gv_home_first, 13);
		assertEquals("相机不可用！", toast());
		camera(true);
		cell(home, R.id.gv_home_first, 13);
		// A doctor's code points at the wrong page, so it is refused and no screen opens.
		scan(home, "http://www.doctor-app.example/other/docter_info.html?id=1001");
		assertEquals("此患者二维码无效", toast());
		assertNull(Screens.follow());
	}

	@Test
	public void unreadMessagesShowOnTheMessagesTabAndTheLauncherIcon() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// A launcher answering both the home intent and the badge-count broadcast gives the app a
		// launcher to badge; lastBadgeCount reads the last broadcast sent.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.launcher";
		launcher.activityInfo.name = "com.example.launcher.Home";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
		shadowOf(pm).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
		home();
		// Robolectric's TabHost adds the tab indicators to itself; a device's puts them in its TabWidget
		TabHost host = main.getTabHost();
		List<View> indicators = new ArrayList<View>();
		// Each direct host child that does not contain the tabs widget is treated as an indicator.
		for (int i = 0; i < host.getChildCount(); i++) {
			if (host.getChildAt(i).findViewById(android.R.id.tabs) == null) {
				indicators.add(host.getChildAt(i));
			}
		}
		for (View indicator : indicators) {
			host.removeView(indicator);
			host.getTabWidget().addView(indicator);
		}
		// Unread messages from two patients give 2 on the messages tab and the launcher badge;
		// clearing both removes the number and sends 0.
		RongIM.getInstance().receiveMessage(ConversationType.PRIVATE, "2001", "2001", "医生您好");
		RongIM.getInstance().receiveMessage(ConversationType.PRIVATE, "2002", "2002", "血压有点高");
		Screens.run(500);
		assertEquals(Arrays.asList("首页", "会诊", "消息", "2", "我的"), Screens.texts(main));
		assertEquals(2, lastBadgeCount());
		RongIM.getInstance().clearMessagesUnreadStatus(ConversationType.PRIVATE, "2001");
		RongIM.getInstance().clearMessagesUnreadStatus(ConversationType.PRIVATE, "2002");
		Screens.run(500);
		assertEquals(Arrays.asList("首页", "会诊", "消息", "我的"), Screens.texts(main));
		assertEquals(0, lastBadgeCount());
	}

	private static int lastBadgeCount() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Yields −1 when the last broadcast has no badge_count, so a missing extra fails the
		// checks; throws if nothing was broadcast.
		return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
	}

	@Test
	public void chatsShowThePatientsName() throws Exception {
		home();
		RongIM.getInstance().receiveMessage(ConversationType.PRIVATE, "2001", "2001", "医生您好");
		// The sender's name is fetched from the backend and cached; the messages tab then shows
		// it.
		waitFor(() -> RongIM.getInstance().getUserInfoFromCache("2001") != null);
		assertEquals("李华", RongIM.getInstance().getUserInfoFromCache("2001").getName());
		assertTrue(Screens.texts(Screens.openTab(main, "myAlertTabSpec")).contains("李华"));

		// The second lookup is answered by the route replaced here, so the cached name must come
		// from that response.
		server.route("/online/comm/getUserInfoByRongYun", req -> BackendServer.ok("查询成功", BackendServer.obj("name", "张芳")));
		RongIM.getInstance().receiveMessage(ConversationType.PRIVATE, "2002", "2002", "医生您好");
		waitFor(() -> RongIM.getInstance().getUserInfoFromCache("2002") != null);
		assertEquals("张芳", RongIM.getInstance().getUserInfoFromCache("2002").getName());
	}

	@Test
	public void pushRegistrationIsSentToTheServer() throws Exception {
		home();
		String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
		assertFalse(id.isEmpty());
		// The push registration id is sent for doctor 1001 in the background, hence the wait.
		waitFor(() -> id.equals(Store.str(server.store().doctorById("1001"), "registration_id")));
	}

	private Activity equipment() throws Exception {
		cell(home(), R.id.gv_home_first, 9);
		final Activity equipment = Screens.follow();
		// Cell 9 is the device screen; either the bound or the unbound panel must show before the
		// tests check it.
		waitFor(() -> equipment.findViewById(R.id.ll_bind_info).isShown() || equipment.findViewById(R.id.ll_nobind_info).isShown());
		return equipment;
	}

	@Test
	public void myDeviceShowsTheBoundDevice() throws Exception {
		Activity equipment = equipment();
		shows(equipment, "设备状态：正常\n有限期至：2027-12-31\n设备手机号：13700000001\n设备SN：SN10001");
	}

	@Test
	public void scanningADeviceBindsIt() throws Exception {
		// Clearing user_id frees the default device, so the screen opens unbound.
		device("860000000000001").addProperty("user_id", "");
		Activity equipment = equipment();
		assertTrue(Screens.texts(equipment).contains("尚未绑定设备"));
		camera(true);
		equipment.findViewById(R.id.tv_add_equipment).performClick();
		// The scanned text carries IMEI and SN; binding sets that device's user_id to the
		// logged-in doctor 1001.
		scan(equipment, "IMEI:860000000000002;SN:SN10002");
		shows(equipment, "设备状态：正常\n有限期至：2028-06-30\n设备手机号：13700000002\n设备SN：SN10002");
		assertEquals("绑定成功", toast());
		assertEquals("1001", Store.str(device("860000000000002"), "user_id"));
	}

	@Test
	public void bindingNeedsACameraAndAFreeDevice() throws Exception {
		device("860000000000001").addProperty("user_id", "");
		Activity equipment = equipment();
		camera(false);
		equipment.findViewById(R.id.tv_add_equipment).performClick();
		assertEquals("相机不可用！", toast());
		camera(true);
		equipment.findViewById(R.id.tv_add_equipment).performClick();
		// Device 860000000000003 belongs to doctor 1009, so binding is refused and its owner kept.
		scan(equipment, "IMEI:860000000000003;SN:SN10003");
		waitFor(() -> "该设备已被他人绑定".equals(toast()));
		assertEquals("1009", Store.str(device("860000000000003"), "user_id"));
		assertTrue(Screens.texts(equipment).contains("尚未绑定设备"));
	}

	@Test
	public void unbindingFreesTheDevice() throws Exception {
		Activity equipment = equipment();
		equipment.findViewById(R.id.tv_unbind).performClick();
		shows(equipment, "尚未绑定设备");
		assertEquals("解绑成功", toast());
		// Unbinding leaves user_id as an empty string.
		assertEquals("", Store.str(device("860000000000001"), "user_id"));
	}

	@Test
	public void unbindingADeviceWithoutItsImeiIsRefused() throws Exception {
		// With the IMEI blanked the app refuses before any request; device("") finds the row by
		// its now empty IMEI to show it stayed bound.
		device("860000000000001").addProperty("device_imei", "");
		Activity equipment = equipment();
		equipment.findViewById(R.id.tv_unbind).performClick();
		assertEquals("设备imei不能为空！", toast());
		assertEquals("1001", Store.str(device(""), "user_id"));
	}

	@Test
	public void remoteMeasurementStartsAndStops() throws Exception {
		HomeActivity home = home();
		camera(true);
		cell(home, R.id.gv_home_first, 13);
		// Patient 2001 is opened by scanning; gv_handle cell 4 toggles remote measurement.
		scan(home, "http://www.clinic.example/other/patient_info.html?id=2001");
		Activity details = Screens.next(3000);
		shows(details, "开始测量");
		cell(details, R.id.gv_handle, 4);
		shows(details, "停止测量");
		assertEquals("开始测量", toast());
		// Starting adds a row to tests and keeps its id as tempId in shared preferences, which
		// marks the device busy.
		JsonObject test = server.store().table("tests").get(0);
		assertEquals("2001", Store.str(test, "uid"));
		assertEquals(Store.str(test, "id"), SPUtil.getStringValue(details, "tempId"));

		// the device measures one patient at a time
		Activity other = Screens.open(new Intent(details.getIntent()).putExtra("searchid", "2004"));
		shows(other, "开始测量");
		cell(other, R.id.gv_handle, 4);
		// A second patient's start is refused while tempId is set: no new test row, and tempId
		// still names the first test.
		waitFor(() -> "设备正在为其他患者测量，请先停止".equals(toast()));
		assertEquals(1, server.store().table("tests").size());
		assertEquals(Store.str(test, "id"), SPUtil.getStringValue(other, "tempId"));

		// Reopening the first patient shows stop again because tempId still names its test;
		// stopping sets end_time on that row and clears tempId.
		details = Screens.open(details.getIntent());
		shows(details, "停止测量");
		cell(details, R.id.gv_handle, 4);
		shows(details, "开始测量");
		assertEquals("测量已结束", toast());
		assertFalse(Store.str(test, "end_time").isEmpty());
		assertEquals("", SPUtil.getStringValue(details, "tempId"));
	}
}
