// Stand-in for the app's REST backend (remote/ConnectionService), its S3 bucket and its payment page:
// a small HTTP/1.1 server on 127.0.0.1 that answers from the in-memory Store.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The JDK's HttpServer refuses request lines that the app sends as they are (a raw "|" in the
 * evaluation search, raw spaces in typed search terms), so the request line is read here.
 */
public class BackendStandIn {

    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Store store;
    private final Rest rest;

    private BackendStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        store = Store.load(System.getProperty("backend.data", "stubs/backend/data.json"));
        rest = new Rest(this);
        pool.execute(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        try {
                            pool.execute(new Runnable() {
                                public void run() {
                                    serve(socket);
                                }
                            });
                        } catch (RejectedExecutionException stopping) {
                            serve(socket);
                        }
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
    }

    public static BackendStandIn start(int port) {
        try {
            return new BackendStandIn(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        // requests already taken are answered, so no client is left waiting for its timeout
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseUrl());
    }

    /** One request of a connection, then the connection is closed. */
    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String line = readLine(in);
            if (line == null || line.trim().isEmpty()) return;
            Req req = new Req();
            int first = line.indexOf(' '), last = line.lastIndexOf(' ');
            req.method = line.substring(0, first).toUpperCase(Locale.ROOT);
            String target = last > first && line.substring(last + 1).startsWith("HTTP/") ? line.substring(first + 1, last) : line.substring(first + 1);
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) req.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            req.host = req.header("Host");
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                req.host = slash < 0 ? target.substring(target.indexOf("//") + 2) : target.substring(target.indexOf("//") + 2, slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            req.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
            req.parseQuery(q < 0 ? "" : target.substring(q + 1));
            if ("100-continue".equalsIgnoreCase(req.header("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            req.body = readBody(in, req);
            Res res;
            try {
                res = route(req);
            } catch (RuntimeException e) {
                e.printStackTrace();
                res = Res.json(500, Store.obj("error", "true", "message", String.valueOf(e)));
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + res.status + " " + reason(res.status) + "\r\n");
            head.append("Content-Type: ").append(res.type).append("\r\nContent-Length: ").append(res.body.length).append("\r\nConnection: close\r\n");
            for (Map.Entry<String, String> h : res.headers.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!"HEAD".equals(req.method)) out.write(res.body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private Res route(Req req) {
        if (req.path.startsWith("/rest/")) {
            req.seg = segments(req.path.substring(6));
            synchronized (store) {
                return rest.handle(req);
            }
        }
        List<String> seg = segments(req.path.substring(1));
        String host = req.host == null ? "" : req.host.replaceAll(":\\d+$", "");
        if (host.endsWith(".s3.amazonaws.com")) {
            seg.add(0, host.substring(0, host.indexOf(".s3.")));
        }
        synchronized (store) {
            if (seg.size() > 1 && seg.get(0).equals("imagecache")) return image(join(seg.subList(2, seg.size())));
            if (seg.size() == 2 && seg.get(0).equals("payment")) return rest.paymentPage(req, seg.get(1));
            if (seg.size() == 2 && seg.get(0).equals("noticias")) return rest.newsPage(seg.get(1));
            if (seg.size() > 1 && req.method.equals("PUT")) {
                byte[] md5 = digest(req.body);
                // The key drops the bucket segment, so the same key under two buckets is one
                // object here, unlike S3, where each bucket keeps its own keys.
                store.objects.put(join(seg.subList(1, seg.size())), req.body);
                Res res = new Res(200, "application/xml", new byte[0]);
                res.headers.put("ETag", "\"" + hex(md5) + "\"");
                return res;
            }
            if (seg.size() > 1 && (req.method.equals("GET") || req.method.equals("HEAD"))) {
                byte[] bytes = store.objects.get(join(seg.subList(1, seg.size())));
                if (bytes != null) {
                    Res res = new Res(200, contentType(req.path), bytes);
                    res.headers.put("ETag", "\"" + hex(digest(bytes)) + "\"");
                    return res;
                }
                // A missing image key answers 200 with a generated PNG here, where S3 answers 404
                // NoSuchKey for any missing key.
                if (isImage(req.path)) return image(join(seg.subList(1, seg.size())));
                // S3's NoSuchKey error also carries Message, Key and RequestId elements; this body
                // holds only the code.
                return new Res(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
            }
        }
        // A DELETE, or a GET on a bucket alone, ends here with a JSON 404, where S3 would delete
        // the object or list the bucket.
        return Res.json(404, Store.obj("error", "true", "message", "No route " + req.method + " " + req.path));
    }

    /** An uploaded object under that key (in any bucket), else a placeholder PNG coloured from the name. */
    private Res image(String key) {
        byte[] bytes = store.objects.get(key);
        if (bytes != null) return new Res(200, contentType(key), bytes);
        return new Res(200, "image/png", Store.placeholderPng(key));
    }

    private static boolean isImage(String name) {
        return name.toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|gif|webp)$");
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    private static List<String> segments(String path) {
        List<String> seg = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) seg.add(Req.decode(s));
        return seg;
    }

    private static String join(List<String> seg) {
        StringBuilder sb = new StringBuilder();
        for (String s : seg) sb.append(sb.length() > 0 ? "/" : "").append(s);
        return sb.toString();
    }

    private static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 422: return "Unprocessable Entity";
            default: return "Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.write(c);
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Content-Length or chunked bodies; an S3 "aws-chunked" payload is unwrapped to its data. */
    private static byte[] readBody(InputStream in, Req req) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(req.header("Transfer-Encoding"))) {
            readChunks(in, body);
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                // trailers
            }
        } else if (req.header("Content-Length") != null) {
            long left = Long.parseLong(req.header("Content-Length"));
            byte[] buf = new byte[8192];
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                body.write(buf, 0, n);
                left -= n;
            }
        }
        byte[] bytes = body.toByteArray();
        String encoding = req.header("Content-Encoding"), sha = req.header("x-amz-content-sha256");
        if ((encoding != null && encoding.contains("aws-chunked")) || (sha != null && sha.startsWith("STREAMING-"))) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // Chunk signatures after ";" are dropped unchecked by readChunks, unlike S3, which
            // verifies each chunk's signature.
            readChunks(new java.io.ByteArrayInputStream(bytes), data);
            bytes = data.toByteArray();
        }
        return bytes;
    }

