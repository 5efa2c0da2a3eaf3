// Stand-in server (see StandInServer): special tasks, damage, batteries, battery tracking, carried bikes and delivery.
package mango.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static mango.standin.StandInServer.empty;
import static mango.standin.StandInServer.error;
import static mango.standin.StandInServer.lngLatParam;
import static mango.standin.StandInServer.meters;
import static mango.standin.StandInServer.now;
import static mango.standin.StandInServer.num;
import static mango.standin.StandInServer.ok;
import static mango.standin.StandInServer.page;
import static mango.standin.StandInServer.str;

/**
 * Batteries live in "batteries" (QRCode, mark, state, locate: 0 station, 1 carried by "holder",
 * 2 on the bike "stock", 3 lost; isSuspectedLost, location, gps, points, btBox). A bike of "bikes"
 * (the Bike bean: battery text, stock) names its battery in "battery" and stock.battery; a text
 * with 占 means the battery record is in doubt until it is confirmed. Damage records are in
 * "damages" (state 0 open / 2 repaired, stockState as the bike's state 1 rentable / 2 not),
 * the damage parts in "damageParts", uploads in "files", lost reports in "batteryLostReports",
 * box alarms in "boxAlarms", deliveries in "deliveries".
 */
class BatteryApi {
    static void register(StandInServer s) {
        s.staff("GET", "operation/v3/ebike/battery/lostList", r -> lostList(s, r));
        s.staff("GET", "operation/v3/ebike/battery", r -> ok(carried(s, s.operator(r))));
        s.staff("PUT", "operation/v3/ebike/battery", r -> change(s, r));
        s.staff("PUT", "operation/v3/ebike/battery/confirm/repair", r -> confirm(s, r));
        s.staff("PUT", "operation/v3/ebike/battery/unbind", r -> unbind(s, r));
        s.staff("PUT", "operation/v3/ebike/battery/lost", r -> reportLost(s, r));
        s.staff("PUT", "operation/v3/ebike/battery/box/{id}", r -> alarm(s, r));
        s.staff("GET", "operation/v3/ebike/battery/{QRCode}", r -> {
            JsonObject b = s.find("batteries", "QRCode", r.params.get("QRCode"));
            return b == null ? error(404, "电池不存在") : ok(b);
        });
        s.signedIn("GET", "admin/v3/ebike/battery/near/lost", r -> nearLost(s, r));
        s.staff("GET", "operation/v3/ebike/stock/damagePart", r -> ok(s.list("damageParts")));
        s.staff("GET", "operation/v1/ebike/stock/{id}/damage", r -> damages(s, r));
        s.staff("POST", "operation/v1/ebike/stock/{id}/damage", r -> addDamage(s, r));
        s.staff("PUT", "operation/v1/ebike/stock/{id}/damage/{damageId}/repair", r -> repair(s, r));
        s.signedIn("POST", "oss/reportedDamage", r -> upload(s, r, "reportedDamage"));
        s.staff("PUT", "operation/v3/order/stockReceipt/endPutOn/check", r -> checkDelivery(s, r));
        s.staff("POST", "operation/v3/order/stockReceipt/endPutOn", r -> deliver(s, r));
    }

    // ---- bikes ----

    private static String stockId(JsonObject bike) {
        return str(bike.getAsJsonObject("stock"), "_id");
    }

    // ---- batteries ----

