/*
 * Shows a static subject banner built from a title and an image URL. Its poster view cannot take
 * focus, and play always returns false, so a click opens nothing. The title also serves as the
 * content id.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zalveno.widget.PosterViewEx;

public class SubjectPageItem extends ContentPageItem
{
	private PosterViewEx subjectPosterView;
	private String title;
	private String imageUrl;
	
	@Override
	public boolean play()
	{
		return false;
	}

	@Override
	public String getContentId()
	{
		return title;
	}

	@Override
	public View getView(int type, View convertView)
	{
		switch (type)
		{
		case 0:
			if(subjectPosterView == null)
			{
				subjectPosterView = new PosterViewEx(context);
				// The image is loaded with Glide only when the URL is non-empty; an exception
				// thrown while loading is logged, and the poster stays empty.
				if (!TextUtils.isEmpty(imageUrl))
				{
					try {
						Glide.with(context)
								.load(imageUrl)
								.into(subjectPosterView.getForegroundView());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				subjectPosterView.setFocusable(false);
				// Together with setFocusable(false), blocking descendant focus keeps focus
				// navigation from landing on the banner or its children.
				subjectPosterView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			return subjectPosterView;
		default:
			return super.getView(type, convertView);
		}
	}
	
	protected SubjectPageItem(Context context, String title, String imageUrl)
	{
		super(context);
		this.title = title;
		this.imageUrl = imageUrl;
	}
}
