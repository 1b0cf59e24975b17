/*
 * Plays a maze chase in which the player eats dots on a scrolling tile map while four ghosts hunt
 * him. The map's attribute bytes serve as the live cell contents: eating clears a cell, and
 * buildLevel restores every cell from the copy taken at load. Each play frame, processInput counts
 * down timers, moves the player, moves the ghosts, checks contacts, places letters and scrolls the
 * view after the player, in that order. Positions are map pixels, with cells TILE pixels wide, so
 * a coordinate divisible by 8 lies on a cell. Clearing the last dot calls setState(7), and losing
 * the last life calls setState(8).
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mode 2, the maze chase: the player eats the dots of a maze larger than the play area, which
 * ScrollingTileMap scrolls after him, while four ghosts hunt him, each by its own rule.
 */
public class GameScreen extends GameScreen2 {

    /**
     * Cell size in pixels; since actors move 2 or 4 px at a time, each one passes exactly over
     * every cell boundary.
     */
    static final int TILE = 8;
    // what each cell holds, in the map's alpha bytes
    static final int EMPTY = 0, WALL = 1, DOT = 2, PILL = 3, DOOR = 4;
    /**
     * Directions go round in steps of 90 degrees, so (d+2)%4 is the opposite of d; DX and DY are
     * indexed by these values.
     */
    static final int UP = 0, LEFT = 1, DOWN = 2, RIGHT = 3;
    static final int[] DX = {0, -1, 0, 1};
    static final int[] DY = {-1, 0, 1, 0};
    static final int GHOSTS = 4;
    // the ghosts of help page 38: Shadow chases, Speedy aims ahead, Bashful cuts off with Shadow, Pokey wanders when close
    static final int SHADOW = 0, SPEEDY = 1, BASHFUL = 2, POKEY = 3;
    /**
     * Entry k is the picture for ghost k.
     */
    private static final String[] GHOST_NAMES = {"ICO_S", "SN2", "ICO_B", "ICO_G"};
    /**
     * Cells: the player's start, the cell where a ghost appears when it leaves the house, and the
     * row of the house.
     */
    static final int START_COLUMN = 13, START_ROW = 23, EXIT_COLUMN = 13, EXIT_ROW = 11, HOUSE_ROW = 14;
    /**
     * 400 frames make 25 units of getItemTimeLeft, which divides by 16.
     */
    static final int ITEM_FRAMES = 400;

    // the shop: speed boots, ghost freeze, double dots
    static final int SPEED_BOOTS = 0, GHOST_FREEZE = 1, DOUBLE_DOTS = 2;
    /**
     * Cost of each shop slot, indexed like ITEM_NAMES and the shop constants.
     */
    private static final int[] COSTS = {1, 2, 2};
    private static final String[] ITEM_NAMES = {"FAR", "ICO_BR", "DOT"};

    int viewX;
    int viewY;
    int viewW;
    /**
     * Height of the play area in pixels, less the HUD band; the view is viewW by fieldH from
     * viewX, viewY.
     */
    int fieldH;
    ScrollingTileMap maze;
    // the maze as loaded, to lay the dots again each level
    private byte[] content;
    /**
     * Tile index of each cell as loaded, used with content to restore eaten dots.
     */
    private short[] tiles;
    /**
     * Tile shown for an emptied cell: that of the lowest-index EMPTY cell, or 0 if the map has
     * none.
     */
    private short emptyTile;
    /**
     * Dots and pills still to eat; reaching zero ends the level.
     */
    int dotsLeft;
    // map pixels of the top-left of the cell
    int playerX;
    int playerY;
    int direction;
    /**
     * Ghost positions in map pixels, like playerX and playerY.
     */
    int[] ghostX = new int[GHOSTS];
    int[] ghostY = new int[GHOSTS];
    int[] ghostDirection = new int[GHOSTS];
    /**
     * Frames a ghost still waits in the house; 0 means it is in play and can move, frighten and
     * meet the player.
     */
    int[] ghostWait = new int[GHOSTS];
    boolean[] frightened = new boolean[GHOSTS];
    /**
     * Frames of power pill left; when it reaches zero, every ghost stops being frightened.
     */
    int frightTimer;
    /**
     * Ghosts eaten during the current fright, which sets the doubling of their points.
     */
    int frightEaten;
    /**
     * Index of the letter lying in the maze, or -1 when none is shown.
     */
    int letter = -1;
    int letterX;
    int letterY;
    int letterLife;
    /**
     * Letters collected so far; all six together reset the array.
     */
    boolean[] lettersTaken = new boolean[6];
    int lives;
    int score;
    int level;
    /**
     * Lives lost this level and frames spent on it; both feed difficulty when the level is
     * cleared.
     */
    int lostThisLevel;
    int levelFrames;
    int introTimer;
    /**
     * Counts play frames across levels without reset; ghost pacing and letter timing use it.
     */
    int frames;
    int boughtItem;
    /**
     * Frames left for boughtItem; itemOn checks both.
     */
    int itemTimer;
    private Image playerImage;
    private Image frightImage;
    private Image pillImage;
    private Image eatenImage;
    private Image stackImage;
    private Image[] ghostImages;
    private Image[] itemImages;

