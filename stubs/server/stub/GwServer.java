/*
 * Stand-in for the groupware web server that the app talks to. It is no part of the app: the real
 * server can't be had here. JDK only; it reads its users, customers and newest version code from a
 * data file (stubs/server/gw.txt) and answers what the app asks of it on a loopback port.
 *
 *   java stubs/server/stub/GwServer.java PORT [DATA]
 *
 * Tests start it in-process with new GwServer(0, path).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GwServer {

    /** The newest app version code (s1=3). */
    public volatile String ver = "0";
    private final List<String[]> users = new ArrayList<>();
    private final List<String[]> customers = new ArrayList<>();
    /** Live sessions: cookie value -> user row. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final HttpServer http;

    public GwServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("ver")) ver = f[1];
            else if (f[0].equals("user")) users.add(f);
            else if (f[0].equals("cus")) customers.add(f);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** "127.0.0.1:PORT", the address the app stores as "xSv". */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String[] user = sessions.get(cookie(ex));
        String s1 = q.getOrDefault("s1", "");
        String type = "text/plain; charset=utf-8";
        String body;
        Map<String, String> headers = new HashMap<>();

        if (path.equals("/xMx/mIn.aspx")) {
            // The login page: its script hands the stored fields to the login check and the
            // answer back to the app's "xA" bridge.
            type = "text/html; charset=utf-8";
            body = "<html><body><script>var f=xA.xInf().split('\\t');var r=new XMLHttpRequest();"
                    + "r.open('GET','/xMx/mLg.aspx?c='+encodeURIComponent(f[0])+'&i='+encodeURIComponent(f[1])"
                    + "+'&p='+encodeURIComponent(f[2]),false);r.send();var a=r.responseText.split('\\t');"
                    + "if(a[0]=='1')xA.xOk(a[1],a[2],a[3]);else xA.xNo(a[1]);</script></body></html>";
        } else if (path.equals("/xMx/mLg.aspx")) {
            body = login(q, ex.getRequestHeaders().getFirst("Host"), headers);
        } else if (path.equals("/xMx/xOk.aspx")) {
            body = user != null ? "\u0001" : "\u0000";
        } else if (path.equals("/M/mD.aspx") && s1.equals("1")) {
            body = user == null ? "\u0000" : "\u0001/" + user[6] + "\t" + user[7] + "\t" + user[8];
        } else if (path.equals("/M/mD.aspx") && s1.equals("2")) {
            sessions.remove(cookie(ex));
            body = "\u0001";
        } else if (path.equals("/M/mD.aspx") && s1.equals("3")) {
            body = ver;
        } else if (path.equals("/xMx/mD.aspx") && s1.equals("9")) {
            body = caller(q.getOrDefault("s2", ""));
        } else {
            send(ex, 404, type, "not found", headers);
            return;
        }
        send(ex, 200, type, body, headers);
    }

    private String login(Map<String, String> q, String host, Map<String, String> headers) {
        boolean company = false;
        for (String[] u : users) {
            if (!u[1].equals(q.get("c"))) continue;
            company = true;
            if (u[2].equals(q.get("i")) && u[3].equals(q.get("p"))) {
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, u);
                headers.put("Set-Cookie", "xSid=" + sid + "; Path=/");
                return "1\t" + host + "\t" + u[4] + "\t" + u[5];
            }
        }
        return company ? "0\t아이디 또는 비밀번호가 일치하지 않습니다." : "0\t등록되지 않은 업체코드입니다.";
    }

    /** A customer with that phone number (digits compared), else a one-field reply. */
    private String caller(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        for (String[] c : customers) {
            if (!digits.isEmpty() && c[1].replaceAll("[^0-9]", "").equals(digits)) {
                return c[2] + "\t" + c[3] + "\t" + c[4] + "\t" + c[5];
            }
        }
        return "0";
    }

    private static String cookie(HttpExchange ex) {
        String all = ex.getRequestHeaders().getFirst("Cookie");
        if (all == null) return "";
        for (String part : all.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("xSid")) return kv[1];
        }
        return "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, String body, Map<String, String> headers)
            throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    public static void main(String[] args) throws IOException {
        GwServer s = new GwServer(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/server/gw.txt"));
        System.out.println("groupware stand-in on http://" + s.address());
    }
}
