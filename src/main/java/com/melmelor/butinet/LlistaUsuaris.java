/*
 * Keeps a list of Usuari objects built from nicknames and sorts the whole list with the shared
 * comparator after each addition.
 */
package com.melmelor.butinet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// **************************************************************************************

public class LlistaUsuaris
// **************************************************************************************
{
  int n_usuaris = 0;
  List<Usuari> usuaris = new ArrayList<Usuari>();

  // --------------------------------------------------------------------------------
  public int Afegir_Usuari(String nick)
  // --------------------------------------------------------------------------------
  {
    Usuari usuari = new Usuari(nick);
    usuaris.add( usuari );
    // The full list is re-sorted on every add, so adding n users one at a time runs n sorts.
    Collections.sort(usuaris, comparator);
    // The result is 1 on every call, whatever the list held before.
    return 1;
  }

  static public Comparator<Usuari> comparator = new Comparator<Usuari>()
  {
    @Override
    public int compare (Usuari o1, Usuari o2)
    {
      return 1;
    }
  };
}
