// Stand-in for the app's backend server: its data (seeded from seed.json) and the rules each path answers with.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** In-memory state of the backend stand-in. All answers are built from this state. */
public class BackendState {

    static class Site { String id, name, points; }
    static class Card { String id, name; double price; int days; }
    static class Activity { String id, image_id; int activitytype; double couponamount; }
    static class Area {
        String adcode, name, points;
        double lat, lng;
        List<Site> parking = new ArrayList<>(), noparking = new ArrayList<>();
        JsonObject appparam = new JsonObject(), definedarea = new JsonObject();
        Map<String, Boolean> paytypes = new HashMap<>();
        JsonArray rechargeprices = new JsonArray();
        List<Card> ridingcards = new ArrayList<>(), nodepositcards = new ArrayList<>();
        List<Activity> activities = new ArrayList<>();
    }
    static class Vehicle { String vid, areaid; double lat, lng, mile; int batperc; }
    static class User {
        String uid, account, name = "", idcard = "";
        boolean certify;
        int deposit, hasridingcard, zhimacreditstate, wxpayscorestate;
        double balance, givebalance, totalmile;
    }
    static class Point { double lat, lng; Point(double lat, double lng) { this.lat = lat; this.lng = lng; } }
    static class Charge { int type; double price; Charge(int type, double price) { this.type = type; this.price = price; } }
    /** orderstatus: 0 scanned, 1 riding, 2 ended (paystatus 0 unpaid, 1 paid). */
    static class Order {
        String orderid, orderno, uid, vid, stime = "", etime = "";
        int ridingtime, paystatus, paytype, coupontype, orderstatus;
        double mile, amount, costprice, trafficfare, couponamount, cardprice, dispatchamount, slat, slng, elat, elng;
        long startMillis;
        List<Point> track = new ArrayList<>();
        List<Charge> charges = new ArrayList<>();
    }
    static class Coupon { String uid, id, expiretime; double amount; int status; }
    static class Reservation { String vid; long expirytime; }
    static class Seed {
        String img = "";
        JsonObject ad = new JsonObject();
        List<Area> areas = new ArrayList<>();
        List<Vehicle> vehicles = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
    }

    /** One answer: the envelope's code, retmsg and data. */
    static class Reply {
        final int code; final String retmsg; final Object data;
        Reply(int code, String retmsg, Object data) { this.code = code; this.retmsg = retmsg; this.data = data; }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter NUMBER_STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Set<String> USER_PATHS = new HashSet<>(Arrays.asList(
            "app/v2.0/uservehcmd/usersendcmdcall", "api/veh/appointvehapp", "api/veh/getappointvehapp",
            "api/veh/cancelappointveh", "app/v2.0/order/getunpayorder", "app/menberuser/coinpurse",
            "app/v2.0/order/payorder", "app/menberuser/userinfo", "api/veh/scan",
            "app/v2.0/activity/activityuserreceivecoupon", "app/v2.0/order/getridingorder", "api/user/recharge",
            "api/veh/mytrip", "api/veh/mytriptrail", "app/v2.0/order/getorderchargedetaillist", "api/user/certify",
            "api/user/zhimacredit", "app/v2.0/uservehcmd/usersendcmdopenlock", "api/veh/returncar",
            "app/ridingcard/buyridingcard", "app/ridingcard/buyfeeridingcard", "api/user/mycoupon"));

    private final Seed seed;
    private final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Reservation> reservations = new HashMap<>();
    final List<Map<String, String>> reports = new ArrayList<>();
    private long seq = 1000;

    BackendState(Seed seed) {
        this.seed = seed;
        for (Vehicle v : seed.vehicles) vehicles.put(v.vid, v);
        for (User u : seed.users) users.put(u.uid, u);
    }

    /** Reads the seed file: system property backend.seed, else stubs/backend/seed.json (from the project root). */
    static BackendState load() throws IOException {
        String path = System.getProperty("backend.seed", "stubs/backend/seed.json");
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            return new BackendState(GSON.fromJson(in, Seed.class));
        }
    }

