/*
 * Contract for items that can be added to or removed from favourites, with queries for their
 * current state and for whether favouriting applies at all.
 */
package com.zalveno.qdguanghan.data;

/**
 * A play info that can be kept in the favorite records.
 */
public interface IFavorite {

    void addFavorite();

    void removeFavorite();

    boolean isFavorite();

    /**
     * False hides the favorite actions for this item.
     */
    boolean isFavoriteSupported();

    void setFavoriteEnabled(boolean enabled);
}
