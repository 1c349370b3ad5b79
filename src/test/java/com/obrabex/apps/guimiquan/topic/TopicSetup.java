package com.obrabex.apps.guimiquan.topic;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** What other users do on the stand-in server before a test's user looks: make topics, follow, write into them. */
public class TopicSetup {

	/** A user on the server only; returns her answer (userid, auth). */
	public static JSONObject user(String phone, String nickname) throws Exception {
		return AppDriver.register(phone, nickname);
	}

	/** Makes a topic with a picture as the user with this auth and returns its tid. */
	public static String topic(String auth, String title, String intro) throws Exception {
		// classid is always "11". imagesInfo is a JSON array that holds the upload's answer
		// verbatim.
		return AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", auth, "title", title,
				"content", intro, "classid", "11", "imagesInfo", "[" + picture(auth) + "]")
				.getJSONObject("data").getJSONObject("topic").getString("tid");
	}

	/** Uploads a picture as the app does (a token, then the storage host) and returns the upload's answer. */
	public static String picture(String auth) throws Exception {
		// A token is asked for under the attachment scope, one per file name. "0.png" is both the
		// name sent and the key read back.
		JSONObject token = AppDriver.post(ServerCfg.HOST + "/mobi/v1/qiniu/upload_token_get.json", "auth", auth,
				"scope", "attachment", "filename", "[\"0.png\"]").getJSONObject("data").getJSONObject("0.png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The same boundary is used between the body's parts and in the Content-Type header.
		String b = "topicsetup";
		// Parts go in this order: token, key, then the file bytes.
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token.getString("token")
				+ "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n" + token.getString("key")
				+ "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"0.png\"\r\n\r\n").getBytes("UTF-8"));
		body.write(png.toByteArray());
		// The closing boundary ends with "--".
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		// The upload goes straight to the storage host, not to ServerCfg.HOST.
		HttpURLConnection c = (HttpURLConnection) new URL("http://up.qiniu.com/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		c.getOutputStream().write(body.toByteArray());
		// The answer is returned raw. Callers parse it as JSON, for example to read its key.
		return new String(readAll(c.getInputStream()), "UTF-8");
	}

	/** The first user asks the second to be friends and the second agrees. */
	public static void friends(String auth, String otherAuth, String otherUid) throws Exception {
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/vali_request.json", "auth", auth, "uid", otherUid, "msg", "hi");
		// Takes the first pending request, so the other user must have no earlier ones.
		String id = AppDriver.post(ServerCfg.HOST + "/mobi/v6/friend/vali_list.json", "auth", otherAuth)
				.getJSONArray("data").getJSONObject(0).getString("id");
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/vali_agree.json", "auth", otherAuth, "id", id);
	}

	public static void follow(String auth, String tid) throws Exception {
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/topic/focus_add.json", "auth", auth, "id", tid);
	}

	/** Writes a post into the topic with this title and returns its tid. */
	public static String post(String auth, String title, String content) throws Exception {
		return AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_add.json", "auth", auth, "title", title,
				"content", content).getJSONObject("data").getJSONObject("thread").getString("tid");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies in 4096-byte chunks until the stream ends.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
