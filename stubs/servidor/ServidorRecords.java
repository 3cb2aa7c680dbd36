// Stand-in for the game's records web server, which is not part of this project: answers
// GET /at/index.php?mobil=<device> with a short HTML page naming the device; anything else is 404.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ServidorRecords
{
    private final HttpServer http;

    // port 0 = any free port
    public ServidorRecords(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::atendre);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void tancar() { http.stop(0); }

    private void atendre(HttpExchange ex) throws IOException
    {
        boolean ok = "GET".equals(ex.getRequestMethod()) && "/at/index.php".equals(ex.getRequestURI().getPath());
        String cos = ok
                ? "<html><body><h1>Rècords</h1><p>Mòbil: " + html(mobil(ex.getRequestURI().getRawQuery())) + "</p></body></html>"
                : "<html><body><h1>404</h1></body></html>";
        byte[] bytes = cos.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(ok ? 200 : 404, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    // The URL-decoded value of the "mobil" parameter, or "" if absent.
    private static String mobil(String query)
    {
        if (query == null) return "";
        for (String part : query.split("&")) {
            if (part.startsWith("mobil=")) return URLDecoder.decode(part.substring(6), StandardCharsets.UTF_8);
        }
        return "";
    }

    private static String html(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ServidorRecords s = new ServidorRecords(port);
        System.out.println("Rècords a http://127.0.0.1:" + s.port() + "/at/index.php?mobil=...");
    }
}
