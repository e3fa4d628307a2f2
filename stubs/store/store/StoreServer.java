/*
 * Stand-in for the shop's server. The app talks to a store that exposes a mobile API
 * (POST <store>/mobileappbuilder/index/api?method=...&version=1.7&SID=...) and a few web pages
 * (payment, spin & win, seller dashboard, CMS / contact). That store cannot be had here, so this is
 * a small working replacement of it, written from the app's own callers: it loads a seed catalog
 * (stubs/store/seed.json), keeps sessions, customers, carts, addresses, wishlists, reviews and
 * orders in memory, and computes every answer from them. Run it with
 * `java store.StoreServer <port>` or start it in-process with StoreServer.start(0).
 */
package store;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreServer {

    private static final Pattern IMAGE = Pattern.compile("/images/.*?([0-9a-fA-F]{6})\\.png");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final String url;

    private StoreServer(int port) throws IOException {
        String seedPath = System.getProperty("store.seed", "stubs/store/seed.json");
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        store = new Store(JsonParser.parseString(text).getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        store.setUrl(url);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a store on 127.0.0.1:port (0 = a free port). */
    public static StoreServer start(int port) {
        try {
            return new StoreServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("The store could not start", e);
        }
    }

    /** "http://127.0.0.1:PORT", without a trailing '/'. */
    public String getUrl() {
        return url;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Store running at " + s.getUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            String body = read(ex.getRequestBody());
            if (!body.isEmpty() && !body.trim().startsWith("{")) {
                parse(body, params);
            }
            if (path.startsWith("/mobileappbuilder/index/api")) {
                JsonObject answer = store.api(params.get("method"), params);
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/mobileappbuilder/index/appSpinWin")) {
                html(ex, 200, spinPage(params));
            } else if (path.equals("/paymentmethods")) {
                html(ex, 200, store.paymentPage(params));
            } else if (path.equals("/paymentmethods/pay")) {
                String orderId = store.pay(params.getOrDefault("token", ""));
                if (orderId == null) {
                    redirect(ex, url + "/cart");
                } else {
                    redirect(ex, url + "/checkout/onepage/success?order_id=" + orderId);
                }
            } else if (path.startsWith("/checkout/onepage/success")) {
                html(ex, 200, Store.page("Thank you", "<p>Your order " + Store.esc(params.getOrDefault("order_id", ""))
                        + " has been placed.</p>"));
            } else if (path.equals("/cart")) {
                html(ex, 200, Store.page("Cart", "<p>The payment was not completed.</p>"));
            } else if (path.startsWith("/cms/") && store.cms(path.substring(5)) != null) {
                JsonObject cms = store.cms(path.substring(5));
                html(ex, 200, Store.page(Store.s(cms, "name"), "<p>" + Store.esc(Store.s(cms, "body")) + "</p>"));
            } else if (path.equals("/contact")) {
                html(ex, 200, Store.page("Contact us", "<p>Write to support@shop.example or call +91 12345 67890.</p>"));
            } else if (path.startsWith("/seller")) {
                html(ex, 200, Store.page("Seller dashboard", store.sellerSummary()));
            } else {
                Matcher m = IMAGE.matcher(path);
                if (m.matches()) {
                    send(ex, 200, "image/png", Png.solid(m.group(1), 64));
                } else {
                    html(ex, 404, Store.page("Not found", "<p>" + Store.esc(path) + "</p>"));
                }
            }
        } catch (RuntimeException e) {
            JsonObject err = Store.status(false, "Store error: " + e);
            err.addProperty("install_module", "");
            send(ex, 500, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String spinPage(Map<String, String> params) {
        String base = url + "/mobileappbuilder/index/appSpinWin";
        if ("1".equals(params.get("is_wheel_used"))) {
            return Store.page("Spin & win", "<p>You won: " + Store.esc(store.spinVoucherName()) + ". Your code: <b>"
                    + Store.esc(params.getOrDefault("code", store.spinVoucher())) + "</b></p>");
        }
        return Store.page("Spin & win", "<div style=\"width:200px;height:200px;border-radius:100px;"
                + "background:conic-gradient(#e53935 0 25%,#fdd835 0 50%,#43a047 0 75%,#1e88e5 0)\"></div>"
                + "<p><a id=\"spin\" href=\"" + base + "?is_wheel_used=1&code=" + store.spinVoucher()
                + "\">Spin</a></p>");
    }

    private static void parse(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void html(HttpExchange ex, int code, String html) throws IOException {
        send(ex, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange ex, String to) throws IOException {
        ex.getResponseHeaders().set("Location", to);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
