/*
 * A chat room with a name, its list of users and its accumulated chat text. Users are added from
 * Bundles. They are removed or updated by nick, and every entry with that nick is affected.
 */
package com.melmelor.butinet;

import android.os.Bundle;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.ListIterator;

public class Sala {
	/**
	 * Matched exactly by equals, but ignoring case by Sales.
	 */
	String nom_sala;
	ArrayList<Usuari> llista_usuaris;
	/**
	 * Null for rooms built from a name alone.
	 */
	MyService parent;
	SpannableStringBuilder xat;
	
	public Sala(String nom_sala) {
		this.parent = null;
		llista_usuaris = new ArrayList<Usuari>();
		this.nom_sala = nom_sala;
		xat = new SpannableStringBuilder("");
	}
	
	public Sala(MyService parent, String nom) {
		this.parent = parent;
		llista_usuaris = new ArrayList<Usuari>();
		this.nom_sala = nom;
		xat = new SpannableStringBuilder("");
	}
	
	@Override
	public boolean equals(Object obj){
		boolean es_igual=false;
		if (obj != null && obj instanceof String) {
			String comparar = (String)obj;
			es_igual = this.nom_sala.equals(comparar);
		}
		return es_igual;
	}
	
	/**
	 * Adds a newline only between entries, so the first entry starts the text directly.
	 */
	public void Afegir_Text_Xat(String qui, String text) {
		if (xat.length() > 0) {
			xat.append("\n");
		}
		SpannableStringBuilder ss = Chat.Fer_Chat(qui, text);
		xat.append(ss);
		if (this.parent != null) {
			if (this.parent.haveClient()) {
			}
		}
	}
	
	/**
	 * There is no duplicate check, so adding the same nick twice leaves two entries.
	 */
	public void Afegir_Usuari_Sala(Bundle b) {
		llista_usuaris.add(new Usuari(b));
		
	}
	
	/**
	 * Removing through the iterator lets every entry with the nick be dropped during the loop
	 * without a ConcurrentModificationException.
	 */
	public void Usuari_Surt_Sala(Bundle b) {
		String nick = b.getString("nick");
		
	    ListIterator<Usuari> it = llista_usuaris.listIterator();
	    while (it.hasNext()) {
	    	Usuari u = it.next();
	    	if (u.nick.equals(nick)) {
	    		it.remove();
	    	}
	    }
	}
	
	/**
	 * Every entry with the nick gets new estat and op values; a missing key gives 0 from getInt.
	 */
	public void Canviar_Estat_Usuari(Bundle b) {
		String nick = b.getString("nick");
		
	    ListIterator<Usuari> it = llista_usuaris.listIterator();
	    while (it.hasNext()) {
	    	Usuari u = it.next();
	    	if (u.nick.equals(nick)) {
	    		u.estat = b.getInt("estat");
	    		u.op = b.getInt("op");
	    	}
	    }
	}
	
}
