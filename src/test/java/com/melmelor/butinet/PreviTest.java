/*
 * Game-lobby tests run through the real service. A creator creates a game, fills seats, chats and
 * invites. A non-creator marks itself ready and is kicked back to the room. A solo login against
 * robots creates its own game, invites three robots and ends the session when a robot leaves. Each
 * server line is sent with h.enviar, and each client reply is awaited with h.rebut.
 */
package com.melmelor.butinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviTest {
	Amfitrio h;

	@Before
	public void obrir() throws Exception {
		h = new Amfitrio();
	}

	@After
	public void tancar() {
		h.tancar();
	}

	/**
	 * The client answers each PHI with PHI anna 1 before the lobby screen appears.
	 */
	void obrirPrevi(String phi) {
		h.enviar(phi);
		h.rebut("PHI anna 1");
		h.esperar(() -> h.visible(R.id.pantalla_previ));
	}

	/** Clicks and delivers the service's message, so the command goes out. */
	void clicar(int id) {
		h.main.findViewById(id).performClick();
		h.idle();
	}

	@Test
	public void creadorCreaOmpleXatejaIConvida() {
		h.entrar();
		// bea's empty elo field takes the default -1 through Usuari_Bundle.
		h.enviar("USERS ButiNET:0 anna:1500:0:0:1:0;bea::1:0:0:0;carles:1400:0:0:0:0");
		h.esperar(() -> h.main.sala().llista_usuaris.size() == 3);
		((Spinner) h.main.findViewById(R.id.tipus_sala)).setSelection(1);
		h.text(R.id.punts_sala, "51");
		clicar(R.id.crear);
		h.rebut("P_CREAR ButiNET 1:51:0:0");

		// With the trailing c1, the lobby opens with anna as creator, so the creator controls show
		// and the ready box is hidden.
		obrirPrevi("PHI 1;51;0;0;0;0;0;0 c1");
		h.esperar(() -> h.main.previ_partida.creador == 1);
		assertTrue(h.visible(R.id.controls_creador));
		assertTrue(h.visible(R.id.convidar_mes));
		assertEquals(View.GONE, h.main.findViewById(R.id.preparat).getVisibility());

		// Entries are #-separated: seat 2 goes to bea, shown as human with medium help and ready,
		// and seats 3 and 4 stay empty.
		h.enviar("PUSERS 2 anna#1#0#0#0#0#c;bea#2#0#1#1#0");
		h.esperar(() -> h.textDe(R.id.nomjugador2).equals("bea"));
		assertEquals("anna", h.textDe(R.id.nomjugador1));
		assertEquals(h.main.getString(R.string.human), h.textDe(R.id.tipus2));
		assertEquals(h.main.getString(R.string.medium), h.textDe(R.id.ajuda2));
		assertEquals("*", h.textDe(R.id.preparat2));
		assertEquals("--buit--", h.textDe(R.id.nomjugador3));
		assertEquals("--buit--", h.textDe(R.id.nomjugador4));
		// Turning seat 2's ready flag off clears its mark.
		h.enviar("PREPARAT 2 0");
		h.esperar(() -> h.textDe(R.id.preparat2).isEmpty());

		h.enviar("PX bea hola");
		h.esperar(() -> h.textDe(R.id.textChat_previ).endsWith("<bea> hola"));
		h.text(R.id.text_previ, "bon dia");
		clicar(R.id.enviar_previ);
		h.rebut("PX bon dia");

		clicar(R.id.convidar_mes);
		AlertDialog dialeg = ShadowAlertDialog.getLatestAlertDialog();
		ListView llista = dialeg.getListView();
		ListAdapter adapter = llista.getAdapter();
		int carles = -1;
		// bea, already seated, must be hidden in the invite list, while the other room users stay
		// visible.
		for (int i = 0; i < adapter.getCount(); i++) {
			String nick = ((Usuari) adapter.getItem(i)).nick;
			int visible = adapter.getView(i, null, llista).findViewById(R.id.textViewItem).getVisibility();
			assertEquals(nick, nick.equals("bea") ? View.GONE : View.VISIBLE, visible);
			if (nick.equals("carles"))
				carles = i;
		}
		// Picking carles sends CP_CONVIT with that nick.
		shadowOf(dialeg).clickOnItem(carles);
		h.idle();
		h.rebut("CP_CONVIT carles");
	}

	@Test
	public void noCreadorEsPreparaIEsExpulsat() {
		h.entrar();
		// Without c1, anna is not the creator, so only the ready box is offered.
		obrirPrevi("PHI 1;51;0;0;0;0;0;0");
		assertTrue(h.visible(R.id.preparat));
		assertFalse(h.visible(R.id.controls_creador));
		assertFalse(h.visible(R.id.convidar_mes));
		clicar(R.id.preparat);
		h.rebut("PREPARAT 1");

		// A kick returns to the room and shows a toast.
		h.enviar("P_KICK");
		h.esperar(() -> h.visible(R.id.pantalla_sala));
		assertEquals(h.main.getString(R.string.p_kick), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void solContraRobotsIAcaba() {
		((CheckBox) h.main.findViewById(R.id.jugar_sol)).setChecked(true);
		((Spinner) h.main.findViewById(R.id.tipus_login)).setSelection(1);
		h.text(R.id.punts_login, "51");
		h.connectar("anna", "secret");
		h.enviar("HI x 1234");
		h.enviar("NICK 0 1");
		h.rebut("P_CREAR ButiNET 1:51:0:0");

		obrirPrevi("PHI 1;51;0;0;0;0;0;0 c1");
		h.enviar("PUSERS 1 anna#1#0#0#0#0#c");
		// One robot invitation per empty seat, three in all.
		h.esperar(() -> h.servidor.comptar("CP_CONVIT Multi_Robot") == 3);

		h.enviar("PUSERS 4 anna#1#0#0#0#0#c;Multi_Robot#2#3#0#1#0;Multi_Robot#3#3#0#1#0;Multi_Robot#4#3#0#1#0");
		h.enviar("START 1 1#1#101#7");
		// The wait needs the table open and all four seats listed.
		h.esperar(() -> h.main.partida != null && h.main.partida.participants.size() == 4);
		// A robot leaving ends a robots-only game with a toast, a disconnect and the login screen.
		h.enviar("USER_EXIT Multi_Robot 2");
		h.esperar(() -> h.visible(R.id.pantalla_login));
		assertEquals(h.main.getString(R.string.robots_acabada), ShadowToast.getTextOfLatestToast());
		assertTrue(h.servidor.esperarTancament(10000));
		// J ButiNET is never sent, and no further invitations go out after the game ends.
		assertEquals(0, h.servidor.comptar("J ButiNET"));
		assertEquals(3, h.servidor.comptar("CP_CONVIT Multi_Robot"));
	}
}
