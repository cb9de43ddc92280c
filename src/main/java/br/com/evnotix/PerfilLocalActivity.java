/*
 * Shows the profile of one place: its name, a highlight star, a fixed map with a marker, how many
 * people are checked in there and whether it has a promotion. The user can check in to this place
 * or check out from it. onCreate reads the extras and the "MyPref" preferences and then calls
 * innit. innit picks the place from the cached "locais" list and starts CheckinPerfilLocalTask,
 * which asks the service where the user is checked in. That task settles local and flagCheck, then
 * starts PessoasNoLocalTask and trataMapaPerfilLocal, which in turn starts PromoNoLocalTask.
 * CheckinTask and CheckOutTask change the checkin state from the confirmation dialog.
 */
package br.com.evnotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.evnotix.entidade.Local;
import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

public class PerfilLocalActivity extends GeralActivity {

	/**
	 * Set in onCreate before innit runs; it is read for the user, the cached place list and the
	 * "opt_mostrar_no_local" filter.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Place shown on screen. It comes from the cached list when the extras carry idLocal;
	 * otherwise CheckinPerfilLocalTask fills it with the place of the user's current checkin.
	 */
	private Local local;
	/**
	 * This activity, passed to every HttpUtils call made by the inner tasks.
	 */
	private Activity context;
	private String idLocal;
	/**
	 * Boxed Boolean that is unboxed in trataMapaPerfilLocal, so it must be set from the extras or
	 * from the checkin data before that method runs.
	 */
	private Boolean localDestaque;
	private Bundle params;
	private String locaisJson;
	/**
	 * Starts true, so taps open the people list until PessoasNoLocalTask reports an empty place;
	 * after that it stays false for this instance.
	 */
	private boolean maisDeUmaPessoaLocal = true;
	/**
	 * Static, so the value outlives this instance and is seen by any later instance of this
	 * activity. True means the user is checked in here: the checkin icon shows checkout, and
	 * confirming runs CheckOutTask instead of CheckinTask.
	 */
	private static boolean flagCheck = true;
	/**
	 * Logged-in user, parsed from the "jsonUsuario" preference; its id is sent to every checkin
	 * call.
	 */
	private Usuario usr;
	private GoogleMap mMap;
	private String localCheckinJson;
	/**
	 * Rebuilt on every tap of the checkin icon, so its message always follows the current
	 * flagCheck.
	 */
	private AlertDialog.Builder builderCheckin;

