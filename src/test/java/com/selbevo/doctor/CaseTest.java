/*
 * Drives the doctor app's patient record screens under Robolectric against the test server's
 * store, checking both what each screen shows and which rows the store holds afterwards. Every
 * test reaches a patient's record through patient(), which walks the login path once per test
 * instance and then taps the row carrying the name. next() takes each screen the record starts and
 * runs the looper so it loads. Grid cells are tapped by position through cell(), expandable case
 * items by label through item(), and dialogs are answered by pick(), confirm() and date(). back()
 * delivers a finished screen's result to the screen that started it, which the record needs before
 * it treats a new or archived case as current.
 */
package com.selbevo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.Store;
import cn.jpush.android.api.JPushInterface;

/**
 * A patient's blood-pressure history, its statistics, a reading by hand, the case
 * list, a new case in two steps, editing and archiving the open case, from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseTest extends ServerTest {
	/**
	 * The unsigned-patient list, reached once and reused by later patient() calls in the same
	 * test, so a second lookup neither logs in nor filters again; JUnit builds a new instance per
	 * test, so each test starts with null.
	 */
	private Activity patients;

	/** Logged in, home cell 0, the unsigned patients (小李 2001 has an archived case, 芳芳 2002 an open one); that patient's record. */
	private PatientDetailsActivity patient(String name) throws Exception {
		// Only the first call walks the path: the patient search tab, home grid cell 0, then the
		// 未签约 filter, with waits so the tab and then the list can load.
		if (patients == null) {
			HomeActivity home = Screens.openTab(logIn(), "patientSerchTabSpec");
			Screens.run(300);
			cell(home, R.id.gv_home_first, 0);
			patients = next();
			Screens.click(patients, "未签约");
			Screens.run(500);
		}
		// Rows are built from the adapter rather than read from the laid-out grid, so a patient is
		// found even when its row is off screen; the first row whose texts include the name is
		// tapped, and an AssertionError names the patient when none matches.
		GridView grid = grid(patients);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			if (texts(row).contains(name)) {
				grid.performItemClick(row, i, i);
				return next();
			}
		}
		throw new AssertionError("no " + name);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next() throws Exception {
		// Waits up to 3000 for the screen started next, then runs the looper so its data arrives;
		// the unchecked cast lets a caller take the screen as whatever Activity type it assigns
		// to.
		Activity a = Screens.next(3000);
		Screens.run(500);
		return (T) a;
	}

	/**
	 * The position doubles as the item id; in these tests gv_look cell 2 opens the reading
	 * history, gv_look cell 5 the case list, gv_handle cell 5 the reading input and gv_handle cell
	 * 0 the new or open case.
	 */
	private static void cell(Activity a, int id, int position) {
		GridView grid = (GridView) a.findViewById(id);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/**
	 * Both list screens keep their rows in a pull-to-refresh grid under gv_list, and the inner
	 * GridView holds the adapter that rows are built from.
	 */
	private static GridView grid(Activity a) {
		return ((PullToRefreshGridView) a.findViewById(R.id.gv_list)).getRefreshableView();
	}

	/** The texts of a list's row i. */
	private static List<String> row(Activity a, int i) {
		return texts(grid(a).getAdapter().getView(i, null, grid(a)));
	}

	/**
	 * Collects texts depth first, a view's own text before its children's, so a row's list follows
	 * layout order and assertions can spell a row out in full.
	 */
	private static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		}
		// The instanceof check in the loop condition ends the loop at once for views without
		// children.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return texts;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the case item of that label (its group opened), as a child row of the case's list. */
	private static void item(Activity a, String label) {
		// Each group is expanded before its children are searched, so the tapped child has a flat
		// position; that position comes from the packed group and child pair, and the child index
		// is passed as the id.
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandablelist);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			list.expandGroup(g);
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View child = adapter.getChildView(g, c, false, null, list);
				if (texts(child).contains(label)) {
					list.performItemClick(child, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
					return;
				}
			}
		}
		throw new AssertionError("no " + label);
	}

	/** The item's shown value. */
	private static String value(Activity a, String label) {
		// Matches the first text of each child row against the label and returns the second, so a
		// row laid out as label then value gives its value; groups are not expanded here, and null
		// means no row carries the label.
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandablelist);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				List<String> t = texts(adapter.getChildView(g, c, false, null, list));
				if (t.get(0).equals(label)) {
					return t.get(1);
				}
			}
		}
		return null;
	}

	/** The value picked in the item's dialog. */
	private static void pick(String value) throws Exception {
		// The choice is found by its text in the latest alert dialog's items, not by position, so
		// tests stay valid if the item order changes.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(value));
		Screens.run(500);
	}

	private static void confirm(String message) throws Exception {
		// The message is checked before the positive button is pressed, so a test fails when a
		// different question was asked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(500);
	}

	/** A day picked in the date dialog the field opens. */
	private static void date(Activity a, int id, int y, int m, int d) throws Exception {
		// The dialog counts months from 0, so the month is passed minus one: date(a, id, 2025, 3,
		// 1) sets month 2 and picks 1 March 2025.
		a.findViewById(id).performClick();
		Screens.run(100);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(100);
	}

	/** The finished screen's result handed to the screen that started it for one. */
	private static void back(Activity from, Activity to) throws Exception {
		// The finished screen must already be finishing; its result code and intent are handed to
		// the starter together with the intent of the starter's latest started-for-result screen,
		// then the looper runs so the starter can react.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Screens.run(500);
	}

	/**
	 * The newest row of a store table, taken as the last entry of its list.
	 */
	private JsonObject last(String table) {
		List<JsonObject> rows = server.store().table(table);
		return rows.get(rows.size() - 1);
	}

	private JsonObject kase(String id) {
		return server.store().find("cases", id);
	}

	@Test
	public void bloodHistoryListsTheReadingsNewestFirstFromTheRecordAndFromAPush() throws Exception {
		// 小李's history lists its five readings newest first: 04-02 at the top and 03-10 at the
		// bottom.
		cell(patient("小李"), R.id.gv_look, 2);
		Activity history = next();
		assertEquals("测量数据", Screens.title(history));
		assertTrue(Screens.texts(history).contains("患者电话：13900000001"));
		assertEquals(5, grid(history).getAdapter().getCount());
		assertEquals(Arrays.asList("血压：", "160", "/100", "心率：", "90次", "测量人：李华  04-02 09:00"), row(history, 0));
		assertEquals(Arrays.asList("血压：", "150", "/95", "心率：", "80次", "测量人：王明  03-10 08:00"), row(history, 4));

		// A notification-opened broadcast whose extras carry extr_msg 9 and msg_info 2002 goes
		// straight to that patient's history, which holds 芳芳's single reading.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"extr_msg\":\"9\",\"msg_info\":\"2002\"}"));
		Activity pushed = next();
		assertTrue(pushed instanceof PatientBloodPreHisActivity);
		assertEquals(1, grid(pushed).getAdapter().getCount());
		assertEquals(Arrays.asList("血压：", "138", "/86", "心率：", "70次", "测量人：王明  03-20 10:05"), row(pushed, 0));
	}

	@Test
	public void statisticsAreComputedFromTheReadingsOfTheChosenRange() throws Exception {
		cell(patient("小李"), R.id.gv_look, 2);
		Screens.click(next(), "统计");
		Activity stats = next();
		assertEquals("统计血压", Screens.title(stats));
		// Before any range is chosen the screen has nothing to count and shows the empty-data
		// toast.
		assertEquals("暂时没有数据哦！", toast());

		// Nine fields, read as max, average, min for each of three measures, are joined with
		// spaces to compare against one string per range.
		int[] ids = { R.id.tv_max_ss, R.id.tv_ss_avg, R.id.tv_min_ss, R.id.tv_max_dd, R.id.tv_sz_avg, R.id.tv_min_dd, R.id.tv_max_rr, R.id.tv_xl_avg, R.id.tv_min_rr };
		String[][] ranges = { { "2025-03-01", "2025-03-31", "4", "150 137 125 95 86 75 80 74 66" }, { "2025-03-11", "2025-04-30", "3", "160 142 125 100 88 75 90 77 66" } };
		// The March range covers 4 readings, with 150 at the top; the 03-11 to 04-30 range covers
		// 3, with 160 from the 04-02 reading.
		for (String[] r : ranges) {
			stats.findViewById(R.id.tv_select).performClick();
			// Month and day are cut out of the yyyy-MM-dd string: 2025-03-11 gives 3 and 11.
			date(stats, R.id.et_set_begintime, 2025, Integer.parseInt(r[0].substring(5, 7)), Integer.parseInt(r[0].substring(8)));
			date(stats, R.id.et_set_endtime, 2025, Integer.parseInt(r[1].substring(5, 7)), Integer.parseInt(r[1].substring(8)));
			stats.findViewById(R.id.tv_confirm_time).performClick();
			Screens.run(500);
			assertEquals("测量次数总计：" + r[2] + "次", text(stats, R.id.tv_total_num));
			List<String> shown = new ArrayList<String>();
			for (int id : ids) {
				shown.add(text(stats, id));
			}
			assertEquals(r[3], String.join(" ", shown));
		}
		// The day and night panels split the readings of the last chosen range: 2 by day, among
		// them the 04-02 09:00 one, and 1 by night at 23:10.
		stats.findViewById(R.id.ll_day).performClick();
		assertTrue(stats.findViewById(R.id.ll_day_analsys).isShown());
		assertEquals("有效测量条数:2", text(stats, R.id.tv_numDay));
		assertEquals("100%", text(stats, R.id.tv_rateShousuo_day));
		assertEquals("2/2", text(stats, R.id.tv_shouSuo_num_day));
		assertEquals("白天压力差      57(mmHg)", text(stats, R.id.tv_yaLiCha_day));
		assertEquals("收缩压最大      160(mmHg)  2025-04-02 09:00", text(stats, R.id.tv_shuoS_max_day));
		assertEquals("有效测量条数:1", text(stats, R.id.tv_numNight));
		assertEquals("舒张压最小      75(mmHg)  2025-03-11 23:10", text(stats, R.id.tv_shuZ_min_night));
	}

	@Test
	public void statisticsRangeNeedsBothDates() throws Exception {
		// Confirming with no dates toasts for the begin date, then for the end date, and the range
		// panel stays open both times.
		cell(patient("小李"), R.id.gv_look, 2);
		Screens.click(next(), "统计");
		Activity stats = next();
		stats.findViewById(R.id.tv_select).performClick();
		stats.findViewById(R.id.tv_confirm_time).performClick();
		assertEquals("请选择开始时间", toast());
		date(stats, R.id.et_set_begintime, 2025, 3, 1);
		stats.findViewById(R.id.tv_confirm_time).performClick();
		assertEquals("请选择结束时间", toast());
		assertTrue(stats.findViewById(R.id.ll_selecttime).isShown());
	}

	@Test
	public void readingEnteredByHandIsStoredAndShowsInTheHistoryAndTodaysStatistics() throws Exception {
		// 芳芳 has an open case, so handle cell 5 opens the input; the stored reading carries
		// patient 2002, case 3002 and the logged-in doctor's name as editor.
		PatientDetailsActivity record = patient("芳芳");
		cell(record, R.id.gv_handle, 5);
		Activity input = next();
		type(input, R.id.et_hyper, "145");
		type(input, R.id.et_hypo, "92");
		type(input, R.id.et_heartrate, "78");
		input.findViewById(R.id.tv_submit).performClick();
		Screens.run(500);
		assertEquals("提交成功", toast());
		assertTrue(input.isFinishing());
		JsonObject reading = last("bloods");
		assertEquals("2002 3002 145 92 78 王明", String.join(" ", Store.str(reading, "patient_id"), Store.str(reading, "case_id"), Store.str(reading, "systolic_pressure"),
				Store.str(reading, "diastolic_pressure"), Store.str(reading, "resting_heart_rate"), Store.str(reading, "editor")));
		// After 145/92 is stored, the patient's blood_level reads 1级.
		assertEquals("1级", Store.str(server.store().find("patients", "2002"), "blood_level"));

		// The history now has 2 rows with the new reading first, and the statistics opened from it
		// count only that one reading.
		cell(record, R.id.gv_look, 2);
		Activity history = next();
		assertEquals(2, grid(history).getAdapter().getCount());
		assertEquals(Arrays.asList("血压：", "145", "/92", "心率：", "78次"), row(history, 0).subList(0, 5));
		Screens.click(history, "统计");
		Activity stats = next();
		assertEquals("测量次数总计：1次", text(stats, R.id.tv_total_num));
		assertEquals("145", text(stats, R.id.tv_max_ss));
	}

	@Test
	public void readingByHandNeedsAnOpenCaseAndEveryValue() throws Exception {
		// 小李's only case is archived, so the input is refused with a toast and no screen follows.
		cell(patient("小李"), R.id.gv_handle, 5);
		assertEquals("请先完善患者病历", toast());
		assertNull(Screens.follow());
		cell(patient("芳芳"), R.id.gv_handle, 5);
		Activity input = next();
		// Each missing value is reported by its own toast in field order, and nothing reaches the
		// store, which keeps its 6 readings: 5 of 小李's and 1 of 芳芳's.
		input.findViewById(R.id.tv_submit).performClick();
		assertEquals("收缩压不能为空", toast());
		type(input, R.id.et_hyper, "130");
		input.findViewById(R.id.tv_submit).performClick();
		assertEquals("舒张压不能为空", toast());
		type(input, R.id.et_hypo, "80");
		input.findViewById(R.id.tv_submit).performClick();
		assertEquals("心率不能为空", toast());
		assertEquals(6, server.store().table("bloods").size());
	}

	@Test
	public void caseListShowsThePatientsCasesAndARowOpensTheCase() throws Exception {
		// 芳芳's one case row shows date title, 未归档, complaint, doctor, time and id 3002; tapping it
		// opens the case with its texts and item values.
		cell(patient("芳芳"), R.id.gv_look, 5);
		Activity cases = next();
		assertEquals(1, grid(cases).getAdapter().getCount());
		assertEquals(Arrays.asList("2025/03/20病历记录", "未归档", "头晕三天", "医生：王明", "2025-03-20 10:00:00", "3002"), row(cases, 0));
		grid(cases).performItemClick(grid(cases).getAdapter().getView(0, null, grid(cases)), 0, 0);
		Activity details = next();
		assertEquals("头晕三天", text(details, R.id.et_casetitle));
		assertEquals("伴耳鸣", text(details, R.id.et_casedescription));
		assertEquals("有头晕", value(details, "头晕"));

		// 小李's case row shows 已归档 in the same place.
		cell(patient("小李"), R.id.gv_look, 5);
		cases = next();
		assertEquals(Arrays.asList("2025/03/10病历记录", "已归档", "血压偏高一周"), row(cases, 0).subList(0, 3));
	}

	@Test
	public void newCaseWrittenInTwoStepsIsStoredListedAndOpenOnTheRecord() throws Exception {
		// 小李 has no open case, so handle cell 0 starts step 1 of a new one.
		PatientDetailsActivity record = patient("小李");
		cell(record, R.id.gv_handle, 0);
		Activity step1 = next();
		assertTrue(step1 instanceof AddCaseStep1Activity);
		type(step1, R.id.et_primary_des, "胸闷气短");
		type(step1, R.id.et_patients_des, "活动后加重");
		type(step1, R.id.et_doctor_treat_msg, "复查心电图");
		type(step1, R.id.et_hyper, "150");
		type(step1, R.id.et_hypo, "96");
		type(step1, R.id.et_heartrate, "88");
		step1.findViewById(R.id.tv_next).performClick();
		Activity step2 = next();
		// Moving to step 2 already writes the case, with status -1; only 提交 on step 2 turns it to
		// 0.
		String id = Store.str(last("cases"), "id");
		assertEquals("-1", Store.str(kase(id), "status"));
		item(step2, "吸烟");
		pick("偶尔吸烟");
		assertEquals("偶尔吸烟", value(step2, "吸烟"));
		Screens.click(step2, "提交");
		Screens.run(500);
		assertEquals("保存成功", toast());
		// Results go back one step at a time, step 2 to step 1, then step 1 to the record.
		back(step2, step1);
		back(step1, record);

		JsonObject saved = kase(id);
		assertEquals("0 2001 1001 胸闷气短 活动后加重 复查心电图 1", String.join(" ", Store.str(saved, "status"), Store.str(saved, "userid"), Store.str(saved, "doctor_id"),
				Store.str(saved, "primary_des"), Store.str(saved, "patients_des"), Store.str(saved, "doctor_treat_msg"), Store.str(saved.getAsJsonObject("chooses"), "smoke")));
		JsonObject reading = last("bloods");
		assertEquals(id + " 150 96 88", String.join(" ", Store.str(reading, "case_id"), Store.str(reading, "systolic_pressure"), Store.str(reading, "diastolic_pressure"), Store.str(reading, "resting_heart_rate")));
		// The step 1 reading is stamped when saved: its add_time starts with the current date and
		// hour.
		assertTrue(Store.str(reading, "add_time"), Store.str(reading, "add_time").startsWith(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date())));

		// With the case open, handle cell 0 opens its details instead of step 1, and the case list
		// shows 2 rows with the new one first.
		cell(record, R.id.gv_handle, 0);
		Activity details = next();
		assertTrue(details instanceof CaseNotesDetailsActivity);
		assertEquals("胸闷气短", text(details, R.id.et_casetitle));
		assertEquals("偶尔吸烟", value(details, "吸烟"));
		cell(record, R.id.gv_look, 5);
		Activity cases = next();
		assertEquals(2, grid(cases).getAdapter().getCount());
		assertEquals(Arrays.asList("未归档", "胸闷气短"), row(cases, 0).subList(1, 3));
	}

	@Test
	public void newCaseAsksForTheComplaintAndWholeReadingAndSaysWhenAnItemHasNoValues() throws Exception {
		// Step 1 checks the complaint first, then that the three reading values come all together
		// or not at all; with every value blank it goes on.
		cell(patient("小李"), R.id.gv_handle, 0);
		Activity step1 = next();
		step1.findViewById(R.id.tv_next).performClick();
		assertEquals("请填写主诉", toast());
		type(step1, R.id.et_primary_des, "头痛");
		type(step1, R.id.et_hyper, "140");
		step1.findViewById(R.id.tv_next).performClick();
		assertEquals("请完整填写高压、低压和心率", toast());
		assertNull(Screens.follow());
		type(step1, R.id.et_hyper, "");
		step1.findViewById(R.id.tv_next).performClick();
		Activity step2 = next();
		// An item with no choices gives a toast instead of a dialog, and the case stays at -1
		// because step 2 was never submitted.
		item(step2, "其他症状");
		assertEquals("没有可选的数据", toast());
		assertEquals("-1", Store.str(last("cases"), "status"));
	}

	@Test
	public void openCaseIsEditedItemByItemAndByItsTexts() throws Exception {
		// A picked item value is stored at once, dizzy becoming 0, while text edits are saved only
		// when leaving by back and confirming; the status stays 0.
		cell(patient("芳芳"), R.id.gv_handle, 0);
		Activity details = next();
		assertEquals("归档", text(details, R.id.tv_topright));
		item(details, "头晕");
		pick("无头晕");
		assertEquals("无头晕", value(details, "头晕"));
		assertEquals("0", Store.str(kase("3002").getAsJsonObject("chooses"), "dizzy"));

		type(details, R.id.et_casedescription, "伴耳鸣，夜间加重");
		details.findViewById(R.id.back_button).performClick();
		confirm("您确定要修改此病例吗？");
		assertEquals("保存成功", toast());
		assertTrue(details.isFinishing());
		assertEquals("伴耳鸣，夜间加重", Store.str(kase("3002"), "patients_des"));
		assertEquals("0", Store.str(kase("3002"), "status"));
	}

	@Test
	public void archivedCaseIsNoLongerEditable() throws Exception {
		PatientDetailsActivity record = patient("芳芳");
		cell(record, R.id.gv_handle, 0);
		// The title edit is saved along with the archive, which sets status 1; the result must go
		// back before the record sees the case as closed.
		Activity details = next();
		((EditText) details.findViewById(R.id.et_casetitle)).setText("头晕加重两天");
		Screens.click(details, "归档");
		confirm("病历归档后将不能修改，您确定要此病历归档吗？");
		assertEquals("归档成功", toast());
		assertEquals("1", Store.str(kase("3002"), "status"));
		assertEquals("头晕加重两天", Store.str(kase("3002"), "primary_des"));
		back(details, record);

		// With no open case left, handle cell 5 is refused again.
		cell(record, R.id.gv_handle, 5);
		assertEquals("请先完善患者病历", toast());
		cell(record, R.id.gv_look, 5);
		Activity cases = next();
		assertEquals("已归档", row(cases, 0).get(1));
		// The archived case opens read-only: no 归档 action, the title cannot take focus, and
		// tapping an item opens no dialog, so the latest dialog stays the same object.
		grid(cases).performItemClick(grid(cases).getAdapter().getView(0, null, grid(cases)), 0, 0);
		details = next();
		assertFalse(details.findViewById(R.id.tv_topright).isShown());
		assertFalse(details.findViewById(R.id.et_casetitle).isFocusable());
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		item(details, "头晕");
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		// Handle cell 0 now starts a new case again.
		cell(record, R.id.gv_handle, 0);
		assertTrue(next() instanceof AddCaseStep1Activity);
	}
}
