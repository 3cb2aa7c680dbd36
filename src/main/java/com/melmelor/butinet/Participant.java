/*
 * Holds one player's seat and status in a game; MyService copies its fields into UI bundles.
 */
package com.melmelor.butinet;

public class Participant 
{
	String nick=null;
	int pos=0;
	int tipus=0;
	int ajuda=0;
	int preparat=0;
	int abandona=0;
	int creador=0;
	int away=0;
	int present=0;
	int elo=-1;
	
	public Participant(String nick,int pos,int tipus,int ajuda,int preparat,int abandona,int creador,int elo)
	{
		// nick must be non-null; present starts at 1.
		this.nick=new String(nick);
		this.pos=pos;
		this.tipus=tipus;
		this.ajuda=ajuda;
		this.preparat=preparat;
		this.abandona=abandona;
		this.creador=creador;
		this.present=1;
		this.elo=elo;
	}
}
