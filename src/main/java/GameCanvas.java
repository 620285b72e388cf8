/*
 * Runs a J2ME game's screens on a fixed 128x128 canvas as a state machine keyed by the byte field
 * state. handleEvent loads the splash, cursor and arrow images on event 0, and opens or closes the
 * in-game menu on events 1 and 2. update chooses whether to ask for a repaint, then advances
 * MenuController. paint draws the screen for the current state, and many cases also read keys or
 * move to the next state, so transitions happen only when frames are painted. Text goes through
 * drawText, which wraps and scrolls lines, and drawWrappedText, which picks one of three glyph
 * sprite sets; setScreenState picks the soft-key labels painted at the bottom of every frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Every coordinate below assumes a 128 by 128 pixel screen centred on (64, 64); anchors 17 and 20
 * are the MIDP Graphics values HCENTER|TOP and LEFT|TOP.
 */
public final class GameCanvas extends BaseCanvas implements GameListener {

    /**
     * Counts painted frames in state 17's intro phase; the thresholds stepTable.length - 5 and
     * stepTable.length - 2 (16 and 19 for the 21 entries) end the intro and start the level
     * display.
     */
    public int stepIndex = 0;

    /**
     * Glyph sets loaded in state 0 once more than 30 frames have passed; drawWrappedText uses
     * spritesA for plain fontSet 1 text, spritesB for highlighted fontSet 1 text and spritesC for
     * plain fontSet 2 text.
     */
    private SpriteFrame[] spritesA;
    private SpriteFrame[] spritesB;
    private SpriteFrame[] spritesC;

    public int[] stepTable = {
            0, 1, 2, 3, 2,
            3, 2, 3, 2, 3,
            2, 3, 0, 4, 0,
            5, 6, 7, 8, 9,
            10
    };

    /**
     * Offset into the text table in state 17, where the heading is text 52 + selectedItem cut at
     * its first '^'.
     */
    public static int selectedItem = -1;
    /**
     * Holds resource 14337 during the splash and loading states, is replaced by resource 9222 when
     * loading ends, and is set to null on entering state 2.
     */
    private static Image splashImage;
    private static Image bannerImage;
    /**
     * Drawn by drawBackground on nearly every menu screen, so unlike bannerImage and badgeImage it
     * is not released in state 3.
     */
    private static Image titleImage;
    private static Image badgeImage;
    public static Image spareImage;
    public static Image unusedImage;
    /**
     * Loaded on event 0 and read without a null check by the state 15 overlay, so event 0 must
     * arrive before state 15 is painted.
     */
    public static Image cursorImage;
    public static Image arrowImage;
    public static Image softKeyLeftImage;
    /**
     * A horizontal strip read in 56-pixel-wide columns, one per MenuController.stage, through a
     * 56x66 clip at x 36.
     */
    public static Image levelImage;
    public static Image footerImage;
    /**
     * Screen selector for paint; the constructor starts at 0, the loading screen, and 15 hands
     * painting to the sprite layer and MenuController.
     */
    public byte state;
    /**
     * Per-state frame counter; each state that uses it resets it to 0 or 5 when it moves on.
     */
    public int frameCounter;
    /**
     * Serves both as the highlighted row of the list menus and as the first visible line in
     * drawText, which clamps it to the scroll range of the text it draws.
     */
    public int menuCursor;
    public int idleCounter;
    /**
     * Bit value 4 hides the input cursor and the selected character in state 16.
     */
    public int flags;
    public MenuController menuController;
    public String debugLog;
    /**
     * Limits state 15 on stage 3, screen 37 to five requested repaints; update resets it on the
     * screens it lists when state is not 15.
     */
    public int idleFrames;
    /**
     * Cycled through 0 to 3 by drawCredits, one step per painted frame.
     */
    public int blinkCounter;
    /**
     * The state (15 or 17) that was active when openMenu switched to state 12.
     */
    public byte returnState;
    public static int charWidth;
    /**
     * Refreshed from the active font on every drawWrappedText call, so layouts that read it use
     * the height of whichever font was drawn last.
     */
    public static int lineHeight;
    public int textAnchor;
    /**
     * Holds the x position drawText passes to drawWrappedText for each line; it is a coordinate,
     * not a width.
     */
    public int textWidth;
    public int lineSpacing;
    /**
     * The event last given to setScreenState, cast to byte; -1 until the first call.
     */
    public int pendingLabelSet;
    /**
     * Both labels are painted at y 117 on every frame, the left one at x 2 and the right one
     * right-aligned by an estimate of 7 pixels per character.
     */
    public String rightLabel;
    public String leftLabel;
    /**
     * Set by setCursor as bytes and passed to the sprite added in setSprite.
     */
    public byte cursorX;
    public byte cursorY;
    public SpriteLayer spriteLayer;
    public int spriteIndex;

    private static final int[] HELP_SIZES = {
            11, 7, 6
    };

    private static final int[] HELP_OFFSETS = {
            14, 11, 7
    };

