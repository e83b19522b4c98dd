// Stand-in for the app's backend (the Azure Mobile Services app the client talks to), which does
// not exist here. One file, run with the JDK alone:
//     java stubs/backend/BackendServer.java [port] [folder]
// (port 8089 by default, 0 picks a free one; folder defaults to stubs/backend under the current
// folder). It listens on localhost only and serves:
//   GET /tables/<table>  the rows of data/<table>.json (name matched ignoring case), with the
//                        OData query the client sends: $filter (eq ne gt ge lt le, and or not,
//                        parentheses, startswith(field,'text'), 'string' true false null and
//                        number literals; field names ignore case), $orderby, $skip and $top
//                        (50 by default, 1000 at most).
//   GET /media/<file>    the files of media/.
// Every "{base}" in the data files is answered as http://localhost:<port>/, so the rows' media
// URLs point at this server whatever its port.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class BackendServer {

    private static final int DEFAULT_PORT = 8089;
    private static final int DEFAULT_TOP = 50;
    private static final int MAX_TOP = 1000;

    private final Path dataDir;
    private final Path mediaDir;
    private String base;

    BackendServer(Path folder) {
        this.dataDir = folder.resolve("data");
        this.mediaDir = folder.resolve("media");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path folder = args.length > 1 ? Paths.get(args[1]) : defaultFolder();
        BackendServer backend = new BackendServer(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.base = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/tables/", backend::handleTable);
        server.createContext("/media/", backend::handleMedia);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Backend listening on " + backend.base + " serving " + folder.toAbsolutePath());
    }

    private static Path defaultFolder() {
        for (String candidate : new String[]{"stubs/backend", "backend", "."}) {
            Path path = Paths.get(candidate);
            if (Files.isDirectory(path.resolve("data"))) {
                return path;
            }
        }
        return Paths.get("stubs/backend");
    }

    // ----- requests -----

    private void handleTable(HttpExchange exchange) throws IOException {
        try {
            // Only reads are answered here. The Azure Mobile Services table API also takes POST,
            // PATCH and DELETE for inserts, updates and deletes, which this server rejects with
            // 405.
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "text/plain", "Only GET is served");
                return;
            }
            // A lookup by id such as /tables/circuit/<id> keeps the slash in the name, so no file
            // name matches it and the answer is 404, where the real service returns that one row.
            String name = exchange.getRequestURI().getPath().substring("/tables/".length());
            Path file = findIgnoringCase(dataDir, name + ".json");
            if (file == null) {
                send(exchange, 404, "text/plain", "No table " + name);
                return;
            }
            String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", base);
            Object json;
            try {
                json = new JsonReader(text).readDocument();
            } catch (RuntimeException e) {
                json = null;
            }
            if (!(json instanceof List)) {
                send(exchange, 500, "text/plain", file.getFileName() + " is not a JSON array");
                return;
            }
            Map<String, String> params = queryParameters(exchange.getRequestURI().getRawQuery());
            List<Map<String, Object>> rows = new ArrayList<>();
            Expr filter = params.containsKey("$filter") ? new FilterParser(params.get("$filter")).parse() : null;
            for (Object row : (List<?>) json) {
                @SuppressWarnings("unchecked")
                Map<String, Object> object = (Map<String, Object>) row;
                if (filter == null || Boolean.TRUE.equals(filter.eval(object))) {
                    rows.add(object);
                }
            }
            if (params.containsKey("$orderby")) {
                rows.sort(orderBy(params.get("$orderby")));
            }
            int skip = params.containsKey("$skip") ? Integer.parseInt(params.get("$skip").trim()) : 0;
            int top = params.containsKey("$top") ? Integer.parseInt(params.get("$top").trim()) : DEFAULT_TOP;
            top = Math.min(Math.max(top, 0), MAX_TOP);
            int from = Math.min(Math.max(skip, 0), rows.size());
            List<Map<String, Object>> page = rows.subList(from, Math.min(from + top, rows.size()));
            send(exchange, 200, "application/json; charset=utf-8", JsonWriter.write(page));
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain", "Bad query: " + e.getMessage());
        }
    }

    private void handleMedia(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            send(exchange, 405, "text/plain", "Only GET is served");
            return;
        }
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        Path file = name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") ? mediaDir.resolve(name) : null;
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "No media " + name);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", contentType(name));
        if (method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        log(exchange, 200);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        log(exchange, status);
    }

    private static void log(HttpExchange exchange, int status) {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static Path findIgnoringCase(Path folder, String name) throws IOException {
        if (!Files.isDirectory(folder)) {
            return null;
        }
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(p -> p.getFileName().toString().equalsIgnoreCase(name)).findFirst().orElse(null);
        }
    }

    private static Map<String, String> queryParameters(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    // ----- $orderby -----

    private static Comparator<Map<String, Object>> orderBy(String text) {
        Comparator<Map<String, Object>> result = null;
        for (String item : text.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (words[0].isEmpty() || words.length > 2
                    || (words.length == 2 && !words[1].equalsIgnoreCase("asc") && !words[1].equalsIgnoreCase("desc"))) {
                throw new IllegalArgumentException("$orderby " + text);
            }
            String field = words[0];
            Comparator<Map<String, Object>> one = (a, b) -> compareValues(lookup(a, field), lookup(b, field));
            if (words.length == 2 && words[1].equalsIgnoreCase("desc")) {
                one = one.reversed();
            }
            result = result == null ? one : result.thenComparing(one);
        }
        return result;
    }

    /** Orders null first, then by number, boolean or text. */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object lookup(Map<String, Object> row, String field) {
        if (row.containsKey(field)) {
            return row.get(field);
        }
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(field)) {
                return entry.getValue();
            }
        }
        return null;
    }

    // ----- $filter -----

    interface Expr {
        Object eval(Map<String, Object> row);
    }

    /** or := and ('or' and)* ; and := not ('and' not)* ; not := 'not' not | compare ;
     *  compare := primary (op primary)? ; primary := '(' or ')' | literal | startswith(...) | field */
    static class FilterParser {
        private final List<String> tokens = new ArrayList<>();
        private int next;

        FilterParser(String text) {
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '(' || c == ')' || c == ',') {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if (c == '\'') {
                    StringBuilder sb = new StringBuilder("'");
                    i++;
                    while (true) {
                        if (i >= text.length()) {
                            throw new IllegalArgumentException("unclosed string in " + text);
                        }
                        char s = text.charAt(i++);
                        if (s == '\'') {
                            if (i < text.length() && text.charAt(i) == '\'') {
                                sb.append('\'');
                                i++;
                            } else {
                                break;
                            }
                        } else {
                            sb.append(s);
                        }
                    }
                    tokens.add(sb.toString());
                } else if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
                    int start = i;
                    while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i))
                            || "_-.".indexOf(text.charAt(i)) >= 0)) {
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                } else {
                    throw new IllegalArgumentException("unexpected '" + c + "' in " + text);
                }
            }
        }

        Expr parse() {
            Expr expr = parseOr();
            if (next < tokens.size()) {
                throw new IllegalArgumentException("unexpected " + tokens.get(next));
            }
            return expr;
        }

        private String peek() {
            return next < tokens.size() ? tokens.get(next) : null;
        }

        private boolean word(String word) {
            String token = peek();
            if (token != null && token.equalsIgnoreCase(word)) {
                next++;
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!token.equals(peek())) {
                throw new IllegalArgumentException("expected " + token + " at " + peek());
            }
            next++;
        }

        private Expr parseOr() {
            Expr left = parseAnd();
            while (word("or")) {
                Expr a = left, b = parseAnd();
                left = row -> Boolean.TRUE.equals(a.eval(row)) || Boolean.TRUE.equals(b.eval(row));
            }
            return left;
        }

        private Expr parseAnd() {
            Expr left = parseNot();
            while (word("and")) {
                Expr a = left, b = parseNot();
                left = row -> Boolean.TRUE.equals(a.eval(row)) && Boolean.TRUE.equals(b.eval(row));
            }
            return left;
        }

        private Expr parseNot() {
            if (word("not")) {
                Expr inner = parseNot();
                return row -> !Boolean.TRUE.equals(inner.eval(row));
            }
            return parseCompare();
        }

        private Expr parseCompare() {
            Expr left = parsePrimary();
            String op = peek() == null ? null : peek().toLowerCase(Locale.ROOT);
            if (op == null || !Arrays.asList("eq", "ne", "gt", "ge", "lt", "le").contains(op)) {
                return left;
            }
            next++;
            Expr right = parsePrimary();
            switch (op) {
                case "eq": return row -> same(left.eval(row), right.eval(row));
                case "ne": return row -> !same(left.eval(row), right.eval(row));
                default: return row -> {
                    Object a = left.eval(row), b = right.eval(row);
                    if (a == null || b == null) {
                        return false;
                    }
                    int c = compareValues(a, b);
                    return op.equals("gt") ? c > 0 : op.equals("ge") ? c >= 0 : op.equals("lt") ? c < 0 : c <= 0;
                };
            }
        }

        private Expr parsePrimary() {
            String token = peek();
            if (token == null) {
                throw new IllegalArgumentException("filter ends too early");
            }
            next++;
            if (token.equals("(")) {
                Expr inner = parseOr();
                expect(")");
                return inner;
            }
            if (token.startsWith("'")) {
                String text = token.substring(1);
                return row -> text;
            }
            if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
                Boolean value = Boolean.valueOf(token.toLowerCase(Locale.ROOT));
                return row -> value;
            }
            if (token.equalsIgnoreCase("null")) {
                return row -> null;
            }
            if (token.matches("-?[0-9]+(\\.[0-9]+)?")) {
                Double value = Double.valueOf(token);
                return row -> value;
            }
            // Of the OData string functions only startswith is known. Others that OData defines,
            // such as endswith or substringof, are read as a field name followed by an unexpected
            // parenthesis and end in a 400 here.
            if (token.equalsIgnoreCase("startswith") && "(".equals(peek())) {
                next++;
                Expr text = parseOr();
                expect(",");
                Expr prefix = parseOr();
                expect(")");
                return row -> {
                    Object t = text.eval(row), p = prefix.eval(row);
                    return t != null && p != null && t.toString().startsWith(p.toString());
                };
            }
            if (token.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                return row -> lookup(row, token);
            }
            throw new IllegalArgumentException("unexpected " + token);
        }

        private static boolean same(Object a, Object b) {
            if (a == null || b == null) {
                return a == b;
            }
            if (a instanceof Number && b instanceof Number) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            if (a instanceof Boolean && b instanceof Number) {
                return (Boolean) a == (((Number) b).doubleValue() != 0);
            }
            if (a instanceof Number && b instanceof Boolean) {
                return same(b, a);
            }
            return a.toString().equals(b.toString());
        }
    }

    // ----- JSON -----

    /** Objects become LinkedHashMap, arrays List, numbers Long or Double. */
    static class JsonReader {
        private final String text;
        private int i;

        JsonReader(String text) {
            this.text = text;
        }

        Object readDocument() {
            Object value = readValue();
            skipSpace();
            if (i != text.length()) {
                throw new IllegalArgumentException("text after the JSON value at " + i);
            }
            return value;
        }

        private void skipSpace() {
            while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
        }

        private Object readValue() {
            skipSpace();
            if (i >= text.length()) {
                throw new IllegalArgumentException("JSON ends too early");
            }
            char c = text.charAt(i);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                i++;
                skipSpace();
                if (text.charAt(i) == '}') {
                    i++;
                    return object;
                }
                while (true) {
                    skipSpace();
                    String key = readString();
                    skipSpace();
                    expect(':');
                    object.put(key, readValue());
                    skipSpace();
                    if (text.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return object;
                    }
                }
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                i++;
                skipSpace();
                if (text.charAt(i) == ']') {
                    i++;
                    return array;
                }
                while (true) {
                    array.add(readValue());
                    skipSpace();
                    if (text.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return array;
                    }
                }
            }
            if (c == '"') {
                return readString();
            }
            if (text.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (text.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (text.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < text.length() && "+-0123456789.eE".indexOf(text.charAt(i)) >= 0) {
                i++;
            }
            String number = text.substring(start, i);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
            }
            return number.matches("-?[0-9]+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private void expect(char c) {
            if (i >= text.length() || text.charAt(i) != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + i);
            }
            i++;
        }

        private String readString() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = text.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = text.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(text.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }
    }

    static class JsonWriter {
        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value == null || value instanceof Boolean || value instanceof Number) {
                sb.append(value);
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(entry.getKey().toString(), sb);
                    sb.append(':');
                    write(entry.getValue(), sb);
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(item, sb);
                }
                sb.append(']');
            } else {
                sb.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            }
        }
    }
}
