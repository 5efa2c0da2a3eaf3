// Stand-in server (see StandInServer): bike arrangement: heat map, route net, photos, punches.
package mango.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneId;

import static mango.standin.BikeApi.stockOf;
import static mango.standin.StandInServer.empty;
import static mango.standin.StandInServer.error;
import static mango.standin.StandInServer.meters;
import static mango.standin.StandInServer.ok;
import static mango.standin.StandInServer.str;

/**
 * Arrangement data: "placeAreas" (an operator's inspection areas with their routes and route net),
 * "placeUntidy" (numbers of untidy bikes), "placeHardToFind", "placeOrders" (an operator's
 * dispatched arrangement order: placed bikes and before/after photos), "backlogPoints" (on alert
 * while the bikes within their radius reach the warning number), "keyPoints", "placeShifts" and
 * "placePhotos" (uploads). Bikes are those of the shared "bikes" collection.
 */
class PlaceApi {
    static final String NO_ORDER = "无派单中的骑手订单，请和线上运营确认后重试";

    static void register(StandInServer s) {
        s.staff("GET", "operation/v3/operation/roadNet", r -> roadNet(s, r));
        s.staff("GET", "operation/v3/ebike/stock/irregularCar", r -> irregular(s, r));
        s.staff("GET", "operation/v3/ebike/stock/noLicenseInOwnInspectionAreas", r -> noLicense(s, r));
        s.signedIn("POST", "oss/putStockPlace", r -> upload(s, r));
        s.staff("GET", "operation/v3/operation/riderOrder/self", r -> {
            JsonObject order = order(s, r);
            return order == null ? error(400, NO_ORDER) : ok(order);
        });
        s.staff("GET", "operation/v3/operation/riderOrder/scanCheck", r -> scanCheck(s, r));
        s.staff("PUT", "operation/v3/operation/riderOrder/uploadPlaceStocks", r -> placeStock(s, r));
        s.staff("PUT", "operation/v3/operation/riderOrder/uploadBeforeStockPlacePhoto", r -> placePhoto(s, r, "beforePhotos"));
        s.staff("PUT", "operation/v3/operation/riderOrder/uploadAfterStockPlacePhoto", r -> placePhoto(s, r, "afterPhotos"));
        s.staff("GET", "operation/v3/account/operator/backlogPoint", r -> backlogs(s, r));
        s.staff("PUT", "operation/v3/account/operator/backlogPoint/clock", r -> backlogClock(s, r));
        s.staff("PUT", "operation/v3/account/operator/backlogPoint/clockOn", r -> shift(s, r, "clockOn"));
        s.staff("PUT", "operation/v3/account/operator/backlogPoint/clockOff", r -> shift(s, r, "clockOff"));
        s.staff("GET", "operation/v4/operation/riderOrder/keyPoint", r -> keyPoints(s));
        s.staff("POST", "operation/v4/operation/riderOrder/keyPoint", r -> keyPointPunch(s, r));
    }

    // ---- route net and bikes ----

    private static StandInServer.Response roadNet(StandInServer s, StandInServer.Request r) {
        String morning = r.query.get("morningRoute");
        String afternoon = r.query.get("afternoonRoute");
        if (morning == null || afternoon == null || morning.equals(afternoon)) return error(400, "请选择上午或下午路线");
        JsonArray areas = areas(s, r);
        if (areas.size() == 0) return error(400, "未分配巡检区域");
        boolean isMorning = Boolean.parseBoolean(morning);
        JsonArray inspectionAreas = new JsonArray();
        JsonArray morningRoute = new JsonArray();
        JsonArray afternoonRoute = new JsonArray();
        JsonArray routeNet = new JsonArray();
        for (JsonElement e : areas) {
            JsonObject a = e.getAsJsonObject();
            JsonObject area = new JsonObject();
            area.add("_id", a.get("_id"));
            area.add("name", a.get("name"));
            area.add("path", a.get("path"));
            inspectionAreas.add(area);
            JsonObject routes = a.getAsJsonObject("routes");
            (isMorning ? morningRoute : afternoonRoute).addAll(routes.getAsJsonArray(isMorning ? "morningRoute" : "afternoonRoute"));
            routeNet.addAll(a.getAsJsonArray("routeNet"));
        }
        JsonObject routes = new JsonObject();
        routes.add("morningRoute", morningRoute);
        routes.add("afternoonRoute", afternoonRoute);
        JsonObject net = new JsonObject();
        net.add("routes", routes);
        net.add("inspectionAreas", inspectionAreas);
        net.add("routeNet", routeNet);
        return ok(net);
    }

