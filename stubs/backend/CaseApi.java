// Replacement for the app's backend, written from the app's calls: the endpoints of blood pressure and case notes.
// Tables: "bloods" (a patient's readings, case_id when taken for a case), "cases" (chooses: item name -> value key;
// status "-1" draft, "0" open, "1" archived) and "case_template" (the case groups every case shows).
package backend;

import static backend.Store.now;
import static backend.Store.num;
import static backend.Store.page;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

final class CaseApi {

	private static final String U = "/online/pcweb/ucenter/";

	private CaseApi() {
	}

	static void routes(BackendServer s) {
		Store st = s.store();
		s.route(U + "getBloodHistory", req -> ok("查询成功", obj("list", page(rows(st, "bloods", "patient_id", req.param("patient_id"), "add_time"), num(req.param("page_nums"), 1) - 1))));
		s.route(U + "getBloodData", req -> bloodData(st, req.param("id"), req.param("begin_date", ""), req.param("end_date", "")));
		s.route(U + "saveBlood", req -> {
			JsonObject c = st.find("cases", req.param("id"));
			if (c == null || !"0".equals(str(c, "status"))) {
				return fail("病历不存在或已归档");
			}
			addReading(st, c, req.param("hyper", ""), req.param("hypo", ""), req.param("heartrate", ""), req.param("insert_date", now()), req.param("docname", ""));
			return ok("提交成功", null);
		});
		s.route(U + "getPatientsInfoList", req -> {
			List<JsonObject> list = rows(st, "cases", "userid", req.param("uid"), "adddate");
			list.removeIf(c -> "-1".equals(str(c, "status")));
			return ok("查询成功", obj("list", page(list, num(req.param("page_nums"), 1) - 1)));
		});
		s.route(U + "addNewCase", req -> {
			if (st.find("patients", req.param("uid")) == null) {
				return fail("患者不存在");
			}
			JsonObject d = st.doctorById(st.uidForToken(req.token()));
			JsonObject c = new JsonObject();
			c.addProperty("id", nextId(st, "cases", 3001));
			c.addProperty("userid", req.param("uid"));
			c.addProperty("doctor_id", d == null ? "" : str(d, "id"));
			c.addProperty("doctor_name", d == null ? "" : str(d, "name"));
			c.addProperty("status", "-1");
			c.add("chooses", new JsonObject());
			st.table("cases").add(c);
			return ok("查询成功", detail(st, c));
		});
		s.route(U + "getCaseDetail", req -> {
			JsonObject c = st.find("cases", req.param("rid"));
			return c == null ? fail("病历不存在") : ok("查询成功", detail(st, c));
		});
		s.route(U + "saveCaseRecord", req -> {
			JsonObject c = st.find("cases", req.param("id"));
			String no = refused(st, c, req, "修改");
			if (no != null) {
				return fail(no);
			}
			if ("-1".equals(str(c, "status"))) {
				c.addProperty("status", "0");
				c.addProperty("adddate", now());
				c.addProperty("patients_title", req.param("patients_title", ""));
			}
			c.addProperty("primary_des", req.param("primary_des", ""));
			c.addProperty("patients_des", req.param("patients_des", ""));
			if (!req.param("doctor_treat_msg", "").isEmpty()) {
				c.addProperty("doctor_treat_msg", req.param("doctor_treat_msg"));
			}
			for (String pair : req.param("para_arrays", "").split("\\|")) {
				int colon = pair.indexOf(':');
				if (colon > 0) {
					c.getAsJsonObject("chooses").addProperty(pair.substring(0, colon), pair.substring(colon + 1));
				}
			}
			String[] b = req.param("para_bloods", "").split("\\|");
			if (b.length == 4) {
				addReading(st, c, b[0], b[1], b[2], b[3], req.param("doctor_name", ""));
			}
			return ok("保存成功", null);
		});
		s.route(U + "updateSingleEntry", req -> {
			JsonObject c = st.find("cases", req.param("id"));
			String no = refused(st, c, req, "修改");
			if (no != null) {
				return fail(no);
			}
			c.getAsJsonObject("chooses").addProperty(req.param("key", ""), req.param("value", ""));
			return ok("修改成功", null);
		});
		s.route(U + "sortCaseRecord", req -> {
			JsonObject c = st.find("cases", req.param("caseId"));
			String no = refused(st, c, req, "归档");
			if (no != null) {
				return fail(no);
			}
			c.addProperty("status", "1");
			c.addProperty("primary_des", req.param("primary_des", str(c, "primary_des")));
			c.addProperty("patients_des", req.param("patients_des", str(c, "patients_des")));
			return ok("归档成功", null);
		});
	}

