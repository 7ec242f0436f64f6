// Replacement for xUtils 2's RequestParams: query-string, form-body and file parameters for HttpUtils.send (written from this app's calls).
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final List<Map.Entry<String, String>> queryParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, String>> bodyParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();
	private String contentType;

	public RequestParams() {
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new AbstractMap.SimpleEntry<String, String>(nz(name), nz(value)));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new AbstractMap.SimpleEntry<String, String>(nz(name), nz(value)));
	}

	public void addBodyParameter(String name, File file) {
		if (file == null) {
			return;
		}
		fileParams.add(new AbstractMap.SimpleEntry<String, File>(nz(name), file));
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	// read by HttpUtils

	public List<Map.Entry<String, String>> getQueryStringParams() {
		return Collections.unmodifiableList(queryParams);
	}

	public List<Map.Entry<String, String>> getBodyParams() {
		return Collections.unmodifiableList(bodyParams);
	}

	public List<Map.Entry<String, File>> getFileParams() {
		return Collections.unmodifiableList(fileParams);
	}

	public String getContentType() {
		return contentType;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
