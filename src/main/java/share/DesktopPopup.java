package share;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Small undecorated always-on-top bar with an end button and an optional mute button. Both report
 * to the given deskListener.
 */
public class DesktopPopup extends JDialog {

    private JPanel pnlMain;
    private JLabel lblLogo;
    private JPanel pnlButtons;
    private JPanel pnlMute;
    private JLabel lblMute;
    private JPanel pnlEnd;
    private JLabel lblEnd;

    private deskListener deskProcess;
    private boolean isMute = false;




    /**
     * When isDesktop is true the mute button is hidden and the default 55 px width is kept. When
     * it is false the bar is widened to show both buttons.
     */
    public DesktopPopup(deskListener deskProcess, boolean isDesktop) {
        this.deskProcess = deskProcess;
        initComponents();
        
        // check if desktop popup or group popup
        if(!isDesktop){
            // The 23 px logo plus two 27 px button panels needs 77 px. The default 55 px only fits
            // the logo and one button.
            setMinimumSize(new Dimension(85, 30));
            setPreferredSize(new Dimension(85, 30));
        }
        else{
            pnlMute.setVisible(false);
        }
    }

    /**
     * Places the bar near the bottom-right of the usable screen area. For example, with a
     * 1920x1040 usable area the bar goes to (1820, 1030).
     */
    protected void showPopup() {
    int y;
    int x;
    y = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;
    y -= 10;
    Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    x = (int) maxBounds.getWidth() - 100;

    setLocation(x, y);
    setVisible(true);
       
    }

    private void initComponents() {

        pnlMain = new JPanel();
        lblLogo = new JLabel();
        pnlButtons = new JPanel();
        pnlMute = new JPanel();
        lblMute = new JLabel();
        pnlEnd = new JPanel();
        lblEnd = new JLabel();

        // The window never takes focus, so clicking its buttons leaves keyboard focus on the
        // previously active window.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setFocusable(false);
        setFocusableWindowState(false);
        setMinimumSize(new java.awt.Dimension(55, 30));
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(55, 30));
        setResizable(false);

        pnlMain.setBackground(new java.awt.Color(26, 136, 206));
        pnlMain.setLayout(new java.awt.BorderLayout());

        lblLogo.setHorizontalAlignment(SwingConstants.CENTER);
        // getResource yields null when the image is not on the classpath under /Image, and
        // ImageIcon then throws, so construction fails.
        lblLogo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/OM_icon.png")));
        lblLogo.setPreferredSize(new java.awt.Dimension(23, 14));
        pnlMain.add(lblLogo, java.awt.BorderLayout.WEST);

        pnlButtons.setBackground(new java.awt.Color(26, 136, 206));
        pnlButtons.setPreferredSize(new java.awt.Dimension(20, 20));
        pnlButtons.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 0, 2));

        pnlMute.setPreferredSize(new java.awt.Dimension(27, 25));
        pnlMute.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 7, 5));

        lblMute.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/mic1.png")));
        lblMute.setCursor(new java.awt.Cursor(Cursor.HAND_CURSOR));
        lblMute.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblMuteMouseClicked(evt);
            }
        });
        pnlMute.add(lblMute);

        pnlButtons.add(pnlMute);

        pnlEnd.setPreferredSize(new java.awt.Dimension(27, 25));
        pnlEnd.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 7, 5));

        lblEnd.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/End.png")));
        lblEnd.setCursor(new java.awt.Cursor(Cursor.HAND_CURSOR));
        lblEnd.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblEndMouseClicked(evt);
            }
        });
        pnlEnd.add(lblEnd);

        pnlButtons.add(pnlEnd);

        pnlMain.add(pnlButtons, java.awt.BorderLayout.CENTER);

        getContentPane().add(pnlMain, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Ends the desktop share, sends the group voice call log at most once, prints the matching
     * code line, then terminates the process.
     */
    private void lblEndMouseClicked(java.awt.event.MouseEvent evt) {
        

        deskProcess.closeDesktopShare(false);
        
        if(deskProcess.isVoiceCall()){
            // The disconnect flag is set before the log is sent, so a second click cannot log the
            // same call twice.
            if(!deskProcess.getVCDisconnectFlag()){
                deskProcess.setVCDisconnectFlag();
                deskProcess.sendGroupVoiceCallLog();
                System.out.println("cb: "+Callback.CLOSE_VOICECALL+":"+deskProcess.vcDuration());
            }
        }
        else
            System.out.println("cb: "+Callback.SENDER_CLOSE_DESKTOP);
        
      
        this.setVisible(false);
        // Exits the whole JVM, not just this dialog. Nothing after this call runs.
        System.exit(0);
    }

    /**
     * Flips the mute state and swaps the icon together, then passes the new state to the listener.
     * The icon therefore always matches what the listener was told.
     */
    private void lblMuteMouseClicked(java.awt.event.MouseEvent evt) {

        if (isMute) {
            isMute = false;

            lblMute.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/mic1.png")));

        } else {
            isMute = true;
            lblMute.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/micoffc.png")));
        }
        deskProcess.setMute(isMute);

    }

}
