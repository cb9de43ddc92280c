/*
 * Binds a list of Local entries to list rows, each showing the place's name, its check-in count, a
 * bar and count color chosen by its type, and a featured marker. getView builds each row, colors
 * it through selecionaCorBarra, fills the texts, and attaches a click listener to the row group
 * that opens PerfilLocalActivity with the place id and featured flag as extras. The inflater is a
 * static field, so every instance uses the one set by the most recently constructed adapter.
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

import br.com.evnotix.PerfilLocalActivity;
import br.com.evnotix.R;
import br.com.evnotix.entidade.Local;

import java.util.List;

public class TopLocalAdapter extends BaseAdapter{


    private Context context;
    /**
     * Static, so shared by all adapters; each constructor overwrites it with an inflater from its
     * own context.
     */
    private static LayoutInflater inflater;
    /**
     * Holds the count view of the row being built; both getView and selecionaCorBarra reassign it
     * on every row.
     */
    private TextView qtdPessoas;
    private List<Local> listaLocais;

    public TopLocalAdapter( Context context,List<Local> listaLocais) {
        super();
        this.listaLocais = listaLocais;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
        public int getCount() {
            return listaLocais.size();
        }

        @Override
        public Object getItem(int position) {
            return listaLocais.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id names a slot in the list, not a particular
            // place.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;

            // convertView is not reused, so each call inflates a new row.
            rowView = inflater.inflate(R.layout.adapter_top_locais, null);

            // Runs before the texts are filled; it only sets the bar image and the count's text
            // color.
            selecionaCorBarra(position, rowView);

            TextView nomeLocal = (TextView) rowView.findViewById(R.id.idNomeLocal);
            nomeLocal.setText(listaLocais.get(position).getNome());

            qtdPessoas = (TextView) rowView.findViewById(R.id.qtdPessoas);
            // The check-in count is shown through toString, so a null count throws here.
            qtdPessoas.setText(listaLocais.get(position).getQt_checkin().toString());

            // Only the value 1 shows the marker; any other value leaves localDestaque at its
            // layout default visibility.
            if (listaLocais.get(position).getDestaque() == 1) {
                rowView.findViewById(R.id.localDestaque).setVisibility(View.VISIBLE);
            }

            RelativeLayout grupoTopLocais = (RelativeLayout) rowView.findViewById(R.id.topLocais);
            grupoTopLocais.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PerfilLocalActivity.class);
                    Bundle extras = new Bundle();
                    // position is final, so the listener reads whatever item sits at that index
                    // when the row is clicked.
                    extras.putString("idLocal", listaLocais.get(position).getId_local().toString());
                    // Uses the same rule as the marker check above, so the flag passed on matches
                    // the marker shown.
                    Boolean isDestaque = listaLocais.get(position).getDestaque() == 1 ? true : false;
                    extras.putBoolean("local_destaque", isDestaque);
                    intent.putExtras(extras);
                    context.startActivity(intent);
                }
            });
            return rowView;
        }

        /**
         * Types 1 to 4 select the barra_vermelha, barra_amarela, barra_verde and barra_azul
         * drawable and color pairs; any other type leaves both the bar and the count color at
         * their layout defaults.
         */
        private void selecionaCorBarra(int position, View v){

            ImageView imgBarra = (ImageView)v.findViewById(R.id.imgBarraLocal);
            qtdPessoas = (TextView) v.findViewById(R.id.qtdPessoas);
            switch (listaLocais.get(position).getTipo_local()){
                case 1:
                    imgBarra.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.barra_vermelha));
                    qtdPessoas.setTextColor(context.getResources().getColor(R.color.barra_vermelha));

                    break;
                case 2:
                    imgBarra.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.barra_amarela));
                    qtdPessoas.setTextColor(context.getResources().getColor(R.color.barra_amarela));
                    break;
                case 3:
                    imgBarra.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.barra_verde));
                    qtdPessoas.setTextColor(context.getResources().getColor(R.color.barra_verde));
                    break;
                case 4:
                    imgBarra.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.barra_azul));
                    qtdPessoas.setTextColor(context.getResources().getColor(R.color.barra_azul));
                    break;
            }

        }
    }