    public GameScreen(GameScreen3 engine) {
        super(engine);
    }

    public void setViewport(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewW = width;
        // the HUD's lower band covers the last eighth of the view
        fieldH = height - (height >> 3);
    }

    public void prepareStage(int stage) {
        switch (stage) {
            case 0:
                // Stage 0 builds the scrolling map from the "MAZE" data and its tile image.
                maze = new ScrollingTileMap(engine, "MAZE", viewW, fieldH, engine.loadImage("MAZET"));
                content = new byte[maze.tileAttributes.length];
                // The live attributes change as dots are eaten, so an untouched copy is kept to
                // rebuild each level.
                System.arraycopy(maze.tileAttributes, 0, content, 0, content.length);
                tiles = new short[maze.tileIndices.length];
                System.arraycopy(maze.tileIndices, 0, tiles, 0, tiles.length);
                // The loop runs backwards so the last assignment, and the kept tile, come from the
                // lowest-index EMPTY cell.
                for (int i = tiles.length - 1; i >= 0; i--) {
                    if (content[i] == EMPTY) emptyTile = tiles[i];
                }
                break;
            case 1:
                playerImage = engine.loadImage("HUDP");
                frightImage = engine.loadImage("ICO_BR");
                pillImage = engine.loadImage("BB");
                eatenImage = engine.loadImage("HHF");
                stackImage = engine.loadImage("VHF");
                ghostImages = new Image[GHOSTS];
                for (int i = 0; i < GHOSTS; i++) ghostImages[i] = engine.loadImage(GHOST_NAMES[i]);
                itemImages = new Image[ITEM_NAMES.length];
                for (int i = 0; i < ITEM_NAMES.length; i++) itemImages[i] = engine.loadImage(ITEM_NAMES[i]);
                break;
            case 3:
                lives = 3;
                score = 0;
                // the level intro that starts the game builds level 0
                level = -1;
                break;
        }
    }

    /**
     * Restores each cell whose content differs from the load-time copy, which in practice means
     * eaten dots and pills, and counts every DOT and PILL into dotsLeft.
     */
    private void buildLevel() {
        dotsLeft = 0;
        for (int i = 0; i < content.length; i++) {
            if (maze.tileAttributes[i] != content[i]) {
                maze.tileAttributes[i] = content[i];
                // Index i maps to column i % mapWidth and row i / mapWidth; with a map 28 cells
                // wide, i = 61 gives column 5, row 2.
                maze.setTile(i % maze.mapWidth, i / maze.mapWidth, tiles[i]);
            }
            if (content[i] == DOT || content[i] == PILL) ++dotsLeft;
        }
        lostThisLevel = 0;
        levelFrames = 0;
        itemTimer = 0;
        letter = -1;
        resetActors();
    }

    /**
     * Returns the player and every ghost to their starting places, ends any fright and moves the
     * view to the player; the level's dots stay as they are.
     */
    private void resetActors() {
        playerX = START_COLUMN * TILE;
        playerY = START_ROW * TILE;
        direction = LEFT;
        frightTimer = 0;
        for (int k = 0; k < GHOSTS; k++) {
            frightened[k] = false;
            // Waits of 1, 41, 81 and 121 frames release the ghosts one after another.
            sendHome(k, 1 + 40 * k);
        }
        follow();
    }

