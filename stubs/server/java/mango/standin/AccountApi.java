// Stand-in server (see StandInServer): sign-in, token, real-name, operator account, duty and config.
package mango.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

import static mango.standin.StandInServer.bool;
import static mango.standin.StandInServer.error;
import static mango.standin.StandInServer.ok;
import static mango.standin.StandInServer.str;

/**
 * Accounts live in the "operators" collection; an account created by a first sign-in is no operator
 * ("operator": false) until the seed or a test makes it one. Codes sent "by SMS" are printed on the
 * console, as the stand-in of the SMS gateway, and kept in "codes".
 */
class AccountApi {
    private static final Random RANDOM = new Random();

    static void register(StandInServer s) {
        s.open("POST", "client/v1/account/verify", r -> sendCode(s, r));
        s.open("POST", "client/v1/account/token", r -> signIn(s, r));
        s.signedIn("GET", "admin/v2/account/token", r -> ok(token(s.operator(r))));
        s.signedIn("GET", "client/v1/account/token", r -> ok(token(s.operator(r))));
        s.signedIn("PUT", "client/v1/account/token", r -> ok(jwt(s.operator(r))));
        s.signedIn("DELETE", "client/v1/account/token", r -> ok());
        s.signedIn("POST", "client/v1/account/user/cert", r -> certify(s, r));
        s.staff("GET", "operation/v2/account/operator", r -> ok(operationAccount(s.operator(r))));
        s.staff("PUT", "operation/v2/account/operator", r -> offDuty(s.operator(r)));
        s.staff("PUT", "admin/v3/account/operator/self", r -> offDuty(s.operator(r)));
        s.staff("PUT", "operation/v3/account/operator/backlogPoint/trafficLight/clockOn", r -> clock(s.operator(r), true));
        s.staff("PUT", "operation/v3/account/operator/backlogPoint/trafficLight/clockOff", r -> clock(s.operator(r), false));
        s.staff("POST", "operation/v3/account/operator/backToStation/checkTask", r -> ok(backToStationCheck(s, s.operator(r))));
        s.staff("POST", "operation/v3/account/operator/backToStation", r -> backToStation(s, s.operator(r)));
        s.staff("GET", "operation/v3/operation/inspectionOrder/unconfirmed/deductAmount", r -> ok(deductAmount(s.operator(r))));
        s.open("GET", "config/", r -> ok(s.state.get("config").toString()));
    }

    private static StandInServer.Response sendCode(StandInServer s, StandInServer.Request r) {
        String tel = r.bodyString("tel");
        if (tel == null || !tel.matches("1[3-9]\\d{9}")) return error(400, "手机号格式不正确");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        JsonObject codes = s.state.has("codes") ? s.state.getAsJsonObject("codes") : new JsonObject();
        codes.addProperty(tel, code);
        s.state.add("codes", codes);
        System.out.println("[stand-in SMS gateway] " + ("1".equals(r.bodyString("type")) ? "voice" : "SMS") + " code for " + tel + ": " + code);
        return ok();
    }

    private static StandInServer.Response signIn(StandInServer s, StandInServer.Request r) {
        String tel = r.bodyString("tel");
        String code = r.bodyString("code");
        JsonObject codes = s.state.getAsJsonObject("codes");
        if (tel == null || codes == null || !codes.has(tel) || !codes.get(tel).getAsString().equals(code)) {
            return error(400, "验证码错误或已失效");
        }
        codes.remove(tel);
        JsonObject op = s.find("operators", "tel", tel);
        if (op == null) {
            op = new JsonObject();
            op.addProperty("_id", StandInServer.newId());
            op.addProperty("tel", tel);
            op.addProperty("name", "");
            op.addProperty("hasVerified", false);
            op.addProperty("operator", false);
            s.list("operators").add(op);
        }
        return ok(jwt(op));
    }

