package appbase.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in of the UPM account and payment server (replaces the server at
 * IUpmProtocolConfig.getBaseUrl()). Data: upm.json (the known TV ids, users with their tokens,
 * the encryption version). Answers the JSON posts of com.zalveno.appbase.prj.upm by their Msg
 * header: device register (1101001), device login (1101002, hands out an RSA public key made at
 * start), token renew (1102016); a body sent with V other than "0" is RSA-encrypted with that key
 * and the answer is encrypted with the private key. A body it cannot decrypt gets HTTP 470. Every
 * other message, payments among them, is answered unpaid (code 1).
 */
public class UpmServer extends StandIn {
    private final KeyPair keys;
    private final Set<String> devices = new HashSet<String>();

    public UpmServer() throws Exception {
        super("upm.json");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    @Override
    protected void answer(HttpExchange exchange) throws Exception {
        String version = exchange.getRequestHeaders().getFirst("V");
        boolean encrypted = !"0".equals(version);
        byte[] body = body(exchange);
        JSONObject request;
        try {
            request = new JSONObject(new String(encrypted
                    ? rsa(Cipher.DECRYPT_MODE, keys.getPrivate(), body, 128) : body,
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 470, "text/plain", new byte[0]);
            return;
        }
        JSONObject reply = reply(exchange.getRequestHeaders().getFirst("Msg"), request);
        byte[] answer = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("V", encrypted ? version : "0");
        send(exchange, 200, "application/json", encrypted
                ? rsa(Cipher.ENCRYPT_MODE, keys.getPrivate(), answer, 117) : answer);
    }

    private JSONObject reply(String message, JSONObject request) throws Exception {
        JSONObject reply = new JSONObject().put("code", 0).put("description", "");
        if ("1101001".equals(message)) {
            String tvId = request.optString("tvId");
            if (!contains(data.getJSONArray("tvIds"), tvId))
                return reply.put("code", 1).put("description", "unknown tv");
            devices.add("device-" + tvId);
            return reply.put("deviceId", "device-" + tvId);
        } else if ("1101002".equals(message)) {
            if (!devices.contains(request.optString("deviceId")))
                return reply.put("code", 1).put("description", "unknown device");
            return reply.put("encryptV", data.getString("encryptV")).put("publicKey",
                    Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        } else if ("1102016".equals(message)) {
            JSONArray users = data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("token").equals(request.optString("token"))) {
                    user.put("token", user.getString("token") + "+");
                    return reply.put("token", user.getString("token"))
                            .put("userKey", user.getString("userKey"));
                }
            }
            return reply.put("code", 11).put("description", "invalid token");
        }
        return reply.put("code", 1).put("description", "unpaid");
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++)
            if (array.optString(i).equals(value))
                return true;
        return false;
    }

    /** RSA over blocks of the given size, as the client's ProtocolBase does. */
    private static byte[] rsa(int mode, Key key, byte[] content, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < content.length; i += blockSize)
            out.write(cipher.doFinal(content, i, Math.min(blockSize, content.length - i)));
        return out.toByteArray();
    }
}
