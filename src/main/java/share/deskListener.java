/*
 * Contract the implementer fulfils for both desktop classes. ReceiveDesktop pulls frames, sends
 * input, translates key codes and reads the poll interval and sender name; it also closes the
 * share. sendDesktop reads the interval and sends captured frames.
 */
package share;

import dk.bearware.DesktopInput;
import dk.bearware.DesktopWindow;

public interface deskListener 
{		
    public DesktopWindow acquireDesktopWindow( int nUserID );
    public boolean sendDesktopInput(int nUserID, DesktopInput[] deskInputs); 
    public int sendDesktopWindow(DesktopWindow deskWnd, int nBmpFormat);  
    public int Code_To_TTKey_Format(int nKeyCode);
    public int TTKey_To_Code_Format(int nTTKey);
    public int getTTFlags();
    public int getDesktopInterval();
    public void closeDesktopShare(boolean quitapp);
    public String getSenderName();
    public String vcDuration();
    public boolean isVoiceCall();
    public void setMute(boolean muteafter);
    public boolean getVCDisconnectFlag();
    public void setVCDisconnectFlag();
    public void sendGroupVoiceCallLog();
}
