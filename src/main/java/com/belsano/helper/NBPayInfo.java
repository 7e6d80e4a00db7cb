/*
 * Holds one immutable order the game hands to pay; NB.pay copies each field into the form it posts
 * to the platform server.
 */
package com.belsano.helper;

/**
 * One order of the game: its own order id, the goods, and the amount in fen.
 */
public class NBPayInfo {
    private final String cpOrderId;
    private final String goodsId;
    private final String goodsName;
    private final String goodsDesc;
    /**
     * Sent as decimal text, so an amount of 600 travels as "600".
     */
    private final int amount;

    public NBPayInfo(String cpOrderId, String goodsId, String goodsName, String goodsDesc, int amount) {
        this.cpOrderId = cpOrderId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.amount = amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        // goodsDesc is left out, so logged orders show no description.
        return "NBPayInfo{cpOrderId=" + cpOrderId + ", goodsId=" + goodsId + ", goodsName=" + goodsName + ", amount="
                + amount + "}";
    }
}
