/*
 * Every request goes through acessService. It parses the URL, checks connectivity, then sends the
 * optional JSON body over one HttpURLConnection and reads the whole reply as UTF-8. GET wraps a
 * malformed-URL error in an IOException, while POST and PUT let the URISyntaxException through.
 */
package br.com.evnotix.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Access to the REST service. Each call answers {status code, body}; {"-1", ""} means there is no
 * connection or the server could not be reached.
 */
public class HttpUtils {

	/**
	 * Handed out only as clones, so a caller that changes the returned array cannot change what
	 * later calls return.
	 */
	private static final String[] SEM_CONEXAO = { "-1", "" };

	/** Tells whether the device has a connected network. */
	public static boolean verificaConexao(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String[] acessServiceGet(String url, Context context) throws IOException {
		try {
			return acessService(url, "GET", null, context);
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	public static String[] acessServicePost(String url, String json, Context context)
			throws URISyntaxException {
		return acessService(url, "POST", json, context);
	}

	public static String[] acessServicePut(String url, String json, Context context)
			throws URISyntaxException {
		return acessService(url, "PUT", json, context);
	}

	private static String[] acessService(String url, String metodo, String json, Context context)
			throws URISyntaxException {
		// The URL is parsed before the connectivity check, so a malformed URL throws even when
		// there is no network.
		URI uri = new URI(url);
		if (!verificaConexao(context)) {
			return SEM_CONEXAO.clone();
		}
		try {
			HttpURLConnection con = (HttpURLConnection) uri.toURL().openConnection();
			// The limits are 15 s to connect and 30 s to read. A timeout is an IOException and
			// ends in the no-connection answer.
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			con.setRequestMethod(metodo);
			if (json != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				try {
					out.write(json.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			int status = con.getResponseCode();
			// Codes of 400 and above are read from the error stream, so a 500 comes back as
			// {"500", error body} rather than as an exception. A null stream leaves the body
			// empty.
			InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
			String corpo = "";
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				try {
					int lidos;
					while ((lidos = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, lidos);
					}
				} finally {
					in.close();
				}
				corpo = bytes.toString("UTF-8");
			}
			con.disconnect();
			return new String[] { String.valueOf(status), corpo };
		} catch (IOException e) {
			return SEM_CONEXAO.clone();
		}
	}
}