    /** Untidy bikes inside the operator's inspection areas, as NearPlaceStock. */
    private static StandInServer.Response irregular(StandInServer s, StandInServer.Request r) {
        JsonArray areas = areas(s, r);
        JsonArray out = new JsonArray();
        for (JsonElement n : s.list("placeUntidy")) {
            JsonObject stock = stock(s, n.getAsString());
            if (stock == null || !inAreas(areas, lngLat(stock))) continue;
            JsonObject o = new JsonObject();
            o.add("_id", stock.get("_id"));
            o.add("location", stock.get("location"));
            out.add(o);
        }
        return ok(out);
    }

    /** Bikes without a licence plate inside the box sw-ne and the operator's areas, as PlateBikeBean. */
    private static StandInServer.Response noLicense(StandInServer s, StandInServer.Request r) {
        double[] sw = point(r.query.get("sw"));
        double[] ne = point(r.query.get("ne"));
        if (sw == null || ne == null) return error(400, "sw、ne 参数错误");
        JsonArray areas = areas(s, r);
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("bikes")) {
            JsonObject stock = stockOf(e.getAsJsonObject());
            double[] p = lngLat(stock);
            if (p == null || !str(stock.getAsJsonObject("number"), "license").isEmpty()) continue;
            if (p[0] < Math.min(sw[0], ne[0]) || p[0] > Math.max(sw[0], ne[0])
                    || p[1] < Math.min(sw[1], ne[1]) || p[1] > Math.max(sw[1], ne[1]) || !inAreas(areas, p)) continue;
            JsonObject number = new JsonObject();
            number.add("custom", stock.getAsJsonObject("number").get("custom"));
            JsonObject location = new JsonObject();
            location.add("lngLat", stock.getAsJsonObject("location").get("lngLat"));
            JsonObject o = new JsonObject();
            o.add("number", number);
            o.add("location", location);
            out.add(o);
        }
        return ok(out);
    }

    // ---- photos ----

    private static StandInServer.Response upload(StandInServer s, StandInServer.Request r) {
        JsonObject photo = StandInServer.newUpload(r, "", ".jpg");
        if (photo == null) return error(400, "请上传图片文件");
        photo.addProperty("operator", r.operatorId);
        photo.addProperty("cdnUrl", s.fileUrl(photo));
        s.list("placePhotos").add(photo);
        return s.uploaded(photo);
    }

    /** Whether url is a photo uploaded to this server. */
    private static boolean uploaded(StandInServer s, String url) {
        return url != null && s.find("placePhotos", "cdnUrl", url) != null;
    }

    // ---- the arrangement order ----

    private static JsonObject order(StandInServer s, StandInServer.Request r) {
        for (JsonElement e : s.list("placeOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (r.operatorId.equals(str(o, "operator")) && "dispatching".equals(str(o, "state"))) return o;
        }
        return null;
    }

    private static StandInServer.Response scanCheck(StandInServer s, StandInServer.Request r) {
        String number = r.query.get("bikeNo");
        if (empty(number)) return error(400, "车辆编号不能为空");
        if (stock(s, number) == null) return error(404, "车辆不存在");
        boolean hard = false;
        for (JsonElement e : s.list("placeHardToFind")) hard |= e.getAsString().equals(number);
        JsonObject answer = new JsonObject();
        answer.addProperty("isShowMess", hard);
        return ok(answer);
    }

    private static StandInServer.Response placeStock(StandInServer s, StandInServer.Request r) {
        String number = r.bodyString("number");
        if (empty(number)) return error(400, "车辆编号不能为空");
        JsonObject stock = stock(s, number);
        if (stock == null) return error(404, "车辆" + number + "不存在");
        JsonObject order = order(s, r);
        if (order == null) return error(400, NO_ORDER);
        JsonArray placed = order.getAsJsonArray("placeStocks");
        for (JsonElement e : placed) {
            if (number.equals(e.getAsJsonObject().getAsJsonObject("number").get("custom").getAsString())) {
                return error(400, "车辆" + number + "已整理");
            }
        }
        JsonObject n = new JsonObject();
        n.addProperty("custom", number);
        JsonObject p = new JsonObject();
        p.add("_id", stock.get("_id"));
        p.add("number", n);
        placed.add(p);
        JsonArray untidy = s.list("placeUntidy");
        for (int i = untidy.size() - 1; i >= 0; i--) if (untidy.get(i).getAsString().equals(number)) untidy.remove(i);
        return ok("\"" + order.get("_id").getAsString() + "\"");
    }

    private static StandInServer.Response placePhoto(StandInServer s, StandInServer.Request r, String kind) {
        String url = r.bodyString("photoUrl");
        if (!uploaded(s, url)) return error(400, "照片地址无效");
        JsonObject order = order(s, r);
        if (order == null) return error(400, NO_ORDER);
        if (kind.equals("afterPhotos") && order.getAsJsonArray("beforePhotos").size() == 0) return error(400, "请先上传摆车前照片");
        order.getAsJsonArray(kind).add(url);
        return ok();
    }

    // ---- punches ----

    private static StandInServer.Response backlogs(StandInServer s, StandInServer.Request r) {
        JsonArray areas = areas(s, r);
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("backlogPoints")) {
            JsonObject b = e.getAsJsonObject();
            double[] at = backlogAt(b);
            if (!inAreas(areas, at)) continue;
            int actual = 0;
            for (JsonElement bike : s.list("bikes")) {
                double[] p = lngLat(stockOf(bike.getAsJsonObject()));
                if (p != null && meters(at[0], at[1], p[0], p[1]) <= b.get("radius").getAsDouble()) actual++;
            }
            if (actual < b.get("warningNumber").getAsInt()) continue;
            JsonObject o = new JsonObject();
            o.add("_id", b.get("_id"));
            o.add("name", b.get("name"));
            o.add("lngLat", b.get("lngLat"));
            o.add("warningNumber", b.get("warningNumber"));
            o.addProperty("actualStockNumber", actual);
            o.addProperty("isClock", clockedToday(b, r.operatorId));
            out.add(o);
        }
        return ok(out);
    }

    private static StandInServer.Response backlogClock(StandInServer s, StandInServer.Request r) {
        String id = r.bodyString("id");
        if (empty(id)) return error(400, "积压点id不能为空");
        JsonObject b = s.find("backlogPoints", "_id", id);
        if (b == null) return error(404, "积压点不存在");
        if (!uploaded(s, r.bodyString("photo"))) return error(400, "照片地址无效");
        double[] at = point(r.bodyString("lngLat"));
        if (at == null) return error(400, "定位信息错误");
        double[] there = backlogAt(b);
        if (meters(at[0], at[1], there[0], there[1]) > 500) return error(400, "请在积压点500米内打卡");
        if (clockedToday(b, r.operatorId)) return error(400, "今日已在该积压点打卡");
        b.getAsJsonArray("clocks").add(record(r, r.bodyObject().get("photo")));
        return ok();
    }

    private static StandInServer.Response shift(StandInServer s, StandInServer.Request r, String kind) {
        if (!uploaded(s, r.bodyString("photo"))) return error(400, "照片地址无效");
        if (point(r.bodyString("lngLat")) == null) return error(400, "定位信息错误");
        String today = today();
        JsonObject shift = null;
        for (JsonElement e : s.list("placeShifts")) {
            JsonObject o = e.getAsJsonObject();
            if (r.operatorId.equals(str(o, "operator")) && today.equals(str(o, "date"))) shift = o;
        }
        if (kind.equals("clockOn")) {
            if (shift != null) return error(400, "今日已上班打卡");
            shift = new JsonObject();
            shift.addProperty("operator", r.operatorId);
            shift.addProperty("date", today);
            s.list("placeShifts").add(shift);
        } else {
            if (shift == null) return error(400, "请先上班打卡");
            if (shift.has("clockOff")) return error(400, "今日已下班打卡");
        }
        shift.add(kind, record(r, r.bodyObject().get("photo")));
        return ok();
    }

    private static StandInServer.Response keyPoints(StandInServer s) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("keyPoints")) {
            JsonObject k = e.getAsJsonObject();
            if (k.getAsJsonArray("punches").size() > 0) continue;
            JsonObject o = new JsonObject();
            o.add("_id", k.get("_id"));
            o.add("location", k.get("location"));
            o.add("createdAt", k.get("createdAt"));
            out.add(o);
        }
        return ok(out);
    }

    private static StandInServer.Response keyPointPunch(StandInServer s, StandInServer.Request r) {
        String id = r.bodyString("id");
        if (empty(id)) return error(400, "停车点id不能为空");
        JsonObject k = s.find("keyPoints", "_id", id);
        if (k == null) return error(404, "关键停车点不存在");
        JsonElement photos = r.bodyObject().get("photos");
        if (photos == null || !photos.isJsonArray() || photos.getAsJsonArray().size() == 0) return error(400, "请上传打卡照片");
        for (JsonElement p : photos.getAsJsonArray()) if (!uploaded(s, p.getAsString())) return error(400, "照片地址无效");
        if (k.getAsJsonArray("punches").size() > 0) return error(400, "该停车点已打卡");
        k.getAsJsonArray("punches").add(record(r, photos));
        return ok();
    }

    private static JsonObject record(StandInServer.Request r, JsonElement photo) {
        JsonObject o = new JsonObject();
        o.addProperty("operator", r.operatorId);
        o.addProperty("date", today());
        o.addProperty("time", System.currentTimeMillis());
        o.add("photo", photo);
        if (r.bodyObject().has("lngLat")) o.add("lngLat", r.bodyObject().get("lngLat"));
        return o;
    }

    private static boolean clockedToday(JsonObject backlog, String operatorId) {
        for (JsonElement e : backlog.getAsJsonArray("clocks")) {
            JsonObject c = e.getAsJsonObject();
            if (operatorId.equals(str(c, "operator")) && today().equals(str(c, "date"))) return true;
        }
        return false;
    }

    private static String today() {
        return LocalDate.now(ZoneId.of("Asia/Shanghai")).toString();
    }

    // ---- geometry and lookups ----

    private static JsonArray areas(StandInServer s, StandInServer.Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("placeAreas")) {
            JsonObject a = e.getAsJsonObject();
            for (JsonElement op : a.getAsJsonArray("operators")) if (op.getAsString().equals(r.operatorId)) out.add(a);
        }
        return out;
    }

    /** Whether p ([lng, lat]) lies in the outer ring of one of the areas (ray casting). */
    private static boolean inAreas(JsonArray areas, double[] p) {
        if (p == null) return false;
        for (JsonElement e : areas) {
            JsonArray ring = e.getAsJsonObject().getAsJsonObject("path").getAsJsonArray("coordinates").get(0).getAsJsonArray();
            boolean inside = false;
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                double xi = ring.get(i).getAsJsonArray().get(0).getAsDouble(), yi = ring.get(i).getAsJsonArray().get(1).getAsDouble();
                double xj = ring.get(j).getAsJsonArray().get(0).getAsDouble(), yj = ring.get(j).getAsJsonArray().get(1).getAsDouble();
                if ((yi > p[1]) != (yj > p[1]) && p[0] < (xj - xi) * (p[1] - yi) / (yj - yi) + xi) inside = !inside;
            }
            if (inside) return true;
        }
        return false;
    }

    /** A JSON [lng, lat] of two numbers, or null. */
    private static double[] point(String json) {
        try {
            JsonArray a = JsonParser.parseString(json).getAsJsonArray();
            if (a.size() != 2) return null;
            double lng = a.get(0).getAsDouble(), lat = a.get(1).getAsDouble();
            return Math.abs(lng) <= 180 && Math.abs(lat) <= 90 ? new double[]{lng, lat} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] backlogAt(JsonObject b) {
        JsonArray c = b.getAsJsonObject("lngLat").getAsJsonObject("gcj02Geometry").getAsJsonArray("coordinates");
        return new double[]{c.get(0).getAsDouble(), c.get(1).getAsDouble()};
    }

    /** The stock of the bike with this number, or null. */
    private static JsonObject stock(StandInServer s, String number) {
        JsonObject bike = BikeApi.bikeByNumber(s, number);
        return bike == null ? null : stockOf(bike);
    }

    private static double[] lngLat(JsonObject stock) {
        if (stock == null || !stock.has("location") || !stock.getAsJsonObject("location").has("lngLat")) return null;
        JsonArray a = stock.getAsJsonObject("location").getAsJsonArray("lngLat");
        return new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()};
    }
}
