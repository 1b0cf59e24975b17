/*
 * Runs the front end of a J2ME game as an integer state machine on top of GameBase. setState
 * builds each screen when its state is entered, tick reads the key flags once per frame and picks
 * the next state, and paint draws whatever the current state shows. The class also owns
 * bitmap-font text (drawing, measuring, clipping and word wrap), one shared scrolling menu list
 * (setupItems, handleNavigation, drawItems), music and sound effects, and the language and audio
 * settings. Play itself goes to a GameScreen2 created when a mode is picked: state 34 loads it
 * stage by stage, and state 32 updates and paints it until it reports a finished status. Most
 * transitions set stateChangePending first, so that setState shows the short state 5 interlude
 * before the target screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Menu and shell controller; the fields below are shared between setState (which builds screens),
 * tick (which reacts to keys) and paint (which draws), so a value set in one is read by the
 * others.
 */
public final class GameScreen3 extends GameBase
{
	/**
	 * True when the player has enabled audio; both music and effects also depend on audioMode.
	 */
	private boolean audioOn;
	/**
	 * Audio kind: 1 plays looping music through playTrack, 2 plays short effects through
	 * playSound; each method checks for its own value.
	 */
	private int audioMode;
	/**
	 * Reset to zero on every setState.
	 */
	private int stateTimer;
	/**
	 * Index into tracks of the music now playing, or -1 when nothing plays; playTrack uses it to
	 * skip restarting the same track.
	 */
	private int activeTrackIndex;
	/**
	 * Five music players loaded during startup; index 0 is the menu track and 1 + selectedMode is
	 * the track for a play mode.
	 */
	private MidiPlayer[] tracks;
	/**
	 * Play mode chosen on the mode screen (0, 1 or 2); it picks the music track, the game layer
	 * class and the help entries shown from the pause menu.
	 */
	private int selectedMode=0;
	/**
	 * Number of play modes, set to 3 by reset; it sizes the score tables and the banner layout of
	 * the mode screen.
	 */
	private int modeCount=0;
	/**
	 * Active play layer, created when a mode is chosen and released and nulled when play ends or
	 * the main or mode menu opens.
	 */
	private GameScreen2 gameLayer;
	
	/**
	 * Effect players addressed by number in playSound; ids 0, 1 and 2 are the menu select, accept
	 * and back sounds used by this class.
	 */
	private SoundPlayer wavSelect;
	private SoundPlayer wavAccept;
	private SoundPlayer wavBack;
	private SoundPlayer wavJump;
	private SoundPlayer wavNoJump;
	private SoundPlayer wavAlarm;
	private SoundPlayer wavPlayerLost;
	private SoundPlayer wavLl;
	private SoundPlayer wavPb;
	private SoundPlayer wavPge;
	private SoundPlayer wavPowerVb;
	private SoundPlayer wavPowerGp;
	private SoundPlayer wavPowerLoop;
	private SoundPlayer wavFireJump;
	private SoundPlayer wavBhp1;
	private SoundPlayer wavBhp2;
	private SoundPlayer wavBhdb;
	private SoundPlayer wavBhch;
	private SoundPlayer wavBhub;
	private SoundPlayer wavBhsb;
	private SoundPlayer wavBhbb;
	/**
	 * Id of the effect last started, or -1; playSound stops that effect before it starts another.
	 */
	private int currentSoundId;

	/**
	 * Target state kept while the state 5 interlude is on screen.
	 */
	private int pendingState;
	/**
	 * When set, the next setState or showDialog shows the state 5 interlude first and then moves
	 * to the real target.
	 */
	private boolean stateChangePending;

	private Image smallFont1;
	private Image smallFont2;
	/**
	 * Pixel advance for each of 256 character codes; codes that the font file does not list keep 0
	 * and take no width.
	 */
	private byte[] smallFontAdvance;
	/**
	 * X of each glyph's column inside the font sheet.
	 */
	private short[] smallFontLeft;
	private byte smallFontCellWidth;
	private short[] bigFontLeft;
	private byte bigFontCellWidth;
	private byte smallSpaceAdvance;
	/**
	 * Y of each glyph inside the font sheet; the space entry is set far beyond the sheet so that
	 * nothing visible is drawn for it.
	 */
	private short[] smallFontTop;
	public byte smallFontHeight;
	private Image bigFont1;
	private Image bigFont2;
	private byte[] bigFontAdvance;
	private short[] bigFontTop;
	private byte bigSpaceAdvance;
	public byte bigFontHeight;
	/**
	 * The 199 strings of the current language, read by getLabel.
	 */
	private String[] labels;
	/**
	 * Language names read before any language is chosen; the language menu reads every fourth
	 * entry.
	 */
	private String[] introLabels;

	/**
	 * Language kept in the settings, or -1 while none has been chosen yet; the language screen
	 * allows going back only when it is not -1.
	 */
	private int savedLanguage;
	/**
	 * Index into languageCodes and into the text packs that loadLabels opens.
	 */
	private int languageIndex;
	private ResourceReader textPack;
	/**
	 * Scale preset codes, not pixel sizes; drawText maps 8 to the second big sheet and 6 to the
	 * first big sheet.
	 */
	private byte fontSizeLarge=8;
	private byte fontSizeSmall=6;

	/**
	 * Set by showDialog: when true the chosen answer goes straight through setState, when false a
	 * state 13 answer reopens the pause menu without setState.
	 */
	private boolean returnToMenu;
	private Image menuGlow;
	private Image borderDecor1;
	private Image borderDecor2;
	private Image borderRail1;
	private Image borderRail2;
	private Image buttonImage;
	private Image menuSide;
	private Image cloudImage;
	private Image menuSideBottom;
	private Image[] banners;
	private Image logoImage;
	private Image menuBackground;
	private Image menuBgLeft;
	private Image menuBgRight;
	private Image[] creditImages;
	private Image lowerIcon;
	private Image[] spriteImages;
	private Image bobImage;

	/**
	 * Two drifting clouds, each x in 8.8 fixed point (pixels times 256) and y in plain pixels.
	 */
	private int[][] cloudPositions;
	/**
	 * Counts frames since the last setState; blinking effects and timeouts test it.
	 */
	public int frameCounter;
	/**
	 * Progress of the incremental loaders in states 1 and 34; each value loads one group of
	 * resources.
	 */
	private int loadStep;
	public int bottomBarHeight;
	private int titleY;
	private int sideMargin;
	public int margin;
	private String[] bodyLines;
	/**
	 * Maps each row of the current list to a state or action id; 16 entries, filled afresh by
	 * whichever screen builds a list.
	 */
	private int[] menuIds;
	/**
	 * Holds a menu id until selectItemById turns it into the row index that setupItems receives.
	 */
	private int selectedItem;
	/**
	 * Screen a sub-screen returns to; 13 means the help pages were opened from the pause menu, and
	 * several lists then show fewer rows.
	 */
	private int returnState;
	/**
	 * Set to 32 when play starts, so paint keeps drawing the game under the pause menu.
	 */
	private int lastState;
	private boolean exitPending;
	/**
	 * Scrolling text block used by dialogs, the loading hints, the info screen and the exit
	 * screens.
	 */
	private TextPanel textPanel;
	/**
	 * When true, paint draws the gradient bottom bar behind the hints.
	 */
	private boolean showInfoBar;
	private String leftHint;
	private String rightHint;
	private String centerText;
	/**
	 * When false, paint draws no bottom-bar hints at all; setHints sets it.
	 */
	private boolean hasText;
	/**
	 * Makes the center hint blink; only label 19 turns it on.
	 */
	private boolean centerFlash;
	private int titleTop;
	private int titleGap;
	/**
	 * Reset to 3 by reset and read and written by setCredits and getCredits.
	 */
	private int credits;
	/**
	 * Scratch tile reference reused by drawBanner while it walks each edge.
	 */
	private Image currentTile;
	private Image frameNorth1;
	private Image frameNorth2;
	private Image frameWest;
	private Image frameEast;
	private Image frameSouth1;
	private Image frameSouth2;
	private Image frameNw;
	private Image frameNe;
	private Image frameSw;
	private Image frameSe;
	private Image insetN;
	private Image insetW;
	private Image insetE;
	private Image insetS;
	private Image insetNw;
	private Image insetNe;
	private Image insetSw;
	private Image insetSe;
	/**
	 * 42 colours read from the palette resource while loading; paint and the frames index it by
	 * fixed slots.
	 */
	public int[] palette=new int[42];
	private Image loadBar;
	/**
	 * Mode last started; the score table opens on this mode.
	 */
	private int playedMode;
	/**
	 * While true, tick only waits for select and paint shows only the pause overlay.
	 */
	private boolean showingPause;
	/**
	 * Scrolling row view used by the help pages (states 35 to 40).
	 */
	private ItemList labelScroller;
	/**
	 * Locale codes in the same order as the text packs; startup sets unavailable entries to null,
	 * and the rest of the class treats null as hidden.
	 */
	private static String[] languageCodes;
	/**
	 * Set during loading from an application property; it changes the exit path, the buy text and
	 * adds a line under the logo.
	 */
	public boolean demoMode;
	/**
	 * Mode whose score table is shown; left and right keys cycle it.
	 */
	private int tableMode;
	/**
	 * Rank to blink in the score table, or -1; it comes from the game layer when a game ends.
	 */
	private int newRank;
	/**
	 * Random value 0 to 4 that picks the hint pair on the loading screen.
	 */
	private int randomRoll;
	private String helpText;
	/**
	 * Area the current list is laid out in, set by setupItems.
	 */
	private int itemsX;
	private int itemsY;
	private int itemsWidth;
	private int itemsHeight;
	/**
	 * Number of rows drawn at once; rows outside firstVisible to firstVisible + visibleCount - 1
	 * are hidden and shown by arrows.
	 */
	private int visibleCount;
	/**
	 * Highlighted row; menu handlers look up menuIds at this index.
	 */
	private int cursorIndex;
	private int firstVisible;
	/**
	 * Y of the first visible row, chosen so the visible block is centred in the area.
	 */
	private int firstItemY;
	/**
	 * Row pitch: font height plus gap, or background image height plus gap, or an even share of
	 * the height on the mode screen.
	 */
	private int itemHeight;
	/**
	 * Extra pixels per character passed to the text helpers; setupItems sets it to 0.
	 */
	private int itemsOffset;
	/**
	 * Raw preset used for the highlighted row; drawText maps it itself.
	 */
	private int itemsFontSize;
	/**
	 * Preset for the other rows, already mapped by setupItems (22 to 8, 24 to 12, 6 to 0, 8 to 4).
	 */
	private int fontSize;
	private int itemSpacing;
	private int alignMode;
	private int itemPadding;
	/**
	 * Unclipped pixel width of each label; a width above itemsWidth turns on clipping and
	 * scrolling.
	 */
	private int[] itemWidths;
	/**
	 * Left x of each label, worked out from the clipped text so that centring matches what is
	 * drawn.
	 */
	private int[] itemX;
	private String[] items;
	/**
	 * Width of the highlight bar drawn by drawIcon, clamped between half the area and the smaller
	 * of the area and screenWidth - 10.
	 */
	private int maxItemWidth;
	/**
	 * When true, rows start below the screen and slide up through itemYOffsets.
	 */
	private boolean slideIn;
	private Image iconImage;
	private Image iconImage2;
	private int iconX;
	private int iconY;
	private int iconWidth;
	/**
	 * Makes drawIcon build the bar from left cap, repeated middle and right cap images; setupItems
	 * always sets it.
	 */
	private boolean useSplitIcons;
	/**
	 * Frames the highlighted long label has waited; scrolling starts after scrollPauseFrames.
	 */
	private int scrollCounter;
	/**
	 * Extra pixels a long label scrolls past its overflow, derived from the width of "W" plus the
	 * caller's scrollExtra.
	 */
	private int scrollLimit;
	/**
	 * Signed scroll step in pixels per frame; its sign flips at each end of the label.
	 */
	private int scrollSpeed;
	/**
	 * Current left shift of the highlighted long label, 0 or negative.
	 */
	private int scrollOffset;
	private int scrollSpeedInit=2;
	private int scrollPauseFrames=12;
	/**
	 * Per-row slide-in offset in pixels, shrunk to 0 by handleNavigation.
	 */
	private int[] itemYOffsets;
	
	static
	{
		int[] widths={
			42, 33, 37, 28, 35, 26, 30, 31, 28, 24,
			29, 34, 27, 33, 33, 30, 29, 26, 44
		};
		int[] offsets={
			25, 17, 19, 10, 14, 19, 15, 17, 15, 7,
			10, 18, 8, 15, 21, 15, 14, 7, 24
		};
		// Order matches the T_EN to T_IT packs that loadLabels picks by languageIndex (0 to 5);
		// slot 6 is cleared at every startup.
		languageCodes=new String[]{"en-GB","fr-FR","de-DE","es-ES","pt-PT","it-IT","pl-PL"};
	}

	public final void setMidlet(MIDlet midlet)
	{
		// Kept in the base class field so app properties can be read during loading and for
		// purchase requests.
		this.midlet=midlet;
	}

	/**
	 * Starts a fresh session: three credits, three modes, no music, a new text panel and the
	 * splash state 3, which leads into loading state 1; setState blocks for about 600 ms.
	 */
	public final void reset()
	{
		credits=3;
		// Counted up one per play mode, ending at 3, which matches the three banners and the three
		// per-mode tracks.
		modeCount=0;
		modeCount++;
		modeCount++;
		modeCount++;
		demoMode=false;
		exitPending=false;
		showingPause=false;

		activeTrackIndex=-1;
		// Recreated here because setState and showDialog both write into it.
		textPanel=new TextPanel(this);
		setState(3);
		gameLayer=null;
		creditImages=null;
		lowerIcon=null;
		helpText="";
	}

	/**
	 * Sets the bottom-bar hints from label ids, where -1 means none. A center id shows only that
	 * centered text; otherwise left and right hints are set. When all three are -1 the method
	 * returns with hasText false, so no hints are drawn. Example: setHints(3, 5, -1, false) shows
	 * label 3 on the left and label 5 on the right. tick plays the accept or back sound only while
	 * the matching hint text is non-empty.
	 */
	public final void setHints(int leftId, int rightId, int centerId, boolean showBar)
	{
		showInfoBar=showBar;
		hasText=false;
		centerFlash=false;
		// Center text takes priority, so the left and right hints are cleared when it is used.
		if(centerId==-1)
		{
			if(leftId==-1&&rightId==-1)
			{
				return;
			}
			centerText="";
			hasText=true;
			if(leftId==-1)
			{
				leftHint="";
			}
			else
			{
				leftHint=getLabel(leftId);
			}
			if(rightId==-1)
			{
				rightHint="";
				return;
			}
			rightHint=getLabel(rightId);
			return;
		}
		// Label 19 is the only centered hint that blinks; paint shows it on half the frames.
		if(centerId==19)
		{
			centerFlash=true;
		}
		centerText=getLabel(centerId);
		leftHint="";
		rightHint="";
		hasText=true;
	}

	/**
	 * Builds the in-game pause menu (state 13) with four rows: resume (id 32), the audio cycle (id
	 * 4), help (id 10) and quit confirmation (id 6). Music is stopped on entry. Settings are saved
	 * unless the pause menu is already open, so reopening it from help or a dialog does not save
	 * twice.
	 */
	private void showSettingsMenu()
	{
		stopCurrentTrack();
		if(state!=13)
		{
			saveSettings();
		}
		String[] options=new String[4];
		options[0]=getLabel(7);
		menuIds[0]=32;
		// Audio row text: label 11 followed by label 14 when audio is off, otherwise label 12 for
		// music or label 13 for effects.
		if(!audioOn)
		{
			options[1]=new StringBuffer().append(getLabel(11)).append(" ").append(getLabel(14)).toString();
		}
		else
		{
			options[1]=audioMode==1 ? getLabel(12) : getLabel(13);
		}
		menuIds[1]=4;
		options[2]=getLabel(15);
		menuIds[2]=10;
		options[3]=getLabel(33);
		menuIds[3]=6;
		setupItems(
			margin>>1,
			titleTop+(titleGap>>1),
			screenWidth-(sideMargin>>1)-margin,
			(screenHeight-titleTop)-titleGap-bottomBarHeight,
			options,
			3,
			0,
			fontSizeSmall,
			fontSizeLarge,
			1,
			0,
			1,
			null,
			menuBackground,
			true,
			true);
		hasText=true;
		setHints(3, -1, -1, false);
		// Assigned directly instead of through setState, so there is no sleep, no interlude and no
		// screen rebuild, and the game layer stays paused in place.
		state=13;
	}

	/**
	 * Builds the two-choice confirm screen (state 30): the message goes into the text panel in the
	 * upper half and the answers become list rows whose ids resultA and resultB are stored in
	 * menuIds. tick in state 30 then moves to the chosen id.
	 */
	private void showDialog(
		String message,
		String optionA,
		String optionB,
		int resultA,
		int resultB,
		boolean allowMenu,
		String info)
	{
		// Loaded on demand so the dialog can be drawn whichever state opened it.
		if(menuBackground==null)
		{
			menuBackground=loadImage("MB");
		}
		if(menuBgRight==null)
		{
			menuBgRight=loadImage("MBR");
		}
		if(menuBgLeft==null)
		{
			menuBgLeft=loadImage("MBL");
		}
		// Clears keys so the press that opened the dialog cannot also pick an answer on the same
		// frame.
		clearKeys();
		select3Hit=false;
		select2Hit=false;
		selectHit=false;
		int optionCount=0;
		// An option counts only when it is not the empty-string literal; when optionA is empty,
		// optionB takes row 0.
		if(optionA!="")
		{
			optionCount++;
		}
		if(optionB!="")
		{
			optionCount++;
		}
		String[] options=new String[optionCount];
		int index=0;
		if(optionA!="")
		{
			options[0]=optionA;
			menuIds[index++]=resultA;
		}
		if(optionB!="")
		{
			options[index]=optionB;
			menuIds[index]=resultB;
		}
		int adjust=bigFontHeight;
		setHints(3, -1, -1, false);
		setupItems(
			0,
			adjust,
			screenWidth-(sideMargin>>1),
			screenHeight,
			options,
			3,
			0,
			fontSizeSmall,
			fontSizeLarge,
			1,
			selectedItem,
			0,
			null,
			menuBackground,
			true,
			false);
		textPanel.setText(
			message,
			margin,
			bigFontHeight,
			screenWidth-(margin<<1)-(sideMargin>>1),
			(screenHeight>>1)-(smallFontHeight>>1),
			6,
			0,
			1,
			0);
		frameCounter=0;
		returnToMenu=allowMenu;
		state=30;
		// With an interlude pending, the dialog becomes the pending target, and the later
		// setState(30) keeps the rows built here.
		if(stateChangePending)
		{
			stateChangePending=false;
			pendingState=state;
			state=5;
			setHints(-1, -1, 8, true);
			repaintRequested=true;
			return;
		}
	}

