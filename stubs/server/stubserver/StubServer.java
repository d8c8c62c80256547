package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on the JDK's own
 * com.sun.net.httpserver, bound to 127.0.0.1, keeping all data in memory (nothing is written to
 * disk and everything is lost on stop).
 *
 * What it does: answers every API path the app calls (the Retrofit InteractorApiService paths,
 * the paths proposed for the V2 screens' ClassroomApi, the multipart attachment upload) with the
 * envelope {"result":0,"description":"ok","data":...}, doing the real work on shared state (see
 * Backend); serves the files it holds (task and uploaded attachments, avatars, cloud files) under
 * /files/... by absolute URL on the address it listens on; and answers the OCR screen's request
 * (POST / with a base64 image) by running Debian's tesseract on the image.
 *
 * What it doesn't: no sign-in (the caller is whoever the user_id parameter names; an unseen uid
 * is a new student), no api_sign check (the app's key is a placeholder), no teacher-side
 * API (returning and grading happen only in the seed data), no push, no persistence.
 */
public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private final boolean log;

    private StubServer(HttpServer http, boolean log) {
        this.http = http;
        this.log = log;
        this.backend = new Backend("http://127.0.0.1:" + http.getAddress().getPort());
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public static StubServer start(int port) {
        return start(port, false);
    }

    private static StubServer start(int port, boolean log) {
        try {
            StubServer s = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), log);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return backend.base;
    }

    /** Releases count more tasks to a classroom now (each member gets them to do), beyond the seed's. */
    public void releaseTasks(long classroomId, int count) {
        backend.release(classroomId, count);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, true);
        System.out.println("backend stand-in listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String method = ex.getRequestMethod();
            if (log) {
                System.out.println(method + " /" + path);
            }
            if (path.startsWith("files/") && !method.equals("POST")) {
                byte[] b = backend.files.get("/" + path);
                if (b == null) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, mime(path), method.equals("HEAD") ? new byte[0] : b);
                }
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Object answer;
            if (method.equals("POST") && (path.isEmpty() || path.equals("vis-api.fcgi") || path.equals("ocr"))) {
                answer = ocr(new String(body, StandardCharsets.ISO_8859_1));
            } else if (path.isEmpty()) {
                reply(ex, 200, "text/plain; charset=utf-8",
                        "Backend stand-in for the classroom app.\n".getBytes(StandardCharsets.UTF_8));
                return;
            } else {
                Req req = new Req();
                form(ex.getRequestURI().getRawQuery(), req.p);
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    form(new String(body, StandardCharsets.UTF_8), req.p);
                } else if (type.startsWith("multipart/")) {
                    Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                    if (m.find()) {
                        multipart(body, m.group(1), req);
                    }
                }
                answer = backend.call(path, req);
            }
            reply(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 200, "application/json; charset=utf-8",
                    Json.write(Backend.error(500, "server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "png", "gif", "bmp", "jpeg" -> "image/" + ext;
            case "jpg" -> "image/jpeg";
            case "wav", "amr" -> "audio/" + ext;
            case "mp3" -> "audio/mpeg";
            case "mp4" -> "video/mp4";
            case "txt" -> "text/plain; charset=utf-8";
            case "pdf" -> "application/pdf";
            default -> "application/octet-stream";
        };
    }

    /** Request parameters (query string, form or multipart fields) and uploaded file parts. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();
    }

    record Part(String name, String filename, byte[] data) {
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] b, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            int start = i + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(b, crlf2, start);
            int next = headEnd < 0 ? -1 : indexOf(b, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                req.files.add(new Part(name, filename.replaceAll(".*[/\\\\]", ""), data));
            } else if (name != null) {
                req.p.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
            }
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * The OCR service: body "k=v&...&image=<base64 JPEG>" (text/plain, image last and not
     * URL-encoded); answers {"errno":0,"ret":[{"word":line},...]} from tesseract's output.
     */
    private static Object ocr(String body) {
        int at = body.lastIndexOf("image=");
        if (at < 0) {
            return Json.obj("errno", 1, "msg", "no image");
        }
        String img = body.substring(at + 6).trim();
        img = img.contains("%") ? URLDecoder.decode(img, StandardCharsets.UTF_8) : img.replace(' ', '+');
        Path in = null;
        try {
            in = Files.createTempFile("ocr", ".img");
            Files.write(in, Base64.getMimeDecoder().decode(img));
            Process p = new ProcessBuilder("tesseract", in.toString(), "stdout", "-l", "eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] out = p.getInputStream().readAllBytes();
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                return Json.obj("errno", 2, "msg", "tesseract failed");
            }
            List<Object> ret = new ArrayList<>();
            for (String line : new String(out, StandardCharsets.UTF_8).split("\n")) {
                if (!line.trim().isEmpty()) {
                    ret.add(Json.obj("word", line.trim()));
                }
            }
            return Json.obj("errno", 0, "ret", ret);
        } catch (IOException | IllegalArgumentException | InterruptedException e) {
            return Json.obj("errno", 3, "msg", String.valueOf(e));
        } finally {
            if (in != null) {
                in.toFile().delete();
            }
        }
    }
}
