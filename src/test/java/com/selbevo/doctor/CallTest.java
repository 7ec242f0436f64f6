/*
 * Robolectric tests for appointments, video calls, colleagues, chat and push handling, each
 * starting from login against the ServerTest backend. push broadcasts a JPush intent whose JSON
 * extra carries extr_msg, which selects the kind of push, and msg_info, its payload. Opening the
 * appointments push is how orders reaches MyOrderActivity, and call builds on orders. Rows are
 * read by asking the grid's adapter for a fresh view. Outcomes are checked through screen texts,
 * started intents, toasts and the server's stored rows.
 */
package com.selbevo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selbevo.doctor.tencent.activity.AvActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import backend.Store;
import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.push.notification.PushMessageReceiver;

/**
 * Appointments, video calls, colleagues, chat and pushes, each from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends ServerTest {
	/**
	 * Set by orders so that a later step can open another tab on the same MainActivity.
	 */
	private MainActivity main;

	private static void push(String action, String extrMsg, String msgInfo) throws Exception {
		// The payload travels in the JSON extra, while the message extra stays empty. msg_info
		// fields are joined by a bar; for an incoming call they are room, patient id and name.
		JSONObject extra = new JSONObject().put("extr_msg", extrMsg).put("msg_info", msgInfo);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "").putExtra(JPushInterface.EXTRA_EXTRA, extra.toString()));
	}

	private static Intent started() throws Exception {
		// Runs the looper first so that a start triggered by a just-sent broadcast is recorded.
		// Reading it consumes the intent.
		Screens.run(100);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static GridView grid(Activity a) {
		// The pull-to-refresh wrapper holds the real GridView, so adapters and item clicks go
		// through getRefreshableView.
		return ((PullToRefreshGridView) a.findViewById(R.id.gv_list)).getRefreshableView();
	}

	/** The list's row at that position, as the adapter builds it. */
	private static View row(Activity a, int position) {
		// No convertView is passed, so the view reflects only the item at that position.
		return grid(a).getAdapter().getView(position, null, grid(a));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private JsonObject stored(String table, String id) {
		return server.store().find(table, id);
	}

	/** Logged in, the appointments opened from their push (the app's only way there), the list loaded. */
	private MyOrderActivity orders() throws Exception {
		main = logIn();
		// An opened notification with extr_msg 1 leads to the appointments list. Waiting for the
		// adapter means the list data has arrived.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "1", "");
		MyOrderActivity orders = (MyOrderActivity) Screens.next(5000);
		waitFor(() -> grid(orders).getAdapter() != null);
		return orders;
	}

	/** The agreed appointment's video button: the call is asked for and its room entered. */
	private AvActivity call() throws Exception {
		MyOrderActivity orders = orders();
		// Row 1 is the agreed appointment, so its video button goes on to a call.
		row(orders, 1).findViewById(R.id.tv_vedio).performClick();
		return (AvActivity) Screens.next(5000);
	}

	@Test
	public void appointmentsShowEachStatus() throws Exception {
		// Giving patient 2001 a photo sets up the closing recycling check on rows 0 and 2.
		server.store().find("patients", "2001").addProperty("photo", "slide1.png");
		MyOrderActivity orders = orders();
		assertEquals("我的预约", Screens.title(orders));
		assertEquals(3, grid(orders).getAdapter().getCount());
		View pending = row(orders, 0), agreed = row(orders, 1), expired = row(orders, 2);
		assertEquals("李华", text(pending, R.id.tv_name));
		assertEquals("接受", text(pending, R.id.tv_submit));
		assertEquals("约定时间：2030-01-10 15:30:00", text(agreed, R.id.tv_begin_date));
		assertEquals("设置时间", text(agreed, R.id.tv_submit));
		assertEquals("张芳", text(expired, R.id.tv_name));
		assertEquals("已过期", text(expired, R.id.tv_submit));
		// Showing the row as expired leaves its stored status at 1.
		assertEquals("1", Store.str(stored("appointments", "3002"), "status"));
		recycledRowLeavesNoPicture(grid(orders), 0, 2, R.id.iv_face);
	}

	@Test
	public void acceptingAnAppointmentSetsTheChosenTime() throws Exception {
		MyOrderActivity orders = orders();
		row(orders, 0).findViewById(R.id.tv_submit).performClick();
		ReplyOrderActivity reply = (ReplyOrderActivity) Screens.next(1000);
		assertEquals("回复预约", Screens.title(reply));
		reply.findViewById(R.id.pickdate).performClick();
		Screens.run(100);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March and shows as 03.
		date.updateDate(2030, 2, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(100);
		reply.findViewById(R.id.picktime).performClick();
		Screens.run(100);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(100);
		assertEquals("2030-03-15", text(reply.getWindow().getDecorView(), R.id.showdate));
		// The time label has no leading zero on the hour. The stored begin time is padded to two
		// digits and gets seconds added.
		assertEquals("9:05", text(reply.getWindow().getDecorView(), R.id.showtime));

		reply.findViewById(R.id.tv_submit).performClick();
		waitFor(reply::isFinishing);
		assertEquals("已接受预约", ShadowToast.getTextOfLatestToast());
		JsonObject a = stored("appointments", "3001");
		// Accepting moves the status from 1 to 2, the agreed state.
		assertEquals("2", Store.str(a, "status"));
		assertEquals("2030-03-15 09:05:00", Store.str(a, "begin_date"));
	}

	@Test
	public void changingAnAgreedTimeMovesIt() throws Exception {
		MyOrderActivity orders = orders();
		row(orders, 1).findViewById(R.id.tv_submit).performClick();
		ReplyOrderActivity reply = (ReplyOrderActivity) Screens.next(1000);
		// An agreed appointment opens the same reply screen under another title, prefilled with
		// its current date and time. Only the date changes, so the stored time keeps its minutes
		// and seconds.
		assertEquals("设置", Screens.title(reply));
		assertEquals("2030-01-10", text(reply.getWindow().getDecorView(), R.id.showdate));
		assertEquals("15:30:00", text(reply.getWindow().getDecorView(), R.id.showtime));
		reply.findViewById(R.id.pickdate).performClick();
		Screens.run(100);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January, and the day moves forward by two.
		date.updateDate(2030, 0, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(100);

		reply.findViewById(R.id.tv_submit).performClick();
		waitFor(reply::isFinishing);
		assertEquals("预约时间已修改", ShadowToast.getTextOfLatestToast());
		assertEquals("2030-01-12 15:30:00", Store.str(stored("appointments", "3003"), "begin_date"));
	}

	@Test
	public void videoCallFromAnAgreedAppointmentEntersTheRoom() throws Exception {
		AvActivity av = call();
		assertEquals("张芳", text(av.getWindow().getDecorView(), R.id.tv_facetime_name));
		// The relationId passed to the call screen is the id of the call row the server created,
		// with this doctor as the caller.
		int room = av.getIntent().getIntExtra("relationId", 0);
		JsonObject c = stored("calls", String.valueOf(room));
		assertEquals("1001", Store.str(c, "calling"));
		assertEquals("2002", Store.str(c, "called"));
		assertEquals("calling", Store.str(c, "status"));
	}

	@Test
	public void videoOnAnAppointmentNotAgreedOnlyTellsWhy() throws Exception {
		MyOrderActivity orders = orders();
		row(orders, 0).findViewById(R.id.tv_vedio).performClick();
		assertEquals("您还没有接受预约，无法进行视频通话！", ShadowToast.getTextOfLatestToast());
		row(orders, 2).findViewById(R.id.tv_vedio).performClick();
		assertEquals("预约已过期，无法进行视频通话！", ShadowToast.getTextOfLatestToast());
		// Neither refusal starts a screen or adds a call, so the calls table keeps its two
		// existing rows.
		assertNull(started());
		assertEquals(2, server.store().table("calls").size());
	}

	@Test
	public void incomingCallRingsAndIsAcceptedOrRefused() throws Exception {
		logIn();
		// extr_msg 10 is an incoming call, with room 501, the patient id and the name shown on the
		// ring screen.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "10", "501|2001|李华");
		CallRequestActivity ring = (CallRequestActivity) Screens.next(3000);
		assertTrue(Screens.texts(ring).contains("李华向您发起视频通话..."));
		Screens.run(600);
		Screens.click(ring, "接听");
		AvActivity av = (AvActivity) Screens.next(3000);
		assertTrue(ring.isFinishing());
		assertEquals("李华", text(av.getWindow().getDecorView(), R.id.tv_facetime_name));
		assertEquals(501, av.getIntent().getIntExtra("relationId", 0));
		assertEquals("2001", av.getIntent().getStringExtra("mateid"));

		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "10", "502|2002|张芳");
		ring = (CallRequestActivity) Screens.next(3000);
		Screens.run(600);
		Screens.click(ring, "拒绝");
		waitFor(ring::isFinishing);
		// Refusing marks only that call as refused, and the accepted one stays calling.
		assertEquals("refused", Store.str(stored("calls", "502"), "status"));
		assertEquals("calling", Store.str(stored("calls", "501"), "status"));
	}

	@Test
	public void incomingCallWithoutARoomIsNotAnswered() throws Exception {
		logIn();
		// With only two fields, no ring screen starts. With an empty room, the ring screen opens,
		// but answering toasts and closes it without starting a call.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "10", "5|2001");
		assertNull(started());
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "10", "|2001|李华");
		CallRequestActivity ring = (CallRequestActivity) Screens.next(3000);
		Screens.run(600);
		Screens.click(ring, "接听");
		assertEquals("会话编号不能为空！请重新拨打！", ShadowToast.getTextOfLatestToast());
		assertTrue(ring.isFinishing());
		assertNull(started());
	}

	@Test
	public void refusalPushClosesTheCall() throws Exception {
		AvActivity av = call();
		// extr_msg 11 reports a refusal. The call screen is expected to close only once the main
		// looper has idled for 5600 ms.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "11", "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5600));
		assertTrue(av.isFinishing());
		assertEquals("对方已拒绝！请稍后再呼叫！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hangingUpReportsTheCallsLength() throws Exception {
		AvActivity av = call();
		String room = String.valueOf(av.getIntent().getIntExtra("relationId", 0));
		assertEquals("2002", av.getIntent().getStringExtra("mateid"));
		Screens.click(av, "挂断");
		waitFor(av::isFinishing);
		JsonObject c = stored("calls", room);
		assertEquals("over", Store.str(c, "status"));
		// The first 13 characters of end_time are compared with the current date and hour in the
		// same pattern.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date()), Store.str(c, "end_time").substring(0, 13));
		assertTrue(Integer.parseInt(Store.str(c, "duration")) < 60);
	}

	@Test
	public void colleaguesAreTheOtherDoctorsOfTheHospital() throws Exception {
		Activity me = Screens.openTab(logIn(), "myCenterTabSpec");
		me.findViewById(R.id.ll_mycolleage).performClick();
		MyColleagueActivity mates = (MyColleagueActivity) Screens.next(3000);
		waitFor(() -> grid(mates).getAdapter() != null);
		assertEquals("我的同事", Screens.title(mates));
		Map<String, View> rows = new HashMap<String, View>();
		for (int i = 0; i < grid(mates).getAdapter().getCount(); i++) {
			rows.put(text(row(mates, i), R.id.tv_name), row(mates, i));
		}
		assertTrue(rows.containsKey("周婷"));
		// Only doctors of the same hospital are listed, and the logged-in doctor is left out.
		assertFalse(rows.containsKey("孙伟") || rows.containsKey("王明"));
		View mate = rows.get("李强");
		assertEquals("主任医师", text(mate, R.id.tv_dep_title));
		assertEquals("市第一人民医院  内科", text(mate, R.id.tv_hospital));
		// Clicking a colleague starts a video call carrying the id from that row's tv_id field and
		// the colleague's name.
		grid(mates).performItemClick(mate, 0, 0);
		AvActivity av = (AvActivity) Screens.next(5000);
		assertEquals(text(mate, R.id.tv_id), av.getIntent().getStringExtra("mateid"));
		assertEquals("李强", av.getIntent().getStringExtra("facetimeName"));
	}

	/** The chat the icon opens: its target and the title it shows. */
	private static String chat(View icon) throws Exception {
		icon.performClick();
		Activity chat = Screens.next(1000);
		// Joins the chat's target id and the first text on its screen with a space, matching the
		// id and name the callers expect.
		return chat.getIntent().getStringExtra(ConversationActivity.EXTRA_TARGET_ID) + " " + Screens.texts(chat).get(0);
	}

	@Test
	public void chatIconsStartAPrivateChatWithThePatient() throws Exception {
		MyOrderActivity orders = orders();
		// The same private chat is reachable from the appointment details, from the screen after
		// the first handling step, and from the patient list's chat icon.
		grid(orders).performItemClick(row(orders, 0), 0, 0);
		Activity details = Screens.next(1000);
		GridView handle = (GridView) details.findViewById(R.id.gv_handle);
		waitFor(() -> handle.getAdapter() != null);
		assertEquals("2001 李华", chat(details.findViewById(R.id.chat_icon)));

		// The first handling item needs a description before its next button opens the screen that
		// has the chat icon.
		handle.performItemClick(handle.getAdapter().getView(0, null, handle), 0, 0);
		Activity step1 = Screens.next(1000);
		((EditText) step1.findViewById(R.id.et_primary_des)).setText("头晕");
		step1.findViewById(R.id.tv_next).performClick();
		assertEquals("2001 李华", chat(Screens.next(1000).findViewById(R.id.chat_icon)));

		// The home tab's first item opens the patient list. The expected target is read from the
		// row itself.
		GridView home = (GridView) Screens.openTab(main, "patientSerchTabSpec").findViewById(R.id.gv_home_first);
		home.performItemClick(home.getAdapter().getView(0, null, home), 0, 0);
		Activity patients = Screens.next(1000);
		waitFor(() -> grid(patients).getAdapter() != null);
		View first = row(patients, 0);
		assertEquals(text(first, R.id.tv_id) + " " + text(first, R.id.tv_user_name), chat(first.findViewById(R.id.iv_chat)));
	}

	@Test
	public void conversationsTabListsTheChatsAndOpensOne() throws Exception {
		MainActivity main = logIn();
		Screens.openTab(main, "patientSerchTabSpec");
		Screens.run(200);
		// waitFor holds until the private conversation with sender 2002 has the patient's name as
		// its title.
		RongIM.getInstance().receiveMessage(ConversationType.PRIVATE, "2002", "2002", "医生您好");
		waitFor(() -> "张芳".equals(RongIM.getInstance().getConversation(ConversationType.PRIVATE, "2002").getConversationTitle()));
		Activity list = Screens.openTab(main, "myAlertTabSpec");
		assertTrue(Screens.texts(list).contains("张芳"));
		ListView lv = (ListView) list.findViewById(R.id.lv_conversation);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Activity chat = Screens.next(1000);
		assertTrue(Screens.texts(chat).contains("张芳：医生您好"));

		// The sub-conversation list answers a rong view uri. Resolving the uri through the package
		// manager gives the component, so the intent can be opened directly.
		Intent sub = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.selbevo.doctor/subconversationlist?type=group"));
		sub.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sub, 0).getComponentInfo().getComponentName());
		assertEquals("群组", Screens.title(Screens.open(sub)));
	}

	@Test
	public void clickedChatPushReconnectsWithTheSavedToken() throws Exception {
		logIn();
		// No chat user is connected before the push. The clicked-message broadcast connects one,
		// whose current user id here equals the saved token.
		assertNull(RongIM.getInstance().getCurrentUserId());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_CLICKED).putExtra(PushMessageReceiver.EXTRA_SENDER_ID, "2001"));
		Screens.run(200);
		assertEquals("rong-token-1001", RongIM.getInstance().getCurrentUserId());
	}

	@Test
	public void openedNotificationsOpenTheirScreens() throws Exception {
		logIn();
		String opened = JPushInterface.ACTION_NOTIFICATION_OPENED;
		// Each opened push maps extr_msg to a screen, with extras taken from msg_info: 7 sets
		// postid, 9 sets patientid, and 13 sets hz_no and source_c from its first and fourth
		// fields. 14 starts nothing, and 18 opens the contract list.
		push(opened, "7", "88");
		Intent i = started();
		assertEquals(LeaveMessageDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("88", i.getStringExtra("postid"));
		push(opened, "9", "2001");
		i = started();
		assertEquals(PatientBloodPreHisActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2001", i.getStringExtra("patientid"));
		push(opened, "13", "HZ001|2026-12-20|1|2");
		i = started();
		assertEquals(ConsulRecordDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("HZ001", i.getStringExtra("hz_no"));
		assertEquals("2", i.getStringExtra("source_c"));
		push(opened, "14", "HZ001|2026-12-20");
		assertNull(started());
		push(opened, "18", "");
		assertEquals(MyContractActivity.class.getName(), started().getComponent().getClassName());
	}
}
