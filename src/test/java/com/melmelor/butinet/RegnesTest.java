package com.melmelor.butinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RegnesTest {

	/** A trick led by inicial; cartes[i] is seat i+1's card, -1 for none yet. */
	static Basa basa(int inicial, int... cartes) {
		Basa b = new Basa(inicial);
		// cartes needs at least four entries; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 4; i++)
			if (cartes[i] >= 0)
				b.Set_Carta_Basa(i + 1, cartes[i]);
		return b;
	}

	/** The return code and the codes of the cards marked possible, for seat 1 with oros (3) as trumps. */
	static String comprovar(String ma, Basa b, int tipus) {
		Ma m = new Ma(ma, "#");
		// The return code comes first; the possible flags are set on the hand's cards as a side
		// effect.
		String s = m.Comprovar_Cartes(b, 3, 1, tipus) + ":";
		for (Carta c : m.ma)
			if (c.posible == 1)
				s += c.carta + ",";
		return s;
	}

	@Test
	public void maLliureIObligada() {
		// Hand: bastos 7, 1, 2 and espases 3. Each row: trick, Obligada (1), Lliure (0).
		String ma = "6#0#1#14";
		Object[][] casos = {
				// partner wins with the led suit: Obligada only the lowest and the points, Lliure any bastos
				{ basa(2, -1, 4, 8, -1), "20:0,1,", "2:6,0,1," },
				// an opponent trumped: follow suit, Obligada with the lowest
				{ basa(2, -1, 4, 23, 37), "3:1,", "3:6,0,1," },
				// an opponent wins the led suit: must beat the 5
				{ basa(2, -1, 4, -1, -1), "4:6,0,", "4:6,0," } };
		for (Object[] c : casos) {
			assertEquals(c[1], comprovar(ma, (Basa) c[0], 1));
			assertEquals(c[2], comprovar(ma, (Basa) c[0], 0));
		}
		// Without the led suit (copes) against an opponent: must trump; with the partner winning, Lliure is free.
		assertEquals("8:38,", comprovar("6#38#14", basa(2, -1, 28, -1, -1), 1));
		// A trick with no cards gives code 1, and every card stays possible.
		assertEquals("6:6,38,14,", comprovar("6#38#14", basa(2, -1, 28, 32, -1), 0));
		assertEquals("1:6,38,14,", comprovar("6#38#14", new Basa(2), 1));
	}

	@Test
	public void rangICartaGuanyadora() {
		// Rank does not follow the number: 9 beats 1, 1 beats 12, and 12 beats 2.
		assertEquals(1, Carta.Comparar_Numeros_Cartes(9, 1));
		assertEquals(1, Carta.Comparar_Numeros_Cartes(1, 12));
		assertEquals(-1, Carta.Comparar_Numeros_Cartes(2, 12));
		assertEquals(0, Carta.Comparar_Numeros_Cartes(5, 5));
		// 47 = 3·12 + 11 gives pal 3 and num 12. This matches the hands above, where code 6 is
		// bastos 7 and 14 is espases 3.
		Carta c = new Carta(47);
		assertEquals(3, c.pal);
		assertEquals(12, c.num);
		// Led by seat 3: bastos 5, bastos 9, bastos 1, espases 12.
		assertEquals(4, basa(3, 0, 23, 4, 8).Guanyador(3));
		// The argument is the trump suit. With espases (1) as trumps, seat 2's espases 12 wins.
		assertEquals(2, basa(3, 0, 23, 4, 8).Guanyador(1));
		// bastos 2 led, bastos 12 beats bastos 10; an off-suit non-trump card never wins.
		assertEquals(2, basa(1, 1, 11, 9, 38).Guanyador(2));
		// Only the cards played so far count.
		assertEquals(4, basa(3, -1, -1, 4, 0).Guanyador(2));
	}

	@Test
	public void infoContro() {
		Partida p = new Partida((Main) null, 1);
		p.Info_Contro("1", "0#0#1#0");
		p.Info_Contro("2", "1#0#0#1");
		p.Info_Contro("3", "0#0#0#0");
		assertEquals("[3, 4, 0]", java.util.Arrays.toString(p.contrador));
	}

	@Test
	public void partidaDelServei() {
		assertEquals(3, new Partida(new MyService(), 3, new ArrayList<Participant>()).pos_jugador);
		// A saved game with an empty hand has no ';' after the card count.
		Bundle b = new Partida((Main) null, 1).Get_Elements_Partida(2,
				"0;30;40;1;101#2;0;-1;3;16;29#0;0;-1;-1;-1;-1#0;0;-1;-1;-1;-1#0#0#1;1;2;1;2;0;0;3;1");
		assertEquals("", b.getString("ma.cartes"));
	}

	@Test
	public void unJugadorSurt() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.partida = new Partida(main, 1);
		Partida p = main.partida;
		String[] noms = { "anna", "bea", "carles", "dani" };
		for (int i = 0; i < 4; i++)
			p.participants.add(new Participant(noms[i], i + 1, 0, 0, 0, 0, 0, -1));
		// When a seat leaves, the game pauses (estat_joc 0) until every participant is present
		// again.
		p.Usuari_Surt_Partida("bea", 2);
		assertEquals(3, p.Jugadors_Partida());
		assertEquals(0, p.estat_joc);
		p.participants.get(1).present = 1;
		p.Comprovar_Jugadors_Partida();
		assertEquals(1, p.estat_joc);
		// Against robots, a pause ends the game and goes back to the login.
		main.jugar_sol = 1;
		p.Usuari_Surt_Partida("dani", 4);
		assertEquals(main.getString(R.string.robots_acabada), ShadowToast.getTextOfLatestToast());
		assertNull(main.partida);
		assertTrue(main.findViewById(R.id.pantalla_login).isShown());
	}
}
