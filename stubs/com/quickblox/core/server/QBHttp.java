/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP plumbing the QuickBlox classes share: JSON requests to the address in the system property
 * "quickblox.api" carrying the current session's token, and callback-style calls run off the main
 * thread with the answer delivered on it.
 */
public final class QBHttp {

	/** Work that calls the server; answers the result, or null when there is none. */
	public interface Call<T> {
		T run() throws QBResponseException;
	}

	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	/** One worker, so callback-style calls reach the server in the order they were made. */
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "quickblox");
		t.setDaemon(true);
		return t;
	});
	private static volatile String token;

	private QBHttp() {
	}

	/** The token of the current session, or null before the first one. */
	public static String getToken() {
		return token;
	}

	public static void setToken(String newToken) {
		token = newToken;
	}

	/**
	 * Sends method path (after the base address) with body as JSON (none when null) and answers the
	 * reply read as type (null when type is null). A status other than 2xx throws the server's errors.
	 */
	public static <T> T request(String method, String path, Object body, Type type) throws QBResponseException {
		return request(token, method, path, body, type);
	}

	/** The same as the session sessionToken, whatever the current session is. */
	public static <T> T request(String sessionToken, String method, String path, Object body, Type type)
			throws QBResponseException {
		String base = System.getProperty("quickblox.api", "http://localhost:8089/qb/");
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(base.endsWith("/") ? base + path : base + "/" + path).openConnection();
			con.setRequestMethod(method);
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			con.setRequestProperty("Accept", "application/json");
			String current = sessionToken;
			if (current != null && !"session".equals(path)) {
				con.setRequestProperty("QB-Token", current);
			}
			if (body != null || "POST".equals(method)) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				try (OutputStream out = con.getOutputStream()) {
					if (body != null) {
						out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
					}
				}
			}
			int status = con.getResponseCode();
			String text = read(status < 400 ? con.getInputStream() : con.getErrorStream());
			if (status / 100 == 2) {
				return type == null || text.isEmpty() ? null : GSON.<T>fromJson(text, type);
			}
			throw new QBResponseException(errors(text, status));
		} catch (IOException e) {
			throw new QBResponseException(Collections.singletonList("Connection failed: " + e.getMessage()));
		} catch (JsonParseException e) {
			throw new QBResponseException(Collections.singletonList("Unexpected answer: " + e.getMessage()));
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Runs call on the worker thread and tells callback (when not null) on the main thread:
	 * onSuccess(result, params) with a result, onSuccess() without one, onError with the errors.
	 */
	public static <T> void inBackground(final Call<T> call, final QBEntityCallback<T> callback) {
		WORKER.execute(() -> {
			T result = null;
			List<String> failure = null;
			try {
				result = call.run();
			} catch (QBResponseException e) {
				failure = e.getErrors();
			} catch (RuntimeException e) {
				failure = Collections.singletonList(String.valueOf(e));
			}
			if (callback == null) {
				return;
			}
			final T answer = result;
			final List<String> errors = failure;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (errors != null) {
					callback.onError(errors);
				} else if (answer == null) {
					callback.onSuccess();
				} else {
					callback.onSuccess(answer, new Bundle());
				}
			});
		});
	}

	/** A JSON body from name, value pairs, in that order (null values are left out). */
	public static Map<String, Object> body(Object... namesAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return map;
	}

	/** path with the name=value pairs whose value is not null as its query. */
	public static String query(String path, Object... namesAndValues) {
		StringBuilder sb = new StringBuilder(path);
		char sep = '?';
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				sb.append(sep).append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]);
				sep = '&';
			}
		}
		return sb.toString();
	}

	/** A path segment, encoded. */
	public static String encode(String segment) {
		return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	/** The strings of {"errors":[...]}, or the status when the body has none. */
	private static List<String> errors(String text, int status) {
		List<String> list = new ArrayList<>();
		try {
			JsonElement json = JsonParser.parseString(text);
			if (json.isJsonObject() && ((JsonObject) json).has("errors")) {
				for (JsonElement e : ((JsonObject) json).getAsJsonArray("errors")) {
					list.add(e.getAsString());
				}
			}
		} catch (RuntimeException e) {
			// not JSON: the status alone is told
		}
		if (list.isEmpty()) {
			list.add("HTTP " + status);
		}
		return list;
	}
}
