/*
 * Stand-in for the TeamTalk 5 SDK's client class; all the work is in TeamTalkBase.
 */
package dk.bearware;

public class TeamTalk5 extends TeamTalkBase {
    public TeamTalk5(boolean setup) {
    }
}
