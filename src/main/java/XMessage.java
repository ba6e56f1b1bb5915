/*
 * MIDlet entry point. The constructor runs the shared GameCanvas on its own thread and shows it,
 * startApp and pauseApp forward to showNotify and hideNotify, and destroyApp calls GameView.stop2.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class XMessage extends MIDlet
{
   

    public XMessage()
    {
        canvas= new GameCanvas(this);
        thread= new Thread(canvas);
        thread.start();
        Display.getDisplay(this).setCurrent(canvas);
    }
 
  
    public void startApp()
    {
       canvas.showNotify();
    }

    public void pauseApp()
    {
        canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional)
    {
        GameView.stop2();
    }
    
    

    public static GameCanvas canvas;
    public static Thread thread;
}
