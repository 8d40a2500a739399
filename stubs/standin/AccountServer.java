/*
 * Stand-in for the account server (overseamid over XML-RPC), on 127.0.0.1 at a free port; the
 * app reaches it through the system property overseamid.url. Accounts live in memory. Each
 * password arrives in the protocol's key ("time:value" in AES, keyed with the MD5 of the app's
 * package name), which it reads back.
 */
package standin;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcHandler;
import org.json.JSONObject;

public class AccountServer extends WebServer implements XmlRpcHandler {

    public static final int UNKNOWN_ACCOUNT = -1403, WRONG_PASSWORD = -1404,
            ALREADY_BOUND = -1406, ALREADY_REGISTERED = -1407;

    private final SecretKeySpec key;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> boundTo = new HashMap<>();
    private int visitors = 0;

    public AccountServer(String packageName) throws Exception {
        super(0, InetAddress.getLoopbackAddress());
        key = new SecretKeySpec(MessageDigest.getInstance("MD5")
                .digest(packageName.getBytes(StandardCharsets.UTF_8)), "AES");
        addHandler("overseamid", this);
        start();
    }

    /** The value of overseamid.url that points the app here. */
    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/overseamid";
    }

    @Override
    public synchronized Object execute(String method, Vector params) throws Exception {
        JSONObject answer = new JSONObject().put("result", "1");
        String name = (String) params.get(0);
        switch (method) {
        case "overseamid.registerUser":
            name = "guest" + (++visitors);
            String password = UUID.randomUUID().toString().substring(0, 8);
            passwords.put(name, password);
            return answer.put("info", new JSONObject().put("passportName", name).put("password",
                    Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)))).toString();
        case "overseamid.registerThird":
            if (passwords.containsKey(name)) {
                answer.put("result", String.valueOf(ALREADY_REGISTERED));
            } else {
                passwords.put(name, read((String) params.get(2)));
            }
            return answer.put("info", new JSONObject().put("passportName", name)).toString();
        case "overseamid.login":
            if (!passwords.containsKey(name)) {
                return answer.put("result", String.valueOf(UNKNOWN_ACCOUNT)).toString();
            }
            if (!passwords.get(name).equals(read((String) params.get(1)))) {
                return answer.put("result", String.valueOf(WRONG_PASSWORD)).toString();
            }
            return answer.put("token", UUID.randomUUID().toString().replace("-", "")).toString();
        case "overseamid.bindPassportName":
            String third = (String) params.get(1);
            if (!passwords.containsKey(name) || !passwords.containsKey(third)) {
                return answer.put("result", String.valueOf(UNKNOWN_ACCOUNT)).toString();
            }
            if (boundTo.containsKey(third)) {
                return answer.put("result", String.valueOf(ALREADY_BOUND)).toString();
            }
            boundTo.put(third, name);
            return answer.toString();
        default:
            throw new NoSuchMethodException(method);
        }
    }

    /** The value inside a protocol key. */
    private String read(String protocolKey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        String plain = new String(cipher.doFinal(Base64.getDecoder().decode(protocolKey)),
                StandardCharsets.UTF_8);
        return plain.substring(plain.indexOf(':') + 1);
    }
}
