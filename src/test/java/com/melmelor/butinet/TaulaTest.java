/*
 * Plays a four-seat game on the table view, with anna in seat 1. The tests feed server commands
 * and draw the view into a 640x360 bitmap with native graphics. They then touch the view at points
 * taken from its own layout values and check the game state and the commands the app sends. Dialog
 * options are found by scanning their hit tests over every pixel, and hand cards are located
 * through Calcular_Coordenades.
 */
package com.melmelor.butinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BiFunction;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaulaTest {
	static final String MA = "0#13#26#39#1#14#27#40#2#15#28#41";
	Amfitrio h;

	@Before
	public void obrir() throws Exception {
		h = new Amfitrio();
		h.entrar();
		h.enviar("PHI 1;101;0;0;0;0;0;0");
		h.enviar("PUSERS 4 anna#1#0#0#0#0#c;bea#2#0#1#1#0;carles#3#3#0#1#0;dani#4#0#0#1#0");
	}

	@After
	public void tancar() {
		h.tancar();
	}

	void comensar() {
		h.enviar("START 1 1#1#101#7");
		h.rebut("READY 1");
		// The app answers START with READY 1. The game object must then reach type 1 with four
		// participants before the screen and seat are checked.
		h.esperar(() -> h.main.partida != null && h.main.partida.partida_tipus == 1 && h.main.partida.participants.size() == 4);
		assertTrue(h.visible(R.id.pantalla_partida));
		assertEquals(1, h.main.partida.pos_jugador);
	}

	/** Bea names trumps, anna's team does not double, and the others lead: anna's turn. */
	void tornAnna() {
		comensar();
		for (String c : new String[] { "CARTES " + MA + " 2", "PAL 2 2", "CONTRO 0 2", "CARTA 3 2#3#0", "CARTA 16 3#4#0", "CARTA 29 4#1#0" })
			h.enviar(c);
		// After the three other seats have played, the trick holds three cards and estat_partida 1
		// means it is anna's turn.
		h.esperar(() -> h.main.partida.basa.size() == 3 && h.main.partida.estat_partida == 1);
	}

	Bitmap dibuixar() {
		Bitmap bm = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		h.main.partida_ImageView.draw(new Canvas(bm));
		return bm;
	}

	void tocar(int accio, int x, int y) {
		h.main.partida_ImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, accio, x, y, 0));
		h.idle();
	}

	/** A tap: down and up at one point. */
	void tocar(int x, int y) {
		tocar(MotionEvent.ACTION_DOWN, x, y);
		tocar(MotionEvent.ACTION_UP, x, y);
	}

	/** A point a little inside option n of a dialog, found by scanning its opcio_contains. */
	Point opcio(BiFunction<Integer, Integer, Integer> opcio_contains, int n) {
		// Scans row by row from the top left, so the first hit is the option's top-left pixel.
		// Stepping 5 px in on both axes assumes the option is larger than that. fail throws, so
		// the null return is never reached.
		for (int y = 0; y < 360; y++)
			for (int x = 0; x < 640; x++)
				if (opcio_contains.apply(x, y) == n)
					return new Point(x + 5, y + 5);
		fail("no option " + n);
		return null;
	}

	/** {x, y} a little inside card i of the hand. */
	int[] carta(int i) {
		AnimatedViewJoc v = h.main.partida_ImageView;
		int[] c = v.Calcular_Coordenades(h.main.partida.ma.Num_Cartes(), v.mida_carta_h, v.mida_carta_w, v.requadre);
		// c[0] is the hand's top, c[1] the first card's left edge and c[2] the step between cards.
		// For example, card 8 is tapped at x = c[1] + 8*c[2] + 2.
		return new int[] { c[1] + i * c[2] + 2, c[0] + 5 };
	}

	@Test
	public void repartirITriarTriomf() {
		comensar();
		h.enviar("CARTES " + MA + " 1");
		h.esperar(() -> h.main.partida.ma.Num_Cartes() == 12 && h.main.partida.dialog_triomf == 1);
		dibuixar();
		AnimatedViewJoc v = h.main.partida_ImageView;
		assertEquals(6, v.dialeg_t.Dialeg_Get_Numero_Opcions());
		Point p = opcio(v.dialeg_t::opcio_contains, 2);
		// Of the six options, option 2 makes the app send PAL 2 and clear dialog_triomf.
		tocar(p.x, p.y);
		h.rebut("PAL 2");
		assertEquals(0, h.main.partida.dialog_triomf);
	}

	@Test
	public void contrar() {
		comensar();
		h.enviar("CARTES " + MA + " 2");
		h.enviar("PAL 2 1");
		h.esperar(() -> h.main.partida.dialog_contrar == 1 && h.main.partida.estat_partida == 9);
		dibuixar();
		Point p = opcio(h.main.partida_ImageView.dialeg_c::opcio_contains, 0);
		tocar(p.x, p.y);
		h.rebut("CONTRO 1");
		assertEquals(0, h.main.partida.dialog_contrar);
	}

	@Test
	public void tirarCarta() {
		tornAnna();
		dibuixar();
		// Trumps are cups and bastos led: anna must play her last bastos, the 3 (code 2, index 8).
		int[] p = carta(0);
		// The press alone on card 0 already brings the refusal toast; no release is sent.
		tocar(MotionEvent.ACTION_DOWN, p[0], p[1]);
		assertEquals("No pots tirar aquesta carta!", ShadowToast.getTextOfLatestToast());
		p = carta(8);
		tocar(p[0], p[1]);
		h.rebut("CARTA 2 1");
		assertEquals(11, h.main.partida.ma.Num_Cartes());
		for (Carta c : h.main.partida.ma.ma)
			assertNotEquals(2, c.carta);
	}

	@Test
	public void deixarAnarSenseCartes() {
		comensar();
		h.enviar("CARTA 29 4#1#0");
		h.esperar(() -> h.main.partida.estat_partida == 1);
		dibuixar();
		// No CARTES was sent, so the hand is empty. A release with no press must leave
		// estat_partida at 1.
		tocar(MotionEvent.ACTION_UP, 320, 300);
		assertEquals(1, h.main.partida.estat_partida);
	}

	@Test
	public void fiDeBasa() {
		tornAnna();
		h.enviar("CARTA 42 1#1#1");
		h.esperar(() -> h.main.partida.estat_partida == 5);
		dibuixar();
		// CARTA 42 completes the trick (estat_partida 5). The tap makes the app send READY 1 a
		// second time; the first was its answer to START.
		tocar(320, 200);
		h.esperar(() -> h.servidor.comptar("READY 1") == 2);
		h.enviar("READY 2");
		// The server's READY 2 sets seat 2's flag, which is stored at ready[1].
		h.esperar(() -> h.main.partida.ready[1] == 1);
	}

	@Test
	public void marcadorFinalISortida() {
		comensar();
		// RESU 10:20 30:40 gives resultat {30, 40} and resultat_dat[1] = 20, as the asserts check.
		h.enviar("RESU 10:20 30:40");
		h.esperar(() -> h.main.partida.resultat[1] == 40);
		assertEquals(30, h.main.partida.resultat[0]);
		assertEquals(20, h.main.partida.resultat_dat[1]);
		h.enviar("FINAL_PARTIDA 1");
		h.esperar(() -> h.main.partida.estat_partida == 20);
		assertEquals(1, h.main.partida.partida_acabada);
		assertEquals(1, h.main.partida.guanyada);
		// USER_EXIT marks only bea absent and brings estat_joc to 0. Every other participant stays
		// present.
		h.enviar("USER_EXIT bea 2");
		h.esperar(() -> h.main.partida.estat_joc == 0);
		for (Participant p : h.main.partida.participants)
			assertEquals(p.nick, p.nick.equals("bea") ? 0 : 1, p.present);
	}

	@Test
	public void xatDePartida() {
		comensar();
		h.enviar("PX bea hola");
		h.esperar(() -> h.main.partida.xat_nou == 1);
		assertTrue(h.textDe(R.id.textChat_partida).contains("hola"));
		dibuixar();
		android.graphics.Rect r = h.main.partida_ImageView.rect_xat;
		tocar(r.centerX(), r.centerY());
		assertTrue(h.visible(R.id.xat_partida));
		assertTrue(h.textDe(R.id.textChat_partida).contains("hola"));
		assertEquals(0, h.main.partida.xat_nou);
	}

	/**
	 * Hand codes, then the four trick slots by seat (-1 when empty), then the score. The saved
	 * game below gives 0,13,...,41,|-1,3,16,29,|30:40.
	 */
	static String taula(Partida p) {
		StringBuilder s = new StringBuilder();
		for (Carta c : p.ma.ma)
			s.append(c.carta).append(',');
		s.append('|');
		for (int i = 0; i < 4; i++)
			s.append(p.basa.getCarta(i)).append(',');
		return s + "|" + p.resultat[0] + ":" + p.resultat[1];
	}

	@Test
	public void reprendreICaptura() throws Exception {
		// Seat 2 led bastos, trumps are cups, anna (seat 1) is on turn with eleven cards.
		h.enviar("START_SAVED 1 0;30;40;1;101#2;0;-1;3;16;29#0;0;-1;-1;-1;-1#0;0;-1;-1;-1;-1"
				+ "#11;0;13;26;39;1;14;27;40;15;28;41#0#1;1;2;1;2;0;0;3;1");
		String esperat = "0,13,26,39,1,14,27,40,15,28,41,|-1,3,16,29,|30:40";
		h.esperar(() -> h.main.partida != null && taula(h.main.partida).equals(esperat));
		assertTrue(h.visible(R.id.pantalla_partida));
		// Recreating the activity must bring back the same hand, trick and score, state 1 and all
		// four participants.
		h.activitat.destroy();
		h.obrir();
		h.vincular();
		h.esperar(() -> h.main.partida != null && taula(h.main.partida).equals(esperat));
		assertEquals(1, h.main.partida.estat_partida);
		assertEquals(4, h.main.partida.participants.size());

		Bitmap bm = dibuixar();
		new File("target").mkdirs();
		try (FileOutputStream f = new FileOutputStream("target/taula.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		AnimatedViewJoc v = h.main.partida_ImageView;
		Point basa = v.Coordenades_Basa(2, v.requadre);
		int[] p = carta(0);
		// One point inside hand card 0 and one at the centre of seat 2's trick card must both be
		// neither of the two greens, so something is drawn at each.
		for (int color : new int[] { bm.getPixel(p[0] + 10, p[1] + 20), bm.getPixel(basa.x + v.mida_carta_w / 2, basa.y + v.mida_carta_h / 2) }) {
			assertNotEquals(Color.rgb(0, 128, 0), color);
			assertNotEquals(Color.rgb(0, 150, 0), color);
		}
	}
}
