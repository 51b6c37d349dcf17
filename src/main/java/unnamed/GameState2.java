/*
 * Runs the jewel shop screen and the tick refill timer, keeping all state in static fields: a
 * 17-entry counter array, eight collected flags, and 3x2 grids of menu items with their item
 * codes, overlay images and button images. initGame allocates the arrays and loads the "jewels"
 * record through loadState, or writes defaults when loading fails; it then restores the three
 * upper-row item codes from counters 14 to 16. buildBoard must run after initGame, because
 * buildColumn reads the grids initGame allocates; the listener instance and onAction then change
 * those items, and drawPanel paints them. updateClock counts a minutes:seconds timer down and adds
 * to counter 3 up to MAX_TICKS, while saveTimer stores enough state to resume the timer later.
 * Each counter write goes through setCounterIfReady, which rewrites the whole record when its save
 * flag is set.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Jewel shop screen: item slots, jewel counters and the refill timer. */
public final class GameState2 extends Navigator implements LevelConfig, ActionListener {

    public static Vector upperRowItems;

    public static Vector lowerRowItems;

    /**
     * Created lazily by setActive(true) and set as the listener on every slot item in buildColumn,
     * so item presses reach the instance onAction.
     */
    private static GameState2 instance;
    /**
     * One flag per position in LevelConfig.ITEM_ORDER, eight in all; tryCollect sets a flag,
     * releaseCollected clears it and refunds the price, and saveState persists the array.
     */
    private static boolean[] collected;
    /**
     * Indexed by fixed numbers: 1 is the level index, 2 the balance spent by trySpend, 3 the
     * ticks, 8 and 9 the clock at the last timer save, 10 the boost time, 11 and 12 the countdown
     * left then, 13 the saved-timer flag, and 14 to 16 the upper-row item codes.
     */
    private static int[] counters;

    // Jewel state
    private static int chance;

    // Display state
    private static int scrollOffset;

    /**
     * Set only at the end of initGame; pauseGame, saveSlotTypes and applyModeChange check it so
     * that they do not write into a record that has not been loaded yet.
     */
    private static boolean initialized;
    /**
     * True while the countdown is running; updateClock sets it when ticks drop below the maximum,
     * and addTick and resetRound clear it so the next updateClock starts over.
     */
    private static boolean tickLocked;

    // Timer display
    private static int minutes;
    private static int seconds;
    /**
     * Last value of Navigator.getClockTick seen by updateClock; each change of that value takes
     * one second off the countdown.
     */
    private static long lastClock;
    /**
     * Countdown shown as "m:ss", rebuilt on each locked updateClock call.
     */
    private static String timeText;

    // Timer constants
    static final int TICK_PER_SPEND = 1;
    /**
     * Upper bound for counter 3; addTick clamps to it, and refills restore it.
     */
    static final int MAX_TICKS = 4;
    /**
     * Length of one countdown, in minutes, and the gap of clock time that earns one tick while the
     * timer was saved.
     */
    static final int MINUTES_PER_TICK = 10;

    public static void setActive(boolean active) {
        // Inactive drops the instance and frees screen memory; active reuses any existing
        // instance.
        if (active) {
            if (instance == null) {
                instance = new GameState2();
            }
        } else {
            instance = null;
            Screen.releaseMemory();
        }
    }

    public static void initGame() {
        tickLocked   = false;
        initialized  = false;
        timeText     = "";

        seconds      = 0;
        minutes      = 0;
        lastClock    = 0;

        chance       = 2;

        // The arrays must exist before loadState, which loops over their lengths;
        // setCounterIfReady also returns silently while counters is null.
        initCollected();
        initCounters();
        setBoost(false, 0, 0);

        // New empty grids on each start; buildBoard fills the item grids, and refreshSlots fills
        // the lower-row types and overlays.
        primarySlots   = new MenuItem[3][2];
        secondarySlots = new MenuItem[3][2];
        slotIcons      = new int[3][2];
        slotTypes      = new int[3][2];
        slotDefaults   = new int[3][2];

        // Reset before loading so that loadState can overwrite the stats and points with saved
        // values.
        GameState.reset();

        // Reads the record or writes defaults; after either path, counters 14 to 16 hold the
        // upper-row codes, which default to -1 for empty.
        loadState();
        resetScroll();

        // Lower-row buttons use image 99 and upper-row buttons image 105; the 666 branch of the
        // instance onAction picks its action by these ids.
        slotDefaults[0][1] = 99;
        slotDefaults[1][1] = 99;
        slotDefaults[2][1] = 99;
        slotDefaults[0][0] = 105;
        slotDefaults[1][0] = 105;
        slotDefaults[2][0] = 105;

        // Restores the codes of items the player moved into the upper row, -1 meaning empty.
        slotTypes[0][0] = getCounter(14);
        slotTypes[1][0] = getCounter(15);
        slotTypes[2][0] = getCounter(16);

        GameState.init();
        // After loading, drops a saved timer if ticks are already full.
        checkBoostEnd();

        initialized = true;
    }

    public static void pauseGame() {
        // Clears every collected flag and empties the upper row without refunding counter 2,
        // unlike releaseCollected; saveSlotTypes then writes -1 into counters 14 to 16 and saves
        // the cleared flags along with them. Skipped before initGame has finished, when the arrays
        // may not exist.
        if (initialized) {
            for (int jewel = 0; jewel < collected.length; jewel++) {
                collected[jewel] = false;
            }
            for (int row = 0; row < 3; row++) {
                slotTypes[row][0] = -1;
            }
            saveSlotTypes();
        }
        resetScroll();
    }

    public static void releaseGame() {
        // Afterwards getCounter and the grid users would fail until initGame runs again, while
        // setCounterIfReady just returns.
        resetScroll();

        collected = null;
        counters  = null;
        instance  = null;

        primarySlots   = null;
        secondarySlots = null;
        slotIcons      = null;
        slotTypes      = null;
        slotDefaults   = null;

        initialized = false;

        Screen.releaseMemory();
    }

