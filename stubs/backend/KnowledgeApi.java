// Replacement for the app's backend, written from the app's calls: the endpoints of knowledge base, forum, announcements and pictures.
// Tables: knowledge_sorts (id, name, parent_id "0" for a top category), knowledge (id, sort_id, title, adddate, summary, content),
// bbs_posts (id, userid, user_name, content, fb_time, hf_nums, img [file names]), bbs_replies (id, mid = post, userid, user_name,
// content, hf_time), announcements (id, uid = doctor, content, send_obj, add_date), pic_types (id, type_name),
// pictures (group_img, uid = patient, type, remark, create_time, images [file names]). Lists are newest first.
// The forum's endpoints (the fragments' own, named after the app's others): /online/pcweb/bbs/getBbsList, delBbs, getReplyList, addReply, delReply.
package backend;

import static backend.Store.now;
import static backend.Store.num;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.reply;
import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

final class KnowledgeApi {

	private KnowledgeApi() {
	}

	static void routes(BackendServer s) {
		Store st = s.store();
		String k = "/online/pcweb/knowledgeShow/", b = "/online/pcweb/bbs/", h = "/online/pcweb/hzcon/", u = "/online/pcweb/ucenter/";
		s.route(k + "showKnowledgeTree", req -> tree(st));
		s.route(k + "showKnowledgeSecond", req -> articles(st, req));
		s.route(k + "showKnowledgeSecondDetail", req -> {
			JsonObject a = st.find("knowledge", req.param("id"));
			return a == null ? fail("文章不存在") : ok("查询成功", obj("title", str(a, "title"), "adddate", str(a, "adddate"), "content", str(a, "content")));
		});
		s.route(b + "getBbsList", req -> ok("查询成功", obj("list", page(st, "bbs_posts", r -> true, req, r -> obj("id", str(r, "id"),
				"userid", str(r, "userid"), "user_name", str(r, "user_name"), "user_img", Store.fileUrl(str(r, "user_img")),
				"content", str(r, "content"), "fb_time", str(r, "fb_time"), "hf_nums", str(r, "hf_nums"), "img", urls(r, "img"))))));
		s.route(b + "delBbs", req -> {
			JsonObject p = own(st, "bbs_posts", "userid", req);
			if (p == null) {
				return fail("只能删除自己的帖子");
			}
			st.table("bbs_posts").remove(p);
			st.table("bbs_replies").removeIf(r -> str(r, "mid").equals(str(p, "id")));
			return ok("删除成功", null);
		});
		s.route(b + "getReplyList", req -> st.find("bbs_posts", req.param("mid")) == null ? fail("帖子不存在")
				: ok("查询成功", obj("reply", obj("list", page(st, "bbs_replies", r -> str(r, "mid").equals(req.param("mid")), req,
						r -> obj("id", str(r, "id"), "userid", str(r, "userid"), "user_name", str(r, "user_name"),
								"user_img", Store.fileUrl(str(r, "user_img")), "content", str(r, "content"), "hf_time", str(r, "hf_time")))))));
		s.route(b + "addReply", req -> addReply(st, req));
		s.route(b + "delReply", req -> {
			JsonObject r = own(st, "bbs_replies", "userid", req);
			if (r == null) {
				return fail("只能删除自己的回复");
			}
			st.table("bbs_replies").remove(r);
			JsonObject p = st.find("bbs_posts", str(r, "mid"));
			if (p != null) {
				p.addProperty("hf_nums", String.valueOf(Math.max(0, num(str(p, "hf_nums"), 0) - 1)));
			}
			return ok("删除成功", null);
		});
		s.route(h + "getAffListByDid", req -> ok("查询成功", obj("list", page(st, "announcements", r -> str(r, "uid").equals(req.param("uid")), req,
				r -> obj("id", str(r, "id"), "content", str(r, "content"), "send_obj", str(r, "send_obj"), "add_date", str(r, "add_date"), "uid", str(r, "uid"))))));
		s.route(h + "sendContent", req -> {
			List<String> to = new ArrayList<>();
			for (String o : req.param("send_obj", "").split(",")) {
				if (o.matches("[dbc]") && !to.contains(o)) {
					to.add(o);
				}
			}
			String content = req.param("content", "").trim();
			if (st.doctorById(req.param("uid")) == null || to.isEmpty() || content.isEmpty()) {
				return fail("发布失败");
			}
			add(st, "announcements", "id", "uid", req.param("uid"), "content", content, "send_obj", String.join(",", to), "add_date", now());
			return ok("发布成功", null);
		});
		s.route(h + "delAffiche", req -> {
			JsonObject a = own(st, "announcements", "uid", req);
			return a != null && st.table("announcements").remove(a) ? ok("删除成功", null) : fail("删除失败");
		});
		s.route(u + "getImageType", req -> {
			List<Map<String, Object>> types = new ArrayList<>();
			for (JsonObject t : st.table("pic_types")) {
				int n = 0;
				for (JsonObject g : st.table("pictures")) {
					n += str(g, "uid").equals(req.param("uid")) && str(g, "type").equals(str(t, "id")) ? g.getAsJsonArray("images").size() : 0;
				}
				if (n > 0) {
					types.add(obj("id", str(t, "id"), "type_name", str(t, "type_name"), "num", String.valueOf(n)));
				}
			}
			return ok("查询成功", types);
		});
		s.route(u + "getListImgsOrSearch", req -> ok("查询成功", obj("list", page(st, "pictures",
				g -> str(g, "uid").equals(req.param("uid")) && str(g, "type").equals(req.param("type")), req,
				g -> obj("image", urls(g, "images").get(0), "type", str(g, "type"), "create_time", str(g, "create_time"),
						"remark", str(g, "remark"), "group_img", str(g, "group_img"))))));
		s.route(u + "getImgInfo", req -> {
			for (JsonObject g : st.table("pictures")) {
				if (str(g, "group_img").equals(req.param("group_img"))) {
					JsonObject t = st.find("pic_types", str(g, "type"));
					return reply("1", "查询成功", obj("images", urls(g, "images"), "title", str(g, "remark"),
							"type", t == null ? str(g, "type") : str(t, "type_name"), "create_time", str(g, "create_time")));
				}
			}
			return reply("0", "照片不存在", null);
		});
		s.route(u + "uploadImages", req -> upload(st, req));
	}

