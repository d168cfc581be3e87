package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.HDGalleryActivity;
import com.zalveno.qdguanghan.activity.LimitedShoppingActivity;
import com.zalveno.qdguanghan.activity.LinkActivity;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.widget.CarouselView;

/**
 * Carousel image that opens content by type when clicked, and falls back to the content's action
 * or the player.
 */
public class CarouselItemView extends ImageView implements View.OnClickListener {
    private Context context;
    private GetContentListData.Content content;
    private CarouselView parentView;

    public CarouselItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOnClickListener(this);
    }

    public void loadImage() {
        try {
            int width = getWidth();
            int height = getHeight();
            // Before layout the width is 0, so the image loads without an override size; once laid
            // out, it is scaled to the view's own size.
            if (width <= 0) {
                Glide.with(context).load(content.getCarouselImageUrl())
                        .apply(new RequestOptions()
                                .error(R.drawable.item_default_pic).placeholder(R.drawable.item_default_pic)).into(this);
            } else {
                Glide.with(context).load(content.getCarouselImageUrl()).apply(new RequestOptions().error(R.drawable.item_default_pic)
                        .placeholder(R.drawable.item_default_pic).dontAnimate().override(width, height))
                        .into(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CarouselView getParentView() {
        return parentView;
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing until setData has supplied content.
        if (content == null) {
            return;
        }

        Intent intent = null;
        switch (content.getContentType()) {
            case SUBMENU:
                GetMenuData.Menu menu = content.getMenu();
                if (menu != null) {
                    // Of the menu checks, the playable check comes first; flash sale and gallery
                    // are tried only for menus that are not playable.
                    if (menu.isPlayable()) {
                        intent = PlayInfoFactory.getInstance().createPlayIntent(context, content,
                                0, 0, 0, "", "", "");
                    } else if (menu.getActType() == GetMenuData.Menu.ActType.FLASHSALE) {

                        intent = new Intent(context, LimitedShoppingActivity.class);
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.ID", menu.getMenuId());
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID", menu.getParentMenuId());
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.TITLE", menu.getMenuTitle());
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.BACKGROUND", menu.getBackgroundUrl());

                    } else if (menu.isHdGallery()) {
                        intent = new Intent(context, HDGalleryActivity.class);
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.ID", menu.getMenuId());
                        // PARENTID is given the menu's own id here, unlike the flash sale branch,
                        // which uses the parent id.
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID", menu.getMenuId());
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.TITLE", menu.getMenuTitle());
                    }
                }
                break;

            case SHOP:
                intent = new Intent();
                intent.setClass(context, ShopDetailActivityV2.class);
                intent.putExtra("contentid", content.getContentId());
                break;

            case URL:
                intent = new Intent(context, LinkActivity.class);
                intent.putExtra("linkUrl", content.getLinkUrl());
                intent.putExtra("contentID", content.getContentId());
                intent.putExtra("contentName", content.getContentName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
        }

        // No intent means the content type had no handler, or a submenu matched none of its cases.
        if (intent == null) {
            // History is recorded here only when the content has a name, and with no duplicate
            // check.
            if (!TextUtils.isEmpty(content.getContentName())) {
                HFRecordContent cont = HFRecordContent.fromContent("history", content);
                HFRecordManager.addRecord(context, cont);
            }

            // The content's own action is tried first; the player intent is built only when there
            // is no action or it returns false.
            if ((content.getAction() == null) || !content.getAction().perform(context)) {
                // started once by the check below
                intent = PlayInfoFactory.getInstance().createPlayIntent(context, content,
                        0, 0, 0, "", "", "");
                intent.putExtra("startByRecommend", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        // When the action handled the click, intent stays null and nothing more is started.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public void setData(GetContentListData.Content content) {
        this.content = content;
    }

    public void setParentView(CarouselView view) {
        parentView = view;
    }
}
