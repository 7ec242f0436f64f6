// Replacement for the app's backend, written from the app's calls: the endpoints of consultations and patients' messages.
// Tables: consultations (id = hz_no, patient_uuid, hz_date, yxq_end, source_c "1" 专业 / "2" 便捷, state "1" 进行中 / "2" 已完成 / "3" 已过期, content),
// hz_members (hz_no, doctor_uuid, is_major, status "1" 未确认 / "2" 已同意 / "3" 已拒绝 / "4" 已超期), hz_reports (hz_no, doctor_uuid, title, report,
// tj_date, is_check "0" pending / "1" approved / "2" returned, ck_date), hz_doctors (doctor_uuid, doctor_day, doctor_cost: registered consultation doctors),
// card_types (type_name), cards (id, doc_id, user_id = patient, type_name, card_content, add_date), card_answers (card_id, uid, reply_content, date).
// The hzcon answers succeed with code "1" and fail with "0"; the ucenter ones succeed with "0".
package backend;

import static backend.Store.now;
import static backend.Store.num;
import static backend.Store.page;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.reply;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

final class ConsultApi {
	private static final String[] DAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	private ConsultApi() {
	}

	static void routes(BackendServer s) {
		Store st = s.store();
		s.route("/online/pcweb/hzcon/getTaskList", req -> mine(st, req, c -> "1".equals(str(c, "source_c")) && "1".equals(str(c, "state"))
				&& "1".equals(str(member(st, id(c), req.param("doctor_uuid")), "is_major")) && members(st, id(c)).size() == 1,
				c -> obj("hz_no", id(c), "hz_date", str(c, "hz_date"), "patient", patient(st, c, "user_name"), "content", str(c, "content"))));
		s.route("/online/pcweb/hzcon/addInvitation", req -> invite(st, req));
		s.route("/online/pcweb/hzcon/getNodesByDoctorUid", req -> mine(st, req, c -> str(c, "state").equals(req.param("flag")),
				c -> obj("hz_no", id(c), "hz_date", str(c, "hz_date"), "patient", patient(st, c, "user_name"), "patient_uuid", str(c, "patient_uuid"),
						"source_c", str(c, "source_c"), "state", str(c, "state"),
						"is_major", str(member(st, id(c), req.param("doctor_uuid")), "is_major"), "img", Store.fileUrl(patient(st, c, "photo")))));
		s.route("/online/pcweb/hzcon/getOrderByHzNo", req -> order(st, req));
		s.route("/online/pcweb/hzcon/getWriteByNo", req -> {
			JsonObject c = st.find("consultations", req.param("hz_no"));
			return c == null ? reply("0", "会诊不存在", null) : reply("1", "查询成功", obj("content", str(c, "content")));
		});
		s.route("/online/pcweb/hzcon/doctorJoinHz", req -> answer(st, req, "2"));
		s.route("/online/pcweb/hzcon/doctorRefuseHz", req -> answer(st, req, "3"));
		s.route("/online/pcweb/hzcon/getMyProgressHz", req -> mine(st, req, c -> "1".equals(str(c, "state")) && agreed(st, c, req.param("doctor_uuid")),
				c -> obj("hz_no", id(c), "patient", patient(st, c, "user_name"), "hz_date", str(c, "hz_date"),
						"img", Store.fileUrl(patient(st, c, "photo")), "content", str(c, "content"))));
		s.route("/online/pcweb/hzcon/getMyProgressInfo", req -> room(st, req));
		s.route("/online/pcweb/hzcon/getHzDoctor", req -> {
			JsonObject d = hzDoctor(st, req.param("doctor_uuid"));
			return d == null ? obj() : obj("doctor_cost", str(d, "doctor_cost"), "doctor_day", str(d, "doctor_day"));
		});
		s.route("/online/pcweb/hzcon/addHzDoctor", req -> setHzDoctor(st, req, false));
		s.route("/online/pcweb/hzcon/editHzDoctor", req -> setHzDoctor(st, req, true));
		s.route("/online/pcweb/hzcon/getHzDoctorList", req -> hzDoctors(st, req));
		s.route("/online/pcweb/hzcon/getMyReprotByUid", req -> reports(st, req, req.param("doctor_uuid"), null));
		s.route("/online/pcweb/hzcon/getPatientReport", req -> reports(st, req, req.param("uid"), req.param("pid", "")));
		s.route("/online/pcweb/hzcon/getReprotInfo", req -> {
			JsonObject r = report(st, req.param("hz_no"), req.param("doctor_uuid"));
			return r == null ? reply("0", "暂无报告", null) : reply("1", "查询成功", obj("title", str(r, "title"), "report", str(r, "report"),
					"patient", patient(st, st.find("consultations", req.param("hz_no")), "user_name"), "tj_date", str(r, "tj_date"),
					"ck_date", str(r, "ck_date"), "is_check", str(r, "is_check")));
		});
		s.route("/online/pcweb/hzcon/addMyReprot", req -> writeReport(st, req, false));
		s.route("/online/pcweb/hzcon/editReport", req -> writeReport(st, req, true));
		s.route("/online/pcweb/ucenter/getCardType", req -> ok("查询成功", map(st.table("card_types"), t -> obj("type_name", str(t, "type_name")))));
		s.route("/online/pcweb/ucenter/getCardList", req -> cards(st, req));
		s.route("/online/pcweb/ucenter/getCardDetailList", req -> card(st, req));
		s.route("/online/pcweb/ucenter/addDoctorAnswer", req -> {
			JsonObject c = st.find("cards", req.param("card_id"));
			if (c == null || Store.isEmpty(req.param("reply_content"))) {
				return fail("发送失败");
			}
			st.table("card_answers").add(row("card_id", id(c), "uid", req.param("uid", ""), "reply_content", req.param("reply_content"), "date", now()));
			return ok("发送成功", null);
		});
	}

