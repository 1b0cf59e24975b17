/*
 * Plays a brick breaker in which a paddle keeps up to three balls against a centred grid of
 * bricks. Ball positions and speeds are 8.8 fixed point, while the paddle, bricks, falls and shots
 * use whole screen pixels. Each frame, processInput moves the paddle, and while the status is 0 it
 * handles firing, counts down effect timers, then moves balls, falling pickups and laser shots.
 * Breaking the last breakable brick calls setState(7), and losing every ball calls loseLife, which
 * either calls setState(8) or puts a new ball on the paddle. Pickup effects and the shop item are
 * both checked through effectOn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mode 0, the brick breaker: a paddle keeps up to three balls in play against a wall of bricks
 * of five kinds. Broken bricks score, drop pickups and free the C-R-E-D-I-T letters they hold.
 */
public class StageLayerOne extends GameScreen2 {

    /**
     * The grid is 8 by 6 bricks of 20 by 10 px, 160 by 60 px in all, centred horizontally 12 px
     * below the top of the view.
     */
    static final int COLUMNS = 8;
    static final int ROWS = 6;
    static final int BRICK_W = 20;
    static final int BRICK_H = 10;
    /**
     * Side of the square ball in pixels.
     */
    static final int BALL = 6;
    static final int PADDLE_H = 6;
    static final int MAX_BALLS = 3;
    /**
     * Pickup effects last 300 frames and shop items 500.
     */
    static final int EFFECT_FRAMES = 300;
    static final int ITEM_FRAMES = 500;

    // brick kinds, the rows <C1>..<C5> of help page 36: one hit, two hits, three hits, never breaks, drops a pickup
    static final int UNBREAKABLE = 3;
    static final int PICKUP_BRICK = 4;
    /**
     * indexOf turns a layout character into a brick kind: '1' gives 0 and 'P' gives 4, while '.'
     * is not found and gives -1, meaning no brick.
     */
    private static final String KINDS = "123XP";
    /**
     * Rows are listed top down, 8 characters each; grid rows below the last listed stay empty, and
     * levels cycle through the three layouts.
     */
    private static final String[][] LAYOUTS = {
            {"11111111", "1P1111P1", "22222222", "11111111"},
            {"3..33..3", "2P2222P2", "X11XX11X", "11111111", "1P....P1"},
            {"XX3333XX", "2P2PP2P2", "11111111", "X.1111.X", "11P11P11"}
    };

    // pickups, the rows <D1>..<D16> of help page 36
    static final int EXTRA_LIFE = 0, WIDE = 1, NARROW = 2, SLOW = 3, MULTI = 4, STICKY = 5, FIRE = 6, LASER = 7;
    /**
     * Entry k is the picture for pickup k.
     */
    private static final String[] PICKUP_NAMES = {"BOPI7", "BOPI0", "BOPI1", "BOPI2", "BOPI3", "BOPI4", "FBALL", "BOPI6"};
    // what falls: a pickup, or LETTER + the letter's index
    static final int LETTER = 8;

    // the shop: wide paddle, fireball, laser, each for ITEM_FRAMES
    private static final int[] ITEM_EFFECTS = {WIDE, FIRE, LASER};
    /**
     * Cost of each shop slot, indexed like ITEM_EFFECTS.
     */
    private static final int[] COSTS = {1, 2, 2};

