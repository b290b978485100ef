/*
 * Reports payment events to the CocoAnalyse reporter: a charge request, a failure and a success,
 * under the event names payRequest, payFailed and paySucc. Each call builds a new map of its
 * arguments and records it with an empty label and the flag true. The orderId key is the one field
 * all three events share, so it is what ties a request to its outcome. The string constants are
 * values for the paymentType argument.
 */
package com.valnetec.analyse.game;

import com.selrirex.analyse.CocoAnalyse;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付相关事件统计类
 */
public class CCPayment {
    /*充值方式*/
    public static final String CREDIT_CARD = "creditcard";
    public static final String SMS = "sms";
	public static final String SMS_CARD = "smscard";
	
	public static final String CARD = "card";

	public static final String TaoBao = "taobao";
	public static final String YinLian = "yinlian";

    /**
     * 跟踪支付请求时触发的事件
     * 
     * @param orderId
     *              订单号
     * @param iapId
     *              支付项目标识
     * @param currencyAmount
     *              支付的金额
     * @param type
     *              类型
     * @param virtualCurrencyAmount
     *              虚拟币数量
     * @param paymentType
     *              充值的方式
     */
    public static void onChargeRequest(String orderId, String iapId,
    		double currencyAmount, String type, double virtualCurrencyAmount,
    		String paymentType) {
	Map<String, Object> pay = new HashMap<String, Object>();
	pay.put("orderId", orderId);
	pay.put("iapId", iapId);
	// Amounts are boxed as Double, so an amount of 6 is stored as 6.0; money goes under cAmount
	// and virtual currency under vcAmount.
	pay.put("cAmount", currencyAmount);
	pay.put("type", type);
	pay.put("vcAmount",virtualCurrencyAmount);
	pay.put("payChannel", paymentType);

	CocoAnalyse.getReporter().recordLabeledEventWithParams("payRequest", "", pay, true);
    }

    /**
     * 跟踪支付失败时触发的事件
     * 
     * @param orderId
     *              订单号
     * @param reason
     *              支付失败的原因
     */
    public static void onChargeFailed(String orderId, String reason) {
	Map<String, Object> pay = new HashMap<String, Object>();
	pay.put("orderId", orderId);
	pay.put("reason", reason);

	CocoAnalyse.getReporter().recordLabeledEventWithParams("payFailed", "", pay, true);
    }

    /**
     * 跟踪支付成功事件
     * @param orderId
     *            订单号
     */
    public static void onChargeSuccess(String orderId) {
	Map<String, Object> pay = new HashMap<String, Object>();
	pay.put("orderId", orderId);

	CocoAnalyse.getReporter().recordLabeledEventWithParams("paySucc", "", pay, true);
    }
}
