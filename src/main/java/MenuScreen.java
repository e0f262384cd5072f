/*
 * A state machine for the start-up sequence and main menu: update advances state and paint draws
 * what that state shows. States 0–6 load, show for 21 frames and drop two logo images in turn;
 * state 10 loads one asset per frame under a progress bar; 11–18 play the title animation; 22
 * moves the menu cursor and 23 acts on the chosen entry. The first entry frees the menu assets
 * (24) and hands the canvas to a GameScreen (25).
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen{
	
	public TileSheet titleSheet ;
	public TileSheet flashSheet ;
	public TileSheet selectSheet ;
	public TileSheet menuSheet ;

	public Image background ;
	public Image logoImage ;
	public Image gameLogo ;

	/**
	 * Ranges 0 to 4 and wraps at both ends.
	 */
	public int menuIndex = 0;
	
	public MenuScreen(GameCanvas canvas) {
		super(canvas);
		stepCount = 0;
	}
	
	public final void paint(Graphics g){
		switch(state){
		case 0:
		// States that only load or drop images draw a plain white screen.
		case 2:
		case 4:
			g.setColor(0xffffff);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			break;
		case 1:
			g.drawImage(logoImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 ,Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 3:
			break;
		case 5:
			g.drawImage(gameLogo, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 ,Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 6:
			break;
		case 10:
			g.setColor(0x000000);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(30, 130, 105);
			// update runs before each paint, so the fill is 13 px after the first load step and 91
			// px after the seventh, inside the 92 px outline.
			g.drawRect(81 - 1, 60 - 1, 16, 94 - 2);
			g.setColor(53, 213, 56);
			g.fillRect(81, 60, 16 - 2, stepCount * 13);
			break;
		case 11:
			g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
			break;
		case 12:
			g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
			flashSheet.drawTile(g, 0,  74, 0);
			break;
		case 13:
			g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
			flashSheet.drawTile(g, 1,  74, 0);
			break;
		case 14:
			g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
			flashSheet.drawTile(g, 2,  74, 0);
			break;
		case 15:
			g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
			// stepCount enters state 15 as 1, so over five frames the tile drops by 48 px each: y
			// 48, 96, 144, 192, 240.
			flashSheet.drawTile(g, 3,  74, 48 * stepCount);
			break;
		case 16:
			g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
			// States 16, 17 and 18 show title tiles 2, 1, 0 for one frame each; tile 0 then stays
			// in the menu.
			titleSheet.drawTile(g, 2, 23 * 2, 30);
			break;
			
		case 17:
			g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
			titleSheet.drawTile(g, 1, 23 * 2, 30);
			break;
			
		case 18:
			g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
			titleSheet.drawTile(g, 0, 23 * 2, 30);
			break;
			
		case 22:
			g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
			titleSheet.drawTile(g, 0, 23 * 2, 30);
			
			selectSheet.drawTile(g, 0, 11, 53);
			selectSheet.drawTile(g, 1, 11, 149);
			switch(menuIndex){
			case 0:
				menuSheet.drawTile(g, 0, 13, 73);
				break;
			case 1:
				menuSheet.drawTile(g, 1, 13, 73);
				break;
			// This entry's tile depends on whether music is on.
			case 2:
				if(GameCanvas.musicOn){
					menuSheet.drawTile(g, 3, 13, 73);
				}else{
					menuSheet.drawTile(g, 2, 13, 73);
				}
				break;
			case 3:
				menuSheet.drawTile(g, 4, 13, 73);
				break;
			case 4:
				menuSheet.drawTile(g, 5, 13, 73);
				break;
			}
			break;
		case 23:
			break;
		case 24:
			break;
			
		case 25:
			break;

		default:
		}
	}
	
	public final void update(){
		switch(state){
		case 0:
			try {					
				logoImage = Image.createImage("/monternet.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			nextState();
			break;
			
		case 1:
			// stepCount starts at 0 after nextState, so the logo stays for 21 updates before
			// moving on.
			if(stepCount < 20){
				stepCount ++;
			}else{
				nextState();
				stepCount = 0;
			}
			break;
			
		case 2:
			logoImage = null;
			nextState();
			break;
			
		case 3:
			if(stepCount < 20){
				stepCount ++;
			}else{
				nextState();
				stepCount = 0;
			}
			break;
			
		case 4:
			try {
				gameLogo = Image.createImage("/mgologo.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			nextState();
			break;
			
		case 5:
			if(stepCount < 20){
				stepCount ++;
			}else{
				nextState();
				stepCount = 0;
			}
			break;
			
		case 6:
			gameLogo = null;
			// Jumps past 7–9; stepCount is still 0 from state 5's nextState, so loading begins at
			// its first step.
			state = 10;
			break;
			
		case 10:
			// One asset per frame lets the progress bar repaint between loads.
			switch(stepCount){
			case 0:
				try {
					background = Image.createImage("/bg.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				titleSheet = new TileSheet("/title.png", 100, 78 * 2);
				break;
			case 2:
				flashSheet = new TileSheet("/flash.png", 39, 43);
				break;
			case 3:
				menuSheet = new TileSheet("/menu.png", 18, 72);
				break;
			case 4:
				selectSheet   = new TileSheet("/sel.png", 19, 14);
				break;
			case 5:
				canvas.loadMusic(new String[] {"/title.mid"});
				break;
			case 6:
				if(GameCanvas.musicOn){
					canvas.playTrack(0, true);
				}else{
					canvas.playTrack(-1, true);
				}
				break;
			case 7:
				// nextState zeroes stepCount, but the increment below still runs, so state 11
				// starts with stepCount 1, carried through to state 15.
				nextState();
				break;
			}
			stepCount ++;
			break;
			
		// the flash frames advance without resetting stepCount
		case 11:
			state++;
			break;
			
		case 12:
			state++;
			break;
			
		case 13:
			state++;
			break;
			
		case 14:
			state++;
			break;
			
		case 15:
			stepCount ++;
			// Leaves at stepCount 6, after paints with 1 through 5.
			if(stepCount > 5){				
				nextState();
				stepCount = 0;
			}
			break;
			
		case 16:
			nextState();
			break;
			
		case 17:
			nextState();
			break;
			
		case 18:
			state = 22;
			break;
			
		case 22:
			// keyCode holds a press for one update only, so each press moves the cursor by one
			// entry; going up from 0 wraps to 4.
			switch(canvas.keyCode){
			case Canvas.UP:
				menuIndex --;
				break;
			case Canvas.DOWN:
				menuIndex ++;
				break;
			case 1024: // left soft key
				nextState();
				break;
			}
			
			if(menuIndex < 0){
				menuIndex = 4;
			}
			if(menuIndex > 4){
				menuIndex = 0;
			}
			break;
			
		// Runs for one update after the left soft key; entries 1 to 3 go back to the menu through
		// setState.
		case 23:
			switch(menuIndex){
			case 0:
				nextState();
				break;
			case 1:
				canvas.showMessage("帮助信息", "游戏描述\n" +
						              "蔚蓝色的海底世界并不平静。野心勃勃的邪恶博士控制了一支强大的机械海洋军团，正威胁着世界的和平。来吧，驾驶你的潜艇，去击败你的敌人，去征服整片海洋。\n\n" +
						              "游戏使用规则\n" +
						              "在游戏中，小至一部普通的敌方潜艇，大到鲸鱼一般大小的巨型重舰，各种敌艇都会堵住主角的去路，对玩家发起挑战。玩家需灵巧的控制潜艇，尽量躲避敌人发射的子弹，选择最佳时机将敌艇击毁。同时还要注意各种升级道具。使用这些道具，玩家能拥有更强大的火力。\n\n" +
						              "操作方式\n游戏采用横版操作，导航键控制方向\n数字6键：向上移动\n数字4键：向下移动\n数字2键：向左移动\n数字8键：向右移动\n");
				// The form hides the canvas, whose hideNotify pauses the loop until the back
				// command shows it again.
				setState(22);
				break;
			case 2:
				GameCanvas.musicOn = !GameCanvas.musicOn;
				// Track 0 is title.mid, the only track loaded by the menu.
				canvas.playTrack(GameCanvas.musicOn ? 0 : -1, true);
				setState(22);
				break;
			case 3:
				setState(22);
				break;
			case 4:
				// The state stays 23; the loop ends after this update because stopped is now set.
				canvas.stop();
				canvas.releaseMusic();
				break;
			}
			break;
			
		case 24:
			titleSheet = null;
			background = null;
			menuSheet = null;
			flashSheet  = null;
			selectSheet = null;
			canvas.releaseMusic();
			nextState();
			// Clears the static flag that pauseApp sets.
			GameScreen.paused = false;
			break;
			
		case 25:
			// setScreen replaces this screen and clears pending input before the game's first
			// update.
			canvas.setScreen(new GameScreen(canvas));
			break;
		}
	}
}
