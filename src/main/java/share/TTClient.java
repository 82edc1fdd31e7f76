package share;

import dk.bearware.Channel;
import dk.bearware.ClientEvent;
import dk.bearware.DesktopInput;
import dk.bearware.DesktopWindow;
import dk.bearware.IntPtr;
import dk.bearware.SoundDevice;
import dk.bearware.TTMessage;
import dk.bearware.TeamTalk5;
import dk.bearware.TeamTalkBase;
import dk.bearware.TextMessage;
import dk.bearware.TextMsgType;
import dk.bearware.User;

import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Vector;

import javax.swing.Timer;

import voice.GroupTimer;

/**
 * Starts with the parent program's arguments: mode, host, tcpPort, udpPort, nickname, username,
 * password, channel, channelPassword, intervalMs (modes 5 and 6 take the mode alone). It joins the
 * channel, starts the part the mode asks for and reports back with "cb: N" lines.
 */
public class TTClient implements deskListener {

    private final String[] args;
    private final int mode;
    private final TeamTalkBase ttclient = new TeamTalk5(true);
    private final KeyFormat keyFormat = new KeyFormat();
    private String senderName;
    private ReceiveDesktop receiveDesktop;
    private boolean vcDisconnectFlag = false;
    private long callStart;

    public TTClient(String[] args) {
        this.args = args;
        mode = Integer.parseInt(args[0]);
        if (mode == ChatType.GET_DEVICES || mode == ChatType.GET_SUCCESS_DEVICE) {
            printDevices();
            System.exit(0);
        }
        ttclient.connect(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), 0, 0, false);
        // Takes every waiting event on the event thread.
        new Timer(50, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                TTMessage msg = new TTMessage();
                while (ttclient.getMessage(msg, 0))
                    processMessage(msg);
            }
        }).start();
    }

    /** "cb: 6:" with every sound device, or "cb: 7:" with those that open, as id:name;id:name. */
    private void printDevices() {
        Vector<SoundDevice> devices = new Vector<SoundDevice>();
        TeamTalkBase.getSoundDevices(devices);
        StringBuilder list = new StringBuilder();
        for (SoundDevice device : devices) {
            if (mode == ChatType.GET_SUCCESS_DEVICE) {
                boolean opened = ttclient.initSoundInputDevice(device.nDeviceID)
                        | ttclient.initSoundOutputDevice(device.nDeviceID);
                ttclient.closeSoundInputDevice();
                ttclient.closeSoundOutputDevice();
                if (!opened)
                    continue;
            }
            if (list.length() > 0)
                list.append(';');
            list.append(device.nDeviceID).append(':').append(device.szDeviceName);
        }
        int code = mode == ChatType.GET_DEVICES ? Callback.DEVICE_LIST : Callback.SUCCESS_DEVICE_LIST;
        System.out.println("cb: " + code + ":" + list);
    }

    private void processMessage(TTMessage msg) {
        switch (msg.nClientEvent) {
            case ClientEvent.CLIENTEVENT_CON_SUCCESS:
                ttclient.doLogin(args[4], args[5], args[6]);
                break;
            case ClientEvent.CLIENTEVENT_CON_FAILED:
            case ClientEvent.CLIENTEVENT_CON_LOST:
                System.out.println("cb: " + Callback.CONNECTION_FAIL);
                System.exit(0);
                break;
            case ClientEvent.CLIENTEVENT_CMD_MYSELF_LOGGEDIN:
                System.out.println("cb: " + Callback.LOGIN_SUCCESS);
                Channel channel = new Channel();
                channel.szName = args[7];
                channel.szPassword = args[8];
                ttclient.doJoinChannel(channel);
                break;
            case ClientEvent.CLIENTEVENT_CMD_USER_JOINED:
                if (msg.user.nUserID == ttclient.getMyUserID()) {
                    System.out.println("cb: " + Callback.JOIN_CHANNEL);
                    startMode();
                }
                printChannelUsers();
                break;
            case ClientEvent.CLIENTEVENT_CMD_USER_LEFT:
                System.out.println("cb: " + Callback.LEFT_USER + ":" + msg.user.szNickname);
                printChannelUsers();
                break;
            case ClientEvent.CLIENTEVENT_USER_DESKTOPWINDOW:
                if (mode == ChatType.RECEIVE_DESKTOP && receiveDesktop == null)
                    showDesktop(msg.nSource);
                break;
            case ClientEvent.CLIENTEVENT_USER_DESKTOPINPUT:
                replayInput(msg.desktopinput);
                break;
            default:
                break;
        }
    }

    private void printChannelUsers() {
        int channelId = ttclient.getMyChannelID();
        IntPtr count = new IntPtr(0);
        ttclient.getChannelUsers(channelId, null, count);
        User[] users = new User[count.value];
        ttclient.getChannelUsers(channelId, users, count);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count.value; i++) {
            if (i > 0)
                names.append(',');
            names.append(users[i].szNickname);
        }
        System.out.println("cb: " + Callback.CHANNEL_USERS + ":" + names);
    }

    private void startMode() {
        if (mode == ChatType.SEND_DESKTOP) {
            new sendDesktop(this).startSending();
            new DesktopPopup(this, true).showPopup();
        } else if (isVoiceCall()) {
            IntPtr input = new IntPtr(-1);
            IntPtr output = new IntPtr(-1);
            TeamTalkBase.getDefaultSoundDevices(input, output);
            ttclient.initSoundInputDevice(input.value);
            ttclient.initSoundOutputDevice(output.value);
            ttclient.enableVoiceTransmission(true);
            callStart = System.currentTimeMillis();
            new DesktopPopup(this, false).showPopup();
            new java.util.Timer(true).schedule(new GroupTimer(ttclient, this), 3000, 3000);
        }
    }

    private void showDesktop(int userId) {
        User sender = new User();
        ttclient.getUser(userId, sender);
        senderName = sender.szNickname;
        receiveDesktop = new ReceiveDesktop(this, userId, ttclient);
        // Queued after the window's own invokeLater, so it is shown once it is built.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                receiveDesktop.setVisible(true);
            }
        });
    }

    /** Replays a viewer's mouse button or key on this machine. */
    private void replayInput(DesktopInput input) {
        boolean down = input.uKeyState == TTKeyState.DESKTOPKEYSTATE_DOWN;
        int button = 0;
        if (input.uKeyCode == TTKey.MOUSELEFT)
            button = InputEvent.BUTTON1_DOWN_MASK;
        else if (input.uKeyCode == TTKey.MOUSEMIDDLE)
            button = InputEvent.BUTTON2_DOWN_MASK;
        else if (input.uKeyCode == TTKey.MOUSERIGHT)
            button = InputEvent.BUTTON3_DOWN_MASK;
        int keyCode = TTKey_To_Code_Format(input.uKeyCode);
        try {
            Robot robot = new Robot();
            if (button != 0) {
                robot.mouseMove(input.uMousePosX, input.uMousePosY);
                if (down)
                    robot.mousePress(button);
                else
                    robot.mouseRelease(button);
            } else if (keyCode != 0) {
                if (down)
                    robot.keyPress(keyCode);
                else
                    robot.keyRelease(keyCode);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    @Override
    public DesktopWindow acquireDesktopWindow(int nUserID) {
        DesktopWindow wnd = ttclient.acquireUserDesktopWindow(nUserID);
        return wnd != null ? wnd : new DesktopWindow();
    }

    @Override
    public boolean sendDesktopInput(int nUserID, DesktopInput[] deskInputs) {
        return ttclient.sendDesktopInput(nUserID, deskInputs);
    }

    @Override
    public int sendDesktopWindow(DesktopWindow deskWnd, int nBmpFormat) {
        return ttclient.sendDesktopWindow(deskWnd, nBmpFormat);
    }

    @Override
    public int Code_To_TTKey_Format(int nKeyCode) {
        return keyFormat.Code_To_TTKey_Format(nKeyCode);
    }

    @Override
    public int TTKey_To_Code_Format(int nTTKey) {
        return keyFormat.TTKey_To_Code_Format(nTTKey);
    }

    @Override
    public int getTTFlags() {
        return ttclient.getFlags();
    }

    @Override
    public int getDesktopInterval() {
        return Integer.parseInt(args[9]);
    }

    /**
     * Stops sharing and transmitting; the connection stays up. With quitapp (the call was left
     * alone) it also sends the call log once and exits.
     */
    @Override
    public void closeDesktopShare(boolean quitapp) {
        ttclient.closeDesktopWindow();
        ttclient.enableVoiceTransmission(false);
        if (quitapp) {
            System.out.println("cb: " + Callback.GROUP_NO_USERS);
            if (!getVCDisconnectFlag()) {
                setVCDisconnectFlag();
                sendGroupVoiceCallLog();
            }
            System.exit(0);
        }
    }

    @Override
    public String getSenderName() {
        return senderName;
    }

    @Override
    public String vcDuration() {
        long seconds = (System.currentTimeMillis() - callStart) / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Override
    public boolean isVoiceCall() {
        return mode == ChatType.SEND_VOICE_REQUEST || mode == ChatType.RECEIVE_VOICE_REQUEST;
    }

    @Override
    public void setMute(boolean muteafter) {
        ttclient.enableVoiceTransmission(!muteafter);
    }

    @Override
    public boolean getVCDisconnectFlag() {
        return vcDisconnectFlag;
    }

    @Override
    public void setVCDisconnectFlag() {
        vcDisconnectFlag = true;
    }

    @Override
    public void sendGroupVoiceCallLog() {
        TextMessage log = new TextMessage();
        log.nMsgType = TextMsgType.MSGTYPE_CHANNEL;
        log.nChannelID = ttclient.getMyChannelID();
        log.szMessage = vcDuration();
        ttclient.doTextMessage(log);
    }
}
