/*
 * Two info kinds, one for server and one for client.
 */
package com.zalveno.playerbase;

public enum InfoType {
    SERVER_INFO,
    CLIENT_INFO,

}
