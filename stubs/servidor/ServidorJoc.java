// Stand-in for the game's server, which is not part of this project: a small TCP server for tests
// and for a person at a terminal. Every command in both directions ends with a NUL byte; text is
// ISO-8859-1. The last accepted connection is "the app".
package servidor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ServidorJoc
{
    private final ServerSocket servidor = new ServerSocket();
    private final List<String> rebudes = new ArrayList<>();
    private Socket app;             // current app connection, or null
    private boolean tancada;        // the current app closed its connection
    private volatile PrintStream eco; // if set, each received command is printed here

    public ServidorJoc(int port) throws IOException
    {
        servidor.setReuseAddress(true);
        servidor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        fil(this::acceptar);
    }

    private static void fil(Runnable r)
    {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    // Accepts connections; each new one replaces the previous one as the app.
    private void acceptar()
    {
        try {
            while (true) {
                Socket s = servidor.accept();
                synchronized (this) { app = s; tancada = false; notifyAll(); }
                fil(() -> llegir(s));
            }
        } catch (IOException e) {
            // listening socket closed
        }
    }

    // Splits what the app sends at NUL and keeps each command.
    private void llegir(Socket s)
    {
        ByteArrayOutputStream actual = new ByteArrayOutputStream();
        try {
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                for (int i = 0; i < n; i++) {
                    if (buf[i] != 0) { actual.write(buf[i]); continue; }
                    String comanda = new String(actual.toByteArray(), StandardCharsets.ISO_8859_1);
                    actual.reset();
                    synchronized (this) { rebudes.add(comanda); notifyAll(); }
                    PrintStream e = eco;
                    if (e != null) e.println("< " + comanda);
                }
            }
        } catch (IOException e) {
            // connection reset or closed by tancar()
        }
        synchronized (this) { if (app == s) tancada = true; notifyAll(); }
    }

    // Waits on this object until the deadline; false once it has passed or on interrupt.
    private boolean esperar(long fi)
    {
        long resta = fi - System.currentTimeMillis();
        if (resta <= 0) return false;
        try { wait(resta); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; }
        return true;
    }

    // Waits up to 10 s for an app, then sends comanda + NUL; fails with IllegalStateException.
    public synchronized void enviar(String comanda)
    {
        long fi = System.currentTimeMillis() + 10000;
        while (app == null || tancada) {
            if (!esperar(fi)) throw new IllegalStateException("cap app connectada");
        }
        try {
            OutputStream out = app.getOutputStream();
            out.write((comanda + "\0").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException("no s'ha pogut enviar: " + e.getMessage(), e);
        }
    }

    public boolean rebut(String comanda, long ms)
    {
        long fi = System.currentTimeMillis() + ms;
        synchronized (this) {
            while (!rebudes.contains(comanda)) if (!esperar(fi)) return false;
            return true;
        }
    }

    public String rebutAmb(String prefix, long ms)
    {
        long fi = System.currentTimeMillis() + ms;
        synchronized (this) {
            do {
                for (String c : rebudes) if (c.startsWith(prefix)) return c;
            } while (esperar(fi));
            return null;
        }
    }

    public synchronized int comptar(String comanda)
    {
        int n = 0;
        for (String c : rebudes) if (c.equals(comanda)) n++;
        return n;
    }

    public synchronized List<String> rebudes() { return new ArrayList<>(rebudes); }

    public boolean esperarTancament(long ms)
    {
        long fi = System.currentTimeMillis() + ms;
        synchronized (this) {
            while (app == null || !tancada) if (!esperar(fi)) return false;
            return true;
        }
    }

    public synchronized void tancar()
    {
        try { servidor.close(); } catch (IOException e) { }
        try { if (app != null) app.close(); } catch (IOException e) { }
    }

    // Lets a person be the server: prints what the app sends, sends each typed line.
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9112;
        ServidorJoc s = new ServidorJoc(port);
        s.eco = System.out;
        System.out.println("Escoltant a 127.0.0.1:" + port);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.ISO_8859_1));
        String linia;
        while ((linia = in.readLine()) != null) {
            try { s.enviar(linia); } catch (IllegalStateException e) { System.out.println("! " + e.getMessage()); }
        }
        s.tancar();
    }
}
