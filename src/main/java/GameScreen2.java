/*
 * Runs a game's shared screen layer as a state machine. setState does the entry work for each
 * numbered state: play, item selection, level results, the continue and game-over panels, and high
 * score name entry. update advances one tick of input, timers and fades for the current state, and
 * paint draws it. A subclass supplies the game itself through the abstract hooks, while this class
 * owns the HUD bars, the six letter slots, combo chains, floating score texts, puffs and one-time
 * help popups. Call order matters: initialize, then loadStage for steps 0 to 2, then update and
 * paint repeatedly; after releaseImages, initialize must run again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base screen: HUD, C-R-E-D-I-T letter slots, item selection, result panels,
 * high score name entry and help popups. Subclasses supply the game logic.
 */
public abstract class GameScreen2 {

    /**
     * Shared engine for screen metrics, input flags, labels, text drawing, sounds, credits, high
     * scores and saved settings. Nearly every method reads it, so it must be non-null.
     */
    protected GameScreen3 engine;

    /**
     * Only stores the engine and clears the puff pool. Sizes and arrays are set later by
     * initialize, so no update or paint may run before that.
     */
    public GameScreen2(GameScreen3 engine) {
        this.engine = engine;
        puffLife = null;
        puffX = null;
        puffY = null;
    }

    /**
     * Must run after the engine has its screen metrics, because the layout values are copied here
     * once. The shifts derive sizes: with screenHeight 320 and screenWidth 240, sizeUnit is 2,
     * padding is 3, viewportY is 40 - 10 = 30 and viewportH is 290.
     */
    protected final void initialize() {
        screenHeight = engine.screenHeight;
        screenWidth = engine.screenWidth;
        margin = engine.margin;
        lineHeight = engine.bigFontHeight;
        smallLineHeight = engine.smallFontHeight;
        sizeUnit = screenHeight >> 7;
        padding = screenWidth >> 6;
        viewportX = 0;
        viewportY = (screenHeight >> 3) - (screenHeight >> 5);
        viewportW = screenWidth;
        viewportH = screenHeight - viewportY;
        // Tells the subclass the play area, which starts below the top HUD bar.
        setViewport(0, viewportY, viewportW, viewportH);
        selectedIndex = 0;
        // Six slots, one per letter image. Each slot starts in state 0 (empty); setSlotState reads
        // no image for state 0, so this works before loadStage has loaded anything.
        slotStates = new int[6];
        slotX = new int[6];
        slotY = new int[6];
        slotTargetX = new int[6];
        slotTargetY = new int[6];
        for (int i = 0; i < 6; i++) {
            setSlotState(i, 0);
        }
        // -1 means no reward countdown is running; updateSlots arms one at 10 once all six slots
        // are filled.
        spawnCountdown = -1;
        // Floating-text pool of 16 entries. The arrays must exist before clearFloatingTexts marks
        // every entry free with life -1.
        floatX = new int[16];
        floatY = new int[16];
        floatLife = new int[16];
        floatValue = new int[16];
        clearFloatingTexts();
        hudPickupImage = null;
        letterImages = null;
        hudCellImage = null;
        hudPlayerImage = null;
        activeSprite = null;
        normalSprite = null;
        flashSprite = null;
        footerStripeA = null;
        footerStripeB = null;
        hudLeftImage = null;
        hudRightImage = null;
        footerNoteA = null;
        footerNoteB = null;
        hudFillImage = null;
        okButtonImage = null;
        backButtonImage = null;
        closeButtonImage = null;
        frameLeftImage = null;
        frameRightImage = null;
        titleLines = null;
        bodyLines = null;
        pillImage = null;
        // Drops references from an earlier session; the array is rebuilt on entering states 7 or
        // 8.
        if (slotImages != null) {
            for (int i = 0; i < slotImages.length; i++) slotImages[i] = null;
            slotImages = null;
        }
        doorImage = null;
        fpfPickupImage = null;
        ballPickupImage = null;
        puffImage = null;
        blinkTimer = 0;
        iterations = 0;
        engine.randomBelow(30);
        bonusRound = false;
        bonusCount = 0;
        bonusTickCounter = 0;
        difficulty = 0;
        targetScore = 0;
        displayedScore = 0;
        fadeOut = false;
        fadeIn = false;
        fadeProgress = 0;
        pendingRestart = false;
        inputConsumed = false;
        revealIndex = 0;
        revealSubtimer = 0;
        leftStep = 0;
        rightStep = 0;
        leftWaiting = false;
        leftActive = false;
        rightWaiting = false;
        rightActive = false;
        itemTimeLeft = 0;
        textHeight = 0;
        finishRequested = false;
        // Stays -1 until a name is saved in the name-entry state; getSaveResult exposes it.
        saveResult = -1;
        flashTimer = 0;
        flashWarning = false;
        // Set to -1 so the first play-state tick normally sees a change in the effects count and
        // starts the warning flash.
        lastEffectsInPlay = -1;
        popupPhase = 0;
        // Counts the 10000-point blocks already reached, so extra lives are granted only for
        // blocks reached from now on. A score of 25000 gives 2, and the next life comes at 30000.
        // This needs the subclass to already report its score.
        nextLevelScore = getScore() / 10000;
        bonusLevel = 0;
    }

    /**
     * Loads one of three image groups per call. prepareStage runs first so the subclass can load
     * its own assets for the same step. Step 0 holds the HUD and letter images that drawHud and
     * the slot code use, step 1 the panel, pickup and puff images, and step 2 the combo stack
     * sprites.
     */
    protected final void loadStage(int step) {
        prepareStage(step);
        switch (step) {
            case 0:
                hudPickupImage = engine.loadImage("HUDPI");
                hudPlayerImage = engine.loadImage("HUDP");
                hudCellImage = engine.loadImage("HUDC");
                footerStripeA = engine.loadImage("FR_B_S1");
                footerStripeB = engine.loadImage("FR_B_S2");
                footerNoteA = engine.loadImage("FR_B_N1");
                footerNoteB = engine.loadImage("FR_B_N2");
                hudLeftImage = engine.loadImage("HUDFL");
                hudRightImage = engine.loadImage("HUDFR");
                hudFillImage = engine.loadImage("HUDFU");
                okButtonImage = engine.loadImage("HUDOK");
                backButtonImage = engine.loadImage("HUDBACK");
                closeButtonImage = engine.loadImage("HUDCL");
                frameLeftImage = engine.loadImage("FR_AL");
                frameRightImage = engine.loadImage("FR_AR");
                // Index order matches the slot index, so slot i always shows letterImages[i] in
                // its HUD cell and while flying.
                letterImages = new Image[6];
                letterImages[0] = engine.loadImage("C");
                letterImages[1] = engine.loadImage("R");
                letterImages[2] = engine.loadImage("E");
                letterImages[3] = engine.loadImage("D");
                letterImages[4] = engine.loadImage("I");
                letterImages[5] = engine.loadImage("T");
                break;
            case 2:
                // Mode 2 loads a different normal stack sprite; every mode shares the flash
                // sprite.
                if (getModeId() == 2) normalSprite = engine.loadImage("VHF");
                else normalSprite = engine.loadImage("FCHM");
                flashSprite = engine.loadImage("FCHMD");
                // Must come after both sprites are loaded, because it copies normalSprite into
                // activeSprite.
                resetAnimation();
                break;
            case 1:
                pillImage = engine.loadImage("PILL");
                doorImage = engine.loadImage("DOOR");
                fpfPickupImage = engine.loadImage("FPF");
                ballPickupImage = engine.loadImage("BOBALL");
                engine.loadImage("FDOOR");
                puffImage = engine.loadImage("PUFF");
                // Allocates the 32-entry puff pool, which spawnPuff, updatePuffs and drawPuffs
                // need.
                initPuffs();
                break;
        }
    }

    /**
     * Does the entry work for the new state and stores the state only at the end, so
     * onStateChanged still sees the old value through getStatus. iterations restarts at 0 on every
     * call, which restarts every blink and delay keyed to it. State 4, and values with no case,
     * never call onStateChanged.
     */
    protected final void setState(int newState) {
        iterations = 0;
        switch (newState) {
            case 0:
                pendingRestart = false;
                targetScore = 0;
                onStateChanged(newState);
                break;
            case 2:
                // Banks the results total built on entering state 7, then clears it. Difficulty,
                // bonus round and bonus level start over for the next level.
                addScore(targetScore);
                targetScore = 0;
                engine.setHints(-1, -1, -1, false);
                resetAnimation();
                onStateChanged(newState);
                difficulty = 0;
                bonusRound = false;
                bonusLevel = 0;
                break;
            case 3:
                onStateChanged(newState);
                break;
            case 4: {
                engine.playSound(0);
                flashTimer = 0;
                flashWarning = false;
                lastEffectsInPlay = -1;
                // Computed once on entry so update can gate the buy action. Re-entering state 4 on
                // each left or right press recomputes it for the new index.
                canAfford = isUnlocked(selectedIndex) && getCosts()[selectedIndex] <= engine.getCredits();
                engine.setHints(-1, -1, -1, false);
                // Wraps the selected item's description to the banner width, minus a quarter and
                // two paddings, in font 6; paint draws these lines.
                hintLines = engine.wrapText(engine.getLabel(getTextBaseIndex() + selectedIndex), viewportW - (viewportW >> 2) - (padding << 1), 6, 0, 0);
                engine.wrapText(engine.getLabel(getSecondTextBase() + selectedIndex), viewportW - (viewportW >> 2) - (padding << 1), 22, 0, 0);
                break;
            }
            case 7:
                engine.playSound(8);
                revealIndex = 0;
                revealSubtimer = 0;
                displayedScore = 0;
                // Target for the results tally: the score, plus 100 per completed letter set, plus
                // a difficulty bonus. Example: score 5000, bonusLevel 2 and difficulty 1 give 5000
                // + 200 + 1500 = 6700; difficulty 3 adds nothing.
                targetScore = getScore() + 100 * bonusLevel;
                if (difficulty == 0) targetScore += 3000;
                else if (difficulty == 1) targetScore += 1500;
                else if (difficulty == 2) targetScore += 250;
                // Built only when absent, from images loaded in step 1, so step 1 must be loaded
                // before this state or the entries stay null.
                if (slotImages == null) {
                    slotImages = new Image[3];
                    slotImages[0] = ballPickupImage;
                    slotImages[1] = fpfPickupImage;
                    slotImages[2] = doorImage;
                }
                fadeIn = true;
                fadeProgress = 0;
                // Starts sliding both frame images down only when neither is already doing so, so
                // a slide in progress is not restarted.
                if (!leftWaiting && !rightWaiting) {
                    leftWaiting = true;
                    rightWaiting = true;
                    leftActive = false;
                    rightActive = false;
                    leftStep = 0;
                    rightStep = 0;
                }
                onStateChanged(newState);
                break;
            case 8:
                engine.playSound(9);
                revealIndex = 0;
                revealSubtimer = 0;
                // With credits left, the panel offers a continue that counts down from 9. Without
                // credits it is the plain game-over panel, and both frame images slide down.
                if (engine.getCredits() > 0) {
                    bonusRound = true;
                    bonusCount = 9;
                } else {
                    bonusRound = false;
                    leftWaiting = true;
                    rightWaiting = true;
                    leftActive = false;
                    rightActive = false;
                    leftStep = 0;
                    rightStep = 0;
                }
                if (slotImages == null) {
                    slotImages = new Image[3];
                    slotImages[0] = ballPickupImage;
                    slotImages[1] = fpfPickupImage;
                    slotImages[2] = doorImage;
                }
                fadeIn = true;
                fadeProgress = 0;
                onStateChanged(newState);
                break;
            case 9:
                // Difficulty 3 means the next results panel shows no pill row and adds no
                // difficulty bonus.
                difficulty = 3;
                bonusLevel = 0;
                onStateChanged(newState);
                addScore(0);
                targetScore = 0;
                break;
            case 10:
                leftWaiting = true;
                rightWaiting = true;
                leftActive = false;
                rightActive = false;
                leftStep = 0;
                rightStep = 0;
                onStateChanged(newState);
                break;
            case 12: {
                int fontHeight = lineHeight;
                String string = engine.getLabel(118) + " " + getScore() + " " + engine.getLabel(128) + ".";
                String[] wrapped = engine.wrapText(string, screenWidth - (margin << 1) - margin, 6, 0, 0);
                // Height of the name-entry box: the wrapped lines plus 6.5 line heights for the
                // title, gaps and the rows of markers and letters. Example with fontHeight 16 and
                // two lines: 32 + 128 - 16 - 8 = 136.
                textHeight = wrapped.length * fontHeight + (fontHeight << 3) - fontHeight - (fontHeight >> 1);
                cursorIndex = 0;
                String label = engine.getLabel(20);
                // Prefills up to six characters from label 20 and blanks the rest; a longer label
                // is cut at six.
                for (int i = 0; i < 6; i++) inputName[i] = ' ';
                for (int j = 0; j < label.length(); j++) {
                    if (j < 6) inputName[j] = label.charAt(j);
                }
                fadeIn = true;
                fadeProgress = 0;
                onStateChanged(newState);
                break;
            }
            case 13:
                onStateChanged(newState);
                break;
        }
        state = newState;
    }

