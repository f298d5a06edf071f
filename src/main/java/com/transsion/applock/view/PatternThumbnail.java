/*
 * Draws a lock pattern in miniature. setData stores the list of cells. Each onDraw recomputes the
 * grid spacing from the current width and paints a dot at every cell, with a line from each cell
 * back to the one before it. The width drives both axes, so the drawing fits only when the view is
 * at least as tall as it is wide.
 */
package com.transsion.applock.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class PatternThumbnail extends View {
	private int viewSize;
	private int cellPadding;
	/**
	 * Shared by dots and lines. FILL_AND_STROKE with a 2px stroke fills each circle and gives the
	 * lines their width.
	 */
	private Paint paint;

	private List<LockPatternView.Cell> pattern = null;
	public PatternThumbnail(Context context) {
		super(context);
		init();
	}
	public PatternThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PatternThumbnail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PatternThumbnail(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init(){
		initPaint();
	}
	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(0xff37474f);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * Stores the list as given and does not redraw, so the new pattern appears on the next onDraw.
	 */
	public void setData(List<LockPatternView.Cell> pattern) {
		this.pattern = pattern;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read on every draw, so a resize is picked up without extra bookkeeping.
		viewSize=getWidth();
		cellPadding = 16;
		drawPattern(canvas);
	}

	private void drawPattern(Canvas canvas) {
		if (pattern != null) {
			// With n cells this draws n dots and n - 1 connecting segments; an empty list draws
			// nothing.
			int radius = 4;
			// Cell centre is padding + index * 0.5 * (width - 2 * padding). With width 200 and
			// padding 16 the step is 84, so index 0, 1, 2 land at 16, 100, 184.
			for (int index = 0; index < pattern.size(); index++) {
				// columns map to x, rows to y
				float centreX = cellPadding + pattern.get(index)
						.getColumn()
						* (0.5F * (viewSize - 2 * cellPadding));
				float centreY = cellPadding + pattern.get(index)
						.getRow()
						* (0.5F * (viewSize - 2 * cellPadding));
				canvas.drawCircle(centreX, centreY, radius, paint);
				// The previous centre is recomputed with the same formula, so each segment meets
				// the dot drawn one step earlier.
				if (index > 0) {
					float centreXlast = cellPadding + pattern.get(
							index - 1).getColumn()
							* (0.5F * (viewSize - 2 * cellPadding));
					float centreYlast = cellPadding + pattern.get(
							index - 1).getRow()
							* (0.5F * (viewSize - 2 * cellPadding));
					canvas.drawLine(centreXlast, centreYlast, centreX, centreY,
							paint);
				}
			}
		}
	}
}
