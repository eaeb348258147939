/*
 * Draws a stroked rectangle over a page's children when its direct parent is a CustomViewPager
 * with the outline turned on. The paint is built once with a stroke width derived from OUTLINE_DP.
 * The colour is read from the pager on every draw, so a changed colour appears on the next redraw.
 */
package com.library.animatedviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page wrapper that draws an outline around its content when the CustomViewPager it sits in has
 * outlineEnabled, in that pager's outlineColor. The page itself is its first child.
 */
public class OutlineContainer extends FrameLayout {
	private static final int OUTLINE_DP = 2;

	private Paint mPaint;

	public OutlineContainer(Context context) {
		super(context);
		init();
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OutlineContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(Util.dpToPx(getResources(), OUTLINE_DP));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the outline lies on top of the content.
		super.dispatchDraw(canvas);
		if (getParent() instanceof CustomViewPager) {
			CustomViewPager pager = (CustomViewPager) getParent();
			if (pager.isOutlineEnabled()) {
				mPaint.setColor(pager.getOutlineColor());
				// The stroke is centred on the rectangle's edges, and insetting by half keeps it
				// inside the view: a 4px stroke runs from 2 to width - 2.
				float half = mPaint.getStrokeWidth() / 2;
				canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
			}
		}
	}
}