	/**
	 * Reads the small and big font descriptors. Each descriptor holds the space advance, the line
	 * height, the column width, and then pairs of character code and advance, ending at a -1 byte.
	 * Glyphs sit column by column in the sheet, one below the other. Example: with height 8 and a
	 * 64-pixel sheet, eight glyphs fill the first column and the ninth starts at x = cellWidth, y
	 * = 0. The second sheet of each size uses the same positions.
	 */
	private void loadFonts()
	{
		int column;
		int row;
		int code;
		int code2;

		smallFont1=loadImage("FS1");
		smallFont2=loadImage("FS2");
		ResourceReader reader=openResource("FS");
		smallSpaceAdvance=reader.readByte();
		smallFontHeight=reader.readByte();
		smallFontAdvance=new byte[256];
		column=0;
		smallFontCellWidth=reader.readByte();
		smallFontLeft=new short[256];
		smallFontTop=new short[256];
		// Characters the descriptor does not list keep advance 0, so they take no width when
		// measured or drawn.
		for(int index=0; index<256; index++)
		{
			smallFontAdvance[index]=0;
		}
		code=0;
		row=0;
		byte marker;
		while(code!=-1&&(marker=reader.readByte())!=-1)
		{
			code=marker&0xff;
			smallFontAdvance[code]=reader.readByte();
			smallFontTop[code]=(short)row;
			row+=smallFontHeight;
			smallFontLeft[code]=(short)column;
			// Column full: wrap to the top of the next column, as the sheet is packed vertically.
			if(row>=smallFont1.getHeight())
			{
				row=0;
				column+=smallFontCellWidth;
			}
		}
		// Space uses the configured advance, and its top offset moves the sheet so far that
		// nothing lands inside the glyph clip.
		smallFontAdvance[32]=smallSpaceAdvance;
		smallFontTop[32]=8000;

		bigFont1=loadImage("FB1");
		bigFont2=loadImage("FB2");
		ResourceReader bigReader=openResource("FB");
		bigSpaceAdvance=bigReader.readByte();
		bigFontHeight=bigReader.readByte();
		bigFontAdvance=new byte[256];
		bigFontTop=new short[256];
		bigFontCellWidth=bigReader.readByte();
		bigFontLeft=new short[256];
		column=0;
		for(int index=0; index<256; index++)
		{
			bigFontAdvance[index]=0;
		}
		code2=0;
		row=0;
		byte bigMarker;
		while(code2!=-1&&(bigMarker=bigReader.readByte())!=-1)
		{
			code2=bigMarker&0xff;
			bigFontAdvance[code2]=bigReader.readByte();
			bigFontTop[code2]=(short)row;
			row+=bigFontHeight;
			bigFontLeft[code2]=(short)column;
			if(row>=bigFont1.getHeight())
			{
				row=0;
				column+=bigFontCellWidth;
			}
		}
		bigFontAdvance[32]=bigSpaceAdvance;
		bigFontTop[32]=8000;
	}

	/**
	 * Loads text for languageIndex. With all set, it also allocates the label arrays and reads the
	 * 28 language names shown before a language is chosen; that must happen once before any call
	 * with all false. Languages 0 to 5 map to the six text packs, and exactly 199 strings are read
	 * in order.
	 */
	private void loadLabels(boolean all)
	{
		if(all)
		{
			labels=new String[199];
			introLabels=new String[28];
			ResourceReader introReader=openResource("L");
			for(int index=0; index<28; index++)
			{
				introLabels[index]=introReader.readString();
			}
		}
		else
		{
			textPack=null;
		}
		if(languageIndex==0)
		{
			textPack=openResource("T_EN");
		}
		if(languageIndex==1)
		{
			textPack=openResource("T_FR");
		}
		if(languageIndex==2)
		{
			textPack=openResource("T_DE");
		}
		if(languageIndex==3)
		{
			textPack=openResource("T_ES");
		}
		if(languageIndex==4)
		{
			textPack=openResource("T_PT");
		}
		if(languageIndex==5)
		{
			textPack=openResource("T_IT");
		}
		for(int index=0; index<199; index++)
		{
			labels[index]=textPack.readString();
		}
	}

	/**
	 * -1 stands for no text and yields an empty string; other ids index the loaded labels
	 * directly.
	 */
	public final String getLabel(int index)
	{
		String text="";
		if(index==-1)
		{
			return text;
		}
		return labels[index];
	}

	/**
	 * Draws a single-line string glyph by glyph. Presets map 22 to 8, 24 to 12, 6 to 0 and 8 to 4;
	 * mapped values up to 4 use the big font (0 the first sheet, otherwise the second), and higher
	 * values use the small font (12 or 20 the second sheet). Positions run in 20.12 fixed point so
	 * that justified spacing adds up fractions. alignMode 1 adds half of totalWidth to x, 2 adds
	 * all of it, and 3 spreads totalWidth pixels over the gaps between characters.
	 */
	public final void drawText(Graphics g, String text, int x, int y, int gapExtra, int scalePreset, int alignMode, int totalWidth)
	{
		switch(scalePreset)
		{
			case 22:
				scalePreset=8;
				break;
			case 24:
				scalePreset=12;
				break;
			case 6:
				scalePreset=0;
				break;
			case 8:
				scalePreset=4;
				break;
		}
		Image font=this.smallFont1;
		byte height=this.smallFontHeight;
		byte[] advance=this.smallFontAdvance;
		short[] top=this.smallFontTop;
		int baseY=y;
		int charCount;
		// An empty string draws nothing.
		if((charCount=text.length())<=0)
		{
			return;
		}
		byte cellWidth=this.smallFontCellWidth;
		short[] left=this.smallFontLeft;
		if(scalePreset>4)
		{
			if(scalePreset==12||scalePreset==20)
			{
				font=smallFont2;
			}
		}
		else
		{
			height=bigFontHeight;
			advance=bigFontAdvance;
			top=bigFontTop;
			if(scalePreset==0)
			{
				font=bigFont1;
			}
			else
			{
				font=bigFont2;
			}
			cellWidth=bigFontCellWidth;
			left=bigFontLeft;
		}
		// gapExtra becomes fixed point (times 4096), so whole-pixel gaps and fractional justified
		// gaps add the same way.
		int spacing=gapExtra<<12;
		if(alignMode==1)
		{
			x+=totalWidth>>1;
		}
		else if(alignMode==2)
		{
			// Right-align use: paint passes x = -4 and totalWidth = screenWidth - textWidth,
			// giving a right edge 4 pixels from the screen edge.
			x+=totalWidth;
		}
		else if(alignMode==3&&charCount>1)
		{
			// Justify example: totalWidth 10 over 6 characters adds (10 << 12) / 5 = 8192, so 2
			// pixels go into each of the 5 gaps; negative spacing is clamped to 0.
			if((spacing+=(totalWidth<<12)/(charCount-1))<0)
			{
				spacing=0;
			}
		}
		int cursor=x<<12;
		for(int index=0; index<charCount; index++)
		{
			// Codes are masked to 0..255 to index the 256-entry glyph tables.
			int code=text.charAt(index)&0xff;
			int px=cursor>>12;
			// The clip isolates one glyph cell, and the sheet is drawn shifted so the glyph's left
			// and top corner lands at (px, y).
			g.setClip(px, y, cellWidth, height);
			g.drawImage(font, px-left[code], baseY-top[code], 20);
			cursor+=(advance[code]<<12)+spacing;
		}
	}

	/**
	 * Word-wraps text into lines no wider than maxWidth, using the same preset mapping as drawText
	 * (big font adds no per-character gap). A first pass counts lines so the array can be sized,
	 * and a second pass repeats the same decisions while collecting characters. A line breaks at
	 * its last space once a later space, or the final character, pushes the width past maxWidth;
	 * the two characters backslash and N force a break. A single word longer than maxWidth is
	 * never split. Example with 5-pixel glyphs and maxWidth 20: "AB CD EF" becomes "AB", "CD",
	 * "EF", since "AB CD" is 25 pixels.
	 */
	public final String[] wrapText(String text, int maxWidth, int scalePreset, int gapExtra, int totalWidth)
	{
		String[] segments;

		switch(scalePreset)
		{
			case 22:
				scalePreset=8;
				break;
			case 24:
				scalePreset=12;
				break;
			case 6:
				scalePreset=0;
				break;
			case 8:
				scalePreset=4;
				break;
		}
		int perChar=gapExtra;
		byte[] advance=this.smallFontAdvance;
		if(scalePreset<8)
		{
			advance=bigFontAdvance;
			perChar=0;
		}
		int charCount=text.length();
		int lineWidth=0;
		int lastSpace=-1;
		int lastSpaceWidth=0;
		int lineCount=0;
		String currentLine;
		int nextLineStart=0;
		int breakLine;
		// first pass counts the lines
		for(int index=0; index<charCount; index++)
		{
			char ch=text.charAt(index);
			int width=advance[ch&0xff];
			breakLine=0;
			if(ch==32)
			{
				// The first space of a line only records a break point; a break can only rewind to
				// a space seen earlier.
				if(lastSpace!=-1)
				{
					if(lineWidth>maxWidth)
					{
						breakLine=1;
						// Rewinds the scan to the earlier space; the loop increment resumes just
						// after it, so the overflowing word starts the next line.
						index=lastSpace;
						lineWidth=lastSpaceWidth;
						lastSpace=-1;
					}
					else
					{
						lastSpace=index;
						lastSpaceWidth=lineWidth;
					}
				}
				else
				{
					lastSpace=index;
					lastSpaceWidth=lineWidth;
				}
			}
			else if(index==charCount-1)
			{
				if(lastSpace!=-1 && lineWidth+width>maxWidth)
				{
					breakLine=1;
					index=lastSpace;
					lineWidth=lastSpaceWidth;
					lastSpace=-1;
				}
			}
			else if(ch=='\\' && index<charCount-1 && text.charAt(index+1)=='N')
			{
				if(lineWidth>maxWidth && lastSpace!=-1)
				{
					breakLine=1;
					index=lastSpace;
					lineWidth=lastSpaceWidth;
					lastSpace=-1;
				}
				else
				{
					breakLine=1;
					// Skips the N of the forced break marker so it is not counted as text.
					index++;
					lastSpace=-1;
				}
			}
			// The final character always ends the last line, so non-empty text yields at least one
			// line.
			if(breakLine!=0||index==charCount-1)
			{
				lineWidth=0;
				lineCount++;
				breakLine=0;
			}
			else
			{
				lineWidth+=width;
			}
			lineWidth+=perChar;
		}
		// second pass fills the lines
		segments=new String[lineCount];
		lineWidth=0;
		nextLineStart=0;
		int lineIndex=0;
		lastSpace=-1;
		lastSpaceWidth=0;
		int lineStart=0;
		breakLine=0;
		currentLine="";
		// Second pass: it mirrors the counting pass and must make the same break decisions, or the
		// array sized above would be too small or too large.
		for(int charIndex=0; charIndex<charCount; charIndex++)
		{
			char ch=text.charAt(charIndex);
			int width=advance[ch&0xff];
			if(ch==32)
			{
				if(lastSpace!=-1)
				{
					if(lineWidth>maxWidth)
					{
						breakLine=1;
						// end is the last character before the break space; the substring drops
						// the space and the rewound word, taken relative to lineStart.
						int end=lastSpace-1;
						nextLineStart=lastSpace+1;
						charIndex=lastSpace;
						lineWidth=lastSpaceWidth;
						lastSpace=-1;
						currentLine=currentLine.substring(0, end-lineStart+1);
					}
					else
					{
						lastSpace=charIndex;
						lastSpaceWidth=lineWidth;
					}
				}
				else
				{
					lastSpace=charIndex;
					lastSpaceWidth=lineWidth;
				}
			}
			else if(charIndex==charCount-1)
			{
				if(lastSpace!=-1&&lineWidth+width>maxWidth)
				{
					breakLine=1;
					int end=lastSpace-1;
					nextLineStart=lastSpace;
					charIndex=lastSpace;
					lineWidth=lastSpaceWidth;
					lastSpace=-1;
					currentLine=currentLine.substring(0, end-lineStart+1);
				}
			}
			else if(ch=='\\' && charIndex<charCount-1 && text.charAt(charIndex+1)=='N')
			{
				if(lineWidth>maxWidth && lastSpace!=-1)
				{
					breakLine=1;
					int end=lastSpace-1;
					nextLineStart=lastSpace+1;
					charIndex=lastSpace;
					lineWidth=lastSpaceWidth;
					lastSpace=-1;
					currentLine=currentLine.substring(0, end-lineStart+1);
				}
				else
				{
					breakLine=1;
					// The next line starts after the backslash and N, which are never copied into
					// a line.
					nextLineStart=charIndex+2;
					charIndex++;
					lastSpace=-1;
				}
			}
			if(breakLine!=0||charIndex==charCount-1)
			{
				// The last character was not yet appended on this path, so it is added before the
				// line is stored.
				if(breakLine==0)
				{
					currentLine=new StringBuffer().append(currentLine).append(ch).toString();
				}
				segments[lineIndex]=currentLine;
				lineIndex++;
				lineWidth=0;
				breakLine=0;
				lineStart=nextLineStart;
				currentLine="";
			}
			else
			{
				currentLine=new StringBuffer().append(currentLine).append(ch).toString();
				lineWidth+=width;
			}
			lineWidth+=perChar;
		}
		return segments;
	}

	/**
	 * Sums glyph advances plus gapExtra between each pair of characters. Example: advances 5 and 6
	 * with gap 1 give 5 + 6 + 1 = 12. An empty string gives -gapExtra.
	 */
	public final int measureText(String text, int gapExtra, boolean bigFont)
	{
		int length;
		int width=((length=text.length())-1)*gapExtra;
		if(bigFont)
		{
			for(int index=0; index<length; index++)
			{
				width+=bigFontAdvance[text.charAt(index)&0xff];
			}
		}
		else
		{
			for(int index=0; index<length; index++)
			{
				width+=smallFontAdvance[text.charAt(index)&0xff];
			}
		}
		return width;
	}

	/**
	 * Takes raw preset codes without mapping them: 6 and 8 (and anything up to 8) measure with the
	 * big font, 22 and 24 with the small one.
	 */
	public final int measureText(String text, int gapExtra, int scalePreset)
	{
		if(scalePreset<=8)
		{
			return measureText(text, gapExtra, true);
		}
		return measureText(text, gapExtra, false);
	}

	/**
	 * Returns the part of text that fits availableWidth, after skipping the characters that a
	 * negative start offset (limit) pushes off the left edge. A skipped character still advances
	 * limit but uses no width. Example: 6-pixel glyphs with limit 0 and width 20 keep 3 characters
	 * (6, 12, 18; the fourth would need 24). With limit -10, the first two characters are skipped,
	 * as their end positions -4 and 2 show the start of text reaching 0 only at the third.
	 */
	public final String clipText(String text, int limit, int gapExtra, int scalePreset, int availableWidth)
	{
		String result;
		int advanceWidth;
		char ch;
		int charCount;

		switch(scalePreset)
		{
			case 22:
				scalePreset=8;
				break;
			case 24:
				scalePreset=12;
				break;
			case 6:
				scalePreset=0;
				break;
			case 8:
				scalePreset=4;
				break;
		}
		byte[] advance=this.smallFontAdvance;
		if((charCount=text.length())<=0)
		{
			return "";
		}
		result="";
		if(scalePreset<=4)
		{
			advance=bigFontAdvance;
		}
		for(int index=0; index<charCount; index++)
		{
			ch=text.charAt(index);
			advanceWidth=advance[ch&0xff]+gapExtra;
			// Characters start being kept once the running position is no longer negative.
			if(limit>=0)
			{
				if((availableWidth-=advanceWidth)<0)
				{
					return result;
				}
				result=new StringBuffer().append(result).append(ch).toString();
			}
			limit+=advanceWidth;
		}
		return result;
	}

	/**
	 * Companion to clipText for scrolled labels: returns the pixel position, relative to the
	 * original left edge plus offset, where the first kept character begins. Example: offset -10
	 * with 6-pixel glyphs runs -10, -4, 2 and returns 2; drawItems adds this to x so the clipped
	 * text lines up with where it would have scrolled. It returns 0 for empty text or when the
	 * offset never reaches 0, and a non-negative offset is returned as is.
	 */
	public final int charsFitting(String text, int offset, int gapExtra, int scalePreset)
	{
		int length;
		switch(scalePreset)
		{
			case 22:
				scalePreset=8;
				break;
			case 24:
				scalePreset=12;
				break;
			case 6:
				scalePreset=0;
				break;
			case 8:
				scalePreset=4;
				break;
		}
		byte[] advance=this.smallFontAdvance;
		if((length=text.length())<=0)
		{
			return 0;
		}
		if(scalePreset<=4)
		{
			advance=bigFontAdvance;
		}
		for(int index=0; index<length; index++)
		{
			int charWidth=advance[text.charAt(index)&0xff]+gapExtra;
			if(offset>=0)
			{
				return offset;
			}
			offset+=charWidth;
		}
		return 0;
	}

