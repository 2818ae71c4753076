// Stand-in for the cloud API the app calls (cloud.example, cloud.vendor.example and cloud.service.example on
// 8088, all this machine): a JDK HttpServer on 127.0.0.1:8088 that keeps in memory what it is sent
// (requirements, fields and their surveys, flight records, uploaded logs) and answers from it. Sign-in is a plain
// stand-in: one user from its settings, others refused. Update checks
// answer the releases in its settings, which it also serves for download.
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudServer {
    /** How the app encodes a password for login: the auth it sends for this password, salt and timestamp. */
    public interface PasswordEncoder {
        String encode(String password, String salt, long timestamp);
    }

    /** A version on offer and its file. */
    public static class Release {
        public final String version;
        public final byte[] data;
        public final boolean force;

        public Release(String version, byte[] data, boolean force) {
            this.version = version;
            this.data = data;
            this.force = force;
        }
    }

    public static class Settings {
        public String userName = "pilot";
        public String phone = "13800000000";
        public String password = "pilot123";
        public int userId = 1;
        /** Null refuses every login. */
        public PasswordEncoder encoder;
        /** The user's devices: uavSn to type name. */
        public final Map<String, String> assets = new LinkedHashMap<>();
        /** By module name: "APP." is the app, "ENGINEC" the device firmware. */
        public final Map<String, Release> releases = new HashMap<>();
    }

    private final Settings settings;
    private final Gson gson = new Gson();
    private final Map<Integer, JsonObject> requirements = new LinkedHashMap<>();
    private final List<JsonObject> flights = new CopyOnWriteArrayList<>();
    private final Map<Integer, JsonObject> fields = new LinkedHashMap<>();
    private final Map<String, byte[]> logs = new ConcurrentHashMap<>();
    private int nextId = 1;
    private String salt;
    private HttpServer server;

    public CloudServer(Settings settings) {
        this.settings = settings;
    }

    /** The flight records the app posted, as it sent them. */
    public List<JsonObject> flights() {
        return flights;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The logs the app uploaded, by their path ("/log/<device id>/<time>/<file name>"). */
    public Map<String, byte[]> logs() {
        return logs;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] in = exchange.getRequestBody().readAllBytes();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.equals("/userclause.html") || path.equals("/law.html")) {
            String title = path.equals("/law.html") ? "法律声明" : "用户条款";
            send(exchange, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h3>" + title + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/log/") && exchange.getRequestMethod().equals("PUT")) {
            logs.put(path, in);
            send(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        if (path.startsWith("/download/")) {
            String[] parts = path.split("/");
            Release release = settings.releases.get(parts[2]);
            if (release != null && parts.length == 4 && release.version.equals(parts[3])) {
                send(exchange, 200, "application/octet-stream", release.data);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        }
        JsonObject body = in.length > 0 ? JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        JsonObject answer;
        switch (path) {
            case "/api/app/getLoginInfo":
                String userName = null;
                for (NameValuePair param : URLEncodedUtils.parse(exchange.getRequestURI().getRawQuery(),
                        StandardCharsets.UTF_8)) {
                    if (param.getName().equals("userName")) {
                        userName = param.getValue();
                    }
                }
                answer = loginInfo(userName);
                break;
            case "/api/app/login":
                answer = login(body);
                break;
            case "/api/app/checkVersion":
                answer = new JsonObject();
                Release app = settings.releases.get(body.get("moduleName").getAsString());
                if (app != null && newer(app.version, body.get("version").getAsString())) {
                    answer.addProperty("version", app.version);
                    answer.addProperty("url", base + "/download/" + body.get("moduleName").getAsString() + "/" + app.version);
                    answer.addProperty("isForce", app.force ? 1 : 0);
                }
                break;
            case "/api/app/checkUavVersion":
                answer = uavVersions(body, base);
                break;
            case "/api/app/getRequirements":
                answer = requirements();
                break;
            case "/api/app/newRequirement":
                if (!body.has("name") || body.get("name").getAsString().isEmpty()) {
                    answer = result(1, "需求名称不能为空");
                    break;
                }
                requirements.put(nextId, body);
                body.addProperty("id", nextId);
                answer = result(0, "创建成功");
                answer.addProperty("requirementId", nextId++);
                break;
            case "/api/app/modifyRequirement":
                answer = modify(requirements.get(body.get("id").getAsInt()), body, "需求不存在");
                answer.add("requirementId", body.get("id"));
                break;
            case "/api/app/getFields":
                answer = fields(body.get("requirementId").getAsInt());
                break;
            case "/api/app/newField":
                if (!requirements.containsKey(body.get("requirementId").getAsInt())) {
                    answer = result(1, "需求不存在");
                    break;
                }
                body.remove("id");
                body.addProperty("fieldId", nextId);
                body.addProperty("version", 0);
                fields.put(nextId++, body);
                answer = result(0, "创建成功");
                answer.add("requirementId", body.get("requirementId"));
                break;
            case "/api/app/modifyField":
                JsonObject field = fields.get(body.get("id").getAsInt());
                body.remove("id");
                answer = modify(field, body, "地块不存在");
                break;
            case "/api/app/survey":
                // the survey's notes are kept apart from the field's own
                body.add("surveyNotes", body.remove("notes"));
                body.addProperty("surveyId", nextId++);
                answer = modify(fields.get(body.get("fieldId").getAsInt()), body, "地块不存在");
                break;
            case "/api/app/flight":
                flights.add(body);
                answer = result(0, "上传成功");
                break;
            case "/api/app/getAssetList":
                answer = result(0, "成功");
                JsonArray assets = new JsonArray();
                for (Map.Entry<String, String> asset : settings.assets.entrySet()) {
                    JsonObject device = new JsonObject();
                    device.addProperty("uavSn", asset.getKey());
                    device.addProperty("typeName", asset.getValue());
                    device.addProperty("owner", settings.userName);
                    device.addProperty("userName", settings.userName);
                    assets.add(device);
                }
                answer.add("assetList", assets);
                break;
            case "/api/app/newLog":
                if (!body.has("imei")) {
                    answer = result(1, "设备号不能为空");
                    break;
                }
                answer = result(0, "成功");
                answer.addProperty("url", base + "/log/" + body.get("imei").getAsString() + "/"
                        + body.get("logTime").getAsString() + "/" + body.get("fileName").getAsString());
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject loginInfo(String userName) {
        if (!settings.userName.equals(userName) && !settings.phone.equals(userName)) {
            return result(3001, "用户不存在");
        }
        SecureRandom random = new SecureRandom();
        salt = new BigInteger(64, random).toString(16) + ";" + new BigInteger(128, random).toString(16);
        JsonObject answer = result(0, "成功");
        answer.addProperty("salt", salt);
        answer.addProperty("userId", settings.userId);
        answer.addProperty("userName", settings.userName);
        answer.addProperty("phone", settings.phone);
        return answer;
    }

    private JsonObject login(JsonObject auth) {
        if (salt == null || auth.get("userId").getAsInt() != settings.userId) {
            return result(3001, "用户不存在");
        }
        if (settings.encoder == null || !settings.encoder.encode(settings.password, salt,
                auth.get("timestamp").getAsLong()).equals(auth.get("auth").getAsString())) {
            return result(3002, "密码错误");
        }
        JsonObject answer = result(0, "登录成功");
        answer.addProperty("token", UUID.randomUUID().toString());
        answer.addProperty("rToken", UUID.randomUUID().toString());
        answer.add("rights", new JsonArray());
        return answer;
    }

    private JsonObject uavVersions(JsonObject body, String base) {
        JsonArray versions = new JsonArray();
        for (JsonElement sent : body.getAsJsonArray("version")) {
            String name = sent.getAsJsonObject().get("name").getAsString();
            String installed = sent.getAsJsonObject().get("version").getAsString();
            Release release = settings.releases.get(name);
            boolean update = release != null && newer(release.version, installed);
            JsonObject version = new JsonObject();
            version.addProperty("version", update ? release.version : installed);
            version.addProperty("url", update ? base + "/download/" + name + "/" + release.version : "");
            versions.add(version);
        }
        JsonObject answer = new JsonObject();
        answer.add("version", versions);
        return answer;
    }

    private JsonObject requirements() {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> requirement : requirements.entrySet()) {
            JsonObject item = requirement.getValue().deepCopy();
            int fieldNum = 0;
            double survey = 0;
            for (JsonObject field : fields.values()) {
                if (field.get("requirementId").getAsInt() == requirement.getKey()) {
                    fieldNum++;
                    survey += field.has("workArea") ? field.get("workArea").getAsDouble() : 0;
                }
            }
            item.addProperty("fieldNum", fieldNum);
            item.addProperty("survey", survey);
            list.add(item);
        }
        JsonObject answer = result(0, "成功");
        answer.add("requirements", list);
        return answer;
    }

    private JsonObject fields(int requirementId) {
        JsonArray list = new JsonArray();
        for (JsonObject field : fields.values()) {
            if (field.get("requirementId").getAsInt() == requirementId) {
                list.add(field);
            }
        }
        if (list.isEmpty()) {
            return result(3101, "该需求下暂无地块");
        }
        JsonObject answer = result(0, "成功");
        answer.add("fieldSurveys", list);
        return answer;
    }

    private JsonObject modify(JsonObject stored, JsonObject changes, String missing) {
        if (stored == null) {
            return result(1, missing);
        }
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            stored.add(change.getKey(), change.getValue());
        }
        if (stored.has("version")) {
            stored.addProperty("version", stored.get("version").getAsLong() + 1);
        }
        return result(0, "修改成功");
    }

    private static JsonObject result(int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        return result;
    }

    /** Dotted version numbers compared part by part; letters such as a leading "V" are left out. */
    private static boolean newer(String offered, String installed) {
        String[] a = offered.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = installed.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }
}
