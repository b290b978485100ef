/*
 * Checks ProtocolActivity's two buttons and its reopening from the game. Agreeing starts
 * CyleDorActivity and finishes the agreement, and disagreeing finishes it without starting
 * anything. The game's static ShowPrivacyAgreement starts ProtocolActivity again.
 */
package com.sylarix.township.cyledor.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sylarix.township.R;
import com.sylarix.township.cyledor.CyleDorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {

    /** Agreeing goes on to the game; the agreement closes. */
    @Test
    public void agreeGoesToTheGame() {
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        protocol.findViewById(R.id.protocol_agree).performClick();
        // The started intent is read from the shadow, so the target class is checked without the
        // game actually running.
        assertEquals(CyleDorActivity.class.getName(),
                shadowOf(protocol).getNextStartedActivity().getComponent().getClassName());
        assertTrue(protocol.isFinishing());
    }

    /** Disagreeing leaves the app, game included, without starting anything. */
    @Test
    public void disagreeLeaves() {
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        protocol.findViewById(R.id.protocol_disagree).performClick();
        assertTrue(protocol.isFinishing());
        // A null here means the protocol activity recorded no start at all.
        assertNull(shadowOf(protocol).getNextStartedActivity());
    }

    /** The game shows the agreement again on the engine's request. */
    @Test
    public void gameShowsItAgain() {
        CyleDorActivity game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        // ShowPrivacyAgreement takes no activity argument, yet it reaches the game built just
        // before, and the start is recorded on that game's shadow.
        CyleDorActivity.ShowPrivacyAgreement();
        assertEquals(ProtocolActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
