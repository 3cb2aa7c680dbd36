/*
 * Data for one user, read from a Bundle or built from a nick. Both constructors first reset every
 * field to a default, with elo at -1, and then fill in what they were given. toString joins the
 * fields with ':'.
 */
package com.melmelor.butinet;

import android.os.Bundle;

public class Usuari {
	public String nick; 
	int estat;
	int abandona;
	/**
	 * Neither constructor sets this from its input, so it stays 0.
	 */
	int campio;
	int op;
	/**
	 * Stays -1 when built from a nick; from a Bundle a missing key gives 0.
	 */
	int elo; //ranking
	int estat_a;
	String estat_a_definit;
	public Usuari(String nick) {
		this.nick = null;
		this.estat = 0;
		this.abandona = 0;
		this.campio = 0;
		this.op = 0;
		this.elo = -1;
		this.estat_a = 0;
		this.estat_a_definit = null;
		this.nick = nick;
	}
	public Usuari(Bundle b) {
		
		this.nick = null;
		this.estat = 0;
		this.abandona = 0;
		this.campio = 0;
		this.op = 0;
		this.elo = -1;
		this.estat_a = 0;
		this.estat_a_definit = null;
		
		this.nick = b.getString("nick");
		this.elo = b.getInt("elo");
		this.estat = b.getInt("estat");
		this.abandona = b.getInt("abandona");
		this.op = b.getInt("op");
		this.estat_a = b.getInt("estat_a");
		// Read from the key "estat_text", not "estat_a_definit".
		this.estat_a_definit = b.getString("estat_text");
		
	}
	@Override
	public String toString() {
    	String s;
    	s = new String(this.nick).concat(":").concat(Integer.toString(this.elo))
    		.concat(":").concat(Integer.toString(this.estat)).concat(":").concat(Integer.toString(this.abandona)).concat(":").concat(Integer.toString(this.op)).concat(":").concat(Integer.toString(this.estat_a));
    	if (this.estat_a_definit != null && this.estat_a_definit.length() > 0) {
    		s = s.concat(":").concat(this.estat_a_definit); 
    	}
    	return s;
    }
}
