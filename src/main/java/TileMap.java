/*
 * Draws a grid of cells cut from one tile sheet. The constructor numbers the sheet's tiles from 1
 * in row order. setTile and getTile access the grid, where 0 means an empty cell. paint draws each
 * non-empty cell, offset by the Drawable position, and skips cells lying outside the area bounded
 * by maxX and maxY. setTile marks the map dirty, so the next paint recounts the cells to draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap extends Drawable {
	int tileHeight;

	int tileWidth;

	int rowCount;

	int columnCount;

	int[][] tiles;

	protected Image tileImage;

	int tileCount;

	int[] tileX, tileY;

	int[] spareIndices;

	int spareCount;

	boolean dirty = true;

	int visibleCount;

	int[] drawX = null;

	int[] drawY = null;

	int[] screenX = null;

	int[] screenY = null;

	int maxX;

	int maxY;

	/**
	 * The sheet's size must be a whole number of tiles each way. tileCount adds one for the empty
	 * index 0, so a 64 by 32 sheet of 16 by 16 tiles gives 4 * 2 + 1 = 9.
	 */
	public TileMap(int col, int row, Image tImage, int tWidth, int tHeight,
			int maxX, int maxY) {
		super(tWidth, tHeight);
		this.maxX = maxX;
		this.maxY = maxY;
		if ((tImage.getWidth() % tWidth) != 0
				|| (tImage.getHeight() % tHeight) != 0)
			throw new IllegalArgumentException();

		columnCount = col;
		rowCount = row;
		tiles = new int[row][col];

		initTiles(tImage, (tImage.getWidth() / tWidth)
				* (tImage.getHeight() / tHeight) + 1, tWidth, tHeight, true);

	}

	public void setTile(int col, int row, int tile) {
		if (col < 0 || col >= columnCount || row < 0 || row >= rowCount)
			throw new IndexOutOfBoundsException();
		// Positive tiles must be below tileCount, negative ones pass only when spareIndices is
		// set, and 0 clears the cell.
		if (tile > 0) {
			if (tile >= tileCount) {
				throw new IndexOutOfBoundsException();
			}
		} else if (tile < 0) {
			if (spareIndices == null || -tile >= spareCount)
				throw new IndexOutOfBoundsException();
		}
		tiles[row][col] = tile;
		dirty = true;
	}

	public int getTile(int col, int row) {
		if (col < 0 || col >= columnCount || row < 0 || row >= rowCount)
			throw new IndexOutOfBoundsException();

		return tiles[row][col];
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * width is the tile width given to Drawable, so this is the map width in pixels.
	 */
	public int getWidth() {
		return columnCount * width;
	}

	public int getHeight() {
		return rowCount * height;
	}

	public void paint(Graphics g) {
		drawTiles(g, false);
	}

	private void drawTiles(Graphics g, boolean isIso) {
		if (g == null)
			throw new NullPointerException();

		if (visible) {
			int n = 0;
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			int index;

			// The buffers are sized by the non-empty cell count, recounted only when dirty and
			// only ever grown, so cells must change through setTile.
			if (dirty) {
				n = 0;
				for (int i = 0; i < tiles.length; i++) {
					int length = tiles[i].length;
					for (int j = 0; j < length; j++) {
						if (tiles[i][j] != 0)
							n++;
					}
				}
				if (drawX == null || n > drawX.length) {
					drawX = new int[n];
					drawY = new int[n];
					screenX = new int[n];
					screenY = new int[n];
				}
				visibleCount = n;

				dirty = false;
			}
			int startX;
			int startY;
			if (isIso)
				startY = posY - tileHeight / 2;
			else
				startY = posY;
			n = 0;
			for (int i = 0; i < tiles.length; i++) {
				// Staggered rows shift even rows left by half a tile and step by half a tile
				// height; paint always draws a plain grid.
				if (isIso && 0 == i % 2)
					startX = posX - tileWidth / 2;
				else
					startX = posX;
				int length = tiles[i].length;
				for (int j = 0; j < length; j++) {
					index = tiles[i][j];
					if (index != 0) {
						drawX[n] = tileX[index];
						drawY[n] = tileY[index];
						screenX[n] = startX;
						screenY[n] = startY;
						n++;
					}
					startX += tileWidth;
				}
				if (isIso)
					startY += (tileHeight + 1) / 2;
				else
					startY += tileHeight;
			}
			for (int i = 0; i < visibleCount; i++) {
				if (screenX[i] < -tileWidth || screenX[i] > maxX
						|| screenY[i] < -tileHeight || screenY[i] > maxY)
					continue;
				// Clipping to one cell, inside the caller's clip, while drawing the whole sheet
				// offset by the cell's origin shows only that cell.
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				g.clipRect(screenX[i], screenY[i], tileWidth, tileHeight);
				g.drawImage(tileImage, screenX[i] - drawX[i], screenY[i]
						- drawY[i], Graphics.LEFT | Graphics.TOP);

			}

			// Restores the caller's clip, which each cell narrowed.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	private void initTiles(Image image, int numTiles, int tWidth, int tHeight,
			boolean preserve) {
		tileWidth = tWidth;
		tileHeight = tHeight;

		int iw = image.getWidth();
		int ih = image.getHeight();

		tileImage = image;

		tileCount = numTiles;
		tileX = new int[tileCount];
		tileY = new int[tileCount];

		if (!preserve) {
			for (int i = 0; i < tiles.length; i++) {
				int length = tiles[i].length;
				for (int j = 0; j < length; j++) {
					tiles[i][j] = 0;
				}
			}
			spareIndices = null;
		}

		// Index 0 stays unset because it means empty. Tiles run across each row, so in a 64-wide
		// sheet of 16 by 16 tiles, tile 5 starts at (0, 16).
		int nextIndex = 1;
		for (int y = 0; y < ih; y += tHeight) {
			for (int x = 0; x < iw; x += tWidth) {
				tileX[nextIndex] = x;
				tileY[nextIndex] = y;
				nextIndex++;
			}
		}
	}

}
