/*
 * Tests for the place screens, run with Robolectric against the in-JVM server the base class
 * reseeds before each test. They cover the check-in list, creating a place, a place's profile and
 * the grid of people at a place. The helpers chain these screens together: lista stores a position
 * and opens FazerCheckinActivity, linhas waits for its rows, and perfil taps a row and opens the
 * profile the app started. sim confirms the dialog that check-in and checkout ask for. Each test
 * checks both what the screen shows and, through get and post, what the server then holds, sharing
 * the "MyPref" preferences with the app.
 */
package br.com.evnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.evnotix.entidade.Local;
import br.com.evnotix.entidade.ObjLike;
import br.com.evnotix.entidade.Usuario;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Check in from a list, create a place, place profile, people at a place. */
public class LocalTest extends OnrangeTest {

	/**
	 * This is the same "MyPref" file the base class writes the signed-in user to, so values put
	 * here are the ones the activities read.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	/** The seeded user of that id, as the app stores it after signing in. */
	private Usuario seeded(int id) throws Exception {
		// "9%014d" puts a 9 before the id padded to 14 digits, so id 1 gives "900000000000001",
		// the Facebook id the seeded user signs in with.
		String[] r = post("usuario/login", "{\"facebook_usuario\":\"" + String.format("9%014d", id) + "\"}");
		return gson.fromJson(r[1], Usuario.class);
	}

	/** Opens the list of places within 1 km of the fix PrincipalActivity stored; answers its rows. */
	private List<View> lista() {
		// The position must be written before the activity opens, so the list is built around
		// LAT/LNG instead of a real fix.
		prefs().edit().putString("Lat", String.valueOf(LAT)).putString("Long", String.valueOf(LNG)).commit();
		FazerCheckinActivity tela = abre(FazerCheckinActivity.class);
		return linhas((ListView) tela.findViewById(R.id.listaLocais));
	}

	/** The laid-out rows of a list or grid, once its adapter is set. */
	private List<View> linhas(AdapterView<?> lista) {
		// getChildCount counts only the rows already laid out, so comparing it with the adapter's
		// count avoids reading a half-filled list. An empty adapter passes at once with no rows,
		// and espera fails the test after 15 s.
		espera(() -> lista.getAdapter() != null && lista.getChildCount() == lista.getAdapter().getCount());
		List<View> linhas = new ArrayList<View>();
		for (int i = 0; i < lista.getChildCount(); i++) {
			linhas.add(lista.getChildAt(i));
		}
		return linhas;
	}

	/** Opens a place's profile as the list opens it (row of that place tapped). */
	private PerfilLocalActivity perfil(int linha) {
		// Rows count from 0 in list order. The tap goes to the row's locais view, which is the
		// view that starts the profile in the list test.
		lista().get(linha).findViewById(R.id.locais).performClick();
		PerfilLocalActivity perfil = abreProxima(PerfilLocalActivity.class);
		TextView qtd = (TextView) perfil.findViewById(R.id.txtqtd), promo = (TextView) perfil.findViewById(R.id.txtLocal);
		// Both texts are filled in once the place loads, so waiting until neither is empty keeps
		// the assertions from reading a profile that is still blank.
		espera(() -> qtd.length() > 0 && promo.length() > 0);
		return perfil;
	}

