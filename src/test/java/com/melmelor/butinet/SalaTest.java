/*
 * Exercises the room screen with protocol lines: chat, the user list, the open-games list and the
 * invitations list. Each test sends lines, waits until the chat text or the list rows match, and
 * checks the commands the app sends back. Rows are read straight from each ListView's adapter, so
 * the helpers see every row whether or not the list has laid it out. The last test recreates the
 * activity and expects the chat, users and connection state to come back.
 */
package com.melmelor.butinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SalaTest {
	Amfitrio h;

	@Before
	public void obrir() throws Exception {
		h = new Amfitrio();
		h.entrar();
	}

	@After
	public void tancar() {
		h.tancar();
	}

	/** The texts of the given views in one row the list's adapter makes. */
	List<String> fila(int llista, int posicio, int... ids) {
		ListView l = (ListView) h.main.findViewById(llista);
		// getView with a null convertView makes a fresh row for posicio, whatever rows the list
		// shows. Texts are trimmed, so padding around them does not affect the comparison.
		View v = l.getAdapter().getView(posicio, null, l);
		List<String> textos = new ArrayList<>();
		for (int id : ids)
			textos.add(((TextView) v.findViewById(id)).getText().toString().trim());
		return textos;
	}

	List<String> files(int llista, int id) {
		List<String> files = new ArrayList<>();
		// Takes the first requested view's text from every row. An empty adapter gives an empty
		// list, which is what esperarFiles waits for when no rows are expected, as after P 2 or
		// CONV_ESB.
		for (int i = 0; i < ((ListView) h.main.findViewById(llista)).getAdapter().getCount(); i++)
			files.add(fila(llista, i, id).get(0));
		return files;
	}

	void esperarFiles(int llista, int id, String... esperat) {
		h.esperar(() -> files(llista, id).equals(Arrays.asList(esperat)));
	}

	void clicar(int llista, int posicio) {
		ListView l = (ListView) h.main.findViewById(llista);
		l.performItemClick(l.getAdapter().getView(posicio, null, l), posicio, posicio);
		h.idle();
	}

	@Test
	public void xat() {
		h.enviar("X Servidor benvinguts");
		h.enviar("X ButiNET:bea hola");
		h.esperar(() -> h.textDe(R.id.textChat_sala).endsWith("<bea> hola"));
		Spanned xat = (Spanned) ((TextView) h.main.findViewById(R.id.textChat_sala)).getText();
		ForegroundColorSpan[] vermell = xat.getSpans(0, xat.length(), ForegroundColorSpan.class);
		// Exactly one foreground span exists, it is red and it covers the server's line, so bea's
		// line carries no colour span.
		assertEquals(1, vermell.length);
		assertEquals(Color.RED, vermell[0].getForegroundColor());
		assertTrue(xat.subSequence(xat.getSpanStart(vermell[0]), xat.getSpanEnd(vermell[0])).toString().endsWith("<Servidor> benvinguts"));
		h.text(R.id.text_sala, "bon dia");
		h.main.findViewById(R.id.enviar_sala).performClick();
		h.idle();
		// The text typed in the room box is sent with the room name ButiNET in front.
		h.rebut("X ButiNET bon dia");
	}

	@Test
	public void usuaris() {
		h.enviar("USERS ButiNET:0 anna:1500:0:0:1:0;bea::1:0:0:0");
		esperarFiles(R.id.llista_usuaris, R.id.textViewItem, "@anna", "[bea]");
		h.enviar("I ButiNET:carles 1400:0:0:0:0");
		esperarFiles(R.id.llista_usuaris, R.id.textViewItem, "@anna", "[bea]", "carles");
		h.enviar("O ButiNET:bea");
		h.enviar("E carles 1:0");
		// O ButiNET:bea removes bea. E carles 1:0 then turns carles's row into the bracketed form
		// bea had.
		esperarFiles(R.id.llista_usuaris, R.id.textViewItem, "@anna", "[carles]");
		// A new room is added beside the others, one already there stays with its users.
		assertFalse(h.main.sales.Add_Sala("butinet"));
		assertTrue(h.main.sales.Add_Sala("Nova"));
		assertEquals(2, h.main.sales.sales.size());
		assertEquals(2, h.main.sales.sales.get(0).llista_usuaris.size());
		assertEquals(1, new LlistaUsuaris().Afegir_Usuari("anna"));
	}

	@Test
	public void partides() {
		h.enviar("P 0 ButiNET#Partida_num0042#0#0#1#0#2#51#1");
		esperarFiles(R.id.llista_partides, R.id.jugadors, "2");
		// From the P 0 fields the row shows the room, Obligada as the type, R in the ranking
		// column and 51 points.
		assertEquals(Arrays.asList("ButiNET", "Obligada", "R", "51"), fila(R.id.llista_partides, 0, R.id.sala, R.id.tipus, R.id.ranking, R.id.punts));
		h.enviar("P 1 Partida_num0042#3");
		esperarFiles(R.id.llista_partides, R.id.jugadors, "3");
		clicar(R.id.llista_partides, 0);
		h.rebut("PJ Partida_num0042 ");
		h.enviar("P 2 Partida_num0042");
		esperarFiles(R.id.llista_partides, R.id.jugadors);
	}

	@Test
	public void convits() {
		h.enviar("CONVIT bea x;42;0;0;101;0;0;bea;anna;--;--");
		esperarFiles(R.id.llista_convits, R.id.sala, "bea");
		assertEquals(Arrays.asList("2"), files(R.id.llista_convits, R.id.jugadors));
		// CONV_MOD replaces the seat list. Three names and one -- give 3 players, as two names and
		// two -- gave 2.
		h.enviar("CONV_MOD Partida_num0042 bea;anna;carles;--");
		esperarFiles(R.id.llista_convits, R.id.jugadors, "3");
		clicar(R.id.llista_convits, 0);
		h.rebut("PJ Partida_num0042 ");
		h.enviar("CONV_ESB Partida_num0042");
		esperarFiles(R.id.llista_convits, R.id.sala);
	}

	@Test
	public void reobrirMainConnectat() {
		h.enviar("X ButiNET:bea hola");
		h.enviar("USERS ButiNET:0 anna:1500:0:0:1:0;bea::1:0:0:0");
		esperarFiles(R.id.llista_usuaris, R.id.textViewItem, "@anna", "[bea]");
		// Destroys the activity and opens a new one. The chat line, the users and Connectat must
		// come back without the server sending them again.
		h.activitat.destroy();
		h.obrir();
		h.vincular();
		h.esperar(() -> h.textDe(R.id.textChat_sala).endsWith("<bea> hola"));
		esperarFiles(R.id.llista_usuaris, R.id.textViewItem, "@anna", "[bea]");
		assertTrue(h.visible(R.id.pantalla_sala));
		assertEquals("Connectat", h.textDe(R.id.estat_connexio));
	}
}
