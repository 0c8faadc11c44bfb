/*
 * Stand-in for the app's backend, which can't be had: the in-memory state and the rules behind
 * ApiServer. One method per endpoint; each takes the request's Call and returns the reply's data.
 */
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Bank {
    static final int BAD = 1001, TAKEN = 1002, NOT_FOUND = 1003, WRONG_PASSWORD = 1004, WRONG_CODE = 1005,
            WRONG_TRADE_PASSWORD = 1006, FUNDS = 1007, RANGE = 1008, STATE = 1009, SIGN_IN = 2006;
    static final String[] COINS = {"SC", "SAS", "USDT", "BITCOIN", "ETHEREUM"};
    static final long MINUTE = 60_000, PAY_WINDOW = 15 * MINUTE, CODE_LIFE = 10 * MINUTE;
    static final BigDecimal ZERO = BigDecimal.ZERO, FEE = new BigDecimal("0.05"), REFER = new BigDecimal("0.10"),
            TEAM = new BigDecimal("0.05"), POOL = new BigDecimal("0.01");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: the signed-in user, query and body fields, the last path segment, an uploaded file. */
    static final class Call {
        User user;
        final Map<String, String> p = new HashMap<>();
        String tail, fileName;
        byte[] file;

        String s(String key) {
            String v = p.get(key);
            if (v == null || v.trim().isEmpty()) throw new Refusal(BAD, key + " is required");
            return v.trim();
        }

        String opt(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                throw new Refusal(BAD, key + " is not a number");
            }
        }

        BigDecimal amount(String key) {
            try {
                BigDecimal v = new BigDecimal(s(key));
                if (v.signum() > 0) return v;
            } catch (NumberFormatException ignored) {
            }
            throw new Refusal(BAD, key + " must be a positive number");
        }
    }

    static final class User {
        int id;
        String phone, mail, password, tradePassword, inviteCode;
        Integer inviterId;
        long created;
        BigDecimal claimed = ZERO;
        final Map<String, BigDecimal> free = new HashMap<>(), frozen = new HashMap<>();
        final Map<String, String> addresses = new HashMap<>();
        final Map<String, BigDecimal> walks = new HashMap<>();
    }

    static final class Code {
        final int type;
        final String value;
        final long at;

        Code(int type, String value, long at) {
            this.type = type;
            this.value = value;
            this.at = at;
        }
    }

    static final class Invest {
        int id, userId, type, status = 100;
        BigDecimal amount, quitAmount;
        long bought;
        Long quit;
    }

    static final class Order {
        int id, userId, type, status = 100;
        String coin;
        BigDecimal price, amount, left, low;
        long created;
    }

    static final class Trade {
        int id, buyerId, sellerId, status = 100;
        Order order;
        BigDecimal amount;
        long created, end;
        String appealImg, appealRemark;
    }

    static final class Record {
        int id, userId, type, fromUserId;
        BigDecimal change, fin;
        long at;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>(), verifyTokens = new HashMap<>();
    private final Map<String, List<Code>> outbox = new HashMap<>();
    private final List<Invest> invests = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Trade> trades = new ArrayList<>();
    private final List<Map<String, Object>> payWays = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();
    private final Map<String, Map<String, Object>> currencies = new LinkedHashMap<>();
    private final Map<String, BigDecimal[]> prices = new LinkedHashMap<>();
    private final List<Map<String, Object>> regions = new ArrayList<>(), notices = new ArrayList<>(),
            news = new ArrayList<>(), help = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    String baseUrl = "";
    boolean verbose;
    long clockOffset;
    int versionCode = 21, nextId = 1;
    String versionName = "1.1.1", versionMsg = "";

    Bank() {
        currency("SC", "ETHEREUM", "SC", "1", "2", "10");
        currency("SAS", "ETHEREUM", "SAS", "0.5", "1", "10");
        currency("USDT", "ETHEREUM", "USDT", "1", "5", "10");
        currency("BITCOIN", "BITCOIN", "BTC", "0.0001", "0.0005", "0.001");
        currency("ETHEREUM", "ETHEREUM", "ETH", "0.001", "0.005", "0.01");
        String[] p = {"SC_USDT", "0.5", "1.25", "SAS_USDT", "2", "3.5", "BITCOIN_USDT", "30000", "-0.8",
                "ETHEREUM_USDT", "2000", "0.6", "USDT_USDT", "1", "0", "USDT_CNY", "7.1", "0", "USDT_RUB", "90", "0",
                "USDT_JPY", "150", "0", "USDT_KRW", "1300", "0", "USDT_VND", "24000", "0", "USDT_IDR", "15500", "0",
                "USDT_PHP", "56", "0", "USDT_INR", "83", "0"};
        for (int i = 0; i < p.length; i += 3) prices.put(p[i], new BigDecimal[]{new BigDecimal(p[i + 1]), new BigDecimal(p[i + 2])});
        String[] r = {"Asia", "China", "86", "中国", "CN", "Asia", "Japan", "81", "日本", "JP",
                "Asia", "Korea", "82", "韩国", "KR", "Asia", "Vietnam", "84", "越南", "VN",
                "Asia", "Indonesia", "62", "印度尼西亚", "ID", "Asia", "Philippines", "63", "菲律宾", "PH",
                "Asia", "India", "91", "印度", "IN", "Asia", "Singapore", "65", "新加坡", "SG",
                "Europe", "United Kingdom", "44", "英国", "GB", "Europe", "Germany", "49", "德国", "DE",
                "Europe", "France", "33", "法国", "FR", "Europe", "Russia", "7", "俄罗斯", "RU",
                "America", "United States", "1", "美国", "US", "America", "Canada", "1", "加拿大", "CA",
                "America", "Brazil", "55", "巴西", "BR", "Oceania", "Australia", "61", "澳大利亚", "AU"};
        for (int i = 0; i < r.length; i += 5)
            regions.add(obj("area", r[i], "country", r[i + 1], "countryAreaCode", r[i + 2], "countryCn", r[i + 3], "countryCode", r[i + 4]));
        String start = time(now());
        String[] n = {"Welcome", "Walk every day and claim your step rewards on the home page.",
                "C2C trading", "A taken order must be paid within 15 minutes, and released within 15 minutes of payment.",
                "Node pools", "The normal pool starts at 100 USDT, the super pool at 600 USDT."};
        for (int i = 0; i < n.length; i += 2)
            notices.add(obj("id", i / 2 + 1, "title", n[i], "msg", n[i + 1], "type", i < 4 ? 1 : 2, "status", 1, "createdAt", start, "updatedAt", start));
        news.add(obj("id", "1", "titleOne", "Step rewards", "contentOne", "3000 steps a day earn the first reward, 10000 steps the second."));
        news.add(obj("id", "2", "titleOne", "Quick trade", "contentOne", "Buy or sell SAS at the best listed price in one step."));
        String[] h = {"1", "0", "Account", "", "1", "2", "0", "Assets", "", "1",
                "3", "1", "How do I sign in?", "Enter your password, then the verification code sent to your phone or mailbox.", "0",
                "4", "1", "I forgot my password", "Use Forgot password on the sign-in page; a code is sent to you.", "0",
                "5", "2", "How do I deposit?", "Open the coin, choose Deposit and send funds to the address shown.", "0",
                "6", "2", "What does a transfer cost?", "The fee of each coin is shown on the transfer screen.", "0"};
        for (int i = 0; i < h.length; i += 5)
            help.add(obj("id", Integer.parseInt(h[i]), "parentId", h[i + 1], "title", h[i + 2], "content", h[i + 3], "findDown", Integer.parseInt(h[i + 4])));
        byte[] apk = new byte[256 * 1024];
        random.nextBytes(apk);
        files.put("sports.apk", apk);
    }

    private void currency(String name, String chain, String symbol, String internalFee, String normalFee, String low) {
        currencies.put(name, obj("id", currencies.size() + 1, "name", name, "chainType", chain, "tokenSymbol", symbol,
                "internalTransferFee", new BigDecimal(internalFee), "normalTransferFee", Double.parseDouble(normalFee),
                "legalLowAmount", new BigDecimal(low)));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A page of items: page counts from 0, or from 1 for the banner lists (page 0 is the first there too). */
    static Map<String, Object> page(List<?> all, Call c, boolean fromOne) {
        int size = c.p.containsKey("size") ? c.i("size") : 10, page = c.p.containsKey("page") ? c.i("page") : 0;
        long from = Math.max(0, page - (fromOne ? 1 : 0)) * (long) size;
        List<Object> items = new ArrayList<>(all.subList((int) Math.min(all.size(), from), (int) Math.min(all.size(), from + size)));
        return obj("page", page, "size", items.size(), "total", all.size(), "data", items);
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    static String time(long ms) {
        return TIME.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()));
    }

    private static LocalDate day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---- accounts, codes, tokens

    User find(String account) {
        for (User u : users.values()) if (account.equals(u.phone) || account.equalsIgnoreCase(u.mail)) return u;
        return null;
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Refusal(NOT_FOUND, "user not found");
        return u;
    }

    User byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        if (id == null) throw new Refusal(SIGN_IN, "please sign in");
        return users.get(id);
    }

    String issueToken(User u) {
        String token = hex(16);
        tokens.put(token, u.id);
        return token;
    }

    User newUser(String account, String password, String tradePassword, Integer inviterId) {
        if (find(account) != null) throw new Refusal(TAKEN, "account already registered");
        User u = new User();
        u.id = 10000 + users.size() + 1;
        if (account.contains("@")) u.mail = account;
        else u.phone = account;
        u.password = password;
        u.tradePassword = tradePassword;
        u.inviterId = inviterId;
        u.created = now();
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) code.append(alphabet.charAt(random.nextInt(alphabet.length())));
            u.inviteCode = code.toString();
        } while (users.values().stream().anyMatch(o -> o.inviteCode.equals(u.inviteCode)));
        users.put(u.id, u);
        return u;
    }

    String lastCode(String target) {
        List<Code> sent = outbox.get(target);
        return sent == null || sent.isEmpty() ? null : sent.get(sent.size() - 1).value;
    }

    /** The newest code of this type sent to target must match and be younger than 10 minutes; it is used up. */
    private void checkCode(String target, int type, String value) {
        List<Code> sent = outbox.getOrDefault(target, Collections.emptyList());
        for (int i = sent.size() - 1; i >= 0; i--) {
            Code c = sent.get(i);
            if (c.type != type) continue;
            if (c.value.equals(value) && now() - c.at <= CODE_LIFE) {
                sent.remove(i);
                return;
            }
            break;
        }
        throw new Refusal(WRONG_CODE, "wrong or expired verification code");
    }

    private void checkTradePassword(Call c) {
        if (!c.opt("tradePassword").equals(c.user.tradePassword)) throw new Refusal(WRONG_TRADE_PASSWORD, "wrong trade password");
    }

    /** Types: 100 sign up, 101 bind phone, 102 add pay way, 103 reset password, 104 sign in, 105 bind mail. */
    Object sendCode(Call c, boolean phone) {
        String target = c.s(phone ? "phone" : "mail");
        int type = c.i("type");
        boolean known = find(target) != null;
        if (type == 100 || type == 101 || type == 105) {
            if (known) throw new Refusal(TAKEN, "account already registered");
        } else if (type == 102 || type == 103 || type == 104) {
            if (!known) throw new Refusal(NOT_FOUND, "account not found");
        } else throw new Refusal(BAD, "unknown code type");
        String code = String.format("%06d", random.nextInt(1_000_000));
        outbox.computeIfAbsent(target, k -> new ArrayList<>()).add(new Code(type, code, now()));
        if (verbose) System.out.println("code " + code + " (type " + type + ") to " + target);
        return null;
    }

    Object signUp(Call c, boolean phone) {
        String account = c.s(phone ? "phone" : "mail"), code = c.s("code"), password = c.s("tradePassword");
        String invite = c.opt("inviteAddress");
        if (find(account) != null) throw new Refusal(TAKEN, "account already registered");
        User inviter = null;
        if (!invite.isEmpty()) {
            inviter = users.values().stream().filter(u -> u.inviteCode.equalsIgnoreCase(invite) || String.valueOf(u.id).equals(invite))
                    .findFirst().orElseThrow(() -> new Refusal(NOT_FOUND, "inviter not found"));
        }
        checkCode(account, 100, code);
        newUser(account, password, password, inviter == null ? null : inviter.id);
        return null;
    }

    /** First step of signing in: the password gives a verify token for the code step. */
    Object signInPassword(Call c, boolean phone) {
        User u = find(c.s(phone ? "phone" : "mail"));
        if (u == null || !u.password.equals(c.s("password"))) throw new Refusal(WRONG_PASSWORD, "wrong account or password");
        String verifyToken = hex(16);
        verifyTokens.put(verifyToken, u.id);
        return verifyToken;
    }

    Object signInCode(Call c, boolean phone) {
        String account = c.s(phone ? "phone" : "mail"), code = c.s("code");
        User u = find(account);
        Integer id = verifyTokens.get(c.s("verifyToken"));
        if (u == null || id == null || id != u.id) throw new Refusal(STATE, "sign in with the password first");
        checkCode(account, 104, code);
        verifyTokens.remove(c.s("verifyToken"));
        return issueToken(u);
    }

    Object resetPassword(Call c) {
        String account = c.opt("phone").isEmpty() ? c.s("mail") : c.s("phone"), code = c.s("code"), password = c.s("newPwd");
        User u = find(account);
        if (u == null) throw new Refusal(NOT_FOUND, "account not found");
        checkCode(account, 103, code);
        u.password = password;
        tokens.values().removeIf(id -> id == u.id);
        return null;
    }

    Object userInfo(Call c) {
        User u = c.user;
        return obj("id", String.valueOf(u.id), "phone", u.phone, "mail", u.mail, "inviteCode", u.inviteCode,
                "inviteUrl", baseUrl + "files/sports.apk?inviteCode=" + u.inviteCode);
    }

    Object bind(Call c, boolean phone) {
        String account = c.s(phone ? "phone" : "mail"), code = c.s("code");
        if ((phone ? c.user.phone : c.user.mail) != null) throw new Refusal(STATE, "already bound");
        if (find(account) != null) throw new Refusal(TAKEN, "account already registered");
        checkCode(account, phone ? 101 : 105, code);
        if (phone) c.user.phone = account;
        else c.user.mail = account;
        return null;
    }

    Object version(Call c) {
        return obj("code", versionCode, "version", versionName, "msg", versionMsg, "downloadUrl", baseUrl + "files/sports.apk");
    }

    Object regions(Call c) {
        return regions;
    }

    // ---- pay ways and uploads

    /** payWay: 100 WeChat, 200 Alipay, 300 bank card, 400 PayPal; verifyWay 100 checks a code sent to the phone, 200 to the mail. */
    Object addPayWay(Call c) {
        int way = c.i("payWay"), verifyWay = c.i("verifyWay");
        String name = c.s("name"), number = c.s("number"), code = c.s("code");
        if (way != 100 && way != 200 && way != 300 && way != 400) throw new Refusal(BAD, "unknown pay way");
        String bank = way == 300 ? c.s("bankName") : null;
        String target = verifyWay == 200 ? c.user.mail : c.user.phone;
        if (target == null) throw new Refusal(STATE, "bind a phone or mail first");
        checkCode(target, 102, code);
        String at = time(now());
        payWays.add(obj("id", nextId++, "userId", c.user.id, "payWay", way, "status", 100, "name", name, "number", number,
                "bankName", bank, "bankNaneOther", way == 300 ? c.opt("bankNameOther") : null,
                "imgUrl", c.opt("imgUrl").isEmpty() ? null : c.opt("imgUrl"), "createdAt", at, "updatedAt", at));
        return null;
    }

    Object delPayWay(Call c) {
        int id = c.i("userPayWayId");
        if (!payWays.removeIf(w -> w.get("id").equals(id) && w.get("userId").equals(c.user.id)))
            throw new Refusal(NOT_FOUND, "pay way not found");
        return null;
    }

    private List<Map<String, Object>> waysOf(int userId) {
        return payWays.stream().filter(w -> w.get("userId").equals(userId)).collect(Collectors.toList());
    }

    Object getPayWays(Call c) {
        return page(waysOf(c.user.id), c, false);
    }

    Object upload(Call c) {
        if (c.file == null) throw new Refusal(BAD, "file is required");
        String name = files.size() + "-" + (c.fileName == null ? "upload" : c.fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(name, c.file);
        return baseUrl + "files/" + name;
    }

    // ---- balances, prices, transfers

    private BigDecimal free(User u, String coin) {
        return u.free.getOrDefault(coin, ZERO);
    }

    void add(Map<String, BigDecimal> balances, String coin, BigDecimal amount) {
        if (!currencies.containsKey(coin)) throw new Refusal(BAD, "unknown currency");
        balances.merge(coin, amount, BigDecimal::add);
    }

    private void take(User u, String coin, BigDecimal amount) {
        if (free(u, coin).compareTo(amount) < 0) throw new Refusal(FUNDS, "insufficient " + coin + " balance");
        add(u.free, coin, amount.negate());
    }

    private void freeze(User u, String coin, BigDecimal amount) {
        take(u, coin, amount);
        add(u.frozen, coin, amount);
    }

    private void unfreeze(User u, String coin, BigDecimal amount) {
        add(u.frozen, coin, amount.negate());
        add(u.free, coin, amount);
    }

    private BigDecimal price(String coin) {
        BigDecimal[] p = prices.get(coin + "_USDT");
        if (p == null) throw new Refusal(BAD, "no price for " + coin);
        return p[0];
    }

    private Map<String, Object> currency(String name) {
        Map<String, Object> cur = currencies.get(name);
        if (cur == null) throw new Refusal(BAD, "unknown currency");
        return cur;
    }

    Object currencies(Call c) {
        return new ArrayList<>(currencies.values());
    }

    Object prices(Call c) {
        Map<String, Object> m = new LinkedHashMap<>();
        prices.forEach((k, v) -> m.put(k, obj("price", v[0], "percentChange24h", v[1])));
        return m;
    }

    Object assets(Call c) {
        User u = c.user;
        List<Object> list = new ArrayList<>();
        for (String coin : COINS) {
            BigDecimal free = free(u, coin), frozen = u.frozen.getOrDefault(coin, ZERO), total = free.add(frozen);
            String at = time(u.created);
            list.add(obj("id", u.id + "-" + coin, "userId", String.valueOf(u.id), "currencyName", coin, "amount", free,
                    "frozenAmount", frozen, "totalAmount", total, "nonTradeAmount", frozen,
                    "expectedUsdtTotalAmount", total.multiply(price(coin)), "createdAt", at, "updatedAt", at));
        }
        return page(list, c, false);
    }

    Object address(Call c) {
        String chain = c.tail;
        if (!chain.equals("ETHEREUM") && !chain.equals("BITCOIN")) throw new Refusal(BAD, "unknown chain");
        return c.user.addresses.computeIfAbsent(chain, k -> (k.equals("BITCOIN") ? "bc1q" : "0x") + hex(20));
    }

    private User byAddress(String address) {
        for (User u : users.values()) if (u.addresses.containsValue(address)) return u;
        return null;
    }

    /** To another user's deposit address; the sender pays amount plus the coin's internal fee. */
    Object internalTransfer(Call c) {
        String coin = c.s("currencyName"), address = c.s("toAddress");
        BigDecimal amount = c.amount("amount");
        BigDecimal fee = (BigDecimal) currency(coin).get("internalTransferFee");
        User to = byAddress(address);
        if (to == null) throw new Refusal(NOT_FOUND, "no account has this address");
        if (to == c.user) throw new Refusal(STATE, "cannot transfer to yourself");
        checkTradePassword(c);
        take(c.user, coin, amount.add(fee));
        add(to.free, coin, amount);
        return null;
    }

    /** Withdrawal to an address on the coin's chain; amount plus the normal fee leave the account. */
    Object withdraw(Call c) {
        String symbol = c.s("tokenSymbol"), chain = c.s("chainType"), address = c.s("toAddress");
        BigDecimal amount = c.amount("amount");
        Map<String, Object> cur = currencies.values().stream().filter(x -> x.get("tokenSymbol").equals(symbol))
                .findFirst().orElseThrow(() -> new Refusal(BAD, "unknown token"));
        if (!cur.get("chainType").equals(chain)) throw new Refusal(BAD, "wrong chain for " + symbol);
        checkTradePassword(c);
        String coin = (String) cur.get("name");
        take(c.user, coin, amount.add(BigDecimal.valueOf((Double) cur.get("normalTransferFee"))));
        User to = byAddress(address);
        if (to != null) add(to.free, coin, amount);
        return null;
    }

    /** Exchange at the USDT prices of both coins. */
    Object exchange(Call c) {
        String from = c.s("fromCurrency"), to = c.s("toCurrency");
        BigDecimal amount = c.amount("fromAmount");
        if (from.equals(to)) throw new Refusal(BAD, "pick two different coins");
        BigDecimal got = amount.multiply(price(from)).divide(price(to), 8, RoundingMode.DOWN);
        checkTradePassword(c);
        take(c.user, from, amount);
        add(c.user.free, to, got);
        return null;
    }

    // ---- walk rewards: 100, 200 and 300 once a day each, paid in SAS

    Object walkPrize(Call c) {
        int type;
        try {
            type = Integer.parseInt(c.tail);
        } catch (NumberFormatException e) {
            type = 0;
        }
        if (type != 100 && type != 200 && type != 300) throw new Refusal(BAD, "unknown reward");
        String key = day(now()) + " " + type;
        if (c.user.walks.containsKey(key)) throw new Refusal(STATE, "already claimed today");
        BigDecimal prize = BigDecimal.valueOf(type / 100);
        c.user.walks.put(key, prize);
        add(c.user.free, "SAS", prize);
        return null;
    }

    Object walkStatistics(Call c) {
        String today = day(now()) + " ";
        BigDecimal got = ZERO;
        int times = 0;
        for (Map.Entry<String, BigDecimal> e : c.user.walks.entrySet())
            if (e.getKey().startsWith(today)) {
                got = got.add(e.getValue());
                times++;
            }
        return obj("sasTodayWalkPrizeAmount", got.doubleValue(), "usdtTodayWalkPrizeAmount", got.multiply(price("SAS")),
                "todayAlreadyWalkPrizeAmount", got.doubleValue(), "todayGetTimesForSelf", times,
                "maxWalkPrizeAmountPerDay", 6.0, "todayLeftWalkPrizeAmount", 6 - got.doubleValue());
    }

    // ---- node investments: 100 normal (from 100 USDT, free to quit, fee before day 28),
    //      200 super (from 600 USDT, locked 56 days, fee before day 84); up to 60000 USDT

    private static BigDecimal rate(int type) {
        return new BigDecimal(type == 100 ? "0.0004" : "0.0005");
    }

    private long days(Invest v) {
        return ChronoUnit.DAYS.between(day(v.bought), day(v.quit == null ? now() : v.quit));
    }

    private BigDecimal profit(Invest v) {
        return v.amount.multiply(rate(v.type)).multiply(BigDecimal.valueOf(days(v)));
    }

    private BigDecimal yesterday(Invest v) {
        return v.status == 100 && days(v) >= 1 ? v.amount.multiply(rate(v.type)) : ZERO;
    }

    private BigDecimal payout(Invest v) {
        return days(v) < (v.type == 100 ? 28 : 84) ? v.amount.multiply(BigDecimal.ONE.subtract(FEE)) : v.amount;
    }

    private List<Invest> investsOf(int userId) {
        return invests.stream().filter(v -> v.userId == userId).collect(Collectors.toList());
    }

    private BigDecimal sum(List<Invest> list, Function<Invest, BigDecimal> f) {
        return list.stream().map(f).reduce(ZERO, BigDecimal::add);
    }

    private BigDecimal held(User u) {
        return sum(investsOf(u.id), v -> v.status == 100 ? v.amount : ZERO);
    }

    private BigDecimal waiting(User u) {
        return sum(investsOf(u.id), this::profit).subtract(u.claimed);
    }

    private Map<String, Object> nodeJson(Invest v) {
        User u = users.get(v.userId);
        int lock = v.type == 100 ? 0 : 56, freeze = v.type == 100 ? 28 : 84;
        long dayMs = 24 * 60 * MINUTE;
        return obj("id", v.id, "userId", v.userId, "userPhone", u.phone, "userMail", u.mail, "type", v.type, "status", v.status,
                "buyAmount", v.amount, "assetAmount", v.status == 100 ? v.amount : ZERO, "buyTime", time(v.bought),
                "createdAt", time(v.bought), "updatedAt", time(v.quit == null ? v.bought : v.quit),
                "lockDay", lock, "freezeDay", freeze, "alreadyDays", days(v),
                "unlockTime", time(v.bought + lock * dayMs), "unfreezeTime", time(v.bought + freeze * dayMs),
                "staticTotalProfitAmount", profit(v), "staticYesterdayProfitAmount", yesterday(v),
                "canUnLock", v.status == 100 && days(v) >= lock, "canUsdtGetAmount", payout(v), "canScGetAmount", profit(v),
                "quitTime", v.quit == null ? null : time(v.quit), "quitAmount", v.quitAmount);
    }

    Object nodes(Call c) {
        String type = c.opt("type"), status = c.opt("status");
        List<Object> list = investsOf(c.user.id).stream()
                .filter(v -> type.isEmpty() || type.equals(String.valueOf(v.type)))
                .filter(v -> status.isEmpty() || status.equals(String.valueOf(v.status)))
                .map(this::nodeJson).collect(Collectors.toList());
        Collections.reverse(list);
        return page(list, c, false);
    }

    Object nodeStatistics(Call c) {
        List<Object> list = new ArrayList<>();
        for (int type : new int[]{100, 200}) {
            List<Invest> mine = investsOf(c.user.id).stream().filter(v -> v.type == type).collect(Collectors.toList());
            list.add(obj("type", type, "assetAmount", sum(mine, v -> v.status == 100 ? v.amount : ZERO),
                    "totalProfitAmount", sum(mine, this::profit), "yesterdayProfitAmount", sum(mine, this::yesterday)));
        }
        return obj("list", list);
    }

    Object buyNode(Call c) {
        int type = c.i("type");
        BigDecimal amount = c.amount("amount");
        if (type != 100 && type != 200) throw new Refusal(BAD, "unknown node");
        if (amount.compareTo(new BigDecimal(type == 100 ? 100 : 600)) < 0 || amount.compareTo(new BigDecimal(60000)) > 0)
            throw new Refusal(RANGE, "amount must be between " + (type == 100 ? 100 : 600) + " and 60000 USDT");
        checkTradePassword(c);
        take(c.user, "USDT", amount);
        Invest v = new Invest();
        v.id = nextId++;
        v.userId = c.user.id;
        v.type = type;
        v.amount = amount;
        v.bought = now();
        invests.add(v);
        return null;
    }

    Object quitNode(Call c) {
        int id = c.i("staticAssetId");
        Invest v = invests.stream().filter(x -> x.id == id && x.userId == c.user.id).findFirst()
                .orElseThrow(() -> new Refusal(NOT_FOUND, "investment not found"));
        if (v.status != 100) throw new Refusal(STATE, "already quit");
        if (!(Boolean) nodeJson(v).get("canUnLock")) throw new Refusal(STATE, "still locked");
        checkTradePassword(c);
        v.quitAmount = payout(v);
        v.quit = now();
        v.status = 200;
        add(c.user.free, "USDT", v.quitAmount);
        return null;
    }

    /**
     * Static profit is paid in SC; claiming burns 5% of it in SAS. Of each claim, the inviter earns 10% (record 101,
     * referral profit), every member of the upline above the inviter 5% (record 102, team profit), and every member
     * of the upline 1% per social level (record 104, pool profit).
     */
    Object assetStatistics(Call c) {
        User u = c.user;
        BigDecimal wait = waiting(u), need = wait.multiply(FEE), held = held(u);
        return obj("scStaticAssetAmount", held, "usdtStaticAssetAmount", held, "waitProfitAmount", wait, "needSAS", need,
                "ableGetProfit", wait.signum() > 0 && free(u, "SAS").compareTo(need) >= 0);
    }

    Object claimProfit(Call c) {
        User u = c.user;
        BigDecimal wait = waiting(u);
        if (wait.signum() <= 0) throw new Refusal(STATE, "no profit to claim");
        take(u, "SAS", wait.multiply(FEE));
        u.claimed = u.claimed.add(wait);
        record(u, 301, wait, u);
        int depth = 0;
        for (Integer up = u.inviterId; up != null; up = users.get(up).inviterId, depth++) {
            User x = users.get(up);
            record(x, depth == 0 ? 101 : 102, wait.multiply(depth == 0 ? REFER : TEAM), u);
            int level = socialLevel(x);
            if (level > 0) record(x, 104, wait.multiply(POOL).multiply(BigDecimal.valueOf(level)), u);
        }
        return null;
    }

    private void record(User to, int type, BigDecimal amount, User from) {
        add(to.free, "SC", amount);
        Record r = new Record();
        r.id = nextId++;
        r.userId = to.id;
        r.type = type;
        r.fromUserId = from.id;
        r.change = amount;
        r.fin = free(to, "SC");
        r.at = now();
        records.add(r);
    }

    private BigDecimal recorded(User u, Predicate<Record> which) {
        return records.stream().filter(r -> r.userId == u.id && which.test(r)).map(r -> r.change).reduce(ZERO, BigDecimal::add);
    }

    /** The sums of the user's profit records by type, the umbrella (node amount held by the team) and its level. */
    Object myProfit(Call c) {
        User u = c.user;
        BigDecimal refer = recorded(u, r -> r.type == 101), team = recorded(u, r -> r.type == 102),
                pool = recorded(u, r -> r.type == 104), statics = recorded(u, r -> r.type == 301),
                total = refer.add(team).add(pool).add(statics);
        return obj("scReferProfitAmount", refer.doubleValue(), "scStaticProfitAmount", statics.doubleValue(),
                "scTeamProfitAmount", team.doubleValue(), "scSocialProfitAmount", pool.doubleValue(),
                "scSocialStaticAmount", umbrella(u).doubleValue(), "socialLevel", socialLevel(u),
                "scTotalProfitAmount", total.doubleValue(),
                "scYesterdayProfitAmount", sum(investsOf(u.id), this::yesterday).doubleValue(),
                "selfActualSASAmount", free(u, "SAS").doubleValue(), "teamPeopleNum", (double) invitees(u).size(),
                "usdtTotalProfitAmount", total.multiply(price("SC")));
    }

    // ---- team: everyone signed up with the user's invite code, and theirs in turn

    private List<User> invitees(User u) {
        return users.values().stream().filter(x -> Integer.valueOf(u.id).equals(x.inviterId)).collect(Collectors.toList());
    }

    private List<User> team(User u) {
        List<User> all = new ArrayList<>(invitees(u));
        for (int i = 0; i < all.size(); i++) all.addAll(invitees(all.get(i)));
        return all;
    }

    /** The node amount held by the user's whole team, measured against the top of 60000. */
    private BigDecimal umbrella(User u) {
        return team(u).stream().map(this::held).reduce(ZERO, BigDecimal::add);
    }

    /** Social level: 0 while the team holds nothing, then 1 and one more for every 15000 held, 5 at the top (60000). */
    private int socialLevel(User u) {
        BigDecimal held = umbrella(u);
        return held.signum() == 0 ? 0 : Math.min(5, 1 + held.divideToIntegralValue(new BigDecimal(15000)).intValue());
    }

    private boolean paid(User u) {
        return invests.stream().anyMatch(v -> v.userId == u.id && v.status == 100);
    }

    Object teamStatistics(Call c) {
        List<User> team = team(c.user);
        return obj("referSize", String.valueOf(invitees(c.user).size()), "teamSize", String.valueOf(team.size()),
                "paidSize", String.valueOf(team.stream().filter(this::paid).count()));
    }

    Object teamMembers(Call c) {
        List<Object> list = invitees(c.user).stream().map(x -> obj("id", x.id, "userId", x.id, "userPhone", x.phone, "userMail", x.mail,
                "paid", paid(x) ? "1" : "0", "createdAt", time(x.created),
                "profitAmount", recorded(c.user, r -> r.type == 101 && r.fromUserId == x.id))).collect(Collectors.toList());
        return page(list, c, false);
    }

    Object teamBuys(Call c) {
        List<Object> list = new ArrayList<>();
        for (User x : team(c.user))
            for (Invest v : investsOf(x.id))
                list.add(obj("id", v.id, "userId", c.user.id, "fromUserId", x.id, "type", v.type, "changeAmount", v.amount,
                        "userPhone", x.phone, "userMail", x.mail, "createdAt", time(v.bought)));
        return page(list, c, false);
    }

    Object profitRecords(Call c) {
        List<String> types = Arrays.asList(c.opt("type").split(","));
        List<Object> list = records.stream().filter(r -> r.userId == c.user.id && types.contains(String.valueOf(r.type)))
                .map(r -> {
                    User from = users.get(r.fromUserId);
                    return obj("id", r.id, "userId", r.userId, "type", r.type, "changeAmount", r.change, "finalAmount", r.fin,
                            "fromUserId", r.fromUserId, "userPhone", from.phone, "userMail", from.mail, "createdAt", time(r.at));
                }).collect(Collectors.toList());
        return page(list, c, false);
    }

    // ---- banners

    /** Type 1 system, 2 activity notices; no type or 0 lists all. */
    Object notices(Call c) {
        String type = c.opt("type");
        if (type.isEmpty() || type.equals("0")) return page(notices, c, true);
        return page(notices.stream().filter(n -> n.get("type").toString().equals(type)).collect(Collectors.toList()), c, true);
    }

    Object news(Call c) {
        return page(news, c, true);
    }

    Object help(Call c) {
        String parent = c.opt("parentId").isEmpty() ? "0" : c.opt("parentId");
        return page(help.stream().filter(h -> h.get("parentId").equals(parent)).collect(Collectors.toList()), c, true);
    }

    // ---- C2C: orders 100 buy / 200 sell SAS for USDT (status 100 open, 200 filled, 300 cancelled);
    //      trades 100 to pay, 200 paid, 300 done, 400 appealed, 500 cancelled, 600 not paid in time,
    //      700 not released in time. A sell order freezes its amount; taking a buy order freezes the taker's.

    private Order order(int id) {
        return orders.stream().filter(o -> o.id == id).findFirst().orElseThrow(() -> new Refusal(NOT_FOUND, "order not found"));
    }

    private Map<String, Object> orderJson(Order o) {
        User u = users.get(o.userId);
        return obj("id", String.valueOf(o.id), "userId", o.userId, "userPhone", u.phone, "userName", u.mail, "type", o.type,
                "currencyName", o.coin, "price", o.price, "amount", o.amount, "leftAmount", o.left, "lowAmount", o.low,
                "status", o.status, "createdAt", time(o.created), "updatedAt", time(o.created), "payWayList", waysOf(o.userId));
    }

    Object createOrder(Call c) {
        int type = c.i("legalType");
        String coin = c.s("currencyName");
        BigDecimal price = c.amount("price"), amount = c.amount("amount"), low = c.amount("lowAmount");
        if (type != 100 && type != 200) throw new Refusal(BAD, "unknown order type");
        currency(coin);
        if (amount.compareTo(low) < 0) throw new Refusal(RANGE, "amount is below the minimum " + low);
        checkTradePassword(c);
        if (type == 200) freeze(c.user, coin, amount);
        else if (free(c.user, "USDT").compareTo(amount.multiply(price)) < 0) throw new Refusal(FUNDS, "insufficient USDT balance");
        Order o = new Order();
        o.id = nextId++;
        o.userId = c.user.id;
        o.type = type;
        o.coin = coin;
        o.price = price;
        o.amount = amount;
        o.left = amount;
        o.low = low;
        o.created = now();
        orders.add(o);
        return null;
    }

    Object cancelOrder(Call c) {
        Order o = order(c.i("orderId"));
        if (o.userId != c.user.id) throw new Refusal(NOT_FOUND, "order not found");
        if (o.status != 100) throw new Refusal(STATE, "order is not open");
        if (o.type == 200) unfreeze(c.user, o.coin, o.left);
        o.left = ZERO;
        o.status = 300;
        return null;
    }

    Object orders(Call c) {
        String type = c.opt("type"), status = c.opt("status"), coin = c.opt("currencyName"), uid = c.opt("uid");
        List<Object> list = orders.stream()
                .filter(o -> type.isEmpty() || type.equals(String.valueOf(o.type)))
                .filter(o -> status.isEmpty() || status.equals(String.valueOf(o.status)))
                .filter(o -> coin.isEmpty() || coin.equals(o.coin))
                .filter(o -> uid.isEmpty() || uid.equals(String.valueOf(o.userId)))
                .map(this::orderJson).collect(Collectors.toList());
        Collections.reverse(list);
        return page(list, c, false);
    }

    /** Best open order for a quick trade: the cheapest sell order to buy from, the dearest buy order to sell to. */
    Object quickFind(Call c) {
        String coin = c.s("currencyName");
        int type = c.i("type");
        boolean byMoney = c.opt("amount").isEmpty();
        BigDecimal wanted = c.amount(byMoney ? "legalAmount" : "amount");
        Order best = null;
        for (Order o : orders) {
            if (o.status != 100 || o.userId == c.user.id || !o.coin.equals(coin) || o.type == type) continue;
            BigDecimal amount = byMoney ? wanted.divide(o.price, 4, RoundingMode.DOWN) : wanted;
            if (amount.compareTo(o.left) > 0 || amount.compareTo(o.low.min(o.left)) < 0) continue;
            if (best == null || (type == 100 ? o.price.compareTo(best.price) < 0 : o.price.compareTo(best.price) > 0)) best = o;
        }
        List<Object> found = new ArrayList<>();
        if (best != null)
            found.add(obj("legalOrderId", best.id, "price", best.price, "type", 500,
                    "amount", byMoney ? wanted.divide(best.price, 4, RoundingMode.DOWN) : wanted));
        return obj("currencyName", coin, "orderList", found);
    }

    private Trade trade(int id) {
        Trade t = trades.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Refusal(NOT_FOUND, "trade not found"));
        if (t.status == 100 && now() > t.end) release(t, 600);
        if (t.status == 200 && now() > t.end) t.status = 700;
        return t;
    }

    /** Ends an unpaid trade: its amount goes back to the order, or to the seller once the order is closed. */
    private void release(Trade t, int status) {
        Order o = t.order;
        boolean back = o.status != 300;
        if (back) {
            o.left = o.left.add(t.amount);
            o.status = 100;
        }
        if (o.type == 100 || !back) unfreeze(users.get(t.sellerId), o.coin, t.amount);
        t.status = status;
    }

    private Map<String, Object> tradeJson(Trade t, User viewer) {
        User buyer = users.get(t.buyerId), seller = users.get(t.sellerId), other = viewer == buyer ? seller : buyer;
        return obj("id", String.valueOf(t.id), "legalOrderId", String.valueOf(t.order.id), "type", viewer == buyer ? 100 : 200,
                "status", t.status, "currencyName", t.order.coin, "amount", t.amount, "price", t.order.price,
                "createdAt", time(t.created), "updatedAt", time(t.created), "curTime", time(now()), "endTime", time(t.end),
                "buyUserId", String.valueOf(buyer.id), "sellUserId", String.valueOf(seller.id),
                "buyUserPhone", buyer.phone != null ? buyer.phone : buyer.mail,
                "sellUserPhone", seller.phone != null ? seller.phone : seller.mail,
                "userId", other.id, "userPhone", other.phone, "userName", other.mail, "payWayList", waysOf(other.id));
    }

    private Trade mine(Call c, String key, boolean buyer) {
        Trade t = trade(c.i(key));
        if ((buyer ? t.buyerId : t.sellerId) != c.user.id) throw new Refusal(NOT_FOUND, "trade not found");
        return t;
    }

    Object createTrade(Call c) {
        Order o = order(c.i("legalOrderId"));
        BigDecimal amount = c.amount("amount");
        if (o.status != 100) throw new Refusal(STATE, "order is not open");
        if (o.userId == c.user.id) throw new Refusal(STATE, "cannot trade with your own order");
        if (amount.compareTo(o.left) > 0 || amount.compareTo(o.low.min(o.left)) < 0)
            throw new Refusal(RANGE, "amount must be between " + o.low.min(o.left) + " and " + o.left);
        if (o.type == 100) freeze(c.user, o.coin, amount);
        o.left = o.left.subtract(amount);
        if (o.left.signum() == 0) o.status = 200;
        Trade t = new Trade();
        t.id = nextId++;
        t.order = o;
        t.amount = amount;
        t.buyerId = o.type == 200 ? c.user.id : o.userId;
        t.sellerId = o.type == 200 ? o.userId : c.user.id;
        t.created = now();
        t.end = t.created + PAY_WINDOW;
        trades.add(t);
        return tradeJson(t, c.user);
    }

    Object cancelTrade(Call c) {
        Trade t = mine(c, "legalOrderTradeId", true);
        if (t.status != 100) throw new Refusal(STATE, "trade can no longer be cancelled");
        release(t, 500);
        return null;
    }

    /** The buyer pays from the USDT balance; the seller has 15 minutes to release. */
    Object pay(Call c) {
        Trade t = mine(c, "tradeId", true);
        if (t.status != 100) throw new Refusal(STATE, "trade is not waiting for payment");
        checkTradePassword(c);
        take(c.user, "USDT", t.amount.multiply(t.order.price));
        t.status = 200;
        t.end = now() + PAY_WINDOW;
        return null;
    }

    Object confirmReceipt(Call c) {
        Trade t = mine(c, "legalOrderTradeId", false);
        if (t.status != 200) throw new Refusal(STATE, "trade is not paid");
        checkTradePassword(c);
        add(c.user.frozen, t.order.coin, t.amount.negate());
        add(users.get(t.buyerId).free, t.order.coin, t.amount);
        add(c.user.free, "USDT", t.amount.multiply(t.order.price));
        t.status = 300;
        return null;
    }

    Object appeal(Call c) {
        Trade t = trade(c.i("tradeId"));
        if (t.buyerId != c.user.id && t.sellerId != c.user.id) throw new Refusal(NOT_FOUND, "trade not found");
        if (t.status != 200 && t.status != 700) throw new Refusal(STATE, "only a paid trade can be appealed");
        t.appealImg = c.opt("imgUrl");
        t.appealRemark = c.s("remark");
        t.status = 400;
        return null;
    }

    Object trades(Call c) {
        String id = c.opt("tradeId");
        List<String> statuses = Arrays.asList(c.opt("status").split(","));
        List<Object> list = new ArrayList<>();
        for (Trade t : new ArrayList<>(trades)) {
            if (t.buyerId != c.user.id && t.sellerId != c.user.id || !id.isEmpty() && !id.equals(String.valueOf(t.id))) continue;
            trade(t.id);
            if (c.opt("status").isEmpty() || statuses.contains(String.valueOf(t.status))) list.add(tradeJson(t, c.user));
        }
        Collections.reverse(list);
        return page(list, c, false);
    }
}
