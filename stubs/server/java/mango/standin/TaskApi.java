// Stand-in server (see StandInServer): the task map, investigation points, parking-lot tasks and cases.
package mango.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;

import static mango.standin.StandInServer.bool;
import static mango.standin.StandInServer.empty;
import static mango.standin.StandInServer.error;
import static mango.standin.StandInServer.lngLatParam;
import static mango.standin.StandInServer.now;
import static mango.standin.StandInServer.ok;
import static mango.standin.StandInServer.str;

/**
 * Collections: "bikes" (a bike is my task when it has tasks and its inspectorTel is mine),
 * "stockStyles", "parkingLots", "punchAreas" (with the punches made there), "inspectParkingLotTasks"
 * (state 0 waits for an investigation, 1 is investigated), "cases" (state 0 reported, 1 in hand,
 * 2 handled), "inspectionOrders" (an order is running while it has no finishedAt and its operator
 * is on duty) and "trackPoints" (the positions a box reported). Uploads go to "files".
 */
class TaskApi {
    /** The OpStockBean fields a task-list bike carries (other areas may keep more on a bike). */
    private static final String[] STOCK_FIELDS = {"_id", "box", "insideForbiddenArea", "insideProhibitedArea",
            "inspectorName", "inspectorTel", "latestScannedAt", "bonus", "isMedic", "location", "isOnline", "state",
            "locate", "repairStatus", "taskList", "outsideRegion", "isSelfTask", "number", "lockOn", "accOn",
            "batteryLockOn", "boxAppVersion", "shouldCheck", "lowPowerTaskPriority"};

    static void register(StandInServer s) {
        s.staff("GET", "operation/v4/ebike/stock/taskList", r -> taskList(s, r));
        s.staff("GET", "operation/v4/ebike/stock/style", r -> ok(s.list("stockStyles")));
        s.staff("GET", "operation/v3/ebike/stock/inBoundary", r -> bikesInBoundary(s, r));
        s.staff("GET", "operation/v3/operation/parkingLot/inBoundary", r -> parksInBoundary(s, r));
        s.staff("GET", "admin/v3/operation.punchArea/byPolygon", r -> punchAreas(s, r));
        s.staff("PUT", "admin/v3/operation.punchArea/id/{id}/punch", r -> punch(s, r));
        s.staff("POST", "oss/punch", r -> upload(s, r, "punch"));
        s.staff("GET", "operation/v3/operation/inspectParkingLotTask", r -> inspectTasks(s));
        s.staff("GET", "operation/v3/operation/inspectParkingLotTask/{id}", r -> inspectDetail(s, r));
        s.staff("POST", "oss/inspectParkingLot", r -> upload(s, r, "inspectParkingLot"));
        s.staff("POST", "operation/v3/operation/inspectParkingLotTask/{id}/noAdjust", r -> noAdjust(s, r));
        s.staff("POST", "operation/v3/operation/inspectParkingLotTask/{id}/needAdjust", r -> needAdjust(s, r));
        s.staff("GET", "operation/v3/cityTube/case", r -> cases(s));
        s.staff("GET", "operation/v3/cityTube/case/{caseId}", r -> caseDetail(s, r));
        s.staff("POST", "oss/cityTube", r -> upload(s, r, "cityTube"));
        s.staff("PUT", "operation/v3/cityTube/case/{caseId}/changeState", r -> handleCase(s, r, 1));
        s.staff("PUT", "operation/v3/cityTube/case/{caseId}", r -> handleCase(s, r, 2));
        s.staff("GET", "operation/v3/record/stockPoint/historyPointInCurrentInspectionOrder", r -> currentTrack(s, r));
        s.staff("GET", "operation/v3/record/stockPoint/pathWithGPSInfo", r -> trackSince(s, r));
        s.staff("GET", "operation/v3/record/stockPoint/lastInspectionOrder", r -> lastOrderTrack(s, r, 0));
        s.staff("GET", "operation/v3/record/stockPoint/lastPathsInPrevInspectionOrder", r -> lastOrderTrack(s, r, null));
    }

    // ---- task bikes and the map around ----

