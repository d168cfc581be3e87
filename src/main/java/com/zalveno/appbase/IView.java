package com.zalveno.appbase;

/**
 * Marks the data a screen shows.
 */
public interface IView {
}
