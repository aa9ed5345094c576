// Stand-in for the site's server, which can't be had here: serves a site's data from a folder its user writes, and stores what the app sends.
package siteserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data folder holds settings.json, tapps.json, ticker/&lt;tappId&gt;.json, albums.json, users.json, clientversion.json and
 * files/ (images); the server adds push.json, checkins.json and testpush.json. The API is the one SlitteDataConnector names.
 * Paths starting with "/" in the data are answered as URLs of this server.
 */
public class SiteServer {

    private final File m_dir;
    private final Map<String, JsonObject> m_sessions = new ConcurrentHashMap<>();
    private HttpServer m_server;

    public SiteServer(File _dir) {
        m_dir = _dir;
    }

    /** Starts on the loopback port (0 = a free one) and returns the port. */
    public int start(int _port) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), _port), 0);
        m_server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        m_server.start();
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    private void handle(HttpExchange _ex) throws IOException {
        String path = _ex.getRequestURI().getPath();
        Map<String, String> query = query(_ex.getRequestURI().getRawQuery());
        String base = "http://" + _ex.getRequestHeaders().getFirst("Host");
        JsonObject body = "POST".equals(_ex.getRequestMethod())
                ? JsonParser.parseReader(new InputStreamReader(_ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject() : null;
        JsonElement answer;
        switch (path) {
            case "/settings":
                answer = read("settings.json");
                break;
            case "/tapps":
                JsonObject tapps = read("tapps.json").getAsJsonObject();
                tapps.addProperty("timestamp", new File(m_dir, "tapps.json").lastModified());
                answer = tapps;
                break;
            case "/ticker":
                answer = new File(m_dir, "ticker/" + query.get("tappId") + ".json").isFile()
                        ? read("ticker/" + query.get("tappId") + ".json") : new JsonArray();
                break;
            case "/albums":
                answer = read("albums.json");
                break;
            case "/login":
                JsonObject user = user("user", body.get("user").getAsString());
                answer = user == null ? null : login(user, UUID.randomUUID().toString());
                break;
            case "/user":
                JsonObject session = m_sessions.get(String.valueOf(query.get("token")));
                answer = session == null ? null : login(user("user", session.get("user").getAsString()), query.get("token"));
                break;
            case "/accounts":
                answer = accounts(query);
                break;
            case "/clientversion":
                answer = clientVersion(Integer.parseInt(query.get("version")));
                break;
            case "/checkin":
                answer = body.has("token") && !body.get("token").isJsonNull() ? checkin(m_sessions.get(body.get("token").getAsString())) : null;
                break;
            case "/push":
            case "/testpush":
                body.addProperty("time", System.currentTimeMillis());
                store(path.substring(1) + ".json", body);
                answer = new JsonObject();
                break;
            default:
                File file = new File(m_dir, path);
                if (path.startsWith("/files/") && file.isFile()) {
                    reply(_ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    reply(_ex, 404, "text/plain", new byte[0]);
                }
                return;
        }
        if (answer == null) {
            reply(_ex, 404, "text/plain", new byte[0]);
        } else {
            String json = answer.toString().replace("\":\"/", "\":\"" + base + "/");
            reply(_ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The session with this web token for a user of users.json, from the user's current data. */
    private JsonObject login(JsonObject _user, String _token) {
        JsonObject session = new JsonObject();
        for (String key : new String[]{"name", "fbId", "uacGroups"}) {
            if (_user.has(key)) session.add(key, _user.get(key));
        }
        session.addProperty("webToken", _token);
        session.addProperty("fbAccessToken", "fb-" + _token);
        session.addProperty("user", _user.get("user").getAsString());
        m_sessions.put(_token, session);
        return session;
    }

    /** The signed-in user's accounts by type, or the account of a card (rfid or personId). */
    private JsonElement accounts(Map<String, String> _query) throws IOException {
        if (_query.containsKey("token")) {
            JsonObject session = m_sessions.get(_query.get("token"));
            if (session == null) return null;
            JsonObject byType = new JsonObject();
            for (JsonElement card : user("user", session.get("user").getAsString()).getAsJsonArray("cards")) {
                byType.add(card.getAsJsonObject().get("type").getAsString(), card);
            }
            return byType;
        }
        for (JsonElement user : read("users.json").getAsJsonArray()) {
            for (JsonElement card : user.getAsJsonObject().getAsJsonArray("cards")) {
                for (String key : new String[]{"rfid", "personId"}) {
                    if (_query.containsKey(key) && card.getAsJsonObject().has(key)
                            && card.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(_query.get(key))) {
                        return card;
                    }
                }
            }
        }
        return null;
    }

    /** STOP below minVersion, WARNING below latestVersion, else OK. */
    private JsonObject clientVersion(int _version) throws IOException {
        JsonObject rule = read("clientversion.json").getAsJsonObject();
        JsonObject result = new JsonObject();
        if (_version < rule.get("minVersion").getAsInt()) {
            result.addProperty("status", "STOP");
            result.add("message", rule.get("stopMessage"));
        } else if (_version < rule.get("latestVersion").getAsInt()) {
            result.addProperty("status", "WARNING");
            result.add("message", rule.get("warningMessage"));
        } else {
            result.addProperty("status", "OK");
        }
        return result;
    }

    /** Stores the check-in; a user with a customer card gets status 8 with the count of the check-ins. */
    private JsonObject checkin(JsonObject _session) throws IOException {
        if (_session == null) return null;
        String user = _session.get("user").getAsString();
        JsonObject entry = new JsonObject();
        entry.addProperty("user", user);
        entry.addProperty("time", System.currentTimeMillis());
        int count = 0;
        for (JsonElement e : store("checkins.json", entry)) {
            if (user.equals(e.getAsJsonObject().get("user").getAsString())) count++;
        }
        JsonObject status = new JsonObject();
        boolean card = user("user", user).getAsJsonArray("cards").size() > 0;
        status.addProperty("statusCode", card ? 8 : 0);
        status.addProperty("statusMessage", card ? "Check-in Nr. " + count + " für " + _session.get("name").getAsString() : "");
        return status;
    }

    private JsonObject user(String _key, String _value) throws IOException {
        for (JsonElement user : read("users.json").getAsJsonArray()) {
            if (_value.equalsIgnoreCase(user.getAsJsonObject().get(_key).getAsString())) return user.getAsJsonObject();
        }
        return null;
    }

    private JsonElement read(String _name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(m_dir, _name).toPath()), StandardCharsets.UTF_8));
    }

    /** Appends the entry to the JSON array of the file and returns the array. */
    private synchronized JsonArray store(String _name, JsonObject _entry) throws IOException {
        JsonArray all = new File(m_dir, _name).isFile() ? read(_name).getAsJsonArray() : new JsonArray();
        all.add(_entry);
        Files.write(new File(m_dir, _name).toPath(), new Gson().toJson(all).getBytes(StandardCharsets.UTF_8));
        return all;
    }

    private static Map<String, String> query(String _raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (_raw != null) {
            for (String pair : _raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange _ex, int _code, String _type, byte[] _data) throws IOException {
        _ex.getResponseHeaders().set("Content-Type", _type);
        _ex.sendResponseHeaders(_code, _data.length == 0 ? -1 : _data.length);
        try (OutputStream out = _ex.getResponseBody()) {
            out.write(_data);
        }
    }

    /** Usage: SiteServer &lt;data folder&gt; &lt;loopback port&gt; */
    public static void main(String[] _args) throws IOException {
        int port = new SiteServer(new File(_args[0])).start(Integer.parseInt(_args[1]));
        System.out.println("Site server on http://127.0.0.1:" + port + " serving " + new File(_args[0]).getAbsolutePath());
    }
}
