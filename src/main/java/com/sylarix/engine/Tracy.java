/*
 * Wraps a native profiler library in try-with-resources zones that record where in the code they
 * were opened. The library is loaded once when the class initializes; if loading fails, every call
 * returns a shared dummy zone or the id 0, and both end as no-ops. Zone objects are reused through
 * a per-thread pool: opening a zone borrows one, and closing it ends the native zone and puts it
 * back.
 */
package com.sylarix.engine;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;

/**
 * JNI bindings to tracy profiler.
 */
public class Tracy {

    /**
     * Handle for one native zone; an id of 0 means no native zone was started.
     */
    public static final class Zone implements AutoCloseable {
        private long id = 0;

        private void setId(long id) {
            this.id = id;
        }

        @Override
        public void close() {
            // Only a nonzero id was begun natively, so the dummy zone, whose id stays 0, is never
            // ended or pooled.
            if ( id != 0 ) {
                nativeZoneEnd(id);
                Tracy.returnZone(this);
            }
        }
    }

    /** Creates new zone. */
    public static Zone zone() {
        if (available) {
            // Reusing a pooled zone from this thread avoids allocating a new object each time a
            // zone is opened.
            Zone zone = borrowZone();
            zone.setId(zoneBeginImpl());
            return zone;
        } else {
            return dummyZone;
        }
    }

    /** Creates new zone with given name (alias). */
    public static Zone zone(String name) {
        if (available) {
            Zone zone = borrowZone();
            zone.setId(zoneBeginImpl(name));
            return zone;
        } else {
            return dummyZone;
        }
    }

    /** Starts new auto-named zone. */
    public static long zoneBegin() {
        // Returns 0 when the library is missing, and zoneEnd ignores 0, so callers can pair these
        // calls without checking availability.
        return available ? zoneBeginImpl() : 0;
    }

    /** Starts new named zone. */
    public static long zoneBegin(String name) {
        return available ? zoneBeginImpl(name) : 0;
    }

    /** Ends zone with given id. */
    public static void zoneEnd(long id) {
        if (id != 0) {
            nativeZoneEnd(id);
        }
    }

    private Tracy() {
    }

    private static boolean loadNativeLibrary() {
        try {
            System.loadLibrary("TracyClientAndroid");
            Logger.sysInfo("Tracy native library was loaded");
            return true;
        } catch (UnsatisfiedLinkError ex) {
            // A missing library is not an error here: available becomes false and zone calls do
            // nothing.
            return false;
        }
    }

    private static long zoneBeginImpl() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        if ( stackTrace.length <= 4 ) {
            return nativeZoneBegin(0, null, null);
        } else {
            final StackTraceElement caller = stackTrace[4];
            // Full function name is className.methodName
            return nativeZoneBegin(caller.getLineNumber(), caller.getFileName(), caller.getClassName() + "." + caller.getMethodName());
        }
    }

    private static long zoneBeginImpl(String name) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        if ( stackTrace.length <= 4 ) {
            return nativeZoneNamedBegin(0, null, null, name);
        } else {
            final StackTraceElement caller = stackTrace[4];
            // Full function name is className.methodName
            return nativeZoneNamedBegin(caller.getLineNumber(), caller.getFileName(), caller.getClassName() + "." + caller.getMethodName(), name);
        }
    }

    // Per-thread pool of reusable zones
    private static final ThreadLocal<Queue<Zone>> zonePool = new ThreadLocal<Queue<Zone>>() {
        @Override
        protected Queue<Zone> initialValue() {
            return new LinkedList<>();
        }
    };

    private static Queue<Zone> getLocalPool() {
        return Objects.requireNonNull(zonePool.get());
    }

    /**
     * An empty pool yields a fresh zone; the pool only grows when zones are closed on this thread.
     */
    private static Zone borrowZone() {
        final Queue<Zone> localPool = getLocalPool();
        if ( localPool.isEmpty() ) {
            return new Zone();
        } else {
            return localPool.poll();
        }
    }

    private static void returnZone(Zone zone) {
        getLocalPool().add(zone);
    }

    /**
     * Evaluated once during class initialization; the dummy zone is shared by all threads.
     */
    private static final boolean available = loadNativeLibrary();
    private static final Zone dummyZone = new Zone();

    private static native long nativeZoneBegin(int line, String source, String function);

    private static native void nativeZoneEnd(long id);

    private static native long nativeZoneNamedBegin(int line, String source, String function, String name);

}
