/*
 * Cuts an image resource into equal tiles, row by row and left to right, so tile n comes from
 * column n % cols and row n / cols; drawTile draws one by index with its top-left at x, y. Integer
 * division drops partial tiles at the edges: a 100 px wide image with 39 px tiles yields 2
 * columns.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;


public final class TileSheet {

	public Image[] tiles;
	public int tileWidth;
	public int tileHeight;
	public int rows;
	public int cols;
	public int[] tileData;

	public TileSheet(String path, int tw, int th) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		tileWidth = tw;
		tileHeight = th;
		cols = image.getWidth() / tileWidth;
		rows = image.getHeight() / tileHeight;

		tiles = new Image[rows * cols];
		int n = 0;

		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				tiles[n++] = Image.createImage(image,
							x * tileWidth,
							y * tileHeight,
							tileWidth, 
							tileHeight, 
							Sprite.TRANS_NONE);
			}
		}
	}

	/**
	 * Same cutting, with the given Sprite transform applied to each tile.
	 */
	public TileSheet(String path, int tw, int th, int tran) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		tileWidth = tw;
		tileHeight = th;
		cols = image.getWidth() / tileWidth;
		rows = image.getHeight() / tileHeight;
		
		tiles = new Image[rows * cols];
		int n = 0;

		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				tiles[n++] = Image.createImage(image, x * tileWidth,
						y * tileHeight, tileWidth, tileHeight, tran);
			}
		}
	}

	public final void drawTile(Graphics g, int tileID ,int x,int y) {
		// Does nothing when no tiles were cut; an index past rows * cols throws.
		if(tiles == null){return;}
		
		g.drawImage(tiles[tileID], x, y, Graphics.LEFT | Graphics.TOP);
	}
	
}
