/*
 * Captures the local screen on a timer and sends each capture as a desktop frame. startSending
 * creates a Swing timer at the listener's interval. Each tick grabs the screen area reported by
 * Toolkit with Robot, shrinks it slightly and redraws it into a four-byte ABGR image. It then
 * passes the image's raw bytes to deskListener.sendDesktopWindow as format 4.
 */
package share;

import dk.bearware.DesktopWindow;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import javax.swing.Timer;

public class sendDesktop
{
    private Timer sendTimer; //Timer for screenshots
    private deskListener deskProcess; //Listener
	
    /**
     * Does not start capturing; startSending must be called for any frame to be sent.
     */
    protected sendDesktop(deskListener deskProcess)
    {
        this.deskProcess = deskProcess;
     }
        
    private BufferedImage scaleImage(BufferedImage image, int imageType, int newWidth, int newHeight)
    {
        double thumbRatio = (double) newWidth / (double) newHeight;
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        double aspectRatio = (double) imageWidth / (double) imageHeight;

        if (thumbRatio < aspectRatio) 
        {
            newHeight = (int) (newWidth / aspectRatio);
        } 
        else 
        {
            newWidth = (int) (newHeight * aspectRatio);
        }

        BufferedImage newImage = new BufferedImage(newWidth, newHeight, imageType);
        Graphics2D graphics2D = newImage.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics2D.drawImage(image, 0, 0, newWidth, newHeight, null);
        return newImage;
    }
               
    /**
     * Each call creates and starts a new timer, so calling it twice leaves two timers capturing
     * side by side.
     */
    public void startSending()
    {
        sendTimer = new Timer(deskProcess.getDesktopInterval(), sendDesktopListener);
        sendTimer.start();
    }
    
    /**
     * True only when every bit of flag is set in flags. For example, flags 0b0110 with flag 0b0010
     * gives true, while flag 0b0011 gives false; flag 0 always gives true.
     */
    boolean hasFlag(int flags, int flag)
    {
        return (flags & flag) == flag;
    }
   
    ActionListener sendDesktopListener = new ActionListener()
    {
        @Override
        public void actionPerformed( ActionEvent ae )
        {           
            try 
            {
                Robot r = new Robot();
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                Rectangle capture =  new Rectangle(screenSize);
                BufferedImage scr = r.createScreenCapture(capture);
                
                // Both sides shrink by one pixel and the smaller ratio is applied to both. A
                // 1920x1080 screen uses 1079/1080, giving 1918 pixels wide and about 1079 high,
                // since truncation can round it down.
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
                // A positive session id; ReceiveDesktop skips windows whose nSessionID is 0 or
                // below.
                deskWin.nSessionID = 1;
                deskWin.frameBuffer = frameBuffer;
                deskProcess.sendDesktopWindow(deskWin, 4);
            }            
            catch (Exception e) 
            {           
                // A failed capture only prints its message, and the timer keeps firing, so the
                // next tick tries again.
                System.out.println(e.getMessage());
            }  
        }
    };
    
}
