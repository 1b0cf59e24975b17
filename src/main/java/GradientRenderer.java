import javax.microedition.lcdui.Graphics;

public final class GradientRenderer
{
	// fills the box from colorFrom to colorTo, top to bottom when vertical, else left to right
	public static void fillGradient(Graphics g, int x, int y, int width, int height, int colorFrom, int colorTo, boolean vertical)
	{
		int steps=vertical ? height : width;
		for(int step=0; step<steps; step++)
		{
			int color=0;
			for(int shift=0; shift<24; shift+=8)
			{
				int from=(colorFrom>>shift)&0xff;
				int to=(colorTo>>shift)&0xff;
				// Each colour byte is interpolated and the top byte is dropped. The last strip
				// stops short of colorTo: 0 to 255 in 4 steps gives 0, 63, 127, 191.
				color|=(from+(to-from)*step/steps)<<shift;
			}
			g.setColor(color);
			if(vertical)
			{
				g.fillRect(x, y+step, width, 1);
			}
			else
			{
				g.fillRect(x+step, y, 1, height);
			}
		}
	}
}
