/*
 * Lets the user create a place: the device location puts a draggable marker on a map, the user
 * types a name and picks a category on another screen, and the save button posts the place as JSON
 * to the service. Shared preferences carry the category between screens under classLocal and
 * nomeclassLocal, and hold the stored user whose id goes into the place. A background task sends
 * the request and turns the returned status code into either an error dialog or the confirmation
 * screen.
 */
package br.com.evnotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.evnotix.auxiliar.MyLocation;
import br.com.evnotix.entidade.Local;
import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

public class CriaLocalActivity extends GeralActivity {

	private SharedPreferences sharedPreferences;
	private Usuario usr;
	private GoogleMap mMap;
	private TextView nomeLocal;
	private Local localAux;
	/**
	 * Set only when a drag on the marker ends; while null, saving uses the device fix held in
	 * latitude and longitude instead.
	 */
	private String latitudePinArrastado;
	private String longitudePinArrastado;
	/**
	 * Category id read from preferences; 0 means no category has been chosen yet.
	 */
	private int tipoLocal;
	private Location location;
	private String latitude;
	private String longitude;
	private TextView spinner;
	
	private Activity context;
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to this screen, so a category stored while another screen was on
		// top appears in the label. The value 0, which onCreate writes, leaves the label
		// unchanged.
		tipoLocal = sharedPreferences.getInt("classLocal",0);
		if (tipoLocal > 0) {
			spinner.setText(sharedPreferences.getString("nomeclassLocal", ""));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cria_local);

		spinner = (TextView) findViewById(R.id.spinner);
		context = this;
		
		restoreActionBar();

		Gson gson = new Gson();
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		nomeLocal = (TextView) findViewById(R.id.editText);
		mMap = mapFragment.getMap();
		
		// Asks for the device location; when a fix arrives, the callback fills latitude and
		// longitude and draws the marker through setaNovaLocalizacao.
		recuperaCoordenada();		
	
		sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Resets the category, so the save check fails until a category is chosen again during
		// this visit.
		editor.putInt("classLocal", 0);
		editor.commit();
		
		String jsonUsr = sharedPreferences.getString("jsonUsuario", null);
		// Relies on the logged-in user stored under jsonUsuario; its id is attached to every place
		// saved here.
		usr = gson.fromJson(jsonUsr, Usuario.class);

		Button btn_gravar = (Button) findViewById(R.id.btn_gravar);
		
		//Ação botão gravar
		btn_gravar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Re-read at click time because the stored category may have changed since the
				// screen last resumed.
				tipoLocal = sharedPreferences.getInt("classLocal", 0);
				
