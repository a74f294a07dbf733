package com.nornetec.booga.application.uicomponent;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller whose scrolls all take the same time, whatever the distance or the duration asked
 * for. ViewPager uses it for its page changes.
 */
public class FixedSpeedScroller extends Scroller
{
	private int fixedDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}

	public void setFixedDuration(int durationMs)
	{
		fixedDuration = durationMs;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, fixedDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, fixedDuration);
	}
}
