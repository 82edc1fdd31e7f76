package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.bearware.Channel;
import dk.bearware.ClientEvent;
import dk.bearware.DesktopWindow;
import dk.bearware.TTMessage;
import dk.bearware.TeamTalk5;
import dk.bearware.TeamTalkBase;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs as their users run them: the stand-in server and the program in child JVMs on this
 * display, read through their output lines.
 */
public class JobsTest {

    private final List<Process> processes = new ArrayList<Process>();
    private Child server;
    private int port;

    @Before
    public void startServer() throws Exception {
        port = freePort();
        server = new Child("standin.TeamTalkServer", String.valueOf(port));
        server.await("listening");
    }

    @After
    public void stopAll() {
        for (Process process : processes)
            process.destroyForcibly();
    }

    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private Child program(String mode, String nickname, String channel) throws IOException {
        return new Child("share.Scripted", mode, "127.0.0.1", String.valueOf(port), String.valueOf(port),
                nickname, nickname, "secret", channel, "", "300");
    }

    @Test
    public void joinsReportsChannelUsersAndEndsWhenTheServerGoes() throws Exception {
        Child ann = program("2", "ann", "room");
        ann.await("cb: 4");
        ann.await("cb: 1");
        ann.await("cb: 11:ann");
        Child bob = program("2", "bob", "room");
        bob.await("cb: 11:ann,bob");
        ann.await("cb: 11:ann,bob");
        bob.process.destroy();
        ann.await("cb: 9:bob");
        ann.await("cb: 11:ann");
        server.process.destroy();
        ann.await("cb: 5");
        ann.exits();

        port = freePort();
        Child nobody = program("2", "eve", "room");
        nobody.await("cb: 5");
        nobody.exits();
    }

    @Test
    public void sharesTheDesktopUntilEnd() throws Exception {
        Child ann = program("1", "ann", "room");
        ann.await("cb: 1");
        TeamTalkBase viewer = new TeamTalk5(true);
        viewer.connect("127.0.0.1", port, port, 0, 0, false);
        awaitEvent(viewer, ClientEvent.CLIENTEVENT_CON_SUCCESS);
        viewer.doLogin("eve", "eve", "secret");
        awaitEvent(viewer, ClientEvent.CLIENTEVENT_CMD_MYSELF_LOGGEDIN);
        Channel room = new Channel();
        room.szName = "room";
        viewer.doJoinChannel(room);
        int sharer = awaitEvent(viewer, ClientEvent.CLIENTEVENT_USER_DESKTOPWINDOW).nSource;
        DesktopWindow frame = viewer.acquireUserDesktopWindow(sharer);
        assertTrue(frame.nSessionID > 0);
        assertEquals(4, frame.bmpFormat);
        assertTrue(frame.nWidth > 100);
        assertEquals(frame.nWidth * frame.nHeight * 4, frame.frameBuffer.length);
        ann.say("end");
        ann.await("cb: 3");
        ann.exits();
        viewer.disconnect();
    }

    @Test
    public void viewsTheSharedDesktopUntilClosed() throws Exception {
        program("1", "ann", "room").await("cb: 1");
        Child bob = program("2", "bob", "room");
        bob.say("close");
        bob.await("viewing: Remote Desktop of ann");
        bob.await("cb: 2");
        assertTrue("exits two seconds after the answer", bob.process.isAlive());
        bob.exits();
    }

