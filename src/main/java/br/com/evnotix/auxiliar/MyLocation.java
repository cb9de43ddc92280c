package br.com.evnotix.auxiliar;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Pede uma posicao aos provedores de localizacao do aparelho (GPS e rede). The last known fix, when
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
			locationManager.removeUpdates(this);
			locationResult.gotLocation(location);
		}
	};

	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Location ultima = null;
		boolean algumProvedor = false;
		for (String provedor : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provedor)) {
				algumProvedor = true;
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
		return algumProvedor;
	}
}
