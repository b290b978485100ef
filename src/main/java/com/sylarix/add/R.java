package com.sylarix.add;

/**
 * Generated resource identifiers.
 */
public final class R {

    private R() {}

    public static final class string {

        private string() {}

        public static final int SharedVarsProviders = 0x7f0e0000;

    }

}
