import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	static CMyCanvas gameCanvas = null;
	public static long getDisplay = 0x12345678;

	/**
	 * The game loop is ended and the sounds are stopped only if the canvas was created.
	 */
	protected final void destroyApp(boolean flag) {
		if(gameCanvas !=null) {
			gameCanvas.close = 0;
			gameCanvas.m_SM.stopAllSounds();        
		}
		notifyDestroyed();
	}

	 /**
	  * Close game - stop sounds and notify midlet   
	  */
	public void exit() {
		destroyApp(false);
		notifyDestroyed();
	}

	protected final void pauseApp() {
	}

	protected final void startApp() {       
		try{
			// The canvas and its thread are created only on the first start, so resuming does not
			// start a second game loop.
			if (gameCanvas == null) {
				gameCanvas = new CMyCanvas(this);           
				//set current
				Display.getDisplay(this).setCurrent(gameCanvas);
				//main run
				new Thread(gameCanvas).start();
			} 
		} 
		catch (Exception exception){
			destroyApp(false);
			notifyDestroyed();
		}
	}    
}
