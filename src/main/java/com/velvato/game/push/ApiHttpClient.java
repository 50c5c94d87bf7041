/*
 * Sends POST requests without blocking through one shared OkHttp client. The result arrives on the
 * given Callback on an OkHttp worker thread, not the UI thread.
 */
package com.velvato.game.push;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

public class ApiHttpClient {
	private static final OkHttpClient client = new OkHttpClient();

	public static void asyncPostRequest(String url, RequestBody body, Callback callback) {
		client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
	}
}