    public static void buildBoard() {
        // The same layout math is repeated in drawPanel and must stay in step with it; >> binds
        // looser than + and -. For example, a width of 320 and a frame image 112 width of 60 give
        // rowWidth 230, gap 76, totalRowWidth (76 - 60 + 30) >> 1 = 23 and startX 53, so the
        // frames start at x 53, 129 and 205.
        int rowWidth         = Screen.getWidth() - ResourceLoader.getImageWidth(112) - (ResourceLoader.getImageWidth(112) >> 1);
        int gap              = rowWidth / 3;
        int totalRowWidth    = gap - ResourceLoader.getImageWidth(112) + (ResourceLoader.getImageWidth(112) >> 1) >> 1;
        int startX           = ((totalRowWidth) + (ResourceLoader.getImageWidth(112) >> 1));

        MenuItem exit   = MenuScreen.createCenteredEntry(23);
        // List 4 holds the upper row, and list 5 holds the lower row and both arrows.
        MenuScreen.initLists(4);
        MenuScreen.initLists(5);

        int arrowY = Layout.percent(67, Screen.getHeight());
        int padding = Layout.percent(3,  Screen.getWidth());
        // The MenuItem ids 20 and 21 are what refreshSlots looks up to switch the arrow images,
        // and they match the scroll cases in onAction.
        MenuItem prev = new MenuItem(padding, arrowY, 114, -1, -1, 20);
        prev.selectOffset = ResourceLoader.getImageWidth(116) >> 4;

        MenuScreen.addItemTo(prev, 5);

        // Rows sit at 42 and 65 percent of the height, three points higher on small screens.
        int slot1PosY = 42;
        if (Screen.isSmall()) slot1PosY -= 3;
        buildColumn(Layout.percent(slot1PosY, Screen.getHeight()), gap, startX, 0, 4);

        int slot2PosY = 65;
        if (Screen.isSmall()) slot2PosY -= 3;
        int slot2Y = Layout.percent(slot2PosY, Screen.getHeight());
        buildColumn(slot2Y, gap, startX, 1, 5);

        // Right-aligned with the same padding as the left arrow, and placed at the lower row's y
        // rather than at arrowY.
        int nextArrowX = Screen.getWidth() - padding - ResourceLoader.getImageWidth(116);
        MenuItem nextArrow = new MenuItem(nextArrowX, slot2Y, 116, -1, -1, 21);
        MenuScreen.addItemTo(nextArrow, 5);
        nextArrow.selectOffset = ResourceLoader.getImageWidth(116) >> 4;

        int buyHintPosY = Layout.percent(85, Screen.getHeight());
        TextFont buyHintFont = TextFont.get(0);
        // Id 19 is the item relink looks up in list 1 to point its up link.
        MenuItem buyHint = new MenuItem(-2, buyHintPosY,
                79, -1, -1, 19, buyHintFont, 11);

        MenuScreen.addItemTo(buyHint, 1);

        // The first index is the position across and the second the row; each upper item links up
        // to exit and down to the lower item at the same position, and each lower item links down
        // to buyHint.
        for (int row = 0; row < 3; row++) {
            primarySlots[row][0].upItem    = exit;
            primarySlots[row][1].downItem    = buyHint;
            primarySlots[row][0].downItem    = primarySlots[row][1];
            secondarySlots[row][1].upItem  = secondarySlots[row][0];
            secondarySlots[row][0].upItem  = exit;
            secondarySlots[row][0].downItem  = secondarySlots[row][1];
            secondarySlots[row][1].downItem  = buyHint;
        }

        exit.downItem = primarySlots[0][0];

        // refreshSlots needs the lower-row items and the arrows in list 5, so it must run after
        // they are added.
        refreshSlots();
        refreshHint();

        AnimationPlayer.arrange(MenuScreen.getItemList(4));
        AnimationPlayer.arrange(MenuScreen.getItemList(5));
    }

    /** Creates the three slot icons of one column together with their buttons. */
    private static void buildColumn(int y, int gap, int startX, int column, int list) {
        // Makes sure the instance exists before it is set as a listener below.
        setActive(true);

        for (int slot = 0; slot < 3; slot++) {
            int slotX = gap * slot + startX;
            int type  = slotTypes[slot][column];

            // Centres the item image 2 inside frame image 112.
            int iconX = slotX + (ResourceLoader.getImageWidth(112) - ResourceLoader.getImageWidth(2) >> 1);
            int iconY = y + (ResourceLoader.getImageHeight(112) - ResourceLoader.getImageHeight(2) >> 1);

            primarySlots[slot][column] = new MenuItem(iconX, iconY, type, -1, -1);
            primarySlots[slot][column].listener = instance;
            primarySlots[slot][column].setAnchor(column, slot, 555);
            MenuScreen.addItemTo(primarySlots[slot][column], list);

            // Example: for a button 40 wide and 40 high, buttonX is the frame's right edge minus
            // 20 minus 5, and buttonY is y - 20 + 10, so the button overlaps the frame's top-right
            // corner.
            int button  = slotDefaults[slot][column];
            int rightX  = slotX + ResourceLoader.getImageWidth(112);
            int buttonX = rightX - (ResourceLoader.getImageWidth(button) >> 1) - (ResourceLoader.getImageWidth(button) >> 3);
            int buttonY = y - (ResourceLoader.getImageHeight(button) >> 1) + (ResourceLoader.getImageHeight(button) >> 2);

            boolean visible = true;
            // Move buttons are hidden on small screens, and only for image 105.
            if (button == 105) {
                visible = !Screen.isSmall();
            }

            secondarySlots[slot][column] = new MenuItem(buttonX, buttonY, button, -1, -1);
            MenuScreen.addItemTo(secondarySlots[slot][column], list);
            secondarySlots[slot][column].hasImages = visible;
            secondarySlots[slot][column].selectOffset = ResourceLoader.getImageWidth(button) >> 2;
            secondarySlots[slot][column].listener = instance;
            secondarySlots[slot][column].setAnchor(column, slot, 666);
            // The 666 handler reads this parent link to find the item its button belongs to.
            secondarySlots[slot][column].parent = primarySlots[slot][column];
        }
    }

