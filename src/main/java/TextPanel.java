/*
 * Wraps a string into lines through the canvas, then paints a window of visibleLines lines that
 * starts at scrollIndex. Each update call counts toward a step that moves the window down one line
 * every 26 calls, and back to the top once the last line shows. setText has to run before update
 * or paint means anything; until then lines is empty and nothing is drawn.
 */
import javax.microedition.lcdui.Graphics;

public final class TextPanel
{
	private GameScreen3 canvas;
	public String[] lines=new String[0];
	public int scrollIndex;
	public int baseY;
	public int lineHeight;
	private int x;
	private int width;
	private int scalePreset;
	private int gapExtra;
	private int alignMode;
	private int visibleLines;
	private int scrollTimer;

	public TextPanel(GameScreen3 canvas)
	{
		this.canvas=canvas;
	}

	// lays the text into the box; text taller than the box scrolls up a line at a time from firstLine
	public final void setText(String text, int x, int y, int width, int height, int scalePreset, int gapExtra, int alignMode, int firstLine)
	{
		this.x=x;
		this.width=width;
		this.scalePreset=scalePreset;
		this.gapExtra=gapExtra;
		this.alignMode=alignMode;
		lines=canvas.wrapText(text, width, scalePreset, gapExtra, width);
		int fontHeight=scalePreset<=8 ? canvas.bigFontHeight : canvas.smallFontHeight;
		// A quarter of the font height, rounded down, is added as line spacing: a 12-px font gives
		// 15-px lines.
		lineHeight=fontHeight+(fontHeight>>2);
		visibleLines=height/lineHeight;
		baseY=y;
		if(lines.length<visibleLines)
		{
			// Text shorter than the box is centred vertically: 3 lines of 15 px in a 100-px box
			// move down (100-45)/2=27 px.
			baseY+=(height-lines.length*lineHeight)>>1;
		}
		scrollIndex=firstLine;
		scrollTimer=0;
	}

	public final void update()
	{
		if(lines.length>visibleLines&&++scrollTimer>25)
		{
			scrollTimer=0;
			// With 7 lines and 5 visible, the first line goes 0, 1, 2 and then back to 0, so the
			// last window ends on the last line.
			scrollIndex=scrollIndex+visibleLines<lines.length ? scrollIndex+1 : 0;
		}
	}

	public final void paint(Graphics g)
	{
		for(int index=scrollIndex; index<lines.length&&index<scrollIndex+visibleLines; index++)
		{
			String line=lines[index];
			// The last argument is the width the line leaves unused, which drawText gets together
			// with the align mode.
			canvas.drawText(g, line, x, baseY+(index-scrollIndex)*lineHeight, gapExtra, scalePreset, alignMode, width-canvas.measureText(line, gapExtra, scalePreset));
		}
	}
}
