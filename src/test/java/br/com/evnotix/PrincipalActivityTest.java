/*
 * Robolectric tests of the main map screen and the top places list. Each test signs in a seeded or
 * newly created user and sets device conditions through shadows: the GPS provider, the active
 * network and the location fix. It then opens PrincipalActivity or TopLocaisActivity and waits
 * with espera for the asynchronous loads before asserting on views and on the next started intent.
 * Map rows are read as children of the map fragment's view, each holding its Marker as the view
 * tag. The pin choice is also checked by calling setaPinMapa on an inner task instance across
 * every place type, check-in band and highlight flag.
 */
package br.com.evnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.evnotix.entidade.Local;
import br.com.evnotix.entidade.Usuario;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The map, where I am, promo badge, side menu, top places. */
public class PrincipalActivityTest extends OnrangeTest {

	/** A seeded user (1 to 13), as the service answers their sign-in. */
	private Usuario usuario(int id) throws Exception {
		// The id is thirteen fixed digits plus the number padded to two digits, so 1 gives
		// "900000000000001" and 13 gives "900000000000013". A number of 100 or more would give
		// sixteen digits. Only the second element of the answer is parsed as the user.
		String[] r = post("usuario/login", "{\"facebook_usuario\":\"9000000000000" + (id < 10 ? "0" : "") + id + "\"}");
		return gson.fromJson(r[1], Usuario.class);
	}

	/** Opens the map signed in as the user, at the given fix, and waits for the places drawn. */
	private PrincipalActivity abreMapa(Usuario usuario, double lat, double lng) {
		entraComo(usuario);
		localizacao(lat, lng);
		PrincipalActivity principal = abre(PrincipalActivity.class);
		// The wait ends when rows exist and the last row's marker has no title. The tests rely on
		// the own-position marker being drawn last and untitled, so this means every place marker
		// is already drawn.
		espera(() -> !linhas(principal).isEmpty()
				&& marcador(linhas(principal).get(linhas(principal).size() - 1)).getTitle() == null);
		return principal;
	}

	/** The rows of the map's view, one per marker. */
	private static List<View> linhas(PrincipalActivity principal) {
		SupportMapFragment mapa = (SupportMapFragment) principal.getSupportFragmentManager().findFragmentById(R.id.map);
		// The casts assume the map view's first child is a group with one view per marker; any
		// other layout throws ClassCastException.
		ViewGroup grupo = (ViewGroup) ((ViewGroup) mapa.getView()).getChildAt(0);
		List<View> linhas = new ArrayList<View>();
		for (int i = 0; i < grupo.getChildCount(); i++) {
			linhas.add(grupo.getChildAt(i));
		}
		return linhas;
	}

	private static Marker marcador(View linha) {
		return (Marker) linha.getTag();
	}

