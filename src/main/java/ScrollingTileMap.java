/*
 * Builds a tile map from a resource and keeps an off-screen image one tile larger than the view,
 * used as a ring buffer of 8x8 tiles. The constructor reads the header and packed tile grid, then
 * redrawAll fills the buffer. scrollHorizontal and scrollVertical move scrollX/scrollY and redraw
 * only the column or row of tiles that enters, placing it at ringX/ringY. setTile changes one grid
 * entry and repaints it if it lies inside the buffer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingTileMap
{
	public ScrollingTileMap( GameScreen3 canvas, String name, int viewWidth, int viewHeight, Image imageTileset )
	{
		this.canvas = canvas;
		tileset = imageTileset;
		anchor = Graphics.TOP | Graphics.LEFT;
		ResourceReader resource = this.canvas.openResource(name);
		mapWidth = resource.readShort();
		mapHeight = resource.readShort();
		tilesetColumns = resource.readShort();
		tilesetRows = resource.readShort();
		if( resource.readUnsignedByte() == 1 )
		{
			tileAttributes = new byte[mapWidth * mapHeight];
		}
		// Tiles are 8 pixels square, so tile counts shift left by 3 to give pixels.
		mapPixelWidth = mapWidth << 3;
		mapPixelHeight = mapHeight << 3;
		tilesetWidth = tilesetColumns << 3;

		// buffer covers the view rounded up to whole tiles plus one extra tile
		bufferCols = viewWidth >> 3;
		// Example: a view 180 wide gives 22 columns (176 px), rounded up to 23 (184) and then one
		// spare tile added, 24 columns (192 px); a view 176 wide gives 23 columns.
		bufferWidth = bufferCols << 3;
		if( bufferWidth < viewWidth )
		{
			bufferWidth += 8;
			++bufferCols;
		}
		bufferWidth += 8;
		++bufferCols;

		bufferRows = viewHeight >> 3;
		bufferHeight = bufferRows << 3;
		if( bufferHeight < viewHeight )
		{
			bufferHeight += 8;
			++bufferRows;
		}
		bufferHeight += 8;
		++bufferRows;

		buffer = this.canvas.createBuffer(bufferWidth, bufferHeight, name);
		bufferGraphics = buffer.getGraphics();

		tileIndices = new short[ mapWidth * mapHeight ];
		{
			// Each grid entry keeps its 14-bit tileset index with the row counted from the bottom:
			// with 16 columns and 8 rows, index 35 is row 8 - 2 - 1 = 5, column 3, stored as (5 <<
			// 8) | 3.
			for( int mapTile=0; mapTile < mapWidth * mapHeight; ++mapTile )
			{
				int encoded;
				int tileIndex;
				// low byte: tileset column, high byte: tileset row
				tileIndices[ mapTile ] = (short)( ( tilesetRows - ( tileIndex = ( encoded = resource.readShort() & 0xffff ) & 0x3fff ) / tilesetColumns - 1 ) << 8 | tileIndex % tilesetColumns );

				// Bit 15 flags three extra bytes that are read and discarded so the next entry
				// stays aligned.
				if((encoded & 0x8000) != 0)
				{
					resource.readUnsignedByte();
					resource.readShort();
				}

				if( tileAttributes != null )
				{
					tileAttributes[mapTile] = (byte)resource.readUnsignedByte();
				}
			}
		}
		// scrollX and scrollY are still 0 here, so the buffer starts at the map's top-left corner.
		redrawAll();
	}

	/**
	 * Refills the whole buffer from the current scroll tile and puts the ring origin back at 0,0.
	 */
	private void redrawAll()
	{
		int index;
		ringX = ringY = 0;
		index = ( scrollX >> 3 ) + ( scrollY >> 3 ) * mapWidth;
		bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
		for( int y = 0; y < bufferHeight; y += 8 )
		{
			for( int x = 0; x < bufferWidth; x += 8 )
			{
				int tileIndex;
				bufferGraphics.setClip(x, y, 8, 8);
				// Clipping to one 8x8 cell and offsetting the tileset image leaves only the wanted
				// tile visible; the row term (tileIndex >> 5) & 0x7f8 equals row * 8, e.g. row 5:
				// 1280 >> 5 = 40.
				bufferGraphics.drawImage(tileset, x - ((( tileIndex = tileIndices[ index++ ] ) & 0xff ) << 3), y - ( ( tileIndex >> 5 ) & 0x7f8 ), anchor);
			}
			// Skips the map columns to the right of the buffer to reach the start of the next map
			// row.
			index += mapWidth - bufferCols;
		}
	}

	/**
	 * The index is stored unchanged, so it must already be in the packed row << 8 | column form.
	 */
	public final void setTile(int x, int y, int index)
	{
		int mapIndex,
			mapX,
			mapY,
			screenX,
			screenY,
			tileIndex;

		this.tileIndices[ mapIndex=x + y * mapWidth ] = (short)index;

		mapX = x << 3;
		mapY = y << 3;
		// Masking with 0xfffffff8 snaps the scroll to its tile boundary, matching where redrawAll
		// and the scroll methods place tiles.
		screenX = mapX - ( scrollX & 0xfffffff8 );
		screenY = mapY - ( scrollY & 0xfffffff8 );
		if( screenX >= 0 && screenY >= 0 && screenX < bufferWidth && screenY < bufferHeight )
		{
			// Adding the ring origin and wrapping once maps the position to its cell in the ring
			// buffer.
			mapX = screenX + ringX;
			mapY = screenY + ringY;
			if( mapX < 0 )
			{
				mapX += bufferWidth;
			}
			if( mapY < 0 )
			{
				mapY += bufferHeight;
			}
			if( mapX >= bufferWidth )
			{
				mapX -= bufferWidth;
			}
			if( mapY >= bufferHeight )
			{
				mapY -= bufferHeight;
			}
			tileIndex = this.tileIndices[ mapIndex ];
			bufferGraphics.setClip(mapX, mapY, 8, 8);
			bufferGraphics.drawImage(tileset, mapX - (( tileIndex & 0xff ) << 3), mapY - ( ( tileIndex >> 5 ) & 0x7f8 ), anchor);
		}
	}

	/**
	 * Moves at most 8 pixels per step so at most one tile column is crossed each time. Returns the
	 * pixels clipped at a map edge, negative on the left and positive on the right, or 0.
	 */
	public final int scrollHorizontal( int dx )
	{
		int excess, x, tileIndex, index, oldTileX;
		excess = 0;

		if( dx < 0 )
		{
			dx = -dx;
			while( dx > 0 )
			{
				oldTileX = scrollX >> 3;
				// Example: dx = -20 moves left 8, 8, then 4.
				if( dx > 8 )
				{
					dx -= 8;
					scrollX -= 8;
				}
				else
				{
					scrollX -= dx;
					dx = 0;
				}
				if( scrollX < 0 )
				{
					excess = scrollX;
					scrollX = 0;
				}
				// Scrolling left pulls the ring origin back one tile and draws the new leftmost
				// column in that cell.
				if( oldTileX != ( scrollX >> 3 ) )
				{
					ringX -= 8;
					if( ringX < 0 )
					{
						ringX= bufferWidth - 8;
					}
					index = ( scrollX >> 3 ) + ( scrollY >> 3 ) * mapWidth;
					for( int y = 0; y < bufferHeight; y += 8 )
					{
						tileIndex = tileIndices[ index ];
						if( ( x = y + ringY ) >= bufferHeight )
						{
							x -= bufferHeight;
						}
						bufferGraphics.setClip(ringX, x, 8, 8);
						bufferGraphics.drawImage(tileset, ringX - (( tileIndex & 0xff ) << 3), x - ( ( tileIndex >> 5 ) & 0x7f8 ), anchor);
						index += mapWidth;
					}
				}
			}
		}
		else
		{
			while( dx > 0 )
			{
				oldTileX = scrollX >> 3;
				if( dx > 8 )
				{
					dx -= 8;
					scrollX += 8;
				}
				else
				{
					scrollX += dx;
					dx = 0;
				}
				// Right limit is mapPixelWidth - bufferWidth + 7: with a 40-tile map (320 px) and
				// a 192 px buffer, the limit is 135, and (135 + 184) >> 3 = 39, the last map
				// column.
				if( ( x = scrollX - ( mapPixelWidth - bufferWidth + 7 ) ) > 0 )
				{
					scrollX = mapPixelWidth - bufferWidth + 7;
					excess = x;
				}
				if( oldTileX != ( scrollX >> 3 ) )
				{
					// The column entering on the right is drawn at ringX, the cell that held the
					// column just scrolled off the left, and ringX then advances.
					index = ( ( scrollX + bufferWidth - 8 ) >> 3 ) + ( scrollY >> 3 ) * mapWidth;
					for( int y = 0; y < bufferHeight; y += 8 )
					{
						tileIndex = tileIndices[ index ];
						if( ( x = y + ringY ) >= bufferHeight )
						{
							x -= bufferHeight;
						}
						bufferGraphics.setClip(ringX, x, 8, 8);
						bufferGraphics.drawImage(tileset, ringX - (( tileIndex & 0xff ) << 3), x - ( ( tileIndex >> 5 ) & 0x7f8 ), anchor);
						index += mapWidth;
					}
					ringX += 8;
					if( ringX >= bufferWidth )
					{
						ringX = 0;
					}
				}
			}
		}
		return excess;
	}

	/**
	 * Same scheme as scrollHorizontal applied to rows, using ringY and mapPixelHeight.
	 */
	public final int scrollVertical( int dy )
	{
		int excess, y, tileIndex, index, oldTileY;
		excess = 0;
		if( dy < 0 )
		{
			dy = -dy;
			while( dy > 0 )
			{
				oldTileY = scrollY >> 3;
				if( dy > 8 )
				{
					dy -= 8;
					scrollY -= 8;
				}
				else
				{
					scrollY -= dy;
					dy = 0;
				}
				if( scrollY < 0 )
				{
					excess = scrollY;
					scrollY = 0;
				}
				if( oldTileY != ( scrollY >> 3 ) )
				{
					ringY -= 8;
					if( ringY < 0 )
					{
						ringY = bufferHeight - 8;
					}
					index = ( scrollX >> 3 ) + ( scrollY >> 3 ) * mapWidth;
					for( int x = 0; x < bufferWidth; x += 8 )
					{
						tileIndex = tileIndices[ index++ ];
						if( ( y = x + ringX ) >= bufferWidth )
						{
							y -= bufferWidth;
						}
						bufferGraphics.setClip(y, ringY, 8, 8);
						bufferGraphics.drawImage(tileset, y - (( tileIndex & 0xff ) << 3), ringY - ( ( tileIndex >> 5 ) & 0x7f8 ), anchor);
					}
				}
			}
		}
		else
		{
			while( dy > 0 )
			{
				oldTileY = scrollY >> 3;
				if( dy > 8 )
				{
					dy -= 8;
					scrollY += 8;
				}
				else
				{
					scrollY += dy;
					dy = 0;
				}
				// The bottom limit keeps the row at scrollY + bufferHeight - 8 inside the map.
				if( ( y = scrollY - ( mapPixelHeight - bufferHeight + 7 ) ) > 0 )
				{
					scrollY = mapPixelHeight - bufferHeight + 7;
					excess = y;
				}
				if( oldTileY != ( scrollY >> 3 ) )
				{
					index = ( scrollX >> 3 ) + ( ( scrollY + bufferHeight - 8 ) >> 3 ) * mapWidth;
					for( int x = 0; x < bufferWidth; x += 8 )
					{
						tileIndex = tileIndices[ index++ ];
						if( ( y = x + ringX ) >= bufferWidth )
						{
							y -= bufferWidth;
						}
						bufferGraphics.setClip(y, ringY, 8, 8);
						bufferGraphics.drawImage(tileset, y - (( tileIndex & 0xff ) << 3), ringY - ( ( tileIndex >> 5 ) & 0x7f8 ), anchor);
					}
					ringY += 8;
					if( ringY >= bufferHeight )
					{
						ringY = 0;
					}
				}
			}
		}
		return excess;
	}

	byte[]			tileAttributes;

	int				anchor;

	Image			buffer;

	private Graphics bufferGraphics;

	int				bufferHeight,
					bufferWidth;

	private int		bufferCols,
					bufferRows;

	private GameScreen3	canvas;

	private int		tilesetWidth,
					mapPixelHeight,
					mapPixelWidth,
					tilesetColumns,
					tilesetRows;

	public int		mapHeight,
					mapWidth,
					scrollX,
					scrollY;

	private Image	tileset;

	/**
	 * Packed tileset positions, row in the high byte and column in the low byte, one per map tile
	 * in row-major order.
	 */
	short[]			tileIndices;

	/**
	 * Pixel position in the buffer where the tile at the scroll origin is drawn; always a multiple
	 * of 8 and below the buffer size.
	 */
	int				ringX,
					ringY;
}