    public static void drawPanel(Graphics g, int panel) {
        // Recomputes the layout of buildBoard so that the drawn frames line up with the items.
        int rowWidth      = Screen.getWidth() - ResourceLoader.getImageWidth(112) - (ResourceLoader.getImageWidth(112) >> 1);
        int gap           = rowWidth / 3;
        int totalRowWidth = gap - ResourceLoader.getImageWidth(112) + (ResourceLoader.getImageWidth(112) >> 1) >> 1;
        int startX        = ((totalRowWidth) + (ResourceLoader.getImageWidth(112) >> 1));

        // Panel 1 draws texts, dividers and frames; panel 2 draws lock overlays above them.
        switch (panel) {

            case 1: {
                String title = ResourceLoader.getText(42);
                TextFont fontSmall = TextFont.get(2);

                int titleWidth = Layout.percent(Screen.isMinimal() ? 98 : 90, Screen.getWidth());

                int labelStartY = Layout.percent(23, Screen.getHeight());

                // The returned y is where the next line of text goes.
                int rowStartY = MenuScreen.drawWrappedBlock(g, fontSmall, titleWidth, labelStartY, title);

                if (!Screen.isMinimal()) {
                    rowStartY += MenuScreen.drawDivider(g, rowStartY);
                }

                String sectionText = ResourceLoader.getText(43);
                // Centres the text: (width - text width) >> 1.
                fontSmall.drawString(g, sectionText, Screen.getWidth() - fontSmall.stringWidth(sectionText) >> 1, rowStartY);
                drawColumn(g, Layout.percent(42, Screen.getHeight()), gap, startX, 0);

                MenuScreen.drawDivider(g, Layout.percent(55, Screen.getHeight()));

                String machineText = ResourceLoader.getText(44);
                int machinePosY = Layout.percent(Screen.isSmall() ? 54 : 56, Screen.getHeight());

                fontSmall.drawString(g, machineText, Screen.getWidth() - fontSmall.stringWidth(machineText) >> 1, machinePosY);

                int slotPosY = 65;
                if (Screen.isSmall()) slotPosY -= 3;

                drawColumn(g, Layout.percent(slotPosY, Screen.getHeight()), gap, startX, 1);

                return;
            }

            case 2: {
                int slot1Y = 42;
                if (Screen.isSmall()) slot1Y -= 3;
                drawOverlays(g, Layout.percent(slot1Y, Screen.getHeight()), gap, startX, 0);

                int slot2Y = 65;
                // 3 fewer percent on small screens, as buildColumn and drawColumn use.
                if (Screen.isSmall()) slot2Y -= 3;
                drawOverlays(g, Layout.percent(slot2Y, Screen.getHeight()), gap, startX, 1);

                return;
            }
        }
    }

    public static void onAction(int action) {
        switch (action) {

            // Action 3 is handled the same as action 16.
            case 3:
                onAction(16);
                return;

            case 16: {
                // The refill price is 5 per missing tick; with counter 3 at 1, three ticks are
                // missing and the price is 15.
                int boughtTicks = MAX_TICKS - getCounter(3);
                int price = 5 * boughtTicks;

                // On success the balance is reduced and the saved record updated, then resetRound
                // fills the ticks; on failure trySpend has already switched to state 12, and the
                // same switch is repeated here.
                if (trySpend(price, true, 14)) {
                    Navigator.onItemActivated(null, 14);
                    resetRound();
                } else {
                    MenuScreen.setPendingCommand(14);
                    ScreenBase.changeState(12);
                }

                return;
            }

            case 19:
                Navigator.goBack();
                return;

            case 20:
            case 21:
                scroll(action);
                return;

            case 23:
                // Ends the boost, then drops the saved timer if ticks are full.
                setBoost(false, 0, 0);
                checkBoostEnd();

                Navigator.onItemActivated(null, 14);
                return;

            case 24:
                ScreenBase.changeState(14);
                return;

            case 32: {
                // Ticks held by a boost do not count; when the rest are full, a message opens
                // instead of state 23.
                int remaining = getCounter(3);

                if (isBoostActive()) remaining -= getBoostTime();

                if (remaining == MAX_TICKS) {
                    MenuScreen2.open(0, -1, ResourceLoader.getText(73),
                            ResourceLoader.getText(72));
                } else {
                    ScreenBase.changeState(23);
                }

                return;
            }
        }
    }

    public static void relink() {
        // Works only in state 14.
        if (ScreenBase.getState() != 14) return;

        boolean linked = false;

        // For each upper item: an outlined item gets its down link pointed at the first lower item
        // with an image, while other items keep the straight-down link. The loop stops after the
        // first relink, so later items keep their links.
        for (int row = 0; row < 3; row++) {
            MenuItem btn = primarySlots[row][0];

            if (btn.outlined) {
                for (int other = 0; other < 3; other++) {
                    MenuItem slot = primarySlots[other][1];
                    if (slot.getImageId(0) != -1) {
                        primarySlots[row][0].downItem = slot;
                        linked = true;
                        break;
                    }
                }
                if (linked) break;
            } else {
                primarySlots[row][0].downItem = primarySlots[row][1];
            }
        }

        boolean linkedRight = false;

        // Same pass for the lower row, using up links toward upper items with an image.
        for (int row = 0; row < 3; row++) {
            MenuItem btn = primarySlots[row][1];

            if (btn.outlined) {
                for (int other = 0; other < 3; other++) {
                    MenuItem slot = primarySlots[other][0];
                    if (slot.getImageId(0) != -1) {
                        primarySlots[row][1].upItem = slot;
                        linkedRight = true;
                        break;
                    }
                }
                if (linkedRight) break;
            } else {
                primarySlots[row][1].upItem = primarySlots[row][0];
            }
        }

        // The buy button's up link goes to the middle lower item if it is active, else to the
        // first active one; when none is active, the loop ends on primarySlots[2][1].
        MenuItem fallback = primarySlots[1][1];
        if (!fallback.active) {
            for (int i = 0; i < 3; i++) {
                fallback = primarySlots[i][1];
                if (fallback.active) break;
            }
        }

        MenuItem buyBtn = AnimationPlayer.findById(MenuScreen.getItemList(1), 19);
        if (buyBtn != null) {
            buyBtn.upItem = fallback;
        }
    }


