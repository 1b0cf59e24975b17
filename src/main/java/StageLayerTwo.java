/*
 * Runs one game mode on a fixed grid of thirteen rows: a frog hops between banks, a road of
 * vehicles and a river of logs, turtles and crocodiles, and reaches a row of homes. Each frame,
 * processInput advances the counters, applies at most one hop, moves the lanes and items, runs the
 * life timer and then tests the frog against its row, while drawBackground paints the same state.
 * Lane objects keep x in 1/256 px, and ten parallel item arrays treat itemLife of -1 as a free
 * slot. setViewport must run before a level is built, and prepareStage stages 0 and 1 load the
 * images that drawing needs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mode 1, the frog crossing: the frog hops from the start bank over the road, the middle bank
 * and the river into the homes along the top, against the time bar of each life.
 */
public class StageLayerTwo extends GameScreen2 {

    /**
     * Height of a row and the width of a sideways hop, in px.
     */
    static final int CELL = 13;
    static final int ROWS = 13;
    /**
     * Frog sprite width; FROG >> 1 = 6 is used throughout to find the frog's centre.
     */
    static final int FROG = 12;
    static final int HOMES = 5;
    static final int MIDDLE_BANK = 6;
    static final int START_BANK = 12;
    /**
     * Frames of a life; the time bar's width is viewW * timeLeft / LIFE_FRAMES.
     */
    static final int LIFE_FRAMES = 1000;
    /**
     * Frames a bought shop item stays in effect.
     */
    static final int ITEM_FRAMES = 400;

    // what floats or drives in a lane
    static final int VEHICLE = 0, LOG = 1, TURTLES = 2, CROCODILE = 3;
    // per lane row 1..11: kind, direction, speed in 1/256 px a frame, length in px, count
    private static final int[][] LANES = {
            {}, {TURTLES, -1, 200, 39, 3}, {LOG, 1, 160, 65, 2}, {CROCODILE, -1, 180, 52, 2}, {LOG, 1, 260, 40, 3}, {TURTLES, -1, 230, 26, 3},
            {}, {VEHICLE, -1, 180, 30, 2}, {VEHICLE, 1, 420, 14, 3}, {VEHICLE, -1, 300, 14, 3}, {VEHICLE, 1, 240, 16, 2}, {VEHICLE, -1, 150, 14, 3}
    };
    /**
     * Columns of objectX; no lane in LANES holds more than 3 objects, so every lane fits.
     */
    private static final int COUNT = 3;

    // home states
    static final int FREE = 0, FILLED = 1, WALLED = 2, CLOSED = 3;
    // the seven things of help page 37, as items on the field
    static final int FLY = 0, BEETLE = 1, LADY = 2, SNAKE = 3, KEY = 4, DOT = 5, LETTER = 6;

    // the shop: time freeze, slow traffic, swimmer
    static final int TIME_FREEZE = 0, SLOW_TRAFFIC = 1, SWIMMER = 2;
    /**
     * Indexed by TIME_FREEZE, SLOW_TRAFFIC and SWIMMER.
     */
    private static final int[] COSTS = {1, 2, 2};
    /**
     * Image names loaded into itemImages in this same order.
     */
    private static final String[] ITEM_NAMES = {"FAR", "BOPH", "FPF"};

    int viewX;
    int viewY;
    int viewW;
    int top;
    /**
     * Left edge of the frog in whole px, unlike the fixed-point lane positions.
     */
    int frogX;
    /**
     * Row 0 is the homes, MIDDLE_BANK (6) the safe middle, START_BANK (12) the bottom bank.
     */
    int frogRow;
    /**
     * Left edge of each lane object, in 1/256 px; >> 8 gives pixels.
     */
    int[][] objectX = new int[ROWS][COUNT];
    // how far each lane has moved, in 1/256 px, for what rides it
    int[] laneShift = new int[ROWS];
    int[] homeState = new int[HOMES];
    // items: kind, x (px), row, frames left (-1: none)
    int[] itemKind = new int[10];
    int[] itemX = new int[10];
    int[] itemRow = new int[10];
    int[] itemLife = new int[10];
    /**
     * Letter index 0..5, read only for LETTER items.
     */
    int[] itemLetter = new int[10];
    boolean ladyCarried;
    /**
     * Number of consecutive hops that each landed on a dot; it sets the dot's worth.
     */
    int dotChain;
    int timeLeft;
    int lives;
    int score;
    int level;
    /**
     * Together with levelFrames this sets difficulty when a level is cleared.
     */
    int lostThisLevel;
    int levelFrames;
    int introTimer;
    int boughtItem;
    int itemTimer;
    /**
     * Global frame counter that times spawns, turtle dives and the snake's path.
     */
    int frames;
    boolean[] lettersTaken = new boolean[6];
    private Image frogImage;
    private Image[] thingImages;
    private Image turtleImage;
    private Image doorImage;
    private Image closedImage;
    private Image wallImage;
    private Image keyImage;
    private Image dotImage;
    private Image[] itemImages;

