package br.com.evnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;

import com.google.gson.Gson;
import com.quickblox.auth.QBAuth;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import servidor.Servidor;

/**
 * Base of the tests: the server replacement runs in this JVM and is reseeded before each test; the
 * helpers open activities as the phone does and wait for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnrangeTest {

	/** Centre of the seeded places. */
	static final double LAT = -23.5505, LNG = -46.6333;

	protected Application app;
	protected final Gson gson = new Gson();

	@Before
	public void iniciaServidor() {
		Servidor.iniciar();
		Servidor.reiniciar();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Runs the main looper until the condition holds, the background threads doing their work. */
	protected void espera(BooleanSupplier condicao) {
		long fim = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicao.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < fim);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens an activity as the system does: one finished in onCreate goes no further. */
	protected <T extends Activity> T abre(Class<T> classe, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(classe, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	protected <T extends Activity> T abre(Class<T> classe) {
		return abre(classe, new Intent(app, classe));
	}

	/** Opens the activity the app started last, which must be of the given class. */
	protected <T extends Activity> T abreProxima(Class<T> classe) {
		Intent intent = proxima();
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		return abre(classe, intent);
	}

	/** Waits for the app to start an activity and answers its intent. */
	protected Intent proxima() {
		final Intent[] intent = new Intent[1];
		espera(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** Waits for a dialog on screen, not a progress one, and answers its message. */
	protected String esperaDialogo() {
		espera(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView mensagem = (TextView) dialogo.findViewById(android.R.id.message);
		return mensagem.getText().toString();
	}

	/** Every text shown under a view. */
	protected static List<String> textos(View view) {
		List<String> textos = new ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				textos.add(((TextView) view).getText().toString());
			} else if (view.getContentDescription() != null) {
				textos.add(view.getContentDescription().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					textos.addAll(textos(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return textos;
	}

	protected String url(String caminho) {
		return app.getString(R.string.urlServico) + caminho;
	}

	protected String[] post(String caminho, String json) throws Exception {
		return HttpUtils.acessServicePost(url(caminho), json, app);
	}

	protected String[] get(String caminho) throws Exception {
		return HttpUtils.acessServiceGet(url(caminho), app);
	}

	/**
	 * Signs a person up as the app does on a first sign-in (their QuickBlox user, then the service's
	 * user) and answers the user as the app stores it.
	 */
	protected Usuario criaUsuario(String facebookId, String nome, String sexo) throws Exception {
		QBAuth.createSession();
		QBUser qbUser = new QBUser();
		qbUser.setLogin(facebookId);
		qbUser.setPassword(facebookId);
		qbUser.setFullName(nome + " Teste");
		qbUser.setFacebookId(facebookId);
		qbUser = QBUsers.signUp(qbUser);

		Usuario usuario = new Usuario();
		usuario.setFacebook_usuario(facebookId);
		usuario.setNome_usuario(nome);
		usuario.setSobrenome_usuario("Teste");
		usuario.setSexo_usuario(sexo);
		usuario.setQuickblox_usuario(qbUser.getId().toString());
		String[] retorno = post("usuario/adicionausuario", gson.toJson(usuario));
		assertEquals("200", retorno[0]);
		usuario = gson.fromJson(retorno[1], Usuario.class);
		usuario.setQuickblox_usuario(qbUser.getId().toString());
		return usuario;
	}

	/** Stores the user as signed in, as MainActivity does. */
	protected void entraComo(Usuario usuario) {
		app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
				.putString("jsonUsuario", gson.toJson(usuario)).commit();
	}

	protected void checkin(Usuario usuario, long idLocal) throws Exception {
		String[] retorno = post("checkin/adicionacheckin", "{\"id_usuario\":\"" + usuario.getId_usuario()
				+ "\",\"id_local\":\"" + idLocal + "\"}");
		assertEquals("200", retorno[0]);
	}

	/** Turns GPS on and gives the phone a fix at the given point. */
	protected void localizacao(double lat, double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	protected static <T> T naoNulo(T valor) {
		assertNotNull(valor);
		return valor;
	}
}