				if (tratarCamposObrigatorios()) {

					localAux = new Local();
					localAux.setNome(nomeLocal.getText().toString());
					// A dragged pin takes priority over the device fix. For example, after a drag
					// to -23.5, -46.6 those two strings are sent even if the fix differs.
					localAux.setLatitude(latitudePinArrastado!=null?latitudePinArrastado:latitude);
					localAux.setLongitude(longitudePinArrastado!=null?longitudePinArrastado:longitude);
					localAux.setId_usuario(usr.getId_usuario());
					localAux.setTipo_local(tipoLocal);

					CriaLocalTask task = new CriaLocalTask();
					// The place goes out as a JSON string, and CriaLocalTask runs the request off
					// the UI thread.
					task.execute(gson.toJson(localAux));
					
				}
				
			}
		});
		
		//Ação spinner
		TextView tvSpinner = (TextView) findViewById(R.id.spinner);
		tvSpinner.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(CriaLocalActivity.this,ClassificacaoActivity.class);
				startActivity(intent);
			}
		});

		// Only the end of a drag matters, because it records where the pin was dropped. The other
		// two callbacks just log positions.
		mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDrag(Marker marker) {
				Log.i("Log onMarkerDrag", marker.getPosition().toString());
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				Log.i("Log onMarkerDragEnd", marker.getPosition().toString());
				latitudePinArrastado = String.valueOf(marker.getPosition().latitude);
				longitudePinArrastado = String.valueOf(marker.getPosition().longitude);
				
			}

			@Override
			public void onMarkerDragStart(Marker marker) {
				Log.i("Log onMarkerDragStart", marker.getPosition().toString());
			}
		});
	}
	
	private void recuperaCoordenada() {
		
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
			@Override
			public void gotLocation(final Location locationAux) {
				location = locationAux;
				setaNovaLocalizacao();
			}
		};
		
		MyLocation myLocation = new MyLocation();
		myLocation.getLocation(this, locationResult);

	}
	
	/**
	 * Does nothing until a fix has arrived. Clearing the map first keeps exactly one marker, and
	 * draggable(true) lets the drag listener from onCreate change the saved coordinates. The
	 * camera centres on the fix at zoom level 15.
	 */
	public void setaNovaLocalizacao() {

			if (location != null) {
				
				latitude =  String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());
				
				mMap.clear();
	    
			    mMap.addMarker(new MarkerOptions().position(new LatLng(
						Double.parseDouble(latitude),Double.parseDouble(longitude))).title("").draggable(true));
		    
			    //Reposiciona localização inicial
			    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude),
						Double.parseDouble(longitude)), 15));
			    
			    //Ajusta componentes
			    mMap.getUiSettings().setZoomControlsEnabled(true);
			    mMap.getUiSettings().setScrollGesturesEnabled(true);
			    mMap.getUiSettings().setZoomGesturesEnabled(true);
			    mMap.getUiSettings().setScrollGesturesEnabled(true);

			}
	}
	
	/**
	 * Both checks always run, so a missing name or category and a missing fix can raise two
	 * dialogs at once. The result is true only when both pass. The location check looks only at
	 * the device fix, so a dragged pin does not make up for a missing fix.
	 */
	private Boolean tratarCamposObrigatorios() {
		
		Boolean flag = Boolean.TRUE;
		
		if (tipoLocal == 0
				|| nomeLocal.getText() == null
				|| nomeLocal.getText().toString().isEmpty()) {
			flag = Boolean.FALSE;

			new AlertDialog.Builder(this)
			.setTitle("Onrange")
			.setMessage(getResources().getString(R.string.txt_nome_categoria_invalido))
			.setPositiveButton("OK",null)
			.show();
			
		} 
		
		if (latitude == null || latitude.isEmpty() || 
				longitude == null || longitude.isEmpty() ){
			
			flag = Boolean.FALSE;
			
			new AlertDialog.Builder(this)
			.setTitle("Onrange")
			.setMessage(getResources().getString(R.string.txt_problema_localizacao))
			.setPositiveButton("OK",null)
			.show();
		}
		
		
		return flag;
		
	}
	
	/**
	 * Posts one place and returns the service's status code as a string, with -1 standing for no
	 * response.
	 */
	public class CriaLocalTask extends AsyncTask<String, Void, String> {

		Gson gson;
		private ProgressDialog barraProgresso;
		
		protected void onPreExecute() {
			// The dialog cannot be cancelled, which keeps the user from pressing save again while
			// the request is running.
			barraProgresso = new ProgressDialog(CriaLocalActivity.this);
			barraProgresso.setMessage(getString(R.string.msgload));
			barraProgresso.setCanceledOnTouchOutside(Boolean.FALSE);
			barraProgresso.setCancelable(Boolean.FALSE);
			barraProgresso.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String[] retorno = null;
			StringBuilder urlService = new StringBuilder();
			urlService.append(getResources().getString(
					R.string.urlServico)
					+ "local/adicionalocal");

			try {
				Log.i("Log", params[0]);
				retorno = HttpUtils.acessServicePost(urlService.toString(),
						params[0],context);
				// Status 200 only adds a log of the response body; the code is returned either
				// way.
				if (retorno[0].equals("200")) {
					Log.i("", retorno[1]);
				}
				return retorno[0];

			} catch (Exception e) {

			}

			// Reached only after an exception. If the request had already answered, its code is
			// kept; otherwise -1 selects the no-connection message in onPostExecute.
			return retorno != null ? retorno[0] : "-1";
		}

		@Override
		protected void onPostExecute(String success) {

			// Each listed code maps to a fixed message and keeps the user on this screen with the
			// input intact. Any other code, 200 included, counts as success.
			if (success.equals("503")) {
				
				new AlertDialog.Builder(CriaLocalActivity.this)
				.setTitle("Onrange")
				.setMessage("Erro ao adicionar novo local.")
				.setPositiveButton("OK",null)
				.show();
				
			} else if (success.equals("504")) {
				
				new AlertDialog.Builder(CriaLocalActivity.this)
				.setTitle("Onrange")
				.setMessage("Erro ao adicionar novo local em checkins correntes.")
				.setPositiveButton("OK",null)
				.show();
				
			} else if (success.equals("505")) {
				
				new AlertDialog.Builder(CriaLocalActivity.this)
				.setTitle("Onrange")
				.setMessage("Erro ao verificar checkin corrente do usuario.")
				.setPositiveButton("OK",null)
				.show();
				
			} else if (success.equals("519")) {
				
				new AlertDialog.Builder(CriaLocalActivity.this)
				.setTitle("Onrange")
				.setMessage("Erro ao realizar checkout no local anterior.")
				.setPositiveButton("OK",null)
				.show();
				
			} else if (success.equals("506")) {
				
				new AlertDialog.Builder(CriaLocalActivity.this)
				.setTitle("Onrange")
				.setMessage("Erro ao decrementar tabela de checkins correntes.")
				.setPositiveButton("OK",null)
				.show();
				
			} else if (success.equals("507")) {
				
				new AlertDialog.Builder(CriaLocalActivity.this)
				.setTitle("Onrange")
				.setMessage("Erro ao fazer checkin no local criado.")
				.setPositiveButton("OK",null)
				.show();
				
			} else if (success.equals("520")) {
				
				new AlertDialog.Builder(CriaLocalActivity.this)
				.setTitle("Onrange")
				.setMessage("Erro ao incrementar tabela de checkins correntes.")
				.setPositiveButton("OK",null)
				.show();
				
			} else if (success.equals("557")) {
				
				new AlertDialog.Builder(CriaLocalActivity.this)
				.setTitle("Onrange")
				.setMessage("Erro ao buscar ultimo local criado pelo usuario.")
				.setPositiveButton("OK",null)
				.show();
				
			} else if (success.equals("558")) {
				
				new AlertDialog.Builder(CriaLocalActivity.this)
				.setTitle("Onrange")
				.setMessage("Ultimo local criado abaixo do tempo minimo.")
				.setPositiveButton("OK",null)
				.show();
				
			} else if(success.equals("-1")) {
				new AlertDialog.Builder(CriaLocalActivity.this)
				.setTitle("Onrange")
				.setMessage(getString(R.string.txt_sem_conexao))
				.setPositiveButton("OK",null)
				.show();
			} else {

				// The confirmation screen receives the saved name under namePlace.
				Intent intent = new Intent(CriaLocalActivity.this,ConfirmaCriaLocalActivity.class);
				Bundle params = new Bundle();
				params.putString("namePlace", localAux.getNome());
				intent.putExtras(params);
				startActivity(intent);
				// only a saved place closes the screen; after an error its message and the input stay
				finish();
			}
			// Runs after every branch, so the progress dialog closes on success and on error
			// alike.
			barraProgresso.dismiss();
		}
	}

}
