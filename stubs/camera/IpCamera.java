// Stand-in for the IP camera on the video car (a device): on 127.0.0.1 it answers the command protocol
// that app.net.command.SocketClient speaks (HTTP-framed requests whose Data_Param header names the
// operation, session and sequence; XML answers), serves the live and talk URLs it hands out, and takes
// the car's direction commands (JSON POSTs). One user from its settings; a wrong name or password is
// refused with 401, and so is any command outside the session that login opened.
package camera;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class IpCamera implements Closeable {
    private final String user;
    private final String password;
    /** What reached the camera, one line each: "cuLogin admin 200", "direction 2", "open /live/1", ... */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final List<Closeable> resources = new CopyOnWriteArrayList<>();
    /** Stream paths by the token that opens them. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private ServerSocket server;
    private int port;
    private int logins;
    private int streams;
    private volatile long session;

    public IpCamera(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** Listens on 127.0.0.1 (0: any free port) and returns the port. */
    public int listen(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        resources.add(server);
        this.port = server.getLocalPort();
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    resources.add(socket);
                    Thread connection = new Thread(() -> serve(socket), "camera connection");
                    connection.setDaemon(true);
                    connection.start();
                }
            } catch (IOException e) {
                // closed
            }
        }, "camera");
        thread.setDaemon(true);
        thread.start();
        return this.port;
    }

    /** The next thing that reached the camera, or null after the timeout. */
    public String next(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                Map<String, String> headers = new HashMap<>();
                for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                    int colon = header.indexOf(':');
                    headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String target = line.split(" ")[1];
                if (headers.containsKey("data_param")) {
                    command(out, fields(headers.get("data_param")), new String(body, StandardCharsets.UTF_8));
                } else if (line.startsWith("GET ")) {
                    stream(out, in, target);
                    return;
                } else {
                    JSONObject command = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                    received.add("direction " + command.getIntValue("operation"));
                    answer(out, "200 OK", null, "");
                }
            }
        } catch (IOException | RuntimeException e) {
            // connection closed or not this camera's protocol
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private synchronized void command(OutputStream out, Map<String, String> param, String body) throws IOException {
        String operation = param.get("operation");
        String xml = "";
        int status = 200;
        if (operation.equals("cuLogin")) {
            Map<String, String> login = fields(body);
            if (user.equals(login.get("username")) && password.equals(login.get("password"))) {
                logins++;
                session = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
                xml = String.format("<Login id=\"%d\" expires=\"3600\" sessionkey=\"k%d\" time=\"%d\" version=\"1.0.0.0\"/>",
                        logins, session, System.currentTimeMillis() / 1000);
            } else {
                status = 401;
            }
            operation += " " + login.get("username");
        } else if (session == 0 || !String.valueOf(session).equals(param.get("session"))) {
            status = 401;
        } else if (operation.equals("cuRequestVideo")) {
            xml = mediaAnswer("Video", "live", "");
        } else if (operation.equals("cuStartTalk")) {
            xml = mediaAnswer("Talk", "talk", " autiotype=\"1\" audiobit=\"16\" auSampleRate=\"8000\" streamtype=\"0\"");
        } else if (operation.equals("cuLogout")) {
            session = 0;
            tokens.clear();
        } else if (!operation.equals("cuStopVideo") && !operation.equals("cuStopTalk")
                && !operation.equals("cuHeartbeat")) {
            status = 400;
        }
        received.add(operation + " " + status);
        String reply = "version=1.0.0.0&operation=" + param.get("operation") + "&session=" + session
                + "&sequence=" + param.get("sequence") + "&unit=OP_DEVICE&id=" + param.get("id") + "&deviceId=0&";
        answer(out, status == 200 ? "200 OK" : status == 401 ? "401 Unauthorized" : "400 Bad Request", reply, xml);
    }

    /** A new stream of the given kind: its number, token and URL. */
    private String mediaAnswer(String element, String kind, String audio) {
        streams++;
        int token = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
        String path = "/" + kind + "/" + streams;
        tokens.put(String.valueOf(token), path);
        return String.format("<%s ip=\"127.0.0.1\" port=\"%d\" session=\"%d\" token=\"%d\" url=\"http://127.0.0.1:%d%s\"%s/>",
                element, port, streams, token, port, path, audio);
    }

    /** A live or talk URL: open while the token is valid, held until the player lets go. */
    private void stream(OutputStream out, InputStream in, String target) throws IOException {
        int query = target.indexOf("?token=");
        String path = query < 0 ? null : tokens.get(target.substring(query + 7));
        if (path == null || !target.startsWith(path + "?")) {
            answer(out, "403 Forbidden", null, "");
            return;
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        received.add("open " + path);
        while (in.read() != -1) {
            // the player sends nothing more; it closes to stop
        }
        received.add("close " + path);
    }

    private static void answer(OutputStream out, String status, String dataParam, String body) throws IOException {
        byte[] content = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + "\r\nContent-Length: " + content.length + "\r\nContent-Type: text/xml\r\n"
                + (dataParam == null ? "" : "Data_Param: " + dataParam + "\r\n") + "\r\n";
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(head.getBytes(StandardCharsets.UTF_8));
        message.write(content);
        out.write(message.toByteArray());
        out.flush();
    }

    /** "a=1&b=2" as a map. */
    private static Map<String, String> fields(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return fields;
    }

    /** A line up to CR LF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                byte[] bytes = line.toByteArray();
                int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, length, StandardCharsets.UTF_8);
            }
            line.write(b);
        }
        return null;
    }

    @Override
    public void close() {
        for (Closeable resource : resources) {
            try {
                resource.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
