// Stand-in server (see StandInServer): detention points and parking areas.
package mango.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static mango.standin.StandInServer.empty;
import static mango.standin.StandInServer.error;
import static mango.standin.StandInServer.ok;
import static mango.standin.StandInServer.page;
import static mango.standin.StandInServer.str;

/**
 * Collections: "regions" (_id, name, operators [operator ids], roadNetLength km, path: GCJ-02
 * polygon [[[lng, lat], ...]]), "inspectionAreas" (_id, operators, path), "detainedAreas" (the
 * DetainBean fields; region is a region id, stocks are stock ids), "parkingLots" (the
 * ParkingLotInfoBean fields; polygon.gcj02Geometry / geometry as GeoJSON, area in m2), "blocks"
 * (_id, name, checkStatus, photo) and the shared "bikes" (Bike beans: stock._id, stock.number.custom,
 * stock.locate 8 = 被扣押, stock.location.lngLat, latestOrder.route.userCapture.lngLat).
 * Uploaded photos are kept in "uploads".
 */
class DetainApi {
    private static final int LOCATE_IDLE = 0;
    private static final int LOCATE_RENTED = 1;
    private static final int LOCATE_DETAINED = 8;

    static void register(StandInServer s) {
        s.staff("GET", "admin/v3/operation.region/self", r -> ok(myRegions(s, r)));
        s.staff("GET", "admin/v3/setting.detainedArea", r -> detainList(s, r));
        s.staff("GET", "admin/v3/setting.detainedArea/region/id/{id}", r -> detainDetail(s, r));
        s.staff("POST", "admin/v3/ebike.stockDetained/region/check", r -> addCheck(s, r));
        s.staff("POST", "admin/v3/ebike.stockDetained/region", r -> add(s, r));
        s.staff("POST", "admin/v3/ebike.stockRelieveDetained/region/check", r -> releaseCheck(s, r));
        s.staff("POST", "admin/v3/ebike.stockRelieveDetained/region", r -> release(s, r, true));
        s.staff("POST", "operation/v3/ebike/stock/relieveDetained", r -> release(s, r, false));
        s.staff("GET", "operation/v3/account/operator/inspectionAreas", r -> ok(inspectionAreas(s, r)));
        s.staff("GET", "operation/v3/operation/parkingLot/info", r -> parkingInfo(s, r));
        s.staff("GET", "operation/v3/operation/parkingLot/outZone/order", r -> outZone(s, r, true));
        s.staff("GET", "operation/v3/operation/parkingLot/outZone/stock", r -> outZone(s, r, false));
        s.staff("POST", "operation/v3/operation/parkingLot", r -> newParkingLot(s, r));
        s.staff("GET", "operation/v3/operation/parkingLot/{id}", r -> parkingLotDetail(s, r));
        s.staff("PUT", "operation/v3/operation/parkingLot/{id}/edit", r -> editParkingLot(s, r));
        s.staff("POST", "oss/parkingLotPhoto", r -> upload(s, r, "parkingLotPhoto"));
        s.staff("PUT", "admin/v3/operation.geojson/{id}/check", r -> checkBlock(s, r));
    }

    // ---- regions ----

