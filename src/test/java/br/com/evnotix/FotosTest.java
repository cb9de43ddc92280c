package br.com.evnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import br.com.evnotix.entidade.Usuario;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

/** Profile pictures load through ImageLoader and its cache, which is cleared once a day. */
public class FotosTest extends OnrangeTest {

	private static final long HORAS_23 = 23 * 3600_000L;

	/** The loader's memory cache lives as long as the JVM: start each test without an earlier picture. */
	@Before
	public void esvaziaMemoriaDeFotos() {
		new ImageLoader(app).clearCache();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	/** Opens the map screen as Ana and waits for her photo in the side menu; answers its cached file. */
	private File abreMapaComFoto() throws Exception {
		entraComo(gson.fromJson(post("usuario/login", "{\"facebook_usuario\":\"900000000000001\"}")[1],
				Usuario.class));
		PrincipalActivity principal = abre(PrincipalActivity.class);
		espera(() -> principal.findViewById(R.id.imageView) != null
				&& ((ImageView) principal.findViewById(R.id.imageView)).getDrawable() != null);
		return naoNulo(arquivos(app.getCacheDir()));
	}

	/** The first file found under the folder. */
	private static File arquivos(File pasta) {
		File[] lista = pasta.listFiles();
		for (int i = 0; lista != null && i < lista.length; i++) {
			File achado = lista[i].isDirectory() ? arquivos(lista[i]) : lista[i];
			if (achado != null) {
				return achado;
			}
		}
		return null;
	}

	@Test
	public void fotoDoMenuVemPeloCacheEALimpezaFicaParaAmanha() throws Exception {
		long antes = System.currentTimeMillis();

		File foto = abreMapaComFoto();

		assertTrue(foto.length() > 0);
		assertTrue(prefs().getLong("next_clear_cache", 0) >= antes + HORAS_23);
	}

	@Test
	public void cacheSoELimpoNoDiaMarcado() throws Exception {
		File antiga = new File(abreMapaComFoto().getParentFile(), "foto-antiga");
		assertTrue(antiga.createNewFile());
		long amanha = prefs().getLong("next_clear_cache", 0);

		abre(PrincipalActivity.class);
		assertTrue(antiga.exists());
		assertEquals(amanha, prefs().getLong("next_clear_cache", 0));

		Calendar hojeMaisTarde = Calendar.getInstance();
		hojeMaisTarde.set(Calendar.HOUR_OF_DAY, 23);
		hojeMaisTarde.set(Calendar.MINUTE, 59);
		prefs().edit().putLong("next_clear_cache", hojeMaisTarde.getTimeInMillis()).commit();
		abre(PrincipalActivity.class);
		assertFalse(antiga.exists());
		assertTrue(prefs().getLong("next_clear_cache", 0) >= System.currentTimeMillis() + HORAS_23);
	}
}