	private static String texto(Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	/**
	 * The Robolectric shadow gives the resource id the background was created from, so tests can
	 * compare it with R.drawable ids.
	 */
	private static int fundo(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Answers SIM to the confirmation on screen. */
	private void sim(String pergunta) {
		// The message is checked before the positive button is tapped, so a wrong question fails
		// here instead of being confirmed. esperaDialogo skips progress dialogs.
		assertEquals(pergunta, esperaDialogo());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private View pino(View mapa) {
		// The map's first child holds the marker views. Asserting there is exactly one makes the
		// returned pin the only marker.
		ViewGroup linhas = (ViewGroup) ((ViewGroup) mapa).getChildAt(0);
		assertEquals(1, linhas.getChildCount());
		return linhas.getChildAt(0);
	}

	private static void toque(View view, int acao, float x, float y) {
		// The down time and the event time are the same instant, and the three calls in the create
		// test form one DOWN, MOVE, UP gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, acao, x, y, 0));
	}

	// ---- Check in from a list ----

	@Test
	public void listaLocaisPertoEAbrePerfilOuCriaLocal() {
		List<View> linhas = lista();

		// The list shows three seeded places near LAT/LNG, followed by the row for adding a new
		// place.
		assertEquals(4, linhas.size());
		String[] nomes = { "Praça das Flores", "Boteco Paulista", "Bar do Largo", "Adicionar novo local..." };
		for (int i = 0; i < 4; i++) {
			assertEquals(nomes[i], ((TextView) linhas.get(i).findViewById(R.id.idNomeLocal)).getText().toString());
		}
		// Only the second row, Boteco Paulista, shows the highlight mark. Its intent then carries
		// idLocal "4" and local_destaque true.
		assertEquals(View.VISIBLE, linhas.get(1).findViewById(R.id.localDestaque).getVisibility());

		linhas.get(1).findViewById(R.id.locais).performClick();
		Intent perfil = proxima();
		assertEquals(PerfilLocalActivity.class.getName(), perfil.getComponent().getClassName());
		assertEquals("4", perfil.getStringExtra("idLocal"));
		assertTrue(perfil.getBooleanExtra("local_destaque", false));

		// The last row starts place creation instead of opening a profile.
		linhas.get(3).findViewById(R.id.locais).performClick();
		assertEquals(CriaLocalActivity.class.getName(), proxima().getComponent().getClassName());
	}

	@Test
	public void listaSemConexaoMostraAMensagem() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees no connection and shows the message instead of
		// loading.
		shadowOf(cm).setActiveNetworkInfo(null);

		abre(FazerCheckinActivity.class);

		assertEquals(app.getString(R.string.txt_sem_conexao), esperaDialogo());
	}

	// ---- Create a place ----

	@Test
	public void criaLocalNoPontoOndeOPinoFoiSolto() throws Exception {
		Usuario rui = criaUsuario("100000000000020", "Rui", "M");
		entraComo(rui);
		localizacao(LAT, LNG);
		// The controller is kept so the test can pause and resume the activity after a category is
		// picked in ClassificacaoActivity.
		ActivityController<CriaLocalActivity> controle = Robolectric.buildActivity(CriaLocalActivity.class).setup();
		CriaLocalActivity cria = controle.get();

		View pino = pino(cria.findViewById(R.id.map));
		Marker marker = (Marker) pino.getTag();
		assertEquals(LAT, marker.getPosition().latitude, 1e-9);
		// The drag moves the pin 100 px right and down on screen. The check below expects a lower
		// latitude and a higher longitude, meaning south and east.
		toque(pino, MotionEvent.ACTION_DOWN, 10, 10);
		toque(pino, MotionEvent.ACTION_MOVE, 60, 60);
		toque(pino, MotionEvent.ACTION_UP, 110, 110);
		double lat = marker.getPosition().latitude, lng = marker.getPosition().longitude;
		assertTrue(lat < LAT && lng > LNG);

		((TextView) cria.findViewById(R.id.editText)).setText("Bar Novo");
		cria.findViewById(R.id.spinner).performClick();
		// The second category button is "Bar", stored as classLocal 2 and saved as tipo_local 2.
		abreProxima(ClassificacaoActivity.class).findViewById(R.id.imgBarraClass2).performClick();
		// The chosen category appears on the spinner only after a pause and resume, as when coming
		// back from the classification screen.
		controle.pause().resume();
		assertEquals("Bar", texto(cria, R.id.spinner));
		cria.findViewById(R.id.btn_gravar).performClick();

		ConfirmaCriaLocalActivity confirma = abreProxima(ConfirmaCriaLocalActivity.class);
		assertEquals("Bar Novo", texto(confirma, R.id.nome_local));
		// Reading the user's current check-in returns the new place. Saving therefore both creates
		// the place and checks the user in there.
		Local criado = gson.fromJson(get("checkin/verificaCheckinUsuario/" + rui.getId_usuario())[1], Local.class);
		assertEquals("Bar Novo", criado.getNome());
		assertEquals(2, criado.getTipo_local());
		// The stored coordinates are those of the dragged pin, not of the GPS fix.
		assertEquals(lat, Double.parseDouble(criado.getLatitude()), 1e-9);
		assertEquals(lng, Double.parseDouble(criado.getLongitude()), 1e-9);

		confirma.findViewById(R.id.btn_fechar).performClick();
		assertEquals(FazerCheckinActivity.class.getName(), proxima().getComponent().getClassName());
		// Closing the confirmation goes back to the check-in list and finishes this screen.
		assertTrue(confirma.isFinishing());
	}

	@Test
	public void cadaBotaoDaClassificacaoGuardaSuaCategoria() throws Exception {
		entraComo(criaUsuario("100000000000020", "Rui", "M"));
		ActivityController<CriaLocalActivity> controle = Robolectric.buildActivity(CriaLocalActivity.class).setup();
		TextView spinner = (TextView) controle.get().findViewById(R.id.spinner);
		int[] botoes = { R.id.imgBarraClass1, R.id.imgBarraClass2, R.id.imgBarraClass3, R.id.imgBarraClass4 };
		String[] nomes = { "Balada", "Bar", "Festa", "Públicos" };

		// Button i+1 maps to category i+1. For example, i = 2 taps imgBarraClass3 and expects
		// "Festa" and classLocal 3.
		for (int i = 0; i < 4; i++) {
			spinner.performClick();
			ClassificacaoActivity classificacao = abreProxima(ClassificacaoActivity.class);
			classificacao.findViewById(botoes[i]).performClick();
			assertTrue(classificacao.isFinishing());
			controle.pause().resume();
			assertEquals(nomes[i], spinner.getText().toString());
			assertEquals(i + 1, prefs().getInt("classLocal", 0));
		}
	}

	@Test
	public void semNomeCategoriaOuLocalizacaoNaoSalva() throws Exception {
		entraComo(criaUsuario("100000000000020", "Rui", "M"));
		// No localizacao call is made here, so the save fails on the missing fix even though a
		// name and a category are set.
		CriaLocalActivity semFix = abre(CriaLocalActivity.class);
		((TextView) semFix.findViewById(R.id.editText)).setText("Bar Novo");
		// The category is put straight into prefs, as the classification screen stores it.
		prefs().edit().putInt("classLocal", 2).commit();
		semFix.findViewById(R.id.btn_gravar).performClick();
		assertEquals(app.getString(R.string.txt_problema_localizacao), esperaDialogo());

		localizacao(LAT, LNG);
		CriaLocalActivity semNome = abre(CriaLocalActivity.class);
		// This second screen has a fix and classLocal 2 is still in prefs, but the name is empty,
		// so the name-or-category message shows.
		semNome.findViewById(R.id.btn_gravar).performClick();
		assertEquals(app.getString(R.string.txt_nome_categoria_invalido), esperaDialogo());
		// No activity was started, so nothing was saved.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void segundoLocalCedoDemaisMostraAMensagem() throws Exception {
		Usuario rui = criaUsuario("100000000000020", "Rui", "M");
		entraComo(rui);
		// The first place is created directly through the service. The one saved from the screen
		// right after it then comes too soon.
		assertEquals("200", post("local/adicionalocal", "{\"nome\":\"Primeiro\",\"latitude\":\"-23.55\","
				+ "\"longitude\":\"-46.63\",\"tipo_local\":1,\"id_usuario\":" + rui.getId_usuario() + "}")[0]);
		localizacao(LAT, LNG);
		CriaLocalActivity cria = abre(CriaLocalActivity.class);
		((TextView) cria.findViewById(R.id.editText)).setText("Segundo");
		prefs().edit().putInt("classLocal", 1).commit();

		cria.findViewById(R.id.btn_gravar).performClick();

		// The server's message is shown as it is. The screen stays open and keeps the typed name
		// so the user can try again.
		assertEquals("Ultimo local criado abaixo do tempo minimo.", esperaDialogo());
		assertFalse(cria.isFinishing());
		assertEquals("Segundo", texto(cria, R.id.editText));
	}

	// ---- Place profile ----

	@Test
	public void perfilDoLocalFazCheckinEMostraQuemEstaLa() throws Exception {
		entraComo(criaUsuario("100000000000020", "Rui", "M"));
		// Row 2 is Bar do Largo, whose id is "3", as the people-list intent checks below.
		PerfilLocalActivity perfil = perfil(2);

		assertEquals("Bar do Largo", ((Marker) pino(perfil.findViewById(R.id.map)).getTag()).getTitle());
		assertEquals("Bar do Largo", texto(perfil, R.id.nomeLocal));
		assertEquals(View.INVISIBLE, perfil.findViewById(R.id.imgDestaque).getVisibility());
		// The place has two seeded people, so the plural text is used. The user is not checked in,
		// so the button offers check-in.
		assertEquals("2 pessoas neste local", texto(perfil, R.id.txtqtd));
		assertEquals(app.getString(R.string.txt_promo_local), texto(perfil, R.id.txtLocal));
		assertEquals(R.drawable.btn_checkin, fundo(perfil.findViewById(R.id.imgCheckin)));

		perfil.findViewById(R.id.imgCheckin).performClick();
		// The question is the confirma_checkin text, a space, the place name and "?".
		sim(app.getString(R.string.confirma_checkin) + " Bar do Largo?");
		ConfirmaCheckinActivity confirma = abreProxima(ConfirmaCheckinActivity.class);
		assertEquals("Bar do Largo", texto(confirma, R.id.nome_local));
		confirma.findViewById(R.id.btn_fechar).performClick();

		// After confirming, closing opens the people list with chk true, since the user is now
		// checked in there.
		Intent pessoas = proxima();
		assertEquals(PessoasNoLocalActivity.class.getName(), pessoas.getComponent().getClassName());
		assertEquals("3", pessoas.getStringExtra("idLocal"));
		assertEquals("Bar do Largo", pessoas.getStringExtra("namePlace"));
		assertTrue(pessoas.getBooleanExtra("chk", false));
	}

	@Test
	public void perfilDeLocalEmDestaqueFazCheckout() throws Exception {
		Usuario rui = criaUsuario("100000000000020", "Rui", "M");
		entraComo(rui);
		// The user checks in at place 4, row 1, beforehand, so its profile offers checkout and
		// counts one person in the singular.
		checkin(rui, 4);
		PerfilLocalActivity perfil = perfil(1);

		assertEquals(View.VISIBLE, perfil.findViewById(R.id.imgDestaque).getVisibility());
		assertEquals(R.drawable.star, fundo(perfil.findViewById(R.id.imgDestaque)));
		assertEquals("1 pessoa neste local", texto(perfil, R.id.txtqtd));
		assertEquals(app.getString(R.string.txt_sem_promos), texto(perfil, R.id.txtLocal));
		assertEquals(R.drawable.btn_checkout, fundo(perfil.findViewById(R.id.imgCheckin)));

		perfil.findViewById(R.id.imgCheckin).performClick();
		sim(app.getString(R.string.confirma_checkout) + " Boteco Paulista?");

		// Waits for the button to flip back to check-in. The server then reports id_local 0,
		// meaning no current check-in.
		espera(() -> fundo(perfil.findViewById(R.id.imgCheckin)) == R.drawable.btn_checkin);
		assertEquals("{\"id_local\":0}", get("checkin/verificaCheckinUsuario/" + rui.getId_usuario())[1]);
	}

	@Test
	public void localVazioECheckinCedoDemais() throws Exception {
		Usuario rui = criaUsuario("100000000000020", "Rui", "M");
		entraComo(rui);
		// A check-in at place 7 just made leaves place 4 empty, which hides btn_quem, and makes
		// the next check-in fall under the server's 5-minute rule.
		checkin(rui, 7);
		PerfilLocalActivity perfil = perfil(1);

		assertEquals(app.getString(R.string.txt_local_vazio), texto(perfil, R.id.txtqtd));
		assertEquals(View.INVISIBLE, perfil.findViewById(R.id.btn_quem).getVisibility());

		perfil.findViewById(R.id.imgCheckin).performClick();
		sim(app.getString(R.string.confirma_checkin) + " Boteco Paulista?");
		assertEquals("Checkin anterior em menos de 5 minutos.", esperaDialogo());
	}

	// ---- People at a place ----

	private Intent pessoasNoLocal(String idLocal, String nome, boolean chk) {
		// These are the extras the profile and the list send when they start this screen.
		Intent intent = new Intent(app, PessoasNoLocalActivity.class);
		intent.putExtra("idLocal", idLocal);
		intent.putExtra("namePlace", nome);
		intent.putExtra("chk", chk);
		intent.putExtra("local_destaque", false);
		return intent;
	}

	@Test
	public void pessoasNoLocalMostraMatchLikeEAbrePerfil() throws Exception {
		Usuario ana = seeded(1);
		entraComo(ana);
		checkin(ana, 1);
		// User 1 likes user 6 at place 1 before the grid opens. The expected backgrounds below are
		// a match, a like and three people not liked.
		assertEquals("200", post("like/adicionalike", "{\"id_usuario1\":\"1\",\"id_usuario2\":\"6\",\"id_local\":\"1\"}")[0]);
		prefs().edit().putString("opt_mostrar_no_local", "M").commit();

		PessoasNoLocalActivity tela = abre(PessoasNoLocalActivity.class, pessoasNoLocal("1", "Balada Aurora", true));

		List<View> pessoas = linhas((AdapterView<?>) tela.findViewById(R.id.grid_pessoas_no_local));
		assertEquals("5 pessoas neste local", texto(tela, R.id.qtd_pessoas));
		// With chk true and the user checked in, the square button offers checkout.
		assertEquals(R.drawable.btn_checkout_quadrado, fundo(tela.findViewById(R.id.checkin_btn)));
		int[] fundos = { R.drawable.back_match, R.drawable.back_like, R.drawable.back_not_like,
				R.drawable.back_not_like, R.drawable.back_not_like };
		for (int i = 0; i < 5; i++) {
			assertEquals(fundos[i], fundo(pessoas.get(i).findViewById(R.id.imgback)));
		}
		// scrolling binds the liked tile's view to a plain person: no heart is left on it
		AdapterView<?> grade = (AdapterView<?>) tela.findViewById(R.id.grid_pessoas_no_local);
		// Passing the liked tile as the view to reuse, for position 2 (a person not liked), checks
		// that the adapter clears the heart instead of keeping the old one.
		View reciclada = grade.getAdapter().getView(2, pessoas.get(1), grade);
		assertEquals(null, reciclada.findViewById(R.id.imgcoracao).getBackground());

		// The first tile is a match. Its tap opens the person's profile with viewer 1, person 4,
		// place 1 and match "1".
		pessoas.get(0).findViewById(R.id.imgPessoa).performClick();
		Intent intent = proxima();
		assertEquals(PerfilPessoaActivity.class.getName(), intent.getComponent().getClassName());
		ObjLike like = (ObjLike) intent.getSerializableExtra("objlike");
		assertEquals("4", like.getId_usuario2());
		assertEquals("1", like.getId_usuario1());
		assertEquals("1", like.getId_local());
		assertEquals("1", like.getMatch());
	}

	@Test
	public void fazCheckoutEDepoisPedeCheckinParaInteragir() throws Exception {
		Usuario ana = seeded(1);
		entraComo(ana);
		PessoasNoLocalActivity tela = abre(PessoasNoLocalActivity.class, pessoasNoLocal("3", "Bar do Largo", true));
		// The grid must have loaded before the button is tapped, so the checkout state is in
		// place.
		linhas((AdapterView<?>) tela.findViewById(R.id.grid_pessoas_no_local));

		tela.findViewById(R.id.checkin_btn).performClick();
		sim(app.getString(R.string.confirma_checkout) + " Bar do Largo?");
		// After checkout the button turns to check-in and the count drops to one person, since the
		// viewer left.
		espera(() -> fundo(tela.findViewById(R.id.checkin_btn)) == R.drawable.btn_checkin_quadrado);
		espera(() -> texto(tela, R.id.qtd_pessoas).equals("1 pessoa neste local"));
		List<View> pessoas = linhas((AdapterView<?>) tela.findViewById(R.id.grid_pessoas_no_local));

		// Once the user is checked out, tapping a person asks for a check-in and starts no
		// activity.
		pessoas.get(0).findViewById(R.id.imgPessoa).performClick();
		assertEquals(app.getString(R.string.msg_fazer_checkin_para_interagir), esperaDialogo());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void fazCheckinPelaListaDePessoas() throws Exception {
		entraComo(criaUsuario("100000000000020", "Rui", "M"));
		prefs().edit().putString("opt_mostrar_no_local", "M").commit();
		// chk false means the user is not checked in, and place 7 has nobody in it.
		PessoasNoLocalActivity tela = abre(PessoasNoLocalActivity.class, pessoasNoLocal("7", "Praça das Flores", false));
		TextView qtd = (TextView) tela.findViewById(R.id.qtd_pessoas);
		espera(() -> qtd.length() > 0);
		assertEquals(app.getString(R.string.txt_local_vazio), qtd.getText().toString());

		tela.findViewById(R.id.checkin_btn).performClick();
		sim(app.getString(R.string.confirma_checkin) + " Praça das Flores?");

		Intent intent = proxima();
		assertEquals(ConfirmaCheckinActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("7", intent.getStringExtra("idLocal"));
		// Confirming starts the check-in confirmation with chk true, and the people screen
		// finishes itself.
		assertTrue(intent.getBooleanExtra("chk", false));
		assertTrue(tela.isFinishing());
	}
}