    private static final byte[] GLYPH_WIDTHS = {
            4, 3, 7, 7, 7, 7, 7, 4, 4, 4, 7, 7, 4, 3, 3, 5, 6, 4, 6, 6, 6, 6, 6, 5, 6, 6, 3, 3, 5, 6, 5, 5, 4,
            6, 6, 6, 6, 5, 5, 6, 6, 3, 5, 6, 5, 7, 7, 7, 6, 7, 6, 6, 7, 6, 7, 7, 7, 7, 6, 4, 5, 4, 7, 7, 4, 6, 6, 5,
            6, 6, 6, 6, 6, 3, 4, 6, 4, 7, 6, 7, 6, 6, 5, 6, 5, 6, 7, 7, 6, 6, 6
    };


    private static final byte[] GLYPH_STEPS = {
            4, 1, 3, 5, 5, 5, 5, 1, 4, 4, 3, 3, 2, 3, 1, 5, 5, 2, 5, 5, 5, 5, 5, 5, 5, 5, 1, 2, 3, 3, 3, 4, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 5, 2, 5, 3, 1, 4, 4, 4,
            4, 4, 4, 4, 4, 1, 3, 4, 1, 5, 4, 4, 4, 4, 3, 5, 4, 4, 5, 5, 5, 4, 4
    };

    /**
     * Loads the three images used by the in-game screens, then applies mode 3072, the same value
     * the options menu applies for its first entry.
     */
    public GameCanvas(MIDlet midlet) {
        super(midlet);
        state = 0;
        frameCounter = 0;
        menuCursor = 0;
        idleCounter = 0;
        flags = 0;
        debugLog = " ";
        idleFrames = 0;
        blinkCounter = 0;
        returnState = 0;
        textAnchor = 20;
        textWidth = 10;
        lineSpacing = 10;
        pendingLabelSet = -1;
        rightLabel = "";
        leftLabel = "";
        // The controller gets this canvas and shares state with it through its static fields,
        // which paint reads directly.
        menuController = new MenuController(this);
        softKeyLeftImage = super.loadImage(9221);
        levelImage = super.loadImage(9220);
        footerImage = super.loadImage(9219);
        super.setMode(3072);
    }

    /**
     * Handles the local cases first and then always passes the event on to BaseCanvas; event 5
     * only adds to debugLog.
     */
    @Override
    public final void handleEvent(int event) {
        // Loads the images the splash, loading and in-game overlay states need, with a frame delay
        // of 150 and timing of 100.
        if (event == 0) {
            super.frameDelay = 150;
            splashImage = super.loadImage(14337);
            cursorImage = super.loadImage(9218);
            arrowImage = super.loadImage(9217);
            super.setTiming(100);
        }
        else if (event == 1) {
            // Each event 1, 2 and 5 appends a short tag, so debugLog grows by one tag per event.
            debugLog = new StringBuffer(String.valueOf(debugLog)).append(" int ").toString();
            openMenu();
        }
        else if (event == 2) {
            debugLog = new StringBuffer(String.valueOf(debugLog)).append(" res ").toString();
            closeMenu();
        }
        else if (event == 5) {
            debugLog = new StringBuffer(String.valueOf(debugLog)).append(" resA ").toString();
        }
        super.handleEvent(event);
    }

    @Override
    public final void update() {
        // Base timing advances before the repaint decision, and MenuController.update runs after
        // it.
        super.advance();
        // On stage 3, screen 37 during state 15, only five repaints are requested, after which
        // this branch fails and the next one matches the same screen without repainting.
        if (idleFrames < 5 && state == 15 && MenuController.stage == 3 && MenuController.screen == 37) {
            idleFrames++;
            if (!super.isRepaintPending()) {
                super.requestRepaint();
            }
        }
        else if ((MenuController.stage == 1 && (MenuController.screen == 30 || MenuController.screen == 31 || MenuController.screen == 16 || MenuController.screen == 20))
                || (MenuController.stage == 3 && (MenuController.screen == 3 || MenuController.screen == 24 || MenuController.screen == 37))
                || (MenuController.stage == 4 && (MenuController.screen == 22 || MenuController.screen == 12 || MenuController.screen == 21 || MenuController.screen == 44 || MenuController.screen == 43))) {
            // On the listed stage and screen pairs, repaints are requested only outside state 15,
            // where idleFrames is also reset so state 15 can repaint again later.
            if (state != 15) {
                idleFrames = 0;
                if (!super.isRepaintPending()) {
                    super.requestRepaint();
                }
            }
        }
        else if (!super.isRepaintPending()) {
            super.requestRepaint();
        }
        menuController.update();
    }

