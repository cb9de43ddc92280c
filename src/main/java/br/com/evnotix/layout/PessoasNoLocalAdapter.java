/*
 * Renders the people at a place as photo tiles whose background and heart icon reflect match and
 * like state. Tapping a tile opens that person's profile only when the current user has checked in
 * at the place; otherwise a dialog asks for a check-in. Rows are recycled through a ViewHolder
 * stored as the view's tag, so every branch of the state check sets both images. On a profile tap,
 * an ObjLike carries the viewer's and the viewed person's ids, the place id and name, and the
 * match and like flags to PerfilPessoaActivity.
 */
package br.com.evnotix.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.evnotix.PerfilPessoaActivity;
import br.com.evnotix.R;
import br.com.evnotix.auxiliar.RoundedImageView;
import br.com.evnotix.entidade.ObjLike;
import br.com.evnotix.entidade.Usuario;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.List;

public class PessoasNoLocalAdapter extends BaseAdapter {
	
	private List<Usuario> listaUsuario;
	private static LayoutInflater inflater = null;
	private Context context;
	/**
	 * Must be non-null whenever usrEstaNoLocal is true, because the tap handler calls toString on
	 * it.
	 */
	private Integer idLocal;	
	private boolean usrEstaNoLocal;
	private Usuario usr;
	private String nomeLocal;
	
	/**
	 * Check-in state is fixed at construction, so taps start opening profiles only when a new
	 * adapter is built with true.
	 */
	public PessoasNoLocalAdapter(Context home, List<Usuario> listaUsuarioAux, boolean usrEstaNoLocal, Integer idLocalParam, Usuario usr, String nomeLocalParam) {
		listaUsuario = listaUsuarioAux;
		context = home;
		this.idLocal = idLocalParam;
		this.usrEstaNoLocal = usrEstaNoLocal;
		this.usr = usr;
		nomeLocal = nomeLocalParam;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}		
	
	@Override
	public int getCount() {				
		return listaUsuario.size();
	}

	@Override
	public Object getItem(int position) {
		return listaUsuario.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Guarda as views da linha para reaproveitamento
	static class ViewHolder {
		ImageView imgPessoa;
		ImageView imgBack;
		ImageView imgCoracao;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		
		ViewHolder holder;
	
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_pessoas_no_local, viewGroup, false);
			holder = new ViewHolder();
			// Attaching the holder as the tag lets a later call that receives this recycled view
			// reach the three ImageViews without searching the layout again.
			convertView.setTag(holder);
			holder.imgPessoa = (RoundedImageView) convertView.findViewById(R.id.imgPessoa);			
			holder.imgCoracao = (ImageView) convertView.findViewById(R.id.imgcoracao);
			holder.imgBack = (ImageView) convertView.findViewById(R.id.imgback);
			
		} else {
			// recupera a referência do objeto armazenado anteriormente
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Se houve match com a pessoa
		if(listaUsuario.get(position).getMatched().equals("1")) {			
			// Match wins over like: matched "1" gets these images even when liked is also "1". The
			// flags are compared as strings, so only the exact text "1" counts.
			holder.imgCoracao.setBackgroundResource(R.drawable.coracaomatch);
			holder.imgBack.setBackgroundResource(R.drawable.back_match);			
		} else { 
			// Verifica se o usuário curtiu a pessoa
			if(listaUsuario.get(position).getLiked().equals("1")) {				
				holder.imgCoracao.setBackgroundResource(R.drawable.coracaocurtido);
				holder.imgBack.setBackgroundResource(R.drawable.back_like);
			}  else {
				// This check is reached only when neither match nor like applies, so those states
				// override the special look for these two ids.
				if(listaUsuario.get(position).getFacebook_usuario().equals("100000000000001") 
						|| listaUsuario.get(position).getFacebook_usuario().equals("100000000000002")) {
					// Perfis da equipe recebem o fundo e o ícone especiais
					holder.imgBack.setBackgroundResource(R.drawable.back_ceo);
					holder.imgCoracao.setBackgroundResource(R.drawable.eastereggceo);
				} else {
					holder.imgBack.setBackgroundResource(R.drawable.back_not_like);
					// a recycled view may still show the heart of the person bound to it before
					holder.imgCoracao.setBackgroundResource(0);
				}
			}
		}
		
		// The listener is replaced on every bind, so a recycled view always reacts for its current
		// position and not the one it showed before.
		holder.imgPessoa.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						// Só permite interagir quando o usuário fez check-in neste local
						if(usrEstaNoLocal) {
							Intent intent = new Intent(context, PerfilPessoaActivity.class);
							Bundle parametros = new Bundle();
							ObjLike objlike = new ObjLike();// Cria um objeto para enviar parâmetros do usuário a ser visualizado 
							objlike.setId_usuario2(listaUsuario.get(position).getId_usuario().toString());
							// id_usuario1 is the viewer and id_usuario2 the person shown. The
							// QuickBlox id sent belongs to the viewer, while the Facebook id
							// belongs to the person shown.
							objlike.setId_usuario1(usr.getId_usuario().toString());
							objlike.setId_local(idLocal.toString());
							objlike.setQuickblox_usuario(usr.getQuickblox_usuario());
							objlike.setId_facebook(listaUsuario.get(position).getFacebook_usuario());
							objlike.setMatch(listaUsuario.get(position).getMatched());
							objlike.setNomeCompleto(listaUsuario.get(position).getNome_usuario());
							objlike.setLiked(listaUsuario.get(position).getLiked());
							objlike.setNome_local(nomeLocal);							
							
							parametros.putSerializable("objlike", objlike);
							// chk is always true at this point, because this branch runs only when
							// usrEstaNoLocal is true.
							parametros.putBoolean("chk", usrEstaNoLocal);
							intent.putExtras(parametros);					
							context.startActivity(intent);
						} else {
							new AlertDialog.Builder(context)
						    .setTitle("Onrange")
						    .setMessage(context.getString(R.string.msg_fazer_checkin_para_interagir))
						    .setPositiveButton("OK", null)						    
						    .show();
						}				
					}					
		});			
		
		ImageLoader imageLoader = new ImageLoader(context);
		// The photo is requested on every bind, recycled views included, so the tile loads the
		// current person's picture. This URL inserts "v2.3/" between the base string and the
		// Facebook id.
		imageLoader.DisplayImage(context.getString(R.string.inicio_url_fotos) + "v2.3/" + listaUsuario.get(position).getFacebook_usuario() +
				"/picture?type=large&width=200&height=200", holder.imgPessoa);        
		
		return convertView;
	}

}