	/**
	 * Must run after setContentView, because every view it looks up comes from
	 * activity_perfil_local. Without extras it loads no field and sets no task or listener.
	 */
	public void innit(Bundle savedInstanceState) {
		restoreActionBar();
		// On screens with density up to 1.5 the button gets a fixed 20px top margin.
		if (getResources().getDisplayMetrics().density <= 1.5f) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.botao)
					.getLayoutParams();
			lp.setMargins(0, 20,0,0);
			findViewById(R.id.botao)
					.setLayoutParams(lp);
		}
		Gson gson = new Gson();
		if (params != null) {
			localDestaque = params.getBoolean("local_destaque", false);
			if (localDestaque) { // verifica destaque
				// no layout.
				((ImageView) findViewById(R.id.imgDestaque))
						.setBackgroundResource(R.drawable.star);
				((ImageView) findViewById(R.id.imgDestaque))
						.setVisibility(ImageView.VISIBLE);
			} else
				((TextView) findViewById(R.id.nomeLocal)).setPadding(0, 0, 0, 0);

			// When idLocal is absent, local stays null and CheckinPerfilLocalTask later uses the
			// user's checkin place instead.
			idLocal = params.getString("idLocal", null);
			String jsonUsr = sharedPreferences.getString("jsonUsuario", null);

			if (idLocal != null) {
				locaisJson = sharedPreferences.getString("locais", null);

				JsonArray listaLocais = new JsonParser().parse(locaisJson)
						.getAsJsonArray();

				// Linear search by id; each entry is parsed with Gson until one matches, and the
				// loop stops there.
				for (int i = 0; i < listaLocais.size(); i++) {
					local = gson.fromJson(listaLocais.get(i), Local.class);

					if (local.getId_local().toString().equals(idLocal))
						break;
				}
			}

			usr = gson.fromJson(jsonUsr, Usuario.class);
			// Runs whether or not a place was found, because only this task sets the checkin icon,
			// flagCheck and the map.
			CheckinPerfilLocalTask task = new CheckinPerfilLocalTask();

			task.execute(usr.getId_usuario().toString());

			((RelativeLayout) findViewById(R.id.painel_quem))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// verifica se o local não está vazio.
							chamarPerfilLocalActivity();

						}
					});
			((Button) findViewById(R.id.btn_quem))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// verifica se o local não está vazio.
							chamarPerfilLocalActivity();

						}
					});

			((ImageView) findViewById(R.id.imgCheckin))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Cancelling is disabled, so the dialog closes only through SIM or
							// NÃO; NÃO does nothing.
							builderCheckin = new AlertDialog.Builder(
									PerfilLocalActivity.this)
									.setTitle("Onrange")

									.setCancelable(false)

									.setPositiveButton("SIM",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Reads flagCheck when SIM is pressed, not when the
													// dialog was built.
													if (!flagCheck) {
														CheckinTask task = new CheckinTask();
														task.execute(
																usr.getId_usuario()
																		.toString(),
																local.getId_local()
																		.toString());
													} else {

														CheckOutTask task = new CheckOutTask();
														task.execute(usr
																.getId_usuario()
																.toString());

													}

												}
											}).setNegativeButton("NÃO", null);

							// The message is the confirm-checkin or confirm-checkout text, then a
							// space, the place name and "?".
							if (!flagCheck) {
								builderCheckin
										.setMessage(getResources()
												.getString(
														R.string.confirma_checkin)
												+ " "
												+ local.getNome()
												+ "?");
							} else {
								builderCheckin
										.setMessage(getResources()
												.getString(
														R.string.confirma_checkout)
												+ " "
												+ local.getNome() + "?");
							}

							builderCheckin.show();

						}
					});

		}

	}

	/**
	 * Called only from CheckinPerfilLocalTask after local is settled. The star is styled again
	 * here because localDestaque may have just been taken from the checkin data. Latitude and
	 * longitude are strings and go through Double.parseDouble, so non-numeric values throw.
	 */
	public void trataMapaPerfilLocal() {
		if (localDestaque) { // verifica destaque
			// no layout.
			((ImageView) findViewById(R.id.imgDestaque))
					.setBackgroundResource(R.drawable.star);
			((ImageView) findViewById(R.id.imgDestaque))
					.setVisibility(ImageView.VISIBLE);
		} else
			((TextView) findViewById(R.id.nomeLocal)).setPadding(0, 0, 0, 0);

		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		// The marker and the camera both use the same point; zoom level 15 centres the view on the
		// place, and the map's controls and gestures are then turned off.
		mMap = mapFragment.getMap();

		mMap.addMarker(new MarkerOptions().position(new LatLng(Double
				.parseDouble(local.getLatitude()), Double.parseDouble(local
				.getLongitude()))).title(local.getNome()));
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double
				.parseDouble(local.getLatitude()), Double.parseDouble(local
				.getLongitude())), 15));
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setScrollGesturesEnabled(false);
		mMap.getUiSettings().setZoomGesturesEnabled(false);
		mMap.getUiSettings().setScrollGesturesEnabled(false);

		// Example: a 24-character name is drawn at size 20, while a 23-character name keeps the
		// size set in the layout.
		if (local.getNome().length() > 23)
			((TextView) findViewById(R.id.nomeLocal)).setTextSize(20);
		((TextView) findViewById(R.id.nomeLocal)).setText(local.getNome());

		PromoNoLocalTask promo = new PromoNoLocalTask();
		promo.execute(local.getId_local().toString());

	}

	/**
	 * Opens the list of people at this place and passes its id, name, highlight flag and the
	 * current flagCheck as "chk". It does nothing once PessoasNoLocalTask has found nobody there.
	 */
	private void chamarPerfilLocalActivity() {
		if (maisDeUmaPessoaLocal) {
			Intent intent = new Intent(this, PessoasNoLocalActivity.class);
			Bundle params = new Bundle();
			params.putString("idLocal", local.getId_local().toString());
			params.putString("namePlace", local.getNome());
			params.putBoolean("chk", flagCheck);
			params.putBoolean("local_destaque", localDestaque);

			intent.putExtras(params);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be loaded before innit, which reads "jsonUsuario" and "locais"
		// from them.
		this.sharedPreferences = this.getSharedPreferences("MyPref", MODE_PRIVATE);
		this.context = this;

		// Extras may be null, in which case innit skips all setup.
		if (params == null) {
			Intent intent = getIntent();
			params = intent.getExtras();

		}
		// The layout must be in place before innit calls findViewById.
		setContentView(R.layout.activity_perfil_local);

		innit(savedInstanceState);
	}

	@Override
	public void onBackPressed() {

		// Back always goes to the parent activity declared for this screen, not to whatever screen
		// came before.
		onSupportNavigateUp();
	}

	@Override
	public boolean onSupportNavigateUp() {
		Intent intent = NavUtils.getParentActivityIntent(PerfilLocalActivity.this);
		NavUtils.navigateUpTo(PerfilLocalActivity.this, intent);
		// finish also removes this screen in case navigateUpTo leaves it on the stack.
		finish();
		return true;
	}

	/**
	 * Checks the user out of the current place, showing a modal progress dialog until the result
	 * arrives.
	 */
	public class CheckOutTask extends AsyncTask<String, Void, String> {

		private ProgressDialog barraProgresso;
		Gson gson;

		protected void onPreExecute() {
			barraProgresso = new ProgressDialog(
					PerfilLocalActivity.this);
			barraProgresso.setMessage(getString(R.string.msgload));
			barraProgresso.setCanceledOnTouchOutside(false);
			barraProgresso.setCancelable(false);
			barraProgresso.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String[] retorno = null;
			String success = null;

			StringBuilder urlService = new StringBuilder();
			urlService.append(getResources().getString(R.string.urlServico));
			urlService.append("checkin/fazcheckout");

			try {
				Log.i("Log Checkout", "{\"id_usuario\":\"" + params[0] + "\"}");
				// PUT with a JSON body that holds only the user id; retorno[0] is the HTTP status
				// as text and retorno[1] the body.
				retorno = HttpUtils.acessServicePut(
						urlService.toString(),
						"{\"id_usuario\":\"" + params[0] + "\"}", context);
				if (retorno[0].equals("200"))
					Log.i("Log Checkout", retorno[1]);

			} catch (Exception e) {

			} finally {
				// When the call threw before returning anything, the finally block turns the
				// result into "-1", which shows the no-connection dialog.
				success = retorno != null ? retorno[0] : "-1";

			}
			return success;
		}

		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String success) {
			// Codes 532 to 536 and "-1" each get their own dialog. Any other status, 200 included,
			// counts as a successful checkout.
			if (success.equals("532")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao buscar checkins.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("-1")) {// Sem conexão com a internet

				// Mostra um alert avisando que ele não possui conexão.
				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.txt_sem_conexao))
						.setPositiveButton("OK", null).show();

			} else if (success.equals("533")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao fazer checkout.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("534")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(
								"Erro ao decrementar tabela de checkins correntes.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("535")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao expirar os likes do usuario.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("536")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Nao existe checkin corrente para o usuario.")
						.setPositiveButton("OK", null).show();
			} else {
				((ImageView) findViewById(R.id.imgCheckin))
						.setBackgroundResource(R.drawable.btn_checkin);
				// The user is now out, so the icon offers checkin; the status task then reloads
				// the state from the service.
				flagCheck = false;

				CheckinPerfilLocalTask task = new CheckinPerfilLocalTask();

				task.execute(usr.getId_usuario().toString());

			}

			// Runs on every branch, so the progress dialog never stays open.
			barraProgresso.dismiss();

		}
	}

	// ===============================================================
	public class CheckinPerfilLocalTask extends AsyncTask<String, Void, String> {

		private ProgressDialog barraProgresso;
		Gson gson;

		protected void onPreExecute() {
			barraProgresso = new ProgressDialog(
					PerfilLocalActivity.this);
			barraProgresso.setMessage(getString(R.string.msgload));
			barraProgresso.setCanceledOnTouchOutside(false);
			barraProgresso.setCancelable(false);
			barraProgresso.show();
			super.onPreExecute();
		}

		/**
		 * GET on the user's current checkin. A 200 returns the body JSON, "-1" passes through, and
		 * any other status becomes "537".
		 */
		@Override
		protected String doInBackground(String... params) {
			String[] retorno = null;
			String success = null;

			StringBuilder urlService = new StringBuilder();
			urlService.append(getResources().getString(R.string.urlServico));
			urlService.append("checkin/verificaCheckinUsuario/");
			urlService.append(params[0]);

			try {
				retorno = HttpUtils.acessServiceGet(urlService.toString(),
						context);
				if (retorno[0].equals("200")) {
					Log.i("Log Perfil Checkin", retorno[1]);
					success = retorno[1];
				} else {
					if (retorno[0].equals("-1"))
						success = retorno[0];
					else
						success = "537";
				}
			} catch (IOException e) {
				// After an IOException the result is the status if one was received, or null,
				// which shows the generic error dialog.
				success = retorno != null ? retorno[0] : null;
			}
			return success;
		}

		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String success) {
			Gson gson = new Gson();
			if (success == null) {
				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.msg_erro_nao_tratado))
						.setPositiveButton("OK", null).show();
			} else if (success.equals("537")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao buscar local.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("538")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao buscar quantidade de checkins.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("-1")) {// Sem conexão com a internet

				// Mostra um alert avisando que ele não possui conexão.
				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.txt_sem_conexao))
						.setPositiveButton("OK", null).show();

			} else {
				Local localCheckin;

				// In this branch the text is the body of a 200 response, parsed as the place of
				// the user's current checkin.
				localCheckin = gson.fromJson(success, Local.class);

				// No place came from the extras, so the user's checkin place is shown. Being
				// checked in there is a given, so the icon offers checkout.
				if (local == null || local.getId_local() == null)// se o local
					// não veio
					// no extras
					// então sera
					// usado
					// como o
					// local o
					// acessado
					// no
					// checkin
					// do
					// perfil
					// usuario.
					{
					// From here on idLocal and localDestaque also follow the checkin place, which
					// the people task and the map use.
					local = localCheckin;
					idLocal = local.getId_local().toString();
					// Example: a destaque of 1 gives true, and 0 or any other value gives false.
					localDestaque = (local.getDestaque() == 1) ? true : false;
					((ImageView) findViewById(R.id.imgCheckin))
							.setBackgroundResource(R.drawable.btn_checkout);
					flagCheck = true;
				} else { // foi enviado o local no extras a ser usado como
							// parametro, então devera ser comparado se o
							// checkin que o usuario esta feito na API do
							// protocolo é o mesmo do que enviado no extras.
					if (localCheckin.getId_local().equals(local.getId_local())) {
						((ImageView) findViewById(R.id.imgCheckin))
								.setBackgroundResource(R.drawable.btn_checkout);
						// Same id as the place shown, so the user is checked in here and may check
						// out.
						flagCheck = true;
					} else {
						((ImageView) findViewById(R.id.imgCheckin))
								.setBackgroundResource(R.drawable.btn_checkin);
						// Checked in elsewhere or not at all, so the icon offers a checkin to this
						// place.
						flagCheck = false;
					}
				}

				// The parameters are the place id, the gender filter from preferences ("MF" by
				// default) and the user id, in the order the URL expects.
				PessoasNoLocalTask pessoasNoLocalTask = new PessoasNoLocalTask();
				pessoasNoLocalTask.execute(idLocal, sharedPreferences
						.getString("opt_mostrar_no_local", "MF"), usr
						.getId_usuario().toString());
				// Runs only on this successful branch, so local is never null when the map code
				// reads it.
				trataMapaPerfilLocal();
			}

			// Dismissed on every branch, including the error dialogs.
			barraProgresso.dismiss();

		}
	}

	// ===============================================================

	public class PessoasNoLocalTask extends AsyncTask<String, Void, String> {
		Gson gson;

		protected void onPreExecute() {

			super.onPreExecute();

		}

		/**
		 * Builds the URL checkin/listaUsuariosCheckin/{id_local}/{filter}/{id_usuario}; any status
		 * other than 200 or "-1" becomes "531".
		 */
		@Override
		protected String doInBackground(String... params) {
			String[] retorno = null;
			String success = null;

			StringBuilder urlService = new StringBuilder();
			urlService.append(getResources().getString(R.string.urlServico));
			urlService.append("checkin/listaUsuariosCheckin/");
			urlService.append(params[0]);// id_local
			urlService.append("/");
			urlService.append(params[1]);// Sexo procurado
			urlService.append("/");
			urlService.append(params[2]);// id_usuario

			try {
				retorno = HttpUtils.acessServiceGet(urlService.toString(),
						context);
				if (retorno[0].equals("200")) {
					Log.i("Log Pessoas no Local", retorno[1]);
					success = retorno[1];
				} else {
					if (retorno[0].equals("-1"))
						success = retorno[0];
					else
						success = "531";
				}
			} catch (IOException e) {
				success = retorno != null ? retorno[0] : null;
			}
			return success;
		}

		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String success) {

			if (success == null) {
				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.msg_erro_nao_tratado))
						.setPositiveButton("OK", null).show();
			} else if (success.equals("531")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro na listagem de usuarios.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("-1")) {// Sem conexão com a internet

				// Mostra um alert avisando que ele não possui conexão.
				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.txt_sem_conexao))
						.setPositiveButton("OK", null).show();

			} else {

				JsonParser parser = new JsonParser();
				JsonArray array = parser.parse(success).getAsJsonArray();
				// Example: 0 entries gives the empty-place text, a hidden button and blocked
				// navigation; 1 gives "1 pessoa neste local"; 3 gives "3 pessoas neste local".
				if (array.size() == 0) {
					((TextView) findViewById(R.id.txtqtd))
							.setText(getResources().getString(
									R.string.txt_local_vazio));
					((Button) findViewById(R.id.btn_quem))
							.setVisibility(Button.INVISIBLE);
					// chamarPerfilLocalActivity then ignores taps on the panel.
					maisDeUmaPessoaLocal = false;
				} else if (array.size() == 1)
					((TextView) findViewById(R.id.txtqtd)).setText(array.size()
							+ " pessoa neste local");
				else if (array.size() > 0) {
					((TextView) findViewById(R.id.txtqtd)).setText(array.size()
							+ " pessoas neste local");
				}
			}

		}

	}

	/**
	 * Checks the user in at the place shown, sending the ids of the user and the place.
	 */
	public class CheckinTask extends AsyncTask<String, Void, String> {
		private ProgressDialog barraProgresso;
		Gson gson;

		protected void onPreExecute() {
			barraProgresso = new ProgressDialog(
					PerfilLocalActivity.this);
			barraProgresso.setMessage(getString(R.string.msgload));
			barraProgresso.setCanceledOnTouchOutside(false);
			barraProgresso.setCancelable(false);
			barraProgresso.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String[] retorno = null;
			// Stays "0" if the POST throws, so the last else shows "Erro ao fazer Checkin.
			// Erro:0".
			String success = "0";

			StringBuilder urlService = new StringBuilder();
			urlService
					.append(getResources().getString(R.string.urlServico));
			urlService.append("checkin/adicionacheckin");

			try {

				Log.i("Log", "{\"id_usuario\":\"" + params[0]
						+ "\",\"id_local\":\"" + params[1] + "\"}");

				// The JSON body is built by string concatenation with both ids quoted as strings.
				retorno = HttpUtils.acessServicePost(urlService.toString(),
						"{\"id_usuario\":\"" + params[0]
								+ "\",\"id_local\":\"" + params[1] + "\"}",
						context);

				if (retorno[0].equals("200"))
					Log.i("", retorno[1]);

				// Only the status code is kept; the body is logged only on 200.
				success = retorno[0];
			}

			catch (Exception e) {
				e.printStackTrace();

			}

			return success;
		}

		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String success) {
			// Codes 513 to 518 and "-1" have fixed messages; any other code other than 200 is
			// shown in the message of the last branch.
			if (success.equals("513")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao buscar checkins.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("-1")) {// Sem conexão com a internet

				// Mostra um alert avisando que ele não possui conexão.
				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.txt_sem_conexao))
						.setPositiveButton("OK", null).show();

			} else if (success.equals("514")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao fazer checkout pre-checkin.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("515")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(
								"Erro ao decrementar tabela de checkins correntes.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("516")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Checkin anterior em menos de 5 minutos.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("517")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao fazer checkin.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("518")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(
								"Erro ao incrementar tabela de checkins correntes.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("200")) {
				((ImageView) findViewById(R.id.imgCheckin))
						.setBackgroundResource(R.drawable.btn_checkout);
				// Set before leaving so that any later instance, which shares this static field,
				// starts in the checked-in state.
				flagCheck = true;

				// execute runs onPreExecute on this thread before it returns, so
				// task.barraProgresso already exists when it is dismissed below.
				CheckinPerfilLocalTask task = new CheckinPerfilLocalTask();

				task.execute(usr.getId_usuario().toString());

				// After a checkin the place goes to ConfirmaCheckinActivity with chk true, and
				// this screen is closed, so the refresh above neither shows nor touches it.
				task.barraProgresso.dismiss();
				task.cancel(false);
				Intent intent = new Intent(PerfilLocalActivity.this,
						ConfirmaCheckinActivity.class);

				// The confirmation screen gets the same keys that this screen reads from its own
				// extras, plus "chk".
				Bundle params = new Bundle();
				params.putString("idLocal", idLocal);
				params.putString("namePlace", local.getNome());
				params.putBoolean("local_destaque", localDestaque);
				params.putBoolean("chk", true);

				intent.putExtras(params);

				intent.putExtras(params);

				startActivity(intent);
				// This screen closes, but barraProgresso.dismiss below still runs after finish.
				finish();

			} else {
				// Example: a status of 500 shows "Erro ao fazer Checkin. Erro:500".
				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao fazer Checkin. Erro:" + success)
						.setPositiveButton("OK", null).show();

			}

			barraProgresso.dismiss();

		}
	}

	/**
	 * Runs without a progress dialog and only changes the promotion text under the map.
	 */
	private class PromoNoLocalTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {

			String[] retorno = null;
			String success = null;

			StringBuilder urlService = new StringBuilder();
			urlService.append(getResources().getString(R.string.urlServico));
			urlService.append("promo/verificapromolocal/");
			urlService.append(params[0]);

			try {
				retorno = HttpUtils.acessServiceGet(urlService.toString(),
						context);
				// A 200 returns the body JSON, "-1" passes through, and any other status becomes
				// "554".
				if (retorno[0].equals("200")) {
					Log.i("Log Pessoas no Local", retorno[1]);
					success = retorno[1];
				} else {
					if (retorno[0].equals("-1"))
						success = retorno[0];
					else
						success = "554";
				}
			} catch (IOException e) {
				success = retorno != null ? retorno[0] : null;
			}

			return success;
		}

		protected void onPostExecute(String success) {

			if (success == null) {
				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.msg_erro_nao_tratado))
						.setPositiveButton("OK", null).show();
			} else if (success.equals("554")) {

				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao verificar promo.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("-1")) {// Sem conexão com a internet

				// Mostra um alert avisando que ele não possui conexão.
				new AlertDialog.Builder(
						PerfilLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.txt_sem_conexao))
						.setPositiveButton("OK", null).show();

			} else {

				JsonParser parser = new JsonParser();
				JsonObject object = parser.parse(success).getAsJsonObject();
				JsonElement id = object.get("id_promo");
				// The body must be a JSON object with a numeric id_promo; 0 means no promotion,
				// and any other value shows the promotion text.
				if (id.getAsInt() == 0) {
					((TextView) findViewById(R.id.txtLocal))
							.setText(getResources().getString(
									R.string.txt_sem_promos));
				} else {
					((TextView) findViewById(R.id.txtLocal))
							.setText(getResources().getString(
									R.string.txt_promo_local));
				}
			}

		}
	}

}