    // Time

    public static boolean trySpendOne(boolean commit) {
        // Ticks held by a boost are reserved; for example counter 3 at 1 with no boost passes (1 -
        // 1 - 0 = 0), but with boost time 1 it fails and switches to state 11.
        int current = getCounter(3);

        int reserved = 0;
        if (isBoostActive()) reserved = getBoostTime();

        if (current - TICK_PER_SPEND - reserved < 0) {
            MenuScreen.setPendingCommand(14);
            ScreenBase.changeState(11);

            return false;
        }

        // Fires even when commit is false, so a check alone also triggers it.
        GameClock.trigger(4, false);

        if (commit) {
            // Only one tick is taken off; the reserved boost ticks stay in the counter.
            setCounterIfReady(3, current - TICK_PER_SPEND, true);
        }

        return true;
    }

    public static boolean trySpend(int amount, boolean commit, int resultSlot) {
        int current = getCounter(2);

        int boost = 0;
        // The boost value is reserved out of the balance; a balance of 20 with price 15 and boost
        // value 10 fails (20 - 15 - 10 = -5) even though 20 covers 15.
        if (isBoostActive()) boost = getBoostValue();

        if (current - amount - boost < 0) {
            // On failure, resultSlot becomes the pending command and state 12 is shown; the caller
            // only gets false.
            MenuScreen.setPendingCommand(resultSlot);
            ScreenBase.changeState(12);

            return false;
        }

        if (commit) {
            // Writes the new balance and saves the whole record.
            setCounterIfReady(2, current - amount, true);
        }

        return true;
    }

    public static void setBoost(boolean active, int points, int duration) {
        boostActive  = active;

        int time = 0;

        // When inactive, both the value and the time are zeroed, so readers need not check the
        // flag first.
        if (active) {
            boostValue = points;
            time = duration;
        } else {
            boostValue = 0;
        }

        boostTime = time;
    }

    public static boolean isBoostActive() {
        return boostActive;
    }

    public static int getBoostValue() {
        return boostValue;
    }

    public static int getBoostTime() {
        return boostTime;
    }

    private static void checkBoostEnd() {
        // Only acts while counter 10 holds a non-zero boost time saved by saveTimer.
        if (getCounter(10) == 0) return;

        int ticks = getCounter(3);

        // Once ticks are full, the saved timer is cleared and the countdown unlocked.
        if (ticks == MAX_TICKS) {
            saveTimer(false);
            tickLocked = false;
        }
    }

    public static void updateClock() {
        // Time moves only while in game.
        if (!Navigator.isInGame()) return;

        int ticks = getCounter(3);
        // Boost ticks are left out, so a boost does not count toward the maximum.
        if (isBoostActive()) ticks -= getBoostTime();

        // Normal state
        if (!tickLocked) {
            // Starts or resumes the countdown once a tick is missing.
            if (ticks < MAX_TICKS) {
                tickLocked = true;

                // Resume the saved timer, catching up on the clock time passed since
                if (getCounter(13) != 0) {
                    // Counters 8 and 9 hold the clock at the save, and counters 11 and 12 the
                    // countdown left at that time.
                    int savedMinutes = getCounter(8);
                    int savedSecs = getCounter(9);

                    int currentMinutes = Navigator.getClockMinutes();
                    // The minute clock runs on without wrapping; the seconds clock wraps each
                    // minute, and a wrap since the save borrows one minute of the gap.
                    int diffMinutes = currentMinutes - savedMinutes;

                    int currentSecs = Navigator.getClockSeconds();
                    int diffSecs = currentSecs - savedSecs;
                    // Example: saved at 10:50 and read at 13:20 gives diffMinutes 3 and diffSecs
                    // -30, which become 2 and 30.
                    if (diffSecs < 0) {
                        diffSecs += 60;
                        diffMinutes--;
                    }

                    int minutesLeft = diffMinutes;

                    // One tick per full ten minutes passed, with a strict comparison: a gap of 25
                    // minutes grants two ticks, and a gap of exactly 10 grants none here. The
                    // ticks are not saved until a later save.
                    while (minutesLeft > MINUTES_PER_TICK) {
                        minutesLeft -= MINUTES_PER_TICK;
                        addTick(false);
                    }

                    // Subtracts the whole gap, not the remainder left by the loop. Example: 7:30
                    // left at the save and a gap of 2:45 give 5 and -15, which become 4:45.
                    minutes = getCounter(11) - diffMinutes;
                    seconds = getCounter(12) - diffSecs;

                    // Fewer saved seconds than passed borrow one minute of the saved time.
                    if (seconds < 0) {
                        seconds += 60;
                        minutes--;
                    }
                    if (seconds > 59) seconds = 59;

                    // A run-out countdown grants a tick; addTick(true) also clears the saved timer
                    // and unlocks, so the next call starts a fresh 10:00.
                    if (minutes < 0) {
                        addTick(true);
                    }

                    if (minutes > MINUTES_PER_TICK) minutes = MINUTES_PER_TICK;
                    if (seconds > 59) seconds = 59;

                } else {
                    // No saved timer: a full countdown starts, and it is saved with the current
                    // clock so that it can be resumed later.
                    minutes = MINUTES_PER_TICK;
                    seconds = 0;

                    saveTimer(true);
                }
            }

        } else {

            // Once ticks are full, the lock is released, though this call still counts down.
            if (ticks == MAX_TICKS) {
                tickLocked = false;
            }

            int now = Navigator.getClockTick();

            // Each change of the tick value counts as one second, however far the value moved.
            if (now != lastClock) {
                lastClock = now;

                // At 0 seconds it wraps to 59 and takes a minute; at 0:59 going below zero minutes
                // grants a tick instead.
                if (seconds == 0) {
                    seconds = 59;
                    if (minutes > 0) {
                        minutes--;
                    } else {
                        addTick(true);
                    }
                } else {
                    seconds--;
                }
            }

            // Example: 4 minutes and 5 seconds give "4:05".
            timeText = minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
        }
    }

