/*
 * One shared instance reads each switch from the system properties on every call, so a property
 * set at run time takes effect on the next call.
 */
package com.zalveno.qdguanghan;

/**
 * The switches that the older screens and the package-change receiver read, as system properties
 * with the defaults of this shop version: "bylshop.ui.version" (1, the new UI's layouts and focus
 * frames), "bylshop.layout.style" (0, the catalogue without its weather bar),
 * "bylshop.search.enabled" and "bylshop.recommend.enabled" (true), "bylshop.submenu.enabled"
 * (false: records and catalogues laid out as the shop shows them) and "bylshop.install.task"
 * (true: an installed package is recorded).
 */
public class AppSettings {
    private static final AppSettings instance = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public int getUiVersion() {
        // Integer.getInteger returns the default when the property is missing or not a decimal
        // integer, e.g. "two" gives 1.
        return Integer.getInteger("bylshop.ui.version", 1);
    }

    public int getLayoutStyle() {
        return Integer.getInteger("bylshop.layout.style", 0);
    }

    public boolean isSearchEnabled() {
        return flag("bylshop.search.enabled", true);
    }

    public boolean isRecommendEnabled() {
        return flag("bylshop.recommend.enabled", true);
    }

    public boolean isSubmenuEnabled() {
        return flag("bylshop.submenu.enabled", false);
    }

    public boolean shouldRunInstallTask() {
        return flag("bylshop.install.task", true);
    }

    private static boolean flag(String name, boolean byDefault) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a set value such as
        // "yes" or "1" turns a switch off even where its default is true.
        return Boolean.parseBoolean(System.getProperty(name, String.valueOf(byDefault)));
    }
}
