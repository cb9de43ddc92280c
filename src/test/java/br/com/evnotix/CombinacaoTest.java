/*
 * Drives the like, match and chat screens with Robolectric against the service and QuickBlox. Most
 * tests sign in seeded users by number; the assertions show 1 is Ana, 2 is Bruno and 4 is Diego.
 * Screens open through abreTela, which keeps their controllers in abertas; the @After method
 * destroys what is left and then waits for background work. QuickBlox state is checked through qb,
 * which makes a callback call blocking, and through temDialogo, which signs in as a given user to
 * list that user's dialogs.
 */
package br.com.evnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.evnotix.entidade.ObjLike;
import br.com.evnotix.entidade.QBUserDialog;
import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;

import com.google.gson.JsonObject;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatHistoryMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.server.QBHttp;
import com.quickblox.users.model.QBUser;
import com.quickblox.users.QBUsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import servidor.Servidor;

/** Like and match, the matches, the chat with a match. */
public class CombinacaoTest extends OnrangeTest {

	private final List<ActivityController<?>> abertas = new ArrayList<>();

	/**
	 * %02d pads to two digits, so fb(4) is "900000000000004". The same string serves as the
	 * QuickBlox login and password in entraNoQuickBlox.
	 */
	private static String fb(int usuario) {
		return String.format("9000000000000%02d", usuario);
	}

	/** Signs in as a seeded user, as MainActivity stores them. */
	private void entra(int usuario) throws Exception {
		// The status is asserted before the body is parsed, so a refused login fails here with its
		// code rather than inside Gson.
		String[] retorno = post("usuario/login", "{\"facebook_usuario\":\"" + fb(usuario) + "\"}");
		assertEquals("200", retorno[0]);
		entraComo(gson.fromJson(retorno[1], Usuario.class));
	}

	/** Opens the profile of a person as PessoasNoLocalAdapter does. */
	private PerfilPessoaActivity perfil(int eu, int pessoa, String nome, int local, String match, String liked) {
		// Every ObjLike field goes as a string. The tests pass match and liked as "0" or "1"; with
		// match "1" the profile offers the existing match instead of the like button.
		ObjLike like = new ObjLike();
		like.setId_usuario1("" + eu);
		like.setId_usuario2("" + pessoa);
		like.setId_local("" + local);
		// The QuickBlox id is set to the user's own number, which is also how the tests read the
		// seeded users' occupant and sender ids.
		like.setQuickblox_usuario("" + eu);
		like.setId_facebook(fb(pessoa));
		like.setMatch(match);
		like.setNomeCompleto(nome);
		like.setLiked(liked);
		like.setNome_local("Bar do Largo");
		Intent intent = new Intent(app, PerfilPessoaActivity.class);
		intent.putExtra("objlike", like);
		intent.putExtra("chk", true);
		return abreTela(PerfilPessoaActivity.class, intent);
	}

