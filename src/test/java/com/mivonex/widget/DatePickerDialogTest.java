/*
 * Drives the three wheels of DatePickerDialog with synthetic touches under Robolectric and checks
 * both the shown text and the getters. swipe puts a finger down at one y and lifts it at another,
 * taking a row to be a third of the wheel's height. The first test moves from the opening date and
 * presses the positive button, whose listener receives the result. The second test checks the day
 * wheel's limit for a 31-day month, a leap February and the February before it.
 */
package com.mivonex.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {
	private DatePickerDialog dialog;

	/** A finger put down at y0 and lifted at y1 on a wheel. */
	private void swipe(int wheel, float y0, float y1) {
		View v = dialog.findViewById(wheel);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y1, 0));
	}

	private String text(int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void wheelsPickTheDateThatReachesTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new DatePickerDialog(activity);
		final String[] picked = new String[1];
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				DatePickerDialog dp = (DatePickerDialog) d;
				picked[0] = dp.getSelectYear() + "-" + dp.getSelectMonth() + "-" + dp.getSelectDay();
			}
		});
		dialog.show();
		shadowOf(getMainLooper()).idle();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(String.valueOf(year), text(R.id.text_year));
		// The dialog opens on 16 July of the current year, and month and day are shown two digits
		// wide.
		assertEquals("07", text(R.id.text_month));
		assertEquals("16", text(R.id.text_day));

		int row = dialog.findViewById(R.id.wheel_year).getHeight() / 3;
		swipe(R.id.wheel_year, row, 2 * row);        // drag down: the previous year
		swipe(R.id.wheel_month, 2 * row, 0);         // drag up two rows: September
		// A finger down and up at 3*row-1 moves less than half a row, so it counts as a tap on the
		// bottom row: (3*row-1)/row is 2, minus the middle row 1, which moves one day on.
		swipe(R.id.wheel_day, 3 * row - 1, 3 * row - 1); // tap the row below: the next day
		assertEquals(String.valueOf(year - 1), text(R.id.text_year));
		assertEquals("09", text(R.id.text_month));
		assertEquals("17", text(R.id.text_day));

		for (View v : dialog.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && "OK".equals(((Button) v).getText().toString())) v.performClick();
		}
		// getSelectMonth gives the plain number 9, while the month text is zero-padded to 09.
		assertEquals((year - 1) + "-9-17", picked[0]);
	}

	@Test
	public void dayWheelReachesTheLastDayOfEachMonthAndYear() {
		dialog = new DatePickerDialog(Robolectric.buildActivity(Activity.class).setup().get());
		dialog.show();
		shadowOf(getMainLooper()).idle();
		int row = dialog.findViewById(R.id.wheel_day).getHeight() / 3;
		swipe(R.id.wheel_day, 15 * row, 0); // July: from the 16th up fifteen rows
		assertEquals("31", text(R.id.text_day));

		// leap is y-1-(y-1)%4, the year before y rounded down to a multiple of four, so it lies
		// one to four years before the current year y.
		int year = Calendar.getInstance().get(Calendar.YEAR), leap = year - 1 - (year - 1) % 4;
		// Dragging down moves back one year per row, so year-leap rows land on leap.
		swipe(R.id.wheel_year, 0, (year - leap) * row); // back to the last leap year
		// From July, five rows down is February.
		swipe(R.id.wheel_month, 0, 5 * row);            // February
		assertEquals("29", text(R.id.text_day));
		swipe(R.id.wheel_year, 0, row);                 // the year before has no 29 February
		assertEquals("28", text(R.id.text_day));
		assertEquals(leap - 1 + "-2-28", dialog.getSelectYear() + "-" + dialog.getSelectMonth() + "-" + dialog.getSelectDay());
	}
}