    /** Answers one request; null when the path is unknown. */
    synchronized Reply handle(String path, Map<String, String> p) {
        String key = path.toLowerCase();
        User u = users.get(s(p, "uid"));
        if (USER_PATHS.contains(key) && u == null) return fail(-2, "请先登录");
        switch (key) {
            case "api/user/getcode": return getCode(p);
            case "app/menberuser/userlogin": return login(p);
            case "app/menberuser/userinfo": return ok(userInfo(u));
            case "api/user/certify": return certify(u, p);
            case "api/veh/getallveh": return nearbyVehicles(p);
            case "api/veh/travelmile": return travelMile(p);
            case "app/v2.0/uservehcmd/usersendcmdcall":
                return vehicles.containsKey(s(p, "vid")) ? ok("寻车指令已发送", null) : fail(1, "车辆不存在");
            case "api/veh/appointvehapp": return reserve(u, p);
            case "api/veh/getappointvehapp": return reservedCar(u);
            case "api/veh/cancelappointveh": return cancelReservation(u, p);
            case "api/user/appparm": return ok(area(s(p, "adcode"), s(p, "vid")).appparam);
            case "api/user/getservicearea": return serviceAreas(p);
            case "api/veh/parkingarea": return parkingSites(p);
            case "api/veh/noparking": return noParkingAreas(p);
            case "app/v2.0/area/getdefinedareabyvid": return definedArea(p);
            case "api/veh/scan": return scan(u, p);
            case "app/v2.0/uservehcmd/usersendcmdopenlock": return unlock(u, p);
            case "app/v2.0/order/getridingorder": return currentRide(u);
            case "api/veh/returncar": return returnCar(u, p);
            case "app/v2.0/order/getunpayorder": {
                Order o = unpaid(u);
                return o == null ? fail(-1, "无未支付订单") : ok(orderBean(o));
            }
            case "app/v2.0/order/payorder": return payOrder(u, p);
            case "app/menberuser/coinpurse": return ok(map("balance", u.balance, "givebalance", u.givebalance));
            case "app/v2.0/userwallet/getrechargeprice": return ok(area(s(p, "adcode"), "").rechargeprices);
            case "api/user/recharge": return recharge(p);
            case "app/ridingcard/getmonthlycardlist": return ok(area(s(p, "adcode"), "").ridingcards);
            case "app/ridingcard/getfeeridingcard": return ok(area(s(p, "adcode"), "").nodepositcards);
            case "app/ridingcard/buyridingcard": return buyCard(p, false);
            case "app/ridingcard/buyfeeridingcard": return buyCard(p, true);
            case "api/veh/mytrip": return tripList(u, p);
            case "api/veh/mytriptrail": return tripDetail(u, p);
            case "app/v2.0/order/getorderchargedetaillist": {
                Order o = userOrder(u, s(p, "orderid"));
                return o == null ? fail(1, "订单不存在") : ok(o.charges);
            }
            case "api/user/mycoupon": return coupons(u);
            case "app/v2.0/activity/activityuserreceivecoupon": return receiveCoupon(u, p);
            case "app/activity/getactivity": return ok(seed.ad);
            case "app/activity/getactivitydisplay": return ok(area(s(p, "adcode"), "").activities);
            case "app/v2.0/area/areagraylevel": return ok(Boolean.TRUE.equals(area(s(p, "adcode"), "").paytypes.get(s(p, "type"))));
            case "api/user/zhimacredit":
                return u.zhimacreditstate == 1 ? fail(1, "芝麻信用已授权")
                        : ok("https://openapi.alipay.example/zhima/auth?uid=" + u.uid);
            case "fileresources/uploadimages": return uploadImages(p);
            case "api/veh/uploadimg":
                return report(p, "上报成功", "channel", "vid", "type", "file_resource_id", "remark");
            case "api/veh/faultapply": return report(p, "故障已提交", "vid", "remark");
            default: return null;
        }
    }

    // ---- users

    private Reply getCode(Map<String, String> p) {
        return s(p, "phone").matches("1\\d{10}") ? ok("验证码已发送", null) : fail(1, "手机号格式错误");
    }

    private Reply login(Map<String, String> p) {
        String phone = s(p, "phone");
        if (!phone.matches("1\\d{10}")) return fail(1, "手机号格式错误");
        if (!s(p, "code").equals(phone.substring(7))) return fail(1, "验证码错误");
        User u = null;
        for (User each : users.values()) if (each.account.equals(phone)) u = each;
        if (u == null) {
            u = new User();
            u.uid = "u" + (++seq);
            u.account = phone;
            users.put(u.uid, u);
        }
        return ok("登录成功", userInfo(u));
    }

