/*
 * An empty package-private interface that declares no methods.
 */
package net.wellenia.ui.app;

interface Page {
}
