/*
 * Feeds a ViewPager one fragment per guide layout. Each fragment gets its index in its arguments
 * and inflates the matching layout. Only the last page wires up its enter button, which records
 * that the guide was seen and replaces the guide with the home screen.
 */
package com.dorvozo.freight.driver.activity.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.MainIndexActivity;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.driver.util.constant.SpConstant;

/**
 * The three pages of the first-run guide. The last page's button leaves the guide for the home screen.
 */
public class GuideViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * This array sets the page count and order. Its last layout must contain btn_guide_enter.
	 */
	private static final int[] PAGES = {R.layout.guide_page1, R.layout.guide_page2, R.layout.guide_page3};

	public GuideViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		GuidePageFragment page = new GuidePageFragment();
		Bundle args = new Bundle();
		// The index goes into arguments rather than a constructor because the framework recreates
		// fragments through the no-argument constructor and restores their arguments.
		args.putInt("position", position);
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	/**
	 * It is static so the framework can create it without an adapter instance.
	 */
	public static class GuidePageFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int position = getArguments().getInt("position");
			View view = inflater.inflate(PAGES[position], container, false);
			if (position == PAGES.length - 1) {
				view.findViewById(R.id.btn_guide_enter).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// SplashActivity reads this and goes straight home from then on.
						SpUtil.putBoolean(SpConstant.IS_SHOW_GUID, true);
						startActivity(new Intent(getActivity(), MainIndexActivity.class));
						// Finishing the host takes the guide off the back stack, so Back from the
						// home screen does not return to it.
						getActivity().finish();
					}
				});
			}
			return view;
		}
	}
}
