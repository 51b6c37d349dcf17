/*
 * Builds, paints and routes input for the game's menu-style screens, using static state shared by
 * all calls. buildScreen recreates the primary list and adds two corner items to both the primary
 * and secondary lists. It then appends items for the current state, and their positions become the
 * indices passed to AnimationPlayer.setFocus; dispatchTouch and refreshItems later drive those
 * same lists. The paint methods read values from GameState, GameState2 and ResourceLoader and
 * place them with Layout percentages. Help pages are drawn once by selectScreen into off-screen
 * images, shown through a clipped viewport by paintScrollableContent and moved by updateScroll.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member except onAction is static, so all screens built here share one set of lists and
 * scroll state; an instance is created only to act as the shared ActionListener for option items
 * in buildScreen.
 */
public class MenuScreen
  extends ScreenBase
  implements ActionListener
{
  /**
   * List id 1. buildScreen recreates it on every build, and the two corner items are appended
   * first, so the indices of later items decide what setFocus selects.
   */
  private static Vector itemsPrimary;
  /**
   * List id 2. It holds the corner items, and in states 9 and 13 it is replaced by the three
   * footer items.
   */
  private static Vector itemsSecondary;
  /**
   * List id 3. dispatchTouch and refreshItems drive it while MenuScreen2 is open for input; this
   * class only creates and clears it.
   */
  private static Vector itemsTertiary;
  /**
   * List id 6; here it is only created, filled and cleared.
   */
  private static Vector itemsQuaternary;
  /**
   * List id 8. initLists(-1) leaves it untouched; only id 7 nulls it.
   */
  private static Vector itemsOverlay;
  /**
   * Horizontal spacing used by centerX and the footer row. It is set at the start of each
   * buildScreen, so centerX called before the first build uses 0.
   */
  private static int itemGap;
  /**
   * Created by buildScreen in state 22 when null and then reused; releaseSharedInstance drops it.
   */
  private static MenuScreen sharedInstance;
  /**
   * -1 means nothing is pending; takePendingCommand hands the value out once and then resets it.
   */
  private static int pendingCommand = -1;
  /**
   * Wrapped lines cached for titleText; drawTitle rebuilds them only when the text reference
   * changes.
   */
  private static Vector titleLines;
  private static String titleText;
  /**
   * Displayed level progress that advanceScroll steps toward scrollTarget; drawLevelBar fills its
   * bar against this value rather than the real one.
   */
  private static int shownScore;
  private static int scrollTarget;
  /**
   * Counts the calls to advanceScroll between single-unit steps; it runs from 0 to 2.
   */
  private static int scrollDelay;
  private static boolean scrolling;
  /**
   * Page buffers indexed 0 to 3, filled by selectScreen. The array is null before the first
   * createBuffer and again after resetState.
   */
  private static Image[] pageImages;
  /**
   * Vertical shift of the page image inside its viewport. It is kept between bottom - page height
   * - pageTop and 0, so it is never positive.
   */
  private static int scrollOffset;
  /**
   * Top of the viewport. It is recomputed on each paintScrollableContent and read by updateScroll
   * for its limits, so scrolling before the first paint uses 0.
   */
  private static int pageTop;
  /**
   * Pointer y at the last press, release or drag step; each drag step moves the page by the
   * difference from this value.
   */
  private static int lastPointerY;
  /**
   * Created once by selectScreen; its value, shifted down, supplies the bounce offset of the
   * arrows.
   */
  private static ScrollBar scrollBar;
  /**
   * Set when both arrows show and the bounce value reaches 0, which freezes both arrows; cleared
   * once at most one direction can scroll and the value is 0 again.
   */
  private static boolean arrowsPaused;
  private static boolean bounceDown;
  private static boolean bounceUp;
  /**
   * Index into pageImages for the page shown, or -1 for none; paintScrollableContent and
   * updateScroll skip all page work at -1.
   */
  private static int currentPage;
  
  /**
   * Frees every list that initLists(-1) handles, nulls the tertiary list again through -2, then
   * drops the shared listener; each of these steps asks Screen to release memory.
   */
  public static final void clearAll()
  {
    initLists(-1);
    initLists(-2);
    releaseSharedInstance();
  }
  
  public static void releaseSharedInstance()
  {
    // With the reference dropped, the next build in state 22 creates a fresh listener.
    sharedInstance = null;
    Screen.releaseMemory();
  }
  
  /**
   * Maps list ids to vectors; ids 4 and 5 live in GameState2. Id 0, id 7 and any unknown id give
   * null, which callers pass on to AnimationPlayer.
   */
  public static final Vector getItemList(int listId)
  {
    switch (listId)
    {
    case 1: 
      return itemsPrimary;
    case 2: 
      return itemsSecondary;
    case 3: 
      return itemsTertiary;
    case 4: 
      return GameState2.upperRowItems;
    case 5: 
      return GameState2.lowerRowItems;
    case 6: 
      return itemsQuaternary;
    case 8: 
      return itemsOverlay;
    }
    return null;
  }
  
  /**
   * Ids 0, 4 and 5 add the same item to two lists, so one item can be driven through both. The
   * target lists must already exist, or Vector.addElement is called on null and throws
   * NullPointerException; unknown ids add nothing.
   */
  public static final void addItemTo(MenuItem item, int listId)
  {
    switch (listId)
    {
    case 0: 
      itemsPrimary.addElement(item);
      itemsSecondary.addElement(item);
      break;
    case 1: 
      itemsPrimary.addElement(item);
      break;
    case 2: 
      itemsSecondary.addElement(item);
      break;
    case 3: 
      itemsTertiary.addElement(item);
      break;
    case 4: 
      itemsPrimary.addElement(item);
      GameState2.upperRowItems.addElement(item);
      break;
    case 5: 
      itemsPrimary.addElement(item);
      GameState2.lowerRowItems.addElement(item);
      break;
    case 6: 
      itemsQuaternary.addElement(item);
      break;
    case 8: 
      itemsOverlay.addElement(item);
    }
  }
  
  /**
   * Positive ids, and 0 for primary plus secondary, replace the list with an empty Vector. -1
   * empties and nulls every list except the overlay, -2 nulls only the tertiary list and 7 only
   * the overlay. Only the freeing cases reach Screen.releaseMemory; the creating cases and unknown
   * ids return first.
   */
  public static void initLists(int listId)
  {
    switch (listId)
    {
    case -1: 
      // Elements are removed before the reference is dropped, so any other holder of the same
      // Vector also sees it empty.
      if (itemsPrimary != null)
      {
        itemsPrimary.removeAllElements();
        itemsPrimary = null;
      }
      if (itemsSecondary != null)
      {
        itemsSecondary.removeAllElements();
        itemsSecondary = null;
      }
      if (itemsQuaternary != null)
      {
        itemsQuaternary.removeAllElements();
        itemsQuaternary = null;
      }
      if (GameState2.upperRowItems != null)
      {
        GameState2.upperRowItems.removeAllElements();
        GameState2.upperRowItems = null;
      }
      if (GameState2.lowerRowItems != null)
      {
        GameState2.lowerRowItems.removeAllElements();
        GameState2.lowerRowItems = null;
      }
      if (itemsTertiary != null)
      {
        itemsTertiary.removeAllElements();
        itemsTertiary = null;
      }
      Screen.releaseMemory();
      return;
    case -2: 
      // Breaks out to the releaseMemory call after the switch, unlike the creating cases, which
      // return.
      itemsTertiary = null;
      break;
    case 1: 
      itemsPrimary = new Vector();
      return;
    case 2: 
      itemsSecondary = new Vector();
      return;
    case 3: 
      itemsTertiary = new Vector();
      return;
    case 4: 
      GameState2.upperRowItems = new Vector();
      return;
    case 5: 
      GameState2.lowerRowItems = new Vector();
      return;
    case 6: 
      itemsQuaternary = new Vector();
      return;
    case 8: 
      itemsOverlay = new Vector();
      return;
    case 7: 
      itemsOverlay = null;
      break;
    case 0: 
      itemsPrimary = new Vector();
      itemsSecondary = new Vector();
      return;
    default: 
      return;
    }
    Screen.releaseMemory();
  }
  
  /**
   * Each handled code either switches the ScreenBase state or opens a Screen entry or a
   * MenuScreen2 dialog; any other code does nothing.
   */
  public static void handleCommand(int command)
  {
    switch (command)
    {
    case 6: 
      ScreenBase.changeState(20);
      break;
    case 14: 
      // Page buffers and page images are dropped before the switch to state 9.
      resetState();
      ScreenBase.changeState(9);
      break;
    case 25: 
      Screen.openEntry(Screen.getEntry(3));
      break;
    case 26: 
      Screen.openEntry(Screen.getEntry(4));
      break;
    case 31: 
      MenuScreen2.open(0, -1, ResourceLoader.getText(103), ResourceLoader.getText(35));
      break;
    case 27: 
      ScreenBase.changeState(17);
      break;
    case 28: 
      ScreenBase.changeState(18);
      break;
    case 29: 
      ScreenBase.changeState(19);
      break;
    case 4: 
      // Stored for the next buildScreen that calls takePendingCommand, which then builds an item
      // carrying command 14.
      setPendingCommand(14);
      ScreenBase.changeState(16);
    }
  }
  
  /**
   * While MenuScreen2 is open for input, the pointer goes to that dialog and to list 3. While it
   * is closed and input is enabled, the pointer goes to list 1. Without a pointer the call does
   * nothing.
   */
  public static void dispatchTouch(int pointerX, int pointerY, int pointerType)
  {
    if (ScreenBase.hasPointer())
    {
      if ((MenuScreen2.isOpen()) && (MenuScreen2.isOpenForInput()))
      {
        MenuScreen2.handlePointer(pointerType, pointerX, pointerY);
        AnimationPlayer.handlePointer(getItemList(3), pointerX, pointerY, pointerType);
      }
      if ((!MenuScreen2.isOpen()) && (ScreenBase.isInputEnabled()) && (ScreenBase.hasPointer())) {
        AnimationPlayer.handlePointer(getItemList(1), pointerX, pointerY, pointerType);
      }
    }
  }
  
  /**
   * Same routing as dispatchTouch, but for per-frame updates; list 1 is updated whenever
   * MenuScreen2 is closed, with no input-enabled check.
   */
  public static void refreshItems()
  {
    if (ScreenBase.hasPointer())
    {
      if ((MenuScreen2.isOpen()) && (MenuScreen2.isOpenForInput())) {
        AnimationPlayer.update(getItemList(3));
      }
      if (!MenuScreen2.isOpen()) {
        AnimationPlayer.update(getItemList(1));
      }
    }
  }
  
  public static int getHeaderHeight()
  {
    return ResourceLoader.getImageHeight(86);
  }
  
  /**
   * Screen height less the height of image 86, quartered in compact layout; for example 320 - 80 =
   * 240 becomes 60. paintContent and state 22 of buildScreen use it as the top of that image.
   */
  public static final int getContentHeight()
  {
    int height = Screen.getHeight() - getHeaderHeight();
    if (ScreenBase.isCompactLayout()) {
      height >>= 2;
    }
    return height;
  }
  
  /**
   * Returns the y at which image 86 was drawn, or 0 for states 7, 8 and 10, where it is skipped.
   * Any exception is swallowed, and whatever top held at that point is returned.
   */
  public static int paintContent(Graphics graphics)
  {
    int top = 0;
    try
    {
      ScreenBase.paintBackground(graphics);
      switch (ScreenBase.getState())
      {
      case 7: 
      case 8: 
      case 10: 
        break;
      default: 
        top = getContentHeight();
        Screen.drawSprite(graphics, 86, ResourceLoader.getCenteredX(86), top, 0);
      }
    }
    catch (Exception e) {}
    return top;
  }
  
  /**
   * Both corner items share one y and are added under id 0, so they take indices 0 and 1 of the
   * primary list, and later focus indices start at 2. The item created with 32 is the one that
   * setRefillButtonEnabled and setRefillButtonHidden look up.
   */
  private static void buildCornerItems()
  {
    initLists(2);
    int y = Layout.percent(18, ResourceLoader.getImageHeight(78));
    MenuItem firstItem = new MenuItem(Layout.percent(5, Screen.getWidth()), y, 85, -1, -1, 2);
    addItemTo(firstItem, 0);
    firstItem.hasImages = false;
    firstItem.selectOffset = ResourceLoader.getImageWidth(85);
    MenuItem secondItem = new MenuItem(Layout.percent(91, Screen.getWidth()), y, 85, -1, -1, 32);
    addItemTo(secondItem, 0);
    secondItem.selectOffset = ResourceLoader.getImageWidth(85);
    AnimationPlayer.arrange(getItemList(2));
    setRefillButtonEnabled(true);
  }
  
  /**
   * Looks up the item with id 32 in the secondary list; if the list was rebuilt without it,
   * nothing changes.
   */
  private static void setRefillButtonEnabled(boolean enabled)
  {
    MenuItem item = AnimationPlayer.findById(getItemList(2), 32);
    if (item != null) {
      item.setActive(enabled);
    }
  }
  
  /**
   * Same lookup as setRefillButtonEnabled, but toggles hasImages instead of the active flag.
   */
  public static void setRefillButtonHidden(boolean hidden)
  {
    MenuItem item = AnimationPlayer.findById(getItemList(2), 32);
    if (item != null) {
      item.hasImages = !hidden;
    }
  }
  
  /**
   * Left x for count items of itemWidth, each followed by itemGap; the shift halves the leftover
   * width. For example, screen 240, gap 4, width 40 and count 3 give (240 - 132) >> 1 = 54.
   */
  public static int centerX(int itemWidth, int count)
  {
    return Screen.getWidth() - (itemGap + itemWidth) * count >> 1;
  }
  
  public static void setPendingCommand(int command)
  {
    pendingCommand = command;
  }
  
  /**
   * Read once: a second call without a new setPendingCommand returns -1.
   */
  public static int takePendingCommand()
  {
    int command = pendingCommand;
    pendingCommand = -1;
    return command;
  }
  
  /**
   * Adds the item to the primary list only, centered for image 79. In buildScreen it follows the
   * two corner items, so it sits at index 2.
   */
  public static MenuItem createMenuEntry(int command, int textId)
  {
    int y = Layout.percent(86, Screen.getHeight());
    int x = ResourceLoader.getCenteredX(79);
    TextFont font = TextFont.get(0);
    MenuItem item = new MenuItem(x, y, 79, -1, -1, command, font, textId);
    addItemTo(item, 1);
    return item;
  }
  
  public static MenuItem createCenteredEntry(int command)
  {
    int y = Layout.percent(12, Screen.getHeight());
    int imageWidth = ResourceLoader.getImageWidth(84);
    // Centers the image in the left quarter of the screen, because the subtraction binds tighter
    // than the final shift; width 240 and image 40 give (60 - 40) >> 1 = 10.
    int x = (Screen.getWidth() >> 2) - imageWidth >> 1;
    MenuItem item = new MenuItem(x, y, 84, -1, -1, command);
    addItemTo(item, 1);
    item.selectOffset = (imageWidth >> 3);
    return item;
  }
  
  /**
   * Rebuilds the item lists for the current ScreenBase state. The focus indices depend on the
   * order in which items are appended to the primary list after the two corner items. Any
   * exception ends the build silently, leaving the lists partly filled.
   */
  public static void buildScreen()
  {
    try
    {
      int extraItems = 0;
      itemGap = Layout.percent(2, Screen.getWidth());
      // The primary list is recreated here, and buildCornerItems then refills the secondary list as
      // well.
      initLists(1);
      buildCornerItems();
      switch (ScreenBase.getState())
      {
      case 22: 
      {
        setRefillButtonHidden(true);
        int x = ResourceLoader.getCenteredX(80);
        // Starts the option stack so that it is vertically centered in the area below
        // getContentHeight; a header of 200 with three options 40 high starts (200 - 120) >> 1 =
        // 40 below it.
        int y = getContentHeight() + (getHeaderHeight() - ResourceLoader.getOptionCount() * ResourceLoader.getImageHeight(80) >> 1);
        TextFont font = TextFont.get(0);
        // A single shared listener serves all option items, and onAction selects the index
        // set as the anchor.
        if (sharedInstance == null) {
          sharedInstance = new MenuScreen();
        }
        for (int index = 0; index < ResourceLoader.getOptionCount(); index++)
        {
          String name = ResourceLoader.getOptionNames()[index];
          MenuItem item = new MenuItem(x, y, 80, -1, -1, -1, font, name);
          addItemTo(item, 0);
          item.listener = sharedInstance;
          item.setAnchor(-1, -1, index);
          y += ResourceLoader.getImageHeight(80);
        }
        // Index 2 is the first option, just after the two corner items.
        AnimationPlayer.setFocus(getItemList(1), 2);
        break;
      }
      case 15: 
      case 21: 
        // Uses up the pending command; if none was set, the entry carries -1.
        createMenuEntry(takePendingCommand(), 16);
        setRefillButtonEnabled(false);
        AnimationPlayer.setFocus(getItemList(1), 2);
        break;
      case 12: 
        createCenteredEntry(takePendingCommand());
        AnimationPlayer.setFocus(getItemList(1), 2);
        break;
      case 23: 
      {
        createCenteredEntry(14);
        setRefillButtonEnabled(false);
        TextFont font = TextFont.get(2);
        // Added under id 0, so it also goes into the secondary list; in the primary list it lands
        // at index 3, which is the index focused next.
        addItemTo(new MenuItem(-2, Layout.percent(80, Screen.getHeight()), 79, -1, -1, 3, font, 30), 0);
        AnimationPlayer.setFocus(getItemList(1), 3);
        return;
      }
      case 20: 
        createCenteredEntry(14);
        AnimationPlayer.setFocus(getItemList(1), 2);
        break;
      case 13: 
      case 9: 
      {
        TextFont font = TextFont.get(2);
        // In state 13 the centered entry takes primary index 2 and pushes every later item down by
        // one.
        if (ScreenBase.getState() == 13) {
          createCenteredEntry(takePendingCommand());
        }
        // The label item carries command 31, which handleCommand answers with a MenuScreen2
        // dialog. It is added for state 9, or for mode 1, and extraItems records whether it
        // shifted the later indices.
        if ((ScreenBase.getState() == 9) || (GameState.getMode() == 1))
        {
          int top = Layout.percent(24, Screen.getHeight());
          int panelHeight = ResourceLoader.getImageHeight(94);
          // labelY repeats the formula that paintMain and paintResults pass to drawProgressLabel,
          // so the item lines up with the drawn progress text.
          int labelY = top + (panelHeight - Layout.percent(31, panelHeight) - TextFont.get(2).getHeight());
          String label = ResourceLoader.getText(35) + " " + GameState2.getCounter(4) + "%";
          int rowHeight = ResourceLoader.getImageHeight(99) << 1;
          int labelIconWidth = ResourceLoader.getImageWidth(99);
          // Width of the icon, the text and half an icon. Centering it gives the item's x, and
          // itemY centers the icon in a row twice the icon's height.
          int rowWidth = labelIconWidth + font.stringWidth(label) + (labelIconWidth >> 1);
          int labelX = Screen.getWidth() - rowWidth >> 1;
          int itemY = labelY + (rowHeight - ResourceLoader.getImageHeight(99) >> 1);
          MenuItem labelItem = new MenuItem(labelX, itemY, 99, -1, -1, 31);
          addItemTo(labelItem, 1);
          labelItem.selectOffset = (ResourceLoader.getImageWidth(99) >> 1);
          extraItems = 1;
        }
        boolean wide = Screen.isWideScreen();
        // Wide screens place the two buttons side by side, lower down; other screens stack them,
        // and a landscape screen whose width equals its height gets its own y.
        int y = Layout.percent(wide ? 68 : 60, Screen.getHeight());
        if ((Screen.isLandscape()) && (Screen.getWidth() == Screen.getHeight())) {
          y = Layout.percent(62, Screen.getHeight());
        }
        int buttonHeight = ResourceLoader.getImageHeight(80);
        int buttonWidth = ResourceLoader.getImageWidth(80);
        int size;
        int shift;
        if (!wide)
        {
          size = buttonHeight;
          shift = 2;
        }
        else
        {
          size = buttonWidth;
          shift = 4;
        }
        // Gap between the buttons: a quarter of the button height when stacked, a sixteenth of the
        // button width when side by side.
        int gap = size >> shift;
        TextRow[] rows = new TextRow[2];
        rows[0] = new TextRow();
        rows[1] = new TextRow();
        // Row 0 is built while only slot 0 is filled; slot 0 is then replaced, and slots 1 and 2
        // are filled, for row 1.
        RowElement[] elements = new RowElement[3];
        elements[0] = new TextElement(11, font);
        TextRow.addAll(rows[0], elements);
        elements[0] = new TextElement(12, font);
        elements[1] = new IconElement(77);
        elements[2] = new TextElement("x10");
        TextRow.addAll(rows[1], elements);
        // Side by side, x centers two buttons plus two gaps. Stacked, x is -2, the same value
        // other items in this class pass.
        int x = !wide ? -2 : Screen.getWidth() - (buttonWidth + gap << 1) >> 1;
        addItemTo(new MenuItem(rows, x, y, 79, -1, -1, 0), 1);
        // The second button goes below the first when stacked and to its right on wide screens.
        if (!wide) {
          y += buttonHeight + gap;
        } else {
          x += buttonWidth + gap;
        }
        TextRow[] secondRows = new TextRow[2];
        secondRows[0] = new TextRow();
        secondRows[1] = new TextRow();
        RowElement[] secondElements = new RowElement[1];
        secondElements[0] = new TextElement(13, font);
        TextRow.addAll(secondRows[0], secondElements);
        secondElements[0] = new TextElement(14, font);
        TextRow.addAll(secondRows[1], secondElements);
        addItemTo(new MenuItem(secondRows, x, y, 80, -1, -1, 1), 1);
        int footerHeight = ResourceLoader.getImageHeight(87);
        int footerY = Layout.percent(83, Screen.getHeight());
        // Moves the footer up when the computed y would push its image past the bottom edge.
        if (Screen.getHeight() - footerHeight < footerY) {
          footerY = Screen.getHeight() - footerHeight;
        }
        int buttonY = footerY + (footerHeight - ResourceLoader.getImageHeight(82) >> 1);
        // Recreating the secondary list drops the corner items from it, though they stay in the
        // primary list; the three footer items added under id 0 then go into both lists.
        initLists(2);
        int iconWidth = ResourceLoader.getImageWidth(82);
        int left = centerX(iconWidth, 3);
        addItemTo(new MenuItem(left, buttonY, 82, -1, -1, 4), 0);
        // The middle footer item has no image id (-1), and its x is the first icon's width plus
        // one gap to the right of the first item.
        MenuItem middleItem = new MenuItem(left + iconWidth + itemGap, buttonY, -1, -1, -1, 5);
        addItemTo(middleItem, 0);
        middleItem.hasImages = false;
        addItemTo(new MenuItem(left + (iconWidth << 1) + (itemGap << 1), buttonY, 83, -1, -1, 6), 0);
        // Focuses the first of the two buttons. In state 9 the label is index 2 and the button
        // index 3; in state 13 the centered entry is 2, the label, if added, is 3, and the button
        // is 3 + extraItems.
        int focus = ScreenBase.getState() == 13 ? 3 + extraItems : 3;
        AnimationPlayer.setFocus(getItemList(1), focus);
        AnimationPlayer.arrange(getItemList(2));
        // Only wide layouts re-arrange the primary list; the stacked layout returns without doing
        // so.
        if (wide)
        {
          AnimationPlayer.arrange(getItemList(1));
          break;
        }
        return;
      }
      case 10: 
      {
        TextFont font = TextFont.get(0);
        int buttonHeight = ResourceLoader.getImageHeight(80);
        // Puts the button one and a half button heights above the bottom edge.
        int y = Screen.getHeight() - buttonHeight - (buttonHeight >> 1);
        addItemTo(new MenuItem(-2, y, 80, -1, -1, 12, font, 20), 1);
        setRefillButtonEnabled(false);
        AnimationPlayer.setFocus(getItemList(1), 2);
        break;
      }
      case 11: 
      {
        TextFont font = TextFont.get(0);
        createCenteredEntry(takePendingCommand());
        int x = ResourceLoader.getCenteredX(79);
        int y = Layout.percent(85, Screen.getHeight());
        addItemTo(new MenuItem(x, y, 79, -1, -1, 16, font, 30), 0);
        setRefillButtonEnabled(false);
        AnimationPlayer.setFocus(getItemList(1), 3);
        break;
      }
      // Item building for this state is left to GameState2.buildBoard.
      case 14: 
        setRefillButtonEnabled(false);
        GameState2.buildBoard();
        break;
      case 16: 
        createMenuEntry(27, 16);
        AnimationPlayer.arrange(getItemList(1));
        AnimationPlayer.setFocus(getItemList(1), 2);
        setRefillButtonEnabled(false);
        break;
      case 17: 
        createMenuEntry(28, 16);
        AnimationPlayer.arrange(getItemList(1));
        AnimationPlayer.setFocus(getItemList(1), 2);
        setRefillButtonEnabled(false);
        break;
      case 18: 
        createMenuEntry(29, 16);
        AnimationPlayer.arrange(getItemList(1));
        AnimationPlayer.setFocus(getItemList(1), 2);
        setRefillButtonEnabled(false);
        break;
      case 19: 
        // Takes the pending command, whereas states 16 to 18 pass fixed commands.
        createMenuEntry(takePendingCommand(), 99);
        AnimationPlayer.arrange(getItemList(1));
        AnimationPlayer.setFocus(getItemList(1), 2);
        setRefillButtonEnabled(false);
        break;
      default: 
        return;
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Draws the progress text one icon width to the right of the row start, vertically centered in a
   * row twice the icon's height. The icon beside it is the item that buildScreen adds for states 9
   * and 13.
   */
  private static void drawProgressLabel(Graphics graphics, int y)
  {
    TextFont font = TextFont.get(2);
    String label = ResourceLoader.getText(35) + " " + GameState2.getCounter(4) + "%";
    int rowHeight = ResourceLoader.getImageHeight(99) << 1;
    int rowWidth = ResourceLoader.getImageWidth(99) + font.stringWidth(label);
    int x = Screen.getWidth() - rowWidth >> 1;
    font.drawString(graphics, label, x + ResourceLoader.getImageWidth(99), y + (rowHeight - font.getHeight() >> 1));
  }
  
  /**
   * Footer image with two text lines. The divider below it is drawn only when the screen is taller
   * than wide, and drawDivider itself also skips wide and landscape screens.
   */
  private static void drawFooter(Graphics graphics)
  {
    TextFont font = TextFont.get(2);
    int top = Layout.percent(Screen.isWideScreen() ? 47 : 43, Screen.getHeight());
    Screen.drawSprite(graphics, 87, ResourceLoader.getCenteredX(87), top, 0);
    int y = top + Layout.percent(19, ResourceLoader.getImageHeight(87));
    String text = ResourceLoader.getText(36) + ": " + GameState2.getCounter(5);
    font.drawString(graphics, text, font.centerX(text), y);
    y += (font.getHeight() - 1);
    text = ResourceLoader.getText(37) + GameState2.getRecordText();
    font.drawString(graphics, text, font.centerX(text), y);
    if (Screen.getWidth() < Screen.getHeight()) {
      drawDivider(graphics, Layout.percent(57, Screen.getHeight()));
    }
  }
  
  /**
   * Draws the main panel with the best-score heading and value, then the progress label and the
   * footer. When the screen is wider than tall, the heading sits higher in the panel.
   */
  public static void paintMain(Graphics graphics)
  {
    int top = Layout.percent(24, Screen.getHeight());
    Screen.drawSprite(graphics, 94, ResourceLoader.getCenteredX(94), top, 0);
    TextFont font = TextFont.get(0);
    String text = ResourceLoader.getText(34);
    int textX = font.centerX(text);
    int percent = Screen.getWidth() > Screen.getHeight() ? 6 : 12;
    int y = top + Layout.percent(percent, ResourceLoader.getImageHeight(94));
    font.drawString(graphics, text, textX, y);
    y += font.getHeight();
    text = "" + GameState.getBestScore();
    font.drawString(graphics, text, font.centerX(text), y);
    int labelTop = Layout.percent(24, Screen.getHeight());
    int panelHeight = ResourceLoader.getImageHeight(94);
    labelTop += (panelHeight - Layout.percent(31, panelHeight) - TextFont.get(2).getHeight());
    drawProgressLabel(graphics, labelTop);
    drawFooter(graphics);
  }
  
  /**
   * Draws the results panel with the score. Mode 1 adds the progress label and a bonus row between
   * dividers; mode 2 adds an item-count row and the footer; any other mode draws only the score.
   */
  public static void paintResults(Graphics graphics)
  {
    Image panel = ResourceLoader.getImage(94);
    int top = Layout.percent(24, Screen.getHeight());
    Screen.drawImage(graphics, panel, Screen.getWidth() - ResourceLoader.getImageWidth(94) >> 1, top, 0);
    TextFont font = TextFont.get(0);
    String text = ResourceLoader.getText(41);
    int y = top + Layout.percent(15, ResourceLoader.getImageHeight(94));
    font.drawString(graphics, text, font.centerX(text), y);
    y += font.getHeight();
    text = "" + GameState.getScore();
    font.drawString(graphics, text, font.centerX(text), y);
    switch (GameState.getMode())
    {
    case 1: 
    {
      int labelTop = Layout.percent(24, Screen.getHeight());
      int panelHeight = ResourceLoader.getImageHeight(94);
      labelTop += (panelHeight - Layout.percent(31, panelHeight) - TextFont.get(2).getHeight());
      drawProgressLabel(graphics, labelTop);
      drawDivider(graphics, Layout.percent(44, Screen.getHeight()));
      TextRow row = new TextRow();
      RowElement[] elements = new RowElement[3];
      elements[0] = new TextElement(40, 0);
      elements[1] = new IconElement(77);
      elements[2] = new TextElement("x" + GameState.getBonus(), 0);
      TextRow.addAll(row, elements);
      int rowY = Layout.percent(47, Screen.getHeight());
      row.paint(graphics, row.centeredX(), rowY);
      TextRow.release(elements);
      drawDivider(graphics, Layout.percent(54, Screen.getHeight()));
      break;
    }
    case 2: 
    {
      TextRow row = new TextRow();
      RowElement[] elements = new RowElement[3];
      elements[0] = new TextElement(ResourceLoader.getText(40) + " ", 0);
      elements[1] = new IconElement(103);
      elements[2] = new TextElement("x" + GameState.getItemCount(), 0);
      TextRow.addAll(row, elements);
      int rowY = Layout.percent(24, Screen.getHeight()) + Layout.percent(64, ResourceLoader.getImageHeight(94));
      row.paint(graphics, row.centeredX(), rowY);
      TextRow.release(elements);
      drawFooter(graphics);
      return;
    }
    }
  }
  
  public static void paintOverlay(Graphics graphics)
  {
    int y;
    // Only states 9 and 13, on screens that are neither wide nor landscape, draw the footer image
    // here.
    switch (ScreenBase.getState())
    {
    case 9: 
    case 13: 
      if ((Screen.isWideScreen()) || (Screen.isLandscape())) {
        break;
      }
      y = Layout.percent(83, Screen.getHeight());
      Screen.drawSprite(graphics, 87, ResourceLoader.getCenteredX(87), y, 0);
    }
  }
  
  /**
   * Measures a row of count filled icons; layoutRows in measuring mode returns {end x, y, 0, 0}.
   */
  public static int[] measureRows(int count)
  {
    int y = Layout.percent(2, Screen.getHeight());
    return layoutRows(null, y, count, GameState2.MAX_TICKS - count, false);
  }
  
  /**
   * Drawing mode paints count filled icons, one partly filled icon at index count and empty icons
   * after it, over count + remaining slots, and returns null. Measuring mode only advances x over
   * count icons and returns {x, y, 0, 0}. The row starts three icon widths left of the right
   * corner item, less a quarter of that item's width.
   */
  public static int[] layoutRows(Graphics graphics, int y, int count, int remaining, boolean draw)
  {
    int right = Layout.percent(91, Screen.getWidth());
    int left = right - ResourceLoader.getImageWidth(85);
    left -= (ResourceLoader.getImageWidth(85) >> 2);
    int x = left - ResourceLoader.getImageWidth(110) * 3;
    int[] bounds = null;
    int total = draw ? count + remaining : count;
    for (int n = 0; n < total; n++)
    {
      if (draw) {
        // Reached only when remaining is at least 1, so a full row has no partial icon.
        if (n == count)
        {
          // the icon at the boundary is partly covered by the empty image
          Screen.drawSprite(graphics, 110, x, y, 0);
          int iconHeight = ResourceLoader.getImageHeight(110);
          // A larger filled value shrinks the clip, so less of image 111 covers image 110.
          int filled = Layout.percent((9 - GameState2.getMinutes()) * 9, iconHeight);
          Screen.saveClip(graphics);
          graphics.setClip(x, y, ResourceLoader.getImageWidth(110), iconHeight - filled);
          Screen.drawSprite(graphics, 111, x, y, 0);
          Screen.restoreClip(graphics);
        }
        else if (n < count)
        {
          Screen.drawSprite(graphics, 110, x, y, 0);
        }
        else if (n > count)
        {
          Screen.drawSprite(graphics, 111, x, y, 0);
        }
      }
      x += ResourceLoader.getImageWidth(110);
    }
    if (!draw)
    {
      bounds = new int[4];
      bounds[0] = x;
      bounds[1] = y;
    }
    return bounds;
  }
  
  /**
   * Picks the title text id from the state and returns without drawing for any other state. A y of
   * -1 selects the default top, and a null text uses the resource text for that id.
   */
  public static void drawTitle(Graphics graphics, int y, String text)
  {
    int textId;
    switch (ScreenBase.getState())
    {
    case 9: 
      textId = 10;
      break;
    case 14: 
      textId = 38;
      break;
    case 13: 
      textId = 39;
      break;
    case 11: 
      textId = 27;
      break;
    case 23: 
      textId = 105;
      break;
    case 15: 
      textId = 45;
      break;
    case 21: 
      textId = 96;
      break;
    case 20: 
      textId = 95;
      break;
    case 12: 
      textId = 26;
      break;
    default: 
      return;
    }
    if (y == -1) {
      y = Layout.percent(12, Screen.getHeight());
    }
    TextFont font = TextFont.get(0);
    int width = ResourceLoader.getImageWidth(76);
    int height = ResourceLoader.getImageHeight(76);
    int x = ResourceLoader.getCenteredX(76);
    Screen.drawSprite(graphics, 76, x, y, 0);
    if (text == null) {
      text = ResourceLoader.getText(textId);
    }
    // The strings are compared by reference, so an equal string in a different object still
    // re-wraps, while the same object reuses the cached lines.
    if (titleText != text)
    {
      titleText = text;
      titleLines = new Vector();
      Layout.wrapText(titleLines, font, text, Layout.percent(80, width));
    }
    if ((titleLines != null) && (titleLines.size() > 0))
    {
      // Centers the block in the image and then lifts it; height 60, font height 13 and two lines
      // give (60 - 24) >> 1 = 18 before the lift.
      int lineY = y + (height - (font.getHeight() - 1) * titleLines.size() >> 1);
      lineY -= Layout.percent(15, height);
      Layout.drawLinesAt(graphics, titleLines, font, lineY, x, width);
      return;
    }
    // Fallback when wrapping produced no lines: a single unwrapped line centered in the image.
    font.drawString(graphics, text, x + (width - font.stringWidth(text) >> 1), y + (height - font.getHeight() >> 1));
  }
  
  /**
   * Draws the top bar: background, level bar, state title, score, the icon row and the time text.
   * While a boost is active, its value and time are subtracted so the display leaves them out. Any
   * exception stops painting silently.
   */
  public static void paintScore(Graphics graphics)
  {
    try
    {
      TextFont font = TextFont.get(2);
      Screen.drawSprite(graphics, 78, 0, 0, 0);
      drawLevelBar(graphics, font, Layout.percent(45, Screen.getWidth()), Layout.percent(6, ResourceLoader.getImageHeight(78)), 1);
      drawTitle(graphics, -1, null);
      int score = GameState2.getCounter(2);
      if (GameState2.isBoostActive()) {
        score -= GameState2.getBoostValue();
      }
      String text = "" + score;
      int textY = Layout.percent(15, ResourceLoader.getImageHeight(78));
      font.drawString(graphics, text, Layout.percent(13, Screen.getWidth()), textY);
      int lives = GameState2.getCounter(3);
      if (GameState2.isBoostActive()) {
        lives -= GameState2.getBoostTime();
      }
      int rowY = Layout.percent(18, ResourceLoader.getImageHeight(78));
      layoutRows(graphics, rowY, lives, GameState2.MAX_TICKS - lives, true);
      int iconHeight = ResourceLoader.getImageHeight(110);
      // The time text sits just below the icon row, but never above the bottom of the corner
      // items.
      int y = rowY + (iconHeight + Layout.percent(5, iconHeight));
      int minY = Layout.percent(18, ResourceLoader.getImageHeight(78)) + ResourceLoader.getImageHeight(85);
      if (y < minY) {
        y = minY;
      }
      // The time line is drawn only while the icon row is not full.
      if (lives < GameState2.MAX_TICKS)
      {
        text = ResourceLoader.getText(25) + ":" + GameState2.getTimeText();
        // Right-aligned with a margin of a quarter character width.
        font.drawString(graphics, text, Screen.getWidth() - font.stringWidth(text) - (font.charWidth >> 2), y);
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Targets at or below the displayed value are ignored, so the displayed count only rises. The
   * delay restarts, so the first step takes three calls.
   */
  public static void setScrollTarget(int target)
  {
    if (target > shownScore)
    {
      scrollTarget = target;
      scrollDelay = 0;
      scrolling = true;
    }
  }
  
  /**
   * Sets the displayed value directly and does not stop a scroll already running.
   */
  public static void setScrollBase(int base)
  {
    shownScore = base;
  }
  
  /**
   * Adds 1 to shownScore on every third call while it is below the target: the delay goes from 0
   * to 1 and from 1 to 2 with early returns, and at 2 it resets and steps. Once the target is
   * reached, the next call clears scrolling.
   */
  public static void advanceScroll()
  {
    if (scrolling) {
      if (scrollTarget > shownScore)
      {
        if (scrollDelay < 2)
        {
          scrollDelay += 1;
          return;
        }
        scrollDelay = 0;
        shownScore += 1;
      }
      else
      {
        scrolling = false;
      }
    }
  }
  
  /**
   * Draws frame 109 with the level number centered in it. Mode 1 also draws image 75 and reveals
   * image 108 from the bottom up, according to how close shownScore is to the level target; other
   * modes draw only the frame and the number.
   */
  private static void drawLevelBar(Graphics graphics, TextFont font, int x, int y, int mode)
  {
    int width = ResourceLoader.getImageWidth(109);
    int height = ResourceLoader.getImageHeight(109);
    Screen.drawSprite(graphics, 109, x, y, 0);
    switch (mode)
    {
    case 1: 
      int target = GameState.getLevelTarget();
      int remaining = GameState.getLevelTarget() - shownScore;
      Screen.drawSprite(graphics, 75, x, y, 0);
      height = ResourceLoader.getImageHeight(108);
      // empty is the unfilled share, measured from the top: shownScore 30 of target 120 leaves 90
      // * 100 / 120 = 75 before Layout.percent scales it. A target of 0 throws
      // ArithmeticException, which the catch in paintScore absorbs.
      int empty = Layout.percent(remaining * 100 / target, height);
      Screen.saveClip(graphics);
      graphics.setClip(x, y + empty, width, height - empty);
      Screen.drawSprite(graphics, 108, x, y, 0);
      Screen.restoreClip(graphics);
    }
    String text = "" + GameState.getLevel();
    // The text is centered on image 108's height in mode 1 and on the frame's height otherwise,
    // and it is nudged left by a sixteenth of the width.
    font.drawString(graphics, text, x + (width - font.stringWidth(text) >> 1) - (width >> 4), y + (height - font.getHeight() >> 1));
  }
  
  /**
   * Draws the round-end panel with its decorations, a heading above it and the final score lower
   * in the panel.
   */
  public static void paintRoundEnd(Graphics graphics)
  {
    TextFont font = TextFont.get(0);
    int top = Layout.percent(26, Screen.getHeight());
    Screen.drawSprite(graphics, 90, ResourceLoader.getCenteredX(90), top, 0);
    Decorations.paint(graphics);
    String text = ResourceLoader.getText(19);
    font.drawString(graphics, text, font.centerX(text), Layout.percent(19, Screen.getHeight()));
    text = "" + GameState.getScore();
    int y = top + Layout.percent(75, ResourceLoader.getImageHeight(90));
    font.drawString(graphics, text, font.centerX(text), y);
  }
  
  /**
   * Returns the height drawn so callers can add it to y. Wide and landscape screens get no divider
   * and 0, so the rows that follow close up.
   */
  public static int drawDivider(Graphics graphics, int y)
  {
    if (Screen.isWideScreen()) {
      return 0;
    }
    if (Screen.isLandscape()) {
      return 0;
    }
    Screen.drawSprite(graphics, 91, ResourceLoader.getCenteredX(91), y, 0);
    return ResourceLoader.getImageHeight(91);
  }
  
  /**
   * Centers the divider within width rather than the screen, for drawing into page buffers, and
   * draws it on any screen shape.
   */
  public static int drawDividerAt(Graphics graphics, int width, int y)
  {
    Screen.drawSprite(graphics, 91, width - ResourceLoader.getImageWidth(91) >> 1, y, 0);
    return ResourceLoader.getImageHeight(91);
  }
  
  /**
   * Wraps text to part of width and draws it below y, offset by part of the panel image height;
   * returns what Layout.drawLines returns.
   */
  public static int drawWrappedText(Graphics graphics, int width, int y, String text)
  {
    Vector lines = new Vector();
    TextFont font = TextFont.get(2);
    Layout.wrapText(lines, font, text, Layout.percent(95, width));
    return Layout.drawLines(graphics, lines, font, y + Layout.percent(39, ResourceLoader.getImageHeight(94)));
  }
  
  public static int drawWrappedBlock(Graphics graphics, TextFont font, int width, int y, String text)
  {
    Vector lines = new Vector();
    Layout.wrapText(lines, font, text, width);
    return Layout.drawLines(graphics, lines, font, y);
  }
  
  /**
   * Picture 98 centered, with frame 96 centered over it by half the size difference, followed by a
   * heading and wrapped body text.
   */
  public static void paintNoJewels(Graphics graphics)
  {
    int frameWidth = ResourceLoader.getImageWidth(96);
    int frameHeight = ResourceLoader.getImageHeight(96);
    int pictureWidth = ResourceLoader.getImageWidth(98);
    int pictureHeight = ResourceLoader.getImageHeight(98);
    int x = Screen.getWidth() - pictureWidth >> 1;
    int y = Layout.percent(30, Screen.getHeight());
    Screen.drawSprite(graphics, 98, x, y, 0);
    Screen.drawSprite(graphics, 96, x - (frameWidth - pictureWidth >> 1), y - (frameHeight - pictureHeight >> 1), 0);
    int textY = Layout.percent(46, Screen.getHeight());
    int screenWidth = Screen.getWidth();
    TextFont font = TextFont.get(0);
    String text = ResourceLoader.getText(31);
    font.drawString(graphics, text, font.centerX(text), textY);
    text = ResourceLoader.getText(32);
    drawWrappedText(graphics, Layout.percent(90, screenWidth), textY, text);
  }
  
  public static void paintNoLives(Graphics graphics)
  {
    int frameWidth = ResourceLoader.getImageWidth(96);
    int frameHeight = ResourceLoader.getImageHeight(96);
    int pictureWidth = ResourceLoader.getImageWidth(95);
    int pictureHeight = ResourceLoader.getImageHeight(95);
    int x = Screen.getWidth() - pictureWidth >> 1;
    int y = Layout.percent(27, Screen.getHeight());
    Screen.drawSprite(graphics, 95, x, y, 0);
    x -= (frameWidth - pictureWidth >> 1);
    y -= (frameHeight - pictureHeight >> 1);
    Screen.drawSprite(graphics, 96, x, y, 0);
    // Takes the larger of the frame height and the picture height, so the text starts below both.
    frameHeight = frameHeight < ResourceLoader.getImageHeight(95) ? ResourceLoader.getImageHeight(95) : frameHeight;
    y += frameHeight;
    TextFont font = TextFont.get(0);
    y += font.getHeight();
    String text = ResourceLoader.getText(28);
    font.drawString(graphics, text, font.centerX(text), y);
    drawWrappedText(graphics, Layout.percent(90, Screen.getWidth()), y, ResourceLoader.getText(29));
    y = Layout.percent(65, Screen.getHeight());
    y += drawDivider(graphics, y);
    TextRow row = new TextRow();
    // The row reads icon 97, "x4 = ", icon 98, "20", and its elements are released after painting.
    RowElement[] elements = new RowElement[4];
    elements[0] = new IconElement(97);
    elements[1] = new TextElement("x4 = ", 1);
    elements[2] = new IconElement(98);
    elements[3] = new TextElement("20", 1);
    for (int i = 0; i < elements.length; i++) {
      row.add(elements[i]);
    }
    row.paint(graphics, row.centeredX(), y);
    y += row.height;
    TextRow.release(elements);
    drawDivider(graphics, y);
  }
  
  /**
   * Draws the level bar in mode 2 (frame and number only), a panel with the progress percentage, a
   * multiplier row at 1, and a target row between dividers.
   */
  public static void paintRoundGoal(Graphics graphics)
  {
    int x = Screen.getWidth() - ResourceLoader.getImageWidth(108) >> 1;
    int barY = Layout.percent(25, Screen.getHeight());
    drawLevelBar(graphics, TextFont.get(2), x, barY, 2);
    Screen.drawSprite(graphics, 94, Screen.getWidth() - ResourceLoader.getImageWidth(94) >> 1, Layout.percent(36, Screen.getHeight()), 0);
    String title = ResourceLoader.getText(46);
    TextFont titleFont = TextFont.get(0);
    int y = Layout.percent(40, Screen.getHeight());
    titleFont.drawString(graphics, title, titleFont.centerX(title), y);
    y += titleFont.getHeight();
    TextFont valueFont = TextFont.get(1);
    String value = GameState.toPercent(GameState.getProgress()) + "%";
    valueFont.drawString(graphics, value, valueFont.centerX(value), y);
    y = Layout.percent(58, Screen.getHeight());
    y += drawDivider(graphics, y);
    TextFont font = TextFont.get(2);
    // Advances y by an eighth of the multiplier row's bottom coordinate (bounds[1]), not by the
    // row's height.
    y += (drawMultiplierRow(graphics, font, 1, y)[1] >> 3);
    TextRow row = new TextRow();
    RowElement[] elements = new RowElement[3];
    elements[0] = new TextElement(ResourceLoader.getText(100) + " ", font);
    elements[1] = new IconElement(103);
    elements[2] = new TextElement("x" + GameState.getLevelTarget() + " ", 2);
    TextRow.addAll(row, elements);
    row.paint(graphics, row.centeredX(), y);
    y += row.height;
    String note = ResourceLoader.getText(101);
    font.drawString(graphics, note, font.centerX(note), y);
    y += (font.getHeight() + (font.getHeight() >> 1));
    TextRow.release(elements);
    drawDivider(graphics, y);
  }
  
  /**
   * Paints a centered multiplier row at y and returns its box, so callers can align to it.
   */
  private static int[] drawMultiplierRow(Graphics graphics, TextFont font, int multiplier, int y)
  {
    TextRow row = new TextRow();
    RowElement[] elements = new RowElement[3];
    String label = ResourceLoader.getText(47);
    elements[0] = new TextElement(label, font);
    elements[1] = new IconElement(77);
    elements[2] = new TextElement("x" + multiplier, font);
    TextRow.addAll(row, elements);
    int x = row.centeredX();
    int right = x + row.width;
    int height = row.height;
    row.paint(graphics, x, y);
    int bottom = y + height;
    TextRow.release(elements);
    int[] bounds = new int[4];
    bounds[1] = bottom;
    // The bounds are {left, bottom, right, height}. paintLevelUp aligns the reward row to the
    // right edge.
    bounds[2] = right;
    bounds[0] = x;
    bounds[3] = height;
    return bounds;
  }
  
  /**
   * Draws the level-up summary: wrapped heading, score panel, then the multiplier and reward that
   * LevelTable holds at GameState2.getLevelIndex, which must be a valid index into both arrays.
   */
  public static void paintLevelUp(Graphics graphics)
  {
    int level = GameState2.getLevelIndex();
    TextFont font = TextFont.get(0);
    String text = ResourceLoader.getText(98);
    int y = Layout.percent(28, Screen.getHeight());
    int width = Layout.percent(80, Screen.getWidth());
    drawWrappedBlock(graphics, font, width - 3 * font.charWidth, y, text);
    Screen.drawSprite(graphics, 94, Screen.getWidth() - ResourceLoader.getImageWidth(94) >> 1, Layout.percent(41, Screen.getHeight()), 0);
    text = ResourceLoader.getText(97) + " " + GameState.getScore();
    TextFont scoreFont = TextFont.get(0);
    y = Layout.percent(48, Screen.getHeight());
    scoreFont.drawString(graphics, text, scoreFont.centerX(text), y);
    drawDivider(graphics, Layout.percent(64, Screen.getHeight()));
    y = Layout.percent(68, Screen.getHeight());
    TextFont rowFont = TextFont.get(0);
    int[] bounds = drawMultiplierRow(graphics, rowFont, LevelTable.multipliers[level], y);
    y += rowFont.getHeight();
    String reward = "x" + LevelTable.rewards[level];
    TextRow row = new TextRow();
    RowElement[] elements = new RowElement[3];
    elements[0] = new IconElement(103);
    elements[1] = new TextElement(reward, 0);
    TextRow.addAll(row, elements);
    row.paint(graphics, bounds[2] - row.width, y);
    TextRow.release(elements);
    drawDivider(graphics, Layout.percent(80, Screen.getHeight()));
  }
  
  /**
   * Drops everything the scrolling pages allocate: clears currentPage, marks images 100 to 102 and
   * 118 to 125 as not loaded, nulls each buffer and the scroll bar, then asks Screen to release
   * memory.
   */
  public static void resetState()
  {
    resetPage();
    ResourceLoader.setImageLoaded(118, false);
    ResourceLoader.setImageLoaded(119, false);
    ResourceLoader.setImageLoaded(120, false);
    ResourceLoader.setImageLoaded(121, false);
    ResourceLoader.setImageLoaded(122, false);
    ResourceLoader.setImageLoaded(123, false);
    ResourceLoader.setImageLoaded(124, false);
    ResourceLoader.setImageLoaded(125, false);
    ResourceLoader.setImageLoaded(100, false);
    ResourceLoader.setImageLoaded(101, false);
    ResourceLoader.setImageLoaded(102, false);
    if (pageImages != null)
    {
      for (int i = 0; i < pageImages.length; i++) {
        pageImages[i] = null;
      }
      pageImages = null;
    }
    scrollBar = null;
    Screen.releaseMemory();
  }
  
  /**
   * Each layout*Page method returns the bottom y of its content; selectScreen calls it once with
   * null graphics to get the height and once with the page buffer.
   */
  private static int layoutScorePage(Graphics graphics, int width)
  {
    TextFont font = TextFont.get(2);
    int halfLine = font.getHeight() >> 1;
    TextRow row = new TextRow();
    row.add(new TextElement(80, 0));
    row.add(new IconElement(77));
    row.add(new TextElement("x10", 0));
    Vector lines = new Vector();
    Layout.wrapText(lines, font, ResourceLoader.getText(81), Layout.percent(95, width));
    Vector lastLines = new Vector();
    Layout.wrapText(lastLines, font, ResourceLoader.getText(83), Layout.percent(95, width));
    int y = layoutTextSection(graphics, width, row, lines, halfLine);
    y += font.getHeight();
    Vector middleLines = new Vector();
    TextFont middleFont = TextFont.get(0);
    Layout.wrapText(middleLines, middleFont, ResourceLoader.getText(82), width);
    y = Layout.drawLinesAt(graphics, middleLines, middleFont, y, 0, width) + middleFont.getHeight();
    return Layout.drawLinesAt(graphics, lastLines, TextFont.get(2), y, 0, width);
  }
  
  /**
   * Draws two stacked images with a divider between them, wrapped text, an icon row inside text
   * and closing text, and adds one line of padding at the bottom.
   */
  private static int layoutLivesPage(Graphics graphics, int width)
  {
    TextFont font = TextFont.get(2);
    int halfLine = font.getHeight() >> 1;
    Vector lines = new Vector();
    Layout.wrapText(lines, font, ResourceLoader.getText(84), Layout.percent(95, width));
    Vector lastLines = new Vector();
    TextRow row = new TextRow();
    row.add(new TextElement(ResourceLoader.getText(85) + " ", font));
    row.add(new IconElement(100));
    row.add(new TextElement(" " + ResourceLoader.getText(86), font));
    Layout.wrapText(lastLines, font, ResourceLoader.getText(87), Layout.percent(95, width));
    int y = halfLine;
    Screen.drawSprite(graphics, 118, width - ResourceLoader.getImageWidth(118) >> 1, y, 0);
    y += ResourceLoader.getImageHeight(118);
    y += drawDividerAt(graphics, width, y);
    Screen.drawSprite(graphics, 119, width - ResourceLoader.getImageWidth(119) >> 1, y, 0);
    y += halfLine;
    y += ResourceLoader.getImageHeight(119);
    y = Layout.drawLinesAt(graphics, lines, TextFont.get(2), y, 0, width) + halfLine;
    int x = width - row.width >> 1;
    // The row is painted only when there is a Graphics, because the measuring pass has none.
    if (graphics != null) {
      row.paint(graphics, x, y);
    }
    y += row.height;
    y += halfLine;
    return Layout.drawLinesAt(graphics, lastLines, TextFont.get(2), y, 0, width) + font.getHeight();
  }
  
  /**
   * Three sections, each an icon at the left margin with wrapped text to its right. Each section
   * is as tall as the lower of its icon and text bottoms, and is followed by half a line, a
   * divider and another half line.
   */
  private static int layoutShopPage(Graphics graphics, int width)
  {
    TextFont font = TextFont.get(2);
    int halfLine = font.getHeight() >> 1;
    Vector lines = new Vector();
    Vector lines1 = new Vector();
    Vector lines2 = new Vector();
    Layout.wrapText(lines, font, ResourceLoader.getText(88), width - halfLine - ResourceLoader.getImageWidth(120) - halfLine);
    Layout.wrapText(lines1, font, ResourceLoader.getText(89), width - halfLine - ResourceLoader.getImageWidth(121));
    Layout.wrapText(lines2, font, ResourceLoader.getText(90), width - halfLine - ResourceLoader.getImageWidth(122));
    int j = halfLine;
    int i = 120;
    Screen.drawSprite(graphics, i, halfLine, j, 0);
    int k = halfLine + ResourceLoader.getImageWidth(i);
    int m = width - halfLine - ResourceLoader.getImageWidth(i);
    int n = Layout.drawLinesAt(graphics, lines, TextFont.get(2), j, k, m);
    j += ResourceLoader.getImageHeight(i);
    // Takes the lower of the icon bottom and the text bottom, so long text pushes the next section
    // down.
    j = j > n ? j : n;
    j += halfLine;
    j += drawDividerAt(graphics, width, j);
    j += halfLine;
    i++;
    Screen.drawSprite(graphics, i, halfLine, j, 0);
    k = halfLine + ResourceLoader.getImageWidth(i);
    m = width - halfLine - ResourceLoader.getImageWidth(i);
    n = Layout.drawLinesAt(graphics, lines1, TextFont.get(2), j, k, m);
    j += ResourceLoader.getImageHeight(i);
    j = j > n ? j : n;
    j += halfLine;
    j += drawDividerAt(graphics, width, j);
    j += halfLine;
    i++;
    Screen.drawSprite(graphics, i, halfLine, j, 0);
    k = halfLine + ResourceLoader.getImageWidth(i);
    m = width - halfLine - ResourceLoader.getImageWidth(i);
    n = Layout.drawLinesAt(graphics, lines2, TextFont.get(2), j, k, m);
    j += ResourceLoader.getImageHeight(i);
    j = j > n ? j : n;
    return j;
  }
  
  /**
   * Same three-section layout as the shop page, using images 123 to 125, but the text wraps to
   * fixed fractions of the screen width rather than the page width.
   */
  private static int layoutLevelsPage(Graphics graphics, int width)
  {
    TextFont font = TextFont.get(2);
    int halfLine = font.getHeight() >> 1;
    Vector lines = new Vector();
    Vector lines1 = new Vector();
    Vector lines2 = new Vector();
    Layout.wrapText(lines, font, ResourceLoader.getText(91), Layout.percent(40, Screen.getWidth()));
    Layout.wrapText(lines1, font, ResourceLoader.getText(92), Layout.percent(40, Screen.getWidth()));
    Layout.wrapText(lines2, font, ResourceLoader.getText(93), Layout.percent(50, Screen.getWidth()));
    int j = halfLine;
    int i = 123;
    Screen.drawSprite(graphics, i, halfLine, j, 0);
    int k = halfLine + ResourceLoader.getImageWidth(i);
    int m = width - halfLine - ResourceLoader.getImageWidth(i);
    int n = Layout.drawLinesAt(graphics, lines, TextFont.get(2), j, k, m);
    j += ResourceLoader.getImageHeight(i);
    j = j > n ? j : n;
    j += halfLine;
    j += drawDividerAt(graphics, width, j);
    j += halfLine;
    i++;
    Screen.drawSprite(graphics, i, halfLine, j, 0);
    k = halfLine + ResourceLoader.getImageWidth(i);
    m = width - halfLine - ResourceLoader.getImageWidth(i);
    n = Layout.drawLinesAt(graphics, lines1, TextFont.get(2), j, k, m);
    j += ResourceLoader.getImageHeight(i);
    j = j > n ? j : n;
    j += halfLine;
    j += drawDividerAt(graphics, width, j);
    j += halfLine;
    i++;
    Screen.drawSprite(graphics, i, halfLine, j, 0);
    k = halfLine + ResourceLoader.getImageWidth(i);
    m = width - halfLine - ResourceLoader.getImageWidth(i);
    n = Layout.drawLinesAt(graphics, lines2, TextFont.get(2), j, k, m);
    j += ResourceLoader.getImageHeight(i);
    j = j > n ? j : n;
    return j;
  }
  
  /**
   * Allocates the four-slot array on first use and replaces that slot's image on each call; the
   * buffer is filled with the page colour before anything is drawn.
   */
  private static Graphics createBuffer(int page, int width, int height)
  {
    if (pageImages == null) {
      pageImages = new Image[4];
    }
    pageImages[page] = Image.createImage(width, height);
    Graphics graphics = pageImages[page].getGraphics();
    graphics.setColor(0xF9CE88);
    graphics.fillRect(0, 0, width, height);
    return graphics;
  }
  
  public static void resetPage()
  {
    currentPage = -1;
  }
  
  /**
   * Renders one of four help pages into its buffer and makes it current: screen ids 16 to 19 map
   * to pages 0 to 3. Any other id returns and leaves currentPage unchanged, after the scroll
   * position has already been reset to the top.
   */
  public static void selectScreen(int screenId)
  {
    setRefillButtonHidden(true);
    // Page width: image 86's width less Layout.percent(18) of it.
    int width = ResourceLoader.getImageWidth(86) - Layout.percent(18, ResourceLoader.getImageWidth(86));
    lastPointerY = 0;
    scrollOffset = 0;
    if (scrollBar == null)
    {
      // Created only once and reused across pages until resetState clears it.
      scrollBar = new ScrollBar(25600);
      scrollBar.start(25600);
    }
    int top = Layout.percent(86, Screen.getHeight());
    // Bottom of the viewport; paintScrollableContent and updateScroll compute the same value.
    int bottom = top - Layout.percent(25, ResourceLoader.getImageHeight(79));
    int page;
    int height;
    int minHeight;
    switch (screenId)
    {
    case 17: 
      height = layoutLivesPage(null, width);
      // The page is padded to at least the viewport height below its label. measureLabel measures
      // the same text id that paintScrollableContent draws for this state, so short pages still
      // fill the frame.
      minHeight = bottom - measureLabel(77);
      if (height < minHeight) {
        height = minHeight;
      }
      layoutLivesPage(createBuffer(1, width, height), width);
      page = 1;
      break;
    case 16: 
      height = layoutScorePage(null, width);
      minHeight = bottom - measureLabel(76);
      if (height < minHeight) {
        height = minHeight;
      }
      layoutScorePage(createBuffer(0, width, height), width);
      page = 0;
      break;
    case 18: 
      height = layoutShopPage(null, width);
      minHeight = bottom - measureLabel(78);
      if (height < minHeight) {
        height = minHeight;
      }
      layoutShopPage(createBuffer(2, width, height), width);
      page = 2;
      break;
    case 19: 
      height = layoutLevelsPage(null, width);
      minHeight = bottom - measureLabel(79);
      if (height < minHeight) {
        height = minHeight;
      }
      layoutLevelsPage(createBuffer(3, width, height), width);
      page = 3;
      break;
    default: 
      return;
    }
    currentPage = page;
  }
  
  /**
   * Filled, outlined box one and a quarter font heights tall, centered horizontally, with the text
   * centered inside.
   */
  private static void drawDialogBox(Graphics graphics, String text, int y)
  {
    TextFont font = TextFont.get(1);
    int height = font.getHeight() + (font.getHeight() >> 2);
    int width = Layout.percent(85, Screen.getWidth());
    int x = Screen.getWidth() - width >> 1;
    graphics.setColor(0xF9CE88);
    graphics.fillRect(x, y, width, height);
    graphics.setColor(0x643100);
    graphics.drawRect(x, y, width, height);
    int textY = y + (height - font.getHeight() >> 1);
    font.drawString(graphics, text, font.centerX(text), textY);
  }
  
  /**
   * Returns what Layout.drawLines returns; through measureLabel, selectScreen treats that value as
   * the y just below the label.
   */
  private static int drawCenteredRow(Graphics graphics, String text)
  {
    TextFont font = TextFont.get(2);
    int y = Layout.percent(19, Screen.getHeight());
    Vector lines = new Vector();
    Layout.wrapText(lines, font, text, Layout.percent(80, Screen.getWidth()));
    return Layout.drawLines(graphics, lines, font, y);
  }
  
  /**
   * Paints row centered in width at y, then the lines half a line below it, and returns the y
   * reached. When row is null, the lines are skipped too and y comes back unchanged.
   */
  private static int layoutTextSection(Graphics graphics, int width, TextRow row, Vector lines, int y)
  {
    if (row != null)
    {
      TextFont font = TextFont.get(2);
      int x = width - row.width >> 1;
      if (graphics != null) {
        row.paint(graphics, x, y);
      }
      y = y + row.height + (font.getHeight() >> 1);
      if (lines != null) {
        y = Layout.drawLinesAt(graphics, lines, font, y, 0, width);
      }
    }
    return y;
  }
  
  /**
   * Measuring pass with null graphics plus half a line, the same gap paintScrollableContent leaves
   * before pageTop.
   */
  private static int measureLabel(int textId)
  {
    return drawCenteredRow(null, ResourceLoader.getText(textId)) + (TextFont.get(2).getHeight() >> 1);
  }
  
  /**
   * Draws the state's dialog box and label, the current page clipped to the viewport and shifted
   * by scrollOffset, bounce arrows for the directions that can scroll, and then the primary list.
   * While pageImages is null nothing is drawn, not even the list.
   */
  public static void paintScrollableContent(Graphics graphics)
  {
    if (pageImages == null) {
      return;
    }
    if (currentPage != -1)
    {
      int y = Layout.percent(1, Screen.getHeight());
      switch (ScreenBase.getState())
      {
      case 19: 
        drawDialogBox(graphics, ResourceLoader.getText(74), y);
        y = drawCenteredRow(graphics, ResourceLoader.getText(79));
        break;
      case 18: 
        drawDialogBox(graphics, ResourceLoader.getText(75), y);
        y = drawCenteredRow(graphics, ResourceLoader.getText(78));
        break;
      case 17: 
        drawDialogBox(graphics, ResourceLoader.getText(74), y);
        y = drawCenteredRow(graphics, ResourceLoader.getText(77));
        break;
      case 16: 
        drawDialogBox(graphics, ResourceLoader.getText(74), y);
        y = drawCenteredRow(graphics, ResourceLoader.getText(76));
      }
      if (pageImages[currentPage] != null)
      {
        int width = pageImages[currentPage].getWidth();
        int offset;
        // pageTop is stored for updateScroll; offset holds the same value until the bounce value
        // replaces it.
        pageTop = offset = y + (TextFont.get(2).getHeight() >> 1);
        int x = Screen.getWidth() - width >> 1;
        int bottom = Layout.percent(86, Screen.getHeight()) - Layout.percent(25, ResourceLoader.getImageHeight(79));
        int height = bottom - pageTop;
        graphics.setColor(0x643100);
        graphics.drawRect(x, pageTop, width, height);
        Screen.saveClip(graphics);
        // The clip sits one pixel inside the border, so the page never covers it.
        graphics.setClip(x + 1, pageTop + 1, width - 2, height - 2);
        Screen.drawImage(graphics, pageImages[currentPage], x, pageTop + scrollOffset, 0);
        Screen.restoreClip(graphics);
        int arrowX = Layout.percent(5, Screen.getWidth());
        // bounce offset of the scroll arrows
        if (scrollBar != null) {
          // For example, a value of 25600 shifted down by 12 bits gives 6.
          offset = scrollBar.value >> 10 >> 2;
        }
        // Above means the page has been shifted up; below means the page's bottom lies past the
        // viewport's bottom.
        boolean moreAbove = scrollOffset < 0;
        boolean moreBelow = pageTop + scrollOffset + pageImages[currentPage].getHeight() > bottom;
        // When only one direction is open, that arrow bounces and the other stays still.
        if ((moreAbove) && (!moreBelow))
        {
          bounceUp = true;
          bounceDown = false;
        }
        if ((moreBelow) && (!moreAbove))
        {
          bounceUp = false;
          bounceDown = true;
        }
        // When both directions are open, the bounce stops the next time its value is 0 and both
        // arrows freeze; they resume once one end is reached and the value is 0 again.
        if ((moreAbove) && (moreBelow) && (offset == 0))
        {
          bounceDown = false;
          bounceUp = false;
          arrowsPaused = true;
        }
        if (((!moreAbove) || (!moreBelow)) && (offset == 0)) {
          arrowsPaused = false;
        }
        if (arrowsPaused) {
          offset = 0;
        }
        int upOffset = 0;
        int downOffset = 0;
        if (moreAbove)
        {
          if (bounceUp) {
            upOffset = offset;
          }
          Screen.drawSprite(graphics, 102, arrowX, upOffset + pageTop, 0);
        }
        if (moreBelow)
        {
          if (bounceDown) {
            downOffset = offset;
          }
          Screen.drawSprite(graphics, 101, arrowX, downOffset + bottom - ResourceLoader.getImageHeight(101), 0);
        }
      }
    }
    AnimationPlayer.paint(graphics, getItemList(1), -1, -1, -1, -1, -1, 0, 0);
  }
  
  /**
   * Per-frame scroll handling: ticks the scroll bar, then applies pointer drags and key actions to
   * scrollOffset. The offset is clamped so the page top never goes below pageTop and the page
   * bottom never rises above the viewport bottom. For example, pageTop 40, bottom 200 and page
   * height 300 give a lowest offset of 200 - 300 - 40 = -140.
   */
  public static void updateScroll()
  {
    if (currentPage != -1)
    {
      if (scrollBar != null) {
        scrollBar.tick();
      }
      if (pageImages == null) {
        return;
      }
      if (pageImages[currentPage] != null)
      {
        Image page = pageImages[currentPage];
        TextFont font = TextFont.get(2);
        int bottom = Layout.percent(86, Screen.getHeight()) - Layout.percent(25, ResourceLoader.getImageHeight(79));
        if ((Pointer.isPressed()) || (Pointer.isReleased())) {
          lastPointerY = Pointer.getY();
        }
        // Drags count only when the pointer was last pressed above the button line and Pointer
        // reports state 2.
        if ((lastPointerY < Layout.percent(86, Screen.getHeight())) && (Pointer.getState() == 2))
        {
          int delta = lastPointerY - Pointer.getY();
          // Moving the pointer down shifts the page back toward offset 0, clamped there.
          if (delta < 0)
          {
            scrollOffset = scrollOffset < 0 ? (scrollOffset + Math.abs(delta) > 0 ? 0 : scrollOffset + Math.abs(delta)) : 0;
          }
          else if (pageTop + scrollOffset + page.getHeight() > bottom)
          {
            // Moving it up is allowed only while the page extends below the viewport, and stops at
            // the lowest offset.
            if (scrollOffset - delta < bottom - page.getHeight() - pageTop) {
              scrollOffset = bottom - page.getHeight() - pageTop;
            } else {
              scrollOffset -= delta;
            }
          }
          // Resetting the base after each step keeps every delta incremental.
          lastPointerY = Pointer.getY();
        }
        int keys = Screen.getKeyState();
        // Game action 16 is passed on as an update of the primary list; the keys are cleared after
        // each handled action.
        if (Screen.toGameAction(keys) == 16)
        {
          AnimationPlayer.update(getItemList(1));
          Screen.clearKeys();
        }
        // Action 2 moves the page up by two font heights, clamped at the lowest offset; action 1
        // moves it back by the same step, clamped at 0.
        if (Screen.toGameAction(keys) == 2)
        {
          if (pageTop + scrollOffset + page.getHeight() > bottom)
          {
            if (scrollOffset - (font.getHeight() << 1) < bottom - page.getHeight() - pageTop) {
              scrollOffset = bottom - page.getHeight() - pageTop;
            } else {
              scrollOffset -= font.getHeight() << 1;
            }
          }
          Screen.clearKeys();
        }
        if (Screen.toGameAction(keys) == 1)
        {
          if (scrollOffset < 0) {
            scrollOffset += font.getHeight() << 1;
          }
          if (scrollOffset > 0) {
            scrollOffset = 0;
          }
          Screen.clearKeys();
        }
      }
    }
  }
  
  /**
   * The first pass totals the rows that will be drawn: index 0 always, then each following index
   * while its count is at least 1. Each row adds two divider heights and one row height, and the
   * block is centered vertically.
   */
  public static void paintCollected(Graphics graphics)
  {
    int x = Layout.percent(20, Screen.getWidth());
    int total = 0;
    int k = 0;
    for (; (k < GameState.itemCounts.length) && ((k == 0) || (GameState.itemCounts[k] >= 1)); k++) {
      total += ResourceLoader.getImageHeight(91) + GameState.getRowHeight() + ResourceLoader.getImageHeight(91);
    }
    int y = Screen.getHeight() - total >> 1;
    y += GameState.getRowHeight() + (GameState.getRowHeight() >> 1);
    boolean drawnAny = false;
    y += drawDivider(graphics, y);
    for (k = 0; k < GameState.itemCounts.length; k++)
    {
      // Stops at the first zero count after a row has been drawn, matching the first pass; index 0
      // is drawn even when its count is zero.
      if ((drawnAny) && (GameState.itemCounts[k] < 1)) {
        return;
      }
      // An image id of 0 means the row draws only its count.
      if (GameState.itemImages[k] != 0) {
        Screen.drawSprite(graphics, GameState.itemImages[k], x, y, 0);
      }
      TextFont font = TextFont.get(0);
      String text = "" + GameState.itemCounts[k];
      int offset = GameState.getRowHeight() - font.getHeight() >> 1;
      font.drawString(graphics, text, font.centerX(text), y + offset);
      y += GameState.getRowHeight();
      y += drawDivider(graphics, y);
      drawnAny = true;
    }
  }
  
  public final void onAction(MenuItem item, int x, int y, int index, boolean selected)
  {
    // Only a selected, non-null item selects the option index and queues pending action 1 with
    // ScreenBase.
    if ((item != null) && (selected))
    {
      ScreenBase.selectIndex(index);
      ScreenBase.setPendingAction(1);
    }
  }
  
  /**
   * Draws the wrapped prompt, then a row priced at 5 per missing slot between dividers; for
   * example, 3 missing gives "x3 = " and 15.
   */
  public static void paintRefill(Graphics graphics)
  {
    TextFont font = TextFont.get(0);
    int y = Layout.percent(30, Screen.getHeight());
    Vector lines = new Vector();
    Layout.wrapText(lines, font, ResourceLoader.getText(104), Layout.percent(80, Screen.getWidth()));
    Layout.drawLines(graphics, lines, font, y);
    y = Layout.percent(50, Screen.getHeight());
    y += drawDivider(graphics, y);
    // One divider height is always skipped, even when drawDivider drew nothing and returned 0.
    y += ResourceLoader.getImageHeight(91);
    TextRow row = new TextRow();
    RowElement[] elements = new RowElement[4];
    int missing = GameState2.MAX_TICKS - GameState2.getCounter(3);
    String label = "x" + missing + " = ";
    elements[0] = new IconElement(97);
    elements[1] = new TextElement(label, 1);
    elements[2] = new IconElement(98);
    elements[3] = new TextElement("" + 5 * missing, 1);
    for (int k = 0; k < elements.length; k++) {
      row.add(elements[k]);
    }
    row.paint(graphics, row.centeredX(), y);
    y += row.height;
    TextRow.release(elements);
    drawDivider(graphics, y + ResourceLoader.getImageHeight(91));
  }
}