	/** Opens an activity as abre does, keeping it to be closed at the end. */
	private <T extends Activity> T abreTela(Class<T> classe, Intent intent) {
		// Fails at once if the intent handed in targets a different screen than the one the test
		// expects.
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		// setup() takes the screen through create, start and resume. Idling the main looper
		// afterwards runs the work it posted, so the screen has settled when it is returned.
		ActivityController<T> controller = Robolectric.buildActivity(classe, intent).setup();
		abertas.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** The system pauses a screen as another one comes to the front; the test is done with it. */
	private void fecha(Activity tela) {
		// The screen is matched by identity, and get() throws NoSuchElementException for a screen
		// not opened through abreTela.
		ActivityController<?> controller = abertas.stream().filter(c -> c.get() == tela).findFirst().get();
		abertas.remove(controller);
		controller.pause().stop().destroy();
	}

	/** Closes the screens opened and waits for the chat logouts they start, so none reaches the next test. */
	@After
	public void fecha() {
		for (ActivityController<?> controller : abertas) {
			controller.pause().stop().destroy();
		}
		abertas.clear();
		// A one-element array is used because the anonymous classes can only write through a
		// captured final reference.
		boolean[] fim = {false};
		// AsyncTask.execute uses the serial executor, so this empty task runs only after tasks the
		// destroyed screens queued before it. Its onPostExecute then queues a QBHttp background
		// call, and the wait below ends when that call's callback sets fim.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... nada) {
				return null;
			}

			@Override
			protected void onPostExecute(Void nada) {
				QBHttp.inBackground(() -> null, new QBEntityCallbackImpl<Object>() {
					@Override
					public void onSuccess() {
						fim[0] = true;
					}
				});
			}
		}.execute();
		espera(() -> fim[0]);
	}

	/** Runs a QuickBlox call and answers its result. */
	@SuppressWarnings("unchecked")
	private <T> T qb(Consumer<QBEntityCallback<T>> chamada) {
		// Slot 0 holds the result, and slot 1 holds "ok" or the error list as text. The wait ends
		// when slot 1 is set, and the assertion shows QuickBlox's errors in its message. A success
		// without a result answers null.
		Object[] resposta = new Object[2];
		chamada.accept(new QBEntityCallback<T>() {
			public void onSuccess(T resultado, Bundle params) {
				resposta[0] = resultado;
				resposta[1] = "ok";
			}

			public void onSuccess() {
				resposta[1] = "ok";
			}

			public void onError(List<String> erros) {
				resposta[1] = erros.toString();
			}
		});
		espera(() -> resposta[1] != null);
		assertEquals("ok", resposta[1]);
		return (T) resposta[0];
	}

	private void entraNoQuickBlox(int usuario) throws Exception {
		QBAuth.createSession();
		this.<QBUser>qb(c -> QBUsers.signIn(fb(usuario), fb(usuario), c));
	}

	private boolean temDialogo(int usuario, Integer... ocupantes) throws Exception {
		entraNoQuickBlox(usuario);
		// A dialog with extra occupants still matches because of containsAll. For example,
		// temDialogo(1, 1, 2) is true for any of Ana's dialogs that holds both 1 and 2.
		ArrayList<QBDialog> dialogos = qb(c -> QBChatService.getChatDialogs(null, null, c));
		return dialogos.stream().anyMatch(d -> d.getOccupants().containsAll(Arrays.asList(ocupantes)));
	}

	/** The rows a list shows, laid out on a phone screen. */
	private static List<View> linhas(ListView lista) {
		// Without a measure and layout the ListView creates no child rows. Only rows that fit
		// within the 1600-pixel height become children, so longer lists are read through the
		// adapter instead, as the hundred-message test does.
		lista.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY));
		lista.layout(0, 0, 480, 1600);
		List<View> linhas = new ArrayList<>();
		for (int i = 0; i < lista.getChildCount(); i++) {
			linhas.add(lista.getChildAt(i));
		}
		return linhas;
	}

	private static String texto(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int fundo(View view) {
		// Gives the resource id the background was created from, for comparison with R.drawable
		// and R.color ids. It is meaningful only for a background set from a resource.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The signed-in user's matches, once loaded. */
	private CombinacaoActivity combinacoes() {
		CombinacaoActivity tela = abreTela(CombinacaoActivity.class, new Intent(app, CombinacaoActivity.class));
		ListView lista = (ListView) tela.findViewById(R.id.listaCombinacoes);
		// Either outcome ends the wait: the adapter is set when matches arrive, and the empty
		// figure shows when none do.
		espera(() -> lista.getAdapter() != null || tela.findViewById(R.id.sem_combinacoes).isShown());
		return tela;
	}

	/** Ana opens her chat with Diego from the matches and waits for its history. */
	private ChatActivity chatComDiego() throws Exception {
		return chatComDiego(3);
	}

	/**
	 * mostradas is the row count to wait for. The default of three is the seeded history that
	 * chatMostraOHistoricoEEnviaMensagem checks.
	 */
	private ChatActivity chatComDiego(int mostradas) throws Exception {
		entra(1);
		ListView lista = (ListView) combinacoes().findViewById(R.id.listaCombinacoes);
		// The first row is Diego, Ana's only match, as
		// combinacoesMostramNomeFotoENaoLidasEAbremOChat asserts.
		linhas(lista).get(0).performClick();
		ChatActivity chat = abreTela(ChatActivity.class, proxima());
		ListView mensagens = (ListView) chat.findViewById(R.id.messagesContainer);
		espera(() -> mensagens.getAdapter() != null && mensagens.getAdapter().getCount() == mostradas);
		return chat;
	}

	/** Diego's own QuickBlox session, apart from the app's current one; answers its token. */
	private String sessaoDoDiego() throws Exception {
		// Raw requests with no token open a separate session, which is then signed in as user 4.
		// Messages can then come from Diego while the app keeps Ana's session.
		String token = QBHttp.<QBSession>request(null, "POST", "session", null, QBSession.class).getToken();
		QBHttp.request(token, "POST", "login", QBHttp.body("login", fb(4), "password", fb(4)), null);
		return token;
	}

	private static void enviaParaAna(String sessao, String texto) throws Exception {
		// recipient_id 1 is Ana, so each message lands in her dialog with Diego.
		QBHttp.request(sessao, "POST", "messages", QBHttp.body("recipient_id", 1, "message", texto), null);
	}

	@Test
	public void curtidaCorrespondidaMostraOMatchEAbreODialogo() throws Exception {
		entra(1);
		PerfilPessoaActivity perfil = perfil(1, 2, "Bruno", 3, "0", "0");
		assertEquals("Bruno", texto(perfil.getWindow().getDecorView(), R.id.nome_pessoa));
		assertEquals(R.drawable.btn_curtir, fundo(perfil.findViewById(R.id.rl_btn_like)));

		// Bruno's like for Ana is seeded; the next test sees his profile of her start liked. This
		// click therefore makes a match: the confirmation opens, the button turns to btn_curtido,
		// and a dialog appears for both users.
		perfil.findViewById(R.id.btn_like).performClick();

		ConfirmaMatchActivity confirma = abreProxima(ConfirmaMatchActivity.class);
		assertEquals("Bruno", texto(confirma.getWindow().getDecorView(), R.id.nome_match));
		assertEquals(R.drawable.btn_curtido, fundo(perfil.findViewById(R.id.rl_btn_like)));
		espera(() -> Servidor.eventosQuickBlox().size() == 1);
		JsonObject evento = Servidor.eventosQuickBlox().get(0);
		// The ids are compared as a set after splitting on commas, so their order does not matter
		// and "2" must be the only id.
		assertEquals(Collections.singleton("2"),
				new HashSet<>(Arrays.asList(evento.get("user_ids").getAsString().split(","))));
		assertEquals(app.getString(R.string.msg_match), evento.get("message").getAsString());
		assertTrue(temDialogo(1, 1, 2));
		assertTrue(temDialogo(2, 1, 2));
	}

	@Test
	public void curtidaSemReciprocidadeAlternaOBotao() throws Exception {
		entra(2);
		// Bruno's view of Ana starts liked. Two clicks take the like back and give it again, each
		// change is waited for, and neither click starts the match screen.
		PerfilPessoaActivity perfil = perfil(2, 1, "Ana", 3, "0", "1");
		View botao = perfil.findViewById(R.id.rl_btn_like);
		assertEquals(R.drawable.btn_curtido, fundo(botao));

		perfil.findViewById(R.id.btn_like).performClick();
		espera(() -> fundo(botao) == R.drawable.btn_curtir);
		perfil.findViewById(R.id.btn_like).performClick();
		espera(() -> fundo(botao) == R.drawable.btn_curtido);

		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void combinacaoExistenteLevaAsCombinacoes() throws Exception {
		entra(1);
		PerfilPessoaActivity perfil = perfil(1, 4, "Diego", 1, "1", "1");

		// INVISIBLE rather than GONE, so the hidden like button keeps its place in the layout.
		assertEquals(View.INVISIBLE, perfil.findViewById(R.id.btn_like).getVisibility());
		assertEquals(View.VISIBLE, perfil.findViewById(R.id.txtCombinacaoExistente).getVisibility());
		perfil.findViewById(R.id.btn_go_match).performClick();
		assertEquals(CombinacaoActivity.class.getName(), proxima().getComponent().getClassName());
	}

	@Test
	public void curtidaRecusadaMostraAMensagem() throws Exception {
		entra(1);
		// Bruno is checked out through the service first, so the like is refused and the dialog
		// shows the refusal text.
		assertEquals("200", HttpUtils.acessServicePut(url("checkin/fazcheckout"), "{\"id_usuario\":\"2\"}", app)[0]);
		PerfilPessoaActivity perfil = perfil(1, 2, "Bruno", 3, "0", "0");

		perfil.findViewById(R.id.btn_like).performClick();
		assertEquals("Usuario de destino realizou checkout.", esperaDialogo());
		ShadowDialog.getLatestDialog().dismiss();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, HttpUtils answers {"-1", ""} without sending a request, and the
		// screen reports no connection. The button stays on btn_curtir both times.
		shadowOf(cm).setActiveNetworkInfo(null);
		perfil.findViewById(R.id.btn_like).performClick();
		assertEquals(app.getString(R.string.txt_sem_conexao), esperaDialogo());
		assertEquals(R.drawable.btn_curtir, fundo(perfil.findViewById(R.id.rl_btn_like)));
	}

	@Test
	public void combinacoesMostramNomeFotoENaoLidasEAbremOChat() throws Exception {
		entra(1);
		List<View> linhas = linhas((ListView) combinacoes().findViewById(R.id.listaCombinacoes));

		assertEquals(1, linhas.size());
		View linha = linhas.get(0);
		// The name comes with a leading tab, and the unread badge shows. The photo arrives after
		// the row is built, hence the wait.
		assertEquals("\tDiego", texto(linha, R.id.nomeCombinacao));
		assertEquals(View.VISIBLE, linha.findViewById(R.id.unread_messages).getVisibility());
		ImageView foto = linha.findViewById(R.id.imgcombinacao);
		espera(() -> foto.getDrawable() != null);

		linha.performClick();
		// The chat intent carries Diego's QuickBlox id 4 and his dialog with two unread messages.
		QBUserDialog diego = (QBUserDialog) proxima().getSerializableExtra("usersDialog");
		assertEquals(Integer.valueOf(4), diego.getId());
		assertEquals(Integer.valueOf(2), diego.getDialog().getUnreadMessageCount());
	}

	@Test
	public void semCombinacoesMostraAFiguraVazia() throws Exception {
		// A fresh user with no matches: the list never gets an adapter, and the empty figure
		// shows.
		entraComo(criaUsuario("100000000000020", "Rita", "F"));

		CombinacaoActivity tela = combinacoes();

		View vazio = tela.findViewById(R.id.sem_combinacoes);
		assertEquals(View.VISIBLE, vazio.getVisibility());
		assertEquals(R.drawable.combinacoes_vazio, fundo(vazio));
		assertNull(((ListView) tela.findViewById(R.id.listaCombinacoes)).getAdapter());
	}

	@Test
	public void chatMostraOHistoricoEEnviaMensagem() throws Exception {
		ChatActivity chat = chatComDiego();
		ListView mensagens = (ListView) chat.findViewById(R.id.messagesContainer);

		assertEquals("Diego", texto(chat.getWindow().getDecorView(), R.id.companionLabel));
		List<View> linhas = linhas(mensagens);
		// The history is oldest first: Diego's opening message takes msg_outra, and Ana's answer
		// takes msg_minha.
		assertEquals("Oi Ana! Tudo bem?", texto(linhas.get(0), R.id.txtMensagem));
		assertEquals("Oi Diego! Tudo ótimo.", texto(linhas.get(1), R.id.txtMensagem));
		assertEquals("Vamos ao Bar do Largo hoje?", texto(linhas.get(2), R.id.txtMensagem));
		assertEquals(R.color.msg_outra, fundo(linhas.get(0).findViewById(R.id.txtMensagem)));
		assertEquals(R.color.msg_minha, fundo(linhas.get(1).findViewById(R.id.txtMensagem)));

		TextView campo = (TextView) chat.findViewById(R.id.messageEdit);
		// This first click sends an empty field. The history later holds only four messages, which
		// shows this click added nothing.
		chat.findViewById(R.id.chatSendButton).performClick();
		campo.setText("Bora!");
		chat.findViewById(R.id.chatSendButton).performClick();
		assertEquals("", campo.getText().toString());
		espera(() -> mensagens.getAdapter().getCount() == 4);
		assertEquals("Bora!", texto(linhas(mensagens).get(3), R.id.txtMensagem));

		QBDialog dialogo = ((QBUserDialog) chat.getIntent().getSerializableExtra("usersDialog")).getDialog();
		// Lets the pending chat work finish before the QuickBlox session changes to Diego's.
		fecha();
		entraNoQuickBlox(4);
		// The history comes newest first here, so index 0 is the message just sent, with Ana (1)
		// as sender.
		ArrayList<QBChatHistoryMessage> historico = qb(c -> QBChatService.getDialogMessages(dialogo, null, c));
		assertEquals(4, historico.size());
		assertEquals("Bora!", historico.get(0).getBody());
		assertEquals(Integer.valueOf(1), historico.get(0).getSenderId());
	}

	@Test
	public void chatComMaisDeCemMensagensMostraAsQueChegamJuntas() throws Exception {
		String diego = sessaoDoDiego();
		// 98 messages sent plus the three seeded make 101. The chat is expected to show 100 of
		// them when it opens.
		for (int i = 0; i < 98; i++) {
			enviaParaAna(diego, "Mensagem " + i);
		}
		ChatActivity chat = chatComDiego(100);
		ListView mensagens = (ListView) chat.findViewById(R.id.messagesContainer);

		// These two are sent after the chat has loaded, so they arrive live and are appended as
		// items 100 and 101 in sending order.
		enviaParaAna(diego, "Chegou?");
		enviaParaAna(diego, "Responde!");

		espera(() -> mensagens.getAdapter().getCount() == 102);
		assertEquals("Chegou?", ((QBChatHistoryMessage) mensagens.getAdapter().getItem(100)).getBody());
		assertEquals("Responde!", ((QBChatHistoryMessage) mensagens.getAdapter().getItem(101)).getBody());
	}

	@Test
	public void chatDeixadoAntesDoLoginNaoBuscaMensagens() throws Exception {
		entra(1);
		linhas((ListView) combinacoes().findViewById(R.id.listaCombinacoes)).get(0).performClick();
		Intent intent = proxima();
		// the chat's login waits behind this task until the user has left the chat
		CountDownLatch saiu = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... nada) {
				try {
					saiu.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return null;
			}
		}.execute();
		// Built directly rather than through abreTela, so it is not in abertas. It is destroyed at
		// once, while its login is still held back.
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		controller.pause().stop().destroy();
		saiu.countDown();

		// waits for the background work, the chat's login among it
		fecha();
		// Nothing loaded after the screen was gone: the opponent label stays empty, and the
		// message list has no adapter.
		ChatActivity chat = controller.get();
		assertEquals("", texto(chat.getWindow().getDecorView(), R.id.companionLabel));
		assertNull(((ListView) chat.findViewById(R.id.messagesContainer)).getAdapter());
	}

	@Test
	public void desfazerCombinacaoVoltaAsCombinacoesSemODialogo() throws Exception {
		ChatActivity chat = chatComDiego();

		// Menu item 0 is the unmatch, and the dialog's positive button confirms it.
		shadowOf(chat).clickMenuItem(0);
		assertEquals("Desfazer a combinação com Diego?", esperaDialogo());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The next start is captured before the chat is destroyed, and nothing else starts
		// afterwards. The unmatch therefore leads to one screen only: the matches, now empty.
		Intent intent = proxima();
		fecha(chat);
		assertNull(shadowOf(app).getNextStartedActivity());
		CombinacaoActivity combinacoes = abreTela(CombinacaoActivity.class, intent);
		espera(() -> combinacoes.findViewById(R.id.sem_combinacoes).isShown());
		// The dialog with Diego is gone from Ana's QuickBlox dialogs as well.
		assertFalse(temDialogo(1, 1, 4));
	}

	@Test
	public void desfazerCombinacaoJaDesfeitaMostraOErro() throws Exception {
		ChatActivity chat = chatComDiego();
		QBDialog dialogo = ((QBUserDialog) chat.getIntent().getSerializableExtra("usersDialog")).getDialog();
		// Diego unmatches first through the service, naming this chat's dialog, so the app's own
		// unmatch then fails.
		assertEquals("200", HttpUtils.acessServicePut(url("match/unmatch"), "{\"facebook_usuario\":\"" + fb(4)
				+ "\",\"facebook_usuario2\":\"" + fb(1) + "\",\"id_chat\":\"" + dialogo.getDialogId() + "\"}", app)[0]);

		shadowOf(chat).clickMenuItem(0);
		esperaDialogo();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The failure shows an error and starts no screen.
		assertEquals("Erro ao desfazer match.", esperaDialogo());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