	private static int pino(View linha) {
		// getCreatedFromResId gives the resource the row's first ImageView was loaded from, so
		// pins compare directly with R.drawable constants.
		return shadowOf(((ImageView) ((ViewGroup) linha).getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	private static int fundo(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void gpsDesligadoPedeParaAtivarALocalizacao() throws Exception {
		entraComo(usuario(1));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is disabled here, and that alone must trigger the request to turn
		// location on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

		abre(PrincipalActivity.class);

		assertEquals(app.getString(R.string.msgGPSInativo), esperaDialogo());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, proxima().getAction());
	}

	@Test
	public void mapaMostraOsLocaisComCheckinEAbreOPerfil() throws Exception {
		PrincipalActivity principal = abreMapa(usuario(1), LAT, LNG);

		List<View> linhas = linhas(principal);
		// At the default fix there are three places plus the user's own marker, in rising check-in
		// order 1, 2, 10. A count of 1 uses the singular "Pessoa".
		assertEquals(4, linhas.size());
		assertEquals(List.of("Praça das Flores", "1 Pessoa"), textos(linhas.get(0)));
		assertEquals(List.of("Bar do Largo", "2 Pessoas"), textos(linhas.get(1)));
		assertEquals(List.of("Balada Aurora", "10 Pessoas"), textos(linhas.get(2)));
		assertEquals(R.drawable.pin_publicos_1, pino(linhas.get(0)));
		assertEquals(R.drawable.pin_bar_1, pino(linhas.get(1)));
		// Ten check-ins falls in band 2, and a highlighted place adds the _star suffix, matching
		// the band table checked in pinoSegueTipoFaixaDeCheckinsEDestaque.
		assertEquals(R.drawable.pin_balada_2_star, pino(linhas.get(2)));
		Marker eu = marcador(linhas.get(3));
		assertEquals(LAT, eu.getPosition().latitude, 1e-9);
		assertEquals(LNG, eu.getPosition().longitude, 1e-9);

		linhas.get(3).performClick();
		// A click on the own-position marker starts nothing. A click on a place opens its profile
		// with idLocal as a string and the highlight flag.
		assertNull(shadowOf(app).getNextStartedActivity());
		linhas.get(2).performClick();
		Intent intent = proxima();
		assertEquals(PerfilLocalActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("idLocal"));
		assertTrue(intent.getBooleanExtra("local_destaque", false));
	}

	@Test
	public void semLocaisPorPertoMostraAMensagemEOBotaoDeCheckin() throws Exception {
		// At this fix no place is near, so the only row is the user's own marker.
		PrincipalActivity principal = abreMapa(usuario(1), -22.9068, -43.1729);

		assertEquals(1, linhas(principal).size());
		assertEquals(View.VISIBLE, principal.findViewById(R.id.viewMSGSemLocal).getVisibility());
		principal.findViewById(R.id.btnFazerCheckin).performClick();
		assertEquals(FazerCheckinActivity.class.getName(), proxima().getComponent().getClassName());
		// Besides starting FazerCheckinActivity, the check-in button finishes the map.
		assertTrue(principal.isFinishing());
	}

	@Test
	public void pinoSegueTipoFaixaDeCheckinsEDestaque() throws Exception {
		entraComo(usuario(1));
		PrincipalActivity principal = abre(PrincipalActivity.class);
		// The method is called on a fresh inner-class instance without executing the task, so no
		// loading is involved.
		PrincipalActivity.ListaLocaisMapTask task = principal.new ListaLocaisMapTask();
		String[] tipos = { "balada", "bar", "festa", "publicos" };
		// The counts sit in pairs on the edges of each band: 0–9 is band 1, 10–29 band 2, 30–49
		// band 3, 50–98 band 4, and 99 and above band 5. For example, index 5 (49) gives i / 2 + 1
		// = 3.
		long[] qts = { 0, 9, 10, 29, 30, 49, 50, 98, 99, 500 };
		for (int tipo = 1; tipo <= 4; tipo++) {
			for (int i = 0; i < qts.length; i++) {
				for (int destaque = 0; destaque <= 1; destaque++) {
					Local local = gson.fromJson("{\"tipo_local\":" + tipo + ",\"qt_checkin\":" + qts[i]
							+ ",\"destaque\":" + destaque + "}", Local.class);
					// For example, tipo 3 with 30 check-ins and destaque 1 expects
					// "pin_festa_3_star".
					String nome = "pin_" + tipos[tipo - 1] + "_" + (i / 2 + 1) + (destaque == 1 ? "_star" : "");
					BitmapDescriptor pino = task.setaPinMapa(local);
					// A null descriptor is compared as a null name, so a missing pin fails the
					// assertion instead of throwing NullPointerException.
					assertEquals(nome, pino == null ? null : app.getResources().getResourceEntryName(pino.getResourceId()));
				}
			}
		}
		// Type 5 is outside the four known types and gets no pin.
		assertNull(task.setaPinMapa(gson.fromJson("{\"tipo_local\":5,\"qt_checkin\":3}", Local.class)));
	}

	@Test
	public void ondeEstouAbreOPerfilDoLocalDoCheckin() throws Exception {
		PrincipalActivity principal = abreMapa(usuario(3), LAT, LNG);
		View ondeEstou = principal.findViewById(R.id.onde_estou);
		// The button becomes visible only after the user's check-in has loaded, so clicking
		// earlier would test nothing.
		espera(() -> ondeEstou.getVisibility() == View.VISIBLE);

		ondeEstou.performClick();

		Intent intent = proxima();
		assertEquals(PerfilLocalActivity.class.getName(), intent.getComponent().getClassName());
		// This path passes the whole place as JSON in local_checkin, unlike the marker path, which
		// passes only idLocal.
		assertEquals(Long.valueOf(1), gson.fromJson(intent.getStringExtra("local_checkin"), Local.class).getId_local());
		assertTrue(intent.getBooleanExtra("local_destaque", false));
	}

	@Test
	public void promoNaoLidaDestacaOBotaoDoClube() throws Exception {
		entraComo(usuario(1));

		PrincipalActivity principal = abre(PrincipalActivity.class);

		View clube = principal.findViewById(R.id.onrange_club);
		// The wait itself is the assertion: user 1 has an unread promo, so the club button's
		// background must switch to btn_onrangeclub2.
		espera(() -> fundo(clube) == R.drawable.btn_onrangeclub2);
	}

	@Test
	public void usuarioSemCheckinNemCodigosVeBotoesComuns() throws Exception {
		Usuario novo = criaUsuario("100000000000020", "Rui", "M");
		PrincipalActivity principal = abreMapa(novo, LAT, LNG);

		assertEquals(R.drawable.btn_onrange_club, fundo(principal.findViewById(R.id.onrange_club)));
		// With no check-in, the button is hidden as INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, principal.findViewById(R.id.onde_estou).getVisibility());
	}

	@Test
	public void semConexaoOMapaAvisa() throws Exception {
		entraComo(usuario(1));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports that there is no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		localizacao(LAT, LNG);

		abre(PrincipalActivity.class);

		assertEquals(app.getString(R.string.txt_sem_conexao), esperaDialogo());
	}

	@Test
	public void menuLateralMostraOUsuarioEAbreAsTelas() throws Exception {
		entraComo(usuario(1));
		PrincipalActivity principal = abre(PrincipalActivity.class);
		ListView menu = (ListView) principal.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)
				.getView();
		// The drawer list holds a single row carrying both the profile and the menu entries.
		espera(() -> menu.getChildCount() == 1);
		View linha = menu.getChildAt(0);

		assertEquals("Ana", ((TextView) linha.findViewById(R.id.nomePerfil)).getText().toString());
		espera(() -> ((ImageView) linha.findViewById(R.id.imageView)).getDrawable() != null);
		// ids and telas are parallel arrays, so the i-th entry must open the i-th activity.
		int[] ids = { R.id.linha2, R.id.linha3, R.id.linha4, R.id.linha5 };
		Class<?>[] telas = { FazerCheckinActivity.class, PromoActivity.class, CombinacaoActivity.class,
				ConfiguracaoActivity.class };
		for (int i = 0; i < ids.length; i++) {
			linha.findViewById(ids[i]).performClick();
			assertEquals(telas[i].getName(), proxima().getComponent().getClassName());
		}
	}

	@Test
	public void topCheckinListaOsLocaisPorCheckinsEAbreOPerfil() throws Exception {
		PrincipalActivity principal = abreMapa(usuario(1), LAT, LNG);

		// Item 0 of the options menu opens the top places list.
		shadowOf(principal).clickMenuItem(0);

		TopLocaisActivity top = abreProxima(TopLocaisActivity.class);
		ListView lista = (ListView) top.findViewById(R.id.topLocais);
		espera(() -> lista.getChildCount() >= 3);
		View primeira = lista.getChildAt(0);
		// Places are ordered by check-ins, most first (10, 2, 1). The first row gets the red bar
		// and the highlight mark, and the second gets the yellow bar.
		assertEquals(List.of("Balada Aurora", "10"), List.of(
				((TextView) primeira.findViewById(R.id.idNomeLocal)).getText().toString(),
				((TextView) primeira.findViewById(R.id.qtdPessoas)).getText().toString()));
		assertEquals(R.drawable.barra_vermelha,
				shadowOf(((ImageView) primeira.findViewById(R.id.imgBarraLocal)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, primeira.findViewById(R.id.localDestaque).getVisibility());
		assertEquals("Bar do Largo", ((TextView) lista.getChildAt(1).findViewById(R.id.idNomeLocal)).getText().toString());
		assertEquals(R.drawable.barra_amarela, shadowOf(((ImageView) lista.getChildAt(1)
				.findViewById(R.id.imgBarraLocal)).getDrawable()).getCreatedFromResId());
		assertEquals("Praça das Flores", ((TextView) lista.getChildAt(2).findViewById(R.id.idNomeLocal)).getText().toString());

		primeira.performClick();
		Intent intent = proxima();
		assertEquals(PerfilLocalActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("idLocal"));
	}

	@Test
	public void topCheckinSemPosicaoMostraListaVaziaESemConexaoAvisa() throws Exception {
		// Opened with no sign-in and no localizacao call, the adapter is set but empty and the
		// list's empty view shows.
		TopLocaisActivity top = abre(TopLocaisActivity.class);
		ListView lista = (ListView) top.findViewById(R.id.topLocais);
		espera(() -> lista.getAdapter() != null);
		assertEquals(0, lista.getAdapter().getCount());
		assertEquals(View.VISIBLE, top.findViewById(android.R.id.empty).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		abre(TopLocaisActivity.class);
		assertEquals(app.getString(R.string.txt_sem_conexao), esperaDialogo());
	}
}
