/*
 * Shows the places around the last saved location, fetched from the web service and listed in a
 * ListView. onCreate reads "Lat" and "Long" from the "MyPref" preferences, each "0" if missing,
 * and starts ListaTopLocaisTask with them. The task runs the GET in the background, then on the
 * main thread turns the reply into Local objects, saves the trimmed JSON under "locais" and sets a
 * TopLocalAdapter. The task and the activity share the context, sharedPreferences and
 * listaTopLocais fields.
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

import br.com.evnotix.entidade.Local;
import br.com.evnotix.http.HttpUtils;
import br.com.evnotix.layout.TopLocalAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class TopLocaisActivity
extends GeralActivity {	
	
	private Activity context; 
	private List<Local>topLocais;

	private ListView listaTopLocais;
	private SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.activity_top_locais);	

		sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
		String latitude = sharedPreferences.getString("Lat", "0");
		String longitude = sharedPreferences.getString("Long", "0");

		// The task starts before listaTopLocais is assigned below. This works because
		// onPostExecute is posted to the main thread and cannot run until onCreate has returned.
		new ListaTopLocaisTask().execute(latitude, longitude);

		restoreActionBar();
		
		listaTopLocais = (ListView) findViewById(R.id.topLocais);
		TextView empty = (TextView) findViewById(android.R.id.empty);
		listaTopLocais.setEmptyView(empty);
	}
	
	public class ListaTopLocaisTask extends AsyncTask<String, Void, String> {
		private ProgressDialog barraProgresso;
		private Gson gson;

		@Override
		protected void onPreExecute() {
			barraProgresso = new ProgressDialog(TopLocaisActivity.this);
			barraProgresso.setMessage(getString(R.string.msgload));
			barraProgresso.show();
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it on
			// every branch.
			barraProgresso.setCanceledOnTouchOutside(false);
			barraProgresso.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			int raio = 20;
			StringBuilder urlService = new StringBuilder();
			urlService.append(getResources().getString(R.string.urlServico) +"local/listaLocaisRange/"+params[0]+"/"+params[1]+"/"+raio+"/topcheckin");
			Log.i("Log", urlService.toString());			
			try {
				String[] retorno = HttpUtils.acessServiceGet(urlService.toString(), context);
				if(retorno[0].equals("200")){
					Log.i("Log Locais", retorno[1]);
					return retorno[1];
				}
				else if(retorno[0].equals("-1")){
					return retorno[0];
				}
				else if(retorno[0].equals("500")){
					return "500";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}		

		@Override
		protected void onPostExecute(String success) {
			gson = new Gson();
			// "-1" only opens the no-connection dialog; no adapter is set.
			if("-1".equals(success)){
				new AlertDialog.Builder(context)
						.setTitle("Onrange")
						.setMessage(getString(R.string.txt_sem_conexao))
						.setPositiveButton("OK", null).show();
				barraProgresso.dismiss();
			}
			else{
				topLocais = new ArrayList<Local>();
				// A null or "500" result still sets an adapter, with an empty list, so the empty
				// view is shown.
				if(success!=null && !success.equals("500")){
					// Strips the wrapper object so a bare array is left. For example,
					// {"Locais":[{...}]} becomes [{...}], which is both stored and parsed.
					String jsonFormatado = success.replace("{\"Locais\":", "").replace("]}", "]");
					Log.i("Log",jsonFormatado);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("locais", jsonFormatado);
					editor.commit();

					JsonParser parser = new JsonParser();
					JsonArray array = parser.parse(jsonFormatado).getAsJsonArray();
					for(int i=0; i < array.size(); i++){
						Local local = gson.fromJson(array.get(i), Local.class);
						topLocais.add(local);
					}					
				}
				listaTopLocais.setAdapter(new TopLocalAdapter(TopLocaisActivity.this, topLocais));
				barraProgresso.dismiss();				
			}
		}
	}
	@Override 
	public void onBackPressed() {
		// Back goes through the superclass's up navigation instead of the default back handling.
		super.onSupportNavigateUp();
	}
}
