/*
 * Builds a 15 fps canvas showing the menu and starts its loop at construction; pausing flags
 * GameScreen and stops music without forgetting the track.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;


public class SUBMIDlet extends MIDlet {
	public GameCanvas canvas;
	
	public SUBMIDlet() {
		
		canvas = new GameCanvas(this, 15);

		canvas.setScreen(new MenuScreen(canvas));
		canvas.start();
	}

	public void startApp() { 
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() { 
		GameScreen.paused = true;
		canvas.playTrack(-1, false);
		notifyPaused();
	}

	public void destroyApp(boolean unconditional) {
	}
}