	/** Why the caller may not change the case: missing, archived, another doctor's; null when allowed. */
	private static String refused(Store st, JsonObject c, BackendServer.Request req, String what) {
		if (c == null) {
			return "病历不存在";
		}
		if ("1".equals(str(c, "status"))) {
			return "此病历已经归档";
		}
		return str(c, "doctor_id").equals(st.uidForToken(req.token())) ? null : "你无权" + what + "该病历";
	}

	/** The table's rows whose field is value, the latest (by the date field) first. */
	private static List<JsonObject> rows(Store st, String table, String field, String value, String date) {
		return st.table(table).stream().filter(r -> str(r, field).equals(Store.nz(value)))
				.sorted(Comparator.comparing((JsonObject r) -> str(r, date)).reversed()).collect(Collectors.toList());
	}

	private static String nextId(Store st, String table, int first) {
		return String.valueOf(st.table(table).stream().mapToInt(r -> num(str(r, "id"), 0) + 1).max().orElse(first));
	}

	/** A reading for the case's patient; the patient's levels follow it. */
	private static void addReading(Store st, JsonObject c, String ss, String dd, String rr, String time, String editor) {
		JsonObject b = new JsonObject();
		b.addProperty("id", nextId(st, "bloods", 4001));
		b.addProperty("patient_id", str(c, "userid"));
		b.addProperty("case_id", str(c, "id"));
		b.addProperty("add_time", time);
		b.addProperty("systolic_pressure", ss);
		b.addProperty("diastolic_pressure", dd);
		b.addProperty("resting_heart_rate", rr);
		b.addProperty("editor", editor);
		st.table("bloods").add(b);
		JsonObject p = st.find("patients", str(c, "userid"));
		int s = num(ss, 0), d = num(dd, 0), r = num(rr, 0);
		if (p != null && s > 0 && d > 0 && r > 0) {
			p.addProperty("blood_level", s >= 180 || d >= 110 ? "3级" : s >= 160 || d >= 100 ? "2级" : s >= 140 || d >= 90 ? "1级" : "正常");
			p.addProperty("heart_level", r < 60 ? "心率偏慢" : r > 100 ? "心率偏快" : "正常");
		}
	}

	/** CaseDetails: the template's groups with the case's choices, and the readings taken for the case. */
	private static Map<String, Object> detail(Store st, JsonObject c) {
		JsonArray groups = new JsonArray();
		for (JsonObject g : st.table("case_template")) {
			JsonObject copy = g.deepCopy();
			for (JsonElement item : copy.getAsJsonArray("groupContent")) {
				JsonElement chosen = c.getAsJsonObject("chooses").get(str(item.getAsJsonObject(), "name"));
				if (chosen != null) {
					item.getAsJsonObject().add("choose", chosen);
				}
			}
			groups.add(copy);
		}
		List<Map<String, Object>> bloods = new ArrayList<>();
		for (JsonObject b : rows(st, "bloods", "case_id", str(c, "id"), "add_time")) {
			bloods.add(0, obj("adddate", str(b, "add_time"), "hyper", str(b, "systolic_pressure"), "hypo", str(b, "diastolic_pressure"), "heartrate", str(b, "resting_heart_rate")));
		}
		return obj("id", str(c, "id"), "pGroups", groups, "pBloods", bloods, "doctor_id", str(c, "doctor_id"), "doctor_name", str(c, "doctor_name"),
				"status", str(c, "status"), "userid", str(c, "userid"), "primary_des", str(c, "primary_des"), "patients_des", str(c, "patients_des"),
				"adddate", str(c, "adddate"));
	}

	private record Reading(String time, int ss, int dd, int rr) {
	}

