/*
 * Stand-in for the TeamTalk 5 SDK's BitmapFormat, as a type only: the frames carry their format
 * as the int DesktopWindow.bmpFormat.
 */
package dk.bearware;

public interface BitmapFormat {
}
