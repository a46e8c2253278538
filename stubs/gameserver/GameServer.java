// Stand-in for the War Kingdoms game server, which is not ours and is not rebuilt here: no game rules.
// An HTTPS server on 127.0.0.1:443 (the names under gameserver.example lead here through the JVM's
// hosts file, the key comes from the javax.net.ssl.keyStore settings; see pom.xml). It answers each
// request with the JSON file under answers/ that has the longest prefix of the request's path, adds
// logged_user_id as a logged-in session's answers carry it (and ios_task_finished, null where no task
// was finished), and records each request (host, method, path, query and body parameters, form or
// multipart) so that a test can read what the app sent.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class GameServer {
	public static final String USER_ID = "1";

	public static class Call {
		public String host, method, path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();

		@Override
		public String toString() {
			return method + " " + host + "/" + path + " " + params;
		}
	}

	private static HttpsServer server;
	private static File answers = new File(System.getProperty("gameserver.answers", "stubs/gameserver/answers"));
	private static final List<Call> calls = new ArrayList<Call>();
	private static final Map<String, String> overrides = new HashMap<String, String>();

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", GameServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Clears what was recorded and the answers set with answer(). */
	public static void reset() {
		synchronized (calls) {
			calls.clear();
			overrides.clear();
		}
	}

	/** Answers the requests whose path starts with this prefix with this JSON, before any file. */
	public static void answer(String pathPrefix, String json) {
		synchronized (calls) {
			overrides.put(pathPrefix, json);
		}
	}

	public static List<Call> calls() {
		synchronized (calls) {
			return new ArrayList<Call>(calls);
		}
	}

	/** The last request whose path starts with the prefix, or null. */
	public static Call last(String pathPrefix) {
		List<Call> all = calls();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path.startsWith(pathPrefix)) {
				return all.get(i);
			}
		}
		return null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Call call = new Call();
		call.host = exchange.getRequestHeaders().getFirst("Host");
		call.method = exchange.getRequestMethod();
		call.path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		parseForm(exchange.getRequestURI().getRawQuery(), call.params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(new String(body, StandardCharsets.UTF_8), type.replaceAll(".*boundary=", ""), call.params);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), call.params);
		}
		synchronized (calls) {
			calls.add(call);
		}
		String json = find(call.path);
		int status = 200;
		if (json == null) {
			status = 404;
			json = "{\"error\":\"not found\"}";
		} else if (json.trim().startsWith("{")) {
			try {
				JSONObject answer = new JSONObject(json);
				if (!answer.has("logged_user_id")) {
					answer.put("logged_user_id", USER_ID);
				}
				if (!answer.has("ios_task_finished")) {
					answer.put("ios_task_finished", JSONObject.NULL);
				}
				json = answer.toString();
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String find(String path) throws IOException {
		synchronized (calls) {
			for (String prefix = path; ; prefix = prefix.substring(0, prefix.lastIndexOf('/'))) {
				if (overrides.containsKey(prefix)) {
					return overrides.get(prefix);
				}
				if (prefix.indexOf('/') < 0) {
					break;
				}
			}
		}
		for (String prefix = path; ; prefix = prefix.substring(0, prefix.lastIndexOf('/'))) {
			File file = new File(answers, prefix + ".json");
			if (file.isFile()) {
				return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			}
			if (prefix.indexOf('/') < 0) {
				return null;
			}
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void parseMultipart(String body, String boundary, Map<String, String> into) {
		Matcher m = Pattern.compile("name=\"([^\"]*)\"\r\n\r\n(.*?)\r\n--" + Pattern.quote(boundary), Pattern.DOTALL).matcher(body);
		while (m.find()) {
			into.put(m.group(1), m.group(2));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