	/**
	 * Enters a new screen. It blocks the calling thread for about 600 ms in total, requests
	 * garbage collection twice, resets the per-screen counters and keys, and then either diverts
	 * to the state 5 interlude (when stateChangePending is set) or builds the screen for newState.
	 * Several branches call setState again or showDialog, so the final state can differ from
	 * newState. It always ends with a repaint request.
	 */
	public final void setState(int newState)
	{
		repaintRequested=false;
		try
		{
		  Thread.sleep(500L);
		}
		catch(Exception ignored)
		{
		}
		state=newState;
		stateTimer=0;
		bodyLines=null;
		clearKeys();
		System.gc();
		try
		{
			Thread.sleep(100L);
		}
		catch(Exception ignored)
		{
		}
		System.gc();
		frameCounter=0;
		loadStep=0;
		// Interlude: the real target is stored and rebuilt after state 5 has run a few frames,
		// when the flag is already cleared.
		if(stateChangePending)
		{
			stateChangePending=false;
			pendingState=newState;
			state=5;
			setHints(-1, -1, 8, true);
			repaintRequested=true;
			return;
		}
		setHints(-1, -1, -1, false);
		// Every state except boot (1), splash (3) and play (32) uses the menu backdrop, so its
		// images and cloud positions are made sure to exist here.
		switch(state)
		{
			case 1:
			case 3:
			case 32:
				break;
			default:
				if(cloudPositions==null)
				{
					cloudPositions=new int[2][2];
					for(int index=0; index<2; index++)
					{
						// x is stored times 256; cloud 0 gets a y in the top third and cloud 1 in
						// the middle third.
						cloudPositions[index][0]=randomBelow(screenWidth)<<8;
						cloudPositions[index][1]=randomBelow(screenHeight>>1);
						// Keeps the two clouds at least a quarter screen apart horizontally by
						// moving the second one left.
						if(index>0&&abs(cloudPositions[1][0]-cloudPositions[0][0])<(screenWidth>>2))
						{
							cloudPositions[1][0]-=(screenWidth>>2)<<8;
						}
						if(index==0)
						{
							cloudPositions[0][1]=randomBelow(screenHeight/3);
						}
						else
						{
							cloudPositions[1][1]=randomBelow(screenHeight/3)+(screenHeight/3);
						}
					}
				}
				if(menuGlow==null)
				{
					menuGlow=loadImage("MBG");
				}
				if(cloudImage==null)
				{
					cloudImage=loadImage("CL");
				}
				if(menuSideBottom==null)
				{
					menuSideBottom=loadImage("MSB");
				}
				if(menuSide==null)
				{
					menuSide=loadImage("MS");
				}
				if(borderDecor1==null)
				{
					borderDecor1=loadImage("BD1");
				}
				if(borderRail1==null)
				{
					borderRail1=loadImage("BR1");
				}
				if(borderDecor2==null)
				{
					borderDecor2=loadImage("BD2");
				}
				if(borderRail2==null)
				{
					borderRail2=loadImage("BR2");
				}
				if(buttonImage==null)
				{
					buttonImage=loadImage("BTN");
				}
				if(menuBackground==null)
				{
					menuBackground=loadImage("MB");
				}
				if(menuBgRight==null)
				{
					menuBgRight=loadImage("MBR");
				}
				if(menuBgLeft==null)
				{
					menuBgLeft=loadImage("MBL");
				}
				// Title layout is fixed at 40 pixels from the top, and the title baseline sits
				// half a bar height above it.
				titleTop=40;
				titleY=titleTop-(bottomBarHeight>>1);
				break;
		}
		// Loading screen before play: one of five hint pairs, each a title label followed by a
		// body label. Rolls 0 to 2 use shared pairs starting at 178; rolls 3 and 4 use pairs for
		// the mode, starting at 184, 188 or 192. Example: mode 1 with roll 4 gives title 190 and
		// body 191. The title is wrapped into bodyLines for paint, and the body goes into the text
		// panel.
		if(state==34)
		{
			setHints(-1, -1, -1, false);
			hasText=false;
			String line1="";
			String line2="";
			randomRoll=randomBelow(5);
			if(selectedMode==0)
			{
				if(randomRoll<3)
				{
				  line2=getLabel(179+(randomRoll<<1));
					line1=getLabel(178+(randomRoll<<1));
				}
				else
				{
					line2=getLabel(185+((randomRoll-3)<<1));
					line1=getLabel(184+((randomRoll-3)<<1));
				}
			}
			if(selectedMode==1)
			{
				if(randomRoll<3)
				{
				  line2=getLabel(179+(randomRoll<<1));
					line1=getLabel(178+(randomRoll<<1));
				}
				else
				{
				  line2=getLabel(189+((randomRoll-3)<<1));
					line1=getLabel(188+((randomRoll-3)<<1));
				}
			}
			else if(selectedMode==2)
			{
				if(randomRoll<3)
				{
				  line2=getLabel(179+(randomRoll<<1));
					line1=getLabel(178+(randomRoll<<1));
				}
				else
				{
					line2=getLabel(193+((randomRoll-3)<<1));
					line1=getLabel(192+((randomRoll-3)<<1));
				}
			}
			int bodyTop=titleY+(bigFontHeight<<1)+bigFontHeight;
			bodyLines=wrapText(line1, screenWidth-(margin<<1)-margin, 6, 0, 1);
			textPanel.setText(
				line2,
				margin+(margin>>1),
				bodyTop,
				screenWidth-(margin<<1)-margin,
				(screenHeight-bodyTop)-bottomBarHeight-(smallFontHeight<<1),
				22,
				0,
				1,
				0);
		}
		else if(state==45)
		{
			loadLabels(false);
			showDialog(getLabel(0), getLabel(1), getLabel(2), 4, 41, true, " ");
		}
		else if(state==44)
		{
			// Language changed from the options screen: reload the texts and return to the options
			// screen with its language row (id 2) selected.
			loadLabels(false);
			selectedItem=2;
			setState(7);
			return;
		}
		// Play starts: lastState marks that the game is under any pause menu, the logo is dropped,
		// and the mode's music starts when music is selected. Mode 2 asks the layer for state 2
		// and the other modes for state 0.
		if(state==32)
		{
			lastState=state;
			logoImage=null;
			if(audioMode==1)
			{
				playTrack(1+selectedMode);
			}
			if(selectedMode==2)
			{
				gameLayer.setState(2);
			}
			else
			{
				gameLayer.setState(0);
			}
		}
		else if(state==1)
		{
			// Boot: fonts are needed before anything can be drawn, including the loading bar
			// screen.
			loadFonts();
			String property=null;
			// When the language-list property is present, every locale it does not mention is
			// hidden. English stays available if the list mentions the US English code.
			if((property=this.midlet.getAppProperty("C2M-LangList"))!=null && property.length()!=0)
			{
				for(int index=0; index<languageCodes.length; index++)
				{
					if(property.indexOf(languageCodes[index])==-1)
					{
						if(index>0||property.indexOf("en-US")==-1)
						{
							languageCodes[index]=null;
						}
					}
				}
			}
			if(languageCodes[0]!=null)
			{
				// If no per-language URL property exists for the British English code, slot 0 uses
				// the US English code, so purchase lookups find that property.
				if((property=this.midlet.getAppProperty("C2M-URL-"+languageCodes[0]))==null||property.length()==0)
				{
					languageCodes[0]="en-US";
				}
			}
			// Slot 6 has no text pack in loadLabels, so it is always removed.
			languageCodes[6]=null;
			languageIndex=0;
			borderDecor1=loadImage("BD1");
			borderRail1=loadImage("BR1");
			borderDecor2=loadImage("BD2");
			borderRail2=loadImage("BR2");
			buttonImage=loadImage("BTN");
			menuGlow=loadImage("MBG");
			cloudImage=loadImage("CL");
			menuSideBottom=loadImage("MSB");
			menuSide=loadImage("MS");
			loadBar=loadImage("L1");
			labelScroller=new ItemList(this);
		}
		else if(state==2)
		{
			// Counts the selectable languages among slots 0 to 5.
			int entryCount=0;
			if(languageCodes[0]!=null)
			{
				entryCount++;
			}
			if(languageCodes[1]!=null)
			{
				entryCount++;
			}
			if(languageCodes[2]!=null)
			{
				entryCount++;
			}
			if(languageCodes[3]!=null)
			{
				entryCount++;
			}
			if(languageCodes[4]!=null)
			{
				entryCount++;
			}
			if(languageCodes[5]!=null)
			{
				entryCount++;
			}
			// With fewer than two languages there is nothing to choose: the only one (or index 0
			// when none) is saved as chosen, and the sound question appears directly.
			if(entryCount<2)
			{
				languageIndex=0;
				for(int index=0; index<languageCodes.length; index++)
				{
					if(languageCodes[index]!=null)
					{
						languageIndex=index;
					}
				}
				savedLanguage=languageIndex;
				storeSetting(1, 1);
				storeSetting(2, languageIndex);
				saveSettings();
				loadLabels(false);
				showDialog(getLabel(0), getLabel(1), getLabel(2), 4, 41, true, " ");
				repaintRequested=true;
				return;
			}
			String[] options=new String[entryCount];
			int index=0;
			// Each row shows the language's name from the intro labels, which are four entries
			// apart per language, and its menuIds entry is the language index.
			if(languageCodes[0]!=null)
			{
				menuIds[0]=0;
				index++;
				options[0]=introLabels[0];
			}
			if(languageCodes[1]!=null)
			{
				menuIds[index]=1;
				options[index++]=introLabels[4];
			}
			if(languageCodes[2]!=null)
			{
				menuIds[index]=2;
				options[index++]=introLabels[8];
			}
			if(languageCodes[3]!=null)
			{
				menuIds[index]=3;
				options[index++]=introLabels[12];
			}
			if(languageCodes[4]!=null)
			{
				menuIds[index]=4;
				options[index++]=introLabels[16];
			}
			if(languageCodes[5]!=null)
			{
				menuIds[index]=5;
				options[index]=introLabels[20];
			}
			selectItemById(languageIndex);
			// Back (label 5) is offered only when a language was chosen before, matching tick,
			// which ignores back otherwise.
			if(savedLanguage!=-1)
			{
				setHints(3, 5, -1, false);
			}
			else
			{
				setHints(3, -1, -1, false);
			}
			setupItems(
				0,
				0,
				screenWidth-(sideMargin>>1),
				screenHeight,
				options,
				3,
				0,
				fontSizeSmall,
				fontSizeLarge,
				1,
				selectedItem,
				0,
				null,
				menuBackground,
				true,
				false);
		}
		if(state==3)
		{
			// Splash reuses menuGlow for its image; without it the splash is skipped and loading
			// begins.
			menuGlow=loadImage("L2");
			if(menuGlow==null)
			{
				setState(1);
			}
		}
		else if(state==4)
		{
			// Audio setting 3 defaults to music (1) when it was never stored.
			if(loadSetting(3)==0)
			{
				audioMode=1;
				storeSetting(3, audioMode);
			}
			else
			{
				audioMode=loadSetting(3);
			}
		}
		else if(state==41)
		{
			if(loadSetting(3)==0)
			{
				audioMode=1;
				storeSetting(3, audioMode);
			}
			else
			{
				audioMode=loadSetting(3);
			}
		}
		else if(state==6)
		{
			// Returning to the main menu ends any game: the layer's images are released first.
			if(gameLayer!=null)
			{
				gameLayer.releaseImages();
				gameLayer=null;
			}
			newRank=-1;
			// Coming back from the pause menu resets the highlight to the first row.
			if(returnState==13)
			{
				selectedItem=0;
			}
			returnState=6;
			logoImage=loadImage("LOGO");
			playTrack(0);
			int itemCount=0;
			itemCount++;
			boolean hasBuy;
			if(hasBuy=isBuyEnabled())
			{
				itemCount++;
			}
			itemCount++;
			itemCount++;
			itemCount++;
			itemCount++;
			// Five fixed rows plus an optional buy row: play (11), options (7), scores (9), help
			// (10), info (8) and buy (43).
			String[] options=new String[itemCount];
			options[0]=getLabel(46);
			menuIds[0]=11;
			options[1]=getLabel(10);
			menuIds[1]=7;
			options[2]=getLabel(114);
			menuIds[2]=9;
			options[3]=getLabel(15);
			menuIds[3]=10;
			options[4]=getLabel(16);
			menuIds[4]=8;
			if(hasBuy)
			{
				options[5]=getBuyLabel();
				menuIds[5]=43;
			}
			selectItemById(selectedItem);
			// The list starts below the logo, plus one big-font line when the demo label is shown.
			int listStart=titleTop>>3;
			if(logoImage!=null)
			{
				listStart+=logoImage.getHeight();
			}
			if(demoMode)
			{
				listStart+=bigFontHeight;
			}
			int adjust=margin<<1;
			setupItems(
				0,
				listStart,
				screenWidth-(sideMargin>>1),
				(screenHeight-listStart)-bottomBarHeight-adjust,
				options,
				3,
				0,
				fontSizeSmall,
				fontSizeLarge,
				1,
				selectedItem,
				1,
				null,
				menuBackground,
				true,
				true);
			setHints(3, 4, -1, false);
		}
		else if(state==11)
		{
			// Mode screen: any previous game layer is released so that choosing a mode creates a
			// fresh one.
			if(gameLayer!=null)
			{
				gameLayer.releaseImages();
				gameLayer=null;
			}
			if(logoImage==null)
			{
				logoImage=loadImage("LOGO");
			}
			playTrack(0);
			String[] options=new String[3];
			options[0]=getLabel(38);
			menuIds[0]=15;
			options[1]=getLabel(39);
			menuIds[1]=16;
			options[2]=getLabel(119);
			menuIds[2]=17;
			selectItemById(selectedItem);
			int totalHeight=screenHeight-bottomBarHeight;
			if(logoImage!=null)
			{
				totalHeight-=(logoImage.getHeight()>>1)-(logoImage.getHeight()>>6);
			}
			// Spreads the free height over modeCount + 2 gaps. Example: 280 pixels with three
			// 40-pixel banners gives (280 - 120 - 12) / 5 = 29.
			int spacing=(totalHeight-(modeCount*banners[0].getHeight()))-(modeCount<<2);
			spacing/=modeCount+2;
			int listStart=(logoImage.getHeight()>>1)-(logoImage.getHeight()>>6)+spacing;
			if(listStart<0)
			{
				listStart=0;
			}
			setupItems(
				0,
				listStart,
				screenWidth,
				totalHeight-(spacing<<1),
				options,
				spacing,
				0,
				fontSizeSmall,
				fontSizeLarge,
				1,
				selectedItem,
				1,
				null,
				menuBackground,
				true,
				true);
			setHints(3, 5, -1, false);
		}
		else if(state==30)
		{
			setHints(3, -1, -1, false);
		}
		else if(state==9)
		{
			setHints(-1, 5, -1, false);
			// The score table opens on the mode last played.
			tableMode=playedMode;
		}
		else if(state==7)
		{
			playTrack(0);
			int itemCount=0;
			itemCount++;
			int languageCount=0;
			// The language row appears only when more than one language is available.
			for(int index=0; index<languageCodes.length; index++)
			{
				if(languageCodes[index]!=null)
				{
					languageCount++;
				}
			}
			if(languageCount>1)
			{
				itemCount++;
			}
			String[] options=new String[itemCount];
			if(!audioOn)
			{
				options[0]=new StringBuffer().append(getLabel(11)).append(" ").append(getLabel(14)).toString();
			}
			else
			{
				options[0]=audioMode==1 ? getLabel(12) : getLabel(13);
			}
			menuIds[0]=4;
			if(languageCount>1)
			{
				options[1]=getLabel(29);
				menuIds[1]=2;
			}
			selectItemById(selectedItem);
			int adjust=margin<<1;
			setupItems(
				0,
				titleTop+(titleGap>>1),
				screenWidth-(sideMargin>>1),
				((screenHeight-titleTop)-titleGap-bottomBarHeight)-adjust,
				options,
				3,
				0,
				fontSizeSmall,
				fontSizeLarge,
				1,
				selectedItem,
				1,
				null,
				menuBackground,
				true,
				true);
			setHints(3, 5, -1, false);
		}
		else if(state==8)
		{
			setHints(-1, 5, -1, false);
			// Builds the info text from the MIDlet name, label 45 with the version, an optional
			// demo line and label 17, with backslash-N markers as forced breaks.
			String buildText=new StringBuffer().append(midlet.getAppProperty("MIDlet-Name").toUpperCase()).append("\\N").append(getLabel(45)).append(" ").append(midlet.getAppProperty("MIDlet-Version").toUpperCase()).append("\\N\\N").toString();
			if(demoMode)
			{
				buildText=new StringBuffer().append(buildText).append(getLabel(21)).append("\\N\\N").toString();
			}
			String localeText=new StringBuffer().append(buildText).append(getLabel(17)).toString();
			String[] lines=wrapText(localeText, screenWidth-(margin>>1)-sideMargin, 22, 0, 3);
			boolean tooWide=false;
			// A wrapped line can still be too wide when it holds one long word; wrapText never
			// splits words.
			for(int index=0; index<lines.length; index++)
			{
				if(measureText(lines[index], 0, 22)>screenWidth-(margin>>1)-sideMargin)
				{
					tooWide=true;
				}
			}
			String escaped="";
			if(tooWide)
			{
				// lines too wide to fit get an extra break after each '@'
				String remaining=localeText;
				// Adds a forced break after every at sign, so long unbroken tokens that contain
				// one can wrap there.
				for(int index=0; index<remaining.length(); index++)
				{
					if(remaining.charAt(index)=='@')
					{
						escaped=new StringBuffer().append(escaped).append("@\\N").toString();
					}
					else
					{
						escaped=new StringBuffer().append(escaped).append(remaining.charAt(index)).toString();
					}
				}
			}
			else
			{
				escaped=localeText;
			}
			// The vendor name replaces the <V> placeholder after wrapping checks, in upper case.
			escaped=replaceMarker(escaped, "<V>", midlet.getAppProperty("MIDlet-Vendor").toUpperCase(), false);
			textPanel.setText(
				escaped,
				margin>>1,
				titleTop+smallFontHeight,
				screenWidth-margin-sideMargin,
				(screenHeight-titleTop)-bottomBarHeight-(smallFontHeight<<1),
				22,
				0,
				1,
				0);
		}
		else if(state==39)
		{
			setHints(-1, 5, -1, false);
			String source=getLabel(31);
			String[] lines=wrapText(getLabel(37), screenWidth-margin-sideMargin, 6, 0, 1);
			int top=titleY+margin;
			for(int index=1; index<lines.length; index++)
			{
				top+=bigFontHeight+(smallFontHeight>>1);
			}
			int width=screenWidth-margin-sideMargin;
			int height=(screenHeight-bottomBarHeight-(smallFontHeight>>1))-top;
			labelScroller.setup(2, margin>>1, top, width, height);
			lines=wrapText(replaceMarker(source, "<A>", "<AE>", true), screenWidth-margin-sideMargin, 22, 0, 1);
			// Block height: line count times small height, plus quarter-height gaps between lines,
			// plus a margin. Example: 3 lines at height 8 with margin 16 give 24 + 4 + 16 = 44.
			int blockHeight=smallFontHeight*lines.length+(smallFontHeight>>2)*(lines.length-1)+margin;
			if(creditImages!=null)
			{
				blockHeight+=creditImages[0].getHeight()+smallFontHeight;
				labelScroller.setImageRow(0, 0, margin+(smallFontHeight>>1), width, blockHeight, creditImages, lines, true, 97, false, null, true);
			}
			else
			{
				labelScroller.setItemRow(0, 0, margin, width, blockHeight, null, lines, true, 97, false, null, 0, 0);
			}
			int y=blockHeight+margin;
			lines=wrapText(replaceMarker(source, "<B>", "<BE>", true), screenWidth-margin-sideMargin, 22, 0, 1);
			int lineHeight=smallFontHeight*lines.length+(smallFontHeight>>2)*(lines.length-1)+margin;
			if(lowerIcon!=null)
			{
				labelScroller.setItemRow(1, 0, y, width, lineHeight+(lowerIcon.getHeight()+smallFontHeight), lowerIcon, lines, true, 97, false, null, 0, 0);
			}
			else
			{
				labelScroller.setItemRow(1, 0, y, width, lineHeight, null, lines, true, 97, false, null, 0, 0);
			}
		}
		else if(state==38)
		{
			setHints(-1, 5, -1, false);
			String source=getLabel(121);
			String[] lines=wrapText(getLabel(119), screenWidth-margin-sideMargin, 6, 0, 1);
			int top=titleY+margin;
			for(int index=1; index<lines.length; index++)
			{
				top+=bigFontHeight+(smallFontHeight>>1);
			}
			int width=screenWidth-margin-sideMargin;
			int height=(screenHeight-bottomBarHeight-(smallFontHeight>>1))-top;
			int row=0;
			// Nine rows: three text blocks and six sprite entries.
			labelScroller.setup(9, margin>>1, top, width, height);
			int y=0;
			String part=replaceMarker(source, "<A1>", "<A1E>", true);
			String part2=replaceMarker(source, "<A2>", "<A2E>", true);
			String part3=replaceMarker(source, "<A3>", "<A3E>", true);
			lines=wrapText(part, screenWidth-margin-sideMargin, 24, 0, 1);
			int blockHeight=smallFontHeight*lines.length+(smallFontHeight>>2)*(lines.length-1);
			labelScroller.setItemRow(row++, 0, margin, width, blockHeight, null, null, true, 98, false, lines, 0, 0);
			y=y+blockHeight;
			lines=wrapText(part2, screenWidth-margin-sideMargin, 22, 0, 1);
			int lineHeight=smallFontHeight*lines.length+(smallFontHeight>>2)*(lines.length-1);
			labelScroller.setItemRow(row++, 0, margin+y, width, lineHeight, null, lines, true, 97, false, null, 0, 0);
			y=y+(lineHeight+margin);
			lines=wrapText(part3, screenWidth-margin-sideMargin, 22, 0, 1);
			lineHeight=smallFontHeight*lines.length+(smallFontHeight>>2)*(lines.length-1);
			labelScroller.setItemRow(row++, 0, margin+y, width, lineHeight, null, null, true, 98, false, lines, 0, 0);
			y=y+(lineHeight+margin);
			for(int index=0; index<6; index++)
			{
				int mark=margin+y;
				int key=4+(index<<1);
				String partA=replaceMarker(source, new StringBuffer().append("<A").append(key).append(">").toString(), new StringBuffer().append("<A").append(key).append("E>").toString(), true);
				String partB=replaceMarker(source, new StringBuffer().append("<A").append(key+1).append(">").toString(), new StringBuffer().append("<A").append(key+1).append("E>").toString(), true);
				lines=wrapText(partA, screenWidth-margin-sideMargin, 24, 0, 1);
				String[] secondLines=wrapText(partB, screenWidth-margin-sideMargin, 22, 0, 1);
				int spriteIndex=index;
				// Sprite entries use images 15 to 20, while keys run from <A4> to <A15> in pairs:
				// an even key for the header and an odd key for the body.
				spriteIndex+=8;
				spriteIndex+=7;
				int rowHeight=lines.length*smallFontHeight+(smallFontHeight>>2)*lines.length+secondLines.length*smallFontHeight+(smallFontHeight>>2)*secondLines.length
					+spriteImages[spriteIndex].getHeight()+smallFontHeight;
				labelScroller.setItemRow(row++, 0, mark, width, rowHeight, spriteImages[spriteIndex], secondLines, true, 97, false, lines, 0, 0);
				y=y+rowHeight;
				y=y+margin;
			}
		}
		else if(state==37)
		{
			setHints(-1, 5, -1, false);
			String source=getLabel(120);
			String[] lines=wrapText(getLabel(39), screenWidth-margin-sideMargin, 6, 0, 1);
			int top=titleY+margin;
			for(int index=1; index<lines.length; index++)
			{
				top+=bigFontHeight+(smallFontHeight>>1);
			}
			int width=screenWidth-margin-sideMargin;
			int height=(screenHeight-bottomBarHeight-(smallFontHeight>>1))-top;
			int row=0;
			// Ten rows: three text blocks and seven sprite entries using images 8 to 14.
			labelScroller.setup(10, margin>>1, top, width, height);
			int y=0;
			lines=wrapText(replaceMarker(source, "<A1>", "<A1E>", true), screenWidth-margin-sideMargin, 24, 0, 1);
			int blockHeight=smallFontHeight*lines.length+(smallFontHeight>>2)*(lines.length-1);
			labelScroller.setItemRow(row++, 0, margin, width, blockHeight, null, null, true, 98, false, lines, 0, 0);
			y=y+(blockHeight+margin);
			lines=wrapText(replaceMarker(source, "<A2>", "<A2E>", true), screenWidth-margin-sideMargin, 22, 0, 1);
			int lineHeight=smallFontHeight*lines.length+(smallFontHeight>>2)*(lines.length-1);
			labelScroller.setItemRow(row++, 0, margin+y, width, lineHeight, null, lines, true, 97, false, null, 0, 0);
			y=y+(lineHeight+margin);
			lines=wrapText(replaceMarker(source, "<A3>", "<A3E>", true), screenWidth-margin-sideMargin, 22, 0, 1);
			lineHeight=smallFontHeight*lines.length+(smallFontHeight>>2)*(lines.length-1);
			labelScroller.setItemRow(row++, 0, margin+y, width, lineHeight, null, null, true, 98, false, lines, 0, 0);
			y=y+(lineHeight+margin);
			for(int index=0; index<7; index++)
			{
				int mark=margin+y;
				int key=4+(index<<1);
				String partA=replaceMarker(source, new StringBuffer().append("<A").append(key).append(">").toString(), new StringBuffer().append("<A").append(key).append("E>").toString(), true);
				String partB=replaceMarker(source, new StringBuffer().append("<A").append(key+1).append(">").toString(), new StringBuffer().append("<A").append(key+1).append("E>").toString(), true);
				lines=wrapText(partA, screenWidth-margin-sideMargin, 24, 0, 1);
				String[] secondLines=wrapText(partB, screenWidth-margin-sideMargin, 22, 0, 1);
				int spriteIndex=index;
				spriteIndex+=8;
				System.out.println(new StringBuffer().append("-------------------------- ").append(spriteIndex).toString());
				int rowHeight=lines.length*smallFontHeight+secondLines.length*smallFontHeight+((smallFontHeight>>2)*(secondLines.length-1))
					+spriteImages[spriteIndex].getHeight()+smallFontHeight;
				labelScroller.setItemRow(row++, 0, mark, width, rowHeight, spriteImages[spriteIndex], secondLines, true, 97, false, lines, 0, 0);
				y=y+rowHeight;
				y=y+margin;
			}
		}
		else if(state==36)
		{
			setHints(-1, 5, -1, false);
			String source=getLabel(32);
			String[] lines=wrapText(getLabel(38), screenWidth-margin-sideMargin, 6, 0, 1);
			int top=titleY+margin;
			for(int index=1; index<lines.length; index++)
			{
				top+=bigFontHeight+(smallFontHeight>>1);
			}
			int width=screenWidth-margin-sideMargin;
			int height=(screenHeight-bottomBarHeight-(smallFontHeight>>1))-top;
			int row=0;
			// Seventeen rows: three text blocks, five entries with the bob image (<C1> to <C5>),
			// the <D> block, and eight sprite entries using images 0 to 7 with keys <D1> to <D16>.
			labelScroller.setup(17, margin>>1, top, width, height);
			int y=0;
			lines=wrapText(replaceMarker(source, "<A>", "<AE>", true), screenWidth-margin-sideMargin, 24, 0, 1);
			int blockHeight=smallFontHeight*lines.length+(smallFontHeight>>2)*(lines.length-1);
			labelScroller.setItemRow(row++, 0, margin, width, blockHeight, null, null, true, 98, false, lines, 0, 0);
			y=y+(blockHeight+margin);
			lines=wrapText(replaceMarker(source, "<B>", "<BE>", true), screenWidth-margin-sideMargin, 22, 0, 1);
			int lineHeight=smallFontHeight*lines.length+(smallFontHeight>>2)*(lines.length-1);
			labelScroller.setItemRow(row++, 0, margin+y, width, lineHeight, null, lines, true, 97, false, null, 0, 0);
			y=y+(lineHeight+margin);
			lines=wrapText(replaceMarker(source, "<C>", "<CE>", true), screenWidth-margin-sideMargin, 22, 0, 1);
			lineHeight=smallFontHeight*lines.length+(smallFontHeight>>2)*(lines.length-1);
			labelScroller.setItemRow(row++, 0, margin+y, width, lineHeight, null, null, true, 98, false, lines, 0, 0);
			y=y+(lineHeight+margin);
			for(int index=0; index<5; index++)
			{
				int mark=margin+y;
				int key=index+1;
				String[] itemLines=wrapText(replaceMarker(source, new StringBuffer().append("<C").append(key).append(">").toString(), new StringBuffer().append("<C").append(key).append("E>").toString(), true), screenWidth-margin-sideMargin, 22, 0, 1);
				int rowHeight=itemLines.length*smallFontHeight+(itemLines.length-1)*(smallFontHeight>>2)+bobImage.getHeight()+smallFontHeight;
				// The last two arguments pass the entry's index and the entry count 5 to the
				// scroller.
				labelScroller.setItemRow(row++, 0, mark, width, rowHeight, bobImage, itemLines, true, 97, false, null, index, 5);
				y=y+rowHeight;
				y=y+margin;
			}
			String[] secondLines=wrapText(replaceMarker(source, "<D>", "<DE>", true), screenWidth-margin-sideMargin, 22, 0, 1);
			int part4Y=margin+y;
			int part4Height=smallFontHeight*secondLines.length+(smallFontHeight>>2)*(secondLines.length-1);
			labelScroller.setItemRow(row++, 0, part4Y, width, part4Height, null, null, true, 98, false, secondLines, 0, 0);
			y=y+(part4Height+margin);
			for(int index=0; index<8; index++)
			{
				int mark=margin+y;
				int key=1+(index<<1);
				String[] headerLines=wrapText(replaceMarker(source, new StringBuffer().append("<D").append(key).append(">").toString(), new StringBuffer().append("<D").append(key).append("E>").toString(), true), screenWidth-margin-sideMargin, 24, 0, 1);
				String[] bodyLinesD=wrapText(replaceMarker(source, new StringBuffer().append("<D").append(key+1).append(">").toString(), new StringBuffer().append("<D").append(key+1).append("E>").toString(), true), screenWidth-margin-sideMargin, 22, 0, 1);
				int rowHeight=headerLines.length*smallFontHeight+(smallFontHeight>>2)*(headerLines.length-1)+bodyLinesD.length*smallFontHeight+(smallFontHeight>>2)*(bodyLinesD.length-1)+spriteImages[index].getHeight()+smallFontHeight;
				labelScroller.setItemRow(row++, 0, mark, width, rowHeight, spriteImages[index], bodyLinesD, true, 97, false, headerLines, 0, 0);
				y=y+rowHeight;
				y=y+margin;
			}
		}
		else if(state==35)
		{
			setHints(-1, 5, -1, false);
			String source=getLabel(122);
			String[] lines=wrapText(getLabel(123), screenWidth-margin-sideMargin, 6, 0, 1);
			int top=titleY+margin;
			for(int index=1; index<lines.length; index++)
			{
				top+=bigFontHeight+(smallFontHeight>>1);
			}
			int width=screenWidth-margin-sideMargin;
			int height=(screenHeight-bottomBarHeight-(smallFontHeight>>1))-top;
			int row=0;
			// Five text entries, plus one buy entry when purchasing is available here.
			int rowTotal=5;
			if(isBuyEnabled())
			{
				rowTotal++;
			}
			labelScroller.setup(rowTotal, margin>>1, top, width, height);
			int y=0;
			for(int index=0; index<5; index++)
			{
				int mark=margin+y;
				int key=1+(index<<1);
				String[] textLines=wrapText(replaceMarker(source, new StringBuffer().append("<A").append(key+1).append(">").toString(), new StringBuffer().append("<A").append(key+1).append("E>").toString(), true), screenWidth-margin-sideMargin, 22, 0, 1);
				String[] headerLines=wrapText(replaceMarker(source, new StringBuffer().append("<A").append(key).append(">").toString(), new StringBuffer().append("<A").append(key).append("E>").toString(), true), screenWidth-margin-sideMargin, 24, 0, 1);
				int blockHeight=textLines.length*smallFontHeight+(smallFontHeight>>2)*(textLines.length-1)+headerLines.length*smallFontHeight+(headerLines.length-1)*(smallFontHeight>>2)+(smallFontHeight>>1);
				labelScroller.setItemRow(row++, 0, mark, width, blockHeight, null, textLines, true, 97, false, headerLines, 0, 0);
				y=y+blockHeight;
				y=y+margin;
			}
			int mark=margin+y;
			if(isBuyEnabled())
			{
				String buyLabel=getBuyLabel();
				String urlRaw=getLabel(23);
				// Label 23 holds two variants split by an asterisk: demo builds use the text after
				// it, full builds the text before it.
				int starIndex=urlRaw.indexOf(42);
				String url=urlRaw.substring(demoMode ? starIndex+1 : 0, demoMode ? urlRaw.length() : starIndex);
				String[] urlLines=wrapText(new StringBuffer().append(url).append("\\N").toString(), screenWidth-margin-sideMargin, 22, 0, 1);
				String[] labelLines=wrapText(buyLabel, screenWidth-margin-sideMargin, 24, 0, 1);
				int blockHeight=urlLines.length*smallFontHeight+(smallFontHeight>>2)*(urlLines.length-1)+labelLines.length*smallFontHeight+(labelLines.length-1)*(smallFontHeight>>2)+(smallFontHeight>>1);
				labelScroller.setItemRow(row, 0, mark, width, blockHeight, null, urlLines, true, 97, false, labelLines, 0, 0);
			}
		}
		else if(state==40)
		{
			setHints(-1, 5, -1, false);
			String source=getLabel(47);
			String[] lines=wrapText(getLabel(131), screenWidth-margin-sideMargin, 6, 0, 1);
			int top=titleY+margin;
			for(int index=1; index<lines.length; index++)
			{
				top+=bigFontHeight+(smallFontHeight>>1);
			}
			int height=(screenHeight-bottomBarHeight-(smallFontHeight>>1))-top;
			int width=screenWidth-margin-sideMargin;
			int row=0;
			labelScroller.setup(5, margin>>1, top, width, height);
			int y=0;
			lines=wrapText(replaceMarker(source, "<A1>", "<A1E>", true), screenWidth-margin-sideMargin, 22, 0, 1);
			int lineHeight=smallFontHeight*lines.length+(smallFontHeight>>2)*lines.length;
			labelScroller.setItemRow(row++, 0, margin, width, lineHeight, null, lines, true, 97, false, null, 0, 0);
			y=y+(lineHeight+margin);
			for(int index=0; index<3; index++)
			{
				// From the pause menu only the current mode's entry is listed; otherwise all three
				// modes are.
				if(returnState==13&&selectedMode==index||returnState!=13)
				{
					if(index>=3)
					{
						break;
					}
					int mark=margin+y;
					int key=2+(index<<1);
					String[] secondLines=wrapText(replaceMarker(source, new StringBuffer().append("<A").append(key+1).append(">").toString(), new StringBuffer().append("<A").append(key+1).append("E>").toString(), true), screenWidth-margin-sideMargin, 22, 0, 1);
					String[] headerLines=wrapText(replaceMarker(source, new StringBuffer().append("<A").append(key).append(">").toString(), new StringBuffer().append("<A").append(key).append("E>").toString(), true), screenWidth-margin-sideMargin, 24, 0, 1);
					int blockHeight=secondLines.length*smallFontHeight+(smallFontHeight>>2)*(secondLines.length-1)+headerLines.length*smallFontHeight+(smallFontHeight>>2)*(headerLines.length-1)+(smallFontHeight>>1);
					labelScroller.setItemRow(row++, 0, mark, width, blockHeight, null, secondLines, true, 97, false, headerLines, 0, 0);
					y=y+blockHeight;
					y=y+margin;
				}
			}
		}
		else if(state==10)
		{
			setHints(3, 5, -1, false);
			int itemCount=0;
			// From the pause menu (returnState 13) the first page is left out, and only the help
			// for the current mode is listed. Example: paused in mode 1 gives rows 40, 39 and 37.
			if(returnState!=13)
			{
				itemCount++;
			}
			itemCount++;
			itemCount++;
			if(returnState!=13||(returnState==13&&selectedMode==0))
			{
				itemCount++;
			}
			if(returnState!=13||(returnState==13&&selectedMode==1))
			{
				itemCount++;
			}
			if(returnState!=13||(returnState==13&&selectedMode==2))
			{
				itemCount++;
			}
			String[] options=new String[itemCount];
			int index=0;
			if(returnState!=13)
			{
				options[0]=getLabel(123);
				menuIds[index++]=35;
			}
			options[index]=getLabel(131);
			menuIds[index++]=40;
			options[index]=getLabel(37);
			menuIds[index++]=39;
			if(returnState!=13||(returnState==13&&selectedMode==0))
			{
				options[index]=getLabel(38);
				menuIds[index++]=36;
			}
			if(returnState!=13||(returnState==13&&selectedMode==1))
			{
				options[index]=getLabel(39);
				menuIds[index++]=37;
			}
			if(returnState!=13||(returnState==13&&selectedMode==2))
			{
				options[index]=getLabel(119);
				menuIds[index]=38;
			}
			selectItemById(selectedItem);
			setupItems(
				0,
				titleTop+(titleGap>>1),
				screenWidth-(sideMargin>>1),
				(screenHeight-titleTop)-titleGap-bottomBarHeight,
				options,
				3,
				0,
				fontSizeSmall,
				fontSizeLarge,
				1,
				selectedItem,
				1,
				null,
				menuBackground,
				true,
				true);
		}
		else if(state==42)
		{
			// Label 26 has an asterisk and a hash separator: the text before the asterisk is
			// always kept, followed by the part between them when buying is available, or the part
			// after the hash otherwise.
			String info=getLabel(26);
			int demoAt=info.indexOf(42);
			int buyAt=info.indexOf(35);
			boolean buyAvailable=isBuyEnabled();
			String result2=info.substring(0, demoAt);
			String result3=info.substring((buyAvailable?demoAt:buyAt)+1, buyAvailable?buyAt:info.length());
			String result=new StringBuffer().append(result2).append(result3).toString();
			textPanel.setText(
				result,
				margin,
				bottomBarHeight,
				screenWidth-(margin<<1)-sideMargin,
				screenHeight-(bottomBarHeight<<1),
				16,
				0,
				1,
				0);
			int leftLabel=-1;
			if(buyAvailable)
			{
				leftLabel=28;
			}
			// Left hint offers buying only when available; the right hint depends on whether the
			// screen came from the main menu.
			setHints(leftLabel, returnState==6 ? 5 : 4, -1, false);
			stopCurrentTrack();
		}
		else if(state==31)
		{
			stopCurrentTrack();
			// Exit screen reloads the splash image into menuGlow and places the text panel below
			// seven-eighths of its height.
			menuGlow=loadImage("L2");
			textPanel.setText(
				getLabel(196),
				1,
				1+(7*(menuGlow.getHeight()>>3)),
				screenWidth-2,
				(screenHeight-(7*(menuGlow.getHeight()>>3)))-bottomBarHeight-2,
				22,
				0,
				1,
				0);
		}
		else if(state==43)
		{
			stopCurrentTrack();
			try
			{
				// Opens the purchase URL for the current language through the platform, then exits
				// whether or not the request succeeded.
				midlet.platformRequest(midlet.getAppProperty("C2M-URL-"+languageCodes[languageIndex]));
				exitGame();
			}
			catch(Throwable ignored)
			{
				exitGame();
			}
		}
		else if(state==14)
		{
			// Quit: settings are written before leaving.
			saveSettings();
			stopCurrentTrack();
			exitGame();
		}
		repaintRequested=true;
	}

