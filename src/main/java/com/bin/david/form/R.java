package com.bin.david.form;

/** Central registory of all defined constants. */
public final class R {
    /** Helper class to house the string values. */
    public static final class string {
        public static final int app_name = 0x7f0f0030;
    }
}
