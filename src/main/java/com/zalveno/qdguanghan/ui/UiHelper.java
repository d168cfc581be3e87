/*
 * Declares an empty final class with no members, fields or behavior.
 */
package com.zalveno.qdguanghan.ui;

public final class UiHelper {
}
