package com.sylarix.testing;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Reads what the engine stand-in recorded: one line per call into the engine, "method arg ...". */
public final class EngineLog {

    private EngineLog() {}

    private static Path file() {
        return Paths.get(System.getenv("ENGINE_STUB_LOG"));
    }

    private static String all() {
        try {
            return Files.exists(file()) ? new String(Files.readAllBytes(file()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The position to read from later. */
    public static int mark() {
        return all().length();
    }

    /** The calls recorded since the mark. */
    public static String since(int mark) {
        String all = all();
        return mark <= all.length() ? all.substring(mark) : all;
    }

    /** Waits, running the main looper meanwhile, until a call containing text is recorded after mark. */
    public static boolean await(int mark, String text, long ms) throws InterruptedException {
        return Host.idleUntil(() -> since(mark).contains(text), ms);
    }
}
