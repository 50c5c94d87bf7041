/*
 * Sends blocking HTTP GET and POST requests through Apache HttpClient and returns the response
 * body as a string. The three request methods follow one path: build the request, create a client
 * with the shared timeout, execute, keep the body only on status 200 and log any other status
 * line. Exceptions inside the try are printed and logged, leaving the result null. eregi_replace
 * is a separate case-insensitive regex helper.
 */
package com.velrito.trade.util;

import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP helpers. Each call builds a fresh client and shuts it down after the reply, so no
 * connection or cookie state carries over between calls.
 */
public class AndroidHttpAccess {
	private static final String tag = "HttpAccess";

	/**
	 * Milliseconds, applied as both the connect timeout and the socket read timeout, so connecting
	 * and each wait for data can take up to 15 s.
	 */
	private static final int TimeOut = 15000;
	
	/**
	 * Posts with headers only and no body. A status other than 200, even another 2xx such as 204,
	 * leaves the result null, so callers can't tell an HTTP error from an exception.
	 */
	public static String httpPost(String url, Map<String, String> headerParams ) {
		String strResult = null;

		try {
			HttpPost httpRequest = new HttpPost(url);

			Iterator<String> itr = headerParams.keySet().iterator();
			while(itr.hasNext()) {
				String key = itr.next();
				httpRequest.addHeader(key, headerParams.get(key));
			}
			
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpParams httpParams = defaultHttpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TimeOut);
            HttpConnectionParams.setSoTimeout(httpParams, TimeOut);

			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				VelritoLog.e(tag, " strResult: " + strResult);
			} else {
				VelritoLog.e(tag, "Error Response: " + httpResponse.getStatusLine().toString());
			}
			defaultHttpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(tag, "Exception: " + e.getLocalizedMessage());
		}

		return strResult;
	}
	
	/**
	 * Sends bodyParams as a form body; headers are optional here and skipped when null.
	 */
	public static String httpPost(String url, Map<String, String> headerParams, Map<String, String> bodyParams) {
		String strResult = null;

		try {
			HttpPost httpRequest = new HttpPost(url);

			if( headerParams != null ) {
				Iterator<String> itr = headerParams.keySet().iterator();
				while(itr.hasNext()) {
					String key = itr.next();
					httpRequest.addHeader(key, headerParams.get(key));
				}
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			Iterator<String> bodyitr = bodyParams.keySet().iterator();
			while(bodyitr.hasNext()) {
				String key = bodyitr.next();
				params.add(new BasicNameValuePair(key, bodyParams.get(key)));
			}
			
			// Encodes the pairs as application/x-www-form-urlencoded in UTF-8, in the map's
			// iteration order; for example {"name":"a b","n":"1"} becomes name=a+b&n=1.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpParams httpParams = defaultHttpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TimeOut);
            HttpConnectionParams.setSoTimeout(httpParams, TimeOut);
            
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} else {
				VelritoLog.e(tag, "Error Response: " + httpResponse.getStatusLine().toString());
			}
			defaultHttpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(tag, "Exception: " + e.getLocalizedMessage());
		}

		return strResult;
	}
	
	/**
	 * url must already be a valid, encoded URI: the request is built before the try, so a parse
	 * error reaches the caller instead of giving null.
	 */
	public static String httpGet(String url) {
		VelritoLog.i(tag, url);
		HttpGet httpRequest = new HttpGet(url);
		String strResult = null;
		try {
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpParams httpParams = defaultHttpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TimeOut);
            HttpConnectionParams.setSoTimeout(httpParams, TimeOut);
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} else {
				VelritoLog.e(tag, "Error Response: " + httpResponse.getStatusLine().toString());
			}
			defaultHttpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(tag, "Exception: " + e.getLocalizedMessage());
		}
		return strResult;
	}
	
	/**
	 * Replaces every match of strFrom whatever its case. For example, ("ab","x","AB") returns
	 * "x".
	 */
	public static String eregi_replace(String strFrom, String strTo, String strTarget) {
		// strFrom is used as a regex, not literal text, so "a.c" also matches "abc"; strTo follows
		// replaceAll rules, where $ and backslash are special.
		String strPattern = "(?i)" + strFrom;
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strTarget);
		// With no match the original string is returned without running replaceAll.
		if(m.find()) {
			return strTarget.replaceAll(strPattern, strTo);
		} else {
			return strTarget;
		}
	}
}
