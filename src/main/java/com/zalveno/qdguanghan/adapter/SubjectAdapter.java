/*
 * Supplies models to a focus-driven recycler view, all rows sharing one view type. HolderFactory
 * builds the holders, each holder binds its own model, and an optional bind listener is told of
 * each bound view.
 */
package com.zalveno.qdguanghan.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalveno.appbase.IModel;
import com.zalveno.qdguanghan.adapter.holder.HolderFactory;
import com.zalveno.qdguanghan.adapter.holder.ViewHolderBase;
import com.zalveno.widget.Win8FocusRecycleView;
import com.zalveno.widget.Win8ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SubjectAdapter extends Win8FocusRecycleView.Win8FocusRecycleViewAdapter {

    private List<IModel> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull Win8ViewHolder holder, int position) {

        // The holder decides how to show the model; the listener, if set, is told after binding.
        holder.bind(items.get(position), position);
        if (bindListener != null)
            bindListener.onBindView(holder.itemView);
    }

    @Override
    public ViewHolderBase onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {


        // Uses the factory's createViewHolder, while MainPageAdapter uses createItemViewHolder.
        return HolderFactory.getInstance().createViewHolder(viewGroup, viewType);
    }
    /**
     * Copies the raw list without notifying the adapter.
     */
    public void setItems(List dataset) {

        items.clear();
        items.addAll(dataset);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }
    /**
     * Every row reports type 1004, so all holders come from the factory for that single type.
     */
    @Override
    public int getItemViewType(int index) {

        return 1004;
    }
}