    public StageLayerTwo(GameScreen3 engine) {
        super(engine);
    }

    /**
     * Row 0 starts 4 px below the viewport's top; level positions depend on viewX and viewW, so
     * this must precede buildLevel.
     */
    public void setViewport(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewW = width;
        top = y + 4;
    }

    /**
     * Stages 0 and 1 load images and stage 3 starts a new game with 3 lives; other stage values do
     * nothing here. thingImages holds the FLY..SNAKE pictures plus the crocodile head at index 4.
     */
    public void prepareStage(int stage) {
        switch (stage) {
            case 0:
                frogImage = engine.loadImage("FPF");
                thingImages = new Image[5];
                for (int i = 0; i < 5; i++) thingImages[i] = engine.loadImage("FPI" + i);
                break;
            case 1:
                turtleImage = engine.loadImage("BOPH");
                doorImage = engine.loadImage("DOOR");
                closedImage = engine.loadImage("FDOOR");
                wallImage = engine.loadImage("FSWALL");
                keyImage = engine.loadImage("FKEY");
                dotImage = engine.loadImage("DOT");
                itemImages = new Image[ITEM_NAMES.length];
                for (int i = 0; i < ITEM_NAMES.length; i++) itemImages[i] = engine.loadImage(ITEM_NAMES[i]);
                break;
            case 3:
                lives = 3;
                score = 0;
                level = 0;
                buildLevel();
                break;
        }
    }

    /**
     * Example: with top 20, row 12 is drawn at 20 + 12 * 13 = 176.
     */
    int rowY(int row) {
        return top + row * CELL;
    }

    /**
     * Centre of the home's fifth of the field, shifted left by half a frog. Example: viewX 0,
     * viewW 130, home 2 gives 130 * 5 / 10 - 6 = 59.
     */
    int homeX(int home) {
        return viewX + viewW * (2 * home + 1) / (2 * HOMES) - (FROG >> 1);
    }

    private void buildLevel() {
        for (int row = 1; row < LANES.length; row++) {
            if (LANES[row].length == 0) continue;
            // Objects are spread evenly over the wrap period from x = 0. Example: viewW 130 gives
            // period 178, so a three-object lane starts at 0, 59 and 118 px before the shift to
            // 1/256 px.
            for (int k = 0; k < LANES[row][4]; k++) objectX[row][k] = period() * k / LANES[row][4] << 8;
        }
        for (int i = 0; i < HOMES; i++) homeState[i] = FREE;
        // Walled and closed homes never coincide, since level % 5 and (level + 2) % 5 always
        // differ. At level 2, home 2 is walled and home 4 is closed.
        if (level >= 1) homeState[level % HOMES] = WALLED;
        if (level >= 2) homeState[(level + 2) % HOMES] = CLOSED;
        // Clears every item slot so the level's fixed items can be laid out again.
        for (int i = 0; i < itemKind.length; i++) itemLife[i] = -1;
        // a row of dots on the middle bank, a key where a home is closed
        for (int k = 0; k < 4; k++) addItem(DOT, viewX + 20 + k * CELL, MIDDLE_BANK, Integer.MAX_VALUE);
        if (level >= 2) addItem(KEY, viewX + viewW - 2 * CELL, MIDDLE_BANK, Integer.MAX_VALUE);
        // The snake's x is overwritten every frame in moveItems, so only its row matters here.
        if (level >= 1) addItem(SNAKE, viewX, MIDDLE_BANK, Integer.MAX_VALUE);
        lostThisLevel = 0;
        levelFrames = 0;
        itemTimer = 0;
        resetFrog();
    }

