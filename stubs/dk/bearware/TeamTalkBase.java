/*
 * Stand-in for the TeamTalk 5 Java SDK (dk.bearware), which wraps a native library that no
 * registry serves. It talks to standin.TeamTalkServer over a TCP connection with Java
 * serialization: logins, joins, channel users, desktop windows, desktop input and channel text
 * messages. Voice transmission is a flag in getFlags() only: no audio is carried. Sound devices are
 * the machine's javax.sound.sampled mixers.
 *
 * To the server it writes {target user, payload}; from it it reads {event, source user, payload}.
 */
package dk.bearware;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public abstract class TeamTalkBase {

    private static final int CLIENT_TX_VOICE = 0x1;
    private static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, false);

    private final LinkedBlockingQueue<TTMessage> events = new LinkedBlockingQueue<TTMessage>();
    // users known to this client by id: itself and the members of its channel
    private final Map<Integer, User> users = new TreeMap<Integer, User>();
    private final Map<Integer, DesktopWindow> desktops = new HashMap<Integer, DesktopWindow>();
    private Socket socket;
    private ObjectOutputStream out;
    private int myUserID;
    private int commands;
    private int flags;
    private boolean sharing;
    private Line inputLine;
    private Line outputLine;

    /** Connects on a thread of its own, which then queues what the server sends as events. */
    public boolean connect(final String szHostAddress, final int nTcpPort, int nUdpPort,
                           int nLocalTcpPort, int nLocalUdpPort, boolean bEncrypted) {
        // nUdpPort, both local ports and bEncrypted are ignored here, whereas the SDK uses them
        // for its UDP stream and for encryption.
        Thread reader = new Thread() {
            @Override
            public void run() {
                receive(szHostAddress, nTcpPort);
            }
        };
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void receive(String host, int port) {
        ObjectInputStream in;
        try {
            Socket connection = new Socket(host, port);
            ObjectOutputStream output = new ObjectOutputStream(connection.getOutputStream());
            output.flush();
            in = new ObjectInputStream(connection.getInputStream());
            synchronized (this) {
                socket = connection;
                out = output;
            }
        } catch (IOException e) {
            queue(ClientEvent.CLIENTEVENT_CON_FAILED, 0, null, null);
            return;
        }
        queue(ClientEvent.CLIENTEVENT_CON_SUCCESS, 0, null, null);
        try {
            while (true) {
                Object[] m = (Object[]) in.readObject();
                int event = (Integer) m[0];
                int source = (Integer) m[1];
                User user = m[2] instanceof User ? (User) m[2] : null;
                synchronized (this) {
                    if (event == ClientEvent.CLIENTEVENT_CMD_MYSELF_LOGGEDIN)
                        myUserID = source;
                    if (event == ClientEvent.CLIENTEVENT_CMD_USER_LEFT)
                        users.remove(source);
                    else if (user != null)
                        users.put(source, user);
                    if (m[2] instanceof DesktopWindow)
                        desktops.put(source, (DesktopWindow) m[2]);
                }
                if (m[2] instanceof DesktopInput[]) {
                    for (DesktopInput input : (DesktopInput[]) m[2])
                        queue(event, source, null, input);
                } else if (event != ClientEvent.CLIENTEVENT_NONE) {
                    queue(event, source, user, null);
                }
            }
        } catch (Exception e) {
            queue(ClientEvent.CLIENTEVENT_CON_LOST, 0, null, null);
        }
    }

    private void queue(int event, int source, User user, DesktopInput input) {
        TTMessage msg = new TTMessage();
        msg.nClientEvent = event;
        msg.nSource = source;
        msg.user = user;
        msg.desktopinput = input;
        events.add(msg);
    }

    /** Copies the next event into pMsg, waiting up to nWaitMs for one. */
    public boolean getMessage(TTMessage pMsg, int nWaitMs) {
        TTMessage next;
        try {
            next = events.poll(nWaitMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return false;
        }
        if (next == null)
            return false;
        pMsg.nClientEvent = next.nClientEvent;
        pMsg.nSource = next.nSource;
        pMsg.user = next.user;
        pMsg.desktopinput = next.desktopinput;
        return true;
    }

    /** Writes at once, so a caller that exits right after still delivers. */
    private synchronized boolean send(int target, Object payload) {
        if (out == null)
            return false;
        try {
            out.writeObject(new Object[] {target, payload});
            out.reset();
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private int command(boolean sent) {
        return sent ? ++commands : -1;
    }

    /** The stand-in server accepts any login, so the password is not sent. */
    public int doLogin(String szNickname, String szUsername, String szPassword) {
        User user = new User();
        user.szNickname = szNickname;
        user.szUsername = szUsername;
        return command(send(0, user));
    }

    public int doJoinChannel(Channel lpChannel) {
        return command(send(0, lpChannel));
    }

    public int doTextMessage(TextMessage lpTextMessage) {
        return command(send(0, lpTextMessage));
    }

    public synchronized boolean disconnect() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public synchronized int getMyUserID() {
        return myUserID;
    }

    public synchronized int getMyChannelID() {
        User me = users.get(myUserID);
        return me == null ? 0 : me.nChannelID;
    }

    public synchronized boolean getUser(int nUserID, User lpUser) {
        User user = users.get(nUserID);
        if (user == null)
            return false;
        lpUser.nUserID = user.nUserID;
        lpUser.szNickname = user.szNickname;
        lpUser.szUsername = user.szUsername;
        lpUser.nChannelID = user.nChannelID;
        return true;
    }

    /** With lpUsers null only counts; else fills it and gives how many it filled. */
    public synchronized boolean getChannelUsers(int nChannelID, User[] lpUsers, IntPtr lpnHowMany) {
        int n = 0;
        for (User user : users.values()) {
            if (user.nChannelID != nChannelID || (lpUsers != null && n == lpUsers.length))
                continue;
            if (lpUsers != null)
                lpUsers[n] = user;
            n++;
        }
        lpnHowMany.value = n;
        return true;
    }

    /** Sends the frame to the other members of the channel; the session id is the user id. */
    public synchronized int sendDesktopWindow(DesktopWindow lpDesktopWindow, int nConvertBmpFormat) {
        // nConvertBmpFormat is ignored, so the frame is sent as given, whereas the SDK converts it
        // to that bitmap format.
        lpDesktopWindow.nSessionID = myUserID;
        sharing = send(0, lpDesktopWindow);
        return sharing ? lpDesktopWindow.nSessionID : -1;
    }

    /** Ends the session: the viewers' latest frame becomes an empty one. */
    public synchronized boolean closeDesktopWindow() {
        boolean closed = sharing && send(0, new DesktopWindow());
        sharing = false;
        return closed;
    }

    /** That user's latest frame, or null when none came. */
    public synchronized DesktopWindow acquireUserDesktopWindow(int nUserID) {
        return desktops.get(nUserID);
    }

    public boolean sendDesktopInput(int nUserID, DesktopInput[] lpDesktopInputs) {
        return send(nUserID, lpDesktopInputs);
    }

    public synchronized boolean enableVoiceTransmission(boolean bEnable) {
        flags = bEnable ? flags | CLIENT_TX_VOICE : flags & ~CLIENT_TX_VOICE;
        return true;
    }

    public synchronized int getFlags() {
        return flags;
    }

    public static boolean getSoundDevices(Vector<SoundDevice> lpSoundDevices) {
        Mixer.Info[] mixers = AudioSystem.getMixerInfo();
        for (int i = 0; i < mixers.length; i++) {
            Mixer mixer = AudioSystem.getMixer(mixers[i]);
            SoundDevice device = new SoundDevice();
            device.nDeviceID = i;
            device.szDeviceName = mixers[i].getName();
            device.nMaxInputChannels = channels(mixer.getTargetLineInfo(), TargetDataLine.class);
            device.nMaxOutputChannels = channels(mixer.getSourceLineInfo(), SourceDataLine.class);
            lpSoundDevices.add(device);
        }
        return true;
    }

    private static int channels(Line.Info[] lines, Class<?> lineClass) {
        int max = 0;
        for (Line.Info line : lines) {
            if (line instanceof DataLine.Info && line.getLineClass() == lineClass) {
                for (AudioFormat format : ((DataLine.Info) line).getFormats())
                    max = Math.max(max, Math.max(1, format.getChannels()));
            }
        }
        return max;
    }

    /** The first device with input and the first with output, or -1 where there is none. */
    public static boolean getDefaultSoundDevices(IntPtr lpnInputDeviceID, IntPtr lpnOutputDeviceID) {
        Vector<SoundDevice> devices = new Vector<SoundDevice>();
        getSoundDevices(devices);
        lpnInputDeviceID.value = -1;
        lpnOutputDeviceID.value = -1;
        for (SoundDevice device : devices) {
            if (lpnInputDeviceID.value < 0 && device.nMaxInputChannels > 0)
                lpnInputDeviceID.value = device.nDeviceID;
            if (lpnOutputDeviceID.value < 0 && device.nMaxOutputChannels > 0)
                lpnOutputDeviceID.value = device.nDeviceID;
        }
        return lpnInputDeviceID.value >= 0 && lpnOutputDeviceID.value >= 0;
    }

    private static Line openLine(int nDeviceID, Class<?> lineClass) {
        try {
            Mixer mixer = AudioSystem.getMixer(AudioSystem.getMixerInfo()[nDeviceID]);
            Line line = mixer.getLine(new DataLine.Info(lineClass, FORMAT));
            line.open();
            return line;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean initSoundInputDevice(int nInputDeviceID) {
        inputLine = openLine(nInputDeviceID, TargetDataLine.class);
        return inputLine != null;
    }

    public boolean initSoundOutputDevice(int nOutputDeviceID) {
        outputLine = openLine(nOutputDeviceID, SourceDataLine.class);
        return outputLine != null;
    }

    public boolean closeSoundInputDevice() {
        if (inputLine == null)
            return false;
        inputLine.close();
        inputLine = null;
        return true;
    }

    public boolean closeSoundOutputDevice() {
        if (outputLine == null)
            return false;
        outputLine.close();
        outputLine = null;
        return true;
    }
}
