import javax.microedition.lcdui.Image;

// one row of an ItemList: a picture (or a row of pictures, or one frame of a strip) between texts
public final class ItemRow
{
	/**
	 * The list this row belongs to, set once by the constructor.
	 */
	ItemList owner;
	int offsetX;
	int rowY;
	int width;
	int height;
	boolean scrolled;
	Image image;
	Image[] images;
	String[] topTexts;
	String[] bottomTexts;
	int alignFlags;
	boolean blinkBottom;
	int frame;
	int frameCount;

	public ItemRow(ItemList owner)
	{
		this.owner=owner;
	}
}
