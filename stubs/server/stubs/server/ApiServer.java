/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on loopback that serves
 * every endpoint of JustService the app calls, under the same paths and parameters, with the
 * app's reply envelope {code, msg, data} (code 1 success). State and rules live in Bank.
 *
 * In a test:   ApiServer server = ApiServer.start(0);
 *              System.setProperty("sports.base.url", server.baseUrl());
 *              ... server.lastCode("447700900123") reads the code last sent to that phone or mail.
 * Standalone:  java stubs.server.ApiServer [port]   (8080 by default; prints the base url and each code sent)
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Bank.Call;
import stubs.server.Bank.Refusal;

public final class ApiServer {
    private final Bank bank = new Bank();
    private final Map<String, Function<Call, Object>> routes = new HashMap<>();
    private final Set<String> refusals = new HashSet<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;

    private ApiServer(int port) throws IOException {
        route("GET common/get_version", bank::version);
        route("GET common/get_country_list", bank::regions);
        route("POST common/send_sms", c -> bank.sendCode(c, true));
        route("POST common/send_mail", c -> bank.sendCode(c, false));
        route("POST common/change_password", bank::resetPassword);
        route("POST common/sign_up_phone_pass", c -> bank.signUp(c, true));
        route("POST common/sign_up_mail_pass", c -> bank.signUp(c, false));
        route("POST common/sign_in_phone_pass", c -> bank.signInPassword(c, true));
        route("POST common/sign_in_mail_pass", c -> bank.signInPassword(c, false));
        route("POST common/sign_in_phone_sms", c -> bank.signInCode(c, true));
        route("POST common/sign_in_mail_sms", c -> bank.signInCode(c, false));
        route("GET user/info", bank::userInfo);
        route("POST user/bind_phone", c -> bank.bind(c, true));
        route("POST user/bind_mail", c -> bank.bind(c, false));
        route("POST user/add_pay_way", bank::addPayWay);
        route("POST user/del_pay_way", bank::delPayWay);
        route("GET user/get_pay_way", bank::getPayWays);
        route("POST user/upload", bank::upload);
        route("GET user/get_addr/*", bank::address);
        route("GET asset/get_currency", bank::currencies);
        route("GET asset/get_currency_price", bank::prices);
        route("GET asset/get_asset_statistics", bank::assetStatistics);
        route("POST asset/get_profit", bank::claimProfit);
        route("GET asset/get_asset", bank::assets);
        route("GET asset/profit", bank::myProfit);
        route("GET asset/get_walk_prize_statistics", bank::walkStatistics);
        route("POST asset/get_walk_prize/*", bank::walkPrize);
        route("POST asset/internal_transfer", bank::internalTransfer);
        route("POST asset/normal_transfer", bank::withdraw);
        route("POST asset/exchange", bank::exchange);
        route("GET static/get_static_asset", bank::nodes);
        route("GET static/get_static_asset_statistics", bank::nodeStatistics);
        route("POST static/buy_static", bank::buyNode);
        route("POST static/quit_static", bank::quitNode);
        route("GET dynamic/get_buy_static/log", bank::teamBuys);
        route("GET dynamic/get_team_statistics", bank::teamStatistics);
        route("GET dynamic/get_team", bank::teamMembers);
        route("GET dynamic/get_user_profit_pool/log", bank::profitRecords);
        route("GET banner/get_broadcast", bank::notices);
        route("GET banner/get_information", bank::news);
        route("GET banner/get_help_info", bank::help);
        route("POST legal/create_order", bank::createOrder);
        route("POST legal/create_order_trade_and_pay", bank::createTrade);
        route("POST legal/fast_find_order", bank::quickFind);
        route("POST legal/cancel", bank::cancelTrade);
        route("POST legal/feedback", bank::appeal);
        route("POST legal/cancel_order", bank::cancelOrder);
        route("POST legal/internal_pay", bank::pay);
        route("POST legal/confirm_receipt", bank::confirmReceipt);
        route("GET legal/get_legal_order", bank::orders);
        route("GET legal/get_legal_order/trade", bank::trades);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.start();
        bank.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    private void route(String key, Function<Call, Object> handler) {
        routes.put(key, handler);
    }

    /** Starts on the given port (0 picks a free one). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.bank.verbose = true;
        System.out.println(server.baseUrl());
    }

    /** Ends with "/api/", as JustService.BASE_URL does. */
    public String baseUrl() {
        return bank.baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** The verification code last sent to this phone (region code and number) or mail, or null. */
    public String lastCode(String target) {
        synchronized (bank) {
            return bank.lastCode(target);
        }
    }

    /** An account for a phone (region code and number, e.g. "447700900123") or a mail; returns its id. */
    public int seedUser(String account, String password, String tradePassword) {
        synchronized (bank) {
            return bank.newUser(account, password, tradePassword, null).id;
        }
    }

    /** An account signed up with the invite code of inviterId, so it joins that user's team. */
    public int seedUser(String account, String password, String tradePassword, int inviterId) {
        synchronized (bank) {
            return bank.newUser(account, password, tradePassword, inviterId).id;
        }
    }

    /** Adds to a user's available balance of a coin: SC, SAS, USDT, BITCOIN or ETHEREUM. */
    public void credit(int userId, String coin, String amount) {
        synchronized (bank) {
            bank.add(bank.user(userId).free, coin, new BigDecimal(amount));
        }
    }

    public BigDecimal balance(int userId, String coin) {
        synchronized (bank) {
            return bank.user(userId).free.getOrDefault(coin, BigDecimal.ZERO);
        }
    }

    /** A session token for the user, as the sign-in flow would give. */
    public String signIn(int userId) {
        synchronized (bank) {
            return bank.issueToken(bank.user(userId));
        }
    }

    /** Moves the server's clock forward (trade deadlines, investment days, daily rewards). */
    public void advance(long seconds) {
        synchronized (bank) {
            bank.clockOffset += seconds * 1000;
        }
    }

    /** The version get_version reports; the app offers an update when code is above its own (21). */
    public void publishVersion(int code, String name, String msg) {
        synchronized (bank) {
            bank.versionCode = code;
            bank.versionName = name;
            bank.versionMsg = msg;
        }
    }

    /** The next call of an endpoint (e.g. "banner/get_broadcast") fails with code 500, as a server in trouble would. */
    public void refuseNext(String path) {
        synchronized (bank) {
            refusals.add(path);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, Object> reply = new HashMap<>();
        try {
            if (ex.getRequestMethod().equals("GET") && path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
                return;
            }
            Call c = new Call();
            Function<Call, Object> handler = routes.get(ex.getRequestMethod() + " " + path);
            int cut = path.lastIndexOf('/');
            if (handler == null) {
                handler = routes.get(ex.getRequestMethod() + " " + path.substring(0, cut + 1) + "*");
                c.tail = path.substring(cut + 1);
            }
            if (handler == null) throw new Refusal(404, "no such endpoint");
            form(ex.getRequestURI().getRawQuery(), c);
            body(ex, c);
            synchronized (bank) {
                if (refusals.remove(path)) throw new Refusal(500, "server busy");
                if (!path.startsWith("common/")) c.user = bank.byToken(ex.getRequestHeaders().getFirst("access_token"));
                reply.put("data", handler.apply(c));
            }
            reply.put("code", 1);
            reply.put("msg", "success");
        } catch (Refusal r) {
            reply.put("code", r.code);
            reply.put("msg", r.getMessage());
        } catch (RuntimeException e) {
            reply.put("code", 500);
            reply.put("msg", String.valueOf(e));
        }
        send(ex, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (bank) {
            data = bank.files.get(name);
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(name);
        send(ex, type == null ? "application/octet-stream" : type, data);
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Query and body fields: JSON object, url-encoded form, or multipart form with the "file" upload. */
    private static void body(HttpExchange ex, Call c) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        byte[] body = buf.toByteArray();
        if (body.length == 0) return;
        if (type.startsWith("application/json")) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) json.getAsJsonObject().entrySet().forEach(e -> {
                if (!e.getValue().isJsonNull())
                    c.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            });
        } else if (type.startsWith("multipart/form-data")) {
            multipart(type, body, c);
        } else {
            form(new String(body, StandardCharsets.UTF_8), c);
        }
    }

    private static void form(String raw, Call c) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) c.p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\""), NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private static void multipart(String type, byte[] body, Call c) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = FILE_NAME.matcher(head), name = NAME.matcher(head);
            if (file.find()) {
                c.fileName = file.group(1);
                c.file = content;
            } else if (name.find()) {
                c.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }
}
