package com.zalveno.qdguanghan.page.indicator;

/**
 * The entry a page shows in a page indicator.
 */
public interface PageIndicatorItem {
}
