// Stand-in for the game's purchase verification server, on 127.0.0.1 at a free port. It reads the form
// field "request" ({"order":...,"signature":...}) and the session cookie, keeps each in requests, and
// answers 200 "SUCCESS" for an order with productId and purchaseToken sent with a session, 403 otherwise.
package jp.co.pelberix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class VerificationServer {
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final HttpServer mServer;

    public VerificationServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                String request = "";
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String field : form.split("&")) {
                    if (field.startsWith("request=")) {
                        request = URLDecoder.decode(field.substring(8), "UTF-8");
                    }
                }
                requests.add(cookie + " " + request);
                boolean valid = cookie != null && cookie.matches("session=.+");
                try {
                    JSONObject order = new JSONObject(request).getJSONObject("order");
                    valid &= order.has("productId") && order.has("purchaseToken");
                } catch (Exception e) {
                    valid = false;
                }
                byte[] body = (valid ? "SUCCESS" : "FORBIDDEN").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(valid ? 200 : 403, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public void stop() {
        mServer.stop(0);
    }
}
