/*
 * Interprets each text line received from the game server and turns it into calls on the owning
 * MyService, either replying through parent.Enviar_Commanda or passing Bundles and values to the
 * service's window, room and game methods. Executar_Accio_Client splits a line into a command
 * word, a first argument and the remaining text, then dispatches it; game-play commands go on to
 * Parsejar_Comanda_Partida, which drives parent.partida. State is shared across calls: the static
 * codi_pas is stored on HI and consumed when NICK answers 9, and parent.previ_partida is created
 * by PHI and filled by PUSERS. Because START and START_SAVED build parent.partida from
 * previ_partida's participants, PHI must come before them.
 */
package com.melmelor.butinet;

import android.os.Bundle;
import android.util.Log;

import java.io.PrintWriter;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Esta classe interpreta les comandes que arriben del servidor i les passa al servei.
 */
public class Client {
    /**
     * Service that receives every reply and UI update; the no-argument constructor leaves it null,
     * so an instance built that way fails on any command whose branch reaches the service.
     */
    MyService parent =null;
    /**
     * Challenge string taken from the HI line; static, so it is shared by all instances and must
     * be set before a NICK 9 reply hashes the password with it.
     */
    static String codi_pas;
    /**
     * When 1, START and START_SAVED seat the local player at position 1 instead of the position
     * the server sends; nothing in this class changes it from 0.
     */
    int observador =0;

    /**
     * Leaves parent null; only the static helpers and atoi work on such an instance.
     */
    public Client( ) {

    }


    /**
     * Normal constructor; the service passed here is used by every dispatch branch.
     */
    public Client( MyService Parent ) {
        parent =Parent;
    }


    /**
     * Codificar_Password, codifica la contrasenya amb el codi rebut del servidor.
     *
     * @param password    Password sense codificar
     * @param codi_pas    Codi rebut del servidor
     * @return            Retornem el Password codificat
     */

    public static String Codificar_Password(String password, String codi_pas) {

        // Result is md5(reverse(codi + md5(password) + codi)); for example, with code "k" the
        // 32-hex-digit password hash becomes a 34-character string framed by "k", which is
        // reversed and hashed again to 32 lowercase hex digits.
        String s1 = md5(password);
        // The String copy constructor throws NullPointerException when codi_pas is null, so HI
        // must have been received first.
        String s2 = new String(codi_pas);

        s2 = s2.concat(s1);
        s2 = s2.concat(codi_pas);
        // Reversing before the second hash makes the result depend on the character order of the
        // whole framed string, not only on its parts.
        s2 = reverse( s2 );
        s2 = md5(s2);

        return s2;
    }

    /**
     * md5 , crearem un md5 a partir d'un string.
     *
     * @param s    Text original
     * @return     md5 del text.
     */

