/*
 * Lists the places near the position stored in preferences so the user can pick one for a
 * check-in. On creation, a background task queries the service with the stored latitude and
 * longitude and a radius of 1. It then turns the JSON reply into Local objects shown through
 * LocalAdapter, with an extra entry for adding a new place at the end. The raw list is also
 * written to preferences under locais. Both back and up navigation return to the parent activity.
 */
package br.com.evnotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.widget.ListView;

import br.com.evnotix.entidade.Local;
import br.com.evnotix.http.HttpUtils;
import br.com.evnotix.layout.LocalAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class FazerCheckinActivity extends GeralActivity {

	private ListView listaLocais;
	private List<Local> locais;
	private SharedPreferences sharedPreferences;
	
	private Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fazer_checkin);
		
		context = this;

		restoreActionBar();
		listaLocais = (ListView) findViewById(R.id.listaLocais);

		sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
		// When no coordinates are stored, "0" is sent for each.
		String lat = sharedPreferences.getString("Lat","0");
		String longitude = sharedPreferences.getString("Long","0");
		int raio = 1;
		
		ListaLocaisMapTask task = new ListaLocaisMapTask();
		task.execute(lat,longitude,String.valueOf(raio));
		
	}

	@Override
	public void onBackPressed() {
		onSupportNavigateUp();
	}

	@Override
	public boolean onSupportNavigateUp() {

		Intent intent = NavUtils.getParentActivityIntent(this);
		NavUtils.navigateUpTo(this, intent);
		finish();
		return true;
	}

	public class ListaLocaisMapTask extends AsyncTask<String, Void, String> {

		Gson gson;
		private ProgressDialog barraProgresso;
		
		protected void onPreExecute() {
			barraProgresso = new ProgressDialog(FazerCheckinActivity.this);
			barraProgresso.setMessage(getString(R.string.msgload));
			barraProgresso.show();
			barraProgresso.setCanceledOnTouchOutside(Boolean.FALSE);
			barraProgresso.setCancelable(Boolean.FALSE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String[] retorno = null;
			// Builds a GET path of the form local/listaLocaisRange/lat/long/radius/distancia. For
			// example, 1.5, 2.5 and radius 1 give .../1.5/2.5/1/distancia.
			StringBuilder urlService = new StringBuilder();
			urlService.append(getResources().getString(R.string.urlServico)
					+ "local/listaLocaisRange/" + params[0] + "/" + params[1]
					+ "/" + params[2] + "/distancia");

			Log.i("Log", urlService.toString());
			try {
				retorno = HttpUtils.acessServiceGet(urlService.toString(),context);
				if (retorno[0].equals("200")) {
					Log.i("Log Locais", retorno[1]);
					return retorno[1];
				} else if (retorno[0].equals("500")) {
					return "500";
				} else if (retorno[0].equals("-1")) {
					return retorno[0];
				}

			} catch (Exception e) {

			}

			// any other status, or a failure, is an error without a message of its own
			return null;
		}

		@Override
		protected void onPostExecute(String success) {
			
			// The null check must come first, since the later branches call equals on the value.
			if(success == null){

				new AlertDialog.Builder(FazerCheckinActivity.this)
				.setTitle("Onrange")
				.setMessage(getString(R.string.msg_erro_nao_tratado))
				.setPositiveButton("OK",null)
				.show();
				
			} else if (success.equals("500")) {
				
				new AlertDialog.Builder(FazerCheckinActivity.this)
				.setTitle("Onrange")
				.setMessage("Nao existe checkin corrente para o usuário.")
				.setPositiveButton("OK",null)
				.show();
				
			} else if("-1".equals(success)) {
				
				new AlertDialog.Builder(FazerCheckinActivity.this)
				.setTitle("Onrange")
				.setMessage(getString(R.string.txt_sem_conexao))
				.setPositiveButton("OK",null)
				.show();
				
				barraProgresso.dismiss();
				
			} else {
				
				gson = new Gson();

				// Strips the wrapper object so only the array is left: {"Locais":[...]} becomes
				// [...], which the parser below reads as a JsonArray.
				String jsonFormatado = success.replace("{\"Locais\":", "");
				jsonFormatado = jsonFormatado.replace("]}", "]");
				Log.i("Log", jsonFormatado);

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("locais", jsonFormatado);
				editor.commit();

				JsonParser parser = new JsonParser();
				JsonArray list = parser.parse(jsonFormatado).getAsJsonArray();

				locais = new ArrayList<Local>();

				for (int loop = 0; loop < list.size(); loop++) {
					Local local = gson.fromJson(list.get(loop), Local.class);
					locais.add(local);
				}
				
				// A Local with only a name is appended last as the entry for adding a place. The
				// list saved in preferences above does not contain it.
				Local local = new Local();
				local.setNome("Adicionar novo local...");
				locais.add(local);

				listaLocais.setAdapter(new LocalAdapter(FazerCheckinActivity.this, locais));

			}
			  
			barraProgresso.dismiss();

		}
	}
}
