package br.com.evnotix.auxiliar;

import android.app.Activity;
import android.app.AlertDialog;

import br.com.evnotix.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Verifica se o Google Play services esta disponivel e avisa o usuario quando nao esta.
 */
public class PlayServicesHelper {

	private Activity activity;

	public PlayServicesHelper(Activity activity) {
		this.activity = activity;
	}

	public void checkPlayServices() {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
			new AlertDialog.Builder(activity).setTitle(R.string.app_name)
					.setMessage(R.string.msg_play_services)
					.setPositiveButton("OK", null).show();
		}
	}
}
