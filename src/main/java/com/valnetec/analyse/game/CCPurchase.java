/*
 * Reports item purchases and item use to the CocoAnalyse reporter as purchase and use events, each
 * built from a fresh map of the arguments and recorded with an empty label and the flag true.
 */
package com.valnetec.analyse.game;

import com.selrirex.analyse.CocoAnalyse;

import java.util.HashMap;
import java.util.Map;

/**
 * 消费相关事件统计
 */
public class CCPurchase {

    /**
     * 跟踪购买物品时触发的事件
     * 
     * @param item
     *            物品标识
     * @param number
     *            物品数量
     * @param priceInVC
     *            物品单价，以虚拟币计算
     */
    public static void onPurchase(String item, int number, double priceInVC) {
	Map<String, Object> pur = new HashMap<String, Object>();
	pur.put("item", item);
	pur.put("number", number);
	// The unit price is sent, not the total: 3 items at 10.0 each are reported as number 3 and
	// priceInVC 10.0.
	pur.put("priceInVC", priceInVC);

	CocoAnalyse.getReporter().recordLabeledEventWithParams("purchase", "", pur, true);
    }

    /**
     * 跟踪使用物品时触发的事件
     * 
     * @param item
     *            物品标识
     * @param number
     *            使用物品数量
     */
    public static void onUse(String item, int number) {
	Map<String, Object> purUse = new HashMap<String, Object>();
	purUse.put("item", item);
	purUse.put("number", number);

	CocoAnalyse.getReporter().recordLabeledEventWithParams("use", "", purUse, true);
    }
}
