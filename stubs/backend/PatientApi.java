// Replacement for the app's backend, written from the app's calls: the endpoints of patients and groups.
// A patient row (table "patients") belongs to its doctor_id and carries group (default "1"),
// is_sign ("0" signed, else not) and term_date; groups of a doctor are in "patient_groups"
// (id, doctor_id, name) after the built-in 1-3; sign fee options in "contract_costs"
// (doctor_id, id, day, cost); self-reported cases in "oral_cases" (uid, pGroups).
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.reply;
import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class PatientApi {

	private static final String[][] BUILT_IN = { { "1", "默认分组" }, { "2", "专享VIP" }, { "3", "我的亲友" } };

	private PatientApi() {
	}

	static void routes(BackendServer s) {
		Store st = s.store();
		s.route("/online/pcweb/doctor/getUserCase", req -> getUserCase(st, req));
		s.route("/online/pcweb/doctor/getGroupsByDocId", req -> reply("1", "查询成功", groups(st, req.param("docid"))));
		s.route("/online/pcweb/doctor/creatGroupByDocId", req -> {
			String doc = req.param("doctor_id", ""), name = req.param("name", "").trim();
			if (name.isEmpty() || groups(st, doc).stream().anyMatch(g -> name.equals(g.get("groups")))) {
				return reply("0", "分组名称为空或已存在", null);
			}
			int id = 3;
			for (JsonObject g : st.table("patient_groups")) {
				id = Math.max(id, num(str(g, "id")));
			}
			st.table("patient_groups").add(row("id", String.valueOf(id + 1), "doctor_id", doc, "name", name));
			return reply("1", "添加成功", null);
		});
		s.route("/online/pcweb/doctor/delGroupByDocId", req -> {
			String doc = req.param("docid", ""), gid = req.param("gid", "");
			if (!st.table("patient_groups").removeIf(g -> str(g, "id").equals(gid) && str(g, "doctor_id").equals(doc))) {
				return reply("0", "该分组不能删除", null);
			}
			for (JsonObject p : st.table("patients")) {
				if (str(p, "doctor_id").equals(doc) && str(p, "group").equals(gid)) {
					p.addProperty("group", "1");
				}
			}
			return reply("1", "删除成功", null);
		});
		s.route("/online/pcweb/doctor/updateUserIntoGroupByDocId", req -> {
			String doc = req.param("docid", ""), gid = req.param("gid", "");
			if (groups(st, doc).stream().noneMatch(g -> gid.equals(g.get("groupid")))) {
				return reply("0", "分组不存在", null);
			}
			for (String id : req.param("paras", "").replace("'", "").split(",")) {
				JsonObject p = st.find("patients", id.trim());
				if (p != null && str(p, "doctor_id").equals(doc)) {
					p.addProperty("group", gid);
				}
			}
			return reply("1", "移动成功", null);
		});
		s.route("/online/pcweb/hzcon/getSignedCost", req -> {
			List<Map<String, Object>> costs = new ArrayList<>();
			for (JsonObject c : st.table("contract_costs")) {
				if (str(c, "doctor_id").equals(req.param("id", ""))) {
					costs.add(obj("id", str(c, "id"), "day", str(c, "day"), "cost", str(c, "cost")));
				}
			}
			return reply("1", "查询成功", costs);
		});
		s.route("/online/pcweb/ucenter/addNewPatient", req -> addNewPatient(st, req));
		s.route("/online/pcweb/ucenter/getUserBaseInfo", req -> getUserBaseInfo(st, req));
		s.route("/online/pcweb/ucenter/remarkToPatient", req -> {
			String doc = req.param("docid", ""), uid = req.param("uid", ""), remark = req.param("remark", "").trim();
			if (st.find("patients", uid) == null || remark.isEmpty()) {
				return fail("患者不存在或备注名为空");
			}
			st.table("remarks").removeIf(r -> str(r, "doctor_id").equals(doc) && str(r, "patient_id").equals(uid));
			st.table("remarks").add(row("doctor_id", doc, "patient_id", uid, "remark", remark));
			return ok("设置成功", null);
		});
		s.route("/online/pcweb/ucenter/getOralCaseInfo", req -> {
			for (JsonObject c : st.table("oral_cases")) {
				if (str(c, "uid").equals(req.param("uid", ""))) {
					return ok("查询成功", obj("pGroups", c.get("pGroups")));
				}
			}
			return ok("暂无自诉病历", obj("pGroups", new JsonArray()));
		});
	}

	/** The built-in groups, then the doctor's own, as {groupid, groups}. */
	private static List<Map<String, Object>> groups(Store st, String doc) {
		List<Map<String, Object>> groups = new ArrayList<>();
		for (String[] g : BUILT_IN) {
			groups.add(obj("groupid", g[0], "groups", g[1]));
		}
		for (JsonObject g : st.table("patient_groups")) {
			if (str(g, "doctor_id").equals(Store.nz(doc))) {
				groups.add(obj("groupid", str(g, "id"), "groups", str(g, "name")));
			}
		}
		return groups;
	}

	/** id (doctor), save_mode ("-1"/"" any), isSign, group, name, page_nums: the doctor's patients, newest first. */
	private static Object getUserCase(Store st, BackendServer.Request req) {
		String doc = req.param("id", ""), mode = req.param("save_mode", "-1"), sign = req.param("isSign", "");
		String group = req.param("group", ""), name = req.param("name", "");
		List<Map<String, Object>> all = new ArrayList<>();
		List<JsonObject> rows = st.table("patients");
		for (int i = rows.size() - 1; i >= 0; i--) {
			JsonObject p = rows.get(i);
			String id = str(p, "id"), remark = Store.nz(st.remark(doc, id));
			if (!str(p, "doctor_id").equals(doc) || !mode.equals("-1") && !mode.equals(str(p, "save_mode"))
					|| !sign.isEmpty() && !sign.equals(signOf(p)) || !group.isEmpty() && !group.equals(groupOf(p))
					|| !name.isEmpty() && !(str(p, "user_name") + "\n" + str(p, "nick_name") + "\n" + remark).contains(name)) {
				continue;
			}
			String term = str(p, "term_date");
			long left = Store.daysUntil(term);
			all.add(obj("id", id, "user_name", str(p, "user_name"), "nick_name", str(p, "nick_name"), "remark", remark,
					"sex", str(p, "sex"), "save_mode", str(p, "save_mode"), "blood_level", str(p, "blood_level"),
					"term_date", term, "surplus_day", String.valueOf(left), "address", str(p, "address"),
					"photo", Store.fileUrl(str(p, "photo"))));
		}
		return ok("查询成功", obj("list", Store.page(all, Store.num(req.param("page_nums"), 1) - 1)));
	}

	private static Object addNewPatient(Store st, BackendServer.Request req) {
		String doc = req.param("id", ""), name = req.param("name", "").trim(), tel = req.param("tel", "").trim();
		if (name.isEmpty() || tel.isEmpty()) {
			return fail("姓名和联系电话不能为空");
		}
		int id = 2000;
		for (JsonObject p : st.table("patients")) {
			if (str(p, "doctor_id").equals(doc) && str(p, "tel").equals(tel)) {
				return fail("该联系电话的患者已存在");
			}
			id = Math.max(id, num(str(p, "id")));
		}
		String sign = req.param("issign", "1"), birthday = req.param("birthday", ""), term = "";
		JsonObject cost = st.find("contract_costs", req.param("costid"));
		if (sign.equals("0") && cost != null && str(cost, "doctor_id").equals(doc)) {
			term = LocalDate.now().plusDays(Long.parseLong(str(cost, "day"))).toString();
		}
		String age = birthday.length() < 10 ? "" : String.valueOf(Period.between(LocalDate.parse(birthday.substring(0, 10)), LocalDate.now()).getYears());
		st.table("patients").add(row("id", String.valueOf(id + 1), "user_name", name, "nick_name", "", "sex", req.param("sex", "C1a"),
				"save_mode", req.param("origin", "0"), "blood_level", "", "heart_level", "", "photo", "", "tel", tel,
				"birthday", birthday, "age", age, "certificate", req.param("certificate", ""), "address", req.param("address", ""),
				"email", req.param("email", ""), "job", req.param("job", ""), "edu", req.param("education", ""),
				"note", req.param("note", ""), "infos", "", "doctor_id", doc, "group", "1", "is_sign", sign, "term_date", term,
				"cost", term.isEmpty() ? "" : req.param("cost", "")));
		return ok("添加成功", null);
	}

	/** uid (any patient), docId: the detail header and basic info; unfiled is the patient's open case ("cases", status "0"). */
	private static Object getUserBaseInfo(Store st, BackendServer.Request req) {
		String uid = req.param("uid", "");
		JsonObject p = st.find("patients", uid);
		if (p == null) {
			return fail("患者不存在");
		}
		String unfiled = "";
		for (JsonObject c : st.table("cases")) {
			if (str(c, "userid").equals(uid) && str(c, "status").equals("0")) {
				unfiled = str(c, "id");
			}
		}
		Map<String, Object> info = obj("username", str(p, "user_name"), "uremark", Store.nz(st.remark(req.param("docId"), uid)),
				"photo", Store.fileUrl(str(p, "photo")), "unfiled", unfiled, "isImport", "");
		for (String k : Arrays.asList("sex", "tel", "blood_level", "heart_level", "infos", "birthday", "age", "certificate",
				"province", "city", "area", "address", "email", "job", "edu")) {
			info.put(k, str(p, k));
		}
		return ok("查询成功", info);
	}

	private static String signOf(JsonObject p) {
		return str(p, "is_sign").equals("0") ? "0" : "1";
	}

	private static String groupOf(JsonObject p) {
		return Store.isEmpty(str(p, "group")) ? "1" : str(p, "group");
	}

	private static int num(String id) {
		return id.matches("\\d{1,9}") ? Integer.parseInt(id) : 0;
	}

	private static JsonObject row(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}
}
