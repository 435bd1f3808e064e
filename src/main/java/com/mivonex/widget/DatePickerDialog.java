/*
 * Dialog with three vertical wheels for year, month and day; each wheel index is an offset from
 * the first value. Year index 0 is 1900, and month and day index 0 are 1. initData fills the
 * wheels, selects a starting date and wires listeners. The listeners keep the text labels in step
 * and resize the day wheel to the chosen month's length. The getters convert indexes back to
 * calendar values.
 */
package com.mivonex.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrinix.R;
import com.miraria.control.CommonDialog;
import com.miraria.framework.lib.spinnerwheel.AbstractWheel;
import com.miraria.framework.lib.spinnerwheel.OnWheelChangedListener;
import com.miraria.framework.lib.spinnerwheel.WheelVerticalView;
import com.miraria.framework.lib.spinnerwheel.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器
 */
public class DatePickerDialog extends CommonDialog {

	private Activity mContext;
	private WheelVerticalView yearWheelVerticalView;
	private WheelVerticalView monthWheelVerticalView;
	private WheelVerticalView dayWheelVerticalView;
	private TextView textYear;
	private TextView textMonth;
	private TextView textDay;
	private NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter;

	private Date mDate;

	/**
	 * These are zero-padded formats: a year of 5 shows as "0005" and a day of 5 as "05".
	 */
	private String formatFour = "%04d";
	private String formatTwo = "%02d";

	private View view;

	public DatePickerDialog(Activity context) {
		super(context);
		mContext = context;

		view = LayoutInflater.from(mContext).inflate(
				R.layout.comm_select_date_dialog, null);
		setConView(view);
		// initView must run first, because initData uses the wheels and labels that it looks up.
		initView();
		initData();
		mCalendar = Calendar.getInstance();
	}

	private Calendar mCalendar;

	private void initData() {
		mDate = new Date(System.currentTimeMillis());
		// Date.getYear counts years since 1900, so the range ends at the current year, and index
		// getYear() below selects that last item.
		yearAdapter = new NumericWheelAdapter(mContext, 1900, mDate.getYear() + 1900, formatFour);
		yearAdapter.setItemResource(R.layout.comm_wheel_item_date);
		yearAdapter.setItemTextResource(R.id.text);

		monthAdapter = new NumericWheelAdapter(mContext, 1, 12, formatTwo);
		monthAdapter.setItemResource(R.layout.comm_wheel_item_date);
		monthAdapter.setItemTextResource(R.id.text);

		dayAdapter = new NumericWheelAdapter(mContext, 1, 31, formatTwo);
		dayAdapter.setItemResource(R.layout.comm_wheel_item_date);
		dayAdapter.setItemTextResource(R.id.text);

		yearWheelVerticalView.setViewAdapter(yearAdapter);
		monthWheelVerticalView.setViewAdapter(monthAdapter);
		dayWheelVerticalView.setViewAdapter(dayAdapter);

		yearWheelVerticalView.setCurrentItem(mDate.getYear());
		// Index 6 is month 7, and index 15 is day 16.
		monthWheelVerticalView.setCurrentItem(6);
		dayWheelVerticalView.setCurrentItem(15);

		// The labels are filled once here; after that, only the listeners update them.
		textYear.setText(String.format(formatFour,
				yearWheelVerticalView.getCurrentItem() + 1900));
		textMonth
				.setText(String.format(
						formatTwo,
						monthWheelVerticalView.getCurrentItem() + 1));
		textDay.setText(String.format(formatTwo,
				dayWheelVerticalView.getCurrentItem() + 1));

		yearWheelVerticalView
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(AbstractWheel wheel, int oldValue,
							int newValue) {
						textYear.setText(String.format(formatFour,
								newValue + 1900));
						// The selected month's length can change with the year (February).
						mCalendar.set(Calendar.DAY_OF_MONTH, 1);
						mCalendar.set(Calendar.YEAR, 1900 + newValue);
						mCalendar.set(Calendar.MONTH, monthWheelVerticalView.getCurrentItem());
						int dayOfMonth = mCalendar
								.getActualMaximum(Calendar.DAY_OF_MONTH);
						dayAdapter.setMaxValue(dayOfMonth);
						// Keeps the day inside the month. For example, with February selected and
						// day 29 (index 28) chosen, changing to a year whose February has 28 days
						// moves the index to 27.
						if (dayWheelVerticalView.getCurrentItem() > dayOfMonth - 1)
							dayWheelVerticalView.setCurrentItem(dayOfMonth - 1);
					}
				});

		// mCalendar is created only after initData returns, so it is only used inside this
		// listener and the year's, which run on a later wheel change.
		monthWheelVerticalView
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(AbstractWheel wheel, int oldValue,
							int newValue) {
						// Start from day 1 so changing the month never rolls over into the next one
						mCalendar.set(Calendar.DAY_OF_MONTH, 1);
						mCalendar.set(Calendar.YEAR, 1900
								+ yearWheelVerticalView.getCurrentItem());
						mCalendar.set(Calendar.MONTH, newValue);
						int dayOfMonth = mCalendar
								.getActualMaximum(Calendar.DAY_OF_MONTH);
						// The day wheel starts at 1 to 31 (July's length) and is resized to the
						// selected month's length, for example 29 for February 2000.
						dayAdapter.setMaxValue(dayOfMonth);
						// Here index 30 (day 31) becomes 29 when April, which has 30 days, is
						// chosen.
						if (dayWheelVerticalView.getCurrentItem() > dayOfMonth - 1)
							dayWheelVerticalView.setCurrentItem(dayOfMonth - 1);
						// Shows the 1-based month, so index 1 displays "02".
						textMonth.setText(String.format(formatTwo, newValue + 1));
					}
				});

		dayWheelVerticalView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				textDay.setText(String.format(formatTwo, newValue + 1));
			}
		});
	}

	private void initView() {
		textYear = (TextView) view.findViewById(R.id.text_year);
		textMonth = (TextView) view.findViewById(R.id.text_month);
		textDay = (TextView) view.findViewById(R.id.text_day);

		yearWheelVerticalView = (WheelVerticalView) view
				.findViewById(R.id.wheel_year);
		monthWheelVerticalView = (WheelVerticalView) view
				.findViewById(R.id.wheel_month);
		dayWheelVerticalView = (WheelVerticalView) view
				.findViewById(R.id.wheel_day);
	}

	public int getSelectYear() {
		// Each getter adds back the index offset, so month index 11 returns 12.
		return yearWheelVerticalView.getCurrentItem() + 1900;
	}

	public int getSelectMonth() {
		return monthWheelVerticalView.getCurrentItem() + 1;
	}

	public int getSelectDay() {
		return dayWheelVerticalView.getCurrentItem() + 1;
	}

}
