package com.ixrinix;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.miraria.control.EventPool;

import java.io.IOException;
import java.util.List;

/**
 * Finds the device's city: the last known location (of the network provider, or of GPS when
 * isGps; else the passive one) is turned into "province:city" by the Geocoder on a worker
 * thread. The listener gets that text on the main thread, or "" when there is no permission,
 * location or address.
 */
public class LocationUtils {

	private EventPool.OperateEventListener mListener;

	public void setOnGetCityListener(EventPool.OperateEventListener listener) {
		mListener = listener;
	}

	public void getCity(final Context context, boolean isGps) {
		// The Handler is bound to the main looper, so the listener runs on the main thread
		// whichever thread calls getCity.
		final Handler handler = new Handler(Looper.getMainLooper());
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// Without location permission, getLastKnownLocation throws SecurityException. location
		// then stays null and the listener gets "".
		try {
			location = lm.getLastKnownLocation(isGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				// When the chosen provider has no fix, the passive provider's last fix is used
				// instead.
				location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			}
		} catch (SecurityException e) {
		}
		final Location found = location;
		// getFromLocation blocks on I/O, so the Geocoder runs on this worker thread.
		new Thread() {
			@Override
			public void run() {
				String city = "";
				if (found != null && Geocoder.isPresent()) {
					try {
						List<Address> list = new Geocoder(context).getFromLocation(found.getLatitude(), found.getLongitude(), 1);
						if (list != null && !list.isEmpty()) {
							Address a = list.get(0);
							// A missing part becomes empty: no locality gives "province:", and
							// both missing give ":" rather than "".
							city = (a.getAdminArea() == null ? "" : a.getAdminArea()) + ":"
									+ (a.getLocality() == null ? "" : a.getLocality());
						}
					} catch (IOException e) {
					}
				}
				final String result = city;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// mListener is read only when the result is delivered and is not
						// null-checked, so it must be set by then.
						mListener.Operate(new EventPool().new OperateEvent(result));
					}
				});
			}
		}.start();
	}
}
