/*
 * Reports a virtual-currency reward as a reward event, putting the amount, reason and item into a
 * fresh map recorded with an empty label and the flag true.
 */
package com.valnetec.analyse.game;

import com.selrirex.analyse.CocoAnalyse;

import java.util.HashMap;
import java.util.Map;

/**
 * 虚拟币相关事件统计类
 */
public class CCVirtualCurrency {

    /**
     * 奖励虚拟币时触发的事件
     * 
     * @param virtualCurrencyAmount
     *            虚拟币数量
     * @param reason
     *            奖励原因
     * @param item
     *            获得的对应物品
     */
    public static void onReward(double virtualCurrencyAmount, String reason, String item) {
	Map<String, Object> vc = new HashMap<String, Object>();
	vc.put("vcAmount", virtualCurrencyAmount);
	vc.put("reason", reason);
	// The item is stored under the key type.
	vc.put("type", item);

	CocoAnalyse.getReporter().recordLabeledEventWithParams("reward", "", vc, true);
    }
}
