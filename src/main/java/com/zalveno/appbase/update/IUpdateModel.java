/*
 * What a check result exposes to the app: its description text and whether the update is forced.
 */
package com.zalveno.appbase.update;

/**
 * A newer version found by an update check.
 */
public interface IUpdateModel {
    String getDescription();

    /**
     * The app may not be used without this version.
     */
    boolean isForceUpdate();
}
