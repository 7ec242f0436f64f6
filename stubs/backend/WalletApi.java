// Replacement for the app's backend, written from the app's calls: the endpoints of wallet, signing, subsidy and the rest of the doctor's own settings.
// Tables: doctor_infos (id = doctor id: sex, card, cardno, email, first_department, second_department, dep_title, professional,
// practice_experience, balance), wallet_details (the ledger: id, doctor_id, pid = patient, type "1" sign / "2" consultation /
// "5" withdrawal / none = subsidy, sn_cost, balance after, create_time, sk_state), subsidies (id, doctor_id, fc_cost, create_date,
// thaw_date = the day it is no longer frozen, type), sign_requests (id, doctor_id, user_id = patient, com_date, cost_day, cost_qy, status "0" pending /
// "1" agreed / "2" refused; agreeing signs the patient as PatientApi keeps it: doctor_id, is_sign "0", term_date, cost),
// contract_costs (doctor_id, id, day, cost; read by PatientApi),
// suggestion_types (id, type_name), suggestions, certifications.
package backend;

import static backend.Store.num;
import static backend.Store.page;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.reply;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class WalletApi {
	private static final String[] INFO = { "sex", "card", "cardno", "email", "first_department", "second_department", "dep_title",
			"professional", "practice_experience" };

	private WalletApi() {
	}

	static void routes(BackendServer s) {
		Store st = s.store();
		s.route("/online/pcweb/ucenter/getDocBaseInfo", req -> baseInfo(st, req));
		s.route("/online/pcweb/ucenter/updateDocInfo", req -> updateInfo(st, req));
		s.route("/online/pcweb/hzcon/getDetalListById", req -> details(st, req, null));
		s.route("/online/pcweb/hzcon/getDocDetailByPatientId", req -> details(st, req, req.param("pid", "")));
		s.route("/online/pcweb/hzcon/getCashToCard", req -> cash(st, req));
		s.route("/online/pcweb/hzcon/getDocFreezeInfo", req -> subsidies(st, req));
		s.route("/online/pcweb/hzcon/toPurseByFreeze", req -> toPurse(st, req));
		s.route("/online/pcweb/hzcon/setSignedCost", req -> setCost(st, req));
		s.route("/online/pcweb/sign/getSignList", req -> signList(st, req));
		s.route("/online/pcweb/sign/agressSign", req -> sign(st, req, true));
		s.route("/online/pcweb/sign/refustSign", req -> sign(st, req, false));
		s.route("/online/pcweb/ucenter/uploadImage", req -> uploadImage(req));
		s.route("/online/pcweb/ucenter/submitDoctorCertificates", req -> certify(st, req));
		s.route("/online/comm/getSuggestionsType", req -> ok("查询成功", st.table("suggestion_types")));
		s.route("/online/comm/responseSuggestions", req -> suggest(st, req));
		s.route("/online/pcweb/user/logout", req -> {
			st.revokeToken(req.token());
			return ok("退出成功", null);
		});
	}

	/** The doctor's own wallet and profile row, made when missing. */
	private static JsonObject info(Store st, String id) {
		synchronized (st) {
			JsonObject row = st.find("doctor_infos", id);
			if (row == null) {
				row = new JsonObject();
				row.addProperty("id", id);
				st.table("doctor_infos").add(row);
			}
			return row;
		}
	}

	/** docId: Myinfos; each field from the doctor's own row, else from the doctor (as registered). */
	private static Object baseInfo(Store st, BackendServer.Request req) {
		JsonObject d = st.doctorById(req.param("docId"));
		if (d == null) {
			return fail("医生不存在");
		}
		JsonObject row = info(st, Store.str(d, "id"));
		Map<String, Object> m = obj("name", Store.str(d, "name"), "username", Store.str(d, "username"),
				"balance", row.has("balance") ? money(Store.str(row, "balance")) : "");
		for (String k : INFO) {
			m.put(k, row.has(k) ? Store.str(row, k) : Store.str(d, k));
		}
		return ok("查询成功", m);
	}

	/** docId, departments, title, specialty, experience, bank card: the doctor's details change. */
	private static Object updateInfo(Store st, BackendServer.Request req) {
		if (st.doctorById(req.param("docId")) == null) {
			return fail("医生不存在");
		}
		if (Store.isEmpty(req.param("professional", "").trim()) || Store.isEmpty(req.param("practice_experience", "").trim())) {
			return fail("专业特长和职业经历不能为空");
		}
		JsonObject row = info(st, req.param("docId"));
		for (String k : new String[] { "first_department", "second_department", "dep_title", "professional", "practice_experience", "cardno" }) {
			row.addProperty(k, req.param(k, "").trim());
		}
		return ok("修改成功", null);
	}

	/** uid, page (0-based) [, pid]: the doctor's ledger, newest first, or only the rows of that patient. */
	private static Object details(Store st, BackendServer.Request req, String pid) {
		List<Map<String, Object>> rows = new ArrayList<>();
		synchronized (st) {
			for (JsonObject r : st.table("wallet_details")) {
				if (Store.str(r, "doctor_id").equals(req.param("uid", "")) && (pid == null || pid.equals(Store.str(r, "pid")))) {
					rows.add(obj("type", Store.isEmpty(Store.str(r, "type")) ? null : Store.str(r, "type"), "sn_cost", Store.str(r, "sn_cost"),
							"balance", Store.str(r, "balance"), "create_time", Store.str(r, "create_time"), "sk_state", Store.str(r, "sk_state"),
							"own", Store.str(r, "own")));
				}
			}
		}
		Collections.reverse(rows);
		List<Map<String, Object>> page = page(rows, num(req.param("page"), 0));
		return reply("1", page.isEmpty() ? "暂无更多明细" : "查询成功", page);
	}

	/** uid, num: a withdrawal to the bank card, kept as "in progress"; the balance falls at once. */
	private static Object cash(Store st, BackendServer.Request req) {
		String uid = req.param("uid", "");
		BigDecimal num = amount(req.param("num"));
		synchronized (st) {
			JsonObject row = st.doctorById(uid) == null ? null : info(st, uid);
			if (row == null || Store.isEmpty(Store.str(row, "cardno")) || num == null || num.signum() <= 0
					|| num.compareTo(new BigDecimal(money(Store.str(row, "balance")))) > 0) {
				return reply("0", "提现失败", null);
			}
			book(st, uid, null, "5", num.negate(), "1");
		}
		return reply("1", "提交成功", null);
	}

	/** id (the doctor), page (1-based): the frozen subsidies. */
	private static Object subsidies(Store st, BackendServer.Request req) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (JsonObject r : st.table("subsidies")) {
			if (Store.str(r, "doctor_id").equals(req.param("id", ""))) {
				rows.add(obj("id", Store.str(r, "id"), "fc_cost", Store.str(r, "fc_cost"), "create_date", Store.str(r, "create_date"),
						"days", Store.daysUntil(Store.str(r, "thaw_date")), "type", Store.str(r, "type")));
			}
		}
		return ok("查询成功", page(rows, num(req.param("page"), 1) - 1));
	}

	/** id (a subsidy): once no longer frozen it moves into the wallet. */
	private static Object toPurse(Store st, BackendServer.Request req) {
		String uid = st.uidForToken(req.token());
		synchronized (st) {
			JsonObject r = st.find("subsidies", req.param("id"));
			if (r == null || !Store.str(r, "doctor_id").equals(uid)) {
				return fail("补贴不存在");
			}
			if (Store.daysUntil(Store.str(r, "thaw_date")) > 0) {
				return fail("冻结期限未到，不能转出");
			}
			st.table("subsidies").remove(r);
			book(st, uid, null, null, amount(Store.str(r, "fc_cost")), "");
		}
		return ok("转出成功", null);
	}

	/** uid, day, cost: the price of signing for that many days, added or replaced. */
	private static Object setCost(Store st, BackendServer.Request req) {
		String uid = req.param("uid", "");
		int day = num(req.param("day"), 0);
		BigDecimal cost = amount(req.param("cost"));
		if (st.doctorById(uid) == null || day <= 0 || cost == null || cost.signum() < 0) {
			return reply("0", "签约天数或费用不正确", null);
		}
		synchronized (st) {
			List<JsonObject> costs = st.table("contract_costs");
			JsonObject row = null;
			for (JsonObject c : costs) {
				if (Store.str(c, "doctor_id").equals(uid) && num(Store.str(c, "day"), -1) == day) {
					row = c;
				}
			}
			if (row == null) {
				row = new JsonObject();
				row.addProperty("doctor_id", uid);
				row.addProperty("id", nextId(costs));
				costs.add(row);
			}
			row.addProperty("day", String.valueOf(day));
			row.addProperty("cost", cost.stripTrailingZeros().toPlainString());
		}
		return reply("1", "保存成功", null);
	}

	/** doc_id, page_nums (1-based): the patients' signing requests. */
	private static Object signList(Store st, BackendServer.Request req) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (JsonObject r : st.table("sign_requests")) {
			if (Store.str(r, "doctor_id").equals(req.param("doc_id", ""))) {
				JsonObject p = st.find("patients", Store.str(r, "user_id"));
				rows.add(obj("user_id", Store.str(r, "user_id"), "uname", p == null ? "" : Store.str(p, "user_name"),
						"uimg", p == null ? "" : Store.fileUrl(Store.str(p, "photo")), "com_date", Store.str(r, "com_date"),
						"cost_day", Store.str(r, "cost_day"), "cost_qy", Store.str(r, "cost_qy"), "status", Store.str(r, "status")));
			}
		}
		return ok("查询成功", obj("list", page(rows, num(req.param("page_nums"), 1) - 1)));
	}

	/** doc_id, uid (the patient): agrees to the pending request (the patient is signed to the doctor for cost_day days and
	 * the fee cost_qy goes into the wallet) or refuses it. */
	private static Object sign(Store st, BackendServer.Request req, boolean agree) {
		String doc = req.param("doc_id", "");
		synchronized (st) {
			for (JsonObject r : st.table("sign_requests")) {
				String uid = Store.str(r, "user_id");
				if (Store.str(r, "doctor_id").equals(doc) && uid.equals(req.param("uid")) && "0".equals(Store.str(r, "status"))) {
					r.addProperty("status", agree ? "1" : "2");
					JsonObject p = st.find("patients", uid);
					if (agree) {
						if (p != null) {
							p.addProperty("doctor_id", doc);
							p.addProperty("is_sign", "0");
							p.addProperty("term_date", LocalDate.now().plusDays(num(Store.str(r, "cost_day"), 0)).toString());
							p.addProperty("cost", Store.str(r, "cost_qy"));
						}
						book(st, doc, uid, "1", amount(Store.str(r, "cost_qy")), "");
					}
					return ok(agree ? "已同意" : "已拒绝", null);
				}
			}
		}
		return fail("签约请求不存在或已处理");
	}

	/** type, file: a certificate or ID photo; its stored name. */
	private static Object uploadImage(BackendServer.Request req) {
		String name = req.file("file");
		return name == null ? fail("上传失败") : ok("上传成功", name);
	}

	/** uid, name, cardno, certificate, imgurl (front|back|hand): the doctor's papers are kept and wait for review. */
	private static Object certify(Store st, BackendServer.Request req) {
		JsonObject d = st.doctorById(req.param("uid"));
		List<String> names = new ArrayList<>(List.of(req.param("imgurl", "").split("\\|", -1)));
		names.add(req.param("certificate", ""));
		boolean stored = names.size() == 4;
		for (String n : names) {
			stored &= st.uploadedFile(n) != null;
		}
		if (d == null || !stored || Store.isEmpty(req.param("name", "")) || !req.param("cardno", "").matches("[1-9]\\d{13,16}[a-zA-Z0-9]")) {
			return fail("提交失败");
		}
		JsonObject c = new JsonObject();
		for (String k : new String[] { "uid", "name", "cardno", "certificate", "imgurl" }) {
			c.addProperty(k, req.param(k));
		}
		synchronized (st) {
			st.table("certifications").add(c);
			d.addProperty("a_status", "2");
		}
		return ok("提交成功", null);
	}

	/** type_id, user_id, content, u_type: feedback kept. */
	private static Object suggest(Store st, BackendServer.Request req) {
		if (st.find("suggestion_types", req.param("type_id")) == null || Store.isEmpty(req.param("content", "").trim())) {
			return fail("请选择反馈类型并填写内容");
		}
		JsonObject f = new JsonObject();
		for (String k : new String[] { "type_id", "user_id", "u_type", "content" }) {
			f.addProperty(k, req.param(k));
		}
		f.addProperty("create_time", Store.now());
		st.table("suggestions").add(f);
		return ok("提交成功", null);
	}

	/** Adds the amount to the doctor's balance and writes the ledger row. */
	private static void book(Store st, String doc, String pid, String type, BigDecimal amount, String skState) {
		JsonObject info = info(st, doc);
		String balance = money(new BigDecimal(money(Store.str(info, "balance"))).add(amount).toPlainString());
		info.addProperty("balance", balance);
		List<JsonObject> ledger = st.table("wallet_details");
		JsonObject r = new JsonObject();
		r.addProperty("id", nextId(ledger));
		r.addProperty("doctor_id", doc);
		r.addProperty("pid", pid);
		r.addProperty("type", type);
		r.addProperty("sn_cost", money(amount.abs().toPlainString()));
		r.addProperty("balance", balance);
		r.addProperty("create_time", Store.now());
		r.addProperty("sk_state", skState);
		ledger.add(r);
	}

	private static String nextId(List<JsonObject> rows) {
		int id = 0;
		for (JsonObject r : rows) {
			id = Math.max(id, num(Store.str(r, "id"), 0));
		}
		return String.valueOf(id + 1);
	}

	private static BigDecimal amount(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** An amount as yuan with two decimals ("0.00" for none). */
	private static String money(String s) {
		BigDecimal d = amount(s);
		return (d == null ? BigDecimal.ZERO : d).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
