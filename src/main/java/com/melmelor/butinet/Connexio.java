/*
 * Holds session defaults for a connection, port 9111, 101 points and type 0, along with the owning
 * service.
 */
package com.melmelor.butinet;

public class Connexio {
	
	String usuari="fantasma";
	String password="PASSWORD_PLACEHOLDER";
	
	LlistaUsuaris usuaris=null;
	
	public int port=9111;
	public int jugar_sol=0;
	MyService parent;
	
	public int punts=101;
	public int tipus=0;
	
	public Connexio(MyService parent) {
		this.parent=parent;
	}
}
