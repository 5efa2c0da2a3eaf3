// Stand-in server (see StandInServer): traffic-light inspection.
package mango.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static mango.standin.StandInServer.bool;
import static mango.standin.StandInServer.error;
import static mango.standin.StandInServer.now;
import static mango.standin.StandInServer.ok;
import static mango.standin.StandInServer.page;
import static mango.standin.StandInServer.str;

/**
 * Lights live in "trafficLights" (position [lng, lat], state 0 正常, 1/2/3 待巡检 N 天, 4 超时未巡检,
 * 5 待维修; each keeps its "operationLog"), their areas in "trafficLightAreas", the failure causes in
 * "constants", and the inspection orders (巡检单) in "trafficLightOrders": an operator's punches go
 * to their open order (state 0 巡检中), made at the first punch of a shift.
 */
class LightApi {
    static final String FAILURE_CAUSE = "OP_TRAFFIC_LIGHT_FAILURE_CAUSE";

    static void register(StandInServer s) {
        s.staff("GET", "operation/v3/operation/trafficLightOrder/trafficLight", r -> ok(lights(s)));
        s.staff("GET", "operation/v3/operation/trafficLightOrder/trafficLight/{id}", r -> lightDetail(s, r.params.get("id")));
        s.staff("GET", "constants", r -> constants(s, r.query.get("key")));
        s.staff("POST", "oss/putTrafficLightPhoto", r -> upload(s, r));
        s.staff("PUT", "operation/v3/operation/trafficLightOrder/inspect", r -> inspect(s, s.operator(r), r.bodyObject()));
        s.staff("GET", "operation/v3/operation/trafficLightOrder", r -> ok(orders(s, s.operator(r), r.query)));
        s.staff("GET", "operation/v3/operation/trafficLightOrder/{id}", r -> orderDetail(s, s.operator(r), r.params.get("id")));
    }

    /** The LightBean: every light (area as its id) and the counts of each state. */
    private static JsonObject lights(StandInServer s) {
        JsonArray list = new JsonArray();
        int[] counts = new int[6];
        for (JsonElement e : s.list("trafficLights")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.remove("operationLog");
            l.remove("causeOfFailure");
            list.add(l);
            int state = l.get("state").getAsInt();
            if (state >= 0 && state < counts.length) counts[state]++;
        }
        JsonObject statistics = new JsonObject();
        statistics.addProperty("threeDaysNoInspection", counts[3]);
        statistics.addProperty("towDaysNoInspection", counts[2]);
        statistics.addProperty("oneDaysNoInspection", counts[1]);
        statistics.addProperty("neverInspected", counts[4]);
        statistics.addProperty("inspected", counts[0]);
        JsonObject bean = new JsonObject();
        bean.add("trafficLights", list);
        bean.add("statistics", statistics);
        return bean;
    }

    /** The LightDetailBean: the light with its area object, and its operation log, newest first. */
    private static StandInServer.Response lightDetail(StandInServer s, String id) {
        JsonObject light = s.find("trafficLights", "_id", id);
        if (light == null) return error(404, "信号灯不存在");
        JsonObject t = light.deepCopy();
        t.remove("operationLog");
        t.remove("lngLat");
        JsonObject area = s.find("trafficLightAreas", "_id", str(light, "trafficLightArea"));
        if (area == null) t.remove("trafficLightArea");
        else t.add("trafficLightArea", area);
        JsonArray log = new JsonArray();
        for (JsonElement e : light.getAsJsonArray("operationLog")) {
            JsonObject entry = e.getAsJsonObject().deepCopy();
            entry.add("inspector", inspector(s, str(entry, "inspector")));
            log.add(entry);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = log.size() - 1; i >= 0; i--) newestFirst.add(log.get(i));
        JsonObject bean = new JsonObject();
        bean.add("trafficLight", t);
        bean.add("operationLog", newestFirst);
        return ok(bean);
    }

    private static StandInServer.Response constants(StandInServer s, String key) {
        JsonObject all = s.state.has("constants") ? s.state.getAsJsonObject("constants") : new JsonObject();
        if (key == null || !all.has(key)) return error(404, "常量不存在：" + key);
        return ok(all.get(key));
    }

    /** An inspection photo (multipart part "file"): kept in "uploads", answered with its address. */
    private static StandInServer.Response upload(StandInServer s, StandInServer.Request r) {
        JsonObject upload = StandInServer.newUpload(r, "", ".jpg");
        if (upload == null) return error(400, "文件不能为空");
        upload.addProperty("kind", "trafficLightPhoto");
        upload.addProperty("cdnUrl", s.fileUrl(upload));
        s.list("uploads").add(upload);
        return s.uploaded(upload);
    }

