/*
 * Sizes an ImageView to its drawable's aspect ratio, optionally capped by a fraction of an
 * ancestor view's size. The constructor reads a mode bit set, an ancestor id and two ratios from
 * XML attributes once. onMeasure starts from the content space given by the incoming specs minus
 * padding, and shrinks it to the ancestor limit when that ancestor is found. It then picks
 * width-driven, height-driven or fit-both scaling and passes exact specs to ImageView's own
 * measuring.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView
{
	private final boolean useWidthRatio;

	private final boolean useHeightRatio;

	private final int relativeToId;

	private final double widthRatio;

	private final double heightRatio;

	public AspectRatioImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
		// aspectMode is a bit set: 1 sizes from width, 2 from height, 3 fits inside both bounds,
		// and 0 (the default) measures as a plain ImageView.
		this.useWidthRatio = (attributes.getInt(R.styleable.AspectRatioImageView_aspectMode, 0) & 1) == 1;
		this.useHeightRatio = (attributes.getInt(R.styleable.AspectRatioImageView_aspectMode, 0) & 2) == 2; 
		// The value -1 means no ancestor limit; onMeasure compares against it.
		this.relativeToId = attributes.getResourceId(R.styleable.AspectRatioImageView_relativeTo, -1);
		// Both ratios default to 1.0, and when both are 1.0 the ancestor limit is skipped even if
		// relativeTo is set.
		this.widthRatio = attributes.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
		this.heightRatio = attributes.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
		attributes.recycle();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		View.MeasureSpec.getMode(widthMeasureSpec);
		View.MeasureSpec.getMode(heightMeasureSpec);
		View.MeasureSpec.getSize(widthMeasureSpec);
		View.MeasureSpec.getSize(heightMeasureSpec);
		final int paddingHorizontal = getPaddingLeft() + getPaddingRight();
		final int paddingVertical = getPaddingTop() + getPaddingBottom();
		double maxWidth = View.MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal;
		double maxHeight = View.MeasureSpec.getSize(heightMeasureSpec) - paddingVertical;
		if (this.relativeToId != -1 && (this.widthRatio != 1.0 || this.heightRatio != 1.0))
		{
			// Limit the size by the referenced ancestor view
			ViewParent viewParent = getParent();
			// The walk climbs parents until an id matches; if none matches before a non-View
			// parent is reached, no limit applies.
			while (viewParent instanceof View)
			{
				View reference = (View)viewParent;
				if (reference.getId() == relativeToId)
				{
					ViewGroup.LayoutParams layoutParams = reference.getLayoutParams();
					if (layoutParams != null)
					{
						double referenceWidth = reference.getMeasuredWidth();
						// A positive layout width wins; MATCH_PARENT and WRAP_CONTENT are
						// negative, so the measured width is used instead.
						if (layoutParams.width > 0)
							referenceWidth = layoutParams.width;
						// Example: reference width 1080, widthRatio 0.5 and horizontal padding 16
						// give a limit of 524.
						double limitWidth = referenceWidth * this.widthRatio - paddingHorizontal;
						double limitHeight;
						if (layoutParams.height > 0)
							limitHeight = layoutParams.height * this.heightRatio - paddingVertical;
						else
							limitHeight = reference.getMeasuredHeight() * this.heightRatio - paddingVertical;
						// Limits only ever shrink the bounds, and non-positive limits, such as
						// from an unmeasured reference, are ignored.
						if (limitWidth > 0 && maxWidth > limitWidth)
							maxWidth = limitWidth;
						if (limitHeight > 0 && maxHeight > limitHeight)
							maxHeight = limitHeight;
					}
					// Only the nearest matching ancestor is used.
					break;
				}
				viewParent = reference.getParent();
			}
		}
		final Drawable drawable = getDrawable();
		if (drawable != null)
			if (this.useWidthRatio && this.useHeightRatio)
			{
				double intrinsicWidth = drawable.getIntrinsicWidth(), intrinsicHeight = drawable.getIntrinsicHeight();
				if (intrinsicWidth > 0 && intrinsicHeight > 0)
				{
					// Uniform scale that fits both bounds. Example: a 200x100 drawable in 400x400
					// gives min(2, 4) = 2, so 400x200 plus padding.
					double scale = Math.min(Math.abs(maxWidth / intrinsicWidth), Math.abs(maxHeight / intrinsicHeight));
					super.onMeasure(View.MeasureSpec.makeMeasureSpec((int)(intrinsicWidth * scale + 0.5) + paddingHorizontal, View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec((int)(intrinsicHeight * scale + 0.5) + paddingVertical, View.MeasureSpec.EXACTLY));
					return;
				}
				// Drawables reporting no intrinsic size (-1) fall back to default measuring.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			else if (this.useWidthRatio)
			{
				double intrinsicWidth = drawable.getIntrinsicWidth();
				if (intrinsicWidth > 0)
				{
					// Height follows width. Example: width 300 with a 200x100 drawable gives
					// height 150.
					maxHeight = maxWidth * drawable.getIntrinsicHeight() / intrinsicWidth;
					// Width becomes EXACTLY only when the ancestor limit narrowed it; otherwise
					// the original spec, such as AT_MOST, passes through.
					int widthSpec = maxWidth < View.MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal
							? View.MeasureSpec.makeMeasureSpec((int)(maxWidth + 0.5) + paddingHorizontal, View.MeasureSpec.EXACTLY)
							: widthMeasureSpec;
					super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec((int)(maxHeight + 0.5) + paddingVertical, View.MeasureSpec.EXACTLY));
					return;
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			else if (this.useHeightRatio)
			{
				double intrinsicHeight = drawable.getIntrinsicHeight();
				if (intrinsicHeight > 0)
				{
					// Width follows height, e.g. height 100 with a 200x100 drawable gives width
					// 200; the height spec is passed on unchanged.
					maxWidth = maxHeight * drawable.getIntrinsicWidth() / intrinsicHeight;
					super.onMeasure(View.MeasureSpec.makeMeasureSpec((int)(maxWidth + 0.5) + paddingHorizontal, View.MeasureSpec.EXACTLY),
							heightMeasureSpec);
					return;
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
		// Reached with no drawable or with aspectMode 0.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
