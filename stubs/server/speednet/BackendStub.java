/*
 * Stand-in for the app's own backend (settingData.initUrl, settingData.feedbackUrl), whose
 * server can't be had. It serves the ad switch from its own settings and stores each feedback.
 * Settings: stubs/server/backend.properties, each overridable by -Dbackend.NAME=value.
 * Run: java stubs/server/speednet/BackendStub.java
 */
package speednet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class BackendStub {
    public final Properties settings = new Properties();
    private final HttpServer server;

    public BackendStub(String settingsFile) throws IOException {
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            settings.setProperty(key, System.getProperty("backend." + key, settings.getProperty(key)));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("port"))), 0);
        server.createContext("/app/init", this::init);
        server.createContext("/app/feedback", this::feedback);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // DataObj: errno, errmsg, data.value = the GuangGaoJson text
    private void init(HttpExchange exchange) throws IOException {
        String value = "{\"pingtai\":\"" + json(settings.getProperty("pingtai")) + "\"}";
        answer(exchange, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"value\":\"" + json(value) + "\"}}");
    }

    private void feedback(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[1].isEmpty()) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        for (String field : new String[]{"mobile", "content", "feedType"}) {
            if (!form.containsKey(field)) {
                answer(exchange, "{\"errno\":1,\"errmsg\":\"缺少" + field + "\"}");
                return;
            }
        }
        synchronized (this) {
            try (Writer out = new FileWriter(settings.getProperty("feedbackFile"), StandardCharsets.UTF_8, true)) {
                out.write(form.get("mobile") + "\t" + form.get("feedType") + "\t" + form.get("content").replace("\n", "\\n") + "\n");
            }
        }
        answer(exchange, "{\"errno\":0,\"errmsg\":\"\"}");
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(args.length > 0 ? args[0] : "stubs/server/backend.properties");
        System.out.println("backend stand-in on http://127.0.0.1:" + stub.settings.getProperty("port"));
    }
}
