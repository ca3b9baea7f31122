/*
 * Stand-in for the portal server (https://portal.example/), which can't be had here. client() sends
 * every call to it; it serves stubs/portal/www and keeps the message board and uploads in memory.
 */
package portal;

import com.google.gson.Gson;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

import okhttp3.OkHttpClient;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalStub {
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<Integer, Map<String, String>> board = new TreeMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    private int nextId = 1;
    private int openApps;

    public PortalStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public OkHttpClient client() {
        int port = server.getAddress().getPort();
        return new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build())
                .build())).build();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), fields);
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] file = null;
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("name=\"(.*?)\"(; filename=\"(.*?)\")?.*?\r\n\r\n(.*?)\r\n--"
                    + Pattern.quote(type.substring(type.indexOf("boundary=") + 9)), Pattern.DOTALL).matcher(body);
            while (m.find()) {
                fields.put(m.group(1), m.group(3) != null ? m.group(3) : new String(m.group(4).getBytes(ISO_8859_1), UTF_8));
                if (m.group(3) != null) file = m.group(4).getBytes(ISO_8859_1);
            }
        } else {
            decode(body, fields);
        }
        int status = 200;
        Object data;
        try {
            data = route(exchange.getRequestURI().getPath().substring(1), fields, file);
        } catch (IllegalArgumentException e) {
            status = 400;
            data = "missing " + e.getMessage();
        } catch (NoSuchElementException | IOException e) {
            status = 404;
            data = "not found";
        }
        byte[] out = data instanceof byte[] ? (byte[]) data : gson.toJson(Map.of("data", data)).getBytes(UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Object route(String path, Map<String, String> f, byte[] file) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "getChannelList":
                return read("www/json/config/channel.json");
            case "getChildChannelListByCode":
                return gson.toJson(Map.of("children", channel("code", need(f, "code")).get("children"))).getBytes(UTF_8);
            case "getChannelById":
                return channel("id", need(f, "id"));
            case "addAppMessageBorad":
                need(f, "title");
                f.put("id", String.valueOf(nextId));
                board.put(nextId, f);
                return nextId++;
            case "editAppMessageBorad":
                message(need(f, "id")).putAll(f);
                return f.get("id");
            case "getAppMessageBoradList":
                return board.values();
            case "getAppMessageBoradSearchList":
                String keyword = need(f, "keyword");
                return board.values().stream()
                        .filter(message -> (message.get("title") + " " + message.get("content")).contains(keyword))
                        .toArray();
            case "getAppMessageBoradContent":
                return message(need(f, "id"));
            case "appMessageBoradStatistics":
                return Map.of("total", board.size());
            case "upload":
                String url = "upload/" + (uploads.size() + 1) + "-" + need(f, "file");
                uploads.put(url, file);
                return "https://portal.example/" + url;
            case "subscribe":
                Set<String> channels = subscriptions.computeIfAbsent(f.get("userId"), k -> new LinkedHashSet<>());
                channels.add(need(f, "channelId"));
                return channels;
            case "list":
            case "query":
                List<Map<String, Number>> records = (List) Optional.ofNullable(
                        json("integral.json").get(need(f, "userId"))).orElseThrow();
                return name.equals("list") ? records
                        : Map.of("total", records.stream().mapToInt(record -> record.get("points").intValue()).sum());
            case "openApp":
                return ++openApps;
        }
        if (name.startsWith("deleteAppMessageBorad")) {
            Integer id = Integer.valueOf(name.substring("deleteAppMessageBorad".length()));
            return Optional.ofNullable(board.remove(id)).orElseThrow().get("id");
        }
        return uploads.containsKey(path) ? uploads.get(path) : read("www/" + path);
    }

    private Map<String, Object> channel(String key, String value) throws IOException {
        Deque<Map<String, Object>> queue = new ArrayDeque<>((List) json("www/json/config/channel.json").get("list"));
        while (!queue.isEmpty()) {
            Map<String, Object> channel = queue.poll();
            if (value.equals(channel.get(key))) return channel;
            queue.addAll((List) channel.getOrDefault("children", List.of()));
        }
        throw new NoSuchElementException(value);
    }

    private Map<String, String> message(String id) {
        return Optional.ofNullable(board.get(Integer.valueOf(id))).orElseThrow();
    }

    private Map<?, ?> json(String name) throws IOException {
        return gson.fromJson(new String(read(name), UTF_8), Map.class);
    }

    private static byte[] read(String name) throws IOException {
        return Files.readAllBytes(Path.of("stubs/portal", name));
    }

    private static String need(Map<String, String> fields, String name) {
        if (fields.get(name) == null) throw new IllegalArgumentException(name);
        return fields.get(name);
    }

    private static void decode(String text, Map<String, String> fields) {
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }
}
