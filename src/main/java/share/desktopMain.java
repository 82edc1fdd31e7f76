/*
 * Builds a TTClient from the command-line arguments on the Swing event thread and registers a JVM
 * shutdown hook that calls its closeDesktopShare(false), including on System.exit.
 */
package share;

import java.awt.EventQueue;

public class desktopMain {
    public static void main(final String[] args) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                final TTClient ttInstance = new TTClient(args);
                Runtime.getRuntime().addShutdownHook(new Thread()
                {
                    @Override
                    public void run() {
                        ttInstance.closeDesktopShare(false);
                    }
                });
            }
        });
    }

}
