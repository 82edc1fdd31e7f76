/*
 * Stand-in for the TeamTalk 5 SDK's DesktopWindow (the SDK wraps a native library that no
 * registry serves): one desktop frame as it crosses the stand-in server.
 */
package dk.bearware;

public class DesktopWindow implements java.io.Serializable {
    public int nWidth;
    public int nHeight;
    public int bmpFormat;
    public int nProtocol;
    public int nSessionID;
    public byte[] frameBuffer;
}
