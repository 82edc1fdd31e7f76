/*
 * Plain stand-in for the TeamTalk 5 server, which can't be had here. It serves the clients of the
 * dk.bearware stand-in on loopback: any login is accepted and given a user id, a channel is made on
 * its first join, by name, and joins, leaves, desktop windows, desktop input and channel text
 * messages are relayed. It prints a line for each login, join, leave and text message.
 *
 * java -cp target/desktopshare.jar standin.TeamTalkServer <port>
 */
package standin;

import dk.bearware.Channel;
import dk.bearware.ClientEvent;
import dk.bearware.DesktopInput;
import dk.bearware.DesktopWindow;
import dk.bearware.TextMessage;
import dk.bearware.User;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class TeamTalkServer {

    private final Map<Integer, Client> clients = new TreeMap<Integer, Client>();
    private final Map<String, Integer> channels = new HashMap<String, Integer>();
    private int lastUserID;

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50,
                InetAddress.getLoopbackAddress());
        System.out.println("listening on " + server.getLocalSocketAddress());
        TeamTalkServer tt = new TeamTalkServer();
        while (true)
            tt.new Client(server.accept()).start();
    }

    /** One connected client: reads {target user, payload} and answers {event, source, payload}. */
    private class Client extends Thread {

        private final Socket socket;
        private ObjectOutputStream out;
        private final User user = new User();

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = new ObjectOutputStream(socket.getOutputStream());
                out.flush();
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                while (true) {
                    Object[] m = (Object[]) in.readObject();
                    synchronized (TeamTalkServer.this) {
                        handle((Integer) m[0], m[1]);
                    }
                }
            } catch (Exception e) {
                synchronized (TeamTalkServer.this) {
                    leave();
                }
            }
        }

        private void handle(int target, Object payload) {
            if (payload instanceof User) {
                user.nUserID = ++lastUserID;
                user.szNickname = ((User) payload).szNickname;
                user.szUsername = ((User) payload).szUsername;
                clients.put(user.nUserID, this);
                System.out.println("login " + user.nUserID + " " + user.szNickname);
                send(ClientEvent.CLIENTEVENT_CMD_MYSELF_LOGGEDIN, user.nUserID, user);
            } else if (payload instanceof Channel && user.nUserID > 0) {
                String name = ((Channel) payload).szName;
                if (!channels.containsKey(name))
                    channels.put(name, channels.size() + 1);
                user.nChannelID = channels.get(name);
                System.out.println("join " + user.szNickname + " " + name);
                for (Client member : clients.values()) {
                    if (member != this && member.user.nChannelID == user.nChannelID)
                        send(ClientEvent.CLIENTEVENT_NONE, member.user.nUserID, member.user);
                }
                toChannel(user.nChannelID, null, ClientEvent.CLIENTEVENT_CMD_USER_JOINED, user);
            } else if (payload instanceof DesktopWindow && user.nChannelID > 0) {
                toChannel(user.nChannelID, this, ClientEvent.CLIENTEVENT_USER_DESKTOPWINDOW, payload);
            } else if (payload instanceof DesktopInput[] && clients.containsKey(target)) {
                clients.get(target).send(ClientEvent.CLIENTEVENT_USER_DESKTOPINPUT, user.nUserID, payload);
            } else if (payload instanceof TextMessage) {
                TextMessage text = (TextMessage) payload;
                System.out.println("text " + user.szNickname + ": " + text.szMessage);
                toChannel(text.nChannelID, null, ClientEvent.CLIENTEVENT_NONE, text);
            }
        }

        private void leave() {
            if (clients.remove(user.nUserID) == null)
                return;
            System.out.println("leave " + user.szNickname);
            if (user.nChannelID > 0)
                toChannel(user.nChannelID, null, ClientEvent.CLIENTEVENT_CMD_USER_LEFT, user);
        }

        /** Sends to every member of the channel but the one left out. */
        private void toChannel(int channelID, Client leftOut, int event, Object payload) {
            for (Client member : clients.values()) {
                if (member != leftOut && member.user.nChannelID == channelID)
                    member.send(event, user.nUserID, payload);
            }
        }

        private void send(int event, int source, Object payload) {
            try {
                out.writeObject(new Object[] {event, source, payload});
                out.reset();
                out.flush();
            } catch (IOException e) {
                // a dropped client is removed by its own thread
            }
        }
    }
}
