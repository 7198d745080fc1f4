/*
 * Wraps an Android EdgeEffect behind an untyped handle, so callers run the same way on platforms
 * with or without that class. A static initializer picks one strategy for the whole process from
 * the SDK level. Each instance keeps the handle that strategy created and forwards every call to
 * the same strategy. On older platforms the handle is null and the strategy reports an effect that
 * is already finished and never draws, so a caller's redraw loop stops on its own.
 */
package com.quaderia.sdk.dependencies.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.widget.EdgeEffect;

public final class EdgeEffectCompat {
	/**
	 * Each method takes the handle returned by create from the same implementation and casts it to
	 * whatever type that implementation produced.
	 */
	static abstract interface EdgeEffectImpl
	{
	  public abstract void setSize(Object edgeEffect, int width, int height);

	  public abstract boolean isFinished(Object edgeEffect);

	  public abstract void finish(Object edgeEffect);

	  public abstract boolean onPull(Object edgeEffect, float deltaDistance);

	  public abstract boolean onRelease(Object edgeEffect);

	  public abstract boolean draw(Object edgeEffect, Canvas canvas);

	Object create(Context context);

	}

	static final class BaseEdgeEffectImpl implements EdgeEffectImpl
	{
		  /**
		   * Returning null means every other method of this class receives a null handle, and none
		   * of them reads it.
		   */
		  public final Object create(Context context)
		  {
		    return null;
		  }

		  public final void setSize(Object edgeEffect, int width, int height)
		  {
		  }

		  public final boolean isFinished(Object edgeEffect)
		  {
		    // Reporting finished lets a caller's invalidate loop end at once.
		    return true;
		  }

		  public final void finish(Object edgeEffect)
		  {
		  }

		  public final boolean onPull(Object edgeEffect, float deltaDistance)
		  {
		    return false;
		  }

		  public final boolean onRelease(Object edgeEffect)
		  {
		    return false;
		  }

		  public final boolean draw(Object edgeEffect, Canvas canvas)
		  {
		    return false;
		  }
		}

	static final class IcsEdgeEffectImpl implements EdgeEffectImpl
	{
		  public final Object create(Context context)
		  {
		    return new EdgeEffect(context);
		  }

		  public final void setSize(Object edgeEffect, int width, int height)
		  {
		    ((EdgeEffect)edgeEffect).setSize(width, height);
		  }

		  public final boolean isFinished(Object edgeEffect)
		  {
		    return ((EdgeEffect)edgeEffect).isFinished();
		  }

		  public final void finish(Object edgeEffect)
		  {
		    ((EdgeEffect)edgeEffect).finish();
		  }

		  public final boolean onPull(Object edgeEffect, float deltaDistance)
		  {
		    ((EdgeEffect)edgeEffect).onPull(deltaDistance);
		    // After pulling, this always returns true, which tells the caller the effect changed
		    // and needs a redraw.
		    return true;
		  }

		  public final boolean onRelease(Object edgeEffect)
		  {
		    EdgeEffect effect = (EdgeEffect)edgeEffect; effect.onRelease();
		    // Returns true only once the release animation is over and nothing is left to draw.
		    return effect.isFinished();
		  }

		  public final boolean draw(Object edgeEffect, Canvas canvas)
		  {
		    // EdgeEffect.draw returns true while the effect still needs more frames, so the caller
		    // keeps invalidating.
		    return ((EdgeEffect)edgeEffect).draw(canvas);
		  }
		}

	 /**
	  * Set once in the static initializer and shared by every instance.
	  */
	 private static final EdgeEffectImpl IMPL;
	  private Object mEdgeEffect;

	  public EdgeEffectCompat(Context context)
	  {
	    this.mEdgeEffect = IMPL.create(context);
	  }

	  public final void setSize(int width, int height)
	  {
	    IMPL.setSize(this.mEdgeEffect, width, height);
	  }

	  public final boolean isFinished()
	  {
	    return IMPL.isFinished(this.mEdgeEffect);
	  }

	  public final void finish()
	  {
	    IMPL.finish(this.mEdgeEffect);
	  }

	  public final boolean onPull(float deltaDistance)
	  {
	    return IMPL.onPull(this.mEdgeEffect, deltaDistance);
	  }

	  public final boolean onRelease()
	  {
	    return IMPL.onRelease(this.mEdgeEffect);
	  }

	  public final boolean draw(Canvas canvas)
	  {
	    return IMPL.draw(this.mEdgeEffect, canvas);
	  }

	  static
	  {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	      IMPL = new IcsEdgeEffectImpl();
	    else
	      IMPL = new BaseEdgeEffectImpl();
	  }
}
