package com.selbevo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selbevo.doctor.bean.MemberLogin;
import com.selbevo.doctor.bean.ModelC;
import com.selbevo.doctor.utils.JsonUtils;
import com.selbevo.doctor.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login request as the app sends it, and its answer as the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAnswerTest extends ServerTest {

	private ModelC<MemberLogin> login(String username, String password) throws Exception {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("username", username);
		params.addQueryStringParameter("password", MD5Util.MD5(password));
		params.addQueryStringParameter("app", "1");
		final String[] answer = new String[1];
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/pcweb/user/login", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						answer[0] = responseInfo.result;
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						answer[0] = "failed";
					}
				});
		waitFor(() -> answer[0] != null);
		assertTrue(answer[0], JsonUtils.isGoodJson(answer[0]));
		return new Gson().fromJson(answer[0], JsonUtils.getType(ModelC.class, MemberLogin.class));
	}

	@Test
	public void seedAccountGetsATokenAndAWrongPasswordIsRefused() throws Exception {
		ModelC<MemberLogin> ok = login("doctor", "123456");
		assertEquals("0", ok.getCode());
		assertEquals(ok.getResult().getUid(), server.store().uidForToken(ok.getResult().getToken()));
		assertEquals("1", ok.getResult().getA_status());

		ModelC<MemberLogin> wrong = login("doctor", "654321");
		assertEquals("1", wrong.getCode());
		assertEquals("用户名或密码错误", wrong.getDescription());
	}

	@Test
	public void jsonCheckTakesObjectsAndArraysOnly() {
		assertTrue(JsonUtils.isGoodJson("[{\"province\":\"北京\"}]"));
		assertFalse(JsonUtils.isGoodJson("用户名或密码错误"));
		assertFalse(JsonUtils.isGoodJson("\"text\""));
	}
}
