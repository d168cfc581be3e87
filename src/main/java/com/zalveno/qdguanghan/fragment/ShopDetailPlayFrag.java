/*
 * Shows a QR image from the URL it is given as an overlay that takes focus once attached. Any
 * click removes it from its fragment manager, after which onDestroyView marks it closed so the
 * host can check isClosed. setImageUrl must be called before the view is created, because the URL
 * is read only in onCreateView.
 */
package com.zalveno.qdguanghan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;

/**
 * The panel of the product's QR code for ordering by phone, shown over the recommended products
 * until a click closes it.
 */
public class ShopDetailPlayFrag extends Fragment {
    private String imageUrl;
    private FragmentTransaction transaction;
    private boolean closed = false;

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public void setTransaction(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_detail_play, container, false);
        RecyclingNetworkImageView qrImage = (RecyclingNetworkImageView) rootView.findViewById(R.id.shop_detail_qr_image);
        qrImage.setImageUrl(imageUrl);
        rootView.setOnClickListener(this::onPanelClick);
        // Posted, as the panel takes focus only once it is in the window.
        rootView.post(rootView::requestFocus);
        return rootView;
    }

    private void onPanelClick(View view) {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closed = true;
    }
}
