/*
 * Shows the users currently checked in at one place in a grid, and lets the logged-in user check
 * in or out there. onCreate reads the user from shared preferences, and reads the place id, name
 * and check-in state from the intent extras. It then sets the button image, wires a confirmation
 * dialog and starts PessoasNoLocalTask. The field flagCheck is the state all parts share: the
 * dialog reads it to choose CheckinTask or CheckOutTask, and those tasks rewrite it. A successful
 * check-out reloads the grid, while a successful check-in opens ConfirmaCheckinActivity and closes
 * this screen.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;
import br.com.evnotix.layout.PessoasNoLocalAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PessoasNoLocalActivity extends GeralActivity {
	private GridView listaPessoas;
	private List<Usuario> listaPessoasLocal;
	private String idLocal;
	private Activity context;
	private Bundle params;
	private Usuario usuario;
	private SharedPreferences sharedPreferences;
	/**
	 * True while the user is checked in at this place. onCreate sets it from the "chk" extra, the
	 * tasks change it, and it is also passed to the grid adapter.
	 */
	private boolean flagCheck = true;
	private AlertDialog.Builder builderCheckin;
	private Boolean localDestaque;
	/**
	 * Filter sent as the second path segment of the listing request; it defaults to "MF" when the
	 * preference was never set.
	 */
	private String sexoPessoasMostrarNoLocal;
	private String nomeLocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pessoas_no_local);
		// A user must already have been stored as JSON under "jsonUsuario", because each task
		// later reads its id from usuario.
		sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
		String jsonUsuario = sharedPreferences.getString("jsonUsuario", null);
		usuario = new Gson().fromJson(jsonUsuario, Usuario.class);
		context = this;

		listaPessoas = (GridView) this
				.findViewById(R.id.grid_pessoas_no_local);

		restoreActionBar();
		// The extras must carry "idLocal" and "namePlace". The name's length is read directly, and
		// idLocal is later parsed as an int.
		params = getIntent().getExtras();
		idLocal = params.getString("idLocal");
		nomeLocal = params.getString("namePlace");
		this.localDestaque = params.getBoolean("local_destaque",
				false);
		// Absent "chk" reads as false, so the screen starts in the not-checked-in state.
		boolean flagCheckin = params.getBoolean("chk");
		sexoPessoasMostrarNoLocal = sharedPreferences.getString(
				"opt_mostrar_no_local", "MF");
		if (flagCheckin) {
			((ImageButton) this.findViewById(R.id.checkin_btn))
					.setBackgroundResource(R.drawable.btn_checkout_quadrado);
			this.flagCheck = true;
		} else {
			((ImageButton) this.findViewById(R.id.checkin_btn))
					.setBackgroundResource(R.drawable.btn_checkin_quadrado);
			this.flagCheck = false;
		}

		((TextView) this.findViewById(R.id.nome_local)).setText(params
				.getString("namePlace"));
		// Names longer than 15 characters, e.g. 16, drop the title to text size 19.
		if (params.getString("namePlace").length() > 15)
			((TextView) this.findViewById(R.id.nome_local)).setTextSize(19);

		((ImageButton) this.findViewById(R.id.checkin_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builderCheckin = new AlertDialog.Builder(
								PessoasNoLocalActivity.this)
								.setTitle("Onrange")
								.setCancelable(Boolean.FALSE)
								.setPositiveButton(
										"SIM",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Not checked in: post a check-in with user id and
												// place id. Checked in: check out, which sends only
												// the user id, so the request names no place.
												if (flagCheck == false) {
													CheckinTask task = new CheckinTask();
													task.execute(
															usuario.getId_usuario()
																	.toString(),
															idLocal);
												} else {
													CheckOutTask task = new CheckOutTask();
													task.execute(usuario
															.getId_usuario()
															.toString());
												}
											}
										}).setNegativeButton("NÃO", null);
						// The message is chosen at click time, so it follows flagCheck as left by
						// any earlier task.
						if (flagCheck == false)
							builderCheckin.setMessage(getResources().getString(
									R.string.confirma_checkin)
									+ " "
									+ nomeLocal + "?");
						else
							builderCheckin.setMessage(getResources().getString(
									R.string.confirma_checkout)
									+ " "
									+ nomeLocal + "?");

						builderCheckin.show();
					}
				});

		// Initial load; the request path becomes idLocal/filter/userId, e.g.
		// ".../listaUsuariosCheckin/12/MF/34".
		PessoasNoLocalTask task = new PessoasNoLocalTask();
		task.execute(idLocal, sexoPessoasMostrarNoLocal, usuario
				.getId_usuario().toString());

	}

	@Override
	public void onBackPressed() {
		// Back does the same as up, so the parent always receives the place extras.
		onSupportNavigateUp();
	}

	@Override
	public boolean onSupportNavigateUp() {
		Intent intent = NavUtils.getParentActivityIntent(this);
		Bundle params = new Bundle();
		// The parent gets idLocal and local_destaque back, so it can show the same place again.
		params.putString("idLocal", idLocal);
		params.putBoolean("local_destaque", localDestaque);
		intent.putExtras(params);
		NavUtils.navigateUpTo(this, intent);
		finish();
		return true;
	}

	/**
	 * Returns either the raw JSON body or a status string. onPostExecute tells them apart only by
	 * the values "531" and "-1", so any other string is parsed as a JSON array.
	 */
	public class PessoasNoLocalTask extends AsyncTask<String, Void, String> {
		Gson gson;

		@Override
		protected String doInBackground(String... params) {
			String[] retorno = null;
			StringBuilder urlService = new StringBuilder();
			urlService.append(
					getResources().getString(R.string.urlServico)
							+ "checkin/listaUsuariosCheckin/").append(
					params[0] + "/");
			urlService.append(params[1] + "/");
			urlService.append(params[2]);
			String status;
			try {
				retorno = HttpUtils.acessServiceGet(urlService.toString(),
						context);
				// retorno[0] holds the status code as text and retorno[1] holds the response body.
				if (retorno[0].equals("200")) {
					Log.i("Log Pessoas no Local", retorno[1]);
					status = retorno[1];
				} else {
					// "-1" is passed through as the no-connection marker, and every other non-200
					// code collapses to "531". For example, 404 becomes "531".
					if (retorno[0].equals("-1"))
						status = retorno[0];
					else
						status = "531";
				}
			} catch (IOException e) {
				// retorno is still null when acessServiceGet itself throws, so this normally
				// yields "-1".
				status = retorno != null ? retorno[0] : "-1";
			}
			return status;
		}

		@Override
		protected void onPostExecute(String success) {
			Gson gson = new Gson();
			if (success.equals("531")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro na listagem de usuarios.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("-1")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.txt_sem_conexao))
						.setPositiveButton("OK", null).show();
			} else {
				JsonParser parser = new JsonParser();
				// Each element of the body array is mapped to a Usuario with Gson.
				JsonArray array = parser.parse(success).getAsJsonArray();
				listaPessoasLocal = new ArrayList<Usuario>();
				for (int i = 0; i < array.size(); i++) {
					Usuario usr = gson.fromJson(array.get(i), Usuario.class);
					listaPessoasLocal.add(usr);
				}
				// A new adapter is set on every load, carrying the current flagCheck. After a
				// check-out reload it therefore sees false.
				listaPessoas
						.setAdapter(new PessoasNoLocalAdapter(
								PessoasNoLocalActivity.this,
								listaPessoasLocal,
								flagCheck,
								Integer.parseInt(idLocal),
								usuario, nomeLocal));
				// Label by count: 0 shows the empty-place text, 1 shows "1 pessoa neste local",
				// and 3 shows "3 pessoas neste local".
				if (listaPessoasLocal.size() == 0) {
					((TextView) PessoasNoLocalActivity.this
							.findViewById(R.id.qtd_pessoas)).setText(getResources().getString(R.string.txt_local_vazio));
				} else if (listaPessoasLocal.size() == 1) {
					((TextView) PessoasNoLocalActivity.this
							.findViewById(R.id.qtd_pessoas))
							.setText(listaPessoasLocal.size()
									+ " pessoa neste local");
				} else if (listaPessoasLocal.size() > 0) {
					((TextView) PessoasNoLocalActivity.this
							.findViewById(R.id.qtd_pessoas))
							.setText(listaPessoasLocal.size()
									+ " pessoas neste local");
				}
			}

		}

	}

	/**
	 * Shows a blocking progress dialog, sends a PUT to end the user's current check-in, and maps
	 * the returned status code to a message. Codes 532–536 and "-1" show errors. Any other code,
	 * including 200, is treated as success.
	 */
	public class CheckOutTask extends AsyncTask<String, Void, String> {
		private ProgressDialog barraProgresso;

		Gson gson;

		@Override
		protected void onPreExecute() {
			barraProgresso = new ProgressDialog(PessoasNoLocalActivity.this);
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
			urlService.append(getResources().getString(R.string.urlServico)
					+ "checkin/fazcheckout");
			String status;
			try {
				Log.i("Log Checkout", "{\"id_usuario\":\"" + params[0] + "\""
						+ "}");
				// Body built by string concatenation, e.g. user 34 gives {"id_usuario":"34"}.
				retorno = HttpUtils.acessServicePut(urlService.toString(),
						"{\"id_usuario\":\"" + params[0] + "\"" + "}", context);
				if (retorno[0].equals("200")) {
					Log.i("Log Checkout", retorno[1]);
				}
				// The raw code is returned whether or not it is 200, so onPostExecute does all the
				// classification.
				status = retorno[0];
			} catch (Exception e) {
				// Catches any exception: the code from a response already received is kept,
				// otherwise "-1" is used.
				status = retorno != null ? retorno[0] : "-1";
			}
			return status;
		}

		@Override
		protected void onPostExecute(String success) {
			if (success.equals("532")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao buscar checkins.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("-1")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.txt_sem_conexao))
						.setPositiveButton("OK", null).show();
			} else if (success.equals("533")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao fazer checkout.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("534")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(
								"Erro ao decrementar tabela de checkins correntes.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("535")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao expirar os likes do usuario.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("536")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(
								"Nao existe checkin corrente para o usuario.")
						.setPositiveButton("OK", null).show();
			} else {
				((ImageButton) PessoasNoLocalActivity.this
						.findViewById(R.id.checkin_btn))
						.setBackgroundResource(R.drawable.btn_checkin_quadrado);
				// After a check-out the button switches back to check-in and the grid is reloaded.
				PessoasNoLocalActivity.this.flagCheck = false;
				PessoasNoLocalTask task = new PessoasNoLocalTask();
				task.execute(idLocal, sexoPessoasMostrarNoLocal, usuario
						.getId_usuario().toString());
			}
			// Runs after every branch, so the progress dialog always closes.
			barraProgresso.dismiss();
		}

	}

	/**
	 * Shows a blocking progress dialog and posts a check-in for the user at this place. Codes
	 * 513–518 and "-1" have their own messages, and any other code except 200 shows a generic
	 * error that includes the code.
	 */
	public class CheckinTask extends AsyncTask<String, Void, String> {
		private ProgressDialog barraProgresso;

		Gson gson;

		@Override
		protected void onPreExecute() {
			barraProgresso = new ProgressDialog(PessoasNoLocalActivity.this);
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
			urlService.append(getResources().getString(R.string.urlServico)
					+ "checkin/adicionacheckin");
			String status;
			try {
				Log.i("Log", "{\"id_usuario\":\"" + params[0] + "\","
						+ "\"id_local\":\"" + params[1] + "\"" + "}");
				// Body built by concatenation, e.g. user 34 at place 12 gives
				// {"id_usuario":"34","id_local":"12"}.
				retorno = HttpUtils.acessServicePost(urlService.toString(),
						"{\"id_usuario\":\"" + params[0] + "\","
								+ "\"id_local\":\"" + params[1] + "\"" + "}",
						context);
				if (retorno[0].equals("200")) {
					Log.i("", retorno[1]);
				}
				status = retorno[0];
			} catch (Exception e) {
				status = retorno != null ? retorno[0] : "-1";
			}
			return status;
		}

		@Override
		protected void onPostExecute(String success) {
			if (success.equals("513")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao buscar checkins.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("-1")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.txt_sem_conexao))
						.setPositiveButton("OK", null).show();
			} else if (success.equals("514")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao fazer checkout pre-checkin.")
						.setPositiveButton("OK", null).show();

			} else if (success.equals("515")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(
								"Erro ao decrementar tabela de checkins correntes.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("516")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Checkin anterior em menos de 5 minutos.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("517")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao fazer checkin.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("518")) {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage(
								"Erro ao incrementar tabela de checkins correntes.")
						.setPositiveButton("OK", null).show();
			} else if (success.equals("200")) {
				((ImageButton) PessoasNoLocalActivity.this
						.findViewById(R.id.checkin_btn))
						.setBackgroundResource(R.drawable.btn_checkout_quadrado);
				// On success the state flips to checked in before moving on to the confirmation
				// screen.
				PessoasNoLocalActivity.this.flagCheck = true;

				Intent intent = new Intent(PessoasNoLocalActivity.this,
						ConfirmaCheckinActivity.class);
				Bundle params = new Bundle();
				params.putString("namePlace", nomeLocal);
				params.putString("idLocal", idLocal);
				params.putString("namePlace", nomeLocal);
				params.putBoolean("local_destaque", localDestaque);
				// "chk" true tells the next screen that the user is now checked in here.
				params.putBoolean("chk", true);
				intent.putExtras(params);
				startActivity(intent);
				// Finishing removes this screen, so back from the confirmation screen does not
				// return to it.
				finish();
			} else {
				new AlertDialog.Builder(PessoasNoLocalActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao fazer Checkin. Erro:" + success)
						.setPositiveButton("OK", null).show();
			}
			// Reached in every branch, including success, so the dialog is dismissed before the
			// activity ends.
			barraProgresso.dismiss();
		}
	}

}
