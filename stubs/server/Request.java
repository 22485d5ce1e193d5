package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The fields of one POST: a form-encoded body, or a multipart body whose parts with a file name
 * are kept as files. Parts the server does not ask for are left alone.
 */
class Request {
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (type.startsWith("multipart/") && b >= 0) {
            String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
            r.readParts(new String(body, ISO_8859_1), boundary);
        } else {
            for (String pair : new String(body, UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                r.fields.put(URLDecoder.decode(name, UTF_8), URLDecoder.decode(value, UTF_8));
            }
        }
        return r;
    }

    private void readParts(String body, String boundary) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = NAME.matcher(head);
            if (!name.find()) continue;
            byte[] data = content.getBytes(ISO_8859_1);
            if (head.contains("filename=")) files.put(name.group(1), data);
            else fields.put(name.group(1), new String(data, UTF_8));
        }
    }

    /** The field's value, or an error answer when it is missing. */
    String get(String name) {
        String value = fields.get(name);
        if (value == null) throw new ApiError(2, "missing field " + name);
        return value;
    }

    /** The field's value, "" when it is missing. */
    String opt(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    byte[] file(String name) {
        byte[] data = files.get(name);
        if (data == null || data.length == 0) throw new ApiError(2, "missing file " + name);
        return data;
    }
}