    private void sendHome(int ghost, int wait) {
        // ghost % 3 spreads the ghosts over the three house columns around the exit: ghosts 0 to 3
        // get columns 12, 13, 14 and 12.
        ghostX[ghost] = (EXIT_COLUMN - 1 + ghost % 3) * TILE;
        ghostY[ghost] = HOUSE_ROW * TILE;
        ghostWait[ghost] = wait;
    }

    /**
     * Columns wrap for the side tunnel, and rows outside the map count as wall. With a map 28
     * wide, column -1 reads column 27 and column 28 reads column 0.
     */
    int cell(int column, int row) {
        column = (column + maze.mapWidth) % maze.mapWidth;
        return row < 0 || row >= maze.mapHeight ? WALL : maze.tileAttributes[row * maze.mapWidth + column];
    }

    /**
     * The door blocks ghosts as well as the player; ghosts leave the house only by being placed on
     * the exit cell in moveGhost.
     */
    boolean open(int column, int row) {
        int cell = cell(column, row);
        return cell != WALL && cell != DOOR;
    }

    boolean itemOn(int item) {
        return itemTimer > 0 && boughtItem == item;
    }

    public void processInput() {
        if (getStatus() == 2) {
            // While the status is 2, only introTimer advances, and onStateChanged(2) zeroes it;
            // after 31 frames play starts with setState(0).
            if (++introTimer > 30) setState(0);
            return;
        }
        if (getStatus() != 0) return;
        ++levelFrames;
        ++frames;
        if (itemTimer > 0) --itemTimer;
        if (frightTimer > 0 && --frightTimer == 0) {
            for (int k = 0; k < GHOSTS; k++) frightened[k] = false;
        }
        movePlayer();
        // Eating the last dot inside movePlayer calls setState(7); once the status is no longer 0,
        // the rest of the frame is skipped.
        if (getStatus() != 0) return;
        for (int k = 0; k < GHOSTS; k++) moveGhost(k);
        meetGhosts();
        placeLetter();
        follow();
        updatePuffs();
        updateFloatingTexts();
        if (getPendingTotal() > 1) showHelp(22);
    }

    private void movePlayer() {
        // Keys are checked in the order up, left, down, right, so only the first one held counts.
        int wanted = -1;
        if (engine.upHit || engine.up2Hit) wanted = UP;
        else if (engine.leftHit || engine.left2Hit) wanted = LEFT;
        else if (engine.downHit || engine.down2Hit) wanted = DOWN;
        else if (engine.rightHit || engine.right2Hit) wanted = RIGHT;
        // Reversing is allowed in the middle of a cell; any other turn waits until the player is
        // aligned on a cell.
        if (wanted == (direction + 2) % 4) direction = wanted;
        if (playerX % TILE == 0 && playerY % TILE == 0) {
            int column = playerX / TILE;
            int row = playerY / TILE;
            eat(column, row);
            if (wanted >= 0 && open(column + DX[wanted], row + DY[wanted])) direction = wanted;
            // On a cell, the player stops when the cell ahead is closed, so he rests against a
            // wall until a key turns him.
            if (!open(column + DX[direction], row + DY[direction])) return;
        }
        // the boots go 4 px a frame from a 4-px step on, so that the player still lands on each cell
        int speed = itemOn(SPEED_BOOTS) && playerX % 4 == 0 && playerY % 4 == 0 ? 4 : 2;
        playerX += DX[direction] * speed;
        playerY += DY[direction] * speed;
        int width = maze.mapWidth * TILE;
        // The tunnel wraps the position across the map width: with a width of 224, x = -2 becomes
        // 222.
        if (playerX < 0 || playerX >= width) {
            playerX = (playerX + width) % width;
            showHelp(16);
        }
    }

