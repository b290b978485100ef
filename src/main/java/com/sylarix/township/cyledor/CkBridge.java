/*
 * Keeps the current player id in static state and forwards it, and payment results, to native
 * code. setPlayerId stores the id and clears the last-sent id; gotoGame passes the id to
 * nativeSetUserId only when it has at least six characters and differs from the last id sent, so
 * repeated calls send it once.
 */
package com.sylarix.township.cyledor;

public class CkBridge {
    public static final String TAG = "CkBridge";

    private static String mPlayerId;
    private static String mPlayerIdPrev;

    public static void gotoGame(final String playerData) {
        // Calling gotoGame twice with "abc123" sends once, and a five-character id is never sent.
        if (null != mPlayerId && mPlayerId.length() >= 6 && !mPlayerId.equals(mPlayerIdPrev)) {
            mPlayerIdPrev = mPlayerId;

            nativeSetUserId(mPlayerId, playerData);
        }
    }

    public static void setPlayerId(final String playerId, final String playerData) {
        setPlayerId(playerId, playerData, false);
    }

    public static void setPlayerId(final String playerId) {
        setPlayerId(playerId, null, false);
    }

    public static String getPlayerId() {
        return mPlayerId;
    }

    public static void setPlayerId(final String playerId, final String playerData,
                                   final boolean sendUserId) {
        mPlayerId = playerId;
        // Clearing the last-sent id means the next gotoGame sends again even when the id is
        // unchanged.
        mPlayerIdPrev = "";
        if (sendUserId) {
            gotoGame(playerData);
        }
    }

    public static void setPaymentResult(final String orderId, final String status) {
        nativePayResult(orderId, status);
    }

    public static boolean isLogined() {
        // Uses the same six-character rule as gotoGame.
        return null != mPlayerId && mPlayerId.length() >= 6;
    }

    public static native void nativeSetUserId(final String id, final String data);
    public static native void nativePayResult(final String orderId, final String status);
}
