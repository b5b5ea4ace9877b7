/*
 * RecyclerView item decoration whose orientation, set at construction and changeable later,
 * decides which draw routine onDraw calls.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	/**
	 * The platform's listDivider theme attribute, looked up in the constructor.
	 */
	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };
	public static final int HORIZONTAL_LIST = 0;
	public static final int VERTICAL_LIST = 1;
	private int orientation;

	public DividerItemDecoration(Context context, int orientation) {
		TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
		styledAttributes.recycle();
		// Going through setOrientation makes an invalid value fail at construction as well.
		setOrientation(orientation);
	}

	// 지정된 방향을 설정합니다 (0: 수평, 1:수직)
	public void setOrientation(int orientation) {
		// Only 0 and 1 are accepted. Anything else throws IllegalArgumentException and leaves the
		// current orientation unchanged.
		if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		// Any value other than VERTICAL_LIST takes the horizontal path, and setOrientation
		// guarantees that value is HORIZONTAL_LIST.
		if (orientation == VERTICAL_LIST) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
	}

	// 수직
	public void drawVertical(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		// The horizontal span is the parent's width minus its left and right padding.
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
	}

	// 수평
	public void drawHorizontal(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		// The vertical span is the parent's height minus its top and bottom padding.
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
	}
}
