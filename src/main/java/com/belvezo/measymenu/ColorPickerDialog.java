/*
 * Shows a dialog of sixteen fixed colour swatches in rows of four, with the swatch equal to the
 * initial colour marked; tapping a swatch reports its colour to the listener and closes the
 * dialog.
 */
package com.belvezo.measymenu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] COLORS = { Color.BLACK, Color.DKGRAY,
			Color.GRAY, Color.LTGRAY, Color.WHITE, Color.RED, Color.GREEN,
			Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, 0xFFFF8800,
			0xFF8B4513, 0xFF800080, 0xFF006400, 0xFF000080 };

	public ColorPickerDialog(Context context, int initialColor, String title,
			final OnColorChangedListener listener) {
		super(context);
		setTitle(title);
		// Each swatch is 48 density-independent pixels square; at density 2.0 that is 96 px, with
		// 12 px margins from size / 8.
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			// A new row starts at indexes 0, 4, 8 and 12, so row is never null when a swatch is
			// added.
			if (i % 4 == 0) {
				row = new LinearLayout(context);
				grid.addView(row);
			}
			final int color = COLORS[i];
			TextView swatch = new TextView(context);
			swatch.setBackgroundColor(color);
			swatch.setGravity(Gravity.CENTER);
			if (color == initialColor) {
				// mark the current colour
				swatch.setText("\u2713");
				// Flips the RGB bits and keeps alpha, so a mark on black 0xFF000000 is drawn in
				// 0xFFFFFFFF.
				swatch.setTextColor(color ^ 0x00FFFFFF);
			}
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.colorChanged(color);
					dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 8, size / 8, size / 8, size / 8);
			row.addView(swatch, lp);
		}
		setContentView(grid);
	}
}