	/** doctor_uuid, page (0-based): the consultations this doctor is a member of that pass the test, as the app's rows. */
	private static Object mine(Store st, BackendServer.Request req, Predicate<JsonObject> test, Function<JsonObject, Object> rowOf) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : st.table("consultations")) {
			if (member(st, id(c), req.param("doctor_uuid")) != null && test.test(c)) {
				rows.add(c);
			}
		}
		return reply("1", "查询成功", map(page(rows, num(req.param("page"), 0)), rowOf));
	}

	/** hz_no, d_uid (the major doctor), doctor_uuids "id1,id2,", content: the doctors are invited and the major doctor's part is agreed. */
	private static Object invite(Store st, BackendServer.Request req) {
		String hz = req.param("hz_no");
		JsonObject major = member(st, hz, req.param("d_uid"));
		if (major == null || !"1".equals(str(major, "is_major"))) {
			return reply("0", "会诊不存在", null);
		}
		for (String d : req.param("doctor_uuids", "").split(",")) {
			if (st.doctorById(d) != null && member(st, hz, d) == null) {
				st.table("hz_members").add(row("hz_no", hz, "doctor_uuid", d, "is_major", "0", "status", "1"));
			}
		}
		st.find("consultations", hz).addProperty("content", req.param("content", ""));
		major.addProperty("status", "2");
		return reply("1", "邀请已发出", null);
	}

	/** hz_no, doctor_uuid: every member with name and status; flag "1" while this doctor has yet to answer. */
	private static Object order(Store st, BackendServer.Request req) {
		JsonObject c = st.find("consultations", req.param("hz_no"));
		if (c == null) {
			return reply("0", "会诊不存在", null);
		}
		Map<String, Object> m = reply("1", "查询成功", map(members(st, id(c)), d -> obj("doctor", name(st, d), "hz_date", str(c, "hz_date"),
				"is_major", str(d, "is_major"), "status", str(d, "status"))));
		m.put("flag", "1".equals(str(member(st, id(c), req.param("doctor_uuid")), "status")) ? "1" : "0");
		return m;
	}

	/** hz_no, doctor_uuid: an invited doctor agrees ("2") or refuses ("3"). */
	private static Object answer(Store st, BackendServer.Request req, String status) {
		JsonObject me = member(st, req.param("hz_no"), req.param("doctor_uuid"));
		if (me == null || !"1".equals(str(me, "status"))) {
			return reply("0", "操作失败", null);
		}
		me.addProperty("status", status);
		return reply("1", "操作成功", null);
	}

	/** hz_no: the consultation room's details, flat. */
	private static Object room(Store st, BackendServer.Request req) {
		JsonObject c = st.find("consultations", req.param("hz_no"));
		if (c == null) {
			return reply("0", "会诊不存在", null);
		}
		Map<String, Object> m = reply("1", "查询成功", null);
		m.putAll(obj("content", str(c, "content"), "patient", patient(st, c, "user_name"), "hz_date", str(c, "hz_date"),
				"yxq_end", str(c, "yxq_end"), "doctors", map(members(st, id(c)), d -> obj("doctor", name(st, d), "status", str(d, "status")))));
		return m;
	}

	/** doctor_uuid, doctor_day, doctor_cost: registers the doctor for consultations, or changes the registration. */
	private static Object setHzDoctor(Store st, BackendServer.Request req, boolean edit) {
		String uid = req.param("doctor_uuid");
		JsonObject d = hzDoctor(st, uid);
		if (st.doctorById(uid) == null || (d != null) != edit) {
			return reply("0", edit ? "尚未申请" : "已经申请过", null);
		}
		if (d == null) {
			st.table("hz_doctors").add(d = row("doctor_uuid", uid));
		}
		d.addProperty("doctor_day", req.param("doctor_day", ""));
		d.addProperty("doctor_cost", req.param("doctor_cost", ""));
		return reply("1", "操作成功", null);
	}

	/** uid, hz_date: the other consultation doctors, those free on that weekday when a date is given. */
	private static Object hzDoctors(Store st, BackendServer.Request req) {
		String day = null;
		try {
			day = DAYS[LocalDate.parse(req.param("hz_date", "").substring(0, 10)).getDayOfWeek().getValue() - 1];
		} catch (RuntimeException e) {
			// no date: any day
		}
		List<Object> list = new ArrayList<>();
		for (JsonObject h : st.table("hz_doctors")) {
			JsonObject d = st.doctorById(str(h, "doctor_uuid"));
			if (d != null && !str(d, "id").equals(req.param("uid")) && (day == null || str(h, "doctor_day").contains(day))) {
				list.add(obj("id", str(d, "id"), "name", str(d, "name"), "img", Store.fileUrl(str(d, "img")), "doctor_cost", str(h, "doctor_cost")));
			}
		}
		return reply("1", "查询成功", list);
	}

	/** The consultations the doctor agreed to join (of that patient when pid is given), flag "1" once the doctor's report is in. */
	private static Object reports(Store st, BackendServer.Request req, String uid, String pid) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : st.table("consultations")) {
			if (agreed(st, c, uid) && (pid == null || pid.equals(str(c, "patient_uuid")))) {
				rows.add(c);
			}
		}
		return reply("1", "查询成功", map(page(rows, num(req.param("page"), 0)), c -> obj("hz_no", id(c), "patient", patient(st, c, "user_name"),
				"hz_date", str(c, "hz_date"), "flag", report(st, id(c), uid) == null ? "0" : "1", "state", str(c, "state"))));
	}

	/** hz_no, doctor_uuid, title, report: the doctor's report, new or revised, waits for its check again. */
	private static Object writeReport(Store st, BackendServer.Request req, boolean edit) {
		String hz = req.param("hz_no");
		String uid = req.param("doctor_uuid");
		JsonObject r = report(st, hz, uid);
		if (!agreed(st, st.find("consultations", hz), uid) || (r != null) != edit) {
			return reply("0", "提交失败", null);
		}
		if (r == null) {
			st.table("hz_reports").add(r = row("hz_no", hz, "doctor_uuid", uid));
		}
		r.addProperty("title", req.param("title", ""));
		r.addProperty("report", req.param("report", ""));
		r.addProperty("tj_date", now());
		r.addProperty("is_check", "0");
		r.addProperty("ck_date", "");
		return reply("1", "提交成功", null);
	}

	/** docId, page_nums (1-based, none = 1), type (a type name, "" = all), content (a keyword, "" = none). */
	private static Object cards(Store st, BackendServer.Request req) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : st.table("cards")) {
			if (str(c, "doc_id").equals(req.param("docId")) && (req.param("type", "").isEmpty() || str(c, "type_name").equals(req.param("type")))
					&& str(c, "card_content").contains(req.param("content", ""))) {
				rows.add(c);
			}
		}
		return ok("查询成功", obj("list", map(page(rows, num(req.param("page_nums"), 1) - 1), c -> obj("id", id(c),
				"user_name", patient(st, c, "user_id", "user_name"), "user_img", Store.fileUrl(patient(st, c, "user_id", "photo")),
				"card_content", str(c, "card_content"), "type_name", str(c, "type_name"), "add_date", str(c, "add_date"),
				"reply_num", String.valueOf(answers(st, id(c)).size())))));
	}

	/** id: the patient's question and the thread of answers. */
	private static Object card(Store st, BackendServer.Request req) {
		JsonObject c = st.find("cards", req.param("id"));
		if (c == null) {
			return fail("留言不存在");
		}
		JsonObject doc = st.doctorById(str(c, "doc_id"));
		return ok("查询成功", obj("user_name", patient(st, c, "user_id", "user_name"), "user_img", Store.fileUrl(patient(st, c, "user_id", "photo")),
				"doc_img", doc == null ? "" : Store.fileUrl(str(doc, "img")), "questionMap", obj("card_content", str(c, "card_content")),
				"answerMap", map(answers(st, id(c)), a -> obj("uid", str(a, "uid"), "reply_content", str(a, "reply_content"), "date", str(a, "date")))));
	}

	private static List<JsonObject> members(Store st, String hz) {
		return rows(st, "hz_members", r -> str(r, "hz_no").equals(hz));
	}

	private static JsonObject member(Store st, String hz, String uid) {
		List<JsonObject> rows = rows(st, "hz_members", r -> str(r, "hz_no").equals(hz) && str(r, "doctor_uuid").equals(uid));
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static boolean agreed(Store st, JsonObject c, String uid) {
		return c != null && "2".equals(str(member(st, id(c), uid), "status"));
	}

	private static JsonObject report(Store st, String hz, String uid) {
		List<JsonObject> rows = rows(st, "hz_reports", r -> str(r, "hz_no").equals(hz) && str(r, "doctor_uuid").equals(uid));
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static JsonObject hzDoctor(Store st, String uid) {
		List<JsonObject> rows = rows(st, "hz_doctors", r -> str(r, "doctor_uuid").equals(uid));
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static List<JsonObject> answers(Store st, String card) {
		return rows(st, "card_answers", r -> str(r, "card_id").equals(card));
	}

	private static List<JsonObject> rows(Store st, String table, Predicate<JsonObject> test) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject r : st.table(table)) {
			if (test.test(r)) {
				rows.add(r);
			}
		}
		return rows;
	}

	private static String name(Store st, JsonObject member) {
		JsonObject d = st.doctorById(str(member, "doctor_uuid"));
		return d == null ? "" : str(d, "name");
	}

	private static String patient(Store st, JsonObject c, String key) {
		return patient(st, c, "patient_uuid", key);
	}

	private static String patient(Store st, JsonObject row, String idKey, String key) {
		JsonObject p = row == null ? null : st.find("patients", str(row, idKey));
		return p == null ? "" : str(p, key);
	}

	private static String str(JsonObject row, String key) {
		return row == null ? "" : Store.str(row, key);
	}

	private static String id(JsonObject row) {
		return str(row, "id");
	}

	private static <T> List<Object> map(List<T> rows, Function<T, Object> f) {
		List<Object> out = new ArrayList<>();
		for (T r : rows) {
			out.add(f.apply(r));
		}
		return out;
	}

	private static JsonObject row(String... keyValues) {
		JsonObject r = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			r.addProperty(keyValues[i], keyValues[i + 1]);
		}
		return r;
	}
}