	/**
	 * Releases the current music player and marks no track as active; errors from the player are
	 * ignored.
	 */
	private void stopCurrentTrack()
	{
		if(activeTrackIndex!=-1)
		{
			try
			{
				if(activeTrackIndex<tracks.length&&tracks!=null&&tracks[activeTrackIndex]!=null)
				{
					tracks[activeTrackIndex].release();
				}
			}
			catch(Throwable ignored)
			{
			}
			activeTrackIndex=-1;
		}
	}

	/**
	 * Starts looping music (a count of -1 means endless) only when audio is on in music mode.
	 * Asking again for the track already playing does nothing; any other request stops the current
	 * track first, and -1 just stops.
	 */
	public final void playTrack(int trackIndex)
	{
		if(trackIndex==activeTrackIndex&&trackIndex!=-1)
		{
			return;
		}
		stopCurrentTrack();
		if(activeTrackIndex==-1)
		{
			if(audioMode==1&&trackIndex!=-1&&audioOn)
			{
				tracks[trackIndex].playLooping(-1);
				activeTrackIndex=trackIndex;
			}
		}
	}

	/**
	 * Stops the last effect, then plays effect soundId only when audio is on in effects mode;
	 * otherwise currentSoundId becomes -1. Ids without a player (such as 3 to 7) play nothing but
	 * are still recorded. Player errors are ignored.
	 */
	public final void playSound(int soundId)
	{
		if(currentSoundId>-1)
		{
			try
			{
				if(currentSoundId==0)
				{
					wavSelect.stop();
				}
				if(currentSoundId==1)
				{
					wavAccept.stop();
				}
				if(currentSoundId==2)
				{
					wavBack.stop();
				}
				if(currentSoundId==8)
				{
					wavJump.stop();
				}
				if(currentSoundId==9)
				{
					wavNoJump.stop();
				}
				if(currentSoundId==11)
				{
					wavAlarm.stop();
				}
				if(currentSoundId==12)
				{
					wavLl.stop();
				}
				if(currentSoundId==13)
				{
					wavPb.stop();
				}
				if(currentSoundId==16)
				{
					wavPge.stop();
				}
				if(currentSoundId==15)
				{
					wavPlayerLost.stop();
				}
				if(currentSoundId==17)
				{
					wavPowerGp.stop();
				}
				if(currentSoundId==18)
				{
					wavPowerLoop.stop();
				}
				if(currentSoundId==19)
				{
					wavPowerVb.stop();
				}
				if(currentSoundId==20)
				{
					wavFireJump.stop();
				}
				if(currentSoundId==21)
				{
					wavBhp1.stop();
				}
				if(currentSoundId==22)
				{
					wavBhp2.stop();
				}
				if(currentSoundId==23)
				{
					wavBhdb.stop();
				}
				if(currentSoundId==24)
				{
					wavBhch.stop();
				}
				if(currentSoundId==25)
				{
					wavBhub.stop();
				}
				if(currentSoundId==26)
				{
					wavBhsb.stop();
				}
				if(currentSoundId==27)
				{
					wavBhbb.stop();
				}
			}
			catch(Throwable ignored)
			{
			}
		}
		try
		{
			if(audioMode!=2||!audioOn)
			{
				currentSoundId=-1;
			}
			else
			{
				if(soundId==0)
				{
					wavSelect.play();
				}
				if(soundId==1)
				{
					wavAccept.play();
				}
				if(soundId==2)
				{
					wavBack.play();
				}
				if(soundId==8)
				{
					wavJump.play();
				}
				if(soundId==9)
				{
					wavNoJump.play();
				}
				if(soundId==11)
				{
					wavAlarm.play();
				}
				if(soundId==12)
				{
					wavLl.play();
				}
				if(soundId==13)
				{
					wavPb.play();
				}
				if(soundId==16)
				{
					wavPge.play();
				}
				if(soundId==15)
				{
					wavPlayerLost.play();
				}
				if(soundId==17)
				{
					wavPowerGp.play();
				}
				if(soundId==18)
				{
					wavPowerLoop.play();
				}
				if(soundId==19)
				{
					wavPowerVb.play();
				}
				if(soundId==20)
				{
					wavFireJump.play();
				}
				if(soundId==21)
				{
					wavBhp1.play();
				}
				if(soundId==22)
				{
					wavBhp2.play();
				}
				if(soundId==23)
				{
					wavBhdb.play();
				}
				if(soundId==24)
				{
					wavBhch.play();
				}
				if(soundId==25)
				{
					wavBhub.play();
				}
				if(soundId==26)
				{
					wavBhsb.play();
				}
				if(soundId==27)
				{
					wavBhbb.play();
				}
				currentSoundId=soundId;
			}
		}
		catch(Throwable ignored)
		{
		}
	}