    /**
     * The wrap length is 48 px wider than the field, so an object is fully off screen before it
     * jumps to the other side.
     */
    private int period() {
        return viewW + 48;
    }

    /**
     * Also drops the carried lady frog and the dot chain. Example: viewW 130 places the frog at
     * viewX + 59.
     */
    private void resetFrog() {
        frogRow = START_BANK;
        frogX = viewX + (viewW - FROG >> 1);
        timeLeft = LIFE_FRAMES;
        ladyCarried = false;
        dotChain = 0;
    }

    /**
     * Fills the first free slot and returns its index, or -1 when all ten are in use, in which
     * case the item is simply not placed.
     */
    private int addItem(int kind, int x, int row, int life) {
        for (int i = 0; i < itemKind.length; i++) {
            if (itemLife[i] < 0) {
                itemKind[i] = kind;
                itemX[i] = x;
                itemRow[i] = row;
                itemLife[i] = life;
                return i;
            }
        }
        return -1;
    }

    /**
     * Only one shop item can be active, so a new purchase replaces the one before.
     */
    boolean itemOn(int item) {
        return itemTimer > 0 && boughtItem == item;
    }

    // 1/256 px a frame, faster each level
    private int laneSpeed(int row) {
        // The direction gives the sign, and each level adds an eighth. Example: row 8 at level 4
        // gives 420 * 12 / 8 = 630, about 2.46 px a frame, halved to 315 under slow traffic.
        int speed = LANES[row][1] * LANES[row][2] * (8 + level) / 8;
        return itemOn(SLOW_TRAFFIC) ? speed / 2 : speed;
    }

    public void processInput() {
        // Status 2 is the level intro; after 26 frames it switches to state 0. Only status 0 runs
        // the game.
        if (getStatus() == 2) {
            if (++introTimer > 25) setState(0);
            return;
        }
        if (getStatus() != 0) return;
        ++levelFrames;
        ++frames;
        if (itemTimer > 0) --itemTimer;
        // The hop runs before the lanes move, so a frog that has just landed on a log is carried
        // in the same frame.
        hop();
        moveLanes();
        moveItems();
        // The freeze skips the countdown entirely. Below a quarter of the life, 250 frames, help
        // 14 is requested every frame.
        if (!itemOn(TIME_FREEZE) && --timeLeft <= 0) {
            die();
        } else if (timeLeft < LIFE_FRAMES >> 2) {
            showHelp(14);
        }
        // die may have ended the game, so collisions are only checked while play goes on.
        if (getStatus() == 0) checkFrog();
        updatePuffs();
        updateFloatingTexts();
    }

    private void hop() {
        int row = frogRow;
        // Only one direction is taken per frame, with up first, and the hit flags are cleared only
        // once a hop happens.
        if (engine.upHit || engine.up2Hit) --row;
        else if (engine.downHit || engine.down2Hit) ++row;
        else if (engine.leftHit || engine.left2Hit) frogX -= CELL;
        else if (engine.rightHit || engine.right2Hit) frogX += CELL;
        else return;
        engine.upHit = engine.up2Hit = engine.downHit = engine.down2Hit = false;
        engine.leftHit = engine.left2Hit = engine.rightHit = engine.right2Hit = false;
        engine.playSound(8);
        frogX = Math.max(viewX, Math.min(frogX, viewX + viewW - FROG));
        // Hops down stop at the start bank. Reaching row 0 goes to the homes; any other row checks
        // for items to pick up.
        frogRow = Math.min(row, START_BANK);
        if (frogRow > MIDDLE_BANK && frogRow < START_BANK) showHelp(8);
        if (frogRow > 0 && frogRow < MIDDLE_BANK) showHelp(9);
        if (frogRow == 0) reachHome();
        else takeItems();
    }

