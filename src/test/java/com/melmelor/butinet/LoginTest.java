/*
 * Walks one full login against the local server. It starts with IDENT and the connected
 * notification, then goes through HI, the password request and NICK acceptance into the room. It
 * then checks that PING is answered, and that Disconnect closes the socket and shows the login
 * screen.
 */
package com.melmelor.butinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	Amfitrio h;

	@Before
	public void obrir() throws Exception {
		h = new Amfitrio();
	}

	@After
	public void tancar() {
		h.tancar();
	}

	@Test
	public void connectaEntraIDesconnecta() {
		h.connectar("anna", "secret");
		assertTrue(h.servidor.rebutAmb("IDENT BUT007 ", 10000) != null);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Connectat!", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
		h.enviar("HI x 1234");
		h.rebut("HI anna 0");
		// NICK 9 makes the client answer with PASWORD, carrying the password encoded with the salt
		// 1234 sent in HI.
		h.enviar("NICK 9");
		h.rebut("PASWORD " + Client.Codificar_Password("secret", "1234") + " eieiei");
		h.enviar("NICK 0 1");
		h.rebut("J ButiNET");
		h.esperar(() -> h.visible(R.id.pantalla_sala));
		assertEquals("Connectat", h.textDe(R.id.estat_connexio));
		h.enviar("PING");
		h.rebut("PONG");
		h.main.findViewById(R.id.desconnectar).performClick();
		h.idle();
		assertTrue(h.servidor.esperarTancament(10000));
		assertTrue(h.visible(R.id.pantalla_login));
	}
}
