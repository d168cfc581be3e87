/*
 * Reports each resume and pause of a fragment activity to TongJi, under the page name that each
 * subclass supplies through getPageName.
 */
package com.zalveno.qdguanghan.activity;

import androidx.fragment.app.FragmentActivity;

import com.zalveno.utils.TongJi;

public abstract class FragmentActivityBase extends FragmentActivity {

	protected abstract String getPageName();

	@Override
	protected void onResume() {
		super.onResume();
		TongJi.onResume(this, getPageName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		TongJi.onPause(this, getPageName());
	}

}
