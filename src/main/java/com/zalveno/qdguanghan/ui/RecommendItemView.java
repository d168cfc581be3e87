/*
 * Recommendation tile that shows a content item's cover image, title and price, and opens the item
 * when clicked. setData stores the item and fills the views. onClick later uses the stored item to
 * start either the detail activity or the player, and does nothing before setData has run.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.tools.glide.GlideApp;

public class RecommendItemView extends LinearLayout implements View.OnClickListener {

	private ImageView coverImage;
	private TextView titleText;
	private TextView priceText;

	private GetContentListData.Content content;

	public RecommendItemView(Context context) {
		super(context);

		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_recommend_view, this);

		coverImage = (ImageView) findViewById(R.id.imageView);
		titleText = (TextView) findViewById(R.id.titleText);
		priceText = (TextView) findViewById(R.id.priceText);
		// Focusable so a D-pad can select the tile and the centre key triggers onClick.
		setFocusable(true);

		setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (null != this.content) {
			Context context = getContext();
			Intent intent;
			// A product always opens the detail page; other types go to the player only when
			// they have a play url, and otherwise fall back to the detail page.
			if (ContentBase.ContentType.SHOP == this.content.getContentType()) {
				intent = new Intent();
				intent.setClass(context, ShopDetailActivityV2.class);
				intent.putExtra("contentid", this.content.getContentId());
			} else {
				if (this.content.getPlayUrl().length() > 0) {
					Settings setting = new Settings(context);
					intent = PlayInfoFactory.getInstance().createPlayIntent(context, this.content, 0, setting.getTagRate(), 0, this.content.getPosterUrl(), "", "");
					// setFlags replaces any flags the factory had put on the intent; NEW_TASK and
					// then no-animation are what remain.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("smallToLarge", true);
					intent.putExtra("showToastOnExit", true);
				} else {
					intent = new Intent();
					intent.setClass(context, ShopDetailActivityV2.class);
					intent.putExtra("contentid", this.content.getContentId());
				}
			}
			context.startActivity(intent);
		}
	}

	public void setData(GetContentListData.Content content) {

		this.content = content;

		String coverImgUrl;
		coverImgUrl = content.getCoverUrl();

		// Falls back from the cover URL to the poster URL to the icon URL. When all three are
		// empty, no load starts and the image view keeps whatever it showed before.
		if (TextUtils.isEmpty(coverImgUrl)) {
			coverImgUrl = content.getPosterUrl();
		}
		if (TextUtils.isEmpty(coverImgUrl)) {
			coverImgUrl = content.getIconUrl();
		}
		if (!TextUtils.isEmpty(coverImgUrl)) {
			// An exception from starting the load is printed and swallowed, so the title and price
			// are still set.
			try {
				GlideApp.with(getContext()).load(coverImgUrl).into(coverImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		titleText.setText(content.getContentName());
		String cash = content.getPriceText();
		// The price text is used as given when present. Otherwise the numeric price is formatted
		// to two decimals; for example, 12.5 becomes the yuan sign followed by 12.50.
		if (!TextUtils.isEmpty(cash)) {
			priceText.setText("\u00A5" + cash);
		}else {
			priceText.setText(String.format("\u00A5%.2f", content.getPrice()));
		}
	}

}
