/*
 * Drives the consultation tab's screens (invites, records, rooms, reports, messages) and the
 * consultation-doctor registration in the personal-center tab under Robolectric against the test
 * server's store. Screens load their data late, so the helpers poll: open() waits for the list
 * adapter, sees() and lists() run the looper in steps of 50 up to 100 times until the expected
 * texts appear, and toast() waits for the latest toast to match. Rows are tapped by the text of
 * one view inside them, and store checks find rows by two column values. Member statuses are read
 * through status() and compared as stored strings.
 */
package com.selbevo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Store;
import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * Consultations and patients' messages from tab 2, and the consultation-doctor registration from tab 4.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest extends ServerTest {

	/** The consultation tab's entry of that id, opened, with its first answer shown. */
	private static Activity open(Activity tab, int entry) throws Exception {
		// Taps the entry, waits up to 5000 for the screen, then waits until its grid has an
		// adapter, which marks the first answer as shown.
		tab.findViewById(entry).performClick();
		Activity a = Screens.next(5000);
		waitFor(() -> grid(a).getAdapter() != null);
		return a;
	}

	/**
	 * Logs in, opens the consultation tab and opens one entry of it.
	 */
	private static Activity consult(int entry) throws Exception {
		return open(Screens.openTab(logIn(), "myPatientTabSpec"), entry);
	}

	private static GridView grid(Activity a) {
		return ((PullToRefreshGridView) a.findViewById(R.id.gv_list)).getRefreshableView();
	}

	/** Runs the looper until the screen shows every text; what it shows. */
	private static List<String> sees(Activity a, String... texts) throws Exception {
		// Polls up to 100 times, then asserts once more with everything shown as the message, so a
		// missing text is easy to find.
		for (int i = 0; i < 100 && !Screens.texts(a).containsAll(Arrays.asList(texts)); i++) {
			Screens.run(50);
		}
		List<String> shown = Screens.texts(a);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
		return shown;
	}

	/** Runs the looper until the grid's rows show these texts in the view of that id. */
	private static void lists(Activity a, int id, String... texts) throws Exception {
		List<String> want = Arrays.asList(texts);
		// Polls until the column equals the wanted list exactly, order included; with no texts it
		// waits for an empty list, as after an invite is sent.
		for (int i = 0; i < 100 && !column(grid(a), id).equals(want); i++) {
			Screens.run(50);
		}
		assertEquals(want, column(grid(a), id));
	}

	private static List<String> column(AbsListView list, int id) {
		List<String> texts = new ArrayList<>();
		// A grid with no adapter yet gives an empty column rather than failing, and rows built
		// from the adapter count even when off screen.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** The list's row whose view of that id shows the text, tapped. */
	private static void tap(AbsListView list, int id, String text) {
		// Matches exactly on one view's text in each row and taps the first match; an
		// AssertionError names the text when no row matches.
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Waits until the latest toast equals the text, so toasts raised after a server answer are not
	 * missed.
	 */
	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The first store row matching both pairs; callers may pass one pair twice to match a single
	 * column, and null comes back when no row matches.
	 */
	private JsonObject row(String table, String k1, String v1, String k2, String v2) {
		for (JsonObject r : server.store().table(table)) {
			if (v1.equals(Store.str(r, k1)) && v2.equals(Store.str(r, k2))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * One doctor's membership status in one consultation; after the invite test, 1901 and 1902
	 * hold 1 and the sending doctor 1001 holds 2.
	 */
	private String status(String hz, String doctor) {
		return Store.str(row("hz_members", "hz_no", hz, "doctor_uuid", doctor), "status");
	}

	/**
	 * Agreeing to the first invite task leads to its invite detail screen.
	 */
	private static Activity inviteDetail(Activity tab) throws Exception {
		Screens.click(open(tab, R.id.ll_consul_invite), "同意");
		return Screens.next(5000);
	}

	@Test
	public void inviteTasksAreTheProfessionalConsultationsLedWithNoOneInvited() throws Exception {
		// Only HZ26001 is an invite task, and agreeing passes its number to the detail screen as
		// consulNum.
		Activity tasks = consult(R.id.ll_consul_invite);
		assertEquals("邀请专家", Screens.title(tasks));
		sees(tasks, "HZ26001", "患者：李华", "2026-12-28 09:00");
		lists(tasks, R.id.tv_hz_no, "HZ26001");
		Screens.click(tasks, "同意");
		Activity detail = Screens.next(5000);
		assertTrue(detail instanceof ConsulInviteDetailActivity);
		assertEquals("HZ26001", detail.getIntent().getStringExtra("consulNum"));
	}

	@Test
	public void invitingChosenDoctorsAddsThemToTheConsultation() throws Exception {
		// Doctor 1901 gets a picture before the list loads, for the row-reuse check on iv_img
		// below.
		server.store().doctorById("1901").addProperty("img", "slide1.png");
		Activity tab = Screens.openTab(logIn(), "myPatientTabSpec");
		Activity detail = inviteDetail(tab);
		detail.findViewById(R.id.tv_select_doctor).performClick();
		Activity select = Screens.next(5000);
		AbsListView doctors = select.findViewById(R.id.lv_doctor);
		sees(select, "周海燕", "费用：200元", "吴国强", "费用：300元");
		recycledRowLeavesNoPicture(doctors, 0, 1, R.id.iv_img);
		tap(doctors, R.id.tv_name, "周海燕");
		tap(doctors, R.id.tv_name, "吴国强");
		Screens.click(select, "确定");
		// The select screen finishes with result code 888, and the test delivers that code and its
		// intent to the detail screen itself.
		assertEquals(888, shadowOf(select).getResultCode());
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, 888, shadowOf(select).getResultIntent());
		sees(detail, "周海燕", "吴国强");
		type(detail, R.id.et_case_description, "血压控制不佳，请协助调整方案。");
		Screens.click(detail, "发送邀请");
		// Sending sets both invited doctors to status 1 and the sender to 2, stores the
		// description as the consultation's content, and leaves the invite task list empty.
		toast("邀请已发出");
		assertTrue(detail.isFinishing());
		assertEquals("1", status("HZ26001", "1901"));
		assertEquals("1", status("HZ26001", "1902"));
		assertEquals("2", status("HZ26001", "1001"));
		assertEquals("血压控制不佳，请协助调整方案。", Store.str(server.store().find("consultations", "HZ26001"), "content"));
		lists(open(tab, R.id.ll_consul_invite), R.id.tv_hz_no);
	}

	@Test
	public void invitingNeedsADescriptionAndDoctors() throws Exception {
		// Each missing part gets its own toast, the description before the doctors.
		Activity detail = inviteDetail(Screens.openTab(logIn(), "myPatientTabSpec"));
		Screens.click(detail, "发送邀请");
		assertEquals("请填写病情描述", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.et_case_description, "血压偏高");
		Screens.click(detail, "发送邀请");
		assertEquals("请选择会诊医生", ShadowToast.getTextOfLatestToast());
		// No member rows are added: HZ26001 keeps its single one.
		assertEquals(1, server.store().table("hz_members").stream().filter(r -> "HZ26001".equals(Store.str(r, "hz_no"))).count());
	}

	@Test
	public void recordsAreListedByStatus() throws Exception {
		// Patient 2001 gets a photo for the row-reuse check; the default view lists four
		// consultations, the finish view HZ26004 and the expire view HZ26005.
		server.store().find("patients", "2001").addProperty("photo", "slide1.png");
		Activity records = consult(R.id.ll_consul_record);
		lists(records, R.id.tv_hz_no, "HZ26001", "HZ26002", "HZ26003", "HZ26006");
		recycledRowLeavesNoPicture(grid(records), 0, 1, R.id.iv_img);
		sees(records, "专业会诊", "便捷会诊", "患者：张芳");
		records.findViewById(R.id.tv_finish).performClick();
		lists(records, R.id.tv_hz_no, "HZ26004");
		records.findViewById(R.id.tv_expire).performClick();
		lists(records, R.id.tv_hz_no, "HZ26005");
		sees(records, "患者：李华", "2026-10-10 09:00");
	}

	@Test
	public void anInvitedDoctorAgreesOrRefuses() throws Exception {
		Activity records = consult(R.id.ll_consul_record);
		// As an invited doctor, 1001 agreeing sets status 2 and refusing sets 3, and each answer
		// closes the details screen.
		tap(grid(records), R.id.tv_hz_no, "HZ26002");
		Activity details = Screens.next(5000);
		sees(details, "周海燕医生", "王明医生", "未确认", "吴国强医生", "已同意", "病情描述：\n近一周收缩压波动于160-180mmHg，请协助调整用药。", "同意", "拒绝");
		Screens.click(details, "同意");
		toast("已同意");
		assertTrue(details.isFinishing());
		assertEquals("2", status("HZ26002", "1001"));

		tap(grid(records), R.id.tv_hz_no, "HZ26006");
		details = Screens.next(5000);
		sees(details, "拒绝");
		Screens.click(details, "拒绝");
		toast("已拒绝");
		assertEquals("3", status("HZ26006", "1001"));

		// the major doctor of a professional consultation agrees by inviting experts: those free on its weekday
		tap(grid(records), R.id.tv_hz_no, "HZ26001");
		// Agreeing here leads to the invite screen for HZ26001, and the doctor list shows 周海燕 but
		// not 吴国强; the leader's status stays 1 because no invite is sent.
		details = Screens.next(5000);
		sees(details, "同意");
		Screens.click(details, "同意");
		Activity invite = Screens.next(5000);
		assertEquals("HZ26001", invite.getIntent().getStringExtra("consulNum"));
		invite.findViewById(R.id.tv_select_doctor).performClick();
		assertFalse(sees(Screens.next(5000), "周海燕").contains("吴国强"));
		assertEquals("1", status("HZ26001", "1001"));
	}

	@Test
	public void aRoomOpensTheConsultationsGroupChat() throws Exception {
		// HZ26003 is the only room; tapping it opens a group conversation whose target id is the
		// consultation number.
		Activity rooms = consult(R.id.ll_consul_list);
		lists(rooms, R.id.tv_hz_no, "HZ26003");
		sees(rooms, "HZ26003", "患者：李华", "高血压合并2型糖尿病，评估联合用药方案。");
		tap(grid(rooms), R.id.tv_hz_no, "HZ26003");
		assertTrue(Screens.next(5000) instanceof ConversationActivity);
		Conversation chat = RongIM.getInstance().getConversationList().get(0);
		assertEquals(Conversation.ConversationType.GROUP, chat.getConversationType());
		assertEquals("HZ26003", chat.getTargetId());
	}

	@Test
	public void roomDetailsShowTheConsultationAndItsDoctors() throws Exception {
		Activity rooms = consult(R.id.ll_consul_list);
		sees(rooms, "详情");
		Screens.click(rooms, "详情");
		Activity detail = Screens.next(5000);
		// Waits until tv_info has text, then checks each expected piece is contained in it,
		// including both doctors with their status.
		waitFor(() -> ((TextView) detail.findViewById(R.id.tv_info)).getText().length() > 0);
		String info = ((TextView) detail.findViewById(R.id.tv_info)).getText().toString();
		for (String s : new String[] { "高血压合并2型糖尿病", "患者：李华", "会诊日期：2026-12-18 10:00", "截止日期：2026-12-20 18:00", "吴国强            已同意", "王明            已同意" }) {
			assertTrue(info, info.contains(s));
		}
	}

	@Test
	public void reportsAreListedForTheDoctorAndForAPatient() throws Exception {
		Activity tab = Screens.openTab(logIn(), "myPatientTabSpec");
		// The doctor's own list holds HZ26003, not yet submitted, and HZ26004, already submitted.
		Activity mine = open(tab, R.id.ll_consul_report);
		assertEquals("我的报告", Screens.title(mine));
		lists(mine, R.id.tv_hz_no, "HZ26003", "HZ26004");
		sees(mine, "未提交", "提交报告", "已提交", "查看报告");

		Activity records = open(tab, R.id.ll_consul_record);
		records.findViewById(R.id.tv_finish).performClick();
		lists(records, R.id.tv_hz_no, "HZ26004");
		// Tapping the picture in the finished consultation's row opens patient 2002's record,
		// whose look cell 7 lists that patient's consultation reports.
		grid(records).getAdapter().getView(0, null, grid(records)).findViewById(R.id.iv_img).performClick();
		Activity patient = Screens.next(5000);
		assertEquals("2002", patient.getIntent().getStringExtra("searchid"));
		GridView look = patient.findViewById(R.id.gv_look);
		look.performItemClick(look.getAdapter().getView(7, null, look), 7, 7);
		Activity reports = Screens.next(5000);
		assertEquals("会诊报告", Screens.title(reports));
		lists(reports, R.id.tv_hz_no, "HZ26004");
		sees(reports, "患者：张芳", "已提交");
	}

	@Test
	public void writingAReportSubmitsIt() throws Exception {
		Activity tab = Screens.openTab(logIn(), "myPatientTabSpec");
		Activity mine = open(tab, R.id.ll_consul_report);
		sees(mine, "HZ26003");
		tap(grid(mine), R.id.tv_hz_no, "HZ26003");
		Activity add = Screens.next(5000);
		assertEquals("填写报告", Screens.title(add));
		// Submitting stores the report under HZ26003 and doctor 1001 with is_check 0, and the
		// reopened list no longer shows 未提交.
		type(add, R.id.et_title, "联合用药建议");
		type(add, R.id.et_report, "二甲双胍基础上加用缬沙坦80mg。");
		Screens.click(add, "提交");
		toast("提交成功");
		assertTrue(add.isFinishing());
		JsonObject r = row("hz_reports", "hz_no", "HZ26003", "doctor_uuid", "1001");
		assertEquals("二甲双胍基础上加用缬沙坦80mg。", Store.str(r, "report"));
		assertEquals("0", Store.str(r, "is_check"));
		assertFalse(sees(open(tab, R.id.ll_consul_report), "HZ26003", "已提交").contains("未提交"));
	}

	@Test
	public void aReportNeedsATitleAndAText() throws Exception {
		Activity mine = consult(R.id.ll_consul_report);
		sees(mine, "HZ26003");
		tap(grid(mine), R.id.tv_hz_no, "HZ26003");
		Activity add = Screens.next(5000);
		// The title is checked before the text, and the store keeps its single report.
		Screens.click(add, "提交");
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_title, "意见");
		Screens.click(add, "提交");
		assertEquals("请输入报告", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store().table("hz_reports").size());
	}

	@Test
	public void aReturnedReportIsRevised() throws Exception {
		Activity tab = Screens.openTab(logIn(), "myPatientTabSpec");
		Activity mine = open(tab, R.id.ll_consul_report);
		sees(mine, "HZ26004");
		// HZ26004's report can be changed: the edit screen starts with the old title, submitting
		// rewrites the report with is_check 0, and the detail then stops offering 修改.
		tap(grid(mine), R.id.tv_hz_no, "HZ26004");
		Activity detail = Screens.next(5000);
		sees(detail, "修改", "会诊意见", "建议睡前加服美托洛尔25mg，两周后复查动态血压。");
		assertTrue(((TextView) detail.findViewById(R.id.tv_consul_detail)).getText().toString().contains("患者：张芳"));
		Screens.click(detail, "修改");
		Activity edit = Screens.next(5000);
		assertEquals("会诊意见", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
		type(edit, R.id.et_report, "建议睡前加服美托洛尔47.5mg缓释片。");
		Screens.click(edit, "提交");
		toast("提交成功");
		JsonObject r = row("hz_reports", "hz_no", "HZ26004", "doctor_uuid", "1001");
		assertEquals("建议睡前加服美托洛尔47.5mg缓释片。", Store.str(r, "report"));
		assertEquals("0", Store.str(r, "is_check"));
		tap(grid(mine), R.id.tv_hz_no, "HZ26004");
		assertFalse(sees(Screens.next(5000), "建议睡前加服美托洛尔47.5mg缓释片。").contains("修改"));
	}

	/**
	 * Waits for the registration screen, then runs the looper so days and fee already saved are
	 * filled in.
	 */
	private static Activity tobeConsulDoctor(Activity center) throws Exception {
		center.findViewById(R.id.ll_tobeconsuldoctor).performClick();
		Activity a = Screens.next(5000);
		Screens.run(300);
		return a;
	}

	/**
	 * Ticks day items by position, then confirms; positions 0 and 2 are stored as 星期一,星期三 in the
	 * test below.
	 */
	private static void chooseDays(Activity a, int... days) throws Exception {
		a.findViewById(R.id.sp_workday).performClick();
		Screens.run(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int d : days) {
			shadowOf(dialog).clickOnItem(d);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.run(100);
	}

	@Test
	public void aDoctorRegistersForConsultationsThenChangesTheFee() throws Exception {
		// The first submission adds the doctor's hz_doctors row; the second opens with days and
		// fee filled and updates that row, so the table ends at 3 rows, not 4.
		Activity center = Screens.openTab(logIn(), "myCenterTabSpec");
		Activity apply = tobeConsulDoctor(center);
		chooseDays(apply, 0, 2);
		type(apply, R.id.et_money, "150");
		Screens.click(apply, "提交");
		toast("操作成功");
		assertTrue(apply.isFinishing());
		JsonObject d = row("hz_doctors", "doctor_uuid", "1001", "doctor_uuid", "1001");
		assertEquals("星期一,星期三", Store.str(d, "doctor_day"));
		assertEquals("150", Store.str(d, "doctor_cost"));

		// Toasts are reset so the wait after the second submission cannot pass on the first
		// submission's toast.
		ShadowToast.reset();
		Activity change = tobeConsulDoctor(center);
		sees(change, "星期一,星期三", "150");
		type(change, R.id.et_money, "180");
		Screens.click(change, "提交");
		toast("操作成功");
		assertEquals("180", Store.str(d, "doctor_cost"));
		assertEquals(3, server.store().table("hz_doctors").size());
	}

	@Test
	public void registeringNeedsDaysAndAFee() throws Exception {
		// Days are checked before the fee, and the table keeps its 2 rows.
		Activity apply = tobeConsulDoctor(Screens.openTab(logIn(), "myCenterTabSpec"));
		Screens.click(apply, "提交");
		assertEquals("请选择会诊时间", ShadowToast.getTextOfLatestToast());
		chooseDays(apply, 4);
		Screens.click(apply, "提交");
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.store().table("hz_doctors").size());
	}

	@Test
	public void messagesAreFilteredByTypeAndSearched() throws Exception {
		// All three messages show by default; type position 2 keeps only 8002, position 0 brings
		// all back, and the keyword 复诊 finds only 8003.
		Activity msgs = consult(R.id.ll_leave_msg);
		lists(msgs, R.id.tv_id, "8001", "8002", "8003");
		sees(msgs, "李华", "服用氨氯地平后脚踝有些水肿，需要换药吗？", "张芳", "回复 2", "下周三上午可以复诊吗？");
		// picked as the spinner's list does it (Robolectric's setSelection(int) tells the listener once more)
		((Spinner) msgs.findViewById(R.id.sp_type)).setSelection(2, false);
		lists(msgs, R.id.tv_id, "8002");
		sees(msgs, "病情咨询", "早上起床头晕，血压150/95，需要复查吗？");
		((Spinner) msgs.findViewById(R.id.sp_type)).setSelection(0, false);
		lists(msgs, R.id.tv_id, "8001", "8002", "8003");
		type(msgs, R.id.et_msg, "复诊");
		Screens.click(msgs, "搜索");
		lists(msgs, R.id.tv_id, "8003");
	}

	@Test
	public void messagesLoadWithoutTheirTypes() throws Exception {
		// With the type lookup failing, the messages still load in full.
		server.route("/online/pcweb/ucenter/getCardType", req -> BackendServer.fail("查询失败"));
		Activity msgs = consult(R.id.ll_leave_msg);
		lists(msgs, R.id.tv_id, "8001", "8002", "8003");
	}

	@Test
	public void searchingNeedsAKeyword() throws Exception {
		Activity msgs = consult(R.id.ll_leave_msg);
		// Searching with an empty keyword only shows a toast.
		Screens.click(msgs, "搜索");
		assertEquals("查询内容不能为空！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDoctorAnswersAMessageInItsThread() throws Exception {
		// Thread 8002 shows the question and its earlier replies; a sent answer appears as row 2
		// with its reply text visible and is stored with uid 1001.
		Activity msgs = consult(R.id.ll_leave_msg);
		sees(msgs, "张芳");
		tap(grid(msgs), R.id.tv_id, "8002");
		Activity thread = Screens.next(5000);
		sees(thread, "张芳", "患者问题：早上起床头晕，血压150/95，需要复查吗？", "请先安静休息30分钟后再测一次血压。", "复测是145/92。");
		type(thread, R.id.et_msg, "血压尚可，按时服药，下周复查。");
		Screens.click(thread, "发送");
		toast("发送成功");
		sees(thread, "血压尚可，按时服药，下周复查。");
		AbsListView list = thread.findViewById(R.id.lv_list);
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.r_tv_reply_content).getVisibility());
		JsonObject a = row("card_answers", "card_id", "8002", "reply_content", "血压尚可，按时服药，下周复查。");
		assertEquals("1001", Store.str(a, "uid"));
	}

	@Test
	public void anEmptyAnswerIsNotSent() throws Exception {
		// An empty answer gets a toast, and the table keeps its 2 answers.
		Activity msgs = consult(R.id.ll_leave_msg);
		sees(msgs, "张芳");
		tap(grid(msgs), R.id.tv_id, "8002");
		Activity thread = Screens.next(5000);
		Screens.click(thread, "发送");
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.store().table("card_answers").size());
	}
}
