/*
 * Styles each day cell of a times-square calendar. The constructor resolves the theme's primary
 * color once. decorate gives every cell a bold, centered 12sp label, takes the background from the
 * selected and today states, and takes the text color from selection, a line break in the label
 * and whether the day is in the shown month.
 */
package com.melvonor.melvonor.endpoint.planning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;

import com.melvonor.appschov2.essec.R;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import java.util.Date;

public class CalendarDayDecorator implements CalendarCellDecorator {

	private int primaryColor;

	public CalendarDayDecorator(Context context) {
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();
		// With reference resolution on, data holds the resolved color int, which is read once here
		// instead of on every decorate call.
		theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
		primaryColor = typedValue.data;
	}

	@Override
	@SuppressLint("SetTextI18n")
	public void decorate(CalendarCellView cellView, Date date) {
		cellView.getDayOfMonthTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		cellView.getDayOfMonthTextView().setTypeface(Typeface.DEFAULT_BOLD);
		cellView.getDayOfMonthTextView().setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		// Adds 1px and scales the line spacing to 0.625, so a label broken over two lines sits
		// tighter.
		cellView.getDayOfMonthTextView().setLineSpacing(1f,0.625f);
		if (cellView.isSelected()) {
			cellView.setBackgroundResource(R.drawable.day_select_decorator_24dp);
			cellView.getDayOfMonthTextView().setTextColor(primaryColor);
		}
		else {
			if (cellView.isToday()) {
				cellView.setBackgroundResource(R.drawable.day_today_decorator_24dp);
			}
			else {
				cellView.setBackgroundColor(Color.TRANSPARENT);
			}
			String hasEvent = cellView.getDayOfMonthTextView().getText().toString();
			// A label containing a newline spans two lines and gets opaque white. Single-line
			// labels use the same white with a lower alpha, and current-month days get a higher
			// alpha than other days.
			if(hasEvent.contains("\n")){
				cellView.getDayOfMonthTextView().setTextColor(Color.parseColor("#ffffff"));
			}else {
				if (cellView.isCurrentMonth()) {
					cellView.getDayOfMonthTextView().setTextColor(Color.parseColor("#aaffffff"));
				} else {
					cellView.getDayOfMonthTextView().setTextColor(Color.parseColor("#55ffffff"));
				}
			}
		}
	}
}
