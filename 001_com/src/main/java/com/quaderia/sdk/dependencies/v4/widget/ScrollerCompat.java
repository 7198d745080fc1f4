/*
 * Gives one scroll API across platform levels by holding the scroller as an untyped object and
 * routing each call through a strategy chosen once, by SDK level, in the static initializer. Level
 * 9 and up use the OverScroller-backed strategy, and older levels cast to Scroller. The handle's
 * class must match the strategy. An OverScroller handed to the Scroller strategy, or the reverse,
 * throws ClassCastException on the first call. Instances expose only current position and abort,
 * and the other strategy methods are reachable through the package-private static field.
 */
package com.quaderia.sdk.dependencies.v4.widget;

import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

public final class ScrollerCompat {
	/**
	 * Every method casts its first argument to the scroller class its implementation works with.
	 */
	static abstract interface ScrollerImpl
	{
	  public abstract boolean isFinished(Object scroller);

	  public abstract int getCurrX(Object scroller);

	  public abstract int getCurrY(Object scroller);

	  public abstract boolean computeScrollOffset(Object scroller);

	  public abstract void startScroll(Object scroller, int startX, int startY, int dx, int dy, int duration);

	  public abstract void abortAnimation(Object scroller);

	  public abstract int getFinalX(Object scroller);

	  public abstract int getFinalY(Object scroller);
	}

	/**
	 * Used below level 9, the only case the initializer leaves for it.
	 */
	static final class BaseScrollerImpl
	implements ScrollerCompat.ScrollerImpl {
	  public final boolean isFinished(Object scroller)
	  {
	    return ((Scroller)scroller).isFinished();
	  }

	  public final int getCurrX(Object scroller)
	  {
	    return ((Scroller)scroller).getCurrX();
	  }

	  public final int getCurrY(Object scroller)
	  {
	    return ((Scroller)scroller).getCurrY();
	  }

	  public final boolean computeScrollOffset(Object scroller)
	  {
	    return ((Scroller)scroller).computeScrollOffset();
	  }

	  public final void startScroll(Object scroller, int startX, int startY, int dx, int dy, int duration)
	  {
	    ((Scroller)scroller).startScroll(startX, startY, dx, dy, duration);
	  }

	  public final void abortAnimation(Object scroller)
	  {
	    ((Scroller)scroller).abortAnimation();
	  }

	  public final int getFinalX(Object scroller)
	  {
	    return ((Scroller)scroller).getFinalX();
	  }

	  public final int getFinalY(Object scroller)
	  {
	    return ((Scroller)scroller).getFinalY();
	  }
	}

	/**
	 * Left non-final so the level-14 strategy can extend it.
	 */
	static class OverScrollerImpl
	implements ScrollerCompat.ScrollerImpl {
	  public final boolean isFinished(Object scroller)
	  {
	    return ((OverScroller)scroller).isFinished();
	  }

	  public final int getCurrX(Object scroller)
	  {
	    return ((OverScroller)scroller).getCurrX();
	  }

	  public final int getCurrY(Object scroller)
	  {
	    return ((OverScroller)scroller).getCurrY();
	  }

	  public final boolean computeScrollOffset(Object scroller)
	  {
	    return ((OverScroller)scroller).computeScrollOffset();
	  }

	  public final void startScroll(Object scroller, int startX, int startY, int dx, int dy, int duration)
	  {
	    ((OverScroller)scroller).startScroll(startX, startY, dx, dy, duration);
	  }

	  public final void abortAnimation(Object scroller)
	  {
	    ((OverScroller)scroller).abortAnimation();
	  }

	  public final int getFinalX(Object scroller)
	  {
	    return ((OverScroller)scroller).getFinalX();
	  }

	  public final int getFinalY(Object scroller)
	  {
	    return ((OverScroller)scroller).getFinalY();
	  }
	}

	/**
	 * Adds nothing and inherits all behaviour from OverScrollerImpl, so level 9+ and level 14+ act
	 * alike.
	 */
	static final class IcsScrollerImpl extends ScrollerCompat.OverScrollerImpl
	  {
	  }

	/**
	 * mScroller is the handle passed to IMPL on each call, and IMPL is set once at class load and
	 * shared by all instances.
	 */
	Object mScroller; static ScrollerImpl IMPL;

	  public final int getCurrX()
	  {
	    return IMPL.getCurrX(mScroller);
	  }

	  public final int getCurrY()
	  {
	    return IMPL.getCurrY(mScroller);
	  }

	  public final void abortAnimation()
	  {
	    IMPL.abortAnimation(mScroller);
	  }

	  static
	  {
	    int version = Build.VERSION.SDK_INT;

	    // The highest level is checked first, so for example level 16 takes the first branch and
	    // never reaches the level-9 test.
	    if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	      IMPL = new IcsScrollerImpl();
	    else if (version >= Build.VERSION_CODES.GINGERBREAD)
	      IMPL = new OverScrollerImpl();
	    else
	      IMPL = new BaseScrollerImpl();
	  }

}
