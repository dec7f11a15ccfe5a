/*
 * Stand-in for the app's server (serv1.php on www.portal.example, a plain-http service of ads and
 * messages) and for the hosts of its images: a small HTTP server on 127.0.0.1 that the JVM's
 * http.proxyHost/http.proxyPort settings point the app at, so no address in the app changes.
 * A setup request (appsetup=) is answered "0,appsetup,OK", any other serv1.php request with the next
 * of the reply lines given to it (nothing once they are used up), and any other URL with the file
 * given for it.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PortalServer {
    private final HttpServer server;
    private final Queue<String> replies = new ConcurrentLinkedQueue<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public PortalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    /** The next serv1.php request that is not a setup gets this line. */
    public void reply(String line) {
        replies.add(line);
    }

    /** A request for this URL gets these bytes. */
    public void file(String url, byte[] body) {
        files.put(url, body);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String url = exchange.getRequestURI().toString();
        byte[] body;
        int status = 200;
        if (exchange.getRequestURI().getPath().endsWith("/serv1.php")) {
            String query = exchange.getRequestURI().getRawQuery();
            String line = query != null && query.contains("appsetup=") ? "0,appsetup,OK" : replies.poll();
            body = (line == null ? "" : line).getBytes(StandardCharsets.UTF_8);
        } else {
            body = files.get(url);
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
