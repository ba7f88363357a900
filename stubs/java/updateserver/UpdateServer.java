package updateserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's app update server: a small HTTP server on 127.0.0.1 that answers
 * GET .../apps/{app}/versions/newest with the newest entry of a versions file, as
 * {"status":1,"data":{...}}. The versions file is a JSON array of objects with versionName,
 * detailEN, detailZH and detailZHTW (plus any other field to pass on); it is read on each request.
 * UpdateService is pointed at it through the system property "lercenker.update.url".
 */
public class UpdateServer {

    private static final Pattern NEWEST = Pattern.compile("^/app_base/api/v1/platforms/[^/]+/apps/([^/]+)/versions/newest$");

    private final File versionsFile;
    private ServerSocket serverSocket;

    public UpdateServer(File versionsFile) {
        this.versionsFile = versionsFile;
    }

    /**
     * Listens on a free port of 127.0.0.1 and serves requests on a background thread.
     */
    public void start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "update-server");
        thread.setDaemon(true);
        thread.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                handle(socket);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = reader.readLine();
        String line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            // headers are not used
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        Matcher matcher = parts.length >= 2 ? NEWEST.matcher(parts[1]) : null;
        if (!"GET".equals(parts.length > 0 ? parts[0] : null) || matcher == null || !matcher.matches()) {
            respond(socket, "404 Not Found", "{\"status\":0}");
            return;
        }
        JsonObject newest = newestVersion();
        JsonObject reply = new JsonObject();
        if (newest == null) {
            reply.addProperty("status", 0);
        } else {
            newest.addProperty("appName", matcher.group(1));
            reply.addProperty("status", 1);
            reply.add("data", newest);
        }
        respond(socket, "200 OK", reply.toString());
    }

    private JsonObject newestVersion() throws IOException {
        if (!versionsFile.isFile()) {
            return null;
        }
        JsonArray versions = JsonParser.parseString(new String(Files.readAllBytes(versionsFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
        JsonObject newest = null;
        for (JsonElement element : versions) {
            JsonObject version = element.getAsJsonObject();
            if (newest == null || compare(version.get("versionName").getAsString(),
                    newest.get("versionName").getAsString()) > 0) {
                newest = version;
            }
        }
        return newest;
    }

    /**
     * Compares dotted version numbers part by part ("1.0.10" is newer than "1.0.9").
     */
    private static int compare(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static void respond(Socket socket, String status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}
