/*
 * Item views take their drag state through this one boolean setter.
 */
package com.zalveno.qdguanghan.page.item;

/**
 * An item view of FocusDraggableGridView, told when it is being moved.
 */
public interface DragItemView {
    void setDragging(boolean dragging);
}
