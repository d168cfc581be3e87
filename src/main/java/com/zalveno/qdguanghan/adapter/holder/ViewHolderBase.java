/*
 * Adds only a View constructor to Win8ViewHolder; every holder here extends it and overrides bind.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.view.View;

import com.zalveno.widget.Win8ViewHolder;

/**
 * 通用的ViewHolder基类。
 */
public abstract class ViewHolderBase extends Win8ViewHolder {

    public ViewHolderBase(View itemView) {
        super(itemView);
    }
}