	/**
	 * Called when the game is hidden or paused from outside tick: clears keys and stops music.
	 * During play it opens the pause menu; on menu screens from state 6 up it shows the pause
	 * overlay, and tick then waits for select.
	 */
	public final void update()
	{
		clearKeys();
		stopCurrentTrack();
		if(state==32)
		{
			exitPending=false;
			showSettingsMenu();
			return;
		}
		if(state==13)
		{
			exitPending=false;
			return;
		}
		if(state!=13&&state!=34&&state>=6&&state!=32&&state!=13&&state!=34)
		{
			showingPause=true;
		}
	}

	/**
	 * Like update, but in play the overlay flag is also raised before the pause menu is built.
	 */
	public final void interrupt()
	{
		clearKeys();
		stopCurrentTrack();
		if(state>=6&&state!=32&&state!=13&&state!=34)
		{
			showingPause=true;
		}
		if(state==32)
		{
			exitPending=false;
			showSettingsMenu();
			state=13;
			return;
		}
		if(state==13)
		{
			exitPending=false;
		}
	}

	/**
	 * Per-frame logic. A pause overlay blocks everything until select. Otherwise it plays feedback
	 * sounds and runs the handler for the current state; many handlers end by calling setState or
	 * showDialog.
	 */
	public final void tick()
	{
		if(showingPause)
		{
			if(selectHit)
			{
				// Resuming from the overlay waits 2 seconds, then plays, stops and replays the
				// menu track, so the player starts again from a clean state.
				clearKeys();
				showingPause=false;
				try
				{
					Thread.sleep(2000L);
				}
				catch(Throwable ignored)
				{
				}
				playTrack(0);
				stopCurrentTrack();
				playTrack(0);
				clearKeys();
			}
			return;
		}
		if(selectHit||backHit||select2Hit||select3Hit)
		{
			// Feedback sounds apply on menu-like screens, and on the language screen once a
			// language has been saved; back plays only while a right hint is shown, and select
			// plays only with a left hint.
			if((state>=6&&state!=32&&state!=13&&state!=34&&state!=31)||(state==2&&super.savedValues[1]==1))
			{
				if(backHit&&state>6&&state!=30&&hasText&&rightHint!="")
				{
				  playSound(2);
				}
				if((selectHit||select2Hit||select3Hit)&&hasText&&leftHint!="")
				{
				  playSound(1);
				}
			}
		}
		frameCounter++;
		// Loader: one game stage per frame through loadStep 0 to 9, then play starts. All three
		// modes run the same loop on their own layer.
		if(state==34)
		{
			textPanel.update();
			boolean finished=false;
			if(selectedMode==2)
			{
				if(gameLayer!=null)
				{
					gameLayer.loadStage(loadStep);
					if(loadStep>=9)
					{
						finished=true;
					}
				}
			}
			else if(selectedMode==0)
			{
				if(gameLayer!=null)
				{
					gameLayer.loadStage(loadStep);
					if(loadStep>=9)
					{
						finished=true;
					}
				}
			}
			else if(selectedMode==1)
			{
				if(gameLayer!=null)
				{
					gameLayer.loadStage(loadStep);
					if(loadStep>=9)
					{
						finished=true;
					}
				}
			}
			if(!finished)
			{
				loadStep++;
			}
			else
			{
				setState(32);
			}
		}
		if(state==32)
		{
			if(gameLayer!=null)
			{
				gameLayer.update();
				// Status 3 leaves to the main menu; status 13 stores the finishing rank so the
				// score table can blink it.
				if(gameLayer.getStatus()==3)
				{
					gameLayer.releaseImages();
					gameLayer=null;
					setState(6);
					return;
				}
				if(gameLayer.getStatus()==13)
				{
					newRank=gameLayer.getSaveResult();
					gameLayer.releaseImages();
					gameLayer=null;
					setState(9);
					return;
				}
			}
			// Back opens the pause menu only while the game layer reports it is idle.
			if(backHit&&gameLayer.isIdle())
			{
				clearKeys();
				showSettingsMenu();
				return;
			}
		}
		else if(state==13)
		{
			handleNavigation();
			if(selectHit||select2Hit||select3Hit)
			{
				clearKeys();
				switch(menuIds[cursorIndex])
				{
					// Audio cycles off, music, effects, off. Turning music on restarts the mode's
					// track; the stored value is saved later with the settings.
					case 4:
					{
						if(!audioOn)
						{
							audioOn=true;
							audioMode=1;
							playTrack(1+selectedMode);
						}
						else if(audioMode==1)
						{
							stopCurrentTrack();
							audioMode=2;
						}
						else
						{
							audioOn=false;
							audioMode=1;
							playTrack(1+selectedMode);
						}
						super.savedValues[3]=audioMode;
						String optionText=null;
						if(!audioOn)
						{
							optionText=new StringBuffer().append(getLabel(11)).append(" ").append(getLabel(14)).toString();
						}
						else
						{
							optionText=audioMode==1 ? getLabel(12) : getLabel(13);
						}
						setItemLabel(cursorIndex, optionText);
						break;
					}
					case 6:
						stateChangePending=false;
						setHints(-1, -1, -1, false);
						exitPending=false;
						// Quit confirmation: yes leads to the main menu (6) and no to the pause
						// menu (13), with returnToMenu false so the pause menu is rebuilt without
						// setState.
						showDialog(getLabel(33), getLabel(1), getLabel(2), 6, 13, false, " ");
						break;
					case 10:
						exitPending=false;
						// Help from the pause menu: returnState 13 limits the help list and sends
						// back there.
						stateChangePending=true;
						returnState=13;
						selectedItem=13;
						setState(10);
						break;
					case 13:
					case 32:
						setHints(-1, -1, -1, false);
						// Resume: set directly so the game layer continues without any rebuild.
						state=32;
						exitPending=false;
						hasText=false;
						if(audioMode==1)
						{
							playTrack(1+selectedMode);
						}
						return;
					default:
						break;
				}
			}
		}
		else if(state==1)
		{
			// Boot loader runs one step every other frame, steps 0 to 12; paint shows loadStep + 1
			// out of 12 as progress.
			if(frameCounter>1)
			{
				frameCounter=0;
				if(loadStep==0)
				{
					String envName=null;
					demoMode=false;
					try
					{
						envName=this.midlet.getAppProperty("C2M-Demo");
						// Demo mode is on unless the demo property equals one fixed value.
						demoMode=(envName==null||envName.compareTo("GGRS_Q4SE94KJ447781DHGL25FDS920")!=0);
					}
					catch(Throwable ignored)
					{
					}
					selectedItem=0;
				}
				if(loadStep==2)
				{
					loadLabels(true);
					// First run (settings value 0 still 0): seed every mode's table with five
					// default entries and save them.
					if(super.savedValues[0]==0)
					{
						super.savedValues[0]=1;
						for(int index=0; index<modeCount; index++)
						{
							setScoreEntry(290, "PLAYER", index);
							setScoreEntry(240, "PLAYER", index);
							setScoreEntry(190, "PLAYER", index);
							setScoreEntry(140, "PLAYER", index);
							setScoreEntry(100, "PLAYER", index);
						}
						saveSettings();
					}
				}
				if(loadStep==3)
				{
					// menuIds is allocated here, so no list can be built before this step.
					menuIds=new int[16];
					ResourceReader reader=openResource("C");
					for(int index=0; index<42; index++)
					{
						palette[index]=reader.readInt();
					}
					setHints(-1, -1, -1, false);
					// Bar height and side margin default to 16 and 0, and follow the button and
					// rail images when those loaded.
					bottomBarHeight=16;
					margin=16;
					sideMargin=0;
					if(buttonImage!=null)
					{
						bottomBarHeight=buttonImage.getHeight();
					}
					if(borderRail1!=null)
					{
						sideMargin=borderRail1.getWidth();
					}
				}
				if(loadStep==4)
				{
					menuBackground=loadImage("MB");
					menuBgRight=loadImage("MBR");
					menuBgLeft=loadImage("MBL");
					logoImage=loadImage("LOGO");
					titleTop=40;
					titleGap=2;
				}
				if(loadStep==5)
				{
					tracks=new MidiPlayer[5];
					tracks[0]=loadMidi("MMENU");
					tracks[1]=loadMidi("MARKANOID");
					tracks[2]=loadMidi("MFROGGER1");
					tracks[3]=loadMidi("MPACMAN");
					tracks[4]=loadMidi("MFROGGER2");
				}
				if(loadStep==6)
				{
					wavSelect=loadSound("WSEL", 0);
					wavAccept=loadSound("WACC", 0);
					wavBack=loadSound("WMB", 0);
					wavJump=loadSound("WPJ", 0);
					wavNoJump=loadSound("WNJ", 0);
					wavAlarm=loadSound("WAL", 0);
					wavPlayerLost=loadSound("WPL", 0);
					wavPowerGp=loadSound("WPGP", 0);
					wavPowerLoop=loadSound("WPLC", 0);
					wavPowerVb=loadSound("WPVB", 0);
					wavFireJump=loadSound("WFJ", 0);
					wavBhp1=loadSound("WBHP1", 0);
					wavBhp2=loadSound("WBHP2", 0);
					wavBhdb=loadSound("WBHDB", 0);
					wavBhch=loadSound("WBHCH", 0);
					wavBhub=loadSound("WBHUB", 0);
					wavBhsb=loadSound("WBHSB", 0);
					wavBhbb=loadSound("WBHBB", 0);
					wavPb=loadSound("WPB", 0);
					wavLl=loadSound("WLL", 0);
					wavPge=loadSound("WPGE", 0);
				}
				if(loadStep==7)
				{
					frameNorth1=loadImage("FR_B_N1");
					frameNorth2=loadImage("FR_B_N2");
					frameSouth1=loadImage("FR_B_S1");
					frameSouth2=loadImage("FR_B_S2");
					frameWest=loadImage("FR_B_W");
					frameEast=loadImage("FR_B_E");
					frameNw=loadImage("FR_B_NW");
					frameNe=loadImage("FR_B_NE");
					frameSw=loadImage("FR_B_SW");
					frameSe=loadImage("FR_B_SE");
					insetN=loadImage("FR_I_N");
					insetS=loadImage("FR_I_S");
					insetW=loadImage("FR_I_W");
					insetE=loadImage("FR_I_E");
					insetNw=loadImage("FR_I_NW");
					insetNe=loadImage("FR_I_NE");
					insetSw=loadImage("FR_I_SW");
					insetSe=loadImage("FR_I_SE");
				}
				if(loadStep==8)
				{
					creditImages=new Image[6];
					creditImages[0]=loadImage("C");
					creditImages[1]=loadImage("R");
					creditImages[2]=loadImage("E");
					creditImages[3]=loadImage("D");
					creditImages[4]=loadImage("I");
					creditImages[5]=loadImage("T");
				}
				if(loadStep==9)
				{
					spriteImages=new Image[21];
					spriteImages[0]=loadImage("BOPI7");
					spriteImages[1]=loadImage("BOPI0");
					spriteImages[2]=loadImage("BOPI1");
					spriteImages[3]=loadImage("BOPI2");
					spriteImages[4]=loadImage("BOPI3");
					spriteImages[5]=loadImage("BOPI4");
					spriteImages[6]=loadImage("FBALL");
					spriteImages[7]=loadImage("BOPI6");
					spriteImages[8]=loadImage("FPI0");
					spriteImages[9]=loadImage("FPI1");
					spriteImages[10]=loadImage("FPI2");
					spriteImages[11]=loadImage("FPI3");
					spriteImages[12]=loadImage("FPI4");
					spriteImages[13]=loadImage("BOPH");
					spriteImages[14]=loadImage("DOT");
					spriteImages[15]=loadImage("BB");
					spriteImages[16]=loadImage("ICO_S");
					spriteImages[17]=loadImage("SN2");
					spriteImages[18]=loadImage("ICO_B");
					spriteImages[19]=loadImage("ICO_G");
					spriteImages[20]=loadImage("ICO_BR");
				}
				if(loadStep==10)
				{
					bobImage=loadImage("BOB");
					banners=new Image[3];
					banners[0]=loadImage("BANB");
					banners[1]=loadImage("BANF");
					banners[2]=loadImage("BANP");
					lowerIcon=loadImage("ICO_L");
				}
				if(loadStep==12)
				{
					// No stored language: show the language menu starting at the first available
					// language; savedLanguage -1 marks the first-time flow.
					if(super.savedValues[1]==0)
					{
						savedLanguage=-1;
						if(languageCodes[languageIndex]==null)
						{
							languageIndex=0;
							while(languageIndex<languageCodes.length && languageCodes[languageIndex]==null)
							{
								languageIndex++;
							}
						}
						setState(2);
						return;
					}
					languageIndex=super.savedValues[2];
					loadLabels(false);
					// Stored language: load its texts and go straight to the sound question, whose
					// answer leads on through setState.
					showDialog(getLabel(0), getLabel(1), getLabel(2), 4, 41, false, getLabel(0));
				}
				loadStep++;
			}
		}
		else if(state==2)
		{
			handleNavigation();
			if(selectHit||select2Hit||select3Hit)
			{
			  clearKeys();
				stateChangePending=true;
				// The row's id is the language index; it is stored as chosen (setting 1) together
				// with the index (setting 2) and saved at once.
				languageIndex=menuIds[cursorIndex];
				super.savedValues[1]=1;
				super.savedValues[2]=languageIndex;
				saveSettings();
				if(savedLanguage==-1)
				{
					savedLanguage=languageIndex;
					setState(45);
				}
				else
				{
					savedLanguage=languageIndex;
					setState(44);
				}
			}
			if(backHit)
			{
			  clearKeys();
				// Back only works when an earlier language exists; it restores that language and
				// returns to the options screen.
				if(savedLanguage!=-1)
				{
					languageIndex=savedLanguage;
					playSound(2);
					selectedItem=2;
					setState(7);
				}
			}
		}
		else if(state==3)
		{
			// Splash ends after 150 frames or on either of two soft keys.
			if(frameCounter>150||select3Hit||select2Hit)
			{
				setState(1);
			}
		}
		else if(state==4)
		{
			audioOn=true;
			setState(6);
		}
		else if(state==41)
		{
			audioOn=false;
			setState(6);
		}
		else if(state==5)
		{
			// Interlude lasts four frames before the stored target is built.
			if(frameCounter>3)
			{
				setState(pendingState);
			}
		}
		else if(state==30)
		{
			handleNavigation();
			if(selectHit||select2Hit||select3Hit)
			{
			  clearKeys();
				stateChangePending=true;
				// With returnToMenu the answer is a state to enter; without it, state 13 rebuilds
				// the pause menu in place so the game survives.
				if(returnToMenu)
				{
					setState(menuIds[cursorIndex]);
				}
				else
				{
					state=menuIds[cursorIndex];
					if(state==13)
					{
						showSettingsMenu();
					}
					else
					{
						setState(menuIds[cursorIndex]);
					}
				}
			}
		}
		else if(state==42)
		{
			textPanel.update();
			// Back, or a 140-frame timeout when not opened from the mode or main menu, returns to
			// the main menu if that is where the screen came from, otherwise to the exit screen.
			if(backHit||(returnState!=11&&returnState!=6&&frameCounter>140))
			{
				selectedItem=43;
				stateChangePending=true;
				setState(returnState==6 ? 6 : 31);
			}
			else if(selectHit)
			{
			  clearKeys();
				if(isBuyEnabled())
				{
					setState(43);
				}
			}
		}
		else if(state==31)
		{
			textPanel.update();
			handleNavigation();
			// In demo mode input is ignored for the first 80 frames; the screen exits on back
			// (when buying is available) or after 80 frames in demo or 70 otherwise.
			if(!demoMode||frameCounter>80)
			{
				if((backHit&&isBuyEnabled())||frameCounter>(demoMode ? 80 : 70))
				{
					exitGame();
				}
				else if(selectHit)
				{
				  clearKeys();
					if(isBuyEnabled())
					{
						setState(43);
					}
				}
			}
		}
		else if(state==11)
		{
			handleNavigation();
			if(backHit)
			{
			  clearKeys();
				selectedItem=11;
				stateChangePending=true;
				saveSettings();
				setState(6);
			}
			else if(selectHit||select2Hit||select3Hit)
			{
			  clearKeys();
				// Mode rows 15, 16 and 17 map to modes 0, 1 and 2.
				switch(menuIds[cursorIndex])
				{
					case 15:
						selectedMode=0;
						break;
					case 16:
						selectedMode=1;
						break;
					case 17:
						selectedMode=2;
						break;
				}
				selectedItem=menuIds[cursorIndex];
				returnState=state;
				stateChangePending=true;
				playedMode=selectedMode;
				// Each mode has its own layer class; initialize runs before the staged loading in
				// state 34.
				switch(playedMode)
				{
					case 0:
						if(gameLayer==null)
						{
							gameLayer=new StageLayerOne(this);
						}
						gameLayer.initialize();
						break;
					case 1:
						if(gameLayer==null)
						{
							gameLayer=new StageLayerTwo(this);
						}
						gameLayer.initialize();
						break;
					case 2:
						if(gameLayer==null)
						{
							gameLayer=new GameScreen(this);
						}
						gameLayer.initialize();
						break;
				}
				setState(34);
			}
		}
		else if(state==6)
		{
			handleNavigation();
			if(backHit)
			{
			  clearKeys();
				selectedItem=14;
				returnState=14;
				// Back asks to quit: yes leads to the demo info screen (42) in demo builds or the
				// exit screen (31) otherwise, and no returns here.
				showDialog(getLabel(18), getLabel(1), getLabel(2), demoMode ? 42 : 31, state, false, getLabel(4));
			}
			else if(selectHit||select2Hit||select3Hit)
			{
			  clearKeys();
				switch(menuIds[cursorIndex])
				{
					case 7:
						selectedItem=menuIds[cursorIndex];
						stateChangePending=true;
						returnState=state;
						setState(menuIds[cursorIndex]);
						break;
					case 8:
						stateChangePending=true;
						returnState=state;
						setState(menuIds[cursorIndex]);
						break;
					case 9:
						stateChangePending=true;
						returnState=state;
						setState(menuIds[cursorIndex]);
						break;
					case 10:
						stateChangePending=true;
						returnState=state;
						selectedItem=6;
						setState(menuIds[cursorIndex]);
						break;
					case 11:
						selectedItem=menuIds[cursorIndex];
						returnState=state;
						stateChangePending=true;
						setState(menuIds[cursorIndex]);
						break;
					case 43:
						selectedItem=menuIds[cursorIndex];
						// Demo builds show the info screen; full builds ask for confirmation, and
						// yes leads to the purchase request state 43.
						if(demoMode)
						{
							stateChangePending=true;
							returnState=6;
							setState(42);
							return;
						}
						showDialog(getLabel(43), getLabel(1), getLabel(2), 43, 6, true, getBuyLabel());
						break;
				}
			}
		}
		if(state==7)
		{
			handleNavigation();
			if(backHit)
			{
			  clearKeys();
				selectedItem=7;
				stateChangePending=true;
				saveSettings();
				setState(6);
				return;
			}
			if(selectHit||select2Hit||select3Hit)
			{
			  clearKeys();
				String optionText=null;
				boolean changed=false;
				// Options screen: row id 2 opens the language menu, and row id 4 runs the same
				// audio cycle as the pause menu but with the menu track.
				switch(menuIds[cursorIndex])
				{
					case 2:
						stateChangePending=true;
						returnState=state;
						setState(2);
						break;
					case 4:
						if(!audioOn)
						{
							audioOn=true;
							audioMode=1;
							playTrack(0);
						}
						else if(audioMode==1)
						{
							stopCurrentTrack();
							audioMode=2;
						}
						else
						{
							audioOn=false;
							audioMode=1;
							playTrack(0);
						}
						super.savedValues[3]=audioMode;
						if(!audioOn)
						{
							optionText=new StringBuffer().append(getLabel(11)).append(" ").append(getLabel(14)).toString();
						}
						else
						{
							optionText=audioMode==1 ? getLabel(12) : getLabel(13);
						}
						changed=true;
						break;
				}
				if(changed)
				{
					setItemLabel(cursorIndex, optionText);
					return;
				}
			}
		}
		else if(state==9)
		{
			if(backHit)
			{
			  clearKeys();
				stateChangePending=true;
				selectedItem=state;
				setState(6);
			}
			// Left and right cycle through the mode tables and wrap around; changing the table
			// stops the blinking rank.
			if(right2Hit||rightHit)
			{
				clearKeys();
				newRank=-1;
				tableMode++;
				if(tableMode>=modeCount)
				{
					tableMode=0;
				}
			}
			if(leftHit||left2Hit)
			{
				clearKeys();
				newRank=-1;
				tableMode--;
				if(tableMode<0)
				{
					tableMode=modeCount-1;
					return;
				}
			}
		}
		else if(state==36||state==37||state==38||state==39||state==35||state==40)
		{
			if(labelScroller.canvas.downHit||labelScroller.canvas.down2Hit)
			{
				// Scrolls 4 pixels per frame while held, clamped to content height minus view
				// height plus one small line. Example: content 300, view 200 and font 8 give a
				// limit of 108. Content shorter than the view never scrolls.
				labelScroller.scrollY+=4;
				System.out.println(new StringBuffer().append(" Down labelYMove ").append(labelScroller.scrollY).append("    labelYMaxMove ").append(labelScroller.contentHeight).append("   labelHeight ").append(labelScroller.height).toString());
				if(labelScroller.scrollY>labelScroller.contentHeight-labelScroller.height+labelScroller.canvas.smallFontHeight)
				{
					labelScroller.scrollY=(labelScroller.contentHeight-labelScroller.height)+labelScroller.canvas.smallFontHeight;
				}
				if(labelScroller.contentHeight<labelScroller.height)
				{
					labelScroller.scrollY=0;
				}
			}
			if(labelScroller.canvas.upHit||labelScroller.canvas.up2Hit)
			{
				labelScroller.scrollY-=4;
				if(labelScroller.scrollY<0)
				{
					labelScroller.scrollY=0;
				}
			}
			if(backHit)
			{
			  clearKeys();
				stateChangePending=true;
				selectedItem=state;
				// Rows are cleared before the help list is rebuilt.
				labelScroller.clear();
				setState(10);
				return;
			}
		}
		else if(state==8)
		{
			if(backHit)
			{
			  clearKeys();
				stateChangePending=true;
				selectedItem=state;
				setState(returnState);
			}
			textPanel.update();
		}
		else if(state==10)
		{
			handleNavigation();
			if(backHit)
			{
			  clearKeys();
				stateChangePending=true;
				selectedItem=state;
				// Help menu back goes to the pause menu when opened from play, otherwise to the
				// main menu.
				if(returnState==13)
				{
				  showSettingsMenu();
					return;
				}
				else
				{
					setState(6);
					return;
				}
			}
			if(selectHit||select2Hit||select3Hit)
			{
			  clearKeys();
				stateChangePending=true;
				setState(menuIds[cursorIndex]);
			}
		}
	}

