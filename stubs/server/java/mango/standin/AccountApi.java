// Stand-in server (see StandInServer): token and config endpoints.
package mango.standin;

import com.google.gson.JsonObject;

import static mango.standin.StandInServer.ok;

/**
 * Token check (admin/v2/account/token) and the config list (config/) with the app's update entries.
 */
class AccountApi {
    static void register(StandInServer s) {
        s.signedIn("GET", "admin/v2/account/token", r -> ok(token(s.operator(r))));
        s.open("GET", "config/", r -> ok(s.state.get("config").toString()));
    }

    /** The Token bean of an operator: id, tel, exp, hasVerified, roles, permissions, tables, names. */
    static JsonObject token(JsonObject op) {
        JsonObject t = new JsonObject();
        t.addProperty("id", op.get("_id").getAsString());
        t.addProperty("tel", op.get("tel").getAsString());
        t.addProperty("hasVerified", op.get("hasVerified").getAsBoolean());
        t.addProperty("exp", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
        t.addProperty("stationName", op.get("stationName").getAsString());
        t.addProperty("userName", op.get("name").getAsString());
        t.add("roles", op.get("roles"));
        t.add("permissions", op.get("permissions"));
        t.add("tables", op.get("tables"));
        return t;
    }
}
