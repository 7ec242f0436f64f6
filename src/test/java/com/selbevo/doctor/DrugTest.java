/*
 * Drives the doctor app's drug screens end to end under Robolectric against the backend that
 * ServerTest provides as server, checking both what the screens show and the rows the store keeps.
 * Each test starts from login: patient() walks home grid cell 0 to the unsigned-patient list and
 * opens one patient's record hub, whose gv_look and gv_handle grids lead to records, history,
 * prescriptions and treatment; catalogue() opens the drug catalogue instead. Child screens do not
 * hand results back by themselves here, so back() must follow each finished child before the
 * caller is checked. choose() and addLine() chain these steps to add one prescription line through
 * the catalogue.
 */
package com.selbevo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.Store;

/**
 * Medication records, prescriptions, intelligent treatment and the drug catalogue, each from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class DrugTest extends ServerTest {

	/**
	 * Builds a fresh row view from the adapter and clicks it, passing the position as both
	 * position and id, so it works on rows that have not been laid out on screen.
	 */
	private static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Pull-to-refresh grids wrap the real AdapterView; unwrapping here lets every list be tapped
	 * and counted the same way.
	 */
	private static AdapterView<?> list(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof PullToRefreshGridView ? ((PullToRefreshGridView) v).getRefreshableView() : (AdapterView<?>) v;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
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

	/** The child's result handed back to the screen that started it. */
	private static void back(Activity child, Activity caller) {
		// Robolectric does not route a finished child's result to its caller, so this hands the
		// child's result code and intent to the caller's onActivityResult, using the child's own
		// intent as the request.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Logged in, home grid 0, "未签约", the patient's row: the patient's record hub with both grids. */
	private PatientDetailsActivity patient(String id) throws Exception {
		Activity home = Screens.openTab(logIn(), "patientSerchTabSpec");
		tap(list(home, R.id.gv_home_first), 0);
		Activity search = Screens.next(5000);
		Screens.run(300);
		// tv_no_contract switches the search to unsigned patients, the list the wanted rows are
		// in.
		click(search, R.id.tv_no_contract);
		AdapterView<?> rows = list(search, R.id.gv_list);
		// The row is found by its tv_id text, not by position, and the one-element array lets the
		// polling lambda keep the view it built; the poll returns the click's result, so it ends
		// only once the matching row has appeared and been clicked.
		View[] row = new View[1];
		waitFor(() -> {
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				row[0] = rows.getAdapter().getView(i, null, rows);
				if (id.equals(((TextView) row[0].findViewById(R.id.tv_id)).getText().toString())) {
					return rows.performItemClick(row[0], i, i);
				}
			}
			return false;
		});
		PatientDetailsActivity pd = (PatientDetailsActivity) Screens.next(5000);
		// gv_handle's adapter being set is taken as the sign that the hub has loaded.
		waitFor(() -> list(pd, R.id.gv_handle).getAdapter() != null);
		return pd;
	}

	/** The screen the hub's grid cell opens, its first answer arrived. */
	private static Activity cell(PatientDetailsActivity pd, int grid, int position) throws Exception {
		tap(list(pd, grid), position);
		Activity a = Screens.next(5000);
		Screens.run(500);
		return a;
	}

	/** Home grid 11: the drug catalogue, its categories arrived. */
	private Activity catalogue() throws Exception {
		tap(list(Screens.openTab(logIn(), "patientSerchTabSpec"), R.id.gv_home_first), 11);
		Activity a = Screens.next(5000);
		waitFor(() -> list(a, R.id.lv_sub).getAdapter() != null);
		return a;
	}

	/** In the prescription line screen: the drug chosen through the catalogue's main category, sub-category and dialog row. */
	private static void choose(Activity recipe, int main, int sub, int drug) throws Exception {
		click(recipe, R.id.tv_select_medicine);
		Activity search = Screens.next(5000);
		waitFor(() -> list(search, R.id.lv_sub).getAdapter() != null);
		// Main category 0 is selected when the screen opens and its sub-categories are the ones
		// waited for above, so only another index needs a tap and a second wait.
		if (main > 0) {
			tap(list(search, R.id.lv_main), main);
			waitFor(() -> list(search, R.id.lv_sub).getAdapter() != null);
		}
		tap(list(search, R.id.lv_sub), sub);
		// The sub-category tap opens a dialog listing its drugs; drug picks the dialog row, and
		// the choice travels back through the search screen's result.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(drug);
		back(search, recipe);
	}

	/** From a list of lines ending in "连续添加": a new line, returned to the list; the line screen. */
	private static Activity addLine(Activity caller, int main, int sub, int drug, int dose, int freq) throws Exception {
		AdapterView<?> lines = list(caller, R.id.lv_treatment);
		// The last row is the add entry, so tapping count − 1 always opens a new, empty line
		// screen.
		tap(lines, lines.getAdapter().getCount() - 1);
		Activity recipe = Screens.next(5000);
		choose(recipe, main, sub, drug);
		((Spinner) recipe.findViewById(R.id.sp_medicineQuantity)).setSelection(dose);
		((Spinner) recipe.findViewById(R.id.sp_medicineFrequency)).setSelection(freq);
		// The spinners are set by index: in these tests dose index 1, 2 and 3 show as 1, 1.5 and 2
		// 粒（片）, and frequency index 0, 1 and 2 as 早, 早晚 and 早中晚.
		Screens.run(100);
		// tv_confirm sets the line screen's result; back() delivers it so the new line shows in
		// the caller's list.
		click(recipe, R.id.tv_confirm);
		back(recipe, caller);
		Screens.run(100);
		return recipe;
	}

	private List<JsonObject> table(String name) {
		return server.store().table(name);
	}

	/**
	 * Throws on an empty list; the tests use it only on tables they have just written to.
	 */
	private static JsonObject last(List<JsonObject> rows) {
		return rows.get(rows.size() - 1);
	}

	@Test
	public void medicationRecordsShowEachDrugAndOnlyMineCanBeDeleted() throws Exception {
		// gv_look cell 4 opens the medication records of patient 2001, who has two records in the
		// store.
		Activity records = cell(patient("2001"), R.id.gv_look, 4);
		assertEquals("用药记录", Screens.title(records));
		List<String> texts = Screens.texts(records);
		assertEquals(2, table("medications").stream().filter(m -> Store.str(m, "uid").equals("2001")).count());
		assertEquals("王明医生补录", texts.get(1));
		assertTrue(texts.contains("用药信息：硝苯地平控释片/早/1粒（片）;缬沙坦胶囊/早晚/1粒（片）;"));
		assertTrue(texts.contains("开始时间：2025-03-01"));
		assertTrue(texts.contains("社区医院处方"));
		AdapterView<?> rows = list(records, R.id.gv_list);
		// Only the first record, the logged-in doctor's own, offers the delete icon; the other's
		// is gone.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_del).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.iv_del).getVisibility());

		((PullToRefreshGridView) records.findViewById(R.id.gv_list)).pullUp();
		// Pulling up for a further page when both records are already shown gives the no-data
		// toast and leaves the count at two.
		Screens.run(500);
		assertEquals("暂无数据", toast());
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void pagesOfRecordsAndPrescriptionsThatFailedAreAskedForAgain() throws Exception {
		// Ten copies of each row are added; with the two records and two prescriptions patient
		// 2001 already has, 12 is the total expected once the failed page is asked for again.
		copies("medications", "5001", 10);
		copies("prescriptions", "6001", 10);
		PatientDetailsActivity pd = patient("2001");
		Activity records = cell(pd, R.id.gv_look, 4);
		pullUpFailsThenLoads((PullToRefreshGridView) records.findViewById(R.id.gv_list), 12);
		Activity history = cell(pd, R.id.gv_look, 6);
		pullUpFailsThenLoads((PullToRefreshGridView) history.findViewById(R.id.gv_list), 12);
	}

	@Test
	public void deletingMyRecordAsksThenRemovesIt() throws Exception {
		Activity records = cell(patient("2001"), R.id.gv_look, 4);
		AdapterView<?> rows = list(records, R.id.gv_list);
		// Row 0 is record 5002, the doctor's own; confirming deletes it in the store and leaves
		// 5001.
		rows.getChildAt(0).findViewById(R.id.iv_del).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除此用药记录吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 1);
		Screens.run(100);
		assertNull(server.store().find("medications", "5002"));
		assertNotNull(server.store().find("medications", "5001"));
		assertFalse(Screens.texts(records).contains("王明医生补录"));
	}

	@Test
	public void medicationAddedAfterTheFactShowsInTheRecords() throws Exception {
		PatientDetailsActivity pd = patient("2002");
		// gv_handle cell 1 opens the after-the-fact medication screen.
		tap(list(pd, R.id.gv_handle), 1);
		Activity add = Screens.next(5000);
		assertEquals("补录用药", Screens.title(add));
		// Main 0, sub 0, drug 0 at dose index 2 and frequency index 1 gives 硝苯地平控释片 at 1.5 粒（片）,
		// 早晚.
		addLine(add, 0, 0, 0, 2, 1);
		assertTrue(Screens.texts(add).contains("硝苯地平控释片\n单次剂量：1.5粒（片），用药频次：早晚"));
		click(add, R.id.tv_date);
		Screens.run(100);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from zero, so month 4 appears as the fifth month in
		// tv_date.
		date.updateDate(2025, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(100);
		assertEquals("2025-05-06", text(add, R.id.tv_date));
		// Marking the medication current is stored as is_current 0, which the records screen later
		// shows as 是.
		click(add, R.id.rt_yes);
		type(add, R.id.et_remark, "早饭后服用");
		click(add, R.id.tv_submit);
		waitFor(add::isFinishing);
		assertEquals("添加成功", toast());
		JsonObject m = last(table("medications"));
		assertEquals("2002 1001 0 2025-05-06 早饭后服用", String.join(" ", Store.str(m, "uid"), Store.str(m, "doc_id"), Store.str(m, "is_current"),
				Store.str(m, "begin_time"), Store.str(m, "remark")));
		// The frequency 早晚 is stored as code 4, not as its spinner index 1.
		assertEquals("[{\"drugs_code\":\"Y1101\",\"drugs_name\":\"硝苯地平控释片\",\"drugs_frequent\":\"4\",\"drugs_does\":\"1.5\"}]", m.get("drugs").toString());

		List<String> texts = Screens.texts(cell(pd, R.id.gv_look, 4));
		assertEquals("当前用药：是", texts.get(2));
		assertEquals("用药信息：硝苯地平控释片/早晚/1.5粒（片）;", texts.get(3));
		assertEquals("备        注：早饭后服用", texts.get(4));
	}

	@Test
	public void addingMedicationNeedsADrugAndAStartDate() throws Exception {
		PatientDetailsActivity pd = patient("2002");
		tap(list(pd, R.id.gv_handle), 1);
		Activity add = Screens.next(5000);
		int before = table("medications").size();
		// An empty line list is refused before the date is checked; once a line is added, the
		// missing start date is the next refusal.
		click(add, R.id.tv_submit);
		assertEquals("请添加用药！", toast());
		addLine(add, 0, 0, 1, 0, 0);
		click(add, R.id.tv_submit);
		assertEquals("请设置开始用药时间！", toast());
		// The pause lets any stray request reach the store, so an unchanged count shows nothing
		// was saved.
		Screens.run(300);
		assertEquals(before, table("medications").size());
	}

	@Test
	public void prescriptionLineIsChosenFromTheCatalogueEditedAndDeleted() throws Exception {
		tap(list(patient("2002"), R.id.gv_handle), 1);
		Activity add = Screens.next(5000);
		// Main 1, sub 0, drug 0 gives 盐酸二甲双胍片 with code Y2101, at dose index 3 (2 粒) and frequency
		// index 2 (早中晚).
		Activity recipe = addLine(add, 1, 0, 0, 3, 2);
		assertEquals("盐酸二甲双胍片", text(recipe, R.id.tv_select_medicine));
		// The line screen returns the chosen drug's code under medicinesubmitvalue.
		assertEquals("Y2101", shadowOf(recipe).getResultIntent().getStringExtra("medicinesubmitvalue"));
		assertTrue(Screens.texts(add).contains("盐酸二甲双胍片\n单次剂量：2粒（片），用药频次：早中晚"));

		// The saved line is now row 0 with the add row below it; its screen reopens with drug and
		// spinners restored.
		tap(list(add, R.id.lv_treatment), 0);
		Activity edit = Screens.next(5000);
		Screens.run(100);
		assertEquals("盐酸二甲双胍片", text(edit, R.id.tv_select_medicine));
		assertEquals("2粒（片）", ((Spinner) edit.findViewById(R.id.sp_medicineQuantity)).getSelectedItem());
		assertEquals("早中晚", ((Spinner) edit.findViewById(R.id.sp_medicineFrequency)).getSelectedItem());
		// Cancelling an existing line answers 444, after which the caller drops the line, leaving
		// only the add row.
		click(edit, R.id.tv_cancel);
		assertEquals(444, shadowOf(edit).getResultCode());
		back(edit, add);
		assertEquals(1, list(add, R.id.lv_treatment).getAdapter().getCount());
	}

	@Test
	public void prescriptionLineNeedsADrugAndEmptyCategoriesSaySo() throws Exception {
		tap(list(patient("2002"), R.id.gv_handle), 1);
		AdapterView<?> lines = list(Screens.next(5000), R.id.lv_treatment);
		tap(lines, 0);
		Activity recipe = Screens.next(5000);
		// Confirming without a drug is refused and the line screen stays open.
		click(recipe, R.id.tv_confirm);
		assertEquals("请选择药品名称", toast());
		assertFalse(recipe.isFinishing());
		click(recipe, R.id.tv_select_medicine);
		Activity search = Screens.next(5000);
		waitFor(() -> list(search, R.id.lv_sub).getAdapter() != null);
		// Main category 2 has no sub-categories, so tapping it only toasts.
		tap(list(search, R.id.lv_main), 2);
		Screens.run(500);
		assertEquals("该分类下暂无数据", toast());
		// From here the sub-category request succeeds with no data, so even category 0, which
		// loaded at start, must report empty.
		server.route("/online/comm/getMedicineChildPara", req -> BackendServer.ok("查询成功", null));
		tap(list(search, R.id.lv_main), 1);
		Screens.run(500);
		tap(list(search, R.id.lv_main), 0);
		Screens.run(500);
		assertEquals("该分类下暂无数据", toast());
	}

	@Test
	public void doctorsPrescriptionWithPhotoIsSavedReloadedAndInTheHistory() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PatientDetailsActivity pd = patient("2002");
		// gv_handle cell 3 is the doctor's prescription screen, tied to patient 2002's open case
		// 3002.
		Activity treat = cell(pd, R.id.gv_handle, 3);
		assertEquals("医生处方", Screens.title(treat));
		type(treat, R.id.et_diagnose_result, "1级高血压，伴头晕");
		// Main 0, sub 1, drug 0 at dose index 1 and frequency index 0 gives 缬沙坦胶囊 (Y1201), 1 粒, 早,
		// stored with frequency code 0.
		addLine(treat, 0, 1, 0, 1, 0);
		type(treat, R.id.et_hand_pre, "缬沙坦 80mg 每日一次");
		type(treat, R.id.et_remark, "两周后复诊");

		click(treat, R.id.iv_upload);
		// Item 1 of the source dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The camera was started for a result with an output URI; a 60×40 PNG is written at that
		// path before the result is delivered, so the crop screen has an image to read.
		Intent camera = shadowOf(treat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(treat).receiveResult(camera, Activity.RESULT_OK, null);
		Activity crop = Screens.next(5000);
		click(crop, R.id.tv_confirm);
		// Delivering the crop result starts the upload, whose success toast arrives later, hence
		// the wait.
		back(crop, treat);
		waitFor(() -> "上传成功！".equals(toast()));

		click(treat, R.id.tv_submit);
		waitFor(treat::isFinishing);
		assertEquals("保存成功", toast());
		JsonObject p = last(table("prescriptions"));
		assertEquals("3002 2002 1001 1级高血压，伴头晕 缬沙坦 80mg 每日一次 两周后复诊", String.join(" ", Store.str(p, "case_id"), Store.str(p, "uid"),
				Store.str(p, "doc_id"), Store.str(p, "pres_result"), Store.str(p, "pres_hand"), Store.str(p, "remark")));
		// attachment holds the uploaded file's key, which the store must resolve to a file.
		assertNotNull(server.store().uploadedFile(Store.str(p, "attachment")));
		assertEquals("[{\"drugs_code\":\"Y1201\",\"drugs_name\":\"缬沙坦胶囊\",\"drugs_frequent\":\"0\",\"drugs_does\":\"1\"}]", p.get("drugs").toString());

		Activity again = cell(pd, R.id.gv_handle, 3);
		assertEquals("1级高血压，伴头晕", text(again, R.id.et_diagnose_result));
		assertTrue(Screens.texts(again).contains("缬沙坦胶囊\n单次剂量：1粒（片），用药频次：早"));

		List<String> history = Screens.texts(cell(pd, R.id.gv_look, 6));
		assertTrue(history.contains("1级高血压，伴头晕"));
		assertTrue(history.contains("缬沙坦胶囊，早，每次1粒（片）"));
		assertTrue(history.contains("缬沙坦 80mg 每日一次"));

		// The test relies on p being the store's own row: changing its drug here changes what the
		// reopened screen loads, and submitting unchanged must write those frequency and dose
		// values back as they are.
		JsonObject drug = p.getAsJsonArray("drugs").get(0).getAsJsonObject();
		drug.addProperty("drugs_frequent", "2");
		drug.addProperty("drugs_does", "3");
		Activity unlisted = cell(pd, R.id.gv_handle, 3);
		click(unlisted, R.id.tv_submit);
		waitFor(unlisted::isFinishing);
		assertEquals("[{\"drugs_code\":\"Y1201\",\"drugs_name\":\"缬沙坦胶囊\",\"drugs_frequent\":\"2\",\"drugs_does\":\"3\"}]",
				last(table("prescriptions")).get("drugs").toString());
	}

	@Test
	public void prescriptionNeedsADiagnosisAndADrug() throws Exception {
		Activity treat = cell(patient("2002"), R.id.gv_handle, 3);
		int before = table("prescriptions").size();
		// The diagnosis is checked before the lines: an empty one is refused first, then a
		// diagnosis with no lines.
		click(treat, R.id.tv_submit);
		assertEquals("请输入诊断结果！", toast());
		type(treat, R.id.et_diagnose_result, "1级高血压");
		click(treat, R.id.tv_submit);
		assertEquals("请添加处方！", toast());
		Screens.run(300);
		assertEquals(before, table("prescriptions").size());
	}

	@Test
	public void intelligentTreatmentIsComputedFromTheCasesReadings() throws Exception {
		PatientDetailsActivity pd = patient("2002");
		// gv_handle cell 2 computes a diagnosis from case 3002's blood-pressure readings, at first
		// a single 138/86 reading.
		Activity treat = cell(pd, R.id.gv_handle, 2);
		assertEquals("智能计算", Screens.title(treat));
		assertTrue(text(treat, R.id.tv_intel_diagnoseresult).contains("血压平均值：138/86 mmHg（共1次测量）"));
		assertTrue(text(treat, R.id.tv_intel_diagnoseresult).contains("诊断：正常高值血压\n病历所见：有头晕"));
		assertEquals("建议低盐饮食、适量运动，定期监测血压", text(treat, R.id.tv_intel_recipes));

		// Two readings entered through gv_handle cell 5 join the first: systolic (138+180+176)/3 ≈
		// 164.7 and diastolic (86+110+108)/3 ≈ 101.3 are expected as 164/101, so the averages are
		// cut down, not rounded.
		for (String[] r : new String[][] { { "180", "110" }, { "176", "108" } }) {
			Activity input = cell(pd, R.id.gv_handle, 5);
			type(input, R.id.et_hyper, r[0]);
			type(input, R.id.et_hypo, r[1]);
			type(input, R.id.et_heartrate, "88");
			click(input, R.id.tv_submit);
			waitFor(input::isFinishing);
		}
		assertEquals(3, table("bloods").stream().filter(b -> Store.str(b, "case_id").equals("3002")).count());
		treat = cell(pd, R.id.gv_handle, 2);
		assertTrue(text(treat, R.id.tv_intel_diagnoseresult).contains("血压平均值：164/101 mmHg（共3次测量）"));
		assertTrue(text(treat, R.id.tv_intel_diagnoseresult).contains("诊断：2级高血压"));
		// At the higher average the advice changes from lifestyle text to two drug lines.
		assertEquals("硝苯地平控释片（30mg×7片），每日1次，每次1片\n缬沙坦胶囊（80mg×14粒），每日1次，每次1粒", text(treat, R.id.tv_intel_recipes));
	}

	@Test
	public void treatmentNeedsAnOpenCase() throws Exception {
		PatientDetailsActivity pd = patient("2001");
		// Cells 2 and 3, intelligent treatment and doctor's prescription, both need an open case,
		// which patient 2001 lacks.
		for (int cell : new int[] { 2, 3 }) {
			// Clearing toasts makes each pass see only the toast from its own tap.
			ShadowToast.reset();
			tap(list(pd, R.id.gv_handle), cell);
			assertEquals("请先完善患者病历", toast());
			assertNull(Screens.follow());
		}
	}

	@Test
	public void prescriptionHistoryListsTheSavedPrescriptionsNewestFirst() throws Exception {
		// gv_look cell 6 is the prescription history; newest first means the later heading comes
		// first and the older heading follows the later prescription's handwritten text.
		Activity history = cell(patient("2001"), R.id.gv_look, 6);
		assertEquals("历史处方", Screens.title(history));
		List<String> texts = Screens.texts(history);
		assertEquals("2025-02-10 处方", texts.get(1));
		assertTrue(texts.indexOf("2025-01-05 处方") > texts.indexOf("缬沙坦 80mg 每日一次"));
		assertTrue(texts.contains("硝苯地平控释片，早，每次1粒（片）"));
		// Only one of the two prescriptions has handwritten text, so its label appears once.
		assertEquals(1, texts.stream().filter("手写处方："::equals).count());
		((PullToRefreshGridView) history.findViewById(R.id.gv_list)).pullUp();
		// The further page adds nothing, leaving both prescriptions.
		Screens.run(500);
		assertEquals(2, list(history, R.id.gv_list).getAdapter().getCount());
	}

	@Test
	public void catalogueBrowsesCategoriesToTheirDrugs() throws Exception {
		Activity search = catalogue();
		// Three main categories are listed, and the first one's sub-categories are already shown.
		assertEquals(3, list(search, R.id.lv_main).getAdapter().getCount());
		assertTrue(Screens.texts(search).containsAll(List.of("心血管用药", "调脂用药", "钙通道阻滞剂", "β受体阻滞剂")));
		tap(list(search, R.id.lv_main), 1);
		waitFor(() -> list(search, R.id.lv_sub).getAdapter() != null);
		// Unlike the prescription flow, a sub-category here opens a separate drug list screen.
		tap(list(search, R.id.lv_sub), 0);
		Activity drugs = Screens.next(5000);
		waitFor(() -> list(drugs, R.id.lv_medicine).getAdapter() != null);
		Screens.run(100);
		// The whole screen text must match exactly, so any added or reordered field fails the
		// check.
		assertEquals(List.of("药品列表", "盐酸二甲双胍片", "规格：0.5g×20片", "厂家：康宁制药有限公司", "￥12.00").toString(), Screens.texts(drugs).toString());
	}

	@Test
	public void drugsAreFoundByKeyword() throws Exception {
		Activity search = catalogue();
		click(search, R.id.iv_topright);
		Activity drugs = Screens.next(5000);
		// An empty keyword is refused before any request.
		click(drugs, R.id.tv_search);
		assertEquals("请输入查询关键字！", toast());
		type(drugs, R.id.et_keyword, "地平");
		click(drugs, R.id.tv_search);
		waitFor(() -> list(drugs, R.id.lv_medicine).getAdapter() != null);
		Screens.run(100);
		assertTrue(Screens.texts(drugs).containsAll(List.of("硝苯地平控释片", "苯磺酸氨氯地平片")));
		// A keyword with no match toasts and empties the list rather than keeping the earlier
		// results.
		type(drugs, R.id.et_keyword, "青霉素");
		click(drugs, R.id.tv_search);
		Screens.run(500);
		assertEquals("暂无数据", toast());
		assertEquals(0, list(drugs, R.id.lv_medicine).getAdapter().getCount());
	}
}
