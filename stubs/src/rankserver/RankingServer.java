// Stand-in for the game's ranking server, which can't be reached from here. It keeps in memory,
// apart for the normal (g_) and quick (q_) lists, each device id's level, point, time and name,
// and answers the requests that RemoteRequest sends. Run: java rankserver.RankingServer PORT
package rankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
    private static class Player {
        String imei;
        int level;
        int point;
        String time;
    }

    private final Map<String, Player> normal = new LinkedHashMap<String, Player>();
    private final Map<String, Player> quick = new LinkedHashMap<String, Player>();
    private final Map<String, String> names = new HashMap<String, String>();
    private final HttpServer server;

    public RankingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RankingServer s = new RankingServer(Integer.parseInt(args[0]));
        System.out.println("ranking server on http://127.0.0.1:" + s.getPort());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Map<String, Player> list = page.startsWith("q_") ? quick : normal;
        String imei = q.getOrDefault("imei", "");
        String body;
        int status = 200;
        if (page.endsWith("_list.php")) {
            int level = toInt(q.get("level"));
            int point = toInt(q.get("point"));
            if (level != 0 || point != 0) {
                Player p = new Player();
                p.imei = imei;
                p.level = level;
                p.point = point;
                p.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                list.remove(imei);
                list.put(imei, p);
            }
            body = listXml(list, imei);
        } else if (page.endsWith("_total.php")) {
            body = listXml(list, imei);
        } else if (page.endsWith("_now_sort.php")) {
            body = String.valueOf(rankOf(list, imei, toInt(q.get("point"))));
        } else if (page.equals("g_name.php")) {
            String name = q.getOrDefault("name", "");
            body = "OK";
            for (Map.Entry<String, String> e : names.entrySet()) {
                if (e.getValue().equals(name) && !e.getKey().equals(imei)) {
                    body = "FAIL";
                }
            }
            if (body.equals("OK")) {
                names.put(imei, name);
            }
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                body.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private List<Player> sorted(Map<String, Player> list) {
        List<Player> players = new ArrayList<Player>(list.values());
        players.sort((a, b) -> b.point - a.point);
        return players;
    }

    /** 1 + the number of other players with more points. */
    private int rankOf(Map<String, Player> list, String imei, int point) {
        int rank = 1;
        for (Player p : list.values()) {
            if (!p.imei.equals(imei) && p.point > point) {
                rank++;
            }
        }
        return rank;
    }

    private String listXml(Map<String, Player> list, String imei) {
        Player me = list.get(imei);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        sb.append("<oindex>").append(me == null ? 0 : rankOf(list, imei, me.point)).append("</oindex>");
        sb.append("<now_point>").append(me == null ? 0 : me.point).append("</now_point>");
        sb.append("<nicheng>").append(esc(names.getOrDefault(imei, ""))).append("</nicheng>");
        int index = 0;
        for (Player p : sorted(list)) {
            sb.append("<li><imei>").append(esc(p.imei)).append("</imei>")
                    .append("<name>").append(esc(names.getOrDefault(p.imei, ""))).append("</name>")
                    .append("<level>").append(p.level).append("</level>")
                    .append("<point>").append(p.point).append("</point>")
                    .append("<order_index>").append(++index).append("</order_index>")
                    .append("<uptime>").append(p.time).append("</uptime></li>");
        }
        return sb.append("</root>").toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
