package appbase.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of an outside server for tests: a JDK HTTP server on a loopback port that reads its
 * data from a JSON file in stubs/server and computes each answer from the request and
 * that data. Subclasses answer the requests of one service.
 */
public abstract class StandIn implements HttpHandler {
    protected final JSONObject data;
    private final HttpServer server;

    protected StandIn(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/server", dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The server's address, with no trailing '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    protected abstract void answer(HttpExchange exchange) throws Exception;

    protected static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    protected static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    protected static void sendJson(HttpExchange exchange, Object json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8",
                json.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected static void sendNotFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the paused main looper, where Volley delivers its answers, until done or 10 s have
     * passed.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Executes the protocol and returns which callback its outcome reached: "succeed", "failed"
     * (the model refused the answer) or "http" (no answer, or an HTTP error).
     */
    public static String run(IProtocol protocol) throws InterruptedException {
        final String[] outcome = {null};
        protocol.execute(new AppBaseHandler(new IAppBaseCallback() {
            public void onProtocolSucceed(IProtocol p) { outcome[0] = "succeed"; }
            public void onProtocolFailed(IProtocol p) { outcome[0] = "failed"; }
            public void onHttpFailed(IProtocol p) { outcome[0] = "http"; }
        }));
        idleUntil(() -> outcome[0] != null);
        return outcome[0];
    }
}
