/*
 * Abstract base for IPlayInfoFactory implementations, adding no members.
 */
package com.zalveno.playerbase;

public abstract class PlayInfoFactoryBase implements IPlayInfoFactory {
}