    private static JsonObject jwt(JsonObject op) {
        JsonObject payload = new JsonObject();
        payload.addProperty("id", op.get("_id").getAsString());
        payload.addProperty("tel", op.get("tel").getAsString());
        payload.addProperty("exp", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
        payload.addProperty("hasVerified", op.get("hasVerified").getAsBoolean());
        JsonObject jwt = new JsonObject();
        jwt.addProperty("jwt", StandInServer.jwt(payload));
        return jwt;
    }

    /** The Token bean of an account: id, tel, exp, hasVerified, roles, permissions, tables, names. */
    static JsonObject token(JsonObject op) {
        JsonObject t = new JsonObject();
        t.addProperty("id", op.get("_id").getAsString());
        t.addProperty("tel", op.get("tel").getAsString());
        t.addProperty("hasVerified", op.get("hasVerified").getAsBoolean());
        t.addProperty("exp", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
        t.addProperty("stationName", str(op, "stationName"));
        t.addProperty("userName", str(op, "name"));
        t.add("roles", op.has("roles") ? op.get("roles") : new JsonArray());
        t.add("permissions", op.has("permissions") ? op.get("permissions") : new JsonArray());
        t.add("tables", op.has("tables") ? op.get("tables") : new JsonArray());
        return t;
    }

    private static StandInServer.Response certify(StandInServer s, StandInServer.Request r) {
        JsonObject op = s.operator(r);
        String name = r.bodyString("name");
        String certNo = r.bodyString("certNo");
        if (name == null || name.trim().isEmpty()) return error(400, "姓名不能为空");
        if (certNo == null || !certNo.matches("\\d{17}[\\dXx]")) return error(400, "身份证号格式不正确");
        op.addProperty("name", name.trim());
        op.addProperty("certNo", certNo);
        op.addProperty("hasVerified", true);
        return ok(account(op));
    }

    private static JsonObject account(JsonObject op) {
        JsonObject a = new JsonObject();
        a.addProperty("_id", op.get("_id").getAsString());
        JsonObject auth = new JsonObject();
        auth.addProperty("tel", op.get("tel").getAsString());
        a.add("auth", auth);
        JsonObject cert = new JsonObject();
        cert.addProperty("name", str(op, "name"));
        cert.addProperty("hasVerified", op.get("hasVerified").getAsBoolean());
        a.add("cert", cert);
        return a;
    }

    /** The OperationAccount bean of an operator. */
    static JsonObject operationAccount(JsonObject op) {
        JsonObject a = new JsonObject();
        a.add("user", account(op));
        a.addProperty("isWorking", bool(op, "isWorking"));
        a.addProperty("isDriver", bool(op, "isDriver"));
        a.addProperty("enableOffDuty", bool(op, "enableOffDuty"));
        a.addProperty("inspectionType", op.has("inspectionType") ? op.get("inspectionType").getAsInt() : -1);
        a.addProperty("checkStatus", op.has("checkStatus") ? op.get("checkStatus").getAsInt() : -1);
        for (String k : new String[]{"stockBag", "batteryBag", "accountInfo", "stockInfo", "location"}) {
            if (op.has(k)) a.add(k, op.get(k));
        }
        return a;
    }

    private static StandInServer.Response offDuty(JsonObject op) {
        if (!bool(op, "isWorking")) return error(400, "当前已是下班状态");
        op.addProperty("isWorking", false);
        return ok();
    }

    private static StandInServer.Response clock(JsonObject op, boolean on) {
        if (bool(op, "isWorking") == on) return error(400, on ? "已经上班打卡" : "已经下班打卡");
        op.addProperty("isWorking", on);
        return ok();
    }

    /** The operator's unfinished urgent tasks: their task codes and the bikes they are on. */
    private static JsonObject backToStationCheck(StandInServer s, JsonObject op) {
        JsonArray tasks = new JsonArray();
        JsonArray stocks = new JsonArray();
        for (com.google.gson.JsonElement e : s.list("urgentTasks")) {
            JsonObject t = e.getAsJsonObject();
            if (!op.get("_id").getAsString().equals(str(t, "operator")) || bool(t, "finished")) continue;
            tasks.add(t.get("code"));
            JsonObject stock = new JsonObject();
            stock.addProperty("id", str(t, "stock"));
            stock.addProperty("isIsDeduct", false);
            stocks.add(stock);
        }
        JsonObject unfinished = new JsonObject();
        unfinished.add("tasks", tasks);
        unfinished.add("stocks", stocks);
        JsonObject bean = new JsonObject();
        bean.add("unFinishedUrgencyTask", unfinished);
        return bean;
    }

    private static StandInServer.Response backToStation(StandInServer s, JsonObject op) {
        if (!bool(op, "isWorking")) return error(400, "下班状态无法回仓");
        for (com.google.gson.JsonElement e : s.list("urgentTasks")) {
            JsonObject t = e.getAsJsonObject();
            if (op.get("_id").getAsString().equals(str(t, "operator"))) t.addProperty("finished", true);
        }
        op.addProperty("backToStationAt", System.currentTimeMillis());
        return ok();
    }

    private static JsonObject deductAmount(JsonObject op) {
        JsonObject d = new JsonObject();
        d.addProperty("riderOrder", op.has("riderOrderDeduct") ? op.get("riderOrderDeduct").getAsInt() : 0);
        d.addProperty("inspectionOrder", op.has("inspectionOrderDeduct") ? op.get("inspectionOrderDeduct").getAsString() : "0");
        d.addProperty("sumBonus", op.has("sumBonus") ? op.get("sumBonus").getAsString() : "0");
        return d;
    }
}