	/**
	 * Buy text: taken from the per-language label property when present, otherwise from label 22
	 * split at an asterisk (demo uses the part after it). The property may hold backslash-u
	 * escapes of four hex digits. Each is parsed, upper-cased, mapped through the replacement
	 * table, and written over the backslash, and the following five characters are removed.
	 * Example: the escape for hex 0061 yields a, upper-cased to A. The result is cut to 16
	 * characters and upper-cased.
	 */
	private String getBuyLabel()
	{
		String label=null;
		if((label=this.midlet.getAppProperty(new StringBuffer().append("C2M-Label-").append(languageCodes[languageIndex]).toString()))!=null&&label!="")
		{
			int escapeIndex=label.indexOf("\\u");
			if(escapeIndex!=-1)
			{
				// table of character replacements: low 16 bits source, upper bits target
				ResourceReader reader=openResource("CH");
				// Each table entry is three bytes, little-endian: the low 16 bits are the source
				// character and the bits above are the replacement.
				int[] data=new int[reader.readByte()];
				for(int index=0; index<data.length; index++)
				{
					int low=reader.readUnsignedByte();
					int mid=reader.readUnsignedByte();
					int high=reader.readUnsignedByte();
					data[index]=(high<<16)|(mid<<8)|low;
				}
				StringBuffer buffer=new StringBuffer(label);
				int index2=0;
				char[] tmp=new char[4];
				do
				{
					if(buffer.charAt(index2++)=='\\'&&buffer.charAt(index2)=='u')
					{
						buffer.getChars(index2+1, index2+5, tmp, 0);
						int ch=Character.toUpperCase((char)Integer.parseInt(new String(tmp), 16));
						for(int index=0; index<data.length; index++)
						{
							if(ch==(data[index]&0xffff))
							{
								ch=data[index]>>>16;
								break;
							}
						}
						buffer.setCharAt(index2-1, (char)ch);
						buffer.delete(index2, index2+5);
					}
				}
				while(index2<buffer.length()-1);
				label=buffer.toString();
			}
			// Caps the label at 16 characters to fit the bottom bar.
			return (label.length()>16 ? label.substring(0, 16) : label).toUpperCase();
		}
		String full=getLabel(22);
		int split=full.indexOf(42);
		return full.substring(demoMode ? split+1 : 0, demoMode ? full.length() : split);
	}

	/**
	 * Buying is available when the buy-setup property contains "exit" on exit screens (31, or 42
	 * not entered from the main menu), or "menu" elsewhere, and a non-empty purchase URL property
	 * exists for the current language.
	 */
	private boolean isBuyEnabled()
	{
		String flag=null;
		if((flag=this.midlet.getAppProperty("C2M-BuySetup"))!=null&&flag.indexOf(state==42&&returnState!=6||state==31?"exit":"menu")!=-1)
		{
			String url=null;
			if((url=this.midlet.getAppProperty(new StringBuffer().append("C2M-URL-").append(languageCodes[languageIndex]).toString()))!=null&&url!="")
			{
			  return(true);
			}
			return false;
		}
		return false;
	}

	/**
	 * Menu backdrop: centred glow image, side art and drifting clouds (not on the mode screen),
	 * then colour bands and bottom side art. Clouds move on each call, so their speed follows the
	 * paint rate.
	 */
	private void drawBackground(Graphics g)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
		if(menuGlow!=null)
		{
			g.drawImage(
				menuGlow,
				(screenWidth-menuGlow.getWidth())>>1,
				(screenHeight-menuGlow.getHeight())>>1,
				20);
		}
		if (state != 11) {
			if (this.menuSide != null) {
				g.drawImage(this.menuSide, screenWidth - menuSide.getWidth() - sideMargin, 0, 20);
			}
	
			if ((this.cloudImage != null) && (this.cloudPositions != null)) {
				for (int i = 0; i < 2; i++) {
					// 110 / 256 of a pixel per frame; past the left edge a cloud re-enters up to a
					// quarter screen beyond the right edge, in its own third.
					this.cloudPositions[i][0] -= 110;
					if (this.cloudPositions[i][0] < -(this.cloudImage.getWidth() << 8)) {
						this.cloudPositions[i][0] = screenWidth + randomBelow(screenWidth >> 2) << 8;
						if (i == 0)
							this.cloudPositions[i][1] = randomBelow(screenHeight / 3);
						else {
							this.cloudPositions[i][1] = (randomBelow(screenHeight / 3) + screenHeight / 3);
						}
					}
					g.drawImage(this.cloudImage, this.cloudPositions[i][0] >> 8, this.cloudPositions[i][1], 20);
				}
			}
		}

		int yPos = screenHeight - (margin << 1);
		if (this.borderDecor1 != null) {
			yPos -= this.borderDecor1.getHeight();
		}
		g.setColor(this.palette[6]);
		g.fillRect(0, yPos, screenWidth, margin << 2);
		g.setColor(this.palette[1]);
		g.fillRect(0, yPos += (margin << 1) / 3, screenWidth, 2);
		g.setColor(this.palette[7]);
		g.fillRect(0, yPos += 2, screenWidth, margin << 2);
		g.setColor(this.palette[1]);
		g.fillRect(0, yPos += (margin << 1) / 3, screenWidth, 2);
		g.setColor(this.palette[2]);
		g.fillRect(0, yPos += 2, screenWidth, margin << 2);