    int viewX;
    int viewY;
    int viewW;
    /**
     * An absolute screen y, unlike the height kept by the maze mode; a ball below it is lost.
     */
    int fieldBottom;
    int paddleX;
    int paddleY;
    int paddleW = 32;
    /**
     * Per cell: kind, or -1 for none; hits still needed; and the hidden letter, or -1.
     */
    int[] bricks = new int[COLUMNS * ROWS];
    int[] hits = new int[COLUMNS * ROWS];
    int[] letters = new int[COLUMNS * ROWS];
    boolean[] lettersTaken = new boolean[6];
    // balls in 8.8 fixed point; ball 0 rests on the paddle while held
    int[] ballX = new int[MAX_BALLS];
    int[] ballY = new int[MAX_BALLS];
    int[] ballVX = new int[MAX_BALLS];
    int[] ballVY = new int[MAX_BALLS];
    /**
     * Balls in play occupy slots 0 to balls-1; a lost ball is replaced by the last one.
     */
    int balls;
    /**
     * While true, ball 0 follows the paddle and is skipped by moveBalls.
     */
    boolean held;
    /**
     * Up to 8 falling items, centred on fallX and fallY; fallKind -1 marks a free slot.
     */
    int[] fallX = new int[8];
    int[] fallY = new int[8];
    int[] fallKind = new int[8];
    /**
     * Up to 6 laser shots; shotY -1 marks a free slot.
     */
    int[] shotX = new int[6];
    int[] shotY = new int[6];
    /**
     * Frames left for each pickup effect, indexed by the pickup constants.
     */
    int[] effectTimer = new int[8];
    int boughtItem;
    int itemTimer;
    int lives;
    int score;
    int level;
    int lostThisLevel;
    int levelFrames;
    int introTimer;
    private Image brickImage;
    private Image ballImage;
    private Image[] pickupImages;
    private Image[] itemImages;

    public StageLayerOne(GameScreen3 engine) {
        super(engine);
    }

    public void setViewport(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewW = width;
        // the HUD's lower band covers the last eighth of the view
        fieldBottom = y + height - (height >> 3);
        // The paddle sits 4 px above the bottom of the field.
        paddleY = fieldBottom - PADDLE_H - 4;
    }

    public void prepareStage(int stage) {
        switch (stage) {
            case 0:
                brickImage = engine.loadImage("BOB");
                ballImage = engine.loadImage("BOBALL");
                break;
            case 1:
                pickupImages = new Image[PICKUP_NAMES.length];
                for (int i = 0; i < PICKUP_NAMES.length; i++) pickupImages[i] = engine.loadImage(PICKUP_NAMES[i]);
                itemImages = new Image[ITEM_EFFECTS.length];
                // Shop pictures reuse the pickup pictures, so they can be set only after
                // pickupImages has loaded.
                for (int i = 0; i < ITEM_EFFECTS.length; i++) itemImages[i] = pickupImages[ITEM_EFFECTS[i]];
                break;
            case 3:
                lives = 3;
                score = 0;
                level = 0;
                // A new game builds the first layout directly.
                buildLevel();
                break;
        }
    }

