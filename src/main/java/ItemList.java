/*
 * Lays out a fixed number of rows inside a clipped rectangle on the game canvas and paints them
 * with vertical scrolling. Each row can hold one image or animation strip, or a row of images,
 * with text lines above and below. setup must run first: it allocates the rows and resets the
 * geometry. setItemRow and setImageRow then fill slots, either at an explicit index or the next
 * free one, and grow contentHeight, which paint uses to decide when the scroll arrows show. clear
 * drops the rows, so setup is needed again before any other call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemList 
{
	GameScreen3 canvas;

	/**
	 * Allocated once per setup call; slots never filled keep their default values and are still
	 * visited by paint.
	 */
	private ItemRow[] rows;
	/**
	 * Index used when a setter is given slot -1; it only increases until setup resets it.
	 */
	private int nextSlot;
	int originX;
	int originY;
	int width;
	int height;
	int scrollY;
	/**
	 * Lowest row bottom seen so far plus half a small-font line; it only grows, and setup resets
	 * it.
	 */
	int contentHeight;

	public ItemList(GameScreen3 canvas) 
	{
		this.canvas = canvas;
	}

	public final void setup(int count, int x, int y, int w, int h) 
	{
		
		rows = new ItemRow[count];
		
		for (int i = 0; i < rows.length; i++) 
		{
			rows[i] = new ItemRow(this);
		}

		nextSlot = 0;
		originX = x;
		originY = y;
		width = w;
		height = h;
		scrollY = 0;
		contentHeight = 0;
	}

	public final void paint(Graphics g) 
	{
		// Full-screen clip so the scroll arrows, which sit in the margins outside the row
		// viewport, are not cut off.
		g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);

		// Blinking scroll indicators above and below the list
		if (scrollY >= 4 && (canvas.frameCounter & 7) > 3) 
		{
			// The shift binds after the subtraction, so (width - arrowWidth) >> 1 centres the
			// arrow. It shows on frames 4 to 7 of every 8 (a blink), and only once the list has
			// scrolled at least 4 px.
			canvas.drawText(g, "{", originX + (width - canvas.measureText("{", 0, true) >> 1), originY - 2, 0, 0, 0, 0);
		}

		// The down arrow shows while at least 4 px of content lie below the viewport; with
		// contentHeight 200 and height 120 it shows while scrollY <= 76.
		if (scrollY <= contentHeight - height - 4 && (canvas.frameCounter & 7) > 3) 
		{
			canvas.drawText(g, "}", originX + (width - canvas.measureText("}", 0, true) >> 1), originY + 2 + height - canvas.bigFontHeight, 0, 0, 0, 0);
		}

		for (int i = 0; i < rows.length; i++) 
		{
			// The clip is reset for every row because the animation-strip branch narrows it. The
			// viewport leaves one small-font line free at the top and bottom for the arrows.
			g.setClip(originX, originY + canvas.smallFontHeight, width, height - (canvas.smallFontHeight << 1));

			ItemRow row = rows[i];
			int rowX = row.owner.originX + row.offsetX;
			int rowTop = row.owner.originY + row.rowY;
			int clipTop = row.owner.originY;

			if (row.scrolled) 
			{
				rowTop -= row.owner.scrollY;
			}

			int rowBottom = rowTop + row.height;

			// Rows that do not overlap the list rectangle vertically are skipped entirely.
			if (rowTop < clipTop + row.owner.height && rowBottom > clipTop) 
			{
				int contentY = rowTop;

				if (row.topTexts != null) 
				{
					// Images start below the top text: n lines, n-1 quarter-line gaps, and a
					// half-line margin. With smallFontHeight 12 and 2 lines this gives 24 + 3 + 6
					// = 33.
					contentY += row.topTexts.length * row.owner.canvas.smallFontHeight + (row.topTexts.length - 1) * (row.owner.canvas.smallFontHeight >> 2) + (row.owner.canvas.smallFontHeight >> 1);
				}

				// Image alignment: 64 centers, 256 right-aligns
				if (row.image != null) 
				{	
					int alignOffsetX = 0;

					if (row.frameCount != 0) 
					{
						// The image is a horizontal strip of frameCount equal frames. With a 60 px
						// strip, 3 frames and frame 2, frameW is 20 and the image is drawn 40 px
						// to the left so only the third frame falls inside the clip.
						int frameW = row.image.getWidth() / row.frameCount;

						if ((row.alignFlags & 64) > 0) 
						{
							alignOffsetX = row.width - frameW >> 1;
						}

						// This check runs after the centring check, so if both 64 and 256 are set,
						// right alignment wins.
						if ((row.alignFlags & 256) > 0) 
						{
							alignOffsetX = row.width - frameW;
						}

						g.setClip(rowX + alignOffsetX, row.owner.originY + row.owner.canvas.smallFontHeight, frameW, row.owner.height - (row.owner.canvas.smallFontHeight << 1));
						g.drawImage(row.image, rowX + alignOffsetX - frameW * row.frame, contentY, Graphics.TOP | Graphics.LEFT);
						// Restores the list viewport clip after the one-frame clip.
						g.setClip(row.owner.originX, row.owner.originY + row.owner.canvas.smallFontHeight, row.owner.width, row.owner.height - (row.owner.canvas.smallFontHeight << 1));
					}
					else 
					{
						if ((row.alignFlags & 64) > 0) 
						{
							alignOffsetX = row.width - row.image.getWidth() >> 1;
						}

						if ((row.alignFlags & 256) > 0) 
						{
							alignOffsetX = row.width - row.image.getWidth();
						}

						g.drawImage(row.image, rowX + alignOffsetX, contentY, Graphics.TOP | Graphics.LEFT);
					}
				}
				else if (row.images != null) 
				{
					int alignOffsetX = 0;
					int totalWidth = 0;

					for (int k = 0; k < row.images.length; k++) 
					{
						totalWidth += row.images[k].getWidth();
					}

					// Adds a 2 px gap between neighbouring images, matching the step used when
					// drawing them below.
					totalWidth += (row.images.length - 1) << 1;

					if ((row.alignFlags & 64) > 0) 
					{
						alignOffsetX = row.width - totalWidth >> 1;
					}

					if ((row.alignFlags & 256) > 0) 
					{
						alignOffsetX = row.width - totalWidth;
					}

					int drawX = 0;

					for (int j = 0; j < row.images.length; j++) 
					{
						g.drawImage(row.images[j], rowX + alignOffsetX + drawX, contentY, Graphics.TOP | Graphics.LEFT);
						drawX += row.images[j].getWidth() + 2;
					}
				}

				// Text alignment: 1 centers, 4 right-aligns
				if (row.topTexts != null) 
				{
					int textLineY = 0;
					int textAlignX = 0;

					for (int i2 = 0; i2 < row.topTexts.length; i2++) 
					{
						// Each line steps down by one line height plus a quarter line. A line is
						// drawn only if it fits fully inside the viewport margins; partly visible
						// lines are skipped rather than clipped.
						textLineY = rowTop + i2 * row.owner.canvas.smallFontHeight + i2 * (row.owner.canvas.smallFontHeight >> 2);
						boolean visible = false;

						if (textLineY > clipTop + row.owner.canvas.smallFontHeight && textLineY + row.owner.canvas.smallFontHeight <= clipTop + row.owner.height - row.owner.canvas.smallFontHeight) 
						{
							visible = true;
						}

						textAlignX = 0;

						if ((row.alignFlags & 1) > 0) 
						{
							textAlignX = row.width - row.owner.canvas.measureText(row.topTexts[i2], 0, 24) >> 1;
						}

						// As with images, the right-align flag 4 overrides centring flag 1 when
						// both are set.
						if ((row.alignFlags & 4) > 0) 
						{
							textAlignX = row.width - row.owner.canvas.measureText(row.topTexts[i2], 0, 24);
						}

						if (visible) 
						{
							row.owner.canvas.drawText(g, row.topTexts[i2], rowX + textAlignX, textLineY, 0, 24, 0, 0);
						}
					}
				}

				if (row.bottomTexts != null) 
				{
					int textLineY = 0;
					int textAlignX = 0;
					// The start position is recomputed the same way as contentY, then moved below
					// the image by its height plus a half line. For a row of images, only the
					// first image's height counts.
					int contentY2 = rowTop;

					if (row.topTexts != null) 
					{
						contentY2 += row.topTexts.length * row.owner.canvas.smallFontHeight + (row.topTexts.length - 1) * (row.owner.canvas.smallFontHeight >> 2) + (row.owner.canvas.smallFontHeight >> 1);
					}

					if (row.image != null) 
					{
						contentY2 += row.image.getHeight() + (row.owner.canvas.smallFontHeight >> 1);
					}
					else if (row.images != null) 
					{
						contentY2 += row.images[0].getHeight() + (row.owner.canvas.smallFontHeight >> 1);
					}

					// When blinkBottom is set, the bottom text shows on frames 4 to 7 of every 8;
					// otherwise it always shows.
					if ((row.blinkBottom && (row.owner.canvas.frameCounter & 7) > 3) || !row.blinkBottom) 
					{
						for (int i3 = 0; i3 < row.bottomTexts.length; i3++) 
						{
							textLineY = contentY2 + i3 * row.owner.canvas.smallFontHeight + i3 * (row.owner.canvas.smallFontHeight >> 2);
							boolean visible2 = false;

							if (textLineY > clipTop + row.owner.canvas.smallFontHeight && textLineY + row.owner.canvas.smallFontHeight <= clipTop + row.owner.height - row.owner.canvas.smallFontHeight) 
							{
								visible2 = true;
							}

							textAlignX = 0;

							if ((row.alignFlags & 1) > 0) 
							{
								textAlignX = row.width - row.owner.canvas.measureText(row.bottomTexts[i3], 0, 22) >> 1;
							}

							if ((row.alignFlags & 4) > 0) 
							{
								textAlignX = row.width - row.owner.canvas.measureText(row.bottomTexts[i3], 0, 22);
							}

							if (visible2) 
							{
								row.owner.canvas.drawText(g, row.bottomTexts[i3], rowX + textAlignX, textLineY, 0, 22, 0, 0);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * After this, rows is null, so paint or the setters would throw a NullPointerException until
	 * setup runs again.
	 */
	public final void clear() 
	{
		for (int i = 0; i < rows.length; i++) 
		{
			rows[i] = null;
		}

		rows = null;
	}

	public final void setItemRow(int slot, int offsetX, int rowY, int width, int height, Image image, String[] bottomTexts, boolean blinkBottom, int alignFlags, boolean scrolled, String[] topTexts, int frame, int frameCount) 
	{
		int index = 0;

		// With slot -1 the counter advances even when it has passed the end. An out-of-range index
		// fills no row, but contentHeight is still extended below.
		if (slot == -1) 
		{
			index = nextSlot++;
		}
		else 
		{
			index = slot;
		}

		if (index >= 0 && index < rows.length) 
		{
			ItemRow row = rows[index];
			row.image = image;
			row.topTexts = topTexts;
			row.offsetX = offsetX;
			row.rowY = rowY;
			row.width = width;
			row.height = height;
			row.scrolled = true;
			row.alignFlags = alignFlags;
			row.blinkBottom = false;
			row.frame = frame;
			row.frameCount = frameCount;
			row.bottomTexts = bottomTexts;
		}

		if (rowY + height > contentHeight) 
		{
			// With rowY 100, height 40 and smallFontHeight 12, contentHeight becomes 146.
			contentHeight = rowY + height + (canvas.smallFontHeight >> 1);
		}
	}

	public final void setImageRow(int slot, int offsetX, int rowY, int width, int height, Image[] images, String[] bottomTexts, boolean blinkBottom, int alignFlags, boolean scrolled, String[] topTexts, boolean defaultRow) 
	{
		// Same slot rule as setItemRow: -1 takes and advances nextSlot.
		int index = slot == -1 ? nextSlot++ : slot;

		if (index >= 0 && index < rows.length) 
		{
			ItemRow row = rows[index];
			row.images = images;
			row.topTexts = topTexts;
			row.offsetX = offsetX;
			row.rowY = rowY;
			row.width = width;
			row.height = height;
			row.scrolled = true;
			row.alignFlags = alignFlags;
			row.blinkBottom = false;
			row.bottomTexts = bottomTexts;
		}

		if (rowY + height > contentHeight) 
		{
			contentHeight = rowY + height + (canvas.smallFontHeight >> 1);
		}
	}
}
