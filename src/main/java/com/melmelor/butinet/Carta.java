/*
 * Splits a card index into suit and rank, and orders ranks for trick comparison.
 */
package com.melmelor.butinet;

public class Carta {
	int carta;
	int pal;
	int num;

	int posible;
	
	public Carta(int carta) {
		this.carta=carta;
		// Example: 25 gives suit 25/12 = 2 and rank 25%12+1 = 2, so ranks run from 1 to 12.
		pal = this.carta/12;
		num = this.carta % 12 + 1;
		posible=0;
	}
	
	public void Set_Carta(int nova_carta) {
		this.carta=nova_carta;
		pal = this.carta/12;
		num = this.carta % 12 + 1;
		posible=0;
	}
	
	public static int Comparar_Numeros_Cartes(int carta1,int carta2) {
		// Order is 9 first, then 1, then higher numbers; the result is 1, 0 or -1.
		if (carta1==carta2) return 0;
		if (carta1==9) return 1;
		if (carta2==9) return -1;
		if (carta1==1) return 1;
		if (carta2==1) return -1;
		if (carta1>carta2) return 1;
		return -1;
	}
	
}