    private static JsonArray myRegions(StandInServer s, StandInServer.Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject region : regionsOf(s, r)) {
            JsonObject bean = new JsonObject();
            bean.add("_id", region.get("_id"));
            bean.add("name", region.get("name"));
            out.add(bean);
        }
        return out;
    }

    /** The regions the signed-in operator works in. */
    static List<JsonObject> regionsOf(StandInServer s, StandInServer.Request r) {
        List<JsonObject> out = new ArrayList<>();
        String me = s.operator(r).get("_id").getAsString();
        for (JsonElement e : s.list("regions")) {
            JsonObject region = e.getAsJsonObject();
            if (region.has("operators") && region.getAsJsonArray("operators").contains(new com.google.gson.JsonPrimitive(me))) out.add(region);
        }
        return out;
    }

    private static JsonObject inspectionAreas(StandInServer s, StandInServer.Request r) {
        JsonObject me = s.operator(r);
        JsonArray areas = new JsonArray();
        for (JsonElement e : s.list("inspectionAreas")) {
            JsonObject area = e.getAsJsonObject();
            if (!area.has("operators") || !area.getAsJsonArray("operators").contains(me.get("_id"))) continue;
            JsonObject bean = new JsonObject();
            bean.add("_id", area.get("_id"));
            bean.add("path", area.get("path"));
            areas.add(bean);
        }
        JsonObject out = new JsonObject();
        out.add("_id", me.get("_id"));
        out.add("inspectionAreas", areas);
        return out;
    }

    // ---- detention points ----

    private static StandInServer.Response detainList(StandInServer s, StandInServer.Request r) {
        String region = null;
        if (r.query.containsKey("query")) {
            JsonObject q = JsonParser.parseString(r.query.get("query")).getAsJsonObject();
            if (q.has("region")) region = q.get("region").getAsString();
        }
        if (region == null || region.isEmpty()) return error(400, "大区id不能为空");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("detainedAreas")) {
            JsonObject d = e.getAsJsonObject();
            if (region.equals(str(d, "region"))) found.add(d);
        }
        boolean descending = r.query.containsKey("sort") && r.query.get("sort").contains("-1");
        found.sort((a, b) -> descending ? str(b, "_id").compareTo(str(a, "_id")) : str(a, "_id").compareTo(str(b, "_id")));
        int skip = intParam(r, "skip");
        int limit = intParam(r, "limit");
        JsonArray items = new JsonArray();
        for (JsonElement e : page(found, skip, limit == 0 ? Integer.MAX_VALUE : limit)) items.add(populate(s, e.getAsJsonObject()));
        JsonObject total = new JsonObject();
        total.addProperty("count", found.size());
        total.add("items", items);
        return ok(total);
    }

    private static StandInServer.Response detainDetail(StandInServer s, StandInServer.Request r) {
        JsonObject d = s.find("detainedAreas", "_id", r.params.get("id"));
        return d == null ? error(404, "扣押点不存在") : ok(populate(s, d));
    }

    /** A detention point as the app's DetainBean: region and stocks populated. */
    private static JsonObject populate(StandInServer s, JsonObject d) {
        JsonObject bean = d.deepCopy();
        JsonObject region = s.find("regions", "_id", str(d, "region"));
        JsonObject regionBean = new JsonObject();
        regionBean.addProperty("name", region == null ? "" : str(region, "name"));
        bean.add("region", regionBean);
        JsonArray stocks = new JsonArray();
        for (JsonElement id : stockIds(d)) {
            JsonObject bike = s.bike(id.getAsString());
            if (bike == null) continue;
            JsonObject stock = new JsonObject();
            stock.add("_id", id);
            stock.add("number", bike.getAsJsonObject("stock").get("number"));
            stocks.add(stock);
        }
        bean.add("stocks", stocks);
        return bean;
    }

    /** The check of bikes to detain at a point: one DetainCheck per number, with a reason when it cannot be detained. */
    private static StandInServer.Response addCheck(StandInServer s, StandInServer.Request r) {
        StandInServer.Response refused = refuseDetainRequest(s, r, true);
        return refused != null ? refused : ok(checks(s, r, true));
    }

    private static StandInServer.Response add(StandInServer s, StandInServer.Request r) {
        StandInServer.Response refused = refuseDetainRequest(s, r, true);
        if (refused != null) return refused;
        StandInServer.Response notFit = firstReason(checks(s, r, true));
        if (notFit != null) return notFit;
        JsonObject area = s.find("detainedAreas", "_id", r.bodyString("detainedArea"));
        for (JsonElement n : r.bodyObject().getAsJsonArray("stock")) {
            JsonObject stock = s.bikeByNumber(n.getAsString()).getAsJsonObject("stock");
            stock.addProperty("locate", LOCATE_DETAINED);
            if (!stockIds(area).contains(stock.get("_id"))) stockIds(area).add(stock.get("_id"));
        }
        return ok();
    }

    /** The check of bikes to release, from one point (detainedArea) or from wherever they are held (""). */
    private static StandInServer.Response releaseCheck(StandInServer s, StandInServer.Request r) {
        StandInServer.Response refused = refuseDetainRequest(s, r, false);
        return refused != null ? refused : ok(checks(s, r, false));
    }

    private static StandInServer.Response release(StandInServer s, StandInServer.Request r, boolean fromPoint) {
        if (fromPoint && empty(r.bodyString("detainedArea"))) return error(400, "扣押点id不能为空");
        if (!fromPoint) r.bodyObject().remove("detainedArea");
        StandInServer.Response refused = refuseDetainRequest(s, r, false);
        if (refused != null) return refused;
        StandInServer.Response notFit = firstReason(checks(s, r, false));
        if (notFit != null) return notFit;
        for (JsonElement n : r.bodyObject().getAsJsonArray("stock")) {
            JsonObject stock = s.bikeByNumber(n.getAsString()).getAsJsonObject("stock");
            stockIds(pointHolding(s, stock.get("_id").getAsString())).remove(stock.get("_id"));
            stock.addProperty("locate", LOCATE_IDLE);
        }
        return ok();
    }

    /** Refuses a body without bike numbers, or naming a detention point that does not exist (required when adding). */
    private static StandInServer.Response refuseDetainRequest(StandInServer s, StandInServer.Request r, boolean pointRequired) {
        String point = r.bodyString("detainedArea");
        if (pointRequired && empty(point)) return error(400, "扣押点id不能为空");
        if (!empty(point) && s.find("detainedAreas", "_id", point) == null) return error(404, "扣押点不存在");
        JsonElement stock = r.bodyObject().get("stock");
        if (stock == null || !stock.isJsonArray() || stock.getAsJsonArray().size() == 0) return error(400, "车辆编号不能为空");
        return null;
    }

    private static JsonArray checks(StandInServer s, StandInServer.Request r, boolean adding) {
        String point = r.bodyString("detainedArea");
        JsonArray out = new JsonArray();
        for (JsonElement n : r.bodyObject().getAsJsonArray("stock")) {
            JsonObject check = new JsonObject();
            check.addProperty("number", n.getAsString());
            JsonObject bike = s.bikeByNumber(n.getAsString());
            JsonObject holder = bike == null ? null : pointHolding(s, bike.getAsJsonObject("stock").get("_id").getAsString());
            String reason = "";
            if (bike == null) {
                reason = "车辆不存在";
            } else if (adding) {
                if (holder != null) reason = "车辆已被扣押";
                else if (locate(bike) == LOCATE_RENTED) reason = "车辆租用中，无法扣押";
            } else if (holder == null) {
                reason = "车辆未被扣押";
            } else if (!empty(point) && !point.equals(str(holder, "_id"))) {
                reason = "车辆不在该扣押点";
            }
            check.addProperty("detainedAreaAddress", holder == null ? "" : str(holder, "address"));
            check.addProperty("shouldNotCommitReason", reason);
            out.add(check);
        }
        return out;
    }

    private static StandInServer.Response firstReason(JsonArray checks) {
        for (JsonElement e : checks) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "shouldNotCommitReason").isEmpty()) return error(400, str(c, "number") + "：" + str(c, "shouldNotCommitReason"));
        }
        return null;
    }

    private static JsonObject pointHolding(StandInServer s, String stockId) {
        for (JsonElement e : s.list("detainedAreas")) {
            if (stockIds(e.getAsJsonObject()).contains(new com.google.gson.JsonPrimitive(stockId))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray stockIds(JsonObject point) {
        if (!point.has("stocks") || !point.get("stocks").isJsonArray()) point.add("stocks", new JsonArray());
        return point.getAsJsonArray("stocks");
    }

    // ---- bikes ----

    private static JsonObject stock(JsonObject bike) {
        return object(bike, "stock");
    }

    private static int locate(JsonObject bike) {
        JsonObject stock = stock(bike);
        JsonElement l = stock == null ? null : stock.get("locate");
        return l == null || l.isJsonNull() ? LOCATE_IDLE : l.getAsInt();
    }

    /** [lng, lat] of the bike (GCJ-02), or null. */
    private static double[] bikePoint(JsonObject bike) {
        JsonObject location = object(stock(bike), "location");
        return location == null ? null : point(location.get("lngLat"));
    }

    /** [lng, lat] where the bike's latest order was parked (GCJ-02), or null. */
    private static double[] orderEnd(JsonObject bike) {
        JsonObject capture = object(object(object(bike, "latestOrder"), "route"), "userCapture");
        return capture == null ? null : point(capture.get("lngLat"));
    }

    /** The member k of o when it is an object, else null (also for a null o). */
    private static JsonObject object(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    private static double[] point(JsonElement lngLat) {
        if (lngLat == null || !lngLat.isJsonArray() || lngLat.getAsJsonArray().size() < 2) return null;
        return new double[]{lngLat.getAsJsonArray().get(0).getAsDouble(), lngLat.getAsJsonArray().get(1).getAsDouble()};
    }

    // ---- parking areas ----

    private static StandInServer.Response parkingInfo(StandInServer s, StandInServer.Request r) {
        JsonObject region = regionParam(s, r);
        if (region == null) return regionRefusal(r);
        List<JsonObject> lots = lotsIn(s, region);
        double lotsArea = 0;
        double capacity = 0;
        for (JsonObject lot : lots) {
            lotsArea += lot.get("area").getAsDouble();
            capacity += lot.has("artificialCapacity") ? lot.get("artificialCapacity").getAsDouble() : 0;
        }
        int parked = 0;
        for (JsonElement e : s.list("bikes")) {
            double[] p = bikePoint(e.getAsJsonObject());
            if (p != null && inAny(lots, p)) parked++;
        }
        double regionArea = areaM2(ring(region.getAsJsonObject("path"))) / 1e6;
        double roadNet = region.has("roadNetLength") ? region.get("roadNetLength").getAsDouble() : 0;
        JsonObject info = new JsonObject();
        info.addProperty("roadNetLength", roadNet);
        info.addProperty("regionArea", round(regionArea, 2));
        info.addProperty("parkingLotsArea", round(lotsArea / 1e6, 4));
        info.addProperty("parkingLotsCount", lots.size());
        info.addProperty("parkingLotCapacity", capacity);
        info.addProperty("parkingStockRate", capacity > 0 ? round(parked * 100.0 / capacity, 2) : 0);
        info.addProperty("parkingLotsRate", regionArea > 0 ? round(lotsArea / 1e6 * 100 / regionArea, 4) : 0);
        info.addProperty("paringLotDensity", roadNet > 0 ? round(lots.size() / roadNet, 4) : 0);
        return ok(info);
    }

    /** Points ([lng, lat]) inside the region but outside its enabled parking areas: idle bikes, or where latest orders ended. */
    private static StandInServer.Response outZone(StandInServer s, StandInServer.Request r, boolean orders) {
        JsonObject region = regionParam(s, r);
        if (region == null) return regionRefusal(r);
        List<JsonObject> lots = lotsIn(s, region);
        List<double[]> ring = ring(region.getAsJsonObject("path"));
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("bikes")) {
            JsonObject bike = e.getAsJsonObject();
            if (!orders && locate(bike) != LOCATE_IDLE) continue;
            double[] p = orders ? orderEnd(bike) : bikePoint(bike);
            if (p == null || !inside(ring, p) || inAny(lots, p)) continue;
            JsonArray lngLat = new JsonArray();
            lngLat.add(p[0]);
            lngLat.add(p[1]);
            out.add(lngLat);
        }
        return ok(out);
    }

    private static JsonObject regionParam(StandInServer s, StandInServer.Request r) {
        String id = r.query.get("region");
        return empty(id) ? null : s.find("regions", "_id", id);
    }

    private static StandInServer.Response regionRefusal(StandInServer.Request r) {
        return empty(r.query.get("region")) ? error(400, "大区id不能为空") : error(404, "大区不存在");
    }

    /** Creates a parking area from the drawn rectangle: coordinates [[p1..p5]], each point [WGS lat, WGS lng], a closed ring. */
    private static StandInServer.Response newParkingLot(StandInServer s, StandInServer.Request r) {
        JsonElement c = r.bodyObject().get("coordinates");
        if (c == null || !c.isJsonArray() || c.getAsJsonArray().size() != 1 || !c.getAsJsonArray().get(0).isJsonArray()) {
            return error(400, "停车区坐标格式不正确");
        }
        JsonArray wgs = c.getAsJsonArray().get(0).getAsJsonArray();
        if (wgs.size() < 4 || !wgs.get(0).equals(wgs.get(wgs.size() - 1))) return error(400, "停车区坐标格式不正确");
        JsonArray wgsRing = new JsonArray();
        JsonArray gcjRing = new JsonArray();
        List<double[]> gcj = new ArrayList<>();
        for (JsonElement e : wgs) {
            if (!e.isJsonArray() || e.getAsJsonArray().size() != 2) return error(400, "停车区坐标格式不正确");
            double lat = e.getAsJsonArray().get(0).getAsDouble();
            double lng = e.getAsJsonArray().get(1).getAsDouble();
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return error(400, "停车区坐标格式不正确");
            wgsRing.add(pair(lng, lat));
            double[] g = wgsToGcj(lng, lat);
            gcj.add(g);
            gcjRing.add(pair(g[0], g[1]));
        }
        double area = areaM2(gcj);
        if (area < 1) return error(400, "停车区面积不能为零");
        double[] centre = centre(gcj);
        JsonObject region = null;
        for (JsonObject candidate : regionsOf(s, r)) {
            if (inside(ring(candidate.getAsJsonObject("path")), centre)) region = candidate;
        }
        if (region == null) return error(400, "停车区不在所属大区内");
        JsonObject lot = new JsonObject();
        String id = StandInServer.newId();
        lot.addProperty("_id", id);
        lot.addProperty("name", "");
        lot.add("region", region.get("_id"));
        lot.addProperty("enable", true);
        lot.addProperty("reviewState", 0);
        lot.addProperty("area", Math.round(area));
        lot.addProperty("artificialCapacity", 0);
        lot.addProperty("buffer", 0);
        lot.addProperty("photo", "");
        lot.add("creator", s.operator(r).get("_id"));
        lot.addProperty("createdAt", java.time.Instant.now().toString());
        JsonObject polygon = new JsonObject();
        polygon.add("geometry", geoPolygon(wgsRing));
        polygon.add("gcj02Geometry", geoPolygon(gcjRing));
        lot.add("polygon", polygon);
        s.list("parkingLots").add(lot);
        return ok();
    }

    /** The DetainAreaDetailBean of a parking area: its fields plus the bikes standing in it. */
    private static StandInServer.Response parkingLotDetail(StandInServer s, StandInServer.Request r) {
        JsonObject lot = s.find("parkingLots", "_id", r.params.get("id"));
        if (lot == null) return error(404, "停车区不存在");
        JsonObject info = lot.deepCopy();
        JsonArray stored = new JsonArray();
        List<JsonObject> only = new ArrayList<>();
        only.add(lot);
        for (JsonElement e : s.list("bikes")) {
            JsonObject bike = e.getAsJsonObject();
            double[] p = bikePoint(bike);
            if (p == null || !inAny(only, p)) continue;
            JsonObject stock = stock(bike);
            JsonObject item = new JsonObject();
            item.add("_id", stock.get("_id"));
            item.add("number", stock.get("number"));
            JsonObject battery = new JsonObject();
            JsonObject b = object(stock, "battery");
            battery.addProperty("truePower", b != null && b.has("truePower") ? b.get("truePower").getAsDouble() : 0);
            item.add("battery", battery);
            JsonElement tasks = stock.get("taskList");
            boolean hasTask = tasks != null && tasks.isJsonArray() && tasks.getAsJsonArray().size() > 0;
            item.addProperty("taskGroup", hasTask ? tasks.getAsJsonArray().get(0).getAsJsonObject().get("code").getAsInt() : 0);
            stored.add(item);
        }
        info.add("storedStocks", stored);
        JsonObject bean = new JsonObject();
        bean.add("parkingLotInfo", info);
        return ok(bean);
    }

    private static StandInServer.Response editParkingLot(StandInServer s, StandInServer.Request r) {
        JsonObject lot = s.find("parkingLots", "_id", r.params.get("id"));
        if (lot == null) return error(404, "停车区不存在");
        String name = r.bodyString("name");
        if (name == null || name.trim().isEmpty()) return error(400, "停车区名称不能为空");
        String photo = r.bodyString("photo");
        if (empty(photo)) return error(400, "请上传停车区照片");
        JsonObject body = r.bodyObject();
        for (String k : new String[]{"artificialCapacity", "buffer"}) {
            if (body.has(k) && body.get(k).getAsDouble() < 0) return error(400, ("buffer".equals(k) ? "缓冲" : "容量") + "不能小于0");
        }
        lot.addProperty("name", name.trim());
        lot.addProperty("photo", photo);
        for (String k : new String[]{"artificialCapacity", "buffer"}) {
            if (body.has(k)) lot.addProperty(k, body.get(k).getAsInt());
        }
        lot.addProperty("updatedAt", java.time.Instant.now().toString());
        return ok();
    }

    /** Keeps an uploaded image (its size) under a new name and answers its address. */
    private static StandInServer.Response upload(StandInServer s, StandInServer.Request r, String kind) {
        JsonObject up = StandInServer.newUpload(r, kind + "-", ".png");
        if (up == null) return error(400, "请选择要上传的图片");
        up.addProperty("kind", kind);
        s.list("uploads").add(up);
        return s.uploaded(up);
    }

    // ---- blocks ----

    private static StandInServer.Response checkBlock(StandInServer s, StandInServer.Request r) {
        JsonObject block = s.find("blocks", "_id", r.params.get("id"));
        if (block == null) return error(404, "区块不存在");
        String status = r.bodyString("checkStatus");
        if (!"0".equals(status) && !"1".equals(status) && !"2".equals(status)) return error(400, "审核状态不正确");
        block.addProperty("checkStatus", Integer.parseInt(status));
        String photo = r.bodyString("photo");
        if (photo != null && !photo.isEmpty()) block.addProperty("photo", photo);
        block.add("checker", s.operator(r).get("_id"));
        return ok();
    }

    // ---- geometry (points are [lng, lat]) ----

    private static List<JsonObject> lotsIn(StandInServer s, JsonObject region) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("parkingLots")) {
            JsonObject lot = e.getAsJsonObject();
            if (str(region, "_id").equals(str(lot, "region")) && lot.has("enable") && lot.get("enable").getAsBoolean()) out.add(lot);
        }
        return out;
    }

    private static boolean inAny(List<JsonObject> lots, double[] p) {
        for (JsonObject lot : lots) {
            JsonObject polygon = lot.getAsJsonObject("polygon");
            if (polygon != null && inside(ring(polygon.getAsJsonObject("gcj02Geometry")), p)) return true;
        }
        return false;
    }

    /** The outer ring of a path / geometry object ({coordinates: [[[lng, lat], ...]]}). */
    private static List<double[]> ring(JsonObject geometry) {
        List<double[]> out = new ArrayList<>();
        if (geometry == null || !geometry.has("coordinates")) return out;
        for (JsonElement e : geometry.getAsJsonArray("coordinates").get(0).getAsJsonArray()) out.add(point(e));
        return out;
    }

    private static boolean inside(List<double[]> ring, double[] p) {
        boolean in = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double[] a = ring.get(i);
            double[] b = ring.get(j);
            if ((a[1] > p[1]) != (b[1] > p[1]) && p[0] < (b[0] - a[0]) * (p[1] - a[1]) / (b[1] - a[1]) + a[0]) in = !in;
        }
        return in;
    }

    /** Area in m2 (shoelace on a local equirectangular projection). */
    private static double areaM2(List<double[]> ring) {
        if (ring.size() < 3) return 0;
        double lat0 = Math.toRadians(centre(ring)[1]);
        double m = 6371000 * Math.PI / 180;
        double sum = 0;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double xi = ring.get(i)[0] * m * Math.cos(lat0), yi = ring.get(i)[1] * m;
            double xj = ring.get(j)[0] * m * Math.cos(lat0), yj = ring.get(j)[1] * m;
            sum += xj * yi - xi * yj;
        }
        return Math.abs(sum) / 2;
    }

    private static double[] centre(List<double[]> ring) {
        double lng = 0, lat = 0;
        for (double[] p : ring) {
            lng += p[0];
            lat += p[1];
        }
        return new double[]{lng / ring.size(), lat / ring.size()};
    }

    /** WGS-84 to GCJ-02 (the offset used by maps in China), [lng, lat]. */
    private static double[] wgsToGcj(double lng, double lat) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) return new double[]{lng, lat};
        double a = 6378245.0, ee = 0.00669342162296594323;
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lng + dLng, lat + dLat};
    }

    private static JsonObject geoPolygon(JsonArray ring) {
        JsonObject g = new JsonObject();
        g.addProperty("type", "Polygon");
        JsonArray coordinates = new JsonArray();
        coordinates.add(ring);
        g.add("coordinates", coordinates);
        return g;
    }

    private static JsonArray pair(double lng, double lat) {
        JsonArray p = new JsonArray();
        p.add(lng);
        p.add(lat);
        return p;
    }

    // ---- small helpers ----

    private static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    private static int intParam(StandInServer.Request r, String k) {
        try {
            return Integer.parseInt(r.query.getOrDefault(k, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
