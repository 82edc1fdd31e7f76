/*
 * Shows another user's shared desktop in a scrollable window and sends local keyboard and mouse
 * input back to that user. The constructor queues setup on the Swing event thread, and a Swing
 * timer then calls GetDesktopWindow at the listener's interval. Each tick pulls the latest
 * DesktopWindow from the deskListener. When its session id is positive, the method turns the frame
 * buffer into a BufferedImage according to its bitmap format and hands it to the inner DrawPane,
 * which resizes itself and repaints. Key and mouse presses and releases on DrawPane become
 * DesktopInput records, sent through the same listener for nuserid. Closing asks for confirmation,
 * stops polling and closes the share, and a second timer ends the process two seconds later.
 */
package share;

import dk.bearware.BitmapFormat;
import dk.bearware.DesktopInput;
import dk.bearware.DesktopWindow;
import dk.bearware.TeamTalkBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.nio.ByteBuffer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * Registers itself as its own WindowListener, so windowClosing, not a default close action,
 * decides what closing the frame does.
 */
public class ReceiveDesktop extends javax.swing.JFrame implements WindowListener
{
	private final TeamTalkBase ttclientrd;
	/**
	 * Id of the remote user whose frames are fetched and to whom each key and mouse event from
	 * DrawPane is addressed.
	 */
	private int nuserid;
	private Timer desktopTimer;
	private Timer exitTimer;
	/**
	 * Last frame accepted by GetDesktopWindow; it is replaced there only when a fetched window has
	 * a positive session id.
	 */
	private DesktopWindow deskwnd;
	/**
	 * Image built from the latest frame. It is reset to null at the start of every poll and stays
	 * null when the format is unknown or the copy throws; in that case DrawPane keeps its previous
	 * image.
	 */
	private BufferedImage bmp;
	private DrawPane dp;
	private deskListener deskProcess;
          private JScrollPane sPane;
	private native Color Palette_GetColorTable(BitmapFormat bFormat, int nIndex);
	public Color getColorTable(BitmapFormat bFormat, int nIndex) {
            return Palette_GetColorTable(bFormat, nIndex);
        }
          
        
	/**
	 * Only stores its arguments on the calling thread. The frame, pane and timers are built later
	 * by the queued task, so dp and both timers stay null until that task has run on the event
	 * thread.
	 */
	public ReceiveDesktop(deskListener deskProcess,int nUserId, TeamTalkBase ttclient)
	{
                this.deskProcess=deskProcess;
                ttclientrd=ttclient;
		nuserid = nUserId;
                EventQueue.invokeLater(new Runnable() {
                @Override
                    public void run() {
                            // initComponents runs first, so pack() sizes the still empty frame,
                            // and the setSize(800, 600) in initDesktopShare then sets the real
                            // size.
                            initComponents();
                            initDesktopShare();
                    }
                });
	}
	private void initDesktopShare() 
	{
		deskwnd = new DesktopWindow();
		dp = new DrawPane();
                // The scroll pane lets frames larger than the window be scrolled; DrawPane's
                // preferred size, set per frame in setBmp, decides when scroll bars appear.
                sPane=new JScrollPane(dp);                 
                sPane.setSize(new Dimension(800,600));
                // Makes each arrow click or wheel step move 16 pixels.
                sPane.getVerticalScrollBar().setUnitIncrement(16);
                setContentPane(sPane);
		ImageIcon icon = new ImageIcon(getClass().getResource("/Image/rd_grey.png"));			
		setIconImage(icon.getImage());
		setTitle("Remote Desktop of "+deskProcess.getSenderName());
                setSize(800, 600);                
                setPreferredSize(new Dimension(800, 600));
       		addWindowListener(this);
		// Swing timers fire on the event thread, so GetDesktopWindow and the DrawPane updates it
		// makes run there; the listener's interval is used as the delay in milliseconds.
		desktopTimer = new Timer(deskProcess.getDesktopInterval(), RDListener);
		desktopTimer.start();
		// Created stopped; windowClosing starts it, so the process exits 2000 ms after the share
		// is closed.
		exitTimer = new Timer(2000, exitListener);
	}
        
