// Stand-in server (see StandInServer): detention points and parking areas (issue 8).
package mango.standin;

class DetainApi {
    static void register(StandInServer s) {
    }
}
