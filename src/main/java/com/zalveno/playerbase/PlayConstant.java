/*
 * Holds no members; its private constructor throws, so no instance can ever be made.
 */
package com.zalveno.playerbase;

public class PlayConstant
{
    private PlayConstant()
    {
        throw new IllegalStateException("PlayConstant class");
    }
}