		if (this.menuSideBottom != null) {
			yPos = screenHeight - this.menuSideBottom.getHeight() - (margin << 1);
			if (this.borderDecor1 != null) {
				yPos -= this.borderDecor1.getHeight();
			}
			g.drawImage(this.menuSideBottom, 0, yPos, 20);
		}
	}
	/**
	 * Draws the common screen frame: backdrop, the score banner when it fits, the bottom decor row
	 * and right rail, the logo and demo line on the main menu, and a centred title. An empty title
	 * stops after the chrome. A title wider than the screen is wrapped and drawn one big line per
	 * row.
	 */
	private void drawScreen(Graphics g, String title)
	{
		byte itemHeight = this.bigFontHeight;
		if (state != 11) {
			drawBackground(g);
		}

		if ((banners != null) && (state == 9)) {
			int bannerY = titleY >> 1;
			// Same fit test as paint uses for the score screen, so the banner and the title never
			// both appear.
			if (banners[tableMode].getHeight() + bannerY + smallFontHeight + this.bigFontHeight + 5 * (itemHeight + (itemHeight >> 1)) + bottomBarHeight <= screenHeight) {
				g.setColor(this.palette[1]);
				g.fillRect(-2, bannerY - 2, banners[tableMode].getWidth() + 4, banners[tableMode].getHeight() + 4);
				g.drawImage(banners[tableMode], 0, bannerY, 20);
			}
		}

		if (this.borderDecor1 != null && this.borderRail1 != null && this.borderDecor2 != null && this.borderRail2 != null ) {
			g.setClip(0, 0, screenWidth, screenHeight);
			// Tiles the bottom decor left to right, stopping where the end piece begins.
			for (int i = 0; i < screenWidth - this.borderDecor2.getWidth(); i += this.borderDecor1.getWidth())
				g.drawImage(this.borderDecor1, i, screenHeight - this.borderDecor1.getHeight(), 20);
			g.drawImage(this.borderDecor2, screenWidth - this.borderDecor2.getWidth(), screenHeight - this.borderDecor2.getHeight(), 20);
			int yOffset = screenHeight - this.borderDecor2.getHeight() - this.borderRail2.getHeight();
			g.drawImage(this.borderRail2, screenWidth - this.borderRail2.getWidth(), yOffset, 20);
			// Rail segments go upward from just above the end piece until they pass the top edge.
			for (int y = yOffset - (this.borderRail2.getHeight() - 1); y > -this.borderRail1.getHeight(); y -= this.borderRail1.getHeight()) {
				g.drawImage(this.borderRail1, screenWidth - this.borderRail1.getWidth(), y, 20);
			}
		}

		int textY = titleTop >> 3;
		if ((logoImage != null) && (state == 6))
		{
			g.drawImage(logoImage, (this.screenWidth - this.sideMargin - this.logoImage.getWidth()) >> 1, this.titleTop >> 2, 20);
			textY += this.logoImage.getHeight();
		}
		if ((this.state == 6) && (this.demoMode)) {
			int demoY = textY + (this.bigFontHeight >> 1);
			drawText(g, getLabel(21), (this.screenWidth - (this.sideMargin >> 1) - measureText(getLabel(21), 0, true)) >> 1, demoY, 0, this.fontSizeSmall, 0, 0);
		}

		if (title == "") {
			return;
		}
		measureText(title, 0, true);
		g.setColor(this.palette[2]);
		int xPos = this.margin;
		int width = measureText(title, 0, true);

		String[] lines = wrapText(title, this.screenWidth - xPos, 6, 0, 1);
		if (lines.length > 1) {
			for (int i = 0; i < lines.length; i++) {
				int yPos = ((this.titleY + this.bottomBarHeight) >> 1) - this.bigFontHeight;
				int lineX = (this.screenWidth - this.sideMargin - measureText(lines[i], 0, true)) >> 1;
				drawText(g, lines[i], lineX, yPos + i * this.bigFontHeight, 0, 6, 0, 0);
			}
		} else {
			int yPos = ((this.titleY + this.bottomBarHeight) >> 1) - (this.bigFontHeight >> 1);
			drawText(g, title, (this.screenWidth - this.sideMargin - width) >> 1, yPos, 0, 6, 0, 0);
		}
	}
	/**
	 * Draws a two-layer tiled frame around an area. The outer frame is taller than the area by
	 * three side-tile heights and is filled with palette 9. Its top and bottom rows alternate two
	 * middle tiles and snap the last corner to the right edge. The inner frame is filled with
	 * palette 10, and its last side tile is snapped to the bottom so the edges meet; it is skipped
	 * when it would hold fewer than two side tiles.
	 */
	public final void drawBanner(Graphics g, int dstX, int dstY, int width, int height) {
		g.setClip(0, 0, screenWidth, screenHeight);
		int frameWidth = width;
		int frameHeight = height + (this.frameWest.getHeight() << 1) + this.frameWest.getHeight();

		int tilesX = frameWidth / this.frameNorth1.getWidth() + 1;
		int tilesY = (frameHeight - (this.frameWest.getHeight() + this.frameWest.getHeight())) / this.frameWest.getHeight() + 1;

		int left = dstX + ((width - frameWidth) >> 1);
		int top = dstY + ((height - frameHeight) >> 1);
		g.setColor(palette[9]);
		g.fillRect(left + this.frameWest.getWidth(), top + this.frameNorth1.getHeight(), frameWidth - (this.frameWest.getWidth() << 1), frameHeight - this.frameNorth1.getHeight() - (this.frameNorth1.getHeight() >> 2));

		// outer frame: top row
		int tileX = left;
		this.currentTile = this.frameNw;
		for (int i = 0; i < tilesX; i++) {
			if (i == tilesX - 1) {
				this.currentTile = this.frameNe;
				g.drawImage(this.currentTile, left + frameWidth - this.currentTile.getWidth(), top, 20);
			} else {
				g.drawImage(this.currentTile, tileX, top, 20);
			}
			tileX += this.currentTile.getWidth();
			// Alternation after the corner: NW, N2, N1, N2 and so on.
			if ((i & 0x1) == 1)
				this.currentTile = this.frameNorth1;
			else {
				this.currentTile = this.frameNorth2;
			}
		}
		// left side
		int tileY = top + this.frameNorth1.getHeight();
		this.currentTile = this.frameWest;
		for (int i = 0; i < tilesY; i++) {
			g.drawImage(this.currentTile, left, tileY, 20);
			tileY += this.currentTile.getHeight();
		}
		// right side
		this.currentTile = this.frameEast;
		tileY = top + this.frameNorth1.getHeight();
		int rightX = left + frameWidth - this.currentTile.getWidth();
		for (int i = 0; i < tilesY; i++) {
			g.drawImage(this.currentTile, rightX, tileY, 20);
			tileY += this.currentTile.getHeight();
		}
		// bottom row
		this.currentTile = this.frameSw;
		tileX = left;
		for (int i = 0; i < tilesX; i++) {
			if (i == tilesX - 1) {
				this.currentTile = this.frameSe;
				g.drawImage(this.currentTile, left + frameWidth - this.currentTile.getWidth(), tileY, 20);
			} else {
				g.drawImage(this.currentTile, tileX, tileY, 20);
			}
			tileX += this.currentTile.getWidth();
			if ((i & 0x1) == 1)
				this.currentTile = this.frameSouth1;
			else {
				this.currentTile = this.frameSouth2;
			}
		}

		// inner frame
		int insetY = dstY - (this.insetW.getHeight() >> 1);
		int insetWidth = width - this.insetW.getWidth();
		int insetHeight = height - this.insetN.getHeight();
		int insetTilesX = insetWidth / this.insetN.getWidth() + 1;
		int insetTilesY = insetHeight / this.insetW.getHeight() + 1;
		if (insetTilesY < 2) {
			return;
		}

		int insetLeft = dstX + ((width - insetWidth) >> 1);
		int insetTop = insetY + ((height - insetHeight) >> 1);
		g.setColor(this.palette[10]);
		g.fillRect(insetLeft + this.insetW.getWidth(), insetTop + this.insetN.getHeight(), insetWidth - (this.insetW.getWidth() << 1), insetHeight - this.insetN.getHeight());

		this.currentTile = this.insetNw;
		tileX = insetLeft;
		for (int i = 0; i < insetTilesX; i++) {
			if (i == insetTilesX - 1) {
				this.currentTile = this.insetNe;
				g.drawImage(this.currentTile, insetLeft + insetWidth - this.currentTile.getWidth(), insetTop, 20);
			} else {
				g.drawImage(this.currentTile, tileX, insetTop, 20);
			}
			tileX += this.currentTile.getWidth();
			this.currentTile = this.insetN;
		}
		tileY = insetTop + this.insetN.getHeight();
		this.currentTile = this.insetW;
		for (int i = 0; i < insetTilesY; i++) {
			if (i == insetTilesY - 1)
				tileY = insetTop + insetHeight - this.insetSe.getHeight();
			g.drawImage(this.currentTile, insetLeft, tileY, 20);
			tileY += this.currentTile.getHeight();
		}
		this.currentTile = this.insetE;
		tileY = insetTop + this.insetN.getHeight();
		rightX = insetLeft + insetWidth - this.currentTile.getWidth();
		for (int i = 0; i < insetTilesY; i++) {
			if (i == insetTilesY - 1)
				tileY = insetTop + insetHeight - this.insetSe.getHeight();
			g.drawImage(this.currentTile, rightX, tileY, 20);
			tileY += this.currentTile.getHeight();
		}
		this.currentTile = this.insetSw;
		tileX = insetLeft;
		for (int i = 0; i < insetTilesX; i++) {
			if (i == insetTilesX - 1) {
				this.currentTile = this.insetSe;
				g.drawImage(this.currentTile, insetLeft + insetWidth - this.currentTile.getWidth(), tileY, 20);
			} else {
				g.drawImage(this.currentTile, tileX, tileY, 20);
			}
			tileX += this.currentTile.getWidth();
			this.currentTile = this.insetS;
		}
	}

	// with keepBetween the text between tag and replacement (used as end tag) is returned,
	// otherwise the tag is replaced
	private static String replaceMarker(String text, String tag, String replacement, boolean keepBetween) {
		// With keepBetween it returns the text between tag and end tag, or the whole text when
		// either is missing or out of order. Example: "x<A>hi<AE>y" with <A> and <AE> gives "hi".
		// Otherwise only the first tag is replaced, e.g. "V <V>" with "X" becomes "V X".
		int pos;

		if ((pos = text.indexOf(tag)) != -1) {
			if (keepBetween)
			{
				int endPos;
				if (((endPos = text.indexOf(replacement)) != -1) && (endPos > pos))
				{
					return text.substring(pos + tag.length(), endPos);
				}
				return text;
			}
			String result = new StringBuffer().append(text.substring(0, pos)).append(replacement).toString();
			int afterPos;
			if ((afterPos = pos + tag.length()) < text.length()) {
				result = new StringBuffer().append(result).append(text.substring(afterPos)).toString();
			}
			return result;
		}

		return text;
	}
	/**
	 * Draws scoresPerMode rows of rank, name and score for tableMode, 1.5 big lines apart. The new
	 * rank blinks, drawn on 3 of every 8 frames. Scores are right-aligned inside the width of
	 * "99999".
	 */
	private void drawHighScores(Graphics g, int startY) {
		byte itemHeight = this.bigFontHeight;
		int xPos = 0;
		int yPos = startY;

		for (int i = 0; i < scoresPerMode; i++) {
			if ((this.newRank != i) || ((this.frameCounter & 0x7) > 4)) {
				xPos = this.margin >> 1;
				drawText(g, new StringBuffer().append("").append(i + 1).append(".").toString(), xPos, yPos, 0, 6, 0, 0);

				xPos += (this.margin << 1);
				drawText(g, scoreNames[(this.tableMode * scoresPerMode + i)], xPos, yPos, 0, 6, 0, 0);
				int scoreWidth = measureText("99999", 0, true);
				String valueText = new StringBuffer().append("").append(getHighScore(i, this.tableMode)).toString();
				drawText(g, valueText, this.screenWidth - this.margin - (this.margin >> 1) - scoreWidth + (scoreWidth - measureText(valueText, 0, 6)) - (this.margin >> 1), yPos, 0, 6, 0, 0);
			}

			yPos += itemHeight + (itemHeight >> 1);
		}
	}

	/**
	 * Draws the current state. The pause overlay replaces everything. During play, or in the pause
	 * menu over play, the game layer draws itself. Every other state draws its own screen, and the
	 * bottom-bar hints come last.
	 */
	public final void paint(Graphics g) 
	{
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		if (this.showingPause) {
			g.setColor(1052688);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);

			drawText(g, getLabel(35), this.screenWidth - measureText(getLabel(35), 0, 8) >> 1, (this.screenHeight - this.bigFontHeight) >> 1, 0, 8, 0, 0);
			int yPos = this.screenHeight - this.bottomBarHeight + ((this.bottomBarHeight - this.smallFontHeight) >> 1) - 1;
			drawText(g, getLabel(3), 6, yPos, 0, 8, 0, 0);

			return;
		}

		g.setColor(this.palette[1]);
		// lastState keeps the game visible under the pause menu, which is then drawn over it
		// further down.
		if ((this.state == 32) || ((this.state == 13) && (this.lastState == 32))) {
			if (this.gameLayer != null) {
				if (this.selectedMode == 2) {
					this.gameLayer.paint(g);
				} else if (this.selectedMode == 0) {
					this.gameLayer.paint(g);
				} else if (this.selectedMode == 1)
					this.gameLayer.paint(g);
			}
		}
		else if ((this.state == 1) || (this.state == 34)) {
			int yOffset = 0;

			if (this.state == 1) {
				g.setColor(16316664);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
				int imageHeight = this.loadBar.getHeight();
				yOffset = this.screenHeight - imageHeight - (this.screenHeight >> 3) >> 1;
				g.drawImage(this.loadBar, this.screenWidth - this.loadBar.getWidth() >> 1, yOffset, 20);

				yOffset = this.screenHeight - 10;
				int totalSteps = 12;
				// Boot progress is loadStep + 1 out of 12, capped.
				int loadingProgress = this.loadStep + 1;
				if (loadingProgress > totalSteps) {
					loadingProgress = totalSteps;
				}

				g.setClip(0, yOffset, this.screenWidth, this.screenHeight);
				g.setColor(1732591);
				g.fillRect(0, yOffset + 2, this.screenWidth * loadingProgress / totalSteps, 6);
			} else {

				int yPos = this.screenHeight - this.bottomBarHeight;
				drawScreen(g, "");

				g.setClip(0, 0, this.screenWidth, this.screenHeight);

				yOffset = this.titleY + (this.smallFontHeight << 1);
				if (this.logoImage != null) {
					g.drawImage(this.logoImage, (this.screenWidth - this.logoImage.getWidth()) >> 1, (this.titleTop >> 2) + (this.titleTop >> 1), 20);
				}

				int areaHeight = this.screenHeight - yOffset - (this.smallFontHeight << 2) - this.bottomBarHeight;
				// Loading screen: framed box below the logo, wrapped hint title lines, the hint
				// body in the text panel, and a bottom progress bar.
				drawBanner(g, this.margin >> 1, yOffset, this.screenWidth - this.margin, areaHeight);
				for (int i = 0; i < this.bodyLines.length; i++) {
					int offset = measureText(this.bodyLines[i], 0, 6);
					drawText(g, this.bodyLines[i], (this.screenWidth - offset >> 1) - (offset >> 4), yOffset + this.bigFontHeight + this.smallFontHeight + i * (this.bigFontHeight + (this.smallFontHeight >> 2)), 1, 6, 0, 0);
				}
				String text = new StringBuffer().append(getLabel(36)).append("...").toString();
				int totalSteps = 7;
				// Progress shows seven steps while the stage loader runs to step 9, so the bar is
				// already full for the last stages.
				int loadingProgress = this.loadStep + 1;
				if (loadingProgress > totalSteps) {
					loadingProgress = totalSteps;
				}
				g.setClip(0, yPos - 1, this.screenWidth, this.screenHeight);
				g.setColor(this.palette[2]);
				g.fillRect(0, yPos, this.screenWidth, this.bottomBarHeight);
				g.setColor(1732591);
				g.fillRect(0, yPos, this.screenWidth * loadingProgress / totalSteps, this.bottomBarHeight);
				g.setColor(this.palette[1]);
				g.drawLine(0, yPos - 1, this.screenWidth, yPos - 1);
				int cx = (this.screenWidth - measureText(text, 0, 24)) >> 1;
				int cy = yPos + ((this.screenHeight - yPos - this.smallFontHeight) >> 1) + 1;
				drawText(g, text, cx, cy, 1, 24, 0, 0);
				this.textPanel.paint(g);
			}
		} else if (this.state == 2) {
			if (this.returnState == 7)
				drawScreen(g, getLabel(34));
			else {
				drawScreen(g, "");
			}
			drawItems(g);
		} else if (this.state == 3) {
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			g.setColor(16777215);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			if (this.menuGlow != null)
				g.drawImage(this.menuGlow, this.screenWidth - this.menuGlow.getWidth() >> 1, this.screenHeight - this.menuGlow.getHeight() >> 1, 20);
		}
		else if (this.state == 6) {
			drawScreen(g, "");
			drawItems(g);
		}
		else if(state==11)
		{
			drawItems(g);
			drawScreen(g, "");
		}
		else if ((this.state == 9)) {
			byte itemHeight = this.bigFontHeight;
			int bannerY = this.titleY >> 1;
			int yOffset;

			// Fit test shared with drawScreen: without room for the banner, the title label is
			// shown instead and the table moves up.
			int spaceNeeded = this.banners[this.tableMode].getHeight() + bannerY + this.smallFontHeight + this.bigFontHeight + 5 * (itemHeight + (itemHeight >> 1)) + this.bottomBarHeight;

			if (spaceNeeded <= this.screenHeight) {
				drawScreen(g, "");
				yOffset = this.banners[this.tableMode].getHeight() + this.titleY;
			} else {
				drawScreen(g, getLabel(114));
				yOffset = this.titleY + this.bottomBarHeight;
			}

			String levelName = getLabel(115 + this.tableMode);

			drawText(g, levelName, (this.screenWidth - this.sideMargin - measureText(levelName, 0, 24)) >> 1, yOffset, 0, 24, 0, 0);

			drawText(g, "<", this.margin, yOffset, 0, 22, 0, 0);

			drawText(g, ">", this.screenWidth - this.margin - measureText(">", 0, false) - this.sideMargin, yOffset, 0, 22, 0, 0);

			drawHighScores(g, yOffset + (this.bigFontHeight << 1));
		} else if ((this.state == 8) || (this.state == 36) || (this.state == 37) || (this.state == 38) || (this.state == 39) || (this.state == 35) || (this.state == 40)) {
			this.helpText = getLabel(16);

			if (this.state == 35)
				this.helpText = getLabel(123);
			else if (this.state == 39)
				this.helpText = getLabel(37);
			else if (this.state == 36)
				this.helpText = getLabel(38);
			else if (this.state == 37)
				this.helpText = getLabel(39);
			else if (this.state == 38)
				this.helpText = getLabel(119);
			else if (this.state == 40) {
				this.helpText = getLabel(131);
			}
			drawScreen(g, this.helpText);
			if (this.state != 8)
				this.labelScroller.paint(g);
			else
				this.textPanel.paint(g);
		}
		else if (this.state == 10) {
			drawScreen(g, getLabel(15));
			drawItems(g);
		} else if (this.state == 42) {
			drawScreen(g, getLabel(21));
			this.textPanel.paint(g);
		} else if (this.state == 31) {
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			g.setColor(this.palette[1]);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			if (this.menuGlow != null) {
				int topMargin;
				// Places the image above the text panel: half a line higher while lines are still
				// scrolling in, and the resulting gap is halved.
				if (this.textPanel.scrollIndex < this.textPanel.lines.length) {
					topMargin = this.textPanel.baseY - (this.textPanel.lineHeight >> 1);
				} else {
					topMargin = this.textPanel.baseY;
				}
				topMargin -= this.menuGlow.getHeight();
				g.drawImage(this.menuGlow, (this.screenWidth - this.menuGlow.getWidth()) >> 1, topMargin >> 1, 20);
			}

			this.textPanel.paint(g);

			if ((!this.demoMode) && (isBuyEnabled())) {
				drawText(g, getBuyLabel(), 2, this.screenHeight - this.smallFontHeight - 2, 0, 22, 0, 0);
				drawText(g, getLabel(4), this.screenWidth - measureText(getLabel(4), 0, 22) - 2, this.screenHeight - this.smallFontHeight - 2, 0, 22, 0, 0);
			}
		} else if (this.state == 30) {
			drawScreen(g, "");
			drawItems(g);
			this.textPanel.paint(g);
		} else if (this.state == 7) {
			drawScreen(g, getLabel(10));
			drawItems(g);
		}

		if (this.state == 13) {
			drawScreen(g, getLabel(6));
			drawItems(g);
		}

		if (this.hasText) {
			if (this.showInfoBar) {
				g.setClip(0, 0, this.screenWidth, this.screenHeight);
				GradientRenderer.fillGradient(g, 0, this.screenHeight - this.bottomBarHeight, this.screenWidth, this.bottomBarHeight, this.palette[4], this.palette[5], true);
				g.setColor(this.palette[1]);
				g.fillRect(0, this.screenHeight - this.bottomBarHeight - 1, this.screenWidth, 1);
			}
			// Vertically centres small text in the bar, using the button image height when that
			// image exists.
			int y = this.screenHeight - this.bottomBarHeight + ((this.bottomBarHeight - this.smallFontHeight) >> 1);
			if (this.buttonImage != null) {
				y = this.screenHeight - this.buttonImage.getHeight() + ((this.buttonImage.getHeight() - this.smallFontHeight) >> 1);
			}
			int x = 4;
			if (this.centerText == "") {
				if ((this.leftHint != "") && (this.buttonImage != null)) {
					g.setClip(0, 0, this.screenWidth, this.screenHeight);
					int iconY = this.screenHeight - this.buttonImage.getHeight() - 1;
					g.drawImage(this.buttonImage, 4, iconY, 20);
					x = 4 + this.buttonImage.getWidth();
				}
				drawText(g, this.leftHint, x, y, 0, 24, 0, 0);
				if ((this.rightHint != "") && (this.buttonImage != null)) {
					g.setClip(0, 0, this.screenWidth, this.screenHeight);
					x = 4 + this.buttonImage.getWidth();
					int iconY = this.screenHeight - this.buttonImage.getHeight() - 1;
					g.drawImage(this.buttonImage, this.screenWidth - x, iconY, 20);
				}

				// Right-aligned: x = screenWidth - textWidth - (4 + button width), so the text
				// sits left of the button.
				drawText(g, this.rightHint, -x, y, 0, 24, 2, this.screenWidth - measureText(this.rightHint, 0, 24));
				return;
			}
			// A blinking center hint shows when bits 0 to 2 of frameCounter exceed 3, half the
			// time.
			if ((this.centerFlash) && ((this.frameCounter & 0x7) > 3) || (!this.centerFlash))
				drawText(g, this.centerText, this.screenWidth - measureText(this.centerText, 0, 24) >> 1, y, 0, 24, 0, 0);
		}
	}

	public final void setCredits(int credits) {
		this.credits = credits;
	}

	public final int getCredits() {
		return this.credits;
	}

	/**
	 * Lays out the shared list from the given area and labels and resets scrolling, sliding and
	 * the visible window. Row height follows the font or the highlight image. Centring uses
	 * clipped labels. The bar width is clamped, and the cursor window is set so that selectedIndex
	 * is visible. handleNavigation and drawItems read only the state set here.
	 */
	private void setupItems(int x, int y, int width, int height, String[] items, int gap, int indent, int fontSize, int selectedFontSize, int columns, int selectedIndex, int scrollExtra, Image itemIcon, Image selectedIcon, boolean framed, boolean slideIn) {
		switch (fontSize) {
		case 22:
			fontSize = 8;
			break;
		case 24:
			fontSize = 12;
			break;
		case 6:
			fontSize = 0;
			break;
		case 8:
			fontSize = 4;
		}

		this.itemsX = x;
		this.itemsY = y;
		this.itemsWidth = width;
		this.itemsHeight = height;
		this.itemsOffset = 0;
		this.fontSize = fontSize;
		this.itemsFontSize = selectedFontSize;
		this.itemSpacing = gap;
		this.items = items;
		this.alignMode = 1;
		this.itemX = null;
		this.itemWidths = null;
		this.slideIn = slideIn;
		this.iconImage = null;
		this.iconImage2 = selectedIcon;
		this.useSplitIcons = true;
		// Padding is one line of the font in use: big for mapped sizes below 8.
		this.itemPadding = (fontSize < 8 ? this.bigFontHeight : this.smallFontHeight);
		this.itemHeight = (this.itemPadding + gap);

		if (this.iconImage != null) {
			this.iconX = (this.itemsX + (this.itemsWidth - this.iconImage.getWidth() >> 1));
			this.iconY = ((this.iconImage.getHeight() - (this.fontSize > 4 ? this.smallFontHeight : this.bigFontHeight)) >> 1);
			this.itemHeight = (this.iconImage.getHeight() + gap);

			if (this.useSplitIcons) {
				this.iconWidth = (this.itemsWidth / 3);
				this.iconX = this.itemsX;
			}
		} else if (this.iconImage2 != null) {
			this.iconX = (this.itemsX + (this.itemsWidth - this.iconImage2.getWidth() >> 1));
			this.iconY = ((this.iconImage2.getHeight() - (this.fontSize > 4 ? this.smallFontHeight : this.bigFontHeight)) >> 1);
			this.itemHeight = (this.iconImage2.getHeight() + gap);
			if (this.useSplitIcons) {
				this.iconWidth = (this.itemsWidth / 3);
				this.iconX = this.itemsX;
			}
		}

		// Mode screen: rows split the height evenly, plus 2, and span the full screen width.
		if (this.state == 11) {
			this.itemHeight = ((this.itemsHeight / this.items.length) + 2);
			this.itemsWidth = this.screenWidth;
		}

		this.itemYOffsets = new int[this.items.length];
		for (int i = 0; i < this.itemYOffsets.length; i++) {
			if (this.slideIn)
				this.itemYOffsets[i] = (this.screenHeight - this.itemsY + i * 20);
			else {
				this.itemYOffsets[i] = 0;
			}
		}
		this.scrollLimit = (measureText("W", this.itemsOffset, this.fontSize <= 4) + scrollExtra);
		this.scrollSpeed = this.scrollSpeedInit;
		this.scrollOffset = 0;
		this.scrollCounter = 0;

		this.cursorIndex = selectedIndex;
		this.visibleCount = 0;
		this.firstVisible = 0;
		this.itemWidths = new int[this.items.length];
		this.itemX = new int[this.items.length];

		// Rows that fit after a line of padding above and below. Example: height 200, padding 12
		// and row 23 give (200 - 24) / 23 = 7. If only one row would be hidden, all are shown.
		this.visibleCount = (this.itemsHeight - (this.itemPadding << 1));
		this.visibleCount /= this.itemHeight;
		if (this.visibleCount >= this.items.length) {
			this.visibleCount = this.items.length;
		}
		if (this.visibleCount + 1 == this.items.length) {
			this.visibleCount = this.items.length;
		}
		// Centres the visible block; adding the gap accounts for the gap after the last row.
		this.firstItemY = (this.itemsY + (this.itemsHeight - this.visibleCount * this.itemHeight + this.itemSpacing >> 1));

		for (int i = 0; i < this.items.length; i++) {
			String item = this.items[i];
			int adviceWidth = measureText("...", this.itemsOffset, this.fontSize <= 4);
			this.itemWidths[i] = measureText(item, this.itemsOffset, fontSize < 8);
			// Over-wide labels are positioned as their clipped form with "...", which is how
			// drawItems shows them when not highlighted.
			if (this.itemWidths[i] >= this.itemsWidth) {
				item = new StringBuffer().append(clipText(item, 0, this.itemsOffset, this.fontSize, this.itemsWidth - adviceWidth)).append("...").toString();
			}

			if (this.alignMode == 1) {
				this.itemX[i] = (this.itemsX + (this.itemsWidth - measureText(item, this.itemsOffset, fontSize < 8) >> 1));
			}
			else if (this.alignMode == 2) {
				this.itemX[i] = (this.itemsX + this.itemsWidth - measureText(item, this.itemsOffset, fontSize < 8));
			}
			else {
				this.itemX[i] = this.itemsX;
			}
		}
		if (this.cursorIndex >= this.items.length)
			this.cursorIndex = 0;
		// A cursor beyond the first page starts the window at the cursor, pulled back so the
		// window ends at the last row.
		if (this.cursorIndex >= this.visibleCount) {
			this.firstVisible = this.cursorIndex;
			if (this.firstVisible + this.visibleCount >= this.items.length) {
				this.firstVisible = (this.items.length - this.visibleCount);
			}
		}
		this.maxItemWidth = 0;
		for (int i = 0; i < this.itemWidths.length; i++) {
			if (this.itemWidths[i] > this.maxItemWidth)
				this.maxItemWidth = this.itemWidths[i];
		}

		this.maxItemWidth += (this.itemPadding << 1);
		if (this.maxItemWidth < this.itemsWidth >> 1) {
			this.maxItemWidth = (this.itemsWidth >> 1);
		}
		if (this.maxItemWidth > this.itemsWidth) {
			this.maxItemWidth = this.itemsWidth;
		}
		if (this.maxItemWidth > this.screenWidth - 10)
			this.maxItemWidth = (this.screenWidth - 10);
	}

	/**
	 * Replaces one row's text (used by the audio toggle) and recomputes its width, x and, if it
	 * grew, the bar width with the same clamps as setupItems. The bar never shrinks here.
	 */
	private void setItemLabel(int itemIndex, String label) {
		if (itemIndex > this.items.length)
			return;
		this.items[itemIndex] = label;
		int spaceWidth = measureText("...", this.itemsOffset, this.fontSize);
		this.itemWidths[itemIndex] = measureText(label, this.itemsOffset, this.fontSize);
		if (this.itemWidths[itemIndex] >= this.itemsWidth) {
			label = new StringBuffer().append(clipText(label, 0, this.itemsOffset, this.fontSize, this.itemsWidth - spaceWidth)).append("...").toString();
		}

		if (this.alignMode == 1) {
			this.itemX[itemIndex] = (this.itemsX + (this.itemsWidth - measureText(label, this.itemsOffset, this.fontSize) >> 1));
		}
		else if (this.alignMode == 2) {
			this.itemX[itemIndex] = (this.itemsX + this.itemsWidth - measureText(label, this.itemsOffset, this.fontSize));
		}
		else {
			this.itemX[itemIndex] = this.itemsX;
		}

		if (this.itemWidths[itemIndex] > this.maxItemWidth) {
			this.maxItemWidth = this.itemWidths[itemIndex];
			this.maxItemWidth += (this.itemPadding << 1);
			if (this.maxItemWidth < this.itemsWidth >> 1)
				this.maxItemWidth = (this.itemsWidth >> 1);
			if (this.maxItemWidth > this.itemsWidth)
				this.maxItemWidth = this.itemsWidth;
			if (this.maxItemWidth > this.screenWidth - 10)
				this.maxItemWidth = (this.screenWidth - 10);
		}
	}

	/**
	 * Moves the cursor on up or down, scrolling the window by one row and clamping at both ends.
	 * It plays the select sound and restarts the long-label scroll. It also advances the slide-in
	 * and the back-and-forth scroll of the highlighted label, so menus must call it every frame.
	 */
	private void handleNavigation() {
		if ((this.upHit) || (this.up2Hit)) {
			this.upHit = false;
			this.up2Hit = false;
			this.cursorIndex -= 1;
			playSound(0);
			this.scrollCounter = 0;
			this.scrollOffset = 0;
			this.scrollSpeed = this.scrollSpeedInit;
			if (this.cursorIndex < this.firstVisible) {
				this.firstVisible -= 1;
			}
			if (this.cursorIndex < 0) {
				this.cursorIndex = 0;
				this.firstVisible = 0;
			}
			if (this.cursorIndex < this.firstVisible) {
				this.cursorIndex = this.firstVisible;
			}
		} else if ((this.downHit) || (this.down2Hit)) {
			this.downHit = false;
			this.down2Hit = false;
			this.cursorIndex += 1;
			playSound(0);
			this.scrollCounter = 0;
			this.scrollOffset = 0;
			this.scrollSpeed = this.scrollSpeedInit;
			if (this.cursorIndex - this.firstVisible >= this.visibleCount) {
				this.firstVisible += 1;
			}
			if (this.cursorIndex >= this.items.length) {
				this.cursorIndex = (this.items.length - 1);
				this.firstVisible = (this.items.length - this.visibleCount);
			}
			if (this.cursorIndex >= this.firstVisible + this.visibleCount) {
				this.cursorIndex = (this.firstVisible + this.visibleCount - 1);
			}
		}

		// Slide-in easing: large offsets drop by screenHeight / 20, then halve, then step down by
		// 1. Example with height 320: 40, 24, 8, 4, 2, 1, 0.
		for (int i = 0; i < this.itemYOffsets.length; i++) {
			if (this.itemYOffsets[i] > this.screenHeight / 20) {
				this.itemYOffsets[i] -= this.screenHeight / 20;
			} else if (this.itemYOffsets[i] > 2) {
				this.itemYOffsets[i] /= 2;
			} else {
				if (this.itemYOffsets[i] <= 0)
					continue;
				this.itemYOffsets[i] -= 1;
			}
		}

		// long selected labels scroll back and forth
		if (this.itemWidths[this.cursorIndex] > this.itemsWidth)
			if (this.scrollCounter++ > this.scrollPauseFrames) {
				this.scrollOffset -= this.scrollSpeed;

				if (
					((this.scrollSpeed > 0) && 
					(this.scrollOffset < -(this.itemWidths[this.cursorIndex] - this.itemsWidth + this.scrollLimit))) || 
					((this.scrollSpeed < 0) && (this.scrollOffset > 0))) {
					this.scrollSpeed = (-this.scrollSpeed);
					this.scrollCounter = 0;
				}
			}
	}

	/**
	 * Draws the visible rows. The highlighted row gets the bar from drawIcon, unless it is still
	 * sliding, and uses the highlight font; the mode screen shows banners instead of labels, with
	 * a highlighted frame colour chosen from frameCounter bits. Blinking brace glyphs mark rows
	 * hidden above or below.
	 */
	private void drawItems(Graphics g)
	{
		if (state == 11) {
			drawBackground(g);

			if (logoImage != null) {
				int bottom = screenHeight - bottomBarHeight;
				if (logoImage != null)
					bottom -= (logoImage.getHeight() >> 1) - (logoImage.getHeight() >> 5);

				int spacing = (bottom - modeCount * banners[0].getHeight() - (modeCount << 2)) / (modeCount + 2);
				// The clip shows only part of the logo on the mode screen.
				g.setClip(margin << 2, spacing - (spacing >> 2), screenWidth >> 1, (logoImage.getHeight() >> 1) - (logoImage.getHeight() >> 5));

				g.drawImage(logoImage, (screenWidth - sideMargin - logoImage.getWidth() >> 1) + (logoImage.getWidth() >> 2), spacing - (spacing >> 2), 20);
				g.setClip(0, 0, screenWidth, screenHeight);
			}
		}

		for (int index = 0; index < visibleCount; index++) {
			int adjustedIndex = firstVisible + index;
			int currentY = firstItemY + index * itemHeight;
			String itemLabel = items[adjustedIndex];
			int itemScrollOffset = 0;
			if (itemWidths[adjustedIndex] > itemsWidth) {
				if (adjustedIndex == cursorIndex) {
					// Highlighted long label: shows the part scrolled into view, moved right by
					// the position of its first kept character.
					itemScrollOffset = charsFitting(itemLabel, scrollOffset, itemsOffset, fontSize);
					itemLabel = clipText(items[adjustedIndex], scrollOffset, itemsOffset, fontSize, itemsWidth - scrollLimit);
				} else {
					itemLabel = new StringBuffer().append(clipText(itemLabel, 0, itemsOffset, fontSize, itemsWidth - measureText("...", itemsOffset, fontSize <= 4))).append("...").toString();
				}
			}

			if (adjustedIndex == cursorIndex) {
				if (state == 13) {
					iconImage2.getHeight();
					drawIcon(g, 0, currentY, iconImage2);
					currentY += iconY;
				}
				else if (state == 11) {
					g.setClip(0, 0, screenWidth, screenHeight);

					if ((frameCounter & 0x15) < 8) {
						g.setColor(palette[8]);
					}
					else g.setColor(palette[0]);

					g.fillRect((screenWidth - banners[adjustedIndex].getWidth() >> 1) - 2, currentY - 2, banners[adjustedIndex].getWidth() + 4, banners[adjustedIndex].getHeight() + 4);

					g.drawImage(banners[adjustedIndex], screenWidth - banners[adjustedIndex].getWidth() >> 1, currentY, 20);
				}
				else if (itemYOffsets[adjustedIndex] <= 1) {
					drawIcon(g, 0, currentY, iconImage2);
					currentY += iconY;
				}

				if (state != 11) {
					if (state == 13)
						drawText(g, itemLabel, itemX[adjustedIndex] + itemScrollOffset, currentY, itemsOffset, itemsFontSize, 0, 0);
					else
						drawText(g, itemLabel, itemX[adjustedIndex] + itemScrollOffset, currentY + itemYOffsets[adjustedIndex], itemsOffset, itemYOffsets[adjustedIndex] <= 1 ? itemsFontSize : fontSize, 0, 0);
				}
			}
			else {
				if (state == 11) {
					g.setClip(0, 0, screenWidth, screenHeight);

					g.setColor(palette[0]);
					g.fillRect((screenWidth - banners[adjustedIndex].getWidth() >> 1) - 2, currentY - 2, banners[adjustedIndex].getWidth() + 4, banners[adjustedIndex].getHeight() + 4);

					g.drawImage(banners[adjustedIndex], screenWidth - banners[adjustedIndex].getWidth() >> 1, currentY, 20);
				}

				drawIcon(g, iconX, currentY, iconImage);
				currentY += iconY;
				if (state != 11) {
					if (state == 13)
						drawText(g, itemLabel, itemX[adjustedIndex] + itemScrollOffset, currentY, itemsOffset, fontSize, 0, 0);
					else {
						drawText(g, itemLabel, itemX[adjustedIndex] + itemScrollOffset, currentY + itemYOffsets[adjustedIndex], itemsOffset, fontSize, 0, 0);
					}
				}
			}
		}

		if ((firstVisible > 0) && ((frameCounter & 0x7) > 3)) {
			drawText(g, "{", itemsX + (itemsWidth - measureText("{", itemsOffset, fontSize <= 4) >> 1), firstItemY - itemPadding - (itemSpacing >> 1), 0, fontSize, 0, 0);
		}

		// The lower arrow waits until the last row has finished sliding in.
		if ((firstVisible + visibleCount < items.length) && ((frameCounter & 0x7) > 3) && (itemYOffsets[(itemYOffsets.length - 1)] < 2)) {
			drawText(g, "}", itemsX + (itemsWidth - measureText("{", itemsOffset, fontSize <= 4) >> 1), firstItemY + visibleCount * itemHeight - (itemSpacing >> 1) + 2, 0, fontSize, 0, 0);
		}
	}

	/**
	 * Draws the highlight bar maxItemWidth wide, centred in the list area: left cap, repeated
	 * middle image, then a final middle tile flush against the right cap, all clipped to the bar.
	 * With useSplitIcons false it would draw the single image at x.
	 */
	private void drawIcon(Graphics g, int x, int y, Image image) {
		if (image == null) {
			return;
		}

		iconWidth = image.getWidth();

		int startX = itemsX + (itemsWidth - maxItemWidth >> 1);
		int width = maxItemWidth;
		if (useSplitIcons) {
			g.setClip(startX, y, width, image.getHeight());
			int xx = 0;
			while (xx < width) {
				if (xx == 0) {
					g.drawImage(menuBgLeft, startX + xx, y, 20);
					xx += menuBgLeft.getWidth();
				}
				else if (xx + iconWidth + (iconWidth >> 1) >= width) {
					g.drawImage(image, startX + width - menuBgRight.getWidth() - iconWidth, y, 20);
					g.drawImage(menuBgRight, startX + width - menuBgRight.getWidth(), y, 20);
					xx += menuBgRight.getWidth();
				}
				else {
					g.drawImage(image, startX + xx, y, 20);
					xx += iconWidth;
				}
			}
		}
		else
		{
			g.setClip(startX, y, width, image.getHeight());
			g.drawImage(image, x, y, 20);
		}
	}

	/**
	 * Turns a menu id into the first row index holding it; an id not found selects row 0.
	 */
	private void selectItemById(int itemId) {
		for (int i = 0; i < this.menuIds.length; i++) {
			if (this.menuIds[i] == itemId) {
				this.selectedItem = i;
				return;
			}
		}
		this.selectedItem = 0;
	}

	/**
	 * Absolute value for the cloud spacing check.
	 */
	public static int abs(int value)
	{
		return value < 0 ? -value : value;
	}

}
