/*
 * Stand-in for the TeamTalk 5 SDK's DesktopInput: one key or mouse-button event sent to the user
 * who shares a desktop.
 */
package dk.bearware;

public class DesktopInput implements java.io.Serializable {
    public int uMousePosX;
    public int uMousePosY;
    public int uKeyCode;
    public int uKeyState;
}
