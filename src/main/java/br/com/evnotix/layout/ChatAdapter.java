/*
 * Adapts the message list it is given and keeps it by reference, so add also appends to the
 * caller's list. The ListView shows the new row only after notifyDataSetChanged. getView inflates
 * a new row for each position and picks the side by comparing the sender with the opponent's id.
 */
package br.com.evnotix.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.evnotix.R;

import com.quickblox.chat.model.QBChatHistoryMessage;
import com.quickblox.users.model.QBUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Linhas do historico do chat: as mensagens do oponente a esquerda, as do usuario a direita, cada
 * lado com a sua cor.
 */
public class ChatAdapter extends BaseAdapter {

	private List<QBChatHistoryMessage> mensagens;
	private QBUser oponente;
	private LayoutInflater inflater;

	public ChatAdapter(Context context, List<QBChatHistoryMessage> mensagens, QBUser oponente) {
		this.mensagens = mensagens;
		this.oponente = oponente;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void add(QBChatHistoryMessage mensagem) {
		mensagens.add(mensagem);
	}

	@Override
	public int getCount() {
		return mensagens.size();
	}

	@Override
	public Object getItem(int position) {
		return mensagens.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow rows rather than messages.
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = inflater.inflate(R.layout.adapter_chat, parent, false);
		QBChatHistoryMessage mensagem = mensagens.get(position);
		// Any sender other than the opponent counts as the user, whose message takes msg_minha and
		// aligns to the end.
		boolean doOponente = oponente.getId().equals(mensagem.getSenderId());

		TextView texto = (TextView) rowView.findViewById(R.id.txtMensagem);
		texto.setText(mensagem.getBody());
		texto.setBackgroundResource(doOponente ? R.color.msg_outra : R.color.msg_minha);

		TextView data = (TextView) rowView.findViewById(R.id.txtDataMensagem);
		// getDateSent is in seconds, so it is multiplied by 1000 for Date. The pattern shows day,
		// month, hour and minute, with no year.
		data.setText(new SimpleDateFormat("dd/MM HH:mm").format(new Date(mensagem.getDateSent() * 1000)));

		((LinearLayout) rowView.findViewById(R.id.linha_mensagem))
				.setGravity(doOponente ? Gravity.START : Gravity.END);
		return rowView;
	}
}
