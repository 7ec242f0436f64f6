/*
 * Tests the patient screens reached from the home grid: the category lists and their paging, name
 * search, adding a patient, the record hub and its sub-screens, remark names, and patient groups.
 * Small helpers read a list's names through its adapter and wait for them, and other helpers click
 * rows, fill forms and open screens. Each test logs in, seeds or changes rows in server.store()
 * where it needs to, acts, and then checks both the screen and the stored rows. Group tests share
 * groupScreen and management, which wait for the group tabs or the management rows before
 * returning.
 */
package com.selbevo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Store;
import io.rong.imkit.RongIM;

/**
 * Patient lists, search, adding, the record hub, remarks, groups.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientTest extends ServerTest {

	/** The home grid's cell at that position, clicked; the screen it opens. */
	private static Activity cell(MainActivity main, int position) throws Exception {
		// The position picks the cell: 0 is all patients, 2 to 6 are the category lists, and 7 is
		// the group screen.
		HomeActivity home = Screens.openTab(main, "patientSerchTabSpec");
		click((AdapterView<?>) home.findViewById(R.id.gv_home_first), position);
		return Screens.next(5000);
	}

	private static void click(AdapterView<?> list, int position) {
		// The row is drawn fresh by the adapter, and the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static PullToRefreshGridView list(Activity a) {
		return (PullToRefreshGridView) a.findViewById(R.id.gv_list);
	}

	/** The patient row at that position, as the list's adapter draws it. */
	private static View row(Activity a, int position) {
		AdapterView<?> grid = list(a).getRefreshableView();
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static List<String> names(Activity a) {
		List<String> names = new ArrayList<String>();
		AdapterView<?> grid = list(a).getRefreshableView();
		// A null adapter ends the loop, so a list still loading reads as empty.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			names.add(text(row(a, i), R.id.tv_user_name));
		}
		return names;
	}

	/** Waits until the list shows these names, in order. */
	private static void shows(Activity a, String... names) throws Exception {
		List<String> want = Arrays.asList(names);
		try {
			waitFor(() -> names(a).equals(want));
		} catch (AssertionError e) {
			// A timed-out wait is rerun as assertEquals so the failure shows both lists.
			assertEquals(want, names(a));
		}
	}

	/** Waits until the screen shows all these texts. */
	private static void showsTexts(Activity a, String... texts) throws Exception {
		try {
			waitFor(() -> Screens.texts(a).containsAll(Arrays.asList(texts)));
		} catch (AssertionError e) {
			// The failure message lists the wanted texts next to everything the screen shows.
			throw new AssertionError(Arrays.asList(texts) + " not all in " + Screens.texts(a));
		}
	}

	private static Activity openRow(Activity a, int position) throws Exception {
		click(list(a).getRefreshableView(), position);
		return Screens.next(5000);
	}

	private static void search(Activity a, String name) {
		((EditText) a.findViewById(R.id.et_msg)).setText(name);
		a.findViewById(R.id.tv_search).performClick();
	}

	private static JsonObject patient(Store store, String id) {
		return store.find("patients", id);
	}

	private static String chosen(Activity a, int spinner) {
		// String.valueOf turns a missing selection into "null" instead of throwing.
		return String.valueOf(((Spinner) a.findViewById(spinner)).getSelectedItem());
	}

	/** The add screen, once its fee, province, city and area choices have arrived. */
	private static Activity addScreen(Activity list) throws Exception {
		list.findViewById(R.id.iv_topright).performClick();
		Activity add = Screens.next(5000);
		// The area spinner is the last of the chained choices, so its selection means the form is
		// ready.
		waitFor(() -> ((Spinner) add.findViewById(R.id.sp_area)).getSelectedItem() != null);
		return add;
	}

	private static void submitted(Activity add) throws Exception {
		add.findViewById(R.id.submit).performClick();
		// The screen closes first and the toast is read afterwards, so a refused form fails on the
		// wait.
		waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsByCategoryFilterAndPage() throws Exception {
		// Patient 2003 gets a photo and 2006 an empty blood level. The third row then checks both
		// the empty level text and that a reused row keeps no photo.
		patient(server.store(), "2003").addProperty("photo", "slide1.png");
		patient(server.store(), "2006").addProperty("blood_level", "");
		MainActivity main = logIn();
		Activity all = cell(main, 0);
		assertEquals("全部患者", Screens.title(all));
		shows(all, "陈静", "赵敏", "王强");
		assertEquals("", text(recycledRowLeavesNoPicture(list(all).getRefreshableView(), 2, 0, R.id.iv_face), R.id.tv_blood_level));
		Screens.click(all, "未签约");
		shows(all, "洋洋", "芳芳", "小李");

		// Each entry gives the cell position, the expected title, and then the names in list
		// order.
		String[][] lists = { { "2", "社区患者", "洋洋", "芳芳" }, { "3", "门诊患者", "王强" }, { "4", "住院患者", "赵敏", "小李" },
				{ "5", "我的亲友", "赵敏" }, { "6", "专享VIP", "王强" } };
		for (String[] l : lists) {
			Activity a = cell(main, Integer.parseInt(l[0]));
			assertEquals(l[1], Screens.title(a));
			shows(a, Arrays.copyOfRange(l, 2, l.length));
		}
		View wang = row(cell(main, 3), 0);
		assertEquals("门诊患者", text(wang, R.id.tv_save_mode));
		assertEquals("服务期限：2027-12-31", text(wang, R.id.tv_term_date));
		assertEquals("地址：朝阳路12号", text(wang, R.id.tv_address));

		// Eleven new patients get ids 3000 to 3010. The last belongs to doctor 1009, so only ten
		// reach this doctor's list.
		for (int i = 0; i < 11; i++) {
			JsonObject p = new JsonObject();
			p.addProperty("id", String.valueOf(3000 + i));
			p.addProperty("user_name", "患者" + i);
			p.addProperty("doctor_id", i == 10 ? "1009" : "1001");
			server.store().table("patients").add(p);
		}
		// After a pull down, the first page holds the ten newest, from 患者9 down to 患者0.
		list(all).pullDown();
		shows(all, "患者9", "患者8", "患者7", "患者6", "患者5", "患者4", "患者3", "患者2", "患者1", "患者0");
		// Pulling up appends the next page, the three unsigned patients, at positions 10 to 12,
		// for 13 in all.
		list(all).pullUp();
		waitFor(() -> names(all).size() == 13);
		assertEquals(Arrays.asList("洋洋", "芳芳", "小李"), names(all).subList(10, 13));
	}

	@Test
	public void searchByNameInBothLists() throws Exception {
		MainActivity main = logIn();
		Activity all = cell(main, 0);
		shows(all, "陈静", "赵敏", "王强");
		search(all, "王");
		shows(all, "王强");
		search(all, "小李");
		waitFor(() -> "没有查到数据哦，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) all.findViewById(R.id.et_msg)).setText("");
		shows(all, "陈静", "赵敏", "王强");

		// Search works the same way on the group screen.
		Activity groups = cell(main, 7);
		shows(groups, "洋洋", "芳芳", "小李");
		search(groups, "刘");
		shows(groups, "洋洋");
	}

	@Test
	public void searchWithAnEmptyBoxIsRefused() throws Exception {
		Activity all = cell(logIn(), 0);
		shows(all, "陈静", "赵敏", "王强");
		all.findViewById(R.id.tv_search).performClick();
		// The empty box is refused; after Screens.run(300) the list still has its 3 names.
		assertEquals("输入内容不能为空！", ShadowToast.getTextOfLatestToast());
		Screens.run(300);
		assertEquals(3, names(all).size());
	}

	@Test
	public void addedPatientsShowInTheirLists() throws Exception {
		MainActivity main = logIn();
		Activity outpatients = cell(main, 3);
		shows(outpatients, "王强");
		Activity add = addScreen(outpatients);
		// The first fee choice is selected by default.
		assertEquals("30天100元", chosen(add, R.id.sp_contract_fei));
		((EditText) add.findViewById(R.id.et_name)).setText("孙丽");
		Screens.click(add, "女");
		add.findViewById(R.id.tv_birthday).performClick();
		((DatePicker) add.findViewById(R.id.dpPicker)).updateDate(1965, 4, 6);
		add.findViewById(R.id.tv_ok).performClick();
		((EditText) add.findViewById(R.id.et_tel)).setText("17712345678");
		((EditText) add.findViewById(R.id.et_address)).setText("建国路1号");
		((Spinner) add.findViewById(R.id.sp_job)).setSelection(8);
		((Spinner) add.findViewById(R.id.sp_edu)).setSelection(5);
		((Spinner) add.findViewById(R.id.sp_contract_fei)).setSelection(1);
		Screens.run(300);
		// Unsigning and then signing again leaves the patient signed, with a term date.
		Screens.click(add, "不签约");
		Screens.click(add, "签约");
		// The stored address is province, city and area followed by the street typed in.
		String address = chosen(add, R.id.sp_province) + chosen(add, R.id.sp_city) + chosen(add, R.id.sp_area) + "建国路1号";
		submitted(add);

		// Six patients are seeded, so the new one gets id 2007. Its term date is 365 days from
		// today.
		JsonObject p = patient(server.store(), "2007");
		String term = LocalDate.now().plusDays(365).toString();
		assertEquals(Arrays.asList("孙丽", "C1b", "1965-05-06", "17712345678", address, "教育/培训", "本科", "1", "1", "0", term, "1000", "1001"),
				Arrays.asList(Store.str(p, "user_name"), Store.str(p, "sex"), Store.str(p, "birthday"), Store.str(p, "tel"), Store.str(p, "address"),
						Store.str(p, "job"), Store.str(p, "edu"), Store.str(p, "save_mode"), Store.str(p, "group"), Store.str(p, "is_sign"),
						Store.str(p, "term_date"), Store.str(p, "cost"), Store.str(p, "doctor_id")));
		list(outpatients).pullDown();
		shows(outpatients, "孙丽", "王强");
		assertEquals("服务期限：" + term, text(row(outpatients, 0), R.id.tv_term_date));
		// A term date 365 days away shows as 365 days left.
		assertEquals("(剩余365天)", text(row(outpatients, 0), R.id.tv_surplus_day));

		Activity groups = cell(main, 7);
		shows(groups, "孙丽", "洋洋", "芳芳", "小李");
		add = addScreen(groups);
		((EditText) add.findViewById(R.id.et_name)).setText("周刚");
		((EditText) add.findViewById(R.id.et_tel)).setText("+8613812345678");
		Screens.click(add, "不签约");
		submitted(add);
		p = patient(server.store(), "2008");
		// Without signing, no term date is stored.
		assertEquals(Arrays.asList("0", "1", "1", ""), Arrays.asList(Store.str(p, "save_mode"), Store.str(p, "group"), Store.str(p, "is_sign"), Store.str(p, "term_date")));
		list(groups).pullDown();
		shows(groups, "周刚", "孙丽", "洋洋", "芳芳", "小李");
	}

	@Test
	public void addingChecksNameAndPhoneAndAsksForFees() throws Exception {
		Activity all = cell(logIn(), 0);
		// With no fees in the store, opening the add screen asks for fees to be set.
		server.store().table("contract_costs").clear();
		Activity add = addScreen(all);
		waitFor(() -> ShadowToast.showedToast("请去我的界面设置签约费用"));
		// Each entry gives the name, the phone and the toast expected. An 11-digit number not
		// shaped like a mobile number is refused.
		String[][] tries = { { "", "", "姓名不能为空" }, { "孙丽", "", "联系电话不能为空" }, { "孙丽", "12345678901", "联系电话格式不正确" } };
		for (String[] t : tries) {
			((EditText) add.findViewById(R.id.et_name)).setText(t[0]);
			((EditText) add.findViewById(R.id.et_tel)).setText(t[1]);
			add.findViewById(R.id.submit).performClick();
			assertEquals(t[2], ShadowToast.getTextOfLatestToast());
		}
		Screens.run(300);
		assertFalse(add.isFinishing());
		// No attempt was stored: the six seeded patients remain.
		assertEquals(6, server.store().table("patients").size());
	}

	@Test
	public void recordHubShowsTheHeaderAndBothGrids() throws Exception {
		MainActivity main = logIn();
		Activity all = cell(main, 0);
		shows(all, "陈静", "赵敏", "王强");
		Activity hub = openRow(all, 2);
		assertTrue(hub instanceof PatientDetailsActivity);
		waitFor(() -> text(hub, R.id.tv_name).equals("王强"));
		// The details line joins the sex and the blood-pressure level.
		assertEquals("男     2级", text(hub, R.id.tv_details));
		assertEquals("正常", text(hub, R.id.tv_heart_level));
		showsTexts(hub, "基本信息", "自诉病历", "测量数据", "调阅影像", "用药记录", "病历", "诊断历史", "会诊报告", "钱包详情",
				"查看/填写病历", "调整用药", "开药", "智能诊疗", "开始测量", "手动录入");

		// While "infos" reads as measuring, the hub offers to stop measuring instead of starting.
		patient(server.store(), "2004").addProperty("infos", "正在测量");
		Activity zhao = openRow(all, 1);
		showsTexts(zhao, "停止测量");
		assertEquals("女     1级", text(zhao, R.id.tv_details));
	}

	@Test
	public void basicInfoShowsThePatient() throws Exception {
		Activity all = cell(logIn(), 0);
		shows(all, "陈静", "赵敏", "王强");
		String[][] people = { { "2", "姓        名：王强", "性        别：男", "出生年月：1958-03-20", "年        龄：68",
				"身  份  证：110101195803201234", "联系电话：13900000003", "联系地址：北京北京市朝阳区朝阳路12号", "邮        箱：wq@example.com",
				"从事职业：其他", "教育程度：高中" }, { "0", "姓        名：陈静", "性        别：女", "邮        箱：cj@example.com", "教育程度：硕士" } };
		for (String[] p : people) {
			Activity hub = openRow(all, Integer.parseInt(p[0]));
			// tv_name holds only the name, while p[1] carries the label before it, hence endsWith.
			waitFor(() -> p[1].endsWith(text(hub, R.id.tv_name)));
			click((AdapterView<?>) hub.findViewById(R.id.gv_look), 0);
			Activity info = Screens.next(5000);
			showsTexts(info, Arrays.copyOfRange(p, 1, p.length));
		}
	}

	/** The remark screen of the third patient, opened from the record hub reached from the full list. */
	private static Activity remarkScreen(Activity all) throws Exception {
		Activity hub = openRow(all, 2);
		// Waits for the header to load before opening the remark screen from search_button.
		waitFor(() -> text(hub, R.id.tv_name).length() > 0);
		hub.findViewById(R.id.search_button).performClick();
		return Screens.next(5000);
	}

	private static void setRemark(Activity setting, String remark) {
		((EditText) setting.findViewById(R.id.et_remark)).setText(remark);
		setting.findViewById(R.id.tv_topright).performClick();
	}

	@Test
	public void remarkNameShowsWhereTheNameIs() throws Exception {
		Activity all = cell(logIn(), 0);
		shows(all, "陈静", "赵敏", "王强");
		// Setting a remark twice keeps one row in remarks, updates the RongIM user cache, and
		// shows the remark in the list and on the hub in place of the name.
		for (String remark : new String[] { "王叔", "强哥" }) {
			Activity setting = remarkScreen(all);
			setRemark(setting, remark);
			waitFor(setting::isFinishing);
			assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
			assertEquals(remark, server.store().remark("1001", "2003"));
			waitFor(() -> RongIM.getInstance().getUserInfoFromCache("2003") != null
					&& remark.equals(RongIM.getInstance().getUserInfoFromCache("2003").getName()));
			list(all).pullDown();
			shows(all, "陈静", "赵敏", remark);
		}
		assertEquals(1, server.store().table("remarks").size());
		Activity again = openRow(all, 2);
		waitFor(() -> text(again, R.id.tv_name).equals("强哥"));
	}

	@Test
	public void anEmptyRemarkIsRefused() throws Exception {
		Activity all = cell(logIn(), 0);
		shows(all, "陈静", "赵敏", "王强");
		Activity setting = remarkScreen(all);
		// The field starts with the patient's name.
		assertEquals("王强", text(setting, R.id.et_remark));
		setRemark(setting, "");
		assertEquals("请输入备注名", ShadowToast.getTextOfLatestToast());
		Screens.run(300);
		assertFalse(setting.isFinishing());
		assertTrue(server.store().table("remarks").isEmpty());
	}

	@Test
	public void selfReportedCaseShowsItsGroups() throws Exception {
		Activity inpatients = cell(logIn(), 4);
		shows(inpatients, "赵敏", "小李");
		Activity hub = openRow(inpatients, 1);
		click((AdapterView<?>) hub.findViewById(R.id.gv_look), 1);
		Activity self = Screens.next(5000);
		assertEquals("患者自病例", Screens.title(self));
		// The second inpatient has self-reported groups. The first has none, so its list gets no
		// adapter at all.
		showsTexts(self, "生活习惯", "吸烟", "每天吸烟", "饮酒", "暂无信息录入", "既往病史", "糖尿病", "无");

		hub = openRow(inpatients, 0);
		click((AdapterView<?>) hub.findViewById(R.id.gv_look), 1);
		Activity none = Screens.next(5000);
		Screens.run(500);
		assertNull(((ExpandableListView) none.findViewById(R.id.expandablelist)).getExpandableListAdapter());
	}

	private static Activity groupScreen(MainActivity main) throws Exception {
		Activity groups = cell(main, 7);
		// Five tabs: four groups plus the management tab.
		waitFor(() -> ((AdapterView<?>) groups.findViewById(R.id.hl_listview)).getCount() == 5);
		shows(groups, "洋洋", "芳芳", "小李");
		return groups;
	}

	private static List<String> tabs(AdapterView<?> tabs) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
			names.add(text(tabs.getAdapter().getView(i, null, tabs), R.id.title));
		}
		return names;
	}

	@Test
	public void patientsByGroup() throws Exception {
		Activity groups = groupScreen(logIn());
		AdapterView<?> tabs = (AdapterView<?>) groups.findViewById(R.id.hl_listview);
		assertEquals(Arrays.asList("默认分组", "专享VIP", "我的亲友", "随访患者", "分组管理"), tabs(tabs));
		click(tabs, 3);
		shows(groups, "陈静");
		click(tabs, 1);
		shows(groups, "王强");
	}

	@Test
	public void moveAPatientToAnotherGroup() throws Exception {
		Activity groups = groupScreen(logIn());
		row(groups, 0).findViewById(R.id.iv_face).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("移动分组", shadowOf(dialog).getTitle().toString());
		// The move dialog lists only the groups, without the management tab.
		assertEquals(Arrays.asList("默认分组", "专享VIP", "我的亲友", "随访患者"), Arrays.asList(shadowOf(dialog).getItems()).stream().map(String::valueOf).toList());
		// Item 1 moves the first row, patient 2005, to group "2", and that group's tab then lists
		// the patient.
		shadowOf(dialog).clickOnItem(1);
		shows(groups, "芳芳", "小李");
		assertEquals("2", Store.str(patient(server.store(), "2005"), "group"));
		click((AdapterView<?>) groups.findViewById(R.id.hl_listview), 1);
		shows(groups, "洋洋", "王强");
	}

	private static Activity management(MainActivity main) throws Exception {
		Activity groups = groupScreen(main);
		click((AdapterView<?>) groups.findViewById(R.id.hl_listview), 4);
		Activity m = Screens.next(5000);
		// Five rows: the add row plus the four groups.
		waitFor(() -> ((AdapterView<?>) m.findViewById(R.id.listview)).getCount() == 5);
		return m;
	}

	private static List<String> rows(Activity m) {
		AdapterView<?> list = (AdapterView<?>) m.findViewById(R.id.listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_groups));
		}
		return names;
	}

	private static void addGroupDialog(Activity m, String name) throws Exception {
		click((AdapterView<?>) m.findViewById(R.id.listview), 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.run(100);
	}

	@Test
	public void createAGroup() throws Exception {
		Activity m = management(logIn());
		assertEquals("分组管理", Screens.title(m));
		addGroupDialog(m, "高血压随访");
		waitFor(() -> rows(m).size() == 6);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("添加分组", "默认分组", "专享VIP", "我的亲友", "随访患者", "高血压随访"), rows(m));
		// The new group is stored second, with id 5 and this doctor's id.
		JsonObject g = server.store().table("patient_groups").get(1);
		assertEquals(Arrays.asList("5", "1001", "高血压随访"), Arrays.asList(Store.str(g, "id"), Store.str(g, "doctor_id"), Store.str(g, "name")));
	}

	@Test
	public void theFirstGroupCanBeAddedWhenThereIsNone() throws Exception {
		Activity groups = groupScreen(logIn());
		// The groups route is made to return an empty list, so only the add row remains.
		server.route("/online/pcweb/doctor/getGroupsByDocId", req -> BackendServer.reply("1", "查询成功", new ArrayList<>()));
		click((AdapterView<?>) groups.findViewById(R.id.hl_listview), 4);
		Activity m = Screens.next(5000);
		waitFor(() -> ((AdapterView<?>) m.findViewById(R.id.listview)).getAdapter() != null);
		assertEquals(Arrays.asList("添加分组"), rows(m));
	}

	@Test
	public void aGroupNeedsAName() throws Exception {
		Activity m = management(logIn());
		addGroupDialog(m, "");
		assertEquals("请输入分组名称！", ShadowToast.getTextOfLatestToast());
		Screens.run(300);
		// The empty name is refused: 5 rows remain and the store keeps its one group.
		assertEquals(5, rows(m).size());
		assertEquals(1, server.store().table("patient_groups").size());
	}

	@Test
	public void deleteAGroup() throws Exception {
		Activity m = management(logIn());
		AdapterView<?> list = (AdapterView<?>) m.findViewById(R.id.listview);
		// Deleting row 1 fails with a toast, while deleting row 4 succeeds. Afterwards the store
		// holds no groups, and patient 2006 is in group "1".
		for (int position : new int[] { 1, 4 }) {
			list.getAdapter().getView(position, null, list).findViewById(R.id.tv_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> ShadowToast.showedToast(position == 1 ? "处理失败" : "删除成功"));
		}
		waitFor(() -> rows(m).size() == 4);
		assertEquals(Arrays.asList("添加分组", "默认分组", "专享VIP", "我的亲友"), rows(m));
		assertTrue(server.store().table("patient_groups").isEmpty());
		assertEquals("1", Store.str(patient(server.store(), "2006"), "group"));
	}
}
