/*
 * A poster tile whose layout comes from getLayoutRes. It looks up the subtitle view after the
 * superclass constructor returns and exposes it to callers. Its child-selection callback does
 * nothing.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.OnChildViewSelectedListener;

public class PersonalContentPosterView extends BasePosterView implements OnChildViewSelectedListener {

    private TextView subTitleView;

    public PersonalContentPosterView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {

        subTitleView = findViewById(R.id.subTitle);

    }

    @Override
    public void onChildViewSelected(View parent, boolean selected) {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.personal_content_poster;
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }
}
