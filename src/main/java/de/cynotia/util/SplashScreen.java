package de.cynotia.util;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

/**
 * Shows a given Image as SplashScreen for a given time and close it.
 */
public final class SplashScreen extends javax.swing.JFrame {
	private static final long serialVersionUID = 1L;

	private Image image;

    private int w;
    private int h;
    private int x;
    private int y;

    private Thread splashThread = null; 
    /**
     * static, so it is shared by all splash screens and close() stops whichever one is running.
     */
    private static boolean isRunning = false;

    public SplashScreen(Image image, JFrame parent, final int pause ) {
        super("SplashScreen");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setUndecorated(true);
        this.image = image;
        // getWidth and getHeight return -1 while the image is still loading, so the image must be
        // fully loaded.
        w = image.getWidth(null);
        h = image.getHeight(null);
        Dimension dim =
        		Toolkit.getDefaultToolkit().getScreenSize();
        x = (dim.width - w) / 2;
        y = (dim.height - h) / 2;
        this.setSize(w, h);
        this.setLocation(x, y);

        addMouseListener(new MouseAdapter() { 
           public void mousePressed(MouseEvent e) {
              System.out.println( "Close Splashscreen by mouse event!"); 
              // Only clears the flag; the countdown thread notices within one 100 ms tick.
              isRunning=false; 
           } 
        }); 
        // start closing thread 
        Runnable SplashThreadRunnable = new Runnable() { 
           public void run() { 
              try { 
                 System.out.println( "Start Splashscreen for " +  (pause / 1000) + " seconds!"); 
                 // The flag becomes true only here, so a close() before the thread reaches this
                 // line has no effect.
                 isRunning=true; 

                 // count down the time in steps of 100 milliseconds 
                 // 'cause with this also the event can be used to close 
                 // if waiting 'till pause is finished thread would sleep and would not react to the mouse response 
                 int sol = pause / 100; 
                 // pause is in milliseconds, counted in 100 ms ticks: 3500 gives 35; a pause below
                 // 100 closes at once.
                 while ( isRunning && sol > 0 ) { 
                    Thread.sleep(100); 
                    sol--; 
                 } 
                 isRunning = false; 
                 // Elapsed ticks divided by ten: closed with 23 of 35 ticks left gives 1.2
                 // seconds.
                 float sec = ( pause / 100 - sol ) / 10f; 
                 System.out.println( "Close Splashscreen after " + sec + " seconds!"); 
              } catch (Exception e) { 
                 System.err.println(getClass().getName()+" got exception: " + e.getLocalizedMessage()); 
              } finally { 
                 // Runs on timeout, on close and on exception alike.
                 setVisible(false); 
                 dispose(); 
              } 
           } 
        }; 
 
        this.setVisible(true);
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        splashThread = new SQSThread(SplashThreadRunnable, "SplashThread"); 
        splashThread.start(); 
        
    }
    
  
    
    /** External call to close the SplashScreen
     *  In case that the SplashScreen is running 
     */
    public static void close() { 
        try { 
           if ( isRunning ) { 
              System.out.println( "Close Splashscreen by program!"); 
              isRunning = false; 
           } 
        } catch(Exception e) { }         
     } 


  public void paint(Graphics g) {
    super.paint(g);
    g.drawImage(image, 0, 0, this);
  }
}
