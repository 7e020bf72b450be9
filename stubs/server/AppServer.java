/*
 * Stand-in for the game's servers, which can't be had here: the picture catalogue and banner list,
 * the picture files, thumbnails and banner images, the order check and report, the like and the
 * questionnaire. A plain HTTP server on 127.0.0.1 answering from the data files in stubs/server/data.
 * It never confirms a subscription. Run it alone with: java server.AppServer [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    /** Every request taken, as "METHOD path?query body", for a look afterwards. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final File data;
    private final HttpServer http;

    public AppServer(int port) throws IOException {
        data = new File(System.getProperty("app.server.data", "stubs/server/data"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** The base URL to give the app's "app.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("JsonServletLite")) {
            reply(ex, 200, dated(read("catalogue.json")).getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("BannerJsonServletLite")) {
            reply(ex, 200, read("banners.json").getBytes(StandardCharsets.UTF_8));
        } else if (name.startsWith("OrderServlet")) {
            // Whatever the order, the answer is: not subscribed.
            reply(ex, 200, "{\"code\":200,\"status\":\"0\"}".getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("RateServletLite") || name.equals("QuestionServlet")) {
            reply(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(data, name);
            if (name.isEmpty() || !file.isFile()) {
                reply(ex, 404, new byte[0]);
            } else {
                reply(ex, 200, Files.readAllBytes(file.toPath()));
            }
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Replaces each "${day:N}" with day N of the current month as "yyyy-MM-dd 08:00:00", N kept to today at most. */
    private static String dated(String json) {
        Matcher m = Pattern.compile("\\$\\{day:(\\d+)}").matcher(json);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, Math.min(Integer.parseInt(m.group(1)), c.get(Calendar.DAY_OF_MONTH)));
            m.appendReplacement(sb, new SimpleDateFormat("yyyy-MM-dd 08:00:00", Locale.US).format(c.getTime()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static void reply(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
