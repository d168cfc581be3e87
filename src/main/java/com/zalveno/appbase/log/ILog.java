/*
 * Sink for messages at five severity levels, each given a tag and text.
 */
package com.zalveno.appbase.log;

public interface ILog {
    void logVerbose(String tag, String msg);
    void logDebug(String tag, String msg);
    void logInfo(String tag, String msg);
    void logWarn(String tag, String msg);
    void logError(String tag, String msg);
}
