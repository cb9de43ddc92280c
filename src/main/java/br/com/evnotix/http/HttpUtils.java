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
import java.nio.charset.StandardCharsets;

/**
 * Acesso ao servico REST. Each call answers {status code, body}; {"-1", ""} means there is no
 * connection or the server could not be reached.
 */
public class HttpUtils {

	private static final String[] SEM_CONEXAO = { "-1", "" };

	/** Verifica se o aparelho tem uma rede conectada. */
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
		URI uri = new URI(url);
		if (!verificaConexao(context)) {
			return SEM_CONEXAO.clone();
		}
		try {
			HttpURLConnection con = (HttpURLConnection) uri.toURL().openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			con.setRequestMethod(metodo);
			if (json != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				try (OutputStream out = con.getOutputStream()) {
					out.write(json.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = con.getResponseCode();
			InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
			String corpo = "";
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (InputStream is = in) {
					is.transferTo(bytes);
				}
				corpo = bytes.toString(StandardCharsets.UTF_8.name());
			}
			con.disconnect();
			return new String[] { String.valueOf(status), corpo };
		} catch (IOException e) {
			return SEM_CONEXAO.clone();
		}
	}
}