    private Map<String, Object> userInfo(User u) {
        return map("uid", u.uid, "account", u.account, "deposit", u.deposit, "certify", u.certify,
                "amount", round2(u.balance + u.givebalance), "totalmile", u.totalmile, "hasridingcard", u.hasridingcard,
                "zhimacreditstate", u.zhimacreditstate, "wxpayscorestate", u.wxpayscorestate);
    }

    private Reply certify(User u, Map<String, String> p) {
        if (s(p, "name").isEmpty() || !s(p, "idcard").matches("\\d{17}[0-9Xx]")) return fail(1, "姓名或身份证号错误");
        u.name = s(p, "name");
        u.idcard = s(p, "idcard");
        u.certify = true;
        return ok("认证成功");
    }

    // ---- vehicles and areas

    private Reply nearbyVehicles(Map<String, String> p) {
        Double lat = d(p, "lat"), lng = d(p, "lng");
        if (lat == null || lng == null) return fail(1, "位置无效");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Vehicle v : vehicles.values()) {
            if (ride(v.vid) == null && distance(lat, lng, v.lat, v.lng) <= 1000) {
                list.add(map("vid", v.vid, "lat", v.lat, "lng", v.lng, "areaid", v.areaid));
            }
        }
        return ok(map("img", seed.img, "veh", list));
    }

    private Reply travelMile(Map<String, String> p) {
        Vehicle v = vehicles.get(s(p, "vid"));
        return v == null ? fail(1, "车辆不存在") : ok(map("mile", v.mile));
    }

    private Reply reserve(User u, Map<String, String> p) {
        Vehicle v = vehicles.get(s(p, "vid"));
        if (v == null) return fail(1, "车辆不存在");
        if (reservation(u) != null) return fail(1, "您已预约了车辆");
        for (Map.Entry<String, Reservation> e : reservations.entrySet()) {
            if (e.getValue().vid.equals(v.vid) && e.getValue().expirytime > System.currentTimeMillis()) return fail(1, "车辆已被预约");
        }
        if (ride(v.vid) != null) return fail(1, "车辆使用中");
        Reservation r = new Reservation();
        r.vid = v.vid;
        r.expirytime = System.currentTimeMillis() + 15 * 60 * 1000L;
        reservations.put(u.uid, r);
        return ok("预约成功", map("expirytime", r.expirytime));
    }

    private Reservation reservation(User u) {
        Reservation r = reservations.get(u.uid);
        if (r != null && r.expirytime <= System.currentTimeMillis()) {
            reservations.remove(u.uid);
            return null;
        }
        return r;
    }

    private Reply reservedCar(User u) {
        Reservation r = reservation(u);
        if (r == null) return ok(null);
        Vehicle v = vehicles.get(r.vid);
        return ok(map("vid", v.vid, "expirytime", r.expirytime, "lat", v.lat, "lng", v.lng));
    }

    private Reply cancelReservation(User u, Map<String, String> p) {
        Reservation r = reservation(u);
        if (r == null || (!s(p, "vid").isEmpty() && !s(p, "vid").equals(r.vid))) return fail(1, "没有预约车辆");
        reservations.remove(u.uid);
        return ok("取消成功");
    }

    /** The area with this adcode, else the vehicle's area, else the first one. */
    private Area area(String adcode, String vid) {
        Vehicle v = vehicles.get(vid);
        for (Area a : seed.areas) if (a.adcode.equals(adcode)) return a;
        for (Area a : seed.areas) if (v != null && a.adcode.equals(v.areaid)) return a;
        return seed.areas.get(0);
    }

    private Reply serviceAreas(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Area a : seed.areas) {
            if (s(p, "adcode").isEmpty() || a.adcode.equals(s(p, "adcode"))) list.add(map("points", a.points));
        }
        return ok(list);
    }

    private Reply parkingSites(Map<String, String> p) {
        Double lat = d(p, "lat"), lng = d(p, "lng");
        if (lat == null || lng == null) return fail(1, "位置无效");
        List<Site> list = new ArrayList<>();
        for (Area a : seed.areas) for (Site s : a.parking) if (near(s, lat, lng)) list.add(s);
        return ok(list);
    }

    private Reply noParkingAreas(Map<String, String> p) {
        Double lat = d(p, "lat"), lng = d(p, "lng");
        List<Site> list = new ArrayList<>();
        for (Area a : seed.areas) {
            if (!s(p, "adcode").isEmpty() && !a.adcode.equals(s(p, "adcode"))) continue;
            for (Site s : a.noparking) if (lat == null || lng == null || near(s, lat, lng)) list.add(s);
        }
        return ok(list);
    }

    /** True when the site's centre is within 2 km of the point. */
    private static boolean near(Site site, double lat, double lng) {
        double sumLat = 0, sumLng = 0;
        String[] points = site.points.split("\\|");
        for (String point : points) {
            String[] lngLat = point.split(",");
            sumLng += Double.parseDouble(lngLat[0]);
            sumLat += Double.parseDouble(lngLat[1]);
        }
        return distance(lat, lng, sumLat / points.length, sumLng / points.length) <= 2000;
    }

    private Reply definedArea(Map<String, String> p) {
        Vehicle v = vehicles.get(s(p, "vid"));
        return v == null ? fail(1, "车辆不存在") : ok(area("", v.vid).definedarea);
    }

    // ---- rides

    private Reply scan(User u, Map<String, String> p) {
        Vehicle v = vehicles.get(s(p, "vid"));
        if (v == null) return fail(1, "车辆不存在");
        Order riding = ride(v.vid);
        if (riding != null && !riding.uid.equals(u.uid)) return fail(1, "车辆使用中");
        if (riding != null) return ok(ridingOrder(riding));
        return ok(ridingOrder(newOrder(u, v)));
    }

    /** A scanned order (status 0); it replaces the user's earlier scanned one. */
    private Order newOrder(User u, Vehicle v) {
        orders().removeIf(o -> o.uid.equals(u.uid) && o.orderstatus == 0);
        Order o = new Order();
        o.orderid = "o" + (++seq);
        o.orderno = "NO" + LocalDateTime.now().format(NUMBER_STAMP) + seq;
        o.uid = u.uid;
        o.vid = v.vid;
        orders().add(o);
        return o;
    }

    private Reply unlock(User u, Map<String, String> p) {
        Vehicle v = vehicles.get(s(p, "vid"));
        if (v == null) return fail(1, "车辆不存在");
        if (unpaid(u) != null) return fail(1, "您有未支付的订单");
        for (Order o : orders()) if (o.uid.equals(u.uid) && o.orderstatus == 1) return fail(1, "您有正在骑行的订单");
        if (ride(v.vid) != null) return fail(1, "车辆使用中");
        Order order = null;
        for (Order o : orders()) if (o.uid.equals(u.uid) && o.orderstatus == 0 && o.vid.equals(v.vid)) order = o;
        if (order == null) order = newOrder(u, v);
        order.orderstatus = 1;
        order.startMillis = System.currentTimeMillis();
        order.stime = LocalDateTime.now().format(TIME);
        order.slat = v.lat;
        order.slng = v.lng;
        order.track.add(new Point(v.lat, v.lng));
        reservations.remove(u.uid);
        return ok("开锁成功", ridingOrder(order));
    }

    private Reply currentRide(User u) {
        for (Order o : orders()) if (o.uid.equals(u.uid) && o.orderstatus == 1) return ok(ridingOrder(o));
        return ok(null);
    }

    /** Ends the ride: time fee = startprice for startmin minutes, then everyprice per everymin; capped at maxprice. */
    private Reply returnCar(User u, Map<String, String> p) {
        Order o = null;
        for (Order each : orders()) if (each.uid.equals(u.uid) && each.orderstatus == 1) o = each;
        if (o == null) return fail(1, "没有骑行中的订单");
        if (!s(p, "vid").isEmpty() && !s(p, "vid").equals(o.vid)) return fail(1, "车辆与订单不符");
        Vehicle v = vehicles.get(o.vid);
        Double lat = d(p, "lat"), lng = d(p, "lng");
        if (lat != null && lng != null) { v.lat = lat; v.lng = lng; }
        JsonObject rule = area("", v.vid).appparam;
        o.elat = v.lat;
        o.elng = v.lng;
        o.track.add(new Point(v.lat, v.lng));
        o.mile = round2(distance(o.slat, o.slng, o.elat, o.elng) / 1000);
        o.etime = LocalDateTime.now().format(TIME);
        o.ridingtime = (int) ((System.currentTimeMillis() - o.startMillis + 59999) / 60000);
        double timeFee = num(rule, "startprice");
        int extraMinutes = o.ridingtime - (int) num(rule, "startmin");
        if (extraMinutes > 0) timeFee += Math.ceil(extraMinutes / num(rule, "everymin")) * num(rule, "everyprice");
        double mileFee = 0;
        if ((int) num(rule, "charge_type") == 2 && o.mile > num(rule, "startmile")) {
            mileFee = Math.ceil((o.mile - num(rule, "startmile")) / num(rule, "everymile")) * num(rule, "everymileprice");
        }
        o.amount = round2(Math.min(timeFee + mileFee, num(rule, "maxprice")));
        o.costprice = o.amount;
        o.charges.add(new Charge(2, round2(timeFee)));
        o.charges.add(new Charge(5, round2(mileFee)));
        o.orderstatus = 2;
        o.paystatus = 0;
        o.paytype = 3;
        u.totalmile = round2(u.totalmile + o.mile);
        return ok("还车成功", orderBean(o));
    }

    private Reply payOrder(User u, Map<String, String> p) {
        Order o = unpaid(u);
        if (o == null) return fail(-1, "无未支付订单");
        switch (s(p, "paytype")) {
            case "3":
                if (u.balance + u.givebalance + 1e-9 < o.amount) return fail(1, "余额不足");
                double fromBalance = Math.min(u.balance, o.amount);
                u.balance = round2(u.balance - fromBalance);
                u.givebalance = round2(u.givebalance - (o.amount - fromBalance));
                o.paystatus = 1;
                o.paytype = 3;
                return ok("支付成功", null);
            case "1": return ok(map("data", wxPay(o.orderno)));
            case "2": return ok(map("data", aliPay(o.orderno, o.amount, "骑行费用")));
            default: return fail(1, "不支持的支付方式");
        }
    }

    // ---- wallet and payments (payment orders stay unpaid: no payment app answers here)

    private Reply recharge(Map<String, String> p) {
        Double amount = d(p, "amount");
        if (amount == null || amount <= 0) return fail(1, "充值金额错误");
        return payment(p, "1".equals(s(p, "type")) ? "deposit" : "recharge", amount);
    }

    private Reply buyCard(Map<String, String> p, boolean noDeposit) {
        for (Area a : seed.areas) {
            for (Card c : noDeposit ? a.nodepositcards : a.ridingcards) {
                if (c.id.equals(s(p, "cardid"))) return payment(p, noDeposit ? "nodepositcard" : "ridingcard", c.price);
            }
        }
        return fail(1, "骑行卡不存在");
    }

    /** Answers a payment order that stays unpaid; data = MPayResult JSON {obj: Alipay order string or WxPayResult JSON}. */
    private Reply payment(Map<String, String> p, String kind, double amount) {
        String payType = s(p, "paytype");
        if (!payType.equals("1") && !payType.equals("2")) return fail(1, "不支持的支付方式");
        String id = "P" + LocalDateTime.now().format(NUMBER_STAMP) + (++seq);
        String obj = payType.equals("2") ? aliPay(id, amount, kind) : GSON.toJson(wxPay(id));
        return ok(GSON.toJson(map("obj", obj)));
    }

    private Map<String, Object> wxPay(String tradeNo) {
        String nonce = Long.toHexString(tradeNo.hashCode() * 31L + (++seq));
        return map("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + tradeNo,
                "noncestr", nonce, "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "sign", Integer.toHexString((tradeNo + nonce).hashCode()).toUpperCase());
    }

    private static String aliPay(String tradeNo, double amount, String subject) {
        return "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + tradeNo
                + "&total_amount=" + round2(amount) + "&subject=" + subject + "&sign=stub";
    }

    // ---- trips

    private Reply tripList(User u, Map<String, String> p) {
        String before = s(p, "stime").replace(' ', 'T');
        if (before.isEmpty()) before = "9999";
        List<Order> list = new ArrayList<>();
        for (Order o : orders()) if (o.uid.equals(u.uid) && o.orderstatus == 2 && o.stime.compareTo(before) < 0) list.add(o);
        list.sort(Comparator.comparing((Order o) -> o.stime).reversed());
        List<Map<String, Object>> page = new ArrayList<>();
        for (Order o : list.subList(0, Math.min(10, list.size()))) {
            page.add(map("orderid", o.orderid, "orderno", o.orderno, "stime", o.stime, "etime", o.etime, "vid", o.vid,
                    "ridingtime", o.ridingtime, "amount", o.amount, "mile", o.mile, "paystatus", o.paystatus));
        }
        return ok(page);
    }

    /** Finds the trip by orderno (an orderid is accepted too: some callers put the orderid there). */
    private Reply tripDetail(User u, Map<String, String> p) {
        Order o = userOrder(u, s(p, "orderno"));
        if (o == null) return fail(1, "订单不存在");
        return ok(map("vid", o.vid, "orderno", o.orderno, "mile", o.mile, "ridingtime", o.ridingtime, "stime", o.stime,
                "etime", o.etime, "amount", o.amount, "dispatchamount", o.dispatchamount, "couponamount", o.couponamount,
                "costprice", o.costprice, "list", o.track, "slat", o.slat, "slng", o.slng, "elat", o.elat, "elng", o.elng));
    }

    // ---- coupons, uploads, reports

    private Reply coupons(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Coupon c : seed.coupons) {
            if (c.uid.equals(u.uid)) list.add(map("id", c.id, "amount", c.amount, "expiretime", c.expiretime, "status", c.status));
        }
        return ok(list);
    }

    private Reply receiveCoupon(User u, Map<String, String> p) {
        for (Area a : seed.areas) {
            for (Activity act : a.activities) {
                if (!act.id.equals(s(p, "activityid"))) continue;
                Coupon c = new Coupon();
                c.uid = u.uid;
                c.id = "c" + (++seq);
                c.amount = act.couponamount;
                c.expiretime = LocalDateTime.now().plusDays(30).format(TIME);
                seed.coupons.add(c);
                return ok("领取成功", true);
            }
        }
        return new Reply(1, "活动不存在", false);
    }

    private Reply uploadImages(Map<String, String> p) {
        if (s(p, "_files").isEmpty()) return fail(1, "请选择图片");
        List<Map<String, Object>> ids = new ArrayList<>();
        for (String ignored : s(p, "_files").split("\n")) ids.add(map("file_resource_id", "f" + (++seq)));
        return ok(ids);
    }

    private Reply report(Map<String, String> p, String done, String... required) {
        for (String name : required) if (s(p, name).isEmpty()) return fail(1, "请填写完整信息");
        reports.add(new HashMap<>(p));
        return ok(done, null);
    }

    // ---- helpers

    private List<Order> orders() { return seed.orders; }

    private Order ride(String vid) {
        for (Order o : orders()) if (o.orderstatus == 1 && o.vid.equals(vid)) return o;
        return null;
    }

    private Order unpaid(User u) {
        Order newest = null;
        for (Order o : orders()) {
            if (o.uid.equals(u.uid) && o.orderstatus == 2 && o.paystatus == 0 && (newest == null || o.stime.compareTo(newest.stime) > 0)) newest = o;
        }
        return newest;
    }

    private Order userOrder(User u, String id) {
        for (Order o : orders()) if (o.uid.equals(u.uid) && !id.isEmpty() && (id.equals(o.orderid) || id.equals(o.orderno))) return o;
        return null;
    }

    private Map<String, Object> ridingOrder(Order o) {
        Vehicle v = vehicles.get(o.vid);
        return map("vid", o.vid, "mile", v.mile, "batperc", v.batperc, "orderstatus", o.orderstatus, "orderid", o.orderid, "stime", o.stime);
    }

    private static Map<String, Object> orderBean(Order o) {
        return map("orderid", o.orderid, "orderno", o.orderno, "vid", o.vid, "stime", o.stime, "etime", o.etime,
                "ridingtime", o.ridingtime, "mile", o.mile, "amount", o.amount, "costprice", o.costprice,
                "trafficfare", o.trafficfare, "couponamount", o.couponamount, "cardprice", o.cardprice,
                "paystatus", o.paystatus, "paytype", o.paytype, "coupontype", o.coupontype);
    }

    /** Great-circle distance in metres (Haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static Double d(Map<String, String> p, String key) {
        try {
            return Double.valueOf(s(p, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double num(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsDouble() : 0; }

    private static double round2(double v) { return Math.round(v * 100) / 100.0; }

    private static Reply ok(Object data) { return new Reply(0, "成功", data); }

    private static Reply ok(String msg, Object data) { return new Reply(0, msg, data); }

    private static Reply fail(int code, String msg) { return new Reply(code, msg, null); }
}
