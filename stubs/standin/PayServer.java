/*
 * Stand-in for the pay server, over HTTP on 127.0.0.1 at the port and paths of PRE_PAY_URL and
 * CONSUME_VERIFY_URL in property.cfg. Pre-pay checks the order's MD5 sign with PRE_PAY_KEY and
 * issues a 32-character payload; consume-verify accepts each issued payload once.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class PayServer {

    public static final int BAD_SIGN = -101, MISSING_DATA = -102, UNKNOWN_PAYLOAD = -100,
            ALREADY_CONSUMED = -1007;

    private final HttpServer server;
    private final String prePayKey;
    private final MessageDigest md5 = MessageDigest.getInstance("MD5");
    /** Issued payloads, and whether each was consumed. */
    private final Map<String, Boolean> payloads = new HashMap<>();

    public PayServer(Properties cfg) throws Exception {
        URI prePay = URI.create(cfg.getProperty("PRE_PAY_URL"));
        URI consumeVerify = URI.create(cfg.getProperty("CONSUME_VERIFY_URL"));
        prePayKey = cfg.getProperty("PRE_PAY_KEY");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), prePay.getPort()), 0);
        server.createContext(prePay.getPath(), exchange -> answer(exchange, prePay(form(exchange))));
        server.createContext(consumeVerify.getPath(), exchange -> answer(exchange, consumeVerify(form(exchange))));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String prePay(Map<String, String> form) {
        String user = form.get("userName"), product = form.get("productId"), gateway = form.get("gatewayId");
        if (user == null || product == null || gateway == null || form.get("sign") == null) {
            return code(MISSING_DATA, "");
        }
        String text = user + "_" + product + "_" + gateway + "_" + prePayKey;
        String sign = String.format("%032x", new BigInteger(1, md5.digest(text.getBytes(StandardCharsets.UTF_8))));
        if (!sign.equals(form.get("sign"))) {
            return code(BAD_SIGN, "");
        }
        String payload = UUID.randomUUID().toString().replace("-", "");
        payloads.put(payload, false);
        return code(1, payload);
    }

    private synchronized String consumeVerify(Map<String, String> form) {
        Boolean consumed = payloads.get(form.get("payload"));
        if (consumed == null) {
            return code(UNKNOWN_PAYLOAD, "");
        }
        if (consumed) {
            return code(ALREADY_CONSUMED, "");
        }
        payloads.put(form.get("payload"), true);
        return code(1, "");
    }

    private static String code(int code, String message) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\"}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