    private void reachHome() {
        int home = -1;
        for (int i = 0; i < HOMES; i++) {
            // Any home within 8 px of the frog's x counts; if several match, the last one is
            // chosen.
            if (Math.abs(frogX - homeX(i)) <= 8) home = i;
        }
        // A walled or closed home sends the frog back to row 1 without costing a life.
        if (home >= 0 && (homeState[home] == WALLED || homeState[home] == CLOSED)) {
            frogRow = 1;
            showHelp(homeState[home] == WALLED ? 18 : 11);
            return;
        }
        if (home < 0 || homeState[home] == FILLED) {
            die();
            return;
        }
        homeState[home] = FILLED;
        frogX = homeX(home);
        // Time left earns 10 points per 20 frames. Example: timeLeft 730 gives 50 + 36 * 10 = 410.
        int points = 50 + timeLeft / 20 * 10;
        for (int i = 0; i < itemKind.length; i++) {
            // Flies are placed at homeX, and frogX was just snapped to homeX, so an exact match
            // finds a fly in this home.
            if (itemLife[i] >= 0 && itemKind[i] == FLY && itemX[i] == frogX) {
                itemLife[i] = -1;
                points += eat(100);
            }
        }
        if (ladyCarried) points += eat(500);
        score(points, frogX + (FROG >> 1), rowY(0));
        engine.playSound(12);
        showHelp(20);
        // The level ends only when no home is FREE or CLOSED; walled homes count as done.
        for (int i = 0; i < HOMES; i++) {
            if (homeState[i] == FREE || homeState[i] == CLOSED) {
                resetFrog();
                return;
            }
        }
        // Example: one lost life and 2500 frames give 1 + 1 = 2, and the result is capped at 3.
        difficulty = Math.min(3, lostThisLevel + levelFrames / 2000);
        setState(7);
    }

    // an item eaten in a row with others counts toward the combo
    private int eat(int points) {
        countDeath();
        engine.playSound(13);
        return points;
    }

    private void score(int points, int x, int y) {
        // addScore sets the total, so the points are added to getScore first.
        addScore(getScore() + points);
        addFloatingText(x, y, points);
        spawnPuff(x, y);
    }

    // what the frog lands on: letters, the key, the beetle, the lady frog, dots
    private void takeItems() {
        boolean dot = false;
        for (int i = 0; i < itemKind.length; i++) {
            // Items count when their x is within 8 px of the frog on the frog's row; x below
            // centres the floating text.
            if (itemLife[i] < 0 || itemRow[i] != frogRow || Math.abs(itemX[i] - frogX) > 8) continue;
            int x = itemX[i] + (FROG >> 1);
            switch (itemKind[i]) {
                case LETTER:
                    itemLife[i] = -1;
                    startSlotMove(itemLetter[i], itemX[i], rowY(itemRow[i]));
                    lettersTaken[itemLetter[i]] = true;
                    int taken = 0;
                    for (int letter = 0; letter < 6; letter++) if (lettersTaken[letter]) ++taken;
                    // six letters make a credit: the next ones start a new word
                    if (taken == 6) lettersTaken = new boolean[6];
                    break;
                case KEY:
                    itemLife[i] = -1;
                    for (int home = 0; home < HOMES; home++) {
                        // One key opens every closed home.
                        if (homeState[home] == CLOSED) homeState[home] = FREE;
                    }
                    engine.playSound(11);
                    break;
                case BEETLE:
                    itemLife[i] = -1;
                    score(eat(200), x, rowY(frogRow));
                    break;
                case LADY:
                    itemLife[i] = -1;
                    ladyCarried = true;
                    break;
                case DOT:
                    itemLife[i] = -1;
                    dot = true;
                    ++dotChain;
                    // The chain makes each dot worth more: 10, 20, 30, 40, so four dots in a row
                    // give 100.
                    score(eat(10 * dotChain), x, rowY(frogRow));
                    break;
            }
        }
        // A hop that lands on no dot resets the chain.
        if (!dot) dotChain = 0;
    }

    private void moveLanes() {
        int period = period() << 8;
        for (int row = 1; row < LANES.length; row++) {
            if (LANES[row].length == 0) continue;
            int speed = laneSpeed(row);
            // Only the whole-pixel change is passed on, so fractions carry over between frames.
            // Example: laneShift 200 plus speed 160 gives (360 >> 8) - (200 >> 8) = 1 px.
            int moved = (laneShift[row] + speed >> 8) - (laneShift[row] >> 8);
            laneShift[row] += speed;
            for (int k = 0; k < LANES[row][4]; k++) {
                objectX[row][k] += speed;
                // Past the right edge an object jumps back one period; once it is fully past the
                // left edge, forward one period.
                if (objectX[row][k] > viewX + viewW << 8) objectX[row][k] -= period;
                if (objectX[row][k] < viewX - LANES[row][3] << 8) objectX[row][k] += period;
            }
            // what rides the lane moves with it
            for (int i = 0; i < itemKind.length; i++) {
                // Rows without lanes, such as the middle bank, are skipped above, so dots, keys
                // and beetles there stay still.
                if (itemLife[i] >= 0 && itemRow[i] == row) itemX[i] += moved;
            }
            // Only river rows carry the frog; a car never pushes it.
            if (frogRow == row && row < MIDDLE_BANK) frogX += moved;
        }
    }

