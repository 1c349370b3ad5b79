/*
 * Serializable value for one discount goods item: id, name, price range, goods icon, discount text
 * and image, and start, end and remaining times. The public constructor fixes id, name and prices.
 * The other fields are set through setters after construction and stay null or zero until then.
 * equals treats two instances as equal when they are the same object, or of the same class with a
 * non-null id equal to the other's id.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import java.io.Serializable;

public class ShopDiscountEntity implements Serializable{

    private static final long serialVersionUID = 1L;
    private String id = null;
    private String name = null;
    /**
     * 商品封面
     */
    private String goodsIcon = null;
    /**
     * Whole units as produced by parseDiscountGoods, which divides the server value by 100.
     */
    private float maxPrice = 0;
    private float minPrice = 0;
    /**
     * Stored exactly as given, without conversion; this class sets no unit for the three times.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long remainTime = 0;
    private String discountImg = null;
    private String discount = null;

    private ShopDiscountEntity() {
    }

    public ShopDiscountEntity(String id, String name, float maxPrice, float minPrice) {
        this.id = id;
        this.name = name;
        this.maxPrice = maxPrice;
        this.minPrice = minPrice;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public void setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    public String getDiscountImg() {
        return discountImg;
    }

    public void setDiscountImg(String discountImg) {
        this.discountImg = discountImg;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public float getMinPrice() {
        return minPrice;
    }

    /**
     * When the ids differ or this id is null, it falls back to Object.equals, which is false here
     * because obj is not this. For example, two entities with id "7" are equal, while two with
     * null ids are not.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
        } else if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            ShopDiscountEntity shopDiscountEntity = (ShopDiscountEntity) obj;
            if (id != null) {
                if (!id.equals(shopDiscountEntity.getId())) {
                    result = super.equals(obj);
                }
            } else {
                result = super.equals(shopDiscountEntity);
            }

        }
        return result;
    }

}
