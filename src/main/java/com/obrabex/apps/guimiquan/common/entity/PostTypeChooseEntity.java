/*
 * Describes one selectable post type by string id and name, plus an optional description, entry
 * level, selection flag and number. The constructor stores the id and then calls initIcon, which
 * picks three drawable resource ids from that id. After that, the public fields can be read or
 * reassigned directly.
 */
package com.obrabex.apps.guimiquan.common.entity;

import com.obrabex.apps.guimishuo.R;

import java.io.Serializable;

/**
 * 发表主题和首页筛选时选择贴子类型时的实体类
 */
public class PostTypeChooseEntity implements Serializable {
	/**
	 * A non-numeric key that initIcon compares against like any other id, giving one drawable for
	 * all three icon fields.
	 */
	public static final String shop_channel_discount = "discount_type_id";
	/**
	 * Holds the same string as the "2" branch tested in initIcon.
	 */
	public static final String sexId = "2";

	public String id;
	public String name;
	public String desc;
	public int enterLevel;
	/**
	 * The three icon fields start as R.drawable.empty; field initializers run before the
	 * constructor body, so initIcon can overwrite them, and any field it skips keeps the empty
	 * drawable.
	 */
	public int sourseId_icon = R.drawable.empty;
	public int sourseId_icon_selector = R.drawable.empty;
	public int sourseId_icon_pic = R.drawable.empty;
	/**
	 * Starts false and is not changed by this class; callers set it directly.
	 */
	public boolean isChoosed;	
	public int number;

