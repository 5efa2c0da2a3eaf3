// Stand-in server (see StandInServer): work statistics, operation log, inspection and rider orders, driver certification.
package mango.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static mango.standin.StandInServer.ISO;
import static mango.standin.StandInServer.error;
import static mango.standin.StandInServer.now;
import static mango.standin.StandInServer.ok;
import static mango.standin.StandInServer.str;

/**
 * Collections: "inspectStatistics" (one item per inspector and day), "stockOps" (the bike operation
 * log), "inspectionOrders" and "riderOrders" (an order belongs to the operator of its user.id),
 * "uploads" (the files sent to oss/...). Driver certification writes the operator's accountInfo and
 * stockInfo.
 */
class WorkApi {
    /** Order states: 待确认 (the operator may confirm or ask for a change), after confirming, under review. */
    private static final int TO_CONFIRM = 4;
    private static final int CONFIRMED = 5;
    private static final int INSPECTION_UNDER_REVIEW = 7;
    private static final int RIDER_UNDER_REVIEW = 1;

    static void register(StandInServer s) {
        s.staff("GET", "admin/v2/statistic/inspect", r -> statistics(s, r));
        s.staff("GET", "admin/v2/record/stockOp", r -> operationLog(s, r));
        s.staff("GET", "operation/v3/operation/inspectionOrder", r -> ok(page(own(s, "inspectionOrders", r), r)));
        s.staff("GET", "operation/v3/operation/inspectionOrder/{id}", r -> order(s, "inspectionOrders", r, "巡检单不存在"));
        s.staff("PUT", "operation/v3/operation/inspectionOrder/{id}/affirm", r -> affirm(s, "inspectionOrders", r, "巡检单不存在"));
        s.staff("PUT", "operation/v3/operation/inspectionOrder/{id}/submitAudit",
                r -> submitAudit(s, "inspectionOrders", r, "巡检单不存在", INSPECTION_UNDER_REVIEW));
        s.staff("GET", "operation/v3/operation/riderOrder", r -> ok(page(own(s, "riderOrders", r), r)));
        s.staff("GET", "operation/v3/operation/riderOrder/{id}", r -> order(s, "riderOrders", r, "骑行订单不存在"));
        s.staff("PUT", "operation/v3/operation/riderOrder/{id}/affirm", r -> affirm(s, "riderOrders", r, "骑行订单不存在"));
        s.staff("PUT", "operation/v3/operation/riderOrder/{id}/submitAudit",
                r -> submitAudit(s, "riderOrders", r, "骑行订单不存在", RIDER_UNDER_REVIEW));
        s.staff("POST", "operation/v3/account/operator", r -> driverInfo(s, r));
        s.staff("POST", "oss/driver", r -> upload(s, r, "oss/driver"));
    }

    // ---- statistics and log: Mongo-like queries of the admin API ----

    private static JsonObject query(StandInServer.Request r) {
        try {
            return JsonParser.parseString(r.query.getOrDefault("query", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static StandInServer.Response statistics(StandInServer s, StandInServer.Request r) {
        JsonObject q = query(r);
        if (q == null || str(q, "inspectorName").isEmpty()) return error(400, "缺少巡检员姓名");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("inspectStatistics")) {
            if (str(e.getAsJsonObject(), "inspectorName").equals(str(q, "inspectorName"))) out.add(e.getAsJsonObject());
        }
        return ok(many(out, r));
    }

    private static StandInServer.Response operationLog(StandInServer s, StandInServer.Request r) {
        JsonObject q = query(r);
        if (q == null || str(q, "operatorName").isEmpty()) return error(400, "缺少操作人姓名");
        JsonObject at = q.has("operatedAt") ? q.getAsJsonObject("operatedAt") : new JsonObject();
        JsonArray types = q.has("type") ? q.getAsJsonObject("type").getAsJsonArray("$in") : null;
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("stockOps")) {
            JsonObject op = e.getAsJsonObject();
            if (!str(op, "operatorName").equals(str(q, "operatorName"))) continue;
            if (types != null && !types.contains(op.get("type"))) continue;
            Instant when = Instant.parse(str(op, "operatedAt"));
            if (at.has("$gte") && when.isBefore(Instant.parse(str(at, "$gte")))) continue;
            if (at.has("$lt") && !when.isBefore(Instant.parse(str(at, "$lt")))) continue;
            out.add(op);
        }
        return ok(many(out, r));
    }

    /** BaseGetMany: the count of all matches and the page of items (newest _id first) that skip/limit pick. */
    private static JsonObject many(List<JsonObject> items, StandInServer.Request r) {
        items.sort((a, b) -> str(b, "_id").compareTo(str(a, "_id")));
        JsonObject res = new JsonObject();
        res.addProperty("count", items.size());
        res.add("items", page(items, r));
        return res;
    }

    private static JsonArray page(List<JsonObject> items, StandInServer.Request r) {
        int skip = Integer.parseInt(r.query.getOrDefault("skip", "0"));
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "20"));
        return StandInServer.page(items, skip, limit);
    }

