/*
 * Error categories handed to handleError and onPlayError; PlayActivityBase raises MEDIA_ERROR and
 * NETWORK_ERROR.
 */
package com.zalveno.playerbase;

public enum ErrorType {
    MEDIA_ERROR,
    NETWORK_ERROR,
    PLAYINFO_ERROR,
    AUTH_ERROR,
    UNKOWN_ERROR
}
