/*
 * Stand-in for the app's REST API server (the endpoints of MammutService, served under /api/v1),
 * which cannot be had here. A small HTTP/1.1 server on 127.0.0.1, on plain sockets because the app
 * checks custom reason phrases (JOB_CLOSED_WITH_SUCCESS, ...) that the JDK's HttpServer cannot send.
 * It signs users in and issues tokens, serves each user's open jobs and the reference lists, and
 * takes closed and cancelled jobs and photos. Users, jobs and lists come from api-data.json beside
 * this file; state lives in memory. Start it as the README says; the app reaches it when its API
 * setting is http://127.0.0.1:<port>/api/v1.
 */
package pt.isa.mammut.stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    public static final String DEFAULT_DATA = "stubs/pt/isa/mammut/stubs/api/api-data.json";
    private static final String PREFIX = "/api/v1";
    /** Server-side keys of a job that are not part of the job the app reads. */
    private static final String[] JOB_STATE_KEYS = {"assignee", "state", "closedBy", "close", "cancel"};

    private final JsonObject data;
    private final long tokenLifetimeMillis;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> clients = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> jobs = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<Integer, JsonArray> photos = new HashMap<>();
    private final Set<Socket> connections = new HashSet<>();
    private ServerSocket serverSocket;
    private boolean verbose;

    private static class Token {
        final String username;
        long expiresAt;

        Token(String username, long expiresAt) {
            this.username = username;
            this.expiresAt = expiresAt;
        }
    }

    private static class Reply {
        final int status;
        final String reason;
        final String json;

        Reply(int status, String reason, String json) {
            this.status = status;
            this.reason = reason;
            this.json = json;
        }
    }

    public ApiServer(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        tokenLifetimeMillis = data.get("tokenLifetimeSeconds").getAsLong() * 1000L;
        for (JsonElement e : data.getAsJsonArray("users")) {
            users.put(e.getAsJsonObject().get("username").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("clients")) {
            clients.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("jobs")) {
            JsonObject job = e.getAsJsonObject();
            JsonObject local = job.getAsJsonObject("local");
            if (local == null || !local.has("clientId") || !clients.containsKey(local.get("clientId").getAsString())) {
                throw new IllegalArgumentException("job " + job.get("id") + ": its site has no known client");
            }
            jobs.put(job.get("id").getAsInt(), job);
        }
    }

    /** Listens on 127.0.0.1 at the given port (0 = any free one) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "api-stand-in-connection");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "api-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        synchronized (connections) {
            serverSocket.close();
            for (Socket s : connections) {
                s.close();
            }
        }
    }

    /** A copy of the job as the server holds it, with its state, closer and close/cancel payload. */
    public synchronized JsonObject job(int id) {
        JsonObject job = jobs.get(id);
        return job == null ? null : job.deepCopy();
    }

    /** The photos the server holds for a job, as GET .../photos lists them. */
    public synchronized JsonArray photos(int jobId) {
        JsonArray list = photos.get(jobId);
        return list == null ? new JsonArray() : list.deepCopy();
    }

    /** Lets every issued token run out now, as its lifetime would. */
    public synchronized void expireTokens() {
        for (Token t : tokens.values()) {
            t.expiresAt = 0;
        }
    }

    /** Changes a user's password, as the server's administrator would. */
    public synchronized void setPassword(String username, String password) {
        users.get(username).addProperty("password", password);
    }

    private void serve(Socket socket) {
        boolean stopped;
        synchronized (connections) {
            // A connection accepted just before stop() is closed unserved, as stop() closes the others.
            stopped = serverSocket.isClosed();
            if (!stopped) {
                connections.add(socket);
            }
        }
        try (Socket s = socket) {
            if (stopped) {
                return;
            }
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String requestLine;
            while ((requestLine = readLine(in)) != null && !requestLine.isEmpty()) {
                String[] request = requestLine.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
                byte[] body = readBody(in, headers);
                Reply reply;
                try {
                    reply = handle(request[0], request[1], headers, body);
                } catch (RuntimeException e) {
                    reply = error(400, "Bad Request", "BAD_REQUEST");
                }
                byte[] json = reply.json.getBytes(StandardCharsets.UTF_8);
                String head = "HTTP/1.1 " + reply.status + " " + reply.reason + "\r\n"
                        + "Content-Type: application/json; charset=utf-8\r\n"
                        + "Content-Length: " + json.length + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(json);
                out.flush();
                if (verbose) {
                    System.out.println(request[0] + " " + request[1] + " -> " + reply.status + " " + reply.reason);
                }
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    break;
                }
            }
        } catch (IOException e) {
            // connection ended
        } finally {
            synchronized (connections) {
                connections.remove(socket);
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                body.write(readFully(in, size));
                readLine(in);
            }
            for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) {
                // trailers are not used
            }
        } else if (headers.containsKey("content-length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] bytes = new byte[size];
        for (int read = 0; read < size; ) {
            int n = in.read(bytes, read, size - read);
            if (n == -1) {
                throw new IOException("body cut short");
            }
            read += n;
        }
        return bytes;
    }

    private Reply handle(String method, String target, Map<String, String> headers, byte[] body) throws IOException {
        String path = target;
        Map<String, String> query = new HashMap<>();
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        if (path.startsWith(PREFIX)) {
            path = path.substring(PREFIX.length());
        }
        String route = method + " " + path;
        synchronized (this) {
            if (route.equals("POST /sessions")) {
                return session(body);
            }
            String user = authorize(headers.get("authorization"));
            if (user == null) {
                return error(401, "Unauthorized", "UNAUTHORIZED");
            }
            return route(route, query, user, headers, body);
        }
    }

    private Reply route(String route, Map<String, String> query, String user, Map<String, String> headers, byte[] body) {
        Matcher m;
        if (route.equals("GET /users/me")) {
            JsonObject me = users.get(user).deepCopy();
            me.remove("password");
            return ok(me);
        } else if (route.equals("GET /operations/jobs")) {
            JsonArray list = new JsonArray();
            for (JsonObject job : jobs.values()) {
                if (user.equals(job.get("assignee").getAsString()) && "OPEN".equals(job.get("state").getAsString())) {
                    list.add(forApp(job));
                }
            }
            return ok(list);
        } else if (route.equals("GET /operations/jobs/types")) {
            return ok(data.get("jobTypes"));
        } else if (route.equals("GET /operations/jobs/malfunctions")) {
            boolean onlyActive = "true".equalsIgnoreCase(query.get("active"));
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("malfunctions")) {
                if (!onlyActive || e.getAsJsonObject().get("active").getAsBoolean()) {
                    list.add(e);
                }
            }
            return ok(list);
        } else if ((m = match("GET /operations/jobs/(\\d+)", route)) != null) {
            JsonObject job = usersJob(m, user);
            return job == null ? jobNotFound() : ok(forApp(job));
        } else if ((m = match("PUT /operations/jobs/(\\d+)/close", route)) != null) {
            return finish(jobs.get(Integer.parseInt(m.group(1))), user, body, "CLOSED");
        } else if ((m = match("PUT /operations/jobs/(\\d+)/cancel", route)) != null) {
            return finish(jobs.get(Integer.parseInt(m.group(1))), user, body, "CANCELED");
        } else if ((m = match("POST /operations/jobs/(\\d+)/photo", route)) != null) {
            return photo(usersJob(m, user), headers.get("content-type"), body);
        } else if ((m = match("GET /operations/jobs/(\\d+)/photos", route)) != null) {
            return usersJob(m, user) == null ? jobNotFound() : ok(photos(Integer.parseInt(m.group(1))));
        } else if (route.equals("GET /operations/materials")) {
            return ok(materials(query.get("isActive"), query.get("Types"), null));
        } else if (route.equals("GET /operations/materials/types")) {
            return ok(data.get("materialTypes"));
        } else if (route.equals("GET /operations/clients")) {
            return ok(new Gson().toJsonTree(clients.values()));
        } else if ((m = match("GET /operations/clients/([^/]+)/materials", route)) != null) {
            JsonArray ids = data.getAsJsonObject("clientMaterials").getAsJsonArray(m.group(1));
            return clients.containsKey(m.group(1)) ? ok(materials(null, null, ids == null ? new JsonArray() : ids))
                    : error(404, "Not Found", "CLIENT_NOT_FOUND");
        } else if ((m = match("GET /clients/([^/]+)", route)) != null) {
            JsonObject client = clients.get(m.group(1));
            return client == null ? error(404, "Not Found", "CLIENT_NOT_FOUND") : ok(client);
        } else if (route.equals("GET /units/types")) {
            return ok(data.get("unitTypes"));
        } else if (route.equals("GET /sensortypes")) {
            return ok(data.get("sensorTypes"));
        } else if (route.equals("GET /tanktypes")) {
            return ok(data.get("tankTypes"));
        } else if (route.equals("GET /devices/types")) {
            return ok(data.get("deviceTypes"));
        }
        return error(404, "Not Found", "NOT_FOUND");
    }

    private Reply session(byte[] body) {
        JsonObject login = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject user = login.has("login") ? users.get(login.get("login").getAsString()) : null;
        if (user == null || !login.has("password")
                || !user.get("password").getAsString().equals(login.get("password").getAsString())) {
            return error(401, "Unauthorized", "INVALID_CREDENTIALS");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(user.get("username").getAsString(), System.currentTimeMillis() + tokenLifetimeMillis));
        JsonObject session = new JsonObject();
        session.addProperty("token", token);
        session.addProperty("expiry", tokenLifetimeMillis);
        return ok(session);
    }

    /** The user a token belongs to, or null when it is unknown or has run out. */
    private String authorize(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.expiresAt <= System.currentTimeMillis()) {
            tokens.remove(token);
            return null;
        }
        return t.username;
    }

    private JsonObject usersJob(Matcher m, String user) {
        JsonObject job = jobs.get(Integer.parseInt(m.group(1)));
        return job != null && user.equals(job.get("assignee").getAsString()) ? job : null;
    }

    /**
     * Closes or cancels a job; a job already closed or cancelled, or one that is someone else's,
     * answers 410 telling by whom.
     */
    private Reply finish(JsonObject job, String user, byte[] body, String newState) {
        if (job == null) {
            return jobNotFound();
        }
        JsonObject payload = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String state = job.get("state").getAsString();
        boolean byUser = job.has("closedBy") && user.equals(job.get("closedBy").getAsString());
        boolean canceled = newState.equals("CANCELED");
        if (canceled && state.equals("CANCELED") && byUser) {
            return new Reply(200, "JOB_CANCELED_WITH_SUCCESS", "{}");
        }
        if (!state.equals("OPEN") || !user.equals(job.get("assignee").getAsString())) {
            return error(410, "Gone", state.equals("CLOSED") && byUser ? "JOB_CLOSED_BY_USER" : "JOB_CLOSED_BY_OTHER_USER");
        }
        job.addProperty("state", newState);
        job.addProperty("closedBy", user);
        job.add(canceled ? "cancel" : "close", payload);
        return new Reply(200, canceled ? "JOB_CANCELED_WITH_SUCCESS" : "JOB_CLOSED_WITH_SUCCESS", "{}");
    }

    /** Stores the multipart part MammutPhoto under the job. */
    private Reply photo(JsonObject job, String contentType, byte[] body) {
        if (job == null) {
            return jobNotFound();
        }
        Matcher b = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (b == null || !b.find()) {
            return error(400, "Bad Request", "NO_PHOTO");
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String partHeaders = part.substring(0, split);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(partHeaders);
            if (name.find() && name.group(1).equals("MammutPhoto")) {
                String content = part.substring(split + 4, part.length() - 2);
                JsonObject photo = new JsonObject();
                photo.addProperty("name", "MammutPhoto");
                photo.addProperty("filename", name.group(3));
                photo.addProperty("size", content.getBytes(StandardCharsets.ISO_8859_1).length);
                int jobId = job.get("id").getAsInt();
                if (!photos.containsKey(jobId)) {
                    photos.put(jobId, new JsonArray());
                }
                photos.get(jobId).add(photo);
                return new Reply(200, "PHOTO_UPLOADED_WITH_SUCCESS", "{}");
            }
        }
        return error(400, "Bad Request", "NO_PHOTO");
    }

    /** Materials, filtered by active flag, by types ("[1, 2]") and by ids when given. */
    private JsonArray materials(String isActive, String types, JsonArray ids) {
        List<Integer> typeList = null;
        if (types != null) {
            typeList = new ArrayList<>();
            for (String t : types.replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!t.isEmpty()) {
                    typeList.add(Integer.parseInt(t));
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("materials")) {
            JsonObject material = e.getAsJsonObject();
            if ((isActive == null || Boolean.parseBoolean(isActive) == material.get("active").getAsBoolean())
                    && (typeList == null || typeList.contains(material.get("type").getAsInt()))
                    && (ids == null || ids.contains(material.get("id")))) {
                list.add(material);
            }
        }
        return list;
    }

    /** The job as the app reads it: no server-side state, and its site's client written out. */
    private JsonObject forApp(JsonObject job) {
        JsonObject copy = job.deepCopy();
        for (String key : JOB_STATE_KEYS) {
            copy.remove(key);
        }
        JsonObject local = copy.getAsJsonObject("local");
        local.add("client", clients.get(local.remove("clientId").getAsString()).deepCopy());
        return copy;
    }

    private static Matcher match(String pattern, String route) {
        Matcher m = Pattern.compile(pattern).matcher(route);
        return m.matches() ? m : null;
    }

    private static Reply ok(JsonElement json) {
        return new Reply(200, "OK", json.toString());
    }

    private static Reply jobNotFound() {
        return error(404, "Not Found", "JOB_NOT_FOUND");
    }

    private static Reply error(int status, String reason, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("code", String.valueOf(status));
        return new Reply(status, reason, error.toString());
    }

    /** Arguments: PORT [DATA_FILE]. */
    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 1 ? args[1] : DEFAULT_DATA);
        server.verbose = true;
        int port = server.start(Integer.parseInt(args[0]));
        System.out.println("API stand-in listening on http://127.0.0.1:" + port + PREFIX);
        Thread.currentThread().join();
    }
}
