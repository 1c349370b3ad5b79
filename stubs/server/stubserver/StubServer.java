/*
 * Stand-in for the app's servers, which can't be had here: the API (ServerCfg.HOST and HOST_GMS),
 * the picture and file CDN, the upload host of the Qiniu stand-in, and (later) the chat socket.
 * Every name in stubs/hosts resolves to 127.0.0.1, where this listens on port 80. Data lives in
 * memory and every answer is computed from what was sent. Calls are form POSTs answered with
 * {"ret":0,...}; a refusal carries the non-zero ret that the app's code handles. A multipart call
 * to the API keeps its files, and each file's field then holds the key that the CDN serves it at.
 * Having no SMS, a phone code is printed on standard output and handed to in-process callers by
 * codeFor(phone); the server accepts only that code.
 */
package stubserver;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

	/** One API call: the form fields in, the answer out. */
	public interface Api {
		JSONObject answer(Map<String, String> form) throws Exception;
	}

	private static StubServer running;

	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final Accounts accounts = new Accounts(this);

	private StubServer(int port) throws IOException {
		// The address that the hosts file gives the API's host name (127.0.0.1 in stubs/hosts).
		InetAddress address = InetAddress.getByName(new URL(ServerCfg.HOST).getHost());
		http = HttpServer.create(new InetSocketAddress(address, port), 50);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
		accounts.register(apis);
		Config.register(this, apis);
		Posts.register(this, apis);
		Topics.register(this, apis);
		Social.register(this, apis);
		Chat.register(this, apis);
		Groups.register(this, apis);
		Mine.register(this, apis);
		Period.register(this, apis);
	}

	/** Starts the server once per JVM and returns it. */
	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			running = new StubServer(80);
			running.http.start();
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server on " + running.http.getAddress());
	}

	/** The phone code last sent to a number (there is no SMS here). */
	public static String codeFor(String phone) {
		return running.accounts.codes.get(phone);
	}

	/** What the server stored for the user with this phone number (uid, password, nickname, avatar,
	 * about, birth, deviceid, labels), or null; for tests. */
	public static JSONObject userFor(String phone) throws JSONException {
		return running.accounts.stored(phone);
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("ret", 0);
	}

	static JSONObject refuse(int ret) throws JSONException {
		return new JSONObject().put("ret", ret);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
			if (type != null && type.startsWith("multipart/form-data")) {
				Map<String, Uploads.Part> parts = Uploads.parts(type, body);
				if (path.equals("/")) {
					// the storage host of the Qiniu stand-in
					JSONObject stored = Uploads.store(this, parts);
					send(ex, stored.has("error") ? 401 : 200, stored.toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
				Uploads.toForm(this, parts, form);
			} else {
				form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
			}
			Api api = apis.get(path);
			if (api != null) {
				send(ex, 200, api.answer(form).toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			// a Qiniu image style ("!150") names the stored picture itself here
			String name = path.substring(1);
			byte[] file = files.get(name.indexOf('!') < 0 ? name : name.substring(0, name.indexOf('!')));
			if (file != null) {
				send(ex, 200, file);
			} else {
				send(ex, 404, new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> parseForm(String s) {
		Map<String, String> form = new HashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return form;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