	/** StatisticsBlood over the patient's readings from begin to end (days, inclusive); day is 06:00-22:00. */
	private static Object bloodData(Store st, String patientId, String begin, String end) {
		List<Reading> all = new ArrayList<>();
		for (JsonObject b : rows(st, "bloods", "patient_id", patientId, "add_time")) {
			String t = str(b, "add_time");
			int ss = num(str(b, "systolic_pressure"), 0), dd = num(str(b, "diastolic_pressure"), 0), rr = num(str(b, "resting_heart_rate"), 0);
			if (t.length() >= 16 && t.substring(0, 10).compareTo(begin) >= 0 && t.substring(0, 10).compareTo(end) <= 0 && ss > 0 && dd > 0) {
				all.add(new Reading(t, ss, dd, rr));
			}
		}
		if (all.isEmpty()) {
			return ok("暂无数据", null);
		}
		Map<String, Object> m = obj("numCount", String.valueOf(all.size()));
		String[][] keys = { { "ss", "max_ss", "ss_avg", "min_ss" }, { "dd", "max_dd", "sz_avg", "min_dd" }, { "rr", "max_rr", "xl_avg", "min_rr" } };
		for (String[] k : keys) {
			ToIntFunction<Reading> f = k[0].equals("ss") ? Reading::ss : k[0].equals("dd") ? Reading::dd : Reading::rr;
			m.put(k[1], String.valueOf(all.stream().mapToInt(f).max().getAsInt()));
			m.put(k[2], String.valueOf(avg(all, f)));
			m.put(k[3], String.valueOf(all.stream().mapToInt(f).min().getAsInt()));
		}
		List<Reading> day = all.stream().filter(r -> num(r.time.substring(11, 13), 0) >= 6 && num(r.time.substring(11, 13), 0) < 22).collect(Collectors.toList());
		all.removeAll(day);
		part(m, day, "Day", "_day", 135, 85);
		part(m, all, "Night", "_night", 120, 70);
		return ok("查询成功", m);
	}

	/** One part of the day: count, means, how often and on how many days it was high, pulse pressure, extremes and when. */
	private static void part(Map<String, Object> m, List<Reading> rs, String cap, String suf, int ssHigh, int ddHigh) {
		long ss = avg(rs, Reading::ss), dd = avg(rs, Reading::dd);
		m.put("num" + cap, String.valueOf(rs.size()));
		m.put("ssAvg" + cap, String.valueOf(ss));
		m.put("szAvg" + cap, String.valueOf(dd));
		m.put("yaLiCha" + suf, String.valueOf(ss - dd));
		high(m, rs, "rateShousuo" + suf, "shouSuo_num" + suf, v -> v >= ssHigh, Reading::ss);
		high(m, rs, "rateShuZ" + suf, "shuZ_num" + suf, v -> v >= ddHigh, Reading::dd);
		extreme(m, rs, "shuoS_max" + suf, Reading::ss, -1);
		extreme(m, rs, "shuoS_min" + suf, Reading::ss, 1);
		extreme(m, rs, "shuZ_max" + suf, Reading::dd, -1);
		extreme(m, rs, "shuZ_min" + suf, Reading::dd, 1);
	}

	private static long avg(List<Reading> rs, ToIntFunction<Reading> f) {
		return Math.round(rs.stream().mapToInt(f).average().orElse(0));
	}

	/** The share of high readings (%) and "high days/days". */
	private static void high(Map<String, Object> m, List<Reading> rs, String rate, String days, IntPredicate isHigh, ToIntFunction<Reading> f) {
		long high = rs.stream().filter(r -> isHigh.test(f.applyAsInt(r))).count();
		m.put(rate, String.valueOf(rs.isEmpty() ? 0 : Math.round(100.0 * high / rs.size())));
		long highDays = rs.stream().filter(r -> isHigh.test(f.applyAsInt(r))).map(r -> r.time.substring(0, 10)).distinct().count();
		m.put(days, highDays + "/" + rs.stream().map(r -> r.time.substring(0, 10)).distinct().count());
	}

	/** The highest (sign -1) or lowest (sign 1) value and its time. */
	private static void extreme(Map<String, Object> m, List<Reading> rs, String key, ToIntFunction<Reading> f, int sign) {
		Reading r = rs.stream().min(Comparator.comparingInt(x -> sign * f.applyAsInt(x))).orElse(null);
		m.put(key, r == null ? "0" : String.valueOf(f.applyAsInt(r)));
		m.put(key + "_time", r == null ? "" : r.time.substring(0, 16));
	}
}
