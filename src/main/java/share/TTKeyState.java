package share;

/**
 * Values for DesktopInput.uKeyState.
 */
public interface TTKeyState 
{
	/** @ingroup desktopsupport No action is performed */	 
			int DESKTOPKEYSTATE_NONE = (0x00000000);
			/** @ingroup desktopsupport Key is pressed*/	
			int DESKTOPKEYSTATE_DOWN = (0x00000001);
			/** @ingroup desktopsupport Key is released*/	
			int DESKTOPKEYSTATE_UP = (0x00000002);
}
