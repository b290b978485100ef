package com.sylarix.lib;

import static org.junit.Assert.*;

import com.sylarix.engine.EngineActivity;
import com.sylarix.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The splash over the game, faded out after the preload and its 3 s show time. */
@RunWith(RobolectricTestRunner.class)
public class SplashViewTest {

    private static SplashView splash() {
        return ReflectionHelpers.getStaticField(SplashView.class, "view");
    }

    /** True once the fade starts within ms of real time. */
    private static boolean fadesWithin(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Host.idleFor(16);
            if (splash() != null && splash().getAnimation() != null) return true;
            Thread.sleep(16);
        }
        return false;
    }

    /** Robolectric draws no frame, so the frame's onAnimationEnd call is made here. */
    private static void finishFade(SplashView view) throws InterruptedException {
        assertTrue(Host.idleUntil(() -> { Host.idleFor(16); return view.getAnimation().hasEnded(); }, 3000));
        ReflectionHelpers.callInstanceMethod(view, "onAnimationEnd");
        Host.idleFor(16);
        assertFalse(SplashView.isVisible());
        assertNull(view.getParent());
    }

    @Test
    public void splashFadesAfterPreloadAndShowTime() throws Exception {
        ReflectionHelpers.setStaticField(SplashView.class, "view", null);
        ReflectionHelpers.setStaticField(SplashView.class, "preloadDone", false);
        EngineActivity game = Robolectric.buildActivity(EngineActivity.class).setup().get();

        SplashView.showSplash();
        assertTrue(SplashView.isVisible());
        assertSame(game.GetParentFramelayout(), splash().getParent());
        // Show time past, preload not done.
        assertFalse(fadesWithin(3500));
        // Preload done: fades at once.
        SplashView.preloadDone();
        assertTrue(fadesWithin(300));
        finishFade(splash());

        // Shown again: it stays the full 3 s.
        SplashView.showSplash();
        assertSame(game.GetParentFramelayout(), splash().getParent());
        assertFalse(fadesWithin(2400));
        assertTrue(fadesWithin(2000));
        finishFade(splash());
    }
}
