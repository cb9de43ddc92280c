/*
 * Shows one promotion's details from the extras of the starting intent. Place name, title,
 * description and code are copied straight into their TextViews. The validity line is built from
 * two localized strings and two dates, each passed through the inherited dateFormatter.
 */
package br.com.evnotix;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class VisualizaPromoActivity extends GeralActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_visualiza_promo);
		
		restoreActionBar();
		
		Intent intent = getIntent();
		// getExtras can return null, and the getString calls below need a bundle, so the starting
		// intent must carry extras.
		Bundle params = intent.getExtras();
		
		String dtInicio =  dateFormatter(params.getString("dataInicialPromo"));
		String dtFim =  dateFormatter(params.getString("dataFinalPromo"));
		
		// The text is txt_validade_promo_1, start date, txt_validade_promo_2 and end date, with
		// single spaces between them.
		StringBuilder dataString = new StringBuilder();		
		dataString.append(getResources().getString(R.string.txt_validade_promo_1));
		dataString.append(" ");
		dataString.append(dtInicio);
		dataString.append(" ");
		dataString.append(getResources().getString(R.string.txt_validade_promo_2));
		dataString.append(" ");
		dataString.append(dtFim);		
		
		String validadePromo = dataString.toString();
		
		String codigoPromo = params.getString("codigoPromo");
		
		
		TextView nomeLocal = (TextView) findViewById(R.id.nome_local);
		TextView validade = (TextView) findViewById(R.id.validade_promo);
		TextView titulo = (TextView) findViewById(R.id.titulo_promo);
		TextView descricao = (TextView) findViewById(R.id.descricao_promo);
		TextView referencia = (TextView) findViewById(R.id.referencia_promo);
		
		nomeLocal.setText(params.getString("nomeLocalPromo"));
		validade.setText(validadePromo);		
		titulo.setText(params.getString("nomePromo"));
		descricao.setText(params.getString("descricaoPromo"));
		referencia.setText(codigoPromo);
	}
	
	@Override 
	public void onBackPressed() {
		super.onSupportNavigateUp();
	}
}
