package com.melmelor.butinet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start example (README): the host's part only. It launches Main, starts the stand-in server,
 * saves the login screen to target/inici.png, logs in as anna and saves the room to target/sala.png.
 * Run it with: mvn test -Dtest=Inici
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inici {
	@Test
	public void iniciar() throws Exception {
		Amfitrio h = new Amfitrio();
		// Saved before login, while the login screen is the visible one.
		desar(h.main, "target/inici.png");
		h.entrar();
		h.enviar("X Servidor benvinguts");
		// bea has an empty elo, so she is listed with -1.
		h.enviar("USERS ButiNET:0 anna:1500:0:0:1:0;bea::1:0:0:0");
		// The users come from the socket thread, so this waits until both have reached the room
		// list.
		h.esperar(() -> h.main.sala().llista_usuaris.size() == 2);
		desar(h.main, "target/sala.png");
		h.tancar();
	}

	static void desar(Main main, String fitxer) throws Exception {
		View vista = main.getWindow().getDecorView();
		Bitmap imatge = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
		vista.draw(new Canvas(imatge));
		try (FileOutputStream sortida = new FileOutputStream(fitxer)) {
			imatge.compress(Bitmap.CompressFormat.PNG, 100, sortida);
		}
	}
}
