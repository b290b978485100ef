/*
 * Checks how CallHandlerFactory.createHandler chooses a handler from an SdkCall's name. Five names
 * map to their own handler classes. Any other name, including a known one in different case, gets
 * DefaultHandler. Every call builds a new handler, and a null name throws NullPointerException.
 */
package com.vivo.unionsdk.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;

import com.vivo.unionsdk.open.template.SdkCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallHandlerFactoryTest {

    /**
     * Compares classes, not instances, since each call builds a new handler.
     */
    private static Class<?> handlerFor(String call) {
        return CallHandlerFactory.createHandler(new SdkCall(call)).getClass();
    }

    @Test
    public void picksTheHandlerByCallName() {
        assertEquals(RealNameHandler.class, handlerFor("getRealNameInfo"));
        assertEquals(ShortcutHandler.class, handlerFor("setDynamicShortcuts"));
        assertEquals(GameTaskCallbackHandler.class, handlerFor("registerGameTaskCallback"));
        assertEquals(GameTaskNotifyHandler.class, handlerFor("onGameTaskNotify"));
        assertEquals(FaceVerifyHandler.class, handlerFor("queryFaceVerifyResult"));
    }

    @Test
    public void anyOtherNameGetsDefaultHandlerAndEachCallANewOne() {
        assertEquals(DefaultHandler.class, handlerFor("login"));
        // Matching is case-sensitive: the upper-case form of a known name falls through to the
        // default.
        assertEquals(DefaultHandler.class, handlerFor("GETREALNAMEINFO"));
        SdkCall call = new SdkCall("getRealNameInfo");
        // The same SdkCall passed twice still gives two distinct objects, so handlers are not
        // cached per call.
        assertNotSame(CallHandlerFactory.createHandler(call), CallHandlerFactory.createHandler(call));
        // A null name throws instead of reaching DefaultHandler, so every call must carry a name.
        assertThrows(NullPointerException.class, () -> CallHandlerFactory.createHandler(new SdkCall(null)));
    }
}
