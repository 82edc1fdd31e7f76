package share;

/**
 * Key codes sent in DesktopInput.uKeyCode for mouse buttons.
 */
public interface TTKey 
{
			/** @ingroup desktopsupport Mouse-button: left button*/	 
			int MOUSELEFT = (0x0001000);
			/** @ingroup desktopsupport Mouse-button: right button*/	 
			int MOUSERIGHT = (0x0001001);
			/** @ingroup desktopsupport Mouse-button: middle button*/	 
                        int MOUSEMIDDLE = (0x0001002);
}
