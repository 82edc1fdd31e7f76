/*
 * Stand-in for the TeamTalk 5 SDK's Channel: the channel to join, by name.
 */
package dk.bearware;

public class Channel implements java.io.Serializable {
    public String szName;
    public String szPassword;
}
