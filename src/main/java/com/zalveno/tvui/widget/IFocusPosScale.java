/*
 * Adds a horizontal and a vertical zoom ratio to IFocusPos, and the two may differ.
 */
package com.zalveno.tvui.widget;

/**
 * An IFocusPos child that sets its own zoom while selected, in place of the layout's focus scale.
 */
public interface IFocusPosScale extends IFocusPos {
    float getScaleRatioX();

    float getScaleRatioY();
}
