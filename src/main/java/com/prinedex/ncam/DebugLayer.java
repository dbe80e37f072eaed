/*
 * Debug overlay that inflates its own layout into itself and holds two text views. One text view
 * shows the preview dimensions; the other shows a performance string given by the caller. Both
 * constructors call `initViews`, so the views exist whichever constructor the inflater or the code
 * uses.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gaoguai.ncam.magic.R;

public class DebugLayer extends LinearLayout
{

	public DebugLayer(Context context)
	{
		super(context);
		initViews(context);
	}

	public DebugLayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	TextView cameraSummaryView, performanceStatView;

	private void initViews(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.debug_info, this);

		cameraSummaryView = (TextView) findViewById(R.id.camera_summary);
		performanceStatView = (TextView) findViewById(R.id.performance_stat);
	}

	void onPreviewSize(int width, int height)
	{

	}

	/**
	 * Width 1280 and height 720 produce the two-line text "Preview : " followed by "1280x720".
	 */
	void updatePreviewSize(int width, int height)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Preview : \n");
		sb.append(width);
		sb.append("x");
		sb.append(height);
		cameraSummaryView.setText(sb.toString());
		cameraSummaryView.invalidate();
	}

	/**
	 * The string is shown exactly as given, with no formatting.
	 */
	void setPerformanceStat(String perfstat)
	{
		performanceStatView.setText(perfstat);
	}

}
