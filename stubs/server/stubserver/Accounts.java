/* Stand-in server: phone codes, registration, login, password reset, the profile info step, labels
 * and upload tokens. */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Accounts {

	static class User {
		String uid, phone, password, nickname, avatar = "", about = "", birth = "", auth, pauth, deviceid;
		String labels = "";
		final Set<String> focusTopics = new LinkedHashSet<String>();
	}

	/**
	 * Accounts, sessions and codes live only in these maps, so all of them are lost when the
	 * process ends, unlike a server that stores its accounts.
	 */
	final Map<String, User> byPhone = new ConcurrentHashMap<String, User>();
	final Map<String, User> byAuth = new ConcurrentHashMap<String, User>();
	final Map<String, User> byUid = new ConcurrentHashMap<String, User>();
	final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Random random = new Random();
	private final StubServer server;
	private int nextUid = 10001;

	Accounts(StubServer server) {
		this.server = server;
	}

	void register(Map<String, StubServer.Api> apis) {
		apis.put("/v2/captcha/phone_register.json", f -> {
			String phone = f.get("phone");
			sendCode(phone);
			return StubServer.ok().put("isPhoneExist", byPhone.containsKey(phone) ? 1 : 0);
		});
		apis.put("/captcha/validate_phone_captcha.json", f -> codeAnswer(f));
		apis.put("/v1/account/phone_register.json", this::phoneRegister);
		apis.put("/v1/captcha/quick_login.json", f -> {
			sendCode(f.get("phone"));
			return StubServer.ok();
		});
		apis.put("/v1/login/quick_login.json", f -> {
			int ret = checkCode(f);
			if (ret != 0) {
				return StubServer.refuse(ret);
			}
			User u = byPhone.get(f.get("phone"));
			if (u == null) {
				// the code stays good for registering the number
				return StubServer.refuse(48);
			}
			codes.remove(u.phone);
			return logon(u);
		});
		apis.put("/v1/login/phone.json", f -> {
			User u = byPhone.get(f.get("phone"));
			if (u == null) {
				return StubServer.refuse(48);
			}
			if (!u.password.equals(f.get("password"))) {
				return StubServer.refuse(40);
			}
			u.deviceid = f.get("deviceid");
			return logon(u);
		});
		apis.put("/v1/captcha/phone_fogotpwd.json", f -> {
			if (!byPhone.containsKey(f.get("phone"))) {
				return StubServer.refuse(48);
			}
			sendCode(f.get("phone"));
			return StubServer.ok();
		});
		apis.put("/captcha/validate_fogotpwd_captcha.json", f -> codeAnswer(f));
		apis.put("/mobi/account/phone_setpwd.json", f -> {
			User u = byPhone.get(f.get("phone"));
			if (u == null) {
				return StubServer.refuse(48);
			}
			if (checkCode(f) != 0) {
				return StubServer.refuse(checkCode(f));
			}
			u.password = f.get("password");
			codes.remove(u.phone);
			return StubServer.ok();
		});
		apis.put("/mobi/v2/user/save_info.json", f -> {
			User u = user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			u.about = f.containsKey("about") ? f.get("about") : u.about;
			u.birth = f.containsKey("birth") ? f.get("birth") : u.birth;
			return StubServer.ok();
		});
		apis.put("/v1/my/labels_add.json", f -> {
			User u = user(f);
			if (u == null) {
				return StubServer.refuse(17);
			}
			u.labels = f.get("labels");
			return StubServer.ok();
		});
		apis.put("/mobi/v1/qiniu/upload_token_get.json", f -> Uploads.tokens(server, f));
	}

	/** The user whose auth a call carries, or null. */
	User user(Map<String, String> form) {
		String auth = form.get("auth");
		return auth == null ? null : byAuth.get(auth);
	}

	private void sendCode(String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		// The code is only printed to standard output, where a phone-code service would send it to
		// the phone by SMS; a test reads it here or from codes.
		System.out.println("stand-in server: code for " + phone + " is " + code);
	}

	/** 0 when the code is the one last sent to the phone; 46 when none was sent, 47 when it is another. */
	private int checkCode(Map<String, String> f) {
		String code = codes.get(f.get("phone"));
		return code == null ? 46 : code.equals(f.get("code")) ? 0 : 47;
	}

	private JSONObject codeAnswer(Map<String, String> f) throws JSONException {
		return checkCode(f) == 0 ? StubServer.ok() : StubServer.refuse(checkCode(f));
	}

	private JSONObject phoneRegister(Map<String, String> f) throws JSONException {
		if (checkCode(f) != 0) {
			return StubServer.refuse(checkCode(f));
		}
		if (byPhone.containsKey(f.get("phone"))) {
			return StubServer.refuse(44);
		}
		User u = new User();
		synchronized (this) {
			u.uid = String.valueOf(nextUid++);
		}
		u.phone = f.get("phone");
		u.password = f.get("password");
		u.nickname = f.get("nickname");
		u.deviceid = f.get("deviceid");
		if (f.containsKey("avatar")) {
			u.avatar = f.get("avatar");
		}
		byPhone.put(u.phone, u);
		byUid.put(u.uid, u);
		codes.remove(u.phone);
		return logon(u);
	}

	/** A new session for the user: its uid and credentials, and whether first-time setup is done. */
	private JSONObject logon(User u) throws JSONException {
		if (u.auth != null) {
			byAuth.remove(u.auth);
		}
		u.auth = UUID.randomUUID().toString().replace("-", "");
		u.pauth = UUID.randomUUID().toString().replace("-", "");
		byAuth.put(u.auth, u);
		return StubServer.ok().put("userid", u.uid).put("auth", u.auth).put("pauth", u.pauth)
				.put("isLabelExists", u.labels.isEmpty() ? 0 : 1)
				.put("isFocusTopics", u.focusTopics.isEmpty() ? 0 : 1);
	}

	/** What is stored for the user with this phone number, or null (for tests). */
	JSONObject stored(String phone) throws JSONException {
		User u = byPhone.get(phone);
		return u == null ? null : new JSONObject().put("uid", u.uid).put("password", u.password)
				.put("nickname", u.nickname).put("avatar", u.avatar).put("about", u.about)
				.put("birth", u.birth).put("deviceid", u.deviceid).put("labels", u.labels);
	}
}
