/* Stand-in server: upload tokens, the storage host's multipart upload, and the stored files. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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

	/** Keeps a multipart upload (fields token, key, file) and answers its key and hash. */
	static JSONObject store(StubServer server, String contentType, byte[] body) throws Exception {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String token = null, key = null;
		byte[] file = null;
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (headers.contains("name=\"token\"")) {
				token = value;
			} else if (headers.contains("name=\"key\"")) {
				key = value;
			} else if (headers.contains("name=\"file\"")) {
				file = value.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		if (token == null || key == null || file == null || !key.equals(allowed.get(token))) {
			return new JSONObject().put("error", "bad token");
		}
		server.files.put(key, file);
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) {
			hash.append(String.format("%02x", b));
		}
		return new JSONObject().put("key", key).put("hash", hash.toString());
	}
}
