// Replacement for xUtils 2's HttpRequest: only holds the HttpMethod enum used by HttpUtils.send (written from this app's calls).
package com.lidroid.xutils.http.client;

public class HttpRequest {

	private HttpRequest() {
	}

	public static enum HttpMethod {
		GET, POST
	}
}
