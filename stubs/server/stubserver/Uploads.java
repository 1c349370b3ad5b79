/* Stand-in server: upload tokens, the storage host's multipart upload, and the stored files. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Uploads {

	/** Upload token -> the key it allows. */
	private static final Map<String, String> allowed = new ConcurrentHashMap<String, String>();

	/** Answers upload_token_get: a key and token for each requested file name. */
	static JSONObject tokens(StubServer server, Map<String, String> f) throws JSONException {
		JSONArray names = new JSONArray(f.get("filename"));
		JSONObject data = new JSONObject();
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);
			String ext = name.substring(name.lastIndexOf('.') + 1);
			if (!ext.matches("jpg|jpeg|png|gif|amr")) {
				return StubServer.refuse(123);
			}
			String key = f.get("scope") + "/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
			String token = UUID.randomUUID().toString();
			allowed.put(token, key);
			data.put(name, new JSONObject().put("key", key).put("token", token));
		}
		return StubServer.ok().put("data", data);
	}

	/** One part of a multipart/form-data body; filename is null for a plain field. */
	static class Part {
		String filename;
		byte[] data;
	}

	/** The parts of a multipart/form-data body by field name. */
	static Map<String, Part> parts(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, Part> parts = new HashMap<String, Part>();
		for (String chunk : text.split(Pattern.quote(boundary))) {
			int head = chunk.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(chunk);
			if (head < 0 || !name.find() || name.start() > head) {
				continue;
			}
			Part part = new Part();
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(chunk.substring(0, head));
			part.filename = filename.find() ? filename.group(1) : null;
			String value = chunk.substring(head + 4, chunk.endsWith("\r\n") ? chunk.length() - 2 : chunk.length());
			part.data = value.getBytes(StandardCharsets.ISO_8859_1);
			parts.put(name.group(1), part);
		}
		return parts;
	}

	/** A multipart call to the API: plain fields join the form; each file is kept and its field
	 * then holds the file's key (the CDN serves it at "/" + key). */
	static void toForm(StubServer server, Map<String, Part> parts, Map<String, String> form) {
		for (Map.Entry<String, Part> e : parts.entrySet()) {
			Part part = e.getValue();
			if (part.filename == null) {
				form.put(e.getKey(), new String(part.data, StandardCharsets.UTF_8));
			} else {
				String ext = part.filename.contains(".") ? part.filename.substring(part.filename.lastIndexOf('.')) : "";
				String key = "upload/" + UUID.randomUUID().toString().replace("-", "") + ext;
				server.files.put(key, part.data);
				form.put(e.getKey(), key);
			}
		}
	}

	/** Keeps an upload to the storage host (fields token, key, file) and answers its key and hash. */
	static JSONObject store(StubServer server, Map<String, Part> parts) throws Exception {
		Part token = parts.get("token"), key = parts.get("key"), file = parts.get("file");
		if (token == null || key == null || file == null
				|| !new String(key.data, StandardCharsets.UTF_8).equals(allowed.get(new String(token.data, StandardCharsets.UTF_8)))) {
			return new JSONObject().put("error", "bad token");
		}
		String stored = new String(key.data, StandardCharsets.UTF_8);
		server.files.put(stored, file.data);
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(file.data)) {
			hash.append(String.format("%02x", b));
		}
		return new JSONObject().put("key", stored).put("hash", hash.toString());
	}
}
