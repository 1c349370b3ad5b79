/*
 * Walks shop registration from the shop channel's post button. With no shop on record, a dialog
 * offers registration, and its OK opens the shop editor. Its checks are met one at a time: each
 * empty field in the order name, phone, QQ, main goods, then the phone format. A valid form then
 * registers the shop, returns RESULT_OK and starts the post screen marked as coming from a
 * business. The same editor, opened as a change screen from MineInfoModel's values, refuses an
 * unchanged form and saves a new QQ. Each save is checked through the entry endpoint.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelActivityV2;
import com.obrabex.apps.guimiquan.mine.shop.MineInfoShopEditActivity;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering my shop before posting in the shop channel, then changing its details. */
@RunWith(RobolectricTestRunner.class)
public class MineShopTest {

	@Test
	public void theShopIsRegisteredThenChanged() throws Exception {
		Account me = AppDriver.logIn("13820000051", "小美");
		Activity main = AppDriver.launch(2500);
		Activity channel = AppDriver.start(new Intent(main, ShopChannelActivityV2.class));
		// With no shop registered, the post button shows the registration dialog instead of
		// opening the post screen.
		channel.findViewById(R.id.shop_channel_index_v2_imgbtn).performClick();
		AppDriver.follow(channel, 300);
		assertEquals("在淘货发帖需要先登记商家信息，现在去登记吗？",
				AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		Activity shop = AppDriver.follow(channel, 300);
		assertEquals(MineInfoShopEditActivity.class, shop.getClass());

		// Each empty field in turn, then a phone number that is not one.
		assertEquals("请填写商家名称", submit(shop));
		type(shop, R.id.info_shop_edit_name_input, "美美小铺");
		assertEquals("请填写联系电话", submit(shop));
		// A five-digit phone fills the field, so the empty-field checks move on to QQ; its format
		// is only reported once every field is filled.
		type(shop, R.id.info_shop_edit_phone_input, "12345");
		assertEquals("请填写QQ号", submit(shop));
		type(shop, R.id.info_shop_edit_qq_input, "123456");
		assertEquals("请填写主营商品", submit(shop));
		type(shop, R.id.info_shop_edit_words_input, "手工饰品");
		// The format check runs only after all four fields are non-empty.
		assertEquals("请输入正确的手机号", submit(shop));
		type(shop, R.id.info_shop_edit_phone_input, "13900001111");
		submit(shop);
		// Success is shown as a dialog, not a toast, and its OK is what closes the editor.
		assertEquals("商家登记成功！", AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		assertTrue(shop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		// The post screen is taken from the activities started across the whole application.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PostIndexActivity.class.getName(), next.getComponent().getClassName());
		// This extra marks the post as coming from the business flow.
		assertTrue(next.getBooleanExtra("post_add_from_business", false));
		JSONObject user = entry(me);
		assertEquals("1", user.getString("isBusiness"));
		assertEquals("美美小铺", user.getJSONObject("extra").getString("businessman"));
		assertEquals("13900001111", user.getJSONObject("extra").getString("phone"));

		// Change: nothing changed is refused; a new QQ is saved.
		MineInfoModel model = MineInfoModel.instance();
		// The model singleton already reports a shop, so the app updated its local state after
		// registration.
		assertTrue(model.isShop());
		// The change intent carries the four current values, which prefill the form, as the name
		// check shows.
		shop = AppDriver.start(MineInfoShopEditActivity.getJumpChangeIntent(main, model.getShopName(),
				model.getShopPhone(), model.getShopQQ(), model.getShopWords()));
		assertEquals("美美小铺", ((EditText) shop.findViewById(R.id.info_shop_edit_name_input)).getText().toString());
		// Submitting the prefilled values without an edit is refused as unchanged.
		assertEquals("内容没有修改", submit(shop));
		type(shop, R.id.info_shop_edit_qq_input, "654321");
		submit(shop);
		assertTrue(shop.isFinishing());
		// The result intent carries the new QQ back to the caller under EXTRA_QQ.
		assertEquals("654321", shadowOf(shop).getResultIntent().getStringExtra(MineInfoShopEditActivity.EXTRA_QQ));
		assertEquals("654321", entry(me).getJSONObject("extra").getString("qq"));
	}

	private static JSONObject entry(Account me) throws Exception {
		return AppDriver.post(ServerCfg.HOST + "/mobi/v1/entry.json", "auth", me.getAuth()).getJSONObject("data").getJSONObject("user");
	}

	private static void type(Activity shop, int id, String text) {
		((EditText) shop.findViewById(id)).setText(text);
	}

	/**
	 * The toast is reset before the tap, so the tip returned is this submit's, or null when none
	 * was shown.
	 */
	private static String submit(Activity shop) throws Exception {
		ShadowToast.reset();
		shop.findViewById(R.id.head_title_btn_submit).performClick();
		AppDriver.follow(shop, 500);
		return ShadowToast.getTextOfLatestToast();
	}
}
