/*
 * Fills a poster from content-list data. The base poster does its part first, then the title, the
 * new tag and an optional superscript image loaded by Glide; hideBadges hides both badges
 * afterwards.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.tools.glide.GlideApp;

/**
 * Poster of a content: its image, its title and its badges, the superscript and the new tag.
 */
public class ContentPosterView extends BasePosterView {
    private ImageView superscriptView;
    private ImageView newTagView;

    public ContentPosterView(Context context) {
        super(context);
        // Looked up straight after super, so the layout named by getLayoutRes must already be
        // inflated by then.
        superscriptView = findViewById(R.id.superscript);
        newTagView = findViewById(R.id.new_tag);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.content_poster;
    }

    @Override
    public void setContent(GetContentListData.Content content) {
        super.setContent(content);
        getTitleView().setText(content.getContentName());
        newTagView.setVisibility(content.isNew() ? VISIBLE : GONE);
        String url = content.getSuperscriptUrl();
        // A null or empty URL hides the superscript, so a reused poster does not keep the previous
        // content's badge.
        if (TextUtils.isEmpty(url)) {
            superscriptView.setVisibility(GONE);
        } else {
            superscriptView.setVisibility(VISIBLE);
            // A failure to start the load is only printed, and the superscript stays visible.
            try {
                GlideApp.with(getContext()).load(url).into(superscriptView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hideBadges() {
        superscriptView.setVisibility(GONE);
        newTagView.setVisibility(GONE);
    }
}
