/*
 * Tests of the user's promo list and the promo detail screen. Each test signs a user in, opens
 * PromoActivity through abrePromos, then reads the unread-count header and the row fields. Opening
 * a promo shows VisualizaPromoActivity; the test then polls the service until the unread count is
 * zero and reopens the list to see the read state. The other tests check that a check-in creates a
 * new code and that being offline shows the no-connection dialog.
 */
package br.com.evnotix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.evnotix.entidade.Usuario;

import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The user's promo codes, unread ones in bold, the unread count; open one and it is viewed. */
public class PromoTest extends OnrangeTest {

	private static String texto(View tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	/** Opens the promos screen, as the club button and the side menu do, and waits for its list. */
	private ListView abrePromos() {
		ListView lista = (ListView) abre(PromoActivity.class).findViewById(R.id.listapromo);
		// The wait requires every adapter item to have a laid-out child, so getChildAt works for
		// all rows. This assumes the whole list fits on screen.
		espera(() -> lista.getAdapter() != null && lista.getChildCount() == lista.getAdapter().getCount());
		return lista;
	}

	@Test
	public void promoNaoVistaAbreComSeusDadosEFicaVista() throws Exception {
		entraComo(gson.fromJson(post("usuario/login", "{\"facebook_usuario\":\"900000000000001\"}")[1],
				Usuario.class));
		// The code is taken from the service before the screen opens, because it is later compared
		// with the detail screen's reference.
		String codigo = JsonParser.parseString(get("promo/listaPromosUsuario/1")[1]).getAsJsonArray().get(0)
				.getAsJsonObject().get("codigo_promo").getAsString();

		ListView lista = abrePromos();

		View tela = lista.getRootView();
		assertEquals("Você tem 1 promoção não vista", texto(tela, R.id.qtdpromonaolido));
		View linha = lista.getChildAt(0);
		assertEquals("Bar do Largo", texto(linha, R.id.txtnomelocal));
		// The row's date must equal the run day's date formatted as dd/MM/yyyy.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), texto(linha, R.id.txtdata));
		assertEquals("Na compra de um chope, ganhe outro.", texto(linha, R.id.txtdescricao));
		// Unread promos show both the place name and the description in bold.
		assertEquals(Typeface.BOLD, ((TextView) linha.findViewById(R.id.txtnomelocal)).getTypefaceStyle());
		assertEquals(Typeface.BOLD, ((TextView) linha.findViewById(R.id.txtdescricao)).getTypefaceStyle());

		linha.findViewById(R.id.container_promo).performClick();

		VisualizaPromoActivity promo = abreProxima(VisualizaPromoActivity.class);
		View vista = promo.getWindow().getDecorView();
		assertEquals("Bar do Largo", texto(vista, R.id.nome_local));
		assertEquals("Chope em dobro", texto(vista, R.id.titulo_promo));
		assertEquals("Na compra de um chope, ganhe outro.", texto(vista, R.id.descricao_promo));
		assertEquals("Válido de 01/01/2024 até 31/12/2099", texto(vista, R.id.validade_promo));
		assertEquals(codigo, texto(vista, R.id.referencia_promo));
		// The read mark is sent asynchronously, so the service is polled. get's checked exception
		// is wrapped because the lambda cannot throw it.
		espera(() -> {
			try {
				return get("promo/verificapromosnaolidos/1")[1].equals("{\"nao_lido\":\"0\"}");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The list is reopened to see the read state: the header changes to txt_promos_lidos and
		// the name returns to normal type.
		lista = abrePromos();
		assertEquals(app.getString(R.string.txt_promos_lidos), texto(lista.getRootView(), R.id.qtdpromonaolido));
		assertEquals(Typeface.NORMAL, ((TextView) lista.getChildAt(0).findViewById(R.id.txtnomelocal)).getTypefaceStyle());
	}

	@Test
	public void checkinNoLocalDaPromoDaUmCodigoNovo() throws Exception {
		Usuario rui = criaUsuario("100000000000031", "Rui", "M");
		entraComo(rui);

		ListView lista = abrePromos();
		assertEquals(0, lista.getAdapter().getCount());
		assertEquals(app.getString(R.string.txt_promos_lidos), texto(lista.getRootView(), R.id.qtdpromonaolido));

		// A check-in at place 3 must yield exactly one new unread promo, listed under Bar do
		// Largo.
		checkin(rui, 3);
		lista = abrePromos();
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("Você tem 1 promoção não vista", texto(lista.getRootView(), R.id.qtdpromonaolido));
		assertEquals("Bar do Largo", texto(lista.getChildAt(0), R.id.txtnomelocal));
	}

	@Test
	public void semConexaoMostraAMensagem() throws Exception {
		entraComo(criaUsuario("100000000000032", "Lia", "F"));
		// The network is removed before the screen opens, so the first load meets no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		abre(PromoActivity.class);

		assertEquals(app.getString(R.string.txt_sem_conexao), esperaDialogo());
	}
}
