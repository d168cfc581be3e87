/*
 * Adds nothing beyond ILocalBusinessManager; implementers provide only its video URL lookup.
 */
package com.melmera.android.sdk;

public interface IMelmeraManager extends ILocalBusinessManager {
}