    public final static String md5(final String s) {
        try {
            // MessageDigest.getInstance("MD5") is a standard JCA algorithm, so the catch below
            // normally never runs.
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so a non-ASCII password hashes to
            // whatever bytes that charset produces.
            digest.update(s.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (final byte b : bytes) {
                // Masking with 0xFF turns the signed byte into 0..255; for example, byte -1
                // becomes "ff" and byte 10 becomes "a", which the padding loop turns into "0a", so
                // each byte always gives exactly two digits.
                String st = Integer.toHexString(b & 0xFF);
                while (st.length() < 2) st = "0" + st;
                sb.append(st);
            }
            return sb.toString();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when MD5 is unavailable; the caller then gets an empty string instead of a
        // hash.
        return "";
    }

    /**
     * Retorna un text al revés
     */
    public static String reverse(String source) {
        // Reverses by UTF-16 code units with surrogate pairs kept together; for example, "abc"
        // becomes "cba".
        return new StringBuffer(source).reverse().toString();
    }


    /**
     * Dispatches one server line by its first word; commands not listed in the switch fall out
     * without effect, since there is no default branch.
     */
    public void Executar_Accio_Client ( Socket s, PrintWriter out, String row) {
        String el_client;
        String commanda="";
        String text="";
        int convidat=0;
        int creador;
        int equip;

        // A limit of 3 keeps any spaces inside the third part; for example, "X pere hola a tots"
        // gives ["X", "pere", "hola a tots"].
        String commands[] = row.split(" ", 3);

        int commands_length = commands.length;

        if (commands_length == 0) return;

        commanda = commands[0];

        // Missing parts become null; helpers that go through atoi read them as 0, while helpers
        // that call split or parseInt on them directly need them present.
        if (commands_length > 1) el_client = commands[1]; else el_client = null;
        if (commands_length > 2) text = commands[2]; else text = null;

        switch (commanda) {
            // Logs in as the configured user; the third field is "69" in solo mode and "0"
            // otherwise, and the rest of the line is the challenge for password hashing.
            case "HI":
                // Inici de sessió
                if ( parent.connexio.jugar_sol == 1 ) {
                    parent.Enviar_Commanda("HI", parent.connexio.usuari, "69" );
                } else {
                    parent.Enviar_Commanda("HI", parent.connexio.usuari, "0" );
                }

                // Stored after the reply is sent; it is only read later, when NICK answers 9.
                codi_pas = text;
                break;

            // Tells the window the client version was rejected; the line's arguments are ignored.
            case "VERSIO_INC":
                Bundle dades = new Bundle();
                dades.putString("accio", "error_versio");
                dades.putString("error", "VERSIO_INC");
                parent.Enviar_Commanda_Finestra ( dades );
                break;

            case "NICK":
                // With no status code, the window gets error_nick with error 0, because atoi
                // returns 0 for null.
                if ( el_client == null ) {
                    // Error
                    dades = new Bundle();
                    dades.putString("accio", "error_nick");
                    dades.putInt("error", atoi(el_client));
                    parent.Enviar_Commanda_Finestra ( dades );
                    return;
                }

                // The second word is the server's status code for the nickname; only the codes
                // listed below have an effect and any other is ignored.
                switch ( el_client ) {
                    case "0":
                    case "1":
                    case "2":
                        // Guest flag for codes 0 to 2: it is 1 only when the text is exactly "0",
                        // and 0 when the text is absent or anything else.
                        convidat=0;
                        if (text != null ) {
                            if (text.equals(  "0" ) ) {
                                convidat = 1;
                            }
                        }

                        dades = new Bundle();
                        dades.putString("accio", "convidat");
                        dades.putInt("convidat", convidat);
                        parent.Enviar_Commanda_Finestra ( dades );

                        // Solo mode creates a game at once with options "tipus:punts:0:0", for
                        // example "1:101:0:0"; otherwise the client only joins ButiNET.
                        if ( parent.connexio.jugar_sol == 1 ) {
                            parent.Enviar_Commanda("P_CREAR", "ButiNET", parent.connexio.tipus + ":" + parent.connexio.punts + ":" + "0:0");
                        } else {
                            parent.Enviar_Commanda("J", "ButiNET", null );
                        }

                        break;

                    case "9":
                        // Enviar password codificat.
                        String s1=Codificar_Password(parent.connexio.password, codi_pas);

                        parent.Enviar_Commanda("PASWORD", s1, "eieiei");
                        break;

                    case "3":
                    case "4":
                    case "8":
                        dades = new Bundle();
                        dades.putString("accio", "error_nick");
                        // The status code itself is passed as the error number, so "4" reaches the
                        // window as 4.
                        dades.putInt("error", atoi(el_client));
                        parent.Enviar_Commanda_Finestra ( dades );
                        break;

                    case "5":
                        // Code 5 records the nickname the server assigned and, with no break, runs
                        // the code 6 steps too; Partida_Crear later prefers this name.
                        parent.nick_real=text;
                        // continua com el cas 6

                    case "6":
                        // Codes 5 and 6 always report the player as a guest, whatever the text
                        // says.
                        dades = new Bundle();
                        dades.putString("accio", "convidat");
                        dades.putInt("convidat", 1 );
                        parent.Enviar_Commanda_Finestra ( dades );

                        // Here solo mode sends P_CREAR2 rather than P_CREAR, and outside solo mode
                        // nothing further is sent (no J join).
                        if ( parent.connexio.jugar_sol == 1 ) {
                            parent.Enviar_Commanda("P_CREAR2", "ButiNET", parent.connexio.tipus + ":" + parent.connexio.punts + ":" + "0:0");
                        }

                        break;

                    default:
                        break;
                }

                break;

            case "PING":
                // Responem amb un pong per mantenir la connexió
                parent.Enviar_Commanda("PONG", null, null );
                break;

            case "X":
                // Missatge de xat

                if ( commands_length == 3 ) {
                    // Only runs when all three parts are present; the sender is split on its first
                    // colon, so "X sala:pere hola" calls Afegir_Text_Xat("sala", "pere", "hola")
                    // and "X avis hola" calls Afegir_Text_Xat("ButiNET", "avis", "hola").
                    String[] things_bis = el_client.split(":", 2);
                    // Si nomes tenim un element, el missatge és del servidor, sino és del usuari indicat.

                    if (things_bis.length == 1) {
                        parent.Afegir_Text_Xat("ButiNET", things_bis[0], text);
                    } else {
                        parent.Afegir_Text_Xat(things_bis[0], things_bis[1], text);
                    }
                }
                break;

            case "USERS":
                // Llistat d'usuaris de la sala
                Usuaris_Sala( el_client, text );

                break;

            case "I":
                // Un usuari entra a la sala
                Usuari_Entra_Sala( el_client, text );

                break;

            case "O":
                // Un usuari surt de la sala
                Usuari_Surt_Sala ( el_client, text );

                break;

            case "E":
                // Variar estat d'un usuari
                Canviar_Estat_Usuari( el_client, text );

                break;

            case "P":
                // Gestió de les partides de la sala
                Tractar_Partida( el_client, text );

                break;

            case "CONVIT":
                Convit_Partida( el_client, text );

                break;

            case "CONV_MOD":
                Convit_Partida_Modificar( el_client, text );

                break;

            case "CONV_ESB":
                Convit_Partida_Esborrar( el_client );

                break;

            case "PHI":
                Partida_Crear( el_client, text );
                break;

            case "P_ENTRAR":
                // Answers with PJ carrying the text part and an empty third field.
                parent.Enviar_Commanda ( "PJ", text, "" );
                break;

            case "P_KICK":
                dades = new Bundle();
                dades.putString("accio", "p_kick");
                parent.Enviar_Commanda_Finestra ( dades );

                break;

            case "PUSERS":
                // The participant list is rebuilt first, then the service is asked to publish it,
                // so the published list already holds the new entries.
                Rebre_Llistat_Usuaris_Partida( el_client, text );
                parent.Partida_Participants_Enviar();
                break;

            // NOPREPARAT and PELOS are accepted but do nothing.
            case "NOPREPARAT":

                break;

            case "PREPARAT":
                Rebre_Preparat( el_client, text );
                break;

            case "PELOS":

                break;

            case "START":
                // Needs parent.previ_partida, normally created by PHI, since its participants seed
                // the new game.
                Comensar_Partida( el_client, text, parent.previ_partida.participants );
                break;

            case "START_SAVED":
                Continuar_Partida ( el_client,text, parent.previ_partida.participants );
                break;

            case "CARTES":
            case "READY":
            case "PALPASAT":
            case "PAL":
            case "CONTRO":
            case "RECONTRO":
            case "SANT":
            case "TIRAR":
            case "CARTA":
            case "USERS_OK":
            case "P_IN":
            case "USER_EXIT":
            case "FINAL_PARTIDA":
            case "RENUNCIO":
            case "NORENUNCIO":
            case "INFO_CONTRO":
            case "RESU":
            case "PX":
            case "T":
            case "W":

                // Every command in this group is handled in Parsejar_Comanda_Partida with the same
                // three strings.
                Parsejar_Comanda_Partida( commanda, el_client, text );

                break;

            case "KICK":
                // Stops the service on a server kick; nothing else is sent.
                parent.stopSelf();

                break;

            case "CREADOR":
                // Integer.parseInt throws NumberFormatException on a missing or non-numeric value,
                // unlike atoi.
                creador=Integer.parseInt(el_client);
                equip=Integer.parseInt(text);

                if ( parent.previ_partida != null ) {
                    // Only the player whose lobby seat matches the announced creator seat is
                    // marked as creator, with the team given in the text.
                    if (creador == parent.previ_partida.posicio) {
                        parent.previ_partida.Set_Creador(1, equip);
                    }
                }

                break;

            case "PARTIDA_PLENA":
                dades = new Bundle();
                dades.putString("accio", "partida_plena");
                // The first argument is parsed to a number (0 if absent or not numeric), while the
                // text goes to the window unchanged.
                dades.putInt("error", atoi(el_client));
                dades.putString("error2", text);
                parent.Enviar_Commanda_Finestra ( dades );

                break;

            case "JOIN_ELO":
                dades = new Bundle();
                dades.putString("accio", "activar_elo");
                // Passed on as a string; no parsing is done here.
                dades.putString("np", el_client);
                parent.Enviar_Commanda_Finestra ( dades );
                break;

        }
    }


    /**
     * Parses "estat:op" from the text; for example "2:1" gives estat 2 and op 1, "3" gives op 0,
     * and null or empty text gives both 0.
     */
    private void Canviar_Estat_Usuari( String el_client, String text ) {

        String commands[] = null;
        int estat;
        int op;

        if ( text != null ) {
            if ( text.length() > 0 ) {
                // The limit of 2 puts everything after the first colon into op, so "2:1:5" makes
                // atoi see "1:5" and op becomes 0.
                commands = text.split(":", 2);
            }
        }

        estat = 0;
        op = 0;

        if ( commands!= null ) {
            if ( commands.length >= 1 ) {
                estat = atoi ( commands [0] );
            }

            if ( commands.length >= 2 ) {
                op = atoi ( commands [1] );
            }
        }

        Bundle dades = new Bundle();
        dades.putString( "nick", el_client );
        dades.putInt( "estat", estat );
        dades.putInt( "op", op );
        parent.Sala_Canviar_Estat_Usuari( dades );
        
    }

    /**
     * Records a ready flag both through previ_partida and directly on the participant at the given
     * seat, then totals the flags.
     */
    private void Rebre_Preparat( String el_client, String text ) {
        int ijugador;
        int preparat;
        int preparats;

        ijugador=atoi(el_client);
        preparat=atoi(text);

        // Needs parent.previ_partida to exist, or this call throws NullPointerException.
        parent.previ_partida.Rebre_Preparat ( ijugador, preparat );

        preparats=0;

        // preparats ends as the sum of every participant's preparat value after the update, so it
        // counts ready players only while the flags are 0 or 1.
        for ( Participant p: parent.previ_partida.participants ) {
            if ( p.pos == ijugador ) {
                p.preparat=preparat;
            }

            preparats=preparats+p.preparat;
        }

        if ( preparats == 4 ) {
            if ( parent.connexio.jugar_sol == 1 ) {
                if ( parent.previ_partida.creador == 1 ) {
                }
            }
        }

        if ( preparats == 3 ) {
            if ( parent.connexio.jugar_sol == 1 ) {
                if ( parent.previ_partida.creador == 1 ) {
                }
            }
        }
    }

    /**
     * Applies an in-game command to parent.partida; most branches dereference it and so need a
     * game created by START or START_SAVED first.
     */
    public void Parsejar_Comanda_Partida ( String commanda, String el_client, String text ) {
        if ( parent.partida==null ) {
        }

        switch (commanda) {
            case "START":
                Comensar_Partida(el_client, text, parent.previ_partida.participants);
                break;

            case "START_SAVED":
                // Continuar la partida desada.
                Continuar_Partida(el_client, text, parent.previ_partida.participants);

                break;

            // The first argument is the seat that starts the trick; the trick and playable cards
            // are reset, and the game state is set to that seat number.
            case "TIRAR":
                // TIRAR	pos

                int pos_tirar = atoi( el_client );

                // Inicialitzar_Basa runs before the playable cards are recalculated, so the new
                // trick is in place when the card list is rebuilt.
                parent.partida.Inicialitzar_Basa( pos_tirar );
                parent.partida.Iniciallitzar_Cartes_Posibles();
                parent.partida.Estat_Partida( pos_tirar );

                break;

            case "CARTA":
                Carta_Rebuda( el_client, text );

                break;

            case "CARTES":
                // CARTES	cartes	torn

                int torn;

                // A new hand: the suit and double are reset to -1 and the pass flag to 0 before
                // the hand is built from the "#"-separated card string.
                parent.partida.Set_Pal( -1 );
                parent.partida.Set_Contro( -1 );
                parent.partida.Set_Pasat( 0 );
                parent.partida.ma = new Ma ( el_client, "#" );

                // The raw card string goes to the service unchanged, alongside the Ma built from
                // it.
                parent.Enviar_Cartes( el_client );

                // parseInt throws NumberFormatException if the turn text is missing or not
                // numeric.
                torn = Integer.parseInt( text );
                parent.partida.Torn_Jugador( torn );
                parent.partida.Set_Pal_Qui ( torn );
                parent.partida.Set_Pasat( 0 );

                // State 7 is the trump-choice phase; only the player whose seat has the turn gets
                // the choose-trump prompt, with argument 0.
                parent.partida.Estat_Partida( 7 );

                if ( parent.partida.pos_jugador == torn ) {
                    parent.partida.Cantar_Triomf( 0 );
                }
                break;

            case "PALPASAT":
                // PALPASAT	pos
                int pal_pasat;

                // A passed trump choice: the pass flag is set before the new chooser is recorded
                // and state 8 is entered.
                parent.partida.Set_Pasat( 1 );

                pal_pasat = atoi( el_client );

                parent.partida.Set_Pal_Qui ( pal_pasat );

                parent.partida.Estat_Partida( 8 );

                // The player the choice was passed to is prompted with argument 1, which marks the
                // passed case.
                if ( parent.partida.pos_jugador == pal_pasat ) {
                    parent.partida.Cantar_Triomf( 1 );
                }

                break;

            case "PAL":
                // PAL	pal	qui
                int torn_jugador;

                // The chosen suit comes from the first argument, and the text names who may
                // respond.
                parent.partida.Set_Pal ( atoi(el_client) );

                torn_jugador = atoi( text );

                // The double level goes back to 0 before state 9, which is the phase for offering
                // a double.
                parent.partida.Set_Contro( 0 );

                parent.partida.Estat_Partida( 9 );
                parent.partida.Torn_Jugador( torn_jugador );

                // Seats 1 and 3 form team 1 and seats 2 and 4 form team 2; the team named by
                // torn_jugador gets the double dialog, so torn_jugador 2 with local seat 4 calls
                // Contrar(0).
                if ( (torn_jugador == 1) && ((parent.partida.pos_jugador == 1) || (parent.partida.pos_jugador == 3))) {
                    parent.partida.Contrar( 0 );
                }
                else
                if ( torn_jugador == 2 && ((parent.partida.pos_jugador == 2) || (parent.partida.pos_jugador == 4))) {
                    parent.partida.Contrar( 0 );
                }

                break;

            case "SANT":
            case "RECONTRO":
            case "CONTRO":
                int tipus_contro=-1;
                int result = atoi(el_client);
                int qui = atoi( text );

                // A result of 0 means no double was made: the dialog is closed with -1, and the
                // trick starts from qui.
                if ( result == 0 ) {
                    // Es continua amb la partida.
                    parent.partida.Contrar( -1 );
                    parent.partida.Torn_Jugador( qui );
                    parent.partida.Inicialitzar_Basa( parent.partida.torn_jugador );
                    parent.partida.Iniciallitzar_Cartes_Posibles();
                    parent.partida.Estat_Partida( parent.partida.torn_jugador );

                    break;
                }

                switch ( commanda ) {
                    case "SANT":
                        // Each response first closes an open double dialog before the new level is
                        // set.
                        if ( parent.partida.dialog_contrar == 1 ) {
                            parent.partida.Contrar( -1 );
                        }

                        // Level 3 starts play at once, like the no-double case, and leaves
                        // tipus_contro at -1, so no new dialog is opened below.
                        parent.partida.Set_Contro( 3 );
                        parent.partida.Torn_Jugador( qui );
                        parent.partida.Inicialitzar_Basa( parent.partida.torn_jugador );
                        parent.partida.Iniciallitzar_Cartes_Posibles();
                        parent.partida.Estat_Partida( parent.partida.torn_jugador );

                        break;

                    case "CONTRO":
                        if ( parent.partida.dialog_contrar == 1 ) {
                            parent.partida.Contrar( -1 );
                        }

                        // Level 1 enters state 10 and records 1 so the responding team is offered
                        // the next level.
                        parent.partida.Set_Contro( 1 );
                        parent.partida.Torn_Jugador( qui );
                        parent.partida.Estat_Partida(10);
                        tipus_contro = 1;
                        break;

                    case "RECONTRO":
                        if ( parent.partida.dialog_contrar == 1 ) {
                            parent.partida.Contrar( -1 );
                        }

                        // Level 2 enters state 11, with the same team check below.
                        parent.partida.Set_Contro( 2 );
                        parent.partida.Torn_Jugador( qui );
                        parent.partida.Estat_Partida(11);
                        tipus_contro = 2;
                        break;

                    default:
                        break;
                }

                // Same seat-to-team mapping as PAL; for example, RECONTRO with qui 1 and local
                // seat 3 calls Contrar(2).
                if ( ((qui == 1) && ((parent.partida.pos_jugador == 1) || (parent.partida.pos_jugador == 3)))
                    ||((qui == 2) && ((parent.partida.pos_jugador == 2) || (parent.partida.pos_jugador == 4)))
                   ) {
                    if ( tipus_contro >= 0 ) {
                        parent.partida.Contrar(tipus_contro);
                    }
                }


                break;

            case "READY":
                int jugador = atoi( el_client );

                // The first argument is the seat number, read as 0 if not numeric.
                parent.partida.Ready_Jugador( jugador );

                break;

            case "USERS_OK":
                // Unlike most branches, this one checks that a game exists before setting
                // Estat_Joc to 1.
                if ( parent.partida != null ) {
                    parent.partida.Estat_Joc( 1 );
                }

                break;

            case "P_IN":

                break;

            case "USER_EXIT":
                // The text is the seat of the leaving player and the first argument is the
                // player's name; Estat_Joc drops to 0 afterwards.
                int pos_jugador= atoi( text );
                parent.partida.Usuari_Surt_Partida( el_client, pos_jugador );
                parent.partida.Estat_Joc( 0 );
                break;

            case "FINAL_PARTIDA":
                int qui_guanya = atoi( el_client );
                int player_win=0;

                // player_win is 1 only when the winning team (1 or 2) includes the local seat; for
                // example, winner 2 with seat 2 gives 1, and any other winner value leaves 0.
                if ( qui_guanya == 1 || qui_guanya == 2 ) {
                    if ( ( qui_guanya == 1 ) && ( (parent.partida.pos_jugador==1) || (parent.partida.pos_jugador==3) ) ) {
                        player_win=1;
                    }
                    if ( ( qui_guanya == 2 ) && ( (parent.partida.pos_jugador==2) || (parent.partida.pos_jugador==4) ) ) {
                        player_win=1;
                    }
                }

                parent.partida.Final_Partida( qui_guanya, player_win );

                // State 20 is set after Final_Partida has received the result.
                parent.partida.Estat_Partida( 20 );
                break;

            case "RENUNCIO":
                // State 5 and turn 5 are set together; seats run 1 to 4, so 5 does not name a
                // player here.
                parent.partida.Estat_Partida( 5 );
                parent.partida.Torn_Jugador( 5 );

                break;

            case "NORENUNCIO":

                break;

            case "INFO_CONTRO":
                // Both strings are passed through without parsing.
                parent.partida.Info_Contro( el_client, text );

                break;

            case "RESU":
                Resultat_Dat ( el_client, text );
                break;

            case "PX":
                // Xat.
                if ( parent.previ_partida != null ) {
                    parent.previ_partida.Afegir_Text_Xat( el_client, text );
                }

                if ( parent.partida != null ) {
                }

                break;

            case "T":
                // Indicador d'escriptura d'un jugador
                pos_jugador = atoi( el_client );
                // With no text, typing is assumed to have started (1); otherwise the text's value
                // is used, 0 if not numeric.
                int starting = 1;

                if ( text != null ) {
                    starting=atoi(text);
                }

                if ( parent.partida != null ) {
                    parent.partida.Escrivint_Jugador( pos_jugador, starting );
                }
                break;
        }
    }
    // Partida
    private void Resultat_Dat( String dat, String res ) {
        String[] things_page;
        String[] things_page2;

        // Both strings must hold a colon; with no colon the second index throws
        // ArrayIndexOutOfBoundsException, and null input throws NullPointerException.
        things_page = dat.split(":", 2);
        things_page2 = res.split(":", 2);

        // For example, "3:5" and "40:60" set the round result to 3 and 5 and the game score to 40
        // and 60.
        parent.partida.Set_Resultat_Dat( atoi(things_page[0]), atoi(things_page[1]) );
        parent.partida.Set_Resultat_Partida( atoi(things_page2[0]), atoi(things_page2[1]) );
    }

    private void Carta_Rebuda( String el_client, String text ) {
        String[] things_carta;
        int car;
        int pos_carta;
        int tornv;
        int fi;

        // The text must have three "#"-separated parts, seat#next turn#end flag; fewer parts make
        // the index reads throw.
        things_carta = text.split("#", 3);

        pos_carta = atoi ( things_carta[0] );
        tornv = atoi ( things_carta[1] );
        fi = atoi ( things_carta[2] );
        // For example, card "12" with text "2#3#0" adds card 12 at seat 2, then sets state and
        // turn to 3.
        car = atoi(el_client);

        parent.partida.Afegir_Carta_Basa ( car, pos_carta );

        // When the flag is 1 the trick is complete: the turn goes to tornv and state 5 is entered;
        // otherwise the state is set to the next player's seat.
        if ( fi == 1 ) {
            // Fi de la baza
            parent.partida.Torn_Jugador ( tornv );
            parent.partida.Estat_Partida( 5 );
        } else {
            parent.partida.Estat_Partida( tornv );
            parent.partida.Torn_Jugador ( tornv );
        }
    }

    private void Comensar_Partida( String el_client, String text, ArrayList<Participant> participants ) {
        int pos;

        // An observer always gets seat 1; others take the seat from the first argument, which is 0
        // if it is not numeric.
        if ( observador == 1 ) {
            pos = 1;
        } else {
            pos=atoi( el_client );
        }

        // An existing game object is kept and restarted, so a new Partida is built only for the
        // first START.
        if ( parent.partida == null ) {
            parent.partida = new Partida( parent, pos, participants );
        }

        parent.partida.Comensar_Partida( el_client, text, participants );
        // Runs after Comensar_Partida so the published participants match the started game.
        parent.Partida_Participants_Enviar();
    }

    private void Continuar_Partida( String el_client, String text, ArrayList<Participant> participants ) {
        int pos;

        if ( observador == 1 ) {
            pos =1;
        } else {
            pos=atoi( el_client );
        }

        if ( parent.partida == null ) {
            parent.partida = new Partida( parent, pos, participants );
        }

        // The saved-game text is handed to Guardar_Elements_Partida with the chosen seat, instead
        // of starting a fresh deal.
        parent.partida.Guardar_Elements_Partida( pos, text, participants );
        parent.Partida_Participants_Enviar();

        if ( parent != null ) {
            // The restored game object is then sent to the service.
            parent.Enviar_Partida( parent.partida );
        }
    }

    private void Partida_Crear( String el_client, String text ) {
        String[] things_page;
        int tipus;
        int punts;
        int preparat;
        int creades;
        int banca;
        int destri;
        int prohibit;
        int anular;

        // The first argument must hold at least eight ";"-separated integers; fewer throw
        // ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException.
        things_page = el_client.split(";");

        tipus=Integer.parseInt( things_page[0] );
        punts=Integer.parseInt( things_page[1] );
        preparat=Integer.parseInt( things_page[2] );
        creades=Integer.parseInt( things_page[3] );
        banca=Integer.parseInt( things_page[4] );
        destri=Integer.parseInt( things_page[5] );
        prohibit=Integer.parseInt( things_page[6] );
        anular=Integer.parseInt( things_page[7] );

        // The lobby object is created only once and then reused, so repeated PHI lines only change
        // its options.
        if ( parent.previ_partida == null ) {
            parent.previ_partida = new Previ_Partida( parent );
        }

        parent.previ_partida.Set_Opcions_Partida( tipus, punts, preparat, creades, banca, destri, prohibit, anular );

        if ( parent.nick_real != null ) {
            // Acknowledges with the name the server assigned on NICK 5 when there is one,
            // otherwise with the configured user name.
            parent.Enviar_Commanda("PHI", parent.nick_real, "1");
        } else {
            parent.Enviar_Commanda("PHI", parent.connexio.usuari, "1");
        }

        // Si existeix un equip, guardem l'equip
        if ( (text != null) && text.startsWith("c")) {
            // Text such as "c2" marks this client as creator of team 2; the part after "c" must be
            // an integer, or parseInt throws.
            String eq=text.substring(1);
            int equip=Integer.parseInt(eq);
            parent.previ_partida.Set_Creador( 1, equip );
            Log.e("Client", "Creador 1" );
        }
    }


    /**
     * The first argument is "sala:tipus" and the text is a ";"-separated list of users, each
     * "nick:elo:estat:abandonats:op:estat_a:estat_text".
     */
    private void Usuaris_Sala( String el_client, String text ) {
        String[] things;
        String[] users;
        String[] things_bis2;
        String nick=null;
        String sala;
        int elo;
        int estat;
        int abandonats;
        int tipus;
        int estat_a=0;
        int op=0;
        String estat_text=null;

        things=el_client.split(":");

        sala=things[0];
        tipus=Integer.parseInt(things[1]);

        // Type 0 clears the room's user list first, so the users that follow replace it; any other
        // type adds to the existing list.
        if ( tipus == 0 ) {
            parent.Sala_Esborrar_Usuaris(sala);
        }

        users=text.split(";");

        int n1=0;

        while ( n1<users.length ) {

            // Defaults are reset for each user, so empty or missing fields give elo -1, estat 1
            // and 0 or null for the rest.
            elo=-1;
            estat=1;
            abandonats=0;
            op=0;
            estat_a=0;
            estat_text=null;

            // split drops trailing empty fields, so "pere:1500::3" gives nick pere, elo 1500,
            // default estat 1 and abandonats 3.
            things_bis2 = users[n1].split(":");

            int n2=0;

            while ( n2<things_bis2.length ) {

                switch ( n2 ) {
                    case 0:
                        nick=things_bis2[n2];
                        break;

                    case 1:
                        if ( things_bis2[n2].length() > 0 ) {
                            elo=Integer.parseInt(things_bis2[n2]);
                        }
                        break;

                    case 2:
                        if ( things_bis2[n2].length() > 0 ) {
                            estat=Integer.parseInt(things_bis2[n2]);
                        }
                        break;

                    case 3:
                        if ( things_bis2[n2].length() > 0 ) {
                            abandonats=Integer.parseInt(things_bis2[n2]);
                        }
                        break;

                    case 4:
                        if ( things_bis2[n2].length() > 0 ) {
                            op=Integer.parseInt(things_bis2[n2]);
                        }
                        break;

                    case 5:
                        if ( things_bis2[n2].length() > 0 ) {
                            estat_a=Integer.parseInt(things_bis2[n2]);
                        }
                        break;

                    case 6:
                        if ( things_bis2[n2].length() > 0 ) {
                            estat_text=things_bis2[n2];
                        }
                        break;
                }

                n2++;
            }

            Bundle dades = new Bundle();
            dades.putString( "sala", sala );
            dades.putString( "nick", nick );
            dades.putInt( "elo", elo );
            dades.putInt( "estat", estat );
            dades.putInt( "abandona", abandonats );
            dades.putInt( "op", op );
            dades.putInt( "estat_a", estat_a );
            dades.putString( "estat_text", estat_text );
            // The false flag is passed on each call in this loop.
            parent.Sala_Afegir_Usuari( dades, false );

            n1++;
        }

        // Enviar els usuaris donats d'alta.
        parent.Sala_Enviar_Usuaris_Entrada( sala, tipus, text );
    }

    private void Usuari_Entra_Sala( String el_client, String text ) {
        String[] things_bis;
        String[] things_bis2;
        String nick="";
        String sala;
        int elo;
        int estat;
        int abandonats;
        int estat_a=0;
        int op=0;
        String estat_text=null;

        // The first argument must be "sala:nick"; without a colon, reading index 1 throws
        // ArrayIndexOutOfBoundsException.
        things_bis = el_client.split(":", 2);

        sala=things_bis[0];
        nick=things_bis[1];

        // Same fields as in USERS but without the nick, so index 0 is elo; for example, "1500:2"
        // gives elo 1500 and estat 2.
        things_bis2 = text.split(":");

        estat=1;
        op=0;
        estat_a=0;
        abandonats=0;
        estat_text=null;
        elo=-1;

        int n2=0;

        while ( n2<things_bis2.length ) {

            switch ( n2 ) {
                case 0:
                    if ( things_bis2[n2].length() > 0 ) {
                        elo=Integer.parseInt(things_bis2[n2]);
                    }
                    break;

                case 1:
                    if ( things_bis2[n2].length() > 0 ) {
                        estat=Integer.parseInt(things_bis2[n2]);
                    }
                    break;

                case 2:
                    if ( things_bis2[n2].length() > 0 ) {
                        abandonats=Integer.parseInt(things_bis2[n2]);
                    }
                    break;

                case 3:
                    if ( things_bis2[n2].length() > 0 ) {
                        op=Integer.parseInt(things_bis2[n2]);
                    }
                    break;

                case 4:
                    if ( things_bis2[n2].length() > 0 ) {
                        estat_a=Integer.parseInt(things_bis2[n2]);
                    }
                    break;

                case 5:
                    if ( things_bis2[n2].length() > 0 ) {
                        estat_text=things_bis2[n2];
                    }
                    break;
            }

            n2++;
        }

        Bundle dades = new Bundle();
        dades.putString( "sala", sala );
        dades.putString( "nick", nick );
        dades.putInt( "elo", elo );
        dades.putInt( "estat", estat );
        dades.putInt( "abandona", abandonats );
        dades.putInt( "op", op );
        dades.putInt( "estat_a", estat_a );
        dades.putString( "estat_text", estat_text );
        parent.Sala_Usuari_Entra( dades );
    }

    private void Usuari_Surt_Sala( String el_client, String text ) {
        String[] things_bis;
        String sala=null;
        String nick=null;

        things_bis = el_client.split(":", 2);

        // Si només hi ha un element, no s'indica la sala.
        if ( things_bis.length == 1 ) {
            nick=things_bis[0];
        } else {
            sala=things_bis[0];
            nick=things_bis[1];
        }

        Bundle dades = new Bundle();
        dades.putString( "nick", nick );
        dades.putString( "sala", sala );
        dades.putString( "accio", "USUARI_OUT" );
        parent.Sala_Usuari_Surt( dades );
    }

    /*
    Llistat dels participants de la partida.
    */
    private void Rebre_Llistat_Usuaris_Partida( String el_client, String text ) {
        String[] things;
        String[] things2;
        String nick;
        int pos;
        int convidat;
        int op;
        // Number of participants announced; parseInt throws on a missing or non-numeric value.
        int nt=Integer.parseInt(el_client);
        int creador;
        int religat;
        int creador_c;

        // Both lists are emptied before refilling, so a PUSERS line replaces the participants
        // rather than adding to them.
        if ( parent.previ_partida != null ) {
            parent.previ_partida.participants.clear();
        }

        if ( parent.partida!= null ) {
            parent.partida.participants.clear();
        }

        things=text.split(";");

        // Stops at the announced count or at the number of entries, whichever is smaller; each
        // entry needs at least six "#"-separated fields.
        for ( int it=0;it<nt && it<things.length;it++ ) {
            things2 = things[it].split("#");
            nick=things2[0];
            pos=Integer.parseInt(things2[1]);
            convidat=Integer.parseInt(things2[2]);
            creador=Integer.parseInt(things2[3]);
            op=Integer.parseInt(things2[4]);
            religat=Integer.parseInt(things2[5]);
            creador_c=0;

            if ( things2.length > 6 ) {
                // An optional seventh field of "c" marks a creator; anything else leaves creador_c
                // at 0.
                if ( things2[6].equals("c") ) {
                   creador_c=1;
                }
            }

            // The lobby learns the local seat from the entry whose nick equals the configured user
            // name.
            if ( parent.previ_partida != null && nick.equals( parent.connexio.usuari ) ) {
                parent.previ_partida.posicio=pos;
            }

            if ( parent.previ_partida != null ) {
                // Each list gets its own Participant object, with elo looked up from the service
                // by nick.
                int elo = parent.Get_Elo_Usuari(nick);
                parent.previ_partida.participants.add(new Participant(nick, pos, convidat, creador, op, religat, creador_c, elo));
            }

            if ( parent.partida != null ) {
                int elo = parent.Get_Elo_Usuari(nick);
                parent.partida.participants.add(new Participant(nick, pos, convidat, creador, op, religat, creador_c, elo));
            }
        }

        // Alone in a solo-mode lobby with no game yet, the client sends three robot invitations
        // 100 ms apart, blocking the calling thread for about 300 ms.
        if ( nt==1 ) {
            if ( (parent.partida == null)  && (parent.connexio.jugar_sol == 1) ) {
                try {
                    Thread.sleep(100);
                    parent.Enviar_Commanda("CP_CONVIT", "Multi_Robot", null );
                    Thread.sleep(100);
                    parent.Enviar_Commanda("CP_CONVIT", "Multi_Robot", null );
                    Thread.sleep(100);
                    parent.Enviar_Commanda("CP_CONVIT", "Multi_Robot", null );

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void Convit_Partida( String el_client, String text ) {
        String[] things;
        String qui;
        String jug1="", jug2="", jug3="", jug4="";
        int joc_ID;
        int estat;
        int tipus;
        int punts;
        int puntsA;
        int puntsB;

        // The text needs at least 11 ";"-separated parts; indexes 1 to 6 are read as numbers (0 if
        // not numeric) and 7 to 10 as the four player names.
        things=text.split(";");

        jug1="";
        jug2="";
        jug3="";
        jug4="";

        qui=el_client;

        joc_ID=atoi(things[1]);
        estat=atoi(things[2]);
        tipus=atoi(things[3]);
        punts=atoi(things[4]);
        puntsA=atoi(things[5]);
        puntsB=atoi(things[6]);
        jug1=things[7];
        jug2=things[8];
        jug3=things[9];
        jug4=things[10];

        Bundle dades = new Bundle();
        dades.putString( "qui",qui );
        dades.putString( "accio","convit" );
        dades.putInt("num_partida", joc_ID );
        dades.putInt("estat", estat );
        dades.putInt("tipus", tipus );
        dades.putInt("punts", punts );
        dades.putInt("punts_a", puntsA );
        dades.putInt("punts_b", puntsB );
        dades.putString("jug1", jug1 );
        dades.putString("jug2", jug2 );
        dades.putString("jug3", jug3 );
        dades.putString("jug4", jug4 );

        parent.Enviar_Commanda_Finestra ( dades );
    }

    private void Convit_Partida_Modificar( String el_client, String text ) {
        int joc_ID;
        String[] jugs;
        String jug1="";
        String jug2="";
        String jug3="";
        String jug4="";

        // The first 11 characters of the argument are skipped and the rest is read as the game
        // number, so "abcdefghijk42" gives 42; a shorter string throws
        // StringIndexOutOfBoundsException.
        joc_ID = atoi ( el_client.substring(11) );
        jugs=text.split(";");
        // Missing player names become empty strings, so fewer than four entries still fill all
        // four keys.
        if ( jugs.length >= 1 ) jug1=jugs[0]; else jug1="";
        if ( jugs.length >= 2 ) jug2=jugs[1]; else jug2="";
        if ( jugs.length >= 3 ) jug3=jugs[2]; else jug3="";
        if ( jugs.length >= 4 ) jug4=jugs[3]; else jug4="";

        Bundle dades = new Bundle();
        dades.putString( "accio", "convit_modificar" );
        dades.putInt("num_partida", joc_ID );
        dades.putString("jug1", jug1 );
        dades.putString("jug2", jug2 );
        dades.putString("jug3", jug3 );
        dades.putString("jug4", jug4 );
        parent.Enviar_Commanda_Finestra ( dades );
    }

    private void Convit_Partida_Esborrar( String el_client ) {
        // The game number is read after skipping the first 11 characters, as in
        // Convit_Partida_Modificar.
        int joc_ID=atoi(el_client.substring(11));

        Bundle dades = new Bundle();
        dades.putString( "accio", "convit_esborrar" );
        dades.putInt("num_partida", joc_ID );
        parent.Enviar_Commanda_Finestra ( dades );
    }

    private void Tractar_Partida( String el_client, String text ) {
        String[] things;
        String[] things2;
        String[] things3;
        String sala;
        String id;
        int punts;
        int tipus;
        int estat;
        int jugadors;
        int np;
        int Ranquing;
        int lim_elo;
        int lim_elo_min;
        int lim_elo_max;

        things=el_client.split(":", 2);
        int commands_length = things.length;

        id = things[0];
        // The number before any colon selects the action: 0 adds a game, 1 updates its player
        // count and 2 removes it; parseInt throws if it is not numeric.
        np = Integer.parseInt( id );

        if ( np == 0) {
            // Alta
            things2 = text.split("#");
            commands_length = things2.length;

            // Nom de la sala
            sala = things2[0];

            // Codi de la partida
            id = things2[1];
            // Defaults used when a field is empty or absent: 1 player, 101 points and 0 for the
            // rest.
            estat = 0;
            tipus = 0;
            jugadors = 1;
            punts = 101;
            Ranquing = 0;
            lim_elo = 0;
            lim_elo_min = 0;
            lim_elo_max = 0;

            if ( commands_length > 8 ) {
                Ranquing = Integer.parseInt(things2[8]);
            }

            int n = 0;

            while (n < commands_length) {
                switch (n) {
                    case 3:
                        if (things2[n].length() > 0) {
                            estat = Integer.parseInt(things2[n]);
                        }
                        break;

                    case 4:
                        if (things2[n].length() > 0) {
                            tipus = Integer.parseInt(things2[n]);
                        }
                        break;

                    case 5:
                        // El valor no es fa servir
                        if (things2[n].length() > 0) {
                            // The result is discarded, but a non-numeric value still throws
                            // NumberFormatException.
                            Integer.parseInt(things2[n]);
                        }
                        break;

                    case 6:
                        if (things2[n].length() > 0) {
                            jugadors = Integer.parseInt(things2[n]);
                        }
                        break;

                    case 7:
                        if (things2[n].length() > 0) {
                            punts = Integer.parseInt(things2[n]);
                        }
                        break;

                    case 8:
                        if (things2[n].length() > 0) {
                            Ranquing = Integer.parseInt(things2[n]);
                        }
                        break;

                    case 9:
                        if (things2[n].length() > 0) {
                            lim_elo = Integer.parseInt(things2[n]);
                        }
                        break;

                    case 10:
                        if (things2[n].length() > 0) {
                            lim_elo_min = Integer.parseInt(things2[n]);
                        }
                        break;

                    case 11:
                        if (things2[n].length() > 0) {
                            lim_elo_max = Integer.parseInt(things2[n]);
                        }
                        break;
                }

                n++;
            }

            Bundle dades = new Bundle();
            dades.putString( "sala", sala );
            dades.putString( "nom", id );
            dades.putInt( "estat", estat );
            dades.putInt( "tipus", tipus );
            dades.putInt( "jugadors", jugadors );
            dades.putInt( "punts", punts );
            dades.putInt( "ranquing", Ranquing );
            dades.putInt( "lim_elo", lim_elo );
            dades.putInt( "lim_elo_min", lim_elo_min );
            dades.putInt( "lim_elo_max", lim_elo_max );
            parent.Partida_Afegir( dades );
        }

        if ( np == 1 ) {
            things3 = text.split("#");
            sala = things3[0];
            // The text is "room#count"; the count goes through atoi, so a bad value becomes 0.
            parent.Partida_Actualitzar_Jugadors( sala, atoi(things3[1]) );
        }

        // Baixa
        if ( np == 2 ) {
            // The whole text is passed on as the key of the game to remove.
            parent.Partida_Esborrar( text );
        }
    }


    /**
     * atoi funcion de texto a entero
     * @param texto    Texto para convertir a entero
     * @return         Número devuelto
     */

    private int atoi ( String texto) {
        // Null, empty, non-numeric or out-of-range text all give 0; leading or trailing spaces are
        // not trimmed, so " 5" gives 0, while "-3" gives -3.
        if ( texto == null ) return 0;
        if ( texto.length() == 0 ) return 0;

        int chiffre;

        try {
            chiffre = Integer.parseInt(texto);
        } catch (NumberFormatException e) {
            chiffre = 0;
        }
        return chiffre;
    }
 }
