/*
 * A RelativeLayout whose height always follows its width at a 7:10 ratio. onMeasure first resolves
 * a width from the parent's spec. It then derives a whole-number height from that width. Finally
 * it measures the children again with both sizes forced to EXACTLY.
 */
package com.belvezo.measymenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class squarelayout extends RelativeLayout 
{
	public squarelayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public squarelayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public squarelayout(Context context)
	{
		super(context);
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		Log.e("get", "widthMeasureSpec:"+widthMeasureSpec);
		Log.e("get", "heightMeasureSpec:"+heightMeasureSpec);
	    // getDefaultSize with 0 gives the spec's size under AT_MOST or EXACTLY and 0 under
	    // UNSPECIFIED, so an unconstrained width yields a height of 0.
	    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	    Log.e("get", "getDefaultHeight:"+getDefaultSize(0, heightMeasureSpec));
	    int measuredWidth = getMeasuredWidth();
	    Log.e("get", measuredWidth+"");
	    int measuredHeight = getMeasuredHeight();
	    Log.e("get", measuredHeight+"");

	    // The height is fixed at 70% of the measured width.
	    double height = measuredWidth*.7;
	    String string = height+"";
	    Log.e("get", string);
	    // Cutting at the decimal point truncates rather than rounds, so a width of 333 gives
	    // 233.09999999999997 and then "233".
	    string = string.substring(0,string.indexOf("."));
	    Log.e("get", string);
	    int roundedHeight = Integer.parseInt(string);
	    Log.e("get", "ll:"+roundedHeight);
	    heightMeasureSpec = MeasureSpec.makeMeasureSpec(roundedHeight, MeasureSpec.EXACTLY);
	    widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
	    Log.e("get", "width:"+widthMeasureSpec);
	    
	    // The parent measure runs with the EXACTLY specs, so it replaces the first
	    // setMeasuredDimension and sizes the children to width by height.
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	}
	
	
	
}
