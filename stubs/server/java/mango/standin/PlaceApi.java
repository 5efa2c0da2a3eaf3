// Stand-in server (see StandInServer): bike arrangement: heat map, route net, photos, punches (issue 9).
package mango.standin;

class PlaceApi {
    static void register(StandInServer s) {
    }
}
