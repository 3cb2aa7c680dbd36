package com.melmelor.butinet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidor.ServidorJoc;

/**
 * The host's part under Robolectric: it launches Main, and since Robolectric creates no service on
 * bindService, it builds the real MyService with the Intent Main bound with and hands its binder to
 * Main's ServiceConnection. The stand-in game server listens on this machine.
 */
class Amfitrio {
	ServidorJoc servidor;
	ActivityController<Main> activitat;
	Main main;
	ServiceController<MyService> servei;
	IBinder enllac;

	Amfitrio() throws IOException {
		// Set before the server, the service and Main are created.
		System.setProperty("butinet.servidor", "127.0.0.1");
		// Same port Main.Connectar puts in the Intent.
		servidor = new ServidorJoc(9112);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), MyService.class));
		obrir();
	}

	void obrir() {
		activitat = Robolectric.buildActivity(Main.class).setup();
		main = activitat.get();
	}

	/** Fills the login screen and presses Connect, then does the host's part of the bind. */
	void connectar(String usuari, String contrasenya) {
		text(R.id.usuari, usuari);
		text(R.id.contrasenya, contrasenya);
		main.findViewById(R.id.connectar).performClick();
		vincular();
	}

	void vincular() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The Intent Main started the service with, carrying the login extras; each call takes the
		// next one.
		Intent intent = app.getNextStartedService();
		// As Android does, onBind runs once and a later bind gets the same binder.
		if (servei == null) {
			servei = Robolectric.buildService(MyService.class, intent).create();
			enllac = servei.get().onBind(intent);
		}
		List<android.content.ServiceConnection> connexions = app.getBoundServiceConnections();
		// The last registered connection is Main's most recent bind.
		connexions.get(connexions.size() - 1).onServiceConnected(new ComponentName(main, MyService.class), enllac);
		// Runs the queued MSG_REGISTER_CLIENT, so the service knows Main before any command is
		// sent.
		idle();
	}

	/** Logs in as anna and waits until the server's J arrives. */
	void entrar() {
		connectar("anna", "secret");
		// The server waits for HI anna 0 before sending NICK, so replies come in order.
		enviar("HI x 1234");
		rebut("HI anna 0");
		enviar("NICK 0 1");
		rebut("J ButiNET");
	}

	void text(int id, String text) {
		((TextView) main.findViewById(id)).setText(text);
	}

	String textDe(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	boolean visible(int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	void enviar(String comanda) {
		servidor.enviar(comanda);
	}

	void rebut(String comanda) {
		// Up to 10 s for the command to reach the server.
		if (!servidor.rebut(comanda, 10000))
			fail("the server did not receive " + comanda + ": " + servidor.rebudes());
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers what the socket threads post to the main looper until the condition holds. */
	void esperar(BooleanSupplier condicio) {
		// Polls every 20 ms for at most 10 s; each round first delivers what the socket threads
		// posted.
		long fi = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < fi) {
			idle();
			if (condicio.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		fail("the condition never held");
	}

	/** The server is closed whatever happens, so that a failing test leaves the port free. */
	void tancar() {
		try {
			// The service goes before the activity, while Main is still bound to it.
			if (servei != null)
				servei.destroy();
			activitat.destroy();
		} finally {
			servidor.tancar();
		}
	}
}
