// Stand-in server (see StandInServer): bike lookup, bike detail and the actions on a bike.
package mango.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static mango.standin.StandInServer.ISO;
import static mango.standin.StandInServer.bool;
import static mango.standin.StandInServer.empty;
import static mango.standin.StandInServer.error;
import static mango.standin.StandInServer.meters;
import static mango.standin.StandInServer.now;
import static mango.standin.StandInServer.ok;
import static mango.standin.StandInServer.page;
import static mango.standin.StandInServer.str;

/**
 * Collections: "bikes" (Bike beans: stock with _id, number {custom, vin, license}, box, locate,
 * location, battery {spongeMat, ...}, lockVin ...; an item without "stock" is taken as the stock
 * itself; server-only: "batteryChange" {wrong, invalid} read by the find-punch check),
 * "stockRecords" (OperationBikeRecode fields plus stock, type findStock | dispatch | locate),
 * "brakeChecks" (BikeStockBrakeBean fields plus stock), "scanRecords" (OrderListBean fields plus
 * stock), "stockPoints" (box, time, lngLat), "polygons" (Region fields plus type and name),
 * "suspectedDamageReasons" (texts), "inspectionIssueReasons" (OnlineReason), "deviceChanges" and
 * the shared "uploads".
 */
class BikeApi {
    static final int IDLE = 0, RENTED = 1, RESERVED = 2, STORE = 3, LOST = 5, DISPATCH = 6, OCCUPIED = 7,
            DETAINED = 8, RETURN_BACK = 9, SUSPECTED_LOST = 10;
    private static final int PAGE = 20;
    private static final String M5_STYLE = "1901311416000";

    static void register(StandInServer s) {
        s.staff("GET", "operation/v4/ebike/stock/detail", r -> detail(s, r));
        s.staff("GET", "operation/v2/record/stockPoint/latestPath/latestPathWithTime", r -> latestPath(s, r));
        s.staff("GET", "operation/v2/record/stockPoint/latestPath/latestPathWithTime/duration", r -> pathDuring(s, r));
        s.staff("GET", "operation/v1/operation/polygon/near", r -> nearPolygons(s, r));
        s.staff("PUT", "operation/v1/ebike/box/{id}/command", r -> command(s, r));
        s.staff("GET", "operation/v3/ebike/stock/{id}/findStock/check", r -> findCheck(s, r));
        s.staff("PUT", "operation/v4/ebike/stock/{id}/findStock", r -> findStock(s, r));
        s.staff("PUT", "operation/v3/ebike/stock/{id}/findStock/confirmLock", r -> confirmLock(s, r));
        s.staff("GET", "operation/v3/ebike/stock/{id}/findStock", r -> records(s, r, "findStock"));
        s.staff("GET", "operation/v3/ebike/stock/{id}/dispatch", r -> records(s, r, "dispatch"));
        s.staff("POST", "oss/stockOp", r -> upload(s, r));
        s.staff("GET", "admin/v3/setting.inspectionIssueReason", r -> ok(s.list("inspectionIssueReasons")));
        s.staff("PUT", "operation/v3/ebike/stock/{id}/startDispatch", r -> startDispatch(s, r));
        s.staff("PUT", "operation/v3/ebike/stock/{id}/applyReturnBack", r -> applyReturnBack(s, r));
        s.staff("PUT", "operation/v3/ebike/stock/{id}/detainedFindBack", r -> putOn(s, r, Set.of(DETAINED)));
        s.staff("PUT", "operation/v3/ebike/stock/{id}/cancelReturnBack", r -> putOn(s, r, Set.of(RETURN_BACK)));
        s.staff("PUT", "operation/v3/ebike/stock/{id}/putOn", r -> putOn(s, r, Set.of(STORE)));
        s.staff("PUT", "operation/v3/ebike/stock/{id}/releaseOccupancy", r -> putOn(s, r, Set.of(OCCUPIED)));
        s.staff("PUT", "operation/v3/ebike/stock/{id}/findBack", r -> putOn(s, r, Set.of(LOST)));
        s.staff("PUT", "operation/v3/ebike/stock/{id}/suspectedLostFindBack", r -> putOn(s, r, Set.of(SUSPECTED_LOST)));
        s.staff("PUT", "operation/v3/ebike/stock/{id}/finishDispatch", r -> putOn(s, r, Set.of(DISPATCH, 4)));
        s.staff("GET", "operation/v3/ebike/stock/near/shouldCheck", r -> nearShouldCheck(s, r));
        s.staff("GET", "operation/v3/ebike/stock/{id}/brakeCheck", r -> brakeChecks(s, r));
        s.staff("PUT", "operation/v3/ebike/stock/number/checkQualified", r -> checkBrake(s, r, 0));
        s.staff("PUT", "operation/v3/ebike/stock/number/checkDisqualified", r -> checkBrake(s, r, 1));
        s.staff("GET", "operation/v4/ebike/stock/suspectedDamageReason", r -> ok(s.list("suspectedDamageReasons")));
        s.staff("PUT", "operation/v4/ebike/stock/{id}/suspectedDamage/checkSubmit", r -> suspectedDamage(s, r));
        s.staff("PUT", "operation/v3/ebike/stock/number/confirmUnUseReason", r -> unUseReason(s, r));
        s.staff("POST", "operation/v3/ebike/stock/{id}/batterySpongeMat", r -> sponge(s, r, true));
        s.staff("DELETE", "operation/v3/ebike/stock/{id}/batterySpongeMat", r -> sponge(s, r, false));
        s.staff("PUT", "operation/v4/ebike/stock/m5HighestSpeedConfig", r -> speedLimit(s, r));
        s.staff("PUT", "operation/v4/ebike.stock/id/{id}/stockVin/update", r -> editVin(s, r));
        s.staff("PUT", "operation/v4/ebike.stock/id/{id}/stockVin/lock", r -> lockVin(s, r));
        s.staff("PUT", "operation/v4/ebike/{id}/deviceId", r -> changeDevice(s, r));
        s.staff("GET", "operation/v3/record/scanQR/newest", r -> scans(s, r));
        s.staff("PUT", "operation/v3/record/scanQR/newest/call", r -> call(s, r));
    }