    private void buildLevel() {
        String[] layout = LAYOUTS[level % LAYOUTS.length];
        for (int i = 0; i < bricks.length; i++) {
            bricks[i] = -1;
            letters[i] = -1;
        }
        for (int row = 0; row < layout.length; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                int kind = KINDS.indexOf(layout[row].charAt(column));
                bricks[row * COLUMNS + column] = kind;
                // Kinds 0, 1 and 2 need 1, 2 and 3 hits; unbreakable and pickup bricks are given
                // 1.
                hits[row * COLUMNS + column] = kind < UNBREAKABLE ? kind + 1 : 1;
            }
        }
        // each letter not yet collected hides in a breakable brick
        for (int letter = 0; letter < 6; letter++) {
            // Each letter not yet taken gets up to 50 random tries at an empty-lettered breakable
            // brick, and is left out of the level if all fail.
            for (int tries = 0; tries < 50 && !lettersTaken[letter]; tries++) {
                int i = engine.randomBelow(bricks.length);
                if (bricks[i] >= 0 && bricks[i] != UNBREAKABLE && letters[i] < 0) {
                    letters[i] = letter;
                    break;
                }
            }
        }
        lostThisLevel = 0;
        levelFrames = 0;
        paddleW = 32;
        // Centres the paddle: - binds before >>, so a view 176 wide places it 72 px in.
        paddleX = viewX + (viewW - paddleW >> 1);
        for (int i = 0; i < shotY.length; i++) shotY[i] = -1;
        itemTimer = 0;
        resetBalls();
    }

    /**
     * Clears falls and pickup effects but leaves the shop item and any laser shots.
     */
    private void resetBalls() {
        for (int i = 0; i < fallKind.length; i++) fallKind[i] = -1;
        for (int i = 0; i < effectTimer.length; i++) effectTimer[i] = 0;
        balls = 1;
        held = true;
        ballVX[0] = 0;
        ballVY[0] = 0;
        // Places the ball centred on the paddle, converted to 8.8: paddleX 100 and width 32 give
        // (100 + 13) << 8 = 28928.
        ballX[0] = paddleX + (paddleW - BALL >> 1) << 8;
        ballY[0] = paddleY - BALL << 8;
        clearPending();
    }

    /**
     * True while a pickup timer runs, or while the shop item in effect maps to this effect.
     */
    boolean effectOn(int effect) {
        return effectTimer[effect] > 0 || (itemTimer > 0 && ITEM_EFFECTS[boughtItem] == effect);
    }

    private int speed() {
        // 768 is 3 px per frame; each level adds 32 up to level 8, which reaches 1024, 4 px per
        // frame. Slow cuts the speed by a third, from 768 to 512.
        int speed = 3 * 256 + Math.min(level, 8) * 32;
        return effectOn(SLOW) ? speed * 2 / 3 : speed;
    }

    public void processInput() {
        // The paddle moves before the status check, so it can be steered during the intro as well.
        movePaddle();
        if (getStatus() == 2) {
            if (++introTimer > 25) setState(0);
            return;
        }
        if (getStatus() != 0) return;
        ++levelFrames;
        boolean fire = engine.select2Hit || engine.select3Hit;
        // The fire flags are cleared once read, so holding the key fires only once rather than
        // every frame.
        engine.select2Hit = engine.select3Hit = false;
        if (fire && held) {
            held = false;
            // A launch goes straight up at full speed with a quarter of that sideways, chosen at
            // random: on level 0, vx is ±192 and vy is -768.
            ballVX[0] = (engine.randomBelow(2) == 0 ? -speed() : speed()) >> 2;
            ballVY[0] = -speed();
        } else if (fire && effectOn(LASER)) {
            // Two shots leave from the paddle's edges, each only if a shot slot is free.
            shoot(paddleX);
            shoot(paddleX + paddleW - 2);
        }
        for (int i = 0; i < effectTimer.length; i++) {
            if (effectTimer[i] > 0) --effectTimer[i];
        }
        if (itemTimer > 0) --itemTimer;
        moveBalls();
        moveFalls();
        moveShots();
        updatePuffs();
        updateFloatingTexts();
        if (getPendingTotal() > 3) showHelp(21);
    }

    private void movePaddle() {
        // Wide wins over narrow; a new width is applied around the paddle's centre, so going from
        // 32 to 48 moves paddleX 8 px left.
        int width = effectOn(WIDE) ? 48 : effectOn(NARROW) ? 20 : 32;
        paddleX += paddleW - width >> 1;
        paddleW = width;
        if (engine.leftHit || engine.left2Hit) paddleX -= 5;
        if (engine.rightHit || engine.right2Hit) paddleX += 5;
        if (paddleX < viewX) paddleX = viewX;
        if (paddleX > viewX + viewW - paddleW) paddleX = viewX + viewW - paddleW;
        if (held) ballX[0] = paddleX + (paddleW - BALL >> 1) << 8;
    }

    private void moveBalls() {
        // Walking backwards means a ball moved down into slot i by a removal has already been
        // handled this frame.
        for (int i = balls - 1; i >= 0; i--) {
            if (i == 0 && held) continue;
            ballX[i] += ballVX[i];
            // Movement is applied one axis at a time, so each bounce reverses only the axis whose
            // step caused it.
            if (ballX[i] < viewX << 8 || ballX[i] > viewX + viewW - BALL << 8) {
                ballX[i] = Math.max(viewX << 8, Math.min(ballX[i], viewX + viewW - BALL << 8));
                ballVX[i] = -ballVX[i];
                engine.playSound(24);
            } else if (hitBricks(i)) {
                // The step is undone before reversing, so the ball leaves the brick on the next
                // frame.
                ballX[i] -= ballVX[i];
                ballVX[i] = -ballVX[i];
            }
            ballY[i] += ballVY[i];
            if (ballY[i] < viewY << 8) {
                ballY[i] = viewY << 8;
                ballVY[i] = -ballVY[i];
                engine.playSound(24);
            } else if (hitBricks(i)) {
                ballY[i] -= ballVY[i];
                ballVY[i] = -ballVY[i];
            }
            int x = ballX[i] >> 8;
            int y = ballY[i] >> 8;
            // Only a ball moving down is caught, when its bottom lies between the paddle's top and
            // its bottom plus one frame's fall, so a fast ball cannot pass through.
            if (ballVY[i] > 0 && y + BALL >= paddleY && y + BALL <= paddleY + PADDLE_H + (ballVY[i] >> 8) && x + BALL > paddleX && x < paddleX + paddleW) {
                bounceOffPaddle(i);
            } else if (y > fieldBottom) {
                --balls;
                ballX[i] = ballX[balls];
                ballY[i] = ballY[balls];
                ballVX[i] = ballVX[balls];
                ballVY[i] = ballVY[balls];
                // A life is lost only when the last ball is gone.
                if (balls == 0) loseLife();
            }
        }
    }

    // the angle follows where the ball meets the paddle: the edges send it off steeply sideways
    private void bounceOffPaddle(int i) {
        // Offset, in 8.8, is the ball centre's distance from the paddle centre over half the
        // width, -256 at the left edge and 256 at the right. A ball centred on the left edge of a
        // 32 px paddle on level 0 gives -256, then vx = -256 * 768 * 3 / 1024 = -576, and vy =
        // -max(768 - 192, 384) = -576.
        int offset = ((ballX[i] >> 8) + (BALL >> 1) - paddleX - (paddleW >> 1) << 8) / (paddleW >> 1);
        ballVX[i] = offset * speed() * 3 / (4 << 8);
        ballVY[i] = -Math.max(speed() - Math.abs(ballVX[i]) / 3, speed() >> 1);
        // The ball is put on top of the paddle so it does not meet the paddle again on the next
        // frame.
        ballY[i] = paddleY - BALL << 8;
        clearPending();
        engine.playSound(21);
        // With sticky on and no ball already held, the bouncing ball moves into slot 0 and is held
        // there.
        if (effectOn(STICKY) && !held) {
            swapBalls(0, i);
            held = true;
        }
    }

    private void swapBalls(int a, int b) {
        int[][] all = {ballX, ballY, ballVX, ballVY};
        for (int k = 0; k < all.length; k++) {
            int keep = all[k][a];
            all[k][a] = all[k][b];
            all[k][b] = keep;
        }
    }

    /**
     * Converts a screen point to a brick index, or -1 when outside the grid or on an empty cell.
     * In a view at x 0 and 176 wide, the grid starts at x 8 and y 12, so the point (30, 25) falls
     * in column 1, row 1, index 9.
     */
    int brickAt(int x, int y) {
        int column = x - (viewX + (viewW - COLUMNS * BRICK_W >> 1));
        int row = y - (viewY + 12);
        if (column < 0 || row < 0 || column >= COLUMNS * BRICK_W || row >= ROWS * BRICK_H) return -1;
        int i = row / BRICK_H * COLUMNS + column / BRICK_W;
        return bricks[i] >= 0 ? i : -1;
    }

    // hits the first brick under a corner of the ball; true when the ball bounces back
    private boolean hitBricks(int ball) {
        int x = ballX[ball] >> 8;
        int y = ballY[ball] >> 8;
        for (int corner = 0; corner < 4; corner++) {
            // Bit 0 of corner picks the ball's right edge and bit 1 its bottom edge, each BALL-1 =
            // 5 px from the top-left.
            int i = brickAt(x + (corner & 1) * (BALL - 1), y + (corner >> 1) * (BALL - 1));
            // Only the first brick found is hit, so a ball touching two bricks damages one per
            // axis step.
            if (i >= 0) return hitBrick(i, effectOn(FIRE));
        }
        return false;
    }

    /**
     * Returns whether the ball should bounce: a fireball breaks any breakable brick outright and
     * goes on through, but it still bounces off unbreakable ones.
     */
    private boolean hitBrick(int i, boolean burning) {
        if (bricks[i] == UNBREAKABLE) {
            engine.playSound(25);
            showHelp(3);
            return !burning;
        }
        hits[i] = burning ? 0 : hits[i] - 1;
        if (hits[i] > 0) {
            engine.playSound(22);
            showHelp(3);
        } else {
            breakBrick(i);
        }
        return !burning;
    }

    private void breakBrick(int i) {
        int kind = bricks[i];
        // The brick's centre on screen, where the points, puff and any drop appear.
        int x = viewX + (viewW - COLUMNS * BRICK_W >> 1) + i % COLUMNS * BRICK_W + (BRICK_W >> 1);
        int y = viewY + 12 + i / COLUMNS * BRICK_H + (BRICK_H >> 1);
        // Kinds 0, 1 and 2 give 10, 20 and 30, and a pickup brick gives 25.
        int points = kind == PICKUP_BRICK ? 25 : 10 * (kind + 1);
        bricks[i] = -1;
        addScore(getScore() + points);
        addFloatingText(x, y, points);
        spawnPuff(x, y);
        countDeath();
        engine.playSound(23);
        // Any of the 8 pickups may drop, extra life included.
        if (kind == PICKUP_BRICK) drop(x, y, engine.randomBelow(PICKUP_NAMES.length));
        if (letters[i] >= 0) drop(x, y, LETTER + letters[i]);
        // The level ends only when no breakable brick remains; unbreakable ones may stay.
        for (int k = 0; k < bricks.length; k++) {
            if (bricks[k] >= 0 && bricks[k] != UNBREAKABLE) return;
        }
        // One point per life lost, plus one when the level took over 2500 frames, capped at 3.
        difficulty = Math.min(3, lostThisLevel + (levelFrames > 2500 ? 1 : 0));
        setState(7);
    }

    private void drop(int x, int y, int kind) {
        // The item takes the first free slot; with all 8 in use it is not dropped.
        for (int i = 0; i < fallKind.length; i++) {
            if (fallKind[i] < 0) {
                fallX[i] = x;
                fallY[i] = y;
                fallKind[i] = kind;
                if (kind < LETTER) showHelp(4);
                return;
            }
        }
    }

    private void moveFalls() {
        for (int i = 0; i < fallKind.length; i++) {
            if (fallKind[i] < 0) continue;
            fallY[i] += 2;
            // Falls are caught when their 12 by 8 box around the centre overlaps the paddle.
            if (fallY[i] + 4 >= paddleY && fallY[i] - 4 <= paddleY + PADDLE_H && fallX[i] + 6 > paddleX && fallX[i] - 6 < paddleX + paddleW) {
                catchFall(fallKind[i], fallX[i], fallY[i]);
                fallKind[i] = -1;
            } else if (fallY[i] > fieldBottom) {
                fallKind[i] = -1;
            }
        }
    }

    private void catchFall(int kind, int x, int y) {
        engine.playSound(27);
        if (kind >= LETTER) {
            // The letter starts its flight from the top-left of its 12 px box.
            startSlotMove(kind - LETTER, x - 6, y - 6);
            lettersTaken[kind - LETTER] = true;
            int taken = 0;
            for (int i = 0; i < 6; i++) if (lettersTaken[i]) ++taken;
            // six letters make a credit: the next ones start a new word
            if (taken == 6) lettersTaken = new boolean[6];
            return;
        }
        switch (kind) {
            case EXTRA_LIFE:
                setLives(lives + 1);
                return;
            case WIDE:
            case NARROW:
                // Catching one size cancels the other: WIDE + NARROW - kind maps 1 to 2 and 2 to
                // 1. The break then starts the caught size's own timer below.
                effectTimer[WIDE + NARROW - kind] = 0;
                break;
            case MULTI:
                showHelp(5);
                // Each ball in play, except a held ball 0, is copied once into a new slot until
                // there are 3; inPlay is fixed at the start, so new copies are not copied again.
                // Copies are mirrored sideways and forced upward, and a zero speed is replaced
                // with the launch speed.
                for (int i = held ? 1 : 0, inPlay = balls; balls < MAX_BALLS && i < inPlay; i++) {
                    ballX[balls] = ballX[i];
                    ballY[balls] = ballY[i];
                    ballVX[balls] = ballVX[i] == 0 ? speed() >> 2 : -ballVX[i];
                    ballVY[balls] = -Math.abs(ballVY[i] == 0 ? speed() : ballVY[i]);
                    ++balls;
                }
                // Multi sets no timer, so it counts in getEffectsInPlay only through the extra
                // balls.
                return;
            case STICKY:
                showHelp(6);
                break;
            case FIRE:
                showHelp(10);
                break;
            case LASER:
                showHelp(7);
                break;
        }
        // Reached by wide, narrow, sticky, fire, laser and slow, which has no case of its own;
        // each restarts its 300-frame timer.
        effectTimer[kind] = EFFECT_FRAMES;
    }

    private void shoot(int x) {
        for (int i = 0; i < shotY.length; i++) {
            if (shotY[i] < 0) {
                shotX[i] = x;
                // A shot starts 6 px above the paddle and rises 6 px per frame.
                shotY[i] = paddleY - 6;
                engine.playSound(26);
                return;
            }
        }
    }

    private void moveShots() {
        for (int i = 0; i < shotY.length; i++) {
            if (shotY[i] < 0) continue;
            shotY[i] -= 6;
            // A shot hits with its top-left point and never burns through, even while fire is on.
            int brick = brickAt(shotX[i], shotY[i]);
            if (brick >= 0) {
                hitBrick(brick, false);
                shotY[i] = -1;
            } else if (shotY[i] < viewY) {
                shotY[i] = -1;
            }
        }
    }

    private void loseLife() {
        ++lostThisLevel;
        engine.playSound(15);
        setLives(lives - 1);
        if (lives <= 0) {
            setState(8);
        } else {
            // On lives left, only the balls and falls reset; the bricks stay as they are.
            resetBalls();
        }
    }

    public void onStateChanged(int newState) {
        switch (newState) {
            case 2:
                ++level;
                buildLevel();
                introTimer = 0;
                // The level is shown counting from 1.
                showMessageText(0, engine.getLabel(69) + " " + (level + 1));
                showHelp(12);
                break;
            case 9:
                resetBalls();
                break;
        }
    }

    public void drawBackground(Graphics graphics) {
        int screenWidth = engine.screenWidth;
        int screenHeight = engine.screenHeight;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x101828);
        graphics.fillRect(viewX, viewY, viewW, fieldBottom - viewY);
        for (int i = 0; i < bricks.length; i++) {
            if (bricks[i] < 0) continue;
            int x = viewX + (viewW - COLUMNS * BRICK_W >> 1) + i % COLUMNS * BRICK_W;
            int y = viewY + 12 + i / COLUMNS * BRICK_H;
            graphics.setClip(x, y, BRICK_W, BRICK_H);
            // The brick image holds the kinds side by side, each BRICK_W wide; clipping to one
            // cell and shifting left by kind * 20 shows that kind, so kind 3 is drawn at x - 60.
            graphics.drawImage(brickImage, x - bricks[i] * BRICK_W, y, 20);
            if (letters[i] >= 0) {
                Image letter = getLetterImage(letters[i]);
                graphics.drawImage(letter, x + (BRICK_W - letter.getWidth() >> 1), y + (BRICK_H - letter.getHeight() >> 1), 20);
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(effectOn(FIRE) ? 0xFF8040 : 0xC0C8E0);
        graphics.fillRect(paddleX, paddleY, paddleW, PADDLE_H);
        if (effectOn(LASER)) {
            graphics.setColor(0xE02020);
            graphics.fillRect(paddleX, paddleY - 3, 2, 3);
            graphics.fillRect(paddleX + paddleW - 2, paddleY - 3, 2, 3);
        }
        // Balls are drawn at their whole-pixel position, the 8.8 value shifted right by 8.
        for (int i = 0; i < balls; i++) graphics.drawImage(ballImage, ballX[i] >> 8, ballY[i] >> 8, 20);
        for (int i = 0; i < fallKind.length; i++) {
            if (fallKind[i] < 0) continue;
            Image image = fallKind[i] >= LETTER ? getLetterImage(fallKind[i] - LETTER) : pickupImages[fallKind[i]];
            graphics.drawImage(image, fallX[i] - (image.getWidth() >> 1), fallY[i] - (image.getHeight() >> 1), 20);
        }
        graphics.setColor(0xFF4040);
        for (int i = 0; i < shotY.length; i++) {
            if (shotY[i] >= 0) graphics.fillRect(shotX[i], shotY[i], 2, 6);
        }
        // Zero offsets, since puffs and texts here are already in screen pixels.
        drawPuffs(graphics, 0, 0);
        drawFloatingTexts(graphics, 0, 0);
    }

    public void drawForeground(Graphics graphics) {
        drawStack(graphics);
    }

    // the pictures of this mode's help popups: 7 bricks, 8 pickups, 9 balls, 10 a held ball, 11 the laser, 3 a combo
    public void drawBackdrop(Graphics graphics, int y, int mode) {
        int centerX = engine.screenWidth >> 1;
        graphics.setClip(0, 0, engine.screenWidth, engine.screenHeight);
        switch (mode) {
            case 3:
            case 7:
                // Mode 7 shows the five kinds, one brick each; mode 3 shows three bricks of kind
                // 0.
                int count = mode == 7 ? 5 : 3;
                int left = centerX - (count * (BRICK_W + 2) >> 1);
                for (int k = 0; k < count; k++) {
                    graphics.setClip(left + k * (BRICK_W + 2), y, BRICK_W, BRICK_H);
                    graphics.drawImage(brickImage, left + k * (BRICK_W + 2) - (mode == 7 ? k : 0) * BRICK_W, y, 20);
                }
                break;
            case 8:
                // Shows pickups 1 to 4, from wide to multi.
                for (int k = 0; k < 4; k++) graphics.drawImage(pickupImages[k + 1], centerX - 40 + k * 20, y, 20);
                break;
            case 9:
                for (int k = 0; k < 3; k++) graphics.drawImage(ballImage, centerX - 14 + k * 10, y, 20);
                break;
            case 10:
            case 11:
                graphics.setColor(0xC0C8E0);
                graphics.fillRect(centerX - 16, y + BALL + 2, 32, PADDLE_H);
                if (mode == 10) {
                    graphics.drawImage(ballImage, centerX - (BALL >> 1), y + 2, 20);
                } else {
                    graphics.setColor(0xE02020);
                    graphics.fillRect(centerX - 16, y, 2, BALL);
                    graphics.fillRect(centerX + 14, y, 2, BALL);
                }
                break;
        }
        graphics.setClip(0, 0, engine.screenWidth, engine.screenHeight);
    }

    public void onRelease() {
        brickImage = null;
        ballImage = null;
        pickupImages = null;
        itemImages = null;
    }

    public int getModeId() {
        return 0;
    }

    public int getHealth() {
        return 0;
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
        // Rounds up: a full 500 frames give 32, and a single frame left still gives 1.
        return itemTimer > 0 ? (itemTimer + 15) / 16 : 0;
    }

    // pickup effects in play, extra balls included
    public int getEffectsInPlay() {
        // Each ball beyond the first counts as one effect, along with every pickup timer still
        // running.
        int effects = balls - 1;
        for (int i = 0; i < effectTimer.length; i++) {
            if (effectTimer[i] > 0) ++effects;
        }
        return effects;
    }

    public Image getLivesImage() {
        return ballImage;
    }

    public int getSlotCount() {
        return ITEM_EFFECTS.length;
    }

    public int getTextBaseIndex() {
        return 63;
    }

    public int getSecondTextBase() {
        return 66;
    }

    public int[] getCosts() {
        return COSTS;
    }

    public boolean isUnlocked(int index) {
        // Outside demo mode every slot is unlocked.
        return !engine.demoMode || isAvailable(index);
    }

    // the demo sells the wide paddle only
    public boolean isAvailable(int index) {
        return index == 0;
    }

    public void onItemChosen(int index) {
        // A new purchase replaces any item in effect and restarts the 500-frame timer.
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
