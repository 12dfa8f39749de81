package com.example.util;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET and form POST returning the response body. Callers run these off the UI thread.
 */
public class JsonUtils {

	private Activity activity;

	public JsonUtils(Activity act) {
		activity = act;
	}

	/**
	 * With the system property player.server set to a base URL (e.g. http://127.0.0.1:8080), a
	 * request to any host other than this machine goes to base + path + ?query. Unset, or for
	 * localhost and 127.x hosts, the URL is kept as written.
	 */
	private static String routeUrl(String url) {
		String base = System.getProperty("player.server");
		if (base == null || base.length() == 0) {
			return url;
		}
		try {
			URL u = new URL(url);
			String host = u.getHost();
			if (host.equalsIgnoreCase("localhost") || host.startsWith("127.")
					|| host.equals("::1") || host.equals("[::1]")) {
				return url;
			}
			String path = u.getPath().length() > 0 ? u.getPath() : "/";
			return base + path + (u.getQuery() != null ? "?" + u.getQuery() : "");
		} catch (Exception e) {
			return url;
		}
	}

	/**
	 * GET; returns the body on a 2xx status, null on any other status or failure.
	 */
	public static String getJSONString(String url) {
		return request(url, null);
	}

	/**
	 * POSTs body as application/x-www-form-urlencoded; returns the response body on a 2xx status,
	 * null on any other status or failure.
	 */
	public static String postJSONString(String url, String body) {
		return request(url, body);
	}

	/** GET without a body, form POST with one. */
	private static String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(routeUrl(url)).openConnection();
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readBody(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		if (code < 200 || code > 299) {
			return null;
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			baos.write(buffer, 0, n);
		}
		is.close();
		return baos.toString("UTF-8");
	}
}
