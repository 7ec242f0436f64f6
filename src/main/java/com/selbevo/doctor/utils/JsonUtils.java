/*
 * Checks whether text parses as a JSON object or array, and builds a one-argument parameterized
 * Type for Gson.
 */
package com.selbevo.doctor.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonUtils {

	/**
	 * 是否为合法的JSON对象或数组
	 */
	public static boolean isGoodJson(String json) {
		try {
			JsonElement element = JsonParser.parseString(json);
			return element.isJsonObject() || element.isJsonArray();
		} catch (RuntimeException e) {
			// Syntax errors are caught here. A bare primitive such as a number parses but is
			// rejected above.
			return false;
		}
	}

	/**
	 * 泛型类型 raw&lt;arg&gt;，供Gson解析
	 */
	public static Type getType(final Class<?> raw, final Class<?> arg) {
		// For example, getType(List.class, User.class) describes List<User> with no owner type, so
		// Gson builds User elements instead of generic maps.
		return new ParameterizedType() {
			@Override
			public Type getRawType() {
				return raw;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return new Type[] { arg };
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
		};
	}
}
