/*
 * MIDlet entry point that, on first start, creates the Game canvas, makes it current and runs it
 * on its own thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class XConnection
  extends MIDlet
{
  public static XConnection instance;
  
  private boolean firstStart = true;
  
  private Game canvas;
  
  public XConnection()
  {
    instance = this;
  }
  
  public void startApp()
  {
    // startApp also runs again when the app resumes after a pause, so this flag stops a second
    // canvas and thread from being created.
    if (this.firstStart)
    {
      this.canvas = new Game();
      Display.getDisplay(this).setCurrent(this.canvas);
      new Thread(this.canvas).start();
      this.firstStart = false;
    }
  }
  
  public void destroyApp(boolean unconditional)
  {
  	Display.getDisplay(this).setCurrent(null);
    notifyDestroyed();
  }
  
  public void pauseApp() {}
}
