/*
 * Keeps the list of received invitations, built and edited from Bundles. add first removes every
 * invitation from the same sender (key qui) and then appends a new Convit, so a repeated
 * invitation replaces the earlier one. modificar rewrites the four player names of the first
 * invitation whose game number matches. The esborrar overloads remove all matches, either by game
 * number or by nick.
 */
package com.melmelor.butinet;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

// **************************************************************************************

public class LlistaConvits
// **************************************************************************************
{
  // VARIABLES
  List<Convit> convits=null;
  int n_convits;

  // CONSTRUCTORES
  // --------------------------------------------------------------------------------
  public LlistaConvits ()
  // --------------------------------------------------------------------------------
  {
    n_convits = 0;
    convits = new ArrayList<Convit>();
  }
  // METODOS
  // --------------------------------------------------------------------------------
  public void Afegir_Convit (Convit nou_convit)
  // --------------------------------------------------------------------------------
  {
    // Appends with no duplicate check; only add clears earlier entries from the same sender before
    // calling this.
    convits.add( nou_convit );
  }
  // --------------------------------------------------------------------------------
  public void add (Bundle b )
  // --------------------------------------------------------------------------------
  {
    String qui = b.getString( "qui" );
    // Removing by sender before building the new Convit makes a second invitation from one nick
    // replace the old one rather than sit beside it.
    esborrar( qui );

    // Missing int keys read as 0 and missing string keys as null, and these values go straight
    // into the Convit.
    int num_partida = b.getInt("num_partida");
    int estat = b.getInt("estat");
    int tipus = b.getInt("tipus");
    int punts = b.getInt("punts");
    int punts_a = b.getInt("punts_a");
    int punts_b = b.getInt("punts_b");
    String jug1 = b.getString("jug1");
    String jug2 = b.getString("jug2");
    String jug3 = b.getString("jug3");
    String jug4 = b.getString("jug4");

    Afegir_Convit( new Convit( qui, num_partida, estat, tipus, punts, punts_a, punts_b,
                               jug1, jug2, jug3, jug4 ) );
  }
  // --------------------------------------------------------------------------------
  public boolean modificar (Bundle b )
  // --------------------------------------------------------------------------------
  {
    int num_partida = b.getInt("num_partida");
    for(ListIterator<Convit> iConvit = convits.listIterator(); iConvit.hasNext(); )
    {
      Convit convit = iConvit.next();
      // Only the first invitation with this game number is changed, because the method returns on
      // that match; true tells the caller one was found.
      if (convit.num_partida == num_partida )
      {
        convit.jugador1 = b.getString("jug1");
        convit.jugador2 = b.getString("jug2");
        convit.jugador3 = b.getString("jug3");
        convit.jugador4 = b.getString("jug4");
        // Regenerate players list
        convit.Calcular_Jugadors();
        return true;
      }
    }
    return false;
  }
  // --------------------------------------------------------------------------------
  public void esborrar (Bundle b )
  // --------------------------------------------------------------------------------
  {
    int num_partida = b.getInt("num_partida");
    // The boolean from the removal is dropped, so callers of this overload cannot tell whether
    // anything matched.
    esborrar(num_partida);
  }
  // --------------------------------------------------------------------------------
  public boolean esborrar (int num_partida )
  // --------------------------------------------------------------------------------
  {
    boolean trobat = false;
    // esborrar il.lestres
    for(ListIterator<Convit> iConvit = convits.listIterator(); iConvit.hasNext(); )
    {
      Convit convit = iConvit.next();
      if (convit.num_partida == num_partida )
      {
        // Removing through the iterator lets the loop keep scanning, so every invitation with this
        // game number is removed, not just the first.
        iConvit.remove();
        trobat = true;
      }
    }
    return trobat;
  }
  // --------------------------------------------------------------------------------
  public boolean esborrar (String nick )
  // --------------------------------------------------------------------------------
  {
    boolean trobat = false;
    // esborrar il.lestres
    for(ListIterator<Convit> iConvit = convits.listIterator(); iConvit.hasNext(); )
    {
      Convit convit = iConvit.next();
      // equals is called on the stored nick, so a null argument matches nothing, while a stored
      // entry whose nick is null throws NullPointerException.
      if (convit.nick.equals( nick) )
      {
        iConvit.remove();
        trobat = true;
      }
    }
    return trobat;
  }
  // --------------------------------------------------------------------------------
  static public Comparator<Usuari> comparator = new Comparator<Usuari>()
  // --------------------------------------------------------------------------------
  {
    @Override
    public int compare (Usuari o1, Usuari o2)
    {
      return 1;
    }
  };
}
