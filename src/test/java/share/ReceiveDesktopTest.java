package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import dk.bearware.DesktopWindow;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.junit.Test;

public class ReceiveDesktopTest {

    private static final int RED = 0xFFFF0000;
    private static final int WHITE = 0xFFFFFFFF;

    private DesktopWindow next;

    /** Shows each frame from the listener, 4x2 pixels, and gives the picture drawn. */
    private BufferedImage show(final int... frames) throws Exception {
        deskListener client = (deskListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {deskListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getDesktopInterval"))
                            return 3600000;
                        return method.getName().equals("acquireDesktopWindow") ? next : "ann";
                    }
                });
        final ReceiveDesktop viewer = new ReceiveDesktop(client, 1, null);
        final BufferedImage drawn = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
        EventQueue.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                for (int format : frames) {
                    next = frame(format);
                    viewer.GetDesktopWindow();
                }
                JComponent picture = (JComponent) ((JScrollPane) viewer.getContentPane()).getViewport().getView();
                picture.setSize(4, 2);
                picture.paint(drawn.getGraphics());
                viewer.dispose();
            }
        });
        return drawn;
    }

    /**
     * A frame whose pixel (1, 0) is red, or white in the gray formats, and the rest zero. Format 1
     * starts with a 7-byte header.
     */
    private static DesktopWindow frame(int format) {
        DesktopWindow wnd = new DesktopWindow();
        wnd.nWidth = 4;
        wnd.nHeight = 2;
        wnd.bmpFormat = format;
        wnd.nSessionID = format > 0 ? 1 : 0;
        int header = format == 1 ? 7 : 0;
        wnd.frameBuffer = new byte[header + 8 * Math.max(format, 1)];
        byte[][] pixel = {{}, {-1}, {-1, -1}, {0, 0, -1}, {-1, 0, 0, -1}};
        System.arraycopy(pixel[format], 0, wnd.frameBuffer, header + format, format);
        return wnd;
    }

    @Test
    public void drawsEachOfTheFourFrameFormats() throws Exception {
        int[] colours = {0, WHITE, WHITE, RED, RED};
        for (int format = 1; format <= 4; format++) {
            BufferedImage drawn = show(format);
            assertEquals("format " + format, colours[format], drawn.getRGB(1, 0));
            assertNotEquals("format " + format, colours[format], drawn.getRGB(0, 0));
        }
    }

    @Test
    public void keepsThePictureWhenNoFrameCame() throws Exception {
        assertEquals(RED, show(4, 0).getRGB(1, 0));
    }
}