    @Override
    public final void paint(Graphics graphics) {
        if (state == 15) {
            // Requires setSprite to have created spriteLayer; the layer is repositioned each frame
            // from MenuController.layerX and layerY before the controller draws over it.
            spriteLayer.setPosition(MenuController.layerX, MenuController.layerY);
            spriteLayer.paint(graphics);
            menuController.paint(graphics);
            menuController.paintOverlay(graphics);
        }
        else {
            switch (state) {
                // States -7 and -6 each show the splash on white for 150 frames, then drop and
                // reload resource 14337 and advance: -7 to -6, -6 to 0.
                case -7:
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.drawImage(splashImage, 64, 64 - (splashImage.getHeight() >> 1), 17);
                    if (frameCounter < 150) {
                        frameCounter++;
                    }
                    else {
                        frameCounter = 0;
                        splashImage = null;
                        System.gc();
                        splashImage = super.loadImage(14337);
                        state = -6;
                    }
                    break;

                case -6:
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.drawImage(splashImage, 64, 64 - (splashImage.getHeight() >> 1), 17);
                    if (frameCounter < 150) {
                        frameCounter++;
                    }
                    else {
                        frameCounter = 0;
                        splashImage = null;
                        System.gc();
                        splashImage = super.loadImage(14337);
                        state = 0;
                    }
                    break;

                // States -5 to -2 draw a black background with the title and one text.
                case -5:
                    drawBackground(graphics);
                    drawWrappedText(graphics, super.getText(42), 64, 32, 17, 0, 1);
                    break;

                case -4:
                    drawBackground(graphics);
                    drawText(graphics, super.getText(104), 108, 3, 70, 17, 0, 1);
                    break;

                case -3:
                    drawBackground(graphics);
                    drawWrappedText(graphics, super.getText(29), 64, 32, 17, 0, 1);
                    break;

                case -2:
                    drawBackground(graphics);
                    drawText(graphics, super.getText(105), 118, 3, 70, 17, 0, 1);
                    break;

                // Loading screen: the red bar fills one pixel per frame inside an 88-pixel frame,
                // so after 87 frames it spans x 21 to 107.
                case 0:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 128);
                    if (frameCounter < 88) {
                        if (splashImage != null) {
                            graphics.drawImage(splashImage, 64, 64 - (splashImage.getHeight() >> 1), 17);
                        }
                        graphics.setColor(255, 255, 255);
                        graphics.drawRect(20, 108, 88, 8);
                        graphics.setColor(255, 0, 0);
                        graphics.fillRect(21, 109, frameCounter, 7);
                    }
                    // After frame 30 the title images and the three glyph sets load once each,
                    // because the null checks skip later frames.
                    if (frameCounter > 30) {
                        if (bannerImage == null) {
                            bannerImage = super.loadImage(14339);
                            titleImage = super.loadImage(14340);
                            badgeImage = super.loadImage(14341);
                        }
                        if (spritesA == null) {
                            spritesA = super.loadSprites(11264);
                            spritesB = super.loadSprites(11266);
                            spritesC = super.loadSprites(11265);
                        }
                    }
                    frameCounter++;
                    // The counter reaches 89 on the 89th paint, so loading ends there and the
                    // options menu (state 27) opens with label set 1.
                    if (frameCounter > 88) {
                        splashImage = null;
                        splashImage = super.loadImage(9222);
                        state = 27;
                        setScreenState(1);
                        frameCounter = 0;
                    }
                    break;

                case 1:
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.drawImage(splashImage, 64, 64, 17);
                    break;

                // State 2 releases the splash image and shows the banner, title and badge.
                case 2:
                    if (splashImage != null) {
                        splashImage = null;
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.drawImage(bannerImage, 0, 25, 20);
                    graphics.drawImage(titleImage, 22, 2, 20);
                    graphics.drawImage(badgeImage, 102, 1, 20);
                    break;

                // State 3 releases banner and badge, keeping titleImage for drawBackground.
                case 3:
                    if (bannerImage != null) {
                        bannerImage = null;
                        badgeImage = null;
                    }
                    drawStartMenu(graphics);
                    break;

                case 4:
                    drawHelpScreen(graphics);
                    break;

                case 5:
                    drawSettingsScreen(graphics);
                    break;

                case 7:
                case 14:
                    drawCharacterSelect(graphics);
                    break;

                case 8:
                    drawConfirmScreen(graphics);
                    break;

                case 9:
                    drawChoiceA(graphics);
                    break;

                case 10:
                    drawChoiceB(graphics);
                    break;

                case 11:
                    drawBackground(graphics);
                    drawText(graphics, super.getText(28), 108, 3, 64, 17, 0, 1);
                    break;

                case 12:
                    drawLevelSelect(graphics);
                    break;

                case 13:
                    graphics.setColor(3769275);
                    graphics.fillRect(0, 0, 128, 128);
                    drawCredits(graphics);
                    break;

                // State 16 shows MenuController.cursorText, one character per 10 pixels from x 42
                // on row 92; the cursor image is drawn as two 6-pixel slices, one above and one
                // below the selected character.
                case 16:
                    drawBackground(graphics);
                    drawText(graphics, super.getText(49), 128, 3, 44, 17, 1, 1);
                    if ((flags & 4) == 0) {
                        // The clip at y 103 with the image drawn at y 97 shows image rows 6 to 11
                        // under the row; the second clip shows rows 0 to 5 at y 81 above it.
                        graphics.setClip(42 + (MenuController.cursorIndex * 10) - 6, 103, 12, 6);
                        graphics.drawImage(cursorImage, 42 + (MenuController.cursorIndex * 10), 97, 17);
                        graphics.setClip(0, 0, 128, 128);
                        graphics.setClip(42 + (MenuController.cursorIndex * 10) - 6, 81, 12, 6);
                        graphics.drawImage(cursorImage, 42 + (MenuController.cursorIndex * 10), 81, 17);
                        graphics.setClip(0, 0, 128, 128);
                    }
                    for (int index = 0; index < MenuController.cursorText.length(); index++) {
                        // Other characters always draw; the selected one draws only while bit 4 of
                        // flags is clear.
                        if (index != MenuController.cursorIndex) {
                            drawWrappedText(graphics, new StringBuffer().append(MenuController.cursorText.charAt(index)).toString(), 42 + (index * 10), 92, 17, 0, 1);
                        }
                        if ((flags & 4) == 0) {
                            drawWrappedText(graphics, new StringBuffer().append(MenuController.cursorText.charAt(MenuController.cursorIndex)).toString(), 42 + (MenuController.cursorIndex * 10), 92, 17, 0, 1);
                        }
                    }
                    break;

                case 17:
                    // State 17 fills only the top 96 rows; the bottom band shows footerImage while
                    // a scroll is pending and the controller overlay otherwise.
                    graphics.setColor(3368601);
                    graphics.fillRect(0, 0, 128, 96);
                    if (MenuController.scrollPending) {
                        graphics.drawImage(footerImage, 0, 96, 20);
                    }
                    else {
                        menuController.paintOverlay(graphics);
                    }
                    // Stops here while the menu is hidden; the level display runs once stepIndex
                    // reaches 19 with the menu shown, and the intro phase in the else branch runs
                    // before that.
                    if (menuController.menuHidden || stepIndex >= stepTable.length - 2) {
                        if (menuController.menuHidden || stepIndex < stepTable.length - 2) {
                            break;
                        }
                        // With Settings.variant equal to 1, confirmAction runs on every painted
                        // frame of this phase.
                        if (Settings.variant == 1) {
                            menuController.confirmAction.execute();
                        }
                        if (MenuController.lives <= 0) {
                            setScreenState(3);
                            state = 18;
                            break;
                        }
                        // A stage past 4 ends the run: no next level goes to state 25, option 1
                        // resets the seven-dash entry text for state 16, any other option returns
                        // to state 3, and stage and lineIndex reset to 0.
                        if (MenuController.stage > 4) {
                            if (MenuController.nextLevel == -1) {
                                setScreenState(4);
                                state = 25;
                            }
                            else if (menuController.selectedOption() == 1) {
                                MenuController.pendingLevel = -1;
                                MenuController.cursorIndex = 0;
                                MenuController.cursorText = new StringBuffer("-------");
                                setScreenState(5);
                                state = 16;
                            }
                            else {
                                setScreenState(1);
                                state = 3;
                            }
                            MenuController.stage = 0;
                            MenuController.lineIndex = 0;
                            break;
                        }
                        // Counts to 100 and then wraps to 5, never back to 4, so label set 4 is
                        // applied once, on the fourth frame after frameCounter was last reset to
                        // 0.
                        if (frameCounter < 100) {
                            frameCounter++;
                        }
                        else {
                            frameCounter = 5;
                        }
                        if (frameCounter == 4) {
                            setScreenState(4);
                        }
                        menuController.paintStatus(graphics);
                        graphics.setClip(36, 5, 56, 66);
                        // Shifts the strip left 56 pixels per stage; for stage 2 the image starts
                        // at x -76, so its columns 112 to 167 fill the clip window.
                        graphics.drawImage(levelImage, 36 - (56 * MenuController.stage), 5, 20);
                        graphics.setClip(0, 0, 128, 128);
                        // Relies on the text containing '^', since only the part before its first
                        // '^' is drawn as the heading.
                        drawText(graphics, super.getText(52 + selectedItem).substring(0, super.getText(52 + selectedItem).indexOf("^")), 128, 3, 64, 17, 1, 1);
                        if (MenuController.multiPage) {
                            // Page indicator, for example "2/3" when pageIndex is 1 and there are
                            // three pages.
                            drawWrappedText(graphics, new StringBuffer(String.valueOf(MenuController.pageIndex + 1)).append("/").append(MenuController.pages.length).toString(), 92, 110, 20, 1, 1);
                        }
                        // The line count is the two levelTable counts for the stage plus one; on
                        // multi-page levels hint 117 shows at the first count's line and hint 119
                        // at the last line.
                        int lineCount = MenuController.levelTable[MenuController.stage][0] + MenuController.levelTable[MenuController.stage][1] + 1;
                        if (MenuController.lineIndex == MenuController.levelTable[MenuController.stage][0] && MenuController.multiPage) {
                            drawWrappedText(graphics, super.getText(117), 64, 10, 17, 0, 0);
                        }
                        else if (MenuController.lineIndex == lineCount - 1 && MenuController.multiPage) {
                            drawWrappedText(graphics, super.getText(119), 64, 85, 17, 0, 0);
                        }
                    }
                    else {
                        // The prompt blinks in four-frame groups: it is drawn for stepIndex 0 to
                        // 3, 8 to 11 and 17 to 18, and hidden for 4 to 7 and 12 to 16.
                        if (stepIndex != stepTable.length - 5 && (stepIndex >> 2) % 2 == 0) {
                            if (MenuController.alternate) {
                                drawWrappedText(graphics, super.getText(116), 64, 64, 17, 1, 1);
                            }
                            else {
                                drawWrappedText(graphics, super.getText(115), 64, 64, 17, 1, 1);
                            }
                        }
                        super.frameDelay = 150;
                        stepIndex++;
                        // After step 16, a pending scroll is consumed once: a finished run rewinds
                        // stepIndex to 16 and opens the credits (state 13), a multi-page level
                        // opens state 23, and otherwise the intro keeps counting to 19.
                        if (stepIndex > stepTable.length - 5 && MenuController.scrollPending) {
                            super.frameDelay = 150;
                            MenuController.scrollPending = false;
                            if (MenuController.finished) {
                                stepIndex = stepTable.length - 5;
                                MenuController.pageIndex = 0;
                                clearLabels();
                                state = 13;
                                break;
                            }
                            if (MenuController.multiPage) {
                                setScreenState(4);
                                frameCounter = 0;
                                log("i m here to unlock level");
                                state = 23;
                            }
                        }
                    }
                    break;

                case 18:
                    drawBackground(graphics);
                    drawWrappedText(graphics, super.getText(42), 64, 64, 17, 0, 1);
                    break;

                case 21:
                    drawBackground(graphics);
                    drawSubtitle(graphics);
                    break;

                case 22:
                    drawTitleScreen(graphics);
                    break;

                // State 23 shows the stage picture with text 103 before the stage name when
                // newUnlock is set and unlocked is at most the stage, otherwise the stage name
                // followed by text 120.
                case 23:
                    graphics.setColor(3368601);
                    graphics.fillRect(0, 0, 128, 96);
                    graphics.drawImage(footerImage, 0, 96, 20);
                    graphics.setClip(36, 5, 56, 66);
                    graphics.drawImage(levelImage, 36 - (56 * MenuController.stage), 5, 20);
                    graphics.setClip(0, 0, 128, 128);
                    if (MenuController.unlocked <= MenuController.stage && MenuController.newUnlock) {
                        drawText(graphics, new StringBuffer(String.valueOf(super.getText(103))).append(" ").append(super.getText(9 + MenuController.stage)).toString(), 128, 3, 64, 17, 0, 1);
                    }
                    else {
                        drawText(graphics, new StringBuffer().append(super.getText(9 + MenuController.stage)).append(super.getText(120)).toString(), 128, 3, 64, 17, 0, 1);
                    }
                    break;

                case 24:
                    drawPauseMenu(graphics);
                    break;

                case 25:
                    drawBackground(graphics);
                    drawText(graphics, super.getText(108), 128, 3, 64, 17, 1, 1);
                    break;

                case 27:
                    drawOptionsMenu(graphics);
                    break;
            }
        }
        // In state 15 an 11x6 band of cursorImage, starting 6 rows into the image, is drawn near
        // the bottom-right corner.
        if (state == 15) {
            graphics.setClip(128 - cursorImage.getWidth() - 2, 128 - cursorImage.getHeight() + 4, 11, 6);
            graphics.drawImage(cursorImage, 128 - cursorImage.getWidth() - 2, (128 - cursorImage.getHeight() + 4) - 6, 20);
            graphics.setClip(0, 0, 128, 128);
        }
        drawWrappedText(graphics, leftLabel, 2, 117, 20, 0, 1);
        // The right label's x assumes 7 pixels per character, so a 4-character label starts at 128
        // - 28 - 2 = 98.
        drawWrappedText(graphics, rightLabel, 128 - (rightLabel.length() * 7) - 2, 117, 20, 0, 1);
    }

