/*
 * Checks the intents built by the DecorCenter entry points in this package for another app: the
 * target class names and the extras each screen reads. The entry points are called with the
 * application context, and every intent is taken from the application shadow in start order.
 */
package com.miraria.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecorCenterTest {
	@Test
	public void anotherAppOpensCenterDetailAndSearch() {
		Application app = RuntimeEnvironment.getApplication();
		DecorCenter.go_DecorCenter(app, 2, "font");
		Intent center = shadowOf(app).getNextStartedActivity();
		// The center gets one "Para" string joining which, action and style with '_', so 2 and
		// "font" become "2_font_null".
		assertEquals("com.ixrinix.DecorCenter", center.getComponent().getClassName());
		// which_action_style; the style is "null" for a caller that is neither launcher
		assertEquals("2_font_null", center.getStringExtra("Para"));

		DecorCenter.go_Detail(app, "12", "com.theme.blue", true);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals("com.ixrinix.DecorDetail", detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra("DECORDETAIL_ID"));
		assertEquals("com.theme.blue", detail.getStringExtra("DECORDETAIL_PNAME"));
		// The final true of go_Detail travels as DECORDETAIL_BACKCENTER.
		assertEquals(true, detail.getBooleanExtra("DECORDETAIL_BACKCENTER", false));

		DecorCenter.go_Search(app, "windows", null, "blue", null, "favor");
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals("com.ixrinix.DecorSearch", search.getComponent().getClassName());
		assertEquals("windows", search.getStringExtra("DECORSEARCH_STYLE"));
		assertEquals("blue", search.getStringExtra("DECORSEARCH_KEY"));
		assertEquals("favor", search.getStringExtra("DECORSEARCH_ACTION"));
		// The null type is left out of the intent entirely rather than stored as a null extra.
		assertEquals(false, search.hasExtra("DECORSEARCH_TYPE"));
	}
}
