/*
 * Turns scroll progress into per-page view transforms. While the pager moves between two pages,
 * onPageScrolled finds the two visible child views through the position-to-object map that
 * adapters fill, and passes each to transform with its signed distance from the centre. When the
 * scroll settles or the effect changes, resetPages returns every child to its untransformed state.
 * The effect and fade settings come from XML attributes or setters, and OutlineContainer reads the
 * outline pair through the package-private getters.
 */
package com.library.animatedviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that animates the two pages in view while the user scrolls. Attributes (see
 * R.styleable.CustomViewPager): style (the effect, in TransitionEffect's order), fadeEnabled,
 * outlineEnabled, outlineColor (the last two are drawn by OutlineContainer pages).
 * Adapters register each page object with setObjectForPosition so the pager can find its view.
 */
public class CustomViewPager extends ViewPager {

	/** Same order as the style attribute's values (R.id.standard ... R.id.accordion). */
	public enum TransitionEffect {
		/**
		 * The constructor indexes values() with the style integer, so inserting or reordering
		 * constants changes which effect every layout gets.
		 */
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
		RotateUp, RotateDown, Accordion
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private boolean mFadeEnabled = false;
	private boolean mOutlineEnabled = false;
	private int mOutlineColor = Color.WHITE;
	/**
	 * A second registration for the same position replaces the first.
	 */
	private HashMap<Integer, Object> mObjects = new HashMap<Integer, Object>();

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomViewPager);
		int style = ta.getInt(R.styleable.CustomViewPager_style, 0);
		// The style value must lie in 0..11, because any other value makes values()[style] throw
		// ArrayIndexOutOfBoundsException during inflation.
		mEffect = TransitionEffect.values()[style];
		mFadeEnabled = ta.getBoolean(R.styleable.CustomViewPager_fadeEnabled, false);
		mOutlineEnabled = ta.getBoolean(R.styleable.CustomViewPager_outlineEnabled, false);
		mOutlineColor = ta.getColor(R.styleable.CustomViewPager_outlineColor, Color.WHITE);
		ta.recycle();
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
		resetPages();
	}

	boolean isOutlineEnabled() {
		return mOutlineEnabled;
	}

	int getOutlineColor() {
		return mOutlineColor;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjects.put(Integer.valueOf(position), obj);
	}

	/** The child view that holds the page object registered for position, or null. */
	public View findViewFromObject(int position) {
		Object obj = mObjects.get(Integer.valueOf(position));
		PagerAdapter adapter = getAdapter();
		// Returns null when no object is registered, no adapter is set, or no attached child
		// matches.
		if (obj == null || adapter == null)
			return null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj))
				return child;
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.Standard && !mFadeEnabled) {
			// nothing to animate
		} else if (offset < 0.0001f) {
			// settled on a page: every page is shown as it is
			resetPages();
		} else {
			// Scrolling from page 2 toward page 3 at offset 0.25 gives p = -0.25 for page 2 and p
			// = 0.75 for page 3.
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			// p: where the page sits, -1 (one page to the left) .. 0 (centred) .. 1 (to the right)
			if (left != null)
				transform(left, -offset);
			if (right != null)
				transform(right, 1 - offset);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void transform(View v, float p) {
		int w = v.getWidth();
		int h = v.getHeight();
		float a = Math.abs(p);
		// Pivots are reset on every call because several effects move them, and resetPages leaves
		// pivots alone.
		v.setPivotX(w / 2f);
		v.setPivotY(h / 2f);
		switch (mEffect) {
		case Tablet:
			v.setRotationY(-30 * p);
			break;
		case CubeIn:
			// The left page pivots on its left edge and the right page on its right edge, so p =
			// -0.5 gives rotationY 45.
			v.setPivotX(p < 0 ? 0 : w);
			v.setRotationY(-90 * p);
			break;
		case CubeOut:
			// Each page turns on the edge it shares with its neighbour, which is the opposite of
			// CubeIn.
			v.setPivotX(p < 0 ? w : 0);
			v.setRotationY(90 * p);
			break;
		case FlipVertical:
		case FlipHorizontal:
			// both pages turn in place; only the half facing the user is drawn
			v.setTranslationX(-w * p);
			if (mEffect == TransitionEffect.FlipVertical)
				v.setRotationX(-180 * p);
			else
				v.setRotationY(180 * p);
			// At offset 0.3 the left page (|p| = 0.3) is drawn and the right page (0.7) is hidden.
			v.setVisibility(a < 0.5f ? View.VISIBLE : View.INVISIBLE);
			break;
		case Stack:
			// the leaving page stays put and shrinks while the next slides over it
			if (p < 0) {
				// Only the left page moves, and at offset 1 its scale reaches 0.75.
				v.setTranslationX(-w * p);
				v.setScaleX(1 - a / 4);
				v.setScaleY(1 - a / 4);
			}
			break;
		case ZoomIn:
			// Scale grows from 1 at the centre to 1.5 one page away.
			v.setScaleX(1 + a / 2);
			v.setScaleY(1 + a / 2);
			break;
		case ZoomOut:
			v.setScaleX(1 - a / 2);
			v.setScaleY(1 - a / 2);
			break;
		case RotateUp:
			v.setPivotY(0);
			v.setRotation(-15 * p);
			break;
		case RotateDown:
			v.setPivotY(h);
			v.setRotation(15 * p);
			break;
		case Accordion:
			v.setPivotX(p < 0 ? 0 : w);
			// At offset 0.25 the left page keeps 75% of its width and the right page 25%, each
			// squeezing toward its outer edge.
			v.setScaleX(1 - a);
			break;
		default:
			break;
		}
		// Fading is applied after any effect, so p = -0.25 gives alpha 0.75.
		if (mFadeEnabled)
			v.setAlpha(1 - a);
	}

	private void resetPages() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.setRotation(0);
			v.setRotationX(0);
			v.setRotationY(0);
			v.setScaleX(1);
			v.setScaleY(1);
			v.setTranslationX(0);
			v.setAlpha(1);
			// Only INVISIBLE is undone, so a child set to GONE stays GONE.
			if (v.getVisibility() == View.INVISIBLE)
				v.setVisibility(View.VISIBLE); // hidden by a flip
		}
	}
}
