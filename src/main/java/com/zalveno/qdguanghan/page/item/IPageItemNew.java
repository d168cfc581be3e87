package com.zalveno.qdguanghan.page.item;

/**
 * Subtype of IPageItem that declares no members of its own.
 */
public interface IPageItemNew extends IPageItem{
}
