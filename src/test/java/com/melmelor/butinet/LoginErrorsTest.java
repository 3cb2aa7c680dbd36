/*
 * Login-failure and framing tests. NICK error codes must reach the login screen, and guest nicks
 * must enter the room. A closed server must leave the state Desconnectat. Commands must be read
 * whole however the socket splits them, and the password must be encoded as expected. Each test
 * gets a fresh Amfitrio and closes it afterwards, which frees the port.
 */
package com.melmelor.butinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.Socket;
import java.security.MessageDigest;

import servidor.ServidorJoc;

@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {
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
	public void nickErronisEsMostren() {
		h.connectar("anna", "secret");
		for (int codi : new int[] { 3, 8, 4 }) {
			// The error field is cleared first, so each wait sees the text for the current code
			// and not the previous one.
			h.text(R.id.error, "");
			h.enviar("NICK " + codi);
			String error = h.main.getString(R.string.error_nick, codi);
			h.esperar(() -> h.textDe(R.id.error).equals(error));
		}
		assertTrue(h.visible(R.id.pantalla_login));
	}

	@Test
	public void nickConvidatEntraALaSala() {
		h.connectar("anna", "secret");
		h.enviar("NICK 6");
		h.esperar(() -> h.visible(R.id.pantalla_sala));
		// Going back to login by hand lets the second wait prove that NICK 5 shows the room again.
		h.main.Mostrar(R.id.pantalla_login);
		h.enviar("NICK 5 anna_1");
		h.esperar(() -> h.visible(R.id.pantalla_sala));
		assertEquals(1, h.main.convidat);
		assertEquals("anna_1", h.servei.get().nick_real);
	}

	@Test
	public void senseServidorNoConnecta() {
		h.servidor.tancar();
		h.text(R.id.estat_connexio, "");
		h.connectar("anna", "secret");
		h.esperar(() -> h.textDe(R.id.estat_connexio).equals("Desconnectat"));
		assertTrue(h.visible(R.id.pantalla_login));
		// Sending after the failed connection must return without throwing.
		h.servei.get().Enviar_Commanda_Real("PING", null, null);
	}

	@Test
	public void comandesTalladesIJuntes() throws Exception {
		h.connectar("anna", "secret");
		assertNotNull(h.servidor.rebutAmb("IDENT BUT007 ", 10000));
		Field f = ServidorJoc.class.getDeclaredField("app");
		f.setAccessible(true);
		OutputStream out = ((Socket) f.get(h.servidor)).getOutputStream();
		// Three null-terminated PINGs arrive in two writes, with the third split across them, so
		// three PONGs prove the reader joins and splits commands correctly.
		out.write("PING\0PING\0PI".getBytes());
		out.flush();
		Thread.sleep(300);
		out.write("NG\0".getBytes());
		out.flush();
		h.esperar(() -> h.servidor.comptar("PONG") == 3);
	}

	@Test
	public void codificarPassword() throws Exception {
		// The expected value is the MD5 of the reversed string made of salt, MD5 of the password,
		// and salt again.
		assertEquals(md5(new StringBuilder("1234" + md5("secret") + "1234").reverse().toString()),
				Client.Codificar_Password("secret", "1234"));
	}

	static String md5(String s) throws Exception {
		// Lowercase hex, padded to 32 digits so that leading zero bytes are kept.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}
}
