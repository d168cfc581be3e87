/*
 * Turns a content entry that carries a menu into a page item. Type 0 returns a
 * MenuContentPosterView: the offered view when it already has that type, and otherwise a single
 * lazily made instance. A click calls play, which tries base handling, then file-list playback,
 * then a page item built from the menu's own content, and finally opens an activity chosen by the
 * menu's act type. Other view types go to ContentPageItem.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.CategoryActivityV2;
import com.zalveno.qdguanghan.activity.HDGalleryActivity;
import com.zalveno.qdguanghan.activity.LimitedShoppingActivity;
import com.zalveno.qdguanghan.activity.SubjectActivity;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.ui.MenuContentPosterView;

public class SubMenuPageItem extends ContentPageItem
{
	/**
	 * Holds the poster that is used whenever convertView is not already a MenuContentPosterView.
	 */
	private MenuContentPosterView menuPosterView;

	
	public SubMenuPageItem(GetContentListData.Content content, Context context)
	{
		super(content, context);
		this.content = content;
	}
	
	private View createPosterView(View convertView)
	{
		MenuContentPosterView v;
		if(convertView instanceof MenuContentPosterView)
		{
			v = (MenuContentPosterView) convertView;
		}
		else
		{
			if(menuPosterView == null) 
			{
				menuPosterView = new MenuContentPosterView(context)
				{
				};
			}
			v = menuPosterView;
		}
		// With null content, the view is returned unbound and without a click listener.
		if(content!=null) 
		{
			v.hideUpdateTag();
			v.setContent(content);
			v.setOnClickListener(view -> onPosterClick(view));
		}
		return v;
	}
    
	private void onPosterClick(View view)
	{
		// Exceptions thrown on any of play's launch paths are caught here, logged, and reported
		// with a short toast.
		try {
			play();
		}
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.record_data_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
    protected boolean shouldRecordHistory() {
        // Missing content or a missing menu counts as recordable. With a menu, only flash-sale,
        // subject and HD-gallery entries are recorded, so a plain category menu returns false.
        if(content==null ||content.getMenu()==null) {
            return true;
        }
        GetMenuData.Menu menu = content.getMenu();
        if (menu.getActType()== GetMenuData.Menu.ActType.FLASHSALE ||
                menu.getActType()== GetMenuData.Menu.ActType.SUBJECT ||
                menu.isHdGallery()) {
            return true;
        }
        return false;
    }

	@Override
	public boolean play()
	{
		if (super.play()) {
			return true;
		}
		
		GetMenuData.Menu menu = content.getMenu();
		// Without a menu there is nothing to open, so play reports false.
		if(menu==null)
			return false;
			
		// Copies the content's viType into the menu before any branch reads the menu.
		menu.setViType(content.getViType());
		
		if (menu.isFileList())
		{	
			// File-list menus go straight to a player intent built with zeros and empty strings;
			// it is started without the NEW_TASK flag that the activity branch sets.
			Intent intent = PlayInfoFactory.getInstance().createPlayIntent(
					context, content, 0,
					0,
					0,
					"",
					"",
					"");
			context.startActivity(intent);
			return true;
		}
        // When the factory maps the menu's wrapped content to another item, that item's play
        // result is returned and no menu activity is opened.
        IPageItem pageItem=PageItemFactory.getInstance().createPageItem(menu.getContent(), context);
		if (pageItem != null) {
            return pageItem.play();
		}
		else
		{
			Intent intent;
			if (menu.getActType() == GetMenuData.Menu.ActType.FLASHSALE)// 限时抢购
			{
				intent = new Intent(context, LimitedShoppingActivity.class);
			}
			else if (menu.getActType() == GetMenuData.Menu.ActType.SUBJECT)// 活动专题
			{
				intent = new Intent(context, SubjectActivity.class);
			}
			else
			{
				// Only the category screen receives the startByRecommend extra; the HD gallery
				// gets only the menu extras.
				if(menu.isHdGallery())
					intent = new Intent(context, HDGalleryActivity.class);
				else
				{
					intent = new Intent(context, CategoryActivityV2.class);
					intent.putExtra("startByRecommend", isStartByRecommend());
				}
			}
			// Every screen started in this branch receives the menu id, the parent id and the
			// title under these keys.
			intent.putExtra("com.zalveno.qdguanghan.activity.MENU.ID", menu.getMenuId());
			intent.putExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID", menu.getParentMenuId());
			intent.putExtra("com.zalveno.qdguanghan.activity.MENU.TITLE", menu.getMenuTitle());
			
			// The background URL is added only for flash-sale and subject screens.
			if (menu.getActType() == GetMenuData.Menu.ActType.FLASHSALE || menu.getActType() == GetMenuData.Menu.ActType.SUBJECT)
			{
				intent.putExtra("com.zalveno.qdguanghan.activity.MENU.BACKGROUND", menu.getBackgroundUrl());
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}
	}
	
	@Override
	public View getView(int type, View convertView)
	{
		switch (type)
		{
		case 0:
			return createPosterView(convertView);
		default:
			return super.getView(type, convertView);
		}
	}
}