    // ---- inspection and rider orders ----

    /** The operator's orders, newest first. */
    private static List<JsonObject> own(StandInServer s, String coll, StandInServer.Request r) {
        String me = s.operator(r).get("_id").getAsString();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list(coll)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("user") && me.equals(str(o.getAsJsonObject("user"), "id"))) out.add(o);
        }
        out.sort((a, b) -> str(b, "createdAt").compareTo(str(a, "createdAt")));
        return out;
    }

    /** The operator's own order of the path id, or null. */
    private static JsonObject find(StandInServer s, String coll, StandInServer.Request r) {
        JsonObject o = s.find(coll, "_id", r.params.get("id"));
        String me = s.operator(r).get("_id").getAsString();
        return o != null && o.has("user") && me.equals(str(o.getAsJsonObject("user"), "id")) ? o : null;
    }

    private static StandInServer.Response order(StandInServer s, String coll, StandInServer.Request r, String missing) {
        JsonObject o = find(s, coll, r);
        return o == null ? error(404, missing) : ok(o);
    }

    private static StandInServer.Response affirm(StandInServer s, String coll, StandInServer.Request r, String missing) {
        JsonObject o = find(s, coll, r);
        if (o == null) return error(404, missing);
        if (o.get("state").getAsInt() != TO_CONFIRM) return error(400, "订单不是待确认状态");
        o.addProperty("state", CONFIRMED);
        return ok();
    }

    private static StandInServer.Response submitAudit(StandInServer s, String coll, StandInServer.Request r, String missing, int review) {
        JsonObject o = find(s, coll, r);
        if (o == null) return error(404, missing);
        if (o.get("state").getAsInt() != TO_CONFIRM) return error(400, "订单不是待确认状态");
        String reason = r.bodyString("submitReason");
        String type = r.bodyString("auditType");
        if (reason == null || reason.trim().isEmpty()) return error(400, "申请原因不能为空");
        if (type == null || !type.matches("[012]")) return error(400, "申请类型不正确");
        JsonObject audit = new JsonObject();
        audit.addProperty("auditType", Integer.parseInt(type));
        audit.addProperty("submitReason", reason);
        audit.addProperty("submitAuditedAt", now());
        if (!o.has("audit")) o.add("audit", new JsonArray());
        o.getAsJsonArray("audit").add(audit);
        o.addProperty("state", review);
        return ok();
    }

    // ---- driver certification ----

    /** Body field → where it goes: accountInfo or stockInfo, a photo (object.field), a 0/1 flag, a number or a y-M-d date. */
    private static final String[][] DRIVER_FIELDS = {
            {"bank", "accountInfo", "bank", "text"}, {"accountNumber", "accountInfo", "accountNumber", "text"},
            {"accountName", "accountInfo", "accountName", "text"}, {"address", "accountInfo", "address", "text"},
            {"hasMarried", "accountInfo", "hasMarried", "flag"}, {"avator", "accountInfo", "avator", "text"},
            {"idCardPositivePhoto", "accountInfo", "idCard.positivePhoto", "text"},
            {"idCardNegativePhoto", "accountInfo", "idCard.negativePhoto", "text"},
            {"licensePositivePhoto", "accountInfo", "license.positivePhoto", "text"},
            {"licenseNegativePhoto", "accountInfo", "license.negativePhoto", "text"},
            {"cardWithHandPositivePhoto", "accountInfo", "cardWithHand.positivePhoto", "text"},
            {"bankCardPositivePhoto", "accountInfo", "bankCard.positivePhoto", "text"},
            {"type", "stockInfo", "type", "0-3"}, {"number", "stockInfo", "number", "text"},
            {"driverAvailable", "stockInfo", "driverAvailable", "date"},
            {"stockAvailable", "stockInfo", "stockAvailable", "date"},
            {"enableTime", "stockInfo", "enableTime", "text"}, {"outCount", "stockInfo", "outCount", "1-7"},
            {"limit", "stockInfo", "limit", "flag"}, {"enableToSecondRing", "stockInfo", "enableToSecondRing", "flag"},
            {"source", "stockInfo", "source", "0-1"}, {"stockPhoto", "stockInfo", "stockPhoto", "text"},
            {"stockLicensePositivePhoto", "stockInfo", "stockLicense.positivePhoto", "text"},
            {"stockLicenseNegativePhoto", "stockInfo", "stockLicense.negativePhoto", "text"},
    };

    private static StandInServer.Response driverInfo(StandInServer s, StandInServer.Request r) {
        JsonObject op = s.operator(r);
        if (op.has("checkStatus") && op.get("checkStatus").getAsInt() == 1) return error(400, "司机认证已通过审核，不能更改");
        JsonObject body = r.bodyObject();
        int changed = 0;
        for (String[] f : DRIVER_FIELDS) {
            String v = r.bodyString(f[0]);
            if (!body.has(f[0]) || v == null) continue;
            JsonElement value;
            switch (f[3]) {
                case "flag":
                    if (!v.matches("[01]")) return error(400, f[0] + "取值不正确");
                    value = new com.google.gson.JsonPrimitive(v.equals("1"));
                    break;
                case "date":
                    try {
                        value = new com.google.gson.JsonPrimitive(ISO.format(LocalDate.parse(v, DateTimeFormatter.ofPattern("y-M-d"))
                                .atStartOfDay().toInstant(ZoneOffset.UTC)));
                    } catch (RuntimeException e) {
                        return error(400, "日期格式不正确");
                    }
                    break;
                case "text":
                    if (v.trim().isEmpty()) return error(400, f[0] + "不能为空");
                    value = new com.google.gson.JsonPrimitive(v.trim());
                    break;
                default:
                    String[] range = f[3].split("-");
                    if (!v.matches("\\d+") || Integer.parseInt(v) < Integer.parseInt(range[0]) || Integer.parseInt(v) > Integer.parseInt(range[1])) {
                        return error(400, f[0] + "取值不正确");
                    }
                    value = new com.google.gson.JsonPrimitive(Integer.parseInt(v));
            }
            JsonObject target = child(op, f[1]);
            String[] path = f[2].split("\\.");
            if (path.length == 2) target = child(target, path[0]);
            target.add(path[path.length - 1], value);
            changed++;
        }
        if (changed == 0) return error(400, "缺少认证信息");
        op.addProperty("checkStatus", 0);
        return ok();
    }

    private static JsonObject child(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    /** An image upload (multipart part "file"): kept in "uploads", answered with its address. */
    static StandInServer.Response upload(StandInServer s, StandInServer.Request r, String path) {
        JsonObject up = StandInServer.newUpload(r, "", ".jpg");
        if (up == null) return error(400, "缺少上传文件");
        up.addProperty("path", path);
        up.addProperty("operator", s.operator(r).get("_id").getAsString());
        up.addProperty("cdnUrl", s.fileUrl(up));
        s.list("uploads").add(up);
        return s.uploaded(up);
    }
}
