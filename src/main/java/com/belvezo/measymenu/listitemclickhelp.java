/*
 * Callback for a click on a list row, given the row view, the clicked view, the position and an
 * item count.
 */
package com.belvezo.measymenu;

import android.view.View;

public interface listitemclickhelp
{
	public void onClick(View listItemView, View view, int Position, int itemsize);
}
