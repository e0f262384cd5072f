/*
 * Loads a grid of tile ids and draws its visible part over a background image, offset by a pixel
 * scroll position. scrollTo sets scrollPos and snaps tileOrigin to the tile edge at or before it;
 * draw uses tileOrigin for the first cell and scrollPos for the sub-tile offset. tileAt and
 * setTile map screen pixels to a cell. The view starts at the right end of the map.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class TileMap {

	/**
	 * Indexed [column][row].
	 */
	public byte[][] tiles;
	/**
	 * Index 0 is x, index 1 is y, here and in the other pairs.
	 */
	public int[] mapSize = new int[2];
	public int[] tileOrigin = new int[2];
	public TileSheet sheet;
	public int[] viewSize = new int[2];
	public int[] scrollPos = new int[2];
	public int[] mapPixels = new int[2];
	public Image background;
	public int frame;
	
	public GameScreen screen;
	
	public TileMap(String mapPath,String tilePath ,String backgroundPath,GameScreen screen) {
		sheet = new TileSheet(tilePath, 16, 16);
		viewSize[0] = GameCanvas.screenWidth;
		viewSize[1] = GameCanvas.screenHeight;

		try {
			background = Image.createImage(backgroundPath);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		loadMap(mapPath);
		mapPixels[0] = mapSize[0] * sheet.tileWidth;
		mapPixels[1] = mapSize[1] * sheet.tileHeight;
		// For 100 columns of 16 px: 1600 - 176 - 2 = 1422; draw then starts at column 88, shifted
		// left by 14 px.
		scrollPos[0] = mapPixels[0] - viewSize[0] - 2;
		tileOrigin[0] = mapPixels[0] - viewSize[0] - 2;
		
		this.screen = screen;
	}

	private void loadMap(String mapPath) {

		DataInputStream in = null;
		try {
			InputStream is = getClass().getResourceAsStream(mapPath);
			in = new DataInputStream(is);

			// Row count comes first, then column count, each a signed byte, then cells column by
			// column from the last column back to the first.
			mapSize[1] = in.readByte();
			mapSize[0] = in.readByte();

			tiles = new byte[mapSize[0]][mapSize[1]];

			for (int i = tiles.length - 1; i >= 0; i--) {
				for (int j = 0; j < mapSize[1]; j++) {

					tiles[i][j] = in.readByte();

				}

			}

			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void dispose() {
		tiles = null;
		mapSize = null;
		tileOrigin = null;
		sheet = null;
		viewSize = null;
		scrollPos = null;
		mapPixels = null;
		background = null;
	}

	public final void draw(Graphics g) {
		frame ++;
		
		g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);

		int toX = tileOrigin[0] / sheet.tileWidth;
		int toY = tileOrigin[1] / sheet.tileHeight;

		int xs = scrollPos[0] % sheet.tileWidth;
		int ys = (scrollPos[1] % sheet.tileHeight);

		// One extra column and row cover partly visible tiles: 176/16 + 1 = 12 columns, 208/16 + 1
		// = 14 rows.
		for(int x = 0 ; x < viewSize[0] / sheet.tileWidth + 1 ; x++) {
			for(int y = 0 ; y < viewSize[1] / sheet.tileHeight + 1 ; y++) {
				// Cells off the map read as -1 and draw nothing.
				byte tile = ((toX + x) < 0)
						|| ((toY + y) < 0)
						|| (x + toX >= mapSize[0])
						|| (y + toY >= mapSize[1])
						? -1
						: tiles[x + toX][y + toY];
				// Ids 2 to 18 draw sheet tile id - 1; 0 and 1 draw nothing, and any id of 19 or
				// more is rewritten to 1 when first in view.
				if(tile > 1 && tile < 19){
					sheet.drawTile(g, tile - 1, x * sheet.tileWidth - xs, y * sheet.tileHeight-ys);	
				}
				else if(tile >= 19){
					tiles[x+toX][y+toY] = 1;
				}

				// Adds an effect every tenth draw, 16 px right of the tile.
				if(tile == 15){
					if(frame % 10 == 0)screen.addEffect(4, x * sheet.tileWidth - xs + 16,y * sheet.tileHeight - ys);				
				}
			}
		}
	}

	/**
	 * tileOrigin is scrollPos snapped to a tile edge. Division truncates toward zero, so negatives
	 * that fall inside a tile step back one tile: -5 gives tile -1, origin -16, and -16 stays -16.
	 */
	public final void scrollTo(int[] pos) {

		if ((scrollPos[0] != pos[0] || scrollPos[1] != pos[1])) {
			
			scrollPos[0] = pos[0];
			scrollPos[1] = pos[1];

			int toX = scrollPos[0] / sheet.tileWidth; 

			if (scrollPos[0] < 0 && scrollPos[0] % sheet.tileWidth != 0) {
				toX--;
			}

			int toY = scrollPos[1] / sheet.tileHeight; 
			if (scrollPos[1] < 0 && scrollPos[1] % sheet.tileHeight != 0) {
				toY--;
			}
			
			tileOrigin[0] = toX * sheet.tileWidth;
			tileOrigin[1] = toY * sheet.tileHeight;
		}
	}

	/**
	 * x and y are screen pixels; adding scrollPos makes them map pixels before dividing into a
	 * cell.
	 */
	public final int tileAt(int x,int y) {
		return tiles[(x + scrollPos[0]) / sheet.tileWidth]
		             [(y + scrollPos[1]) / sheet.tileHeight]; 
	}

	/**
	 * Sets the cell to 1, an id draw leaves empty.
	 */
	public final void setTile(int x, int y) {
		tiles[(x + scrollPos[0]) / sheet.tileWidth]
		    [(y + scrollPos[1]) / sheet.tileHeight] = 1;
	}
	
}