    @Test
    public void viewerInputIsReplayedOnTheSharersScreen() throws Exception {
        program("1", "ann", "room").await("cb: 1");
        Child bob = program("2", "bob", "room");
        bob.say("view");
        bob.await("viewing:");
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        final JFrame target = new JFrame();
        EventQueue.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                target.setUndecorated(true);
                target.setBounds(900, 700, 200, 150);
                target.setVisible(true);
                Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                    @Override
                    public void eventDispatched(AWTEvent e) {
                        if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED) {
                            MouseEvent me = (MouseEvent) e;
                            received.add(e.getID() + " " + me.getButton() + " " + me.getXOnScreen() + "," + me.getYOnScreen());
                        } else if (e.getID() == KeyEvent.KEY_PRESSED || e.getID() == KeyEvent.KEY_RELEASED) {
                            received.add(e.getID() + " " + ((KeyEvent) e).getKeyCode());
                        }
                    }
                }, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
            }
        });
        for (int i = 0; i < 100 && !target.isFocused(); i++)
            Thread.sleep(50);
        bob.say("press 950 760");
        bob.say("key " + KeyEvent.VK_A);
        assertEquals(MouseEvent.MOUSE_PRESSED + " 1 950,760", received.poll(20, TimeUnit.SECONDS));
        assertEquals(MouseEvent.MOUSE_RELEASED + " 1 950,760", received.poll(20, TimeUnit.SECONDS));
        assertEquals(KeyEvent.KEY_PRESSED + " " + KeyEvent.VK_A, received.poll(20, TimeUnit.SECONDS));
        assertEquals(KeyEvent.KEY_RELEASED + " " + KeyEvent.VK_A, received.poll(20, TimeUnit.SECONDS));
        target.dispose();
    }

    @Test
    public void voiceCallMutesEndsAndLogsOnce() throws Exception {
        Child cat = program("3", "cat", "call");
        cat.await("cb: 1");
        Child dan = program("4", "dan", "call");
        cat.await("cb: 11:cat,dan");
        cat.say("mute");
        cat.await("flags: 0");
        cat.say("mute");
        assertTrue(!cat.await("flags: ").equals("flags: 0"));
        // GroupTimer ticks every 3 s: let dan's see both users, so being left alone ends the call.
        Thread.sleep(4000);
        cat.say("end");
        assertTrue(cat.await("cb: 8:").matches("cb: 8:00:00:\\d\\d"));
        cat.exits();
        dan.await("cb: 9:cat");
        dan.await("cb: 10");
        dan.exits();
        server.await("text cat: 00:00:");
        assertEquals("leave cat", server.await(""));
        server.await("text dan: ");
        assertEquals("leave dan", server.await(""));
    }

    @Test
    public void listsSoundDevicesAndThoseThatOpen() throws Exception {
        Child all = new Child("share.desktopMain", "5");
        String devices = all.await("cb: 6:").substring("cb: 6:".length());
        all.exits();
        Child working = new Child("share.desktopMain", "6");
        String opened = working.await("cb: 7:").substring("cb: 7:".length());
        working.exits();
        for (String device : opened.isEmpty() ? new String[0] : opened.split(";"))
            assertTrue(device, (";" + devices + ";").contains(";" + device + ";"));
        assertEquals(javax.sound.sampled.AudioSystem.getMixerInfo().length,
                devices.isEmpty() ? 0 : devices.split(";").length);
    }

    private static TTMessage awaitEvent(TeamTalkBase client, int event) {
        TTMessage msg = new TTMessage();
        while (client.getMessage(msg, 20000)) {
            if (msg.nClientEvent == event)
                return msg;
        }
        throw new AssertionError("no event " + event);
    }

    /** A child JVM on the build's classes; its output lines are read as they come. */
    private class Child {
        final Process process;
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

        Child(String main, String... args) throws IOException {
            List<String> command = new ArrayList<String>();
            command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
            command.add("-cp");
            command.add("target/classes" + File.pathSeparator + "target/test-classes");
            command.add(main);
            for (String arg : args)
                command.add(arg);
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            processes.add(process);
            new Thread() {
                @Override
                public void run() {
                    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    try {
                        for (String line = out.readLine(); line != null; line = out.readLine())
                            lines.add(line);
                    } catch (IOException e) {
                        // the child is gone
                    }
                }
            }.start();
        }

        /** The next line that starts with the prefix; earlier lines are passed over. */
        String await(String prefix) throws InterruptedException {
            for (String line = lines.poll(30, TimeUnit.SECONDS); line != null;
                    line = lines.poll(30, TimeUnit.SECONDS)) {
                if (line.startsWith(prefix))
                    return line;
            }
            throw new AssertionError("no line " + prefix);
        }

        void say(String line) throws IOException {
            OutputStream in = process.getOutputStream();
            in.write((line + "\n").getBytes("UTF-8"));
            in.flush();
        }

        void exits() throws InterruptedException {
            assertTrue("exits", process.waitFor(30, TimeUnit.SECONDS));
        }
    }
}
