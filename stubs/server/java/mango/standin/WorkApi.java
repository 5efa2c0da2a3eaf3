// Stand-in server (see StandInServer): work statistics, operation log, inspection and rider orders, driver certification (issue 10).
package mango.standin;

class WorkApi {
    static void register(StandInServer s) {
    }
}
