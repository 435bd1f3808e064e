/* Stand-in for the outside spinner-wheel library (after android-spinnerwheel): told when a wheel's current item changes. */
package com.miraria.framework.lib.spinnerwheel;

public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
