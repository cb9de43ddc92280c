/*
 * Main map screen: it wires the drawer and map buttons, fills default settings, and on every
 * resume reloads the signed-in user, starts two background requests (the user's current check-in
 * and unread promos), then checks GPS. When a location fix arrives, setaNovaLocalizacao stores it
 * and starts ListaLocaisMapTask, which fetches places within the stored radius and draws one pin
 * per place, chosen from its type, check-in count and destaque value. The tasks share state
 * through fields: locais and mapaMarker link each drawn marker to a place id, and localCheckin and
 * localCheckinJson feed the onde_estou button. onRestart and onResume share the
 * isGPSVerificadoNoRestart flag so that a return from the background runs the GPS check only once.
 */
package br.com.evnotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import br.com.evnotix.auxiliar.MyLocation;
import br.com.evnotix.auxiliar.PlayServicesHelper;
import br.com.evnotix.entidade.Local;
import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;
import br.com.evnotix.layout.MenuAdapter;

import com.fedorvlasov.lazylist.ImageCacheCleaner;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrincipalActivity extends GeralActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Found in onCreate once the layout is set; it receives the menu adapter built from usuario.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private GoogleMap mMap;
	/**
	 * Holds this activity; the background tasks pass it to HttpUtils and use it for Toasts.
	 */
	private Activity context;
	private SharedPreferences sharedPreferences;
	private Gson gson;
	private Usuario usuario;
	/**
	 * Last fix from setaNovaLocalizacao; it places the user's own marker and is sent in the places
	 * query.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Places from the most recent successful draw, in server order; button and info-window clicks
	 * search it by id to read the destaque flag.
	 */
	private List<Local> locais;
	/**
	 * Parsed from IdentificaLocalCheckinTask's response; its id is matched against locais when
	 * onde_estou is tapped.
	 */
	private Local localCheckin;
	private boolean isGPSEnabled;
	/**
	 * Set by onRestart right after its own GPS check, and cleared by the following onResume, so
	 * that one resume skips the check.
	 */
	private boolean isGPSVerificadoNoRestart;
	/**
	 * Maps a Google Maps marker id to a place id; the user's own position marker maps to -1 so
	 * that tapping its info window does nothing.
	 */
	private Map<String, Long> mapaMarker;
	private Location location;
	/**
	 * Raw JSON of the check-in place, forwarded unchanged to PerfilLocalActivity as
	 * "local_checkin".
	 */
	private String localCheckinJson;

	/**
	 * Replaced by a new task on each location fix; each fix starts its own request.
	 */
	private ListaLocaisMapTask listaLocaisMapTask;
	private PlayServicesHelper playServicesHelper;

	@Override
	protected void onResume() {
		super.onResume();

		// Play Services are checked on every resume, not only at creation.
		playServicesHelper.checkPlayServices();

		// Limpando cache de imagens lazy imageloader
		new ImageCacheCleaner(this).clearImageCache();

		// Controles de sessao
		usuario = gson.fromJson(
				sharedPreferences.getString("jsonUsuario", null),
				Usuario.class);

		// The user id comes from the session JSON just read; its result may reveal the onde_estou
		// button.
		new IdentificaLocalCheckinTask().execute(usuario.getId_usuario()
				.toString());

		// Its result sets the onrange_club background to the highlighted or normal image.
		new NotificacaoPromoTask()
				.execute(usuario.getId_usuario().toString());

		// On a return, onRestart has already made the check.
		if (!isGPSVerificadoNoRestart) {
			verificaGPSHabilitado();
		}
		// Cleared on every resume, so a later resume that follows no onRestart checks GPS again.
		isGPSVerificadoNoRestart = false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Session, layout and default settings are set up once here; onResume handles what must
		// refresh each time the screen returns.
		super.onCreate(savedInstanceState);

		// Pega o context da aplicacao
		context = this;

		// Instanciando objetos de uso geral
		sharedPreferences = getSharedPreferences("MyPref",MODE_PRIVATE);
		gson = new Gson();

		// Controles de sessao
		usuario = gson.fromJson(sharedPreferences.getString("jsonUsuario",null),Usuario.class);

		// Controles de sessao
		if (getIntent().getBooleanExtra("EXIT", false)) {
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			startActivity(intent);
			finish();

		} else {

			// The layout must be set before the fragment and view lookups below, or they return
			// null.
			setContentView(R.layout.activity_principal);
			restoreActionBar();
			// Writes the default radius before any ListaLocaisMapTask reads "raio" to build its
			// URL.
			prepararMenuConfiguracoes();
			mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
			locais = new ArrayList<Local>();
			// Both start empty, so a button tap before the first draw finds no place.
			mapaMarker = new HashMap<String, Long>();

			// Set up the drawer.
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
					(DrawerLayout) findViewById(R.id.drawer_layout));

			// If building the menu adapter throws, every preference is wiped (the session with it)
			// and the activity restarts with EXIT, which routes it to MainActivity.
			try {
				// Recuperando menu Lateral
				mNavigationDrawerFragment.setAdapter(new MenuAdapter(this,
						usuario));
			} catch (Exception e) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.clear();
				editor.commit();
				editor.putString("jsonUsuario", null);
				editor.commit();

				try {
					Intent i = new Intent(getApplicationContext(),
							PrincipalActivity.class);

					// CLEAR_TOP removes activities above an existing instance of this screen, so
					// the relaunch with EXIT does not stack on top of it.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					i.putExtra("EXIT", true);
					startActivity(i);
					finish();
				} catch (final Throwable t) {
					t.printStackTrace();
				}
			}

			// Created after the layout; onResume calls checkPlayServices on it.
			playServicesHelper = new PlayServicesHelper(this);
			
			// Button listeners are attached once; they read locais and localCheckin when tapped,
			// so they always see the latest values.
			prepararAcoesBotoesMapa();
		}

	}

	private void prepararAcoesBotoesMapa() {
		// botao local onde estou...
		ImageButton ibOndeEstou = (ImageButton) findViewById(R.id.onde_estou);
		// onde_estou stays in its layout state until IdentificaLocalCheckinTask finds a check-in
		// with a nonzero id and shows it.
		ibOndeEstou.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(PrincipalActivity.this, PerfilLocalActivity.class);
				Bundle params = new Bundle();
				params.putString("local_checkin", localCheckinJson);

				// Looks for the check-in place among the drawn places only to pass its destaque
				// flag; if none matches, "local_destaque" is left out of the extras.
				for (Local local : locais) {
					if (local.getId_local().equals(localCheckin.getId_local())) {
						// Only destaque value 1 gives true; any other value gives false.
						params.putBoolean("local_destaque", local.getDestaque() == 1 ? true : false);
					}
				}
				intent.putExtras(params);
				startActivity(intent);

			}
		});

		// Botao onrange club
		ImageButton ibOnrangeClub = (ImageButton) findViewById(R.id.onrange_club);
		ibOnrangeClub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent it = new Intent(PrincipalActivity.this,PromoActivity.class);
				startActivity(it);

			}
		});

		// Botao Minhas combinacoes
		ImageButton ibMinhasCombinacoes = (ImageButton) findViewById(R.id.minhas_combinacoes);
		ibMinhasCombinacoes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(PrincipalActivity.this,CombinacaoActivity.class);
				// Dispara um parametro para logica de Minhas combinacoes chamado por alguma outra pela
				intent.putExtra("called_by_principal", true);
				startActivity(intent);
			

			}
		});

	}

	/**
	 * Define valores padrao das preferencias do app.
	 */
	private void prepararMenuConfiguracoes() {

		// Preparando raio default
		int raio = sharedPreferences.getInt(
				"raio", 0);
		// A stored value of 0 looks the same as a missing key here, so either way the radius
		// becomes 20; that 20 then appears in the places URL.
		if (raio == 0) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			raio = 20;
			editor.putInt("raio", raio);
			editor.commit();
		}
		// Preparando preferencia de sexo
		String sexo = sharedPreferences.getString(
				"opt_mostrar_no_local", null);
		// "MF" is stored when the key is missing; an existing value is left as it is.
		if (sexo == null) {
			sexo = "MF";
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("opt_mostrar_no_local", sexo);
			editor.commit();
		}
		// Preparando preferencia de tema do app
		String temaApp = sharedPreferences.getString(
				"opt_tema", null);
		// The theme defaults to "dia" only when no value has been saved yet.
		if (temaApp == null) {
			temaApp = "dia";
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("opt_tema", temaApp);
			editor.commit();
		}

	}

	/** Verifica se o GPS dever ser habilitado no sistema **/
	private void verificaGPSHabilitado() {
		// Verifica se o provedor GPS esta ativo
		final LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// If the check throws, isGPSEnabled keeps its previous value, which is false before the
		// first successful check.
		try {
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}

		// The dialog cannot be dismissed without opening the location settings. On return,
		// onRestart runs this check again, once.
		if (!isGPSEnabled) {
			// Opens location settings with request code 1; returning from there stops and restarts
			// this activity, so onRestart checks again.
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.msgGPSInativo))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(intent, 1);
								}
							}).setCancelable(false).show();
		} else {
			// Location is requested only when GPS is on; every fix goes through
			// setaNovaLocalizacao, which starts the places request.
			MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

				@Override
				public void gotLocation(Location locationAux) {
					location = locationAux;
					setaNovaLocalizacao();
				}
			};

			MyLocation myLocation = new MyLocation();

			myLocation.getLocation(this, locationResult);
		}
	}

	/**
	 * Does nothing when the fix is null, so no places request runs and the map keeps what it had.
	 */
	public void setaNovaLocalizacao() {
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();

			// Latitude and longitude are saved as decimal strings under "Lat" and "Long", each
			// with its own commit.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("Lat", String.valueOf(latitude));
			editor.commit();

			editor = sharedPreferences.edit();
			editor.putString("Long", String.valueOf(longitude));
			editor.commit();

			Log.i("GPS", String.valueOf(latitude) + "-"
					+ String.valueOf(longitude));

			// Coordinates go as strings so they can be placed in the URL path, for example "-23.5"
			// and "-46.6".
			listaLocaisMapTask = new ListaLocaisMapTask();
			listaLocaisMapTask.execute(String.valueOf(latitude),
					String.valueOf(longitude));
			
		}

	}

	@Override
	protected void onRestart() {
		// Android calls onRestart before onResume when a stopped activity returns; the flag set
		// here makes that onResume skip its own check.
		super.onRestart();
		verificaGPSHabilitado();
		isGPSVerificadoNoRestart = true;
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Drawer positions are zero-based and sections start at one, so position 0 shows section
		// 1.
		fragmentManager.beginTransaction()
				.replace(R.id.container,
						PlaceholderFragment.newInstance(position + 1)).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// One menu item with id 0, always shown in the action bar; onOptionsItemSelected opens the
		// top places screen for that id.
		MenuItem itemMenu = menu.add(Menu.NONE, 0, Menu.NONE,
				"Top Checkin");
		itemMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		itemMenu.setIcon(R.drawable.icone_locais);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ok = true;

		int id = item.getItemId();

		if (id == 0) {

			// Chamando Activity dos top locais
			Intent intent = new Intent(PrincipalActivity.this,
					TopLocaisActivity.class);

			startActivity(intent);

		} else {
			// Any other item, such as the drawer toggle, goes to the superclass, and its return
			// value is passed on.
			ok = super.onOptionsItemSelected(item);
		}

		return ok;
	}

	/**
	 * A placeholder fragment for the main content.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number is kept in the arguments Bundle, so it is restored along with the
			// fragment.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Fragments need a public no-argument constructor so the framework can recreate them.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the view to container
			// itself.
			View rootView = inflater.inflate(R.layout.fragment_principal,
					container, false);

			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			
		}
		
	}

	private void setUpMap() {
		// Moves the camera to the fix that started this draw, at zoom 15; it runs only after the
		// map fragment was found.
		if (mMap != null) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					location.getLatitude(), location.getLongitude()), 15));
		}
	}

	/**
	 * Asks the server for the user's current check-in. It returns the body on 200, "-1" for no
	 * connection, and "537" for any other status.
	 */
	public class IdentificaLocalCheckinTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Builds urlServico + "checkin/verificaCheckinUsuario/" + the user id; HttpUtils returns
		 * the status in retorno[0] and the body in retorno[1].
		 */
		@Override
		protected String doInBackground(String... params) {

			String[] retorno = null;
			String resultado = null;

			StringBuilder urlService = new StringBuilder();
			urlService
					.append(getResources().getString(R.string.urlServico)
							+ "checkin/verificaCheckinUsuario/" + params[0]);

			try {
				retorno = HttpUtils.acessServiceGet(urlService.toString(),
						PrincipalActivity.this.context);
				if (retorno[0].equals("200")) {
					Log.i("Log Perfil Checkin", retorno[1]);
					resultado = retorno[1];
				} else if (retorno[0].equals("-1")) {
					resultado = retorno[0];
				} else {
					resultado =	"537";
				}
			} catch (IOException e) {
				// retorno is still null when acessServiceGet itself threw, so the result falls
				// back to "-1".
				resultado = retorno != null ? retorno[0] : "-1";
			}

			return resultado;
		}

		@Override
		protected void onPostExecute(String result) {

			Gson gson = new Gson();

			// "-1" shows only a Toast; localCheckin and the button stay as they were.
			if (result.equals("-1")) {
						
				Toast.makeText(context, 
						getString(R.string.txt_sem_conexao), Toast.LENGTH_LONG).show();
				
			}else if (result.equals("537")) {
				
				new AlertDialog.Builder(PrincipalActivity.this)
				.setTitle("Onrange")
				.setMessage("Erro ao buscar local.")
				.setPositiveButton("OK", null).show();
				
				return;
			} else if (result.equals("538")) {
				new AlertDialog.Builder(PrincipalActivity.this)
				.setTitle("Onrange")
				.setMessage("Erro ao buscar quantidade de checkins.")
				.setPositiveButton("OK", null).show();
				
				return;
			} else{
				
				// Any other result is taken as a Local JSON body; the raw text is kept as well for
				// the onde_estou screen.
				localCheckin = gson.fromJson(result, Local.class);

				localCheckinJson = result;
				
				// The button is shown only for a place with a non-null id other than 0; otherwise
				// its visibility is left unchanged.
				if (localCheckin != null
						&& localCheckin.getId_local() != null
						&& !localCheckin.getId_local().equals(0L)) {
					final ImageButton imageButton = (ImageButton) findViewById(R.id.onde_estou);

					imageButton.setVisibility(View.VISIBLE);
				}
			
			}
		}
	}

	public class ListaLocaisMapTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			String[] retorno = null;
			String resultado = null;

			// The radius from preferences goes into the URL, so 20 at lat "-23.5" and long "-46.6"
			// gives "local/listaLocaisRange/-23.5/-46.6/20/checkin".
			int raio = sharedPreferences.getInt(
					"raio", 0);

			StringBuilder urlService = new StringBuilder();
			urlService.append(getResources().getString(R.string.urlServico)
					+ "local/listaLocaisRange/" + params[0] + "/" + params[1]
					+ "/" + raio + "/checkin");

			try {
				retorno = HttpUtils.acessServiceGet(urlService.toString(),
						PrincipalActivity.this.context);
				// Only 200 and 500 set a result; any other status leaves it null.
				if (retorno[0].equals("200")) {
					Log.i("Log Locais", retorno[1]);
					resultado = retorno[1];
				} else if (retorno[0].equals("500")) {
					resultado = retorno[0];
				}
			} catch (Exception e) {
				// Any exception, including in parsing or URL building, gives retorno[0] when a
				// response came back and "-1" when none did.
				resultado = retorno != null ? retorno[0] : "-1";
			}

			return resultado;
		}

		@Override
		protected void onPostExecute(String success) {

			// Replaces the activity's shared gson field; places below are parsed with it.
			gson = new Gson();

			// Without the map fragment, nothing is drawn and neither setUpMap nor the user marker
			// runs.
			if (PrincipalActivity.this.getSupportFragmentManager() != null
					&& PrincipalActivity.this.getSupportFragmentManager().findFragmentById(R.id.map) != null) {
								
				mMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map)).getMap();
				
				// Hides the map toolbar that appears when a marker is tapped.
				mMap.getUiSettings().setMapToolbarEnabled(false);
				
				// A null or "500" result means the service answered with a code other than 200.
				// Only a plain marker at the current position is drawn then.
				if (success == null || success.equals("500")) {
					
					mMap.addMarker(new MarkerOptions()
							.position(
									new LatLng(latitude, longitude))
							.title("Marker"));
				} else if (success.equals("-1")) {
					
					new AlertDialog.Builder(PrincipalActivity.this)
							.setTitle("Onrange")
							.setMessage(getString(R.string.txt_sem_conexao))
							.setPositiveButton("OK", null).show();
					
				} else {
					// Unwraps the array, so {"Locais":[{...}]} becomes [{...}]; the second replace
					// turns every "]}" into "]".
					String jsonFormatado = success.replace(
							"{\"Locais\":", "").replace("]}", "]");
					Log.i("Log", jsonFormatado);

					// Removendo marker de locais
					mMap.clear();
					// Marker ids from the previous draw are gone after clear(), so the id map and
					// the places start empty together with the map.
					mapaMarker = new HashMap<String, Long>();
					locais = new ArrayList<Local>();

					// Armazenando resultado no preferences
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// The unwrapped array is kept in preferences under "locais" for other screens
					// to read.
					editor.putString("locais", jsonFormatado);
					editor.commit();

					// Pegando o jsonarray retornado...
					JsonParser parser = new JsonParser();
					// The body must be a JSON array after unwrapping; anything else throws here.
					JsonArray array = parser.parse(jsonFormatado)
							.getAsJsonArray();

					// An empty list shows the no-place message and a check-in button; tapping it
					// opens FazerCheckinActivity and closes this screen.
					if (array.size() <= 0) {
						findViewById(R.id.viewMSGSemLocal).setVisibility(View.VISIBLE);
						findViewById(R.id.btnFazerCheckin).setVisibility(View.VISIBLE);
						
						((Button) findViewById(R.id.btnFazerCheckin)).setTransformationMethod(null);
						findViewById(R.id.btnFazerCheckin).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								Intent intent = new Intent(PrincipalActivity.this, 
										FazerCheckinActivity.class);
								
								startActivity(intent);
								PrincipalActivity.this.finish();
							}
						});
						findViewById(R.id.rltFazerCheckin).setVisibility(View.VISIBLE);
						
					} else {
						// With places, the no-place views are hidden again, which also undoes an
						// earlier empty draw.
						findViewById(R.id.viewMSGSemLocal).setVisibility(View.INVISIBLE);
						findViewById(R.id.btnFazerCheckin).setVisibility(View.INVISIBLE);
						findViewById(R.id.rltFazerCheckin).setVisibility(View.INVISIBLE);
						
					}

					BitmapDescriptor icone;
					for (int i = 0; i < array.size(); i++) {

						icone = null;

						// Each place is parsed, stored in locais, given a pin and drawn; its
						// latitude and longitude arrive as strings and go through
						// Double.parseDouble.
						Local local = gson.fromJson(array.get(i),
								Local.class);
						locais.add(local);

						icone = setaPinMapa(local);

						Marker mk = mMap.addMarker(new MarkerOptions().position(
								new LatLng(Double.parseDouble(local.getLatitude()),
										Double.parseDouble(local.getLongitude())))
								.title(local.getNome())
								.snippet(
										local.getQt_checkin() > 1l ? local.getQt_checkin() + " Pessoas" : local.getQt_checkin() + " Pessoa")
								.icon(icone));

						// Lets info-window clicks find the place id from the marker id.
						mapaMarker.put(mk.getId(), local.getId_local());

						// Set once per place, each call replacing the last; every listener reads
						// the shared mapaMarker and locais, so they all act alike.
						mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

							@Override
							public void onInfoWindowClick(Marker marker) {

								// The user's own marker maps to -1 and is skipped; any other
								// marker opens that place's profile.
								if (!"-1".equals(mapaMarker.get(marker.getId()).toString())) {
									// Abre perfil do local escolhido no marcador
									Long idLocal = mapaMarker.get(marker
											.getId());
									Log.i("LOG vai para perfil Local:",
											idLocal + "-" + marker.getTitle());

									Intent intent = new Intent(
											PrincipalActivity.this,
											PerfilLocalActivity.class);

									Bundle params = new Bundle();
									params.putString(
											"idLocal",
											idLocal.toString());
									
									// The destaque flag is found by matching the id in locais; 1
									// gives true, any other value false.
									for (Local local : locais) {
										if (local.getId_local().equals(idLocal)) {
											params.putBoolean(
													"local_destaque", 
													local.getDestaque() == 1 ? true : false);
										}
									}

									intent.putExtras(params);

									startActivity(intent);
								}
							} // fim onInfoWindowClick
						});
					}
				}

				// Runs in all three branches after the places are drawn, so the camera centres on
				// the user.
				setUpMap();
				
				// Adicionando marker na posicao atual do usuario
				Marker mk = mMap.addMarker(new MarkerOptions().position(
						new LatLng(latitude, longitude)));
				// -1 marks the user's position so onInfoWindowClick ignores it.
				mapaMarker.put(mk.getId(), -1l);
			}

		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Define o pin default do mapa de acordo com o local identificado
		 * */
		public BitmapDescriptor setaPinMapa(Local local) {

			// Four separate chains, one per tipo_local from 1 to 4; since a place has one type, at
			// most one chain matches and any other type returns null.
			BitmapDescriptor icone = null;

			// PINS ESPECIAIS DE LOCAIS COM AVALIACOES BALADA
			if (local.getTipo_local() == 1 && local.getQt_checkin() < 10 
					&& local.getDestaque() != 0) {
				// Count bands are below 10, 10 to 29, 30 to 49, 50 to 98, and 99 or more; a
				// nonzero destaque picks the star version of each.
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_balada_1_star);
			} else if (local.getTipo_local() == 1 && local.getQt_checkin() >= 10
					&& local.getQt_checkin() < 30 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_balada_2_star);
			} else if (local.getTipo_local() == 1 && local.getQt_checkin() >= 30
					&& local.getQt_checkin() < 50 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_balada_3_star);
			} else if (local.getTipo_local() == 1 && local.getQt_checkin() >= 50
					&& local.getQt_checkin() < 99 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_balada_4_star);
			} else if (local.getTipo_local() == 1 && local.getQt_checkin() >= 99 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_balada_5_star);
			// PINS DEFAULTS
			} else if (local.getTipo_local() == 1 && local.getQt_checkin() < 10
					&& local.getDestaque() == 0) {
				// Places with destaque 0 use the plain pins; for example tipo 1 with 12 check-ins
				// gives pin_balada_2.
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_balada_1);
			} else if (local.getTipo_local() == 1 && local.getQt_checkin() >= 10
					&& local.getQt_checkin() < 30 
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_balada_2);
			} else if (local.getTipo_local() == 1 && local.getQt_checkin() >= 30
					&& local.getQt_checkin() < 50 && local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_balada_3);
			} else if (local.getTipo_local() == 1 && local.getQt_checkin() >= 50
					&& local.getQt_checkin() < 99
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_balada_4);
			} else if (local.getTipo_local() == 1 && local.getQt_checkin() >= 99
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_balada_5);
			}

			// PINS ESPECIAIS DE LOCAIS COM AVALIACOES BAR
			if (local.getTipo_local() == 2 && local.getQt_checkin() < 10 
					&& local.getDestaque() != 0) {
				// Same bands for type 2; tipo 2 with 35 check-ins and destaque 1 gives
				// pin_bar_3_star.
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_bar_1_star);
			} else if (local.getTipo_local() == 2 && local.getQt_checkin() >= 10
					&& local.getQt_checkin() < 30 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_bar_2_star);
			} else if (local.getTipo_local() == 2 && local.getQt_checkin() >= 30
					&& local.getQt_checkin() < 50 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_bar_3_star);
			} else if (local.getTipo_local() == 2 && local.getQt_checkin() >= 50
					&& local.getQt_checkin() < 99 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_bar_4_star);
			} else if (local.getTipo_local() == 2 && local.getQt_checkin() >= 99 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_bar_5_star);
			} else if (local.getTipo_local() == 2 
					&& local.getQt_checkin() < 10
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_bar_1);
			} else if (local.getTipo_local() == 2 && local.getQt_checkin() >= 10 
					&& local.getQt_checkin() < 30 
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_bar_2);
			} else if (local.getTipo_local() == 2 
					&& local.getQt_checkin() >= 30
					&& local.getQt_checkin() < 50 
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_bar_3);
			} else if (local.getTipo_local() == 2 && local.getQt_checkin() >= 50
					&& local.getQt_checkin() < 99 
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_bar_4);
			} else if (local.getTipo_local() == 2 && local.getQt_checkin() >= 99
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_bar_5);
			}

			// PINS ESPECIAIS DE LOCAIS COM AVALIACOES FESTA
			if (local.getTipo_local() == 3 && local.getQt_checkin() < 10
					&& local.getDestaque() != 0) {
				// Type 3 uses the same bands; 98 check-ins still falls in band 4 and 99 moves to
				// band 5.
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_festa_1_star);
			} else if (local.getTipo_local() == 3 && local.getQt_checkin() >= 10
					&& local.getQt_checkin() < 30 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_festa_2_star);
			} else if (local.getTipo_local() == 3 && local.getQt_checkin() >= 30
					&& local.getQt_checkin() < 50 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_festa_3_star);
			} else if (local.getTipo_local() == 3 && local.getQt_checkin() >= 50
					&& local.getQt_checkin() < 99 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_festa_4_star);
			} else if (local.getTipo_local() == 3 && local.getQt_checkin() >= 99 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_festa_5_star);
			} else if (local.getTipo_local() == 3 && local.getQt_checkin() < 10 
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_festa_1);
			} else if (local.getTipo_local() == 3 && local.getQt_checkin() >= 10
					&& local.getQt_checkin() < 30 
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_festa_2);
			} else if (local.getTipo_local() == 3 && local.getQt_checkin() >= 30
					&& local.getQt_checkin() < 50 
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_festa_3);
			} else if (local.getTipo_local() == 3 && local.getQt_checkin() >= 50
					&& local.getQt_checkin() < 99 
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_festa_4);
			} else if (local.getTipo_local() == 3 && local.getQt_checkin() >= 99
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_festa_5);
			}

			// PINS ESPECIAIS DE LOCAIS COM AVALIACOES PUBLICOS
			if (local.getTipo_local() == 4 && local.getQt_checkin() < 10 
					&& local.getDestaque() != 0) {
				// Type 4 uses the same bands; a place with 0 check-ins falls in the below-10 band.
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_publicos_1_star);
			} else if (local.getTipo_local() == 4 && local.getQt_checkin() >= 10 
					&& local.getQt_checkin() < 30
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_publicos_2_star);
			} else if (local.getTipo_local() == 4 && local.getQt_checkin() >= 30 
					&& local.getQt_checkin() < 50 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_publicos_3_star);
			} else if (local.getTipo_local() == 4 && local.getQt_checkin() >= 50
					&& local.getQt_checkin() < 99 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_publicos_4_star);
			} else if (local.getTipo_local() == 4 && local.getQt_checkin() >= 99 
					&& local.getDestaque() != 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_publicos_5_star);
			} else if (local.getTipo_local() == 4 && local.getQt_checkin() < 10 
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_publicos_1);
			} else if (local.getTipo_local() == 4 && local.getQt_checkin() >= 10 
					&& local.getQt_checkin() < 30 
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_publicos_2);
			} else if (local.getTipo_local() == 4 && local.getQt_checkin() >= 30 
					&& local.getQt_checkin() < 50 
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_publicos_3);
			} else if (local.getTipo_local() == 4 && local.getQt_checkin() >= 50
					&& local.getQt_checkin() < 99 
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_publicos_4);
			} else if (local.getTipo_local() == 4 && local.getQt_checkin() >= 99
					&& local.getDestaque() == 0) {
				icone = BitmapDescriptorFactory.fromResource(R.drawable.pin_publicos_5);
			}

			return icone;
		}

	}

	public class NotificacaoPromoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String[] retorno = null;
			String resultado = null;

			StringBuilder urlService = new StringBuilder();
			// Builds urlServico + "promo/verificapromosnaolidos/" + the user id.
			urlService.append(getResources().getString(R.string.urlServico)
					+ "promo/verificapromosnaolidos/" + params[0]);

			try {

				retorno = HttpUtils.acessServiceGet(urlService.toString(),
						PrincipalActivity.this.context);

				// A 200 yields the body; any other status is returned as is, so onPostExecute
				// falls to the normal button.
				if (retorno[0].equals("200")) {
					resultado = retorno[1];
				} else if (retorno[0].equals("-1")) {
					resultado = retorno[0];
				} else {
					resultado =  retorno[0];
				}
			} catch (IOException e) {
				// Like the check-in task, a failure before any response gives "-1".
				resultado =  retorno != null ? retorno[0] : "-1";
			}

			return resultado;
		}

		@Override
		protected void onPostExecute(String result) {

			// "-1" opens a no-connection dialog and leaves the button background unchanged.
			if (result.equals("-1")) {
							
				new AlertDialog.Builder(PrincipalActivity.this)
				.setTitle("Onrange")
				.setMessage(getString(R.string.txt_sem_conexao))
				.setPositiveButton("OK", null).show();
				
			}else if (result.equals("{\"nao_lido\":\"1\"}")) {
				
				// Existe uma promo nao visualizada.
				ImageButton imageButton = (ImageButton) findViewById(R.id.onrange_club);
				// Highlighted only when the body is exactly {"nao_lido":"1"}; any other body, even
				// with extra spaces, gets the normal image.
				imageButton.setBackgroundResource(R.drawable.btn_onrangeclub2);
				
			} else {
				
				ImageButton imageButton = (ImageButton) findViewById(R.id.onrange_club);
				imageButton.setBackgroundResource(R.drawable.btn_onrange_club);
								
			}

		}
	}
}
