/*
 * Lets a focusable child choose which view its highlight surrounds and how the corners of that
 * highlight are drawn.
 */
package com.zalveno.tvui.widget;

import android.view.View;

/**
 * A child that tells a focus layout where and how to draw its highlight: around
 * getFocusPosView, with the drawable getRoundFocusRes when that is above 0.
 */
public interface IFocusPos {
    View getFocusPosView();

    int getRoundFocusRes();

    int getRoundRadius();
}
