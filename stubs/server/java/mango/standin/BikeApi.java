// Stand-in server (see StandInServer): bike lookup, bike detail and the actions on a bike (issues 4, 5).
package mango.standin;

class BikeApi {
    static void register(StandInServer s) {
    }
}
