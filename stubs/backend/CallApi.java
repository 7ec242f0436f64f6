// Replacement for the app's backend, written from the app's calls: the endpoints of appointments, video calls and colleagues.
// Tables: appointments (id, doctor_id, user_id = patient, apply_date, begin_date, status "0" pending / "1" expired / "2" agreed),
// calls (id = room id, calling, called, status calling/refused/over, begin_time, end_time, duration in seconds).
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CallApi {
	// the app's times: the hour comes with or without its leading zero
	private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm:ss");
	private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private CallApi() {
	}

	static void routes(BackendServer s) {
		Store st = s.store();
		s.route("/online/pcweb/appointment/DoctorsAppointmentList", req -> appointments(st, req));
		s.route("/online/pcweb/appointment/AgreeMakeAppointment", req -> setTime(st, req, "0", req.param("begin_date"), "已接受预约"));
		s.route("/online/pcweb/appointment/ChangeAppointmentTime", req -> setTime(st, req, "2", req.param("change_date"), "预约时间已修改"));
		s.route("/online/video/askViedo", req -> ask(st, req));
		s.route("/online/video/refuseVideo", req -> refuse(st, req));
		s.route("/online/video/getTimeSlice", req -> timeSlice(st, req));
		s.route("/online/pcweb/other/getDoctorMateList", req -> mates(st, req));
	}

	/** doc_id, page_nums: the doctor's appointments, newest request first; pending ones past their date expire. */
	private static Object appointments(Store st, BackendServer.Request req) {
		String doc = req.param("doc_id", "");
		String now = Store.now();
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (st) {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject a : st.table("appointments")) {
				if (doc.equals(Store.str(a, "doctor_id"))) {
					if ("0".equals(Store.str(a, "status")) && !Store.isEmpty(Store.str(a, "begin_date")) && Store.str(a, "begin_date").compareTo(now) < 0) {
						a.addProperty("status", "1");
					}
					rows.add(a);
				}
			}
			rows.sort(Comparator.comparing((JsonObject a) -> Store.str(a, "apply_date")).reversed());
			for (JsonObject a : Store.page(rows, Store.num(req.param("page_nums", "1"), 1) - 1)) {
				JsonObject p = st.find("patients", Store.str(a, "user_id"));
				list.add(obj("id", Store.str(a, "id"), "user_id", Store.str(a, "user_id"),
						"name", p == null ? "" : Store.str(p, "user_name"), "image", p == null ? "" : Store.fileUrl(Store.str(p, "photo")),
						"apply_date", Store.str(a, "apply_date"), "begin_date", Store.str(a, "begin_date"), "status", Store.str(a, "status")));
			}
		}
		return ok("查询成功", obj("list", list));
	}

	/** id and the chosen time: agrees to a pending appointment (from "0") or moves an agreed one (from "2"). */
	private static Object setTime(Store st, BackendServer.Request req, String from, String time, String done) {
		JsonObject a = st.find("appointments", req.param("id"));
		if (a == null || !Store.str(a, "doctor_id").equals(st.uidForToken(req.token()))) {
			return fail("预约不存在");
		}
		String at = normalize(time);
		if (at == null) {
			return fail("预约时间格式不正确");
		}
		synchronized (st) {
			if (!from.equals(Store.str(a, "status"))) {
				return fail("预约状态已改变，请刷新");
			}
			a.addProperty("status", "2");
			a.addProperty("begin_date", at);
		}
		return ok(done, null);
	}

	/** calling (the caller, who sends the token), called: opens a call in a new room. */
	private static Object ask(Store st, BackendServer.Request req) {
		String calling = req.param("calling", ""), called = req.param("called", "");
		if (!calling.equals(st.uidForToken(req.token()))) {
			return fail("请先登录");
		}
		if (st.find("patients", called) == null && st.doctorById(called) == null) {
			return fail("呼叫对象不存在");
		}
		int room = 1;
		synchronized (st) {
			for (JsonObject c : st.table("calls")) {
				room = Math.max(room, Integer.parseInt(Store.str(c, "id")) + 1);
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", String.valueOf(room));
			c.addProperty("calling", calling);
			c.addProperty("called", called);
			c.addProperty("status", "calling");
			st.table("calls").add(c);
		}
		return ok("呼叫成功", obj("roomid", String.valueOf(room)));
	}

	/** calling, called (who sends the token), room_id: the callee turns the call down. */
	private static Object refuse(Store st, BackendServer.Request req) {
		JsonObject c = st.find("calls", req.param("room_id"));
		if (c == null || !Store.str(c, "called").equals(st.uidForToken(req.token()))) {
			return fail("通话不存在");
		}
		c.addProperty("status", "refused");
		return ok("已拒绝", null);
	}

	/** room_id, begin_time, end_time: the call is over, its length kept in seconds. */
	private static Object timeSlice(Store st, BackendServer.Request req) {
		JsonObject c = st.find("calls", req.param("room_id"));
		String me = st.uidForToken(req.token());
		if (c == null || me == null || !(me.equals(Store.str(c, "calling")) || me.equals(Store.str(c, "called")))) {
			return fail("通话不存在");
		}
		String begin = normalize(req.param("begin_time")), end = normalize(req.param("end_time"));
		if (begin == null || end == null) {
			return fail("时间格式不正确");
		}
		long secs = Duration.between(LocalDateTime.parse(begin, OUT), LocalDateTime.parse(end, OUT)).getSeconds();
		synchronized (st) {
			c.addProperty("status", "over");
			c.addProperty("begin_time", begin);
			c.addProperty("end_time", end);
			c.addProperty("duration", String.valueOf(secs));
		}
		return ok("通话已结束", null);
	}

	/** doc_id, page_nums: the other doctors of the doctor's hospital. */
	private static Object mates(Store st, BackendServer.Request req) {
		JsonObject me = st.doctorById(req.param("doc_id"));
		if (me == null) {
			return fail("医生不存在");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject d : st.table("doctors")) {
			if (d != me && Store.str(d, "hospital_id").equals(Store.str(me, "hospital_id"))) {
				rows.add(d);
			}
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonObject d : Store.page(rows, Store.num(req.param("page_nums", "1"), 1) - 1)) {
			list.add(obj("id", Store.str(d, "id"), "name", Store.str(d, "name"), "img", Store.fileUrl(Store.str(d, "img")),
					"dep_title", Store.str(d, "dep_title"), "first_department", Store.str(d, "first_department"),
					"hospital_name", Store.str(d, "hospital_name")));
		}
		return ok("查询成功", obj("list", list));
	}

	/** The app's time as yyyy-MM-dd HH:mm:ss, or null when it is none. */
	private static String normalize(String time) {
		try {
			return time == null ? null : LocalDateTime.parse(time.trim(), IN).format(OUT);
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