    private void moveItems() {
        for (int i = 0; i < itemKind.length; i++) {
            if (itemLife[i] < 0) continue;
            if (itemKind[i] == SNAKE) {
                // A triangle wave across viewW - 2 * CELL. Example: with viewW 130 the span is
                // 104, frames 50 gives x = viewX + 54, frames 104 gives viewX, and frames 208
                // gives viewX + 104.
                itemX[i] = viewX + Math.abs((frames % (2 * (viewW - 2 * CELL))) - (viewW - 2 * CELL));
            }
            // An item expires when its life runs out, or when it drifts more than one cell past
            // either edge on a river row.
            if (--itemLife[i] < 0 || ((itemRow[i] > 0 && itemRow[i] < MIDDLE_BANK) && (itemX[i] < viewX - CELL || itemX[i] > viewX + viewW))) {
                itemLife[i] = -1;
            }
        }
        // now and then: a fly in a free home, a beetle on the middle bank, the lady frog on a log, a letter
        if (frames % 90 == 0) {
            int home = engine.randomBelow(HOMES);
            // A fly appears only if the randomly chosen home is free; otherwise none appears that
            // time.
            if (homeState[home] == FREE) addItem(FLY, homeX(home), 0, 150);
        }
        if (frames % 150 == 75) addItem(BEETLE, viewX + engine.randomBelow(viewW - FROG), MIDDLE_BANK, 200);
        // The lady frog rides 8 px into the first log of row 2.
        if (frames % 400 == 200 && !ladyCarried) addItem(LADY, (objectX[2][0] >> 8) + 8, 2, 400);
        if (frames % 240 == 120) {
            // Only the first letter not yet taken is spawned, at most one per spawn, on the middle
            // bank or on row 4's first log.
            for (int letter = 0; letter < 6; letter++) {
                if (!lettersTaken[letter]) {
                    int row = engine.randomBelow(2) == 0 ? MIDDLE_BANK : 4;
                    int x = row == 4 ? (objectX[4][0] >> 8) + 10 : viewX + engine.randomBelow(viewW - FROG);
                    int i = addItem(LETTER, x, row, 300);
                    if (i >= 0) itemLetter[i] = letter;
                    break;
                }
            }
        }
    }

    // the road, the water, the snake, the crocodile's jaws and the field's edges
    private void checkFrog() {
        int center = frogX + (FROG >> 1);
        if (frogRow > 0 && frogRow < MIDDLE_BANK) {
            // On the river the frog may hang up to 4 px over either edge before it is lost.
            if (frogX < viewX - 4 || frogX > viewX + viewW - FROG + 4) {
                die();
                return;
            }
            int[] lane = LANES[frogRow];
            boolean floating = false;
            for (int k = 0; k < lane[4]; k++) {
                int x = objectX[frogRow][k] >> 8;
                if (center < x || center > x + lane[3]) continue;
                if (lane[0] == TURTLES && diving(k)) continue;
                // The crocodile's front cell is its jaws: the left end when it moves left, the
                // right end when it moves right. Standing there does not count as floating.
                boolean jaws = lane[0] == CROCODILE && (lane[1] < 0 ? center < x + CELL : center > x + lane[3] - CELL);
                if (!jaws) floating = true;
            }
            // The hint depends only on the first turtle group diving, not on where the frog
            // stands.
            if (lane[0] == TURTLES && diving(0)) showHelp(13);
            if (!floating && !itemOn(SWIMMER)) die();
        } else if (frogRow > MIDDLE_BANK && frogRow < START_BANK) {
            int[] lane = LANES[frogRow];
            for (int k = 0; k < lane[4]; k++) {
                int x = objectX[frogRow][k] >> 8;
                // On the road any overlap between the frog's 12 px and a vehicle is fatal; rows 0
                // and 12 have no hazards.
                if (frogX + FROG > x && frogX < x + lane[3]) {
                    die();
                    return;
                }
            }
        } else if (frogRow == MIDDLE_BANK) {
            for (int i = 0; i < itemKind.length; i++) {
                if (itemLife[i] >= 0 && itemKind[i] == SNAKE && Math.abs(itemX[i] - frogX) < FROG) {
                    die();
                    return;
                }
            }
        }
    }