    private static StandInServer.Response taskList(StandInServer s, StandInServer.Request r) {
        String tel = str(s.operator(r), "tel");
        String style = r.query.getOrDefault("style", "");
        if (!style.isEmpty() && s.find("stockStyles", "_id", style) == null) return error(400, "车辆类型不存在");
        JsonArray stocks = new JsonArray();
        for (JsonElement e : s.list("bikes")) {
            JsonObject bike = e.getAsJsonObject();
            if (!tel.equals(str(bike, "inspectorTel")) || !bike.has("taskList") || bike.getAsJsonArray("taskList").size() == 0) continue;
            if (!style.isEmpty() && !style.equals(str(bike, "style"))) continue;
            JsonObject stock = new JsonObject();
            for (String k : STOCK_FIELDS) if (bike.has(k)) stock.add(k, bike.get(k));
            stocks.add(stock);
        }
        JsonObject op = new JsonObject();
        op.addProperty("isLowPowerTaskShowBigIcon", false);
        op.add("stocks", stocks);
        return ok(op);
    }

    /** The box of the query's sw and ne corners ([lng, lat] each) as {west, south, east, north}, or null. */
    private static double[] boundary(StandInServer.Request r) {
        double[] sw = lngLatParam(r.query.get("sw"));
        double[] ne = lngLatParam(r.query.get("ne"));
        return sw == null || ne == null ? null : new double[]{sw[0], sw[1], ne[0], ne[1]};
    }

    private static boolean inside(double[] box, JsonArray lngLat) {
        if (lngLat == null || lngLat.size() < 2) return false;
        double lng = lngLat.get(0).getAsDouble(), lat = lngLat.get(1).getAsDouble();
        return lng >= box[0] && lng <= box[2] && lat >= box[1] && lat <= box[3];
    }

