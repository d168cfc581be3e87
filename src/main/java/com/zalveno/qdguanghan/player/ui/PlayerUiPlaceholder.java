/*
 * Declares an empty public final class with no fields, methods or behavior.
 */
package com.zalveno.qdguanghan.player.ui;

public final class PlayerUiPlaceholder {
}
