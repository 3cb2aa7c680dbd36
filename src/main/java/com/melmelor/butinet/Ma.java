package com.melmelor.butinet;

import java.util.ArrayList;
import java.util.Iterator;

// **************************************************************************************
public class Ma
// **************************************************************************************
{
  // DATOS
  ArrayList<Carta> ma = new ArrayList<Carta>();

  public Ma()
  {
    ma.clear();
  }
  /**
   * Each part between separators must be an integer card code or parseInt throws; an empty part,
   * as from a trailing separator, also throws.
   */
  public Ma(String mano_in, String sep)
  {
    String cartas[];
    cartas = mano_in.split( sep );
    for (int i=0; i<cartas.length; i++)
    {
      ma.add( new Carta( Integer.parseInt(cartas[i])));
    }
  }
  public int Num_Cartes()
  {
    return ma.size();
  }
  public void Iniciallitzar_Cartes_Posibles()
  {
    Carta carta_ma;
    Iterator<Carta> i = ma.iterator();
    while (i.hasNext())
    {
      carta_ma = i.next();
      carta_ma.posible = 1;
    }
  }
  public void remove(int i)
  {
    ma.remove( i );
  }
  public Carta get(int index)
  {
    return ma.get( index );
  }
  /**
   * Marks only the last card of the suit in hand order, which is taken as the lowest; a suit with
   * no card marks nothing.
   */
  private void MarcarPetitaPal(int pal)
  {
    for (int i=ma.size()-1; i>=0; i--)
    {
      if (ma.get( i ).pal == pal)
      {
        ma.get( i ).posible = 1;
        return;
      }
    }
  }
  /**
   * Marks cards of the suit numbered 9 or above, and also the 1.
   */
  private void MarcarPuntsPal(int pal)
  {
    int num_c;
    for (int i=0; i<ma.size(); i++)
    {
      num_c = ma.get( i ).num;
      if (ma.get( i ).pal == pal && (num_c>=9 || num_c == 1))
      {
        ma.get( i ).posible = 1;
      }
    }
  }
  private void MarcarTotesPal(int pal)
  {
    for (int i=0; i<ma.size(); i++)
    {
      if (ma.get( i ).pal == pal)
      {
        ma.get( i ).posible = 1;
      }
    }
  }
  /**
   * Marks cards of the suit that beat num_ref, as judged by Carta.Comparar_Numeros_Cartes
   * returning 1.
   */
  private void MarcarGuanyadoresPal(int pal, int num_ref)
  {
    int num_c;
    for (int i=0; i<ma.size(); i++)
    {
      num_c = ma.get( i ).num;
      if (ma.get( i ).pal == pal && 1 == Carta.Comparar_Numeros_Cartes(num_c, num_ref))
      {
        ma.get( i ).posible = 1;
      }
    }
  }
  /**
   * Clears all playable flags, then marks the cards the strict rules allow. The return code names
   * the case the play fell into, 0 for an empty hand, and callers tell the cases apart by it.
   */
  public int Comprovar_Cartes_Obligada(Basa basa, int triomf_pal, int jugador_torn)
  {
    if (ma.size() == 0) return 0; // Sin cartas, vamos no podemos hacer nad
    for (int i=0; i<ma.size(); i++)
    {
      ma.get(i).posible = 0;
    }
    if (basa.size() == 0)
    {
      // No palo en la baza, libre
      for (int i=0; i<ma.size(); i++)
      {
        ma.get(i).posible = 1;
      }
      return 1;
    }
    // Si hay cartas y baza
    // Obtener info de la baza y el estado de las cartas de mi mano
    int pal_basa = basa.cartes[ basa.jugador_inicial-1 ].pal;
    int guanyador = basa.Guanyador( triomf_pal );
    int num_guanyador = basa.cartes[ guanyador-1 ].num;
    int pal_guanyador = basa.cartes[ guanyador-1 ].pal;
    int equip_guanyador = Partida.JugadorToEquip( guanyador );
    int equip_torn = Partida.JugadorToEquip( jugador_torn );
    // Repasar mano
    int num_c, pal_c;
    boolean te_pal_de_basa = false;
    for ( int i=0; i<ma.size(); i++)
    {
      pal_c = ma.get(i).pal;
      if (pal_c == pal_basa)
      {
        te_pal_de_basa = true;
      }
    }
    if (true == te_pal_de_basa)
    {
      // Hi ha pal de la baza, jugo obligat
      if (equip_torn == equip_guanyador)
      {
        // guanya jugador1 o jugador2
        MarcarPetitaPal(pal_basa);
        MarcarPuntsPal( pal_basa );
        if (pal_guanyador == pal_basa)
        {
          MarcarGuanyadoresPal(pal_basa, num_guanyador);
          return 20;
        }
        return 2;
      }
      else
      {
        // guanya equip_2
        if (pal_guanyador != pal_basa)
        {
          // guanya altre pal que no el de la baza
          MarcarPetitaPal( pal_basa );
          return 3;
        }
        else
        {
          // guanya en el pal de la baza
          boolean resultat = false;
          for (int i=0; i<ma.size(); i++)
          {
            num_c = ma.get( i ).num;
            if (ma.get( i ).pal == pal_basa &&
                1 == Carta.Comparar_Numeros_Cartes(num_c, num_guanyador))
            {
              resultat = true;
            }
          }
          if (resultat == true)
          {
            // GUANYADOR
            MarcarGuanyadoresPal(pal_basa, num_guanyador);
            return 4;
          }
          else
          {
            MarcarPetitaPal( pal_basa );
            return 5;
          }
        }
      }
    }
    else
    {
      // No te el pal de la baza
      if (equip_torn == equip_guanyador)
      {
        // Without the led suit and my team winning, every other suit allows its lowest and its
        // point cards. The trump suit gets wider marks.
        for (int pal=0; pal <4; pal++)
        {
          if (pal==pal_basa) continue; // Skip
          MarcarPetitaPal(pal );
          MarcarPuntsPal(pal);
          if (pal==triomf_pal)
          {
            if (pal_guanyador != triomf_pal)
            {
              MarcarTotesPal(pal);
            }
            else
            {
              MarcarGuanyadoresPal( pal_guanyador, num_guanyador);
            }
          }
        }
        return 6;
      }
      else
      {
        boolean te_pal_triomf=false;
        for (int i=0; i<ma.size(); i++)
        {
          pal_c = ma.get( i ).pal;
          if (pal_c == triomf_pal)
          {
            te_pal_triomf=true;
          }
        }
        if (te_pal_triomf==false)
        {
          // Sin Palo triomf, ok libre
          for (int pal=0; pal <4; pal++)
          {
            MarcarPetitaPal( pal );
            // With only one card on the table, point cards are also allowed.
            if (basa.size() == 1) MarcarPuntsPal(pal);
          }
          // 70 and 100 are the one-card-on-table versions of results 7 and 10.
          if (basa.size() == 1) return 70;// Tribufo + bota carta
          return 7;
        }
        else
        {
          // Amb Palo triomf
          if (pal_guanyador != triomf_pal)
          {
            // The opponent wins outside trumps, so any trump may be played.
            MarcarTotesPal( triomf_pal );
            return 8;
          }
          // Intento guanyar, palo triomf
          boolean resultat = false;
          for (int i=0; i<ma.size(); i++)
          {
            num_c = ma.get( i ).num;
            pal_c = ma.get( i ).pal;
            if (pal_c == pal_guanyador &&
                1 == Carta.Comparar_Numeros_Cartes(num_c, num_guanyador))
            {
              resultat = true;
            }
          }
          if (resultat == true)
          {
            MarcarGuanyadoresPal( pal_guanyador, num_guanyador);
            return 9;
          }
          else
          {
            for (int pal=0; pal <4; pal++)
            {
              MarcarPetitaPal( pal );
              if (basa.size() == 1) MarcarPuntsPal(pal);
            }
            if (basa.size() == 1) return 100;// Tribufo + bota carta
            return 10;
          }
        }
      }
    }
  }
  /**
   * Same cases and return codes as the strict check, but with fewer limits: whole suits or the
   * whole hand are marked where the strict check allows only low or point cards.
   */
  public int Comprovar_Cartes_Lliure(Basa basa, int triomf_pal, int jugador_torn)
  {
    if (ma.size() == 0) return 0; // Sin cartas, vamos no podemos hacer nad
    for (int i=0; i<ma.size(); i++)
    {
      ma.get(i).posible = 0;
    }
    if (basa.size() == 0)
    {
      // No palo en la baza, libre
      for (int i=0; i<ma.size(); i++)
      {
        ma.get(i).posible = 1;
      }
      return 1;
    }
    // Si hay cartas y baza
    // Obtener info de la baza y el estado de las cartas de mi mano
    int pal_basa = basa.cartes[ basa.jugador_inicial-1 ].pal;
    int guanyador = basa.Guanyador( triomf_pal );
    int num_guanyador = basa.cartes[ guanyador-1 ].num;
    int pal_guanyador = basa.cartes[ guanyador-1 ].pal;
    int equip_guanyador = Partida.JugadorToEquip( guanyador );
    int equip_torn = Partida.JugadorToEquip( jugador_torn );
    // Repasar mano
    boolean te_pal_de_basa = false;
    int num_c, pal_c;
    for ( int i=0; i<ma.size(); i++)
    {
      pal_c = ma.get(i).pal;
      if (pal_c == pal_basa)
      {
        te_pal_de_basa = true;
      }
    }
    if (true == te_pal_de_basa)
    {
      if (equip_torn == equip_guanyador)
      {
        // guanya jugador1 o jugador2
        MarcarTotesPal( pal_basa );
        return 2;
      }
      else
      {
        // guanya equip_2
        if (pal_guanyador != pal_basa)
        {
          // El guanyador es altre pal
          MarcarTotesPal(pal_basa );
          return 3;
        }
        else
        {
          // El guanyador es en el pal de la baza
          boolean resultat = false;
          for (int i=0; i<ma.size(); i++)
          {
            num_c = ma.get( i ).num;
            if (ma.get( i ).pal == pal_basa &&
                1 == Carta.Comparar_Numeros_Cartes(num_c, num_guanyador))
            {
              resultat = true;
            }
          }
          if (resultat == true)
          {
            // GUANYADOR
            MarcarGuanyadoresPal(pal_basa, num_guanyador);
            return 4;
          }
          else
          {
            // YA NO GUANYA, jugo lliure
            MarcarTotesPal(pal_basa);
            return 5;
          }
        }
      }
    }
    else
    {
      if (equip_torn == equip_guanyador)
      {
        // Guanya el meu equip, jugo lliure
        for (int i=0; i<ma.size(); i++)
        {
          ma.get( i ).posible = 1;
        }
        return 6;
      }
      else
      {
        boolean te_pal_triomf=false;
        for (int i=0; i<ma.size(); i++)
        {
          pal_c = ma.get( i ).pal;
          if (pal_c == triomf_pal)
          {
            te_pal_triomf=true;
          }
        }
        if (te_pal_triomf==false)
        {
          // Sin Palo triomf, ok libre
          for (int i=0; i<ma.size(); i++)
          {
            ma.get( i ).posible = 1;
          }
          return 7;
        }
        else
        {
          // Amb Palo triomf
          if (pal_guanyador != triomf_pal)
          {
            MarcarTotesPal( triomf_pal );
            return 8;
          }
          // Intento guanyar, palo triomf
          boolean resultat = false;
          for (int i=0; i<ma.size(); i++)
          {
            num_c = ma.get( i ).num;
            pal_c = ma.get( i ).pal;
            if (pal_c == pal_guanyador &&
                1 == Carta.Comparar_Numeros_Cartes(num_c, num_guanyador))
            {
              resultat = true;
            }
          }
          if (resultat == true)
          {
            MarcarGuanyadoresPal( pal_guanyador, num_guanyador);
            return 9;
          }
          else
          {
            // Libre
            for (int i=0; i<ma.size(); i++)
            {
              ma.get(i).posible = 1;
            }
            return 10;
          }
        }
      }
    }
  }
  /**
   * Mode 0 uses the free rules and 1 the strict ones; any other value returns -1 and leaves the
   * flags unchanged.
   */
  public int Comprovar_Cartes(Basa basa, int triomf_pal, int jugador_torn, int tipus)
  {
    int estado_cartas = -1;
    switch (tipus)
    {
      case 0:
        estado_cartas = Comprovar_Cartes_Lliure( basa, triomf_pal, jugador_torn);
        break;
      case 1:
        estado_cartas = Comprovar_Cartes_Obligada( basa, triomf_pal, jugador_torn);
        break;
    }
    return estado_cartas;
  }
  public void Totes_Posibles()
  {
    for (int i=0; i<ma.size(); i++)
    {
      ma.get(i).posible = 1;
    }
  }
}
