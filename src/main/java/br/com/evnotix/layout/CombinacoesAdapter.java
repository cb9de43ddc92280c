/*
 * Binds a list of QBUserDialog entries to chat rows and opens ChatActivity for the tapped entry.
 * Each row shows the person's first name, an unread-message marker and a profile photo loaded from
 * a URL. getCount, getItem and getView all read the constructor's list by position. Every call to
 * getView inflates a new row, so nothing set on an earlier row carries over.
 */
package br.com.evnotix.layout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.evnotix.ChatActivity;
import br.com.evnotix.R;
import br.com.evnotix.auxiliar.RoundedImageView;
import br.com.evnotix.entidade.QBUserDialog;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

public class CombinacoesAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, not copied. The row builder and the click listener both index into it
	 * with the same position.
	 */
	private ArrayList<QBUserDialog> listaCombinacoes;
	private static LayoutInflater inflater = null;
	private Context context;
	private TextView nomeCombinacaoTxt;
	private ImageView imagemPerfil;
	
	public CombinacoesAdapter(Context home, ArrayList<QBUserDialog> userDialogList) {
		listaCombinacoes = userDialogList;
		context = home;
		// The inflater field is static, so every instance shares it, and each constructor call
		// replaces it with one from its own context.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {						
		return listaCombinacoes.size();
	}

	@Override
	public Object getItem(int position) {
		return listaCombinacoes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = inflater.inflate(R.layout.adapter_combinacoes, parent, false);
		String nomeCombinacao = listaCombinacoes.get(position).getFullName();
		
		// Recebe o primeiro nome do usuário para exibir na lista de combinações
		if(nomeCombinacao.indexOf(" ")!= -1) {
			// Keeps only the text before the first space, so "Ana Maria Silva" becomes "Ana". A
			// name with no space is shown whole.
			nomeCombinacao = nomeCombinacao.substring(0, nomeCombinacao.indexOf(" "));
		}				
		
		nomeCombinacaoTxt = (TextView) rowView.findViewById(R.id.nomeCombinacao);
		nomeCombinacaoTxt.setText("\t" + nomeCombinacao);
		
		// Exibe o indicador de mensagens não lidas, caso existam
		if(listaCombinacoes.get(position).getDialog().getUnreadMessageCount() > 0) {
			// The marker is only ever made visible, never hidden. That is enough because each call
			// starts from a freshly inflated row.
			ImageView mensagensNaoLidas = (ImageView) rowView.findViewById(R.id.unread_messages);
			mensagensNaoLidas.setVisibility(View.VISIBLE);
		}				
		
		imagemPerfil = (RoundedImageView) rowView.findViewById(R.id.imgcombinacao);
		
		ImageLoader imageLoader = new ImageLoader(context);
		// The URL is the base string resource, then the entry's Facebook id, then a query asking
		// for a large 200 by 200 picture.
		imageLoader.DisplayImage(context.getString(R.string.inicio_url_fotos) + listaCombinacoes.get(position).getFacebookId() + 
				"/picture?type=large&width=200&height=200", 
				imagemPerfil);        
	
		LinearLayout contato = (LinearLayout) rowView.findViewById(R.id.contato);			
		contato.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {						
						// position is captured as final, so a tap reads whatever entry sits at
						// that index in the list when the click happens.
						Intent intent = new Intent(context, ChatActivity.class);
						Bundle parametros = new Bundle();
						// The entry travels in the Bundle as a Serializable. The key "usersDialog"
						// must match what ChatActivity reads.
						parametros.putSerializable("usersDialog", listaCombinacoes.get(position));
						intent.putExtras(parametros);
						context.startActivity(intent);				
					}
		});
		
		return rowView;
	}
}
