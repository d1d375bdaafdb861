/*
 * A GridView that measures itself tall enough to show all of its rows at once, instead of
 * scrolling them. It does this by replacing the height constraint its parent passes in.
 */
package com.tencent.liteav.trtccalling.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView{

	public MyGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public MyGridView(Context context)
	{
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		// Measure with a very large height bound so every row is laid out
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Shifting by 2 keeps the size within the 30 bits a MeasureSpec has left after its two
		// mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
}
