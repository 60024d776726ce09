/*
 * Stand-in for the event server behind GlobalStuffs.domain, which can't be had here. It serves, on a loopback
 * port, the actions that the home screen calls, computed from its data folder (event.json and the sponsors'
 * images): sponsors_ad, forceupdate, ads_count (POST) and chat_register, and the images under /img/.
 */
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventServer {
    public final JSONObject data;
    /* views counted by ads_count, and the chat user ids registered by chat_register, by token */
    public final Map<String, Integer> views = new ConcurrentHashMap<>();
    public final Map<String, String> chatUsers = new ConcurrentHashMap<>();
    private final File dir;
    private final HttpServer http;

    public EventServer(File dir) throws IOException, JSONException {
        this.dir = dir;
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "event.json").toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api", this::api);
        http.createContext("/img/", this::image);
        http.start();
    }

    public String address() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String token = q.getOrDefault("token", "");
        JSONObject out = new JSONObject();
        try {
            switch (q.getOrDefault("action", "")) {
                case "sponsors_ad":
                    out.put("status", !token.isEmpty());
                    if (!token.isEmpty())
                        out.put("info", sponsors("http://" + ex.getRequestHeaders().getFirst("Host") + "/img/"));
                    break;
                case "forceupdate":
                    int version = Integer.parseInt(q.get("version_code"));
                    boolean current = version >= data.getInt("latest_version");
                    out.put("status", current);
                    if (!current) {
                        out.put("type", version < data.getInt("required_version") ? "10" : "20");
                        out.put("msg", data.getString("update_msg"));
                    }
                    break;
                case "ads_count":
                    out.put("status", true).put("count", views.merge(token, 1, Integer::sum));
                    break;
                case "chat_register":
                    String user = q.getOrDefault("fcm_user_id", "");
                    boolean complete = !token.isEmpty() && !user.isEmpty();
                    out.put("status", complete);
                    if (complete)
                        chatUsers.put(token, user);
                    break;
                default:
                    send(ex, 404, "text/plain", "unknown action".getBytes());
                    return;
            }
        } catch (JSONException | RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes());
            return;
        }
        send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONArray sponsors(String images) throws JSONException {
        JSONArray list = data.getJSONArray("sponsors"), info = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            info.put(new JSONObject().put("name", s.getString("name"))
                    .put("img_link", images + s.getString("image")).put("web_link", s.getString("web_link")));
        }
        return info;
    }

    private void image(HttpExchange ex) throws IOException {
        File file = new File(dir, new File(ex.getRequestURI().getPath()).getName());
        if (file.getName().endsWith(".png") && file.isFile())
            send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
        else
            send(ex, 404, "text/plain", "no such image".getBytes());
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty())
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
