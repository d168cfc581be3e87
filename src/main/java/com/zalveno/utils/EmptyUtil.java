/*
 * Declares a final class with no members, so it carries no behavior.
 */
package com.zalveno.utils;

final public class EmptyUtil {
}
