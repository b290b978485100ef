/*
 * Checks two static bridges to the engine: CkBridge forwarding a player id and pay results into
 * the engine log, and CkHum plus the game activity turning hint codes and asset paths into text.
 */
package com.sylarix.township.cyledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sylarix.testing.EngineLog;
import com.sylarix.township.CkHum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CkBridgeTest {

    /** A player id of 6+ characters goes to the engine once per change; so do pay results. */
    @Test
    public void playerIdSentOncePerChange() {
        int mark = EngineLog.mark();
        CkBridge.setPlayerId("12345");
        CkBridge.gotoGame("short");
        // "12345" has five characters, one short of the six needed, so no nativeSetUserId is
        // logged.
        assertFalse(EngineLog.since(mark).contains("nativeSetUserId"));

        CkBridge.setPlayerId("player1");
        CkBridge.gotoGame("d1");
        CkBridge.gotoGame("d2");
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one counts
        // occurrences: exactly one send with d1, and none with d2 because the id did not change.
        assertEquals(1, EngineLog.since(mark).split("nativeSetUserId player1 d1\n", -1).length - 1);
        assertFalse(EngineLog.since(mark).contains("nativeSetUserId player1 d2"));

        int again = EngineLog.mark();
        // The three-argument form with true sends the unchanged id again, now with d3.
        CkBridge.setPlayerId("player1", "d3", true);
        CkBridge.setPaymentResult("order1", "success");
        assertTrue(EngineLog.since(again).contains("nativeSetUserId player1 d3\n"));
        assertTrue(EngineLog.since(again).contains("nativePayResult order1 success\n"));
    }

    /** Hints by code, and asset texts ("1" when the asset is missing). */
    @Test
    public void hintsAndAssetTexts() {
        assertEquals("手机号码格式不正确，请修改", CkHum.getHintByCode("-1110"));
        assertEquals("", CkHum.getHintByCode("abc"));
        // An int code, unlike the string codes, gives null.
        assertNull(CkHum.getHintByCode(5));

        CyleDorActivity game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        assertEquals("1", game.GetHWTFSubChannel());
        assertTrue(game.readTxtFile("help/help-zh.html").contains("游戏帮助"));
        assertEquals("1", game.readTxtFile("missing.txt"));
    }
}