    // the first group of each turtle lane goes under for the last quarter of every 120 frames
    boolean diving(int group) {
        // Example: frames 210 gives 210 % 120 = 90, so group 0 is under from frame 210 through
        // 239.
        return group == 0 && frames % 120 >= 90;
    }

    /**
     * Losing a life also drops the carried lady frog and the dot chain through resetFrog; at zero
     * lives the game moves to state 8.
     */
    private void die() {
        ++lostThisLevel;
        spawnPuff(frogX + (FROG >> 1), rowY(frogRow) + (FROG >> 1));
        engine.playSound(15);
        setLives(lives - 1);
        if (lives <= 0) {
            setState(8);
        } else {
            resetFrog();
        }
    }

    public void onStateChanged(int newState) {
        switch (newState) {
            case 2:
                // The level rises before buildLevel, so walls, the key and the snake reflect the
                // new level.
                ++level;
                buildLevel();
                introTimer = 0;
                // The shown number is level + 1.
                showMessageText(0, engine.getLabel(69) + " " + (level + 1));
                // every second level plays the second frog track
                engine.playTrack((level & 1) == 1 ? 4 : 2);
                break;
            case 9:
                resetFrog();
                break;
        }
    }

    public void drawBackground(Graphics graphics) {
        int screenWidth = engine.screenWidth;
        graphics.setClip(0, 0, screenWidth, engine.screenHeight);
        for (int row = 0; row < ROWS; row++) {
            // Row colours: homes, then river rows 1..5, the two banks alike, and road rows 7..11.
            graphics.setColor(row == 0 ? 0x1C4020 : row < MIDDLE_BANK ? 0x183C78 : row == MIDDLE_BANK || row == START_BANK ? 0x4A3A6A : 0x303030);
            graphics.fillRect(viewX, rowY(row), viewW, CELL);
        }
        graphics.setColor(0x404040);
        // The time bar sits just below the last row. Example: timeLeft 500 fills half of viewW.
        graphics.fillRect(viewX, rowY(ROWS), viewW * timeLeft / LIFE_FRAMES, 3);
        for (int i = 0; i < HOMES; i++) {
            Image image = homeState[i] == WALLED ? wallImage : homeState[i] == CLOSED ? closedImage : doorImage;
            // Anchor 20 is TOP | LEFT; (CELL - height) >> 1 centres the picture vertically in its
            // cell.
            graphics.drawImage(image, homeX(i) + (FROG >> 1) - (image.getWidth() >> 1), rowY(0) + (CELL - image.getHeight() >> 1), 20);
            if (homeState[i] == FILLED) graphics.drawImage(frogImage, homeX(i), rowY(0), 20);
        }
        for (int row = 1; row < LANES.length; row++) {
            int[] lane = LANES[row];
            for (int k = 0; lane.length > 0 && k < lane[4]; k++) {
                int x = objectX[row][k] >> 8;
                int y = rowY(row) + 1;
                if (lane[0] == TURTLES) {
                    // Turtles are drawn as tiles one cell apart and hidden while their group
                    // dives, matching checkFrog.
                    for (int t = 0; t < lane[3] && !diving(k); t += CELL) graphics.drawImage(turtleImage, x + t, y, 20);
                } else {
                    // Vehicle colour alternates with the parity of the row.
                    graphics.setColor(lane[0] == VEHICLE ? (row & 1) == 0 ? 0xD04030 : 0xE0C030 : lane[0] == LOG ? 0x7A5030 : 0x3A7A30);
                    graphics.fillRect(x, y, lane[3], CELL - 2);
                    // The head is drawn at the same end that checkFrog treats as the jaws.
                    if (lane[0] == CROCODILE) graphics.drawImage(thingImages[4], lane[1] < 0 ? x : x + lane[3] - CELL, y, 20);
                }
            }
        }
        for (int i = 0; i < itemKind.length; i++) {
            if (itemLife[i] < 0) continue;
            Image image = itemImage(i);
            graphics.drawImage(image, itemX[i], rowY(itemRow[i]) + (CELL - image.getHeight() >> 1), 20);
        }
        graphics.drawImage(frogImage, frogX, rowY(frogRow), 20);
        if (ladyCarried) graphics.drawImage(thingImages[LADY], frogX + 4, rowY(frogRow) + 4, 20);
        drawPuffs(graphics, 0, 0);
        drawFloatingTexts(graphics, 0, 0);
    }