    private void eat(int column, int row) {
        int cell = cell(column, row);
        if (letter >= 0 && column == letterX && row == letterY) {
            // Converts the map cell to screen pixels, viewX + column * 8 - scrollX, so the letter
            // flies off from where it lay on screen.
            startSlotMove(letter, viewX + column * TILE - maze.scrollX, viewY + row * TILE - maze.scrollY);
            lettersTaken[letter] = true;
            int taken = 0;
            for (int i = 0; i < 6; i++) if (lettersTaken[i]) ++taken;
            // six letters make a credit: the next ones start a new word
            if (taken == 6) lettersTaken = new boolean[6];
            letter = -1;
        }
        if (cell != DOT && cell != PILL) return;
        maze.tileAttributes[row * maze.mapWidth + column] = EMPTY;
        maze.setTile(column, row, emptyTile);
        // A pill gives 50, a dot gives 10, or 20 while double dots is in effect.
        int points = cell == PILL ? 50 : itemOn(DOUBLE_DOTS) ? 20 : 10;
        addScore(getScore() + points);
        engine.playSound(cell == PILL ? 17 : 16);
        if (cell == PILL) {
            showHelp(17);
            // The fright lasts 200 frames on level 0 and 140 on level 3, and from level 7 on it
            // stays at the floor of 60.
            frightTimer = Math.max(60, 200 - level * 20);
            frightEaten = 0;
            for (int k = 0; k < GHOSTS; k++) {
                // Only ghosts already out of the house become frightened, but every ghost turns
                // round.
                frightened[k] = ghostWait[k] == 0;
                ghostDirection[k] = (ghostDirection[k] + 2) % 4;
            }
        }
        if (--dotsLeft == 0) {
            // One point per life lost plus one per 3000 frames, capped at 3: 1 life lost over 6500
            // frames gives 1 + 2 = 3.
            difficulty = Math.min(3, lostThisLevel + levelFrames / 3000);
            setState(7);
        }
    }

    private void moveGhost(int k) {
        if (ghostWait[k] > 0) {
            // When the wait runs out, the ghost is moved straight onto the exit cell, aligned and
            // facing left, so it can choose a direction on its next move.
            if (--ghostWait[k] == 0) {
                ghostX[k] = EXIT_COLUMN * TILE;
                ghostY[k] = EXIT_ROW * TILE;
                ghostDirection[k] = LEFT;
            }
            return;
        }
        // frightened ghosts go at half speed, the others a little slower than the player on the first levels
        if (itemOn(GHOST_FREEZE) || (frightened[k] ? (frames & 1) == 0 : level < 3 && frames % (4 + level) == 0)) return;
        // Pacing: level 0 skips every fourth frame, level 1 every fifth, level 2 every sixth, and
        // from level 3 ghosts move every frame; frightened ghosts move on alternate frames.
        // Directions are chosen only on cell boundaries.
        if (ghostX[k] % TILE == 0 && ghostY[k] % TILE == 0) ghostDirection[k] = chooseDirection(k);
        ghostX[k] += DX[ghostDirection[k]] * 2;
        ghostY[k] += DY[ghostDirection[k]] * 2;
        int width = maze.mapWidth * TILE;
        // Adding the width before the modulo keeps a step to the left of column 0 positive, so the
        // ghost comes out on the far side.
        ghostX[k] = (ghostX[k] + width) % width;
    }

