/*
 * Runs a fixed-rate game loop on its own thread: each frame calls the current Screen's update,
 * then repaints through its paint and sleeps out the rest of frameDelay. Key events fill keyCode,
 * a press seen by one update, and heldKey, kept until release; screens read both in update. Hiding
 * the canvas pauses the loop and the music. MIDI players are loaded, switched and closed here,
 * with currentTrack naming the track to resume.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCanvas implements Runnable,CommandListener {
	
	public int frameCount;
	public boolean stopped;
	public boolean paused;
	
	public int keyCode;
	public int heldKey;
	
	public Screen screen;
	/**
	 * Milliseconds per frame, from integer division: 15 fps gives 66.
	 */
	public int frameDelay;

	public MIDlet midlet;
	
	public int softKeyLeft = -6;
	public int softKeyRight = -7;
	public int softKeyAlt = -7;
	
	public static int screenWidth = 176;
	public static int screenHeight = 208;
	public static boolean musicOn = true;
	
	public Command backCommand;
	
	public Player[] players;
	public int currentTrack = -1;
	
	public GameCanvas(MIDlet midlet, int fps) {
		this.frameDelay = 1000 / fps;
		this.midlet = midlet;
	}

	public final void paint(Graphics g) {
		if(null != screen){
			screen.paint(g);
		}		
	}
	
	public final void commandAction(Command c, Displayable d){
		if(c == backCommand) {
			// Returns from the form opened by showMessage; clearing backCommand means a later
			// command matches only if a new form is shown.
			Display.getDisplay(midlet).setCurrent(this);
			backCommand = null;
		} 
	}

	public final void run() {
		long tick;
		try {
			while (!stopped) {
				tick = System.currentTimeMillis();
				if (!paused) {
					int pressed = keyCode;
					frameCount++;
					if(null != screen){
						screen.update();
					}
					// Checked again because update may call stop(), as the menu's exit entry does;
					// that frame then skips repaint and sleep.
					if (stopped) {
						break;
					}
					
					// keyCode is cleared after update so each press is seen by exactly one update; a
					// press that came during update is kept for the next one.
					if (keyCode == pressed) {
						keyCode = 0;
					}
					repaint();
					serviceRepaints();

				}
				
				// tick now holds the elapsed time: a 20 ms frame at 66 ms sleeps 46, a slower
				// frame doesn't sleep. A paused loop still sleeps the full delay.
				if ((tick = System.currentTimeMillis() - tick) < frameDelay) {
					Thread.sleep(frameDelay - tick);
				}
			}
			// The loop ends only through stop(), which also ends the MIDlet.
			midlet.notifyDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void keyPressed(int code) {
		
		// Overwrites any press not yet consumed, so of two presses in one frame only the last is
		// seen.
		keyCode = mapKey(code);
		
		heldKey = keyCode;
	}
	
	public final void keyReleased(int key) {
		// Any release clears heldKey, even of a key other than the one held.
		heldKey = 0;
	}
	
	/**
	 * Zero stays zero; soft keys become 1024 or 1025, other keys become their game action, and
	 * keys with no game action pass through unchanged.
	 */
	private int mapKey(int c) {
		if (c == 0) {
			return 0;
		}
		
		int mogoCode = 0;
		
		// soft keys get codes of their own: 1024 left, 1025 right
		if (c == softKeyLeft) {
			mogoCode = 1024;
		} else if (c == softKeyRight || c == softKeyAlt) {
			mogoCode = 1025;
		}
		
		if(mogoCode != 0)return mogoCode;
		int mapCode = this.getGameAction(c);
		return (mapCode == 0) ? c : mapCode;
	}
	
	
	/**
	 * Input is cleared so the press that opened the message doesn't act again when the canvas
	 * returns through commandAction.
	 */
	public final void showMessage(String title, String body) {
		keyCode = 0;
		heldKey = 0;
		
		Form form = new Form(title, new Item[] { new StringItem("", body) });
		Command cmd = new Command("返回", Command.EXIT, 1);
		form.addCommand(cmd);
		form.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(form);
		backCommand = cmd;
	}
	
	public final void start() {
		new Thread(this).start();
	}
	
	public final void hideNotify() {
		setPaused(true);
	}
	
	public final void showNotify() {
		setPaused(false);
	}
	
	/**
	 * Repeated calls with the same value do nothing. playTrack(-1) stops and rewinds without
	 * changing currentTrack, so resuming restarts that track looped from the start.
	 */
	private void setPaused(boolean on) {
		if (on == paused) {
			return;
		}
		
		paused = on;
		
		playTrack(on ? -1 : currentTrack, !on);
		
		if(null != screen) {
			screen.onFocusChanged();
		}
	}
	
	public final void setScreen(Screen s) {
		screen = s;
		heldKey = 0;
		keyCode = 0;
	}
	
	public final void stop() {
		stopped = true;
	}
	
	/**
	 * A file that fails to load is printed and leaves a null slot.
	 */
	public final void loadMusic(String[] soundFiles) {
		releaseMusic();

		players = new Player[soundFiles.length];
		
		for (int i = 0; i < players.length; i++) {
			try {
				InputStream is = this.getClass().getResourceAsStream(soundFiles[i]);
				
				players[i] = Manager.createPlayer(is, "audio/midi");
				
				players[i].realize();
				
				players[i].prefetch();
				
				VolumeControl vc = (VolumeControl) players[i].getControl("VolumeControl");
				if(vc != null) {
					vc.setLevel(90);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		currentTrack = -1;
	}
	
	/**
	 * Stops and rewinds the current track, then starts t if it is zero or more, looping without
	 * end when loop is true.
	 */
	public final void playTrack(int t, boolean loop) {
		try {
			if(currentTrack >= 0 && players[currentTrack] != null) {
				players[currentTrack].stop();
				players[currentTrack].setMediaTime(0L);
			}
			
			if(t >= 0) {
				currentTrack = t;
				players[currentTrack].setLoopCount((loop) ? -1 : 1);
				players[currentTrack].start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Returns at once when nothing is loaded, so repeated calls have no effect.
	 */
	public final void releaseMusic() {
		
		if(players == null) {
			return;
		}

		for(int i = 0 ; i < players.length; i++) {
			if(players[i] != null) {
				players[i].close();
			}
			players[i] = null;
		}
		players = null;
		currentTrack = -1;
	}
}
