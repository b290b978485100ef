// Stand-in for the channel SDK's OrderInfo (com.playrixvivo): the order the game hands to Payment.
package com.playrixvivo.entity;

public class OrderInfo {
    String cpOrderID;
    String goodsID;
    String goodsName;
    int count;
    float amount;
    String extrasParams;

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public int getCount() {
        return count;
    }

    public float getAmount() {
        return amount;
    }

    public String getExtrasParams() {
        return extrasParams;
    }
}