	/** The tree of categories: each top one (parent_id = its id) with its sub-categories (sort_id). */
	private static Object tree(Store st) {
		List<Map<String, Object>> tops = new ArrayList<>();
		for (JsonObject top : st.table("knowledge_sorts")) {
			if (str(top, "parent_id").equals("0")) {
				List<Map<String, Object>> children = new ArrayList<>();
				for (JsonObject c : st.table("knowledge_sorts")) {
					if (str(c, "parent_id").equals(str(top, "id"))) {
						children.add(obj("name", str(c, "name"), "sort_id", str(c, "id")));
					}
				}
				tops.add(obj("name", str(top, "name"), "parent_id", str(top, "id"), "children", children));
			}
		}
		return ok("查询成功", tops);
	}

	/** keyword (title, summary or content holds it), else sort_id (a category or its sub-categories); page_nums. */
	private static Object articles(Store st, BackendServer.Request req) {
		String word = req.param("keyword") == null ? null : req.param("keyword").trim(), sort = req.param("sort_id", "");
		Predicate<JsonObject> match = word != null ? a -> str(a, "title").contains(word) || str(a, "summary").contains(word) || str(a, "content").contains(word)
				: a -> sort.equals(str(a, "sort_id")) || st.find("knowledge_sorts", str(a, "sort_id")) != null
						&& sort.equals(str(st.find("knowledge_sorts", str(a, "sort_id")), "parent_id"));
		return ok("查询成功", obj("list", page(st, "knowledge", match, req,
				a -> obj("id", str(a, "id"), "title", str(a, "title"), "adddate", str(a, "adddate"), "summary", str(a, "summary")))));
	}

