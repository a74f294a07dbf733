/*
 * Keeps action bar tabs and a ViewPager in step, and serves the pager a list of fragments in the
 * order their tabs were added. The constructor attaches this object as both adapter and page
 * listener of the activity's pager. Each addTab call appends one fragment and one tab, so a tab's
 * index matches its page index. Swiping to a page selects the matching tab and reports the change
 * to the activity. Choosing a tab asks the activity to show that page, except for the one
 * selection that follows setting the static ignore flag.
 */
package com.nornetec.booga.application.uicomponent;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.nornetec.booga.application.activity.BaseWebViewFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(11)
public class ScrollerPagerAdapter extends FragmentStatePagerAdapter implements OnPageChangeListener, TabListener
{

	/**
	 * Page order; getItem and getCount read this, and the index passed to setTabTitle is meant to
	 * match it.
	 */
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final ViewPager viewPager;
	private static final Logger logger = LoggerFactory.getLogger(ScrollerPagerAdapter.class);
	/**
	 * Starts at 0, so selecting page 0 first does not call notifyPageChanged.
	 */
	private int previousPage = 0;
	private ActionBar actionBar;

	/**
	 * Static, so every instance shares it. It starts true, so the first onTabSelected after the
	 * class loads is skipped.
	 */
	private static boolean ignoreFollowingTabChange = true;
	private BaseWebViewFragmentActivity activity;

	public ScrollerPagerAdapter(BaseWebViewFragmentActivity activity, FragmentManager fm, ActionBar actionBar)
	{
		super(fm);
		this.actionBar = actionBar;
		this.activity = activity;
		viewPager = activity.getViewPager();
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Adding the fragment before the tab keeps fragment and tab indexes equal.
	 */
	public void addTab(int nameId, int iconId, Fragment fragment)
	{
		fragments.add(fragment);
		Tab tab = actionBar.newTab();

		tab.setTag(iconId);
		tab.setText(nameId);
		tab.setIcon(iconId);
		tab.setTabListener(this);
		actionBar.addTab(tab);
	}

	public void setTabTitle(int index, int nameId)
	{
		actionBar.getTabAt(index).setText(nameId);
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft)
	{
		logger.debug("tab reselected: " + tab.getPosition());

	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft)
	{
		// The flag is consumed here: one selection is skipped and later ones switch pages again.
		if (ignoreFollowingTabChange == false)
		{
			logger.debug("tab selected: " + tab.getPosition());
			activity.setCurrentPage(tab.getPosition());
		}
		else
		{
			logger.debug("ignoring tab change");
			ignoreFollowingTabChange = false;
		}
	}

	/**
	 * Makes the next onTabSelected only clear the flag and not call activity.setCurrentPage.
	 */
	public static void setIgnoreTabChange()
	{
		ignoreFollowingTabChange = true;
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft)
	{
		logger.debug("tab unselected: " + tab.getPosition());
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int page)
	{
		logger.debug("page selected:" + page);
		// Keeps the highlighted tab on the page that was swiped to.
		actionBar.setSelectedNavigationItem(page);

		// The activity is told only about real changes. For example, 0 to 2 reports (pager id, 2,
		// 0) and then records 2.
		if (page != previousPage)
		{
			activity.notifyPageChanged(viewPager.getId(), page, previousPage);
			previousPage = page;
		}
	}

}
