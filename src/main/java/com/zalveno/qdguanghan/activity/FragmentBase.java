/*
 * Reports each resume and pause of a fragment to TongJi, under the page name that each subclass
 * supplies through getPageName.
 */
package com.zalveno.qdguanghan.activity;

import androidx.fragment.app.Fragment;

import com.zalveno.utils.TongJi;

public abstract class FragmentBase extends Fragment {

	protected abstract String getPageName();

	@Override
	public void onResume() {
		super.onResume();
		TongJi.onResume(this, getPageName());
	}

	@Override
	public void onPause() {
		super.onPause();
		TongJi.onPause(this, getPageName());
	}

}
