/*
 * Abstract RecyclerView adapter base whose holders are the bare inner BaseViewHolder, which only
 * wraps the item view.
 */
package com.zalveno.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecycleAdapter extends RecyclerView.Adapter<BaseRecycleAdapter.BaseViewHolder> {

  public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected BaseViewHolder(View itemView) {
      super(itemView);
    }

  }

}
