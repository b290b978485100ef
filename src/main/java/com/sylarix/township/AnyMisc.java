/*
 * Static helpers the game calls for channel-specific screens and tracking. Most methods move to
 * the engine activity's UI thread with runOnUiThread. There they open a bundled or remote page in
 * WebFragment, launch an external viewer, or show a channel notice dialog. getDebugUserId builds a
 * label that fills itself in later from a background thread. trackIAP turns a purchase into a
 * UMengAnalytics economy event chosen by product type.
 */
package com.sylarix.township;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylarix.engine.Engine;
import com.sylarix.engine.EngineActivity;
import com.sylarix.engine.WebFragment;
import com.sylarix.township.lib.Iap;
import com.sylarix.township.lib.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class AnyMisc {
    public static boolean isShowStartMovies() {
        // Start movies are skipped for one channel id reported by AnyChannel; every other channel
        // gets them.
        if ("111536".equals(AnyChannel.nativeGetChannelId())) {
            return false;
        }
        return true;
    }
    
    public static void showHelp() {
        // Engine.getActivity is read on the calling thread, so the activity must already exist;
        // the page itself opens on the UI thread.
        Engine.getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                WebFragment.showUI("file:///android_asset/help/help-zh.html");
            }
        });
    }

    public static void showAgeAppropriateTips() {
        Engine.getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                WebFragment.showUI("http://res.game-cdn.example/common/AgeAppropriateTips-zh.html");
            }
        });
    }

    public static void showAppICP() {
        // Captured as final so the Runnable can start the view intent from this activity on the UI
        // thread.
        final EngineActivity mActivity = Engine.getActivity();
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri contentUrl = Uri.parse("https://beian.miit.gov.cn/#/Integrated/recordQuery");
                intent.setData(contentUrl);
                mActivity.startActivity(intent);
            }
        });
    }

    public static void showUserPrivacyAgreement() {
        Engine.getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                WebFragment.showUI("http://res.game-cdn.example/common/UserPrivacyAgreement-zh.html");
            }
        });
    }

    public static void showNoticeDialog(String title, String content, int num)
    {
        Engine.getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                CkLog.dd("AnyMisc syncNoticeInfo, title:%s, content:%s, num:%s", title, content, num);

                // A notice shows only when its number is greater than the stored one, and the
                // number is saved before showing. For example, with 3 stored, num 5 saves 5 and
                // shows, and a repeat call with 5 is skipped. With the default of 0, a num of 0 or
                // less never shows.
                long savnum = Engine.getPreferences().getLong("notice_num", 0L);
                if(savnum < num){
                    Engine.getPreferences().edit().putLong("notice_num", num).apply();
                    AnyChannel.showNoticeDialog(title, content);
                }


            }
        });
    }

    public static TextView getDebugUserId(final Activity activity) {
        final TextView textView = new TextView(activity);
        // After a 5000 ms delay, the value is fetched on a new thread so the lookup does not run
        // on the UI thread. The text is then set back through textView.post, and an empty value
        // leaves the placeholder text.
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // start a new thread
                new Thread() {
                    @Override
                    public void run() {
                        final String userId = AnyChannel.getCommValueForKey("debug_userId");
                        if (userId.length() > 0) {
                            textView.post(new Runnable() {
                                @Override
                                public void run() {
                                    textView.setText("调试UserId:" + userId);
                                }
                            });
                        }
                    }
                }.start();
            }
        }, 5000L);
        textView.setText("调试读取数据");
        textView.setTextSize(16);
        textView.setTextColor(Color.RED);
        TextPaint p = textView.getPaint();
        p.setFakeBoldText(true);
        // FrameLayout params, so the view is meant for a FrameLayout, centred horizontally with a
        // 20-pixel top margin.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParam.topMargin = 20;
        textView.setLayoutParams(layoutParam);
        return textView;
    }

    public static void trackIAP(String orderId, String productId, String type, int cost, int gameLevel) {
        CkLog.dd("AnyMisc trackIAP, orderId:%s, type:%s, amount:%s", orderId, type, cost);
        try {
            // Packs the purchase into JSON and reads the type and amount back out, so they equal
            // the arguments; the sku is the lower-cased product id.
            JSONObject params = new JSONObject();
            params.put("amount", cost);
            params.put("game_level", gameLevel);
            params.put("product_id", productId);
            params.put("product_type", type);
            String sku = productId.toLowerCase();
            String orderData = params.toString();
            try {
                JSONObject jsonObject = new JSONObject(orderData);
                CkLog.dd("AnyMisc trackIAP, purchase.getSku():%s",sku);

                Iap.CurrencyPrice currency_price = Settings.iap.getCurrencyPrice(sku);
                type = jsonObject.getString("product_type");
                cost = jsonObject.getInt("amount");
                CkLog.dd("productTypeproductTypeproductTypeproductTypeproductType：%s",type);
                // Coin and cash purchases map to two events. For packs, the sku characters at
                // index 1 through 4 decide: the sku xcoin10 gives coin. A pack matching neither
                // sends nothing, and a sku shorter than five characters throws, which the catch
                // below logs.
                if( type.equals("coins")){
                    CkLog.dd("购买金币:%s",type);
                    UMengAnalytics.onEvent("mxcz_economy_coinbuy", sku , cost);
                }else if(type.equals("cash")){
                    CkLog.dd("购买绿钞:%s",type);
                    UMengAnalytics.onEvent("mxcz_economy_cashbuy", sku , cost);
                }else if(type.equals("pack")){
                    CkLog.dd("skuskusku：%s",sku);
                    if( sku.substring(1,5).equals("coin") ){
                        CkLog.dd("购买金币礼包:%s",sku);
                        UMengAnalytics.onEvent("mxcz_economy_coinbuy", sku , cost);
                    }else if( sku.substring(1,5).equals("cash") ){
                        CkLog.dd("购买绿钞礼包:%s",sku);
                        UMengAnalytics.onEvent("mxcz_economy_cashbuy", sku , cost);
                    }
                }
                CkLog.dd("AnyMisc trackIAP, getSku:%s, getPrice:%s, getCurrencyCode:%s", sku, currency_price.getPrice(), currency_price.getCurrencyCode());

            } catch (Exception e) {
                CkLog.de("trackIap error", e);
            }
        } catch (JSONException e) {
        }
    }
}