    private static StandInServer.Response bikesInBoundary(StandInServer s, StandInServer.Request r) {
        double[] box = boundary(r);
        if (box == null) return error(400, "缺少参数sw或ne");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("bikes")) {
            JsonObject bike = e.getAsJsonObject();
            JsonArray lngLat = lngLat(bike.getAsJsonObject("location"));
            if (!inside(box, lngLat)) continue;
            JsonObject b = new JsonObject();
            b.add("_id", bike.get("_id"));
            JsonObject location = new JsonObject();
            location.add("lngLat", lngLat);
            b.add("location", location);
            out.add(b);
        }
        return ok(out);
    }

    /** Parking areas with a corner inside the boundary, as TaskAllParkBean {_id, polygon.gcj02Geometry}. */
    private static StandInServer.Response parksInBoundary(StandInServer s, StandInServer.Request r) {
        double[] box = boundary(r);
        if (box == null) return error(400, "缺少参数sw或ne");
        return ok(parks(s, p -> {
            for (JsonElement ring : p) for (JsonElement point : ring.getAsJsonArray()) if (inside(box, point.getAsJsonArray())) return true;
            return false;
        }));
    }

    private static JsonArray parks(StandInServer s, java.util.function.Predicate<JsonArray> where) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("parkingLots")) {
            JsonObject park = e.getAsJsonObject();
            JsonObject polygon = park.has("polygon") ? park.getAsJsonObject("polygon") : null;
            JsonObject gcj = polygon != null && polygon.has("gcj02Geometry") ? polygon.getAsJsonObject("gcj02Geometry") : null;
            if (gcj == null || !gcj.has("coordinates") || !where.test(gcj.getAsJsonArray("coordinates"))) continue;
            JsonObject p = new JsonObject();
            p.add("_id", park.get("_id"));
            JsonObject pg = new JsonObject();
            JsonObject g = new JsonObject();
            g.addProperty("type", "Polygon");
            g.add("coordinates", gcj.get("coordinates"));
            pg.add("gcj02Geometry", g);
            p.add("polygon", pg);
            out.add(p);
        }
        return out;
    }

    private static JsonArray lngLat(JsonObject location) {
        return location != null && location.has("lngLat") && location.get("lngLat").isJsonArray() ? location.getAsJsonArray("lngLat") : null;
    }

    // ---- investigation points ----

    private static StandInServer.Response punchAreas(StandInServer s, StandInServer.Request r) {
        String me = str(s.operator(r), "_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("punchAreas")) {
            JsonObject area = e.getAsJsonObject();
            if (!bool(area, "enable")) continue;
            JsonObject a = new JsonObject();
            a.add("_id", area.get("_id"));
            a.add("name", area.get("name"));
            a.addProperty("enable", true);
            a.add("location", area.get("location"));
            JsonObject mine = punchOf(area, me);
            a.addProperty("needPunch", mine == null);
            a.addProperty("punchedAt", mine == null ? "" : str(mine, "punchedAt"));
            out.add(a);
        }
        return ok(out);
    }

    private static JsonObject punchOf(JsonObject area, String operatorId) {
        for (JsonElement p : area.getAsJsonArray("punches")) {
            if (operatorId.equals(str(p.getAsJsonObject(), "operator"))) return p.getAsJsonObject();
        }
        return null;
    }

    private static StandInServer.Response punch(StandInServer s, StandInServer.Request r) {
        JsonObject area = s.find("punchAreas", "_id", r.params.get("id"));
        if (area == null || !bool(area, "enable")) return error(404, "考察点不存在");
        String me = str(s.operator(r), "_id");
        if (punchOf(area, me) != null) return error(400, "当前考察点已经打过卡");
        String photo = r.bodyString("photo");
        if (!empty(photo) && !isUpload(s, photo)) return error(400, "照片不存在");
        JsonObject p = new JsonObject();
        p.addProperty("operator", me);
        p.addProperty("photo", photo == null ? "" : photo);
        p.addProperty("remark", r.bodyString("remark") == null ? "" : r.bodyString("remark"));
        p.addProperty("punchedAt", now());
        area.getAsJsonArray("punches").add(p);
        return ok();
    }

    // ---- uploads ----

    /** Keeps a multipart part named file in "files" and answers its address (ImgUpLoad). */
    private static StandInServer.Response upload(StandInServer s, StandInServer.Request r, String kind) {
        JsonObject f = StandInServer.newUpload(r, "", ".png");
        if (f == null) return error(400, "缺少上传的文件");
        f.addProperty("kind", kind);
        f.addProperty("operator", str(s.operator(r), "_id"));
        f.addProperty("cdnUrl", s.fileUrl(f));
        s.list("files").add(f);
        return s.uploaded(f);
    }

    private static boolean isUpload(StandInServer s, String url) {
        return s.find("files", "cdnUrl", url) != null;
    }

    private static String uploadsMissing(StandInServer s, JsonElement photos) {
        if (photos == null || !photos.isJsonArray() || photos.getAsJsonArray().size() == 0) return "至少上传一张照片";
        for (JsonElement p : photos.getAsJsonArray()) if (!p.isJsonPrimitive() || !isUpload(s, p.getAsString())) return "照片不存在";
        return null;
    }

    // ---- parking-lot investigation ----

    private static StandInServer.Response inspectTasks(StandInServer s) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("inspectParkingLotTasks")) {
            if (e.getAsJsonObject().get("state").getAsInt() == 0) out.add(inspectTask(e.getAsJsonObject()));
        }
        return ok(out);
    }

    /** The task as the app reads it (StockAreaListBean / InspectParkingLotTask). */
    private static JsonObject inspectTask(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"_id", "state", "region", "location", "photos", "createdAt", "updatedAt"}) if (t.has(k)) o.add(k, t.get(k));
        return o;
    }

    private static StandInServer.Response inspectDetail(StandInServer s, StandInServer.Request r) {
        JsonObject task = s.find("inspectParkingLotTasks", "_id", r.params.get("id"));
        if (task == null) return error(404, "考察任务不存在");
        JsonArray center;
        try {
            center = JsonParser.parseString(r.query.get("center")).getAsJsonArray();
            center.get(1).getAsDouble();
        } catch (RuntimeException e) {
            return error(400, "缺少参数center");
        }
        // The parking areas within about 1 km of the map centre.
        double lng = center.get(0).getAsDouble(), lat = center.get(1).getAsDouble();
        double[] box = {lng - 0.01, lat - 0.01, lng + 0.01, lat + 0.01};
        JsonObject detail = new JsonObject();
        detail.add("inspectParkingLotTask", inspectTask(task));
        detail.add("parkingLots", parks(s, p -> {
            for (JsonElement ring : p) for (JsonElement point : ring.getAsJsonArray()) if (inside(box, point.getAsJsonArray())) return true;
            return false;
        }));
        detail.add("oldParkingLots", new JsonArray());
        return ok(detail);
    }

    private static JsonObject openInspectTask(StandInServer s, StandInServer.Request r, String[] refusal) {
        JsonObject task = s.find("inspectParkingLotTasks", "_id", r.params.get("id"));
        if (task == null) refusal[0] = "考察任务不存在";
        else if (task.get("state").getAsInt() != 0) refusal[0] = "该考察任务已提交";
        return refusal[0] == null ? task : null;
    }

    private static void finishInspectTask(StandInServer s, StandInServer.Request r, JsonObject task, boolean adjust, JsonElement detail) {
        JsonObject result = new JsonObject();
        result.addProperty("needAdjust", adjust);
        result.add(adjust ? "data" : "lngLat", detail);
        if (!adjust) result.add("photos", r.bodyObject().get("photos"));
        result.addProperty("operator", str(s.operator(r), "_id"));
        result.addProperty("at", now());
        task.add("result", result);
        task.addProperty("state", 1);
        task.addProperty("updatedAt", now());
    }

    private static StandInServer.Response noAdjust(StandInServer s, StandInServer.Request r) {
        String[] refusal = new String[1];
        JsonObject task = openInspectTask(s, r, refusal);
        if (task == null) return error(refusal[0].contains("不存在") ? 404 : 400, refusal[0]);
        JsonElement lngLat = r.bodyObject().get("lngLat");
        if (lngLat == null || !lngLat.isJsonArray() || lngLat.getAsJsonArray().size() < 2) return error(400, "缺少考察位置");
        String missing = uploadsMissing(s, r.bodyObject().get("photos"));
        if (missing != null) return error(400, missing);
        finishInspectTask(s, r, task, false, lngLat);
        return ok();
    }

    private static StandInServer.Response needAdjust(StandInServer s, StandInServer.Request r) {
        String[] refusal = new String[1];
        JsonObject task = openInspectTask(s, r, refusal);
        if (task == null) return error(refusal[0].contains("不存在") ? 404 : 400, refusal[0]);
        JsonElement data = r.bodyObject().get("data");
        if (data == null || !data.isJsonArray() || data.getAsJsonArray().size() == 0) return error(400, "请添加调整项");
        for (JsonElement e : data.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonArray lngLat = item.has("location") ? lngLat(item.getAsJsonObject("location")) : null;
            if (lngLat == null || lngLat.size() < 2) return error(400, "调整项缺少位置");
            int way = item.has("adjustmentWay") ? item.get("adjustmentWay").getAsInt() : -1;
            if (way != 0 && way != 1) return error(400, "调整方式不正确");
            String missing = uploadsMissing(s, item.get("photos"));
            if (missing != null) return error(400, missing);
        }
        finishInspectTask(s, r, task, true, data);
        return ok();
    }

    // ---- city-management cases ----

    private static StandInServer.Response cases(StandInServer s) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("cases")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("state").getAsInt() == 2) continue;
            JsonObject o = caseFields(c);
            o.addProperty("reporter", str(c.getAsJsonObject("reporter"), "_id"));
            out.add(o);
        }
        return ok(out);
    }

    private static JsonObject caseFields(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"_id", "type", "randomStopType", "state", "company", "region", "reportTime",
                "description", "photos", "location", "operator", "createdAt", "updatedAt", "handleInfo", "handleingInfo"}) {
            if (c.has(k)) o.add(k, c.get(k));
        }
        return o;
    }

    private static StandInServer.Response caseDetail(StandInServer s, StandInServer.Request r) {
        JsonObject c = s.find("cases", "_id", r.params.get("caseId"));
        if (c == null) return error(404, "案件不存在");
        JsonObject o = caseFields(c);
        JsonObject from = c.getAsJsonObject("reporter");
        JsonObject reporter = new JsonObject();
        reporter.addProperty("_id", str(from, "_id"));
        JsonObject auth = new JsonObject();
        auth.addProperty("tel", str(from, "tel"));
        reporter.add("auth", auth);
        JsonObject cert = new JsonObject();
        cert.addProperty("name", str(from, "name"));
        reporter.add("cert", cert);
        o.add("reporter", reporter);
        return ok(o);
    }

    /** state 1: the case is taken in hand (changeState); state 2: it is handled. */
    private static StandInServer.Response handleCase(StandInServer s, StandInServer.Request r, int state) {
        JsonObject c = s.find("cases", "_id", r.params.get("caseId"));
        if (c == null) return error(404, "案件不存在");
        int now = c.get("state").getAsInt();
        if (now == 2) return error(400, "案件已处理完成");
        if (state == 1 && now == 1) return error(400, "案件已在处理中");
        if (state == 2 && now == 0) return error(400, "请先提交处理中案件");
        String description = r.bodyString("description");
        if (description == null || description.trim().isEmpty()) return error(400, "描述不能为空");
        String missing = uploadsMissing(s, r.bodyObject().get("photos"));
        if (missing != null) return error(400, missing);
        JsonObject info = new JsonObject();
        info.addProperty("description", description);
        info.add("photos", r.bodyObject().get("photos"));
        info.addProperty("at", now());
        c.add(state == 1 ? "handleingInfo" : "handleInfo", info);
        c.addProperty("operator", str(s.operator(r), "_id"));
        c.addProperty("state", state);
        c.addProperty("updatedAt", now());
        return ok();
    }

    // ---- inspection tracks ----

    /** The operator's running order: no finishedAt while the operator is on duty. */
    private static JsonObject runningOrder(StandInServer s, JsonObject op) {
        if (!bool(op, "isWorking")) return null;
        for (JsonElement e : s.list("inspectionOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (str(op, "_id").equals(str(o, "operator")) && str(o, "finishedAt").isEmpty()) return o;
        }
        return null;
    }

    /** The operator's latest order that is not running. */
    private static JsonObject lastOrder(StandInServer s, JsonObject op) {
        JsonObject running = runningOrder(s, op), last = null;
        for (JsonElement e : s.list("inspectionOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (!str(op, "_id").equals(str(o, "operator")) || o == running) continue;
            if (last == null || str(o, "startedAt").compareTo(str(last, "startedAt")) > 0) last = o;
        }
        return last;
    }

    /** The box's points from `from` to `to` (both included, in ms), as LocusPoint {time, gps.gpsLngLat}. */
    private static JsonArray points(StandInServer s, String box, long from, long to) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("trackPoints")) {
            JsonObject p = e.getAsJsonObject();
            long t = Instant.parse(str(p, "time")).toEpochMilli();
            if (!box.equals(str(p, "box")) || t < from || t > to) continue;
            JsonObject point = new JsonObject();
            point.add("time", p.get("time"));
            JsonObject gps = new JsonObject();
            gps.add("gpsLngLat", p.get("gpsLngLat"));
            point.add("gps", gps);
            out.add(point);
        }
        return out;
    }

    private static long ms(String iso) {
        return iso.isEmpty() ? Long.MAX_VALUE : Instant.parse(iso).toEpochMilli();
    }

    private static JsonArray paths(JsonArray points) {
        JsonArray paths = new JsonArray();
        if (points.size() > 0) paths.add(points);
        return paths;
    }

    private static StandInServer.Response currentTrack(StandInServer s, StandInServer.Request r) {
        JsonObject op = s.operator(r);
        if (!bool(op, "isWorking")) return error(400, "下班状态没有进行中的巡检单");
        JsonObject order = runningOrder(s, op);
        JsonObject bean = new JsonObject();
        bean.addProperty("box", str(op, "box"));
        bean.add("paths", order == null ? new JsonArray() : paths(points(s, str(order, "box"), ms(str(order, "startedAt")), Long.MAX_VALUE)));
        return ok(bean);
    }

    private static StandInServer.Response trackSince(StandInServer s, StandInServer.Request r) {
        String box = r.query.getOrDefault("box", "");
        long start, end;
        try {
            start = Long.parseLong(r.query.get("startTime"));
            end = Long.parseLong(r.query.get("endTime"));
        } catch (RuntimeException e) {
            return error(400, "缺少参数startTime或endTime");
        }
        if (box.isEmpty()) return error(400, "缺少参数box");
        JsonObject bean = new JsonObject();
        bean.addProperty("isWorking", bool(s.operator(r), "isWorking"));
        bean.add("points", paths(points(s, box, start, end)));
        return ok(bean);
    }

    /** The last order's track; with since = null, only the points after the query's startTime. */
    private static StandInServer.Response lastOrderTrack(StandInServer s, StandInServer.Request r, Integer since) {
        long from = 0;
        if (since == null) {
            try {
                from = Long.parseLong(r.query.get("startTime"));
            } catch (RuntimeException e) {
                return error(400, "缺少参数startTime");
            }
        }
        JsonObject order = lastOrder(s, s.operator(r));
        if (order == null) return ok(new JsonArray());
        long start = Math.max(from, ms(str(order, "startedAt")));
        return ok(paths(points(s, str(order, "box"), start, ms(str(order, "finishedAt")))));
    }
}