    /**
     * Targets the player's cell, with these changes: Speedy aims 4 cells ahead of the player,
     * Bashful mirrors Shadow through a point 2 cells ahead of the player, and Pokey heads for the
     * bottom-left corner when within 8 cells. For Bashful, a player at (10,20) facing left and
     * Shadow at (12,14) give a point of (8,20) and a target of (4,26).
     */
    private int chooseDirection(int k) {
        int column = ghostX[k] / TILE;
        int row = ghostY[k] / TILE;
        int playerColumn = playerX / TILE;
        int playerRow = playerY / TILE;
        int targetX = playerColumn;
        int targetY = playerRow;
        if (k == SPEEDY) {
            targetX += 4 * DX[direction];
            targetY += 4 * DY[direction];
        } else if (k == BASHFUL) {
            targetX = 2 * (playerColumn + 2 * DX[direction]) - ghostX[SHADOW] / TILE;
            targetY = 2 * (playerRow + 2 * DY[direction]) - ghostY[SHADOW] / TILE;
        } else if (k == POKEY && (column - playerColumn) * (column - playerColumn) + (row - playerRow) * (row - playerRow) < 64) {
            targetX = 0;
            targetY = maze.mapHeight;
        }
        // Reversing is never picked in the loop, so it is the result only when no other way is
        // open.
        int best = (ghostDirection[k] + 2) % 4;
        int bestDistance = Integer.MAX_VALUE;
        for (int d = 0; d < 4; d++) {
            if (d == (ghostDirection[k] + 2) % 4 || !open(column + DX[d], row + DY[d])) continue;
            int dx = column + DX[d] - targetX;
            int dy = row + DY[d] - targetY;
            // A frightened ghost compares random numbers instead of distances, so it takes a
            // random open turn.
            int distance = frightened[k] ? engine.randomBelow(1000) : dx * dx + dy * dy;
            // The strict < lets the first direction in the order up, left, down, right win any
            // tie.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = d;
            }
        }
        return best;
    }

    private void meetGhosts() {
        for (int k = 0; k < GHOSTS; k++) {
            // Contact means both axes within 6 px; ghosts still waiting in the house are ignored.
            if (ghostWait[k] > 0 || Math.abs(ghostX[k] - playerX) >= 6 || Math.abs(ghostY[k] - playerY) >= 6) continue;
            if (frightened[k]) {
                // each ghost caught in the same fright scores double the last
                int points = 200 << frightEaten++;
                // The first ghost scores 200, then 400, 800 and 1600 within one fright.
                addScore(getScore() + points);
                addFloatingText(ghostX[k] + (TILE >> 1), ghostY[k], points);
                spawnPuff(ghostX[k] + (TILE >> 1), ghostY[k] + (TILE >> 1));
                countDeath();
                engine.playSound(19);
                showHelp(19);
                frightened[k] = false;
                // An eaten ghost waits 60 frames in the house before it comes out again.
                sendHome(k, 60);
            } else {
                ++lostThisLevel;
                engine.playSound(15);
                setLives(lives - 1);
                if (lives <= 0) {
                    setState(8);
                } else {
                    resetActors();
                }
                // Checking stops after a life is lost, because resetActors has already moved
                // everyone.
                return;
            }
        }
    }

    // now and then a letter not yet collected shows in a corridor for a while
    private void placeLetter() {
        // A letter lies for 250 frames, and a new one can appear only at frame 150 of every 300.
        if (letter >= 0 && --letterLife <= 0) letter = -1;
        if (letter >= 0 || frames % 300 != 150) return;
        // Only the first letter not yet taken is tried, on one random cell; if that cell is
        // unsuitable, no letter appears until the next slot.
        for (int i = 0; i < 6; i++) {
            if (lettersTaken[i]) continue;
            int column = engine.randomBelow(maze.mapWidth);
            int row = engine.randomBelow(maze.mapHeight);
            // An open cell that is not EMPTY holds a dot or pill, so letters land on uneaten
            // corridors or anywhere on the start row.
            if (open(column, row) && (cell(column, row) != EMPTY || row == START_ROW)) {
                letter = i;
                letterX = column;
                letterY = row;
                letterLife = 250;
            }
            return;
        }
    }

    // the view follows the player
    private void follow() {
        // Passes the difference between the scroll that centres the player's cell and the current
        // scroll.
        maze.scrollHorizontal(playerX + (TILE >> 1) - (viewW >> 1) - maze.scrollX);
        maze.scrollVertical(playerY + (TILE >> 1) - (fieldH >> 1) - maze.scrollY);
    }

    public void onStateChanged(int newState) {
        switch (newState) {
            case 0:
                showHelp(15);
                break;
            case 2:
                // level starts at -1, so the first intro builds level 0.
                ++level;
                buildLevel();
                introTimer = 0;
                showMessageText(0, engine.getLabel(76));
                break;
            case 9:
                resetActors();
                break;
        }
    }

    public void drawBackground(Graphics graphics) {
        // the buffer is a ring: its first visible cell is at ringX, ringY
        int left = (maze.ringX + (maze.scrollX & 7)) % maze.bufferWidth;
        int top = (maze.ringY + (maze.scrollY & 7)) % maze.bufferHeight;
        graphics.setClip(viewX, viewY, viewW, fieldH);
        // Drawing the buffer at each combination of 0 and the buffer size covers the wrap: the
        // part past the ring's end shows again after its start.
        for (int x = 0; x <= maze.bufferWidth; x += maze.bufferWidth) {
            for (int y = 0; y <= maze.bufferHeight; y += maze.bufferHeight) {
                graphics.drawImage(maze.buffer, viewX - left + x, viewY - top + y, 20);
            }
        }
        int offsetX = viewX - maze.scrollX;
        int offsetY = viewY - maze.scrollY;
        if (letter >= 0) {
            Image image = getLetterImage(letter);
            // Because - binds before >>, this centres the image in its 8-pixel cell: a 6-wide
            // image is shifted 1 px right.
            graphics.drawImage(image, offsetX + letterX * TILE + (TILE - image.getWidth() >> 1), offsetY + letterY * TILE + (TILE - image.getHeight() >> 1), 20);
        }
        for (int k = 0; k < GHOSTS; k++) {
            // In the last 30 frames of a fright, a frightened ghost switches between the two
            // pictures every 4 frames.
            Image image = frightened[k] && (frightTimer > 30 || (frightTimer & 4) == 0) ? frightImage : ghostImages[k];
            graphics.drawImage(image, offsetX + ghostX[k] + (TILE - image.getWidth() >> 1), offsetY + ghostY[k] + (TILE - image.getHeight() >> 1), 20);
        }
        graphics.drawImage(playerImage, offsetX + playerX + (TILE - playerImage.getWidth() >> 1), offsetY + playerY + (TILE - playerImage.getHeight() >> 1), 20);
        drawPuffs(graphics, offsetX, offsetY);
        drawFloatingTexts(graphics, offsetX, offsetY);
        // The clip is restored to the full screen for whatever is drawn next.
        graphics.setClip(0, 0, engine.screenWidth, engine.screenHeight);
    }

    public void drawForeground(Graphics graphics) {
        drawStack(graphics);
    }

    // the pictures of this mode's help popups: 15 the ghosts, 16 the tunnel, 17 the power pill, 18 a ghost eaten, 6 the stack
    public void drawBackdrop(Graphics graphics, int y, int mode) {
        int centerX = engine.screenWidth >> 1;
        graphics.setClip(0, 0, engine.screenWidth, engine.screenHeight);
        switch (mode) {
            case 15:
                for (int k = 0; k < GHOSTS; k++) graphics.drawImage(ghostImages[k], centerX - 28 + k * 14, y, 20);
                break;
            case 16:
                fillTriangle(graphics, centerX - 30, y + 6, centerX - 20, y, centerX - 20, y + 12, 0, 0);
                fillTriangle(graphics, centerX + 30, y + 6, centerX + 20, y, centerX + 20, y + 12, 0, 0);
                graphics.drawImage(playerImage, centerX - (playerImage.getWidth() >> 1), y, 20);
                break;
            case 17:
                graphics.drawImage(pillImage, centerX - (pillImage.getWidth() >> 1), y, 20);
                break;
            case 18:
                graphics.drawImage(eatenImage, centerX - (eatenImage.getWidth() >> 1), y, 20);
                break;
            case 6:
                for (int k = 0; k < 3; k++) graphics.drawImage(stackImage, centerX - 24 + k * 16, y, 20);
                break;
        }
    }

    public void onRelease() {
        // Clearing these releases the map and pictures; prepareStage must run again before the
        // next draw.
        maze = null;
        playerImage = null;
        frightImage = null;
        pillImage = null;
        eatenImage = null;
        stackImage = null;
        ghostImages = null;
        itemImages = null;
    }

    public int getModeId() {
        return 2;
    }

    // what is left of the power pill: the shop stays shut meanwhile
    public int getHealth() {
        return frightTimer;
    }

    public int getScore() {
        return score;
    }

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
        // Rounds up: 400 frames give 25, and a single frame left still gives 1.
        return itemTimer > 0 ? (itemTimer + 15) / 16 : 0;
    }

    // the ghosts still frightened
    public int getEffectsInPlay() {
        int effects = 0;
        for (int k = 0; k < GHOSTS; k++) if (frightened[k]) ++effects;
        return effects;
    }

    public Image getLivesImage() {
        return playerImage;
    }

    public int getSlotCount() {
        return COSTS.length;
    }

    public int getTextBaseIndex() {
        return 77;
    }

    public int getSecondTextBase() {
        return 80;
    }

    public int[] getCosts() {
        return COSTS;
    }

    public boolean isUnlocked(int index) {
        // Outside demo mode every slot is unlocked.
        return !engine.demoMode || isAvailable(index);
    }

    // the demo sells the speed boots only
    public boolean isAvailable(int index) {
        return index == SPEED_BOOTS;
    }

    public void onItemChosen(int index) {
        // A new purchase replaces any item in effect and restarts the 400-frame timer.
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
