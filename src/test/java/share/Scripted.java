package share;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Test helper run as a child JVM: starts the program through desktopMain with the arguments, then
 * does what each line on standard input says, as its user would with the mouse and the keys:
 * "end" and "mute" click the bar's buttons; any other line waits for the viewer's picture and
 * prints its title, then "close" closes the viewer and answers Yes, "press X Y" and "key CODE"
 * press and release on the picture.
 */
public class Scripted {

    public static void main(String[] args) throws Exception {
        desktopMain.main(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.split(" ");
            if (words[0].equals("end") || words[0].equals("mute")) {
                DesktopPopup bar = find(DesktopPopup.class).get(0);
                List<JLabel> labels = new ArrayList<JLabel>();
                collect(bar, JLabel.class, labels);
                JLabel button = labels.get(words[0].equals("end") ? labels.size() - 1 : 1);
                post(button, new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false,
                        MouseEvent.BUTTON1));
                Field listener = DesktopPopup.class.getDeclaredField("deskProcess");
                listener.setAccessible(true);
                System.out.println("flags: " + ((deskListener) listener.get(bar)).getTTFlags());
                continue;
            }
            ReceiveDesktop.DrawPane picture = find(ReceiveDesktop.DrawPane.class).get(0);
            while (picture.getPreferredSize().width <= 10)
                Thread.sleep(50);
            final ReceiveDesktop viewer = find(ReceiveDesktop.class).get(0);
            System.out.println("viewing: " + viewer.getTitle());
            if (words[0].equals("close")) {
                // The question blocks the event thread until it is answered.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING));
                    }
                });
                final List<JButton> yes = new ArrayList<JButton>();
                while (yes.isEmpty()) {
                    for (JButton button : find(JButton.class))
                        if ("Yes".equals(button.getText()))
                            yes.add(button);
                }
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        yes.get(0).doClick();
                    }
                });
            } else if (words[0].equals("press")) {
                int x = Integer.parseInt(words[1]);
                int y = Integer.parseInt(words[2]);
                post(picture, new MouseEvent(picture, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK,
                        x, y, 1, false, MouseEvent.BUTTON1));
                post(picture, new MouseEvent(picture, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK,
                        x, y, 1, false, MouseEvent.BUTTON1));
            } else if (words[0].equals("key")) {
                int code = Integer.parseInt(words[1]);
                post(picture, new KeyEvent(picture, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
                post(picture, new KeyEvent(picture, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
            }
        }
    }

    private static void post(final Component target, final AWTEvent event) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                target.dispatchEvent(event);
            }
        });
    }

    /** Waits until a showing window holds components of that type. */
    private static <T extends Component> List<T> find(Class<T> type) throws InterruptedException {
        List<T> found = new ArrayList<T>();
        while (found.isEmpty()) {
            Thread.sleep(50);
            for (Window window : Window.getWindows())
                if (window.isShowing())
                    collect(window, type, found);
        }
        return found;
    }

    private static <T extends Component> void collect(Component component, Class<T> type, List<T> found) {
        if (type.isInstance(component))
            found.add(type.cast(component));
        if (component instanceof Container)
            for (Component child : ((Container) component).getComponents())
                collect(child, type, found);
    }
}
