/*
 * Sends requests to the platform server and hands each reply to a screen. Callers first call
 * setListener, then a subclass method calls post or get with a request type. A new thread fetches
 * the reply, deliver turns it into a Form through parse, and the listener is called on the main
 * looper. Subclasses override parse to replace JSON objects and arrays with dto instances, using
 * toDto and toList, which fill dto fields by matching field names.
 */
package com.velrito.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrito.trade.util.AndroidHttpAccess;
import com.velvato.game.sdks.GameSDKManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求动作的基类：在后台线程通过 AndroidHttpAccess 访问平台服务器，把返回的 JSON 转成 Form，
 * 在主线程交给界面的 requestSuccess（有返回）或 requestFail（无返回）
 */
public abstract class VelritoBaseAction {

	/**
	 * Used by getUrl to read meta-data, so it must be set before post or get.
	 */
	protected Context context;
	/**
	 * Receives every reply on the main thread; if it was never set, delivery throws there.
	 */
	protected VelritoRequestListener listener;

	public void setListener(Context context, VelritoRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** 平台服务器地址，取自 meta-data com.velrito.server */
	protected String getUrl(String path) {
		// The path is appended with no separator, so the meta-data value must carry its own
		// trailing slash: a base ending in "/" plus "user/login" gives the base followed by
		// "user/login".
		return GameSDKManager.getMetaValue(context, "com.velrito.server") + path;
	}

	/** 以表单 POST 请求 path */
	protected void post(final int requestType, final String path, final Map<String, String> params) {
		// The URL is built on the calling thread, before the request thread starts.
		final String url = getUrl(path);
		// Each call starts its own thread, so replies from several calls can arrive in any order.
		new Thread() {
			@Override
			public void run() {
				deliver(requestType, AndroidHttpAccess.httpPost(url, null, params));
			}
		}.start();
	}

	/** 以 GET 请求 path（含查询参数） */
	protected void get(final int requestType, final String path) {
		final String url = getUrl(path);
		new Thread() {
			@Override
			public void run() {
				deliver(requestType, AndroidHttpAccess.httpGet(url));
			}
		}.start();
	}

	/** 建立参数表，参数按 键,值,键,值 成对给出 */
	protected static Map<String, String> params(String... keyValues) {
		// Pairs are read two at a time, and a trailing key with no value is dropped, so
		// params("a", "1", "b") gives {a=1}. A null value is sent as an empty string, and a
		// repeated key keeps its last value.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		return map;
	}

	/** 在后台线程得到的返回交给界面 */
	protected void deliver(int requestType, String reply) {
		// data stays null when there was no reply or the reply was not a JSON object, and that
		// null is what selects requestFail.
		Map<String, Object> data = null;
		if (reply != null) {
			try {
				data = parse(requestType, new JSONObject(reply));
			} catch (JSONException e) {
				data = null;
			}
		}
		// A failed request still gets a Form with an empty map, so screens can read its data
		// without a null check.
		deliver(new Form(requestType, data == null ? new HashMap<String, Object>() : data), data != null);
	}

	/** 在主线程回调界面 */
	protected void deliver(final Form form, final boolean success) {
		// Posting to the main looper lets listeners touch views; the callback runs after the
		// current main-thread message, never inline.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					listener.requestSuccess(form);
				} else {
					listener.requestFail(form);
				}
			}
		});
	}

	/** 把返回的 JSON 转成 Form 的数据；子类把对象和列表换成对应的 dto */
	protected Map<String, Object> parse(int requestType, JSONObject json) throws JSONException {
		Map<String, Object> data = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// JSONObject.NULL becomes a Java null. Nested objects and arrays stay as org.json
			// values unless a subclass replaces them.
			Object value = json.get(key);
			data.put(key, value == JSONObject.NULL ? null : value);
		}
		return data;
	}

	/** JSON 对象按字段名填入 dto */
	public static <T> T toDto(JSONObject json, Class<T> clazz) throws JSONException {
		// A missing object, such as one from optJSONObject, gives a null dto rather than an error.
		if (json == null) {
			return null;
		}
		try {
			// Needs a no-argument constructor; a failure here is rethrown as JSONException, so
			// deliver treats it as a parse failure.
			T dto = clazz.newInstance();
			for (Field field : clazz.getDeclaredFields()) {
				// Fields absent from the JSON keep their default values, and static fields such as
				// CREATOR are skipped.
				if (!json.has(field.getName()) || java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				// int fields use getInt, which also accepts numeric strings and throws
				// JSONException otherwise. Every other field gets the value's toString, or null
				// for a JSON null.
				if (field.getType() == int.class) {
					field.setInt(dto, json.getInt(field.getName()));
				} else {
					field.set(dto, json.isNull(field.getName()) ? null : json.get(field.getName()).toString());
				}
			}
			return dto;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new JSONException(e.toString());
		}
	}

	/** dto 按字段名转成 JSON 对象 */
	public static JSONObject toJson(Object dto) throws JSONException {
		JSONObject json = new JSONObject();
		try {
			for (Field field : dto.getClass().getDeclaredFields()) {
				if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					// In org.json, putting a null value removes the key, so null fields are left
					// out of the result.
					json.put(field.getName(), field.get(dto));
				}
			}
		} catch (IllegalAccessException e) {
			throw new JSONException(e.toString());
		}
		return json;
	}

	protected static <T> ArrayList<T> toList(JSONArray array, Class<T> clazz) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		// A null array gives an empty list; each element must be an object, or getJSONObject
		// throws.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(toDto(array.getJSONObject(i), clazz));
		}
		return list;
	}
}