    private static JsonArray carried(StandInServer s, JsonObject op) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("batteries")) {
            JsonObject b = e.getAsJsonObject();
            if (num(b, "locate") == 1 && str(op, "_id").equals(str(b, "holder"))) out.add(b);
        }
        return out;
    }

    /** The battery a body names by QRCode, else by mark; null when neither is given. */
    private static JsonObject namedBattery(StandInServer s, StandInServer.Request r) {
        String code = r.bodyString("QRCode");
        if (!empty(code)) return s.find("batteries", "QRCode", code);
        String mark = r.bodyString("mark");
        if (!empty(mark)) return s.find("batteries", "mark", mark);
        return null;
    }

    private static boolean namesBattery(StandInServer.Request r) {
        return !str(r.bodyObject(), "QRCode").isEmpty() || !str(r.bodyObject(), "mark").isEmpty();
    }

    /** The battery recorded on the bike, or null. */
    private static JsonObject batteryOn(StandInServer s, JsonObject bike) {
        for (JsonElement e : s.list("batteries")) {
            JsonObject b = e.getAsJsonObject();
            if (num(b, "locate") == 2 && stockId(bike).equals(str(b, "stock"))) return b;
        }
        return null;
    }

    private static void install(JsonObject bike, JsonObject battery) {
        battery.addProperty("locate", 2);
        battery.addProperty("stock", stockId(bike));
        battery.remove("holder");
        battery.remove("isSuspectedLost");
        bike.addProperty("battery", str(battery, "QRCode"));
        JsonObject sb = bike.getAsJsonObject("stock").getAsJsonObject("battery");
        if (sb == null) sb = new JsonObject();
        sb.addProperty("_id", str(battery, "_id"));
        bike.getAsJsonObject("stock").add("battery", sb);
    }

    private static void takeOff(JsonObject bike, JsonObject battery, JsonObject op) {
        if (battery != null) {
            battery.remove("stock");
            battery.addProperty("locate", 1);
            battery.addProperty("holder", str(op, "_id"));
        }
        clearBattery(bike);
    }

    /** The bike's record of its battery goes. */
    private static void clearBattery(JsonObject bike) {
        bike.addProperty("battery", "");
        bike.getAsJsonObject("stock").remove("battery");
    }

    /** The bike of the body's stock id, or the refusal. */
    private static Object bikeOrError(StandInServer s, String stockId) {
        if (empty(stockId)) return error(400, "缺少车辆ID");
        JsonObject bike = s.bike(stockId);
        return bike == null ? error(404, "车辆不存在") : bike;
    }

    private static StandInServer.Response change(StandInServer s, StandInServer.Request r) {
        Object found = bikeOrError(s, r.bodyString("stock"));
        if (found instanceof StandInServer.Response) return (StandInServer.Response) found;
        JsonObject bike = (JsonObject) found;
        if (!namesBattery(r)) return error(400, "缺少电池编号");
        JsonObject battery = namedBattery(s, r);
        if (battery == null) return error(404, "电池不存在");
        if (str(bike, "battery").contains("占")) return error(400, "请先执行确认电池操作");
        JsonObject op = s.operator(r);
        if (num(battery, "locate") != 1 || !str(op, "_id").equals(str(battery, "holder"))) return error(400, "该电池不在您的携带列表中");
        takeOff(bike, batteryOn(s, bike), op);
        install(bike, battery);
        return ok();
    }

    private static StandInServer.Response confirm(StandInServer s, StandInServer.Request r) {
        Object found = bikeOrError(s, r.bodyString("stock"));
        if (found instanceof StandInServer.Response) return (StandInServer.Response) found;
        JsonObject bike = (JsonObject) found;
        if (!namesBattery(r)) return error(400, "缺少电池编号");
        JsonObject battery = namedBattery(s, r);
        if (battery == null) return error(404, "电池不存在");
        JsonObject recorded = batteryOn(s, bike);
        if (recorded != null && recorded != battery) {
            recorded.remove("stock");
            recorded.addProperty("locate", 0);
        }
        // A battery recorded on another bike is on this one: that bike's record goes.
        JsonObject other = num(battery, "locate") == 2 ? s.bike(str(battery, "stock")) : null;
        if (other != null && other != bike) clearBattery(other);
        install(bike, battery);
        return ok();
    }

    private static StandInServer.Response unbind(StandInServer s, StandInServer.Request r) {
        Object found = bikeOrError(s, r.bodyString("stock"));
        if (found instanceof StandInServer.Response) return (StandInServer.Response) found;
        JsonObject bike = (JsonObject) found;
        JsonObject battery = batteryOn(s, bike);
        if (battery == null && str(bike, "battery").isEmpty()) return error(400, "车辆未安装电池");
        if (str(bike, "battery").contains("占")) return error(400, "请先执行确认电池操作");
        takeOff(bike, battery, s.operator(r));
        return ok();
    }

    private static StandInServer.Response reportLost(StandInServer s, StandInServer.Request r) {
        JsonObject body = r.bodyObject();
        Object found = bikeOrError(s, r.bodyString("stock"));
        if (found instanceof StandInServer.Response) return (StandInServer.Response) found;
        JsonObject bike = (JsonObject) found;
        if (str(body, "address").isEmpty()) return error(400, "缺少地址");
        if (!body.has("isIntact")) return error(400, "缺少电池仓是否完好");
        if (!body.has("location") || !body.get("location").isJsonArray() || body.getAsJsonArray("location").size() != 2) return error(400, "缺少位置");
        if (!body.has("batteryImages") || body.getAsJsonArray("batteryImages").size() == 0) return error(400, "缺少电池仓照片");
        JsonObject battery = batteryOn(s, bike);
        if (battery != null) {
            battery.remove("stock");
            battery.addProperty("locate", 3);
            JsonObject location = new JsonObject();
            location.addProperty("time", now());
            location.add("lngLat", body.get("location"));
            battery.add("location", location);
        }
        clearBattery(bike);
        JsonObject report = body.deepCopy();
        report.addProperty("_id", StandInServer.newId());
        report.addProperty("battery", battery == null ? "" : str(battery, "QRCode"));
        report.addProperty("operator", str(s.operator(r), "_id"));
        report.addProperty("createdAt", now());
        s.list("batteryLostReports").add(report);
        return ok();
    }

    // ---- battery tracking ----

    /** The batteries that match a query of field equalities and $or (keys may be unquoted). */
    private static StandInServer.Response lostList(StandInServer s, StandInServer.Request r) {
        JsonObject query;
        try {
            query = r.query.containsKey("query") ? JsonParser.parseString(r.query.get("query")).getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return error(400, "查询条件有误");
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : s.list("batteries")) {
            if (matches(e.getAsJsonObject(), query)) hits.add(e.getAsJsonObject());
        }
        if (r.query.containsKey("sort") && r.query.get("sort").contains("gps")) {
            hits.sort((a, b) -> Boolean.compare(b.has("gps"), a.has("gps")));
        }
        int skip = r.query.containsKey("skip") ? Integer.parseInt(r.query.get("skip")) : 0;
        int limit = r.query.containsKey("limit") ? Integer.parseInt(r.query.get("limit")) : hits.size();
        JsonObject found = new JsonObject();
        found.addProperty("count", hits.size());
        found.add("items", page(hits, skip, limit));
        return ok(found);
    }

    private static boolean matches(JsonObject doc, JsonObject query) {
        for (Map.Entry<String, JsonElement> c : query.entrySet()) {
            if (c.getKey().equals("$or")) {
                boolean any = false;
                for (JsonElement alt : c.getValue().getAsJsonArray()) any |= matches(doc, alt.getAsJsonObject());
                if (!any) return false;
            } else if (!c.getValue().equals(doc.get(c.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private static boolean lost(JsonObject b) {
        return num(b, "locate") == 3 || (b.has("isSuspectedLost") && b.get("isSuspectedLost").getAsBoolean());
    }

    /** BatteryLost beans of the lost batteries within 20 km of center [lng, lat]. */
    private static StandInServer.Response nearLost(StandInServer s, StandInServer.Request r) {
        double[] c = lngLatParam(r.query.get("center"));
        if (c == null) return error(400, "缺少中心点");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("batteries")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject location = b.getAsJsonObject("location");
            if (!lost(b) || location == null) continue;
            JsonArray ll = location.getAsJsonArray("lngLat");
            if (meters(c[0], c[1], ll.get(0).getAsDouble(), ll.get(1).getAsDouble()) > 20_000) continue;
            JsonObject bean = new JsonObject();
            bean.add("_id", b.get("_id"));
            bean.add("QRCode", b.get("QRCode"));
            bean.add("mark", b.get("mark"));
            bean.add("location", location);
            out.add(bean);
        }
        return ok(out);
    }

    private static StandInServer.Response alarm(StandInServer s, StandInServer.Request r) {
        String box = r.params.get("id");
        for (JsonElement e : s.list("batteries")) {
            JsonObject bt = e.getAsJsonObject().getAsJsonObject("btBox");
            if (bt == null || !box.equals(str(bt, "_id"))) continue;
            if (!bt.has("isOnline") || !bt.get("isOnline").getAsBoolean()) return error(400, "电池盒不在线");
            JsonObject a = new JsonObject();
            a.addProperty("box", box);
            a.addProperty("operator", str(s.operator(r), "_id"));
            a.addProperty("time", now());
            s.list("boxAlarms").add(a);
            return ok();
        }
        return error(404, "电池盒不存在");
    }

    // ---- damage ----

    private static StandInServer.Response damages(StandInServer s, StandInServer.Request r) {
        String id = r.params.get("id");
        if (s.bike(id) == null) return error(404, "车辆不存在");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("damages")) {
            if (id.equals(str(e.getAsJsonObject(), "stock"))) out.add(e);
        }
        return ok(out);
    }

    /** A person as the beans hold one: {cert: {name}}. */
    static JsonObject submitter(JsonObject op) {
        JsonObject cert = new JsonObject();
        cert.addProperty("name", str(op, "name"));
        JsonObject sub = new JsonObject();
        sub.add("cert", cert);
        return sub;
    }

    /** The bike's state: the worst stockState of its open damages, or 0 (完好). */
    private static void updateBikeState(StandInServer s, JsonObject bike) {
        int state = 0;
        for (JsonElement e : s.list("damages")) {
            JsonObject d = e.getAsJsonObject();
            if (stockId(bike).equals(str(d, "stock")) && num(d, "state") != 2) state = Math.max(state, num(d, "stockState"));
        }
        bike.getAsJsonObject("stock").addProperty("state", state);
    }

    private static StandInServer.Response addDamage(StandInServer s, StandInServer.Request r) {
        JsonObject bike = s.bike(r.params.get("id"));
        if (bike == null) return error(404, "车辆不存在");
        String state = r.bodyString("state");
        if (!"1".equals(state) && !"2".equals(state)) return error(400, "请选择是否影响租赁");
        String description = str(r.bodyObject(), "description").trim();
        if (description.isEmpty()) return error(400, "缺少损坏描述");
        JsonObject d = new JsonObject();
        d.addProperty("_id", StandInServer.newId());
        d.addProperty("stock", stockId(bike));
        d.addProperty("state", 0);
        // 影响租赁 (1) leaves the bike 损坏不可租 (2), else 损坏可租 (1).
        d.addProperty("stockState", "1".equals(state) ? 2 : 1);
        d.addProperty("description", description);
        d.addProperty("photo", str(r.bodyObject(), "photo"));
        d.addProperty("createdAt", now());
        d.addProperty("repairedAt", "");
        d.addProperty("repairPhoto", "");
        d.addProperty("repairRemark", "");
        d.add("submitter", submitter(s.operator(r)));
        s.list("damages").add(d);
        updateBikeState(s, bike);
        return ok();
    }

    private static StandInServer.Response repair(StandInServer s, StandInServer.Request r) {
        JsonObject bike = s.bike(r.params.get("id"));
        if (bike == null) return error(404, "车辆不存在");
        JsonObject d = s.find("damages", "_id", r.params.get("damageId"));
        if (d == null || !stockId(bike).equals(str(d, "stock"))) return error(404, "损坏记录不存在");
        if (num(d, "state") == 2) return error(400, "该损坏已修复");
        String remark = str(r.bodyObject(), "repairRemark").trim();
        if (remark.isEmpty()) return error(400, "缺少修复说明");
        d.addProperty("state", 2);
        d.addProperty("repairRemark", remark);
        d.addProperty("repairPhoto", str(r.bodyObject(), "repairPhoto"));
        d.addProperty("repairedAt", now());
        d.add("repairer", submitter(s.operator(r)));
        updateBikeState(s, bike);
        return ok();
    }

    /** Keeps a multipart part named file in "files" and answers its address (ImgUpLoad). */
    private static StandInServer.Response upload(StandInServer s, StandInServer.Request r, String kind) {
        JsonObject f = StandInServer.newUpload(r, kind + "-", ".png");
        if (f == null) return error(400, "缺少上传的文件");
        f.addProperty("kind", kind);
        f.addProperty("cdnUrl", s.fileUrl(f));
        s.list("files").add(f);
        return s.uploaded(f);
    }

    // ---- carried bikes and delivery ----

    private static boolean carries(JsonObject op, JsonObject bike) {
        JsonObject bag = op.getAsJsonObject("stockBag");
        if (bag == null) return false;
        for (String list : new String[]{"shouldPutOn", "shouldPullBack"}) {
            if (!bag.has(list)) continue;
            for (JsonElement e : bag.getAsJsonArray(list)) {
                if (stockId(bike).equals(str(e.getAsJsonObject(), "_id"))) return true;
            }
        }
        return false;
    }

    /** Why the bike of this number can't be put on, or "". */
    private static String notDeliverable(StandInServer s, JsonObject op, String number) {
        JsonObject bike = s.bikeByNumber(number);
        if (bike == null) return "车辆不存在";
        if (num(bike.getAsJsonObject("stock"), "locate") == 1) return "车辆租用中";
        if (!carries(op, bike)) return "未携带该车辆";
        return "";
    }

    private static List<String> stocks(StandInServer.Request r) {
        List<String> out = new ArrayList<>();
        JsonElement e = r.bodyObject().get("stocks");
        if (e != null && e.isJsonArray()) for (JsonElement n : e.getAsJsonArray()) out.add(n.getAsString());
        return out;
    }

    private static StandInServer.Response checkDelivery(StandInServer s, StandInServer.Request r) {
        List<String> numbers = stocks(r);
        if (numbers.isEmpty()) return error(400, "车辆列表为空");
        JsonArray out = new JsonArray();
        for (String n : numbers) {
            JsonObject res = new JsonObject();
            res.addProperty("number", n);
            res.addProperty("shouldNotCommitReason", notDeliverable(s, s.operator(r), n));
            out.add(res);
        }
        return ok(out);
    }

    private static StandInServer.Response deliver(StandInServer s, StandInServer.Request r) {
        List<String> numbers = stocks(r);
        if (numbers.isEmpty()) return error(400, "车辆列表为空");
        JsonObject op = s.operator(r);
        for (String n : numbers) {
            String why = notDeliverable(s, op, n);
            if (!why.isEmpty()) return error(400, n + why);
        }
        JsonObject bag = op.getAsJsonObject("stockBag");
        for (String n : numbers) {
            JsonObject bike = s.bikeByNumber(n);
            bike.getAsJsonObject("stock").addProperty("locate", 0);
            for (String list : new String[]{"shouldPutOn", "shouldPullBack"}) {
                if (!bag.has(list)) continue;
                JsonArray kept = new JsonArray();
                for (JsonElement e : bag.getAsJsonArray(list)) {
                    if (!stockId(bike).equals(str(e.getAsJsonObject(), "_id"))) kept.add(e);
                }
                bag.add(list, kept);
            }
        }
        bag.addProperty("total", bag.getAsJsonArray("shouldPutOn").size() + bag.getAsJsonArray("shouldPullBack").size());
        JsonObject d = new JsonObject();
        d.addProperty("_id", StandInServer.newId());
        d.addProperty("operator", str(op, "_id"));
        d.add("stocks", r.bodyObject().get("stocks"));
        d.addProperty("createdAt", now());
        s.list("deliveries").add(d);
        return ok();
    }
}
