/*
 * Stand-in for the TeamTalk 5 SDK's TTMessage: one client event, filled by
 * TeamTalkBase.getMessage.
 */
package dk.bearware;

public class TTMessage {
    public int nClientEvent;
    public int nSource;
    public User user;
    public DesktopInput desktopinput;
}