    private static void drawBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.drawImage(titleImage, 22, 1, 20);
    }

    /**
     * Reads keys during painting: up and down wrap the cursor through 0 to 4, and left or select
     * applies the matching mode, then goes to state 1 with label set 3.
     */
    private void drawOptionsMenu(Graphics graphics) {
        drawBackground(graphics);
        drawMenuItems(graphics, 110, 114, 17, menuCursor);
        if (menuController.upPressed()) {
            if (menuCursor > 0) {
                menuCursor--;
            }
            else {
                menuCursor = 4;
            }
            repaintAll();
        }
        else if (menuController.downPressed()) {
            if (menuCursor < 4) {
                menuCursor++;
            }
            else {
                menuCursor = 0;
            }
            repaintAll();
        }
        else if (menuController.leftPressed() || menuController.selectPressed()) {
            log("here i m pressing left soft key");
            switch (menuCursor) {
                case 0:
                    super.setMode(3072);
                    break;
                case 1:
                    super.setMode(3074);
                    break;
                case 2:
                    super.setMode(3076);
                    break;
                case 3:
                    super.setMode(3075);
                    break;
                case 4:
                    super.setMode(3073);
                    break;
            }
            menuCursor = 0;
            state = 1;
            setScreenState(3);
            repaintAll();
        }
    }

    /**
     * Draws texts first through last as rows starting at a top that depends on state; row i sits
     * at top + i * lineHeight, and row number selected uses the highlighted font.
     */
    private void drawMenuItems(Graphics graphics, int first, int last, int anchor, int selected) {
        int spare = 0;
        int top;
        // States 4, 22, 8 and 24 start at 57, the options menu at 47, all others at 32.
        if (state == 4 || state == 22 || state == 8 || state == 24) {
            top = 57;
        }
        else if (state == 27) {
            top = 47;
        }
        else {
            top = 32;
        }
        for (int item = first; item <= last; item++) {
            String label = super.getText(item);
            // Texts 33 and 36 get the variant name (text 30 + Settings.variant) appended after a
            // space.
            if (item == 33 || item == 36) {
                label = new StringBuffer(String.valueOf(label)).append(" ").append(super.getText(30 + Settings.variant)).toString();
            }
            // lineHeight is read before each call that refreshes it, so a row's spacing follows
            // the font of the previous row.
            drawWrappedText(graphics, label, 64, top + ((item - first) * lineHeight), anchor, selected == item - first ? 1 : 0, 1);
        }
    }

    private void drawStartMenu(Graphics graphics) {
        drawBackground(graphics);
        drawMenuItems(graphics, 1, 7, 17, menuCursor);
    }

    private void drawHelpScreen(Graphics graphics) {
        drawBackground(graphics);
        drawWrappedText(graphics, super.getText(8), 64, 37, 17, 1, 1);
        drawMenuItems(graphics, 9, 13, 17, menuCursor);
    }

    private void drawPauseMenu(Graphics graphics) {
        drawBackground(graphics);
        drawMenuItems(graphics, 106, 107, 17, menuCursor);
    }

    private void drawTitleScreen(Graphics graphics) {
        drawBackground(graphics);
        drawWrappedText(graphics, super.getText(99), 64, 72, 17, 1, 1);
        drawMenuItems(graphics, 100, 102, 17, menuCursor);
    }

    private void drawSettingsScreen(Graphics graphics) {
        drawBackground(graphics);
        drawWrappedText(graphics, super.getText(2), 64, 37, 17, 1, 1);
        // Body text 15 in the second glyph set, with maxLines = 49 / lineHeight in integer
        // division (4 when lineHeight is 10), below a one-line heading.
        drawText(graphics, super.getText(15), 128, 49 / lineHeight, 37 + (lineHeight + 2), 17, 0, 2);
    }

    /**
     * Used for states 7 and 14: menuCursor 0 lists names and scores, and any other value lists
     * altNames and altScores.
     */
    private void drawCharacterSelect(Graphics graphics) {
        drawBackground(graphics);
        drawWrappedText(graphics, super.getText(4), 64, 32, 17, 1, 1);
        drawWrappedText(graphics, super.getText(106 + menuCursor), 64, 42, 17, 1, 1);
        // Once more than four stages are unlocked, columns 0 to 8 of arrowImage show at x 55 and
        // columns 9 to 17 at x 73.
        if (MenuController.unlocked > 4) {
            graphics.setClip(55, 118, 9, 9);
            graphics.drawImage(arrowImage, 55, 118, 20);
            graphics.setClip(0, 0, 128, 128);
            graphics.setClip(73, 118, 9, 9);
            graphics.drawImage(arrowImage, 64, 118, 20);
            graphics.setClip(0, 0, 128, 128);
        }
        if (menuCursor == 0) {
            for (int index = 0; index < 5; index++) {
                // Rows fall at 64 + index * (lineHeight - 2); with lineHeight 10 that is 64, 72,
                // 80, 88 and 96.
                drawWrappedText(graphics, MenuController.names[index], 22, (62 + (index * (lineHeight - 2))) - 5 + 7, 20, 0, 1);
                drawWrappedText(graphics, new StringBuffer().append(MenuController.scores[index]).toString(), 96, (62 + (index * (lineHeight - 2))) - 5 + 7, 20, 0, 1);
            }
        }
        else {
            for (int index = 0; index < 5; index++) {
                drawWrappedText(graphics, MenuController.altNames[index], 22, (62 + (index * (lineHeight - 2))) - 5 + 7, 20, 0, 1);
                drawWrappedText(graphics, new StringBuffer().append(MenuController.altScores[index]).toString(), 96, (62 + (index * (lineHeight - 2))) - 5 + 7, 20, 0, 1);
            }
        }
    }

    private void drawConfirmScreen(Graphics graphics) {
        drawBackground(graphics);
        drawWrappedText(graphics, super.getText(3), 64, 37, 17, 1, 1);
        drawMenuItems(graphics, 33, 34, 17, menuCursor);
    }

    private void drawChoiceA(Graphics graphics) {
        drawBackground(graphics);
        drawWrappedText(graphics, super.getText(6), 64, 37, 17, 1, 1);
        drawText(graphics, super.getText(14), 138, 49 / lineHeight, 37 + (lineHeight + 2), 17, 0, 2);
    }

    private void drawChoiceB(Graphics graphics) {
        drawBackground(graphics);
        drawWrappedText(graphics, super.getText(5), 64, 37, 17, 1, 1);
        drawText(graphics, super.getText(16), 138, 49 / lineHeight, 37 + (lineHeight + 2), 17, 0, 2);
    }

    /**
     * Runs confirmAction on every painted frame while state is 12, before drawing texts 35 to 37.
     */
    private void drawLevelSelect(Graphics graphics) {
        if (menuController.confirmAction != null) {
            menuController.confirmAction.execute();
        }
        drawBackground(graphics);
        drawMenuItems(graphics, 35, 37, 17, menuCursor);
    }

    private void drawCredits(Graphics graphics) {
        drawWrappedText(graphics, super.getText(38), 64, 64, 17, 0, 1);
        // The counter cycles 0, 1, 2, 3, 0 and is not used for drawing here.
        if (blinkCounter <= 2) {
            blinkCounter++;
        }
        else {
            blinkCounter = 0;
        }
    }

    private void drawSubtitle(Graphics graphics) {
        // maxLines is 39 / (lineHeight + 2); with lineHeight 10 that gives 3.
        drawText(graphics, super.getText(109), 128, 39 / (lineHeight + 2), 52, 17, 0, 2);
    }

    /**
     * Event 1 marks the menu hidden, and from state 15 or 17 saves that state in returnState and
     * switches to state 12 with label set 1; confirmAction runs in both branches when it is set.
     */
    private void openMenu() {
        menuController.menuHidden = true;
        if (state == 15 || state == 17) {
            returnState = state;
            if (menuController.confirmAction != null) {
                menuController.confirmAction.execute();
            }
            state = 12;
            setScreenState(1);
            menuCursor = 0;
        }
        else if (menuController.confirmAction != null) {
            menuController.confirmAction.execute();
        }
    }

    private void closeMenu() {
        menuController.menuHidden = false;
    }

    /**
     * Centred text (anchor 17) is positioned at x 64; any other anchor uses x 10.
     */
    private void drawText(Graphics graphics, String label, int maxWidth, int maxLines, int startY, int anchor, int highlight, int fontSet) {
        if (anchor == 17) {
            drawText(graphics, label, 64, maxWidth, maxLines, startY, anchor, highlight, fontSet);
        }
        else {
            drawText(graphics, label, 10, maxWidth, maxLines, startY, anchor, highlight, fontSet);
        }
    }

    /**
     * Splits label into lines no wider than maxWidth, shows at most maxLines + 1 lines starting at
     * line menuCursor, and draws scroll arrows when lines are hidden.
     */
    private void drawText(Graphics graphics, String label, int anchorX, int maxWidth, int maxLines, int startY, int anchor, int highlight, int fontSet) {
        charWidth = 0;
        super.getLineHeight();
        int cursor = -1;
        int wordWidth = 0;
        char[] chars = label.toCharArray();
        int length = label.length();
        // Sizes the line tables generously from an estimate of 7 pixels per character plus 50
        // spare entries.
        int[] lineStarts = new int[(length * 7 / maxWidth) + 50];
        int[] lineWidths = new int[lineStarts.length - 1];
        lineStarts[0] = -1;
        // Break the text into lines at spaces; '^' forces a line break
        for (int index = 0; index < length; index++) {
            charWidth = super.charWidth(chars[index]);
            if (chars[index] != ' ' && chars[index] != '^') {
                wordWidth += charWidth;
            }
            // When a word ends, it opens a new line if the line width + word width + 8 would
            // exceed maxWidth (for example 100 + 24 + 8 = 132 > 128); otherwise it adds the
            // separator's width to the current line.
            if (index == length - 1 || chars[index] == ' ' || chars[index] == '^') {
                if (cursor == -1 || lineWidths[cursor] + wordWidth + 7 + 1 > maxWidth) {
                    cursor++;
                }
                else {
                    lineWidths[cursor] += charWidth;
                }
                lineWidths[cursor] += wordWidth;
                if (index == length - 1) {
                    // Each line ends at the separator index, so the separator itself is skipped;
                    // for "AB^CD" the lines are "AB" and "CD".
                    lineStarts[cursor + 1] = index + 1;
                }
                else {
                    lineStarts[cursor + 1] = index;
                }
                wordWidth = 0;
                // cursor is incremented after a '^' so the next word opens a fresh, empty line;
                // the lines come from label itself, so the replaced character never reaches the
                // screen.
                if (chars[index] == '^') {
                    chars[index] = ' ';
                    cursor++;
                }
            }
        }
        StringBuffer buffer = new StringBuffer(0);
        if (menuCursor < 0) {
            menuCursor = 0;
        }
        if (cursor >= maxLines) {
            if (menuCursor >= cursor - maxLines) {
                menuCursor = cursor - maxLines;
            }
        }
        else {
            menuCursor = 0;
        }
        textAnchor = 20;
        textWidth = anchorX;
        for (int line = menuCursor; line <= menuCursor + maxLines; line++) {
            // Anchor -1 forces the highlighted font and left alignment on every line.
            if (anchor == -1) {
                highlight = 1;
                textAnchor = 20;
            }
            if (anchor == 17) {
                textAnchor = 17;
            }
            if (anchor == 20) {
                textAnchor = 20;
            }
            if (line < cursor + 1 && line > -1) {
                buffer.setLength(0);
                buffer.insert(0, label.substring(lineStarts[line] + 1, lineStarts[line + 1]));
                if (buffer.length() > 0) {
                    // A leading '~' centers the line in the normal font
                    if (buffer.charAt(0) == '~') {
                        // The anchor checks just below override this centring when anchor is 17 or
                        // 20; because highlight is the parameter itself, later lines keep the
                        // plain font unless anchor is -1.
                        buffer = buffer.deleteCharAt(0);
                        highlight = 0;
                        textAnchor = 17;
                    }
                    if (anchor == 17) {
                        textAnchor = 17;
                    }
                    if (anchor == 20) {
                        textAnchor = 20;
                    }
                    int hashIndex;
                    // Only in state 10, the first '#' (character 35) in a line is replaced by the
                    // MIDlet-Version application property.
                    if (state == 10 && (hashIndex = buffer.toString().indexOf(35)) > -1) {
                        (buffer = buffer.deleteCharAt(hashIndex)).append(midlet.getAppProperty("MIDlet-Version"));
                    }
                }
                // Lines are 10 pixels apart and drawn 10 pixels below startY; with startY 49 the
                // first visible line is at 59 and the next at 69.
                drawWrappedText(graphics, buffer.toString(), textWidth, startY + ((line - menuCursor) * lineSpacing) + 10, textAnchor, highlight, fontSet);
            }
        }
        // Scroll indicators
        if (cursor > maxLines) {
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(16777215);
            if (menuCursor < cursor - maxLines) {
                graphics.drawLine(64 + 4, 118, 77, 118);
                graphics.drawLine(69, 118 + 1, 76, 118 + 1);
                graphics.drawLine(70, 118 + 2, 75, 118 + 2);
                graphics.drawLine(71, 118 + 3, 74, 118 + 3);
                graphics.drawLine(72, 118 + 4, 73, 118 + 4);
            }
            if (menuCursor > 0) {
                graphics.drawLine(64 - 4, 118 + 4, 69, 118 + 4);
                graphics.drawLine(61, 118 + 3, 68, 118 + 3);
                graphics.drawLine(62, 118 + 2, 67, 118 + 2);
                graphics.drawLine(63, 118 + 1, 66, 118 + 1);
                graphics.drawLine(64, 118, 65, 118);
            }
        }
    }

    /**
     * fontSet 0 counts as 1; highlighted fontSet 2 text keeps whatever font was set before.
     */
    private void drawWrappedText(Graphics graphics, String label, int x, int y, int anchor, int highlight, int fontSet) {
        if (fontSet == 0) {
            fontSet = 1;
        }
        if (fontSet == 1) {
            if (highlight == 0) {
                super.setFont(spritesA);
            }
            else {
                super.setFont(spritesB);
            }
        }
        else if (fontSet == 2 && highlight == 0) {
            super.setFont(spritesC);
        }
        lineHeight = super.getLineHeight();
        // Text narrower than 128 pixels is drawn on one line; text from 128 to 196 pixels wide is
        // split at its first space, with the second line, which keeps that space, one lineHeight
        // lower.
        if (super.textWidth(label) < 128) {
            super.paintText(graphics, label, x, y, anchor);
        }
        else if (super.textWidth(label) > 196) {
            // For text wider than 196 pixels, the first line ends at the second space within the
            // first third of the label; relies on the label containing such spaces.
            int searchFrom = (label.substring(0, label.length() / 3)).indexOf(" ") + 1;
            String label1 = label.substring(0, (label.substring(0, label.length() / 3)).indexOf(" ", searchFrom));
            String label2 = label.substring((label.substring(0, label.length() / 3)).indexOf(" ", searchFrom));
            super.paintText(graphics, label1, x, y, anchor);
            // The rest begins with a space, so indexOf(" ", 1) finds the next space and splits it
            // into a second and third line at y + lineHeight + 2 and y + 2 * lineHeight + 2.
            if (super.textWidth(label2) > 128) {
                int splitIndex = label2.indexOf(" ", label2.indexOf(" ") + 1);
                super.paintText(graphics, label2.substring(0, splitIndex), x, y + lineHeight + 2, anchor);
                super.paintText(graphics, label2.substring(splitIndex), x, y + (lineHeight * 2) + 2, anchor);
            }
            else {
                super.paintText(graphics, label2, x, y + lineHeight + 2, anchor);
            }
        }
        else {
            super.paintText(graphics, label.substring(0, label.indexOf(" ")), x, y, anchor);
            super.paintText(graphics, label.substring(label.indexOf(" ")), x, y + lineHeight, anchor);
        }
    }

    /**
     * Sets the soft-key labels from a fixed table of event numbers 0 to 8; after the first call
     * the labels are cleared first, so any other number leaves both empty.
     */
    public final void setScreenState(int event) {
        if (pendingLabelSet > -1) {
            clearLabels();
        }
        if (event == 0) {
            rightLabel = "";
            leftLabel = "";
        }
        else if (event == 1) {
            rightLabel = "";
            leftLabel = super.getText(17);
        }
        else if (event == 2) {
            rightLabel = super.getText(18);
            leftLabel = super.getText(17);
        }
        else if (event == 3) {
            leftLabel = super.getText(19);
            rightLabel = super.getText(20);
        }
        else if (event == 4) {
            rightLabel = "";
            leftLabel = super.getText(22);
        }
        else if (event == 7) {
            rightLabel = super.getText(18);
            leftLabel = super.getText(22);
        }
        else if (event == 5) {
            rightLabel = "";
            leftLabel = super.getText(24);
        }
        else if (event == 6) {
            rightLabel = super.getText(18);
            leftLabel = "";
        }
        else if (event == 8) {
            rightLabel = super.getText(25);
            leftLabel = "";
        }
        // Records the event as a byte, so values outside -128 to 127 wrap.
        pendingLabelSet = (byte) event;
    }

    public final void clearLabels() {
        rightLabel = "";
        leftLabel = "";
    }

    public final void repaintAll() {
        super.requestRepaint();
    }

    private static void log(String message) {
        System.out.println(message);
    }

    /**
     * Must come before setSprite, which reads these values; the byte casts wrap values outside
     * -128 to 127, so 200 becomes -56.
     */
    public final void setCursor(int index, int x, int y) {
        spriteIndex = index;
        cursorX = (byte) x;
        cursorY = (byte) y;
    }

    /**
     * Each call builds a new 128x128 layer holding one sprite loaded from resource spriteIndex;
     * state 15 painting and moveSprite both need the layer to exist.
     */
    public final void setSprite(int x, int y) {
        spriteLayer = SpriteLayer.create(128, 128);
        spriteLayer.addSprite(x, y, super.loadImage(spriteIndex), cursorX, cursorY);
    }

    public final void moveSprite(int x, int y, int frame) {
        spriteLayer.setFrame(x, y, frame);
    }

}
