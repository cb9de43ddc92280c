/*
 * Every test signs a user in, acts on ConfiguracaoActivity and checks what changed: the values
 * stored in "MyPref", the screens opened afterwards and, for deletion, the service's answer.
 * Screens open through abre and abreProxima, and asynchronous results are awaited through espera.
 */
package br.com.evnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Settings (radius, who to show, day or night header, log out, delete account). */
public class ConfiguracaoTest extends OnrangeTest {

	private SharedPreferences prefs() {
		return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	/** Signs in as Ana (user 1, checked in at Bar do Largo) and opens the settings as the side menu does. */
	private ConfiguracaoActivity abreConfiguracao() throws Exception {
		// Logs in as 900000000000001, the same id that CombinacaoTest builds with fb(1).
		entraComo(gson.fromJson(post("usuario/login", "{\"facebook_usuario\":\"900000000000001\"}")[1],
				Usuario.class));
		return abre(ConfiguracaoActivity.class);
	}

	@Test
	public void raioDeUmKmLimitaOsLocaisDoMapa() throws Exception {
		ConfiguracaoActivity config = abreConfiguracao();
		SeekBar raio = (SeekBar) config.findViewById(R.id.seekBar);

		// Progress 0 is raised to 1, so the radius has a floor of 1 km, and that value is stored
		// as raio.
		raio.setProgress(0);

		assertEquals(1, raio.getProgress());
		assertEquals("1 KM", ((TextView) config.findViewById(R.id.kmRaio)).getText().toString());
		assertEquals(1, prefs().getInt("raio", 0));
		localizacao(LAT, LNG);
		View mapa = abre(PrincipalActivity.class).findViewById(R.id.map);
		// The markers arrive after the map opens. Once Bar do Largo shows, the rest are read:
		// Praça das Flores is within the 1 km radius, and Balada Aurora is not.
		espera(() -> textos(mapa).contains("Bar do Largo"));
		List<String> textos = textos(mapa);
		assertTrue(textos.contains("Praça das Flores"));
		assertFalse(textos.contains("Balada Aurora"));
	}

	@Test
	public void mostrarSoHomensFiltraAsPessoasDoLocal() throws Exception {
		ConfiguracaoActivity config = abreConfiguracao();
		// Both sexes is the default. Choosing M stores "M" and leaves Bruno alone among the people
		// at place 3.
		assertTrue(((RadioButton) config.findViewById(R.id.MF)).isChecked());

		config.findViewById(R.id.M).performClick();

		assertEquals("M", prefs().getString("opt_mostrar_no_local", null));
		GridView grade = (GridView) abre(PessoasNoLocalActivity.class, new Intent(app, PessoasNoLocalActivity.class)
				.putExtra("idLocal", "3").putExtra("namePlace", "Bar do Largo").putExtra("chk", true))
				.findViewById(R.id.grid_pessoas_no_local);
		espera(() -> grade.getAdapter() != null);
		assertEquals(1, grade.getAdapter().getCount());
		assertEquals("Bruno", ((Usuario) grade.getAdapter().getItem(0)).getNome_usuario());
	}

	@Test
	public void temaNoiteMudaOCabecalho() throws Exception {
		ConfiguracaoActivity config = abreConfiguracao();
		assertTrue(((RadioButton) config.findViewById(R.id.dia)).isChecked());

		config.findViewById(R.id.noite).performClick();

		assertEquals("noite", prefs().getString("opt_tema", null));
		PrincipalActivity principal = abre(PrincipalActivity.class);
		// The action bar container keeps its background in the private field mBackground, read
		// here by reflection. It must have been created from header_noite.
		Drawable cabecalho = ReflectionHelpers.getField(
				principal.findViewById(android.support.v7.appcompat.R.id.action_bar_container), "mBackground");
		assertEquals(R.drawable.header_noite, shadowOf(cabecalho).getCreatedFromResId());
		// Reopening the settings shows night still checked, so the choice is read back from the
		// preferences.
		assertTrue(((RadioButton) abre(ConfiguracaoActivity.class).findViewById(R.id.noite)).isChecked());
	}

	@Test
	public void sairVoltaAoInicio() throws Exception {
		ConfiguracaoActivity config = abreConfiguracao();

		config.findViewById(R.id.efetua_logout).performClick();

		// Logging out finishes the screen and removes the stored user. The intent it starts
		// carries EXIT, which makes PrincipalActivity finish, while MainActivity stays open with
		// the tutorial image shown.
		assertTrue(config.isFinishing());
		assertNull(prefs().getString("jsonUsuario", null));
		Intent sair = shadowOf(app).peekNextStartedActivity();
		assertTrue(sair.getBooleanExtra("EXIT", false));
		assertTrue(abreProxima(PrincipalActivity.class).isFinishing());
		MainActivity main = abreProxima(MainActivity.class);
		assertFalse(main.isFinishing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgTuto).getVisibility());
	}

	@Test
	public void apagarContaApagaNoServicoEVoltaAoInicio() throws Exception {
		// A user created for this test, so deleting it leaves the seeded users in place.
		entraComo(criaUsuario("100000000000021", "Rui", "M"));
		ConfiguracaoActivity config = abre(ConfiguracaoActivity.class);

		config.findViewById(R.id.apaga_usuario).performClick();

		assertEquals(app.getString(R.string.txt_usuario_apagado_sucesso), esperaDialogo());
		// The login answering 500 shows that the service no longer knows the user.
		assertEquals("500", post("usuario/login", "{\"facebook_usuario\":\"100000000000021\"}")[0]);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes only after OK is pressed, hence the wait.
		espera(() -> config.isFinishing());
		assertNull(prefs().getString("jsonUsuario", null));
		assertTrue(abreProxima(PrincipalActivity.class).isFinishing());
		assertFalse(abreProxima(MainActivity.class).isFinishing());
	}

	@Test
	public void apagarContaDesconhecidaOuSemConexaoMostraAMensagem() throws Exception {
		ConfiguracaoActivity config = abreConfiguracao();
		// Ana is deleted through the service first, so the app's own deletion fails and shows the
		// error.
		assertEquals("200", HttpUtils.acessServicePut(url("usuario/exclui"),
				"{\"facebook_usuario\":\"900000000000001\"}", app)[0]);

		config.findViewById(R.id.apaga_usuario).performClick();
		assertEquals(app.getString(R.string.txt_usuario_apagado_erro), esperaDialogo());

		// With no active network the request is not made, and the no-connection message shows. The
		// screen stays open in both cases.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		config.findViewById(R.id.apaga_usuario).performClick();
		assertEquals(app.getString(R.string.txt_sem_conexao), esperaDialogo());
		assertFalse(config.isFinishing());
	}
}
