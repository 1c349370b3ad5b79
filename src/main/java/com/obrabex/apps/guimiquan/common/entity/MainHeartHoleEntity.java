/*
 * Serializable bean for a heart-hole feed item. It holds an id, icon, title, description,
 * category, pin flag, label and read counts as strings that default to empty rather than null.
 * MainEntity uses its tid as the item's id. The static setTypeBg paints a TextView's background
 * from a category index, and totalType says how many indexes it handles.
 */
package com.obrabex.apps.guimiquan.common.entity;

import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

import java.io.Serializable;

public class MainHeartHoleEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each string field starts as an empty string, so its getter returns null only after a setter
     * stores null.
     */
    private String tid = "";
    private String icon = "";
    private String title = "";
    private String desc = "";
    private String category = "";
    private String isPin = "";
    private String label = "";
    private String readCount = "";
    /**
     * Starts at -1, outside the 0..15 range setTypeBg handles, so passing the default unchanged
     * leaves a view's background as it was.
     */
    private int cateGoryBg = -1;
    private String readNum = "";
    
    public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public int getCateGoryBg() {
		return cateGoryBg;
	}

	public void setCateGoryBg(int cateGoryBg) {
		this.cateGoryBg = cateGoryBg;
	}

	public String getIsPin() {
		return isPin;
	}

	public void setIsPin(String isPin) {
		this.isPin = isPin;
	}

	public String getReadCount() {
		return readCount;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	/**
	 * Picks one of sixteen drawables by index: 0 selects bg_type_babby and 15 selects
	 * bg_type_work. Any other index, such as -1 or 16, reaches the empty default and leaves the
	 * background untouched. A null txt throws NullPointerException only for indexes 0..15.
	 */
	public static void setTypeBg(TextView txt, int index){
		switch (index) {
			case 0 :
				txt.setBackgroundResource(R.drawable.bg_type_babby);
				break;
			case 1 :
				txt.setBackgroundResource(R.drawable.bg_type_default);
				break;
			case 2 :
				txt.setBackgroundResource(R.drawable.bg_type_entainment);
				break;
			case 3 :
				txt.setBackgroundResource(R.drawable.bg_type_food);
				break;
			case 4 :
				txt.setBackgroundResource(R.drawable.bg_type_fool);
				break;
			case 5 :
				txt.setBackgroundResource(R.drawable.bg_type_hairdressing);
				break;
			case 6 :
				txt.setBackgroundResource(R.drawable.bg_type_heathy);
				break;
			case 7 :
				txt.setBackgroundResource(R.drawable.bg_type_life);
				break;
			case 8 :
				txt.setBackgroundResource(R.drawable.bg_type_love);
				break;
			case 9 :
				txt.setBackgroundResource(R.drawable.bg_type_makefriend);
				break;
			case 10 :
				txt.setBackgroundResource(R.drawable.bg_type_marriage);
				break;
			case 11 :
				txt.setBackgroundResource(R.drawable.bg_type_ml);
				break;
			case 12 :
				txt.setBackgroundResource(R.drawable.bg_type_nvtong);
				break;
			case 13 :
				txt.setBackgroundResource(R.drawable.bg_type_pet);
				break;
			case 14 :
				txt.setBackgroundResource(R.drawable.bg_type_takephoto);
				break;
			case 15 :
				txt.setBackgroundResource(R.drawable.bg_type_work);
				break;
			default:
		}
	}
	
	/**
	 * Count of the cases setTypeBg handles, so valid indexes run from 0 to totalType - 1; change
	 * it together with the switch.
	 */
	public static final int totalType = 16;
}
