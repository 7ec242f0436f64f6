/*
 * Robolectric tests that drive the account screens against the backend server held by ServerTest.
 * They click views, then check toasts, started intents and the rows the server stored. Helpers
 * chain the screens: fromStart reaches the login page, logInAs and stepTwo move on from it, and
 * answer clears earlier toasts before a click so that only that click's reply is read. Media is
 * registered under the media store authority, so picture can write a real image file and list it
 * for the picker and avatar tests. giveBack hands an opened activity's result to its caller
 * explicitly.
 */
package com.selbevo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbevo.doctor.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.Store;

/**
 * Forgotten password, registration and its agreement, the review screen,
 * my profile, avatar, user guide, password change, the update check by hand and the photo picker.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

	/** The device's media store: the pictures registered in it, newest first. */
	public static class Media extends ContentProvider {
		/**
		 * Keeps every inserted row in memory for the provider's lifetime. query ignores the
		 * selection and order arguments and applies only the projection.
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The returned uri ends with the new row count, so the first picture gets id 1 and the
			// second gets id 2.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<ContentValues> sorted = new ArrayList<ContentValues>(rows);
			// Sorts a copy by DATE_ADDED, newest first. Pictures added at 100, 300 and 200 come
			// out as 300, 200, 100. Every row must carry DATE_ADDED, because getAsLong returns
			// null otherwise and unboxing it throws.
			sorted.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_ADDED), a.getAsLong(MediaStore.Images.Media.DATE_ADDED)));
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues v : sorted) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					// Columns follow the caller's projection. A column the row lacks comes out as
					// null from ContentValues.get.
					row[i] = v.get(projection[i]);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes and updates change nothing and report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static Activity fromStart() throws Exception {
		// Builds StartActivity through its full lifecycle. The screen it moves on to is what the
		// callers use as the login page.
		Robolectric.buildActivity(StartActivity.class).setup();
		return Screens.next(5000);
	}

	private static Activity logInAs(Activity login, String user, String password) throws Exception {
		// Fills both fields before clicking login. Callers check that the next screen is
		// MainActivity to tell that the login succeeded.
		type(login, R.id.et_username, user);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.login_getin).performClick();
		return Screens.next(5000);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) throws Exception {
		// After the click, Screens.run(300) lets the click's handlers update views before anything
		// is read.
		a.findViewById(id).performClick();
		Screens.run(300);
	}

	/** Clicks and waits for the toast that tells the outcome. */
	private static String answer(Activity a, int id) throws Exception {
		// The reset comes first so that a toast left over from an earlier step is not taken as
		// this click's reply. waitFor then holds until a new toast exists.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> toast() != null);
		return toast();
	}

	/** Chooses the row of a spinner once its list has arrived. */
	private static void select(Activity a, int id, int position) throws Exception {
		Spinner spinner = a.findViewById(id);
		// The spinner's rows arrive later, so this waits until the adapter holds more than
		// position rows; selecting row 1 needs at least 2.
		waitFor(() -> spinner.getCount() > position);
		spinner.setSelection(position);
		Screens.run(300);
	}

	private static void tap(AdapterView<?> list, int position) throws Exception {
		// performItemClick needs a row view, so a fresh one is built from the adapter, and the
		// position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Screens.run(200);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity the app started last, as its Intent. */
	private static Intent started() {
		// getNextStartedActivity removes the intent it returns from the queue. Each call therefore
		// gives the next start, or null once none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The result the opened activity gave, handed back to the caller that started it. */
	private static void giveBack(Activity caller, Intent request, Activity opened) throws Exception {
		// Delivers the opened activity's result code and data to the caller as the reply to
		// request, which must be the intent the caller started.
		shadowOf(caller).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		Screens.run(300);
	}

	private String sentCode(String mobile) {
		// Returns the code of the first sms_codes row whose mobile matches exactly, or null if no
		// code went to that number. Callers pass the number without spaces, even when it was typed
		// spaced.
		for (JsonObject row : server.store().table("sms_codes")) {
			if (mobile.equals(Store.str(row, "mobile"))) {
				return Store.str(row, "code");
			}
		}
		return null;
	}

	private static void mediaStore() {
		// Routes image queries to Media and marks external storage as mounted, which the picker
		// and avatar flows check.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A picture written on the device and registered in its media store. */
	private static String picture(String folder, String name, long added) throws Exception {
		// Writes a real 60x40 PNG so the file exists and decodes. It then registers the path,
		// type, folder and added time. The folder's last segment becomes the album name, for
		// example Camera for DCIM/Camera.
		File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, file.getPath());
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		v.put(MediaStore.Images.Media.DATE_ADDED, added);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return file.getPath();
	}

	/** From the login screen to step 2 with the hospital and department typed by hand. */
	private static RegistStep2Activity stepTwo(Activity login) throws Exception {
		// The hospital and first department are typed by hand instead of picked from spinners,
		// which is enough for step 1 to submit.
		login.findViewById(R.id.get_account).performClick();
		Activity step1 = Screens.next(1000);
		type(step1, R.id.et_hospital_name, "城南社区卫生服务中心");
		type(step1, R.id.et_first_department, "全科");
		step1.findViewById(R.id.bt_submit).performClick();
		return (RegistStep2Activity) Screens.next(1000);
	}

	@Test
	public void forgottenPasswordIsResetBySmsAndTheNewOneLogsIn() throws Exception {
		Activity login = fromStart();
		login.findViewById(R.id.get_password).performClick();
		Activity reset = Screens.next(1000);
		// The phone is typed with spaces but looked up without them, and the toast must show
		// exactly the code the server stored.
		type(reset, R.id.phone_num_pwd, "138 0000 0001");
		String told = answer(reset, R.id.get_code);
		String code = sentCode("13800000001");
		assertEquals("验证码已发送：" + code, told);
		type(reset, R.id.code, code);
		type(reset, R.id.find_password, "newpass88");
		type(reset, R.id.find_password_again, "newpass88");
		assertEquals("密码重置成功", answer(reset, R.id.submit));
		assertTrue(reset.isFinishing());
		// The stored hash now matches the MD5 of the new password, and logging in with it reaches
		// MainActivity.
		assertTrue(Store.passwordMatches(server.store().doctorById("1001"), Store.md5("newpass88")));
		assertTrue(logInAs(login, "doctor", "newpass88") instanceof MainActivity);
	}

	@Test
	public void passwordResetChecksThePhoneAndTheCode() throws Exception {
		// Built directly, with no login. The checks go empty phone, then unknown number, then
		// wrong code, and the stored password stays unchanged.
		Activity reset = Robolectric.buildActivity(MineFPwdActivity.class).setup().get();
		assertEquals("请输入手机号", answer(reset, R.id.get_code));
		type(reset, R.id.phone_num_pwd, "13999999999");
		assertEquals("该手机号未注册", answer(reset, R.id.get_code));
		type(reset, R.id.phone_num_pwd, "13800000001");
		// A code is requested first, so the later failure comes from the code mismatch and not
		// from a missing request.
		answer(reset, R.id.get_code);
		type(reset, R.id.code, "000000");
		type(reset, R.id.find_password, "newpass88");
		type(reset, R.id.find_password_again, "newpass88");
		assertEquals("验证码错误", answer(reset, R.id.submit));
		assertTrue(Store.passwordMatches(server.store().doctorById("1001"), Store.md5("123456")));
	}

	@Test
	public void registrationInTwoStepsStoresTheDoctorWhoCanThenLogIn() throws Exception {
		Activity login = fromStart();
		login.findViewById(R.id.get_account).performClick();
		Activity step1 = Screens.next(1000);
		// The choices follow the form's order: area after city, hospitals after the search click,
		// second department after first. select waits each time until the row exists.
		select(step1, R.id.sp_city, 1);
		select(step1, R.id.sp_area, 1);
		click(step1, R.id.tv_search_hospital);
		select(step1, R.id.sp_hospital, 1);
		select(step1, R.id.sp_firstpart, 1);
		select(step1, R.id.sp_secondpart, 2);
		select(step1, R.id.sp_positiontitle, 2);
		type(step1, R.id.et_strongpoint, "高血压");

		// the certificate photo from the camera, cropped and uploaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		step1.findViewById(R.id.iv_certificates).performClick();
		// Item 1 of the chooser starts the camera. The test writes an image to the EXTRA_OUTPUT
		// file itself before returning RESULT_OK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = started();
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", new File(shot.getPath()));
		shadowOf(step1).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera result opens a crop screen. Its confirm sets the result that giveBack hands
		// to step 1, which then uploads the image and toasts.
		Intent cropping = started();
		Activity crop = Screens.open(cropping);
		crop.findViewById(R.id.tv_confirm).performClick();
		giveBack(step1, cropping, crop);
		waitFor(() -> "上传成功！".equals(toast()));

		step1.findViewById(R.id.bt_submit).performClick();
		// peek leaves the intent queued, so Screens.next can still open step 2, while toStep2 is
		// kept to return step 2's result to step 1 later.
		Intent toStep2 = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity step2 = Screens.next(1000);
		select(step2, R.id.sp_area, 1);
		type(step2, R.id.et_phone, "17712345678");
		answer(step2, R.id.bt_getcode);
		type(step2, R.id.et_code, sentCode("17712345678"));
		type(step2, R.id.et_username, "zhangwei");
		type(step2, R.id.et_password, "zhangwei1");
		type(step2, R.id.et_password_again, "zhangwei1");
		type(step2, R.id.et_realname, "张伟");
		type(step2, R.id.et_card_num, "110101198001010011");
		type(step2, R.id.et_detailAddress, "和平街1号");
		((CheckBox) step2.findViewById(R.id.cb_protocol)).setChecked(true);
		assertEquals("注册成功，请等待管理员审核通过后登陆！", answer(step2, R.id.bt_submit));
		// Returning step 2's result makes step 1 finish itself.
		giveBack(step1, toStep2, step2);
		assertTrue(step1.isFinishing());

		// The stored row reflects the spinner positions chosen above. The address is the region
		// names and the typed detail joined with no separator.
		JsonObject d = server.store().doctorByLogin("17712345678");
		assertEquals("zhangwei", Store.str(d, "username"));
		assertEquals("1", Store.str(d, "hospital_id"));
		assertEquals("市第一人民医院", Store.str(d, "hospital_name"));
		assertEquals("内科", Store.str(d, "first_department"));
		assertEquals("神经内科", Store.str(d, "second_department"));
		assertEquals("主治医师", Store.str(d, "dep_title"));
		assertEquals("北京北京市西城区和平街1号", Store.str(d, "address"));
		assertNotNull(server.store().uploadedFile(Store.str(d, "certificates")));
		assertTrue(Store.passwordMatches(d, Store.md5("zhangwei1")));

		MainActivity main = (MainActivity) logInAs(login, "17712345678", "zhangwei1");
		List<String> me = Screens.texts(Screens.openTab(main, "myCenterTabSpec"));
		// Status labels end in a space, so the expected strings keep it. Passing me.toString() as
		// the message shows every text on failure.
		assertTrue(me.toString(), me.containsAll(Arrays.asList("张伟", "市第一人民医院", "未认证 ")));
	}

	@Test
	public void registrationChecksItsFieldsAndTheCode() throws Exception {
		Activity login = fromStart();
		login.findViewById(R.id.get_account).performClick();
		Activity step1 = Screens.next(1000);
		// An empty step 1 only toasts. It is finished by hand so that stepTwo can start again from
		// the login page.
		assertEquals("请选择（或输入）所属医院名称！", answer(step1, R.id.bt_submit));
		step1.finish();

		RegistStep2Activity step2 = stepTwo(login);
		// The phone is checked for format first, then for being registered already. The third
		// number passes both checks.
		type(step2, R.id.et_phone, "12345");
		assertEquals("手机号码格式不正确", answer(step2, R.id.bt_getcode));
		type(step2, R.id.et_phone, "13800000001");
		assertEquals("该手机号已注册", answer(step2, R.id.bt_getcode));
		type(step2, R.id.et_phone, "15912345678");
		type(step2, R.id.et_code, "1");
		type(step2, R.id.et_password, "lisi1234");
		type(step2, R.id.et_password_again, "lisi1234");
		type(step2, R.id.et_realname, "李四");
		// With the agreement unchecked, submission stops there. Once it is checked, the
		// never-requested code fails, and no doctor is stored for that number.
		assertEquals("请同意医生注册服务协议！", answer(step2, R.id.bt_submit));
		((CheckBox) step2.findViewById(R.id.cb_protocol)).setChecked(true);
		assertEquals("验证码错误", answer(step2, R.id.bt_submit));
		assertNull(server.store().doctorByLogin("15912345678"));
	}

	@Test
	public void registrationAgreementOpensFromStepTwo() throws Exception {
		RegistStep2Activity step2 = stepTwo(fromStart());
		step2.findViewById(R.id.tv_zhucexieyi).performClick();
		Activity agreement = Screens.next(1000);
		assertTrue(agreement instanceof AboutUsActivity);
		assertEquals("注册协议", Screens.title(agreement));
	}

	@Test
	public void accountUnderReviewReachesTheReviewScreenWhichCallsTheHotline() throws Exception {
		// Setting a_status to 2 before login puts the profile in the under-review state. Clicking
		// the name area toasts and opens AuditingActivity, whose hotline item starts an
		// ACTION_CALL with a tel: uri.
		server.store().doctorById("1101").addProperty("a_status", "2");
		Activity me = Screens.openTab((MainActivity) logInAs(fromStart(), "doctor2", "123456"), "myCenterTabSpec");
		assertEquals("正在审核中", answer(me, R.id.ll_nameauthor));
		Activity auditing = Screens.follow();
		assertTrue(auditing instanceof AuditingActivity);
		assertEquals("审核中", Screens.title(auditing));
		auditing.findViewById(R.id.ll_calling).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400 123 4567", call.getData().toString());
	}

	@Test
	public void myCenterShowsMyProfileSummary() throws Exception {
		List<String> me = Screens.texts(Screens.openTab(logIn(), "myCenterTabSpec"));
		assertTrue(me.toString(), me.containsAll(Arrays.asList("王明", "市第一人民医院", "已认证 ", "版本更新  v 1.0")));
	}

	@Test
	public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
		mediaStore();
		// One picture must exist before the picker opens, because position 0 is tapped.
		picture("DCIM/Camera", "face.png", 100);
		Activity me = Screens.openTab(logIn(), "myCenterTabSpec");
		me.findViewById(R.id.iv_head).performClick();
		// Here item 0 of the chooser opens the picker, unlike item 1, which opened the camera
		// during registration.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent picking = started();
		Activity picker = Screens.open(picking);
		Screens.run(300);
		tap((AdapterView<?>) picker.findViewById(R.id.gv_photo), 0);
		giveBack(me, picking, picker);
		Intent cropping = started();
		Activity crop = Screens.open(cropping);
		crop.findViewById(R.id.tv_confirm).performClick();
		giveBack(me, cropping, crop);
		waitFor(() -> "上传成功！".equals(toast()));

		// The upload's file name is stored on the doctor row. Its URL is also saved locally under
		// avatarurl, and the head view gets a drawable once the image loads.
		String img = Store.str(server.store().doctorById("1001"), "img");
		assertNotNull(server.store().uploadedFile(img));
		assertEquals(Store.fileUrl(img), SPUtil.getStringValue(me, "avatarurl"));
		ImageView head = me.findViewById(R.id.iv_head);
		waitFor(() -> head.getDrawable() != null);
	}

	@Test
	public void avatarNeedsTheSdCard() throws Exception {
		// With storage removed, the click only toasts and opens no chooser dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity me = Screens.openTab(logIn(), "myCenterTabSpec");
		me.findViewById(R.id.iv_head).performClick();
		assertEquals("sd卡不可用", toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void userGuideOpensFromMyCenter() throws Exception {
		Activity me = Screens.openTab(logIn(), "myCenterTabSpec");
		me.findViewById(R.id.ll_welcome).performClick();
		Activity guide = Screens.next(1000);
		assertTrue(guide instanceof AboutUsActivity);
		assertEquals("使用介绍", Screens.title(guide));
	}

	@Test
	public void changedPasswordIsStored() throws Exception {
		Activity me = Screens.openTab(logIn(), "myCenterTabSpec");
		me.findViewById(R.id.ll_changepwd).performClick();
		Activity change = Screens.next(1000);
		type(change, R.id.et_old_pwd, "123456");
		type(change, R.id.et_new_pwd, "abcd1234");
		type(change, R.id.et_again_pwd, "abcd1234");
		// The old password must match the stored one, and both new entries must agree.
		assertEquals("修改成功", answer(change, R.id.bt_submit));
		assertTrue(change.isFinishing());
		assertTrue(Store.passwordMatches(server.store().doctorById("1001"), Store.md5("abcd1234")));
	}

	@Test
	public void passwordChangeChecksLengthAndTheOldPassword() throws Exception {
		logIn();
		// Built directly after logIn rather than opened from the tab.
		Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(change, R.id.et_old_pwd, "123456");
		type(change, R.id.et_new_pwd, "abc");
		type(change, R.id.et_again_pwd, "abc");
		// Six characters is the minimum, and abc has three.
		assertEquals("密码不能少于6位！", answer(change, R.id.bt_submit));
		type(change, R.id.et_old_pwd, "wrong-one");
		type(change, R.id.et_new_pwd, "abcd1234");
		type(change, R.id.et_again_pwd, "abcd1234");
		assertEquals("原密码错误", answer(change, R.id.bt_submit));
		// A failed change keeps the screen open and leaves the stored hash unchanged.
		assertFalse(change.isFinishing());
		assertTrue(Store.passwordMatches(server.store().doctorById("1001"), Store.md5("123456")));
	}

	@Test
	public void updateCheckByHandSaysLatestOrOpensTheUpdatePage() throws Exception {
		Activity me = Screens.openTab(logIn(), "myCenterTabSpec");
		// With the current version, the manual check only toasts and starts nothing.
		assertEquals("已经是最新版本啦！", answer(me, R.id.ll_update));
		assertNull(started());

		// a newer version is offered at the start too: closed there, then asked for by hand; each version shows its own text
		Activity update = updatePage(offerVersion(2, "2.0版本：血压报告可打印"));
		assertTrue(update instanceof AboutUsActivity);
		assertEquals("版本更新", Screens.title(update));
		assertTrue(updateText(update).contains("2.0版本：血压报告可打印"));
		assertTrue(updateText(updatePage(offerVersion(3, "3.0版本：会诊报告可导出"))).contains("3.0版本：会诊报告可导出"));
	}

	/** The server started again offering the given version; the app from its start to the "me" tab. */
	private Activity offerVersion(int code, String info) throws Exception {
		// Replaces the running server with one built from the seed resource, with the first
		// version entry's code and info overwritten. It starts on port 0 and points http.proxyPort
		// at server.port(), so the app's requests reach the new server.
		server.stop();
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream(Store.SEED_RESOURCE), StandardCharsets.UTF_8)).getAsJsonObject();
		seed.getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("version_code", code);
		seed.getAsJsonArray("versions").get(0).getAsJsonObject().addProperty("info", info);
		server = BackendServer.start(0, Store.load(new StringReader(seed.toString())));
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The start screen now opens the update offer first. Its close result is handed back to
		// StartActivity, which then goes on to MainActivity.
		Activity alert = Screens.next(5000);
		alert.findViewById(R.id.iv_finish).performClick();
		giveBack(start, alert.getIntent(), alert);
		return Screens.openTab((MainActivity) Screens.next(5000), "myCenterTabSpec");
	}

	private static Activity updatePage(Activity me) throws Exception {
		me.findViewById(R.id.ll_update).performClick();
		return Screens.next(5000);
	}

	private static String updateText(Activity page) {
		// The update page loads its text through loadDataWithBaseURL, so the shadow's last loaded
		// data holds that text.
		return shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void photoPickerPicksSeveralAcrossAlbumsOrCancels() throws Exception {
		mediaStore();
		// Added times 100, 300 and 200 give the newest-first order b, c, a, which differs from
		// insertion order.
		String a = picture("DCIM/Camera", "a.png", 100);
		String b = picture("DCIM/Camera", "b.png", 300);
		String c = picture("Pictures/Screenshots", "c.png", 200);
		// as the picture upload screen opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectFragAty.class).putExtra("isMultiSelect", true);
		Activity picker = Screens.open(intent);
		Screens.run(300);
		AdapterView<?> wall = picker.findViewById(R.id.gv_photo);
		assertEquals(Arrays.asList(b, c, a), Arrays.asList(wall.getAdapter().getItem(0), wall.getAdapter().getItem(1), wall.getAdapter().getItem(2)));
		tap(wall, 0);
		tap(wall, 2);
		// Two pictures were tapped, b and a, so the confirm label counts 2.
		assertEquals("确定(2)", ((TextView) picker.findViewById(R.id.tv_right)).getText().toString());

		// The left title button opens the album list.
		click(picker, R.id.tv_left);
		AdapterView<?> albums = picker.findViewById(R.id.lv_album);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < albums.getCount(); i++) {
			View row = albums.getAdapter().getView(i, null, albums);
			rows.add(((TextView) row.findViewById(R.id.tv_album_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_album_count)).getText());
		}
		// The first row covers all pictures, and the others group by folder with their counts.
		assertEquals(Arrays.asList("最近照片 3张", "Camera 2张", "Screenshots 1张"), rows);
		// Choosing Camera shows only its two pictures, b then a, so position 1 is a.
		tap(albums, 1);
		wall = picker.findViewById(R.id.gv_photo);
		assertEquals("Camera", Screens.title(picker));
		assertEquals(2, wall.getCount());
		tap(wall, 1);
		click(picker, R.id.tv_right);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The result holds only a, the one picture tapped in the Camera album, even though b and a
		// were tapped in the full list before.
		assertEquals(Arrays.asList(a), shadowOf(picker).getResultIntent().getStringArrayListExtra("paths"));

		Activity cancelled = Screens.open(intent);
		// Confirming a fresh picker with nothing picked still gives RESULT_OK, but with no result
		// intent.
		click(cancelled, R.id.tv_right);
		assertEquals(Activity.RESULT_OK, shadowOf(cancelled).getResultCode());
		assertNull(shadowOf(cancelled).getResultIntent());
	}
}
