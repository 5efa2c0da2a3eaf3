// Stand-in server (see StandInServer): special tasks, damage, batteries, battery tracking, carried bikes and delivery (issue 7).
package mango.standin;

class BatteryApi {
    static void register(StandInServer s) {
    }
}
