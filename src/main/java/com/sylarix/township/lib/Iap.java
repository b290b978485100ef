/*
 * Resolves an in-app purchase SKU to a currency code and price, preferring values set at runtime
 * and falling back to a fixed USD price table. Callers supply store data through setCurrencyCode
 * and setPrice, then getCurrencyPrice decides on each request whether that data is usable, and the
 * nested CurrencyPrice carries the answer. The SKU list from getAllSkus is built once from the
 * fallback table's keys and is shared by all instances, while the runtime currency and prices
 * belong to each Iap object.
 */
package com.sylarix.township.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Iap {
    /**
     * Currency reported whenever getCurrencyPrice falls back to DEFAULT_PRICES, so the table's
     * values are read as USD amounts.
     */
    private static final String DEFAULT_CURRENCY_CODE = "USD";
    /**
     * Fallback price per SKU, built as an anonymous HashMap subclass whose initializer fills it at
     * class load. It must stay declared before SKUS, because static fields initialize in source
     * order and SKUS copies this map's keys.
     */
    private static final Map<String, Double> DEFAULT_PRICES = new HashMap<String, Double>() {{
        put("tcoins1" , 0.99);
        put("tcoins2" , 2.99);
        put("tcoins3" , 7.99);
        put("tcoins4" , 14.99);
        put("tcoins5" , 29.99);
        put("tcoins6" , 79.99);
        put("tcash1" , 1.99);
        put("tcash2" , 4.99);
        put("tcash3" , 9.99);
        put("tcash4" , 19.99);
        put("tcash5" , 39.99);
        put("tcash6" , 99.99);
        put("tcash21" , 2.99);
        put("tcash22" , 1.99);
        put("tcash31" , 5.99);
        put("tcash32" , 3.99);
        put("tcash33" , 1.99);
        put("tcash41" , 15.99);
        put("tcash42" , 13.99);
        put("tcash51" , 31.99);
        put("tcash52" , 27.99);
        put("tcash53" , 23.99);
        put("tcash61" , 79.99);
        put("tcash62" , 69.99);
        put("tcash210" , 0.99);
        put("tcash310" , 0.99);
        put("tcash46" , 11.99);
        put("tcash47" , 7.99);
        put("tcash48" , 3.99);
        put("tcash11" , 0.99);
        put("tcash12" , 0.99);
        put("tcash34" , 7.99);
        put("tcash35" , 6.99);
        put("tcash1100" , 0.99);
        put("tcash1101" , 0.19);
        put("tcash1102" , 4.99);
        put("tcash1103" , 11.29);
        put("tcash1104" , 4.99);
        put("tcashpack1" , 1.99);
        put("tcashpack2" , 6.99);
        put("tcashpack3" , 15.99);
        put("tcashpack4" , 31.99);
        put("tcashpack5" , 54.99);
        put("tcashpack6" , 99.99);
        put("tcashbank1" , 1.99);
        put("tcashbank2" , 4.99);
        put("tcashbank3" , 9.99);
        put("tcashbank4" , 19.99);
        put("tcashbank5" , 39.99);
        put("tcashbank6" , 79.99);
        put("tcashpb1" , 1.99);
        put("tcashpb2" , 2.99);
        put("tcashpb3" , 3.99);
        put("iapspecsale1" , 0.99);
        put("iapspecsale2" , 1.99);
        put("iapspecsale3" , 2.99);
        put("iapspecsale4" , 3.99);
        put("iapspecsale5" , 4.99);
        put("iapspecsale6" , 5.99);
        put("iapspecsale7" , 6.99);
        put("iapspecsale8" , 7.99);
        put("iapspecsale9" , 8.99);
        put("iapspecsale10" , 9.99);
        put("iapspecsale12" , 11.99);
        put("iapspecsale14" , 13.99);
        put("iapspecsale16" , 15.99);
        put("iapspecsale18" , 17.99);
        put("iapspecsale20" , 19.99);
        put("iapspecsale22" , 21.99);
        put("iapspecsale24" , 23.99);
        put("iapspecsale26" , 25.99);
        put("iapspecsale28" , 27.99);
        put("iapspecsale30" , 29.99);
        put("iapspecsale32" , 31.99);
        put("iapspecsale40" , 39.99);
        put("iapspecsale70" , 69.99);
        put("iapspecsale80" , 79.99);
        put("iapspecsale100" , 99.99);
        put("iapsupersale1" , 0.99);
        put("iapsupersale4" , 3.99);
        put("iapsupersale01" , 0.99);
        put("iapsupersale02" , 0.99);
        put("tcoinspack1" , 0.99);
        put("tcoinspack2" , 4.99);
        put("tcoinspack3" , 11.99);
        put("tcoinspack4" , 23.99);
        put("tcoinspack5" , 47.99);
        put("tcoinspack6" , 99.99);
        put("iapts_sp5" , 4.99);
        put("iapts_sp6" , 5.99);
        put("iapts_sp7" , 6.99);
        put("iapts_sp8" , 7.99);
        put("iapts_sp9" , 8.99);
        put("iapts_st5" , 4.99);
        put("iapts_st6" , 5.99);
        put("iapts_st7" , 6.99);
        put("iapts_st8" , 7.99);
        put("iapts_st9" , 8.99);
        put("iapcascadesale1" , 3.99);
        put("iapcascadesale2" , 5.99);
        put("iapcascadesale3" , 7.99);
        put("iapcascadesale4" , 14.99);
        put("iapcascadesale5" , 29.99);
        put("iapcascadesale6" , 49.99);
        put("iapcascadesale7" , 99.99);
        put("beautysale1" , 0.99);
        put("beautysale2" , 4.99);
        put("beautysale3" , 9.99);
        put("beautysale4" , 19.99);
        put("beautysale5" , 1.99);
        put("beautysale6" , 2.99);
        put("beautysale7" , 6.99);
        put("battlepassbook1" , 0.99);
        put("returngift1" , 0.99);
        put("levelsupersale1" , 0.19);
        put("levelsupersale2" , 0.49);
        put("levelsupersale3" , 0.99);
    }};

    /**
     * Snapshot of the fallback table's keys, taken once. Its order follows HashMap iteration and
     * is not sorted, and SKUs later passed to setPrice are never added here.
     */
    private static final List<String> SKUS = new ArrayList<>(DEFAULT_PRICES.keySet());

    /**
     * Returns the shared static list itself, so a change made by one caller is seen by every Iap
     * instance and every later caller.
     */
    public List<String> getAllSkus() {
        return SKUS;
    }

    /**
     * Result pair of currency code and price; both fields are set only by the constructor and have
     * no setters.
     */
    public static class CurrencyPrice {
        private String mCurrencyCode;
        private double mPrice;

        public CurrencyPrice(String currencyCode, double price) {
            this.mCurrencyCode = currencyCode;
            this.mPrice = price;
        }

        public String getCurrencyCode() {
            return mCurrencyCode;
        }

        public double getPrice() {
            return mPrice;
        }
    }

    /**
     * Currency applied to every runtime price. It stays null until setCurrencyCode runs, which
     * keeps all lookups on the fallback table.
     */
    private String mCurrencyCode;
    /**
     * Runtime prices by SKU; setPrice overwrites an earlier entry for the same SKU and may store
     * null.
     */
    private Map<String, Double> mPrices = new HashMap<>();

    /**
     * Example: after setCurrencyCode("EUR") and setPrice("tcoins1", 1.09), tcoins1 yields EUR
     * 1.09. With no code set, or with a stored price of null or 0, it yields USD 0.99 from the
     * table.
     */
    public CurrencyPrice getCurrencyPrice(String sku) {
        System.out.println("trackIAP getCurrencyPrice start");
        // All four checks must hold, and && stops at the first false one. The null check must
        // precede the != 0 test, because that test unboxes the Double and would throw on null; a
        // stored 0.0 counts as missing.
        if (mCurrencyCode != null && !mCurrencyCode.isEmpty() && mPrices.get(sku) != null && mPrices.get(sku) != 0) {
            System.out.println("trackIAP getCurrencyPrice 2");
            return new CurrencyPrice(mCurrencyCode, mPrices.get(sku));
        }
        System.out.println("trackIAP getCurrencyPrice 1");
        // On this path the SKU must be a key of DEFAULT_PRICES; otherwise get returns null, and
        // unboxing it into the double parameter throws NullPointerException.
        return new CurrencyPrice(DEFAULT_CURRENCY_CODE, DEFAULT_PRICES.get(sku));
    }

    /**
     * One code covers all SKUs; a null or empty value sends every lookup to the fallback table.
     */
    public void setCurrencyCode(String currencyCode) {
        this.mCurrencyCode = currencyCode;
    }

    /**
     * Takes effect only while a non-empty currency code is set; a price of null or 0 is stored but
     * ignored by getCurrencyPrice.
     */
    public void setPrice(String sku, Double price) {
        mPrices.put(sku, price);
    }
}
