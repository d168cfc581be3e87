package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.tools.glide.GlideApp;

public class BottomBar extends LinearLayout {

    private Context context;
    private ImageView bottomImageView;
    private LinearLayout topImageLayout;
    private boolean standalone = false;
    private View layoutView;
    private boolean adsLoaded = false;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * A standalone bar inflates its layout without attaching it; the caller adds it through
     * getLayoutView.
     */
    public BottomBar(Context context, boolean standalone) {
        super(context);
        this.standalone = standalone;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        if (standalone) {
            View mainView = View.inflate(context, R.layout.activity_main_bottom_bar, null);
            layoutView = mainView;

            topImageLayout = (LinearLayout) mainView.findViewById(R.id.topImageLayout);
            bottomImageView = (ImageView) mainView.findViewById(R.id.bottomImageView);
            // The cast requires that topImageLayout's parent in that layout is a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topImageLayout.getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.d_20dp);
            topImageLayout.requestLayout();
        } else {
            LayoutInflater.from(context).inflate(R.layout.activity_main_bottom_bar, this);

            topImageLayout = (LinearLayout) findViewById(R.id.topImageLayout);
            bottomImageView = (ImageView) findViewById(R.id.bottomImageView);
        }

        loadAds();
    }

    public void loadAds() {
        GetADsData data = (GetADsData) DataManager.getInstance().getData(GetADsData.class.getName());
        if (data == null) {
            return;
        }
        // Ads load only once per bar; later calls do nothing even if the data has changed.
        if (adsLoaded) {
            return;
        }
        adsLoaded = true;
        try {
            int index = 0;
            for (GetADsData.Content content : data.getContentList()) {
                // Type 54 fills the single bottom image, and the last such ad wins; type 53 ads
                // fill the top slots in order, and any beyond the child count are ignored.
                if ("54".equals(content.getAdType())) {
                    String imgUrl = content.getImageUrl();
                    GlideApp.with(context).load(imgUrl)
                            .into(bottomImageView);
                } else if ("53".equals(content.getAdType()) && index < topImageLayout.getChildCount()) {
                    ImageView img = (ImageView) topImageLayout.getChildAt(index);
                    String imgUrl = content.getImageUrl();
                    GlideApp.with(context).load(imgUrl)
                            .into(img);
                    ++index;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getLayoutView() {
        return standalone ? layoutView : null;
    }
}
