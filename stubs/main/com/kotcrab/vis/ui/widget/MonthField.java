/*
 * Stands in for com.kotcrab.vis.ui.widget.MonthField of the VisUI build this
 * code was written for (the published VisUI has no such class): picks a month
 * and a year with two select boxes.
 */
package com.kotcrab.vis.ui.widget;

import com.badlogic.gdx.utils.Array;

import java.util.Calendar;
import java.util.Date;

public class MonthField extends VisTable {
	private final VisSelectBox<Integer> monthBox = new VisSelectBox<Integer>();
	private final VisSelectBox<Integer> yearBox = new VisSelectBox<Integer>();

	public MonthField () {
		Array<Integer> months = new Array<Integer>();
		for (int m = 1; m <= 12; m++) months.add(m);
		monthBox.setItems(months);
		defaults().space(8);
		add(monthBox);
		add(yearBox);
		setDate(new Date());
	}

	/** Shows the month and year of the date; the years offered are the ten around it. */
	public void setDate (Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		Array<Integer> years = new Array<Integer>();
		for (int y = year - 5; y <= year + 5; y++) years.add(y);
		yearBox.setItems(years);
		yearBox.setSelected(year);
		monthBox.setSelected(calendar.get(Calendar.MONTH) + 1);
	}

	/** The first day of the chosen month, at midnight. */
	public Date getDate () {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(yearBox.getSelected(), monthBox.getSelected() - 1, 1);
		return calendar.getTime();
	}
}
