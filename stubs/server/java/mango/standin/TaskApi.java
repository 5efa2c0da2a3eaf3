// Stand-in server (see StandInServer): the task map, investigation points, parking-lot tasks and cases (issue 6).
package mango.standin;

class TaskApi {
    static void register(StandInServer s) {
    }
}
