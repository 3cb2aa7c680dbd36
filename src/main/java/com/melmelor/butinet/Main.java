/*
 * Main drives the login, room, lobby and table screens by messaging a bound MyService instead of a
 * socket. Connectar starts and binds the service with the login fields. Once connected, Main
 * registers its own Messenger. Every Bundle the service sends back then goes through
 * IncomingHandler to Executar_Accio, which updates the shared room, game list, invitations, lobby
 * or game copy and refreshes the three adapters and the table view. User actions leave as
 * Enviar_Comanda Bundles through the same Messenger. The copies partida and previ_partida are
 * replaced on each new lobby or game and cleared when going back to the room or login.
 */
package com.melmelor.butinet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.util.LruCache;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * The launcher. It logs in by binding MyService, which owns the connection, and then only talks to
 * the service: every Bundle the service sends is applied to the window side's copies (the room,
 * the open games, the invitations, the lobby and the game) and shown.
 */
public class Main extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The table-side game copy; it is null outside a game, which is how Accio_Partida and the PX
	 * case decide to skip it or fall back to the lobby.
	 */
	Partida partida = null;
	/**
	 * The lobby state while a game is being set up; null when no lobby is open.
	 */
	Previ_Partida previ_partida = null;
	/**
	 * 1 when the play-alone box was checked at Connectar, 0 otherwise; it is passed to the service
	 * in the start Intent.
	 */
	int jugar_sol = 0;
	AnimatedViewJoc partida_ImageView;
	// The card cache counts entries, one per drawable.
	LruCache<String, Bitmap> mMemoryCache;
	int mMemoryCache_size = 64;

	/**
	 * Index 0 holds the room added in onCreate, which sala() returns.
	 */
	Sales sales = new Sales();
	/**
	 * Open games of the room, changed by PARTIDA_AFEGIR, PARTIDA_JUGADORS and PARTIDA_BORRAR and
	 * shown through adapter_partides.
	 */
	ArrayList<LPartida> llista_partides = new ArrayList<LPartida>();
	LlistaConvits llista_convits = new LlistaConvits();
	ArrayAdapterItem adapter_usuaris;
	ArrayAdapterItemPartida adapter_partides;
	ArrayAdapterItemConvits adapter_convits;
	/**
	 * The value the service reports with the convidat action once the login is accepted.
	 */
	int convidat = 0;
	/**
	 * The np string of the last activar_elo action, null until one arrives.
	 */
	String activar_elo = null;

	Messenger mService = null;
	/**
	 * True from Vincular until Desvincular, even before onServiceConnected runs, so that
	 * Desvincular knows it has to unbind.
	 */
	boolean mIsBound = false;
	/**
	 * The reply channel handed to the service on register and unregister; its Handler is created
	 * along with Main, so replies run on the thread that built the activity.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// mService must be set before the register message, because Enviar_Servei drops
			// anything sent while it is null.
			mService = new Messenger(service);
			Message msg = Message.obtain(null, MyService.MSG_REGISTER_CLIENT);
			// replyTo tells the service where to send its Bundles back.
			msg.replyTo = mMessenger;
			Enviar_Servei(msg);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Later sends are silently dropped until the service connects again.
			mService = null;
		}
	};

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// MSG_INT_VALUE is acted on only when arg1 is ESTAT_CONNEXIO, and any other int
			// message is ignored; MSG_STRING_VALUE carries a Bundle action.
			switch (msg.what) {
			case MyService.MSG_INT_VALUE:
				if (msg.arg1 == MyService.ESTAT_CONNEXIO)
					Estat_Connexio(msg.arg2);
				break;
			case MyService.MSG_STRING_VALUE:
				Executar_Accio(msg.getData());
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The room must exist before the adapters are built, because sala() reads index 0 and
		// adapter_usuaris is bound to that room's user list object.
		sales.sales.add(new Sala("ButiNET"));
		setContentView(R.layout.main);
		partida_ImageView = (AnimatedViewJoc) findViewById(R.id.partida_ImageView);
		adapter_usuaris = new ArrayAdapterItem(this, R.layout.item_usuari, sala().llista_usuaris);
		adapter_partides = new ArrayAdapterItemPartida(this, R.layout.item_partida, llista_partides);
		adapter_convits = new ArrayAdapterItemConvits(this, R.layout.item_partida, llista_convits.convits);
		((AdapterView) findViewById(R.id.llista_usuaris)).setAdapter(adapter_usuaris);
		((AdapterView) findViewById(R.id.llista_partides)).setAdapter(adapter_partides);
		((AdapterView) findViewById(R.id.llista_convits)).setAdapter(adapter_convits);
		((AdapterView) findViewById(R.id.llista_partides)).setOnItemClickListener(this);
		((AdapterView) findViewById(R.id.llista_convits)).setOnItemClickListener(this);
		// Every button goes to onClick, which dispatches on the view id.
		int[] botons = { R.id.connectar, R.id.desconnectar, R.id.records, R.id.crear, R.id.enviar_sala,
				R.id.preparat, R.id.partida_publica_previ, R.id.convidar_mes, R.id.enviar_previ, R.id.enviar_partida };
		for (int id : botons)
			findViewById(id).setOnClickListener(this);
		// A service still running keeps the connection: bind to it again and show the room.
		if (MyService.isRunning()) {
			Vincular(new Intent(this, MyService.class));
			Mostrar(R.id.pantalla_sala);
		}
	}

	@Override
	protected void onDestroy() {
		Desvincular();
		super.onDestroy();
	}

	Sala sala() {
		return sales.sales.get(0);
	}

	String Text(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}

	/**
	 * Falls back to 101 when the field is empty or not a whole number, so "51" gives 51 and ""
	 * gives 101.
	 */
	int Punts(int id) {
		try {
			return Integer.parseInt(Text(id));
		} catch (NumberFormatException e) {
			return 101;
		}
	}

	/**
	 * Shows one of the four screens: login, room, lobby or table.
	 */
	void Mostrar(int pantalla) {
		// Exactly the chosen id becomes visible; an id outside this list hides all four.
		int[] pantalles = { R.id.pantalla_login, R.id.pantalla_sala, R.id.pantalla_previ, R.id.pantalla_partida };
		for (int id : pantalles)
			findViewById(id).setVisibility(id == pantalla ? View.VISIBLE : View.GONE);
	}

	void Mostrar_Error(String error) {
		((TextView) findViewById(R.id.error)).setText(error);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connectar:
			Connectar();
			break;
		case R.id.desconnectar:
			Desconnectar();
			break;
		case R.id.records:
			startActivity(new Intent(this, Http_Records.class));
			break;
		case R.id.crear:
			// The payload is tipus:punts:0:0, so spinner position 1 and 51 points give "1:51:0:0".
			Enviar_Comanda("P_CREAR", "ButiNET", ((Spinner) findViewById(R.id.tipus_sala)).getSelectedItemPosition()
					+ ":" + Punts(R.id.punts_sala) + ":0:0");
			break;
		case R.id.enviar_sala:
			// Any accio but Enviar_Comanda is room chat for the service.
			Bundle b = new Bundle();
			b.putString("accio", "X");
			b.putString("qui", sala().nom_sala);
			b.putString("text", Text(R.id.text_sala));
			Enviar_Missatge(b);
			((TextView) findViewById(R.id.text_sala)).setText("");
			break;
		case R.id.preparat:
		case R.id.partida_publica_previ:
			// performClick has already toggled the box, so its new state is sent: checked sends
			// "1", unchecked "0".
			Enviar_Comanda(v.getId() == R.id.preparat ? "PREPARAT" : "PUBLICA", ((CheckBox) v).isChecked() ? "1" : "0", null);
			break;
		case R.id.convidar_mes:
			Convidar();
			break;
		case R.id.enviar_previ:
		case R.id.enviar_partida:
			// Lobby chat and table chat share the PX command and differ only in which text field
			// is read and then cleared.
			int text = v.getId() == R.id.enviar_previ ? R.id.text_previ : R.id.text_partida;
			Enviar_Comanda("PX", Text(text), null);
			((TextView) findViewById(text)).setText("");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Joining a game is answered the way Client answers P_ENTRAR.
		if (parent.getId() == R.id.llista_partides)
			Enviar_Comanda("PJ", llista_partides.get(position).nom, "");
		else
			Enviar_Comanda("PJ", Nom_Partida(llista_convits.convits.get(position).num_partida), "");
	}

	/**
	 * A game's name is 11 characters and its number; an invited game not listed in the room gets the
	 * name from its number.
	 */
	String Nom_Partida(int num_partida) {
		for (LPartida p : llista_partides)
			if (p.id == num_partida)
				return p.nom;
		// For 7 this gives Partida_num0007; a number of five digits or more grows past the padded
		// width of four.
		return String.format("Partida_num%04d", num_partida);
	}

	void Convidar() {
		// The dialog lists the same room users as the room list, and tapping one sends CP_CONVIT
		// with that nick.
		final ArrayAdapterItemConvidar adapter = new ArrayAdapterItemConvidar(this, R.layout.item_usuari, sala().llista_usuaris);
		new AlertDialog.Builder(this).setTitle(R.string.convidar).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Enviar_Comanda("CP_CONVIT", adapter.getItem(which).nick, null);
			}
		}).show();
	}

	void Connectar() {
		// The lists are emptied before a new login so nothing from an earlier session mixes into
		// the fresh listings; they are cleared in place because the adapters hold these same list
		// objects.
		Mostrar_Error("");
		sala().llista_usuaris.clear();
		sala().xat.clear();
		llista_partides.clear();
		llista_convits.convits.clear();
		jugar_sol = ((CheckBox) findViewById(R.id.jugar_sol)).isChecked() ? 1 : 0;
		Intent intent = new Intent(this, MyService.class);
		intent.putExtra("usuari", Text(R.id.usuari));
		intent.putExtra("contrasenya", Text(R.id.contrasenya));
		// The port is fixed, and punts falls back to 101 through Punts.
		intent.putExtra("port", 9112);
		intent.putExtra("jugar_sol", jugar_sol);
		intent.putExtra("punts", Punts(R.id.punts_login));
		intent.putExtra("tipus", ((Spinner) findViewById(R.id.tipus_login)).getSelectedItemPosition());
		Vincular(intent);
	}

	/**
	 * The service is started as well as bound, so it keeps the connection while Main is closed.
	 */
	void Vincular(Intent intent) {
		startService(intent);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	/**
	 * The unregister message must go before unbindService and before mService is nulled, or
	 * Enviar_Servei would drop it; a second call does nothing because mIsBound is then false.
	 */
	void Desvincular() {
		if (mIsBound) {
			Message msg = Message.obtain(null, MyService.MSG_UNREGISTER_CLIENT);
			msg.replyTo = mMessenger;
			Enviar_Servei(msg);
			unbindService(mConnection);
			mIsBound = false;
			mService = null;
		}
	}

	void Desconnectar() {
		// The kill message goes first, while mService is still set; Tornar_Inici then unbinds and
		// clears it, and after that nothing more can be sent.
		Enviar_Servei(Message.obtain(null, MyService.MSG_INT_VALUE, MyService.MSG_KILL, 0));
		Tornar_Inici();
	}

	void Tornar_Inici() {
		Desvincular();
		partida = null;
		previ_partida = null;
		Mostrar(R.id.pantalla_login);
	}

	/**
	 * Unlike Tornar_Inici, this keeps the service bound, so room updates keep arriving.
	 */
	void Tornar_Sala() {
		partida = null;
		previ_partida = null;
		Mostrar(R.id.pantalla_sala);
	}

	/**
	 * Messages are dropped while unbound, and a RemoteException clears mService, so later sends
	 * are dropped as well until the next onServiceConnected.
	 */
	void Enviar_Servei(Message msg) {
		if (mService == null)
			return;
		try {
			mService.send(msg);
		} catch (RemoteException e) {
			mService = null;
		}
	}

	void Enviar_Missatge(Bundle b) {
		Message msg = Message.obtain(null, MyService.MSG_STRING_VALUE);
		msg.setData(b);
		Enviar_Servei(msg);
	}

	/**
	 * accio marks the Bundle as a command, and accio_real, p1 and p2 carry the command and its two
	 * arguments; p2 may be null.
	 */
	public void Enviar_Comanda(String accio_real, String p1, String p2) {
		Bundle b = new Bundle();
		b.putString("accio", "Enviar_Comanda");
		b.putString("accio_real", accio_real);
		b.putString("p1", p1);
		b.putString("p2", p2);
		Enviar_Missatge(b);
	}

	void Estat_Connexio(int estat) {
		// estat indexes these three strings, so it must be 0 to 2; the disconnected state also
		// sends the window back to login.
		int[] text = { R.string.desconnectat, R.string.connectant, R.string.connectat };
		((TextView) findViewById(R.id.estat_connexio)).setText(text[estat]);
		if (estat == MyService.ESTAT_DESCONNECTAT)
			Tornar_Inici();
	}

	public void hideSoftKeyboard() {
		View v = getCurrentFocus();
		if (v != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * A room user as Usuari.toString writes it: nick:elo:estat:abandona:op:estat_a[:text], with
	 * Client's defaults for empty fields.
	 */
	Bundle Usuari_Bundle(String sala_nom, String usuari) {
		// For "bea::1:0:0:0", camps is bea, empty, 1, 0, 0, 0, so elo gets the default -1, estat
		// is 1 and the rest are 0. Because split drops trailing empty fields, "bea::1" also gives
		// the defaults for abandona, op and estat_a. A non-empty field that is not a number throws
		// NumberFormatException.
		String[] camps = usuari.split(":");
		String[] claus = { "nick", "elo", "estat", "abandona", "op", "estat_a" };
		// defecte[0] is never read, because nick is copied as a string.
		int[] defecte = { 0, -1, 1, 0, 0, 0 };
		Bundle b = new Bundle();
		b.putString("sala", sala_nom);
		b.putString("nick", camps[0]);
		for (int i = 1; i < claus.length; i++)
			b.putInt(claus[i], i < camps.length && camps[i].length() > 0 ? Integer.parseInt(camps[i]) : defecte[i]);
		if (camps.length > 6)
			b.putString("estat_text", camps[6]);
		return b;
	}

	/**
	 * Returns -1 when the nick is not in the room list, the same value an empty elo field gets.
	 */
	int Elo(String nick) {
		for (Usuari u : sala().llista_usuaris)
			if (u.nick.equals(nick))
				return u.elo;
		return -1;
	}

	/**
	 * Applies one Bundle from the service; what belongs to a running game goes to Accio_Partida.
	 */
	void Executar_Accio(Bundle b) {
		String accio = b.getString("accio");
		switch (accio) {
		case "error_versio":
			Mostrar_Error(getString(R.string.error_versio));
			break;
		case "error_nick":
			Mostrar_Error(getString(R.string.error_nick, b.getInt("error")));
			break;
		case "error_connexio":
			Mostrar_Error(getString(R.string.error_connexio, b.getString("error")));
			break;
		case "convidat":
			// Sent once the server accepts the login.
			convidat = b.getInt("convidat");
			Mostrar(R.id.pantalla_sala);
			break;
		case "activar_elo":
			activar_elo = b.getString("np");
			break;
		case "TEXT_XAT":
			// The whole chat is replaced rather than appended to, so this Bundle carries the full
			// text.
			sala().xat = new SpannableStringBuilder(b.getCharSequence("text"));
			((TextView) findViewById(R.id.textChat_sala)).setText(sala().xat);
			break;
		case "X":
			// Afegir_Text_Xat adds the line to the room named by sala, but only the first room's
			// chat is shown here.
			sales.Afegir_Text_Xat(b.getString("sala"), b.getString("qui"), b.getString("text"));
			((TextView) findViewById(R.id.textChat_sala)).setText(sala().xat);
			break;
		case "USERS":
			// With primer_llistat 0 the room's users are cleared before the entries are added;
			// otherwise the entries are appended. Empty entries, such as one after a trailing
			// semicolon, are skipped.
			if (b.getInt("primer_llistat") == 0)
				sales.Sala_Esborrar_Usuaris(b.getString("sala"));
			for (String u : b.getString("usuaris").split(";"))
				if (u.length() > 0)
					sales.Sala_Afegir_Usuari(Usuari_Bundle(b.getString("sala"), u));
			break;
		case "USUARI_IN":
		case "USUARI_AFEGIR":
			sales.Sala_Usuari_Entra(b);
			break;
		case "USUARI_OUT":
			sales.Sala_Usuari_Surt(b);
			break;
		case "estat_usuari":
			sales.Sala_Canviar_Estat_Usuari(b);
			break;
		case "PARTIDA_AFEGIR":
			llista_partides.add(new LPartida(b, 0));
			break;
		case "PARTIDA_JUGADORS":
			// Every listed game that LPartida.equals matches against the Bundle's name gets the
			// new player count.
			for (LPartida p : llista_partides)
				if (p.equals(b.getString("nom")))
					p.Set_Num_Jugadors(b.getInt("num_jugadors"));
			break;
		case "PARTIDA_BORRAR":
			// The iterator's remove is used so that entries can be dropped while walking the list.
			for (ListIterator<LPartida> i = llista_partides.listIterator(); i.hasNext();)
				if (i.next().equals(b.getString("nom")))
					i.remove();
			break;
		case "convit":
			llista_convits.add(b);
			break;
		case "convit_modificar":
			llista_convits.modificar(b);
			break;
		case "convit_esborrar":
			llista_convits.esborrar(b);
			break;
		case "crear_partida":
			// A new lobby replaces any earlier one. The creator flags start at 0 and the ready box
			// starts unchecked, until creador_partida and preparat actions arrive.
			previ_partida = new Previ_Partida(this);
			previ_partida.Set_Opcions_Partida(b.getInt("tipus"), b.getInt("punts"), b.getInt("ranking"), b.getInt("lim_elo"),
					b.getInt("lim_elo_min"), b.getInt("lim_elo_max"), b.getInt("obs"), b.getInt("obs_opcions"));
			((TextView) findViewById(R.id.textChat_previ)).setText("");
			((CheckBox) findViewById(R.id.preparat)).setChecked(false);
			previ_partida.Set_Creador(0, 0);
			previ_partida.Actualitzar_Participants();
			Mostrar(R.id.pantalla_previ);
			break;
		case "creador_partida":
			previ_partida.Set_Creador(b.getInt("creador"), b.getInt("publica"));
			break;
		case "preparat":
			previ_partida.Rebre_Preparat(b.getInt("pos"), b.getInt("preparat"));
			break;
		case "p_kick":
			Toast.makeText(this, R.string.p_kick, Toast.LENGTH_LONG).show();
			Tornar_Sala();
			break;
		case "partida_plena":
			Toast.makeText(this, getString(R.string.partida_plena, b.getInt("error"), b.getString("error2")), Toast.LENGTH_LONG).show();
			Tornar_Sala();
			break;
		// Both copies are cleared, because the USUARI_PARTIDA actions that follow refill whichever
		// one exists.
		case "USUARIS_PARTIDA_RESET":
			if (previ_partida != null)
				previ_partida.participants.clear();
			if (partida != null)
				partida.participants.clear();
			break;
		case "USUARI_PARTIDA":
			// The elo is looked up in the room list, so a player who is not in the room gets -1.
			Participant p = new Participant(b.getString("nick"), b.getInt("pos"), b.getInt("tipus"), b.getInt("ajuda"),
					b.getInt("preparat"), b.getInt("abandona"), b.getInt("creador"), Elo(b.getString("nick")));
			// When a lobby and a game are both open, the same Participant object goes into both
			// lists, but only the lobby redraws its seats here.
			if (previ_partida != null) {
				previ_partida.participants.add(p);
				previ_partida.Actualitzar_Participants();
			}
			if (partida != null)
				partida.participants.add(p);
			break;
		case "PX":
			// A running game takes the chat line ahead of the lobby.
			if (partida != null)
				partida.Afegir_Text_Xat(b.getString("qui"), b.getString("text"));
			else if (previ_partida != null)
				previ_partida.Afegir_Text_Xat(b.getString("qui"), b.getString("text"));
			break;
		case "pos_jugador":
			// The new game copy starts from the seat number alone; later game actions or a PARTIDA
			// Bundle fill in the rest.
			partida = new Partida(this, b.getInt("pos_jugador"));
			((TextView) findViewById(R.id.textChat_partida)).setText("");
			Mostrar(R.id.pantalla_partida);
			break;
		case "PARTIDA":
			Recuperar_Partida(b);
			break;
		default:
			Accio_Partida(accio, b);
		}
		// Every action ends here, so the three lists and the table are refreshed even when the
		// action changed none of them.
		adapter_usuaris.notifyDataSetChanged();
		adapter_partides.notifyDataSetChanged();
		adapter_convits.notifyDataSetChanged();
		partida_ImageView.invalidate();
	}

	/**
	 * Each change of the service's Partida goes through the same method of the window copy.
	 */
	void Accio_Partida(String accio, Bundle b) {
		// Bundles still queued after the game was left find no game.
		if (partida == null)
			return;
		// Actions not named below are ignored.
		switch (accio) {
		case "comensar_partida":
			partida.Comensar_Partida(b.getInt("pos_jugador"), b.getInt("jugador_inicial"), b.getInt("tipus"), b.getInt("punts"), b.getInt("idp"));
			break;
		case "CARTES":
			// The hand is replaced by parsing the card string with # as the separator.
			partida.ma = new Ma(b.getString("cartes"), "#");
			break;
		case "set_pal":
			partida.Set_Pal(b.getInt("pal"));
			break;
		case "set_pal_qui":
			partida.Set_Pal_Qui(b.getInt("pal_qui"));
			break;
		case "set_pal_pasat":
			partida.Set_Pasat(b.getInt("pal_pasat"));
			break;
		case "set_contro":
			partida.Set_Contro(b.getInt("contro"));
			break;
		case "set_torn_jugador":
			partida.Torn_Jugador(b.getInt("torn_jugador"));
			break;
		case "set_estat_partida":
			partida.Estat_Partida(b.getInt("estat_partida"));
			break;
		case "ini_basa":
			partida.Inicialitzar_Basa(b.getInt("torn_jugador"));
			break;
		case "ini_cartes_posibles":
			partida.Iniciallitzar_Cartes_Posibles();
			break;
		case "carta_basa":
			partida.Afegir_Carta_Basa(b.getInt("carta"), b.getInt("jugador"));
			break;
		case "ready":
			partida.Ready_Jugador(b.getInt("pos_jugador"));
			break;
		case "escrivint_partida":
			partida.Escrivint_Jugador(b.getInt("pos_jugador"), b.getInt("estat"));
			break;
		case "info_contro":
			partida.Qui_Contra(b.getInt("a"), b.getInt("qui"));
			break;
		case "set_resultat_dat":
			partida.Set_Resultat_Dat(b.getInt("res1"), b.getInt("res2"));
			break;
		case "set_resultat_partida":
			partida.Set_Resultat_Partida(b.getInt("res1"), b.getInt("res2"));
			break;
		case "estat_joc":
			partida.Estat_Joc(b.getInt("estat_joc"));
			break;
		case "final_partida":
			partida.Final_Partida(b.getInt("final_partida"), b.getInt("guanyada"));
			break;
		case "user_exit":
			partida.Usuari_Surt_Partida(b.getString("nick"), b.getInt("pos"));
			break;
		case "fer_triomf":
			partida.Cantar_Triomf(b.getInt("pasat"));
			break;
		case "contrar":
			partida.Contrar(b.getInt("tipus"));
			break;
		}
	}

	/**
	 * Rebuilds the window copy from the service's whole game (PARTIDA) and shows what was pending.
	 */
	void Recuperar_Partida(Bundle b) {
		// The rebuilt copy replaces any earlier one, so nothing from the old copy carries over.
		partida = new Partida(this, b.getInt("pos_jugador"));
		partida.observador = b.getInt("observador");
		partida.estat_partida = b.getInt("estat_partida");
		partida.num_jugador = b.getInt("num_jugador");
		partida.torn_jugador = b.getInt("torn_jugador");
		partida.pal = b.getInt("pal");
		partida.pal_pasat = b.getInt("pal_pasat");
		partida.pal_qui = b.getInt("pal_qui");
		partida.contrada = b.getInt("contrada");
		partida.n_ma = b.getInt("n_ma");
		partida.estat_joc = b.getInt("estat_joc");
		partida.partida_acabada = b.getInt("partida_acabada");
		partida.guanyada = b.getInt("guanyada");
		partida.partida_tipus = b.getInt("partida_tipus");
		partida.partida_punts = b.getInt("partida_punts");
		partida.id = b.getInt("id");
		partida.resultat[0] = b.getInt("resultat1");
		partida.resultat[1] = b.getInt("resultat2");
		partida.resultat_dat[0] = b.getInt("resultat_dat1");
		partida.resultat_dat[1] = b.getInt("resultat_dat2");
		// The trick is cleared with its first player before its cards are set; a negative
		// basa_cartaN leaves slot N empty, with N from 1 to 4.
		partida.basa.clear(b.getInt("basa_jugador_inicial"));
		for (int i = 1; i <= 4; i++)
			if (b.getInt("basa_carta" + i) >= 0)
				partida.basa.Set_Carta_Basa(i, b.getInt("basa_carta" + i));
		partida.basa.jugador_guanyador = b.getInt("basa_jugador_guanyador");
		// Indexed keys run from 0 to the count less one, so ma_n_cartes 3 reads ma_carta0,
		// ma_carta1 and ma_carta2; participants are read the same way with their participant_*i
		// keys.
		for (int i = 0; i < b.getInt("ma_n_cartes"); i++)
			partida.ma.ma.add(new Carta(b.getInt("ma_carta" + i)));
		for (int i = 0; i < b.getInt("participants"); i++)
			partida.participants.add(new Participant(b.getString("participant_nick" + i), b.getInt("participant_pos" + i),
					b.getInt("participant_tipus" + i), b.getInt("participant_ajuda" + i), b.getInt("participant_preparat" + i),
					b.getInt("participant_abandona" + i), b.getInt("participant_creador" + i), Elo(b.getString("participant_nick" + i))));
		((TextView) findViewById(R.id.textChat_partida)).setText("");
		Mostrar(R.id.pantalla_partida);
		// Called last, once every field, card and participant above is in place and the table is
		// showing.
		partida.Recuperar_Estat_Partida();
	}

	public void Cantar_Triomf(int pasat) {
		partida.dialog_triomf = 1;
		partida_ImageView.dialeg_t = null;
		partida_ImageView.invalidate();
	}

	/**
	 * contra 0, 1 or 2 asks for contro, recontro or sant; -1 closes the dialog.
	 */
	public void Contrar(int contra) {
		// Any negative contra closes the dialog, and tipus_contro keeps its last value.
		if (contra < 0) {
			partida.dialog_contrar = 0;
		} else {
			partida.tipus_contro = contra;
			partida.dialog_contrar = 1;
		}
		partida_ImageView.dialeg_c = null;
		partida_ImageView.invalidate();
	}

	/**
	 * The trump chosen in DialegTriomf: 0 to 3 a suit, 4 butifarra, 5 pass.
	 */
	public void Enviar_Pal(int pal) {
		// For butifarra, 4, this sends PAL with "4".
		Enviar_Comanda("PAL", Integer.toString(pal), null);
	}

	/**
	 * The answer to the open contro dialog, 1 yes or 0 no, under the name of what it answers.
	 */
	public void Fer_Contro(int contro) {
		String[] comanda = { "CONTRO", "RECONTRO", "SANT" };
		// tipus_contro from the last Contrar picks the command, so tipus_contro 1 with a yes sends
		// RECONTRO with "1".
		Enviar_Comanda(comanda[partida.tipus_contro], Integer.toString(contro), null);
	}

	public void Mostrat_Xat_Partida() {
		View xat = findViewById(R.id.xat_partida);
		// Toggles the chat panel, reloads its text from the game and clears xat_nou so the table
		// stops marking new chat.
		xat.setVisibility(xat.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.textChat_partida)).setText(partida.Get_Xat());
		partida.xat_nou = 0;
		partida_ImageView.invalidate();
	}

	public void Mostrar_Nou_Banner() {
		// Pop-up ads only with Config.adds_emergents, which is off: no ad library is used.
	}

	public void Partida_Robots_Acabada() {
		Toast.makeText(this, R.string.robots_acabada, Toast.LENGTH_LONG).show();
		// A finished game against robots ends the whole session: the service is killed and the
		// login screen is shown.
		Desconnectar();
	}

	public void Finestra_Partida_Actualitzar() {
		partida_ImageView.invalidate();
	}
}
