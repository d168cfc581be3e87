/*
 * Wraps the generic grid adapter for history and favourite records, so callers set the cell binder
 * and the record list under record-specific names.
 */
package com.zalveno.qdguanghan.adapter;

import com.zalveno.qdguanghan.data.HFRecordContent;

import java.util.List;

/**
 * The records grid of the combined history and favourites screen; each cell comes from the item
 * binder.
 */
public class RecordAdapter extends SearchResultGVAdapter<HFRecordContent> {

    public void setItemBinder(ViewInterface<HFRecordContent> binder) {
        setViewFactory(binder);
    }

    public void setData(List<HFRecordContent> records) {
        setItems(records);
    }
}
