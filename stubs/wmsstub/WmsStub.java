// Stands in for the app's web servers (*.example) for tests and the start example:
// an HTTPS server on port 443 of the address wms.example resolves to, answering every path
// of shared/endpoints.md from an in-memory store loaded from stubs/seed.txt.
package wmsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Public API: {@link #start()}, {@link #stop()}, {@link #main(String[])}, {@link #table(String)}.
 * System properties: stub.seed (default stubs/seed.txt), stub.keystore (default
 * target/stub-keystore.p12, PKCS12), stub.storepass (default changeit).
 *
 * Tables (names case-insensitive; the rows are live and mutable; columns as in stubs/seed.txt):
 *   version, employee, account, rights                 - GetVersion, log-ins, AuthenBranch/Authen/AuthenHV
 *   producttype, product, customer, customertype, aim, source, company, treetype, trucktype,
 *   province, ownertruck, ownerlist, store, storage, breaktime, harvester, po, tail - look-ups
 *   timeslot (queue slots), queue (web registrations = queue rows; RegisterOnline adds here)
 *   weighing, transfer (origin-branch weights), stock (pile balances), receive (E85 receipts)
 *   upload     - one row per Image/* POST except CHKHV: Kind, query and form fields,
 *                Image<N> (Base64 of the decoded picture bytes) and Tag<N>, Received
 *   hvcheckout - one row per Image/CHKHV: FirstDriven, EmpID, ProvinceNo, Image1.., ImageCount, CheckoutTime
 */
public final class WmsStub {
    interface Handler { String run(Req r); }

    /** One request: query parameters (names case-insensitive, values URL-decoded, last wins)
     *  and, for a POST, the form fields in order (decoded once, as ISO-8859-1). */
    static final class Req {
        final Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final List<String[]> form = new ArrayList<>();
        String p(String name) { return q.get(name); }
        String p(String name, String dflt) { String v = q.get(name); return v == null ? dflt : v; }
    }

    private static final Map<String, Handler> routes = new HashMap<>();
    private static HttpsServer server;
    static Store store;

    private WmsStub() {}

    static void route(String path, Handler h) {
        routes.put(norm(path), h);
    }

    private static String norm(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    /** Starts the server with a fresh store from the seed file; does nothing if it runs already. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            store = Store.load(Path.of(System.getProperty("stub.seed", "stubs/seed.txt")));
            if (routes.isEmpty()) { Api.register(); Reports.register(); }
            char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("wms.example"), 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", WmsStub::handle);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The live rows of a store table (created empty if unknown); start() must have run. */
    public static List<Map<String, String>> table(String name) {
        if (store == null) throw new IllegalStateException("WmsStub.start() first");
        return store.table(name);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("WMS stand-in server listening on https://wms.example:443 (Ctrl-C to stop)");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) {
        String reply;
        try {
            Req r = new Req();
            parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, r, false);
            if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                parse(body, StandardCharsets.ISO_8859_1, r, true);
            }
            Handler h = routes.get(norm(ex.getRequestURI().getRawPath()));
            synchronized (WmsStub.class) {
                reply = h == null ? "[]" : h.run(r);
            }
            if (reply == null || reply.isEmpty()) reply = "[]";
        } catch (Exception e) {
            e.printStackTrace();
            reply = "Error";
        }
        try (ex) {
            byte[] b = reply.replace("\r", " ").replace("\n", " ").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parse(String s, Charset cs, Req r, boolean form) {
        if (s == null || s.isEmpty()) return;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = dec(i < 0 ? part : part.substring(0, i), cs), v = i < 0 ? "" : dec(part.substring(i + 1), cs);
            if (form) r.form.add(new String[] {k, v});
            else r.q.put(k, v);
        }
    }

    /** URL-decodes; a value that is not valid percent-encoding is kept as it came. */
    static String dec(String s, Charset cs) {
        try {
            return URLDecoder.decode(s, cs);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
