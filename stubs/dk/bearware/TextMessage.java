/*
 * Stand-in for the TeamTalk 5 SDK's TextMessage: a text message to a channel.
 */
package dk.bearware;

public class TextMessage implements java.io.Serializable {
    public int nMsgType;
    public int nChannelID;
    public String szMessage;
}
