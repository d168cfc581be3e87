/*
 * Supplies one shared logger whose methods all do nothing, so anything logged through it is
 * discarded; getLogger returns that same instance each time.
 */
package com.zalveno.appbase.log;

public class DefaultFactory implements ILogFactory {
    private static final Log defaultLog = new Log();

    public static class Log implements ILog {
        @Override public void logVerbose(String tag, String msg) {}
        @Override public void logDebug(String tag, String msg) {}
        @Override public void logInfo(String tag, String msg) {}
        @Override public void logWarn(String tag, String msg) {}
        @Override public void logError(String tag, String msg) {}
    }

    @Override
    public ILog getLogger() {
        return defaultLog;
    }
}
