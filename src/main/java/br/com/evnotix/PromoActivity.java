/*
 * Lists the logged-in user's promotions and shows how many of them are unread. Each onResume runs
 * a new PromoTask with the user id taken from shared preferences. The task first fetches the list;
 * only if that returns 200 does it fetch the unread count, which it stores in qtdPromoNaoLido.
 * onPostExecute reads that field to build the label and then binds the list to PromoClubAdapter.
 */
package br.com.evnotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import br.com.evnotix.entidade.Promo;
import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;
import br.com.evnotix.layout.PromoClubAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PromoActivity extends GeralActivity {

	private ListView lista;
	private List<Promo> listaPromo;
	private PromoTask task;
	private Activity context;
	/**
	 * Written on the background thread and read in onPostExecute. If the count request fails with
	 * a code other than "-1", the previous value stays.
	 */
	private int qtdPromoNaoLido;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate has set the layout, so the view lookup finds the list.
		lista = (ListView) findViewById(R.id.listapromo);
		// A fresh task is built on every resume because an AsyncTask instance can be executed only
		// once.
		this.task = new PromoTask();
		restoreActionBar();

		SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
		String jsonUsr = sharedPreferences.getString("jsonUsuario", null);
		Gson gson = new Gson();
		Usuario usr = gson.fromJson(jsonUsr, Usuario.class);

		// A user must already be stored under "jsonUsuario" for its id to be read here.
		task.execute(usr.getId_usuario().toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo);
		context = this;

	}

	@Override
	public void onBackPressed() {
		// Back goes up to the parent screen.
		super.onSupportNavigateUp();
	}

	public class PromoTask extends AsyncTask<String, Void, String> {
		private ProgressDialog barraProgresso;

		Gson gson;

		@Override
		protected void onPreExecute() {
			barraProgresso = new ProgressDialog(PromoActivity.this);
			barraProgresso.setMessage(getString(R.string.msgload));
			barraProgresso.setCanceledOnTouchOutside(Boolean.FALSE);
			barraProgresso.setCancelable(Boolean.FALSE);
			barraProgresso.show();

			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String[] retorno = null;
			String[] retornoAux = null;
			StringBuilder urlService = new StringBuilder();
			urlService.append(getResources().getString(R.string.urlServico)
					+ "promo/listaPromosUsuario/" + params[0]);
			String status = null;
			try {
				retorno = HttpUtils.acessServiceGet(urlService.toString(),
						context);
				if (retorno[0].equals("200")) {
					Log.i("Log Promo", retorno[1]);

					// The count is requested only after the list request returned 200.
					retornoAux = HttpUtils.acessServiceGet(
							getResources().getString(R.string.urlServico)
									+ "promo/verificapromosnaolidos/"
									+ params[0], context);

					if (retornoAux[0].equals("200")) {
						Gson gson = new Gson();
						Promo obj = gson.fromJson(retornoAux[1], Promo.class);
						qtdPromoNaoLido = obj.getNao_lido();
					} else {
						// A "-1" from the count request aborts the whole task as no connection.
						// Other non-200 codes still show the list.
						if (retornoAux[0].equals("-1"))
							return retornoAux[0];
					}

					status = retorno[1];
				} else {
					// "-1" is passed through, and any other non-200 list code becomes "547".
					if (retorno[0].equals("-1"))
						status = retorno[0];
					else
						status = "547";
				}
			} catch (IOException e) {
				// either call failed to reach the service
				status = "-1";
			}
			return status;
		}

		@Override
		protected void onPostExecute(String success) {
			Gson gson = new Gson();
			if (success.equals("547")) {
				new AlertDialog.Builder(PromoActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.msgerrobuscapromos))
						.setPositiveButton("OK", null).show();

			} else if (success.equals("-1")) {
				new AlertDialog.Builder(PromoActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.txt_sem_conexao))
						.setPositiveButton("OK", null).show();
			} else {
				JsonParser parser = new JsonParser();
				JsonArray array = parser.parse(success).getAsJsonArray();
				listaPromo = new ArrayList<Promo>();
				for (int i = 0; i < array.size(); i++) {
					Promo promo = gson.fromJson(array.get(i), Promo.class);
					listaPromo.add(promo);
				}
				// Unread label: 0 shows the all-read text, 1 gives prefix + " 1 " + the singular
				// suffix, and 3 gives prefix + " 3 " + the plural suffix.
				if (qtdPromoNaoLido == 0)
					((TextView) findViewById(R.id.qtdpromonaolido))
							.setText(R.string.txt_promos_lidos);
				else
					if (qtdPromoNaoLido <= 1)
						((TextView) findViewById(R.id.qtdpromonaolido)).setText(getResources()
									.getString(R.string.txt_promo_nao_lido_1) + " "
									+ qtdPromoNaoLido + " "
									+ getResources().getString(R.string.txt_promo_nao_lido_singular));
					else
						((TextView) findViewById(R.id.qtdpromonaolido)).setText(getResources()
								.getString(R.string.txt_promo_nao_lido_1)
								+ " "
								+ qtdPromoNaoLido + " "
								+ getResources().getString(R.string.txt_promo_nao_lido_2));

				lista.setAdapter(new PromoClubAdapter(PromoActivity.this,
						listaPromo));
			}
			// Runs after every branch, so the progress dialog always closes.
			barraProgresso.dismiss();
		}

	}

}
