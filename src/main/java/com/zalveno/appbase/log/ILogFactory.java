/*
 * Supplies the ILog that Log forwards each message to.
 */
package com.zalveno.appbase.log;

public interface ILogFactory {
    ILog getLogger();
}
