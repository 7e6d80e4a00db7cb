// Stand-in for the platform server and the login server (game servers that can't be had here): a small
// HTTP server on this machine that keeps its games, accounts, codes and orders in memory. As a billing
// stand-in it answers orders 302 (the channel charges) unless a test sets settle (304).
package server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

public class StubServer {
    private static final String TAG = "StubServer";
    private final HttpServer server;
    private final Random random = new Random();
    /** game id to its pfid, customer-service app key and pop url */
    private final Map<String, String[]> games = new HashMap<>();
    /** channel uid or login account to platform uid */
    private final Map<String, String> uids = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> boundPhones = new HashMap<>();
    private int lastOrder = 0;
    /** Only a test sets this: the platform then settles orders itself. */
    public volatile boolean settle = false;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on a free port of this machine.
     */
    public static StubServer start() throws IOException {
        return new StubServer();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void addGame(String gameId, String pfid, String kefuAppkey, String popUrl) {
        games.put(gameId, new String[]{pfid, kefuAppkey, popUrl});
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        Map<String, String> params = new HashMap<>();
        for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(path, params);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        JSONObject ok = new JSONObject().put("code", 0);
        switch (path) {
            case "init":
                String[] game = games.get(p.get("game_id"));
                if (game == null)
                    return refuse("unknown game");
                return ok.put("pfid", game[0]).put("kefu_appkey", game[1]).put("pop_url", game[2]);
            case "login":
                if (!games.containsKey(p.get("game_id")) || empty(p.get("tx_uid")) || empty(p.get("tx_session_id")))
                    return refuse("bad channel login");
                return session(ok, "channel:" + p.get("tx_channel_id") + ":" + p.get("tx_uid"));
            case "pay":
                if (!tokenOk(p.get("uid"), p.get("token")) || !p.getOrDefault("amount", "").matches("[1-9][0-9]*"))
                    return refuse("order refused");
                return new JSONObject().put("code", settle ? 304 : 302).put("sdkOrderId", "NB" + (++lastOrder))
                        .put("sdkGoodsId", p.get("goodsId")).put("sdkOrderAmount", p.get("amount"));
            case "auth_code":
            case "user/sms":
                String phone = p.containsKey("mobile") ? p.get("mobile") : p.get("phone");
                if (phone == null || !phone.matches("1[0-9]{10}"))
                    return refuse("bad phone");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                // The stub only writes the code to the log and never sends a text to the phone.
                Log.i(TAG, "SMS to " + phone + ": " + code);
                return ok;
            case "bind_mobile":
                if (!useCode(p.get("mobile"), p.get("code")))
                    return refuse("wrong code");
                boundPhones.put(p.get("uid"), p.get("mobile"));
                return ok;
            case "bind_check":
                return tokenOk(p.get("uid"), p.get("token")) && boundPhones.containsKey(p.get("uid")) ? ok : refuse("not bound");
            case "user/register":
                String account = p.get("account");
                if (empty(account) || empty(p.get("password")) || passwords.containsKey(account))
                    return refuse("帐号已存在");
                passwords.put(account, p.get("password"));
                return ok;
            case "user/login":
                account = p.get("account");
                String password = p.get("password");
                boolean known = !empty(password) && password.equals(passwords.get(account));
                if (!known && !useCode(account, password))
                    return refuse("帐号或密码错误");
                return session(ok, "user:" + account);
            default:
                return refuse("unknown path " + path);
        }
    }

    /**
     * A platform uid for that account, the same on each login, with a new token.
     */
    private JSONObject session(JSONObject ok, String account) throws JSONException {
        String uid = uids.get(account);
        if (uid == null) {
            uid = String.valueOf(100000 + uids.size());
            uids.put(account, uid);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(uid, token);
        String extra = new JSONObject().put("access_token", token).put("user_id", uid).toString();
        return ok.put("uid", uid).put("token", token).put("extra", extra);
    }

    private boolean useCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone)))
            return false;
        codes.remove(phone);
        return true;
    }

    private boolean tokenOk(String uid, String token) {
        return uid != null && token != null && token.equals(tokens.get(uid));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", msg);
    }
}
