/*
 * Describes one game invitation, built either from a Bundle or from explicit fields. Both
 * constructors end by counting occupied seats, so all four player strings must be non-null.
 */
package com.melmelor.butinet;

import android.os.Bundle;

public class Convit{
	public String nick = null;
	int num_partida = 0;
	int estat = 0;
	int tipus;
	int punts;
	int jugadors = 0;
	String jugador1,jugador2,jugador3,jugador4;
	int punts_a,punts_b;

	public Convit(Bundle m) {
		// The Bundle form does not read tipus, so tipus stays 0.
		nick = m.getString("qui");
		num_partida = m.getInt("num_partida");
		estat = m.getInt("estat");
		punts = m.getInt("punts");
		punts_a = m.getInt("punts_a");
		punts_b = m.getInt("punts_b");
		jugador1 = m.getString("jug1");
		jugador2 = m.getString("jug2");
		jugador3 = m.getString("jug3");
		jugador4 = m.getString("jug4");
		Calcular_Jugadors();
	}

	public Convit(String nick, int Num_partida, int estat, int tipus, int punts, int punts_a, int punts_b, String jug1, String jug2, String jug3, String jug4) {
		this.nick = nick;
		num_partida = Num_partida;
		this.estat = estat;
		this.tipus = tipus;
		this.punts = punts;
		this.punts_a=punts_a;
		this.punts_b=punts_b;
		jugador1 = jug1;
		jugador2 = jug2;
		jugador3 = jug3;
		jugador4 = jug4;
		Calcular_Jugadors();
	}

	// Counts the seats whose player entry is longer than two characters
	public void Calcular_Jugadors () {
		jugadors=0;
		if (jugador1.length()  > 2 ) jugadors++;
		if (jugador2.length()  > 2 ) jugadors++;
		if (jugador3.length()  > 2 ) jugadors++;
		if (jugador4.length()  > 2 ) jugadors++;
	}
	
	@Override
	public String toString() {
		// Returns a copy of nick; a null nick throws here.
		return new String (nick);
	}
}
