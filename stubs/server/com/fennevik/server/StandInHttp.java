// Stand-in for the backend server's HTTP front: reads one HTTP/1.1 request per connection on 127.0.0.1 and writes the
// reply the stand-in server computes. It reads the socket itself because the JDK's com.sun.net.httpserver cannot route
// a request line such as "GET //property?eid=E1" (it takes "//property" for a host name), and the app sends that.
package com.fennevik.server;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInHttp {

    interface Handler {
        Reply handle(Request request);
    }

    private final ServerSocket socket;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    StandInHttp(int port, final Handler handler) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    try {
                        executor.execute(() -> serve(client, handler));
                    } catch (RejectedExecutionException e) {
                        // stop() came between accept and serve: close, so the client is not left waiting
                        client.close();
                    }
                } catch (IOException e) {
                    // the socket was closed by stop()
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        executor.shutdownNow();
    }

    private static void serve(Socket client, Handler handler) {
        try (Socket c = client; OutputStream out = c.getOutputStream()) {
            Reply reply;
            try {
                reply = handler.handle(new Request(new DataInputStream(new BufferedInputStream(c.getInputStream()))));
            } catch (IOException | RuntimeException e) {
                reply = Reply.text(400, "Bad request: " + e);
            }
            out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type
                    + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(reply.body);
        } catch (IOException e) {
            // the client went away
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String page) {
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The path (percent-decoded, repeated slashes collapsed), the query and form parameters, a JSON body (single quotes
     * allowed) and the files of a multipart body.
     */
    static final class Request {
        final String path, host;
        final Map<String, String> headers = new HashMap<>(), params = new HashMap<>();
        final List<String> fileNames = new ArrayList<>();
        final List<byte[]> files = new ArrayList<>();
        JsonObject json;

        Request(DataInputStream in) throws IOException {
            String[] target = line(in).split(" ")[1].split("\\?", 2);
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.US), header.substring(colon + 1).trim());
            }
            path = decode(target[0].replace("+", "%2B")).replaceAll("/{2,}", "/");
            host = headers.get("host");
            readForm(target.length > 1 ? target[1] : null);
            byte[] body = new byte[Integer.parseInt(headers.containsKey("content-length") ? headers.get("content-length") : "0")];
            in.readFully(body);
            String type = String.valueOf(headers.get("content-type"));
            if (type.startsWith("multipart/form-data")) {
                readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    json = StandInServer.parse(text);
                } else {
                    readForm(text);
                }
            }
        }

        String param(String key) {
            return params.get(key);
        }

        int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** The address the client used, for URLs the app fetches next. */
        String root() {
            return "http://" + host;
        }

        private void readForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        // Each part is headers, a blank line, the content and CRLF. ISO-8859-1 keeps every byte as one char.
        private void readMultipart(byte[] body, String boundary) {
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("[ ;]name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (name.find() && file.find()) {
                    fileNames.add(file.group(1));
                    files.add(content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
        }

        /** A line of the request head without its line end. */
        private static String line(DataInputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != '\n'; b = in.read()) {
                if (b < 0) {
                    throw new IOException("connection closed");
                }
                line.write(b);
            }
            return new String(line.toByteArray(), StandardCharsets.UTF_8).replaceAll("\r$", "");
        }

        // A value that is not properly encoded (e.g. a raw "%" in a file name) is taken as it is.
        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                return text;
            }
        }
    }
}
