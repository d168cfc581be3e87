/*
 * Process-wide singleton that turns content, or a bare type string, into a concrete IPageItem
 * chosen by content type. The first embedded video it sees gets an EmbeddedVideoPageItem, and
 * later embedded videos go through the type switch. Two one-shot flags, set from outside, make the
 * next shop item that has a video url into a SearchPosterItem or a PlayRecommendItem, and each
 * flag is cleared when used.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;

public class PageItemFactory {

	private static PageItemFactory instance = new PageItemFactory();
	
	/**
	 * Set to true in one place in this class and never reset here, so at most one
	 * EmbeddedVideoPageItem comes from this factory.
	 */
	private boolean embeddedShown = false;
	private boolean searchPending = false;
	private boolean playRecommendPending = false;
	
	private PageItemFactory() {
		
	}
	
	public static PageItemFactory getInstance() {
		return instance;
	}
	
	
	public IPageItem createPageItem(GetContentListData.Content item, Context ctx) {
		// Null content yields null, which callers such as MetroPageLayout skip.
		if (item == null) {
			return null;
		}

        // only the first embedded video gets its own item
        if (item.isEmbeddedVideo() && !embeddedShown) {
            embeddedShown = true;
            return new EmbeddedVideoPageItem(item, ctx);
        }

		switch (item.getContentType()) {
            case MOVIE:
            case TV:
            	return new DetailPageItem(item, ctx);
			case SHOW:
			case VIDEO:
			case NEWS:
			    return new VideoPageItem(item, ctx);

            case LIVECHANNEL:
            case LIVE:
			case IQIYI:
				return new LiveVideoItem(item, ctx);
			case SUBMENU:
				return new SubMenuPageItem(item, ctx);
            case SHOP:
            	// Flash-sale shop items take priority. Otherwise shopMode 1 always gives a
            	// ShopPageItem, and other modes depend on whether there is a video url.
            	if (!item.isFlashSale()) {
                    if (item.getShopMode() == 1) {
                        return new ShopPageItem(item, ctx);
                    } else {
						if (item.getVideoUrl().length() > 0) {
							// Search takes precedence over play-recommend. With both flags
							// pending, the first such item becomes a SearchPosterItem and the
							// second a PlayRecommendItem, and later items become VideoPageItems.
							if (searchPending) {
								IPageItem ret = new SearchPosterItem(item, ctx);
								searchPending = false;
								return ret;
							}
							if (playRecommendPending) {
								PlayRecommendItem ret = new PlayRecommendItem(item, ctx);
								playRecommendPending = false;
								return ret;
							}
							return new VideoPageItem(item, ctx);
						} else {
							return new ShopPageItem(item, ctx);
						}
				    }
            	} else {
            		return new FlashSalePageItem(item, ctx);
            	}

			case URL:
				return new LinkPageItem(item, ctx);
			default: {
				break;
			}
		}
		// Types without a case here, such as MORE or LOGIN, end up as UnknownPageItem.
		return new UnknownPageItem(item, ctx);
	}
	
	/**
	 * Builds an item with no content for a type string; the embedded-video and pending flags are
	 * not consulted, and SHOP maps to a VideoPageItem. The returned item depends on how fromValue
	 * resolves the string.
	 */
	public IPageItem createPageItemByType(String val, Context ctx) {
		ContentBase.ContentType contentType = ContentBase.ContentType.fromValue(val);
		switch (contentType) {
            case LIVECHANNEL:
            case LIVE:
			case IQIYI:
				return new LiveVideoItem(ctx);
			case MOVIE:
			case TV:
				return new DetailPageItem(ctx);
			case SHOP:
				return new VideoPageItem(null, ctx);
			case VIDEO:
				return new VideoPageItem(null, ctx);
			case SHOW:
				return new VideoPageItem(null, ctx);
			case NEWS:
				return new VideoPageItem(null, ctx);
			case URL:
				return new LinkPageItem(null, ctx);
				case SUBMENU:
					return new SubMenuPageItem(null, ctx);
                case SCREEN_VIDEO:
                    return new PlayPageItem(null, ctx);
                case AUTO_RECOMMEND:
                case HISTORY:
				case FAVORITE:
					return new AutoRecommendPageItem(ctx);
                case LOGIN:
                case ADDRESS:
                case ABOUT:
                case FAV_MORE:
                case HISTORY_MORE:
                case FAV_EMPTY:
                case HISTORY_EMPTY:
				case FEED_BACK:
					return new PersonalPageItem(ctx);
                case MORE:
                    return new MorePageItem(null, ctx);
                case EMPTY:
                    return new UnknownPageItem(null, ctx);
			default: {
				break;
			}
		}
		// Types not handled by the switch fall back to an UnknownPageItem with no content.
		return new UnknownPageItem(null, ctx);
	}

	/**
	 * Consumed by the next shop item with a video url that passes through createPageItem.
	 */
	public void setSearchPending(boolean searchPending) {
		this.searchPending = searchPending;
	}

	public void setPlayRecommendPending(boolean playRecommendPending) {
		this.playRecommendPending = playRecommendPending;
	}
}
