// Stand-in server (see StandInServer): the background service's polls and location upload (issue 12).
package mango.standin;

class ServiceApi {
    static void register(StandInServer s) {
    }
}
