/*
 * Runs as a bound Android service that keeps one TCP connection to the game server and relays
 * server state to UI clients registered through Messengers. Binding stores the login data in
 * connexio and starts ClientThread, which opens the socket, sends an IDENT line and starts
 * CommunicationThread and PingThread. CommunicationThread splits incoming bytes into
 * zero-terminated commands for client_butinet, while the Sala_ and Partida_ methods update local
 * lists and forward a Bundle keyed by "accio" to every client. Commands from the UI arrive on
 * IncomingMessageHandler and are written by short-lived SendThread workers. Tancar closes the
 * socket, notifies clients, forgets them and stops the service.
 */
package com.melmelor.butinet;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Bound Android service that owns the game-server socket and relays state to bound UI clients
 * through Messengers. The list of clients is used under the service's lock, since the main handler
 * and the socket threads share it; the other lists are plain ArrayLists.
 */
public class MyService extends Service {
	private static final String LOGTAG = "MyService";
	public static Handler handler = null;
	/**
	 * Set true in onCreate and false in onDestroy; read through the static isRunning().
	 */
	private static boolean isRunning = false;
	/**
	 * Entries are added by Partida_Afegir and removed by Partida_Esborrar.
	 */
	ArrayList<LPartida> llista_partides = new ArrayList<LPartida>(); // Llista de partides
	/**
	 * Index 0 must stay the "ButiNET" room added in onCreate, because Get_Elo_Usuari,
	 * Enviar_Estat_Finestra and client registration all read sales.get(0).
	 */
	ArrayList<Sala> sales = new ArrayList<Sala>(); // Llista de sales
	Connexio connexio = new Connexio(this);	// Classe amb la informacio de connexio
	/**
	 * Enviar_Partida and Partida_Participants_Enviar iterate its participants, so it must be set
	 * before either runs.
	 */
	Previ_Partida previ_partida = null;	// Participants en el previ_partida
	Partida partida = null; 			// Dades del previ_partida
	Client client_butinet = new Client(this);	// Classe per a analitzar les comandes del client
	
	/**
	 * Assigned in showNotification; onDestroy uses it to cancel the notification.
	 */
	static NotificationManager mNotificationManager;
	// Keeps track of all current registered clients.
	private List<Messenger> mClients = new ArrayList<Messenger>();
	// Target we publish for clients to send messages to IncomingHandler.
	private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
	// Comandes que puc enviar a la finestra principal
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	/**
	 * MSG_INT_VALUE carries two ints in arg1/arg2, and an incoming arg1 of MSG_KILL closes the
	 * connection; MSG_STRING_VALUE carries a Bundle.
	 */
	public static final int MSG_INT_VALUE = 3;
	public static final int MSG_KILL = 5;
	public static final int MSG_STRING_VALUE = 4;

	// Estats de la conexio amb el servidor
	private static final String SERVER_IP = "203.0.113.10";
	/**
	 * Static, so it starts at 0 (ESTAT_DESCONNECTAT); only Estat_Connexio writes it, and
	 * PingThread pings only while it equals ESTAT_CONNECTAT.
	 */
	private static int estat_connexio;
	public static final int ESTAT_DESCONNECTAT = 0;
	public static final int ESTAT_CONNECTANT = 1;
	public static final int ESTAT_CONNECTAT = 2;
	/**
	 * Sent as arg1 of MSG_INT_VALUE to mark that arg2 holds one of the connection states above.
	 */
	public static final int ESTAT_CONNEXIO = 1000;

	/**
	 * Set by ClientThread once the socket is open; Enviar_Commanda_Real writes through its
	 * PrintWriter.
	 */
	public CommunicationThread commThread;
	public PingThread pingThread;
	/**
	 * Non-null once ClientThread has connected; Start_Socket starts a new connection only while it
	 * is null, PingThread loops while it is set, and Tancar and onDestroy reset it.
	 */
	private Socket socket = null;
	
	/**
	 * 
	 * Crea el service
	 * 
	 */
	@Override 
	public void onCreate() 
	{
		super.onCreate();
		Log.e("Debug", "service started");
		showNotification();
		isRunning=true;
		// La Sala de aqui va primer
		sales.add(new Sala(this,"ButiNET"));
	}

