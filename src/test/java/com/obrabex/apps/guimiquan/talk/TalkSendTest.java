/*
 * Sends each kind of message through the chat UI and checks that the friend's client receives the
 * right type and content. A shadow for MediaRecorder writes a fixed payload into each recording,
 * so the voice clip can be fetched back from the CDN and compared byte for byte. The sends run in
 * order, and her.await is given the running total of messages she has received, so each number
 * matches one step. The test ends with a received card, the stored send states, and a check that
 * another chat's message stays out of this one.
 */
package com.obrabex.apps.guimiquan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.find.hairstyle.HairstyleDetailActivity;
import com.obrabex.apps.guimiquan.photowall.PhotoWallActivity;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.talkClient.TalkClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Private chat (TalkActivity): what I send reaches my friend on her own phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TalkSendTest.Mic.class)
public class TalkSendTest {

	/** The phone's microphone: a started recording writes sound to its file. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * Set by the shadowed getMaxAmplitude, which the recorder's timer may call off the test
		 * thread, and read by the polling loop in press; volatile makes the write visible there.
		 */
		private static volatile boolean levelRead;

		@Implementation
		protected int getMaxAmplitude() {
			// Reports silence and flags that the recording's timer has started.
			levelRead = true;
			return 0;
		}

		/** Presses a record button, then waits until the recording's clock runs (its timer reads the level). */
		public static void press(Runnable down) throws Exception {
			// Cleared first, so a read left from an earlier recording does not count.
			levelRead = false;
			down.run();
			// Polls for up to 10 s, idling the main looper every 10 ms so that callbacks posted by
			// the recording can run.
			for (long end = System.currentTimeMillis() + 10000; !levelRead && System.currentTimeMillis() < end; Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue("the recording did not start", levelRead);
		}

		@Implementation
		protected void start() {
			super.start();
			try {
				// Writes the recognisable payload to the file set on the recorder, so the upload
				// later has real bytes to send.
				FileOutputStream out = new FileOutputStream(getOutputPath());
				out.write("#!AMR\n0123456789".getBytes("UTF-8"));
				out.close();
			} catch (Exception e) {
				// Wrapped because start cannot declare a checked exception.
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void textSmileysGifPictureAndVoiceReachTheFriend() throws Exception {
		// Marks external storage as mounted, so the picture written below and any code that checks
		// storage state can use it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Account me = AppDriver.logIn("13900000711", "我");
		JSONObject other = AppDriver.register("13900000712", "小红");
		Chats.befriend(me.getAuth(), me.getUid(), other.getString("auth"));
		Chats.Peer her = new Chats.Peer(other);
		Activity main = AppDriver.launch(3000);
		AppDriver.later(main, 5000); // the main screen loads the chat's alert words after 4 s
		Activity talk = Chats.openChat(main, "小红");
		assertEquals("小红", ((android.widget.TextView) talk.findViewById(R.id.talk_title_txt)).getText().toString());

		// text with two smileys from the face panel
		talk.findViewById(R.id.chat_face_checkBox).performClick();
		AppDriver.later(talk, 200);
		GridView faces = (GridView) ((ViewGroup) talk.findViewById(R.id.face_viewpager)).getChildAt(0);
		// Positions 0 and 1 of the first face page put the two tokens asserted below into the
		// input.
		faces.performItemClick(null, 0, 0);
		faces.performItemClick(null, 1, 0);
		talk.findViewById(R.id.chat_send_btn).performClick();
		TalkClient.RecvMsg m = her.await(1);
		assertEquals(me.getUid(), m.fromUid);
		// Type 0 is plain text, and the smileys arrive as bracketed tokens.
		assertEquals(0, m.msgType);
		assertEquals("[微笑][撇嘴]", m.msg);

		// text about money goes out, and the configured warning shows after it
		Chats.send(talk, "能帮我转账吗");
		assertEquals("能帮我转账吗", her.await(2).msg);
		List<String> shown = Chats.shown(talk);
		// The warning is the row right after the money text.
		assertEquals("谈到钱时要当心，谨防诈骗", shown.get(shown.indexOf("能帮我转账吗") + 1));

		// a GIF face is sent at once
		talk.findViewById(R.id.chat_face_tab2).performClick();
		AppDriver.later(talk, 200);
		((GridView) ((ViewGroup) talk.findViewById(R.id.face_viewpager)).getChildAt(0)).performItemClick(null, 0, 0);
		// 3 is her running total, so this is the GIF; type 9 carries the face's token in JSON.
		m = her.await(3);
		assertEquals(9, m.msgType);
		assertEquals("{\"gif\":\"[拜拜]\"}", m.msg);

		// a picture from the album: uploaded, then sent as its path on the CDN
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		talk.findViewById(R.id.chat_face_checkBox).performClick();
		talk.findViewById(R.id.chat_more_btn).performClick();
		AppDriver.follow(talk, 100);
		talk.findViewById(R.id.btn_chat_local_pic).performClick();
		// The album is started for a result; the test answers it with receiveResult instead of
		// running PhotoWallActivity.
		Intent wall = shadowOf(talk).getNextStartedActivityForResult().intent;
		assertEquals(PhotoWallActivity.class.getName(), wall.getComponent().getClassName());
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo.getPath());
		shadowOf(talk).receiveResult(wall, PhotoWallActivity.RESULT_CODE_PHOTOWALL,
				new Intent().putStringArrayListExtra(PhotoWallActivity.RESULT_PARAMS_IMAGE_PATHS, picked));
		m = her.await(4);
		assertEquals(1, m.msgType);
		assertTrue(m.msg, m.msg.startsWith("/chat/"));
		// Type 1 carries the uploaded picture's path, and the CDN serves it.
		assertTrue(fetch(ServerCfg.CDN + m.msg).length > 0);

		// a voice clip held for over a second
		talk.findViewById(R.id.chat_audio_btn).performClick();
		AppDriver.follow(talk, 100);
		View hold = talk.findViewById(R.id.chat_audio_record_checkbox);
		// Holds the button and blocks until the recording is running.
		Mic.press(() -> touch(hold, MotionEvent.ACTION_DOWN));
		// Held 1300 ms, so the reported duration is at least 1000 ms.
		AppDriver.later(talk, 1300);
		touch(hold, MotionEvent.ACTION_UP);
		m = her.await(5);
		assertEquals(2, m.msgType);
		JSONObject audio = new JSONObject(m.msg);
		assertTrue(audio.getLong("audio_time") >= 1000);
		// The fetched clip is exactly the bytes the Mic shadow wrote.
		assertEquals("#!AMR\n0123456789", new String(fetch(ServerCfg.CDN + audio.getString("audio_url")), "UTF-8"));

		// a clip let go at once is too short
		ShadowToast.reset();
		// Released after only 100 ms, so the clip is refused as too short and she still has five
		// messages.
		touch(hold, MotionEvent.ACTION_DOWN);
		AppDriver.follow(talk, 100);
		touch(hold, MotionEvent.ACTION_UP);
		AppDriver.follow(talk, 300);
		assertEquals(talk.getString(R.string.talk_audio_tips_short_time), ShadowToast.getTextOfLatestToast());
		assertEquals(5, her.got.size());

		// her share card shows up at once; tapping it opens what it links to
		String card = new JSONObject().put("share_url", ActivityURIJumper.getInternalHairStyleDetailUrl("7", "丸子头"))
				.put("share_icon", ServerCfg.CDN + "/hair/7.jpg").put("share_msg", "这个发型好看").toString();
		her.say(me.getUid(), 4, card);
		AppDriver.follow(talk, 500);
		ListView rows = Chats.rows(talk);
		// The row that shows the card's text is built fresh and clicked, which opens the hairstyle
		// detail its share URL points to.
		rows.getAdapter().getView(Chats.rowOf(rows, "这个发型好看"), null, rows).performClick();
		assertEquals(HairstyleDetailActivity.class, AppDriver.follow(talk, 500).getClass());

		// on my phone all five are stored as sent
		int mine = 0;
		// Only my rows are counted: the text with smileys, the money text, the GIF, the picture
		// and the voice. Her card is skipped.
		for (TalkMsgItem tmi : TalkModel.instance().getMsgList(her.uid, Long.MAX_VALUE, 10)) {
			if (tmi.fromUid.equals(me.getUid())) {
				assertEquals(TalkMsgItem.MSG_STATE_SUCC, tmi.msgState);
				mine++;
			}
		}
		assertEquals(5, mine);

		// what I say to another friend stays out of this chat, still open beneath
		Chats.befriend(me.getAuth(), me.getUid(), AppDriver.register("13900000713", "小青").getString("auth"));
		Chats.send(Chats.openChat(main, "小青"), "周末见");
		assertFalse(Chats.shown(talk).contains("周末见"));
	}

	/**
	 * Sends one touch event of the given action at the centre of the view's visible area on
	 * screen, timed now.
	 */
	private static void touch(View view, int action) {
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0));
	}

	/**
	 * Reads the whole response body at the URL.
	 */
	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}
}
