package br.com.evnotix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the server replacement, then MainActivity opened as a phone opens it; prints
 * the texts on its screen and saves a picture of it to target/start/MainActivity.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends OnrangeTest {

	@Test
	public void start() throws Exception {
		MainActivity activity = abre(MainActivity.class);
		View tela = activity.getWindow().getDecorView();
		System.out.println("MainActivity:");
		for (String texto : textos(tela)) {
			System.out.println("  " + texto);
		}
		Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
		tela.draw(new Canvas(imagem));
		File arquivo = new File("target/start/MainActivity.png");
		arquivo.getParentFile().mkdirs();
		try (FileOutputStream saida = new FileOutputStream(arquivo)) {
			imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		System.out.println("Picture: " + arquivo.getAbsolutePath());
	}
}
