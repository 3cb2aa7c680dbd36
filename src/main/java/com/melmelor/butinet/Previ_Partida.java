/*
 * Holds the state of a game being set up before it starts: its options, the seated participants,
 * the chat text and the creator and public flags. One object works in one of two roles, chosen by
 * the constructor. With a Main it draws changes into that activity's views. With a MyService it
 * forwards each change as a Bundle through Enviar_Commanda_Finestra, with an "accio" key naming
 * the command. Actualitzar_Participants reads the participant list to fill four fixed seat rows
 * and works only in the activity role.
 */
package com.melmelor.butinet;

import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Previ_Partida {
	/**
	 * Accumulated chat, kept in both roles, with entries separated by a newline.
	 */
	SpannableStringBuilder xat;
	/**
	 * Set only by the Main constructor; in the service role it stays null, and the branches below
	 * test it to pick the role.
	 */
	Main parent_main;
	/**
	 * Set only by the MyService constructor; it stays null in the activity role.
	 */
	MyService parent;
	
    int tipus;
    int punts;
    /**
     * Actualitzar_Participants reads this through parent_main.previ_partida to decide whether to
     * show each player's elo.
     */
    int ranking;
    int lim_elo;
    int lim_elo_min;
    int lim_elo_max;
    int obs;
    int obs_opcions;
    /**
     * The creator and public flags start at 0 and change only through Set_Creador.
     */
    int creador;
    int publica;
    int posicio;
    /**
     * Each pos is a seat from 1 to 4 and is used as pos-1 to index the seat view arrays, so any
     * other value throws.
     */
    ArrayList<Participant> participants = new ArrayList<Participant>();
    
	public Previ_Partida(Main parent) {
		this.parent_main = parent;
		xat = new SpannableStringBuilder("");
		creador = 0;
		publica = 0;
	}
	
	public Previ_Partida(MyService parent) {
		this.parent = parent;
		xat = new SpannableStringBuilder("");
		creador = 0;
		publica = 0;
	}
	
	/**
	 * Returns a copy, so a caller can edit it without changing the stored chat.
	 */
	public SpannableStringBuilder Get_Xat() {
		return new SpannableStringBuilder(this.xat);
	}
	
	/**
	 * The stored chat is always extended. The activity role also appends to the on-screen chat.
	 * The service role forwards the raw qui and text as "PX", but only while a client is bound.
	 */
	public void Afegir_Text_Xat(String qui, String text) {
		// The newline goes only between entries, so the first entry has no leading blank line.
		if (this.xat.length() > 0) {
			this.xat.append("\n");
		}
		SpannableStringBuilder ss = Chat.Fer_Chat(qui, text);
		this.xat.append(ss);
		if (this.parent_main != null) {
			TextView textView = (TextView) this.parent_main.findViewById(R.id.textChat_previ);
			// Tests the view's own length, since the view's text is kept apart from xat.
			if (textView.length() > 0) {
				textView.append("\n");
		    }
			textView.append(ss);
			// scroll so that the last line stays visible
			int offset;
			Layout layout=textView.getLayout();
			// The layout is null until the view has been laid out; in that case the offset is 0
			// and the view scrolls to the top.
			if( layout!=null ){
			    // The bottom of the last line minus the view height. For example, 600 px of text
			    // in a 400 px view gives 200, which brings the last line to the bottom edge.
			    offset = layout.getLineTop( textView.getLineCount() )-textView.getHeight();
			}
			else {
				offset=0;
			}
			// When the text fits, the offset is zero or negative and the view is pinned to the top
			// instead.
			if ( offset > 0) {
				textView.scrollTo(0, offset);
			}
			else {
				textView.scrollTo(0, 0);
			}
		 }
		if (this.parent != null) {
			if (this.parent.haveClient()) {
				Bundle b = new Bundle();
				b.putString("accio", "PX");
				b.putString("qui", qui);
				b.putString("text", text);
				this.parent.Enviar_Commanda_Finestra(b);
			}
		}
	}
	
	/**
	 * Stores all eight options. The service role forwards them as "crear_partida" under the same
	 * key names; the activity role only logs.
	 */
	public void Set_Opcions_Partida(int tipus, int punts, int ranking, int lim_elo, int lim_elo_min, int lim_elo_max, int obs, int obs_opcions) {
		this.tipus = tipus;
		this.punts = punts;
		this.ranking = ranking;
		this.lim_elo = lim_elo;
		this.lim_elo_min = lim_elo_min;
		this.lim_elo_max = lim_elo_max;
		this.obs = obs;
		this.obs_opcions = obs_opcions;
		if (this.parent_main != null) {
			Log.e("Main","Set_Opcions_Partida");
		}
		if (this.parent != null) {
			Bundle b = new Bundle();
			b.putString("accio", "crear_partida");
			b.putInt("tipus", tipus);
			b.putInt("punts", punts);
			b.putInt("ranking", ranking);
			b.putInt("lim_elo", lim_elo);
			b.putInt("lim_elo_min", lim_elo_min);
			b.putInt("lim_elo_max", lim_elo_max);
			b.putInt("obs", obs);
			b.putInt("obs_opcions", obs_opcions);
			this.parent.Enviar_Commanda_Finestra(b);
		}
	}
	
	/**
	 * Must run in the activity role, because parent_main is used without a null check. Seats
	 * listed in participants are filled in, and every seat left marked in buit is reset to
	 * "--buit--" with blank details. If two participants share a pos, the later one's text wins.
	 */
	public void Actualitzar_Participants() {
	    int buit[] = new int[4];
	    int i;
	    TextView textView;
	    
	    for (i=0;i<4;i++) {
	    	buit[i] = 1;
	    }
	    
	    // The five arrays are parallel: index i holds the views of seat i+1.
	    final int id_nom [] = { R.id.nomjugador1, R.id.nomjugador2, R.id.nomjugador3, R.id.nomjugador4 };
	    final int id_ajuda [] = { R.id.ajuda1, R.id.ajuda2, R.id.ajuda3, R.id.ajuda4 };
	    final int id_tipus [] = { R.id.tipus1, R.id.tipus2, R.id.tipus3, R.id.tipus4 };
	    final int id_preparat [] = { R.id.preparat1, R.id.preparat2, R.id.preparat3, R.id.preparat4 };
	    final int id_elo [] = { R.id.elo1, R.id.elo2, R.id.elo3, R.id.elo4 };
	    for (Participant p : participants) {
	    	
	    	buit[p.pos-1] = 0;
	    	textView = (TextView)this.parent_main.findViewById(id_nom[p.pos-1]);
	    	textView.setText(p.nick);
	    	textView = (TextView)this.parent_main.findViewById(id_preparat[p.pos-1]);
	    	// A ready creator shows "c", any other ready player "*", and a player who is not ready
	    	// shows blank.
	    	if (p.preparat > 0) {
	    		if (p.creador > 0) {
	    			textView.setText("c");
	    		}
	    		else {
	    			textView.setText("*");
	    		}
	    	}
	    	else {
	    		textView.setText("");
	    	}
	    	textView = (TextView)this.parent_main.findViewById(id_tipus[p.pos-1]);
	    	// Only tipus 3 shows as a robot; every other value shows as human.
	    	if (p.tipus == 3) {
	    		textView.setText(this.parent_main.getString(R.string.robot));
	    	}
	    	else {
	    		textView.setText(this.parent_main.getString(R.string.human));
	    	}
	    	textView = (TextView)this.parent_main.findViewById(id_ajuda[p.pos-1]);
	    	// An ajuda value outside 0 to 2 matches no case and leaves the view's previous text as
	    	// it was.
	    	switch (p.ajuda) {
		    	case 0: textView.setText(this.parent_main.getString(R.string.maximum)); break;
		    	case 1: textView.setText(this.parent_main.getString(R.string.medium)); break;
		    	case 2: textView.setText(this.parent_main.getString(R.string.nul)); break;
	    	}
	    	textView = (TextView)this.parent_main.findViewById(id_elo[p.pos-1]);
	    	// The elo is shown only when it is positive and the game is ranked; a zero or negative
	    	// elo shows blank.
	    	if (p.elo > 0 && this.parent_main.previ_partida.ranking > 0) {
	    		textView.setText("" + p.elo);
	    	}
	    	else {
	    		textView.setText("");
	    	}
	    }
	    for (i=0;i<4;i++) {
	    	if (buit[i] == 1) {
		    	textView = (TextView)this.parent_main.findViewById(id_nom[i]);
		    	textView.setText("--buit--");
		    	textView = (TextView)this.parent_main.findViewById(id_preparat[i]);
		    	textView.setText("");
		    	textView = (TextView)this.parent_main.findViewById(id_tipus[i]);
		    	textView.setText("");
		    	textView = (TextView)this.parent_main.findViewById(id_ajuda[i]);
		    	textView.setText("");
		    	textView = (TextView)this.parent_main.findViewById(id_elo[i]);
		    	textView.setText("");
	    	}
	    }
	}
	
	/**
	 * Only creador == 1 takes the creator path: the ready checkbox is hidden, and the creator
	 * controls and invite button are shown, with the public box ticked when publica > 0. Any other
	 * value does the reverse. Both roles store the values, and the service role then forwards them
	 * as "creador_partida".
	 */
	public void Set_Creador(int creador, int publica) {
		if (this.parent_main != null) {
			Log.e("Main","Creador "+creador);
			if (creador == 1) {
				((CheckBox)this.parent_main.findViewById(R.id.preparat)).setVisibility(CheckBox.GONE);
				LinearLayout ll = (LinearLayout)this.parent_main.findViewById(R.id.controls_creador);
				ll.setVisibility(LinearLayout.VISIBLE);
				((CheckBox)this.parent_main.findViewById(R.id.partida_publica_previ)).setChecked((publica > 0));
				this.parent_main.findViewById(R.id.convidar_mes).setVisibility(View.VISIBLE);
				Log.e("Main","Creadoooooooooooooooor");
			}
			else {
				LinearLayout ll = (LinearLayout)this.parent_main.findViewById(R.id.controls_creador);
				ll.setVisibility(LinearLayout.GONE);
				this.parent_main.findViewById(R.id.convidar_mes).setVisibility(View.GONE);
				((CheckBox)this.parent_main.findViewById(R.id.preparat)).setVisibility(CheckBox.VISIBLE);
				Log.e("Main","NO Creador");
			}
		}
		this.creador = creador;
		this.publica = publica;
		if (this.parent != null) {
			Log.e("Service","Creador"+creador);
			Bundle b = new Bundle();
	    	b.putString("accio", "creador_partida");
	    	b.putInt("creador", creador);
	    	b.putInt("publica", publica);
			this.parent.Enviar_Commanda_Finestra(b);
		}
	}
	
	/**
	 * In the activity role, updates preparat on every participant at pos and redraws; an unknown
	 * pos changes nothing but still redraws. The service role forwards "preparat".
	 */
	public void Rebre_Preparat(int pos, int preparat) {
		if (this.parent_main != null) {
			Log.e("Main","Preparat "+pos+" "+preparat);
			for (Participant p : participants) {
				if (p.pos == pos) {
					p.preparat = preparat;
				}
			}
			Actualitzar_Participants();
		}
		if (this.parent != null) {
			Log.e("Service","Preparat "+pos+" "+preparat);
		    Bundle b = new Bundle();
		    b.putString("accio", "preparat");
		    b.putInt("pos", pos);
		    b.putInt("preparat", preparat);
		    this.parent.Enviar_Commanda_Finestra(b);
		}
	}
    
}
