// Replacement for the app's backend, written from the app's calls: the endpoints of drugs and prescriptions.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.Store.num;
import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class DrugApi {

	private static final String[] FREQ = { "0", "早", "4", "早晚", "3", "早中晚" };

	private DrugApi() {
	}

	static void routes(BackendServer s) {
		Store st = s.store();
		// catalogue: medicine_paras {para, value, parent ("" for a main category)}, medicines {zjk_code, full_name, spec, price, img, manufacturer, category, suggest, usage}
		s.route("/online/comm/getMedicinePara", req -> ok("查询成功", paras(st, "")));
		s.route("/online/comm/getMedicineChildPara", req -> ok("查询成功", paras(st, req.param("para", "-"))));
		s.route("/eshop/shop/getProFromCode", req -> medicines(st, m -> str(m, "category").equals(req.param("id", "-"))));
		s.route("/eshop/shop/getProFromKeyWord", req -> medicines(st, m -> str(m, "full_name").contains(req.param("keyword", "\0"))));
		// medications {id, uid, doc_id, is_current, pres_name, remark, begin_time, drugs}
		s.route("/online/pcweb/ucenter/addMedicByDoc", req -> {
			String begin = req.param("begin_date", "");
			JsonArray drugs = drugs(req.param("pres", ""));
			if (drugs.size() == 0 || !begin.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return fail(drugs.size() == 0 ? "请添加用药" : "请设置开始用药时间");
			}
			String doc = doctor(st, req, "doc_id");
			JsonObject d = st.doctorById(doc);
			JsonObject row = row(st, "medications", "uid", req.param("uid", ""), "doc_id", doc, "is_current", "0".equals(req.param("is_current")) ? "0" : "1",
					"pres_name", (d == null ? "" : str(d, "name") + "医生") + "补录", "remark", req.param("remark", ""), "begin_time", begin);
			row.add("drugs", drugs);
			return ok("添加成功", null);
		});
		s.route("/online/pcweb/ucenter/getPatientDrugsList", req -> {
			List<Object> list = new ArrayList<>();
			for (JsonObject m : page(st, "medications", req, m -> str(m, "uid").equals(req.param("uid")))) {
				List<Object> drugs = new ArrayList<>();
				for (var e : m.getAsJsonArray("drugs")) {
					JsonObject d = e.getAsJsonObject();
					drugs.add(obj("drugs_code", str(d, "drugs_code"), "drugs_name", str(d, "drugs_name"), "drugs_frequent", freq(str(d, "drugs_frequent")), "drugs_does", str(d, "drugs_does")));
				}
				list.add(obj("medic_id", str(m, "id"), "doc_id", str(m, "doc_id"), "is_current", str(m, "is_current"), "pres_name", str(m, "pres_name"),
						"remark", str(m, "remark"), "begin_time", str(m, "begin_time"), "drugs", drugs));
			}
			return ok("查询成功", obj("list", list));
		});
		s.route("/online/pcweb/ucenter/delMedicByDOc", req -> {
			synchronized (st) {
				JsonObject m = st.find("medications", req.param("medic_id"));
				if (m == null || !str(m, "doc_id").equals(doctor(st, req, "doc_id"))) {
					return fail(m == null ? "用药记录不存在" : "只能删除自己添加的用药记录");
				}
				seq(st, "medications");
				st.table("medications").remove(m);
			}
			return ok("删除成功", null);
		});
		// prescriptions {id, case_id, uid, doc_id, pres_name, pres_result, remark, pres_hand, attachment, drugs, add_time}
		s.route("/online/pcweb/ucenter/uploadFile", req -> req.file("file") == null ? fail("请选择图片") : ok("上传成功", req.file("file")));
		s.route("/online/pcweb/ucenter/saveDiagnosticResults", req -> {
			JsonArray drugs = drugs(req.param("pres", ""));
			JsonObject c = st.find("cases", req.param("id"));
			if (c == null || req.param("content", "").trim().isEmpty() || drugs.size() == 0) {
				return fail(c == null ? "病历不存在" : drugs.size() == 0 ? "请添加处方" : "请输入诊断结果");
			}
			String now = Store.now();
			JsonObject row = row(st, "prescriptions", "case_id", str(c, "id"), "uid", str(c, "userid"), "doc_id", Store.nz(st.uidForToken(req.token())),
					"pres_name", now.substring(0, 10) + " 处方", "pres_result", req.param("content"), "remark", req.param("remark", ""),
					"pres_hand", req.param("hand_pre", ""), "attachment", req.param("attachment", ""), "add_time", now);
			row.add("drugs", drugs);
			return ok("保存成功", null);
		});
		s.route("/online/pcweb/ucenter/treatAndPres", req -> {
			JsonObject p = null;
			for (JsonObject r : st.table("prescriptions")) {
				p = str(r, "case_id").equals(req.param("id")) ? r : p;
			}
			String att = p == null || str(p, "attachment").isEmpty() ? "" : Store.fileUrl(str(p, "attachment")) + "|";
			return ok("查询成功", p == null ? obj() : obj("presInfo", obj("pres_result", str(p, "pres_result"), "remark", str(p, "remark"), "attachment", att, "drugs", p.get("drugs"))));
		});
		s.route("/online/pcweb/ucenter/getHistroyTreat", req -> {
			List<Object> list = new ArrayList<>();
			for (JsonObject p : page(st, "prescriptions", req, p -> str(p, "uid").equals(req.param("uid")) && str(p, "doc_id").equals(doctor(st, req, "docId")))) {
				StringBuilder drugs = new StringBuilder();
				for (var e : p.getAsJsonArray("drugs")) {
					JsonObject d = e.getAsJsonObject();
					drugs.append(drugs.length() == 0 ? "" : "\n").append(str(d, "drugs_name")).append("，").append(freq(str(d, "drugs_frequent")))
							.append("，每次").append(str(d, "drugs_does")).append("粒（片）");
				}
				list.add(obj("pres_name", str(p, "pres_name"), "pres_result", str(p, "pres_result"), "drugs", drugs.toString(),
						"pres_hand", str(p, "pres_hand"), "remark", str(p, "remark")));
			}
			return ok("查询成功", obj("list", list));
		});
		s.route("/online/pcweb/ucenter/getWisDomResult", req -> wisdom(st, req.param("id", "")));
	}

	/** The case's readings (case api table "bloods") graded by their mean, its chosen entries, and the catalogue's drugs for that grade. */
	private static Object wisdom(Store st, String caseId) {
		JsonObject c = st.find("cases", caseId);
		if (c == null) {
			return fail("病历不存在");
		}
		int n = 0, hyper = 0, hypo = 0, rate = 0;
		JsonObject last = null;
		for (JsonObject b : st.table("bloods")) {
			if (str(b, "case_id").equals(caseId)) {
				n++;
				hyper += num(str(b, "systolic_pressure"), 0);
				hypo += num(str(b, "diastolic_pressure"), 0);
				rate += num(str(b, "resting_heart_rate"), 0);
				last = b;
			}
		}
		List<Object> diag = new ArrayList<>(), pres = new ArrayList<>();
		int grade = -1;
		if (n == 0) {
			diag.add(kv("1", "暂无血压测量数据，无法计算"));
		} else {
			hyper /= n;
			hypo /= n;
			rate /= n;
			grade = hyper >= 180 || hypo >= 110 ? 3 : hyper >= 160 || hypo >= 100 ? 2 : hyper >= 140 || hypo >= 90 ? 1 : hyper >= 120 || hypo >= 80 ? 0 : -1;
			diag.add(kv("1", "血压平均值：" + hyper + "/" + hypo + " mmHg（共" + n + "次测量）"));
			diag.add(kv("2", "最近一次：" + str(last, "systolic_pressure") + "/" + str(last, "diastolic_pressure") + " mmHg（" + str(last, "add_time") + "）"));
			diag.add(kv("3", "平均心率：" + rate + "次/分，" + (rate > 100 ? "心动过速" : rate < 60 ? "心动过缓" : "正常")));
			diag.add(kv("4", "诊断：" + (grade > 0 ? grade + "级高血压" : grade == 0 ? "正常高值血压" : "血压正常")));
		}
		List<String> seen = new ArrayList<>();
		JsonObject chosen = c.has("chooses") ? c.getAsJsonObject("chooses") : new JsonObject();
		for (JsonObject g : st.table("case_template")) {
			for (var i : g.getAsJsonArray("groupContent")) {
				for (var v : i.getAsJsonObject().getAsJsonArray("value")) {
					String key = str(v.getAsJsonObject(), "key");
					if (!key.equals("0") && key.equals(str(chosen, str(i.getAsJsonObject(), "name")))) {
						seen.add(str(v.getAsJsonObject(), "value"));
					}
				}
			}
		}
		if (!seen.isEmpty()) {
			diag.add(kv("5", "病历所见：" + String.join("、", seen)));
		}
		for (JsonObject m : st.table("medicines")) {
			if (grade > 0 && !str(m, "suggest").isEmpty() && num(str(m, "suggest"), 0) <= grade) {
				pres.add(kv(str(m, "zjk_code"), str(m, "full_name") + "（" + str(m, "spec") + "），" + str(m, "usage")));
			}
		}
		if (pres.isEmpty()) {
			pres.add(kv("0", n == 0 ? "请先测量血压" : grade == 0 ? "建议低盐饮食、适量运动，定期监测血压" : "暂无推荐处方"));
		}
		return ok("计算成功", obj("value", List.of(obj("key", "诊断结果", "value", diag), obj("key", "推荐处方", "value", pres))));
	}

	private static Map<String, Object> kv(String key, String value) {
		return obj("key", key, "value", value);
	}

	private static List<Object> paras(Store st, String parent) {
		List<Object> list = new ArrayList<>();
		for (JsonObject p : st.table("medicine_paras")) {
			if (str(p, "parent").equals(parent)) {
				list.add(obj("value", str(p, "value"), "para", str(p, "para")));
			}
		}
		return list;
	}

	private static List<Object> medicines(Store st, Predicate<JsonObject> match) {
		List<Object> list = new ArrayList<>();
		for (JsonObject m : st.table("medicines")) {
			if (match.test(m)) {
				list.add(obj("zjk_code", str(m, "zjk_code"), "full_name", str(m, "full_name"), "spec", str(m, "spec"), "price", str(m, "price"),
						"img", Store.fileUrl(str(m, "img")), "manufacturer", str(m, "manufacturer")));
			}
		}
		return list;
	}

	/** "code|name|freq|dose" items joined by "$" (spaces around allowed) -> [Drug]. */
	private static JsonArray drugs(String pres) {
		JsonArray drugs = new JsonArray();
		for (String item : pres.split("\\$")) {
			String[] f = item.trim().split("\\|", -1);
			if (f.length == 4 && !f[1].trim().isEmpty()) {
				JsonObject d = new JsonObject();
				d.addProperty("drugs_code", f[0].trim());
				d.addProperty("drugs_name", f[1].trim());
				d.addProperty("drugs_frequent", f[2].trim());
				d.addProperty("drugs_does", f[3].trim());
				drugs.add(d);
			}
		}
		return drugs;
	}

	private static String freq(String code) {
		for (int i = 0; i < FREQ.length; i += 2) {
			if (FREQ[i].equals(code)) {
				return FREQ[i + 1];
			}
		}
		return code;
	}

	/** The caller's doctor id: the token's, else the parameter. */
	private static String doctor(Store st, BackendServer.Request req, String param) {
		String uid = st.uidForToken(req.token());
		return uid != null ? uid : req.param(param, "");
	}

	/** The table's next id, kept from the first add or delete on, so a deleted row's id is not given again. */
	private static JsonObject seq(Store st, String table) {
		JsonObject next = st.find("drug_ids", table);
		if (next == null) {
			next = new JsonObject();
			next.addProperty("id", table);
			next.addProperty("next", st.table(table).stream().mapToLong(r -> Long.parseLong(str(r, "id")) + 1).max().orElse(1));
			st.table("drug_ids").add(next);
		}
		return next;
	}

	/** A new row with the table's next id, added to the table. */
	private static JsonObject row(Store st, String table, String... keyValues) {
		synchronized (st) {
			JsonObject next = seq(st, table), row = new JsonObject();
			row.addProperty("id", str(next, "next"));
			next.addProperty("next", next.get("next").getAsLong() + 1);
			for (int i = 0; i < keyValues.length; i += 2) {
				row.addProperty(keyValues[i], keyValues[i + 1]);
			}
			st.table(table).add(row);
			return row;
		}
	}

	/** The matching rows, newest first, page page_nums (1-based) of 10. */
	private static List<JsonObject> page(Store st, String table, BackendServer.Request req, Predicate<JsonObject> match) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject r : st.table(table)) {
			if (match.test(r)) {
				rows.add(0, r);
			}
		}
		return Store.page(rows, num(req.param("page_nums"), 1) - 1);
	}
}
