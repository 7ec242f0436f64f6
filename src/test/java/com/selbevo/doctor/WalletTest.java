/*
 * Each test logs in as the seed doctor, opens a screen from the "me" or home tab, and works it the
 * way a user would. Every check is made twice: once on what the app shows and once on the rows of
 * the server's store. Answers from the server come in on background threads, so checks on shown
 * data go through waitFor, which keeps running the main looper until the condition holds. The
 * helpers below read views by id and read list rows by asking the adapter for fresh row views.
 */
package com.selbevo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selbevo.doctor.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Store;

/**
 * The wallet, subsidies, signing, the "me" tab's screens and logging out, from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends ServerTest {

	/**
	 * Logs in and opens the fourth tab inside the main screen, so the returned activity's parent
	 * is the MainActivity.
	 */
	private static Activity me() throws Exception {
		return Screens.openTab(logIn(), "myCenterTabSpec");
	}

	/** The view clicked, and the screen it starts opened. */
	private static Activity open(Activity from, int id) throws Exception {
		// Screens.follow returns null if the click started no activity, so a wrong id shows up
		// later as a NullPointerException.
		from.findViewById(id).performClick();
		return Screens.follow();
	}

	/**
	 * Builds a fresh cell view for that position and reports a click on it, with the position also
	 * passed as the item id. The grid's item listener then starts the next screen, which follow
	 * opens.
	 */
	private static Activity cell(Activity a, int id, int position) throws Exception {
		GridView grid = (GridView) a.findViewById(id);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return Screens.follow();
	}

	/** The rows a list shows (-1 before its first answer). */
	private static int count(Activity a) {
		// Returning -1 while no adapter is set keeps "no answer yet" apart from an answer with
		// zero rows, so a wait for a count cannot be satisfied too early.
		return list(a).getAdapter() == null ? -1 : list(a).getAdapter().getCount();
	}

	private static GridView list(Activity a) {
		return ((PullToRefreshGridView) a.findViewById(R.id.gv_list)).getRefreshableView();
	}

	/** The texts of a list's row, as the adapter draws it. */
	private static List<String> row(AdapterView<?> list, int position) {
		// The row view is built with no recycled view, so it always shows that position's data as
		// the adapter binds it.
		List<String> texts = new ArrayList<String>();
		collect(list.getAdapter().getView(position, null, list), texts);
		return texts;
	}

	/**
	 * Joins the texts of every row in adapter order; waits compare these joined lists both by size
	 * and by content.
	 */
	private static List<String> items(AdapterView<?> list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.addAll(row(list, i));
		}
		return texts;
	}

	/**
	 * Checks the visibility flag rather than isShown, because a row made by getView is never
	 * attached to a window and isShown would reject it. Unlike Screens.texts, empty text views are
	 * kept, so an exact row comparison also counts blank fields.
	 */
	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private JsonObject stored(String table, String id) {
		return server.store().find(table, id);
	}

	private List<JsonObject> table(String name) {
		return server.store().table(name);
	}

	/**
	 * Takes the newest row in the stored order; an empty table makes get(-1) throw.
	 */
	private JsonObject last(String table) {
		return table(table).get(table(table).size() - 1);
	}


	/**
	 * Withdraws from a balance of 1200.00. An empty amount is refused, 1500 is refused as more
	 * than the balance, and "." is refused like an empty amount, and none of these may open the
	 * confirm dialog. Confirming 200 leaves 1000.00 in the store and adds a ledger row of type 5
	 * with sk_state 1. Opening the wallet again has to show the new balance fetched from the
	 * server.
	 */
	@Test
	public void walletShowsTheBalanceAndAWithdrawalLowersIt() throws Exception {
		Activity me = me();
		Activity wallet = open(me, R.id.ll_mywallet);
		waitFor(() -> text(wallet, R.id.tv_balance).equals("1200.00"));
		Activity get = open(wallet, R.id.tv_getmoney);
		assertTrue(text(get, R.id.tv_cardno).endsWith("6222020200112233445"));
		click(get, R.id.tv_confirm);
		assertEquals("\u8bf7\u8f93\u5165\u91d1\u989d", toast());
		type(get, R.id.et_money, "1500");
		click(get, R.id.tv_confirm);
		assertEquals("\u8f93\u5165\u91d1\u989d\u5927\u4e8e\u53ef\u7528\u4f59\u989d", toast());
		type(get, R.id.et_money, ".");
		click(get, R.id.tv_confirm);
		assertEquals("\u8bf7\u8f93\u5165\u91d1\u989d", toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		type(get, R.id.et_money, "200");
		click(get, R.id.tv_confirm);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(get::isFinishing);
		assertEquals("1000.00", Store.str(stored("doctor_infos", "1001"), "balance"));
		assertEquals("5", Store.str(last("wallet_details"), "type"));
		assertEquals("1", Store.str(last("wallet_details"), "sk_state"));
		Activity again = open(me, R.id.ll_mywallet);
		waitFor(() -> text(again, R.id.tv_balance).equals("1000.00"));
	}

	/**
	 * Eight copies of ledger row 2 are added before login. The test expects ten rows on the first
	 * page and twelve after one pull-up, so the ledger then holds twelve rows. Row 8 must be a
	 * withdrawal of 100.00 and row 11 the oldest signing entry, which shows that the newest rows
	 * come first.
	 */
	@Test
	public void detailsListTheLedgerNewestFirstPageByPage() throws Exception {
		for (int i = 0; i < 8; i++) {
			table("wallet_details").add(stored("wallet_details", "2").deepCopy());
		}
		Activity details = open(open(me(), R.id.ll_mywallet), R.id.tv_topright);
		assertEquals("收支明细", Screens.title(details));
		waitFor(() -> count(details) == 10);
		GridView list = list(details);
		assertTrue(row(list, 8).containsAll(List.of("提现", "2026-03-10 11:20:00", "余额：1200.00", "-100.00")));
		assertTrue(row(list, 9).containsAll(List.of("补贴", "+800.00")));
		((PullToRefreshGridView) details.findViewById(R.id.gv_list)).pullUp();
		waitFor(() -> count(details) == 12);
		assertTrue(row(list, 11).containsAll(List.of("签约", "+300.00", "余额：300.00")));
	}

	/**
	 * Opens the signing requests from home cell 1, taps the second row's avatar to open that
	 * patient's page, and picks cell 8 there. The transaction list must show only the single
	 * consultation row of 200.00 that belongs to this patient.
	 */
	@Test
	public void aPatientsTransactionsAreOnlyHis() throws Exception {
		Activity contracts = cell(Screens.openTab(logIn(), "patientSerchTabSpec"), R.id.gv_home_first, 1);
		waitFor(() -> count(contracts) == 2);
		list(contracts).getAdapter().getView(1, null, list(contracts)).findViewById(R.id.iv_uimg).performClick();
		Activity details = cell(Screens.follow(), R.id.gv_look, 8);
		assertEquals("交易记录", Screens.title(details));
		waitFor(() -> count(details) == 1);
		assertTrue(row(list(details), 0).containsAll(List.of("会诊", "+200.00")));
	}

	/**
	 * Subsidy 2 is moved to thaw in 15 days, so its transfer is refused with a toast while subsidy
	 * 1, with zero days left, can be transferred. After the transfer subsidy 1 is gone from the
	 * store, one row remains, and the new ledger row carries 150.00. The wallet then shows 1200.00
	 * + 150.00 = 1350.00.
	 */
	@Test
	public void aThawedSubsidyMovesIntoTheWallet() throws Exception {
		stored("subsidies", "2").addProperty("thaw_date", LocalDate.now().plusDays(15).toString());
		Activity me = me();
		Activity subsidies = open(open(me, R.id.ll_mywallet), R.id.tv_subsidy);
		waitFor(() -> count(subsidies) == 2);
		GridView list = list(subsidies);
		assertTrue(row(list, 0).contains("2026-10-01（冻结剩余0天）"));
		assertTrue(row(list, 1).contains("2026-12-01（冻结剩余15天）"));
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_transfer).performClick();
		assertEquals("冻结期限未到，不能转出", toast());

		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_transfer).performClick();
		waitFor(() -> "转出成功".equals(toast()) && count(subsidies) == 1);
		assertTrue(row(list, 0).contains("+80.00"));
		assertNull(stored("subsidies", "1"));
		assertEquals("150.00", Store.str(last("wallet_details"), "sn_cost"));
		Activity wallet = open(me, R.id.ll_mywallet);
		waitFor(() -> text(wallet, R.id.tv_balance).equals("1350.00"));
	}

	@Test
	public void signingRequestsAreAgreedOrRefused() throws Exception {
		// Giving patient 2001 a photo makes the first request row carry a picture and the second
		// none, which is the case recycledRowLeavesNoPicture needs.
		stored("patients", "2001").addProperty("photo", "slide1.png");
		Activity contracts = cell(Screens.openTab(logIn(), "patientSerchTabSpec"), R.id.gv_home_first, 1);
		waitFor(() -> count(contracts) == 2);
		GridView list = list(contracts);
		recycledRowLeavesNoPicture(list, 0, 1, R.id.iv_uimg);
		assertEquals(List.of("李华", "30天100元", "2026-12-10", "同意", "拒绝"), row(list, 0));
		// Agreeing keeps both rows in the list but swaps the two buttons for a status text. It
		// sets request 1 to status 1, and adds the 100-yuan price to the balance: 1200.00 + 100.00
		// = 1300.00. Refusing sets request 2 to status 2.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_agree).performClick();
		waitFor(() -> "已同意".equals(toast()) && count(contracts) == 2);
		assertEquals(List.of("李华", "30天100元", "2026-12-10", "已同意"), row(list, 0));
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_refuse).performClick();
		waitFor(() -> "已拒绝".equals(toast()) && count(contracts) == 2);
		assertTrue(row(list, 1).contains("已拒绝"));

		assertEquals("1", Store.str(stored("sign_requests", "1"), "status"));
		assertEquals("2", Store.str(stored("sign_requests", "2"), "status"));
		assertEquals("0", Store.str(stored("patients", "2001"), "is_sign"));
		assertEquals("1300.00", Store.str(stored("doctor_infos", "1001"), "balance"));
		assertEquals("2001", Store.str(last("wallet_details"), "pid"));
	}

	/**
	 * Ten copies of request 2 make twelve requests, so the first page shows ten. The pull-up is
	 * sent through an unreachable proxy port first, and then normally, and the list must end up
	 * with all twelve rows.
	 */
	@Test
	public void aPageOfSigningRequestsThatFailedIsAskedForAgain() throws Exception {
		copies("sign_requests", "2", 10);
		Activity contracts = cell(Screens.openTab(logIn(), "patientSerchTabSpec"), R.id.gv_home_first, 1);
		waitFor(() -> count(contracts) == 10);
		pullUpFailsThenLoads((PullToRefreshGridView) contracts.findViewById(R.id.gv_list), 12);
	}

	/**
	 * Starting from two seeded prices, a submit with no day count is refused, then 90 days for 300
	 * and 30 days for 120 are added. The expected order is that of the texts compared as strings,
	 * 30 before 365 before 90, and the same three entries must appear in the add-patient screen's
	 * fee spinner.
	 */
	@Test
	public void theSigningPriceSetIsOfferedWhenAddingAPatient() throws Exception {
		Activity me = me();
		Activity costs = open(me, R.id.ll_contract_cost);
		AdapterView<?> shown = (AdapterView<?>) costs.findViewById(R.id.lv_cost);
		waitFor(() -> items(shown).size() == 2);
		click(costs, R.id.tv_submit);
		assertEquals("请输入签约天数", toast());
		type(costs, R.id.et_day, "90");
		type(costs, R.id.et_cost, "300");
		click(costs, R.id.tv_submit);
		waitFor(() -> items(shown).contains("90天300元"));
		type(costs, R.id.et_day, "30");
		type(costs, R.id.et_cost, "120");
		click(costs, R.id.tv_submit);
		waitFor(() -> items(shown).contains("30天120元"));
		assertEquals(List.of("30天120元", "365天1000元", "90天300元"), items(shown));
		assertEquals(3, table("contract_costs").size());

		// openTab made the main screen the parent of "me", so getParent reaches it for opening the
		// home tab.
		Activity patients = cell(Screens.openTab((MainActivity) me.getParent(), "patientSerchTabSpec"), R.id.gv_home_first, 0);
		Spinner fee = (Spinner) open(patients, R.id.iv_topright).findViewById(R.id.sp_contract_fei);
		waitFor(() -> fee.getAdapter() != null);
		assertEquals(List.of("30天120元", "365天1000元", "90天300元"), items(fee));
	}

	@Test
	public void myQrCodeReadsAsMyPage() throws Exception {
		Activity qr = open(me(), R.id.iv_two_dimention);
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_2dimention)).getDrawable()).getBitmap();
		// The bitmap is copied into a larger white page with a margin of m = 20 pixels on each
		// side, so the reader finds the blank border it needs around the code. For a 200×200
		// bitmap the page is 240×240 with a stride of 240, and the first pixel lands at offset
		// 20·240 + 20 = 4820.
		int w = b.getWidth(), h = b.getHeight(), m = 20;
		int[] page = new int[(w + 2 * m) * (h + 2 * m)];
		Arrays.fill(page, 0xffffffff);
		b.getPixels(page, m * (w + 2 * m) + m, w + 2 * m, 0, 0, w, h);
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w + 2 * m, h + 2 * m, page)))).getText();
		assertEquals("http://www.doctor-app.example/other/docter_info.html?id=1001", text);
	}

	/**
	 * Checks the shown details, then edits them. An empty specialty is refused; after that the
	 * specialty, card number, title (position 3) and first department (position 1) are changed.
	 * The store must then hold the new title and both departments, and the details screen must
	 * show the new values.
	 */
	@Test
	public void myDetailsShowAndTheirChangesAreKept() throws Exception {
		Activity me = me();
		Activity infos = open(me, R.id.ll_mycount);
		waitFor(() -> Screens.texts(infos).containsAll(List.of("姓        名：王明", "用  户  名：doctor", "银行卡号：6222020200112233445",
				"二级科室：心血管内科", "职        称：主治医师")));
		Activity change = open(infos, R.id.tv_change);
		Spinner first = (Spinner) change.findViewById(R.id.sp_firstpart);
		waitFor(() -> first.getAdapter() != null);
		assertEquals("内科", first.getSelectedItem());
		type(change, R.id.et_profession, "");
		click(change, R.id.tv_save);
		assertEquals("专业特长不能为空！", toast());

		type(change, R.id.et_profession, "糖尿病合并高血压");
		type(change, R.id.et_cardno, "6222000011112222");
		((Spinner) change.findViewById(R.id.sp_positiontitle)).setSelection(3);
		first.setSelection(1);
		// The spinner's selection reaches its listener through the main looper, so the looper runs
		// before saving, letting the change of first department take effect first.
		Screens.run(300);
		click(change, R.id.tv_save);
		waitFor(change::isFinishing);
		JsonObject info = stored("doctor_infos", "1001");
		assertEquals("副主任医师", Store.str(info, "dep_title"));
		assertEquals("外科", Store.str(info, "first_department"));
		assertEquals("普外科", Store.str(info, "second_department"));
		Activity again = open(me, R.id.ll_mycount);
		waitFor(() -> Screens.texts(again).containsAll(List.of("专业特长：糖尿病合并高血压", "银行卡号：6222000011112222",
				"职        称：副主任医师")));

		// Opened with an Intent that carries no extras, the edit screen still selects the same
		// first department once its list arrives.
		Activity blank = Screens.open(new Intent(me, MyInfosChangeActivity.class));
		Spinner none = (Spinner) blank.findViewById(R.id.sp_firstpart);
		waitFor(() -> none.getAdapter() != null);
		assertEquals("内科", none.getSelectedItem());
	}

	/** A picture of the device chosen for the view: picked, cropped, uploaded. */
	private static void photo(Activity a, int id, File picture) throws Exception {
		a.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		ArrayList<String> paths = new ArrayList<String>(List.of(picture.getPath()));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
		Intent cropping = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity crop = Screens.open(cropping);
		crop.findViewById(R.id.tv_confirm).performClick();
		int toasts = ShadowToast.shownToastCount();
		shadowOf(a).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("上传成功！", toast());
	}

	/**
	 * The submit is refused until a name is given, then refused for a ten-character card number,
	 * then refused for a missing certificate once an eighteen-character number is typed. The
	 * camera path is also checked: after the screen is recreated, it still goes on to cropping.
	 * With all four photos uploaded the submit closes the screen and sets a_status to 2. Every
	 * name in the certification's imgurl and certificate fields, which are joined by "|", must be
	 * a stored upload.
	 */
	@Test
	public void realNameAuthenticationSendsFourPhotosForReview() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity auth = open(me(), R.id.ll_nameauthor);
		click(auth, R.id.bt_submit);
		assertEquals("请输入姓名", toast());
		type(auth, R.id.et_name, "王明");
		type(auth, R.id.et_cardno, "1101011980");
		click(auth, R.id.bt_submit);
		assertEquals("身份证号码格式不正确！", toast());
		type(auth, R.id.et_cardno, "110101198001011234");
		click(auth, R.id.bt_submit);
		assertEquals("请上传执业医师资格证书", toast());
		auth.findViewById(R.id.iv_certificates).performClick();
		assertEquals(CropImageActivity.class.getName(), shadowOf(photoAfterRecreation(auth)).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// A blank 40×30 PNG in the cache directory stands in for the picture chosen on the device.
		File picture = new File(auth.getCacheDir(), "paper.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		for (int id : new int[] { R.id.iv_certificates, R.id.iv_sfz_front, R.id.iv_sfz_other, R.id.iv_sfz_hand }) {
			photo(auth, id, picture);
		}
		click(auth, R.id.bt_submit);
		waitFor(auth::isFinishing);
		assertEquals("提交成功", toast());
		assertEquals("2", Store.str(server.store().doctorById("1001"), "a_status"));
		JsonObject c = last("certifications");
		assertEquals("110101198001011234", Store.str(c, "cardno"));
		for (String name : (Store.str(c, "imgurl") + "|" + Store.str(c, "certificate")).split("\\|")) {
			assertTrue(server.store().uploadedFile(name) != null);
		}
	}

	/**
	 * The spinner offers four types, and submitting without a chosen type is refused. Choosing
	 * position 2 stores type_id 2, together with the user id 1001, u_type 1 and the typed content.
	 */
	@Test
	public void feedbackIsSentWithItsType() throws Exception {
		Activity feedback = open(me(), R.id.ll_feedback);
		Spinner kinds = (Spinner) feedback.findViewById(R.id.sp_feedback_type);
		waitFor(() -> kinds.getAdapter() != null);
		assertEquals(4, kinds.getAdapter().getCount());
		type(feedback, R.id.et_feedback_content, "列表加载较慢");
		click(feedback, R.id.tv_submit);
		assertEquals("\u8bf7\u9009\u62e9\u53cd\u9988\u7c7b\u578b", toast());
		kinds.setSelection(2);
		Screens.run(300);
		click(feedback, R.id.tv_submit);
		waitFor(feedback::isFinishing);
		assertEquals("\u63d0\u4ea4\u6210\u529f", toast());
		JsonObject f = last("suggestions");
		assertEquals(List.of("2", "1001", "1", "列表加载较慢"),
				List.of(Store.str(f, "type_id"), Store.str(f, "user_id"), Store.str(f, "u_type"), Store.str(f, "content")));
	}

	@Test
	public void contactUsShowsHowToReachUs() throws Exception {
		Activity contact = open(me(), R.id.ll_contact_us);
		assertEquals("联系我们", Screens.title(contact));
		assertTrue(Screens.texts(contact).contains("客服电话：400 123 4567"));
	}

	/**
	 * Confirming logout has to reach the login screen, finish "me", clear the saved token to an
	 * empty string, and make the server no longer map the old token to a user.
	 */
	@Test
	public void logoutEndsTheSessionOnBothSides() throws Exception {
		Activity me = me();
		String token = SPUtil.getStringValue(me, "token");
		assertEquals("1001", server.store().uidForToken(token));
		me.findViewById(R.id.bt_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.next(10000) instanceof LoginActivity);
		assertTrue(me.isFinishing());
		assertEquals("", SPUtil.getStringValue(me, "token"));
		assertNull(server.store().uidForToken(token));
	}
}
