/*
 * Base holder for item views; subclasses fill their views from a model and its adapter position in
 * bind.
 */
package com.zalveno.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.IModel;

public abstract class Win8ViewHolder extends RecyclerView.ViewHolder
{
    public Win8ViewHolder(View itemView)
    {
        super(itemView);
    }

    /**
     * 绑定数据调用的方法
     * @param data 当前item数据
     * @param position 当前item位置
     */
    public abstract void bind(IModel data, int position);
}
