// Stand-in for the app's backend server: a JDK HttpServer on 127.0.0.1 answering ApiClient's paths from BackendState.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every path with the envelope {"code":..,"retmsg":..,"data":..}. Params come from the query and
 * the body (form-urlencoded, or multipart for uploads). The signed-in user is the `uid` param.
 */
public class BackendServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendState state;

    private BackendServer(HttpServer server, ExecutorService executor, BackendState state) {
        this.server = server;
        this.executor = executor;
        this.state = state;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with fresh state from the seed file. */
    public static BackendServer start(int port) {
        try {
            BackendState state = BackendState.load();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            server.createContext("/", exchange -> answer(exchange, state));
            server.setExecutor(executor);
            server.start();
            return new BackendServer(server, executor, state);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The reports and fault applications received so far, each as its params. */
    public List<Map<String, String>> reports() {
        return state.reports;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static void answer(HttpExchange exchange, BackendState state) throws IOException {
        int status = 200;
        String json;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, params);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            BackendState.Reply reply = state.handle(path, params);
            if (reply == null) {
                status = 404;
                reply = new BackendState.Reply(404, "无此接口: " + path, null);
            }
            json = "{\"code\":" + reply.code + ",\"retmsg\":" + BackendState.GSON.toJson(reply.retmsg)
                    + ",\"data\":" + BackendState.GSON.toJson(reply.data) + "}";
        } catch (RuntimeException e) {
            status = 500;
            json = "{\"code\":500,\"retmsg\":" + BackendState.GSON.toJson(String.valueOf(e)) + ",\"data\":null}";
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** Text parts become params; file parts are only named, in param "_files" (one name a line). */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<String> files = new ArrayList<>();
        for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (file.find()) {
                files.add(file.group(1).isEmpty() ? name.group(1) : file.group(1));
            } else {
                String value = part.substring(split + 4).replaceFirst("\r\n$", "");
                params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        params.put("_files", String.join("\n", files));
    }
}
