// Stand-in server (see StandInServer): traffic-light inspection (issue 11).
package mango.standin;

class LightApi {
    static void register(StandInServer s) {
    }
}
