/*
 * Stand-in for the TeamTalk 5 SDK's ClientEvent codes, the ones the stand-in raises.
 */
package dk.bearware;

public interface ClientEvent {
    int CLIENTEVENT_NONE = 0;
    int CLIENTEVENT_CON_SUCCESS = 1;
    int CLIENTEVENT_CON_FAILED = 2;
    int CLIENTEVENT_CON_LOST = 3;
    int CLIENTEVENT_CMD_MYSELF_LOGGEDIN = 4;
    int CLIENTEVENT_CMD_USER_JOINED = 5;
    int CLIENTEVENT_CMD_USER_LEFT = 6;
    int CLIENTEVENT_USER_DESKTOPWINDOW = 7;
    int CLIENTEVENT_USER_DESKTOPINPUT = 8;
}