	/** uid, mid, content: a reply by that doctor; the post's reply count goes up. */
	private static Object addReply(Store st, BackendServer.Request req) {
		JsonObject d = st.doctorById(req.param("uid")), p = st.find("bbs_posts", req.param("mid"));
		String content = req.param("content", "").trim();
		if (d == null || p == null || content.isEmpty()) {
			return fail("回复失败");
		}
		add(st, "bbs_replies", "id", "mid", str(p, "id"), "userid", str(d, "id"), "user_name", str(d, "name"), "user_img", str(d, "img"),
				"content", content, "hf_time", now());
		p.addProperty("hf_nums", String.valueOf(num(str(p, "hf_nums"), 0) + 1));
		return ok("回复成功", null);
	}

	/** uid (the patient), type, remark, imgdata (Base64 pictures joined by ","): the pictures stored as one group. */
	private static Object upload(Store st, BackendServer.Request req) throws IOException {
		List<byte[]> images = new ArrayList<>();
		try {
			for (String part : req.param("imgdata", "").split(",")) {
				String b64 = part.replaceAll("^data:[^;]*;base64|\\s", "");
				if (!b64.isEmpty()) {
					images.add(Base64.getDecoder().decode(b64));
				}
			}
		} catch (IllegalArgumentException e) {
			images.clear();
		}
		if (st.find("patients", req.param("uid")) == null || st.find("pic_types", req.param("type")) == null
				|| req.param("remark", "").trim().isEmpty() || images.isEmpty()) {
			return fail("上传失败");
		}
		JsonArray names = new JsonArray();
		for (byte[] img : images) {
			names.add(st.saveUpload(img.length > 1 && img[0] == (byte) 0x89 ? "p.png" : img.length > 1 && img[0] == (byte) 0xFF ? "p.jpg" : "p", img));
		}
		JsonObject g = add(st, "pictures", "group_img", "uid", req.param("uid"), "type", req.param("type"), "remark", req.param("remark").trim(),
				"create_time", now());
		g.add("images", names);
		return ok("上传成功", null);
	}

	/** A new row with the next number under key and the given pairs. */
	private static JsonObject add(Store st, String table, String key, String... pairs) {
		int id = 0;
		for (JsonObject r : st.table(table)) {
			id = Math.max(id, num(str(r, key), 0));
		}
		JsonObject r = new JsonObject();
		r.addProperty(key, String.valueOf(id + 1));
		for (int i = 0; i < pairs.length; i += 2) {
			r.addProperty(pairs[i], pairs[i + 1]);
		}
		st.table(table).add(r);
		return r;
	}

	/** The row of that id when the caller (the token's doctor) wrote it. */
	private static JsonObject own(Store st, String table, String owner, BackendServer.Request req) {
		JsonObject r = st.find(table, req.param("id"));
		return r != null && str(r, owner).equals(st.uidForToken(req.token())) ? r : null;
	}

	/** The matching rows, newest first, page page_nums (1-based), as the app reads them. */
	private static List<Map<String, Object>> page(Store st, String table, Predicate<JsonObject> match, BackendServer.Request req,
			Function<JsonObject, Map<String, Object>> shape) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (JsonObject r : st.table(table)) {
			if (match.test(r)) {
				rows.add(shape.apply(r));
			}
		}
		Collections.reverse(rows);
		return Store.page(rows, num(req.param("page_nums"), 1) - 1);
	}

	private static List<String> urls(JsonObject r, String key) {
		List<String> urls = new ArrayList<>();
		for (JsonElement e : r.has(key) ? r.getAsJsonArray(key) : new JsonArray()) {
			urls.add(Store.fileUrl(e.getAsString()));
		}
		return urls;
	}

}
