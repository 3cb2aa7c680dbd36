/*
 * Holds one game listing read from an Android Bundle: the constructor copies the listed keys into
 * fields, parses a numeric id from the name and keeps its own copy of the whole bundle, which
 * Set_Num_Jugadors updates together with the player count field.
 */
package com.melmelor.butinet;

import android.os.Bundle;

// **************************************************************************************

public class LPartida
// **************************************************************************************
{
	// DATOS
  int estat, tipus, port, jugadors, punts, ranquing, es_convit, id;
  int lim_elo, lim_elo_min, lim_elo_max;

  String nom, qui, sala;

  // CONSTRUCTORES
	// --------------------------------------------------------------------------------
	public LPartida(Bundle b, int es_convit)

	// --------------------------------------------------------------------------------
	{
    estat = 0;
    tipus = 0;
    port = 9113;
    jugadors = 1;
    punts = 101;
    ranquing = 0;
    lim_elo = 0;
    lim_elo_min = 0;
    lim_elo_max = 0;
    id = 0;
    this.es_convit = 0; // duplicado
    sala = b.getString("sala");
    nom = b.getString("nom");
    qui = "";
    // The characters after index 11 of the name must parse as an integer: a 14-character name
    // ending in 123 gives id 123, and a non-numeric tail throws NumberFormatException.
    if (nom.length()>11 )
      id = Integer.parseInt(nom.substring(11));
    else
      id = 0;
    // Bundle.getInt returns 0 for an absent key, so these reads replace the defaults set above,
    // such as port 9113, with 0 whenever a key is missing.
    estat = b.getInt("estat");
    tipus = b.getInt("tipus");
    port = b.getInt("port");
    jugadors = b.getInt("jugadors");
    punts = b.getInt("punts");
    ranquing = b.getInt("ranquing");
    lim_elo = b.getInt("lim_elo");
    lim_elo_min = b.getInt("lim_elo_min");
    lim_elo_max = b.getInt("lim_elo_max");
    this.es_convit = es_convit;
    b_partida = (Bundle)b.clone();
  }
  // --------------------------------------------------------------------------------
  @Override
  public boolean equals (Object o)
  // --------------------------------------------------------------------------------
  {
    String partida;
    boolean igual = false;

    if (o!=null && o instanceof String)
    {
      partida = (String) o;
      igual = nom.equals( partida );
    }
    return igual;
  }
  @Override
  public String toString()
  {
    return "";
  }
  public void Set_Num_Jugadors (int jugadors)
  {
    this.jugadors = jugadors;
    b_partida.putInt("jugadors", jugadors);
  }
  // DATOS
  Bundle b_partida;
}
