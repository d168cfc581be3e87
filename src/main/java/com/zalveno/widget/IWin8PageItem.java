/*
 * Declares getItemPosition, through which a page item reports its position.
 */
package com.zalveno.widget;

/**
 * windows8分页控件子元素接口
 */
public interface IWin8PageItem {
    int getItemPosition();
}