    public static int getTimerDuration() {
        // Base of 60; collected position 1 raises it to 65 and position 6 to 70, and position 6
        // wins when both are collected.
        int duration = 60;

        if (isCollected(1)) {
            duration = 65;
        }

        if (isCollected(6)) {
            duration = 70;
        }

        return duration;
    }

    public static int getMinutes() {
        return minutes;
    }

    public static String getTimeText() {
        return timeText;
    }

    public static final void setCounterIfReady(int i, int v, boolean save) {
        // Silent while counters is unallocated; an out-of-range index is ignored, but the save
        // still runs.
        if (counters == null) return;

        if (i < counters.length && i >= 0) {
            counters[i] = v;
        }

        if (save) {
            // Rewrites the whole record, not just this counter.
            saveState();
        }
    }

    public static void applyModeChange() {
        if (!initialized) return;
        // Re-saves the running countdown with a new clock stamp when a timer was saved, and clears
        // the saved timer otherwise.
        saveTimer(getCounter(13) == 1);
    }

    /**
     * Tags set in buildColumn give the column, slot and command of the pressed item;
     * releases are ignored.
     */
    public final void onAction(MenuItem source, int slot, int column, int command, boolean pressed) {
        // Only presses act.
        if (!pressed) return;

        // 555: slot icon, 666: button attached to a slot icon
        switch (command) {

            case 555: {
                int item = source.getImageId(0);
                // Image 0 or -1 marks an empty slot.
                if (item == 0 || item == -1) return;

                // A slot with an overlay opens the item's details instead of moving or buying it.
                if (slotIcons[slot][column] != 0 && slotIcons[slot][column] != -1) {
                    handleSlot(item, source);
                    return;
                }

                switch (column) {
                    case 0:
                        moveSlot(item, slot);
                        return;

                    // Buying needs a known item and a free upper slot; tryCollect then spends the
                    // price, and on success the item moves to the free upper slot, which is
                    // persisted, and its lower slot is emptied.
                    case 1: {
                        int targetSlot = slotForCode(item);
                        int free       = freeSlot();

                        if (targetSlot != -1 && free != -1) {
                            if (tryCollect(targetSlot)) {
                                slotTypes[free][0] = item;
                                primarySlots[free][0]
                                        .setImages(slotTypes[free][0],
                                                -1, -1);

                                saveSlotTypes();

                                slotTypes[slot][1] = -1;
                                primarySlots[slot][1]
                                        .setImages(slotTypes[slot][1],
                                                -1, -1);

                                refreshHint();
                            }
                        }
                        break;
                    }
                }
                return;
            }

            case 666: {
                MenuItem target = source.parent;
                if (target == null) return;

                switch (source.getImageId(0)) {
                    // Details for the parent's item, or, when the parent is empty, for the upper
                    // item at the same position.
                    case 99: {
                        int itemCode = target.getImageId(0);
                        if (itemCode == -1) {
                            itemCode = primarySlots[slot][0].getImageId(0);
                        }
                        handleSlot(itemCode, source);
                        return;
                    }

                    // Moves the upper item at this position back and refunds it.
                    case 105: {
                        int item = primarySlots[slot][0].getImageId(0);
                        moveSlot(item, slot);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Maps an item index 0 to 7 to its image code; slotForCode maps the codes back.
     */
    private static int codeForIndex (int i) {

        switch (i) {
            case 0:  return 2;
            case 1:  return 107;
            case 2:  return 5;
            case 3:  return 22;
            case 4:  return 23;
            case 5:  return 8;
            case 6:  return 106;
            case 7:  return 12;
            default: return -1;
        }
    }

    /**
     * Gives the position of an item index in ITEM_ORDER, or -1 when it is absent.
     */
    private static int indexOfCode (int code) {
        for (int i = 0; i < LevelConfig.ITEM_ORDER.length; i++) {
            if (code == LevelConfig.ITEM_ORDER[i]) return i;
        }
        return -1;
    }

    /**
     * Gives the first upper slot holding 0 or -1, or -1 when all three are taken.
     */
    private static int freeSlot () {
        for (int i = 0; i < 3; i++) {
            int slot = slotTypes[i][0];
            if (slot == 0 || slot == -1) return i;
        }
        return -1;
    }

    /**
     * Inverts codeForIndex, and also maps the codes 9 to 13 to 7 and 18 to 22 to 3.
     */
    private static int slotForCode(int code) {
        switch (code) {
            case 2:   return 0;
            case 5:   return 2;
            case 8:   return 5;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return 7;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                return 3;
            case 23:  return 4;
            case 106: return 6;
            case 107: return 1;
            default: return -1;
        }
    }

    private static boolean tryCollect(int slot) {
        if (slot == -1) return false;

        int i  = indexOfCode(slot);
        // Returns false for an item already collected, before any trigger or spend.
        if (collected[i]) return false;

        // Fires before the price check, so failed buys trigger it too.
        GameClock.trigger(6, false);

        // A failed spend has already switched to state 12 with pending command 24.
        if (!trySpend(LevelConfig.ITEM_PRICES[i], true, 24)) {
            return false;
        }

        collected[i] = true;

        return true;
    }

    private static void resetRound() {
        setBoost(false, 0, 0);

        tickLocked = false;
        // Refills counter 3 to MAX_TICKS without saving; saveTimer(false) below writes the
        // record.
        setCounterIfReady(3, MAX_TICKS, false);

        saveTimer(false);
    }

    private static void saveSlotTypes() {
        if (!initialized) return;

        setCounterIfReady(14, slotTypes[0][0], false);
        setCounterIfReady(15, slotTypes[1][0], false);
        setCounterIfReady(16, slotTypes[2][0], true);
    }

    private static void addTick(boolean expired) {
        tickLocked = false;

        // Example: counter 3 at 5 with boost time 2 compares 3 < 4, becomes 4, adds 2 back to
        // reach 6, then is clamped to 4 and the boost ends.
        int ticks = getCounter(3);

        if (isBoostActive()) ticks -= getBoostTime();
        if (ticks < MAX_TICKS) {
            ticks += TICK_PER_SPEND;

            if (isBoostActive()) ticks += getBoostTime();
        }

        if (ticks > MAX_TICKS) {
            ticks = MAX_TICKS;
            setBoost(false, 0, 0);
        }

        setCounterIfReady(3, ticks, false);

        // Only expired ticks save, through saveTimer; ticks granted during the catch-up loop wait
        // for a later save.
        if (expired) saveTimer(false);
    }

    private static void refreshHint() {
        AnimationPlayer.update(MenuScreen.getItemList(1), 24);
    }

    private static void releaseCollected(int slot) {
        if (slot == -1) return;

        int i  = indexOfCode(slot);
        // Only a collected item is refunded, so a second release adds nothing.
        if (!collected[i]) return;

        collected[i] = false;

        // Refunds the full price to counter 2 and saves.
        setCounterIfReady(2, getCounter(2) + LevelConfig.ITEM_PRICES[i], true);
    }

    public static boolean isCollected(int i) {
        // Any index outside 0 to 7 gives false.
        switch (i) {
            case 0: return collected[0];
            case 1: return collected[1];
            case 2: return collected[2];
            case 3: return collected[3];
            case 4: return collected[4];
            case 5: return collected[5];
            case 6: return collected[6];
            case 7: return collected[7];
        }
        return false;
    }

    public static boolean hasChance(int i) {
        // Positions 0, 3, 4, 5 and 7 always succeed once collected and otherwise roll; other
        // positions never do.
        switch (i) {
            case 0: return isCollected(0) ? true : rollChance();
            case 3: return isCollected(3) ? true : rollChance();
            case 4: return isCollected(4) ? true : rollChance();
            case 5: return isCollected(5) ? true : rollChance();
            case 7: return isCollected(7) ? true : rollChance();
        }

        return false;
    }

    private static void handleSlot(int slot, MenuItem source) {
        // Ignored while a dialog is already open.
        if (MenuScreen2.isOpen()) return;

        int btnTitle = -1, btnDesc = -1;
        // Picks the title and description text ids per item code; unknown codes return without
        // opening anything.
        switch (slot) {

            case 2:    btnTitle = 23;
                btnDesc  = 22;  break;
            case 5:    btnTitle = 67;
                btnDesc  = 66;  break;
            case 8:    btnTitle = 58;
                btnDesc  = 57;  break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:   btnTitle = 56;
                btnDesc  = 55;  break;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:   btnTitle = 65;
                btnDesc  = 64;  break;
            case 23:   btnTitle = 69;
                btnDesc  = 68;  break;
            case 106:  btnTitle = 63;
                btnDesc  = 62;  break;
            case 107:  btnTitle = 61;
                btnDesc  = 60;  break;
            default: return;
        }

        if (slot == -1 || btnTitle == -1 || btnDesc == -1) return;

        MenuScreen2.openWithReturn(0, slot, ResourceLoader.getText(btnTitle),
                ResourceLoader.getText(btnDesc), source);
    }

    private static boolean rollChance() {
        // With chance 2, only the results 0 and 1 succeed.
        int random = Layout.random(0, 1000);
        if (random < chance) return true;

        return false;
    }

    private static void saveTimer(boolean enable) {
        // Enabled, it stores the countdown left, the clock stamp, the boost time and the flag 1;
        // disabled, it zeros them all. Only the last write saves.
        setCounterIfReady(11, enable ? minutes                          : 0, false);
        setCounterIfReady(12, enable ? seconds                          : 0, false);
        setCounterIfReady(8,  enable ? Navigator.getClockMinutes()      : 0, false);
        setCounterIfReady(9,  enable ? Navigator.getClockSeconds()      : 0, false);
        setCounterIfReady(10, enable ? getBoostTime()                   : 0, false);
        setCounterIfReady(13, enable ? 1 : 0, true);
    }

    /**
     * Adds {@code v} to counter {@code i} and, when {@code save} is set,
     * persists the record.
     */
    public static final void addToCounter(int i, int v, boolean save) {
        if (i < counters.length && i >= 0) {
            counters[i] = v + getCounter(i);
        }

        if (save) {
            saveState();
        }
    }

    /** Returns the current value of counter {@code i}. */
    public static final int getCounter(int i) {
        return counters[i];
    }

    public static int currentLevel() {
        // An out-of-range level index is clamped and the correction saved before the threshold is
        // read.
        int levelIndex = getCounter(1);

        if (levelIndex < 0) {
            levelIndex = 0;
            setCounterIfReady(1, 0, true);
        }

        if (levelIndex > LevelTable.thresholds.length - 1) {
            levelIndex = LevelTable.thresholds.length - 1;
            setCounterIfReady(1, levelIndex, true);
        }

        return LevelTable.thresholds[levelIndex];
    }

    public static boolean advanceLevel() {
        // Moves up one level while the threshold is below the total score; returns false at the
        // last level.
        if (currentLevel() < GameState.getTotalScore()) {
            int levelIndex = getCounter(1) + 1;

            if (levelIndex < 0) levelIndex = 0;
            if (levelIndex > LevelTable.thresholds.length - 1) return false;

            setCounterIfReady(1, levelIndex, true);

            return true;
        }

        return false;
    }

    public static int getLevelIndex() {
        return getCounter(1);
    }

    private static void resetCounters() {
        setCounterIfReady(1, 0, false);
        // The balance starts at 75 and the ticks full; -1 leaves the three upper slots empty.
        // Nothing is saved here, because loadState saves right after.
        setCounterIfReady(2, 75, false);
        setCounterIfReady(3, MAX_TICKS, false);
        setCounterIfReady(4, 0, false);
        setCounterIfReady(5, 1, false);

        setCounterIfReady(11, 0, false);
        setCounterIfReady(12, 0, false);

        setCounterIfReady(8,  0, false);
        setCounterIfReady(9,  0, false);
        setCounterIfReady(10, 0, false);

        setCounterIfReady(14, -1, false);
        setCounterIfReady(15, -1, false);
        setCounterIfReady(16, -1, false);
    }

    private static boolean loadState() {
        boolean loaded = false;

        try {
            // The record holds Navigator records, 17 counters, eight flags, GameState stats and
            // points, in that order, matching saveState; a change to one method needs the same
            // change in the other.
            DataInputStream in = Layout.openStore("jewels");

            if (in != null) {
                int slotsCount = Navigator.getRecords().length;

                for (int slot = 0; slot < slotsCount; slot++) {
                    Navigator.setRecord(slot, in.readInt());
                }

                for (int counter = 0; counter < counters.length; counter++) {
                    setCounterIfReady(counter, in.readInt(), false);
                }

                for (int jewel = 0; jewel < collected.length; jewel++) {
                    collected[jewel] = in.readBoolean();
                }

                for (int stat = 0; stat < GameState.stats.length; stat++) {
                    GameState.stats[stat] = in.readInt();
                }

                GameState.setPoints(in.readInt());

                loaded = true;
                in.close();
                Layout.closeStore();
            }
        } catch (Exception ignored) {
            Layout.closeStore();
        }

        // The arrays are reallocated, so values read before a failure are dropped, and a fresh
        // record is written.
        if (!loaded) {
            Navigator.resetRecords();
            initCounters();
            initCollected();
            resetCounters();
            GameState.reset();

            saveState();
        }

        return loaded;
    }

    public static void saveState() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            int slotsCount = Navigator.getRecords().length;

            for (int slot = 0; slot < slotsCount; slot++) {
                out.writeInt(Navigator.getRecord(slot));
            }

            for (int counter = 0; counter < counters.length; counter++) {
                out.writeInt(getCounter(counter));
            }

            for (int jewel = 0; jewel < collected.length; jewel++) {
                out.writeBoolean(collected[jewel]);
            }

            for (int stat = 0; stat < GameState.stats.length; stat++) {
                out.writeInt(GameState.stats[stat]);
            }

            out.writeInt(GameState.getPoints());
            Layout.writeStore("jewels", bytes);

        } catch (Exception e) {
            // A failed write is only printed, so state in memory can run ahead of the store.
            e.printStackTrace();
        }
    }

    public static final void resetScroll() {
        scrollOffset = 0;
    }

    private static void initCollected() {
        collected = new boolean[8];
    }

    private static void initCounters() {
        counters = new int[17];
    }

    private static void drawColumn(Graphics g, int y, int gap, int startX, int column) {
        for (int slot = 0; slot < 3; slot++) {
            int slotX = startX + gap * slot;

            // Frame image 112 per slot; the lower row also gets its number and price or lock text.
            Screen.drawSprite(g, 112, slotX, y, 0);

            int slotType = codeForIndex(slot + scrollOffset);

            if (column == 1) {
                drawIcon(g, slotType, slotX, y);

                int overlay = slotIcons[slot][column];

                if (overlay == 0 || overlay == -1) {
                    drawCard(g, slotType, slotX, y + ResourceLoader.getImageHeight(112));
                } else {
                    TextFont font = TextFont.get(2);
                    // A locked slot shows text 94 and the required level instead of the price
                    // card.
                    String label = ResourceLoader.getText(94) + " " + LevelConfig.ITEM_LEVELS[slot + scrollOffset];

                    // Centres the text vertically within the height of image 77.
                    int textY = ResourceLoader.getImageHeight(77) - font.getHeight() >> 1;

                    font.drawString(g, label, slotX, y + ResourceLoader.getImageHeight(112) + textY);
                }
            }

            int nextX = slotX + ResourceLoader.getImageWidth(112);
            // Centres divider 113 in the space between frames. Example: slotX 53, frame 60, gap
            // 76, startX 53 and divider 6 give nextX 113 and divX 113 + (10 >> 1) = 118, centring
            // it between 113 and 129.
            int divX  = nextX + (gap * (slot + 1) + startX - nextX - ResourceLoader.getImageWidth(113) >> 1);

            if (slot < 2) {
                Screen.drawSprite(g, 113, divX, y, 0);
            }
        }
    }

    private static void drawIcon(Graphics g, int code, int x, int y) {
        // The number label is skipped on small and minimal screens.
        if (Screen.isSmall()) return;
        if (Screen.isMinimal()) return;

        TextFont font = TextFont.get(2);

        String symbol = "";

        switch (code) {
            case 2:   symbol = "1"; break;
            case 5:   symbol = "3"; break;
            case 8:   symbol = "6"; break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                symbol = "8";
                break;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                symbol = "4";
                break;
            case 23:  symbol = "5"; break;
            case 106: symbol = "7"; break;
            case 107: symbol = "2"; break;
        }

        int w = font.stringWidth(symbol);
        // Drawn centred above the frame, one font height up.
        font.drawString(g, symbol, x + (ResourceLoader.getImageWidth(112) - w >> 1), y - font.getHeight());
    }

    /**
     * Paints image 77 followed by the price text under the frame, then releases the parts.
     */
    private static void drawCard(Graphics g, int code, int slotX, int textY) {
        TextRow line = new TextRow();
        RowElement[] parts = new RowElement[2];

        switch (code) {
            case 2:
                parts[0] = new IconElement(77);
                parts[1] = new TextElement("x15");
                break;
            case 5:
                parts[0] = new IconElement(77);
                parts[1] = new TextElement("x20");
                break;
            case 8:
                parts[0] = new IconElement(77);
                parts[1] = new TextElement("x20");
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                parts[0] = new IconElement(77);
                parts[1] = new TextElement("x30");
                break;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                parts[0] = new IconElement(77);
                parts[1] = new TextElement("x20");
                break;
            case 23:
                parts[0] = new IconElement(77);
                parts[1] = new TextElement("x20");
                break;
            case 106:
                parts[0] = new IconElement(77);
                parts[1] = new TextElement("x35");
                break;
            case 107:
                parts[0] = new IconElement(77);
                parts[1] = new TextElement("x25");
                break;
            default:
                break;
        }

        TextRow.addAll(line, parts);
        line.paint(g, slotX, textY);
        TextRow.release(parts);
    }

    private static void drawOverlays(Graphics g, int y, int gap, int startX, int column) {
        for (int slot = 0; slot < 3; slot++) {
            int value = slotIcons[slot][column];

            // 0 or -1 means no overlay, which includes unlocked lower slots after refreshSlots.
            if (value == 0 || value == -1) continue;

            int slotX = startX + gap * slot;

            // The overlay is centred in its frame.
            Screen.drawSprite(g, value, slotX + (
                    ResourceLoader.getImageWidth(112) - ResourceLoader.getImageWidth(value) >> 1),
                    y + (ResourceLoader.getImageHeight(112) - ResourceLoader.getImageHeight(value) >> 1), 0);
        }
    }

    private static final void scroll(int i) {

        switch (i) {

            case 20:
                // 20 scrolls left and 21 right, and each stops at its end; refreshSlots then
                // redraws the items and the arrow states.
                if (scrollOffset > 0) scrollOffset--;
                break;

            case 21:
                if (scrollOffset < LevelConfig.ITEM_ORDER.length - 3) scrollOffset++;
                break;
        }

        refreshSlots();
    }

    private static final void refreshSlots() {
        int playerScore = GameState.getPoints();

        for (int slot = 0; slot < 3; slot++) {
            int i = scrollOffset + slot;

            // Collected items leave their lower slot empty.
            int type = collected[i] ? -1 : codeForIndex(LevelConfig.ITEM_ORDER[i]);

            slotTypes[slot][1] = type;
            primarySlots[slot][1].setImages(type, -1, -1);

            // Points below the item's level lock the slot with overlay 104 and make it inactive.
            if (playerScore < LevelConfig.ITEM_LEVELS[i]) {
                slotIcons[slot][1] = 104;
                primarySlots[slot][1].setActive(false);
            } else {
                slotIcons[slot][1] = -1;
                primarySlots[slot][1].setActive(true);
            }
        }

        MenuItem prev = AnimationPlayer.findById(MenuScreen.getItemList(5), 20);
        if (prev != null) {
            // At the ends the arrows switch to the images 115 and 117 and become inactive.
            if (scrollOffset == 0) {
                prev.setActive(false);
                prev.setImages(115, -1, -1);
            } else {
                prev.setActive(true);
                prev.setImages(114, -1, -1);
            }
        }

        MenuItem next = AnimationPlayer.findById(MenuScreen.getItemList(5), 21);
        if (next != null) {
            if (scrollOffset == LevelConfig.ITEM_ORDER.length - 3) {
                next.setActive(false);
                next.setImages(117, -1, -1);
            } else {
                next.setActive(true);
                next.setImages(116, -1, -1);
            }
        }
    }

    private static void moveSlot(int itemCode, int row) {
        if (itemCode == 0 || itemCode == -1) return;

        // Empties the upper slot before the item is put back in the lower row.
        slotTypes[row][0] = -1;

        primarySlots[row][0].setImages(slotTypes[row][0], -1, -1);

        int targetSlot = slotForCode(itemCode);
        int jewelIdx   = indexOfCode(targetSlot);
        // Turns the ITEM_ORDER position into a visible slot; position 5 with offset 3 gives slot
        // 2, while offset 2 gives 3, which stays hidden until the player scrolls.
        jewelIdx      -= scrollOffset;

        if (jewelIdx != -1 && jewelIdx < 3) {
            if (jewelIdx >= 0) {
                slotTypes[jewelIdx][1] = itemCode;
                primarySlots[jewelIdx][1]
                        .setImages(slotTypes[jewelIdx][1], -1, -1);
            }
        }

        int slot = slotForCode(itemCode);
        if (slot != -1) {
            // Refunds the price and clears the collected flag.
            releaseCollected(slot);
        }

        saveSlotTypes();
        refreshHint();
    }

    // Slot grid (3 columns × 2 rows)
    private static int[][] slotIcons;
    /**
     * Item code per slot; the upper row is persisted in counters 14 to 16.
     */
    private static int[][] slotTypes;
    /**
     * Button image per slot: 105 for the upper row and 99 for the lower row.
     */
    private static int[][] slotDefaults;

    // Layout references
    private static MenuItem[][] primarySlots;
    private static MenuItem[][] secondarySlots;

    /**
     * The boost value is reserved out of counter 2 by trySpend, and the boost time out of counter
     * 3 by trySpendOne and updateClock; of the three fields, only the time is saved, in counter
     * 10.
     */
    private static int boostValue;
    private static int boostTime;
    private static boolean boostActive;
}
