import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Mode 2, the maze chase: only its constructor and an empty field until its game is written.
public class GameScreen extends GameScreen2
{
	public GameScreen(GameScreen3 engine)
	{
		super(engine);
	}

	public void drawBackdrop(Graphics graphics, int y, int mode) {}
	public void setViewport(int x, int y, int width, int height) {}
	public void prepareStage(int stage) {}
	public void processInput() {}
	public void onStateChanged(int newState) {}
	public void drawBackground(Graphics graphics) {}
	public void drawForeground(Graphics graphics) {}
	public void onRelease() {}
	public int getModeId() { return 2; }
	public int getHealth() { return 0; }
	public int getScore() { return 0; }
	public void addScore(int score) {}
	public void setLevelCount(int count) {}
	public boolean canMove() { return false; }
	public int getLevel() { return 0; }
	public int getPendingDamage() { return 0; }
	public int getStreak() { return 0; }
	public Image getSelectedImage() { return null; }
	public int getSlotCount() { return 0; }
	public int getTextBaseIndex() { return 0; }
	public int getSecondTextBase() { return 0; }
	public int[] getCosts() { return new int[0]; }
	public boolean isUnlocked(int index) { return false; }
	public boolean isAvailable(int index) { return false; }
	public void onItemChosen(int index) {}
	public Image[] getItemImages() { return null; }
	public Image[] getSlotImages() { return null; }
}