    /**
     * Advances one tick. An open popup takes priority: phase 1 grows popupAnimStep to 10 and waits
     * for select2 or select3, phase 2 shrinks it to 0, and the state machine does not run
     * meanwhile. Otherwise both frame sliders are asked to rise, and each state may cancel that
     * request before tickAnimation runs.
     */
    protected final void update() {
        switch (popupPhase) {
            case 1:
                // Passing the current step lets drawPopup grow the banner over ten ticks.
                if (popupAnimStep < 10) ++popupAnimStep;
                else {
                    popupAnimStep = 10;
                    if (engine.select3Hit || engine.select2Hit) {
                        engine.select2Hit = engine.select3Hit = false;
                        popupPhase = 2;
                    }
                }
                advanceReveal(popupAnimStep);
                break;
            case 2:
                advanceReveal(popupAnimStep);
                if (--popupAnimStep <= 0) popupPhase = 0;
                break;
        }
        // Returning here freezes the state machine, the combo timers and letter movement until the
        // popup has closed.
        if (popupPhase != 0) {
            tickAnimation();
            return;
        }
        ++iterations;
        inputConsumed = false;
        // By default both frame images slide up. States 7, 10 and the game-over panel without a
        // bonus round set these back to false.
        leftActive = true;
        rightActive = true;
        itemTimeLeft = getItemTimeLeft();
        switch (state) {
            case 0: {
                // Opening item selection needs an unused select press, no running item timer,
                // lives left, no effects in play and movement allowed; in mode 2 health must also
                // be 0.
                if (engine.selectHit && (getHealth() == 0 || getModeId() != 2) && !inputConsumed && canMove() && itemTimeLeft <= 0 && getLives() > 0 && getEffectsInPlay() <= 0) {
                    engine.selectHit = false;
                    engine.playSound(0);
                    selectedIndex = 0;
                    // In demo mode the index moves to the first available item. The 100-try cap
                    // stops an all-unavailable list from looping forever.
                    if (engine.demoMode) {
                        for (int i = 0; i < 100 && !isAvailable(selectedIndex); ++i) {
                            ++selectedIndex;
                            if (selectedIndex >= getSlotCount()) selectedIndex = 0;
                        }
                    }
                    setState(4);
                    return;
                }
                processInput();
                tickAnimation();
                updateSlots();
                // Stack sprite animation. Phase 0 idles, phase 1 slides the stack out, phase 2
                // eases it back, and phase 3 blinks for about 50 ticks before returning to phase
                // 0.
                switch (animPhase) {
                    case 0:
                        // When the combo cooldown reaches 25 in modes other than 0, the stack
                        // enters the blinking phase 3.
                        if (getModeId() != 0 && cooldown == 25) setFlightPhase(3);
                        break;
                    case 1: {
                        // The phase check comes before the step, so the change happens one tick
                        // after slideOffset lands on exactly one sprite width.
                        if (slideOffset == activeSprite.getWidth()) setFlightPhase(2);
                        // Eases a quarter of the gap toward twice the width each tick; once that
                        // gap drops below 4, the offset snaps to one width. With width 16 the
                        // offset goes 8, 14, 18, 21 and so on until the gap is 3.
                        int remaining = (activeSprite.getWidth() << 1) - slideOffset;
                        slideOffset += remaining >> 2;
                        if (remaining < 4) slideOffset = activeSprite.getWidth();
                        break;
                    }
                    case 2:
                        // Halving reaches 0 from any positive start, for example 16, 8, 4, 2, 1,
                        // 0, and the next tick enters phase 3.
                        if (slideOffset == 0) setFlightPhase(3);
                        slideOffset >>= 1;
                        break;
                    case 3:
                        ++animTimer;
                        if (animTimer > 50) setFlightPhase(0);
                        break;
                }
                // Combo chains: countDeath adds to pendingCount, and here pending units are folded
                // into stackCount. In modes other than 0, every fold restarts a cooldown, and when
                // the cooldown runs out with nothing pending the chain resets to 0. Mode 0 has no
                // cooldown, so its chain is never reset here.
                if (getModeId() != 0) {
                    if (cooldown > 0) --cooldown;
                    if (cooldown <= 0 || pendingCount > 0) {
                        if (pendingCount > 0) {
                            if (getModeId() == 2) {
                                // Mode 2 shows one of labels 125 to 127 whenever the new total
                                // exceeds 1. Other modes show it when the chain first crosses 3,
                                // or on odd totals beyond 3. Example in mode 1: stack 2 plus 2
                                // pending reaches 4, which crosses 3, so a message shows.
                                if (stackCount + pendingCount > 1 || (stackCount > 1 && ((stackCount + pendingCount) & 1) == 1))
                                    showMessageId(125 + engine.randomBelow(3));
                            } else if ((stackCount < 3 && stackCount + pendingCount > 3) || (stackCount > 3 && ((stackCount + pendingCount) & 1) == 1))
                                showMessageId(125 + engine.randomBelow(3));
                            // The cooldown restarts on every fold: COMBO_COOLDOWN_MAZE (180 ticks)
                            // in mode 2, COMBO_COOLDOWN_FROG (100) otherwise.
                            if (getModeId() == 2) cooldown = COMBO_COOLDOWN_MAZE;
                            else cooldown = COMBO_COOLDOWN_FROG;
                            stackCount += pendingCount;
                            pendingCount = 0;
                            if (getModeId() == 2) {
                                // addScore receives the current score plus 10 per chained unit,
                                // but only once the chain is long enough: above 1 in mode 2, above
                                // 3 otherwise. Example: stackCount 5 passes score + 50.
                                if (stackCount > 1) addScore(getScore() + stackCount * 10);
                            } else if (stackCount > 3) addScore(getScore() + stackCount * 10);
                        } else {
                            // The cooldown expired with nothing new pending, so the chain ends.
                            stackCount = 0;
                        }
                    }
                } else if (pendingCount > 0) {
                    // Mode 0 uses the same message and scoring thresholds as the other non-2
                    // modes, without a cooldown.
                    if ((stackCount < 3 && stackCount + pendingCount > 3) || (stackCount > 3 && ((stackCount + pendingCount) & 1) == 1))
                        showMessageId(125 + engine.randomBelow(3));
                    stackCount += pendingCount;
                    pendingCount = 0;
                    if (stackCount > 3) addScore(getScore() + stackCount * 10);
                }
                // Grants one extra life per 10000 points. Incrementing nextLevelScore makes each
                // block pay out once: with nextLevelScore 2, a life is granted at 30000, and the
                // next at 40000.
                if (getScore() >= (nextLevelScore + 1) * 10000) {
                    ++nextLevelScore;
                    setLives(getLives() + 1);
                    showMessageId(129);
                    // The extra-life help appears only the first time, because showHelp records
                    // each topic.
                    showHelp(2);
                }
                // A change in the effects count starts the warning flash, which drawHud runs for
                // three eight-tick cycles.
                if (lastEffectsInPlay != getEffectsInPlay()) {
                    lastEffectsInPlay = getEffectsInPlay();
                    flashWarning = true;
                    flashTimer = 3;
                    return;
                }
                break;
            }
            case 2:
                processInput();
                tickAnimation();
                return;
            // Item selection. Left and right cycle the index with wrap-around and re-enter state
            // 4, so cost, affordability and text are recomputed. Select buys only when canAfford
            // was true on entry.
            case 4:
                tickAnimation();
                if (engine.leftHit || engine.left2Hit) {
                    engine.left2Hit = engine.leftHit = false;
                    if (engine.demoMode) {
                        for (int i = 0; i < 100; ++i) {
                            --selectedIndex;
                            if (selectedIndex < 0) selectedIndex = getSlotCount() - 1;
                            if (isAvailable(selectedIndex)) break;
                        }
                    } else {
                        --selectedIndex;
                        if (selectedIndex < 0) selectedIndex = getSlotCount() - 1;
                    }
                    setState(4);
                    return;
                }
                if (engine.rightHit || engine.right2Hit) {
                    engine.right2Hit = engine.rightHit = false;
                    if (engine.demoMode) {
                        for (int i = 0; i < 100; ++i) {
                            ++selectedIndex;
                            if (selectedIndex >= getSlotCount()) selectedIndex = 0;
                            if (isAvailable(selectedIndex)) break;
                        }
                    } else {
                        ++selectedIndex;
                        if (selectedIndex >= getSlotCount()) selectedIndex = 0;
                    }
                    setState(4);
                    return;
                }
                if ((engine.selectHit || engine.select2Hit) && canAfford) {
                    engine.select2Hit = engine.selectHit = false;
                    engine.setCredits(engine.getCredits() - getCosts()[selectedIndex]);
                    onItemChosen(selectedIndex);
                    engine.setHints(-1, -1, -1, false);
                    // Assigned directly rather than through setState, so iterations is kept and
                    // onStateChanged is not called. lastEffectsInPlay is synced after
                    // onItemChosen, so a count change caused by the choice does not start the
                    // warning flash on the next tick.
                    state = 0;
                    lastEffectsInPlay = getEffectsInPlay();
                    return;
                }
                if (!engine.backHit) break;
                engine.backHit = false;
                engine.setHints(-1, -1, -1, false);
                state = 0;
                // Back leaves without buying and sets selectedIndex to -1.
                selectedIndex = -1;
                return;
            // Results panel. Every 10 ticks one more element is revealed, and the shown total
            // counts up by 40 per tick toward targetScore. A press during a fade is ignored;
            // otherwise it starts the fade-out, whose end enters state 2.
            case 7:
                leftActive = false;
                rightActive = false;
                tickAnimation();
                if (revealSubtimer < 10) {
                    ++revealSubtimer;
                    if (revealSubtimer >= 10) {
                        ++revealIndex;
                        revealSubtimer = 0;
                        // blinkTimer restarts with each revealed element and drives the outline
                        // burst that drawOutlinedImage draws around the newest pill.
                        blinkTimer = 0;
                    }
                }
                if (blinkTimer < 10) ++blinkTimer;
                if (fadeIn) {
                    ++fadeProgress;
                    if (fadeProgress > 10) {
                        fadeProgress = 10;
                        fadeIn = false;
                    }
                }
                if (fadeOut) {
                    --fadeProgress;
                    if (fadeProgress < 0) {
                        fadeOut = false;
                        setState(2);
                    }
                }
                // Steps of 40 mean a 6700 total passes the target on tick 168 (at 6720), and it is
                // set to exactly 6700 on the next tick.
                if (displayedScore < targetScore) displayedScore += 40;
                else displayedScore = targetScore;
                if (engine.selectHit || engine.select2Hit || engine.select3Hit || engine.backHit) {
                    engine.backHit = engine.select3Hit = engine.select2Hit = engine.selectHit = false;
                    if (fadeIn || fadeOut) break;
                    fadeOut = true;
                    break;
                }
                break;
            // Continue and game-over panel. In a bonus round, bonusCount counts down. A select
            // press there spends a credit, sets one life and flags pendingRestart. The countdown
            // reaching 0, or back, ends the round without a continue. After each fade-out the code
            // either shows the plain panel or leaves for name entry, state 9 or state 3.
            case 8:
                if (!bonusRound) leftActive = rightActive = false;
                tickAnimation();
                if (revealSubtimer < 10) {
                    ++revealSubtimer;
                    if (revealSubtimer >= 10) {
                        ++revealIndex;
                        revealSubtimer = 0;
                    }
                }
                if (fadeIn) {
                    ++fadeProgress;
                    if (fadeProgress > 10) {
                        fadeProgress = 10;
                        fadeIn = false;
                    }
                }
                if (fadeOut) {
                    --fadeProgress;
                    if (fadeProgress < 0) {
                        fadeOut = false;
                        if (bonusRound) {
                            bonusRound = false;
                            fadeIn = true;
                            revealIndex = 0;
                            leftWaiting = true;
                            rightWaiting = true;
                            leftActive = false;
                            rightActive = false;
                            leftStep = 0;
                            rightStep = 0;
                            // After an accepted continue, the game goes to name entry if the score
                            // qualifies, otherwise to state 9, which resumes play on the next
                            // tick. Without a continue, the plain game-over panel fades in here
                            // instead.
                            if (pendingRestart) {
                                if (getModeId() == 0) {
                                    leftWaiting = true;
                                    leftActive = false;
                                    leftStep = 0;
                                }
                                // The score qualifies when it is at least engine.getHighScore(4,
                                // mode); both frames are then raised for name entry.
                                if (engine.getHighScore(4, getModeId()) <= getScore()) {
                                    leftActive = true;
                                    rightActive = true;
                                    setState(12);
                                } else setState(9);
                            }
                        } else {
                            // Leaving the plain panel ends the run: name entry if the score
                            // qualifies, otherwise state 3.
                            pendingRestart = false;
                            if (engine.getHighScore(4, getModeId()) <= getScore()) {
                                leftActive = true;
                                rightActive = true;
                                setState(12);
                            } else setState(3);
                        }
                    }
                }
                // The countdown starts only once the title and number are visible (revealIndex
                // above 1). It drops by one every 30 ticks, so from 9 it ends after 270 ticks.
                if (bonusRound && revealIndex > 1) {
                    ++bonusTickCounter;
                    if (bonusTickCounter >= 30) {
                        bonusTickCounter = 0;
                        --bonusCount;
                        if (bonusCount <= 0) {
                            fadeOut = true;
                            revealIndex = 0;
                            revealSubtimer = 0;
                        }
                    }
                }
                if (engine.selectHit || engine.select2Hit || engine.select3Hit) {
                    engine.selectHit = engine.select2Hit = engine.select3Hit = false;
                    if (fadeIn || fadeOut) break;
                    if (bonusRound) {
                        // Accepting the continue deducts one credit and restores a single life;
                        // the restart happens when the fade ends.
                        setLives(1);
                        engine.setCredits(engine.getCredits() - 1);
                        fadeOut = true;
                        pendingRestart = true;
                        break;
                    }
                    fadeOut = true;
                    revealIndex = 0;
                    revealSubtimer = 0;
                    break;
                }
                if (!engine.backHit) break;
                engine.backHit = false;
                if (fadeIn || fadeOut) break;
                fadeOut = true;
                break;
            // One-tick pass-through: the entry work for state 9 was done in setState, and play
            // resumes at once.
            case 9:
                setState(0);
                break;
            // The letters keep moving while both frames stay down; any press opens the results
            // panel.
            case 10:
                leftActive = false;
                rightActive = false;
                processInput();
                tickAnimation();
                updateSlots();
                if (engine.selectHit || engine.select2Hit || engine.select3Hit || engine.backHit) {
                    engine.backHit = engine.select3Hit = engine.select2Hit = engine.selectHit = false;
                    setState(7);
                    break;
                }
                break;
            // Name entry. Left and right move the cursor over six cells; up and down cycle the
            // character under it through charSet with wrap-around. Select fades out and then
            // saves. Back fades out with finishRequested set, which skips the save.
            case 12: {
                tickAnimation();
                if (fadeIn) {
                    ++fadeProgress;
                    if (fadeProgress > 10) {
                        fadeProgress = 10;
                        fadeIn = false;
                    }
                }
                if (fadeOut) {
                    --fadeProgress;
                    if (fadeProgress < 0) {
                        fadeOut = false;
                        if (finishRequested) {
                            if (pendingRestart) {
                                pendingRestart = false;
                                setState(9);
                            } else setState(3);
                        } else {
                            // trim leading and trailing blanks from the entered name
                            String string = "";
                            // Example: the entry " AB C " gives start 1 and end 5, so "AB C" is
                            // saved with its inner blank kept. An all-blank entry leaves end at 0,
                            // so no score entry is stored, but settings are still saved.
                            int end = 0;
                            int start = 0;
                            boolean found = false;
                            for (int i = 0; i < 6; ++i) {
                                if (' ' == inputName[i]) continue;
                                end = i + 1;
                                if (!found) {
                                    start = i;
                                }
                                found = true;
                            }
                            for (int i = start; i < end; ++i) {
                                if (' ' == inputName[i]) string = string + " ";
                                else string = string + inputName[i];
                            }
                            if (end != 0) {
                                // Keeps whatever setScoreEntry returns, for getSaveResult.
                                saveResult = engine.setScoreEntry(getScore(), string, getModeId());
                            }
                            engine.saveSettings();
                            // pendingRestart means a continue was accepted, so play resumes
                            // through state 9; otherwise the run ends in state 13.
                            if (pendingRestart) {
                                pendingRestart = false;
                                setState(9);
                            } else setState(13);
                        }
                    }
                }
                // All input is ignored while the banner grows or shrinks.
                if (fadeIn || fadeOut) break;
                if (engine.selectHit || engine.select2Hit || engine.select3Hit) {
                    // The select path also clears backHit, so a back press on the same tick cannot
                    // set finishRequested.
                    engine.backHit = engine.select3Hit = engine.select2Hit = engine.selectHit = false;
                    if (fadeIn || fadeOut) break;
                    fadeOut = true;
                    break;
                }
                if (engine.backHit) {
                    engine.backHit = false;
                    if (!fadeIn && !fadeOut) {
                        fadeOut = true;
                        finishRequested = true;
                    }
                }
                if (engine.leftHit || engine.left2Hit) {
                    engine.left2Hit = engine.leftHit = false;
                    engine.playSound(0);
                    --cursorIndex;
                } else if (engine.rightHit || engine.right2Hit) {
                    engine.right2Hit = engine.rightHit = false;
                    engine.playSound(0);
                    ++cursorIndex;
                }
                // Clamped, not wrapped, so the cursor stops at the first and the sixth cell.
                if (cursorIndex > 5) cursorIndex = 5;
                else if (cursorIndex < 0) cursorIndex = 0;
                currentChar = inputName[cursorIndex];
                // '@' stands for a blank in the character set
                if (32 == currentChar) currentChar = 64;
                int charIndex = 0;
                // Takes the last matching index. A character missing from charSet, such as one
                // prefilled from the label, falls back to index 0, the blank.
                for (int i = 0; i < charSet.length; ++i) {
                    if (currentChar != charSet[i]) continue;
                    charIndex = i;
                }
                if (engine.downHit || engine.down2Hit) {
                    engine.down2Hit = engine.downHit = false;
                    engine.playSound(0);
                    if (--charIndex < 0) charIndex = charSet.length - 1;
                } else if (engine.upHit || engine.up2Hit) {
                    engine.up2Hit = engine.upHit = false;
                    engine.playSound(0);
                    ++charIndex;
                    if (charIndex > charSet.length - 1) charIndex = 0;
                }
                currentChar = charSet[charIndex];
                // The blank entry is stored as a space, so the trim and drawing code see ordinary
                // blanks.
                if (currentChar != 64) {
                    inputName[cursorIndex] = (char) currentChar;
                    break;
                }
                inputName[cursorIndex] = ' ';
                break;
            }
        }
    }

