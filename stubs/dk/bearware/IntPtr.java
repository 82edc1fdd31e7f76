/*
 * Stand-in for the TeamTalk 5 SDK's IntPtr: an int that a call writes back.
 */
package dk.bearware;

public class IntPtr {
    public int value;

    public IntPtr(int value) {
        this.value = value;
    }
}