    private static void readChunks(InputStream in, ByteArrayOutputStream out) throws IOException {
        for (String size = readLine(in); size != null; size = readLine(in)) {
            int n = Integer.parseInt(size.split(";")[0].trim(), 16);
            if (n == 0) return;
            byte[] chunk = new byte[n];
            int read = 0;
            while (read < n) {
                int r = in.read(chunk, read, n - read);
                if (r < 0) throw new IOException("truncated chunk");
                read += r;
            }
            out.write(chunk);
            readLine(in);
        }
    }

    /** A parsed request: path segments after "/rest/", raw query pairs decoded, headers by any case. */
    static class Req {
        String method, path, host;
        List<String> seg = new ArrayList<>();
        final List<String[]> query = new ArrayList<>();
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];
        final List<String> args = new ArrayList<>();

        String header(String name) {
            return headers.get(name);
        }

        void parseQuery(String raw) {
            for (String part : raw.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                query.add(new String[]{decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1))});
            }
        }

        String param(String name) {
            for (String[] p : query) if (p[0].equals(name)) return p[1];
            return null;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; an empty or unreadable body gives an empty object. */
        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(text());
                return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        boolean jsonOk() {
            try {
                JsonElement e = new JsonParser().parse(text());
                return e != null && e.isJsonObject();
            } catch (RuntimeException e) {
                return false;
            }
        }

        /** Decodes %XX escapes and leaves anything else, a lone "%" or "+" included, as it is. */
        static String decode(String s) {
            if (s.indexOf('%') < 0) return s;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < b.length; i++) {
                if (b[i] == '%' && i + 2 < b.length && isHex(b[i + 1]) && isHex(b[i + 2])) {
                    out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.US_ASCII), 16));
                    i += 2;
                } else {
                    out.write(b[i]);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        private static boolean isHex(byte c) {
            return Character.digit(c, 16) >= 0;
        }
    }

    static class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(int status, JsonElement body) {
            return new Res(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Res html(String html) {
            return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    static List<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
