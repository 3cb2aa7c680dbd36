/*
 * Holds one trick of up to four cards, one slot per player, with players numbered 1 to 4 and
 * stored at index player minus 1. Cards are placed with Set_Carta_Basa, and the leader is set
 * through the constructor, setJugador_inicial, Reset_Basa or clear. Guanyador then walks the seats
 * from the leader and picks the winner using Carta's rank order and the trump suit.
 */
package com.melmelor.butinet;

public class Basa {
	Carta[] cartes = new Carta[4];
	
	int jugador_guanyador;
	int jugador_inicial=0;
	int n_cartes=0;
	
	public Basa() {
		 cartes[0]=cartes[1]=cartes[2]=cartes[3]=null;
	}
	
	public Basa(int jug) {
		jugador_inicial=jug;
		n_cartes=0;
		 cartes[0]=cartes[1]=cartes[2]=cartes[3]=null;
	}
	
	public int getCarta(int c) {
		// c is the 0-based slot index; -1 marks an empty slot.
		if (cartes[c]==null) return -1;
		else return cartes[c].carta;
	}
	
	public int getJugador_inicial() {
		return jugador_inicial;
	}
	
	public void setJugador_inicial(int s) {
		jugador_inicial=s;
	}
	
	public void Reset_Basa() {
		jugador_inicial=0;
		jugador_guanyador=0;
		cartes[0]=cartes[1]=cartes[2]=cartes[3]=null;
	}
	
	public void Reset_Basa(int jug) {
		jugador_inicial=jug;
		jugador_guanyador=0;
		cartes[0]=cartes[1]=cartes[2]=cartes[3]=null;
	}
	
	public void Set_Carta_Basa(int jug,int n) {
		// A Carta already in the slot is overwritten in place rather than replaced.
		if (cartes[jug-1]==null) cartes[jug-1]=new Carta(n);
		else cartes[jug-1].Set_Carta(n);
		jugador_guanyador=0;
	}

	public void clear() {
		// -1 is not a seat, so the leader must be set again before Guanyador runs.
		jugador_inicial=-1;
		n_cartes=0;
		cartes[0]=cartes[1]=cartes[2]=cartes[3]=null;
	}
	
	public void clear(int jugador) {
		jugador_inicial=jugador;
		n_cartes=0;
		cartes[0]=cartes[1]=cartes[2]=cartes[3]=null;
	}
	
	public int size() {
		int n=0;
		for (int n_c=0;n_c<4;n_c++) {
			if (cartes[n_c]!=null) n=n+1;
		}
		return n;
	}
	
	public int Guanyador(int triomf_pal) {

		// Requires jugador_inicial in 1..4 and a card in the leader's slot; the leader's suit and
		// rank start as the ones to beat.
		int jugador = jugador_inicial;
		int guanyador = jugador;
		int num = cartes[jugador-1].num;
		int pal = cartes[jugador-1].pal;

		for (int n_carta=1; n_carta<4; n_carta = n_carta + 1) {

				jugador = Incrementar_Jugador(jugador,1);
				if (cartes[jugador-1]==null) {
						// Stops at the first empty seat in play order and returns the winner so
						// far, leaving jugador_guanyador unchanged.
						return guanyador;
				}

				int carta_num=cartes[jugador-1].num;
				int carta_pal=cartes[jugador-1].pal;
				
                // Same suit as the current winner: compare ranks; otherwise only a trump wins
                if (carta_pal == pal) {
                    if (Carta.Comparar_Numeros_Cartes(carta_num,num)==1) {
                        guanyador = jugador;
                        num = carta_num;
                        pal = carta_pal;
                    }
                } else if (carta_pal == triomf_pal) {
                    guanyador = jugador;
                    num = carta_num;
                    pal = carta_pal;
                }
		}
		jugador_guanyador=guanyador;
		return guanyador;

	}
		
	public int Incrementar_Jugador(int jugador, int increment) {
		int ret=jugador+increment;
		// Wraps once in either direction: (4,1) gives 1 and (1,-1) gives 4. The result is in range
		// only for increments of size 4 or less.
		if (ret>4) ret=ret-4;
		if (ret<1) ret=ret+4;
		return ret;
	}
}