    private Image itemImage(int i) {
        switch (itemKind[i]) {
            case KEY:
                return keyImage;
            case DOT:
                return dotImage;
            case LETTER:
                return getLetterImage(itemLetter[i]);
            default:
                // FLY, BEETLE, LADY and SNAKE use their kind as the index into thingImages.
                return thingImages[itemKind[i]];
        }
    }

    public void drawForeground(Graphics graphics) {
        drawStack(graphics);
    }

    // the pictures of this mode's help popups: 4 the homes, 12 the traffic, 13 the river, 14 the turtles
    public void drawBackdrop(Graphics graphics, int y, int mode) {
        int centerX = engine.screenWidth >> 1;
        graphics.setClip(0, 0, engine.screenWidth, engine.screenHeight);
        // Mode values other than 4, 12, 13 and 14 draw nothing.
        switch (mode) {
            case 4:
                for (int k = 0; k < 3; k++) graphics.drawImage(k == 1 ? frogImage : doorImage, centerX - 30 + k * 20, y, 20);
                break;
            case 12:
            case 13:
                graphics.setColor(mode == 12 ? 0xD04030 : 0x7A5030);
                graphics.fillRect(centerX - 30, y, mode == 12 ? 20 : 60, CELL - 2);
                graphics.drawImage(frogImage, centerX + (mode == 12 ? 10 : -6), y, 20);
                break;
            case 14:
                for (int k = 0; k < 3; k++) graphics.drawImage(turtleImage, centerX - 20 + k * CELL, y, 20);
                break;
        }
    }

    /**
     * After this, prepareStage stages 0 and 1 must run again before anything is drawn.
     */
    public void onRelease() {
        frogImage = null;
        thingImages = null;
        turtleImage = null;
        doorImage = null;
        closedImage = null;
        wallImage = null;
        keyImage = null;
        dotImage = null;
        itemImages = null;
    }

    public int getModeId() {
        return 1;
    }

    public int getHealth() {
        return 0;
    }

    public int getScore() {
        return score;
    }

    /**
     * Replaces the total rather than adding to it.
     */
    public void addScore(int score) {
        this.score = score;
    }

    public void setLives(int count) {
        lives = count;
    }

    public boolean canMove() {
        return true;
    }

    public int getLives() {
        return lives;
    }

    // seconds left of the shop item in effect
    public int getItemTimeLeft() {
        // Rounds up, so any remaining frame shows at least 1. Example: itemTimer 400 gives 415 /
        // 16 = 25.
        return itemTimer > 0 ? (itemTimer + 15) / 16 : 0;
    }

    // the frog is carrying the lady frog
    public int getEffectsInPlay() {
        return ladyCarried ? 1 : 0;
    }

    public Image getLivesImage() {
        return frogImage;
    }

    public int getSlotCount() {
        return COSTS.length;
    }

    public int getTextBaseIndex() {
        return 70;
    }

    public int getSecondTextBase() {
        return 73;
    }

    public int[] getCosts() {
        return COSTS;
    }

    public boolean isUnlocked(int index) {
        // Outside the demo every shop item is unlocked; in the demo only the time freeze is.
        return !engine.demoMode || isAvailable(index);
    }

    // the demo sells the time freeze only
    public boolean isAvailable(int index) {
        return index == TIME_FREEZE;
    }

    /**
     * Replaces any running item and restarts the timer at ITEM_FRAMES.
     */
    public void onItemChosen(int index) {
        boughtItem = index;
        itemTimer = ITEM_FRAMES;
    }

    public Image[] getItemImages() {
        return itemImages;
    }

    public Image[] getSlotImages() {
        return itemImages;
    }
}
