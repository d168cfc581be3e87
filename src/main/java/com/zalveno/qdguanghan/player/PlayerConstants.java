/*
 * Declares a final class with no fields or methods.
 */
package com.zalveno.qdguanghan.player;

public final class PlayerConstants {
}
