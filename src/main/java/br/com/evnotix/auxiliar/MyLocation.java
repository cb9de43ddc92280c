/*
 * Registers one shared listener with each enabled provider, GPS first and then network, with zero
 * minimum time and distance. It also gathers each provider's last known fix. The newest of those
 * fixes, by getTime, is passed to the result straight away, and the first fresh fix follows later.
 * If no provider is enabled, nothing is ever reported.
 */
package br.com.evnotix.auxiliar;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks the device's location providers (GPS and network) for a position. The last known fix, when
 * there is one, is handed on at once; the fresh fix follows when a provider answers.
 */
public class MyLocation {

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	private LocationManager locationManager;
	private LocationResult locationResult;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Both providers were registered with this same listener, so removing it on the first
			// fix stops further fixes from either one.
			locationManager.removeUpdates(this);
			locationResult.gotLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public void getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Location ultima = null;
		for (String provedor : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provedor)) {
				// Updates are delivered on the main looper, so a fresh fix reaches gotLocation on
				// the main thread even when getLocation is called from another thread.
				locationManager.requestLocationUpdates(provedor, 0, 0, listener,
						Looper.getMainLooper());
				Location conhecida = locationManager.getLastKnownLocation(provedor);
				if (conhecida != null && (ultima == null || conhecida.getTime() > ultima.getTime())) {
					ultima = conhecida;
				}
			}
		}
		if (ultima != null) {
			locationResult.gotLocation(ultima);
		}
	}
}
