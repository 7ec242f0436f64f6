// Replacement for the app's backend, written from the app's calls: the endpoints of the home screen, QR codes and the blood-pressure device.
package backend;

import static backend.Store.now;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import com.google.gson.JsonObject;


final class HomeApi {

	private HomeApi() {
	}

	static void routes(BackendServer s) {
		Store st = s.store();
		// uid, type -> the doctor's device; any code but "0" means none is bound
		s.route("/online/kang/getDeviceInfo", req -> {
			JsonObject d = deviceOf(st, req.param("uid"));
			return d == null ? fail("未绑定设备") : ok("查询成功", obj("device_imei", Store.str(d, "device_imei"),
					"device_phone", Store.str(d, "device_phone"), "device_sn", Store.str(d, "device_sn"),
					"validateDate", Store.str(d, "validateDate"), "add_date", Store.str(d, "add_date"), "user_id", Store.str(d, "user_id")));
		});
		// uid, device_str (the scanned text, which holds the device's imei)
		s.route("/online/kang/bindDevice", req -> {
			String uid = req.param("uid", "");
			JsonObject d = null;
			for (JsonObject row : st.table("devices")) {
				if (!Store.str(row, "device_imei").isEmpty() && req.param("device_str", "").contains(Store.str(row, "device_imei"))) {
					d = row;
				}
			}
			if (d == null) {
				return fail("设备二维码无效");
			}
			if (deviceOf(st, uid) != null) {
				return fail("请先解除已绑定的设备");
			}
			if (!Store.isEmpty(Store.str(d, "user_id"))) {
				return fail("该设备已被他人绑定");
			}
			d.addProperty("user_id", uid);
			d.addProperty("add_date", now());
			return ok("绑定成功", null);
		});
		// uid, device_imei
		s.route("/online/kang/releaseDevice", req -> {
			JsonObject d = deviceOf(st, req.param("uid"));
			if (d == null || !Store.str(d, "device_imei").equals(req.param("device_imei"))) {
				return fail("未绑定该设备");
			}
			d.addProperty("user_id", "");
			return ok("解绑成功", null);
		});
		// uid (the patient), docid -> the test's id (tempId); the patient's infos tells of it while it runs;
		// the doctor's device measures one patient at a time
		s.route("/online/kang/beginTest", req -> {
			JsonObject p = st.find("patients", req.param("uid"));
			if (p == null) {
				return fail("患者不存在");
			}
			JsonObject d = deviceOf(st, req.param("docid"));
			if (d == null) {
				return fail("请先绑定设备");
			}
			if (Store.str(p, "infos").contains("正在")) {
				return fail("该患者正在测量");
			}
			for (JsonObject t : st.table("tests")) {
				if (Store.str(t, "device_imei").equals(Store.str(d, "device_imei")) && Store.isEmpty(Store.str(t, "end_time"))) {
					return fail("设备正在为其他患者测量，请先停止");
				}
			}
			String id = "T" + (st.table("tests").size() + 1);
			st.table("tests").add(row("id", id, "uid", Store.str(p, "id"), "docid", req.param("docid"), "device_imei", Store.str(d, "device_imei"),
					"begin_time", now(), "end_time", ""));
			p.addProperty("infos", "正在测量");
			return ok("开始测量", id);
		});
		// tempId
		s.route("/online/kang/endTest", req -> {
			JsonObject t = st.find("tests", req.param("tempId"));
			if (t == null || !Store.isEmpty(Store.str(t, "end_time"))) {
				return fail("没有正在进行的测量");
			}
			t.addProperty("end_time", now());
			JsonObject p = st.find("patients", Store.str(t, "uid"));
			if (p != null) {
				p.addProperty("infos", "");
			}
			return ok("测量已结束", null);
		});
	}

	private static JsonObject deviceOf(Store st, String uid) {
		for (JsonObject row : st.table("devices")) {
			if (!Store.isEmpty(uid) && uid.equals(Store.str(row, "user_id"))) {
				return row;
			}
		}
		return null;
	}

	private static JsonObject row(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

}