	KeyListener desktopKeyListener = new KeyListener()
	{
		@Override
		public void keyPressed(final KeyEvent e) 
		{
			DesktopInput deskIn = new DesktopInput ();
			deskIn.uKeyCode = e.getKeyCode();
			deskIn.uKeyState = TTKeyState.DESKTOPKEYSTATE_DOWN;
			final DesktopInput[] di = new DesktopInput[1];
			di[0] = deskIn;
		}
	
		@Override
		public void keyReleased(KeyEvent e) {
			
		}
	
		@Override
		public void keyTyped(KeyEvent e) {
			
		}
	};
         
        /**
         * Ends the whole JVM on the first tick, after which JVM shutdown hooks, such as the one
         * desktopMain registers, run.
         */
        ActionListener exitListener = new ActionListener()
	{
		@Override
		public void actionPerformed( ActionEvent ae ) 
		{
			System.exit(0);
		}
	};
		
	/**
	 * Poll step: one frame fetch per timer tick.
	 */
	ActionListener RDListener = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			GetDesktopWindow();
		}
	};
         private void sendDesktopWindow()
         {
            try {
                Robot r = new Robot();
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                Rectangle capture =  new Rectangle(screenSize);
                BufferedImage scr = r.createScreenCapture(capture);
                int w=scr.getWidth()-1;
                int h=scr.getHeight()-1;
                
                double scaleW = (double) w / (double) scr.getWidth();
                double scaleH = (double) h / (double) scr.getHeight();
                double scale = scaleW < scaleH ? scaleW : scaleH; // use the smallest when scaling
                // find size from scale
                int width = (int) (scr.getWidth() * scale);
                int height = (int) (scr.getHeight()  * scale);

                Image temp = scr.getScaledInstance(width, height, Image.SCALE_FAST | Image.SCALE_SMOOTH);

                // Create a buffered image to hold the scaled capture
                BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR );
                Graphics g = bi.getGraphics();

                // Draw the scaled image
                g.drawImage(temp, 0, 0, null);
                g.dispose();

                byte[] frameBuffer = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
                DesktopWindow deskWin=new DesktopWindow();
                deskWin.nWidth = width;
                deskWin.nHeight = height;
                deskWin.bmpFormat = 4;
                deskWin.nProtocol = 1;                
                deskWin.frameBuffer = frameBuffer;               
                ttclientrd.sendDesktopWindow(deskWin, 4);
            }
            catch (Exception e)
            {
            }
            
         }
        
         private BufferedImage scaleImage(BufferedImage image, int imageType, int newWidth, int newHeight){
        double thumbRatio = (double) newWidth / (double) newHeight;
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        double aspectRatio = (double) imageWidth / (double) imageHeight;

        if (thumbRatio < aspectRatio) {
            newHeight = (int) (newWidth / aspectRatio);
        } else {
            newWidth = (int) (newHeight * aspectRatio);
        }

        BufferedImage newImage = new BufferedImage(newWidth, newHeight, imageType);
        Graphics2D graphics2D = newImage.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics2D.drawImage(image, 0, 0, newWidth, newHeight, null);
        return newImage;
    }
        private void initComponents() {
                // Leaves the close button to windowClosing, which can keep the window open.
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                pack();
        }
	/**
	 * Reads the buffer as big-endian 16-bit gray samples, one per pixel, in rows of w. An 800x600
	 * frame therefore takes 960,000 bytes, or 480,000 samples.
	 */
	private BufferedImage createCopyUsingByteBuffer(int w, int h, byte[] rawBytes) {
            // The integer halving drops an odd last byte, and get then reads exactly that many
            // shorts.
            short[] rawShorts = new short[ rawBytes.length / 2 ];
            // ByteBuffer's default order is big-endian, so the bytes 0x01, 0x02 become the sample
            // 0x0102.
            ByteBuffer.wrap( rawBytes ).asShortBuffer().get( rawShorts );
            DataBuffer dataBuffer = new DataBufferUShort( rawShorts, rawShorts.length );
            int stride = 1;
            // Pixel stride 1, scanline stride w and band offset 0 place pixel (x, y) at sample y*w
            // + x.
            WritableRaster raster = Raster.createInterleavedRaster( dataBuffer, w, h, w * stride, stride, new int[] {0}, null  );
            // Single gray channel, no alpha and 16 bits per sample, so each short is one opaque
            // pixel.
            ColorModel colorModel = new ComponentColorModel( ColorSpace.getInstance(ColorSpace.CS_GRAY),
                            false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_USHORT );

            return new BufferedImage( colorModel, raster, colorModel.isAlphaPremultiplied(), null);
        }
            
        /**
         * Copies samples in row order into a TYPE_USHORT_GRAY image. An array longer than
         * width*height makes arraycopy throw; a shorter one leaves the remaining pixels at 0,
         * which shows as black.
         */
        public BufferedImage Convert(short[] array, int width, int height){
            BufferedImage image = new BufferedImage(width,height,BufferedImage.TYPE_USHORT_GRAY);
            short[] sb= ((DataBufferUShort)image.getRaster().getDataBuffer()).getData();           
            System.arraycopy(array, 0, sb, 0, array.length);
             return image;
        }

        
	/**
	 * Runs on each poll tick. A window with session id 0 or below is skipped before bmp or the
	 * pane is touched, so the last picture stays on screen.
	 */
	public void GetDesktopWindow() 
	{				
		DesktopWindow tmp_wnd = deskProcess.acquireDesktopWindow(nuserid);

		if (tmp_wnd.nSessionID <= 0)
			return;
		
		deskwnd = tmp_wnd;
						
		// Cleared before the switch so that only a successful case leaves an image for setBmp; the
		// default branch and every catch end with bmp still null.
		bmp = null;
                
		// frame layout depends on the sender's bitmap format
		switch(deskwnd.bmpFormat)
		{
			// One byte per pixel after a 7-byte header. Pixels past width*height make the copy
			// throw, and the catch clears bmp so the previous picture stays.
			case 1:
				try
				{
                                    // Example: an 800x600 frame with a 480,007-byte buffer copies
                                    // exactly 480,000 pixel bytes. A buffer under 7 bytes throws
                                    // at the array allocation and lands in the same catch.
                                    int len=deskwnd.frameBuffer.length;
                                    byte[] receive=new byte[len-7];
                                    System.arraycopy(deskwnd.frameBuffer, 7, receive, 0, len-7);
                                        int width=deskwnd.nWidth;
                                        int height=deskwnd.nHeight;
                                        bmp = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
                                        byte[] targetpixels = ((DataBufferByte) bmp.getRaster().getDataBuffer()).getData();
                                        System.arraycopy(receive, 0, targetpixels, 0, receive.length);
                                        break;
				}
				catch( Exception ie )
				{
					ie.printStackTrace();
					bmp = null;
					break;
				}
			// Sixteen-bit gray frames. The catch here does not reset bmp, but bmp is still null
			// because the assignment never happened.
			case 2:
                                try
                                {
                                    bmp=createCopyUsingByteBuffer(deskwnd.nWidth, deskwnd.nHeight, deskwnd.frameBuffer);
                                break;
                                }
                                catch( Exception ie )
				{
					ie.printStackTrace();
					break;
				}
                        // Three bytes per pixel in B, G, R order. A buffer longer than
                        // width*height*3 keeps the previous picture, as in case 1.
                        case 3:
                                try
				{
                                    // Example: 800x600 needs 1,440,000 bytes; a shorter buffer
                                    // fills only the top rows and leaves the rest black.
                                    int width=deskwnd.nWidth;
                                    int height=deskwnd.nHeight;
                                    bmp = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
                                    byte[] targetpixels = ((DataBufferByte) bmp.getRaster().getDataBuffer()).getData();
                                    System.arraycopy(deskwnd.frameBuffer, 0, targetpixels, 0, deskwnd.frameBuffer.length);
				break;
				}
				catch( Exception ie )
				{
					ie.printStackTrace();
					bmp = null;
					break;
				}
                        // Four bytes per pixel in A, B, G, R order, the layout sendDesktop sends
                        // as format 4. An 800x600 frame is 1,920,000 bytes. A longer buffer throws
                        // and keeps the previous picture; a shorter one leaves the remaining
                        // pixels at alpha 0, so the pane background shows through.
                        case 4:
                                try
				{
                                    int width=deskwnd.nWidth;
                                    int height=deskwnd.nHeight;
                                    bmp = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                                    byte[] targetpixels = ((DataBufferByte) bmp.getRaster().getDataBuffer()).getData();
                                    System.arraycopy(deskwnd.frameBuffer, 0, targetpixels, 0, deskwnd.frameBuffer.length);
				break;
				}
				catch( Exception ie )
				{
					ie.printStackTrace();
					bmp = null;
					break;
				}
                        default:
                                break;
		}
		
		// Passes the frame's own width and height, so DrawPane draws it at 1:1 and sizes its
		// scroll area to match.
		if(bmp != null)
			dp.setBmp(bmp,deskwnd.nWidth,deskwnd.nHeight);
	}
	
	/**
	 * Paints the current frame at its top-left corner and turns key and mouse presses and releases
	 * on itself into DesktopInput records for nuserid.
	 */
	class DrawPane extends JPanel implements KeyListener
	{
		private BufferedImage bmp;
		private int width;
		private int height;
		
		DrawPane()
		{
			addMouseListener( paneListener );
                        this.addKeyListener(this);
                        // Key events reach the pane only while it holds keyboard focus, which
                        // requires it to be focusable.
                        setFocusable(true);
		}
		
		/**
		 * Called from GetDesktopWindow on the event thread. Setting the preferred size and
		 * revalidating makes the enclosing scroll pane re-lay out, so a 1920x1080 frame in the
		 * 800x600 window gets both scroll bars; repaint then draws the new image.
		 */
		public void setBmp(BufferedImage bmpp,int width,int height)
		{
			bmp = bmpp;
                        this.width = width;
                        this.height = height;

                        setPreferredSize(new Dimension( width, height ) );
                        this.revalidate();
                        this.repaint();
		}
		
		@Override
		public void paintComponent( final Graphics g )
		{
                    // Fills the background first, so areas outside the image and transparent
                    // pixels do not keep stale drawing.
                    super.paintComponent( g );
                	
			if (bmp==null)
				return;
                        
                        // Drawn at the stored size, which equals the image's own size, so no
                        // scaling happens.
                        g.drawImage (bmp,0,0,width,height,null);			
		}

                @Override
                public void keyPressed(KeyEvent e) {
                    DesktopInput deskIn = new DesktopInput ();			
                    // Java key codes are converted with the listener's Code_To_TTKey_Format before
                    // sending, and each press goes out as its own one-element array.
                    deskIn.uKeyCode = deskProcess.Code_To_TTKey_Format(e.getKeyCode());
                    deskIn.uKeyState = TTKeyState.DESKTOPKEYSTATE_DOWN;
                    DesktopInput[] di = new DesktopInput[1];
                    di[0] = deskIn;
                    deskProcess.sendDesktopInput( nuserid, di );
                }

                @Override
                public void keyReleased(KeyEvent e) {
                	
                    DesktopInput deskIn = new DesktopInput ();			
                    deskIn.uKeyCode = deskProcess.Code_To_TTKey_Format(e.getKeyCode());
                    // Mirrors keyPressed with the up state, so each press is followed by an up
                    // event for the same translated code.
                    deskIn.uKeyState = TTKeyState.DESKTOPKEYSTATE_UP;
                    DesktopInput[] di = new DesktopInput[1];
                    di[0] = deskIn;
                    deskProcess.sendDesktopInput( nuserid, di );			
                }

                /**
                 * Typed characters are not sent; only presses and releases are forwarded.
                 */
                @Override
                public void keyTyped(KeyEvent e) {
                    
                }
		
		/**
		 * Forwards mouse presses and releases. Clicks are ignored, since their press and release
		 * are already sent by the other two handlers.
		 */
		private final MouseListener paneListener = new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				
			}
			
			@Override
			public void mousePressed(MouseEvent me) 
			{
                                int uKey = 0;
				// Masks are checked in the order left, middle, right, so the first match wins.
				// With none set the code stays 0, and an input with key code 0 is still sent.
				if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
					uKey = TTKey.MOUSELEFT;
				else if ((me.getModifiers() & InputEvent.BUTTON2_MASK) != 0)
					uKey = TTKey.MOUSEMIDDLE;
				else if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
					uKey = TTKey.MOUSERIGHT;
                                
                                DesktopInput deskIn = new DesktopInput();			
                                // Coordinates are pane pixels, which match frame pixels because
                                // the image is drawn unscaled at (0, 0).
                                deskIn.uMousePosX = me.getX();
                                deskIn.uMousePosY = me.getY();
                                deskIn.uKeyCode = uKey;
                                deskIn.uKeyState = TTKeyState.DESKTOPKEYSTATE_DOWN;
                                DesktopInput[] di = new DesktopInput[1];
                                di[0] = deskIn;
                                deskProcess.sendDesktopInput( nuserid, di );
					
			}
			
			@Override
			public void mouseReleased(MouseEvent me) 
			{
                                // Same button mapping as mousePressed, sent with the up state and
                                // the release position.
                                int uKey =0;
				if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
					uKey = TTKey.MOUSELEFT;
				else if ((me.getModifiers() & InputEvent.BUTTON2_MASK) != 0)
					uKey = TTKey.MOUSEMIDDLE;
				else if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
					uKey = TTKey.MOUSERIGHT;
                                
                                DesktopInput deskIn = new DesktopInput ();		
                                deskIn.uMousePosX = me.getX();
                                deskIn.uMousePosY = me.getY();
                                
				deskIn.uKeyCode = uKey;
				deskIn.uKeyState = TTKeyState.DESKTOPKEYSTATE_UP;
				DesktopInput[] di = new DesktopInput[1];
				di[0] = deskIn;

				deskProcess.sendDesktopInput(nuserid, di);				
			}
		};
	}

	@Override
	public void windowDeactivated(WindowEvent we) {
	}
	@Override
	public void windowActivated(WindowEvent we) {
	}

	@Override
	public void windowDeiconified(WindowEvent we) {
	}

	@Override
	public void windowIconified(WindowEvent we) {
	}

	@Override
	public void windowClosed(WindowEvent we) {
	}

	@Override
	public void windowClosing(WindowEvent we)
	{
		// Modal dialog; the method waits here until the user answers.
		int n = JOptionPane.showConfirmDialog(
			this, "Do you wish to stop receiving desktops from this user?",
			"Close Desktop", JOptionPane.YES_NO_OPTION);
		if (n == JOptionPane.YES_OPTION)
		{
			// Hides the window, then stops polling so no more frames are fetched, closes the share
			// through the listener, and finally starts the 2-second exit timer.
			setVisible(false);
			desktopTimer.stop();
			deskProcess.closeDesktopShare(false);
			System.out.println("cb: "+Callback.CLOSE_DESKTOP);
			exitTimer.start();
		}
		else
		{
			// Any answer other than Yes, including dismissing the dialog, keeps the window shown.
			setVisible(true);
		}
	}
    @Override
    public void windowOpened(WindowEvent we) {
    }

}