	/**
	 * 
	 * Punt d'entrada
	 * 
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MyService", "Received start id " + startId + ": " + intent);
				
		// START_STICKY asks the system to recreate the service if its process is killed; the start
		// intent itself is only logged.
		return START_STICKY; // run until explicitly stopped.
	}
		
	/**
	 * Show a notification while this service is running.
	 */
	private void showNotification() {
		mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The PendingIntent to launch our activity if the user selects this notification
		Bundle map=new Bundle();
		// Main receives partida = -1 in its extras when opened from this notification.
		map.putInt("partida", -1);
		Intent intent = new Intent(this, Main.class);
		intent.putExtras(map);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
		// request code 999, not creating a second one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder =  new NotificationCompat.Builder(this);
		Notification nofify= builder.setContentTitle("ButiNET")
		.setContentText("Connectat!")
		.setSmallIcon(R.mipmap.ic_launcher)
		.setContentIntent(contentIntent)
		.setAutoCancel(false)
		.build();
		// The notification id is the resource id R.string.service_started; onDestroy cancels with
		// the same id.
		mNotificationManager.notify(R.string.service_started, nofify);
		
	}

	// Aixo es el que fa que puguis connectar amb el servicio
	@Override
	public IBinder onBind(Intent intent) {
		// Defaults apply when an extra is absent, e.g. port 9112 and punts 101; Android normally
		// calls onBind only for the first binding with an equal Intent, so later binders reuse
		// this binder without these values being read again.
		String usuari = intent.getStringExtra("usuari");
		String password = intent.getStringExtra("contrasenya");
		int port = intent.getIntExtra("port", 9112);
		int jugar_sol = intent.getIntExtra("jugar_sol", 0);
		int punts = intent.getIntExtra("punts", 101);
		int tipus = intent.getIntExtra("tipus", 0);
		// Guardo les dades de connexio a la classe apropiada
		connexio.usuari = usuari;
		this.nick_real = usuari;
		connexio.password = password;
		connexio.port = port;
		connexio.jugar_sol = jugar_sol;
		connexio.punts = punts;
		connexio.tipus = tipus;
		Log.e("Service", "Jugar Sol: " + connexio.jugar_sol);
		// Does nothing if a socket already exists, so rebinding keeps the current connection.
		Start_Socket();
		Log.i("MyService", "onBind");
		return mMessenger.getBinder();

	}