    /**
     * Draws the current state. Most states clear to black and paint the subclass background, the
     * HUD and the flying letters, then add their own panel; the popup is drawn last, over
     * everything. By Java precedence, an expression such as screenWidth - textWidth >> 1 subtracts
     * first, so these lines centre by halving the difference.
     */
    protected final void paint(Graphics graphics) {
        graphics.setColor(0);
        int lineHeight = this.lineHeight;
        switch (state) {
            case 0:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics);
                drawHud(graphics);
                drawSlots(graphics);
                break;
            case 2:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics);
                drawHud(graphics);
                drawSlots(graphics);
                break;
            case 4: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics);
                drawHud(graphics);
                drawSlots(graphics);
                // The banner spans the middle half of the screen height and all but an eighth of
                // the width.
                engine.drawBanner(graphics, 0 + (viewportW >> 4), screenHeight >> 2, viewportW - (viewportW >> 3), screenHeight - (screenHeight >> 2 << 1));
                int y = (screenHeight >> 2) + (smallLineHeight >> 1);
                for (int i = 0; i < hintLines.length; ++i) {
                    int textWidth = engine.measureText(hintLines[i], 0, 6);
                    int x = screenWidth - textWidth >> 1;
                    engine.drawText(graphics, hintLines[i], x, y, 0, 6, 20, 0);
                    y += this.lineHeight + (this.lineHeight >> 2);
                }
                Image[] slotImages;
                // getSlotImages may return null or hold null entries, and then no item picture is
                // drawn. Mode 2 item 2 is drawn as three staggered copies; every other item as one
                // centred image.
                if ((slotImages = getSlotImages()) != null && slotImages[selectedIndex] != null) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (getModeId() == 2 && selectedIndex == 2) {
                        int imageY = ((screenHeight - slotImages[selectedIndex].getHeight()) >> 1) - (slotImages[selectedIndex].getHeight() >> 1);
                        int topX = ((screenWidth - slotImages[selectedIndex].getWidth()) >> 1) + (slotImages[selectedIndex].getWidth() >> 2);
                        graphics.drawImage(slotImages[selectedIndex], topX, imageY, 20);
                        imageY = ((screenHeight - slotImages[selectedIndex].getHeight()) >> 1) + (slotImages[selectedIndex].getHeight() >> 1);
                        int middleX = ((screenWidth - slotImages[selectedIndex].getWidth()) >> 1) - (slotImages[selectedIndex].getWidth() >> 1);
                        graphics.drawImage(slotImages[selectedIndex], middleX, imageY, 20);
                        imageY = ((screenHeight - slotImages[selectedIndex].getHeight()) >> 1) + slotImages[selectedIndex].getHeight();
                        int bottomX = ((screenWidth - slotImages[selectedIndex].getWidth()) >> 1) + (slotImages[selectedIndex].getWidth() >> 1);
                        graphics.drawImage(slotImages[selectedIndex], bottomX, imageY, 20);
                    } else {
                        int imageY = screenHeight - slotImages[selectedIndex].getHeight() >> 1;
                        int imageX = screenWidth - slotImages[selectedIndex].getWidth() >> 1;
                        graphics.drawImage(slotImages[selectedIndex], imageX, imageY, 20);
                    }
                }
                String costText = engine.getLabel(62) + ": " + getCosts()[selectedIndex] + " " + engine.getLabel(106) + ".";
                int costX = screenWidth - engine.measureText(costText, 0, 22) >> 1;
                int costY = (screenHeight >> 1) + (screenHeight >> 3) + (screenHeight >> 5);
                engine.drawText(graphics, costText, costX, costY, 0, 22, 20, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                int frameY = screenHeight - frameLeftImage.getWidth() >> 1;
                // Each frame image sits nine paddings in from its edge; with padding 3 that is 27
                // pixels.
                int frameX = (padding << 3) + padding;
                graphics.drawImage(frameLeftImage, frameX, frameY, 20);
                frameX = screenWidth - ((padding << 3) + padding) - frameRightImage.getWidth();
                graphics.drawImage(frameRightImage, frameX, frameY, 20);
                break;
            }
            case 7: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics);
                drawHud(graphics);
                drawSlots(graphics);
                String title = engine.getLabel(110);
                String label = engine.getLabel(108);
                // Difficulty 0 to 2 picks labels 111 to 113; difficulty 3 keeps label 108.
                if (difficulty < 3) label = engine.getLabel(111 + difficulty);
                int panelW = screenWidth - (margin << 1);
                int panelX = margin;
                int width = pillImage.getWidth();
                String[] array = engine.wrapText(title, panelW - (margin << 1), 6, 0, 0);
                String[] array2 = engine.wrapText(label, panelW - (margin << 1), 22, 0, 0);
                // Height is two big lines of margin and six small lines for the score rows and
                // prompt, plus the wrapped title and body; difficulty below 3 adds room for the
                // pill row.
                int panelH = (lineHeight << 1) + (smallLineHeight << 2) + (smallLineHeight << 1) + array.length * (lineHeight + (lineHeight >> 1)) + array2.length * (smallLineHeight + (smallLineHeight >> 1));
                if (difficulty < 3) panelH += width + (lineHeight >> 1);
                int panelY = screenHeight - panelH >> 1;
                // Content appears only once the fade-in has finished; during either fade, only the
                // scaling banner below is drawn.
                if (!fadeOut && !fadeIn) {
                    engine.drawBanner(graphics, panelX, panelY, panelW, panelH);
                    int y = panelY + (lineHeight >> 1);
                    for (int i = 0; i < array.length; ++i) {
                        int x = screenWidth - engine.measureText(array[i], 0, 6) >> 1;
                        // revealIndex counts the elements revealed so far, and each element
                        // appears once revealIndex passes its position. So the panel builds from
                        // top to bottom at one element per 10 ticks.
                        if (revealIndex > i) {
                            engine.drawText(graphics, array[i], x, y, 0, 6, 0, 0);
                        }
                        y += lineHeight + (lineHeight >> 1);
                    }
                    int shown = array.length;
                    int rowY;
                    if (difficulty < 3) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        // Centres 3 - difficulty pills with quarter-width gaps. Example: pill
                        // width 16 and difficulty 0 give 48 + 8 = 56 pixels, so on a 240-wide
                        // screen startX is 92.
                        int startX = screenWidth - (3 - difficulty) * width - (3 - difficulty - 1) * (width >> 2) >> 1;
                        // The burst plays around the most recently revealed pill during the 10
                        // ticks after blinkTimer was reset.
                        if (blinkTimer < 10 && revealIndex <= shown + (3 - difficulty) && revealIndex > shown) {
                            int blinkX = startX + (revealIndex - shown - 1) * (width + (width >> 2));
                            drawOutlinedImage(graphics, blinkTimer, puffImage, blinkX, y, width);
                        }
                        for (int j = 0; j < 3 - difficulty; ++j) {
                            // Uses >= so each pill appears one step earlier than a text line at
                            // the same position would.
                            if (revealIndex >= shown + j) {
                                graphics.drawImage(pillImage, startX + j * (pillImage.getWidth() + (pillImage.getWidth() >> 2)), y, 20);
                            }
                        }
                        int bodyStart = array.length + (3 - difficulty);
                        int bodyY = y + (width + (lineHeight >> 1));
                        for (int k = 0; k < array2.length; ++k) {
                            int x = screenWidth - engine.measureText(array2[k], 0, 22) >> 1;
                            if (revealIndex > bodyStart + k) {
                                engine.drawText(graphics, array2[k], x, bodyY, 0, 22, 0, 0);
                            }
                            bodyY += smallLineHeight + (smallLineHeight >> 1);
                        }
                        shown = bodyStart + array2.length;
                        rowY = bodyY + ((lineHeight >> 1) - (smallLineHeight >> 1));
                    } else {
                        String text = engine.getLabel(108);
                        int x = screenWidth - engine.measureText(text, 0, 22) >> 1;
                        if (revealIndex > shown) {
                            engine.drawText(graphics, text, x, y, 0, 22, 0, 0);
                        }
                        rowY = y + (smallLineHeight + (smallLineHeight >> 1));
                        ++shown;
                    }
                    String caption = engine.getLabel(109) + ":";
                    if (revealIndex > shown) {
                        engine.drawText(graphics, caption, margin << 1, rowY, 0, 22, 0, 0);
                        int bonus = 0;
                        // Must match the bonus that setState(7) added to targetScore, or the shown
                        // rows would not add up to the total.
                        if (difficulty == 0) bonus = 3000;
                        else if (difficulty == 1) bonus = 1500;
                        else if (difficulty == 2) bonus = 250;
                        String value = "" + bonus;
                        int x = screenWidth - (margin << 1) - engine.measureText(value, 0, 22);
                        engine.drawText(graphics, value, x, rowY, 0, 22, 0, 0);
                        rowY += smallLineHeight + (smallLineHeight >> 1);
                    }
                    if (revealIndex > shown + 1) {
                        caption = engine.getLabel(106) + ":";
                        engine.drawText(graphics, caption, margin << 1, rowY, 0, 22, 0, 0);
                        String value = "100x" + bonusLevel;
                        int x = screenWidth - (margin << 1) - engine.measureText(value, 0, 22);
                        engine.drawText(graphics, value, x, rowY, 0, 22, 0, 0);
                        rowY += smallLineHeight + (smallLineHeight >> 1);
                    }
                    if (revealIndex > shown + 2) {
                        caption = engine.getLabel(49) + ":";
                        engine.drawText(graphics, caption, margin << 1, rowY, 0, 22, 0, 0);
                        String value = "" + getScore();
                        int x = screenWidth - (margin << 1) - engine.measureText(value, 0, 22);
                        engine.drawText(graphics, value, x, rowY, 0, 22, 0, 0);
                        rowY += smallLineHeight + (smallLineHeight >> 1);
                    }
                    if (revealIndex > shown + 3) {
                        caption = engine.getLabel(107) + ":";
                        engine.drawText(graphics, caption, margin << 1, rowY, 0, 22, 0, 0);
                        String value = "" + displayedScore;
                        int x = screenWidth - (margin << 1) - engine.measureText(value, 0, 22);
                        engine.drawText(graphics, value, x, rowY, 0, 22, 0, 0);
                        rowY += smallLineHeight + (smallLineHeight >> 1);
                    }
                    String label3 = engine.getLabel(19);
                    // The prompt appears after every row and blinks, visible on 5 of every 8
                    // ticks.
                    if (revealIndex > shown + 4 && (iterations & 0x7) > 2) {
                        int x = screenWidth - engine.measureText(label3, 0, 22) >> 1;
                        engine.drawText(graphics, label3, x, rowY, 0, 22, 0, 0);
                    }
                    break;
                }
                if (fadeProgress > 0) {
                    // The fade banner stays centred on the panel: with panelH 200 and fadeProgress
                    // 5, y is panelY + 50 and the height is 100.
                    int y = panelY + (10 - fadeProgress) * ((panelH >> 1) / 10);
                    engine.drawBanner(graphics, panelX, y, panelW, fadeProgress * (panelH / 10));
                }
                break;
            }
            case 8: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics);
                drawHud(graphics);
                drawSlots(graphics);
                int modeId = getModeId();
                // Continue offer: the title, the bonusCount number and the wrapped body, revealed
                // in that order.
                if (bonusRound) {
                    String label = engine.getLabel(35);
                    String body = engine.getLabel(105);
                    int panelW = screenWidth - (margin << 1);
                    String[] array = engine.wrapText(body, panelW - (margin << 1), 22, 0, 0);
                    int panelX = margin;
                    int panelH = (lineHeight << 2) + array.length * (smallLineHeight + (smallLineHeight >> 1));
                    int panelY = screenHeight - panelH >> 1;
                    if (!fadeOut && !fadeIn) {
                        engine.drawBanner(graphics, panelX, panelY, panelW, panelH);
                        int y = panelY + (lineHeight >> 1);
                        int x = screenWidth - engine.measureText(label, 0, 6) >> 1;
                        if (revealIndex > 0) {
                            engine.drawText(graphics, label, x, y, 0, 6, 0, 0);
                        }
                        y += lineHeight + (lineHeight >> 1);
                        String label2 = "" + bonusCount;
                        x = screenWidth - engine.measureText(label2, 0, 6) >> 1;
                        if (revealIndex > 1) {
                            engine.drawText(graphics, label2, x, y, 0, 6, 0, 0);
                        }
                        y += lineHeight + (lineHeight >> 1);
                        for (int i = 0; i < array.length; ++i) {
                            x = screenWidth - engine.measureText(array[i], 0, 22) >> 1;
                            if (revealIndex > i + 2) {
                                engine.drawText(graphics, array[i], x, y, 0, 22, 0, 0);
                            }
                            y += lineHeight + (lineHeight >> 3);
                        }
                        break;
                    }
                    if (fadeProgress > 0) {
                        int y = panelY + (10 - fadeProgress) * ((panelH >> 1) / 10);
                        engine.drawBanner(graphics, panelX, y, panelW, fadeProgress * (panelH / 10));
                    }
                    break;
                }
                // The game-over panel takes its body from label 95 + modeId, then shows a score
                // caption and the score.
                String label = engine.getLabel(48);
                String body = engine.getLabel(modeId + 95);
                String label2 = "" + getScore();
                String label3 = engine.getLabel(49) + ":";
                int panelW = screenWidth - (margin << 1);
                String[] array = engine.wrapText(label, panelW - (margin << 1), 6, 0, 0);
                String[] array2 = engine.wrapText(body, panelW - (margin << 1), 22, 0, 0);
                int panelX = margin;
                int panelH = (lineHeight << 2) + lineHeight + (lineHeight >> 2) + (array.length * (lineHeight + (lineHeight >> 2)) + array2.length * (lineHeight + (lineHeight >> 3)));
                int panelY = screenHeight - panelH >> 1;
                if (!fadeOut && !fadeIn) {
                    engine.drawBanner(graphics, panelX, panelY, panelW, panelH);
                    int y = panelY + (lineHeight >> 1);
                    for (int i = 0; i < array.length; ++i) {
                        int x = screenWidth - engine.measureText(array[i], 0, 6) >> 1;
                        if (revealIndex > i) {
                            engine.drawText(graphics, array[i], x, y, 0, 6, 0, 0);
                        }
                        y += lineHeight + (lineHeight >> 2);
                    }
                    int shown = array.length;
                    y += lineHeight >> 1;
                    for (int i = 0; i < array2.length; ++i) {
                        int x = screenWidth - engine.measureText(array2[i], 0, 22) >> 1;
                        if (revealIndex > shown + i) {
                            engine.drawText(graphics, array2[i], x, y, 0, 22, 0, 0);
                        }
                        y += lineHeight + (lineHeight >> 3);
                    }
                    shown += array2.length;
                    y += lineHeight >> 2;
                    int x = screenWidth - engine.measureText(label3, 0, 22) >> 1;
                    if (revealIndex > shown) {
                        engine.drawText(graphics, label3, x, y, 0, 22, 0, 0);
                    }
                    y += lineHeight;
                    ++shown;
                    x = screenWidth - engine.measureText(label2, 0, 6) >> 1;
                    if (revealIndex > shown) {
                        engine.drawText(graphics, label2, x, y, 0, 6, 0, 0);
                    }
                    y += lineHeight + (lineHeight >> 2);
                    String label4 = engine.getLabel(19);
                    y += lineHeight >> 1;
                    if (revealIndex > shown + 1 && (iterations & 0x7) > 2) {
                        x = screenWidth - engine.measureText(label4, 0, 22) >> 1;
                        engine.drawText(graphics, label4, x, y, 0, 22, 0, 0);
                    }
                    break;
                }
                if (fadeProgress > 0) {
                    int y = panelY + (10 - fadeProgress) * ((panelH >> 1) / 10);
                    engine.drawBanner(graphics, panelX, y, panelW, fadeProgress * (panelH / 10));
                }
                break;
            }
            case 9:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics);
                drawHud(graphics);
                drawSlots(graphics);
                break;
            case 10:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics);
                drawHud(graphics);
                drawSlots(graphics);
                break;
            case 12:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics);
                drawHud(graphics);
                drawSlots(graphics);
                // The name-entry box is drawn over the normal play view.
                drawNameEntry(graphics, getScore());
                break;
        }
        // Drawn while the popup opens, stays open and closes; popupAnimStep 0 means fully closed.
        if (popupPhase != 0 && popupAnimStep > 0) drawPopup(graphics);
    }

    /**
     * Lays out the title, the wrapped score message, cursor markers above and below the six letter
     * cells, and arrows on both sides. It uses the textHeight set in setState(12), so the box
     * height is fixed on entry. The markers blink, visible on 4 of every 8 ticks.
     */
    private void drawNameEntry(Graphics graphics, int score) {
        int bigFontHeight = this.lineHeight;
        String label = engine.getLabel(118) + " " + score + " " + engine.getLabel(128) + ".";
        String[] array = engine.wrapText(label, screenWidth - (margin << 2), 6, 0, 0);
        int textHeight = this.textHeight;
        // Each cell is as wide as "W" in that font, and every letter is centred in its cell.
        int cellWidth = engine.measureText("W", 0, true);
        int boxY = screenHeight - textHeight >> 1;
        int boxX = margin >> 1;
        if (!fadeOut && !fadeIn) {
            engine.drawBanner(graphics, boxX, boxY, screenWidth - (boxX << 1), textHeight);
            int y = boxY + (bigFontHeight >> 1);
            engine.drawText(graphics, engine.getLabel(9), screenWidth - engine.measureText(engine.getLabel(9), 0, 6) >> 1, y, 0, 6, 0, 0);
            y += bigFontHeight + (bigFontHeight >> 1);
            for (int i = 0; i < array.length; ++i) {
                engine.drawText(graphics, array[i], screenWidth - engine.measureText(array[i], 0, 22) >> 1, y, 0, 22, 0, 0);
                y += bigFontHeight;
            }
            y += bigFontHeight >> 1;
            int lettersX = screenWidth - cellWidth * 6 >> 1;
            if ((iterations & 0x7) > 3) {
                engine.drawText(graphics, "{", lettersX + cursorIndex * cellWidth + (cellWidth - engine.measureText("}", 0, 6) >> 1), y, 0, 6, 0, 0);
            }
            y += bigFontHeight + (bigFontHeight >> 3);
            // The arrows sit two cells outside the letter row, or four cells when the screen is
            // wider than tall.
            int arrowX = (screenWidth - cellWidth * 6 >> 1) - (cellWidth << 1);
            if (engine.screenWidth > engine.screenHeight) arrowX -= cellWidth << 1;
            engine.drawText(graphics, "<", arrowX + engine.measureText("<", 0, 6), y, 0, 6, 0, 0);
            engine.drawText(graphics, ">", screenWidth - arrowX - (engine.measureText(">", 0, true) << 1), y, 0, 6, 0, 0);
            lettersX = screenWidth - cellWidth * 6 >> 1;
            for (int i = 0; i < 6; ++i) {
                String letter = "";
                if (' ' == inputName[i]) letter = letter + " ";
                else letter = letter + inputName[i];
                engine.drawText(graphics, letter, lettersX + i * cellWidth + (cellWidth - engine.measureText(letter, 0, 6) >> 1), y, 0, 6, 0, 0);
            }
            y += bigFontHeight + (bigFontHeight >> 3);
            if ((iterations & 0x7) > 3) {
                engine.drawText(graphics, "}", lettersX + cursorIndex * cellWidth + (cellWidth - engine.measureText("{", 0, 6) >> 1), y, 0, 6, 0, 0);
                return;
            }
        } else if (fadeProgress > 0) {
            int y = boxY + (10 - fadeProgress) * ((textHeight >> 1) / 10);
            engine.drawBanner(graphics, boxX, y, screenWidth - (boxX << 1), fadeProgress * (textHeight / 10));
        }
    }

    /**
     * Frees images and arrays, then calls onRelease. Afterwards initialize and loadStage must run
     * again before update or paint, since the slot, float and puff arrays are gone.
     */
    protected final void releaseImages() {
        hudPickupImage = null;
        letterImages = null;
        hudCellImage = null;
        hudPlayerImage = null;
        slotStates = null;
        slotX = null;
        slotY = null;
        slotTargetX = null;
        slotTargetY = null;
        footerStripeA = null;
        footerStripeB = null;
        hudLeftImage = null;
        hudRightImage = null;
        footerNoteA = null;
        footerNoteB = null;
        hudFillImage = null;
        okButtonImage = null;
        backButtonImage = null;
        closeButtonImage = null;
        frameLeftImage = null;
        frameRightImage = null;
        titleLines = null;
        bodyLines = null;
        pillImage = null;
        if (slotImages != null) {
            for (int i = 0; i < slotImages.length; ++i) slotImages[i] = null;
            slotImages = null;
        }
        doorImage = null;
        fpfPickupImage = null;
        ballPickupImage = null;
        puffLife = null;
        puffX = null;
        puffY = null;
        activeSprite = null;
        normalSprite = null;
        flashSprite = null;
        floatX = null;
        floatY = null;
        floatLife = null;
        floatValue = null;
        onRelease();
    }

    public final int getStatus() {
        return state;
    }

    /**
     * True only in the play state on ticks when no popup has claimed the input.
     */
    protected final boolean isIdle() {
        return !inputConsumed && state == 0;
    }

    /**
     * Moves each frame slider one step per tick between 0 (up) and 4 (fully down). Waiting with no
     * request to rise pushes it down; a request to rise pulls it up and clears waiting. When
     * canMove is false, the left frame is forced down. Also counts the message timer down, below
     * zero when no message shows.
     */
    private void tickAnimation() {
        if (!canMove()) {
            leftActive = false;
            leftWaiting = true;
        }
        if (leftWaiting && leftStep < 4 && !leftActive) ++leftStep;
        if (rightWaiting && rightStep < 4 && !rightActive) ++rightStep;
        if (leftActive && leftStep > 0) {
            --leftStep;
            leftWaiting = false;
        }
        if (rightActive && rightStep > 0) {
            --rightStep;
            rightWaiting = false;
        }
        --messageTimer;
    }

    /**
     * Draws the top bar (score, lives, letter cells), the bottom frame with its sliding left and
     * right images, the credit or item-timer readout, the right-hand button, the subclass
     * foreground, and any blinking message.
     */
    private void drawHud(Graphics graphics) {
        graphics.setColor(engine.palette[34]);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, viewportY);
        String label = engine.getLabel(49);
        String scoreText = "" + getScore();
        int width = (screenWidth >> 2) - (padding << 1);
        engine.measureText(label, 0, 24);
        // Centres the score within the left quarter of the bar, minus two paddings.
        int x = padding + (width - engine.measureText(scoreText, 0, 24) >> 1);
        int y = (viewportY >> 1) - (smallLineHeight >> 1);
        engine.drawText(graphics, scoreText, x, y, 0, 24, 20, 0);
        Image livesImage = getLivesImage();
        int spareLives;
        // Shows the spare lives, the count minus the life in play, never below 0.
        if ((spareLives = getLives() - 1) < 0) {
            spareLives = 0;
        }
        String livesText = "x" + spareLives;
        int livesWidth = engine.measureText(livesText, 0, 24);
        // While an extra-life message (label 129) runs, the lives readout blinks with it;
        // otherwise the readout is drawn on every frame.
        if (messageTimer < 0 || messageId != 129 || (messageTimer >= 0 && messageId == 129 && (messageTimer & 0xF) > 8)) {
            if (livesImage != null) {
                if (getModeId() == 0) {
                    x = screenWidth - padding - width + (width - livesWidth >> 1);
                    int height = livesImage.getHeight();
                    y = viewportY - height - smallLineHeight - (smallLineHeight >> 3) >> 1;
                    engine.drawText(graphics, livesText, x, y, 0, 24, 20, 0);
                    y += smallLineHeight + (smallLineHeight >> 3);
                    x = screenWidth - padding - width + (width - livesImage.getWidth() >> 1);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(livesImage, x, y, 20);
                } else {
                    x = screenWidth - padding - width + (width - (livesImage.getWidth() + livesWidth) >> 1);
                    int height = livesImage.getHeight();
                    y = viewportY - height >> 1;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(livesImage, x, y, 20);
                    x += livesImage.getWidth();
                    y = viewportY - smallLineHeight >> 1;
                    engine.drawText(graphics, livesText, x, y, 0, 24, 20, 0);
                }
            } else {
                x = screenWidth - padding - width + (width - livesWidth >> 1);
                y = viewportY - smallLineHeight >> 1;
                engine.drawText(graphics, livesText, x, y, 0, 24, 20, 0);
            }
        }
        if (slotStates != null) {
            int cellWidth = hudCellImage.getWidth();
            x = screenWidth - cellWidth * slotStates.length >> 1;
            int cellHeight = hudCellImage.getHeight();
            y = viewportY - cellHeight >> 1;
            graphics.setColor(16777215);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            for (int i = 0; i < slotStates.length; ++i) {
                graphics.drawImage(hudCellImage, x, y, 20);
                // A placed letter shows in its cell; during the reward blink (state 4) it shows on
                // 4 of every 8 ticks.
                if (slotStates[i] == 1 || (slotStates[i] == 4 && (iterations & 0x7) < 4)) {
                    graphics.drawImage(letterImages[i], x + (cellWidth - letterImages[i].getWidth() >> 1), y + (cellHeight - letterImages[i].getHeight() >> 1), 20);
                }
                x += cellWidth;
            }
        }
        y = viewportY + viewportH + (sizeUnit >> 2) + smallLineHeight;
        x = padding;
        String creditsPrefix = "";
        int frameStep = leftStep;
        int frameStep2 = rightStep;

        if (getModeId() != 0) {
            // One extra tile covers the remainder of the width.
            int count = viewportW / footerStripeA.getWidth() + 1;
            int stripeX = 0;
            for (int i = 0; i < count; ++i) {
                if ((i & 0x1) == 0x1) {
                    graphics.drawImage(footerStripeA, stripeX, viewportY, 20);
                } else {
                    graphics.drawImage(footerStripeB, stripeX, viewportY, 20);
                }
                stripeX += footerStripeA.getWidth();
            }
        }

        // The frame image slides in four steps of a quarter of its height, and the remainder is
        // added whenever it is down at all, so step 4 moves it its full height. Example: height 30
        // gives drop 7 and rest 2, so step 1 shifts it 9 pixels and step 4 shifts it 30.
        int leftDrop = hudLeftImage.getHeight() / 4;
        int leftDropRest = hudLeftImage.getHeight() % 4;
        int leftFillX;
        // Fill tiles go right to left behind the left frame, and one more at x 0 covers a partial
        // gap.
        for (leftFillX = 0 + hudLeftImage.getWidth() - hudFillImage.getWidth(); leftFillX > 0; leftFillX -= hudFillImage.getWidth()) {
            graphics.drawImage(hudFillImage, leftFillX, viewportY + viewportH - hudFillImage.getHeight(), 20);
        }
        if (leftFillX > -hudFillImage.getWidth()) {
            graphics.drawImage(hudFillImage, 0, viewportY + viewportH - hudFillImage.getHeight(), 20);
        }
        if (frameStep != 0) {
            graphics.drawImage(hudLeftImage, 0, viewportY + viewportH - hudLeftImage.getHeight() + frameStep * leftDrop + leftDropRest, 20);
        } else {
            graphics.drawImage(hudLeftImage, 0, viewportY + viewportH - hudLeftImage.getHeight(), 20);
        }
        // Alternating note tiles run from the left frame toward the centre. The centre fill is
        // clipped to start after the last tile, so it covers only the gap.
        int noteCount = ((viewportW >> 1) - hudLeftImage.getWidth()) / footerNoteA.getWidth();

        int noteX = 0 + hudLeftImage.getWidth();
        int leftNoteY = viewportY + viewportH - footerNoteA.getHeight();
        for (int i = 0; i < noteCount; ++i) {
            if ((i & 0x1) == 0x1) {
                graphics.drawImage(footerNoteA, noteX, leftNoteY, 20);
            } else {
                graphics.drawImage(footerNoteB, noteX, leftNoteY, 20);
            }
            noteX += footerNoteA.getWidth();
        }

        graphics.setClip(noteX, 0, screenWidth, screenHeight);
        graphics.drawImage(hudFillImage, 0 + (viewportW >> 1) - hudFillImage.getWidth(), viewportY + viewportH - hudFillImage.getHeight(), 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int rightFillX;
        for (rightFillX = 0 + viewportW - hudRightImage.getWidth(); rightFillX < screenWidth - hudFillImage.getWidth(); rightFillX += hudFillImage.getWidth()) {
            graphics.drawImage(hudFillImage, rightFillX, viewportY + viewportH - hudFillImage.getHeight(), 20);
        }
        if (rightFillX < screenWidth + hudFillImage.getWidth()) {
            graphics.drawImage(hudFillImage, rightFillX, viewportY + viewportH - hudFillImage.getHeight(), 20);
        }
        int rightDrop = hudRightImage.getHeight() / 4;
        int rightDropRest = hudRightImage.getHeight() % 4;
        if (frameStep2 != 0) {
            graphics.drawImage(hudRightImage, 0 + viewportW - hudRightImage.getWidth(), viewportY + viewportH - hudRightImage.getHeight() + frameStep2 * rightDrop + rightDropRest, 20);
        } else {
            graphics.drawImage(hudRightImage, 0 + viewportW - hudRightImage.getWidth(), viewportY + viewportH - hudRightImage.getHeight(), 20);
        }
        // Mirrors the left side: tiles are placed right to left from the right frame, then the gap
        // to the centre is clipped and filled.
        noteCount = ((viewportW >> 1) - hudRightImage.getWidth()) / footerNoteA.getWidth();
        noteX = 0 + viewportW - hudRightImage.getWidth();
        int rightNoteY = viewportY + viewportH - footerNoteA.getHeight();
        for (int i = 0; i < noteCount; ++i) {
            noteX -= footerNoteA.getWidth();
            if ((i & 0x1) == 0x1) {
                graphics.drawImage(footerNoteA, noteX, rightNoteY, 20);
            } else {
                graphics.drawImage(footerNoteB, noteX, rightNoteY, 20);
            }
        }
        graphics.setClip(0 + (viewportW >> 1), 0, noteX - (0 + (viewportW >> 1)), screenHeight);
        graphics.drawImage(hudFillImage, 0 + (viewportW >> 1), viewportY + viewportH - hudFillImage.getHeight(), 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The timer or pickup readout shows only in normal states. In item selection, the continue
        // offer, name entry or engine state 13, the OK image is shown instead.
        if (state != 4 && (state != 8 || !bonusRound) && engine.state != 13 && state != 12) {
            if (itemTimeLeft > 0) {
                String timeText = "" + itemTimeLeft;
                // Pads to two digits, so 7 shows as "07".
                if (itemTimeLeft < 10) {
                    timeText = "0" + itemTimeLeft;
                }
                Image image = getItemImages()[selectedIndex];
                y = screenHeight - hudLeftImage.getHeight() + (hudLeftImage.getHeight() - image.getHeight() >> 1);
                // While flashWarning is set, and the timer is at 2 or less or effects are in play,
                // the readout is drawn only on 3 of every 8 ticks.
                if (itemTimeLeft > 2 && getEffectsInPlay() <= 0 || (iterations & 7) > 4 || !flashWarning) {
                    // flashTimer drops once per eight-tick cycle while the readout is drawn;
                    // starting from 3, the warning ends after three cycles.
                    if (flashWarning && (iterations & 0x7) == 0x7) {
                        --flashTimer;
                        if (flashTimer <= 0) {
                            flashWarning = false;
                        }
                    }
                    if (frameStep != 0) {
                        if (image != null) {
                            graphics.drawImage(image, x, y + frameStep * leftDrop + leftDropRest, 20);
                            x += hudLeftImage.getWidth() >> 1;
                        }
                        y = screenHeight - smallLineHeight - (smallLineHeight >> 1) - sizeUnit;
                        engine.drawText(graphics, timeText, x, y + frameStep * leftDrop + leftDropRest, 0, 24, 20, 0);
                    } else {
                        if (image != null) {
                            graphics.drawImage(image, x, y, 20);
                            x += hudLeftImage.getWidth() >> 1;
                        }
                        y = screenHeight - smallLineHeight - (smallLineHeight >> 1) - sizeUnit;
                        engine.drawText(graphics, timeText, x, y, 0, 24, 20, 0);
                    }
                }
            } else if (hudPickupImage != null) {
                y = screenHeight - (hudPickupImage.getHeight() >> 1) - sizeUnit;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (frameStep != 0) {
                    graphics.drawImage(hudPickupImage, x, y - (hudPickupImage.getHeight() >> 1) + frameStep * leftDrop + leftDropRest, 20);
                } else {
                    graphics.drawImage(hudPickupImage, x, y - (hudPickupImage.getHeight() >> 1), 20);
                }
                // The leading space keeps the credits text clear of the pickup image.
                creditsPrefix += " ";
                x += hudPickupImage.getWidth();
            }
            if (engine.state != 13 && itemTimeLeft <= 0) {
                String creditsText = creditsPrefix + "x" + engine.getCredits();
                // Credits text is drawn only while the left frame is fully up.
                if (frameStep == 0) {
                    engine.drawText(graphics, creditsText, x - 5, y - (smallLineHeight >> 1), 0, 24, 20, 0);
                }
            }
        } else {
            if (okButtonImage != null) {
                y = screenHeight - (okButtonImage.getHeight() >> 1) - sizeUnit;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (frameStep != 0) {
                    graphics.drawImage(okButtonImage, x, y - (okButtonImage.getHeight() >> 1) + frameStep * leftDrop + leftDropRest, 20);
                } else {
                    graphics.drawImage(okButtonImage, x, y - (okButtonImage.getHeight() >> 1), 20);
                }
                creditsPrefix += " ";
                x += okButtonImage.getWidth();
            }
            if (engine.state != 13 && itemTimeLeft <= 0) {
                String creditsText = creditsPrefix + "x" + engine.getCredits();
                if (frameStep == 0) {
                    engine.drawText(graphics, creditsText, x - 7, y - (smallLineHeight >> 1), 0, 24, 20, 0);
                }
            }
        }
        // Right side: a back button in item selection, a close button in the continue offer and
        // name entry, otherwise the player image. Each slides with the right frame.
        if (state == 4) {
            if (backButtonImage != null) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                int backX = screenWidth - backButtonImage.getWidth() - padding;
                int backY = screenHeight - backButtonImage.getHeight() - sizeUnit;
                if (frameStep2 != 0) {
                    graphics.drawImage(backButtonImage, backX, backY + frameStep2 * rightDrop + rightDropRest, 20);
                } else {
                    graphics.drawImage(backButtonImage, backX, backY, 20);
                }
            }
        } else {
            Image rightImage = null;
            if ((state == 8 && bonusRound) || state == 12) {
                if (closeButtonImage != null) {
                    rightImage = closeButtonImage;
                }
            } else if (hudPlayerImage != null) {
                rightImage = hudPlayerImage;
            }
            if (rightImage != null && engine.state != 13) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(rightImage, screenWidth - rightImage.getWidth() - padding, screenHeight - rightImage.getHeight() - sizeUnit + frameStep2 * rightDrop + rightDropRest, 20);
            }
        }
        drawForeground(graphics);
        // Messages blink, visible on 7 of every 16 ticks. Each is drawn twice, one pixel apart, in
        // fonts 6 and 8, which gives a shadow.
        if (messageTimer > 0 && (messageTimer & 0xF) > 8) {
            String message;
            if (messageText != null) {
                message = messageText;
            } else {
                message = engine.getLabel(messageId);
            }
            int textWidth = engine.measureText(message, 0, 6);
            engine.drawText(graphics, message, (screenWidth - textWidth >> 1) + 1, viewportY + (viewportH - lineHeight >> 1) + 1, 0, 6, 0, 0);
            engine.drawText(graphics, message, screenWidth - textWidth >> 1, viewportY + (viewportH - lineHeight >> 1), 0, 8, 0, 0);
        }
    }

    /**
     * Draws four copies of the image shifted by an eighth and a quarter of size, each moved by
     * offset times fixed direction factors. With offset 0 all four coincide; as blinkTimer grows
     * to 9 they spread up to 18 pixels apart.
     */
    private void drawOutlinedImage(Graphics graphics, int offset, Image image, int x, int y, int size) {
        int[] array = {2, -2, -1, 2};
        int[] array2 = {2, -2, 2, -1};
        for (int i = 0; i < 4; ++i) {
            graphics.drawImage(image, x + (size >> 3) + offset * array[i], y + (size >> 2) + offset * array2[i], 20);
        }
    }

    /**
     * Returns the subclass health value.
     */
    public final int getCoins() {
        return getHealth();
    }

    /**
     * Lays out a popup box: wraps the title and body to boxWidth, sizes the icon area and centres
     * the box. Icon mode 0 uses the given image, or none when it is null; any other mode reserves
     * boxImageHeight for drawBackdrop to fill. The opening animation is then driven by update
     * through advanceReveal.
     */
    public final void showPopup(String s, String s2, Image boxImage, int boxWidth, int boxImageHeight, int boxIconMode, boolean showHint) {
        this.boxWidth = boxWidth;
        this.boxIconMode = boxIconMode;
        if (this.boxIconMode == 0) {
            this.boxImage = boxImage;
            if (this.boxImage == null) {
                this.boxImageHeight = 0;
            } else {
                this.boxImageHeight = this.boxImage.getHeight();
            }
        } else {
            this.boxImageHeight = boxImageHeight;
        }
        if (s != null) {
            this.titleLines = engine.wrapText(s, boxWidth, 6, 0, 0);
        } else {
            this.titleLines = null;
        }
        if (s2 != null) {
            this.bodyLines = engine.wrapText(s2, boxWidth, 22, 0, 0);
        } else {
            this.bodyLines = null;
        }
        // No icon area at all when mode 0 has no image; otherwise the icon plus two small lines of
        // spacing.
        if (this.boxImage == null && this.boxIconMode == 0) {
            boxHeight = 0;
        } else {
            // Example: image height 20, smallLineHeight 10, lineHeight 16, two title lines and
            // three body lines give 40 + 42 + 45 + 30 = 157 with the hint.
            boxHeight = this.boxImageHeight + (smallLineHeight << 1);
        }
        if (this.titleLines != null) {
            boxHeight += this.titleLines.length * (lineHeight + (smallLineHeight >> 1));
        }
        if (this.bodyLines != null) {
            boxHeight += this.bodyLines.length * (smallLineHeight + (smallLineHeight >> 1));
        }
        if (showHint) {
            boxHeight += smallLineHeight * 3;
            hintText = engine.getLabel(19);
        } else {
            boxHeight += smallLineHeight >> 1;
            hintText = null;
        }
        boxX = screenWidth - this.boxWidth >> 1;
        boxY = screenHeight - this.boxHeight >> 1;
        hintTimer = 0;
        // 10.10 fixed-point height growth per reveal step
        boxRevealRate = (this.boxHeight << 10) / 10;

        // Slides both frames down, but only outside state 9 and only when both frames are fully
        // up.
        if (state != 9 && leftStep == 0 && rightStep == 0) {
            leftWaiting = true;
            rightWaiting = true;
            leftActive = false;
            rightActive = false;
            leftStep = 0;
            rightStep = 0;
        }
    }

    /**
     * While revealCounter is below 10, draws only a banner that grows about the box centre, with
     * height boxRevealRate * step >> 10. With boxHeight 157 the rate is 16076, so step 5 gives 78.
     * From step 10 on, it draws the full box: title, icon or backdrop, body and blinking hint.
     */
    public final void drawPopup(Graphics graphics) {
        if (revealCounter < 10) {
            int height = boxRevealRate * revealCounter >> 10;
            engine.drawBanner(
                    graphics,
                    boxX - ((screenWidth >> 4) + (screenWidth >> 5)),
                    boxY + (boxHeight - height >> 1),
                    boxWidth + (screenWidth >> 3) + (screenWidth >> 4),
                    height
            );
            return;
        }
        engine.drawBanner(
                graphics,
                boxX - ((screenWidth >> 4) + (screenWidth >> 5)),
                boxY,
                boxWidth + (screenWidth >> 3) + (screenWidth >> 4),
                boxHeight
        );
        int y = this.boxY + smallLineHeight;
        if (titleLines != null) {
            for (int i = 0; i < titleLines.length; i++) {
                int x = boxX + (boxWidth - engine.measureText(titleLines[i], 0, 6) >> 1);
                engine.drawText(graphics, titleLines[i], x, y, 0, 6, 0, 0);
                y += lineHeight + (smallLineHeight >> 3);
            }
            y += (smallLineHeight >> 1) - (smallLineHeight >> 3) + smallLineHeight;
        }
        if (boxIconMode == 0) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (boxImage != null) {
                graphics.drawImage(boxImage, screenWidth - boxImage.getWidth() >> 1, y, 20);
                y += smallLineHeight + boxImageHeight;
            }
        } else {
            drawBackdrop(graphics, y, boxIconMode);
            y += smallLineHeight + boxImageHeight;
        }
        if (bodyLines != null) {
            for (int j = 0; j < bodyLines.length; j++) {
                int x = boxX + (boxWidth - engine.measureText(bodyLines[j], 0, 22) >> 1);
                engine.drawText(graphics, bodyLines[j], x, y, 0, 22, 0, 0);
                y += smallLineHeight + (smallLineHeight >> 2);
            }
        }
        // The hint shows while the 16 bit of hintTimer is set, so it alternates 16 ticks visible
        // and 16 hidden.
        if (hintText != null && (hintTimer & 0x15) > 8) {
            int hintY = y + smallLineHeight;
            int hintX = screenWidth - engine.measureText(hintText, 0, 22) >> 1;
            engine.drawText(graphics, hintText, hintX, hintY, 0, 22, 0, 0);
        }
    }

    /**
     * Called on every popup tick with the animation step. It marks the input as claimed, so isIdle
     * is false, and advances the hint blink timer. Outside state 9 it also stops both frames from
     * rising.
     */
    public final void advanceReveal(int step) {
        inputConsumed = true;
        ++hintTimer;
        revealCounter = step;
        if (state != 9) {
            leftActive = false;
            rightActive = false;
        }
    }

    public abstract void drawBackdrop(Graphics graphics, int y, int mode);

    /**
     * Fills a triangle in black with one-pixel-high rectangles, stepping the edges in 16.16 fixed
     * point. Example: (0,0), (10,10), (0,20) gives a short-edge step of 65536, one pixel per row,
     * so rows widen from 0 to 9 pixels and then narrow from 10 to 1. Rows run from y1 up to, but
     * not including, y3.
     */
    public static void fillTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3, int spare1, int spare2) {
        // sort the vertices by y
        if (y1 > y2) {
            int tx = x2;
            int ty = y2;
            x2 = x1;
            y2 = y1;
            x1 = tx;
            y1 = ty;
        }
        if (y2 > y3) {
            int tx = x3;
            int ty = y3;
            x3 = x2;
            y3 = y2;
            x2 = tx;
            y2 = ty;
        }
        if (y1 > y2) {
            int tx = x2;
            int ty = y2;
            x2 = x1;
            y2 = y1;
            x1 = tx;
            y1 = ty;
        }
        // The long edge v1 to v3 spans the whole height; the short edges v1 to v2 and v2 to v3
        // take turns.
        int dxTop = x2 - x1 << 16;
        int dxLong = x3 - x1 << 16;
        int dxBottom = x3 - x2 << 16;
        int heightTop = y2 - y1;
        int heightLong = y3 - y1;
        int heightBottom = y3 - y2;
        int longX = x1 << 16;
        int stepShort;
        int shortX;
        // With a flat top the upper loop never runs, so the short edge starts at x2 for the lower
        // half.
        if (heightTop != 0) {
            stepShort = dxTop / heightTop;
            shortX = longX;
        } else {
            stepShort = 0;
            shortX = x2 << 16;
        }
        int stepLong;
        // A zero height gives a zero step, so none of the three divisions can divide by zero.
        if (heightLong != 0) {
            stepLong = dxLong / heightLong;
        } else {
            stepLong = 0;
        }
        int stepBottom;
        if (heightBottom != 0) {
            stepBottom = dxBottom / heightBottom;
        } else {
            stepBottom = 0;
        }
        graphics.setColor(0);
        while (heightTop > 0) {
            int a = longX >> 16;
            int b;
            if ((b = shortX >> 16) > a) {
                graphics.fillRect(a, y1, b - a, 1);
            } else {
                graphics.fillRect(b, y1, a - b, 1);
            }
            longX += stepLong;
            shortX += stepShort;
            --heightTop;
            ++y1;
        }
        // The lower half continues the long edge and switches the short edge to the v2 to v3
        // slope.
        while (heightBottom > 0) {
            int a = longX >> 16;
            int b;
            if ((b = shortX >> 16) > a) {
                graphics.fillRect(a, y1, b - a, 1);
            } else {
                graphics.fillRect(b, y1, a - b, 1);
            }
            longX += stepLong;
            shortX += stepBottom;
            --heightBottom;
            ++y1;
        }
    }

    /**
     * -1 until a name has been saved in name entry.
     */
    public final int getSaveResult() {
        return saveResult;
    }

    /**
     * Starts a letter flying from the given point to its HUD cell, but only if that slot is empty.
     * The first time, it also shows help topic 0, whose popup takes this letter's image.
     */
    public final void startSlotMove(int letter, int x, int y) {
        if (slotStates[letter] == 0) {
            slotX[letter] = x;
            slotY[letter] = y;
            setSlotState(letter, 2);
            showHelp(0);
        }
    }

    /**
     * Moves the flying letters, arms the reward once all six slots are filled, and afterwards
     * sends the letters out to the pickup icon. Slot states: 0 empty, 2 flying in, 1 placed, 4
     * blinking, 3 flying out and then back to empty.
     */
    private void updateSlots() {
        for (int i = 0; i < 6; i++) {
            switch (slotStates[i]) {
                case 3:
                    // The arrival test comes before the move, so the state changes one tick after
                    // the letter lands.
                    if (slotY[i] == slotTargetY[i] && slotX[i] == slotTargetX[i])
                        setSlotState(i, 0);
                    if (slotX[i] != slotTargetX[i]) {
                        int distance = slotTargetX[i] - slotX[i];
                        // Moves an eighth of the gap per tick. A positive gap under 8 would give a
                        // zero step, and the snap below 8 stops the letter stalling there.
                        // Example: a gap of 100 moves 12, then 11 of the remaining 88.
                        slotX[i] += distance >> 3;
                        if (distance < 0)
                            distance = -distance;
                        if (distance < 8)
                            slotX[i] = slotTargetX[i];
                    }
                    if (slotY[i] != slotTargetY[i]) {
                        int distance = slotTargetY[i] - slotY[i];
                        slotY[i] += distance >> 3;
                        if (distance < 0)
                            distance = -distance;
                        if (distance < 8)
                            slotY[i] = slotTargetY[i];
                    }
                    break;
                case 2:
                    if (slotY[i] == slotTargetY[i] && slotX[i] == slotTargetX[i])
                        setSlotState(i, 1);
                    if (slotX[i] != slotTargetX[i]) {
                        int distance = slotTargetX[i] - slotX[i];
                        // Incoming letters move faster, a quarter of the gap per tick, with a snap
                        // below 4. Example: a gap of 100 moves 25, then 18 of the remaining 75.
                        slotX[i] += distance >> 2;
                        if (distance < 0)
                            distance = -distance;
                        if (distance < 4)
                            slotX[i] = slotTargetX[i];
                    }
                    if (slotY[i] != slotTargetY[i]) {
                        int distance = slotTargetY[i] - slotY[i];
                        slotY[i] += distance >> 2;
                        if (distance < 0)
                            distance = -distance;
                        if (distance < 4)
                            slotY[i] = slotTargetY[i];
                    }
                    break;
                case 4:
                    // Blinks until iterations passes 25; setSlotState(4) reset iterations to 0 so
                    // this delay counts from the reward.
                    if (iterations > 25) {
                        setSlotState(i, 3);
                    }
                    break;
            }
        }
        // When the countdown from 10 expires, the player gains a credit and one bonusLevel, worth
        // 100 points in the results tally, and every slot starts blinking.
        if (spawnCountdown >= 0) {
            --spawnCountdown;
            if (spawnCountdown < 0) {
                engine.setCredits(engine.getCredits() + 1);
                ++bonusLevel;
                engine.playSound(11);
                showHelp(1);
                for (int i = 0; i < 6; i++) {
                    setSlotState(i, 4);
                }
            }
        }
        // Checked only when no countdown is running, so a full set arms the reward once; setting
        // every slot to 4 stops the check firing again.
        if (spawnCountdown < 0) {
            int i = 0;
            // Counts the leading placed slots; i reaches 6 only when all six are placed.
            for (; i < 6 && slotStates[i] == 1; i++) ;
            if (i >= slotStates.length) {
                spawnCountdown = 10;
            }
        }
    }

    /**
     * Letters are drawn at their own positions only while flying; placed letters are drawn inside
     * their cells by drawHud.
     */
    private void drawSlots(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < 6; i++) {
            switch (slotStates[i]) {
                case 2:
                case 3:
                    graphics.drawImage(letterImages[i], slotX[i], slotY[i], 20);
                    break;
            }
        }
    }

    public final Image getLetterImage(int letter) {
        return letterImages[letter];
    }

    /**
     * Computes flight targets before storing the state: the centre of the slot's HUD cell for 2,
     * and the pickup icon spot at the bottom left for 3. Example: screenWidth 240 and 30-pixel
     * cells give startX 30, so slot 2's cell starts at 90. State 4 resets iterations, which update
     * and the blinks share.
     */
    private void setSlotState(int slot, int newState) {
        switch (newState) {
            case 2: {
                int cellWidth = hudCellImage.getWidth();
                int startX = screenWidth - cellWidth * slotStates.length >> 1;
                int cellHeight = hudCellImage.getHeight();
                int cellY = viewportY - cellHeight >> 1;
                int targetY = cellY + (cellHeight - letterImages[slot].getHeight() >> 1);
                int cellX = startX + cellWidth * slot;
                int targetX = cellX + (cellWidth - letterImages[slot].getWidth() >> 1);
                slotTargetX[slot] = targetX;
                slotTargetY[slot] = targetY;
                break;
            }
            case 3: {
                int targetY = screenHeight - (hudPickupImage.getHeight() >> 1) - sizeUnit;
                int targetX = padding + (hudPickupImage.getWidth() >> 1);
                slotTargetX[slot] = targetX;
                slotTargetY[slot] = targetY;
                break;
            }
            case 4: {
                iterations = 0;
                break;
            }
        }
        slotStates[slot] = newState;
    }

    /**
     * 32-slot puff pool; new int arrays hold 0, which marks a free slot.
     */
    public final void initPuffs() {
        puffLife = new int[32];
        puffX = new int[32];
        puffY = new int[32];
        puffImage = engine.loadImage("PUFF");
    }

    /**
     * Centres the puff on the point and gives it 4 ticks of life; when every slot is busy, the
     * request is dropped.
     */
    public final void spawnPuff(int x, int y) {
        for (int i = 0; i < 32; ++i) {
            if (puffLife[i] <= 0) {
                puffX[i] = x - (puffImage.getWidth() >> 1);
                puffY[i] = y - (puffImage.getHeight() >> 1);
                puffLife[i] = 4;
                return;
            }
        }
    }

    public final void updatePuffs() {
        for (int i = 0; i < 32; ++i) {
            if (puffLife[i] > 0) {
                --puffLife[i];
            }
        }
    }

    /**
     * Each live puff is drawn as four copies moving diagonally outward by (4 - life) * 4 pixels: 0
     * when spawned, 12 on its last tick.
     */
    public final void drawPuffs(Graphics graphics, int offsetX, int offsetY) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < 32; ++i) {
            if (puffLife[i] > 0) {
                int offset = 4 - puffLife[i] << 2;
                graphics.drawImage(puffImage, offsetX + puffX[i] + offset, offsetY + puffY[i] + offset, 20);
                graphics.drawImage(puffImage, offsetX + puffX[i] + offset, offsetY + puffY[i] - offset, 20);
                graphics.drawImage(puffImage, offsetX + puffX[i] - offset, offsetY + puffY[i] - offset, 20);
                graphics.drawImage(puffImage, offsetX + puffX[i] - offset, offsetY + puffY[i] + offset, 20);
            }
        }
    }

    /**
     * Clears the combo chain and the stack animation, and returns the stack to the normal sprite.
     * messageTimer 0 drops below zero on the next tick, meaning no message.
     */
    public final void resetAnimation() {
        cooldown = 0;
        pendingCount = 0;
        stackCount = 0;
        animPhase = 0;
        animTimer = 0;
        slideOffset = 0;
        messageTimer = 0;
        activeSprite = normalSprite;
    }

    /**
     * Phases 2 and 4 switch to the flash sprite; phase 3 restarts its blink timer; phase 4 is
     * stored as phase 0. Only resetAnimation switches back to the normal sprite.
     */
    public final void setFlightPhase(int phase) {
        switch (phase) {
            case 2: {
                activeSprite = flashSprite;
                break;
            }
            case 3: {
                animTimer = 0;
                break;
            }
            case 4: {
                activeSprite = flashSprite;
                this.animPhase = 0;
                return;
            }
        }
        this.animPhase = phase;
    }

    /**
     * Draws three rows of the combo sprite near the right edge, pushed out by slideOffset. Each
     * row is clipped to one frame width, so drawing the image one width to the left shows its
     * second half. In phase 3 the stack blinks, visible on 8 of every 16 ticks.
     */
    public final void drawStack(Graphics graphics) {
        int width;
        if (getModeId() == 2) {
            width = activeSprite.getWidth();
        } else {
            width = activeSprite.getWidth() >> 1;
        }
        int height = activeSprite.getHeight();
        int x = screenWidth - width - (width >> 2) + slideOffset;
        int y = screenHeight - ((height - (height >> 3)) * 3 + (height >> 2)) - (screenHeight >> 3);
        if (animPhase != 3 || (animTimer & 0xF) < 8) {
            graphics.setClip(x, 0, width, screenHeight);
            if (activeSprite == flashSprite) {
                // With the flash sprite, rows fill from the top: row i changes once stackCount
                // exceeds i.
                for (int i = 0; i < 3; i++) {
                    if (stackCount > i) {
                        graphics.drawImage(activeSprite, x - width, y, 20);
                    } else {
                        graphics.drawImage(activeSprite, x, y, 20);
                    }
                    y += height - (height >> 3);
                }
            } else if (getModeId() == 2) {
                // Mode 2 stacks one copy per chain unit, going up from the third row.
                int stackY = y + (height - (height >> 3) << 1);
                for (int i = 0; i < stackCount; i++) {
                    graphics.drawImage(activeSprite, x, stackY, 20);
                    stackY -= height - (height >> 3);
                }
            } else {
                // Rows fill from the bottom: row i shows the second half once stackCount reaches 3
                // - i, so a count of 1 marks only the bottom row.
                for (int i = 0; i < 3; i++) {
                    if (stackCount >= 3 - i) {
                        graphics.drawImage(activeSprite, x - width, y, 20);
                    } else {
                        graphics.drawImage(activeSprite, x, y, 20);
                    }
                    y += height - (height >> 3);
                }
            }
        }
        // Above a count of three, in modes other than 2, the vertical label and an "X" count
        // appear beside the stack.
        if (getModeId() != 2 && stackCount > 3) {
            int centerX = x - (width >> 1);
            int textY = screenHeight - viewportY - (smallLineHeight + (smallLineHeight >> 3) << 1);
            // the label is drawn vertically, one character per row from the bottom up
            String string = engine.getLabel(124);
            for (int j = string.length() - 1; j >= 0; --j) {
                String string2 = "" + string.charAt(j);
                engine.drawText(graphics, string2, centerX - (engine.measureText(string2, 0, 24) >> 1), textY, 0, 24, 0, 0);
                textY -= smallLineHeight + (smallLineHeight >> 3);
            }
            String countText = "X" + stackCount;
            int countY = screenHeight - viewportY - (smallLineHeight + (smallLineHeight >> 3));
            engine.drawText(graphics, countText, centerX - (engine.measureText(countText, 0, 24) >> 1), countY, 0, 24, 0, 0);
        }
    }

    /**
     * Adds one unit to the pending count, which the play-state update folds into the chain.
     */
    public final void countDeath() {
        ++pendingCount;
    }

    /**
     * Includes units not yet folded into the chain.
     */
    public final int getPendingTotal() {
        return pendingCount + stackCount;
    }

    public final void clearPending() {
        pendingCount = 0;
        stackCount = 0;
    }

    /**
     * Starts a 50-tick message, unless an extra-life message (label 129) is still running; that
     * message is never replaced.
     */
    private void showMessageId(int labelId) {
        if (messageTimer < 0 || (messageTimer >= 0 && messageId != 129)) {
            messageTimer = 50;
            messageId = labelId;
            messageText = null;
        }
    }

    /**
     * Same rule. Id 130 marks free text, which drawHud shows in place of a label.
     */
    public final void showMessageText(int code, String messageText) {
        if (messageTimer < 0 || (messageTimer >= 0 && messageId != 129)) {
            messageTimer = 50;
            messageId = 130;
            this.messageText = messageText;
        }
    }

    public final void clearFloatingTexts() {
        for (int i = 0; i < 16; ++i) {
            floatLife[i] = -1;
        }
    }

    /**
     * Takes the first free slot and gives it 50 ticks of life; when all 16 are busy, the text is
     * dropped.
     */
    public final void addFloatingText(int x, int y, int value) {
        for (int i = 0; i < 16; ++i) {
            if (floatLife[i] < 0) {
                floatX[i] = x;
                floatY[i] = y;
                floatLife[i] = 50;
                floatValue[i] = value;
                return;
            }
        }
    }

    /**
     * Each live text rises one pixel every other tick, 25 pixels over its life, and its slot is
     * free again once life reaches -1.
     */
    public final void updateFloatingTexts() {
        for (int i = 0; i < 16; ++i) {
            if (floatLife[i] >= 0) {
                --floatLife[i];
                if ((floatLife[i] & 0x1) == 0x1) {
                    --floatY[i];
                }
            }
        }
    }

    /**
     * Centres each value on its point, shifted by the offset the caller passes.
     */
    public final void drawFloatingTexts(Graphics graphics, int offsetX, int offsetY) {
        for (int i = 0; i < 16; ++i) {
            if (floatLife[i] >= 0) {
                String string = "" + floatValue[i];
                int x = floatX[i] - (engine.measureText(string, 0, 22) >> 1);
                int y = floatY[i] - (smallLineHeight >> 1);
                engine.drawText(graphics, string, offsetX + x, offsetY + y, 0, 24, 0, 0);
            }
        }
    }

    /**
     * Shows a help popup for a topic at most once: the flag in savedValues[topic + 4] is set and
     * saved before the popup opens. If a popup is already open, the request is dropped without
     * setting the flag, so that topic can still appear later. Width example: screenWidth 240 and
     * margin 8 give 240 - 60 - 30 + 16 = 166.
     */
    public final void showHelp(int topic) {
        int extraWidth = margin << 1;
        if (popupPhase == 0) {
            // each help topic is shown only once
            if (engine.savedValues[topic + 4] == 1) {
                return;
            }
            engine.savedValues[topic + 4] = 1;
            engine.saveSettings();
            int popupWidth = screenWidth - (screenWidth >> 2) - (screenWidth >> 3) + extraWidth;
            switch (topic) {
                case 0: {
                    Image image = null;
                    int height = 0;
                    // Uses the first letter currently flying in, which startSlotMove has just set.
                    for (int i = 0; i < slotStates.length; ++i) {
                        if (slotStates[i] == 2) {
                            height = (image = letterImages[i]).getHeight();
                            break;
                        }
                    }
                    showPopup(engine.getLabel(132), engine.getLabel(133), image, popupWidth, height, 0, true);
                    break;
                }
                case 1: {
                    showPopup(engine.getLabel(134), engine.getLabel(135), hudPickupImage, popupWidth, hudPickupImage.getHeight(), 0, true);
                    break;
                }
                case 2: {
                    Image livesImage = getLivesImage();
                    int height = 0;
                    if (livesImage != null) {
                        height = livesImage.getHeight();
                    }
                    showPopup(engine.getLabel(136), engine.getLabel(137), livesImage, popupWidth, height, 0, true);
                    break;
                }
                case 3: {
                    // Topics with a non-zero icon mode pass only a height; drawBackdrop draws the
                    // icon for that mode.
                    showPopup(engine.getLabel(138), engine.getLabel(139), null, popupWidth, screenHeight >> 4, 7, true);
                    break;
                }
                case 4: {
                    showPopup(engine.getLabel(140), engine.getLabel(141), null, popupWidth, screenHeight >> 4, 8, true);
                    break;
                }
                case 5: {
                    showPopup(engine.getLabel(142), engine.getLabel(143), null, popupWidth, screenHeight >> 4, 9, true);
                    break;
                }
                case 6: {
                    showPopup(engine.getLabel(144), engine.getLabel(145), null, popupWidth, screenHeight >> 4, 10, true);
                    break;
                }
                case 7: {
                    showPopup(engine.getLabel(146), engine.getLabel(147), null, popupWidth, screenHeight >> 4, 11, true);
                    break;
                }
                case 8: {
                    showPopup(engine.getLabel(148), engine.getLabel(149), null, popupWidth, (screenHeight >> 4) + (screenHeight >> 6), 12, true);
                    break;
                }
                case 9: {
                    showPopup(engine.getLabel(150), engine.getLabel(151), null, popupWidth, (screenHeight >> 4) + (screenHeight >> 5), 13, true);
                    break;
                }
                case 10: {
                    Image image3 = engine.loadImage("FBALL");
                    showPopup(engine.getLabel(152), engine.getLabel(153), image3, popupWidth, image3.getHeight(), 0, true);
                    break;
                }
                case 11: {
                    Image image4 = engine.loadImage("FKEY");
                    showPopup(engine.getLabel(154), engine.getLabel(155), image4, popupWidth, image4.getHeight(), 0, true);
                    break;
                }
                case 12: {
                    Image image5 = engine.loadImage("PILL");
                    showPopup(engine.getLabel(156), engine.getLabel(157), image5, popupWidth, image5.getHeight(), 0, true);
                    break;
                }
                case 13: {
                    showPopup(engine.getLabel(158), engine.getLabel(159), null, popupWidth, screenHeight >> 4, 14, true);
                    break;
                }
                case 14: {
                    Image image6 = engine.loadImage("FAR");
                    showPopup(engine.getLabel(160), engine.getLabel(161), image6, popupWidth, image6.getHeight(), 0, true);
                    break;
                }
                case 15: {
                    showPopup(engine.getLabel(162), engine.getLabel(163), null, popupWidth, (screenHeight >> 4) + (screenWidth >> 5) + (screenWidth >> 6), 15, true);
                    break;
                }
                case 16: {
                    showPopup(engine.getLabel(164), engine.getLabel(165), null, popupWidth, screenHeight >> 4, 16, true);
                    break;
                }
                case 17: {
                    showPopup(engine.getLabel(166), engine.getLabel(167), null, popupWidth, screenHeight >> 4, 17, true);
                    break;
                }
                case 18: {
                    Image image7 = engine.loadImage("FSWALL");
                    showPopup(engine.getLabel(168), engine.getLabel(169), image7, popupWidth, image7.getHeight(), 0, true);
                    break;
                }
                case 19: {
                    int height2 = engine.loadImage("HHF").getHeight();
                    showPopup(engine.getLabel(170), engine.getLabel(171), null, popupWidth, height2, 18, true);
                    break;
                }
                case 20: {
                    int height2 = engine.loadImage("DOOR").getHeight();
                    showPopup(engine.getLabel(172), engine.getLabel(173), null, popupWidth, height2, 4, true);
                    break;
                }
                case 21: {
                    int height2 = pillImage.getHeight();
                    showPopup(engine.getLabel(174), engine.getLabel(175), null, popupWidth, height2, 3, true);
                    break;
                }
                case 22: {
                    int height2 = engine.loadImage("VHF").getHeight();
                    showPopup(engine.getLabel(176), engine.getLabel(177), null, popupWidth, height2, 6, true);
                    break;
                }
            }
            // Slides both frames down; the popup starts opening on the next update.
            leftWaiting = true;
            rightWaiting = true;
            leftActive = false;
            rightActive = false;
            leftStep = 0;
            rightStep = 0;
            popupPhase = 1;
            popupAnimStep = 0;
        }
    }

    /**
     * Receives the play area below the top bar, once per initialize.
     */
    public abstract void setViewport(int x, int y, int width, int height);

    /**
     * Runs at the start of every loadStage call, before this class loads its own images for that
     * step.
     */
    public abstract void prepareStage(int stage);

    /**
     * Called each tick in states 0, 2 and 10, before the frame and slot animation.
     */
    public abstract void processInput();

    /**
     * Called from setState before the new state is stored.
     */
    public abstract void onStateChanged(int newState);

    public abstract void drawBackground(Graphics graphics);

    public abstract void drawForeground(Graphics graphics);

    public abstract void onRelease();

    /**
     * The mode selects the combo rules, the stack drawing, the HUD lives layout, the footer
     * stripes and which normal sprite is loaded.
     */
    public abstract int getModeId();

    public abstract int getHealth();

    public abstract int getScore();

    public abstract void addScore(int score);

    public abstract void setLives(int count);

    /**
     * When false, the left frame is forced down and item selection cannot open.
     */
    public abstract boolean canMove();

    public abstract int getLives();

    /**
     * A positive value shows the item timer in the HUD in place of the credits, and blocks item
     * selection.
     */
    public abstract int getItemTimeLeft();

    public abstract int getEffectsInPlay();

    public abstract Image getLivesImage();

    public abstract int getSlotCount();

    public abstract int getTextBaseIndex();

    public abstract int getSecondTextBase();

    /**
     * Indexed by selectedIndex; buying deducts this cost from the engine credits.
     */
    public abstract int[] getCosts();

    public abstract boolean isUnlocked(int index);

    /**
     * Consulted only in demo mode, to skip items while selecting.
     */
    public abstract boolean isAvailable(int index);

    public abstract void onItemChosen(int index);

    /**
     * Indexed by selectedIndex for the icon beside the item timer.
     */
    public abstract Image[] getItemImages();

    /**
     * May return null; item selection then draws no picture.
     */
    public abstract Image[] getSlotImages();

    /**
     * Current state number, written at the end of setState or directly when leaving item
     * selection.
     */
    private int state;

    private int boxIconMode;

    private String hintText;

    /**
     * Counted up by advanceReveal; drives the popup hint blink.
     */
    private int hintTimer;

    static final int COMBO_COOLDOWN_MAZE = 180;

    static final int COMBO_COOLDOWN_FROG = 100;

    private int cooldown;

    /**
     * Popup reveal step from 0 to 10, copied from popupAnimStep by advanceReveal.
     */
    private int revealCounter;

    /**
     * 0 closed, 1 opening or open, 2 closing.
     */
    public int popupPhase;

    private int popupAnimStep;

    private Image boxImage;

    private int boxImageHeight;

    private int[] floatX;

    private int[] floatY;

    /**
     * -1 marks a free floating-text slot; otherwise the ticks left.
     */
    private int[] floatLife;

    private int[] floatValue;

    private Image fpfPickupImage;

    private Image doorImage;

    private Image pillImage;

    private Image ballPickupImage;

    private Image[] slotImages;

    private Image puffImage;

    /**
     * Counts 0 to 10; the outline burst shows while it is below 10.
     */
    private int blinkTimer;

    /**
     * Tick counter reset by setState and by the reward blink; it drives the blinks through its low
     * bits and times the reward blink.
     */
    private int iterations;

    /**
     * True while the continue offer is on screen.
     */
    private boolean bonusRound;

    /**
     * Continue countdown from 9 down to 0.
     */
    private int bonusCount;

    private int bonusTickCounter;

    /**
     * 0 to 3; picks the pill count (3 - difficulty), the label and the bonus on the results panel.
     */
    public int difficulty;

    /**
     * Results total, banked by setState(2).
     */
    private int targetScore;

    private int displayedScore;

    private boolean fadeOut;

    private boolean fadeIn;

    /**
     * 0 to 10 tenths of the banner height during a fade.
     */
    private int fadeProgress;

    /**
     * Set when a continue was accepted; routes the end of the panel or of name entry to state 9.
     */
    private boolean pendingRestart;

    /**
     * True on popup ticks and cleared at the start of each normal update.
     */
    private boolean inputConsumed;

    private Image normalSprite;

    private Image flashSprite;

    /**
     * Chain units reported since the last fold.
     */
    private int pendingCount;

    /**
     * Current chain length, drawn by drawStack.
     */
    private int stackCount;

    /**
     * Horizontal push of the stack, in pixels.
     */
    private int slideOffset;

    private int animPhase;

    private int animTimer;

    /**
     * Ticks left for the HUD message; negative when none shows.
     */
    private int messageTimer;

    private int messageId;

    private String messageText;

    private Image footerStripeA;

    private Image footerStripeB;

    private Image footerNoteA;

    private Image footerNoteB;

    // '@' is the blank entry
    private static char[] charSet = {'@', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.',
            ',', '/', 'a', '\u00c2', '\u00c7', '\u00cc', '\u00c9', 'e', '\u00cb', '\u00ce', 'i', '\u00d4', '\u00b3',
            'u', '\u00d9', '\u00c4', '\u00d6', '\u00c1', '\u00cd', '\u00d2', '\u00d3', '\u00da', '\u00dc', '\u00e2',
            'o', '\u00e6', 'n', '\u00a5', '\u00b9', '\u00ca', '\u00a3', '\u00d1', '\u008c', '\u008f', '\u00af', '-',
            '?'};

    /**
     * Number of panel elements revealed so far.
     */
    private int revealIndex;

    private int revealSubtimer;

    /**
     * 0 is fully up and 4 fully down; drawHud turns it into a pixel drop.
     */
    private int leftStep;

    private int rightStep;

    /**
     * Set to slide down; cleared once rising starts.
     */
    private boolean leftWaiting;

    /**
     * Request to slide up on this tick.
     */
    private boolean leftActive;

    private boolean rightWaiting;

    private boolean rightActive;

    private Image activeSprite;

    /**
     * Last effects count seen; a change starts the warning flash.
     */
    private int lastEffectsInPlay;

    private Image hudLeftImage;

    private Image hudRightImage;

    private Image hudFillImage;

    private Image[] letterImages;

    private Image hudPickupImage;

    private int currentChar;

    /**
     * Six characters of the name being entered; blanks are spaces.
     */
    private char[] inputName = new char[6];

    /**
     * Kept within 0 to 5 by clamping.
     */
    private int cursorIndex;

    private String[] hintLines;

    private boolean canAfford;

    /**
     * Name-entry box height, set in setState(12).
     */
    private int textHeight;

    private int screenHeight;

    /**
     * Copied from getItemTimeLeft at each normal update; drawHud reads it.
     */
    private int itemTimeLeft;

    /**
     * Current item index, or -1 after backing out.
     */
    private int selectedIndex;

    /**
     * Set by back during name entry, so the save is skipped.
     */
    private boolean finishRequested;

    private int saveResult;

    private Image hudCellImage;

    private Image hudPlayerImage;

    private int screenWidth;

    private int margin;

    private int lineHeight;

    private int smallLineHeight;

    /**
     * Per-letter state: 0 empty, 1 placed, 2 flying in, 3 flying out, 4 blinking.
     */
    private int[] slotStates;

    private int[] slotX;

    private int[] slotY;

    private int[] slotTargetX;

    private int[] slotTargetY;

    /**
     * -1 when idle, otherwise the ticks until the reward.
     */
    private int spawnCountdown;

    private boolean flashWarning;

    /**
     * Blink cycles left in the warning flash.
     */
    private int flashTimer;

    private int[] puffX;

    private int[] puffY;

    /**
     * Puff lives; 0 marks a free slot.
     */
    private int[] puffLife;

    private String[] titleLines;

    private String[] bodyLines;

    private int boxHeight;

    private int boxX;

    private int boxY;

    private int boxWidth;

    /**
     * Banner height added per reveal step, scaled by 1024.
     */
    private int boxRevealRate;

    /**
     * Letter sets completed this level, worth 100 points each in the tally.
     */
    private int bonusLevel;

    /**
     * 10000-point blocks already rewarded with a life.
     */
    private int nextLevelScore;

    private Image okButtonImage;

    private Image backButtonImage;

    private Image closeButtonImage;

    private Image frameLeftImage;

    private Image frameRightImage;

    /**
     * One sixty-fourth of the screen width.
     */
    private int padding;

    /**
     * One hundred twenty-eighth of the screen height.
     */
    private int sizeUnit;

    private int viewportX;

    /**
     * Height of the top bar, where the play area begins.
     */
    private int viewportY;

    private int viewportW;

    private int viewportH;

}
