/*
 * Tests for MainActivity's sign-in path. entraPeloTutorial sets a Facebook profile as a system
 * property, taps through the tutorial and the login button, and waits until the app stores
 * jsonUsuario and shows the profile photo. It then checks that the terms show and that the map
 * opens. The tests cover a new person, a known seeded person, a lost connection, a user already
 * stored, and the terms link.
 */
package br.com.evnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.evnotix.entidade.Usuario;

import com.quickblox.users.QBUsers;

import org.junit.Test;

/** Sign in, come back signed in, terms of use. */
public class MainActivityTest extends OnrangeTest {

	/**
	 * This is a person the seed data does not know, so signing in has to create both the QuickBlox
	 * user and the service user. The gender "female" is expected to become "F".
	 */
	private static final String CARLA = "{\"id\":\"100000000000010\",\"first_name\":\"Carla\","
			+ "\"last_name\":\"Mendes\",\"gender\":\"female\",\"birthday\":\"05/20/1990\","
			+ "\"location\":\"Campinas, Brasil\",\"email\":\"carla@example.com\"}";

	/** Taps through the tutorial and the Facebook button; answers the user stored by the app. */
	private Usuario entraPeloTutorial(String perfil, String nome) {
		System.setProperty("facebook.perfil", perfil);
		MainActivity main = abre(MainActivity.class);
		// The first tap on the tutorial image brings up the login button.
		main.findViewById(R.id.imgTuto).performClick();
		View botao = main.findViewById(R.id.login_button);
		assertEquals(View.VISIBLE, botao.getVisibility());
		botao.performClick();

		SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// The stored JSON gets an id_usuario only once the service has answered. The photo arrives
		// separately, so both waits are needed.
		espera(() -> prefs.getString("jsonUsuario", "").contains("id_usuario"));
		ImageView foto = main.findViewById(R.id.foto_perfil);
		espera(() -> foto.getDrawable() != null);

		// Two more taps are needed: the first shows the terms of use, and the second leaves for
		// PrincipalActivity.
		main.findViewById(R.id.imgTuto).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.termos_de_uso).getVisibility());
		main.findViewById(R.id.imgTuto).performClick();
		assertEquals(PrincipalActivity.class.getName(), proxima().getComponent().getClassName());
		assertEquals(nome, ((TextView) main.findViewById(R.id.nome_perfil)).getText().toString());
		return gson.fromJson(prefs.getString("jsonUsuario", null), Usuario.class);
	}

	@Test
	public void novoUsuarioEntraPeloFacebookEChegaAoMapa() throws Exception {
		Usuario usuario = entraPeloTutorial(CARLA, "Carla");

		assertEquals("100000000000010", usuario.getFacebook_usuario());
		assertEquals("F", usuario.getSexo_usuario());
		assertNotNull(usuario.getId_usuario());
		// The stored QuickBlox id matches the one QuickBlox holds for this Facebook id, showing
		// the two records were linked.
		assertEquals(QBUsers.getUserByFacebookId("100000000000010").getId().toString(),
				usuario.getQuickblox_usuario());
	}

	@Test
	public void usuarioConhecidoEntraComOCadastroQueJaTem() {
		Usuario usuario = entraPeloTutorial("{\"id\":\"900000000000001\",\"first_name\":\"Ana\","
				+ "\"last_name\":\"Ribeiro\",\"gender\":\"female\",\"location\":\"São Paulo, Brasil\"}", "Ana");

		// A known Facebook id gets seeded user 1 back instead of a new record.
		assertEquals(Integer.valueOf(1), usuario.getId_usuario());
		assertEquals("1", usuario.getQuickblox_usuario());
	}

	@Test
	public void semConexaoMostraAMensagem() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		abre(MainActivity.class);

		assertEquals(app.getString(R.string.txt_sem_conexao), esperaDialogo());
	}

	@Test
	public void entradaSemConexaoNaoGuardaOUsuario() {
		System.setProperty("facebook.perfil", CARLA);
		MainActivity main = abre(MainActivity.class);
		main.findViewById(R.id.imgTuto).performClick();
		// The connection is dropped after the first tap, so only the login itself fails.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		main.findViewById(R.id.login_button).performClick();

		assertEquals(app.getString(R.string.txt_sem_conexao), esperaDialogo());
		assertNull(app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("jsonUsuario", null));
		// the tutorial ends as usual, leaving the next run at its start
		main.findViewById(R.id.imgTuto).performClick();
		main.findViewById(R.id.imgTuto).performClick();
	}

	@Test
	public void usuarioGuardadoVaiDiretoAoMapa() throws Exception {
		// With a user already stored, MainActivity finishes in onCreate. abre then stops after
		// create, and the app goes straight to the map.
		entraComo(criaUsuario("100000000000011", "Rui", "M"));

		MainActivity main = abre(MainActivity.class);

		assertTrue(main.isFinishing());
		assertEquals(PrincipalActivity.class.getName(), proxima().getComponent().getClassName());
	}

	@Test
	public void termosDeUsoAbremONavegador() {
		MainActivity main = abre(MainActivity.class);

		main.findViewById(R.id.termos_de_uso_2).performClick();

		Intent intent = proxima();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The terms link opens url_termos_de_uso with ACTION_VIEW.
		assertEquals(app.getString(R.string.url_termos_de_uso), intent.getDataString());
	}
}
