/*
 * Stand-in of the R class of Umeng's umzid library, through which AboutActivity reads the app's
 * name. A library's resources are merged into the app's, so its ids are the app's own.
 */
package com.umeng.umzid;

public final class R {
    public static final class string {
        public static final int app_name = com.zalveno.bylshop.R.string.app_name;
    }
}
