/*
 * Shows places as rows, each with a coloured side bar chosen by place type, a name and a highlight
 * marker. Taps lead either to creating a place or to a place's profile. An entry whose id_local is
 * null acts as the "create a place" button: it is drawn grey with extra vertical padding and opens
 * CriaLocalActivity. Every other entry opens PerfilLocalActivity, passing the place id and whether
 * the place is highlighted.
 */
package br.com.evnotix.layout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.evnotix.CriaLocalActivity;
import br.com.evnotix.PerfilLocalActivity;
import br.com.evnotix.R;
import br.com.evnotix.entidade.Local;

import java.util.List;

public class LocalAdapter extends BaseAdapter {
	
	private List<Local> listaLocal;
	private static LayoutInflater inflater = null;
	private Context context;	
	
	public LocalAdapter(Context home, List<Local> listaLocalAux) {
		listaLocal = listaLocalAux;
		context = home;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {				
		return listaLocal.size();
	}

	@Override
	public Object getItem(int position) {
		return listaLocal.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflated without a parent, so the layout params of the row's root are not resolved
		// against the list.
		View rowView = inflater.inflate(R.layout.adapter_locais, null);
		selecionaCorBarra(position, rowView);
		
		TextView id = (TextView) rowView.findViewById(R.id.idNomeLocal);
		
		// Caso o botão seja igual ao "Crie um local," precisa deixar em cor cinza, e mudar o padding.
		if(listaLocal.get(position).getId_local() == null) {
			// setPadding takes pixels. Top and bottom become 45, right becomes 0, and the left
			// padding keeps its current value.
			id.setPadding(id.getPaddingLeft(), 45, 0, 45);
			id.setTextColor(rowView.getResources().getColor(R.color.cinza_novo_local));
		}
		id.setText(listaLocal.get(position).getNome());		
		
		// Only a destaque value of exactly 1 counts as highlighted. Any other value leaves the
		// marker as the layout defines it.
		if(listaLocal.get(position).getDestaque() == 1) {
			View destaque = rowView.findViewById(R.id.localDestaque);
			destaque.setVisibility(View.VISIBLE);
		}
		
		RelativeLayout locais = (RelativeLayout) rowView.findViewById(R.id.locais);
		locais.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						if(listaLocal.get(position).getId_local() == null) { // Caso o botão seja igual ao "Crie um local"
							Intent i = new Intent(context, CriaLocalActivity.class);
							context.startActivity(i);
						} else {
							Intent i = new Intent(context, PerfilLocalActivity.class);
							Bundle parametros = new Bundle();
							// This branch runs only when getId_local() is non-null, so toString is
							// reached only for real places.
							parametros.putString("idLocal", listaLocal.get(position).getId_local().toString());
							// Uses the same rule as the row marker: 1 maps to true, and any other
							// value maps to false.
							parametros.putBoolean("local_destaque", (listaLocal.get(position).getDestaque() == 1 ? true : false));
							i.putExtras(parametros);
							context.startActivity(i);	
						}
					}
		});
		
		return rowView;
	}
	
	private void selecionaCorBarra(int position, View rowView) {
		// Maps tipo_local 1 to 4 onto the red, yellow, green and blue bar drawables. Any other
		// value leaves the ImageView as the layout set it.
		ImageView barra = (ImageView) rowView.findViewById(R.id.imgBarraLocal);
		
		switch(listaLocal.get(position).getTipo_local()) {
		case 1: // Vermelha
			barra.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.barra_vermelha));
			break;
		case 2: // Amarela
			barra.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.barra_amarela));
			break;
		case 3: // Verde
			barra.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.barra_verde));
			break;
		case 4: // Azul
			barra.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.barra_azul));
			break;	
		default :
			break;
		}
	}
}
