/*
 * Stand-in for the TeamTalk 5 SDK's SoundDevice: one of the machine's javax.sound.sampled mixers,
 * its id being the mixer's index.
 */
package dk.bearware;

public class SoundDevice {
    public int nDeviceID;
    public String szDeviceName;
    public int nMaxInputChannels;
    public int nMaxOutputChannels;
}
