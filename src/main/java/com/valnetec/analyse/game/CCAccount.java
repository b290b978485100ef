/*
 * Holds a player's account details, turns them into the JSON object reported to the statistics
 * library, and records logins and logouts. Setters mark the object dirty; getAccountInfo rebuilds
 * the JSON only when dirty and otherwise returns the cached object, with every instance method
 * synchronized on the account. accountLogin registers the account with CocoAnalyse and records a
 * login event; accountLogout records a logout and clears the account only when one is set.
 */
package com.valnetec.analyse.game;

import com.selrirex.analyse.CocoAnalyse;
import com.selrirex.analyse.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户类
 */
public class CCAccount {

    public static final String ACCOUNT_TYPE_ANONYMOUS = "ANONYMOUS";// 匿名
    public static final String ACCOUNT_TYPE_REGISTED = "REGISTERED";// 注册的
    public static final String ACCOUNT_TYPE_SINA_WEIBO = "SINA_WEIBO";// 新浪微博登录
    public static final String ACCOUNT_TYPE_TENCENT_WEIBO = "TENCENT_WEIBO";// 腾讯微博登录
    public static final String ACCOUNT_TYPE_QQ = "TypeQQ";// 腾讯QQ登录
    public static final String ACCOUNT_TYPE_TYPE1 = "TypeTYPE1";
    public static final String ACCOUNT_TYPE_TYPE2 = "TypeTYPE2";
    public static final String ACCOUNT_TYPE_TYPE3 = "TypeTYPE3";
    public static final String ACCOUNT_TYPE_TYPE4 = "TypeTYPE4";
    public static final String ACCOUNT_TYPE_TYPE5 = "TypeTYPE5";

    private String mAccount;
    private String mName = "";
    private String mGameServer = "";//游戏服务器名称

    private int mLevel = 0;

    private String mType = "";// 账号类型

    /**
     * Starts true so the first getAccountInfo call builds the JSON.
     */
    private boolean mDirty = true;

    private JSONObject mAccountInfo = null;

    protected CCAccount(String account) {
	mAccount = account;
    }

    public synchronized JSONObject getAccountInfo() {
	if (mDirty) {
	    // Cleared before the puts run, so whatever was put before an exception stays cached until
	    // a setter marks the account dirty again.
	    mDirty = false;
	    mAccountInfo = new JSONObject();
	    try {
		// Account, name and server are URL-encoded as UTF-8 while type is not, so a name "a b" is
		// sent as "a+b"; the level is sent as a string, e.g. 12 becomes "12".
		mAccountInfo.put("28",URLEncoder.encode(mAccount, "UTF-8"));
		mAccountInfo.put("29",mType);
		mAccountInfo.put("30",URLEncoder.encode(mName, "UTF-8"));
		mAccountInfo.put("31",String.valueOf(mLevel));
		mAccountInfo.put("34",URLEncoder.encode(mGameServer, "UTF-8"));
	    } catch (JSONException e) {
		Logger2.debug("failed to put account info " + e.getMessage());
	    } catch (UnsupportedEncodingException e) {
		Logger2.debug("failed to put account info 2 " + e.getMessage());
	    }
	}
	return mAccountInfo;
    }

    /**
     * 游戏服务器名称
     * 
     * @param server
     */
    public synchronized void setGameServer(String server) {
	mGameServer = server;
	mDirty = true;
    }
    /**
     * 游戏角色等级
     * 
     * @param level
     */
    public synchronized void setLevel(int level) {
	mLevel = level;
	mDirty = true;
    }
    /**
     * 游戏角色名
     * 
     * @param name
     */
    public synchronized void setName(String name) {
	mName = name;
	mDirty = true;
    }
    /**
     * 游戏账户类型
     * 
     * @param type
     */
    public synchronized void setAccountType(String type) {
	mType = type;
	mDirty = true;
    }

    /**
     * 创建Account对象
     * 
     * @param account
     * @return 新的账户对象
     */
    public static CCAccount createAccount(String account) {
	return new CCAccount(account);
    }
    /**
     * 玩家登录
     * 
     * @param account
     *            账户
     */
    public static void accountLogin(CCAccount account) {
	// A null account is ignored: no account is set and no login event is recorded.
	if (null == account) {
	    return;
	}
	CocoAnalyse.setAccount(account);
	CocoAnalyse.getReporter().recordEvent("login",true);
    }
    /**
     * 玩家登出
     */
    public static void accountLogout() {
	// Logout is recorded only while an account is set, so a second call in a row records nothing.
	if (CocoAnalyse.getAccount() != null) {
	    CocoAnalyse.getReporter().recordEvent("logout",true);
	    CocoAnalyse.setAccount(null);
	}
    }
}
