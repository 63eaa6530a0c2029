// Stand-in for the app's own server (the "ice" service, shared/inventory/backend-endpoints.md): every endpoint
// the app calls, worked out in memory from stubs/server/seed.json; plus the kuaidi100-style logistics query,
// a PNG of one colour (taken from its name) for each image URL and small topic pages; and a plain stand-in for
// WeChat's payment server (POST /pay/unifiedorder, reached through the app's setting wx_unifiedorder_url).
// Plain HTTP and TLS on one port.
// Run from the repo root: java stubs/server/HjServer.java [port] [keystore.p12]
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.ToLongFunction;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class HjServer {
    static final long HOUR = 3600000L, DAY = 24 * HOUR, START = System.currentTimeMillis();
    static final String[] OM = {"id", "orderSN", "orderAmount", "userOrderComState", "payStatus", "createDate", "goodsModels",
            "address", "postState", "shippingfee", "extFee", "postId", "postComTxt"};
    static final String[] OG = {"goodsId", "productId", "goodsName", "picUrl", "goodsSpecs", "goodsPrice", "goodsNumber", "goodsAttr", "goodsAttrIds"};
    static final String[] AD = {"consignee", "mobile", "zipcode", "province", "city", "district", "address", "isDefault"};
    static String base;
    static SSLContext ssl;
    static Map<String, Object> seed, share;
    static final Map<Long, Map<String, Object>> goods = new LinkedHashMap<>(), users = new LinkedHashMap<>(), cards = new HashMap<>();
    static final Map<String, Long> sessions = new HashMap<>();
    static final Map<String, String> vcodes = new HashMap<>();
    static final Map<Long, List<Long>> favs = new HashMap<>();
    static final List<Map<String, Object>> cats = new ArrayList<>(), topics = new ArrayList<>(), cart = new ArrayList<>(),
            addrs = new ArrayList<>(), orders = new ArrayList<>(), comments = new ArrayList<>(), likes = new ArrayList<>();
    static final Set<Long> trials = new HashSet<>();
    static final Random rnd = new Random();
    static long seq = 1000;

    static class Fail extends RuntimeException {
        Fail(String m) { super(m); }
    }

    static class Req {
        String method, path, sid, body, type = "application/json; charset=UTF-8";
        Object json;
        final Map<String, String> h = new HashMap<>(), p = new HashMap<>(), out = new LinkedHashMap<>();

        String p(String k) { return p.get(k); }
    }

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 18093;
        File ks = new File(a.length > 1 ? a[1] : "target/server.p12");
        base = "http://127.0.0.1:" + port + "/ice";
        if (ks.exists()) {
            char[] pw = "changeit".toCharArray();
            KeyStore k = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) { k.load(in, pw); }
            KeyManagerFactory f = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            f.init(k, pw);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(f.getKeyManagers(), null, null);
        } else System.out.println("no keystore " + ks + ": plain HTTP only");
        load();
        try (ServerSocket ss = new ServerSocket(port, 100, InetAddress.getLoopbackAddress())) {
            System.out.println("HjServer listening on " + port);
            while (true) {
                Socket s = ss.accept();
                new Thread(() -> serve(s)).start();
            }
        }
    }

    static void serve(Socket s) {
        try (s) {
            s.setSoTimeout(20000);
            InputStream in = s.getInputStream();
            int first = in.read();
            if (first < 0) return;
            Socket c = s;
            if (first == 0x16) {
                SSLSocket t = (SSLSocket) ssl.getSocketFactory().createSocket(s, new ByteArrayInputStream(new byte[]{0x16}), true);
                t.setUseClientMode(false);
                c = t;
                in = t.getInputStream();
            } else {
                PushbackInputStream pb = new PushbackInputStream(in);
                pb.unread(first);
                in = pb;
            }
            handle(new BufferedInputStream(in), c.getOutputStream());
            c.close();
        } catch (Exception e) {
            // the client went away or spoke no HTTP
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.write(c);
        return b.toString(UTF_8);
    }

    static void parse(String q, Map<String, String> to) {
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) to.put(kv.substring(0, i), decode(kv.substring(i + 1)));
        }
    }

    static String decode(String v) {
        try {
            return URLDecoder.decode(v, UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    static void handle(InputStream in, OutputStream out) throws IOException {
        String[] rl = line(in).split(" ");
        Req r = new Req();
        r.method = rl[0];
        String t = rl[1];
        for (String h; !(h = line(in)).isEmpty(); ) {
            int k = h.indexOf(':');
            if (k > 0) r.h.merge(h.substring(0, k).trim().toLowerCase(), h.substring(k + 1).trim(), (x, y) -> x + ", " + y);
        }
        r.body = new String(in.readNBytes(I(r.h.get("content-length"))), UTF_8);
        int q = t.indexOf('?');
        if (q >= 0) parse(t.substring(q + 1), r.p);
        String ct = r.h.getOrDefault("content-type", "");
        if (ct.contains("json")) {
            if (!r.body.isBlank()) r.json = new J(r.body).v();
        } else if (!ct.contains("xml")) parse(r.body, r.p);
        String path = (q >= 0 ? t.substring(0, q) : t).replaceAll("/+", "/");
        if (path.startsWith("/ice/") || path.equals("/ice")) path = path.substring(4);
        r.path = path.replaceAll("^/|/$", "");
        r.sid = r.h.getOrDefault("sid", r.p("sid"));
        Object res;
        synchronized (HjServer.class) {
            try {
                res = route(r);
            } catch (Fail f) {
                res = err(f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                res = err("server exception");
            }
        }
        byte[] b = res instanceof byte[] x ? x : (res instanceof String s ? s : json(res)).getBytes(UTF_8);
        StringBuilder hd = new StringBuilder("HTTP/1.1 200 OK\r\nContent-Type: ").append(r.type).append("\r\nContent-Length: ")
                .append(b.length).append("\r\nCache-Control: no-cache\r\nConnection: close\r\n");
        r.out.forEach((k, v) -> hd.append(k).append(": ").append(v).append("\r\n"));
        out.write(hd.append("\r\n").toString().getBytes(UTF_8));
        out.write(b);
        out.flush();
    }

    static Object route(Req r) throws Exception {
        String path = r.path;
        boolean get = r.method.equals("GET");
        if (path.startsWith("img/")) {
            r.type = "image/png";
            return png(path.substring(4));
        }
        if (path.startsWith("topic/")) {
            Map<String, Object> t = topic(L(path.replaceAll("\\D", "")));
            r.type = "text/html; charset=UTF-8";
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t.get("title") + "</title></head><body><h1>"
                    + t.get("title") + "</h1><p>" + t.get("author") + "</p><p>" + t.get("summary") + "</p></body></html>";
        }
        if (path.startsWith("hj_detail/")) {
            Map<String, Object> g = goods.get(L(path.substring(path.lastIndexOf('/') + 1)));
            return g == null ? err("no exist") : ok(detail(g));
        }
        switch (path) {
            case "hj_share": return ok(share);
            case "hj_category": return ok(cats);
            case "hj_item": {
                String kw = r.p("keywords"), cid = r.p("cid"), sort = r.p("sort");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> g : goods.values())
                    if (kw != null ? (g.get("title") + " " + g.get("originTitle") + " " + g.get("specs")).contains(kw.trim())
                            : cid == null || L(g.get("cid")) == L(cid)) l.add(g);
                if ("show_time".equals(sort)) desc(l, g -> L(g.get("id")));
                if ("favorite".equals(sort)) desc(l, HjServer::favCount);
                if ("score".equals(sort) || "volume".equals(sort)) desc(l, g -> L(g.get("sold")));
                return ok(page(coms(l), r.p("page"), null));
            }
            case "hj_item/recommend": {
                long cid = L(r.p("cid"));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> g : goods.values()) if (endTime(g) == 0) l.add(g);
                desc(l, g -> (L(g.get("cid")) == cid ? 1L << 40 : 0) + L(g.get("sold")));
                return ok(page(coms(l), r.p("page"), null));
            }
            case "hj_item/limit_sales": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> g : goods.values()) if (endTime(g) > 0) l.add(g);
                return ok(coms(l));
            }
            case "hj_item/price": {
                Map<String, Object> g = goods.get(L(r.p("ffMallId")));
                if (g == null) return err("no exist");
                return ok(g.get("jd") == null ? null
                        : m("id", g.get("id"), "ffMallId", g.get("id"), "jdPrice", I(g.get("jd")), "yhdPrice", I(g.get("yhd")), "updateTime", START));
            }
            case "hj_item/favorite": {
                List<Long> f = favs(need(r));
                if (get) return ok(f);
                like(f, L(r.p("hjItemId")));
                return ok("ok");
            }
            case "hj_item/batch_favorite": {
                List<Long> f = favs(need(r));
                for (String id : r.p("hjItemIds").split("\\D+")) like(f, L(id));
                return ok("ok");
            }
            case "hj_item/dis_favorite": case "hj_item/batch_dislike": {
                List<Long> f = favs(need(r));
                for (String id : String.valueOf(r.p.getOrDefault("hjItemIds", r.p("hjItemId"))).split("\\D+")) f.remove((Long) L(id));
                return ok("ok");
            }
            case "hj_item/get": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (long id : favs(need(r))) l.add(goods.get(id));
                return ok(coms(l));
            }
            case "shopping_cart/add": {
                String e = addLine(need(r), map(r.json), false);
                return e == null ? ok("ok") : err(e);
            }
            case "shopping_cart/batch_add": {
                long u = need(r);
                for (Object o : list(r.json)) addLine(u, map(o), true);
                return ok("ok");
            }
            case "shopping_cart/list": {
                long u = need(r);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> c : cart)
                    if (L(c.get("userId")) == u) {
                        Map<String, Object> g = goods.get(L(c.get("itemId")));
                        c.put("storage", stock(g, product(g, S(c.get("goodsAttrId")))));
                        l.add(c);
                    }
                return ok(l);
            }
            case "shopping_cart/count": {
                long u = need(r);
                int n = 0;
                for (Map<String, Object> c : cart) if (L(c.get("userId")) == u) n += I(c.get("number"));
                return ok(n);
            }
            case "shopping_cart/remove": {
                long u = need(r);
                List<String> ids = Arrays.asList(r.p("ids").split("\\D+"));
                cart.removeIf(c -> L(c.get("userId")) == u && ids.contains(String.valueOf(c.get("id"))));
                return ok("ok");
            }
            case "shopping_cart/update": {
                long u = need(r);
                Map<String, Object> b = map(r.json), l = null;
                for (Map<String, Object> c : cart) if (L(c.get("id")) == L(b.get("id")) && L(c.get("userId")) == u) l = c;
                if (l == null) return err("no exist");
                Map<String, Object> g = goods.get(L(l.get("itemId")));
                String attr = blank(S(b.get("goodsAttrId")));
                Map<String, Object> p = product(g, attr), o = line(u, L(g.get("id")), attr, L(l.get("id")));
                if (g.get("products") != null && p == null) return err("invalid goodsAttrId");
                int add = I(b.get("number")), n = add + (o == null ? 0 : I(o.get("number")));
                String e = fit(g, p, add, n);
                if (e != null) return err(e);
                cart.remove(o);
                l.putAll(m("number", n, "goodsAttr", p == null ? null : b.get("goodsAttr"), "goodsAttrId", attr, "productId", p == null ? 0L : p.get("id")));
                return ok("ok");
            }
            case "address": {
                long u = need(r);
                if (get) return ok(addrs(u));
                Map<String, Object> a = m("id", ++seq, "userId", u);
                addrs.add(a);
                return ok(setAddr(u, a, map(r.json)));
            }
            case "address/update": {
                long u = need(r);
                for (Map<String, Object> a : addrs(u)) if (L(a.get("id")) == L(map(r.json).get("id"))) return ok(setAddr(u, a, map(r.json)));
                return err("no exist");
            }
            case "address/remove": {
                long u = need(r);
                if (!addrs.removeIf(a -> L(a.get("userId")) == u && L(a.get("id")) == L(r.p("addressId")))) return err("no exist");
                setAddr(u, null, null);
                return ok("ok");
            }
            case "address/default": return ok(defaultAddr(need(r)));
            case "hj_order/check": return ok(check(need(r), list(map(r.json).get("shoppingCartModels"))));
            case "hj_order/create": return create(need(r), map(r.json));
            case "order/v1/get": {
                Map<String, Object> o = order(need(r), L(r.p("orderId")));
                return o == null ? err("no exist") : ok(pick(o, OM));
            }
            case "order/v1/list": {
                long u = uid(r);
                String st = r.p("state");
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> o : orders)
                    if (L(o.get("userId")) == u && L(o.get("type")) == (r.p("type") == null ? 1 : L(r.p("type")))
                            && (st == null || st.equals(o.get("userOrderComState")))) l.add(0, pick(o, OM));
                return page(l, r.p("page"), r.p("pageSize"));
            }
            case "order/v1/cancel": {
                Map<String, Object> o = order(need(r), L(r.p("orderId")));
                if (o == null) return err("no exist");
                if (!List.of("WAITINGFORPAY", "PAYED", "PREPARING").contains(o.get("userOrderComState"))) return err("cannot cancel");
                o.put("userOrderComState", "CANCEL");
                if ("PAYED".equals(o.get("payStatus"))) o.put("payStatus", "REFUND");
                if (L(o.get("type")) == 1) for (Object x : list(o.get("goodsModels"))) addStock(map(x), I(map(x).get("goodsNumber")));
                return ok("ok");
            }
            case "wx_pay_callback/hj_pay_param": {
                Map<String, Object> w = map(seed.get("wechat"));
                TreeMap<String, Object> d = new TreeMap<>(m("appid", w.get("appid"), "mch_id", w.get("mch_id"), "nonce_str", token(),
                        "body", r.p("title"), "out_trade_no", r.p("outTradNo"), "total_fee", r.p("totalFee"), "spbill_create_ip", "127.0.0.1",
                        "notify_url", base + "/wx_pay_callback/notify", "trade_type", "APP"));
                StringBuilder s = new StringBuilder();
                d.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
                byte[] md5 = MessageDigest.getInstance("MD5").digest((s + "key=" + w.get("partner_key")).getBytes(UTF_8));
                d.put("sign", HexFormat.of().withUpperCase().formatHex(md5));
                d.put("partner_key", w.get("partner_key"));
                return ok(d);
            }
            case "logis/query": {
                // Tracking here comes only from orders held in memory, matched on postId and
                // postCom: the state is 3 once the order is DONE and 0 otherwise, and the trace is
                // the one built from seed.json. This differs from kuaidi100's query, which looks
                // up the carrier's live tracking.
                for (Map<String, Object> o : orders)
                    if (r.p("postid") != null && r.p("postid").equals(o.get("postId")) && Objects.equals(r.p("type"), o.get("postCom")))
                        return m("status", 200, "message", "ok", "state", "DONE".equals(o.get("userOrderComState")) ? 3 : 0, "data", o.get("trace"));
                return m("status", 201, "message", "快递公司参数异常：单号不存在或者已经过期", "state", 0, "data", List.of());
            }
            case "user/v2/send_vcode": {
                String ph = phone(r), t = r.p("type");
                if ("reg".equals(t) && byPhone(ph) != null) return err("exist phone");
                if ("findPass".equals(t) && byPhone(ph) == null) return err("no exist");
                String code = String.format("%06d", rnd.nextInt(1000000));
                vcodes.put(ph + " " + t, code);
                System.out.println("vcode " + ph + " " + t + " " + code);
                return ok("ok");
            }
            case "user/v2/register": {
                String ph = phone(r), nick = r.p("nick");
                if (byPhone(ph) != null) return err("exist phone");
                code(ph, "reg", r.p("vCode"));
                if (blank(r.p("passwd")) == null) return err("blank passwd");
                return login(r, newUser(ph, r.p("passwd"), blank(nick) == null ? "惠家" + ph.substring(7) : nick, null), false);
            }
            case "user/v2/login": {
                Map<String, Object> u = byPhone(phone(r));
                if (u == null) return err("no exist");
                if (blank(S(u.get("passwd"))) == null) return err("blank passwd");
                if (!u.get("passwd").equals(r.p("passwd"))) return err("error password");
                return login(r, u, false);
            }
            case "user/v2/findPasswd": {
                String ph = phone(r);
                Map<String, Object> u = byPhone(ph);
                if (u == null) return err("no exist");
                code(ph, "findPass", r.p("vCode"));
                if (blank(r.p("passwd")) == null) return err("blank passwd");
                u.put("passwd", r.p("passwd"));
                return login(r, u, false);
            }
            case "user/v2/logout":
                sessions.remove(r.p.getOrDefault("sid", r.sid));
                return ok("ok");
            case "user/v2/update_nick": {
                if (blank(r.p("nick")) == null) return err("blank nick");
                users.get(need(r)).put("nickName", r.p("nick"));
                return ok("ok");
            }
            case "third_part_auth/hj_wechat": return third(r, "wx", r.p("code"), "微信用户");
            case "third_part_auth/hj_qq": return third(r, "qq", r.p("openid"), "QQ用户");
            case "third_part_auth/bind_phone": {
                Map<String, Object> u = users.get(L(r.p("userId")));
                if (u == null) return err("no exist");
                String ph = phone(r);
                if (byPhone(ph) != null) return err("exist phone");
                code(ph, null, r.p("vCode"));
                u.put("phone", ph);
                if (blank(r.p("nick")) != null) u.put("nickName", r.p("nick"));
                if (blank(r.p("avatar")) != null) u.put("headIcon", r.p("avatar"));
                return login(r, u, true);
            }
            case "hj_card/get_card": return ok(card(need(r)));
            case "hj_card/get_card_info": {
                List<Object> l = new ArrayList<>();
                for (Object c : list(seed.get("cardTypes"))) l.add(pick(map(c), "cardType", "typeName", "cardPrice"));
                return ok(l);
            }
            case "hj_card/free_card": {
                long u = need(r);
                if (!trials.add(u) || cards.containsKey(u)) return err("already applied");
                cards.put(u, m("id", ++seq, "cardName", "惠家体验卡", "cardNum", "HJ" + (8000000000L + seq), "userId", u,
                        "buyTime", System.currentTimeMillis(), "expireTime", System.currentTimeMillis() + 30 * DAY, "level", 0));
                return ok(card(u));
            }
            case "hj_card/get_count": return ok(L(seed.get("trialBase")) + trials.size());
            case "hj_card/add_card": {
                long u = need(r);
                for (Object c : list(seed.get("cardTypes")))
                    if (L(map(c).get("cardType")) == L(r.p("cardType"))) {
                        Map<String, Object> ct = map(c);
                        Map<String, Object> o = newOrder(u, 2, I(ct.get("cardPrice")), List.of(m("goodsId", ct.get("cardType"),
                                "goodsName", ct.get("typeName"), "goodsPrice", ct.get("cardPrice"), "goodsNumber", 1)), null);
                        return ok(o.get("orderSN"));
                    }
                return err("invalid cardType");
            }
            case "hj_topic/list": {
                long type = r.p("type") == null ? -1 : L(r.p("type"));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> t : topics) if (type == -1 || L(t.get("type")) == type) l.add(0, topicView(t));
                return ok(page(l, r.p("page"), null));
            }
            case "hj_topic/shuffling": {
                List<Object> l = new ArrayList<>();
                for (Object id : list(seed.get("shuffling")))
                    l.add(m("picUrl", img("banner_" + id), "refId", id, "path", topicView(topic(L(id))).get("detailUrl")));
                return ok(l);
            }
            case "hj_topic/info": {
                Map<String, Object> t = topic(L(r.p("topicId")));
                long u = uid(r);
                return ok(m("id", t.get("id"), "title", t.get("title"), "summary", t.get("summary"), "picUrl", img("topic_" + t.get("id")),
                        "like", liked(u, t) != null, "likeCount", I(t.get("likes")) + count(likes, t), "commentCount", count(comments, t), "type", t.get("type")));
            }
            case "hj_topic/like": case "hj_topic/unlike": {
                long u = need(r);
                Map<String, Object> t = topic(L(r.p("topicId"))), l = liked(u, t);
                if (path.endsWith("/like") && l == null) likes.add(0, m("userId", u, "topicId", t.get("id")));
                if (path.endsWith("unlike")) likes.remove(l);
                return ok("ok");
            }
            case "hj_topic/list_topics": {
                long u = need(r);
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> k : likes) if (L(k.get("userId")) == u) l.add(topicView(topic(L(k.get("topicId")))));
                return ok(l);
            }
            case "hj_topic/comment": {
                Map<String, Object> t = topic(L(r.p("topicId")));
                if (get) {
                    List<Map<String, Object>> l = new ArrayList<>();
                    for (Map<String, Object> c : comments) if (c.get("topicId").equals(t.get("id"))) l.add(0, pick(c, "id", "nick", "avatar", "comment", "createTime"));
                    return ok(page(l, r.p("page"), r.p("pageSize")));
                }
                Map<String, Object> u = users.get(need(r));
                if (blank(r.p("comment")) == null) return err("blank comment");
                comments.add(m("id", ++seq, "topicId", t.get("id"), "nick", u.get("nickName"), "avatar", u.get("headIcon"),
                        "comment", r.p("comment"), "createTime", System.currentTimeMillis()));
                return ok("ok");
            }
            case "pay/unifiedorder": return unifiedOrder(r);
            default: return err("no such api: " + path);
        }
    }

    // ---- accounts

    static long uid(Req r) {
        Long s = sessions.get(r.sid);
        long id = L(r.p.getOrDefault("userId", r.h.get("userid")));
        if (s != null && id > 0 && s != id) throw new Fail("invalid sid");
        return id > 0 ? id : s == null ? -1 : s;
    }

    static long need(Req r) {
        long u = uid(r);
        if (!users.containsKey(u)) throw new Fail("not login");
        return u;
    }

    static String phone(Req r) {
        String ph = r.p("phone");
        if (ph == null || !ph.matches("1\\d{10}")) throw new Fail("invalid phone");
        return ph;
    }

    static Map<String, Object> byPhone(String ph) {
        for (Map<String, Object> u : users.values()) if (ph.equals(u.get("phone"))) return u;
        return null;
    }

    static void code(String ph, String type, String vc) {
        for (Map.Entry<String, String> e : vcodes.entrySet())
            if ((type == null ? e.getKey().startsWith(ph + " ") : e.getKey().equals(ph + " " + type)) && e.getValue().equals(vc)) {
                vcodes.remove(e.getKey());
                return;
            }
        throw new Fail("invalid vcode");
    }

    static Map<String, Object> newUser(String phone, String pw, String nick, String key) {
        long id = ++seq;
        Map<String, Object> u = m("id", id, "phone", phone, "nickName", nick, "headIcon", img("avatar"), "passwd", pw, "key", key);
        users.put(id, u);
        return u;
    }

    static Object login(Req r, Map<String, Object> u, boolean third) {
        String sid = token();
        sessions.put(sid, L(u.get("id")));
        r.out.put("sid", sid);
        return ok(third ? m("userId", u.get("id"), "nickname", u.get("nickName"), "avatar", u.get("headIcon"), "phone", u.get("phone"))
                : pick(u, "id", "phone", "nickName", "headIcon"));
    }

    static Object third(Req r, String kind, String openid, String nick) {
        if (blank(openid) == null) return err("invalid " + (kind.equals("wx") ? "code" : "openid"));
        for (Map<String, Object> u : users.values()) if ((kind + ":" + openid).equals(u.get("key"))) return login(r, u, true);
        Map<String, Object> u = newUser("", null, nick, kind + ":" + openid);
        u.put("nickName", nick + u.get("id"));
        return login(r, u, true);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- stand-in for WeChat's payment server (api.mch.weixin.qq.com/pay/unifiedorder; the app's setting wx_unifiedorder_url):
    // checks the flat <xml> the app posts (fields and sign made with seed.json "wechat" partner_key), answers a fresh prepay_id

    static Object unifiedOrder(Req r) throws Exception {
        r.type = "text/xml; charset=UTF-8";
        Map<String, Object> w = map(seed.get("wechat"));
        TreeMap<String, String> in = new TreeMap<>();
        try {
            org.w3c.dom.NodeList l = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(r.body.getBytes(UTF_8))).getDocumentElement().getChildNodes();
            for (int i = 0; i < l.getLength(); i++)
                if (l.item(i) instanceof org.w3c.dom.Element e) in.put(e.getTagName(), e.getTextContent());
        } catch (Exception e) {
            return wxXml(m("return_code", "FAIL", "return_msg", "XML格式错误", "result_code", "FAIL", "err_code_des", "XML格式错误"), null);
        }
        String sign = in.remove("sign"), bad = null;
        for (String k : List.of("appid", "mch_id", "nonce_str", "body", "out_trade_no", "total_fee", "spbill_create_ip", "notify_url", "trade_type"))
            if (blank(in.get(k)) == null) bad = "缺少参数" + k;
        if (bad == null && (!w.get("appid").equals(in.get("appid")) || !w.get("mch_id").equals(in.get("mch_id")))) bad = "appid和mch_id不匹配";
        if (bad == null && !in.get("total_fee").matches("[1-9]\\d*")) bad = "total_fee格式错误";
        if (bad == null && !wxSign(in, (String) w.get("partner_key")).equals(sign)) bad = "签名错误";
        if (bad != null) return wxXml(m("return_code", "FAIL", "return_msg", bad, "result_code", "FAIL", "err_code_des", bad), null);
        // The prepay_id is a new random token that this server never stores, whereas WeChat's real
        // unifiedorder creates a payable prepayment behind the id it returns.
        return wxXml(m("return_code", "SUCCESS", "return_msg", "OK", "appid", w.get("appid"), "mch_id", w.get("mch_id"), "nonce_str", token(),
                "result_code", "SUCCESS", "prepay_id", "wx" + token(), "trade_type", in.get("trade_type")), (String) w.get("partner_key"));
    }

    /** WeChat's sign: non-empty fields sorted by name as k=v&..., then key=partner key, MD5 in upper-case hex */
    static String wxSign(Map<String, ?> fields, String key) throws Exception {
        StringBuilder s = new StringBuilder();
        new TreeMap<>(fields).forEach((k, v) -> { if (v != null && !v.toString().isEmpty()) s.append(k).append('=').append(v).append('&'); });
        return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest((s + "key=" + key).getBytes(UTF_8)));
    }

    static String wxXml(Map<String, Object> f, String key) throws Exception {
        if (key != null) f.put("sign", wxSign(f, key));
        StringBuilder x = new StringBuilder("<xml>");
        f.forEach((k, v) -> x.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
        return x.append("</xml>").toString();
    }

    // ---- goods, favourites, cart

    static Map<String, Object> com(Map<String, Object> g) {
        return m("id", g.get("id"), "title", g.get("title"), "originTitle", g.get("originTitle"), "listPic", img("goods_" + g.get("id")),
                "price", g.get("price"), "originPrice", g.get("originPrice"), "specs", g.get("specs"), "storage", stock(g, null),
                "purchaseLimit", g.get("limit"), "isImported", g.get("imported"), "endTime", endTime(g), "produceArea", g.get("area"));
    }

    static List<Map<String, Object>> coms(List<Map<String, Object>> l) {
        List<Map<String, Object>> v = new ArrayList<>();
        for (Map<String, Object> g : l) v.add(com(g));
        return v;
    }

    static Map<String, Object> detail(Map<String, Object> g) {
        Object id = g.get("id");
        Map<String, Object> d = m("id", id, "itemId", id, "title", g.get("title"), "specs", g.get("specs"), "thumb", img("goods_" + id),
                "mainPicUrls", List.of(img("goods_" + id), img("goods_" + id + "_2")), "gallery", List.of(img("goods_" + id + "_d1"), img("goods_" + id + "_d2")),
                "priceFen", g.get("price"), "originPriceFen", g.get("originPrice"), "purchaseLimit", g.get("limit"), "storge", stock(g, null),
                "postFeeText", seed.get("postFeeText"), "location", g.get("location"));
        if (g.get("products") != null) d.putAll(pick(g, "saleAttrs", "products"));
        return d;
    }

    static long endTime(Map<String, Object> g) {
        return L(g.get("end")) > System.currentTimeMillis() ? L(g.get("end")) : 0;
    }

    static long favCount(Map<String, Object> g) {
        long n = L(g.get("favs"));
        for (List<Long> f : favs.values()) if (f.contains(g.get("id"))) n++;
        return n;
    }

    static void desc(List<Map<String, Object>> l, ToLongFunction<Map<String, Object>> f) {
        l.sort(Comparator.comparingLong(f).reversed());
    }

    static List<Long> favs(long u) {
        return favs.computeIfAbsent(u, k -> new ArrayList<>());
    }

    static void like(List<Long> f, long id) {
        if (!goods.containsKey(id)) throw new Fail("no exist");
        if (!f.contains(id)) f.add(0, id);
    }

    static Map<String, Object> product(Map<String, Object> g, String attr) {
        if (g.get("products") != null) for (Object p : list(g.get("products"))) if (map(p).get("goodsAttr").equals(attr)) return map(p);
        return null;
    }

    static int stock(Map<String, Object> g, Map<String, Object> p) {
        if (p != null) return I(p.get("storge"));
        if (g.get("products") == null) return I(g.get("storage"));
        int n = 0;
        for (Object x : list(g.get("products"))) n += I(map(x).get("storge"));
        return n;
    }

    static void addStock(Map<String, Object> line, int d) {
        Map<String, Object> g = goods.get(L(line.get("goodsId"))), p = null;
        if (g.get("products") != null) for (Object x : list(g.get("products"))) if (L(map(x).get("id")) == L(line.get("productId"))) p = map(x);
        if (p != null) p.put("storge", I(p.get("storge")) + d);
        else g.put("storage", I(g.get("storage")) + d);
        g.put("sold", L(g.get("sold")) - d);
    }

    static Map<String, Object> line(long u, long itemId, String attr, long except) {
        for (Map<String, Object> c : cart)
            if (L(c.get("userId")) == u && L(c.get("itemId")) == itemId && Objects.equals(blank(S(c.get("goodsAttrId"))), attr) && L(c.get("id")) != except) return c;
        return null;
    }

    static String fit(Map<String, Object> g, Map<String, Object> p, int add, int n) {
        int lim = I(g.get("limit"));
        return add <= 0 ? "invalid number" : lim > 0 && n > lim ? "out of purchaseLimit " + lim : n > stock(g, p) ? "out of storage" : null;
    }

    /** Adds a line or merges it into the same item and options; a sync (cap) keeps what fits instead of refusing. */
    static String addLine(long u, Map<String, Object> b, boolean cap) {
        Map<String, Object> g = goods.get(L(b.get("itemId")));
        if (g == null) return "no exist";
        String attr = blank(S(b.get("goodsAttrId")));
        Map<String, Object> p = product(g, attr), l = line(u, L(g.get("id")), attr, -1);
        if (g.get("products") != null && p == null) return "invalid goodsAttrId";
        int have = l == null ? 0 : I(l.get("number")), add = I(b.get("number")), n = have + add, lim = I(g.get("limit"));
        if (cap) n = Math.min(n, Math.min(stock(g, p), lim > 0 ? lim : n));
        else if (fit(g, p, add, n) != null) return fit(g, p, add, n);
        if (n <= have) return null;
        if (l == null) cart.add(l = m("id", ++seq, "userId", u, "itemId", g.get("id"), "goodsId", g.get("id"), "productId", p == null ? 0L : p.get("id"),
                "title", g.get("title"), "listPic", img("goods_" + g.get("id")), "specs", g.get("specs"), "price", g.get("price"), "number", 0,
                "storage", stock(g, p), "purchaseLimit", g.get("limit"), "goodsAttr", p == null ? null : b.get("goodsAttr"), "goodsAttrId", attr));
        l.put("number", n);
        return null;
    }

    // ---- addresses, orders, cards

    static List<Map<String, Object>> addrs(long u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> a : addrs) if (L(a.get("userId")) == u) l.add(a);
        return l;
    }

    /** Copies the fields of b into a, then keeps exactly one default address. */
    static Map<String, Object> setAddr(long u, Map<String, Object> a, Map<String, Object> b) {
        if (a != null) {
            a.putAll(pick(b, AD));
            a.put("isDefault", I(b.get("isDefault")));
        }
        boolean has = false;
        for (Map<String, Object> x : addrs(u))
            if (a != null && x != a && I(a.get("isDefault")) == 1) x.put("isDefault", 0);
            else has |= I(x.get("isDefault")) == 1;
        if (!has && !addrs(u).isEmpty()) addrs(u).get(0).put("isDefault", 1);
        return a;
    }

    static Map<String, Object> defaultAddr(long u) {
        for (Map<String, Object> a : addrs(u)) if (I(a.get("isDefault")) == 1) return a;
        return null;
    }

    static String cardState(long u) {
        Map<String, Object> c = cards.get(u);
        if (c != null) return L(c.get("expireTime")) > System.currentTimeMillis() ? "CARD_MEMBER" : "EXPIRE_CARD";
        return trials.contains(u) ? "NON_CART_USER" : "NON_USER_ACTIVITY";
    }

    static Map<String, Object> card(long u) {
        Map<String, Object> c = cards.get(u);
        if (c == null) return null;
        Map<String, Object> v = new LinkedHashMap<>(c);
        v.put("userName", users.get(u).get("nickName"));
        v.put("cardStatus", cardState(u).equals("CARD_MEMBER") ? "VALID" : "EXPIRED");
        return v;
    }

    static Map<String, Object> check(long u, List<Object> lines) {
        List<Map<String, Object>> ava = new ArrayList<>(), non = new ArrayList<>();
        int amount = 0;
        boolean first = true;
        for (Map<String, Object> o : orders)
            if (L(o.get("userId")) == u && L(o.get("type")) == 1 && !"CANCEL".equals(o.get("userOrderComState"))) first = false;
        for (Object x : lines) {
            Map<String, Object> l = map(x), g = goods.get(L(l.get("goodsId")));
            if (g == null) continue;
            Map<String, Object> p = product(g, blank(S(l.get("goodsAttrIds"))));
            int n = I(l.get("goodsNumber")), st = g.get("products") != null && p == null ? 0 : stock(g, p), lim = I(g.get("limit")), had = 0;
            for (Map<String, Object> o : orders)
                if (L(o.get("userId")) == u && L(o.get("type")) == 1 && !"CANCEL".equals(o.get("userOrderComState")))
                    for (Object y : list(o.get("goodsModels"))) if (L(map(y).get("goodsId")) == L(g.get("id"))) had += I(map(y).get("goodsNumber"));
            int type = n <= 0 || st < n ? 2 : lim > 0 && had >= lim ? 4 : lim > 0 && had + n > lim ? 5 : 0;
            (type == 0 ? ava : non).add(m("goodsId", l.get("goodsId"), "productId", p == null ? 0L : p.get("id"), "goodsName", g.get("title"),
                    "picUrl", img("goods_" + g.get("id")), "goodsSpecs", g.get("specs"), "goodsPrice", g.get("price"), "goodsNumber", n,
                    "goodsAttr", l.get("goodsAttr"), "goodsAttrIds", l.get("goodsAttrIds"), "nonAvaType", type, "storage", st));
            if (type == 0) amount += I(g.get("price")) * n;
        }
        String card = cardState(u);
        int ps = first ? 2 : amount >= I(seed.get("freePost")) ? 1 : 0, pf = ps == 0 ? I(seed.get("postFee")) : 0;
        int ext = card.equals("CARD_MEMBER") ? 0 : amount * I(seed.get("extRate")) / 100;
        return m("goodsAmount", amount, "postFee", pf, "total", amount + pf + ext, "extFee", ext, "postFeeState", ps,
                "hjCardState", card, "ts", System.currentTimeMillis(), "avaGoods", ava, "nonAvaGoods", non);
    }

    static Object create(long u, Map<String, Object> b) {
        long ts = L(b.get("ts"));
        for (Map<String, Object> o : orders)
            if (ts > 0 && L(o.get("userId")) == u && L(o.get("ts")) == ts) return ok(m("orderSN", o.get("orderSN"), "payment", o.get("orderAmount")));
        if (b.get("address") == null) return err("no address");
        Map<String, Object> c = check(u, list(b.get("shoppingCartModels")));
        List<Map<String, Object>> ava = (List<Map<String, Object>>) c.get("avaGoods"), gm = new ArrayList<>();
        if (ava.isEmpty() || !list(c.get("nonAvaGoods")).isEmpty()) return err("goods not available");
        for (Map<String, Object> x : ava) {
            gm.add(pick(x, OG));
            addStock(x, -I(x.get("goodsNumber")));
            cart.removeIf(l -> L(l.get("userId")) == u && L(l.get("itemId")) == L(x.get("goodsId"))
                    && Objects.equals(blank(S(l.get("goodsAttrId"))), blank(S(x.get("goodsAttrIds")))));
        }
        Map<String, Object> a = pick(map(b.get("address")), AD);
        a.putAll(m("id", L(map(b.get("address")).get("id")), "userId", u));
        Map<String, Object> o = newOrder(u, 1, I(c.get("total")), gm, a);
        o.putAll(m("postState", c.get("postFeeState"), "shippingfee", c.get("postFee"), "extFee", c.get("extFee"), "ts", ts));
        return ok(m("orderSN", o.get("orderSN"), "payment", o.get("orderAmount")));
    }

    static Map<String, Object> newOrder(long u, int type, int amount, List<?> gm, Object addr) {
        long id = ++seq;
        Map<String, Object> o = m("id", id, "orderSN", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id, "orderAmount", amount,
                "userOrderComState", "WAITINGFORPAY", "payStatus", "UNPAYED", "createDate", System.currentTimeMillis(), "goodsModels", gm,
                "address", addr, "postState", 0, "shippingfee", 0, "extFee", 0, "postId", null, "postComTxt", null, "userId", u, "type", type);
        orders.add(o);
        return o;
    }

    static Map<String, Object> order(long u, long id) {
        for (Map<String, Object> o : orders) if (L(o.get("id")) == id && L(o.get("userId")) == u) return o;
        return null;
    }

    // ---- topics

    static Map<String, Object> topic(long id) {
        for (Map<String, Object> t : topics) if (L(t.get("id")) == id) return t;
        throw new Fail("no exist");
    }

    static Map<String, Object> topicView(Map<String, Object> t) {
        Object id = t.get("id");
        return m("id", id, "title", t.get("title"), "author", t.get("author"), "summary", t.get("summary"), "mainPic", img("topic_" + id),
                "pics", I(t.get("style")) == 1 ? List.of(img("topic_" + id + "_1"), img("topic_" + id + "_2"), img("topic_" + id + "_3")) : null,
                "style", t.get("style"), "commentCount", count(comments, t), "detailUrl", base + "/topic/" + id + ".html");
    }

    static int count(List<Map<String, Object>> l, Map<String, Object> t) {
        int n = 0;
        for (Map<String, Object> x : l) if (x.get("topicId").equals(t.get("id"))) n++;
        return n;
    }

    static Map<String, Object> liked(long u, Map<String, Object> t) {
        for (Map<String, Object> k : likes) if (L(k.get("userId")) == u && k.get("topicId").equals(t.get("id"))) return k;
        return null;
    }

    // ---- seed

    static void load() throws IOException {
        seed = map(new J(Files.readString(Path.of("stubs/server/seed.json"))).v());
        share = map(seed.get("share"));
        share.putAll(m("createTime", START, "updateTime", START));
        for (Object o : list(seed.get("categories"))) {
            cats.add(map(o));
            map(o).put("picUrl", img("cate_" + map(o).get("id")));
        }
        for (Object o : list(seed.get("goods"))) {
            Map<String, Object> g = map(o);
            long id = L(g.get("id"));
            g.putIfAbsent("originTitle", g.get("title"));
            for (String k : new String[]{"limit", "imported", "sold", "favs", "storage"}) g.putIfAbsent(k, 0L);
            g.put("end", L(g.get("saleHours")) > 0 ? START + L(g.get("saleHours")) * HOUR : 0L);
            if (g.get("options") != null) {
                List<Object> attrs = new ArrayList<>(), prods = new ArrayList<>();
                int i = 0;
                for (Object x : list(g.get("options"))) {
                    long aid = id * 10 + ++i;
                    attrs.add(m("id", aid, "value", list(x).get(0)));
                    prods.add(m("id", id * 100 + i, "goodsAttr", String.valueOf(aid), "storge", list(x).get(1)));
                }
                g.put("saleAttrs", List.of(m("title", g.get("attr"), "productAttrList", attrs)));
                g.put("products", prods);
            }
            goods.put(id, g);
        }
        for (Object o : list(seed.get("users"))) {
            users.put(L(map(o).get("id")), map(o));
            map(o).put("headIcon", img("avatar"));
        }
        for (Object o : list(seed.get("addresses"))) {
            addrs.add(map(o));
            map(o).put("id", ++seq);
        }
        int i = 0;
        for (Object o : list(seed.get("topics"))) {
            topics.add(map(o));
            map(o).put("id", (long) ++i);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Object x : list(seed.get("orders"))) {
            Map<String, Object> so = map(x);
            long u = L(so.get("userId")), t0 = START - L(so.get("daysAgo")) * DAY;
            Map<String, Object> res = map(create(u, m("address", defaultAddr(u), "shoppingCartModels", so.get("goods"))));
            if (!"success".equals(res.get("status"))) throw new IllegalStateException("seed order: " + res.get("error"));
            Map<String, Object> o = orders.get(orders.size() - 1);
            o.putAll(pick(so, "postComTxt", "postId", "postCom"));
            o.putAll(m("userOrderComState", so.get("state"), "payStatus", so.get("payStatus"), "createDate", t0));
            List<Object> tr = new ArrayList<>();
            for (Object c : list(so.get("trace"))) tr.add(0, m("time", f.format(new Date(t0 + (tr.size() + 1) * 6 * HOUR)), "context", c));
            o.put("trace", tr);
        }
    }

    // ---- small helpers

    // one colour filling the picture, at the size its placeholder has: banners 720x300, details 720x480, others 300x300
    static byte[] png(String name) throws IOException {
        boolean banner = name.startsWith("banner"), detail = name.contains("_d");
        java.awt.image.BufferedImage i = new java.awt.image.BufferedImage(banner || detail ? 720 : 300,
                banner ? 300 : detail ? 480 : 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = i.getGraphics();
        g.setColor(java.awt.Color.getHSBColor((name.hashCode() & 0xff) / 256f, 0.45f, 0.9f));
        g.fillRect(0, 0, i.getWidth(), i.getHeight());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(i, "png", bo);
        return bo.toByteArray();
    }

    static String img(String name) {
        return base + "/img/" + name + ".png";
    }

    static Map<String, Object> ok(Object d) {
        return m("status", "success", "data", d, "error", null);
    }

    static Map<String, Object> err(String e) {
        return m("status", "error", "data", null, "error", e);
    }

    static Map<String, Object> page(List<?> all, String page, String size) {
        int n = I(size) <= 0 || I(size) > 20 ? 20 : I(size), from = (Math.max(1, I(page)) - 1) * n;
        return m("result", from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + n)), "totalPage", Math.max(1, (all.size() + n - 1) / n));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> pick(Map<String, Object> src, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, src.get(k));
        return m;
    }

    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    static long L(Object o) {
        if (o instanceof Number n) return n.longValue();
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int I(Object o) {
        return (int) L(o);
    }

    static String S(Object o) {
        return o == null ? null : o.toString();
    }

    static String blank(String s) {
        return s == null || s.isBlank() ? null : s;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    static void write(StringBuilder b, Object o) {
        if (o instanceof String s) {
            b.append('"');
            for (char c : s.toCharArray())
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            b.append('"');
        } else if (o instanceof Map<?, ?> m) {
            b.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                write(b, e.getKey());
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof Collection<?> l) {
            b.append('[');
            for (Object x : l) {
                if (b.charAt(b.length() - 1) != '[') b.append(',');
                write(b, x);
            }
            b.append(']');
        } else b.append(o);
    }

    /** Minimal JSON reader: maps, lists, strings, longs, doubles, booleans, null. */
    static class J {
        final String s;
        int i;

        J(String s) { this.s = s; }

        Object v() {
            w();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                w();
                if (s.charAt(i) == (c == '{' ? '}' : ']')) i++;
                else do {
                    if (c == '{') {
                        String k = (String) v();
                        w();
                        i++;
                        m.put(k, v());
                    } else l.add(v());
                    w();
                } while (s.charAt(i++) == ',');
                return c == '{' ? m : l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (char d; (d = s.charAt(++i)) != '"'; ) {
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else d = switch (d) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> d; };
                    }
                    b.append(d);
                }
                i++;
                return b.toString();
            }
            for (String k : new String[]{"true", "false", "null"})
                if (s.startsWith(k, i)) {
                    i += k.length();
                    return k.equals("null") ? null : Boolean.valueOf(k);
                }
            int a = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(a, i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        void w() {
            while (i < s.length() && s.charAt(i) <= ' ') i++;
        }
    }
}
