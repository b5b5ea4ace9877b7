// Part of the backend stand-in: the REST side. Each request's form value "params" is the JSON the app sent;
// the reply is JSON with "result" (1 ok), "msg" and the call's data, under the app's data-class field names.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes each HTTP request by path to an Endpoint registered through on, passes the URL-decoded
 * form field params as JSON, and writes that Endpoint's JSON reply; an unknown path answers 404
 * and a thrown exception 500, both with result 0.
 */
public class RestServer implements HttpHandler {
    public interface Endpoint {
        JSONObject call(JSONObject params) throws Exception;
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();

    public RestServer(Store store) {
        RestAccounts.register(this, store);
        RestLive.register(this, store);
    }

    /** path is "/Controller/Action". */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public static JSONObject reply(int result, String msg) {
        return Store.put(Store.put(new JSONObject(), "result", result), "msg", msg);
    }

    @Override
    public void handle(HttpExchange exchange) {
        int status = 200;
        String body;
        try {
            JSONObject params = new JSONObject();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals("params")) {
                    params = new JSONObject(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            if (System.getProperty("obvolio.backend.log") != null) System.out.println("[backend] " + exchange.getRequestURI().getPath() + " " + params);
            if (endpoint == null) {
                status = 404;
                body = reply(0, "unknown call").toString();
            } else {
                body = endpoint.call(params).toString();
            }
        } catch (Exception e) {
            status = 500;
            body = reply(0, String.valueOf(e)).toString();
        }
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception ignored) {
            exchange.close();
        }
    }
}
