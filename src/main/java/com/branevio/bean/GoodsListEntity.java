/*
 * Holds one group-buy product: an int id, name, price, stock and sold counts as strings, an image
 * URL, and the cart quantity num.
 */
package com.branevio.bean;

/**
 * 团购商品（tgGoods/goodsList），num 为购物车中的数量
 */
public class GoodsListEntity {
    private int goodsId;
    private String goodsName;
    private String goodsPrice;
    private String stockNum;
    private String saledNum;
    private String imageUrl1;
    /**
     * The only mutable field: its setter lets the cart change the quantity without touching the
     * other values.
     */
    private int num;

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getStockNum() {
        return stockNum;
    }

    public String getSaledNum() {
        return saledNum;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
