/*
 * Base for screens run by GameCanvas: subclasses override update and paint, branching on state;
 * nextState and setState change it and zero both counters.
 */
import javax.microedition.lcdui.Graphics;

public class Screen {
	public int state = 0;
	public int subTick = 0;
	public int stepCount = 0;
	public GameCanvas canvas = null;
	
	public Screen(GameCanvas canvas){
		this.canvas = canvas;
	}
	public void paint(Graphics g){
		
	}
	public void onFocusChanged(){
		
	}
	public void update(){
	}
	public final void nextState(){
		state++;
		subTick = 0;
		stepCount = 0;
	}
	public final void setState(int state ){
		this.state = state;
		subTick = 0;
		stepCount = 0;
	}

}