	// Do I have a client?
	public boolean haveClient() {
		if (mClients.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * Handler to receive messages from clients
	 * @see Handler
	 */
	private class IncomingMessageHandler extends Handler { // Handler of
												// incoming
												// messages from
												// clients.

		@Override
		public void handleMessage(Message msg) {
			Log.d("MyService", "handleMessage: " + msg.what);
			switch (msg.what) {
			// A new client first gets the connection state and, when connected, a replay of the
			// main room's chat and user list and of the current game, so a freshly bound UI
			// catches up.
			case MSG_REGISTER_CLIENT:
				synchronized (MyService.this) {
					mClients.add(msg.replyTo);
				}
				sendMessageToUI(ESTAT_CONNEXIO, estat_connexio);
				if (estat_connexio==ESTAT_CONNECTAT)
				{
					// Envio l'estat del ChatFragment
					if (sales.get(0).xat.length()>0)
						Enviar_Estat_Finestra();
					// Envio l'estat del previ_partida si n'hi ha
					if (partida != null) {
						Log.e("Service", "Envio PARTIDA");
						Enviar_Partida(partida);
					}
				}

				break;
			// Uses the same lock as sendMessageToUI so removal cannot happen during its iteration.
			case MSG_UNREGISTER_CLIENT: // Client unregistering interface.
				synchronized (MyService.this) {
					mClients.remove(msg.replyTo);
				}
				break;
			case MSG_INT_VALUE:
				// Passing null to Tancar closes without sending an error_connexio bundle.
				if (msg.arg1 == MSG_KILL) {
					Tancar(null);
				}
                break;
			case MSG_STRING_VALUE:
				// The "accio" key must be present, since switching on a null String throws
				// NullPointerException.
				String accio = msg.getData().getString("accio");
				switch (accio) 
				{
					// "Enviar_Comanda" sends the command named in accio_real with p1/p2; every
					// other accio sends a chat command "X" built from qui and text.
					case "Enviar_Comanda":
						String param = msg.getData().getString("accio_real");
						String qui = msg.getData().getString("p1");
						String text = msg.getData().getString("p2");
						Enviar_Commanda(param,qui,text);
						break;
					default:
					{
						qui = msg.getData().getString("qui");
						text = msg.getData().getString("text");
						Enviar_Commanda("X",qui,text);
                        break;
					}
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}

	}

	/**
	 * 
	 * Send data from the service
	 * @param accio
	 *            The command to send.
	 */
	@TargetApi(11)
	public void Enviar_Commanda_Real(String accio, String qui, String text) {
		// Runs on a worker thread; commThread is null until ClientThread has connected, so nothing
		// is sent earlier or after connecting failed.
		if (commThread == null) return;
		PrintWriter out = commThread.out;
		// Example: accio "X", qui "ButiNET", text "hola" gives "X ButiNET hola\0"; when qui is
		// null, text is ignored and only "X\0" is sent.
		String req=new String(accio);
		
		if (qui!=null)
		{
			req=req.concat(" ");
			req=req.concat(qui);
			if (text!=null)
			{
				req=req.concat(" ");
				req=req.concat(text);
			}
		}
		// Every command ends with a zero byte, the same terminator CommunicationThread splits on.
		req = req.concat ("\0");
		out.print(req);
		// PrintWriter auto-flush does not cover print, so checkError is what flushes the buffered
		// writer; any write failure closes the connection with ERROR_ENVIAR.
		if (out.checkError()) {
			Log.e("Socket", "Error a l'enviar: " + req);
			Tancar("ERROR_ENVIAR");
		}
	}
	
	/**
	 * Carries one command to a worker thread, because Android rejects network writes on the main
	 * thread; separate calls get separate threads, so nothing orders them relative to each other.
	 */
	class SendThread implements Runnable {
		String comanda;
		String p1;
		String p2;
		
		public SendThread(String accio, String p1, String p2) {
			this.comanda=accio;
			this.p1=p1;
			this.p2=p2;
		}
		
		@Override
		public void run() {
			MyService.this.Enviar_Commanda_Real(comanda,p1,p2);
		}
	}
	
	public void Enviar_Commanda(String comanda, String p1, String p2)
	{
		SendThread send = new SendThread(comanda,p1,p2);
		new Thread(send).start();
	}
	
	/**
	 * Builds the four-key Bundle the UI reads for room messages and sends it to every client.
	 */
	void Enviar_Commanda_Finestra(String accio,String sala,String qui,String text) 
	{
		Bundle map = new Bundle();
		map.putString("accio", accio);
		map.putString("sala", sala);
		map.putString("qui", qui);
		map.putString("text",text);
		sendMessageToUI(map);
	}
	
	void Enviar_Commanda_Finestra(Bundle map) 
	{
		sendMessageToUI(map);
	}

	/**
	 * Send the data to all clients.
	 * 
	 * @param map
	 *            The data to send.
	 */
	synchronized void sendMessageToUI(Bundle map) {
		// Holds the service lock, the same one register and unregister use, so the iterator can
		// drop clients whose send throws RemoteException.
		for (Iterator<Messenger> it = mClients.iterator(); it.hasNext();) {
			Messenger mClient = it.next();
			try {
				// Each client gets its own Message, but all of them share the same Bundle.
				Message msg = Message.obtain(null, MSG_STRING_VALUE);
				msg.setData(map);
				mClient.send(msg);

			} catch (RemoteException e) {
				// If we get here, the client is dead, and we should remove it
				// from the list
				it.remove();
			}
		}
	}

	/**
	 * Send the data to the UI.
	 * 
	 * @param intvaluetosend
	 *            The value to send.
	 */
	synchronized void sendMessageToUI(int intvaluetosend1, int intvaluetosend) {
		// arg1 names the kind of value (ESTAT_CONNEXIO) and arg2 carries the value itself.
		for (Iterator<Messenger> it = mClients.iterator(); it.hasNext();) {
			Messenger mClient = it.next();
			try {
				// Send data as an Integer
				mClient.send(Message.obtain(null, MSG_INT_VALUE, intvaluetosend1, intvaluetosend));

			} catch (RemoteException e) {
				// If we get here, the client is dead, and we should remove it
				// from the list
				it.remove();
			}
		}
	}

	public static boolean isRunning() {
		return isRunning;
	}

	/**
	 * 
	 * Socket Client
	 * ClientThread
	 *
	 */
	class ClientThread implements Runnable {

		@Override
		public void run() {
			// Runs on its own thread because resolving the host and connecting block.
			try {
				// Conexio
				InetAddress serverAddr = InetAddress.getByName(System.getProperty("butinet.servidor", SERVER_IP));

				// A failed connect or stream setup throws IOException and ends in ERROR_CON2.
				socket = new Socket(serverAddr, connexio.port);
				// ISO-8859-1 matches the charset CommunicationThread decodes with; auto-flush is
				// on, but print still needs checkError or a flush.
				PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1")), true);
				// Set before the threads start so that sends triggered by incoming commands find a
				// writer.
				commThread = new CommunicationThread(socket,out);
				// PingThread takes seconds, so 10 means a ping every 10000 ms.
				pingThread = new PingThread(10);
				new Thread(commThread).start();
				new Thread(pingThread).start();
				Log.e("Socket", "IDENT BUT007 ");
				String ident = "IDENT BUT007 ";
				// Kept at 6 if the package lookup fails.
				int version_codi_num = 6;

				PackageInfo pInfo;
				try {
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					version_codi_num = pInfo.versionCode;
					Log.e("Socket", "Version code: " + version_codi_num);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// The version code is formatted into R.string.ident and appended after "IDENT
				// BUT007 ".
				String versio_ident = String.format(getString(R.string.ident), version_codi_num);
				ident = ident + versio_ident;
				out.print(ident);
				// checkError also flushes; a failure here is only logged and the connection stays
				// open.
				if (out.checkError()) {
					// Error a l'enviar
					Log.e("Socket", "Error al enviar el ident");
				}
			} catch (UnknownHostException e1) {
				Log.e("Socket", "Error al connectar");
				Tancar("ERROR_CON1");
			} catch (IOException e1) {
				Log.e("Socket", "Error al connectar real");
				Tancar("ERROR_CON2");
			}
		}
	}

	/**
	 * 
	 * ping client thread
	 * PingThread
	 * 
	 */
	class PingThread implements Runnable {
		final int mili;

		public PingThread(int pSeg) {
			// Example: pSeg 10 gives mili 10000.
			mili = pSeg * 1000;
		}

		@Override
		public void run() {

			// Ends once Tancar or onDestroy sets socket to null; the check comes after each sleep,
			// so up to one more interval can pass.
			while (socket != null) {
				if (estat_connexio == ESTAT_CONNECTAT) {
					// Each ping goes through Enviar_Commanda and so gets its own SendThread.
					Enviar_Commanda("PING",null,null);
				}
				try {
					Thread.sleep(mili, 0);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * 
	 * Receive data from the service
	 * CommunicationThread
	 *
	 */
	class CommunicationThread implements Runnable {
		private Socket clientSocket;
		private PrintWriter out;
		/**
		 * Left null if getInputStream fails in the constructor.
		 */
		InputStream inStrem;
				
		public CommunicationThread(Socket clientSocket, PrintWriter out) {
			this.clientSocket = clientSocket;
			this.out=out;
			try {
				this.inStrem=this.clientSocket.getInputStream();
			} catch (IOException e) {
				Log.e("Socket", "Error al crear el socket de lectura");
			}
		}

		/**
		 * 
		 * Principal de threads
		 * 
		 */
		public void run() {
			// Commands may span reads, so unfinished bytes carry over in cmd_stream.
			byte[] buff = new byte[1024];
			int r;
			ByteArrayOutputStream cmd_stream = new ByteArrayOutputStream(1024);

			try
			{
				// Reports connected as soon as the reader starts, before any server reply.
				Estat_Connexio(ESTAT_CONNECTAT); // el thread de comunicacion ha arrancado bien

				// read blocks until data arrives; -1 means the server closed the stream.
				while ((r = inStrem.read(buff,0,buff.length)) != -1) {
					int init=0;
					int fin=0;
					
					// Example: r = 4 with bytes 'A','B',0,'C': at fin = 2 "AB" is run and init
					// becomes 3; after the loop 'C' (r - init = 1 byte) stays buffered.
					while (fin<r)
					{
						// Cada comanda acaba amb un 0
						if (buff[fin]==0)
						{
							// hay un pedazo de comando
							cmd_stream.write(buff,init,fin-init);
							String cmd_string = cmd_stream.toString("ISO-8859-1");
							// Each command is handled on this reader thread, not the main thread.
							client_butinet.Executar_Accio_Client(clientSocket,out,cmd_string);
							cmd_stream.reset();
							init=fin+1;
						}
						fin++;							
					}
					// Guardo el tros de comanda que queda per al seguent read
					cmd_stream.write(buff,init,r-init);
				}
				// Si el read retorna -1, la conexion esta cortada
				Tancar(null);
			} catch (IOException e) 
			{
				Log.e("Socket", "Error al llegir");
				// Also reached when Tancar closes the socket while read is blocked.
				Tancar("ERROR_LLEGIR");
			}
		}
	}

	// **************************************

	String nick_real = null;

	// *******************************
	// Funcions de la finestra principal
	public int Get_Elo_Usuari(String qui) {
		// Searches only the first room and compares nicks case-sensitively; returns -1 when no
		// user matches.
		for (int cont = 0; cont < sales.get(0).llista_usuaris.size(); cont++) {
			Usuari u = sales.get(0).llista_usuaris.get(cont);
			if (u.nick.equals(qui))
				return u.elo;
		}
		return -1;
	}
	
	
	public void Enviar_Estat_Finestra() 
	{
		Bundle map = new Bundle();
		map.putString("accio", "TEXT_XAT");
		map.putCharSequence("text", sales.get(0).xat);
		sendMessageToUI(map);
		
		// Joins users with ";", e.g. users a and b give "a;b", using Usuari.toString for each.
		String qui = new String("");
		for (Usuari u:sales.get(0).llista_usuaris) 
		{
			if (qui.length()>0)
				qui+=";";
			qui+=u.toString();
		}
		Sala_Enviar_Usuaris_Entrada("ButiNET",0,qui);
		
	}

	public void Afegir_Text_Xat(String sala,String qui,String xat) {
		
		// Every room whose name matches case-insensitively gets the line; the UI is told even if
		// none matched.
		for (Sala s:sales)
		{
			if (s.nom_sala.equalsIgnoreCase(sala))
				s.Afegir_Text_Xat(qui, xat);
		}
		
		Bundle map = new Bundle();
		map.putString("accio", "X");
		map.putString("sala", sala);
		map.putString("qui", qui);
		map.putString("text", xat);
		Enviar_Commanda_Finestra(map);
	}

	public void Sala_Canviar_Estat_Usuari(Bundle map) 
	{
		for (Sala s:sales)
		{
			s.Canviar_Estat_Usuari(map);
		}
		// The caller's Bundle is changed in place and forwarded, so its accio is overwritten.
		map.putString("accio", "estat_usuari");
		Enviar_Commanda_Finestra(map);
	}

	public void Sala_Usuari_Entra(Bundle map)
	{
		String sala_nom=map.getString("sala");
		for (Sala s:sales)
		{
			// Only the first matching room takes the user.
			if (s.nom_sala.equalsIgnoreCase(sala_nom))
			{
				s.Afegir_Usuari_Sala(map);
				break;
			}
		}
		map.putString("accio", "USUARI_IN");
		Enviar_Commanda_Finestra(map);
	}
	
	public void Sala_Usuari_Surt(Bundle map) 
	{
		String sala_nom=map.getString("sala");
		for (Sala s:sales)
		{
			// equalsIgnoreCase(null) is false, so the null test makes a Bundle without "sala"
			// remove the user from the first room.
			if (s.nom_sala.equalsIgnoreCase(sala_nom) || sala_nom == null)
			{
				s.Usuari_Surt_Sala(map);
				break;
			}
		}
		map.putString("accio", "USUARI_OUT");
		Enviar_Commanda_Finestra(map);
	}

	
	public void Sala_Esborrar_Usuaris(String sala) 
	{
		for (Sala s:sales)
		{
			if (s.nom_sala.equalsIgnoreCase(sala))
			{
				// Only the local list is cleared; no client is notified.
				s.llista_usuaris.clear();
				break;
			}
		}
	}

	public void Sala_Afegir_Usuari(Bundle map,boolean avisar)
	{
		String sala_nom=map.getString("sala");
		for (Sala s:sales)
		{
			if (s.nom_sala.equalsIgnoreCase(sala_nom))
			{
				s.Afegir_Usuari_Sala(map);
				break;
			}
		}
		map.putString("accio", "USUARI_AFEGIR");
		
		// With avisar false only the local list changes, though accio is still set on the caller's
		// Bundle.
		if (avisar)
			Enviar_Commanda_Finestra(map);
	}
	
	public void Sala_Enviar_Usuaris_Entrada(String sala_nom,int primer_llistat,String usuaris)
	{
		Bundle map = new Bundle();
		map.putString("sala", sala_nom);
		map.putInt("primer_llistat", primer_llistat);
		map.putString("usuaris", usuaris);
		map.putString("accio", "USERS");
	
			Enviar_Commanda_Finestra(map);
	}
	
	public void Partida_Participants_Enviar() 
	{
		Bundle map = new Bundle();
		// The reset comes first so the UI can rebuild its list from the USUARI_PARTIDA bundles
		// that follow.
		map.putString("accio", "USUARIS_PARTIDA_RESET");
		Enviar_Commanda_Finestra(map);
		
		for (Participant p:previ_partida.participants)
		{
			map = new Bundle();
			map.putString("nick", p.nick);
			map.putInt("pos", p.pos);
			map.putInt("tipus", p.tipus);
			map.putInt("ajuda", p.ajuda);
			map.putInt("preparat", p.preparat);
			map.putInt("abandona", p.abandona);
			map.putInt("creador", p.creador);
			map.putString("accio", "USUARI_PARTIDA");
			Enviar_Commanda_Finestra(map);
		}
	}

	public void Enviar_Cartes(String cartes) {
		Bundle map = new Bundle();
		map.putString("cartes", cartes);
		map.putString("accio", "CARTES");
		Enviar_Commanda_Finestra(map);
	}

	public void Enviar_Partida(Partida partida) {
		Bundle map = new Bundle();
		
		map.putString("accio", "PARTIDA");
		map.putInt("observador",partida.observador);
		map.putInt("estat_partida",partida.estat_partida);
		map.putInt("pos_jugador",partida.pos_jugador);
		map.putInt("num_jugador",partida.num_jugador);
		map.putInt("torn_jugador",partida.torn_jugador);
		map.putInt("pal",partida.pal);
		map.putInt("pal_pasat",partida.pal_pasat);
		map.putInt("pal_qui",partida.pal_qui);
		map.putInt("contrada",partida.contrada);
		map.putInt("n_ma",partida.n_ma);
		map.putInt("estat_joc",partida.estat_joc);
		map.putInt("partida_acabada",partida.partida_acabada);
		map.putInt("guanyada",partida.guanyada);
		map.putInt("partida_tipus",partida.partida_tipus);
		map.putInt("partida_punts",partida.partida_punts);
		map.putInt("id",partida.id);
		map.putInt("resultat1",partida.resultat[0]);
		map.putInt("resultat2",partida.resultat[1]);
		map.putInt("resultat_dat1",partida.resultat_dat[0]);
		
		map.putInt("resultat_dat2",partida.resultat_dat[1]);
		map.putInt("basa_jugador_inicial",partida.basa.getJugador_inicial());
		map.putInt("basa_jugador_guanyador",partida.basa.jugador_guanyador);
		
		// The trick always has four card slots, read through getCarta(0) to getCarta(3).
		map.putInt("basa_carta1",partida.basa.getCarta(0));
		map.putInt("basa_carta2",partida.basa.getCarta(1));
		map.putInt("basa_carta3",partida.basa.getCarta(2));
		map.putInt("basa_carta4",partida.basa.getCarta(3));
		
		map.putInt("ma_n_cartes",partida.ma.Num_Cartes());
		// Example: a hand of 3 cards gives ma_n_cartes = 3 and keys ma_carta0 to ma_carta2.
		for (int cont=0;cont<partida.ma.Num_Cartes();cont++)
		{
			map.putInt("ma_carta".concat(Integer.toString(cont)), partida.ma.get(cont).carta);
		}

		// Usuaris
		int indice=0;
		// Participants come from previ_partida, not from the partida argument, with the index
		// appended to each key.
		map.putInt("participants",previ_partida.participants.size());
		for (Participant p:previ_partida.participants)
		{
			map.putString("participant_nick".concat(Integer.toString(indice)),p.nick);
			map.putInt("participant_pos".concat(Integer.toString(indice)),p.pos);
			map.putInt("participant_tipus".concat(Integer.toString(indice)),p.tipus);
			map.putInt("participant_ajuda".concat(Integer.toString(indice)),p.ajuda);
			map.putInt("participant_preparat".concat(Integer.toString(indice)),p.preparat);
			map.putInt("participant_abandona".concat(Integer.toString(indice)),p.abandona);
			map.putInt("participant_creador".concat(Integer.toString(indice)),p.creador);
			indice++;
		}
		
		Enviar_Commanda_Finestra(map);
	}
	
	public void Partida_Afegir(Bundle map) 
	{
		// The same Bundle builds the list entry and is then forwarded with accio PARTIDA_AFEGIR.
		llista_partides.add(new LPartida(map,0));
		map.putString("accio", "PARTIDA_AFEGIR");
		Enviar_Commanda_Finestra(map);
	}
	
	/*
	 * actualitza els jugadors que hi ha a la partida
	 */
	public void Partida_Actualitzar_Jugadors(String nom,int jugadors)
	{
		Log.e("PartidaActualitzar",nom);
		// Every entry whose equals(nom) is true gets the new count; the UI is notified even if
		// none matched.
		for (ListIterator<LPartida> i=llista_partides.listIterator();i.hasNext();)
		{
			LPartida ll=i.next();
			if (ll.equals(nom))
			{
				ll.Set_Num_Jugadors(jugadors);
			}
		}
		Bundle map = new Bundle();
		map.putString("accio", "PARTIDA_JUGADORS");
		map.putString("nom", nom);
		map.putInt("num_jugadors", jugadors);
		Enviar_Commanda_Finestra(map);
	}
	
	public void Partida_Esborrar(String nom) 
	{	
		Log.e("PartidaActualitzar",nom);
		for (ListIterator<LPartida> i=llista_partides.listIterator();i.hasNext();)
		{
			LPartida ll=i.next();
			// ListIterator.remove drops the entry without breaking the ongoing iteration.
			if (ll.equals(nom))
				i.remove();
		}
		Bundle map = new Bundle();
		map.putString("accio", "PARTIDA_BORRAR");
		map.putString("nom", nom);
		Enviar_Commanda_Finestra(map);
	}
	
	public void Estat_Connexio(int estat)
	{
		// Clients hear only about a change; the new state is stored even when they are not told.
		if (estat_connexio!=estat)
			sendMessageToUI(ESTAT_CONNEXIO, estat);
		estat_connexio=estat;
	}
	
	/**
	 * Takes the same lock as sendMessageToUI and the register handler.
	 */
	public synchronized void Desconnectar_Clients()
	{
		mClients.clear();
	}
	
	public void Tancar(String desc)
	{
		Log.e("Service","Tancar");
		// Notifies only if the state changes; the explicit send below reaches clients even if the
		// state was already disconnected.
		Estat_Connexio(ESTAT_DESCONNECTAT);
	
		try {
			if (socket!=null) 
			{
				socket.close();
				socket = null;
			}
		} catch (IOException e) 
		{
		}
		
		// Cleared even if close threw, so PingThread stops and Start_Socket can connect again.
		socket = null;
		
		sendMessageToUI(ESTAT_CONNEXIO, ESTAT_DESCONNECTAT);
		
		if (desc!=null)
		{
			Bundle map = new Bundle();
			map.putString("accio", "error_connexio");
			map.putString("error", desc);
			Enviar_Commanda_Finestra(map);
		}
		// Runs after the error bundle so clients receive it before the list is emptied.
		Desconnectar_Clients();
		stopSelf();
		
	}
	
	/**
	 * 
	 * Drop Service
	 * 
	 */
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();

		// Uses the same id as showNotification.
		mNotificationManager.cancel(R.string.service_started); // Cancel the persistent notification.
		Log.i("MyService", "Service Stopped."); 
		Estat_Connexio(ESTAT_DESCONNECTAT);
		
		try {
			if (socket!=null) 
			{
				socket.close();
				socket = null;
			}
		} catch (IOException e) 
		{
		}
		socket = null;
		isRunning = false;
	}

	public void Start_Socket() {
		// Guards only on socket, which ClientThread sets later on its own thread.
		if (socket==null)
		{
			new Thread(new ClientThread()).start();
			Estat_Connexio(ESTAT_CONNECTANT);
		}
	}
}
