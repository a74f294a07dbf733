package com.nornetec.booga.application.uicomponent;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be turned off, for example while an overlay covers
 * the pages. Pages can still be changed from code.
 */
public class SwipeControllingViewPager extends ViewPager
{
	private boolean pagingEnabled = true;

	public SwipeControllingViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled)
	{
		pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}
}
