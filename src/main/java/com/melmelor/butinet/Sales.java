/*
 * Keeps the list of rooms and routes each call to a room by name, ignoring case. The service
 * constructor starts the list with one room, "ButiNET", linked to the service; rooms added later
 * through Add_Sala have no service parent. The user entry and exit calls and the clear call act on
 * the first matching room only. Chat text goes to every matching room, and state changes go to all
 * rooms.
 */
package com.melmelor.butinet;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class Sales {

	ArrayList<Sala> sales = new ArrayList<Sala>();
	
	/**
	 * Starts with an empty room list.
	 */
	Sales() {
		
	}
	
	Sales(MyService parent) {
		sales.add(new Sala(parent, "ButiNET"));
	}
	
	/**
	 * Adds a room and returns true; a name already there is kept as it is and gives false.
	 */
	public boolean Add_Sala(String sala) {
		boolean afegit = true;
		Iterator<Sala> iterator = sales.iterator();
		while (iterator.hasNext()) {
			Sala m = iterator.next();
			if (m.nom_sala.equalsIgnoreCase(sala)) {
				afegit = false;
				break;
			}
	    }
		// Because the match ignores case, "butinet" is refused when "ButiNET" exists. The new room
		// is built without a service parent.
		if (afegit) sales.add(new Sala(sala));
		return afegit;
	}
	
	/**
	 * Does not stop at the first match, so every room whose name matches gets the text.
	 */
	public void Afegir_Text_Xat(String sala, String qui, String text) {
		
		Iterator<Sala> iterator = sales.iterator();
		while (iterator.hasNext()) {
			Sala m = iterator.next();
			if (m.nom_sala.equalsIgnoreCase(sala)) {
				m.Afegir_Text_Xat(qui, text);
			}
	    }
	}
	
	/**
	 * Passes the Bundle to every room, and each room updates any entry with that nick.
	 */
	public void Sala_Canviar_Estat_Usuari(Bundle b) {
		Iterator<Sala> iterator = sales.iterator();
		while (iterator.hasNext()) {
			Sala m = iterator.next();
			m.Canviar_Estat_Usuari(b);
	    }
	}
	
	/**
	 * Only the first room with a matching name gets the user. An unknown or null name matches
	 * nothing, so the user is dropped.
	 */
	public void Sala_Usuari_Entra(Bundle b) {
		String sala = b.getString("sala");
		
		Iterator<Sala> iterator = sales.iterator();
		while (iterator.hasNext()) {
			Sala m = iterator.next();
			if (m.nom_sala.equalsIgnoreCase(sala)) {
				m.Afegir_Usuari_Sala(b);
				break;
			}
	    }
	}
	
	/**
	 * A null room name matches the first room in the list, so the user is removed from that room
	 * only.
	 */
	public void Sala_Usuari_Surt(Bundle b) {
		String sala = b.getString("sala");
		
		Iterator<Sala> iterator = sales.iterator();
		while (iterator.hasNext()) {
			Sala m = iterator.next();
			if (m.nom_sala.equalsIgnoreCase(sala) || sala == null) {
				m.Usuari_Surt_Sala(b);
				break;
			}
	    }
	}
	
	/**
	 * Empties only the first matching room's user list.
	 */
	public void Sala_Esborrar_Usuaris(String sala) {
		Iterator<Sala> iterator = sales.iterator();
		while (iterator.hasNext()) {
			Sala m = iterator.next();
			if (m.nom_sala.equalsIgnoreCase(sala)) {
				m.llista_usuaris.clear();
				break;
			}
	    }
	}
	
	/**
	 * Behaves the same as Sala_Usuari_Entra: first match only, and an unknown name is ignored.
	 */
	public void Sala_Afegir_Usuari(Bundle b) {
		String sala = b.getString("sala");
		
		Iterator<Sala> iterator = sales.iterator();
		while (iterator.hasNext()) {
			Sala m = iterator.next();
			if (m.nom_sala.equalsIgnoreCase(sala)) {
				m.Afegir_Usuari_Sala(b);
				break;
			}
	    }
	}
}
