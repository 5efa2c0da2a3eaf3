// Stand-in server (see StandInServer): the background service's polls and location upload.
package mango.standin;

import static mango.standin.StandInServer.error;
import static mango.standin.StandInServer.ok;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoSocket;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ServiceApi {
    /** The operation endpoint's key and IV of the mg-dvi header (AES/CBC, Base64). */
    private static final String DVI_KEY = "mangooperenc0016";
    private static final String DVI_IV = "mangooperviv0016";

    static void register(StandInServer s) {
        s.staff("POST", "operation/v2/record/operatorCapture", r -> capture(s, r));
        s.staff("GET", "operation/v1/operation/region", r -> {
            com.google.gson.JsonArray mine = new com.google.gson.JsonArray();
            DetainApi.regionsOf(s, r).forEach(mine::add);
            return ok(mine);
        });
        s.signedIn("GET", "client/v1/operation/polygon/prohibitedArea", r -> ok(s.list("prohibitedAreas")));
        s.context("/socket.io/", new SocketIo(s)::handle);
    }

    /** A position snapshot of the signed-in operator; the position travels in the mg-dvi header. */
    private static StandInServer.Response capture(StandInServer s, StandInServer.Request r) {
        String dvi = r.headers.getFirst("mg-dvi");
        JsonObject device;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DVI_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(DVI_IV.getBytes(StandardCharsets.UTF_8)));
            device = JsonParser.parseString(new String(c.doFinal(Base64.getMimeDecoder().decode(dvi)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return error(400, "mg-dvi invalid");
        }
        JsonObject snap = new JsonObject();
        snap.addProperty("operator", s.operator(r).get("_id").getAsString());
        for (String k : new String[]{"lat", "lng", "heading", "accuracy", "city"}) snap.add(k, device.get(k));
        snap.addProperty("createdAt", System.currentTimeMillis());
        s.list("operatorCaptures").add(snap);
        return ok();
    }

    /**
     * The socket.io endpoint (namespace /operation): each opCapture event is kept in the state's
     * "opCaptures" with the operator of the token the connection was opened with. Engine.IO
     * requests are handed to the socket.io server package through a small servlet adapter; a
     * connection without a valid token is refused with 401.
     */
    static class SocketIo {
        private final StandInServer s;
        private final EngineIoServer engine = new EngineIoServer();
        /** Operator id by Engine.IO connection id. */
        private final Map<String, String> operators = new ConcurrentHashMap<>();
        private final ThreadLocal<String> handshakeOperator = new ThreadLocal<>();
        private final ExecutorService polls = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "socket.io poll");
            t.setDaemon(true);
            return t;
        });

        SocketIo(StandInServer s) {
            this.s = s;
            SocketIoServer io = new SocketIoServer(engine);
            engine.on("connection", args -> operators.put(((EngineIoSocket) args[0]).getId(), handshakeOperator.get()));
            SocketIoNamespace nsp = io.namespace("/operation");
            nsp.on("connection", args -> {
                SocketIoSocket socket = (SocketIoSocket) args[0];
                String operator = operators.get(socket.getId().substring(socket.getId().indexOf('#') + 1));
                socket.on("opCapture", data -> record(operator, data));
            });
        }

        private void record(String operator, Object[] data) {
            JsonObject capture;
            try {
                capture = JsonParser.parseString(String.valueOf(data[0])).getAsJsonObject();
            } catch (Exception e) {
                return;
            }
            capture.addProperty("operator", operator);
            synchronized (s.state) {
                s.list("opCaptures").add(capture);
            }
        }

        void handle(HttpExchange ex) throws IOException {
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) query.put(kv.substring(0, i), java.net.URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            synchronized (s.requests) {
                s.requests.add(ex.getRequestMethod() + " socket.io/ " + (query.containsKey("sid") ? "" : "handshake ") + query.get("transport"));
            }
            if (!query.containsKey("sid")) {
                String operator = StandInServer.operatorOf("Bearer " + query.getOrDefault("token", ""));
                if (operator == null) {
                    send(ex, 401, "application/json", "{\"error\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                handshakeOperator.set(operator);
            }
            Exchange x = new Exchange(ex, raw);
            try {
                engine.handleRequest(x.request(), x.response());
            } finally {
                handshakeOperator.remove();
            }
            // A long poll waits for its answer on a thread of its own, not on one of the server's.
            polls.execute(() -> {
                try {
                    x.await();
                    send(ex, x.status, x.contentType, x.body());
                } catch (IOException e) {
                    ex.close();
                }
            });
        }

        private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** One HTTP exchange as the servlet request/response (and async long poll) Engine.IO uses. */
    private static class Exchange {
        final HttpExchange ex;
        final String query;
        final byte[] in;
        final Map<String, Object> attributes = new HashMap<>();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        final CountDownLatch done = new CountDownLatch(1);
        int status = 200;
        String contentType;
        volatile boolean async;
        long timeout = 30_000;
        AsyncListener listener;
        AsyncContext context;

        Exchange(HttpExchange ex, String query) throws IOException {
            this.ex = ex;
            this.query = query;
            this.in = ex.getRequestBody().readAllBytes();
        }

        HttpServletRequest request() {
            ByteArrayInputStream body = new ByteArrayInputStream(in);
            ServletInputStream stream = new ServletInputStream() {
                public int read() {
                    return body.read();
                }

                public boolean isFinished() {
                    return body.available() == 0;
                }

                public boolean isReady() {
                    return true;
                }

                // The read listener is dropped, so no onDataAvailable or onAllDataRead callback
                // ever arrives, unlike a servlet container, which calls them once a listener is
                // set; here the body was read in full in the constructor and is served
                // synchronously.
                public void setReadListener(ReadListener l) {
                }
            };
            return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "getMethod": return ex.getRequestMethod();
                    case "getQueryString": return query;
                    case "getHeader": return ex.getRequestHeaders().getFirst((String) a[0]);
                    case "getContentType": return ex.getRequestHeaders().getFirst("Content-Type");
                    case "getContentLength": return in.length;
                    case "getInputStream": return stream;
                    case "getAttribute": return attributes.get(a[0]);
                    case "setAttribute": attributes.put((String) a[0], a[1]); return null;
                    case "isAsyncSupported": return true;
                    case "isAsyncStarted": return async;
                    case "startAsync": async = true; return asyncContext();
                    case "getAsyncContext": return asyncContext();
                    // Every other HttpServletRequest method throws UnsupportedOperationException,
                    // unlike a servlet container, which implements the whole interface.
                    default: throw new UnsupportedOperationException(m.getName());
                }
            });
        }

        private AsyncContext asyncContext() {
            if (context == null) {
                context = (AsyncContext) Proxy.newProxyInstance(AsyncContext.class.getClassLoader(), new Class<?>[]{AsyncContext.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "addListener": listener = (AsyncListener) a[0]; return null;
                        case "setTimeout": timeout = (Long) a[0]; return null;
                        // complete only releases the thread waiting in await; the response is
                        // written afterwards by that thread, whereas a servlet container commits
                        // and closes the response on complete.
                        case "complete": async = false; done.countDown(); return null;
                        // Other AsyncContext methods, such as dispatch or getRequest, throw here,
                        // unlike a servlet container.
                        default: throw new UnsupportedOperationException(m.getName());
                    }
                });
            }
            return context;
        }

        HttpServletResponse response() {
            ServletOutputStream stream = new ServletOutputStream() {
                public void write(int b) {
                    out.write(b);
                }

                public boolean isReady() {
                    return true;
                }

                // The write listener is ignored and onWritePossible is never called, unlike a
                // servlet container; writes go straight into the memory buffer, so isReady is
                // always true.
                public void setWriteListener(WriteListener l) {
                }
            };
            return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[]{HttpServletResponse.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "setStatus": status = (Integer) a[0]; return null;
                    case "setContentType": contentType = (String) a[0]; return null;
                    case "addHeader": ex.getResponseHeaders().add((String) a[0], (String) a[1]); return null;
                    case "setCharacterEncoding":
                    // Both calls are ignored: the writer always encodes UTF-8, unlike a servlet
                    // container, where setCharacterEncoding before getWriter changes it, and the
                    // length sent comes from the buffered body.
                    case "setContentLength": return null;
                    case "getWriter": return writer;
                    case "getOutputStream": return stream;
                    // Any other HttpServletResponse method, such as setHeader, throws
                    // UnsupportedOperationException, unlike a servlet container.
                    default: throw new UnsupportedOperationException(m.getName());
                }
            });
        }

        /** Waits for a long poll to be answered; one left unanswered past its timeout gets the no-op Engine.IO sends then. */
        void await() throws IOException {
            if (!async) return;
            try {
                if (!done.await(timeout, TimeUnit.MILLISECONDS)) {
                    listener.onTimeout(new AsyncEvent(context));
                    done.await(timeout, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        byte[] body() {
            writer.flush();
            return out.toByteArray();
        }
    }
}