    // ---- bikes ----

    /** The stock of a bike of "bikes" (a Bike bean, or a bare stock). */
    static JsonObject stockOf(JsonObject bike) {
        return bike.has("stock") ? bike.getAsJsonObject("stock") : bike;
    }

    private interface Match {
        boolean test(JsonObject stock);
    }

    private static JsonObject bike(StandInServer s, Match m) {
        for (JsonElement e : s.list("bikes")) {
            if (m.test(stockOf(e.getAsJsonObject()))) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject bikeById(StandInServer s, String id) {
        return empty(id) ? null : bike(s, st -> id.equals(str(st, "_id")));
    }

    static JsonObject bikeByNumber(StandInServer s, String number) {
        return empty(number) ? null : bike(s, st -> number.equals(numberField(st, "custom")));
    }

    private static String numberField(JsonObject stock, String k) {
        return stock.has("number") && stock.get("number").isJsonObject() ? str(stock.getAsJsonObject("number"), k) : "";
    }

    private static JsonObject number(JsonObject stock) {
        if (!stock.has("number") || !stock.get("number").isJsonObject()) stock.add("number", new JsonObject());
        return stock.getAsJsonObject("number");
    }

    private static int locate(JsonObject stock) {
        return stock.has("locate") ? stock.get("locate").getAsInt() : IDLE;
    }

    private static StandInServer.Response unknownBike() {
        return error(404, "车辆不存在");
    }

    /** The Bike bean of the bike with this number, vin or device id, as the signed-in operator sees it. */
    private static StandInServer.Response detail(StandInServer s, StandInServer.Request r) {
        String number = r.query.getOrDefault("number", "");
        String vin = r.query.getOrDefault("vin", "");
        String device = r.query.getOrDefault("deviceId", "");
        String id = r.query.getOrDefault("id", "");
        JsonObject bike;
        if (!number.isEmpty()) bike = bikeByNumber(s, number);
        else if (!vin.isEmpty()) bike = bike(s, st -> vin.equals(numberField(st, "vin")));
        else if (!device.isEmpty()) bike = bike(s, st -> device.equals(str(st, "box")));
        else if (!id.isEmpty()) bike = bikeById(s, id);
        else return error(400, "请输入车辆编号");
        if (bike == null) return unknownBike();
        JsonObject out = bike.has("stock") ? bike.deepCopy() : new JsonObject();
        if (!bike.has("stock")) out.add("stock", bike.deepCopy());
        out.remove("batteryChange");
        String stockId = str(stockOf(bike), "_id");
        out.addProperty("isWorking", bool(s.operator(r), "isWorking"));
        JsonObject find = latest(s, stockId, "findStock");
        if (find != null) out.add("latestFindStockRecord", find);
        JsonObject locate = latest(s, stockId, "locate");
        if (locate != null) out.add("latestUpdatedLocateRecord", locate);
        return ok(out);
    }

    // ---- records ----

    /** The stock's records of this type, newest first. */
    private static List<JsonObject> recordsOf(StandInServer s, String stockId, String type) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = s.list("stockRecords");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i).getAsJsonObject();
            if (stockId.equals(str(o, "stock")) && type.equals(str(o, "type"))) out.add(o);
        }
        out.sort((a, b) -> str(b, "operatedAt").compareTo(str(a, "operatedAt")));
        return out;
    }

    private static JsonObject latest(StandInServer s, String stockId, String type) {
        List<JsonObject> l = recordsOf(s, stockId, type);
        return l.isEmpty() ? null : l.get(0);
    }

    private static JsonObject addRecord(StandInServer s, StandInServer.Request r, String stockId, String type, String remark, String description) {
        JsonObject op = s.operator(r);
        JsonObject rec = new JsonObject();
        rec.addProperty("_id", StandInServer.newId());
        rec.addProperty("stock", stockId);
        rec.addProperty("type", type);
        rec.addProperty("operator", str(op, "_id"));
        rec.addProperty("operatorName", str(op, "name"));
        rec.addProperty("operatedAt", now());
        rec.addProperty("operateRemark", remark == null ? "" : remark);
        rec.addProperty("description", description);
        s.list("stockRecords").add(rec);
        return rec;
    }

    /** A page of the stock's find-punch or dispatch records after lastId. */
    private static StandInServer.Response records(StandInServer s, StandInServer.Request r, String type) {
        String id = r.params.get("id");
        if (bikeById(s, id) == null) return unknownBike();
        List<JsonObject> all = recordsOf(s, id, type);
        String lastId = r.query.getOrDefault("lastId", "");
        int from = 0;
        if (!lastId.isEmpty()) {
            for (int i = 0; i < all.size(); i++) if (lastId.equals(str(all.get(i), "_id"))) from = i + 1;
        }
        return ok(page(all, from, PAGE));
    }

    // ---- track, areas ----

    private static StandInServer.Response latestPath(StandInServer s, StandInServer.Request r) {
        String box = r.query.getOrDefault("box", "");
        if (box.isEmpty()) return error(400, "缺少车机编号");
        int limit;
        try {
            limit = Integer.parseInt(r.query.getOrDefault("limit", "100"));
        } catch (NumberFormatException e) {
            return error(400, "limit 不正确");
        }
        List<JsonObject> pts = points(s, box);
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, pts.size() - limit); i < pts.size(); i++) out.add(point(pts.get(i)));
        return ok(out);
    }

    private static StandInServer.Response pathDuring(StandInServer s, StandInServer.Request r) {
        String box = r.query.getOrDefault("box", "");
        if (box.isEmpty()) return error(400, "缺少车机编号");
        String start, end;
        try {
            start = utc(r.query.getOrDefault("startTime", ""), "0000");
            end = utc(r.query.getOrDefault("endTime", ""), "9999");
        } catch (Exception e) {
            return error(400, "时间格式不正确");
        }
        if (start.compareTo(end) > 0) return error(400, "开始时间晚于结束时间");
        JsonArray out = new JsonArray();
        for (JsonObject p : points(s, box)) {
            String t = str(p, "time");
            if (t.compareTo(start) >= 0 && t.compareTo(end) <= 0) out.add(point(p));
        }
        return ok(out);
    }

    /** A "yyyy-MM-dd HH:mm:ss" time in China as the UTC ISO text the points carry; blank gives the open end. */
    private static String utc(String local, String open) {
        String t = local.trim();
        if (t.isEmpty() || t.equals(":00")) return open;
        LocalDateTime ldt = LocalDateTime.parse(t, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return ISO.format(ldt.atZone(ZoneId.of("Asia/Shanghai")).toInstant());
    }

    private static List<JsonObject> points(StandInServer s, String box) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("stockPoints")) if (box.equals(str(e.getAsJsonObject(), "box"))) out.add(e.getAsJsonObject());
        out.sort((a, b) -> str(a, "time").compareTo(str(b, "time")));
        return out;
    }

    private static JsonObject point(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("time", str(p, "time"));
        o.add("lngLat", p.get("lngLat"));
        return o;
    }

    /** The areas of this type with a corner within radius metres of center ([lng,lat] JSON text). */
    private static StandInServer.Response nearPolygons(StandInServer s, StandInServer.Request r) {
        double[] c = StandInServer.lngLatParam(r.query.getOrDefault("center", ""));
        double radius;
        try {
            radius = Double.parseDouble(r.query.getOrDefault("radius", "1000"));
        } catch (NumberFormatException e) {
            return error(400, "中心点或半径不正确");
        }
        if (c == null) return error(400, "中心点或半径不正确");
        String type = r.query.getOrDefault("type", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("polygons")) {
            JsonObject p = e.getAsJsonObject();
            if (!type.equals(str(p, "type"))) continue;
            boolean near = false;
            for (JsonElement ring : p.getAsJsonObject("path").getAsJsonArray("coordinates")) {
                for (JsonElement pt : ring.getAsJsonArray()) {
                    JsonArray xy = pt.getAsJsonArray();
                    if (meters(c[0], c[1], xy.get(0).getAsDouble(), xy.get(1).getAsDouble()) <= radius) near = true;
                }
            }
            if (near) out.add(p);
        }
        return ok(out);
    }

    // ---- remote commands ----

    /** A command to the box; the answer is the BodyCommand (success false when the box is offline). */
    private static StandInServer.Response command(StandInServer s, StandInServer.Request r) {
        String box = r.params.get("id");
        JsonObject bike = bike(s, st -> box.equals(str(st, "box")));
        if (bike == null) return error(404, "车机不存在");
        JsonObject st = stockOf(bike);
        String c = r.bodyString("command");
        if (c == null) return error(400, "缺少指令");
        int command;
        try {
            command = Integer.parseInt(c);
        } catch (NumberFormatException e) {
            return error(400, "未知指令");
        }
        if (command < 0 || command > 8 || command == 6) return error(400, "未知指令");
        int locate = locate(st);
        if (locate == RENTED || (locate == RESERVED && command != 2 && command != 3 && command != 7)) {
            return error(400, "车辆" + (locate == RENTED ? "租用中" : "预约中") + "，无法操作");
        }
        JsonObject answer = new JsonObject();
        boolean online = bool(st, "isOnline");
        answer.addProperty("isOnline", online);
        answer.addProperty("isOffline", !online);
        answer.addProperty("isTimeout", !online);
        answer.addProperty("success", online);
        if (!online) return ok(answer);
        switch (command) {
            case 0: st.addProperty("accOn", true); break;
            case 4: st.addProperty("accOn", false); break;
            case 1: st.addProperty("lockOn", true); break;
            case 5: st.addProperty("lockOn", false); break;
            case 7: st.addProperty("batteryLockOn", false); break;
            case 3:
                if (st.has("location")) st.getAsJsonObject("location").addProperty("locatedAt", now());
                break;
            default: // 2 plays the find sound, 8 restarts the box: nothing to keep
        }
        JsonArray log = st.has("commands") ? st.getAsJsonArray("commands") : new JsonArray();
        log.add(command);
        st.add("commands", log);
        return ok(answer);
    }

    // ---- find punch, dispatch, put on ----

    private static StandInServer.Response findCheck(StandInServer s, StandInServer.Request r) {
        JsonObject bike = bikeById(s, r.params.get("id"));
        if (bike == null) return unknownBike();
        JsonObject change = bike.has("batteryChange") ? bike.getAsJsonObject("batteryChange") : new JsonObject();
        JsonObject lock = new JsonObject();
        lock.addProperty("showLockedChecked", bool(change, "coverUnlocked"));
        lock.addProperty("showWrongBattery", bool(change, "wrong"));
        lock.addProperty("showInvalidChange", bool(change, "invalid"));
        return ok(lock);
    }

    /** A find punch; the answer (PunchCarBean) tells of the bonus for a hard-to-find bike. */
    private static StandInServer.Response findStock(StandInServer s, StandInServer.Request r) {
        JsonObject bike = bikeById(s, r.params.get("id"));
        if (bike == null) return unknownBike();
        JsonObject st = stockOf(bike);
        JsonObject b = r.bodyObject();
        if (!b.has("hasFind")) return error(400, "请选择是否找到车辆");
        boolean found = b.get("hasFind").getAsBoolean();
        int failed = b.has("failedReason") ? b.get("failedReason").getAsInt() : -1;
        if (!found && failed != 0 && failed != 1) return error(400, "请选择未找到原因");
        if (!found && str(b, "failedAddress").isEmpty()) return error(400, "请填写详细地址");
        if (locate(st) == DISPATCH) return error(400, "车辆运输中，无法找车打卡");
        String reason = str(b, "inspectionIssueReason");
        if (!reason.isEmpty() && s.find("inspectionIssueReasons", "_id", reason) == null) return error(400, "离线断电原因不存在");
        JsonObject rec = addRecord(s, r, str(st, "_id"), "findStock", str(b, "remark"),
                found ? "找到" : "未找到：" + (failed == 0 ? "定位点无车" : "车辆所在位置无法进入") + "，" + str(b, "failedAddress"));
        JsonObject fs = new JsonObject();
        fs.addProperty("hasFind", found);
        fs.addProperty("failedReason", found ? 0 : failed);
        fs.addProperty("photo", str(b, "photo"));
        rec.add("findStock", fs);
        if (!reason.isEmpty()) rec.addProperty("inspectionIssueReason", reason);
        if (!str(b, "inspectionIssueReasonExtra").isEmpty()) rec.addProperty("inspectionIssueReasonExtra", str(b, "inspectionIssueReasonExtra"));
        if (found && b.has("fixLngLat") && b.get("fixLngLat").isJsonArray()) {
            JsonObject loc = st.has("location") ? st.getAsJsonObject("location") : new JsonObject();
            loc.add("lngLat", b.get("fixLngLat"));
            loc.addProperty("locatedAt", now());
            st.add("location", loc);
        }
        JsonObject answer = new JsonObject();
        String bonus = str(st, "bonus");
        if (found && !bonus.isEmpty() && !bonus.equals("0")) {
            answer.addProperty("findStockDescriptor", String.format("找到难寻车辆，奖励%.2f元", Double.parseDouble(bonus) / 100.0));
            st.addProperty("bonus", "0");
        } else {
            answer.addProperty("findStockDescriptor", "");
        }
        return ok(answer);
    }

    private static StandInServer.Response confirmLock(StandInServer s, StandInServer.Request r) {
        JsonObject bike = bikeById(s, r.params.get("id"));
        if (bike == null) return unknownBike();
        JsonObject b = r.bodyObject();
        if (!b.has("photos") || !b.get("photos").isJsonArray() || b.getAsJsonArray("photos").size() == 0
                || b.getAsJsonArray("photos").get(0).getAsString().isEmpty()) {
            return error(400, "请上传仓盖照片");
        }
        stockOf(bike).addProperty("batteryLockOn", true);
        if (bike.has("batteryChange")) bike.getAsJsonObject("batteryChange").addProperty("coverUnlocked", false);
        JsonObject rec = addRecord(s, r, str(stockOf(bike), "_id"), "lockConfirm", "", "确认锁仓");
        rec.add("photos", b.get("photos"));
        return ok();
    }

    private static boolean hasFind(StandInServer s, String stockId) {
        JsonObject find = latest(s, stockId, "findStock");
        return find != null && bool(find.getAsJsonObject("findStock"), "hasFind");
    }

    /** Sets the stock's location from a BodyLocation ({address, lngLat: "[lng,lat]"}); false when it is unreadable. */
    private static boolean moveTo(JsonObject target, String field, JsonObject body) {
        if (!body.has("location")) return true;
        JsonObject l = body.getAsJsonObject("location");
        JsonObject loc = new JsonObject();
        try {
            JsonArray ll = JsonParser.parseString(str(l, "lngLat")).getAsJsonArray();
            if (ll.size() != 2) return false;
            loc.add("lngLat", ll);
        } catch (Exception e) {
            return false;
        }
        loc.addProperty("address", str(l, "address"));
        loc.addProperty("locatedAt", now());
        target.add(field, loc);
        return true;
    }

    private static final String[] LOCATE_NAMES = {"闲置", "租用中", "预约中", "在库", "内部使用", "已丢失", "运输中", "被占用", "被扣押", "待拖回", "疑似丢失"};

    /** Puts the bike into service (idle) from one of the states this route serves. */
    private static StandInServer.Response putOn(StandInServer s, StandInServer.Request r, Set<Integer> from) {
        JsonObject bike = bikeById(s, r.params.get("id"));
        if (bike == null) return unknownBike();
        JsonObject st = stockOf(bike);
        int locate = locate(st);
        if (!from.contains(locate)) return error(400, "车辆" + LOCATE_NAMES[locate] + "，无法投放");
        JsonObject b = r.bodyObject();
        if (!moveTo(st, "location", b)) return error(400, "位置不正确");
        st.addProperty("locate", IDLE);
        st.remove("fixedLocation");
        addRecord(s, r, str(st, "_id"), "locate", str(b, "remark"), "投放车辆：" + LOCATE_NAMES[locate] + " → 闲置");
        addRecord(s, r, str(st, "_id"), "dispatch", str(b, "remark"), "投放车辆");
        return ok();
    }

    /** Starts the transport of a bike found by its last find punch. */
    private static StandInServer.Response startDispatch(StandInServer s, StandInServer.Request r) {
        JsonObject bike = bikeById(s, r.params.get("id"));
        if (bike == null) return unknownBike();
        JsonObject st = stockOf(bike);
        int locate = locate(st);
        if (locate == DISPATCH || locate == STORE || locate == RENTED || locate == RESERVED) return error(400, "车辆" + LOCATE_NAMES[locate] + "，无法开始运输");
        if (!hasFind(s, str(st, "_id"))) return error(400, "车辆未找到，请进行找车打卡");
        JsonObject b = r.bodyObject();
        if (!moveTo(st, "location", b)) return error(400, "位置不正确");
        st.addProperty("locate", DISPATCH);
        addRecord(s, r, str(st, "_id"), "locate", str(b, "remark"), "开始运输：" + LOCATE_NAMES[locate] + " → 运输中");
        addRecord(s, r, str(st, "_id"), "dispatch", str(b, "remark"), "开始运输");
        return ok();
    }

    /** Marks a found bike for tow-back at the given place. */
    private static StandInServer.Response applyReturnBack(StandInServer s, StandInServer.Request r) {
        JsonObject bike = bikeById(s, r.params.get("id"));
        if (bike == null) return unknownBike();
        JsonObject st = stockOf(bike);
        int locate = locate(st);
        if (locate == RETURN_BACK || locate == STORE || locate == RENTED || locate == RESERVED) return error(400, "车辆" + LOCATE_NAMES[locate] + "，无法设置为待拖回");
        if (!hasFind(s, str(st, "_id"))) return error(400, "车辆未找到，请进行找车打卡");
        JsonObject b = r.bodyObject();
        if (!b.has("location")) return error(400, "请选择位置");
        if (!moveTo(st, "fixedLocation", b)) return error(400, "位置不正确");
        st.addProperty("locate", RETURN_BACK);
        JsonObject rec = addRecord(s, r, str(st, "_id"), "locate", str(b, "remark"), "设置为待拖回");
        if (!str(b, "photo").isEmpty()) rec.addProperty("photo", str(b, "photo"));
        return ok();
    }

    /** An operation photo (multipart part "file"). */
    static StandInServer.Response upload(StandInServer s, StandInServer.Request r) {
        JsonObject up = StandInServer.newUpload(r, "", ".jpg");
        if (up == null) return error(400, "请选择图片");
        up.addProperty("kind", "stockOp");
        s.list("uploads").add(up);
        return s.uploaded(up);
    }

    // ---- brakes ----

    /** Bikes whose brakes are due, near the operator's reported position when there is one. */
    private static StandInServer.Response nearShouldCheck(StandInServer s, StandInServer.Request r) {
        double radius;
        try {
            radius = Double.parseDouble(r.query.getOrDefault("radius", "500"));
        } catch (NumberFormatException e) {
            return error(400, "半径不正确");
        }
        JsonObject op = s.operator(r);
        JsonArray here = op.has("location") && op.get("location").isJsonObject() && op.getAsJsonObject("location").has("lngLat")
                ? op.getAsJsonObject("location").getAsJsonArray("lngLat") : null;
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("bikes")) {
            JsonObject st = stockOf(e.getAsJsonObject());
            if (!bool(st, "shouldCheck")) continue;
            if (here != null && st.has("location")) {
                JsonArray ll = st.getAsJsonObject("location").getAsJsonArray("lngLat");
                if (meters(here.get(0).getAsDouble(), here.get(1).getAsDouble(), ll.get(0).getAsDouble(), ll.get(1).getAsDouble()) > radius) continue;
            }
            JsonObject n = new JsonObject();
            n.addProperty("id", str(st, "_id"));
            n.addProperty("number", numberField(st, "custom"));
            out.add(n);
        }
        return ok(out);
    }

    private static StandInServer.Response brakeChecks(StandInServer s, StandInServer.Request r) {
        String id = r.params.get("id");
        if (bikeById(s, id) == null) return unknownBike();
        int skip, limit;
        try {
            skip = Integer.parseInt(r.query.getOrDefault("skip", "0"));
            limit = Integer.parseInt(r.query.getOrDefault("limit", "50"));
        } catch (NumberFormatException e) {
            return error(400, "分页参数不正确");
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.list("brakeChecks")) if (id.equals(str(e.getAsJsonObject(), "stock"))) all.add(e.getAsJsonObject());
        all.sort((a, b) -> str(b, "operatedAt").compareTo(str(a, "operatedAt")));
        return ok(page(all, skip, limit));
    }

    /** The brake check of the bike with this number: 0 good, 1 faulty. */
    private static StandInServer.Response checkBrake(StandInServer s, StandInServer.Request r, int result) {
        String number = r.query.getOrDefault("number", "");
        if (number.isEmpty()) return error(400, "请输入车辆编号");
        JsonObject bike = bikeByNumber(s, number);
        if (bike == null) return unknownBike();
        JsonObject st = stockOf(bike);
        if (!bool(st, "shouldCheck")) return error(400, "该车辆无需检查刹车");
        JsonObject op = s.operator(r);
        String time = now();
        st.addProperty("shouldCheck", false);
        JsonObject check = new JsonObject();
        check.addProperty("time", time);
        check.add("checker", BatteryApi.submitter(op));
        st.add("brakeCheck", check);
        if (result == 1 && st.has("state") && st.get("state").getAsInt() == 0) st.addProperty("state", 1);
        JsonObject rec = new JsonObject();
        rec.addProperty("_id", StandInServer.newId());
        rec.addProperty("stock", str(st, "_id"));
        rec.addProperty("operator", str(op, "_id"));
        rec.addProperty("operatorName", str(op, "name"));
        rec.addProperty("operatorTel", str(op, "tel"));
        rec.addProperty("operatedAt", time);
        JsonObject bc = new JsonObject();
        bc.addProperty("nextCheckResult", result);
        rec.add("brakeCheck", bc);
        s.list("brakeChecks").add(rec);
        return ok();
    }

    // ---- damage, unused reason, sponge, speed ----

    private static StandInServer.Response suspectedDamage(StandInServer s, StandInServer.Request r) {
        JsonObject bike = bikeById(s, r.params.get("id"));
        if (bike == null) return unknownBike();
        JsonObject st = stockOf(bike);
        String reason = r.bodyString("reason");
        if (reason == null || reason.trim().isEmpty()) return error(400, "请选择原因");
        if (!bool(st, "isSuspectedDamage")) return error(400, "该车辆没有疑似损坏任务");
        st.addProperty("isSuspectedDamage", false);
        addRecord(s, r, str(st, "_id"), "suspectedDamage", reason.trim(), "疑似损坏：" + reason.trim());
        return ok();
    }

    private static StandInServer.Response unUseReason(StandInServer s, StandInServer.Request r) {
        JsonObject bike = bikeByNumber(s, r.bodyString("number"));
        if (bike == null) return unknownBike();
        JsonObject st = stockOf(bike);
        String v = r.bodyString("unUseReason");
        int reason;
        try {
            reason = (int) Double.parseDouble(v);
        } catch (Exception e) {
            return error(400, "请选择原因");
        }
        if (reason < 2 || reason > 17 || reason == 12) return error(400, "原因不正确");
        if (!st.has("unUseReason") || st.get("unUseReason").getAsInt() != 1) return error(400, "该车辆无需填写未使用原因");
        st.addProperty("unUseReason", reason);
        addRecord(s, r, str(st, "_id"), "unUseReason", "", "未使用原因：" + reason);
        return ok();
    }

    private static StandInServer.Response sponge(StandInServer s, StandInServer.Request r, boolean add) {
        JsonObject bike = bikeById(s, r.params.get("id"));
        if (bike == null) return unknownBike();
        JsonObject st = stockOf(bike);
        if (!st.has("battery") || !st.get("battery").isJsonObject()) return error(400, "车辆没有电池");
        JsonObject battery = st.getAsJsonObject("battery");
        boolean has = bool(battery, "spongeMat");
        if (add && has) return error(400, "该电池已有海绵垫");
        if (!add && !has) return error(400, "该电池没有海绵垫");
        battery.addProperty("spongeMat", add);
        addRecord(s, r, str(st, "_id"), "spongeMat", "", add ? "添加海绵垫" : "取出/丢失海绵垫");
        return ok();
    }

    /** Sets the M5 bike's highest speed to the limit. */
    private static StandInServer.Response speedLimit(StandInServer s, StandInServer.Request r) {
        JsonObject bike = bikeById(s, r.bodyString("stockId"));
        if (bike == null) return unknownBike();
        JsonObject st = stockOf(bike);
        if (!str(st, "box").equals(r.bodyString("boxId"))) return error(400, "车机与车辆不符");
        if (!M5_STYLE.equals(str(st, "style"))) return error(400, "该车型不支持限速");
        if (!bool(st, "isOnline")) return error(400, "车机离线");
        st.addProperty("M5HighestSpeed", 20);
        return ok();
    }

    // ---- frame number, device ----

    private static StandInServer.Response editVin(StandInServer s, StandInServer.Request r) {
        JsonObject bike = bikeById(s, r.params.get("id"));
        if (bike == null) return unknownBike();
        JsonObject st = stockOf(bike);
        String vin = r.bodyString("stockVin");
        if (vin == null || vin.trim().length() != 15) return error(400, "车架号应为15位");
        if (st.has("lockVin") && bool(st.getAsJsonObject("lockVin"), "isLocked")) return error(400, "车架号已锁定");
        JsonObject other = bike(s, o -> vin.trim().equals(numberField(o, "vin")));
        if (other != null && other != bike) return error(400, "车架号已被其他车辆使用");
        number(st).addProperty("vin", vin.trim());
        return ok();
    }

    private static StandInServer.Response lockVin(StandInServer s, StandInServer.Request r) {
        JsonObject bike = bikeById(s, r.params.get("id"));
        if (bike == null) return unknownBike();
        JsonObject st = stockOf(bike);
        if (!"true".equals(r.bodyString("lock"))) return error(400, "参数不正确");
        if (numberField(st, "vin").isEmpty()) return error(400, "车架号为空，无法锁定");
        if (st.has("lockVin") && bool(st.getAsJsonObject("lockVin"), "isLocked")) return error(400, "车架号已锁定");
        JsonObject lock = new JsonObject();
        lock.addProperty("isLocked", true);
        st.add("lockVin", lock);
        return ok();
    }

    /** Binds the bike to another box, or unbinds it (empty deviceId). */
    private static StandInServer.Response changeDevice(StandInServer s, StandInServer.Request r) {
        JsonObject bike = bikeById(s, r.params.get("id"));
        if (bike == null) return unknownBike();
        JsonObject st = stockOf(bike);
        String device = r.bodyString("deviceId");
        String reason = r.bodyString("reason");
        if (device == null || reason == null) return error(400, "参数不完整");
        device = device.trim();
        String old = str(st, "box");
        if (device.isEmpty()) {
            if (old.isEmpty()) return error(400, "该车辆未绑定车机");
        } else {
            if (!device.matches("\\d{15}")) return error(400, "车机编号不正确");
            if (device.equals(old)) return error(400, "新车机与原车机相同");
            String d = device;
            if (bike(s, o -> d.equals(str(o, "box"))) != null) return error(400, "该车机已绑定其他车辆");
        }
        st.addProperty("box", device);
        JsonObject change = new JsonObject();
        change.addProperty("stock", str(st, "_id"));
        change.addProperty("from", old);
        change.addProperty("to", device);
        change.addProperty("reason", reason);
        change.addProperty("operator", str(s.operator(r), "_id"));
        s.list("deviceChanges").add(change);
        return ok();
    }

    // ---- user scans ----

    private static StandInServer.Response scans(StandInServer s, StandInServer.Request r) {
        String id = r.query.getOrDefault("stock", "");
        if (bikeById(s, id) == null) return unknownBike();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.list("scanRecords")) if (id.equals(str(e.getAsJsonObject(), "stock"))) all.add(e.getAsJsonObject());
        all.sort((a, b) -> str(b, "createdAt").compareTo(str(a, "createdAt")));
        JsonArray out = new JsonArray();
        for (JsonObject o : all) out.add(o);
        return ok(out);
    }

    private static StandInServer.Response call(StandInServer s, StandInServer.Request r) {
        String id = r.bodyString("id");
        if (empty(id)) return error(400, "缺少扫码记录");
        JsonObject rec = s.find("scanRecords", "_id", id);
        if (rec == null) return error(404, "扫码记录不存在");
        rec.addProperty("callCount", rec.has("callCount") ? rec.get("callCount").getAsInt() + 1 : 1);
        rec.addProperty("isCall", true);
        return ok();
    }
}
