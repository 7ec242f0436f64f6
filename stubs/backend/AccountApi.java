// Replacement for the app's backend, written from the app's calls: the endpoints of account, registration and passwords, the doctor's profile.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import backend.BackendServer.Request;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

final class AccountApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountApi() {
	}

	static void routes(BackendServer s) {
		Store st = s.store();
		s.route("/eshop/shop/province", req -> st.table("provinces"));
		s.route("/eshop/shop/city", req -> where(st.table("cities"), "provinceID", req.param("province")));
		s.route("/eshop/shop/area", req -> where(st.table("areas"), "cityID", req.param("city")));
		s.route("/online/pcweb/user/getHospital", req -> ok("查询成功", where(where(where(st.table("hospitals"),
				"province", req.param("province")), "city", req.param("city")), "area", req.param("area"))));
		s.route("/online/pcweb/user/getHospitaldep", req -> ok("查询成功", Store.isEmpty(req.param("id")) ? new ArrayList<>()
				: where(st.table("departments"), "hospital_id", req.param("id"))));
		s.route("/online/pcweb/user/uploadFile", req -> req.file("file") == null ? fail("上传失败") : ok("上传成功", req.file("file")));
		s.route("/online/pcweb/user/getSmsCode", req -> byMobile(st, req.param("mobile")) != null ? fail("该手机号已注册") : sendCode(st, req.param("mobile")));
		s.route("/online/pcweb/user/getSmsCodes", req -> byMobile(st, req.param("mobile")) == null ? fail("该手机号未注册") : sendCode(st, req.param("mobile")));
		s.route("/online/pcweb/user/register", req -> register(st, req));
		s.route("/online/pcweb/user/resetPassWord", req -> {
			JsonObject d = byMobile(st, req.param("mobile"));
			if (d == null || !useCode(st, req.param("mobile"), req.param("smscode"))) {
				return fail("验证码错误");
			}
			d.addProperty("password", req.param("password"));
			return ok("密码重置成功", null);
		});
		s.route("/online/pcweb/knowledgeShow/updatePassword", req -> {
			JsonObject d = st.doctorById(st.uidForToken(req.token()));
			if (d == null || !Store.passwordMatches(d, req.param("old_password"))) {
				return fail("原密码错误");
			}
			d.addProperty("password", req.param("new_password"));
			return ok("修改成功", null);
		});
		s.route("/online/pcweb/knowledgeShow/uploadImage", req -> {
			JsonObject d = st.doctorById(st.uidForToken(req.token()));
			if (d == null || req.file("userlogo") == null) {
				return fail("上传失败");
			}
			d.addProperty("img", req.file("userlogo"));
			return ok("上传成功", Store.fileUrl(req.file("userlogo")));
		});
	}

	/** The rows whose key is value; an empty or missing value keeps them all. */
	private static List<JsonObject> where(List<JsonObject> rows, String key, String value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : rows) {
			if (Store.isEmpty(value) || value.equals(Store.str(row, key))) {
				out.add(row);
			}
		}
		return out;
	}

	private static JsonObject byMobile(Store st, String mobile) {
		List<JsonObject> found = where(st.table("doctors"), "mobile", Store.nz(mobile));
		return Store.isEmpty(mobile) || found.isEmpty() ? null : found.get(0);
	}

	/** Records a fresh code for the mobile; with no SMS gateway the code is told in the description. */
	private static Object sendCode(Store st, String mobile) {
		if (Store.isEmpty(mobile)) {
			return fail("手机号不能为空");
		}
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		st.table("sms_codes").removeIf(r -> mobile.equals(Store.str(r, "mobile")));
		JsonObject row = new JsonObject();
		row.addProperty("mobile", mobile);
		row.addProperty("code", code);
		st.table("sms_codes").add(row);
		return ok("验证码已发送：" + code, null);
	}

	/** Whether code is the one sent to the mobile; a matching code is used up. */
	private static boolean useCode(Store st, String mobile, String code) {
		return !Store.isEmpty(code) && st.table("sms_codes").removeIf(r -> Store.nz(mobile).equals(Store.str(r, "mobile")) && code.equals(Store.str(r, "code")));
	}

	private static Object register(Store st, Request req) {
		String mobile = req.param("mobile", "");
		String username = req.param("username", "");
		if (byMobile(st, mobile) != null || st.doctorByLogin(username) != null) {
			return fail("该手机号或用户名已注册");
		}
		if (!useCode(st, mobile, req.param("smscode"))) {
			return fail("验证码错误");
		}
		int id = 1000;
		for (JsonObject d : st.table("doctors")) {
			id = Math.max(id, Integer.parseInt(Store.str(d, "id")));
		}
		JsonObject d = new JsonObject();
		d.addProperty("id", String.valueOf(++id));
		for (String key : new String[] { "username", "mobile", "password", "name", "sex", "email", "address", "hospital_id", "hospital_name",
				"first_department", "second_department", "dep_title", "professional", "certificates" }) {
			d.addProperty(key, req.param(key, ""));
		}
		d.addProperty("card", req.param("card_num", ""));
		d.addProperty("a_status", "0");
		d.addProperty("img", "");
		d.addProperty("rong_token", "rong-token-" + id);
		d.addProperty("sigKey", "sig-key-" + id);
		st.table("doctors").add(d);
		return ok("注册成功", null);
	}
}
