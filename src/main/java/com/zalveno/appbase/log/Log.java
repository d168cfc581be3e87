/*
 * Singleton reached through getInstance that forwards each message to the logger its factory
 * returns at call time.
 */
package com.zalveno.appbase.log;

public class Log implements ILog {
    private static Log instance = new Log();
    private ILogFactory defaultFactory = new DefaultFactory();
    /**
     * Starts as a DefaultFactory, whose logger discards every message.
     */
    private ILogFactory factory = defaultFactory;

    public static Log getInstance() {
        return instance;
    }

    private Log() {}

    @Override
    public void logVerbose(String tag, String msg) {
        // The factory is asked on every call, so it may return a different logger each time.
        factory.getLogger().logVerbose(tag, msg);
    }

    @Override
    public void logDebug(String tag, String msg) {
        factory.getLogger().logDebug(tag, msg);
    }

    @Override
    public void logInfo(String tag, String msg) {
        factory.getLogger().logInfo(tag, msg);
    }

    @Override
    public void logWarn(String tag, String msg) {
        factory.getLogger().logWarn(tag, msg);
    }

    @Override
    public void logError(String tag, String msg) {
        factory.getLogger().logError(tag, msg);
    }
}