	/**
	 * id must not be null, because initIcon calls id.equals and would throw a
	 * NullPointerException.
	 */
	public PostTypeChooseEntity(String id, String name) {
		this.id = id;
		this.name = name;
		initIcon(id);
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public void setEnterLevel(int enterLevel) {
		this.enterLevel = enterLevel;
	}
	
	/**
	 * Chooses icons by exact string match, so " 1" or "01" do not match "1" and fall through to
	 * the final else. Each id value matches at most one branch, so the order of the tests does not
	 * change the result.
	 */
	private void initIcon(String id) {
		// The three negative ids set only sourseId_icon_pic, leaving sourseId_icon and
		// sourseId_icon_selector as R.drawable.empty.
		if (id.equals("-3")) {
			sourseId_icon_pic = R.drawable.icon_round_essence;
		} else if (id.equals("-2")) {
			sourseId_icon_pic = R.drawable.icon_round_topic;
		} else if (id.equals("-1")) {
			// Same pic drawable as id "11", so both ids end up with the same sourseId_icon_pic.
			sourseId_icon_pic = R.drawable.icon_round_photo;
		} else if (id.equals("1")) {
			// Ids "1" through "17" each set an icon, a selected icon and a round pic from the
			// category drawables.
			sourseId_icon = R.drawable.icon_category_marriage;
			sourseId_icon_selector = R.drawable.icon_category_marriage_selected;
			sourseId_icon_pic = R.drawable.icon_round_marriage;
		} else if (id.equals("2")) {
			sourseId_icon = R.drawable.icon_category_sex;
			sourseId_icon_selector = R.drawable.icon_category_sex_selected;
			sourseId_icon_pic = R.drawable.icon_round_sex;
		} else if (id.equals("3")) {
			sourseId_icon = R.drawable.icon_category_emotion;
			sourseId_icon_selector = R.drawable.icon_category_emotion_selected;
			sourseId_icon_pic = R.drawable.icon_round_love;
		} else if (id.equals("4")) {
			sourseId_icon = R.drawable.icon_category_baby;
			sourseId_icon_selector = R.drawable.icon_category_baby_selected;
			sourseId_icon_pic = R.drawable.icon_round_baby;
		} else if (id.equals("5")) {
			sourseId_icon = R.drawable.icon_category_beauty;
			sourseId_icon_selector = R.drawable.icon_category_beauty_selected;
			sourseId_icon_pic = R.drawable.icon_round_beauty;
		} else if (id.equals("6")) {
			sourseId_icon = R.drawable.icon_category_apparel;
			sourseId_icon_selector = R.drawable.icon_category_apparel_selected;
			sourseId_icon_pic = R.drawable.icon_round_clothes;
		} else if (id.equals("7")) {
			sourseId_icon = R.drawable.icon_category_health;
			sourseId_icon_selector = R.drawable.icon_category_health_selected;
			sourseId_icon_pic = R.drawable.icon_round_health;
		} else if (id.equals("8")) {
			sourseId_icon = R.drawable.icon_category_food;
			sourseId_icon_selector = R.drawable.icon_category_food_selected;
			sourseId_icon_pic = R.drawable.icon_round_food;
		} else if (id.equals("9")) {
			sourseId_icon = R.drawable.icon_category_pet;
			sourseId_icon_selector = R.drawable.icon_category_pet_selected;
			sourseId_icon_pic = R.drawable.icon_round_pet;
		} else if (id.equals("10")) {
			sourseId_icon = R.drawable.icon_category_shop;
			sourseId_icon_selector = R.drawable.icon_category_shop_selected;
			sourseId_icon_pic = R.drawable.icon_round_shop;
		} else if (id.equals("11")) {
			sourseId_icon = R.drawable.icon_category_photo;
			sourseId_icon_selector = R.drawable.icon_category_photo_selected;
			sourseId_icon_pic = R.drawable.icon_round_photo;
		} else if (id.equals("12")) {
			sourseId_icon = R.drawable.icon_category_life;
			sourseId_icon_selector = R.drawable.icon_category_life_selected;
			sourseId_icon_pic = R.drawable.icon_round_life;
		} else if (id.equals("13")) {
			sourseId_icon = R.drawable.icon_category_movie;
			sourseId_icon_selector = R.drawable.icon_category_movie_selected;
			sourseId_icon_pic = R.drawable.icon_round_movie;
		} else if (id.equals("14")) {
			sourseId_icon = R.drawable.icon_category_humor;
			sourseId_icon_selector = R.drawable.icon_category_humor_selected;
			sourseId_icon_pic = R.drawable.icon_round_funny;
		} else if (id.equals("15")) {
			sourseId_icon = R.drawable.icon_category_work;
			sourseId_icon_selector = R.drawable.icon_category_work_selected;
			sourseId_icon_pic = R.drawable.icon_round_work;
		} else if (id.equals("16")) {
			sourseId_icon = R.drawable.icon_category_friend;
			sourseId_icon_selector = R.drawable.icon_category_friend_selected;
			sourseId_icon_pic = R.drawable.icon_round_friend;
		} else if (id.equals("17")) {
			sourseId_icon = R.drawable.icon_category_others;
			sourseId_icon_selector = R.drawable.icon_category_others_selected;
			sourseId_icon_pic = R.drawable.icon_round_other;
		} else if (id.equals("18")) {
			// Ids "18" through "23" use shop icons and take a selector drawable as the pic instead
			// of a round icon.
			sourseId_icon = R.drawable.icon_shop_body;
			sourseId_icon_selector = R.drawable.icon_shop_body_selected;
			sourseId_icon_pic = R.drawable.shop_body_selector;
		} else if (id.equals("19")) {
			sourseId_icon = R.drawable.icon_shop_skin;
			sourseId_icon_selector = R.drawable.icon_shop_skin_selected;
			sourseId_icon_pic = R.drawable.shop_skin_selector;
		} else if (id.equals("20")) {
			sourseId_icon = R.drawable.icon_shop_baby;
			sourseId_icon_selector = R.drawable.icon_shop_baby_selected;
			sourseId_icon_pic = R.drawable.shop_baby_selector;
		} else if (id.equals("21")) {
			sourseId_icon = R.drawable.icon_shop_shoes;
			sourseId_icon_selector = R.drawable.icon_shop_shoes_selected;
			sourseId_icon_pic = R.drawable.shop_shoes_selector;
		} else if (id.equals("22")) {
			sourseId_icon = R.drawable.icon_shop_goods;
			sourseId_icon_selector = R.drawable.icon_shop_goods_selected;
			sourseId_icon_pic = R.drawable.shop_goods_selector;
		} else if (id.equals("23")) {
			sourseId_icon = R.drawable.icon_shop_other;
			sourseId_icon_selector = R.drawable.icon_shop_other_selected;
			sourseId_icon_pic = R.drawable.shop_other_selector;
		} else if (id.equals("24")) {
			// Ids "24" and "25" reuse the icon and selected icon of "5" and "6", but take a shop
			// selector drawable for the pic.
			sourseId_icon = R.drawable.icon_category_beauty;
			sourseId_icon_selector = R.drawable.icon_category_beauty_selected;
			sourseId_icon_pic = R.drawable.shop_beauty_selector;
		} else if (id.equals("25")) {
			sourseId_icon = R.drawable.icon_category_apparel;
			sourseId_icon_selector = R.drawable.icon_category_apparel_selected;
			sourseId_icon_pic = R.drawable.shop_clothes_selector;
		
		} else if (id.equals(shop_channel_discount)) {
			// All three fields share one drawable, so the icon and the selected icon are identical
			// for this type.
			sourseId_icon = R.drawable.icon_shopping_discount;
			sourseId_icon_selector = R.drawable.icon_shopping_discount;
			sourseId_icon_pic = R.drawable.icon_shopping_discount;
		} else if(id.equals("26")) {
			sourseId_icon = R.drawable.icon_category_les;
			sourseId_icon_selector = R.drawable.icon_category_les_selected;
			sourseId_icon_pic = R.drawable.icon_round_les;
		} else {
			// Any id not matched above gets the same three drawables as id "17", so an unknown id
			// never keeps the empty drawable.
			sourseId_icon = R.drawable.icon_category_others;
			sourseId_icon_selector = R.drawable.icon_category_others_selected;
			sourseId_icon_pic = R.drawable.icon_round_other;
		}
	}
}
