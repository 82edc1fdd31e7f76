/*
 * Stand-in for the TeamTalk 5 SDK's TextMsgType codes.
 */
package dk.bearware;

public interface TextMsgType {
    int MSGTYPE_CHANNEL = 2;
}
