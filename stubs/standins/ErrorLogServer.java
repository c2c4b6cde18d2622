/*
 * Reports stay in a thread-safe list for the server's lifetime, so awaitReport also finds ones
 * posted before it was called; it polls every 20 ms, 500 times, and close stops the server at
 * once.
 */
package standins;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the consent vendor's error-log server, which can't be reached here: JDK's
 * HttpServer on 127.0.0.1 and a free port. It takes a POST of a JSON report with at least name and
 * message at /error-log/mobile, keeps each report for its caller and answers 200; anything else
 * gets a 4xx.
 */
public final class ErrorLogServer implements AutoCloseable {
    private static final String PATH = "/error-log/mobile";
    private final HttpServer server;
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    public ErrorLogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            int status = 404;
            if (PATH.equals(exchange.getRequestURI().getPath())) {
                status = 405;
                if ("POST".equals(exchange.getRequestMethod())) {
                    status = 400;
                    try {
                        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                        JSONObject report = new JSONObject(body);
                        if (report.has("name") && report.has("message")) {
                            reports.add(report);
                            status = 200;
                        }
                    } catch (JSONException e) {
                        // not a JSON report: 400
                    }
                }
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    /** The address to give NetworkManager.errorLogUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The first report of that name, waiting up to ten seconds for it; null when none came. */
    public JSONObject awaitReport(String name) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (JSONObject report : reports) {
                if (name.equals(report.optString("name"))) {
                    return report;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
