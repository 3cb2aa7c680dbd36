/*
 * Holds the state of one four-seat card game, where seats 1 and 3 form team 1 and seats 2 and 4
 * form team 2, and mirrors its changes to whichever host created it. The constructor picks the
 * mode. With a MyService parent, most setters store the value and forward a Bundle whose "accio"
 * key names the change through Enviar_Commanda_Finestra. With a Main parent, setters store the
 * value and some act on the screen directly, such as computing playable cards, opening the trump
 * or contro prompts, or updating the chat view. A saved game arrives as '#'-separated groups of
 * ';'-separated integers; Get_Elements_Partida copies them into a Bundle and
 * Guardar_Elements_Partida loads them into the fields.
 */
package com.melmelor.butinet;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class Partida {
	/**
	 * Set only by the service constructor; when non-null, state changes are forwarded to the
	 * window as Bundles.
	 */
	MyService parent = null;
	/**
	 * Set only by the Main constructor; when non-null, some changes act on the on-screen game
	 * directly.
	 */
	Main parent_main = null;

	/**
	 * Inicialitzar_Basa and Afegir_Carta_Basa create a new Basa only when this is null; otherwise
	 * they reuse it.
	 */
	Basa basa = new Basa();
	Ma ma = new Ma();

	ArrayList<Participant> participants = new ArrayList<Participant>();

	/**
	 * When 1, the string Comensar_Partida and both saved-game loaders seat this client at position
	 * 1, and then reset the flag to 0.
	 */
	int observador = 0;

	int estat_partida = -1; 	//1-4 -> jugador amb el torn, 5 -> nova ma, 7-8 -> s'esta cantant el triomf
								//9-11 -> s'esta escollint si contrar o no fent un contro
	int pos_jugador = 1;
	/**
	 * Last turn value passed to Torn_Jugador that was a seat 1 to 4; out-of-range turns leave it
	 * unchanged.
	 */
	int num_jugador = -1;
	int torn_jugador = -1; //el torn que toca ara
	int pal = -1;
	int pal_pasat = -1;
	int pal_qui = -1;
	int contrada = -1;

	int n_ma = 0;

	int estat_joc = 1; //1 -> Comensada, 0 -> Aturada

	int partida_acabada = 0;
	int guanyada = 0;
	int consensuar = 0;
	int xat_nou = 0;
	int partida_tipus = -1;
	int partida_punts = -1;
	int id = -1;

	/**
	 * Team scores, index 0 for team 1 and index 1 for team 2; resultat_inc keeps the change made
	 * by the last Set_Resultat_Partida.
	 */
	int [] resultat = new int [2];
	int [] resultat_inc = new int [2];
	int [] resultat_dat = new int [2];
	/**
	 * Indexed by contro level minus one; each entry holds the seat that answered that level, or 0.
	 */
	int [] contrador = new int[3];

	int dialog_triomf = 0;
	int dialog_contrar = 0;
	int tipus_contro = 0;

	/**
	 * In Main mode, set to the current time plus 5000 ms whenever Set_Resultat_Dat runs.
	 */
	long resultat_dat_milis = 0;

	/**
	 * Indexed by seat minus one, so a seat outside 1 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	int [] ready = new int[4];
	int [] escrivint = new int[4];

	/**
	 * Written only when a saved game is loaded by Guardar_Elements_Partida.
	 */
	int jug_inicial_basa, jug_inicial_ma;

	/**
	 * Accumulates the whole chat; Get_Xat hands out a copy, so callers cannot change it.
	 */
	SpannableStringBuilder xat;

	/**
	 * ini_partida runs first because it resets pos_jugador to 1; the given seat is stored after
	 * it.
	 */
	public Partida(Main res, int pos) {
		ini_partida();
		parent_main = res;
		pos_jugador = pos;
		xat = new SpannableStringBuilder("");
	}

	/**
	 * ArrayList.clone is shallow, so the list is new but the Participant objects are shared with
	 * the caller; the window is then told this client's seat.
	 */
	public Partida(MyService res, int pos, ArrayList<Participant> participa) {
		parent = res;
		ini_partida();
		pos_jugador = pos;
		participants = (ArrayList<Participant>) participa.clone();
		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "pos_jugador");
			msg.putInt("pos_jugador", pos_jugador);
			parent.Enviar_Commanda_Finestra(msg);
		}
		xat = new SpannableStringBuilder("");
	}
	
	public SpannableStringBuilder Get_Xat () {
		return new SpannableStringBuilder(xat);
	}
	
	/**
	 * Appends the message to the stored chat and, in Main mode, to the chat TextView; in service
	 * mode it is forwarded only while a client is connected.
	 */
	public void Afegir_Text_Xat (String nom, String missatge) {
		if (xat.length() > 0) xat.append("\n");
		SpannableStringBuilder aux = Chat.Fer_Chat(nom, missatge);
		xat.append(aux);
		if (parent_main != null) {
			TextView com = (TextView) parent_main.findViewById(R.id.textChat_partida);
			if (com != null) {
				if (com.length() > 0) com.append("\n");
				com.append(aux);
				if (com.getLayout() != null) {
					// Distance from the view's top to the bottom of the text: with the last line
					// ending at 600 px in a 400 px view it scrolls 200 px, showing the newest
					// line.
					int scrollamount = com.getLayout().getLineTop(com.getLineCount()) - com.getHeight();
					// if there is no need to scroll, scrollAmount will be <=0
					if (scrollamount > 0)
						com.scrollTo(0, scrollamount);
					else
						com.scrollTo(0, 0);
				}
				// Raised only when the chat view exists, marking unseen chat before the game image
				// is redrawn.
				xat_nou = 1;
				parent_main.partida_ImageView.invalidate();
			}
		}
		if (parent != null) {
			if (parent.haveClient()) {
				Bundle msg = new Bundle();
				msg.putString("accio", "PX");
				msg.putString("qui", nom);
				msg.putString("text", missatge);
				parent.Enviar_Commanda_Finestra(msg);
			}
		}
	}
	
	/**
	 * Resets counters, scores and flags; participants, basa, ma and the ready flags keep their
	 * values.
	 */
	public void ini_partida() {
		xat = new SpannableStringBuilder("");
		observador = 0;
		estat_partida = -1;
		pos_jugador = 1;
		num_jugador = -1;
		torn_jugador = -1;
		pal = -1;
		pal_pasat = -1;
		pal_qui = -1;
		contrada = -1;

		n_ma = 0;
		estat_joc = 1;
		partida_acabada = 0;
		guanyada = 0;
		partida_tipus = -1;
		partida_punts = -1;
		id = -1;
		resultat = new int [2];
		resultat_inc = new int [2];
		resultat_dat = new int [2];
		dialog_triomf = 0;
		dialog_contrar = 0;
		tipus_contro = 0;
		resultat_dat_milis = 0;
			
		resultat[0] = resultat[1] = 0;
		resultat_dat[0] = resultat_dat[1] = 0;
		contrador[0] = 0;
		contrador[1] = 0;
		contrador[2] = 0;
		for (int i=0; i<4; i++)
			escrivint[i] = 0;
	}

	public void Set_Observador (int obs) {
		observador = obs;
	}

	/**
	 * In service mode, announces READY for this seat first and then tells the window; the
	 * torn_jugador argument is only forwarded, not stored in the field of the same name.
	 */
	public void Comensar_Partida (int pos_jugador, int torn_jugador, int tipus, int punts, int idp) {
		n_ma = 0;
		partida_tipus = tipus;
		partida_punts = punts;
		id = idp;
		estat_joc = 1;
		partida_acabada = 0;
		this.pos_jugador = pos_jugador;
		if (parent != null) {
			parent.Enviar_Commanda("READY", Integer.toString(this.pos_jugador), null);
			Bundle msg = new Bundle();
			msg.putString("accio", "comensar_partida");
			msg.putInt("pos_jugador", this.pos_jugador);
			msg.putInt("jugador_inicial", torn_jugador);
			msg.putInt("tipus", tipus);
			msg.putInt("punts", punts);
			msg.putInt("idp", idp);
			parent.Enviar_Commanda_Finestra(msg);
		}
	}

	public void Set_Pal (int pal) {
		this.pal = pal;
		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "set_pal");
			msg.putInt("pal", pal);
			parent.Enviar_Commanda_Finestra(msg);
		} else Log.e("SetPal", "Pal: "+pal);
	}

	public void Set_Pal_Qui (int pal) {
		this.pal_qui = pal;
		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "set_pal_qui");
			msg.putInt("pal_qui", pal);
			parent.Enviar_Commanda_Finestra(msg);
		}
	}

	public void Set_Pasat (int pas) {
		this.pal_pasat = pas;
		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "set_pal_pasat");
			msg.putInt("pal_pasat", pas);
			parent.Enviar_Commanda_Finestra(msg);
		}
	}

	public void Set_Contro (int c) {
		this.contrada = c;
		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "set_contro");
			msg.putInt("contro", c);
			parent.Enviar_Commanda_Finestra(msg);
		}
	}

	/**
	 * jugador is a seat 1 to 4; the flag stays set until Estat_Partida(5) clears all four in Main
	 * mode.
	 */
	public void Ready_Jugador (int jugador) {
		ready[jugador-1] = 1;
		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "ready");
			msg.putInt("pos_jugador", jugador);
			parent.Enviar_Commanda_Finestra(msg);
		}
	}

	public void Escrivint_Jugador (int jugador, int estat) {
		escrivint[jugador-1] = estat;
		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "escrivint_partida");
			msg.putInt("pos_jugador", jugador);
			msg.putInt("estat", estat);
			parent.Enviar_Commanda_Finestra(msg);
		}
	}

	/**
	 * In Main mode, when the state equals this client's seat, playable cards are computed: all
	 * cards if the trick is empty, otherwise checked against the trick, suit, seat and game type.
	 * State 5 clears the ready flags, and shows the new-hand banner when the hand is empty.
	 */
	public void Estat_Partida (int a) {
		estat_partida = a;
		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "set_estat_partida");
			msg.putInt("estat_partida", a);
			parent.Enviar_Commanda_Finestra(msg);
		}
		if (parent_main != null) {
			if (estat_partida == pos_jugador) {
				if (basa.size() == 0)
					ma.Totes_Posibles();
				else
					ma.Comprovar_Cartes(basa, pal, pos_jugador, partida_tipus);
			} else if (estat_partida == 5) {
				for (int i=0; i<4; i++)
					ready[i] = 0;
				if (ma.Num_Cartes() == 0)
					parent_main.Mostrar_Nou_Banner();
			}
		}
	}

	/**
	 * Used after restoring a game: recomputes playable cards and reopens any prompt this seat
	 * still owes. State 7 asks the turn holder to call trump, and state 8 asks that player's
	 * partner with pasat 1. States 9 to 11 ask the team whose number is in torn_jugador for contro
	 * level estat_partida-9; for example, state 10 with torn_jugador 2 at seat 4 calls Contrar(1).
	 */
	public void Recuperar_Estat_Partida () {
		if (estat_partida == pos_jugador) {
			if (basa.size() == 0)
				ma.Totes_Posibles();
			else
				ma.Comprovar_Cartes(basa, pal, pos_jugador, partida_tipus);
		}

		switch (estat_partida) {
			case 7:
				if (pos_jugador == torn_jugador)
					Cantar_Triomf(0);
				break;
			case 8:
				if (pos_jugador == JugadorToComany(torn_jugador))
					Cantar_Triomf(1);
				break;
			case 9:
			case 10:
			case 11:
				if (torn_jugador == 1 && (pos_jugador == 1 || pos_jugador == 3) ||
					torn_jugador == 2 && (pos_jugador == 2 || pos_jugador == 4))
					Contrar(estat_partida-9);
				break;
			default:
				break;
		}
	}

	/**
	 * Any value is stored as the turn, but only seats 1 to 4 update num_jugador.
	 */
	public void Torn_Jugador (int t) {
		torn_jugador = t;
		if (torn_jugador > 0 && torn_jugador < 5)
			num_jugador = torn_jugador;

		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "set_torn_jugador");
			msg.putInt("torn_jugador", torn_jugador);
			parent.Enviar_Commanda_Finestra(msg);
		}

		if (parent_main != null) {
		}
	}

	/**
	 * Service mode only forwards the request; Main mode opens the prompt; with neither host,
	 * nothing happens.
	 */
	public void Contrar (int contra) {
		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "contrar");
			msg.putInt("tipus", contra);
			parent.Enviar_Commanda_Finestra(msg);
		} else if (parent_main != null) {
			parent_main.Contrar(contra);
		}
	}

	public void Cantar_Triomf (int pasat) {
		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "fer_triomf");
			msg.putInt("pasat", pasat);
			parent.Enviar_Commanda_Finestra(msg);
		} else if (parent_main != null) {
			parent_main.Cantar_Triomf(pasat);
		}
	}

	/**
	 * jugi is parsed only for non-observers, and observers start at seat 1. partida must hold at
	 * least four '#'-separated integers: first turn, type, points and id. Non-numeric parts throw
	 * NumberFormatException.
	 */
	public void Comensar_Partida (String jugi, String partida, ArrayList<Participant> participa) {
		int jug_inicial = 1;
		if (observador == 1)
			jug_inicial = 1;
		else
			jug_inicial = atoi(jugi);

		if (parent != null) {
			participants = (ArrayList<Participant>) participa.clone();
			pos_jugador = jug_inicial;
		}

		Set_Observador(0);

		String[] par = partida.split("#");
		Comensar_Partida(jug_inicial,
				atoi(par[0]),
				atoi(par[1]),
				atoi(par[2]),
				atoi(par[3]));
	}

	/**
	 * Expects at least seven '#' groups, and group 5 is never read. Group 0 skips its first value,
	 * then gives both scores, type and points. Groups 1 to 3 each give the first player, the
	 * winner and four cards, for the current trick and two earlier ones. Group 4 is the hand, and
	 * group 6 holds nine globals.
	 */
	public Bundle Get_Elements_Partida (int pos, String resp) {
		Bundle elements = new Bundle();
		elements.putString("accio", "partida_salvada");
		elements.putInt("pos_jugador", observador == 1 ? 1 : pos);

		String [] req = resp.split("#");
		String [] aux;

		//Estat Partida
		aux = req[0].split(";");
		elements.putInt("resultat_a", atoi(aux[1]));
		elements.putInt("resultat_b", atoi(aux[2]));
		elements.putInt("partida_tipus", atoi(aux[3]));
		elements.putInt("partida_punts", atoi(aux[4]));

		//Basa
		aux = req[1].split(";");
		elements.putInt("basa.jugador_inicial", atoi(aux[0]));
		elements.putInt("basa.jugador_guanyador", atoi(aux[1]));
		elements.putInt("basa.cartes_0", atoi(aux[2]));
		elements.putInt("basa.cartes_1", atoi(aux[3]));
		elements.putInt("basa.cartes_2", atoi(aux[4]));
		elements.putInt("basa.cartes_3", atoi(aux[5]));

		//Basa anterior
		aux = req[2].split(";");
		elements.putInt("basa_anterior_0.jugador_inicial", atoi(aux[0]));
		elements.putInt("basa_anterior_0.jugador_guanyador", atoi(aux[1]));
		elements.putInt("basa_anterior_0.cartes_0", atoi(aux[2]));
		elements.putInt("basa_anterior_0.cartes_1", atoi(aux[3]));
		elements.putInt("basa_anterior_0.cartes_2", atoi(aux[4]));
		elements.putInt("basa_anterior_0.cartes_3", atoi(aux[5]));

		//Basa anterior 2
		aux = req[3].split(";");
		elements.putInt("basa_anterior_1.jugador_inicial", atoi(aux[0]));
		elements.putInt("basa_anterior_1.jugador_guanyador", atoi(aux[1]));
		elements.putInt("basa_anterior_1.cartes_0", atoi(aux[2]));
		elements.putInt("basa_anterior_1.cartes_1", atoi(aux[3]));
		elements.putInt("basa_anterior_1.cartes_2", atoi(aux[4]));
		elements.putInt("basa_anterior_1.cartes_3", atoi(aux[5]));

		//Ma
		aux = req[4].split(";", 2);
		elements.putInt("ma.n_cartes", atoi(aux[0]));
		elements.putString("ma.cartes", aux.length == 1 ? "" : aux[1]);

		//Variables globals
		aux = req[6].split(";");

		elements.putInt("num_jugador", atoi(aux[0]));
		// Index 1 is exported as torn_jugador here, while Guardar_Elements_Partida loads the same
		// value into estat_partida.
		elements.putInt("torn_jugador", atoi(aux[1]));
		elements.putInt("jug_inicial_basa", atoi(aux[2]));
		elements.putInt("jug_inicial_ma", atoi(aux[3]));
		elements.putInt("pal", atoi(aux[4]));
		elements.putInt("pal_pasat", atoi(aux[5]));
		elements.putInt("contrada", atoi(aux[6]));
		elements.putInt("basa.n_cartes", atoi(aux[7]));
		elements.putInt("estat_joc", atoi(aux[8]));

		return elements;
	}

	/**
	 * Reads the same layout as Get_Elements_Partida, but only into the fields; the two
	 * earlier-trick groups are split and then discarded.
	 */
	public void Guardar_Elements_Partida (int pos, String resp, ArrayList<Participant> participa) {
		String [] aux;

		if (observador == 1) {
			pos = 1;
		}

		if (parent != null) {
			participants = (ArrayList<Participant>) participa.clone();
			pos_jugador = pos;
		}

		Set_Observador(0);

		String [] req = resp.split("#");

		//Estat Partida
		aux = req[0].split(";");
		resultat[0] = atoi(aux[1]);
		resultat[1] = atoi(aux[2]);
		partida_tipus = atoi(aux[3]);
		partida_punts = atoi(aux[4]);

		//Basa
		aux = req[1].split(";");
		basa.jugador_inicial = atoi(aux[0]);
		basa.jugador_guanyador = atoi(aux[1]);
		basa.cartes[0] = new Carta(atoi(aux[2]));
		basa.cartes[1] = new Carta(atoi(aux[3]));
		basa.cartes[2] = new Carta(atoi(aux[4]));
		basa.cartes[3] = new Carta(atoi(aux[5]));

		//Basa anterior
		aux = req[2].split(";");
		aux = req[3].split(";");

		//Ma
		aux = req[4].split(";", 2);
		// A group with only the card count means an empty hand.
		if (aux.length == 1)
			ma = new Ma();
		else
			ma = new Ma (aux[1], ";");

		//Variables globals
		aux = req[6].split(";");

		num_jugador = atoi(aux[0]);
		estat_partida = atoi(aux[1]);
		// After a load, the turn is taken to be num_jugador.
		torn_jugador = num_jugador;
		jug_inicial_basa = atoi(aux[2]);
		jug_inicial_ma = atoi(aux[3]);
		pal = atoi(aux[4]);
		pal_pasat = atoi(aux[5]);
		contrada = atoi(aux[6]);
		basa.n_cartes = atoi(aux[7]);
		estat_joc = atoi(aux[8]);
	}

	/**
	 * Throws NumberFormatException on empty or non-numeric text, which aborts any parse that uses
	 * it.
	 */
	private int atoi (String a) {
		return Integer.parseInt(a);
	}

	/**
	 * Both modes reset the trick to start at seat torn; only service mode also notifies the
	 * window.
	 */
	public void Inicialitzar_Basa (int torn) {
		if (parent != null) {
			if (basa == null)
				basa = new Basa (torn);
			else
				basa.clear(torn);
			Bundle msg = new Bundle();
			msg.putString("accio", "ini_basa");
			msg.putInt("torn_jugador", torn);
			parent.Enviar_Commanda_Finestra(msg);
		} else if (parent_main != null) {
			if (basa == null)
				basa = new Basa (torn);
			else
				basa.clear(torn);
		}
	}

	public void Iniciallitzar_Cartes_Posibles () {
		if (parent != null) {
			if (ma != null)
				ma.Iniciallitzar_Cartes_Posibles();
			Bundle msg = new Bundle();
			msg.putString("accio", "ini_cartes_posibles");
			parent.Enviar_Commanda_Finestra(msg);
		} else if (parent_main != null)
			if (ma != null)
				ma.Iniciallitzar_Cartes_Posibles();
	}

	/**
	 * qui is a contro level 1 to 3 and becomes the index qui-1.
	 */
	public void Qui_Contra (int qui, int contra) {
		contrador[qui-1] = contra;
	}

	/**
	 * Every value of num takes the default branch. The first four '#' fields are 0/1 flags per
	 * seat, and the last 1 found wins; for example, "0#0#1#0" records seat 3, and no 1 records 0.
	 * Splitting with limit 4 leaves any extra text in the fourth field, where atoi must still
	 * parse it.
	 */
	public void Info_Contro (String num, String resp) {
		int a = atoi(num);
		int qui = 0;
		switch (a) {
			default:
				String  req[] = resp.split("#", 4);
				for (int i=0; i<4; i++) {
					int b = atoi(req[i]);
					if (b == 1) {
						qui = i+1;
					}
				}
				contrador[a-1] = qui;
				if (parent != null) {
					Bundle msg = new Bundle();
					msg.putString("accio", "info_contro");
					msg.putInt("a", a);
					msg.putInt("qui", qui);
					parent.Enviar_Commanda_Finestra(msg);
				}
				break;
		}
	}

	/**
	 * Both modes place card carta at seat torn, creating the trick first if needed.
	 */
	public void Afegir_Carta_Basa (int carta, int torn) {
		if (parent != null) {
			if (basa == null) {
				basa = new Basa (torn);
			}
			basa.Set_Carta_Basa(torn, carta);
			Bundle msg = new Bundle();
			msg.putString("accio", "carta_basa");
			msg.putInt("carta", carta);
			msg.putInt("jugador", torn);
			parent.Enviar_Commanda_Finestra(msg);
		} else if (parent_main != null) {
			if (basa == null) {
				basa = new Basa (torn);
			}
			basa.Set_Carta_Basa(torn, carta);
		}
	}

	public void Set_Resultat_Dat (int r1, int r2) {
		resultat_dat[0] = r1;
		resultat_dat[1] = r2;
		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "set_resultat_dat");
			msg.putInt("res1", r1);
			msg.putInt("res2", r2);
			parent.Enviar_Commanda_Finestra(msg);
		} else if (parent_main != null) {
			resultat_dat_milis = Calendar.getInstance().getTimeInMillis() + 5000;
		}
	}

	/**
	 * The increment is taken before the overwrite: scores {20,10} updated to (35,10) give
	 * resultat_inc {15,0}.
	 */
	public void Set_Resultat_Partida (int res1, int res2) {
		resultat_inc[0] = res1 - resultat[0];
		resultat_inc[1] = res2 - resultat[1];
		resultat[0] = res1;
		resultat[1] = res2;

		if (parent != null) {
			Bundle msg = new Bundle();
			msg.putString("accio", "set_resultat_partida");
			msg.putInt("res1", res1);
			msg.putInt("res2", res2);
			parent.Enviar_Commanda_Finestra(msg);
		} else if (parent_main != null) {
		}
	}

	/**
	 * Returns 1 for seats 1 and 3, 2 for seats 2 and 4, and -1 for any other seat.
	 */
	public int El_Meu_Equip () {
		if (pos_jugador == 1 || pos_jugador == 3) return 1;
		if (pos_jugador == 2 || pos_jugador == 4) return 2;
		return -1;
	}

	/**
	 * In Main mode the old value is read before it is overwritten, so a solo game notices the
	 * switch from running (1) to stopped (0) and reports the robot game finished.
	 */
	public void Estat_Joc (int a) {
		if (parent != null) {
			estat_joc = a;
			Bundle msg = new Bundle();
			msg.putString("accio", "estat_joc");
			msg.putInt("estat_joc", a);
			parent.Enviar_Commanda_Finestra(msg);
		} else if (parent_main != null) {
			if (a == 0 && estat_joc == 1 && parent_main.jugar_sol == 1) {
				parent_main.Partida_Robots_Acabada();
			}
			estat_joc = a;
			parent_main.Finestra_Partida_Actualitzar();
		}
	}

	/**
	 * b, whether the game was won, is stored only in Main mode; the service just forwards it.
	 */
	public void Final_Partida (int a, int b) {
		if (parent != null) {
			partida_acabada = a;
			Bundle msg = new Bundle();
			msg.putString("accio", "final_partida");
			msg.putInt("final_partida", a);
			msg.putInt("guanyada", b);
			parent.Enviar_Commanda_Finestra(msg);
		} else if (parent_main != null) {
			partida_acabada = a;
			guanyada = b;
		}
	}

	/**
	 * Counts participants whose present flag is non-zero; duplicates in the list are each counted.
	 */
	public int Jugadors_Partida () {
		int j = 0;
		for (Iterator<Participant> it = participants.iterator(); it.hasNext();) {
			Participant p = it.next();
			if (p.present != 0)
				j++;
		}
		return j;
	}

	/**
	 * Requires an exact, case-sensitive nick match and returns the first match's seat, or -1.
	 */
	public int Buscar_Participant_Per_Nom (String nom) {
		for (Iterator<Participant> it = participants.iterator(); it.hasNext();) {
			Participant p = it.next();
			if (p.nick.compareTo(nom) == 0)
				return p.pos;
		}
		return -1;
	}

	/**
	 * Play runs only with exactly four present participants; any other count stops it.
	 */
	public void Comprovar_Jugadors_Partida () {
		int j = Jugadors_Partida();
		if (j == 4) {
			Estat_Joc(1);
		} else {
			Estat_Joc(0);
		}
	}

	/**
	 * Marks every participant at that seat as absent, notifies the window, then rechecks the
	 * count, which stops the game whenever fewer than four remain.
	 */
	public void Usuari_Surt_Partida (String nom, int pos) {
		for (Iterator<Participant> it = participants.iterator(); it.hasNext();) {
			Participant p = it.next();
			if (p.pos == pos)
				p.present = 0;
		}
		if (parent_main != null) {
			Log.e("Main", "Usuari surt "+pos+" "+nom);
		}
		if (parent != null) {
			Log.e("Service", "Usuari surt "+pos+" "+nom);
			Bundle msg = new Bundle();
			msg.putString("accio", "user_exit");
			msg.putInt("pos", pos);
			msg.putString("nick", nom);
			parent.Enviar_Commanda_Finestra(msg);
		}
		Comprovar_Jugadors_Partida();
	}

	/**
	 * Maps a seat to its partner (1 and 3, 2 and 4); other values give -1.
	 */
	public static int JugadorToComany (int torn) {
		switch (torn) {
			case 1:
				return 3;
			case 2:
				return 4;
			case 3:
				return 1;
			case 4:
				return 2;
		}
		return -1;
	}

	public static int JugadorToEquip (int j) {
		if (j == 1 || j == 3) return 1;
		if (j == 2 || j == 4) return 2;
		return -1;
	}
}