    /**
     * A punch (BodyLightClock): the light's state becomes 5 (待维修) with a failure, else 0; the
     * punch goes to the light's log and to the operator's open inspection order.
     */
    private static StandInServer.Response inspect(StandInServer s, JsonObject op, JsonObject body) {
        if (!bool(op, "isWorking")) return error(400, "休息中，请先上班打卡");
        String id = str(body, "trafficLightId");
        if (id.isEmpty()) return error(400, "缺少信号灯id");
        JsonObject light = s.find("trafficLights", "_id", id);
        if (light == null) return error(404, "信号灯不存在");
        List<String> photos = new ArrayList<>();
        if (body.has("photos") && body.get("photos").isJsonArray()) {
            for (JsonElement p : body.getAsJsonArray("photos")) {
                if (s.find("uploads", "cdnUrl", p.getAsString()) == null) return error(400, "照片未上传：" + p.getAsString());
                photos.add(p.getAsString());
            }
        }
        int needed = light.get("deviceType").getAsInt() == 0 ? 3 : 1;
        if (photos.size() < needed) return error(400, needed == 3 ? "信号灯需拍摄三张照片" : "请拍摄照片");
        boolean failure = bool(body, "failure");
        String cause = null;
        if (failure) {
            int value = body.has("causeOfFailure") && !body.get("causeOfFailure").isJsonNull() ? body.get("causeOfFailure").getAsInt() : 0;
            JsonObject causes = s.state.getAsJsonObject("constants").getAsJsonObject(FAILURE_CAUSE);
            for (Map.Entry<String, JsonElement> c : causes.entrySet()) {
                if (c.getValue().getAsInt() == value) cause = c.getKey();
            }
            if (cause == null) return error(400, "请选择故障原因");
        }
        String now = now();
        int prev = light.get("state").getAsInt();
        int next = failure ? 5 : 0;
        light.addProperty("state", next);
        light.addProperty("causeOfFailure", failure ? body.get("causeOfFailure").getAsInt() : 0);

        JsonObject log = new JsonObject();
        log.addProperty("_id", StandInServer.newId());
        log.addProperty("inspector", op.get("_id").getAsString());
        log.addProperty("prevState", prev);
        log.addProperty("nextState", next);
        log.addProperty("operationType", 0);
        log.addProperty("inspectedAt", now);
        log.addProperty("operationContent", failure ? "巡检打卡，上报故障：" + cause : "巡检打卡");
        light.getAsJsonArray("operationLog").add(log);

        JsonObject order = openOrder(s, op);
        if (order == null) {
            order = new JsonObject();
            order.addProperty("_id", StandInServer.newId());
            order.addProperty("inspector", op.get("_id").getAsString());
            order.addProperty("state", 0);
            order.addProperty("createdAt", now);
            order.addProperty("updatedAt", now);
            order.addProperty("finishedAt", "");
            order.addProperty("box", "");
            order.addProperty("mileage", "0");
            order.addProperty("effectiveMileage", "0");
            order.add("inspectedTrafficLights", new JsonArray());
            s.list("trafficLightOrders").add(order);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("_id", StandInServer.newId());
        entry.addProperty("trafficLight", id);
        entry.addProperty("trafficLightNumber", str(light, "number"));
        entry.addProperty("trafficLightIntersection", str(light, "intersection"));
        entry.addProperty("prevState", prev);
        entry.addProperty("nextState", next);
        entry.addProperty("inspectedAt", now);
        JsonArray photoArray = new JsonArray();
        photos.forEach(photoArray::add);
        entry.add("photos", photoArray);
        order.getAsJsonArray("inspectedTrafficLights").add(entry);
        return ok();
    }

    private static JsonObject openOrder(StandInServer s, JsonObject op) {
        for (JsonElement e : s.list("trafficLightOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (op.get("_id").getAsString().equals(str(o, "inspector")) && o.get("state").getAsInt() == 0) return o;
        }
        return null;
    }

    /** The operator's orders (List of LightOrderBean), newest first; skip and limit (0: all) as sent. */
    private static JsonArray orders(StandInServer s, JsonObject op, Map<String, String> query) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("trafficLightOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (op.get("_id").getAsString().equals(str(o, "inspector"))) mine.add(o);
        }
        mine.sort((a, b) -> str(b, "createdAt").compareTo(str(a, "createdAt")));
        int skip = query.containsKey("skip") ? Integer.parseInt(query.get("skip")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 0;
        JsonArray out = new JsonArray();
        for (JsonElement e : page(mine, skip, limit == 0 ? Integer.MAX_VALUE : limit)) {
            JsonObject o = e.getAsJsonObject();
            JsonObject bean = new JsonObject();
            bean.addProperty("_id", str(o, "_id"));
            bean.addProperty("state", o.get("state").getAsInt());
            bean.addProperty("createdAt", str(o, "createdAt"));
            bean.add("inspector", inspector(s, str(o, "inspector")));
            JsonArray ids = new JsonArray();
            for (JsonElement t : o.getAsJsonArray("inspectedTrafficLights")) ids.add(str(t.getAsJsonObject(), "trafficLight"));
            bean.add("inspectedTrafficLights", ids);
            out.add(bean);
        }
        return out;
    }

    private static StandInServer.Response orderDetail(StandInServer s, JsonObject op, String id) {
        JsonObject o = s.find("trafficLightOrders", "_id", id);
        if (o == null || !op.get("_id").getAsString().equals(str(o, "inspector"))) return error(404, "巡检单不存在");
        JsonObject bean = o.deepCopy();
        bean.add("inspector", inspector(s, str(o, "inspector")));
        return ok(bean);
    }

    /** An inspector as the beans hold one: {_id, cert: {name}}. */
    private static JsonObject inspector(StandInServer s, String id) {
        JsonObject op = s.find("operators", "_id", id);
        JsonObject cert = new JsonObject();
        cert.addProperty("name", op == null ? "" : str(op, "name"));
        JsonObject inspector = new JsonObject();
        inspector.addProperty("_id", id);
        inspector.add("cert", cert);
        return inspector;
    }
}
