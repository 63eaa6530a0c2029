/*
 * Guide-page fragment that only inflates its layout; attachToRoot is false because the fragment
 * manager adds the returned view.
 */
package com.ixvira.ffhj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 引导页3
 */
public class SplashFragment3 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.splash_fragment3, container, false);
	}
}
