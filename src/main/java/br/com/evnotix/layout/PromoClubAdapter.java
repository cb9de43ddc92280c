/*
 * Lists promo codes with the place name, a reformatted date and a description, and shows unseen
 * promos in bold. A tap opens VisualizaPromoActivity with the promo's fields. For an unseen promo,
 * the tap also starts a background task that marks it seen on the server with a PUT carrying the
 * promo code id. A promo counts as unseen when dt_visualizacao is null or the literal text "null".
 * The task changes nothing in the list, so the row stays bold and a second tap sends the request
 * again until the list is reloaded.
 */
package br.com.evnotix.layout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.evnotix.R;
import br.com.evnotix.VisualizaPromoActivity;
import br.com.evnotix.entidade.Promo;
import br.com.evnotix.http.HttpUtils;

import com.google.gson.Gson;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PromoClubAdapter extends BaseAdapter {
	
	private List<Promo> listaPromos;
	private static LayoutInflater inflater = null;
	private Context context;
	/**
	 * Replaced on every call to dateFormatter, first with the input pattern and then with the
	 * output pattern, so no state carries between calls.
	 */
	private SimpleDateFormat dateFormatter;
	
	public PromoClubAdapter(Context home, List<Promo> listaPromos) {
		this.listaPromos = listaPromos; 
		context = home;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {				
		return listaPromos.size();
	}

	@Override
	public Object getItem(int position) {
		return listaPromos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflated with a null parent, so the layout params of the row's root are not resolved
		// against the list.
		View rowView = inflater.inflate(R.layout.adapter_promo, null);
		TextView txtNomeLocal = (TextView) rowView.findViewById(R.id.txtnomelocal);
		txtNomeLocal.setText(listaPromos.get(position).getLocal());		
		
		TextView txtData = (TextView) rowView.findViewById(R.id.txtdata);
		txtData.setText(dateFormatter(listaPromos.get(position).getDt_usuario()));
		
		TextView txtDescricao = (TextView) rowView.findViewById(R.id.txtdescricao);
		txtDescricao.setText(listaPromos.get(position).getDescricao());
		
		// Verifica se o código promocional foi visualizado, caso não foi, demonstra o nome do local e a descrição em negrito
		if(listaPromos.get(position).getDt_visualizacao() == null || listaPromos.get(position).getDt_visualizacao().equals("null")) {
			// Both null and the four-letter string "null" count as not viewed. The same test
			// decides whether the tap marks the promo as seen.
			txtNomeLocal.setTypeface(null, Typeface.BOLD);
			txtDescricao.setTypeface(null, Typeface.BOLD);
		}
		
		RelativeLayout containerPromo = (RelativeLayout) rowView.findViewById(R.id.container_promo);			
		containerPromo.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View view) {
				
				String nomeLocal = listaPromos.get(position).getLocal();
				String nomePromo = listaPromos.get(position).getNome(); 
				String descricao = listaPromos.get(position).getDescricao();
				String dt_inicio = listaPromos.get(position).getDt_inicio();
				String dt_fim = listaPromos.get(position).getDt_fim();
				String codigo_promo = listaPromos.get(position).getCodigo_promo();
				
				Intent intent = new Intent(context, VisualizaPromoActivity.class);

				Bundle parametros = new Bundle();
				// These keys must match the ones VisualizaPromoActivity reads. Renaming one here
				// needs the same change on the reading side.
				parametros.putString("nomeLocalPromo", nomeLocal);
				parametros.putString("nomePromo", nomePromo); 
				parametros.putString("descricaoPromo", descricao);
				parametros.putString("dataInicialPromo", dt_inicio);
				parametros.putString("dataFinalPromo", dt_fim);
				parametros.putString("codigoPromo", codigo_promo);
				intent.putExtras(parametros);
				// The activity is started before the mark task is queued, and the task's outcome
				// does not affect the screen that opens.
				context.startActivity(intent);
				
				// Caso a data de visualização do código promocional seja nula, marca-o como visualizado
				if(listaPromos.get(position).getDt_visualizacao() == null || listaPromos.get(position).getDt_visualizacao().equals("null")) {
					// A new task object is needed on each tap, because an AsyncTask instance can
					// be executed only once.
					TaskMarcaPromoLido task = new TaskMarcaPromoLido();
					task.execute(listaPromos.get(position).getId_codigo_promo().toString());
				}
			}
		});	
		return rowView;
	}
	
	@SuppressLint("SimpleDateFormat")
	protected String dateFormatter(String dateAux) {
		
		// Parses yyyy-MM-dd HH:mm:ss and reformats as dd/MM/yyyy, dropping the time. Null or empty
		// input returns an empty string. Text that fails to parse is returned unchanged, because
		// dateAux is replaced only after a successful parse.
		dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		Date date;
        try {
			if (dateAux != null && dateAux.length() > 0) {				
				date = dateFormatter.parse(dateAux);
				dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
				dateAux = dateFormatter.format(date);
			} else {
				dateAux = "";
			}
		} catch (ParseException e) {			
			e.printStackTrace();		
		}
		return dateAux;
	}
	
	/**
	 * A non-static inner class, so it reads the adapter's context for the URL resource, the HTTP
	 * call and the dialog.
	 */
	public class TaskMarcaPromoLido extends AsyncTask<String, Void, String> {
		Gson gson;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			StringBuilder urlServico;
			String statusConexao = "", statusJson = "";
			String sucesso = null;

			urlServico = new StringBuilder();
			// The endpoint is the urlServico string resource followed by
			// promo/marcapromovisualizado.
			urlServico.append(context.getResources().getString(R.string.urlServico) + "promo/marcapromovisualizado");

			try {
				Log.i("Log apaga promo", "{\"id_codigo_promo\":\"" + params[0] +  "\"}");
				// The body is one JSON field built by concatenation; for id 42 it is
				// {"id_codigo_promo":"42"}. Element 0 of the result is the status and element 1 is
				// the response text.
				String[] vetRetorno = HttpUtils.acessServicePut(urlServico.toString(), "{\"id_codigo_promo\":\"" + 
															params[0] + "\"}", context);
				// The outcome is reduced to one string: the response text on "200", "-1" passed
				// through as is, and the fixed "548" for any other status.
				statusConexao = vetRetorno[0];
				statusJson = vetRetorno[1];
				/* 200: OK 
			 	   -1: Servidor indisponível */
				if (statusConexao.equals("200")) {
					Log.i("Log marca promo visualizado", statusJson);
					sucesso = statusJson;
				} else if (statusConexao.equals("-1")) {
					sucesso = statusConexao;
				} else {
					sucesso = "548";
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			// Stays null when a URISyntaxException is caught, since no branch above assigns it in
			// that case.
			return sucesso;
		}

		@Override
		protected void onPostExecute(String sucesso) {

			// === ERROS GLOBAIS === //
			if (sucesso.equals("-1")) {
				// Only "-1" produces feedback. A 200 response body or "548" finishes without any
				// message.
				new AlertDialog.Builder(context)
			    .setTitle("Onrange")
			    .setMessage(context.getString(R.string.txt_sem_conexao))
			    .setPositiveButton("OK", null)
			    .show();
			}
		}// onPostExecute()

		@Override
		protected void onCancelled() {
		}
	}
}
