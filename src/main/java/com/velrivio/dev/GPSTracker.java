/*
 * Reads a last known location once, in the constructor, trying the network provider before GPS;
 * nothing asks for fresh fixes.
 */
package com.velrivio.dev;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from the network or GPS provider.
 */
public class GPSTracker {
	public boolean canGetLocation = false;
	private Location location;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			location = null;
		}
		canGetLocation = location != null;
	}

	/**
	 * Gives 0.0 when there is no location, so check canGetLocation first.
	 */
	public double getLatitude() {
		return location == null ? 0.0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0.0 : location.getLongitude();
	}
}
