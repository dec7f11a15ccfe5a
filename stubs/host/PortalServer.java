/*
 * Stand-in for the app's server (serv1.php on www.portal.example, an https service of ads and
 * messages) and for the hosts of its images: small servers on 127.0.0.1 that the JVM's proxy settings
 * point the app at, so no address in the app changes. http.proxyHost/http.proxyPort lead to a plain
 * HTTP server for the images; https.proxyHost/https.proxyPort to a tunnel that answers CONNECT and
 * joins the app to an HTTPS server whose certificate for www.portal.example (made here with the
 * JDK's keytool) the JVM is set to trust. serv1.php is answered over TLS only: a setup request
 * (appsetup=) with "0,appsetup,OK", any other with the next of the reply lines given to it (nothing
 * once they are used up); any other URL over plain HTTP with the file given for it.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PortalServer {
    private static SSLContext tls;
    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket tunnel;
    private final Queue<String> replies = new ConcurrentLinkedQueue<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public PortalServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", exchange -> handle(exchange, false));
        server.start();
        secureServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secureServer.createContext("/", exchange -> handle(exchange, true));
        secureServer.start();
        tunnel = new ServerSocket(0, 0, loopback);
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    new Thread(() -> connect(client)).start();
                }
            } catch (IOException closed) {
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + tunnel.getLocalPort());
    }

    /** The key and certificate of www.portal.example, made once, and trusted by the JVM's https. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("portal", ".p12");
            store.delete();
            store.deleteOnExit();
            char[] password = "portal".toCharArray();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-keystore", store.getPath(), "-storepass", "portal", "-alias", "portal",
                    "-keyalg", "EC", "-validity", "2", "-dname", "CN=www.portal.example",
                    "-ext", "SAN=dns:www.portal.example").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance(store, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        return tls;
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
        secureServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
        }
    }

    /** Answers the CONNECT that starts a client's tunnel and joins the client to the HTTPS server. */
    private void connect(Socket client) {
        try {
            InputStream in = client.getInputStream();
            for (int last = 0, b = 0; last != 0x0d0a0d0a && b >= 0; last = last << 8 | b) {
                b = in.read();
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Socket target = new Socket(InetAddress.getLoopbackAddress(), secureServer.getAddress().getPort());
            pipe(target.getInputStream(), client.getOutputStream());
            pipe(in, target.getOutputStream());
        } catch (IOException e) {
        }
    }

    /** Copies from one socket to the other until either closes, then closes the other. */
    private static void pipe(InputStream from, OutputStream to) {
        Thread copy = new Thread(() -> {
            try (to) {
                from.transferTo(to);
            } catch (IOException closed) {
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    private void handle(HttpExchange exchange, boolean secure) throws IOException {
        String url = exchange.getRequestURI().toString();
        byte[] body;
        int status = 200;
        if (secure && exchange.getRequestURI().getPath().endsWith("/serv1.php")) {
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
