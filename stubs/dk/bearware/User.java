/*
 * Stand-in for the TeamTalk 5 SDK's User: a logged-in user and the channel it is in (0 for none).
 */
package dk.bearware;

public class User implements java.io.Serializable {
    public int nUserID;
    public String szNickname;
    public String szUsername;
    public int nChannelID;
}
