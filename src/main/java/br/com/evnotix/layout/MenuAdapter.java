/*
 * Supplies the single menu view for a user. It shows the user's name and a profile photo loaded
 * from a URL built from the user's Facebook id. On lower-density screens the logo area gets a
 * smaller top padding. Four rows each start an activity in a new task. getCount always returns 1
 * and getItem returns null, so the list holds exactly one view with no data item behind it.
 */
package br.com.evnotix.layout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.evnotix.CombinacaoActivity;
import br.com.evnotix.ConfiguracaoActivity;
import br.com.evnotix.FazerCheckinActivity;
import br.com.evnotix.PromoActivity;
import br.com.evnotix.R;
import br.com.evnotix.auxiliar.RoundedImageView;
import br.com.evnotix.entidade.Usuario;

import com.fedorvlasov.lazylist.ImageLoader;

public class MenuAdapter extends BaseAdapter {
	
	private String nome;
	private TextView nomePerfil;
	private static LayoutInflater inflater = null;
	private Context context;
	private Usuario usr;
	private ImageView imagemPerfil;
	
	public MenuAdapter(Context home, Usuario usuario) {
		// The name String is read once here, so a later change to the Usuario's name does not
		// reach the view. The photo id, by contrast, is read from usr on each getView.
		this.nome = usuario.getNome_usuario();
		this.usr = usuario;
		context = home;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {				
		return 1; // Retorna um pois será exibido apenas uma vez no menu
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		// Inflated against the parent so layout params resolve, but not attached (false), because
		// the list adds the returned view itself.
		View rowView = inflater.inflate(R.layout.layout_menu, viewGroup, false);					
		nomePerfil = (TextView) rowView.findViewById(R.id.nomePerfil);
		nomePerfil.setText(nome);
		
		imagemPerfil = (RoundedImageView) rowView.findViewById(R.id.imageView);	
		ImageLoader imageLoader = new ImageLoader(context);
		imageLoader.DisplayImage(context.getString(R.string.inicio_url_fotos) + usr.getFacebook_usuario() +
				"/picture?type=large&width=200&height=200", 
				imagemPerfil);        
		
		// Em telas de menor densidade, reduz o espaçamento superior do logo
		float densidade = context.getResources().getDisplayMetrics().density;		
		// 1.5 is the hdpi density factor. Screens at 1.0 or 1.5 get a top padding of 15 pixels,
		// while 2.0 and above keep the layout's padding. The other three sides are left unchanged.
		if (densidade <= 1.5f) {
			RelativeLayout logoRelativeLayout = (RelativeLayout) rowView.findViewById(R.id.logo);
			logoRelativeLayout.setPadding(logoRelativeLayout.getPaddingLeft(), 15, logoRelativeLayout.getPaddingRight(), logoRelativeLayout.getPaddingBottom());			
		}
		
		// linha5, linha4, linha3 and linha2 open settings, matches, promos and check-in
		// respectively.
		rowView.findViewById(R.id.linha5).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, ConfiguracaoActivity.class);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the stored
						// context is not an Activity. All four rows add it.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
		});
		
		rowView.findViewById(R.id.linha4).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, CombinacaoActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
		
		rowView.findViewById(R.id.linha3).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, PromoActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
		
		rowView.findViewById(R.id.linha2).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, FazerCheckinActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
		return rowView;
	}
}
