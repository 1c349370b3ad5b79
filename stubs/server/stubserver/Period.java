/* Stand-in server: the period tracker's upload and download. */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Period {

	/** Each user's tracker data (the JSON string of records, defaults and symptoms) as last uploaded, by uid. */
	static final Map<String, String> data = new ConcurrentHashMap<String, String>();

	static void register(StubServer server, Map<String, StubServer.Api> apis) {
		// The stored string comes back as it was sent; "" when the user never uploaded.
		apis.put("/mobi/v2/period/data_get.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			return StubServer.ok().put("data", data.containsKey(u.uid) ? data.get(u.uid) : "");
		});
		apis.put("/mobi/v2/period/data_upload.json", f -> {
			Accounts.User u = server.accounts.user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			if (f.get("data") != null) {
				data.put(u.uid, f.get("data"));
			}
			return StubServer.ok();
		});
	}
}
