/*
 * Stand-in for the app's own backend (settingData.initUrl, settingData.feedbackUrl) and for the
 * speed test's download and upload servers (settingData.download, settingData.upload), which
 * can't be had. It serves the ad switch from its own settings and stores each feedback. A
 * download sends the requested size in bytes and an upload reads the whole body, both at the
 * link rate of its settings.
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
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackendStub {
    public final Properties settings = new Properties();
    /** The byte count of each download sent in full and of each upload body read in full. */
    public final List<Long> downloads = new CopyOnWriteArrayList<>(), uploads = new CopyOnWriteArrayList<>();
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
        server.createContext("/speedtest/download", this::download);
        server.createContext("/speedtest/upload/", this::upload);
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

    // GET ?size=N: N zero bytes
    private void download(HttpExchange exchange) throws IOException {
        long size = Long.parseLong(exchange.getRequestURI().getQuery().replaceAll("(^|.*&)size=(\\d+).*", "$2"));
        exchange.sendResponseHeaders(200, size);
        byte[] chunk = new byte[64 * 1024];
        long start = System.currentTimeMillis();
        try (OutputStream out = exchange.getResponseBody()) {
            for (long sent = 0; sent < size; ) {
                int n = (int) Math.min(chunk.length, size - sent);
                out.write(chunk, 0, n);
                pace(start, sent += n);
            }
        }
        downloads.add(size);
    }

    // POST: reads the body to its end and answers its length
    private void upload(HttpExchange exchange) throws IOException {
        byte[] chunk = new byte[64 * 1024];
        long size = 0, start = System.currentTimeMillis();
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(chunk)) != -1; pace(start, size)) {
                size += n;
            }
        }
        uploads.add(size);
        answer(exchange, "{\"size\":" + size + "}");
    }

    /** Waits until bytes have taken the time that the link rate (bytes per second) gives them. */
    private void pace(long start, long bytes) throws IOException {
        long wait = start + bytes * 1000 / Long.parseLong(settings.getProperty("rate")) - System.currentTimeMillis();
        try {
            Thread.sleep(Math.max(0, wait));
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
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
