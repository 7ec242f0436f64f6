/*
 * Tests the knowledge base, the forum, announcements and a patient's picture screens, each run
 * under Robolectric against the backend that ServerTest supplies and entered from the home grid
 * after logging in. The helpers at the top find views, click list rows through their adapters, and
 * wait for a list's texts or for a toast. Each section adds a navigation helper that its tests
 * build on. Assertions check both what the screens show and what server.store() holds. Tests seed
 * or change store rows, or override a route with server.route, before acting.
 */
package com.selbevo.doctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.Store;
import uk.co.senab.photoview.PhotoView;

/**
 * The knowledge base, the forum, announcements and a patient's pictures, from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest extends ServerTest {

	/** The home grid's cell at that position, clicked; the screen it opens. */
	private static Activity cell(MainActivity main, int position) throws Exception {
		// Each call opens the patient search tab again, so several screens can be reached from one
		// MainActivity. The position picks a cell of gv_home_first: the tests below use 10 for the
		// knowledge tree, 14 for the forum, 15 for announcements and 0 for the patient lists.
		tap(Screens.openTab(main, "patientSerchTabSpec").findViewById(R.id.gv_home_first), position);
		return Screens.next(5000);
	}

	private static void tap(AdapterView<?> list, int position) {
		// The clicked view is drawn fresh by the adapter with no recycled view. The position is
		// passed as both position and id, so a listener reading either one gets the same index.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static View row(AdapterView<?> list, int position) {
		// This is a new view from the adapter, not the one on screen, so its texts follow the
		// adapter's current data even before any layout pass.
		return list.getAdapter().getView(position, null, list);
	}

	private static GridView grid(View v) {
		// Every list screen here keeps its rows in a PullToRefreshGridView under gv_list. The
		// adapter belongs to the GridView inside it.
		return ((PullToRefreshGridView) v.findViewById(R.id.gv_list)).getRefreshableView();
	}

	/** The text of that view in each row of the list. */
	private static List<String> column(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		// The adapter is read again on every pass, and a null adapter ends the loop. A list whose
		// data has not arrived yet therefore gives an empty list instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Waits until the list's column holds these texts, in order. */
	private static void shows(AdapterView<?> list, int id, String... texts) throws Exception {
		List<String> want = Arrays.asList(texts);
		try {
			waitFor(() -> column(list, id).equals(want));
		} catch (AssertionError e) {
			// If the wait gives up with an AssertionError, the comparison is run again through
			// assertEquals so the failure shows the expected and actual texts side by side.
			assertEquals(want, column(list, id));
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the toast it leads to. */
	private static void answers(View v, String toast) throws Exception {
		// Cleared first, so an older toast with the same text cannot satisfy the wait.
		ShadowToast.reset();
		v.performClick();
		try {
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
	}

	/** The "are you sure" dialog, confirmed. */
	private static void confirm(String toast) throws Exception {
		// The latest dialog is taken to be the confirmation that the preceding delete click
		// opened.
		answers(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE), toast);
	}

	/** The view of the fragment shown on top in the screen's content area. */
	private static View top(Activity a) throws Exception {
		// Screens.run(100) comes first so that a fragment just switched in is the one found in the
		// view container.
		Screens.run(100);
		return a.getFragmentManager().findFragmentById(R.id.view).getView();
	}

	/**
	 * Reads the backend store directly, past the app, so a test can see what a delete or add
	 * really kept. Values come in table order.
	 */
	private List<String> stored(String table, String key) {
		List<String> values = new ArrayList<String>();
		for (JsonObject r : server.store().table(table)) {
			values.add(Store.str(r, key));
		}
		return values;
	}

	// ---- knowledge base ----

	/** The sub-list the tree's row at that position opens. */
	private static Activity category(int position) throws Exception {
		// Logs in again on every call. The wait lets the tree's data arrive before a row is
		// tapped.
		AdapterView<?> tree = cell(logIn(), 10).findViewById(R.id.lv_main);
		waitFor(() -> tree.getAdapter() != null);
		tap(tree, position);
		return Screens.next(5000);
	}

	@Test
	public void knowledgeTreeOpensItsCategoriesPageByPage() throws Exception {
		Activity tree = cell(logIn(), 10);
		AdapterView<?> rows = tree.findViewById(R.id.lv_main);
		shows(rows, R.id.tv_name, "高血压", "高血压基础", "降压用药", "糖尿病", "饮食指导");
		tap(rows, 2);
		Activity drugs = Screens.next(5000);
		shows(grid(drugs.getWindow().getDecorView()), R.id.tv_title, "常用降压药物");

		// Ten new articles with ids 100 to 109 are filed under sort_id 11. With the three seeded
		// articles listed under the top row, that makes 13, more than one page.
		for (int i = 0; i < 10; i++) {
			JsonObject a = new JsonObject();
			a.addProperty("id", String.valueOf(100 + i));
			a.addProperty("sort_id", "11");
			a.addProperty("title", "随访要点" + i);
			server.store().table("knowledge").add(a);
		}
		// Tapping the top row opens a new screen that loads from the store again, so the added
		// rows appear.
		tap(rows, 0);
		PullToRefreshGridView all = Screens.next(5000).findViewById(R.id.gv_list);
		// The first page holds 10 rows, newest first, so id 109, titled 随访要点9, comes first.
		waitFor(() -> column(all.getRefreshableView(), R.id.tv_title).size() == 10);
		assertEquals("随访要点9", column(all.getRefreshableView(), R.id.tv_title).get(0));
		// Pulling up loads the next page, which holds only the 3 seeded articles. That gives 13
		// rows, with those three at positions 10 to 12.
		all.pullUp();
		waitFor(() -> column(all.getRefreshableView(), R.id.tv_title).size() == 13);
		assertEquals(Arrays.asList("常用降压药物", "家庭血压的正确测量", "什么是高血压"), column(all.getRefreshableView(), R.id.tv_title).subList(10, 13));
	}

	@Test
	public void knowledgeSearchFindsByKeywordOrSaysNothingFound() throws Exception {
		Activity sub = category(4);
		GridView list = grid(sub.getWindow().getDecorView());
		shows(list, R.id.tv_title, "糖尿病患者的饮食原则");
		type(sub.getWindow().getDecorView(), R.id.et_msg, "降压");
		// Sending the keyword replaces the single article shown with the two matches.
		sub.findViewById(R.id.tv_send).performClick();
		shows(list, R.id.tv_title, "常用降压药物", "什么是高血压");
		// found in no field on its own (only across a title and its summary)
		type(sub.getWindow().getDecorView(), R.id.et_msg, "压高");
		// The toast is awaited, and the list must then be empty, not still showing the earlier
		// matches.
		answers(sub.findViewById(R.id.tv_send), "没有查到数据，再试试吧！");
		assertEquals(0, list.getCount());
		// The search route is made to answer success with null data. That must give the same toast
		// as an empty result.
		server.route("/online/pcweb/knowledgeShow/showKnowledgeSecond", req -> BackendServer.ok("查询成功", null));
		answers(sub.findViewById(R.id.tv_send), "没有查到数据，再试试吧！");
	}

	@Test
	public void knowledgeSearchNeedsAWord() throws Exception {
		Activity sub = category(1);
		GridView list = grid(sub.getWindow().getDecorView());
		shows(list, R.id.tv_title, "家庭血压的正确测量", "什么是高血压");
		// The box is left empty. After a further Screens.run(300) the list must still hold its 2
		// rows, so no search changed it.
		answers(sub.findViewById(R.id.tv_send), "输入内容不能为空！");
		Screens.run(300);
		assertEquals(2, list.getCount());
	}

	@Test
	public void articleShowsTitleDateAndContent() throws Exception {
		Activity sub = category(1);
		GridView list = grid(sub.getWindow().getDecorView());
		shows(list, R.id.tv_title, "家庭血压的正确测量", "什么是高血压");
		tap(list, 1);
		Activity article = Screens.next(5000);
		// Row 1 is store article 1. Its date and content are compared with the stored fields, not
		// with fixed strings.
		JsonObject a = server.store().find("knowledge", "1");
		waitFor(() -> text(article.getWindow().getDecorView(), R.id.tv_title).equals("什么是高血压"));
		assertEquals(Store.str(a, "adddate"), text(article.getWindow().getDecorView(), R.id.tv_adddate));
		assertEquals(Store.str(a, "content"), text(article.getWindow().getDecorView(), R.id.tv_content));
	}

	// ---- forum ----

	/** The forum, its posts arrived. */
	private static Activity forum() throws Exception {
		Activity bbs = cell(logIn(), 14);
		// The forum counts as ready once both posts' authors are listed.
		shows(grid(top(bbs)), R.id.tv_user_name, "王明", "李强");
		return bbs;
	}

	/** The replies to the post in that row, arrived. */
	private static View replies(Activity bbs, int post) throws Exception {
		// Clicking a post's reply-count text swaps in the replies fragment, so top(bbs) then
		// returns that fragment's view.
		row(grid(top(bbs)), post).findViewById(R.id.tv_hf_nums).performClick();
		View replies = top(bbs);
		waitFor(() -> grid(replies).getAdapter() != null && grid(replies).getCount() > 0);
		return replies;
	}

	@Test
	public void forumListsPostsWithRepliesCountsAndPictures() throws Exception {
		// Only the first post gets an avatar picture, so the check at the end can see whether a
		// reused row keeps it.
		server.store().find("bbs_posts", "1").addProperty("user_img", "slide1.png");
		Activity bbs = forum();
		GridView posts = grid(top(bbs));
		assertEquals("医生论坛", Screens.title(bbs));
		assertEquals(Arrays.asList("分享：社区高血压患者随访管理的几点体会。", Store.str(server.store().find("bbs_posts", "1"), "content")),
				column(posts, R.id.tv_content));
		// The counts come from each post's hf_nums. The first post has no pictures, so its picture
		// grid is hidden; the second post has two.
		assertEquals(Arrays.asList("1", "2"), column(posts, R.id.tv_hf_nums));
		assertEquals(View.GONE, row(posts, 0).findViewById(R.id.gridView).getVisibility());
		assertEquals(2, ((GridView) row(posts, 1).findViewById(R.id.gridView)).getCount());
		recycledRowLeavesNoPicture(posts, 1, 0, R.id.iv_user_img);
	}

	@Test
	public void forumPictureOpensFullScreen() throws Exception {
		Activity bbs = forum();
		// Taps the second picture of the second post. The viewer must get both pictures' URLs and
		// open at index 1.
		tap((AdapterView<?>) row(grid(top(bbs)), 1).findViewById(R.id.gridView), 1);
		Activity viewer = Screens.next(5000);
		assertEquals(Arrays.asList(Store.fileUrl("slide1.png"), Store.fileUrl("slide2.png")), viewer.getIntent().getSerializableExtra("piclist"));
		assertEquals(1, pager(viewer).getCurrentItem());
	}

	@Test
	public void repliesListAndMyReplyRaisesTheCount() throws Exception {
		Activity bbs = forum();
		View replies = replies(bbs, 1);
		assertEquals("回复列表", text(replies, R.id.titleText));
		shows(grid(replies), R.id.tv_user_name, "周婷", "王明");
		recycledRowLeavesNoPicture(grid(replies), 0, 1, R.id.iv_user_img);
		type(replies, R.id.et_content, "同意，睡前服药效果更好。");
		answers(replies.findViewById(R.id.tv_send), "回复成功");
		// The new reply is listed first, ahead of the two older ones.
		shows(grid(replies), R.id.tv_content, "同意，睡前服药效果更好。", "建议先复查家庭血压记录。", "可以考虑改为睡前服用长效制剂。");
		// The post's hf_nums goes from 2 to 3. The reply is stored with id 4, after the three
		// seeded replies, and carries the post id and the logged-in user's id and name.
		assertEquals("3", Store.str(server.store().find("bbs_posts", "1"), "hf_nums"));
		JsonObject mine = server.store().find("bbs_replies", "4");
		assertEquals(Arrays.asList("1", "1001", "王明"), Arrays.asList(Store.str(mine, "mid"), Store.str(mine, "userid"), Store.str(mine, "user_name")));
		// Back on the post list, the count must read 3 without a manual refresh.
		bbs.getFragmentManager().popBackStack();
		assertEquals("3", column(grid(top(bbs)), R.id.tv_hf_nums).get(1));
	}

	@Test
	public void anEmptyReplyIsNotSent() throws Exception {
		View replies = replies(forum(), 0);
		answers(replies.findViewById(R.id.tv_send), "请输入回复内容");
		Screens.run(300);
		// The store still holds its 3 seeded replies.
		assertEquals(3, server.store().table("bbs_replies").size());
	}

	@Test
	public void iDeleteMyOwnPostAndReply() throws Exception {
		Activity bbs = forum();
		GridView posts = grid(top(bbs));
		// Only the user's own post shows a delete button; the second post's button stays hidden.
		assertEquals(View.GONE, row(posts, 1).findViewById(R.id.tv_del).getVisibility());
		row(posts, 0).findViewById(R.id.tv_del).performClick();
		confirm("删除成功");
		assertEquals(Arrays.asList("李强"), column(posts, R.id.tv_user_name));
		// After the first row is deleted, only post 1 remains. Reply 3 went with the deleted post,
		// so replies 1 and 2 stay.
		assertEquals(Arrays.asList("1"), stored("bbs_posts", "id"));
		assertEquals(Arrays.asList("1", "2"), stored("bbs_replies", "id"));

		View replies = replies(bbs, 0);
		GridView list = grid(replies);
		shows(list, R.id.tv_user_name, "周婷", "王明");
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_delete).getVisibility());
		// Row 1 is the user's own reply. Deleting it leaves reply 2 and lowers post 1's hf_nums
		// from 2 to 1, which the post list must show after going back.
		row(list, 1).findViewById(R.id.tv_delete).performClick();
		confirm("删除成功");
		assertEquals(Arrays.asList("周婷"), column(list, R.id.tv_user_name));
		assertEquals(Arrays.asList("2"), stored("bbs_replies", "id"));
		assertEquals("1", Store.str(server.store().find("bbs_posts", "1"), "hf_nums"));
		bbs.getFragmentManager().popBackStack();
		assertEquals(Arrays.asList("1"), column(grid(top(bbs)), R.id.tv_hf_nums));
	}

	// ---- announcements ----

	/** The announcements, mine arrived. */
	private static Activity announcements() throws Exception {
		Activity a = cell(logIn(), 15);
		// Two announcements are listed, although the store holds three.
		shows(grid(top(a)), R.id.tv_content, "请签约患者每周上传一次家庭血压记录。", "本周六上午门诊停诊一次，下周一照常出诊。");
		return a;
	}

	@Test
	public void announcementsListMineNewestFirst() throws Exception {
		Activity a = announcements();
		assertEquals("公告列表", Screens.title(a));
		// The add dates must run newest first.
		assertEquals(Arrays.asList("2026-12-06 09:00", "2026-12-02 08:00"), column(grid(top(a)), R.id.tv_add_date));
	}

	@Test
	public void publishedAnnouncementShowsInTheList() throws Exception {
		Activity a = announcements();
		top(a).findViewById(R.id.tv_topright).performClick();
		View send = top(a);
		assertEquals("发布公告", text(send, R.id.titleText));
		// Ticking boxes 2 and 3 is stored as send_obj "b,c". The new row gets id 4 after the three
		// seeded rows, carries user 1001, and is listed first.
		send.findViewById(R.id.check2).performClick();
		send.findViewById(R.id.check3).performClick();
		type(send, R.id.et_content, "元旦假期停诊三天。");
		answers(send.findViewById(R.id.tv_topright), "发布成功");
		shows(grid(top(a)), R.id.tv_content, "元旦假期停诊三天。", "请签约患者每周上传一次家庭血压记录。", "本周六上午门诊停诊一次，下周一照常出诊。");
		JsonObject added = server.store().find("announcements", "4");
		assertEquals(Arrays.asList("1001", "元旦假期停诊三天。", "b,c"),
				Arrays.asList(Store.str(added, "uid"), Store.str(added, "content"), Store.str(added, "send_obj")));
	}

	@Test
	public void announcementAnsweredAfterLeavingTheFormIsKept() throws Exception {
		Activity a = announcements();
		top(a).findViewById(R.id.tv_topright).performClick();
		View send = top(a);
		send.findViewById(R.id.check1).performClick();
		type(send, R.id.et_content, "元旦假期停诊三天。");
		send.findViewById(R.id.tv_topright).performClick();
		// Leaves the form before the server answers. The toast and the stored row must still
		// arrive.
		a.getFragmentManager().popBackStackImmediate();
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("元旦假期停诊三天。", Store.str(server.store().find("announcements", "4"), "content"));
	}

	@Test
	public void announcementNeedsScopeAndContent() throws Exception {
		Activity a = announcements();
		top(a).findViewById(R.id.tv_topright).performClick();
		View send = top(a);
		type(send, R.id.et_content, "元旦假期停诊三天。");
		// Scope is checked before content. With text but no box ticked, the scope toast appears;
		// with a box ticked and the text cleared, the content toast appears.
		answers(send.findViewById(R.id.tv_topright), "请选择发送范围");
		send.findViewById(R.id.check1).performClick();
		type(send, R.id.et_content, "");
		answers(send.findViewById(R.id.tv_topright), "请填写发布内容");
		Screens.run(300);
		// Neither attempt reached the store, which keeps its 3 rows.
		assertEquals(3, server.store().table("announcements").size());
	}

	@Test
	public void deletedAnnouncementLeavesListAndStore() throws Exception {
		Activity a = announcements();
		GridView list = grid(top(a));
		// Row 0 is the newest announcement, id 3. Deleting it leaves ids 1 and 2 in the store and
		// one row on screen.
		row(list, 0).findViewById(R.id.tv_del).performClick();
		confirm("删除成功");
		assertEquals(Arrays.asList("本周六上午门诊停诊一次，下周一照常出诊。"), column(list, R.id.tv_content));
		assertEquals(Arrays.asList("1", "2"), stored("announcements", "id"));
	}

	// ---- pictures ----

	/** Logged in, the unsigned patients (小李 2001 has pictures, 芳芳 2002 none), that patient's record, its pictures' types. */
	private static ActivityController<PicTypeActivity> pictureTypes(String name) throws Exception {
		// Cell 0 opens the patient list. The patient is found by name under the unsigned tab, and
		// the record's gv_look cell 3 starts the types screen. That screen is built from the
		// captured intent through an ActivityController, so tests can pause and resume it to force
		// a reload.
		Activity patients = cell(logIn(), 0);
		Screens.run(300);
		Screens.click(patients, "未签约");
		GridView list = grid(patients.getWindow().getDecorView());
		waitFor(() -> column(list, R.id.tv_user_name).contains(name));
		tap(list, column(list, R.id.tv_user_name).indexOf(name));
		Activity record = Screens.next(5000);
		Screens.run(300);
		tap((AdapterView<?>) record.findViewById(R.id.gv_look), 3);
		Intent intent = shadowOf(record).getNextStartedActivity();
		return Robolectric.buildActivity(PicTypeActivity.class, intent).setup();
	}

	/** The picture details of 小李's first 门诊病历 group. */
	private static Activity pictureDetails() throws Exception {
		AdapterView<?> types = pictureTypes("小李").get().findViewById(R.id.lv_type);
		shows(types, R.id.tv_type_name, "门诊病历", "化验检查单");
		// The first type holds two pictures and the second holds one.
		assertEquals(Arrays.asList("2张", "1张"), column(types, R.id.tv_num));
		tap(types, 0);
		GridView pics = grid(Screens.next(5000).getWindow().getDecorView());
		shows(pics, R.id.tv_remark, "备注：首诊门诊病历");
		assertEquals("类型：门诊病历", text(row(pics, 0), R.id.tv_type));
		tap(pics, 0);
		Activity details = Screens.next(5000);
		waitFor(() -> text(details.getWindow().getDecorView(), R.id.tv_title).equals("首诊门诊病历"));
		return details;
	}

	/** The viewer's pager once each of its two pages shows its downloaded picture. */
	private static ViewPager pager(Activity viewer) throws Exception {
		// The pager is the first child of ll_viewpager. It counts as ready only once both
		// PhotoViews hold a drawable, that is, once both downloads have finished.
		ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(R.id.ll_viewpager)).getChildAt(0);
		waitFor(() -> pager.getChildCount() == 2 && ((PhotoView) pager.getChildAt(0)).getDrawable() != null
				&& ((PhotoView) pager.getChildAt(1)).getDrawable() != null);
		return pager;
	}

	@Test
	public void patientsPicturesByTypeListAndDetails() throws Exception {
		Activity details = pictureDetails();
		assertEquals("类型：门诊病历", text(details.getWindow().getDecorView(), R.id.tv_type));
		assertEquals("2026-11-02 10:20", text(details.getWindow().getDecorView(), R.id.tv_create_time));
		// The group's two pictures match the 2张 shown on the types list.
		assertEquals(2, ((GridView) details.findViewById(R.id.gv_pic)).getCount());
	}

	@Test
	public void picturesShowFullScreenSwipeAndZoom() throws Exception {
		tap((AdapterView<?>) pictureDetails().findViewById(R.id.gv_pic), 0);
		ViewPager pager = pager(Screens.next(5000));
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
		PhotoView photo = (PhotoView) pager.getChildAt(1);
		// Zooming is checked on the second page after swiping to it.
		photo.setScale(2f);
		assertEquals(2f, photo.getScale(), 0.01f);
	}

	private static String picture(String name) throws Exception {
		File file = new File(Robolectric.setupActivity(Activity.class).getCacheDir(), name);
		// The width is 30 plus the name's length, so names of different lengths give images that
		// differ in bytes: tongue1.png is 41 px wide and tongue22.png is 42 px. The file is
		// written to an activity's cache directory.
		ImageIO.write(new BufferedImage(30 + name.length(), 20, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	/** The upload screen's add cell tapped, "choose from the gallery", and the picker's paths handed back. */
	private static void pick(Activity upload, String... paths) throws Exception {
		GridView cells = upload.findViewById(R.id.gridView);
		// The last cell is the add cell. Item 0 of the dialog it opens must start
		// PhotoSelectFragAty. The chosen paths come back under the "paths" extra with RESULT_OK.
		tap(cells, cells.getCount() - 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent picking = shadowOf(upload).getNextStartedActivity();
		assertEquals(PhotoSelectFragAty.class.getName(), picking.getComponent().getClassName());
		shadowOf(upload).receiveResult(picking, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", new ArrayList<String>(Arrays.asList(paths))));
	}

	private static Activity uploadScreen(ActivityController<PicTypeActivity> types) throws Exception {
		// External storage is reported as mounted before the upload screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		types.get().findViewById(R.id.iv_topright).performClick();
		return Screens.next(5000);
	}

	@Test
	public void uploadedPicturesAreStoredAndShownByType() throws Exception {
		ActivityController<PicTypeActivity> types = pictureTypes("芳芳");
		// This patient has no pictures, so the types screen reports that there is no data.
		waitFor(() -> "没有数据啦！".equals(ShadowToast.getTextOfLatestToast()));
		Activity upload = uploadScreen(types);
		String a = picture("tongue1.png"), b = picture("tongue22.png");
		((Spinner) upload.findViewById(R.id.sp_type)).setSelection(6);
		type(upload.getWindow().getDecorView(), R.id.et_content, "舌苔薄白");
		pick(upload, a, b);
		// Two pictures plus the add cell make 3 cells.
		assertEquals(3, ((GridView) upload.findViewById(R.id.gridView)).getCount());
		GridView cells = upload.findViewById(R.id.gridView);
		tap(cells, cells.getCount() - 1);
		assertEquals(2, ((GridView) photoAfterRecreation(upload).findViewById(R.id.gridView)).getCount());
		answers(upload.findViewById(R.id.tv_topright), "上传成功");
		assertTrue(upload.isFinishing());

		// The store starts with two picture groups, so the upload is the third row, index 2.
		JsonObject group = server.store().table("pictures").get(2);
		assertEquals(Arrays.asList("2002", "6", "舌苔薄白"), Arrays.asList(Store.str(group, "uid"), Store.str(group, "type"), Store.str(group, "remark")));
		// Each stored file must equal its picked file byte for byte. Because the widths differ, a
		// swap of the two files would fail.
		for (int i = 0; i < 2; i++) {
			File stored = server.store().uploadedFile(group.getAsJsonArray("images").get(i).getAsString()).toFile();
			assertArrayEquals(Files.readAllBytes(new File(i == 0 ? a : b).toPath()), Files.readAllBytes(stored.toPath()));
		}
		// Pausing and resuming reloads the types, which now list one type holding 2 pictures.
		types.pause().resume();
		AdapterView<?> list = types.get().findViewById(R.id.lv_type);
		shows(list, R.id.tv_type_name, "舌象");
		assertEquals("2张", column(list, R.id.tv_num).get(0));
		// back again: a layout pass before the answer must not find the emptied list unannounced
		types.pause().resume();
		list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
		shows(list, R.id.tv_type_name, "舌象");
		tap(list, 0);
		GridView pics = grid(Screens.next(5000).getWindow().getDecorView());
		shows(pics, R.id.tv_type, "类型：舌象");
	}

	@Test
	public void uploadChecksTypeRemarkAndPicturesAndTakesSixAtMost() throws Exception {
		Activity upload = uploadScreen(pictureTypes("芳芳"));
		// Checks run in order: type, then remark, then pictures. Each toast appears only once the
		// fields before it are filled.
		answers(upload.findViewById(R.id.tv_topright), "请选择照片类型");
		((Spinner) upload.findViewById(R.id.sp_type)).setSelection(1);
		Screens.run(100);
		answers(upload.findViewById(R.id.tv_topright), "请填写备注");
		type(upload.getWindow().getDecorView(), R.id.et_content, "门诊");
		answers(upload.findViewById(R.id.tv_topright), "请选择图片");
		String p = picture("p.png");
		// Seven paths are offered, yet the grid ends with 7 cells: six pictures plus the add cell.
		pick(upload, p, p, p, p, p, p, p);
		GridView cells = upload.findViewById(R.id.gridView);
		assertEquals(7, cells.getCount());
		ShadowToast.reset();
		// Tapping the add cell while six pictures are held gives the limit toast and starts no
		// picker.
		tap(cells, 6);
		assertEquals("最多选取六张图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(upload).getNextStartedActivity());
		// Nothing was uploaded, so the store keeps its two groups.
		assertEquals(2, server.store().table("pictures").size());
	}
}
