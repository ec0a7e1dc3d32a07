/*
 * Drives the whole game on top of the MainLogic state framework. doAction gets a state or substate
 * id, a source value and an action: action 0 loads what a screen needs and action 1 frees it.
 * thinkGame advances timers and gameplay each tick, drawGame paints the current state and
 * onKeyEvent routes keys. Startup runs states 11 and 12, then 13 (only if a language must be
 * chosen), then 14, 15 and 16, the wrapper screen 26 and the menu state 17, whose substates form a
 * tree built with makeMenu and walked with getNextMenu and getPrevMenu; state 18 runs the IGame.
 * Settings and progress live in the record store "RMS_FTD", and the create* callbacks fill the
 * fields that drawWrapperMenu paints for the online wrapper.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.IData;
import com.lannolor.agave.IReader;
import com.lannolor.agave.ISound;
import com.lannolor.agave.ISystemFactory;
import com.lannolor.agave.J2MESystemFactory;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.ProgressBarItem;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.agave.net.IHttpListener;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.system.sound.ISoundListener;
import com.lannolor.agave.ui.ExtendedSprite;
import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.fantasydefense.game.AchivementStats;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.menu.Cheat;
import com.lannolor.fantasydefense.menu.DailyReward;
import com.lannolor.fantasydefense.menu.Highscores;
import com.lannolor.fantasydefense.menu.Nick;
import com.lannolor.fantasydefense.menu.WorldMap;
import com.lannolor.fantasydefense.shop.AbstractShop;
import com.lannolor.fantasydefense.shop.ShopGems;
import com.lannolor.fantasydefense.shop.ShopManager;
import com.lannolor.fantasydefense.shop.secret.AbstractSecretItem;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.VirtualGood;
import com.lannolor.wrapper.WCommand;
import com.lannolor.wrapper.WrapperController;
import com.lannolor.wrapper.WrapperEventListener;
import com.lannolor.wrapper.WrapperMenuProvider;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

/**
 * Besides being the game's MainLogic, it takes sound events through notifySound, LCDUI form
 * commands through commandAction and, as the wrapper's menu provider, create* calls whose results
 * drawWrapperMenu and onKeyEvent use while wMenuType selects the layout.
 */
public final class GameLogic extends MainLogic implements IHttpListener, ISMSListener, ISoundListener, WrapperEventListener, WrapperMenuProvider, CommandListener {

    /* Orders virtual goods by quantity */
    private static final class IComparable {
        IComparable() {
        }

        /**
         * Returns -1 when the first good has the larger quantity and 1 otherwise, and never 0; in
         * requestContinue's insertion sort a tie therefore stops the shift, so goods with equal
         * quantities keep their order.
         */
        int compare(VirtualGood first, VirtualGood second) {
            return first.getQuantity() > second.getQuantity() ? -1 : 1;
        }
    }

    /* ----------  Version  ---------- */
    public static String version = "1.0.0";
    /* ----------  General menu  ---------- */
    private Container menu;
    private ProgressBarItem loader;
    /**
     * Row to reselect when a menu is entered again; exit handlers store the leaving entry's index
     * when the source is 2 and reset it to 0 for any other source.
     */
    private int _menuPos;

    /* ----------  Fonts  ---------- */
    public static Font _sFont;
    /**
     * Cached once in the constructor from _sFont and used for layout that does not want to query
     * the font each frame.
     */
    public static int _sFontHeight;
    /**
     * Bitmap font built from the root font and the per-language diacritical fonts; it must be
     * reinitialized with currLang whenever the language changes, as the constructor and
     * changeLanguageForSelected both do.
     */
    private GraphicFont _gFont;
    /* ----------  Number sprites  ---------- */
    public static GraphicNumbers _gNumbers;
    /**
     * Second digit renderer whose number sprite is replaced with system sprite 224 in the
     * constructor, while _gNumbers is left as its constructor made it.
     */
    public static GraphicNumbers _gNumbersWhite;

    /* ----------  Colors  ---------- */
    public static int GAME_UI_TEXT_COLOR = -11454975;
    public static int GAME_MENU_BG_COLOR = -42;
    public static int GAME_ACHIV_BG_COLOR = -330561;
    public static int GAME_SUMMARY_DARK_BG_COLOR = -2173794;
    public static int GAME_SUMMARY_GEMS_BG_COLOR = -1210847;
    public static int GAME_SUMMARY_BLUE_COLOR = -13522714;
    public static int GAME_SUMMARY_LINE_COLOR = -3621766;
    public static int GAME_LIGHT_BROWN_TEXT_COLOR = -2201570;
    public static int GAME_BROWN_TEXT_COLOR = -7388160;
    private static int GAME_GRASS_TILE_COLOR = -4732928;
    private static int GAME_ICE_TILE_COLOR = -9318975;
    private static int GAME_LAVA_TILE_COLOR = -11520434;
    public static int GAME_RANGE_COLOR = -33280;
    public static int GAME_LIFE_COLOR1 = -27744;
    public static int GAME_LIFE_COLOR2 = -54717;
    /* ----------  Game  ---------- */
    private IGame game;
    /**
     * 0 for play entered through substate 204 (the world map) and 1 for play entered through 205
     * (the survival worlds); it picks quick menu 201 or 203, the screen reached after a finished
     * level and how substate 251 is laid out and drawn.
     */
    private int gameMode;
    /**
     * Level passed to game.init: the castle index read from the world map when substate 204 is
     * left, 15 to 17 from the survival worlds, or the row index in menus 41 and 42; entering
     * substate 71 with source 2 increments it.
     */
    private int gameLevel;
    /**
     * Set to 0, 1 or 2 by the entries 252, 253 and 254 of substate 251 and passed unchanged to
     * game.init.
     */
    private int gameDifficulty;
    /* ----------  Logo  ---------- */
    private Sprite _tqmLogo;
    /**
     * False while the logo stays still and true once the wipe has started; thinkGame flips it
     * after 2.5 seconds and restarts _logoTime at that moment.
     */
    private boolean _logoShowEffect;
    private long _logoTime;
    /**
     * Wipe progress from 0 to 100, computed by thinkGame from elapsed time and read by drawGame
     * for the height of the white bands.
     */
    private int _logoEffectPercent;
    /**
     * Tick counter for the splash screen; every fifth tick it resets and _showPressAnyKey toggles,
     * which switches the prompt color.
     */
    private int _timeBlink;
    private boolean _showPressAnyKey;
    /* ----------  Sound  ---------- */
    public static int defaultVolume;
    /* ----------  Languages  ---------- */
    private static int languageCount;
    /* ----------  Music files tab  ---------- */
    private static String[] fileNames = {
        "com/lannolor/fantasydefense/menum.mid",
        "com/lannolor/fantasydefense/game1m.mid",
        "com/lannolor/fantasydefense/game2m.mid",
        "com/lannolor/fantasydefense/game3m.mid"
    };
    /* ----------  Small messages  ---------- */
    private String _message;
    /* ----------  Menu bounds  ---------- */
    private static int menuX;
    /**
     * Top of the standard menu area; together with menuX and menuDownY it is set in state 12
     * action 1 and read by the getStdMenu* accessors, so those use 0 for these values until that
     * action has run.
     */
    private static int menuUpY;
    private static int menuDownY;
    /* ----------  RMS save  ---------- */
    private boolean _defaultRms;
    private ISystemFactory _factory;
    /**
     * One player shared by all methods, created in state 12 action 0 with the tracks of fileNames;
     * only the state 2 handler checks it for null before use.
     */
    private static ISound _player;
    /**
     * Record store access; in this class record 0 holds the language, 7 the 21-character castle
     * string, 8 the castle difficulty defaults, 46 to 61 other defaults and 60 the games-played
     * count, while other subsystems read their own records in state 12 action 1.
     */
    private IData _gdata;
    private IReader _reader;
    /**
     * Index into fileNames of the track to play: 0 in menus, 1 to 3 chosen at random for a game,
     * -1 before anything has been chosen.
     */
    private int currAudio;
    /* ----------  Random generator  ---------- */
    public static Random rand = new Random();
    /* ---------- Wrapper assets ---------- */
    private WrapperController wc;
    /**
     * Commands the current wrapper screen or popup offers; drawWrapperMenu paints one icon per id
     * and findCommand gates key actions on their presence.
     */
    private WCommand[] wCommands;
    /**
     * While true the popup band is drawn over the wrapper screen and every key goes to
     * handlePopupKey instead of the screen itself.
     */
    private boolean showPopup;
    private Container popupWindow;
    private Container wMenu;
    private int wMenuWidth;
    private String[] title;
    /**
     * Badge flags for the icon grid, indexed like menuIconsImg; when null no badges are drawn.
     */
    private boolean[] notifications;
    private Sprite notice;
    /**
     * Icon grid images and their half-bright copies from createGrayImage; the dark copy is drawn
     * for every icon that is not selected.
     */
    private Image[] menuIconsImg;
    private Image[] menuIconsImgDark;
    private Image newsImage;
    private Sprite menuLogo;
    private Sprite wIcons;
    private ProgressBarItem connectionProgress;
    private String[] menuLabels;
    private Container messageContainer;
    /* ---------- number of games played ---------- */
    private int _gamesPlayed;
    /* ---------- Form --------------*/
    private Form form;
    private TextField loginField;
    private TextField nickField;
    private TextField passField;
    private TextField phoneNumberField;
    private TextField inputField;
    private ChoiceGroup rememberField;
    /**
     * Names under which entered values are sent back to the wrapper, in field order: login,
     * password, nick and remember for the user form, a single name for the phone form.
     */
    private String[] formParams;
    /**
     * Icon grid geometry computed in createMainMenu: columns that fit the screen width, rows
     * rounded up, and cell sizes of icon size plus 5 pixels.
     */
    private int menuCols;
    private int menuRows;
    private int iconWidth;
    private int iconHeight;
    /**
     * Highlighted icon in the grid, moved by the arrow keys in state 26 and sent as a true flag in
     * menuSelectionTab on confirm.
     */
    private int currSelected;
    /**
     * Wrapper layout from state 26 action 0: the header is the logo plus one text line and 3
     * pixels, the footer one and a half text lines plus the command icons, the content whatever
     * height is left.
     */
    private int headerHeight;
    private int contentHeight;
    private int footerHeight;
    /**
     * Layout chosen by the last create* call: 0 icon grid, 1 list, 3 user form, 4 text, 5
     * leaderboard, 6 phone form, 7 progress bar; drawWrapperMenu, onKeyEvent and commandAction all
     * switch on it.
     */
    private int wMenuType;
    /**
     * Selection flags sent with commands 101 or 107, one per icon or list row; screens without a
     * selection set it to null.
     */
    private boolean[] menuSelectionTab;
    /* ---------- Assets ---------- */
    private int[] ICONS_IDS = new int[]{67, 68, 70, 65, 66, 63, 69, 71, 74, 72, 73, 64};
    /* ---------- Menu background sprites ---------- */
    private Sprite menuLeftSprite;
    private Sprite menuRightSprite;
    private Sprite menuPathfSprite;
    private Sprite menuCastleSprite;
    private Sprite menuHillSprite;
    private Sprite menuEnskeletonSprite;
    private Sprite menuFrrycSprite;
    private Sprite menuSashSprite;
    /* ---------- Cursor sprite ---------- */
    private Sprite menuCursorSprite;
    private String menuTitle;
    private FontWrapper fontWrapper;
    /* ---------- Cursor position shifting ---------- */
    private int cursorShift = 0;
    /**
     * Direction of the cursor swing, +1 or -1, flipped by changeCursorShift when cursorShift
     * reaches either end of its range.
     */
    private int incCursorShift = 1;
    /* ----------  World map  ---------- */
    public static WorldMap worldMap;
    /* ----------  Shop manager  ---------- */
    private ShopManager shopManager;
    /* ----------  High scores  ---------- */
    private Highscores highscores;
    /* ----------  Secret items  ---------- */
    private SecretItemsManager itemsManager;
    /* ----------  Tutorial  ---------- */
    private Tutorial tutorial;
    /* ----------  Daily reward  ---------- */
    private DailyReward dailyReward;
    /* ----------  Achievements  ---------- */
    private Achievements achievements;
    /* ----------  Cheat  ---------- */
    private Cheat cheat;
    /**
     * Shared kill and finish counters; resetRMSSettingsByNew zeroes them and writes them back to
     * the store.
     */
    public static AchivementStats achivementStats;
    /* ----------  Highscore strings in campaign menu  ---------- */
    private String levelHighscore;
    private String castleString;
    /* ----------  Splash sprite  ---------- */
    private Sprite splashSprite;
    /* ----------  Loading sprite  ---------- */
    private Sprite loadingCastleSprite;
    private Sprite loadingFlag1Sprite;
    private Sprite loadingFlag2Sprite;
    private Sprite loadingSprite;
    private Sprite loadingBarSprite;
    /**
     * Loading screen geometry from state 12 action 0: the bar is 13/24 of the screen width rounded
     * down to whole tiles, X1 and X2 are where its left and right end caps start, and
     * loadingSpriteParts is how many fill pieces span it at 100 percent.
     */
    private int loadingBarWidth;
    private int loadingBarX1;
    private int loadingBarX2;
    private int loadingBarY;
    private int loadingBarVSpace;
    private int loadingX;
    private int loadingY;
    private int loadingSpriteParts;
    /* ----------  Lines for menu entry "Survival"  ---------- */
    private int survivalLine1Y;
    private int survivalLine2Y;
    /* ----------  Worlds sprites  ---------- */
    private Sprite world1Sprite;
    private Sprite world2Sprite;
    private Sprite world3Sprite;
    /**
     * Visible window of each survival world picture, used as a clip rectangle in drawGame,
     * together with the gap between windows and the top-left corner of the first one.
     */
    private int worldSpriteWidth;
    private int worldSpriteHeight;
    private int worldSpriteSpace;
    private int worldSpriteX;
    private int worldSpriteY;
    /* ----------  Crystal sprite  ---------- */
    private Sprite crystalIconSprite;
    /* ----------  Help container  ---------- */
    private Container helpContainer;
    /* ----------  Nick  ---------- */
    private Nick nick;
    /* ----------  Framed paper  ---------- */
    private FramedPaper framedPaper;
    /* ----------  Castle sprite under highscores line  ---------- */
    private Sprite castleSprite;
    /* ----------  Star sprite  ---------- */
    private Sprite starSprite;
    /* ----------  Lines above and below highscores header  ---------- */
    private int highscoresLine1Y;
    /**
     * Y of the two lines that frame the castle name in substate 251 and of the name text between
     * them, computed on entry to 251.
     */
    private int highscoresLine2Y;
    private int castleStringY;

    public final void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public final String getMenuTitle() {
        return menuTitle;
    }

    public static int getStdMenuX() {
        return menuX;
    }

    public static int getStdMenuY() {
        return menuUpY;
    }

    /**
     * Leaves a margin of menuX on both sides, e.g. 240 - 2 * 20 = 200 on a 240 pixel wide screen.
     */
    public static int getStdMenuWidth() {
        return width - 2 * menuX;
    }

    /**
     * The same height the main menu container is created with in state 12 action 1.
     */
    public static int getStdMenuHeight() {
        return menuDownY - menuUpY;
    }

    public static void setDefaultScrollbarColor() {
        Container.scrollbarColor = -7388160;
    }

    public static void setMenuScrollbarColor() {
        Container.scrollbarColor = -7388160;
    }

    private static boolean isAchievementsMenu() {
        if (getGameSubState() == 256) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The four help substates; doAction sends exactly these ids to doSubStateHelp and onKeyEvent
     * passes their keys to helpContainer so the text scrolls.
     */
    private static boolean isHelpMenu() {
        if (getGameSubState() == 208 || getGameSubState() == 209 || getGameSubState() == 35 || getGameSubState() == 135) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Substate 261 is the world map entered with the go-to-shop animation, so both ids share map
     * drawing, thinking and key handling.
     */
    private static boolean isCampaignMenu() {
        if (getGameSubState() == 204 || getGameSubState() == 261) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isRewardMenu() {
        if (getGameSubState() == 255) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the substate as a parameter so callers can test any id; these nine ids also share one
     * entry and exit handler in doAction and one loadMenu branch.
     */
    public static boolean isShopMenu(int subState) {
        if (subState == 217 || subState == 239 || subState == 240
                || subState == 241 || subState == 242
                || subState == 243 || subState == 244
                || subState == 245 || subState == 246) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isHighscoresContent() {
        if (getGameSubState() == 33) {
            return true;
        } else {
            return false;
        }
    }

    public final IData getGData() {
        return _gdata;
    }

    /**
     * On entry the language list is rebuilt and the current language is selected and scrolled into
     * view instead of _menuPos; on exit the position is stored like in the other menus.
     */
    private void doSubStateMenuLanguage(int menuId, int action, int source) {
        switch (action) {
            case 0:
                loadMenu(menuId);
                menu.setSelected(getLanguageMenuPos());
                scrollContentToCurrResult(getLanguageMenuPos(), menu);
                break;
            case 1:
                if (source == 2) {
                    _menuPos = getIndexMenu(menuId);
                } else {
                    _menuPos = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * pos is the bottom edge of the row in screen terms, its y plus height plus the container's
     * current scroll offset, and border is the container's bottom edge. Only when the row reaches
     * past the bottom is next called with the difference, e.g. row y 180, height 30, transY 0,
     * container y 50 and height 150 give pos 210, border 200 and next(10). Rows above the visible
     * area leave the container untouched.
     */
    public static void scrollContentToCurrResult(int rowIndex, Container container) {
        container.setPosition(container.getX(), container.getY());
        int pos = container.getRows()[rowIndex].getY() + container.getRows()[rowIndex].getHeight() + container.getTransY();
        int border = container.getY() + container.getHeight();
        if (pos > border) {
            container.next(pos - border);
        }
    }

    /**
     * Only TextLabel cells change color; other cell types and rows with no cells are left as they
     * are. Color slots 1 and 2 receive the same value.
     */
    public static void setRowColor(Row row, int color) {
        Cell[] cells;
        if ((cells = row.getCells()) != null) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] instanceof TextLabel) {
                    ((TextLabel) cells[i]).setColor(color, 1);
                    ((TextLabel) cells[i]).setColor(color, 2);
                }
            }
        }
    }

    /**
     * Looks up the label that matches the current language id in the list buildLanguageMenu
     * returns and gives its index; if the id has no case here or its label is not in the list, the
     * result is 0.
     */
    private int getLanguageMenuPos() {
        String[] languages = buildLanguageMenu();
        for (int i = 0; i < languages.length; i++) {
            switch (getCurrLang()) {
                case 1:
                    if (languages[i].equals("Deutsch")) {
                        return i;
                    }
                    break;
                case 7:
                    if (languages[i].equals("English")) {
                        return i;
                    }
                    break;
                case 4:
                    if (languages[i].equals("Italiano")) {
                        return i;
                    }
                    break;
                case 9:
                    if (languages[i].equals("Français")) {
                        return i;
                    }
                    break;
                case 14:
                    if (languages[i].equals("Português")) {
                        return i;
                    }
                    break;
                case 5:
                    if (languages[i].equals("Español")) {
                        return i;
                    }
                    break;
                case 8:
                    if (languages[i].equals("عربي")) {
                        return i;
                    }
                    break;
                case 11:
                    if (languages[i].equals("Русский")) {
                        return i;
                    }
                    break;
                case 0:
                    if (languages[i].equals("Polski")) {
                        return i;
                    }
                    break;
                default:
                    break;
            }
        }

        return 0;
    }

    /**
     * The map state is kept when coming back from substate 251, the shops 217 or 242, or from
     * gameplay (state 18), and reinitialized otherwise. After gameplay that the player won,
     * initMapParamsAfterGameVictory moves the map on instead. Sprites are loaded on every entry,
     * matching deinitSprites in the exit handler.
     */
    private static void subStateCampaignActionEntry() {
        if (getGamePrevSubState() != 251 && getGamePrevSubState()
                != 217 && getGamePrevState() != 18 && getGamePrevSubState()
                != 242) {
            worldMap.initMapParams();
        } else if (getGamePrevState() == 18 && GameTemplate.playerWon) {
            worldMap.initMapParamsAfterGameVictory();
        }
        worldMap.initSprites();
    }

    /**
     * gameLevel is read at exit, after the player has moved around the map, so the castle selected
     * when leaving is the one the next game starts with.
     */
    private void subStateCampaignActionExit() {
        worldMap.deinitSprites();
        gameLevel = worldMap.getCurrCastleIndex();
    }

    /**
     * loadMenu runs for both actions so the title is set. On entry the paper sprites are loaded
     * and the help container is sized to the width between the paper's two margin lines and the
     * height from under the title to the paper bottom; on exit the paper sprites are released and
     * the position stored.
     */
    private void doSubStateHelp(int menuId, int action) {
        loadMenu(menuId);
        switch (action) {
            case 0:
                framedPaper.loadSprites();
                framedPaper.setMenuFramePosition();
                // The body starts one font height below the title, e.g. paper y 40 and a 24 pixel
                // font give title y 40 + 6 = 46 and startY 70.
                final int startY = getMenuFramedPaperTitleY(framedPaper) + fontWrapper.getHeight();
                final int heightContainer = framedPaper.getMenuPaperHeight() - (startY - framedPaper.getPaperY());
                helpContainer.setSize(FramedPaper.menuLineX2 - FramedPaper.menuLineX1, heightContainer);
                // The container is centered horizontally inside the wide paper rather than on the
                // screen.
                helpContainer.setPosition(framedPaper.getPaperX() + ((framedPaper.getWidePaperWidth() - helpContainer.getWidth()) / 2), startY);
                break;
            case 1:
                framedPaper.disposeSprites();
                _menuPos = getIndexMenu(menuId);
                break;
            default:
                break;
        }

        // The page text is chosen by id after sizing, on both entry and exit, and then anchored at
        // the top and recolored.
        switch (menuId) {
            case 35:
                helpContainer.setText(strings[34], _sFont, null, Graphics.TOP | Graphics.LEFT);
                break;
            case 135:
                helpContainer.setText(strings[357], _sFont, null, Graphics.TOP | Graphics.LEFT);
                break;
            case 208:
                helpContainer.setText(strings[293], _sFont, null, Graphics.TOP | Graphics.LEFT);
                break;
            case 209:
                helpContainer.setText(strings[283], _sFont, null, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
        helpContainer.setVAnchor(Graphics.TOP);
        changeContainerTextColor(helpContainer);
    }

    /**
     * Every cell of every row is cast to TextLabel, so the container must hold only TextLabel
     * cells; both color slots get the same value.
     */
    public static void changeContainerTextColor(Container container) {
        Row[] rows = container.getRows();
        for (int i = 0; i < rows.length; i++) {
            Cell[] cells = rows[i].getCells();
            for (int j = 0; j < cells.length; j++) {
                ((TextLabel) cells[j]).setColor(-6139109, 1);
                ((TextLabel) cells[j]).setColor(-6139109, 2);
            }
        }
    }

    /**
     * Frame 0 of the shared icons sprite in the bottom-left corner.
     */
    public static void drawEnterIcon(Graphics graphics) {
        drawIcon(graphics, 0, 0, getEnterIconY());
    }

    private static int getEnterIconY() {
        return height - icons.getHeight();
    }

    /**
     * Frame 2 in the bottom-right corner, on the same row as the enter icon.
     */
    public static void drawBackIcon(Graphics g) {
        drawIcon(g, 2, width - icons.getWidth(), getEnterIconY());
    }

    /**
     * The shared icons sprite is reframed and moved on every call, so no caller can rely on the
     * frame or position a previous draw left.
     */
    private static void drawIcon(Graphics g, int frameNumber, int iconX, int iconY) {
        icons.setFrame(frameNumber);
        icons.setPosition(iconX, iconY);
        icons.paint(g);
    }

    public static Font getSystemFont() {
        return _sFont;
    }

    public final ShopManager getShopManager() {
        return shopManager;
    }

    public final Highscores getHighscores() {
        return highscores;
    }

    public final FontWrapper getFontWrapper() {
        return fontWrapper;
    }

    /**
     * Source 3 makes the entry of substate 71 call game.init with the current mode, level and
     * difficulty without changing the level.
     */
    private static void startGamePlay() {
        changeState(18, 71, 3, true);
    }

    public final String getNickName() {
        return nick.getNickString();
    }

    /**
     * Face, style and size for Font.getFont: 0, 0 and 8 are the MIDP system face, plain style and
     * small size.
     */
    public static int[] getDefaultFontParams() {
        return new int[]{0, 0, 8};
    }

    public static Sprite loadSprite(int shortName) {
        return loadSystemSprite(shortName);
    }

    /**
     * Event 1 restarts the current track through change with its last argument true; events 2 and
     * 3 are treated like an interruption; any other value is ignored.
     */
    public final void notifySound(int event) {
        if (event == 1) {
            _player.change(_player.getCurrAudio(), -1, true);
        } else if (event == 2) {
            notifyInterruption();
        } else if (event == 3) {
            notifyInterruption();
        }
    }

    /**
     * Pushes system state 2, whose entry stops the music, unless it is already shown, the app is
     * still in startup states 11 or 12, the nick entry is visible, or the wrapper screen 26 is
     * current or about to be entered.
     */
    public final void notifyInterruption() {
        if (getSystemState() != 2 && getGameState() != 11 && getGameState() != 12 && !nick.isVisible()
                && getGameState() != 26 && getGameNextState() != 26) {
            pushState(2);
        }
    }

    public final void notifySmsSent(int state) {
    }

    public final void notifySmsReceived(String data) {
    }

    public final void notifyHttpResponse(int status, String data) {
    }

    public final void dataDownloaded(int bytesRead, int total) {
    }

    /**
     * Menu 32 starts with entry 206 only; when a nick exists, entry 207 is inserted at position 0
     * and the menu reloaded, which gives it the two options the 206 handler in onKeyEvent checks
     * for.
     */
    private void addMenuEntryToCampaignMenu(boolean add) {
        if (add) {
            addMenuEntry(32, 207, 0);
            loadMenu(32);
        }
    }

    public final String[] getOptionsMenu(int menu) {
        return super.getOptionsMenu(menu);
    }

    /**
     * Sets up everything that does not need the canvas: resource tables, the record store,
     * languages and fonts, the text, the shared icons sprite and the number renderers; menus,
     * managers and the game itself wait for state 12.
     */
    public GameLogic() {
        setResourceData(Resources.imgNames, Resources.imgData);
        setResourcePath("com/lannolor/fantasydefense");
        _message = new String();
        currAudio = -1;
        this._factory = J2MESystemFactory.createFactory();
        this._reader = this._factory.createIOManager();
        GraphicFont.setReader(this._reader);
        ExtendedSprite.setReader(this._reader);
        this._gdata = this._factory.createDataManager("RMS_FTD");
        // An empty store means first start: the language id that getLanguageMenuPos pairs with
        // English is used, and state 12 action 1 later writes defaults to every record.
        if (this._gdata.isEmpty()) {
            this._defaultRms = true;
            currLang = 7;
        } else {
            this._defaultRms = false;
            currLang = this._gdata.loadAsInt(0);
        }
        // Each addLanguage is preceded by one increment, so languageCount ends at 9; thinkGame and
        // the options menu offer a language choice only when it is above 1. The ids registered
        // here must match those handled in getLanguageMenuPos, isGraphicFont and
        // setWrapperLanguage.
        languageCount = 0;
        addRootFont(new int[]{179});
        languageCount++;
        addLanguage(7);
        addDiacriticalFont(7, new int[]{179});
        languageCount++;
        addLanguage(1);
        addDiacriticalFont(1, new int[]{216});
        languageCount++;
        addLanguage(9);
        addDiacriticalFont(9, new int[]{188});
        languageCount++;
        addLanguage(5);
        addDiacriticalFont(5, new int[]{205});
        languageCount++;
        addLanguage(4);
        addDiacriticalFont(4, new int[]{201});
        languageCount++;
        addLanguage(8);
        addDiacriticalFont(8, new int[]{179});
        languageCount++;
        addLanguage(11);
        addDiacriticalFont(11, new int[]{179});
        languageCount++;
        addLanguage(0);
        addDiacriticalFont(0, new int[]{227});
        languageCount++;
        addLanguage(14);
        addDiacriticalFont(14, new int[]{179});
        bindFonts();
        loadText("com/lannolor/fantasydefense", _reader);
        icons = MainLogic.loadTqmSprite(23);
        this._gFont = GraphicFont.getFont(getRootFont(), getDiacriticalFonts());
        this._gFont.reinitialize(currLang);
        _gNumbers = new GraphicNumbers();
        _gNumbersWhite = new GraphicNumbers();
        _gNumbersWhite.numbersSprite = loadSystemSprite(224);
        // _sFont is the small system font used for plain text everywhere in this class; its height
        // is cached next to it for layout.
        _sFont = Font.getFont(getDefaultFontParams()[0], getDefaultFontParams()[1], getDefaultFontParams()[2]);
        _sFontHeight = _sFont.getHeight();
        setSystemFontOffset(0);
        // Both classes keep a static reference to this logic, set here before state 12 action 1
        // creates and loads the secret items.
        AbstractSecretItem.setGameLogic(this);
        SecretItemsManager.setGameLogic(this);
    }

    /**
     * Builds one centered, baseline-anchored FontWrapper label per option; for languages drawn
     * with the graphic font the text is upper-cased. initRowSpace then applies the standard
     * negative row spacing.
     */
    private void initMenuOptions(String[] options) {
        final Row[] rows = new Row[options.length];
        final FontWrapperTextLabel[] labels = new FontWrapperTextLabel[options.length];
        for (int r = 0; r < rows.length; r++) {
            if (isGraphicFont()) {
                labels[r] = new FontWrapperTextLabel(options[r].toUpperCase(), this.fontWrapper);
            } else {
                labels[r] = new FontWrapperTextLabel(options[r], this.fontWrapper);
            }
            labels[r].setAnchor(Graphics.HCENTER | Graphics.BASELINE);
            rows[r] = new Row(this.menu.getWidth(), new Cell[]{labels[r]});
        }
        this.menu.setRows(rows, 2);
        initRowSpace();
    }

    public final Container getMenu() {
        return this.menu;
    }

    private void initRowSpace() {
        this.menu.setRowSpace(getStdMenuRowSpace(this.fontWrapper));
    }

    /**
     * Negative spacing pulls rows together by a sixth of the font height, e.g. -24 / 6 = -4 pixels
     * for a 24 pixel font.
     */
    public static int getStdMenuRowSpace(FontWrapper fontWrapper) {
        return -fontWrapper.getHeight() / 6;
    }

    /**
     * Variant for menus drawn with the system font (the language list, quick menus 201 and 203,
     * menus 34 and 61): text uses _sFont with the graphic font and is brown whether selected or
     * not.
     */
    public final void initSystemFontMenuOptions(String[] options) {
        this.menu.setMenu(options, _sFont, this._gFont, Graphics.HCENTER | Graphics.BASELINE);
        this.menu.setTextColors(GAME_BROWN_TEXT_COLOR, GAME_BROWN_TEXT_COLOR);
        initRowSpace();
    }

    /**
     * Ids 1, 4, 5, 7, 9 and 14 are those getLanguageMenuPos pairs with Deutsch, Italiano, Español,
     * English, Français and Português; for every other language menu text stays in system-font
     * form and mixed case.
     */
    private static boolean isGraphicFont() {
        switch (getCurrLang()) {
            case 1:
            case 4:
            case 5:
            case 7:
            case 9:
            case 14:
                return true;
            default:
                return false;
        }
    }

    /**
     * Order matters: changeLanguage updates currLang from the selected label, and the graphic
     * font, the saved record 0 and the FontWrapper signature all read the new value afterwards;
     * the wrapper gets the id of the selected label.
     */
    private void changeLanguageForSelected() {
        changeLanguage(this.menu.getSelectedItemName(), "com/lannolor/fantasydefense", this._reader);
        this._gFont.reinitialize(currLang);
        saveLanguage();
        fontWrapper.reloadFont(getSignature(getCurrLang()));
        setWrapperLanguage(getLanguageId(this.menu.getSelectedItemName()));
    }

    /**
     * Maps the game's language ids to the wrapper's own; an unknown id leaves the wrapper language
     * unchanged and any exception from the wrapper is caught, so the language change carries on.
     */
    private void setWrapperLanguage(int currLanguage) {
        try {
            switch (currLanguage) {
                case 0:
                    wc.setLanguage(14);
                    break;
                case 1:
                    wc.setLanguage(2);
                    break;
                case 4:
                    wc.setLanguage(3);
                    break;
                case 5:
                    wc.setLanguage(4);
                    break;
                case 7:
                    wc.setLanguage(1);
                    break;
                case 8:
                    wc.setLanguage(5);
                    break;
                case 9:
                    wc.setLanguage(6);
                    break;
                case 11:
                    wc.setLanguage(13);
                    break;
                case 14:
                    wc.setLanguage(8);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Action 0 loads gameplay graphics into GameTemplate statics and advances the loading bar
     * between groups; action 1 switches music back to the menu track, disposes the images by id,
     * nulls the statics and clears GameTemplate.
     */
    private void doStateGame(int action) {
        switch (action) {
            case 0:
                // rand.nextInt() % 3 lies in -2..2, so Math.abs gives 0..2 and the track is 1, 2
                // or 3, one of the three game tunes after the menu tune in fileNames.
                this.currAudio = 1 + Math.abs(rand.nextInt() % 3);
                if (_player.isEnabled()) {
                    _player.change(this.currAudio, -1, false);
                }

                GameTemplate.cursorTile = GameLogic.loadSystemSprite(200);
                GameTemplate.upgradeLevelIcon = GameLogic.loadSystemSprite(250);
                incProgress(5);
                GameTemplate.knight = GameLogic.loadSystemSprite(161);
                GameTemplate.archer = GameLogic.loadSystemSprite(157);
                GameTemplate.sorcerer = GameLogic.loadSystemSprite(151);
                incProgress(5);
                GameTemplate.paladin = GameLogic.loadSystemSprite(150);
                GameTemplate.elf = GameLogic.loadSystemSprite(154);
                GameTemplate.warlock = GameLogic.loadSystemSprite(148);
                incProgress(5);
                GameTemplate.padlock = GameLogic.loadSystemSprite(122);
                GameTemplate.gate = GameLogic.loadSystemSprite(189);
                incProgress(5);
                GameTemplate.orc = GameLogic.loadSystemSprite(168);
                GameTemplate.skeleton = GameLogic.loadSystemSprite(156);
                GameTemplate.witch = GameLogic.loadSystemSprite(176);
                GameTemplate.demon = GameLogic.loadSystemSprite(169);
                incProgress(5);
                GameTemplate.iceElemental = GameLogic.loadSystemSprite(149);
                GameTemplate.fireElemental = GameLogic.loadSystemSprite(144);
                GameTemplate.deathKnight = GameLogic.loadSystemSprite(155);
                GameTemplate.ghost = GameLogic.loadSystemSprite(192);
                GameTemplate.drake = GameLogic.loadSystemSprite(183);
                incProgress(5);
                GameTemplate.lvlstars = GameLogic.loadSystemSprite(239);
                GameTemplate.poison = GameLogic.loadSystemSprite(232);
                GameTemplate.fire = GameLogic.loadSystemSprite(209);
                GameTemplate.ice = GameLogic.loadSystemSprite(181);
                GameTemplate.aura = GameLogic.loadSystemSprite(174);
                GameTemplate.fxDeathMoney = GameLogic.loadSystemSprite(152);
                incProgress(5);
                GameTemplate.pasekUI = GameLogic.loadSystemSprite(172);
                GameTemplate.marker = GameLogic.loadSystemSprite(225);
                GameTemplate.iconsUI = GameLogic.loadSystemSprite(222);
                GameTemplate.summaryIcons = GameLogic.loadSystemSprite(77);
                GameTemplate.icoCastle = GameLogic.loadSystemSprite(125);
                GameTemplate.icoCrystal = GameLogic.loadSystemSprite(132);
                GameTemplate.separator = GameLogic.loadSystemSprite(255);
                GameTemplate.waveBoss = GameLogic.loadSystemSprite(194);
                GameTemplate.waveHeads = GameLogic.loadSystemSprite(180);
                GameTemplate.castleResist = GameLogic.loadSystemSprite(182);
                GameTemplate.potions = GameLogic.loadSystemSprite(187);
                incProgress(5);
                GameTemplate.paperup = GameLogic.loadSystemSprite(184);
                GameTemplate.paperedge = GameLogic.loadSystemSprite(210);
                GameTemplate.specialityWindow = GameLogic.loadSystemSprite(82);
                GameTemplate.specialities = GameLogic.loadSystemSprite(39);
                GameTemplate.wzorek = GameLogic.loadSystemSprite(100);
                GameTemplate.statsLineBg = GameLogic.loadSystemSprite(118);
                GameTemplate.priceWindow = GameLogic.loadSystemSprite(193);
                incProgress(5);
                GameTemplate.textWindow = GameLogic.loadSystemSprite(38);
                GameTemplate.unitChooser = GameLogic.loadSystemSprite(175);
                GameTemplate.statsIcons = GameLogic.loadSystemSprite(230);
                GameTemplate.upgradeSelection = GameLogic.loadSystemSprite(186);
                GameTemplate.arrow = GameLogic.loadSystemSprite(249);
                GameTemplate.achivment = GameLogic.loadSystemSprite(218);
                GameTemplate.achivtxt1 = GameLogic.loadSystemSprite(93);
                GameTemplate.achivtxt2 = GameLogic.loadSystemSprite(131);
                GameTemplate.achivshadow = GameLogic.loadSystemSprite(94);
                GameTemplate.achivshadow2 = GameLogic.loadSystemSprite(52);
                incProgress(5);
                // Menu 201 serves mode 0 and 203 mode 1; the two differ only in that 203 lacks
                // entry 214.
                GameTemplate.setQuickMenuSize(menu);
                if (this.gameMode == 0) {
                    loadMenu(201);
                } else {
                    loadMenu(203);
                }
                incProgress(2);
                try {
                    // These two are plain Images loaded from PNG paths, not sprites; a load
                    // failure only prints a stack trace and the level goes on loading.
                    GameTemplate.resistline = Image.createImage("/com/lannolor/fantasydefense/" + Resources.imgNames[220] + ".png");
                    GameTemplate.statsLine = Image.createImage("/com/lannolor/fantasydefense/" + Resources.imgNames[116] + ".png");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                incProgress(10);
                // Only the active dragon's pair of sprites and the first active siege engine's
                // pair are loaded; the other fields stay null as action 1 left them.
                if (SecretItemsManager.getInstance().getActiveDragon() == 1) {
                    GameTemplate.wyvern = GameLogic.loadSystemSprite(162);
                    GameTemplate.wyvernfx = GameLogic.loadSystemSprite(240);
                } else if (SecretItemsManager.getInstance().getActiveDragon() == 2) {
                    GameTemplate.dragon = GameLogic.loadSystemSprite(163);
                    GameTemplate.dragonfx1 = GameLogic.loadSystemSprite(203);
                } else if (SecretItemsManager.getInstance().getActiveDragon() == 3) {
                    GameTemplate.hydra = GameLogic.loadSystemSprite(153);
                    GameTemplate.hydrafx = GameLogic.loadSystemSprite(238);
                }
                if (SecretItemsManager.getInstance().getCatapults()[0].isActive()) {
                    GameTemplate.catapult = GameLogic.loadSystemSprite(173);
                    GameTemplate.catapultfx = GameLogic.loadSystemSprite(236);
                } else if (SecretItemsManager.getInstance().getCatapults()[1].isActive()) {
                    GameTemplate.ballista = GameLogic.loadSystemSprite(177);
                    GameTemplate.ballistafx = GameLogic.loadSystemSprite(226);
                } else if (SecretItemsManager.getInstance().getCatapults()[2].isActive()) {
                    GameTemplate.cannon = GameLogic.loadSystemSprite(164);
                    GameTemplate.cannonfx = GameLogic.loadSystemSprite(221);
                }
                GameTemplate.portal = GameLogic.loadSystemSprite(171);
                incProgress(10);
                break;

            case 1:
                // GameTemplate.setQuickMenuSize resized the shared menu container during loading,
                // so its standard size is restored first.
                menu.setSize(getStdMenuWidth(), menuDownY - menuUpY);
                this.currAudio = 0;
                if (_player.isEnabled()) {
                    _player.change(this.currAudio, -1, false);
                }
                disposeImage(200);
                disposeImage(158);
                disposeImage(161);
                disposeImage(157);
                disposeImage(151);
                incProgress(5);
                disposeImage(150);
                disposeImage(154);
                disposeImage(148);
                incProgress(5);
                disposeImage(122);
                disposeImage(189);
                disposeImage(168);
                disposeImage(156);
                disposeImage(176);
                disposeImage(169);
                incProgress(5);
                disposeImage(149);
                disposeImage(144);
                disposeImage(155);
                disposeImage(192);
                disposeImage(183);
                incProgress(5);
                disposeImage(251);
                disposeImage(253);
                disposeImage(252);
                disposeImage(239);
                disposeImage(243);
                incProgress(5);
                disposeImage(256);
                disposeImage(254);
                disposeImage(209);
                disposeImage(181);
                disposeImage(174);
                disposeImage(152);
                incProgress(5);
                disposeImage(162);
                disposeImage(163);
                disposeImage(153);
                disposeImage(240);
                disposeImage(203);
                disposeImage(238);
                incProgress(5);
                disposeImage(173);
                disposeImage(177);
                disposeImage(164);
                disposeImage(236);
                disposeImage(226);
                disposeImage(221);
                GameTemplate.disposeThemeGfx(0);
                incProgress(5);
                disposeImage(172);
                disposeImage(225);
                disposeImage(222);
                disposeImage(77);
                disposeImage(132);
                disposeImage(125);
                disposeImage(77);
                disposeImage(220);
                disposeImage(255);
                disposeImage(194);
                disposeImage(180);
                disposeImage(182);
                disposeImage(187);
                disposeImage(1);
                incProgress(5);
                disposeImage(184);
                disposeImage(210);
                disposeImage(82);
                disposeImage(39);
                disposeImage(100);
                disposeImage(38);
                disposeImage(118);
                disposeImage(193);
                disposeImage(175);
                disposeImage(230);
                disposeImage(249);
                disposeImage(186);
                disposeImage(218);
                disposeImage(93);
                disposeImage(131);
                disposeImage(94);
                disposeImage(52);
                disposeImage(118);
                disposeImage(25);
                incProgress(5);
                disposeImage(171);
                GameTemplate.floorTile = null;
                GameTemplate.cursorTile = null;
                GameTemplate.roadTile = null;
                GameTemplate.upgradeLevelIcon = null;
                GameTemplate.knight = null;
                GameTemplate.archer = null;
                GameTemplate.sorcerer = null;
                GameTemplate.paladin = null;
                GameTemplate.elf = null;
                GameTemplate.warlock = null;
                GameTemplate.padlock = null;
                GameTemplate.gate = null;
                GameTemplate.orc = null;
                GameTemplate.skeleton = null;
                GameTemplate.witch = null;
                GameTemplate.demon = null;
                GameTemplate.iceElemental = null;
                GameTemplate.fireElemental = null;
                GameTemplate.deathKnight = null;
                GameTemplate.ghost = null;
                GameTemplate.drake = null;
                incProgress(5);
                GameTemplate.shadow = null;
                GameTemplate.bubblesAnim = null;
                GameTemplate.lvlstars = null;
                GameTemplate.poison = null;
                GameTemplate.fire = null;
                GameTemplate.ice = null;
                GameTemplate.aura = null;
                GameTemplate.fxDeathMoney = null;
                GameTemplate.pasekUI = null;
                GameTemplate.marker = null;
                GameTemplate.iconsUI = null;
                GameTemplate.summaryIcons = null;
                GameTemplate.icoCrystal = null;
                GameTemplate.icoCastle = null;
                GameTemplate.resistline = null;
                GameTemplate.separator = null;
                GameTemplate.waveBoss = null;
                GameTemplate.waveHeads = null;
                GameTemplate.castleResist = null;
                GameTemplate.potions = null;
                GameTemplate.paperup = null;
                GameTemplate.paperedge = null;
                GameTemplate.specialityWindow = null;
                GameTemplate.specialities = null;
                GameTemplate.wzorek = null;
                GameTemplate.statsLineBg = null;
                GameTemplate.priceWindow = null;
                GameTemplate.textWindow = null;
                GameTemplate.unitChooser = null;
                GameTemplate.statsIcons = null;
                GameTemplate.upgradeSelection = null;
                GameTemplate.arrow = null;
                GameTemplate.achivment = null;
                GameTemplate.achivtxt1 = null;
                GameTemplate.achivtxt2 = null;
                GameTemplate.achivshadow = null;
                GameTemplate.achivshadow2 = null;
                GameTemplate.statsLine = null;
                GameTemplate.wmShop = null;
                GameTemplate.castle = null;
                GameTemplate.castleFlag = null;
                GameTemplate.wyvern = null;
                GameTemplate.dragon = null;
                GameTemplate.hydra = null;
                GameTemplate.wyvernfx = null;
                GameTemplate.dragonfx1 = null;
                GameTemplate.hydra = null;
                GameTemplate.hydrafx = null;
                GameTemplate.catapult = null;
                GameTemplate.ballista = null;
                GameTemplate.cannon = null;
                GameTemplate.catapultfx = null;
                GameTemplate.ballistafx = null;
                GameTemplate.cannonfx = null;
                GameTemplate.portal = null;
                // Empties every slot of the shared objects array while keeping the array itself.
                for (int i = 0; i < GameTemplate.objects.length; i++) {
                    GameTemplate.objects[i] = null;
                }
                incProgress(5);
                GameTemplate.clear();
                incProgress(5);
                break;
            default:
                break;
        }
    }

    /**
     * Full menu backdrop plus both characters, without the sash and title that drawMenu adds on
     * top.
     */
    public final void drawMenuSpritesWithoutTitle(Graphics g) {
        drawMenuSpritesWithoutTitleAndCharacters(g);
        this.menuEnskeletonSprite.paint(g);
        this.menuFrrycSprite.paint(g);
    }

    /**
     * Sky gradient through three fixed colors, then the hill, side pieces, path and castle from
     * back to front; the sprites must have been loaded by the entry of state 13 or 17 and placed
     * by setMenuGraphicsPositions.
     */
    private void drawMenuSpritesWithoutTitleAndCharacters(Graphics graphics) {
        final int c1 = -14034481;
        final int c2 = -1642804;
        final int c3 = -6788;
        drawDoubleGradient(graphics, c1, c2, c3, height);
        this.menuHillSprite.paint(graphics);
        this.menuLeftSprite.paint(graphics);
        this.menuRightSprite.paint(graphics);
        this.menuPathfSprite.paint(graphics);
        this.menuCastleSprite.paint(graphics);
    }

    /**
     * The upper half fades from c1 to c2 and the lower half from c2 to c3, so c2 is the color
     * where the halves meet; the height parameter shadows the screen height field.
     */
    public static void drawDoubleGradient(Graphics graphics, int c1, int c2, int c3, int height) {
        drawGradient(graphics, 0, width, height / 2, c1, c2, (height / 2), height / 2);
        drawGradient(graphics, height / 2, width, height / 2, c2, c3, (height / 2), height / 2);
    }

    /**
     * On entry the menu is loaded and _menuPos reselected, and it is scrolled into view only when
     * the previous substate was 83; on exit the position is stored for source 2 and reset to 0
     * otherwise.
     */
    private void doSubStateMenuGeneral(int menuId, int action, int source) {
        switch (action) {
            case 0:
                loadMenu(menuId);
                this.menu.setSelected(_menuPos);
                if (getGamePrevSubState() == 83) {
                    scrollContentToCurrResult(_menuPos, this.menu);
                }
                break;
            case 1:
                // In the level menus 41 and 42 the selected row index becomes the level, read
                // before the position is stored.
                if (menuId == 41 || menuId == 42) {
                    this.gameLevel = this.menu.getSelectedIndex();
                }
                if (source == 2) {
                    _menuPos = getIndexMenu(menuId);
                } else {
                    _menuPos = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Backdrop first, then the sash, the title centered on the sash and finally the menu container
     * on top.
     */
    private void drawMenu(Graphics g) {
        drawMenuSpritesWithoutTitle(g);
        menuSashSprite.paint(g);
        drawMenuTitle(g, menuSashSprite.getY(), menuSashSprite.getHeight());
        drawFmgMenu(g);
    }

    /**
     * Centered horizontally, one seventh of its own height below the top edge.
     */
    public static void setSashSpritePosition(Sprite sashSprite) {
        sashSprite.setPosition((width - sashSprite.getWidth()) / 2, sashSprite.getHeight() / 7);
    }

    public static void setHillSpritePosition(Sprite hillSprite) {
        hillSprite.setPosition((width - hillSprite.getWidth()) / 2, height - hillSprite.getHeight());
    }

    private void setMenuGraphicsPositions() {
        this.menuLeftSprite.setPosition(0, height - this.menuLeftSprite.getHeight());
        this.menuRightSprite.setPosition(width - this.menuRightSprite.getWidth(), height - this.menuRightSprite.getHeight());
        this.menuPathfSprite.setPosition((width - this.menuPathfSprite.getWidth()) / 2, height - this.menuPathfSprite.getHeight());
        setHillSpritePosition(this.menuHillSprite);
        this.menuCastleSprite.setPosition((width - this.menuCastleSprite.getWidth()) / 2, this.menuHillSprite.getY() - this.menuCastleSprite.getHeight() * 9 / 10);
        final int y = height - this.menuLeftSprite.getHeight() * 6 / 25;
        this.menuFrrycSprite.setPosition(this.menuFrrycSprite.getWidth() / 5, y - this.menuFrrycSprite.getHeight() * 4 / 5);
        this.menuEnskeletonSprite.setPosition(width - this.menuEnskeletonSprite.getWidth() - this.menuEnskeletonSprite.getWidth() / 10, y - this.menuEnskeletonSprite.getHeight() / 2);
        setSashSpritePosition(this.menuSashSprite);
    }

    /**
     * Title centered on the screen with its top at y.
     */
    public final void drawMenuTitle(Graphics graphics, int y) {
        this.fontWrapper.drawString(graphics, menuTitle, width / 2, y, Graphics.HCENTER | Graphics.TOP);
    }

    public final void drawMenuTitle(Graphics graphics, int y, int selectionBarHeight) {
        drawMenuTitle(graphics, this.menuTitle, y, selectionBarHeight);
    }

    /**
     * Title centered vertically a third of the bar height below the bar's top, not in the middle
     * of the bar.
     */
    public final void drawMenuTitle(Graphics g, String title, int selectionBarY, int selectionBarHeight) {
        this.fontWrapper.drawString(g, title, width / 2, selectionBarY + (selectionBarHeight / 3), Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * The title sits a quarter of a font height below the top of the paper.
     */
    public final int getMenuFramedPaperTitleY(FramedPaper framedPaper) {
        return framedPaper.getPaperY() + (this.fontWrapper.getHeight() / 4);
    }

    /**
     * The menu is put back at the standard corner on every frame, because substate 251 moves it
     * elsewhere while it is shown.
     */
    private void drawFmgMenu(Graphics g) {
        setMenuScrollbarColor();
        this.menu.setPosition(menuX, menuUpY);
        this.menu.draw(g);
    }

    /**
     * Paints what the last create* call prepared: background, logo band, then the body chosen by
     * wMenuType, an optional popup and the command icons; the fields each type reads must have
     * been set by its create method.
     */
    private void drawWrapperMenu(Graphics g) {
        g.setColor(-15812382);
        g.fillRect(0, 0, width, height);
        g.setColor(-16739647);
        g.fillRect(0, 0, width, this.menuLogo.getHeight());
        this.menuLogo.setPosition(width - this.menuLogo.getWidth() - (width / 20), this.menuLogo.getHeight() / 5);
        this.menuLogo.paint(g);
        switch (wMenuType) {
            case 0:
                for (int i = 0; i < this.menuIconsImg.length; i++) {
                    // The grid is centered: 5 columns of 45 pixels on a 240 pixel screen start at
                    // (240 - 225 + 5) / 2 = 10, and the column and row of icon i are i % menuCols
                    // and i / menuCols.
                    int x = (width - (this.menuCols * this.iconWidth) + 5) / 2 + (i % this.menuCols) * this.iconWidth;
                    int y = (height - (this.menuRows * this.iconHeight) + 5) / 2 + (i / this.menuCols) * this.iconHeight;
                    if (this.currSelected == i) {
                        g.setColor(-16739647);
                        // The highlight starts 3 pixels up and left of the selected icon and is
                        // one pixel larger than a cell.
                        g.fillRect(x - 3, y - 3, this.iconWidth + 1, this.iconHeight + 1);
                        g.drawImage(this.menuIconsImg[i], x, y, 0);
                    } else {
                        g.drawImage(this.menuIconsImgDark[i], x, y, 0);
                    }
                }
                // Badges are drawn in a second pass so they lie above all icons, at each cell's
                // bottom-right; frame 0 marks the selected icon and frame 1 the others.
                if (this.notifications != null) {
                    for (int i = 0; i < this.menuIconsImg.length; i++) {
                        int x = (width - (this.menuCols * this.iconWidth) + 5) / 2 + (i % this.menuCols) * this.iconWidth;
                        int y = (height - (this.menuRows * this.iconHeight) + 5) / 2 + (i / this.menuCols) * this.iconHeight;
                        if (this.notifications[i]) {
                            this.notice.setFrame(this.currSelected == i ? 0 : 1);
                            this.notice.setPosition(x + this.iconWidth - this.notice.getWidth(), y + this.iconHeight - this.notice.getHeight());
                            this.notice.paint(g);
                        }
                    }
                }
                // White text for the wrapped title lines, stacked one font height plus one pixel
                // apart from the top.
                g.setColor(0xffffffff);
                if (this.title != null) {
                    for (int i = 0; i < this.title.length; i++) {
                        drawString(g, this.title[i], 5, 1 + (i * (_sFont.getHeight() + 1)), Graphics.TOP | Graphics.LEFT, _sFont);
                    }
                }
                if (this.menuLabels != null) {
                    // The selected icon's label runs along the bottom, so menuLabels needs an
                    // entry for every icon.
                    drawString(g, this.menuLabels[this.currSelected], width >> 1, height - _sFont.getHeight() - 1, Graphics.TOP | Graphics.HCENTER, _sFont);
                }
                break;
            case 1:
            case 2:
            case 4:
            case 5:
                // With a news image the list starts 5 pixels below it, and the image itself is
                // drawn centered right under the header.
                if (this.newsImage != null) {
                    this.wMenu.setPosition(width - this.wMenu.getWidth() >> 1, this.headerHeight + this.newsImage.getHeight() + 5);
                } else {
                    this.wMenu.setPosition(width - this.wMenu.getWidth() >> 1, this.headerHeight);
                }
                g.setColor(0xffffffff);
                if (this.title != null) {
                    for (int i = 0; i < this.title.length; i++) {
                        drawString(g, this.title[i], 5, 1 + (i * (_sFont.getHeight() + 1)), Graphics.TOP | Graphics.LEFT, _sFont);
                    }
                }
                if (this.newsImage != null) {
                    g.drawImage(this.newsImage, width - this.newsImage.getWidth() >> 1, this.headerHeight, 0);
                }
                this.wMenu.draw(g);
                break;
            case 6:
                // The number held in phoneNumberField is shown on a band under the header, and the
                // text container starts two font heights lower.
                this.wMenu.setPosition(width - this.wMenu.getWidth() >> 1, this.headerHeight + 2 * _sFont.getHeight());
                g.setColor(-16739647);
                g.fillRect(0, this.headerHeight + (_sFont.getHeight() / 2) - 1, width, _sFont.getHeight() + 2);
                g.setColor(0xffffffff);
                drawString(g, this.phoneNumberField.getString(), width >> 1, this.headerHeight + _sFont.getHeight() / 2, Graphics.TOP | Graphics.HCENTER, _sFont);

                if (this.title != null) {
                    for (int i = 0; i < this.title.length; i++) {
                        drawString(g, this.title[i], 5, 1 + (i * (_sFont.getHeight() + 1)), Graphics.TOP | Graphics.LEFT, _sFont);
                    }
                }

                this.wMenu.draw(g);
                break;
            // The progress item is centered and advanced with think on every draw before it is
            // painted.
            case 7:
                g.setColor(0xffffffff);
                g.fillRect(0, 0, width, height);
                this.connectionProgress.setPosition(width >> 1, height >> 1);
                this.connectionProgress.think();
                this.connectionProgress.draw(g);
                break;
            default:
                break;
        }
        // The popup band covers the bottom of the screen: its text height plus the icon row and 2
        // pixels, with a one pixel white outline.
        if (this.showPopup) {
            int off = this.popupWindow.getHeight() + icons.getHeight() + 2;
            g.setColor(-16739647);
            g.fillRect(0, height - off, width, off);
            g.setColor(0xffffffff);
            g.drawRect(0, height - off, width - 1, off - 1);
            this.popupWindow.setPosition((width - this.popupWindow.getWidth() >> 1), height - this.popupWindow.getHeight() - icons.getHeight());
            this.popupWindow.draw(g);
        }
        // Each command id has a fixed frame and slot: 101, 106 and 107 at the bottom-left, 102 and
        // 103 at the bottom-right, 105 at a quarter and 104 at three quarters of the width; one
        // sprite is moved and painted per command.
        if (this.wCommands != null) {
            for (int i = 0; i < this.wCommands.length; i++) {
                switch (this.wCommands[i].id) {
                    case 101:
                        this.wIcons.setFrame(0);
                        this.wIcons.setPosition(1, height - this.wIcons.getHeight() - 1);
                        break;
                    case 102:
                        this.wIcons.setFrame(1);
                        this.wIcons.setPosition(width - this.wIcons.getWidth() - 1, height - this.wIcons.getHeight() - 1);
                        break;
                    case 103:
                        this.wIcons.setFrame(2);
                        this.wIcons.setPosition(width - this.wIcons.getWidth() - 1, height - this.wIcons.getHeight() - 1);
                        break;
                    case 104:
                        this.wIcons.setFrame(5);
                        this.wIcons.setPosition((3 * width) / 4 - this.wIcons.getWidth(), height - this.wIcons.getHeight() - 1);
                        break;
                    case 105:
                        this.wIcons.setFrame(4);
                        this.wIcons.setPosition(width / 4, height - this.wIcons.getHeight() - 1);
                        break;
                    case 106:
                        this.wIcons.setFrame(6);
                        this.wIcons.setPosition(1, height - this.wIcons.getHeight() - 1);
                        break;
                    case 107:
                        this.wIcons.setFrame(3);
                        this.wIcons.setPosition(1, height - this.wIcons.getHeight() - 1);
                        break;
                    default:
                        break;
                }
                this.wIcons.paint(g);
            }
            // The check list (type 2) and the phone form (type 6) add a centered hint icon when no
            // popup is open; this sits inside the wCommands check, so it only shows when a command
            // array exists.
            if (this.wMenuType == 2 && !this.showPopup) {
                this.wIcons.setFrame(0);
                this.wIcons.setPosition(width - this.wIcons.getWidth() >> 1, height - this.wIcons.getHeight() - 1);
                this.wIcons.paint(g);
            } else if (this.wMenuType == 6 && !this.showPopup) {
                this.wIcons.setFrame(7);
                this.wIcons.setPosition(width - this.wIcons.getWidth() >> 1, height - this.wIcons.getHeight() - 1);
                this.wIcons.paint(g);
            }
        }
    }

    /**
     * Linear scan over the current commands; null or empty arrays give false.
     */
    private boolean findCommand(int id) {
        if (wCommands != null && wCommands.length > 0) {
            for (int i = 0; i < this.wCommands.length; i++) {
                if (this.wCommands[i].id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * System states 2, 3 and 22 replace the whole frame and return early, skipping the cheat
     * overlay; otherwise the game state chooses the screen and the cheat overlay is drawn last.
     */
    public final void drawGame(Graphics graphics) {
        switch (getSystemState()) {
            case 2:
                graphics.setColor(0xffffffff);
                graphics.fillRect(0, 0, width, height);
                graphics.setColor(0xff000000);
                drawString(graphics, strings[10], halfWidth, height / 3, Graphics.TOP | Graphics.HCENTER, _sFont);
                icons.setFrame(0);
                icons.setPosition(1, height - icons.getHeight() - 1);
                icons.paint(graphics);
                return;
            // Drawn in landscape dimensions: a white area with a red panel inset by 25 pixels on
            // every side and strings[102] a third of the way down.
            case 3:
                graphics.setColor(0xffffffff);
                graphics.fillRect(0, 0, landscapeWidth, landscapeHeight);
                graphics.setColor(0xffff0000);
                graphics.fillRect(25, 25, landscapeWidth - 50, landscapeHeight - 50);
                graphics.setColor(0xff000000);
                drawString(graphics, strings[102], landscapeHalfWidth, landscapeHeight / 3, Graphics.TOP | Graphics.HCENTER, _sFont);
                return;
            // Message screen: messageContainer at the standard menu corner with the enter icon at
            // the bottom-left.
            case 22:
                graphics.setColor(0xffffffff);
                graphics.fillRect(0, 0, width, height);
                this.messageContainer.setPosition(menuX, menuUpY);
                this.messageContainer.draw(graphics);
                icons.setFrame(0);
                icons.setPosition(0, height - icons.getHeight());
                icons.paint(graphics);
                return;
            default:
                break;
        }
        switch (getGameState()) {
            // Loading screen: the castle with two flags that advance one frame per draw and wrap,
            // the bar's end caps and middle tiles, then a fill sized by getProgress and the
            // loading text.
            case 0:
                graphics.setColor(-29);
                graphics.fillRect(0, 0, width, height);
                loadingCastleSprite.paint(graphics);
                loadingFlag1Sprite.setFrame((loadingFlag1Sprite.getFrame() + 1) % loadingFlag1Sprite.getFrameSequenceLength());
                loadingFlag1Sprite.paint(graphics);
                loadingFlag2Sprite.setFrame((loadingFlag2Sprite.getFrame() + 1) % loadingFlag2Sprite.getFrameSequenceLength());
                loadingFlag2Sprite.paint(graphics);
                // The left cap uses frames 0 to n-1 from X1, the right cap mirrors them in reverse
                // order from X2 so both caps read outward; e.g. 3 frames of 10 pixels with X1 55
                // and X2 155 put the left cap on 55 to 85 and the right one on 155 to 185.
                for (int i = 0; i < loadingBarSprite.getFrameSequenceLength(); i++) {
                    loadingBarSprite.setTransform(Sprite.TRANS_NONE);
                    loadingBarSprite.setFrame(i);
                    loadingBarSprite.setPosition(loadingBarX1 + i * loadingBarSprite.getWidth(), loadingBarY);
                    loadingBarSprite.paint(graphics);
                    loadingBarSprite.setTransform(Sprite.TRANS_MIRROR);
                    loadingBarSprite.setFrame(loadingBarSprite.getFrameSequenceLength() - (i + 1));
                    loadingBarSprite.setPosition(loadingBarX2 + i * loadingBarSprite.getWidth(), loadingBarY);
                    loadingBarSprite.paint(graphics);
                }
                loadingBarSprite.setTransform(Sprite.TRANS_NONE);
                loadingBarSprite.setFrame(2);
                // Frame 2 tiles the gap between the caps; since the bar width is a whole number of
                // tiles, the last tile ends exactly at X2.
                for (int x = loadingBarX1 + loadingBarSprite.getWidth() * loadingBarSprite.getFrameSequenceLength(); x < loadingBarX2; x += loadingBarSprite.getWidth()) {
                    loadingBarSprite.setPosition(x, loadingBarY);
                    loadingBarSprite.paint(graphics);
                }
                // getProgress can exceed 100 after many increments, so it is clamped before
                // scaling the fill.
                int progress = getProgress();
                if (progress > 100) {
                    progress = 100;
                }
                // The fill starts one bar tile before loadingX, over the last tile of the left
                // cap.
                int x = loadingX - loadingBarSprite.getWidth();
                // Pieces scale with progress: with 9 pieces in total, 50 percent gives 9 * 50 /
                // 100 = 4.
                final int parts = loadingSpriteParts * progress / 100;
                if (parts > 0) {
                    loadingSprite.setTransform(Sprite.TRANS_NONE);
                    loadingSprite.setFrame(0);
                    loadingSprite.setPosition(x, loadingY);
                    loadingSprite.paint(graphics);
                    x += loadingSprite.getWidth();
                    loadingSprite.setFrame(1);
                    for (int i = 1; i < parts; i++) {
                        // When x reaches X2 exactly, a mirrored frame 0 closes the fill there and
                        // the loop stops; the end piece is drawn only on that exact match.
                        if (x == loadingBarX2) {
                            loadingSprite.setTransform(Sprite.TRANS_MIRROR);
                            loadingSprite.setFrame(0);
                            loadingSprite.setPosition(loadingBarX2, loadingY);
                            loadingSprite.paint(graphics);
                            break;
                        }
                        loadingSprite.setTransform(Sprite.TRANS_NONE);
                        loadingSprite.setPosition(x, loadingY);
                        loadingSprite.paint(graphics);
                        x += loadingSprite.getWidth();
                    }
                }
                graphics.setColor(GAME_BROWN_TEXT_COLOR);
                graphics.setFont(_sFont);
                // The loading text sits below the bar with twice the castle-to-bar gap.
                graphics.drawString(strings[19], width / 2, loadingBarY + loadingBarSprite.getHeight() + 2 * loadingBarVSpace, Graphics.HCENTER | Graphics.TOP);
                break;
            // Startup states are a plain white screen while the canvas and the first resources
            // come up.
            case 11:
            case 12:
                graphics.setColor(0xffffffff);
                graphics.fillRect(0, 0, width, height);
                break;
            // First-start language choice: the full menu screen with only the enter icon.
            case 13:
                drawMenu(graphics);
                icons.setFrame(0);
                icons.setPosition(0, height - icons.getHeight());
                icons.paint(graphics);
                break;
            // Question substates 81 to 83 get a white background and black message text; frame 0
            // of the icons goes bottom-left and frame 1 bottom-right.
            case 14:
                switch (getGameSubState()) {
                    case 81:
                    case 82:
                    case 83:
                        graphics.setColor(0xffffffff);
                        graphics.fillRect(0, 0, width, height);
                        graphics.setColor(0xff000000);
                        break;
                    default:
                        break;
                }
                drawString(graphics, this._message, halfWidth, height / 3, Graphics.TOP | Graphics.HCENTER, _sFont);
                icons.setFrame(0);
                icons.setPosition(0, height - icons.getHeight());
                icons.paint(graphics);
                icons.setFrame(1);
                icons.setPosition(width - icons.getWidth(), height - icons.getHeight());
                icons.paint(graphics);
                break;
            case 15:
                switch (getGameSubState()) {
                    case 91:
                        graphics.setColor(0xffffffff);
                        graphics.fillRect(0, 0, width, height);
                        this._tqmLogo.paint(graphics);
                        // Logo wipe: 21 white bands spaced 1/20 of the height apart each grow to
                        // percent of that spacing, so at 100 percent the logo is hidden; e.g. a
                        // 320 pixel screen at 50 percent draws bands 16 apart and 8 tall.
                        final int percent = this._logoEffectPercent;
                        graphics.setColor(0xffffffff);
                        final int percentHeight = height / 20;
                        for (int i = 0; i < 21; i++) {
                            graphics.fillRect(0, i * percentHeight, width, percentHeight * percent / 100);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Splash: the prompt alternates between two colors as thinkGame flips
            // _showPressAnyKey.
            case 16:
                graphics.setColor(0xffffffff);
                graphics.fillRect(0, 0, width, height);
                this.splashSprite.paint(graphics);
                if (this._showPressAnyKey) {
                    graphics.setColor(-31487);
                } else {
                    graphics.setColor(0xff000000);
                }
                drawString(graphics, strings[26],
                        width / 2, height - _sFont.getHeight() * 3 / 2, Graphics.TOP | Graphics.HCENTER, _sFont);
                break;
            case 17:
                // Screens with their own full renderer draw the cheat overlay and return early;
                // highscores, the reward, 251, 205, help and plain menus fall through to the enter
                // and back icons below.
                if (isCampaignMenu()) {
                    worldMap.draw(graphics);
                    cheat.draw(graphics);
                    return;
                } else if (isShopMenu(getGameSubState())) {
                    shopManager.draw(graphics);
                    cheat.draw(graphics);
                    return;
                } else if (isHighscoresContent()) {
                    drawMenuSpritesWithoutTitleAndCharacters(graphics);
                    highscores.draw(graphics);
                } else if (isRewardMenu()) {
                    dailyReward.draw(graphics);
                } else if (isAchievementsMenu()) {
                    drawMenuSpritesWithoutTitleAndCharacters(graphics);
                    achievements.draw(graphics);
                    cheat.draw(graphics);
                    return;
                } else if (getGameSubState() == 251) {
                    if (this.gameMode == 0) {
                        worldMap.draw(graphics);
                    } else {
                        drawMenuSpritesWithoutTitleAndCharacters(graphics);
                    }
                    framedPaper.drawMenuFramedPaper(graphics);
                    castleSprite.paint(graphics);
                    graphics.setColor(GAME_SUMMARY_LINE_COLOR);
                    graphics.drawLine(FramedPaper.menuLineX1, highscoresLine1Y, FramedPaper.menuLineX2, highscoresLine1Y);
                    fontWrapper.drawString(graphics, castleString, width / 2, castleStringY, Graphics.TOP | Graphics.HCENTER);
                    graphics.setColor(GAME_SUMMARY_LINE_COLOR);
                    graphics.drawLine(FramedPaper.menuLineX1, highscoresLine2Y, FramedPaper.menuLineX2, highscoresLine2Y);
                    // Star and score are centered as one unit with half a star width of gap: a 240
                    // screen, 16 pixel star and 80 pixel text give starX = (240 - 24 - 80) / 2 =
                    // 68 and text at 92.
                    int starX = (width - 3 * starSprite.getWidth() / 2 - _sFont.stringWidth(this.levelHighscore)) / 2;
                    int strX = starX + 3 * starSprite.getWidth() / 2;
                    int strY = highscoresLine2Y + (highscoresLine2Y - highscoresLine1Y - fontWrapper.getHeight()) / 2;
                    graphics.setFont(_sFont);
                    graphics.setColor(GAME_BROWN_TEXT_COLOR);
                    graphics.drawString(this.levelHighscore, strX, strY, Graphics.TOP | Graphics.LEFT);
                    this.starSprite.setPosition(starX, strY + ((_sFont.getHeight() - this.starSprite.getHeight()) / 2));
                    this.starSprite.paint(graphics);
                    // Mode 1 lets the container draw itself; mode 0 draws each row by hand to add
                    // the gem reward on the right.
                    if (this.gameMode == 1) {
                        menu.setPosition(menu.getX(), menu.getY());
                        menu.draw(graphics);
                    } else {
                        menu.setPosition(menu.getX(), menu.getY());
                        // The gems column spans two thirds of the wide paper and is centered on
                        // screen: a 180 pixel paper on a 240 screen gives a 120 pixel column from
                        // x = 60.
                        final int gemsWindowW = framedPaper.getWidePaperWidth() * 2 / 3;
                        final int gemsIconOffX = crystalIconSprite.getWidth() / 4;
                        final int gemsWindowX = (MainLogic.width - gemsWindowW) / 2;
                        final Row[] rows = menu.getRows();
                        for (int i = 0; i < rows.length; i++) {
                            final String gemsCountStr;
                            final String titleStr = rows[i].getCellAt(0).toString();
                            String buff = "";
                            // row 0 is the hardest difficulty, row 2 the easiest
                            if (!worldMap.isCastleGainedOnDifficultyLevel(worldMap.getCurrCastleIndex(), i == 0 ? 3 : i == 1 ? 2 : 1)) {
                                buff += "+";
                            }
                            // The number comes from GameTemplate for this castle and row, with the
                            // plus sign added in front when the difficulty has not yet been
                            // gained.
                            buff += GameTemplate.getGemsAdded(worldMap.getCurrCastleIndex(), i);
                            gemsCountStr = buff;

                            final int rowY = rows[i].getY();
                            final int rowHeight = rows[i].getHeight();
                            final int titleStrY = rowY + (rowHeight - fontWrapper.getHeight()) / 2;
                            if (isGraphicFont()) {
                                fontWrapper.drawString(graphics, titleStr, gemsWindowX, titleStrY, Graphics.TOP | Graphics.LEFT);
                            } else {
                                graphics.drawString(titleStr, gemsWindowX, titleStrY, Graphics.TOP | Graphics.LEFT);
                            }

                            // The crystal icon is right-aligned in the column and the count
                            // right-aligned a quarter icon width to its left, both centered on the
                            // row.
                            crystalIconSprite.setPosition(gemsWindowX + gemsWindowW - crystalIconSprite.getWidth(), rowY + (rowHeight - crystalIconSprite.getHeight()) / 2);
                            crystalIconSprite.paint(graphics);

                            final int gemsStrX = crystalIconSprite.getX() - gemsIconOffX;
                            final int gemsStrY = rowY + (rowHeight - _sFont.getHeight()) / 2;
                            graphics.setFont(_sFont);
                            graphics.setColor(GAME_BROWN_TEXT_COLOR);
                            graphics.drawString(gemsCountStr, gemsStrX, gemsStrY, Graphics.TOP | Graphics.RIGHT);
                        }
                        // Row coordinates are in the container's scrolled space, so the cursor
                        // pair is drawn under a translate by getTransY that is undone afterwards;
                        // the swing then moves one step.
                        final Row selRow = menu.getRowAt(menu.getSelectedIndex());
                        graphics.translate(0, menu.getTransY());
                        menuCursorSprite.setTransform(Sprite.TRANS_NONE);
                        menuCursorSprite.setPosition(gemsWindowX - menuCursorSprite.getWidth() * 5 / 4 - cursorShift, selRow.getY() + (selRow.getHeight() - menuCursorSprite.getHeight()) / 2);
                        menuCursorSprite.paint(graphics);
                        menuCursorSprite.setTransform(Sprite.TRANS_MIRROR);
                        menuCursorSprite.setPosition(gemsWindowX + gemsWindowW + menuCursorSprite.getWidth() / 4 + cursorShift, menuCursorSprite.getY());
                        menuCursorSprite.paint(graphics);
                        graphics.translate(0, -menu.getTransY());
                        changeCursorShift(menuCursorSprite.getWidth() / 4);
                    }
                } else if (getGameSubState() == 205) {
                    menu.setPosition(menu.getX(), menu.getY());
                    menu.draw(graphics);
                    drawMenuSpritesWithoutTitleAndCharacters(graphics);
                    framedPaper.drawMenuFramedPaper(graphics);
                    drawMenuTitle(graphics, getMenuFramedPaperTitleY(framedPaper));
                    graphics.setColor(GAME_SUMMARY_LINE_COLOR);
                    graphics.drawLine(FramedPaper.menuLineX1, survivalLine1Y, FramedPaper.menuLineX2, survivalLine1Y);
                    int cx = graphics.getClipX();
                    int cy = graphics.getClipY();
                    int cw = graphics.getClipWidth();
                    int ch = graphics.getClipHeight();
                    // The caller's clip is saved, each picture is clipped to its own window
                    // stacked with worldSpriteSpace between them, and the saved clip is restored.
                    graphics.setClip(worldSpriteX, worldSpriteY, worldSpriteWidth, worldSpriteHeight);
                    world1Sprite.paint(graphics);
                    graphics.setClip(worldSpriteX, worldSpriteY + worldSpriteHeight + worldSpriteSpace, worldSpriteWidth, worldSpriteHeight);
                    world2Sprite.paint(graphics);
                    graphics.setClip(worldSpriteX, worldSpriteY + 2 * worldSpriteHeight + 2 * worldSpriteSpace, worldSpriteWidth, worldSpriteHeight);
                    world3Sprite.paint(graphics);
                    graphics.setClip(cx, cy, cw, ch);
                    graphics.drawLine(FramedPaper.menuLineX1, survivalLine2Y, FramedPaper.menuLineX2, survivalLine2Y);
                    int csX = 0;
                    int csX2 = 0;
                    int csY = 0;
                    // The cursors sit inside the selected picture's left and right edges, centered
                    // vertically, and swing outward by cursorShift.
                    switch (menu.getSelectedIndex()) {
                        case 0:
                            csX = world1Sprite.getX();
                            csX2 = world1Sprite.getX() + world1Sprite.getWidth() - menuCursorSprite.getWidth();
                            csY = world1Sprite.getY() + (world1Sprite.getHeight() - menuCursorSprite.getHeight()) / 2;
                            break;
                        case 1:
                            csX = world2Sprite.getX();
                            csX2 = world2Sprite.getX() + world2Sprite.getWidth() - menuCursorSprite.getWidth();
                            csY = world2Sprite.getY() + (world2Sprite.getHeight() - menuCursorSprite.getHeight()) / 2;
                            break;
                        case 2:
                            csX = world3Sprite.getX();
                            csX2 = world3Sprite.getX() + world3Sprite.getWidth() - menuCursorSprite.getWidth();
                            csY = world3Sprite.getY() + (world3Sprite.getHeight() - menuCursorSprite.getHeight()) / 2;
                            break;
                        default:
                            break;
                    }
                    menuCursorSprite.setTransform(Sprite.TRANS_NONE);
                    menuCursorSprite.setPosition(csX - cursorShift, csY);
                    menuCursorSprite.paint(graphics);
                    menuCursorSprite.setTransform(Sprite.TRANS_MIRROR);
                    menuCursorSprite.setPosition(csX2 + cursorShift, csY);
                    menuCursorSprite.paint(graphics);
                } else if (isHelpMenu()) {
                    Container.scrollbarColor = -7388160;
                    drawMenuSpritesWithoutTitleAndCharacters(graphics);
                    framedPaper.drawMenuFramedPaper(graphics);
                    drawMenuTitle(graphics, getMenuFramedPaperTitleY(framedPaper));
                    this.helpContainer.setPosition(helpContainer.getX(), helpContainer.getY());
                    this.helpContainer.draw(graphics);
                } else if (nick.isConfirmationWindow()) {
                    drawMenu(graphics);
                    nick.drawConfirmationWindow(graphics);
                } else {
                    drawMenu(graphics);
                }
                // Enter icon for most menu substates; both case groups draw the same icon.
                switch (getGameSubState()) {
                    case 31:
                    case 32:
                    case 44:
                    case 201:
                    case 202:
                    case 203:
                    case 204:
                    case 205:
                    case 206:
                    case 207:
                    case 212:
                    case 213:
                    case 214:
                    case 215:
                    case 251:
                    case 255:
                    case 261:
                        drawEnterIcon(graphics);
                        break;
                    case 34:
                    case 41:
                    case 42:
                    case 47:
                        drawEnterIcon(graphics);
                        break;
                    default:
                        break;
                }
                // Back icon everywhere except the main menu 31 and the daily reward 255.
                if (getGameSubState() != 31 && getGameSubState() != 255) {
                    drawBackIcon(graphics);
                }
                break;
            case 18:
                // Map background by theme: 15 and 16 have their own colors and any other theme
                // gets the third.
                if (GameTemplate._theme == 15) {
                    graphics.setColor(GAME_GRASS_TILE_COLOR);
                } else if (GameTemplate._theme == 16) {
                    graphics.setColor(GAME_ICE_TILE_COLOR);
                } else {
                    graphics.setColor(GAME_LAVA_TILE_COLOR);
                }
                graphics.fillRect(0, 0, width, height);
                game.draw(graphics);
                // While text window state 296 is shown as text or as the summary, no icons are
                // drawn over the game.
                if (GameTemplate._textWindowState == 296 && (GameTemplate._showTextWindow || GameTemplate._showSummary)) {
                    break;
                }
                switch (getGameSubState()) {
                    case 71:
                        if (!GameTemplate._showUiBar) {
                            icons.setPosition(0, height - icons.getHeight());
                            icons.setFrame(0);
                            icons.paint(graphics);
                        }
                        // The right icon appears only while a unit menu or unit placement is
                        // active, the bar is hidden and no text window in state 289 or 290 is
                        // open.
                        if ((GameTemplate._showUnitSelectionMenu || GameTemplate._showUnitUpgradeMenu || GameTemplate._placeUnit)
                                && !GameTemplate._showUiBar && !((GameTemplate._textWindowState == 290
                                || GameTemplate._textWindowState == 289) && GameTemplate._showTextWindow)) {
                            icons.setFrame(1);
                            icons.setPosition(width - icons.getWidth(), height - icons.getHeight());
                            icons.paint(graphics);
                        }
                        break;
                    case 72:
                        ((GameTemplate) game).drawQuickMenu(graphics, menu);
                        icons.setPosition(0, height - icons.getHeight());
                        icons.setFrame(0);
                        icons.paint(graphics);
                        break;
                    case 73:
                        drawWrapperMenu(graphics);
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                graphics.setColor(0xffffffff);
                graphics.fillRect(0, 0, width, height);
                break;
            case 21:
                graphics.setColor(0xffffffff);
                graphics.fillRect(0, 0, width, height);
                this.messageContainer.setPosition(menuX, menuUpY);
                this.messageContainer.draw(graphics);
                icons.setFrame(0);
                icons.setPosition(0, height - icons.getHeight());
                icons.paint(graphics);
                break;
            case 26:
                drawWrapperMenu(graphics);
                break;
            default:
                break;
        }
        // The cheat overlay exists only after state 12 action 1, hence the null check.
        if (this.cheat != null) {
            this.cheat.draw(graphics);
        }
    }

    /**
     * Pauses the framework and forwards the flag to the game, which exists only after state 12
     * action 1.
     */
    protected final void pause(boolean pauseFlag) {
        super.pause(pauseFlag);
        if (this.game != null) {
            this.game.pauseGame(pauseFlag);
        }
    }

    /**
     * Enables or mutes the player and then resumes currAudio or stops playback, and relabels the
     * row at pos; the quick menu 72 keeps mixed case because menus 201 and 203 are built with the
     * system font.
     */
    private void setAudio(boolean state, int pos) {
        _player.enable(state);
        if (state) {
            _player.change(this.currAudio, -1, false);
        } else {
            _player.change(-1, -1, false);
        }
        if (isGraphicFont() && getGameSubState() != 72) {
            menu.replaceContentAt(pos, getMenuAudioOptionName(state).toUpperCase());
        } else {
            menu.replaceContentAt(pos, getMenuAudioOptionName(state));
        }
    }

    /**
     * Label followed by the on or off text, e.g. strings[3] + " " + strings[16] while sound is
     * enabled.
     */
    private static String getMenuAudioOptionName(boolean state) {
        return strings[3] + " " + (state ? strings[16] : strings[17]);
    }

    /**
     * Moves the shift one pixel per call and bounces between 0 and maxShift: with maxShift 4 it
     * runs 1, 2, 3, 4, 3, 2, 1, 0, 1 and so on; the cursor drawers call it once per frame.
     */
    private void changeCursorShift(int maxShift) {
        cursorShift += incCursorShift;
        if (cursorShift >= maxShift) {
            incCursorShift = -1;
        } else if (cursorShift <= 0) {
            incCursorShift = 1;
        }
    }

    /**
     * The answer becomes the source of the change to the logo substate 91, and the exit of
     * substate 81 enables the player only for source 1.
     */
    private static void handleQuestionSound(boolean on) {
        if (on) {
            changeState(15, 91, 1, true);
        } else {
            changeState(15, 91, 2, true);
        }
    }

    protected final void thinkGame() {
        switch (getGameState()) {
            case 11:
                // Waits until the canvas is up before state 12 starts.
                if (isCanvasInitialized()) {
                    changeState(12, -1, 1, false);
                }
                break;
            case 12:
                // _stateStartLoaded is set at the end of state 12 action 0, so the next step waits
                // until the player, the wrapper and the loading graphics exist.
                if (!_stateStartLoaded) {
                    break;
                }
                // First start with several languages goes to the language choice 13; otherwise
                // straight to the sound question 81, with source 1 on a fresh store and 2
                // otherwise.
                if (this._defaultRms) {
                    if (languageCount > 1) {
                        changeState(13, -1, 1, true);
                    } else {
                        changeState(14, 81, 1, true);
                    }
                } else {
                    changeState(14, 81, 2, true);
                }
                break;
            // The logo runs in two phases: 2.5 seconds (5000 / 2 ms) still, then a one second wipe
            // whose percent is elapsed * 100 / 1000, e.g. 400 ms gives 40; when the wipe ends the
            // splash state 16 starts.
            case 15:
                if (this._logoShowEffect) {
                    if ((System.currentTimeMillis() - this._logoTime) > 1 * 1000) {
                        switch (getGameSubState()) {
                            case 91:
                                changeState(16, -1, 1, false);
                                break;
                            default:
                                break;
                        }
                    } else {
                        this._logoEffectPercent = (int) ((System.currentTimeMillis() - this._logoTime) * 100L) / (1 * 1000);
                    }
                } else {
                    if ((System.currentTimeMillis() - this._logoTime) > (5 * 1000) / 2) {
                        this._logoTime = System.currentTimeMillis();
                        this._logoShowEffect = true;
                    }
                }
                break;
            // Counts ticks so the splash prompt changes color every fifth tick.
            case 16:
                this._timeBlink++;
                if (this._timeBlink >= 5) {
                    this._timeBlink = 0;
                    this._showPressAnyKey = !this._showPressAnyKey;
                }
                break;
            // Only the daily reward and the world map animate between key presses in state 17.
            case 17:
                if (isRewardMenu()) {
                    this.dailyReward.updatePhysics();
                } else if (isCampaignMenu()) {
                    worldMap.think();
                }
                break;
            case 18:
                switch (getGameSubState()) {
                    case 71:
                        game.think();
                        // After a finished level: elixirs are reset in GameTemplate mode 1 while
                        // active; then mode 0 returns to map 204 and mode 1 to menu 207, or both
                        // to shop 217 when the game asks for it, while doRestart starts the level
                        // again with source 3. A win resets elixirs in either branch.
                        if (game.isLevelFinished()) {
                            if (GameTemplate._mode == 1 && GameTemplate._elixirsActive) {
                                itemsManager.resetElixirs();
                            }
                            if (!GameTemplate.doRestart) {
                                if (this.gameMode == 0) {
                                    if (!GameTemplate._goToShop) {
                                        changeState(17, 204, 1, true);
                                    } else {
                                        changeState(17, 217, 1, true);
                                    }
                                } else {
                                    if (!GameTemplate._goToShop) {
                                        changeState(17, 207, 1, true);
                                    } else {
                                        changeState(17, 217, 1, true);
                                    }
                                }
                                if (GameTemplate.playerWon) {
                                    itemsManager.resetElixirs();
                                }
                            } else {
                                if (GameTemplate.playerWon) {
                                    itemsManager.resetElixirs();
                                }
                                changeState(18, 71, 3, true);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * In system state 2 only a press of key 89 acts, and it pops back. In every other system state
     * presses first go to the cheat detector, and while a cheat is in progress the key goes no
     * further.
     */
    public final void onKeyEvent(int keyCode, int type) {
        switch (getSystemState()) {
            case 2:
                if (type != 0) {
                    break;
                }
                switch (keyCode) {
                    case 89:
                        popState();
                        break;
                    default:
                        break;
                }
                break;

            default:
                if (type == 0 && this.cheat != null) {
                    this.cheat.keyPressed(keyCode);
                    if (this.cheat.isCheating()) {
                        break;
                    }
                }
                switch (getGameState()) {
                    // During startup keys 91 and 53 end the application.
                    case 11:
                        if (keyCode != 91 && keyCode != 53) {
                            break;
                        }
                        this.finish();
                        return;
                    // Language choice: keys 50, 56, 85 and 87 move the list, and 53, 89 or 91 go
                    // on to the sound question; the chosen language is applied in state 13's exit.
                    case 13:
                        if (type == 1) {
                            return;
                        }
                        switch (keyCode) {
                            case 50:
                            case 56:
                            case 85:
                            case 87:
                                this.menu.keyPressed(keyCode);
                                break;
                            case 53:
                            case 89:
                            case 91:
                                changeState(14, 81, 1, true);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 14:
                        if (type != 0) {
                            return;
                        }
                        switch (getGameSubState()) {
                            // Keys 53, 89 and 91 turn sound on and 90 turns it off, through
                            // handleQuestionSound.
                            case 81:
                                switch (keyCode) {
                                    case 53:
                                    case 89:
                                    case 91:
                                        handleQuestionSound(true);
                                        break;
                                    case 90:
                                        handleQuestionSound(false);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Key 89 leaves with source 1, which makes the exit of 82 reset the
                            // nick and stored settings; key 90 leaves with source 2 and keeps
                            // them. Both return to options 44.
                            case 82:
                                switch (keyCode) {
                                    case 89:
                                        changeState(17, 44, 1, false);
                                        break;
                                    case 90:
                                        changeState(17, 44, 2, false);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Key 89 enters state 19, which quits; key 90 returns to the main menu
                            // 31.
                            case 83:
                                switch (keyCode) {
                                    case 89:
                                        changeState(19, -1, 1, false);
                                        break;
                                    case 90:
                                        changeState(17, 31, 2, false);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Any press except key 10 opens the wrapper screen.
                    case 16:
                        if (type == 0 && keyCode != 10) {
                            changeState(26, -1, 1, true);
                        }
                        break;
                    case 17:
                        if (type == 1) {
                            return;
                        }
                        // Screens with their own key handling get press events and return at once;
                        // the campaign map also receives the next menu of its current entry and
                        // the previous menu of this substate so it can leave on its own.
                        if (isShopMenu(getGameSubState()) && type == 0) {
                            shopManager.keyPressed(keyCode);
                            return;
                        } else if (isCampaignMenu() && type == 0) {
                            worldMap.keyPressed(keyCode, getNextMenu(worldMap.getCurrMenu(), menu.getSelectedIndex()), getPrevMenu(getGameSubState()));
                            return;
                        } else if (isRewardMenu() && type == 0) {
                            this.dailyReward.keyPressed(keyCode);
                            return;
                        } else if (isAchievementsMenu() && type == 0) {
                            achievements.keyPressed(keyCode);
                            return;
                        }

                        // After help scrolling the switch below still runs, so back and confirm
                        // keys keep working; the nick confirmation window takes every key.
                        if (isHelpMenu()) {
                            helpContainer.keyPressed(keyCode);
                        } else if (this.nick.isConfirmationWindow()) {
                            this.nick.keyPressed(keyCode);
                            return;
                        }
                        switch (keyCode) {
                            case 50:
                            case 52:
                            case 54:
                            case 56:
                            case 85:
                            case 86:
                            case 87:
                            case 88:
                                if (isHighscoresContent()) {
                                    highscores.keyPressed(keyCode);
                                } else {
                                    this.menu.keyPressed(keyCode);
                                }
                                break;
                            case 53:
                            case 89:
                            case 91:
                                if (type != 0) {
                                    return;
                                }
                                int newSubStateNumber;
                                // getNextMenu maps the selected row to a child id; some ids start
                                // actions instead of menus, and any other id becomes the next
                                // substate with source 1.
                                if ((newSubStateNumber = getNextMenu(getGameSubState(), this.menu.getSelectedIndex())) != -1) {
                                    switch (newSubStateNumber) {
                                        case 45:
                                            changeState(14, 83, 1, false);
                                            return;
                                        case 46:
                                            changeState(14, 82, 1, false);
                                            return;
                                        case 48:
                                            // Entry 48 is the audio toggle of the options menu: it
                                            // flips sound in place without leaving the menu.
                                            setAudio(!_player.isEnabled(), menu.getSelectedIndex());
                                            return;
                                        case 50:
                                            changeState(26, -1, 1, true);
                                            return;
                                        case 204:
                                            gameMode = 0;
                                            if (dailyReward.isDailyReward()) {
                                                changeState(17, 255, 1, false);
                                            } else {
                                                changeState(17, 204, 1, false);
                                            }
                                            return;
                                        case 205:
                                            gameMode = 1;
                                            changeState(17, 251, 1, false);
                                            return;
                                        case 206:
                                            // Menu 32 has two options once a nick exists (see
                                            // addMenuEntryToCampaignMenu): then the confirmation
                                            // window comes first; with one option, or when it is
                                            // already open, the nick entry is shown.
                                            String[] options = getOptionsMenu(32);
                                            if (!this.nick.isConfirmationWindow() && options.length == 2) {
                                                this.nick.setConfirmationWindow(true);
                                                this.nick.loadConfirmationWindowSprites();
                                                this.nick.setConfirmationWindowPositions();
                                            } else {
                                                this.nick.setVisible(true);
                                            }
                                            return;
                                        // Difficulty rows: the map sprites are released, then mode
                                        // 0 starts the game at once and mode 1 goes to the
                                        // survival world choice 205.
                                        case 252:
                                            gameDifficulty = 0;
                                            worldMap.disposeSprites();
                                            if (gameMode == 0) {
                                                startGamePlay();
                                                return;
                                            }
                                            changeState(17, 205, 1, false);
                                            return;
                                        case 253:
                                            gameDifficulty = 1;
                                            worldMap.disposeSprites();
                                            if (gameMode == 0) {
                                                startGamePlay();
                                                return;
                                            }
                                            changeState(17, 205, 1, false);
                                            return;
                                        case 254:
                                            gameDifficulty = 2;
                                            worldMap.disposeSprites();
                                            if (gameMode == 0) {
                                                startGamePlay();
                                                return;
                                            }
                                            changeState(17, 205, 1, false);
                                            return;
                                        // Survival worlds set level 15, 16 or 17 and start the
                                        // game with the difficulty picked before.
                                        case 257:
                                            gameLevel = 15;
                                            startGamePlay();
                                            return;
                                        case 258:
                                            gameLevel = 16;
                                            startGamePlay();
                                            return;
                                        case 259:
                                            gameLevel = 17;
                                            startGamePlay();
                                            return;
                                        default:
                                            changeState(17, newSubStateNumber, 1, false);
                                            return;
                                    }
                                }
                                // Rows without a child: in 41 and 42 a negative selection restarts
                                // the game, and in 47 the menu returns to options with source 2
                                // before the selected language is applied.
                                switch (getGameSubState()) {
                                    case 41:
                                    case 42:
                                        if (menu.getSelectedIndex() < 0) {
                                            changeState(18, 71, 3, true);
                                        }
                                        break;
                                    case 47:
                                        changeState(17, 44, 2, false);
                                        changeLanguageForSelected();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            // Back: 205 returns to the difficulty panel 251; other menus go to
                            // their parent with source 2 so the parent restores _menuPos. 251,
                            // which no makeMenu lists as a child, returns to map 204 in mode 0 or
                            // to menu 207 in mode 1.
                            case 90:
                            case 95:
                                if (type != 0) {
                                    return;
                                }
                                switch (getGameSubState()) {
                                    case 205:
                                        changeState(17, 251, 1, false);
                                        break;
                                    default:
                                        int prevMenu;
                                        if ((prevMenu = getPrevMenu(getGameSubState())) != -1) {
                                            changeState(17, prevMenu, 2, false);
                                            return;
                                        }
                                        switch (getGameSubState()) {
                                            case 251:
                                                if (gameMode == 0) {
                                                    changeState(17, 204, 2, false);
                                                    return;
                                                }
                                                changeState(17, 207, 2, false);
                                                return;
                                            default:
                                                return;
                                        }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 18:
                        switch (getGameSubState()) {
                            // Key 89 opens the quick menu only when the game allows it, no game
                            // tutorial runs and no unit menu or summary is open; otherwise every
                            // key goes to the game.
                            case 71:
                                if (game.canDisplayQuickMenu() && keyCode == 89) {
                                    if (!tutorial.isGameTutorial() && type == 0 && !GameTemplate._showUnitSelectionMenu
                                            && !GameTemplate._showUnitUpgradeMenu && !GameTemplate._showSummary) {
                                        changeState(18, 72, 1, false);
                                        return;
                                    }
                                }
                                game.handleKey(keyCode, type);
                                return;
                            case 72:
                                if (type == 1) {
                                    return;
                                }
                                switch (keyCode) {
                                    case 53:
                                    case 89:
                                    case 91:
                                        if (type != 0) {
                                            return;
                                        }
                                        int nextMenu;
                                        // Quick menu rows come from 201 in mode 0 or 203 in mode
                                        // 1: 212 resumes with source 1, 213 restarts with source
                                        // 3, 214 opens the map, 215 the main menu and 216 toggles
                                        // audio.
                                        if (this.gameMode == 0) {
                                            nextMenu = getNextMenu(201, this.menu.getSelectedIndex());
                                        } else {
                                            nextMenu = getNextMenu(203, this.menu.getSelectedIndex());
                                        }
                                        switch (nextMenu) {
                                            case 212:
                                                changeState(18, 71, 1, false);
                                                break;
                                            case 213:
                                                changeState(18, 71, 3, true);
                                                // Elixirs are reset when restarting or leaving to
                                                // the main menu while they are active in
                                                // GameTemplate mode 1.
                                                if (GameTemplate._mode == 1 && GameTemplate._elixirsActive) {
                                                    itemsManager.resetElixirs();
                                                }
                                                break;
                                            case 214:
                                                gameMode = 0;
                                                changeState(17, 204, 1, true);
                                                break;
                                            case 215:
                                                changeState(17, 31, 1, true);
                                                _menuPos = 0;
                                                if (GameTemplate._mode == 1 && GameTemplate._elixirsActive) {
                                                    itemsManager.resetElixirs();
                                                }
                                                break;
                                            case 216:
                                                setAudio(!_player.isEnabled(), menu.getSelectedIndex());
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 85:
                                    case 87:
                                        this.menu.keyPressed(keyCode);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Substate 73 shows the wrapper screen during gameplay; only press
                            // events count and an open popup takes every key.
                            case 73:
                                if (type == 1 || type == 2) {
                                    return;
                                }
                                if (this.showPopup) {
                                    handlePopupKey(keyCode);
                                } else {
                                    switch (keyCode) {
                                        case 50:
                                        case 56:
                                        case 85:
                                        case 87:
                                            this.wMenu.keyPressed(keyCode);
                                            break;
                                        case 53:
                                        case 89:
                                        case 91:
                                            switch (this.wMenuType) {
                                                case 1:
                                                    // The chosen row is flagged in menuSelectionTab and
                                                    // the whole table sent with command 101.
                                                    this.menuSelectionTab[wMenu.getSelectedIndex()] = true;
                                                    this.wc.menuAction(101, this.menuSelectionTab);
                                                    break;
                                                case 2:
                                                    handleCheckListKey(keyCode);
                                                    break;
                                                case 4:
                                                    if (findCommand(106)) {
                                                        this.wc.menuAction(106);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        // Key 90 sends 103 when offered and falls back to 102.
                                        case 90:
                                            if (findCommand(103)) {
                                                this.wc.menuAction(103);
                                            } else if (findCommand(102)) {
                                                this.wc.menuAction(102);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 21:
                        if (type != 0) {
                            return;
                        }
                        switch (keyCode) {
                            case 50:
                            case 56:
                            case 85:
                            case 87:
                                this.messageContainer.keyPressed(keyCode);
                                break;
                            case 89:
                                changeState(17, 31, 1, true);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Wrapper screen 26: only press events count; an open popup takes every key,
                    // otherwise wMenuType decides what each key does.
                    case 26:
                        if (type == 1 || type == 2) {
                            return;
                        }
                        if (this.showPopup) {
                            handlePopupKey(keyCode);
                            break;
                        }
                        switch (keyCode) {
                            case 50:
                            case 85:
                                // Up in the grid wraps to the same column in the last row, or the
                                // row above it when the last row is too short: with 12 icons in 5
                                // columns and 3 rows, from 3 the index 13 does not exist, so 8 is
                                // chosen. Other screen types scroll wMenu.
                                if (this.wMenuType == 0) {
                                    if (currSelected - menuCols < 0) {
                                        if ((menuRows - 1) * menuCols + currSelected < menuIconsImg.length) {
                                            currSelected = (menuRows - 1) * menuCols + currSelected;
                                        } else if (menuRows > 2) {
                                            currSelected = (menuRows - 2) * menuCols + currSelected;
                                        }
                                    } else {
                                        currSelected -= menuCols;
                                    }
                                } else {
                                    this.wMenu.keyPressed(keyCode);
                                }
                                break;
                            case 52:
                            case 88:
                                switch (this.wMenuType) {
                                    case 0:
                                        // Left and right wrap around the whole icon list; on text
                                        // and leaderboard screens they send commands 105 and 104
                                        // when offered.
                                        currSelected = (menuIconsImg.length + currSelected - 1) % menuIconsImg.length;
                                        break;
                                    case 4:
                                    case 5:
                                        if (findCommand(105)) {
                                            this.wc.menuAction(105);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 53:
                            case 89:
                            case 91:
                                switch (this.wMenuType) {
                                    case 0:
                                        this.menuSelectionTab[currSelected] = true;
                                        this.wc.menuAction(101, this.menuSelectionTab);
                                        break;
                                    case 1:
                                        this.menuSelectionTab[wMenu.getSelectedIndex()] = true;
                                        this.wc.menuAction(101, this.menuSelectionTab);
                                        break;
                                    case 2:
                                        handleCheckListKey(keyCode);
                                        break;
                                    case 4:
                                    case 5:
                                        if (findCommand(106)) {
                                            this.wc.menuAction(106);
                                        }
                                        break;
                                    // Phone form: key 89 sends the current number under
                                    // formParams[0] with command 107, key 91 opens the LCDUI form
                                    // so it can be edited.
                                    case 6:
                                        if (keyCode == 89) {
                                            Hashtable values = new Hashtable();
                                            values.put(this.formParams[0], this.phoneNumberField.getString());
                                            this.wc.menuAction(107, values);
                                        } else if (keyCode == 91) {
                                            Main.getInstance().setView(this.form);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 54:
                            case 86:
                                switch (this.wMenuType) {
                                    case 0:
                                        currSelected = (currSelected + 1) % menuIconsImg.length;
                                        break;
                                    case 4:
                                    case 5:
                                        if (findCommand(104)) {
                                            this.wc.menuAction(104);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 56:
                            case 87:
                                if (this.wMenuType == 0) {
                                    // Down past the last row wraps to the same column in the first
                                    // row: from 8 with 5 columns and 12 icons, 13 is out of range
                                    // and 8 % 5 gives 3.
                                    if (currSelected + menuCols >= menuIconsImg.length) {
                                        currSelected %= menuCols;
                                    } else {
                                        currSelected += menuCols;
                                    }
                                } else {
                                    this.wMenu.keyPressed(keyCode);
                                }
                                break;
                            // Key 90 sends command 103 on every screen except the icon grid.
                            case 90:
                                if (this.wMenuType != 0) {
                                    this.wc.menuAction(103);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Arrow keys scroll the popup text; confirm and back send 101 and 102 only when the popup
     * offers them.
     */
    private void handlePopupKey(int keyCode) {
        switch (keyCode) {
            case 50:
            case 56:
            case 85:
            case 87:
                this.popupWindow.keyPressed(keyCode);
                break;
            case 53:
            case 89:
            case 91:
                if (findCommand(101)) {
                    this.wc.menuAction(101);
                }
                break;
            case 90:
                if (findCommand(102)) {
                    this.wc.menuAction(102);
                }
                break;
            default:
                break;
        }
    }

    /* Toggles the selected row or confirms the selection of a multi-choice list */
    private void handleCheckListKey(int keyCode) {
        // Keys 53 and 91 flip the selected row's active flag both on the row and in
        // menuSelectionTab, so the table matches what is drawn; key 89 submits the whole table
        // with 101, or with 107 when 101 is not offered.
        switch (keyCode) {
            case 53:
            case 91:
                boolean active = wMenu.getRowAt(wMenu.getSelectedIndex()).getCellAt(0).isActive();
                this.menuSelectionTab[wMenu.getSelectedIndex()] = !active;
                wMenu.getRowAt(wMenu.getSelectedIndex()).setActive(!active);
                break;
            case 89:
                if (findCommand(101)) {
                    this.wc.menuAction(101, this.menuSelectionTab);
                } else if (findCommand(107)) {
                    this.wc.menuAction(107, this.menuSelectionTab);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the id of a state or substate, a source value and an action, 0 for setup and 1 for
     * teardown; system states 1 and 2 use the action to pause or resume instead.
     */
    public final void doAction(int state, int source, final int action) {
        switch (state) {
            case 1:
                switch (action) {
                    case 0:
                        pause(false);
                        break;
                    case 1:
                        pause(true);
                        break;
                    default:
                        break;
                }
                break;
            // Action 0 stops the music and action 1 resumes currAudio; here the player is checked
            // for null before use.
            case 2:
                switch (action) {
                    case 0:
                        if (_player != null && _player.isEnabled()) {
                            _player.change(-1, 0, false);
                        }
                        break;
                    case 1:
                        if (_player != null && _player.isEnabled()) {
                            _player.change(this.currAudio, -1, false);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Action 0 prepares what the loading screen and audio need and ends by setting
            // _stateStartLoaded; action 1 then builds the game, writes defaults on a fresh store,
            // sets the menu bounds and creates all menus and managers.
            case 12:
                switch (action) {
                    case 0:
                        try {
                            this.wc = WrapperController.getWrapperController();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        wc.setWrapperMenuProvider(this);
                        wc.setWrapperEventListener(this);
                        try {
                            // All four tracks of fileNames go into one player; only a
                            // ClassNotFoundException is caught here.
                            _player = _factory.createPlayer(fileNames);
                            _player.setMediaType("audio/midi");
                            _player.setListener(this);
                            _player.setVolume(defaultVolume);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        this.loader = new ProgressBarItem(width >> 1, height >> 1, strings[19], _sFont, this._gFont);
                        this.loader.type = 1;
                        this.loader.setAnchor(Graphics.HCENTER | Graphics.VCENTER);

                        this.loadingCastleSprite = loadSystemSprite(58);
                        this.loadingCastleSprite.setPosition((width - this.loadingCastleSprite.getWidth()) / 2, height / 3);
                        this.loadingFlag1Sprite = loadSystemSprite(113);
                        // Flags are placed at 13/59 and 48/59 of the castle picture's width and
                        // stand on its top edge.
                        final int f1x = this.loadingCastleSprite.getX() + this.loadingCastleSprite.getWidth() * 13 / 59 - this.loadingFlag1Sprite.getWidth() / 16;
                        final int f1y = this.loadingCastleSprite.getY() - this.loadingFlag1Sprite.getHeight();
                        this.loadingFlag1Sprite.setFrame(0);
                        this.loadingFlag1Sprite.setPosition(f1x, f1y);
                        this.loadingFlag2Sprite = loadSystemSprite(119);
                        final int f2x = this.loadingCastleSprite.getX() + this.loadingCastleSprite.getWidth() * 48 / 59;
                        final int f2y = this.loadingCastleSprite.getY() - this.loadingFlag2Sprite.getHeight();
                        this.loadingFlag2Sprite.setFrame(0);
                        this.loadingFlag2Sprite.setPosition(f2x, f2y);
                        this.loadingSprite = loadSystemSprite(142);
                        this.loadingBarSprite = loadSystemSprite(141);
                        // 13/24 of the screen width rounded down to a whole number of tiles: 240 *
                        // 13 / 24 = 130 stays 130 for 10 pixel tiles and becomes 126 for 14 pixel
                        // tiles.
                        this.loadingBarWidth = width * 13 / 24;
                        this.loadingBarWidth = this.loadingBarWidth % this.loadingBarSprite.getWidth() == 0 ? this.loadingBarWidth : this.loadingBarWidth - (this.loadingBarWidth % this.loadingBarSprite.getWidth());
                        this.loadingBarX1 = (width - this.loadingBarWidth) / 2;
                        // X2 is where the right cap starts: the end of the bar minus one cap of n
                        // tiles.
                        this.loadingBarX2 = this.loadingBarX1 + this.loadingBarWidth - this.loadingBarSprite.getWidth() * this.loadingBarSprite.getFrameSequenceLength();
                        this.loadingBarVSpace = this.loadingCastleSprite.getHeight() * 5 / 47;
                        this.loadingBarY = this.loadingCastleSprite.getY() + this.loadingCastleSprite.getHeight() + loadingBarVSpace;
                        this.loadingX = loadingBarX1 + this.loadingBarSprite.getWidth() * this.loadingBarSprite.getFrameSequenceLength();
                        this.loadingY = this.loadingBarY + (this.loadingBarSprite.getHeight() - this.loadingSprite.getHeight()) / 2;
                        // Span the fill may cover, from one tile before loadingX to the end of the
                        // right cap's first tile: with X1 55, X2 155, 10 pixel tiles and 3 cap
                        // frames, loadingX is 85 and the length 165 - 75 = 90, so 9 pieces of 10
                        // pixels.
                        final int totalLength = loadingBarX2 + this.loadingBarSprite.getWidth() - (this.loadingX - this.loadingBarSprite.getWidth());
                        this.loadingSpriteParts = totalLength / this.loadingSprite.getWidth();

                        _stateStartLoaded = true;
                        break;
                    // Runs while the loading screen is shown, advancing its bar between steps.
                    case 1:
                        this._tqmLogo = loadSystemSprite(0);
                        this._tqmLogo.setPosition((width - this._tqmLogo.getWidth()) / 2, (height - this._tqmLogo.getHeight()) / 3);
                        incProgress(8);
                        this.game = new GameTemplate(this._gdata, this);
                        incProgress(2);
                        // On a fresh store the language and game records 1 to 6 are written, then
                        // the castle string, difficulty levels, highscores and secret items, and
                        // fixed defaults for records 43 to 61, among them the default date in 46
                        // and the achievement locks in 48.
                        if (this._defaultRms) {
                            saveLanguage();
                            this.game.save(1);
                            incProgress(1);
                            this.game.save(2);
                            incProgress(1);
                            this.game.save(3);
                            incProgress(2);
                            this.game.save(4);
                            incProgress(2);
                            this.game.save(5);
                            incProgress(2);
                            this.game.save(6);
                            incProgress(2);
                            // first castle unlocked, the remaining 20 locked
                            StringBuffer castlesBuff = new StringBuffer();
                            castlesBuff.append("1");
                            for (int i = 1; i < 21; i++) {
                                castlesBuff.append("0");
                            }
                            this._gdata.save(castlesBuff.toString(), 7);
                            incProgress(2);
                            this._gdata.save(WorldMap.getDefaultCastlesDifficultyLevelesToRMS(), 8);
                            incProgress(2);
                            Highscores.saveDefaultToRMS(this._gdata);
                            incProgress(2);
                            SecretItemsManager.getInstance().saveDefaultToRMS();
                            incProgress(2);
                            this._gdata.save(1, 43);
                            incProgress(2);
                            this._gdata.save(1, 44);
                            incProgress(2);
                            this._gdata.save(1, 45);
                            incProgress(2);
                            this._gdata.save(DailyReward.getDefaultDateToRMS(), 46);
                            incProgress(2);
                            this._gdata.save(1, 47);
                            incProgress(2);
                            this._gdata.save(Achievements.getDefaultAchvLocksToRMS(), 48);
                            incProgress(2);
                            this._gdata.save(0, 49);
                            this._gdata.save(0, 50);
                            this._gdata.save(0, 51);
                            this._gdata.save(0, 52);
                            this._gdata.save(0, 53);
                            this._gdata.save(0, 54);
                            this._gdata.save(0, 55);
                            this._gdata.save(0, 56);
                            incProgress(2);
                            this._gdata.save("", 57);
                            incProgress(2);
                            this._gdata.save(0, 58);
                            incProgress(2);
                            this._gdata.save(0, 59);
                            incProgress(2);
                            this._gdata.save(0, 60);
                            this._gdata.save(0, 61);
                            incProgress(2);
                        }
                        incProgress(1);
                        incProgress(1);
                        incProgress(2);
                        incProgress(2);
                        incProgress(2);
                        incProgress(2);
                        // Standard menu bounds: a 240x320 screen gives menuX 20, menuUpY 51 and
                        // menuDownY 320 - 459 / 5 = 229.
                        menuX = width / 12;
                        menuUpY = 4 * height / 25;
                        menuDownY = height - 9 * menuUpY / 5;

                        // Only menuYs[1] is read, and it equals the menuUpY computed just above.
                        final int[] menuYs = new int[]{4 * height / 5, 4 * height / 25};
                        menuUpY = menuYs[1];
                        this.fontWrapper = new FontWrapper(getSignature(getCurrLang()));
                        Container.scrollbarColor = -7388160;
                        // Main menu container with a focus that draws two swinging cursors around
                        // the selected text and with up and down keys that wrap around.
                        this.menu = new Container(getStdMenuWidth(), menuDownY - menuUpY, 129) {

                            // The quick menu 72 keeps the container's default focus drawing.
                            public final void drawFocus(Graphics graphics) {
                                if (MainLogic.getGameSubState() == 72) {
                                    super.drawFocus(graphics);
                                } else {
                                    final Row row = getRowAt(getSelectedIndex());
                                    final String content = row.getCellAt(0).toString();
                                    int strWidth = 0;
                                    // The text width decides where the cursors go: the system-font
                                    // measure for system-font languages, the language list and
                                    // state 13; for map 204 that measure plus three quarters of
                                    // it; otherwise the FontWrapper measure.
                                    if (!GameLogic.isGraphicFont() || MainLogic.getGameSubState() == 47 || MainLogic.getGameState() == 13) {
                                        strWidth = GameLogic._sFont.stringWidth(content);
                                    } else if (MainLogic.getGameSubState() == 204) {
                                        final int strWidth1 = GameLogic._sFont.stringWidth(content);
                                        strWidth = strWidth1 + strWidth1 * 3 / 4;
                                    } else {
                                        strWidth = GameLogic.this.fontWrapper.stringWidth(content);
                                    }
                                    final Sprite cursor = GameLogic.this.menuCursorSprite;
                                    graphics.translate(0, getTransY());
                                    cursor.setTransform(Sprite.TRANS_NONE);
                                    // The left cursor ends a quarter cursor width before the text
                                    // and the right one starts a quarter after it, each pushed out
                                    // by cursorShift: screen 240, text 70, cursor 16 and shift 2
                                    // give 120 - 35 - 20 - 2 = 63 and 120 + 35 + 4 + 2 = 161.
                                    cursor.setPosition(MainLogic.width / 2 - strWidth / 2 - cursor.getWidth() * 5 / 4 - GameLogic.this.cursorShift, row.getY() + (row.getHeight() - cursor.getHeight()) / 2);
                                    cursor.paint(graphics);
                                    cursor.setTransform(Sprite.TRANS_MIRROR);
                                    cursor.setPosition(MainLogic.width / 2 + strWidth / 2 + cursor.getWidth() / 4 + GameLogic.this.cursorShift, cursor.getY());
                                    cursor.paint(graphics);
                                    graphics.translate(0, -getTransY());
                                    GameLogic.this.changeCursorShift(cursor.getWidth() / 4);
                                    // On the campaign map the selected row's labels are recolored
                                    // each time the focus is drawn.
                                    if (GameLogic.isCampaignMenu()) {
                                        GameLogic.setRowColor(row, -501760);
                                    }
                                }
                            }

                            // Up on the first row jumps to the last and down on the last jumps to
                            // the first; on map index 3 of the campaign menu the container's own
                            // handling is used, and other keys are ignored here.
                            public final void keyPressed(int keyCode) {
                                if (GameLogic.isCampaignMenu() && GameLogic.worldMap.getCurrMapIndex() == 3) {
                                    super.keyPressed(keyCode);
                                } else {
                                    switch (keyCode) {
                                        case 85:
                                            if (getSelectedIndex() == 0) {
                                                this.setSelected(this.getRows().length - 1);
                                                updateNext();
                                            } else {
                                                prev();
                                            }
                                            break;
                                        case 87:
                                            if (getSelectedIndex() == this.getRows().length - 1) {
                                                this.setSelected(0);
                                                updatePrev();
                                            } else {
                                                next();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        };
                        FramedPaper.setContainerParams(this.menu);
                        initRowSpace();

                        // Full-screen container for help text, later resized and placed by
                        // doSubStateHelp.
                        this.helpContainer = new Container(width, height, 129);
                        FramedPaper.setContainerParams(this.helpContainer);
                        incProgress(2);

                        // Menu tree: each makeMenu lists the children getNextMenu can reach from a
                        // parent substate, and addMenuEntry inserts one more child, for 31 at
                        // position 4 and for 44 with position -1.
                        makeMenu(31, new int[]{32, 202, 44, 33, 45});
                        addMenuEntry(31, 50, 4);
                        makeMenu(32, new int[]{206});
                        makeMenu(207, new int[]{204, 205, 256});
                        makeMenu(205, new int[]{257, 258, 259});
                        makeMenu(204, new int[]{217, 262, 263, 264});
                        makeMenu(262, new int[]{218, 219, 220, 221, 222, 223, 224});
                        makeMenu(263, new int[]{225, 226, 227, 228, 229, 230, 231});
                        makeMenu(264, new int[]{232, 233, 234, 235, 236, 237, 238});
                        makeMenu(202, new int[]{208, 209, 135, 35});
                        makeMenu(251, new int[]{252, 253, 254});
                        makeMenu(201, new int[]{212, 213, 216, 214, 215});
                        makeMenu(203, new int[]{212, 213, 216, 215});
                        addMenuEntry(44, 46, -1);
                        addMenuEntry(44, 48, -1);
                        // The language entry exists only when more than one language is
                        // registered.
                        if (languageCount > 1) {
                            addMenuEntry(44, 47, -1);
                        }

                        // Creation order follows the constructor arguments: the tutorial is needed
                        // by the world map and shop manager, the world map by the shop manager,
                        // and highscores by the nick.
                        this.tutorial = new Tutorial(this);
                        this.itemsManager = SecretItemsManager.getInstance();
                        worldMap = new WorldMap(this, tutorial);
                        this.shopManager = new ShopManager(this, worldMap, this.tutorial);
                        dailyReward = new DailyReward(this);
                        this.achievements = Achievements.createInstance(this);
                        AbstractShop.setGameLogic(this);
                        AbstractShop.setShopManager(shopManager);
                        achivementStats = new AchivementStats(this);
                        FramedPaper.initMargin();
                        framedPaper = new FramedPaper();
                        cheat = Cheat.getInstance();
                        cheat.setDailyReward(dailyReward);
                        cheat.setWorldMap(worldMap);
                        highscores = new Highscores(this);
                        nick = new Nick(this, highscores);
                        ((GameTemplate) game).setTutorial(tutorial);
                        ((GameTemplate) game).setDailyReward(dailyReward);

                        // Saved state is loaded only after every object exists, whether the store
                        // was just filled with defaults or kept from earlier runs.
                        worldMap.loadCastlesLocksFromRMS();
                        worldMap.loadCastlesDifficultyLevelsFromRMS();
                        this.highscores.loadHighscoresFromRMS();
                        itemsManager.loadFromRMS();
                        tutorial.loadWorldMapTutorialFromRMS();
                        tutorial.loadGameTutorialFromRMS();
                        tutorial.loadShopTutorialFromRMS();
                        dailyReward.loadDateFromRMS();
                        dailyReward.loadDayNumberFromRMS();
                        achievements.loadAchvLocksFromRMS();
                        this.shopManager.loadShopVisitCounterFromRMS();
                        achivementStats.loadRms();
                        nick.loadNickFromRMS();
                        SecretGems.loadGemsBoughtAtLeastOnceFromRMS();
                        this.shopManager.loadCurrShopTipNumberFromRMS();
                        this._gamesPlayed = this._gdata.loadAsInt(60);
                        itemsManager.updateElixirPrices();
                        // Adds entry 207 to menu 32 when a saved nick exists.
                        addMenuEntryToCampaignMenu(nick.isNickCreated());
                        break;
                    default:
                        break;
                }
                break;

            // Language screen: entry loads the list and the menu art, exit applies the chosen
            // language.
            case 13:
                switch (action) {
                    case 0:
                        initRowSpace();
                        loadMenu(47);
                        loadMenuSprites();
                        setMenuGraphicsPositions();
                        break;
                    case 1:
                        changeLanguageForSelected();
                        break;
                    default:
                        break;
                }
                break;

            case 16:
                switch (action) {
                    case 0:
                        this.splashSprite = loadSystemSprite(143);
                        this.splashSprite.setPosition((width - this.splashSprite.getWidth()) / 2, (height - this.splashSprite.getHeight()) / 2);
                        break;
                    case 1:
                        disposeImage(143);
                        this.splashSprite = null;
                        break;
                    default:
                        break;
                }
                break;

            // Menu art is loaded on entering state 17 and released on leaving; the cursor sprite
            // 121 is not released here, so it stays loaded across states.
            case 17:
                switch (action) {
                    case 0:
                        this.menu.setVAnchor(Graphics.VCENTER);
                        loadMenuSprites();
                        setMenuGraphicsPositions();
                        break;
                    case 1:
                        disposeImage(115);
                        disposeImage(75);
                        disposeImage(30);
                        disposeImage(33);
                        disposeImage(24);
                        disposeImage(12);
                        disposeImage(6);
                        disposeImage(5);
                        this.menuRightSprite = null;
                        this.menuLeftSprite = null;
                        this.menuSashSprite = null;
                        this.menuFrrycSprite = null;
                        this.menuHillSprite = null;
                        this.menuEnskeletonSprite = null;
                        this.menuCastleSprite = null;
                        this.menuPathfSprite = null;
                        break;
                    default:
                        break;
                }
                break;

            case 18:
                doStateGame(action);
                break;

            // Quitting: the wrapper is shut down, music stopped, the loading art released and
            // finish called.
            case 19:
                switch (action) {
                    case 0:
                        WrapperController.quit();
                        if (_player.isEnabled()) {
                            _player.change(-1, 0, false);
                        }
                        disposeImage(58);
                        disposeImage(113);
                        disposeImage(119);
                        this.loadingCastleSprite = null;
                        this.loadingFlag1Sprite = null;
                        this.loadingFlag2Sprite = null;
                        finish();
                        break;
                    default:
                        break;
                }
                break;

            // Wrapper setup: logo and command icons, layout heights, the list and popup
            // containers, music off, then the wrapper is started in the current language.
            case 26:
                switch (action) {
                    case 0:
                        this.menuLogo = loadSystemSprite(53);
                        this.wIcons = loadSystemSprite(32);
                        this.headerHeight = this.menuLogo.getHeight() + _sFont.getHeight() + 3;
                        this.footerHeight = 3 * _sFont.getHeight() / 2 + this.wIcons.getHeight();
                        this.contentHeight = height - this.headerHeight - this.footerHeight;
                        // The list width is 23/24 of the screen minus the first value of
                        // Resources.imgData[105], the same resource id both containers are created
                        // with.
                        this.wMenuWidth = width * 23 / 24 - Resources.imgData[105][0];
                        this.wMenu = new Container(this.wMenuWidth, this.contentHeight, 105);
                        this.wMenu.setTitleSpace();
                        this.wMenu.setTextColors(-1, -11184811);
                        this.wMenu.setSelectionColor();
                        Container.scrollbarColor = -16739647;
                        this.wMenu.setFixedScrollBarSprite();
                        this.popupWindow = new Container(this.wMenuWidth, height / 3, 105);
                        this.popupWindow.setFixedScrollBarSprite();
                        this.popupWindow.setTextColors(-1, -11184811);
                        if (_player.isEnabled()) {
                            _player.change(-1, -1, false);
                        }
                        incProgress(10);
                        setWrapperLanguage(currLang);
                        // Started last, after every container the create* methods use has been
                        // created.
                        this.wc.start();
                        break;
                    // Leaving the wrapper resumes the menu track and reconciles nicks: if they
                    // differ and the wrapper's nick is non-empty, the game adopts it, saving it
                    // and resetting the highscore nick only when a local nick existed; if the
                    // wrapper's nick is null or empty, the local nick is pushed to the wrapper.
                    case 1:
                        disposeImage(53);
                        disposeImage(32);
                        incProgress(10);
                        this.currAudio = 0;
                        if (_player.isEnabled()) {
                            _player.change(this.currAudio, -1, false);
                        }
                        incProgress(20);
                        if (!this.nick.getNickString().equals(this.wc.getNick())) {
                            if (this.wc.getNick() != null && !this.wc.getNick().equals("")) {
                                if (!this.nick.isNickEmpty()) {
                                    this.nick.setNickString(this.wc.getNick());
                                    this.nick.saveNickToRMS();
                                    this.highscores.resetNickOnHighscores();
                                } else {
                                    this.nick.setNickString(this.wc.getNick());
                                }
                            } else {
                                this.wc.setNick(this.nick.getNickString());
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 31:
            case 32:
            case 44:
            case 201:
            case 202:
            case 203:
            case 212:
            case 213:
            case 215:
                doSubStateMenuGeneral(state, action, source);
                break;

            // Highscores: sprites and content are built on entry and released on exit, where the
            // position is stored.
            case 33:
                switch (action) {
                    case 0:
                        this.highscores.loadSprites();
                        this.highscores.setSpritesPositions();
                        this.highscores.updateContent(_sFont);
                        loadMenu(state);
                        break;
                    case 1:
                        this.highscores.disposeSprites();
                        this._menuPos = getIndexMenu(state);
                        break;
                    default:
                        break;
                }
                break;

            case 34:
            case 36:
            case 37:
            case 38:
            case 41:
            case 42:
                doSubStateMenuGeneral(state, action, source);
                break;

            case 35:
            case 135:
            case 208:
            case 209:
                doSubStateHelp(state, action);
                break;

            case 47:
                doSubStateMenuLanguage(state, action, source);
                break;

            // Gameplay entry by source: 2 moves to the next level, saves record 1 and initializes,
            // 3 initializes the current level again, 1 resumes a paused game.
            case 71:
                switch (action) {
                    case 0:
                        if (source == 2) {
                            this.gameLevel++;
                            this.game.save(1);
                            incProgress(4);
                            this.game.init(this.gameMode, this.gameLevel, this.gameDifficulty);
                            incProgress(8);
                        } else if (source == 3) {
                            this.game.init(this.gameMode, this.gameLevel, this.gameDifficulty);
                            incProgress(8);
                        } else if (source == 1) {
                            this.game.pauseGame(false);
                        }
                        break;
                    default:
                        break;
                }
                break;

            // The game is paused while the quick menu is shown.
            case 72:
                switch (action) {
                    case 0:
                        this.game.pauseGame(true);
                        break;
                    default:
                        break;
                }
                break;

            // Sound question: the message is set on entry; on exit source 1 enables the player and
            // any other source disables it.
            case 81:
                switch (action) {
                    case 0:
                        this._message = strings[23];
                        break;
                    case 1:
                        if (source == 1) {
                            _player.enable(true);
                        } else {
                            _player.enable(false);
                        }
                        break;
                    default:
                        break;
                }
                break;

            // Reset question: on exit the position of entry 46 is stored, and source 1 clears the
            // nick and resets highscores and the campaign menu entries.
            case 82:
                switch (action) {
                    case 0:
                        this._message = strings[36];
                        break;
                    case 1:
                        this._menuPos = getIndexMenu(46);
                        if (source == 1) {
                            this.nick.resetNickParams();
                            resetRMSSettings();
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 83:
                switch (action) {
                    case 0:
                        this._message = strings[35];
                        break;
                    case 1:
                        this._menuPos = getIndexMenu(45);
                        break;
                    default:
                        break;
                }
                break;

            // Starts the still phase of the logo: no wipe yet, timer from now and 0 percent.
            case 91:
                switch (action) {
                    case 0:
                        this._logoShowEffect = false;
                        this._logoTime = System.currentTimeMillis();
                        this._logoEffectPercent = 0;
                        break;
                    default:
                        break;
                }
                break;

            case 204:
                switch (action) {
                    case 0:
                        subStateCampaignActionEntry();
                        break;
                    case 1:
                        subStateCampaignActionExit();
                        break;
                    default:
                        break;
                }
                break;

            case 205:
                switch (action) {
                    case 0:
                        loadMenu(state);
                        this.menu.setSelected(this._menuPos);
                        this.framedPaper.loadSprites();
                        this.world1Sprite = loadSystemSprite(15);
                        this.world2Sprite = loadSystemSprite(17);
                        this.world3Sprite = loadSystemSprite(16);
                        final int titleOffset = getMenuFramedPaperTitleY(this.framedPaper) - this.framedPaper.getPaperY();
                        this.survivalLine1Y = getMenuFramedPaperTitleY(this.framedPaper) + this.fontWrapper.getHeight() + titleOffset;
                        this.survivalLine2Y = this.framedPaper.getPaperY() + this.framedPaper.getMenuPaperHeight() - titleOffset * 3;
                        // Windows are 48/68 of the picture's height and 172/212 of its width, so a
                        // 212x68 picture shows a 172x48 window with 68 / 11 = 6 pixels between
                        // windows, and the three windows are centered between the lines.
                        this.worldSpriteHeight = this.world1Sprite.getHeight() * 48 / 68;
                        this.worldSpriteWidth = this.world1Sprite.getWidth() * 172 / 212;
                        this.worldSpriteSpace = this.world1Sprite.getHeight() / 11;
                        this.worldSpriteX = (width - this.worldSpriteWidth) / 2;
                        this.worldSpriteY = this.survivalLine1Y + (this.survivalLine2Y - this.survivalLine1Y
                                - 3 * this.worldSpriteHeight - 2 * this.worldSpriteSpace) / 2;
                        // Pictures are offset so each window is centered on its picture: (212 -
                        // 172) / 2 = 20 pixels to the left and (68 - 48) / 2 = 10 up.
                        final int spriteX = this.worldSpriteX - (this.world1Sprite.getWidth() - this.worldSpriteWidth) / 2;
                        int spriteY = this.worldSpriteY - (this.world1Sprite.getHeight() - this.worldSpriteHeight) / 2;
                        this.world1Sprite.setPosition(spriteX, spriteY);
                        spriteY += this.worldSpriteHeight + this.worldSpriteSpace;
                        this.world2Sprite.setPosition(spriteX, spriteY);
                        spriteY += this.worldSpriteHeight + this.worldSpriteSpace;
                        this.world3Sprite.setPosition(spriteX, spriteY);
                        // One swing step on entry; drawGame reads cursorShift for the cursor pair.
                        changeCursorShift(this.menuCursorSprite.getWidth() / 4);
                        break;
                    case 1:
                        this.framedPaper.disposeSprites();
                        disposeImage(17);
                        disposeImage(16);
                        disposeImage(15);
                        this.world1Sprite = null;
                        this.world2Sprite = null;
                        this.world3Sprite = null;
                        break;
                    default:
                        break;
                }
                break;

            case 207:
                switch (action) {
                    case 0:
                        // A nick save waiting in Nick is written when menu 207 is entered.
                        if (this.nick.isRmsSaving()) {
                            this.nick.doRmsSaving();
                        }
                        loadMenu(state);
                        this.menu.setSelected(this._menuPos);
                        break;
                    case 1:
                        if (source == 2) {
                            this._menuPos = getIndexMenu(state);
                        } else {
                            this._menuPos = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;

            // Shop pages: a visit is counted and the tip flag cleared only when coming from map
            // 204 or 261, not when moving between shop pages.
            case 217:
            case 239:
            case 240:
            case 241:
            case 242:
            case 243:
            case 244:
            case 245:
            case 246:
                switch (action) {
                    case 0:
                        Container.scrollbarColor = -7388160;
                        loadMenu(state);
                        if (getGamePrevSubState() == 204 || getGamePrevSubState() == 261) {
                            this.shopManager.visitShop();
                            this.shopManager.setTipShown(false);
                        }
                        this.shopManager.initSprites(state);
                        break;
                    case 1:
                        Container.scrollbarColor = -7388160;
                        this.shopManager.disposeSprites(state);
                        break;
                    default:
                        break;
                }
                break;

            case 251:
                switch (action) {
                    case 0:
                        this.framedPaper.loadSprites();
                        this.castleSprite = loadSystemSprite(84);
                        this.starSprite = loadSystemSprite(239);
                        this.crystalIconSprite = loadSystemSprite(132);
                        this.framedPaper.setMenuFramePosition();
                        final int space = this.castleSprite.getHeight() / 12;
                        this.castleSprite.setPosition((MainLogic.width - this.castleSprite.getWidth()) / 2,
                                this.framedPaper.getPaperY() + this.framedPaper.getMenuPaperHeight() / 11);
                        this.highscoresLine1Y = this.castleSprite.getY() + this.castleSprite.getHeight()
                                + this.castleSprite.getHeight() / 20;
                        this.castleStringY = this.highscoresLine1Y + space + 1;
                        this.highscoresLine2Y = this.highscoresLine1Y + this.fontWrapper.getHeight() + 1 + (space << 1);
                        this.starSprite.setPosition(0, this.highscoresLine2Y + this.starSprite.getHeight() / 3);
                        this.starSprite.setFrame(2);
                        loadMenu(state);
                        // Row 1 is preselected on every entry, not _menuPos.
                        this.menu.setSelected(1);
                        this.menu.setPosition(menuX, menuUpY);
                        int points;
                        if (this.gameMode == 0) {
                            this.castleString = strings[271] + " " + (worldMap.getCurrCastleIndex() + 1);
                            points = this.highscores.getCampaignPoints(worldMap.getCurrCastleIndex());
                        } else {
                            this.castleString = strings[105];
                            points = this.highscores.getSurvivalPoints();
                        }
                        this.levelHighscore = strings[208] + ": " + points;
                        // menuHeight runs from the first row's top to the last row's bottom; the
                        // container is shifted so its first row lands at menuY, half the leftover
                        // space below the star row.
                        final int firstRowY = this.menu.getRowAt(0).getY();
                        final Row lastRow = this.menu.getRowAt(this.menu.getRows().length - 1);
                        final int menuHeight = lastRow.getY() + lastRow.getHeight() - firstRowY;
                        final int freeSpace = this.framedPaper.getPaperY() + this.framedPaper.getMenuPaperHeight()
                                - (this.starSprite.getY() + this.starSprite.getHeight());
                        final int menuY = this.starSprite.getY() + this.starSprite.getHeight() + (freeSpace - menuHeight) / 2;
                        this.menu.setPosition(menuX, menuUpY + (menuY - firstRowY));
                        break;
                    case 1:
                        // The standard menu position is restored on exit because the same
                        // container serves the other menus.
                        this.menu.setPosition(menuX, menuUpY);
                        this.framedPaper.disposeSprites();
                        disposeImage(84);
                        disposeImage(239);
                        disposeImage(132);
                        this.castleSprite = null;
                        this.starSprite = null;
                        this.crystalIconSprite = null;
                        // In survival mode the position of entry 205 is stored for the menu the
                        // player returns to.
                        if (this.gameMode == 1) {
                            this._menuPos = getIndexMenu(205);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 255:
                switch (action) {
                    case 0:
                        this.dailyReward.init();
                        break;
                    case 1:
                        this.dailyReward.deinit();
                        break;
                    default:
                        break;
                }
                break;

            case 256:
                switch (action) {
                    case 0:
                        loadMenu(state);
                        this.achievements.init();
                        break;
                    case 1:
                        this.achievements.deinit();
                        this._menuPos = getIndexMenu(state);
                        break;
                    default:
                        break;
                }
                break;

            // Same as the map substate 204, plus the go-to-shop animation started after the
            // sprites are loaded.
            case 261:
                switch (action) {
                    case 0:
                        subStateCampaignActionEntry();
                        worldMap.startGoToShopAnim();
                        break;
                    case 1:
                        subStateCampaignActionExit();
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Loads the menu art and the cursor; the exit of state 17 releases everything here except the
     * cursor.
     */
    private void loadMenuSprites() {
        this.menuRightSprite = loadSystemSprite(5);
        this.menuLeftSprite = loadSystemSprite(6);
        this.menuSashSprite = loadSystemSprite(12);
        this.menuFrrycSprite = loadSystemSprite(24);
        this.menuHillSprite = loadSystemSprite(33);
        this.menuEnskeletonSprite = loadSystemSprite(30);
        this.menuCastleSprite = loadSystemSprite(75);
        this.menuPathfSprite = loadSystemSprite(115);
        this.menuCursorSprite = loadSystemSprite(121);
    }

    /**
     * After a reset highscores are cleared, then menu 32 gains entry 207 when it has one option
     * and a nick exists, or has an entry removed and is reloaded when it has more and the nick is
     * empty.
     */
    private void resetRMSSettings() {
        this.highscores.resetHighscoresParams();
        if (super.getOptionsMenu(32).length == 1) {
            addMenuEntryToCampaignMenu(this.nick.isNickCreated());
        } else if (nick.isNickEmpty()) {
            delMenuEntry();
            loadMenu(32);
        }
    }

    /**
     * Resets every subsystem and the kill counters, writes counters to records 50 to 56 and 61 and
     * then runs resetRMSSettings; the loading bar is advanced between steps.
     */
    public final void resetRMSSettingsByNew() {
        MainLogic.incProgress(2);
        this.achievements.resetAchievementsParams();
        MainLogic.incProgress(4);
        this.dailyReward.resetDailyRewardParams();
        MainLogic.incProgress(6);
        worldMap.resetWorldMapParams();
        MainLogic.incProgress(8);
        this.tutorial.resetTutorialParams();
        MainLogic.incProgress(10);
        shopManager.resetShopParams();
        MainLogic.incProgress(12);
        SecretItemsManager.getInstance().resetSecretItemsParams();
        MainLogic.incProgress(14);
        achivementStats.resetAchievementsToDraw();
        achivementStats.killedOrks = 0;
        achivementStats.killedSkeletons = 0;
        achivementStats.killedElementals = 0;
        achivementStats.killedWiches = 0;
        achivementStats.killedGhosts = 0;
        achivementStats.killedDrakes = 0;
        achivementStats.killedEnemies = 0;
        achivementStats.finishedOnNormal = 0;
        this._gdata.save(achivementStats.killedOrks, 50);
        this._gdata.save(achivementStats.killedElementals, 51);
        this._gdata.save(achivementStats.killedElementals, 52);
        this._gdata.save(achivementStats.killedWiches, 53);
        this._gdata.save(achivementStats.killedGhosts, 54);
        this._gdata.save(achivementStats.killedDrakes, 55);
        this._gdata.save(achivementStats.killedEnemies, 56);
        this._gdata.save(achivementStats.finishedOnNormal, 61);
        MainLogic.incProgress(16);
        resetRMSSettings();
    }

    /**
     * Record 0 holds the language id read back in the constructor.
     */
    private void saveLanguage() {
        this._gdata.save(currLang, 0);
        incProgress(1);
    }

    /**
     * Puts the version string into strings[34], the text doSubStateHelp shows for substate 35.
     */
    public final void replaceTemplates() {
        strings[34] = replaceKeyString(strings[34], "[Ver]", version);
    }

    public final void requestQuit() {
        changeState(19, -1, 1, false);
    }

    /**
     * Goods last fetched from the wrapper in requestContinue, sorted by quantity.
     */
    private VirtualGood[] currVirtualGoods;

    public final VirtualGood[] getCurrVirtualGoods() {
        return currVirtualGoods;
    }

    /**
     * State 18 returns to gameplay substate 71 with source 0; state 26 fetches and sorts the
     * virtual goods, refreshes gem quantities and opens the main menu.
     */
    public final void requestContinue() {
        switch (getGameState()) {
            case 18:
                changeState(18, 71, 0, false);
                break;
            case 26:
                this.currVirtualGoods = this.wc.getVirtualGoods();
                if (currVirtualGoods != null && currVirtualGoods.length > 0) {
                    final IComparable comparator = new IComparable();
                    final VirtualGood[] goods = currVirtualGoods;
                    // insertion sort, ascending by quantity
                    for (int j = 1; j < goods.length; j++) {
                        // E.g. quantities 50, 10, 30 become 10, 50, 30 after j = 1 and 10, 30, 50
                        // after j = 2.
                        int i = j;
                        VirtualGood v = goods[i];
                        for (; i > 0 && comparator.compare(goods[i - 1], v) < 0; i--) {
                            goods[i] = goods[i - 1];
                        }
                        goods[i] = v;
                    }
                }
                this.itemsManager.updateGemsQuantity();
                changeState(17, 31, 1, true);
                break;
            default:
                break;
        }
    }

    /**
     * Set once loading graphics and audio exist; thinkGame's state 12 waits on it.
     */
    private static boolean _stateStartLoaded = false;

    public final int gamesPlayed() {
        return this._gamesPlayed;
    }

    public final void resetGamesPlayed() {
        this._gamesPlayed = 0;
        this._gdata.save(0, 60);
    }

    /**
     * The count is kept in memory and written to record 60 on every change.
     */
    public final void incGamesPlayed() {
        this._gamesPlayed++;
        this._gdata.save(this._gamesPlayed, 60);
    }

    public final WrapperController getWrapperController() {
        return this.wc;
    }

    /**
     * Icon grid: data becomes a wrapped title beside the logo, images are loaded with half-bright
     * copies and the selection returns to the first icon; menuLogo must already be loaded by state
     * 26 action 0.
     */
    public final void createMainMenu(String data, String[] menuLabels, int[] ids, boolean[] notifications, WCommand[] wCommands) {
        this.showPopup = false;
        this.newsImage = null;
        this.notifications = notifications;
        this.notice = loadSystemSprite(114);
        if (data != null) {
            this.title = Container.wrapText(data, width - this.menuLogo.getWidth() - 5, _sFont);
        } else {
            this.title = null;
        }
        this.menuLabels = menuLabels;
        try {
            // Images are rebuilt only when there are none yet or the number of icons differs.
            if (this.menuIconsImg == null || this.menuIconsImg.length != ids.length) {
                this.menuIconsImg = new Image[ids.length];
                this.menuIconsImgDark = new Image[ids.length];
                for (int i = 0; i < this.menuIconsImg.length; i++) {
                    // Each wrapper id indexes ICONS_IDS, which gives the resource index whose name
                    // builds the PNG path, so ids must lie from 0 to 11.
                    Image icon = Image.createImage("/com/lannolor/fantasydefense/" + Resources.imgNames[ICONS_IDS[ids[i]]] + ".png");
                    this.menuIconsImg[i] = icon;
                    this.menuIconsImgDark[i] = createGrayImage(icon);
                }
                // Geometry uses the first icon's size plus 5 pixels: 40 pixel icons on a 240
                // screen give 45 pixel cells and 5 columns, and 12 icons give 2 full rows plus one
                // for the remaining 2, so 3 rows.
                this.iconWidth = this.menuIconsImg[0].getWidth() + 5;
                this.iconHeight = this.menuIconsImg[0].getHeight() + 5;
                this.menuCols = width / this.iconWidth;
                this.menuRows = this.menuIconsImg.length / this.menuCols;
                if (this.menuIconsImg.length % this.menuCols > 0) {
                    this.menuRows++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // One flag per icon, all false until an icon is confirmed.
        this.menuSelectionTab = new boolean[this.menuIconsImg.length];
        this.currSelected = 0;
        this.wMenuType = 0;
        this.wCommands = wCommands;
    }

    /**
     * List screen with the full content height; the rows come from setMenu.
     */
    public final void createListMenu(String data, String[] elements, WCommand[] wCommands) {
        this.newsImage = null;
        this.showPopup = false;
        this.wMenu.setSize(this.wMenuWidth, this.contentHeight);
        if (data != null) {
            this.title = Container.wrapText(data, width - this.menuLogo.getWidth() - 5, _sFont);
        } else {
            this.title = null;
        }
        this.wMenu.setMenu(elements, _sFont, this._gFont, Graphics.HCENTER);
        this.wMenuType = 1;
        this.wCommands = wCommands;
        // One selection flag per list row, all false.
        this.menuSelectionTab = new boolean[this.wMenu.getRows().length];
    }

    /**
     * Text screen: an optional base64 image from imageData goes above the text and shrinks the
     * container by its height plus 5 pixels; an image that fails to decode is null and the full
     * height is used.
     */
    public final void createTextMenu(String menuTitle, String text, String imageData, WCommand[] wCommands) {
        this.newsImage = null;
        if (menuTitle != null) {
            this.title = Container.wrapText(menuTitle, width - this.menuLogo.getWidth() - 5, _sFont);
        } else {
            this.title = null;
        }
        this.showPopup = false;
        this.wMenuType = 4;
        if (imageData != null && imageData.length() > 0) {
            this.newsImage = getImageFromString(imageData);
        }
        if (this.newsImage != null) {
            this.wMenu.setSize(this.wMenuWidth, this.contentHeight - this.newsImage.getHeight() - 5);
        } else {
            this.wMenu.setSize(this.wMenuWidth, this.contentHeight);
        }
        this.wMenu.setText(text, _sFont, this._gFont, Graphics.LEFT);
        this.wCommands = wCommands;
        this.menuSelectionTab = null;
    }

    public final void createLeaderboard(String menuTitle, int highlightRowNum, String[] ranks, String[] names, String[] scores, WCommand[] wCommands) {
        this.newsImage = null;
        if (menuTitle != null) {
            this.title = Container.wrapText(menuTitle, width - this.menuLogo.getWidth() - 5, _sFont);
        } else {
            this.title = null;
        }
        this.showPopup = false;
        this.wMenuType = 5;
        this.wMenu.setSize(this.wMenuWidth, this.contentHeight);
        // When there are more than highlightRowNum + 2 names and ranks[highlightRowNum] is not
        // highlightRowNum + 1, one extra row holds a separator: 10 names, highlight 5 and rank
        // "42" give 11 rows, the dots at row 5 and names[5] at row 6.
        TextLabel separator = null;
        // an extra dotted row separates the top entries from the player's own rank
        Row[] leaderboardRows = new Row[names.length > (highlightRowNum + 2) ? ranks[highlightRowNum].equals(String.valueOf(highlightRowNum + 1)) ? names.length : names.length + 1 : names.length];
        for (int i = 0, j = 0; i < leaderboardRows.length; i++) {
            if (leaderboardRows.length > names.length && i == highlightRowNum) {
                StringBuffer dots = new StringBuffer(".");
                // Dots are appended until the line reaches three quarters of the menu width.
                while (_sFont.stringWidth(dots.toString()) < this.wMenu.getMenuWidth() * 3 >> 2) {
                    dots.append('.');
                }
                separator = new TextLabel(dots.toString(), 1, _sFont, this._gFont, 100);
                separator.setAnchor(Graphics.HCENTER);
                leaderboardRows[i] = new Row(this.wMenu.getMenuWidth(), new Cell[]{separator});
            } else {
                // Column widths 20, 45 and 35 add up to 100, the value the one-cell separator
                // uses.
                TextLabel rank = new TextLabel(ranks[j], 1, _sFont, this._gFont, 20);
                TextLabel name = new TextLabel(names[j], 1, _sFont, this._gFont, 45);
                TextLabel score = new TextLabel(scores[j], 1, _sFont, this._gFont, 35);
                rank.setAnchor(Graphics.LEFT);
                name.setAnchor(Graphics.LEFT);
                score.setAnchor(Graphics.RIGHT);
                j++;
                leaderboardRows[i] = new Row(this.wMenu.getMenuWidth(), new Cell[]{rank, name, score});
            }
        }
        this.wMenu.setRows(leaderboardRows, 3);
        this.wCommands = wCommands;
        this.menuSelectionTab = null;
    }

    /**
     * Phone form: an LCDUI Form with one phone field, OK and Cancel, is prepared but not shown;
     * key 91 in onKeyEvent shows it.
     */
    public final void createRecommendMenu(String menuTitle, String text, WCommand[] wCommands, String inputNames) {
        this.newsImage = null;
        this.showPopup = false;
        this.wMenuType = 6;
        this.formParams = new String[]{inputNames};
        this.form = new Form("");
        // Up to 20 characters under the PHONENUMBER constraint.
        this.phoneNumberField = new TextField("Enter phone number", "", 20, TextField.PHONENUMBER);
        this.phoneNumberField.setLayout(3);
        this.form.append(this.phoneNumberField);
        this.form.addCommand(new Command("Ok", Command.OK, 0));
        this.form.addCommand(new Command("Cancel", Command.CANCEL, 1));
        this.form.setCommandListener(this);
        if (menuTitle != null) {
            this.title = Container.wrapText(menuTitle, width - this.menuLogo.getWidth() - 5, _sFont);
        } else {
            this.title = null;
        }
        this.wMenu.setSize(this.wMenuWidth, this.contentHeight - (_sFont.getHeight() << 1));
        this.wMenu.setText(text, _sFont, this._gFont, Graphics.LEFT);
        this.wCommands = wCommands;
        this.menuSelectionTab = null;
    }

    /**
     * User form: the field made at index i depends only on i (0 login, 1 password, 2 nick, 3
     * remember box), and indexes past 3 are skipped. Commands 101, 102 and 103 become OK, CANCEL
     * and BACK and the others ITEM, with the index as priority; the form replaces the canvas at
     * once.
     */
    public final void createUserForm(String menuTitle, String[] inputlabels, String[] inputValues, int[] inputTypes, WCommand[] wCommands, String[] inputNames) {
        this.newsImage = null;
        this.showPopup = false;

        this.wMenuType = 3;
        this.formParams = inputNames;
        this.form = new Form(menuTitle);
        for (int i = 0; i < inputTypes.length; i++) {
            switch (i) {
                case 0:
                    this.loginField = new TextField(inputlabels[i], inputValues[i], 50, TextField.ANY);
                    this.form.append(this.loginField);
                    break;
                case 1:
                    this.passField = new TextField(inputlabels[i], inputValues[i], 50, TextField.PASSWORD);
                    this.form.append(this.passField);
                    break;
                case 2:
                    this.nickField = new TextField(inputlabels[i], inputValues[i], 20, TextField.ANY);
                    this.form.append(this.nickField);
                    break;
                case 3:
                    this.rememberField = new ChoiceGroup(null, Choice.MULTIPLE);
                    this.rememberField.append(inputlabels[i], null);
                    // The box starts checked when the value is the string "true".
                    this.rememberField.setSelectedIndex(0, inputValues[i].equals(String.valueOf(true)));
                    this.form.append(this.rememberField);
                    break;
                default:
                    break;
            }
        }
        this.wCommands = wCommands;
        if (this.wCommands != null) {
            for (int i = 0; i < this.wCommands.length; i++) {
                int commandType = Command.ITEM;
                switch (this.wCommands[i].id) {
                    case 101:
                        commandType = Command.OK;
                        break;
                    case 102:
                        commandType = Command.CANCEL;
                        break;
                    case 103:
                        commandType = Command.BACK;
                        break;
                    default:
                        break;
                }
                this.form.addCommand(new Command(this.wCommands[i].name, commandType, i));
            }
        }
        this.form.setCommandListener(this);
        Main.getInstance().setView(this.form);
        this.menuSelectionTab = null;
    }

    /**
     * Progress screen; updateProgressBar feeds it and drawWrapperMenu advances and draws it.
     */
    public final void createProgressBar(String data, WCommand[] wCommands) {
        this.showPopup = false;
        this.newsImage = null;
        this.connectionProgress = new ProgressBarItem(width >> 1, height >> 1, data, _sFont, this._gFont);
        this.connectionProgress.type = 1;
        this.connectionProgress.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
        this.connectionProgress.init();
        this.wMenuType = 7;
        this.wCommands = wCommands;
    }

    public final void updateProgressBar(int value) {
        this.connectionProgress.updateProgress(value);
    }

    /**
     * The popup's commands replace wCommands while it is shown.
     */
    public final void showPopup(String title, WCommand[] commands) {
        this.popupWindow.setText(title, _sFont, this._gFont, Graphics.LEFT);
        this.showPopup = true;
        this.wCommands = commands;
    }

    /**
     * BACK and CANCEL on the user form (and type 8) restore the canvas and send 102 for cancel and
     * 103 for back; on the phone form they clear the number and restore the canvas. OK on the
     * phone form only returns, keeping the number for key 89.
     */
    public final void commandAction(Command command, Displayable displayable) {
        switch (command.getCommandType()) {
            case Command.BACK:
            case Command.CANCEL:
                switch (this.wMenuType) {
                    case 3:
                    case 8:
                        Main.getInstance().setView(Main.getInstance().getMainView());
                        if (command.getCommandType() == Command.CANCEL) {
                            this.wc.menuAction(102);
                        } else {
                            this.wc.menuAction(103);
                        }
                        break;
                    case 6:
                        this.phoneNumberField.setString("");
                        Main.getInstance().setView(Main.getInstance().getMainView());
                        break;
                    default:
                        break;
                }
                break;
            case Command.OK:
                switch (this.wMenuType) {
                    case 3:
                        // Reads all four fields and four formParams names, so the form must have
                        // been built with four inputs.
                        Hashtable userData = new Hashtable();
                        userData.put(this.formParams[0], this.loginField.getString());
                        userData.put(this.formParams[1], this.passField.getString());
                        userData.put(this.formParams[2], this.nickField.getString());
                        boolean selected = this.rememberField.isSelected(0);
                        userData.put(this.formParams[3], String.valueOf(selected));
                        Main.getInstance().setView(Main.getInstance().getMainView());
                        this.wc.menuAction(101, userData);
                        break;
                    case 6:
                        Main.getInstance().setView(Main.getInstance().getMainView());
                        break;
                    case 8:
                        Hashtable values = new Hashtable();
                        values.put(this.formParams[0], this.inputField.getString());
                        Main.getInstance().setView(Main.getInstance().getMainView());
                        this.wc.menuAction(101, values);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false when the platform cannot open the URL.
     */
    public final boolean goToURL(String url) {
        try {
            return super.goToUrl(url);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * SMS results go to whoever sent the message: ignored on the wrapper screen, passed to the
     * game in gameplay and to the gems shop while it is sending; otherwise any code other than 1
     * shows message state 21, built here.
     */
    public final void smsNotify(int code) {
        if (getGameState() == 26) {
            return;
        } else if (getGameState() == 18) {
            ((GameTemplate) this.game).onSmsSent(code);
        } else if (ShopGems.smsSending) {
            this.shopManager.getShopGems().onSmsSent(code);
        } else {
            if (code != 1) {
                this._message = strings[290];
                this.messageContainer = new Container(getStdMenuWidth(), menuDownY - menuUpY, 129);
                this.messageContainer.setText(this._message, _sFont, null, Graphics.HCENTER);
                changeState(21, 104, 0, false);
            }
        }
    }

    /**
     * Sets menuTitle and fills the main container for ids that have rows; some ids only set the
     * title because their screen draws its own content; other ids change nothing.
     */
    private void loadMenu(int menuId) {
        switch (menuId) {
            case 31:
            case 32:
            case 44:
            case 202:
            case 207:
            case 212:
            case 213:
            case 215:
            case 251:
                this.menuTitle = getNameMenu(menuId);
                initMenuOptions(super.getOptionsMenu(menuId));
                break;
            case 33:
            case 35:
            case 135:
            case 208:
            case 209:
            case 217:
            case 239:
            case 240:
            case 241:
            case 242:
            case 243:
            case 244:
            case 245:
            case 246:
            case 256:
                this.menuTitle = getNameMenu(menuId);
                break;
            case 34:
                this.menuTitle = getNameMenu(menuId);
                initSystemFontMenuOptions(super.getOptionsMenu(menuId));
                break;
            case 36:
                this.menuTitle = getNameMenu(menuId);
                initMenuOptions(new String[]{strings[47]});
                break;
            case 37:
                this.menuTitle = getNameMenu(menuId);
                initMenuOptions(new String[]{strings[49]});
                break;
            case 38:
                this.menuTitle = getNameMenu(menuId);
                initMenuOptions(new String[]{strings[48]});
                break;
            case 47:
                String[] languages = buildLanguageMenu();
                this.menuTitle = getNameMenu(menuId);
                initSystemFontMenuOptions(languages);
                break;
            case 61:
            case 201:
            case 203:
                this.menuTitle = getNameMenu(menuId);
                initSystemFontMenuOptions(super.getOptionsMenu(menuId));
                break;
            // Map substates 204 and 261 share menu 204's options and use the world map's name as
            // title.
            case 204:
            case 261:
                this.menuTitle = getNameMenu(211);
                initMenuOptions(super.getOptionsMenu(204));
                break;
            case 205:
                this.menuTitle = getNameMenu(260);
                initMenuOptions(super.getOptionsMenu(menuId));
                break;
            case 262:
            case 263:
            case 264:
                this.menuTitle = getNameMenu(211);
                initMenuOptions(super.getOptionsMenu(menuId));
                break;
            default:
                break;
        }
    }

    /**
     * Maps menu and entry ids to display strings; ids without a case give null.
     */
    public final String getNameMenu(int menuId) {
        switch (menuId) {
            case 31:
                return strings[12];
            case 32:
                return strings[0];
            case 33:
                return strings[107];
            case 34:
                return strings[5];
            case 35:
                return strings[6];
            case 36:
                return strings[47];
            case 37:
                return strings[48];
            case 38:
                return strings[32];
            case 40:
                return strings[105];
            case 41:
                return strings[47];
            case 42:
                return strings[48];
            case 43:
                return strings[50];
            case 44:
                return strings[14];
            case 45:
                return strings[7];
            case 46:
                return strings[13];
            case 47:
                return strings[4];
            case 48:
                return getMenuAudioOptionName(_player.isEnabled());
            case 50:
                return strings[116];
            case 61:
                return strings[58];
            case 62:
                return strings[10];
            case 63:
                return strings[11];
            case 64:
                return getMenuAudioOptionName(_player.isEnabled());
            case 65:
                return strings[12];
            case 135:
                return strings[344];
            case 201:
            case 203:
                return strings[103];
            case 202:
                return strings[106];
            case 204:
                return strings[104];
            case 205:
                return strings[105];
            case 206:
                return strings[108];
            case 207:
                return strings[10];
            case 208:
                return strings[109];
            case 209:
                return strings[110];
            case 211:
                return worldMap.getWorldMapName();
            case 212:
                return strings[113];
            case 213:
                return strings[114];
            case 214:
                return strings[115];
            case 215:
                return strings[12];
            case 216:
                return getMenuAudioOptionName(_player.isEnabled());
            case 217:
                return strings[117];
            case 218:
            case 219:
            case 220:
            case 221:
            case 222:
            case 223:
            case 224:
            case 225:
            case 226:
            case 227:
            case 228:
            case 229:
            case 230:
            case 231:
            case 232:
            case 233:
            case 234:
            case 235:
            case 236:
            case 237:
            case 238:
                // Castle names: the id minus 217 is the number, so 218 gives 1 and 238 gives 21.
                return strings[271] + " " + Integer.toString(menuId - 218 + 1);
            case 239:
                return strings[118];
            case 240:
                return strings[119];
            case 241:
                return strings[120];
            case 242:
                return strings[121];
            case 243:
                return strings[122];
            case 244:
                return strings[123];
            case 245:
                return strings[124];
            case 246:
                return strings[125];
            case 247:
                return strings[369];
            case 248:
                return strings[200];
            case 249:
                return strings[201];
            case 250:
                return strings[202];
            case 251:
                return strings[204];
            case 252:
                return strings[205];
            case 253:
                return strings[206];
            case 254:
                return strings[207];
            case 256:
                return strings[209];
            case 257:
                return strings[268];
            case 258:
                return strings[269];
            case 259:
                return strings[270];
            case 260:
                return strings[272];
            default:
                return null;
        }
    }

    /**
     * Decodes base64 with the wrapper's Utils and builds an Image; any failure prints a stack
     * trace and returns null.
     */
    private static Image getImageFromString(String data) {
        Image img = null;
        try {
            ByteArrayInputStream imageStream = new ByteArrayInputStream(com.lannolor.wrapper.Utils.decodeBase64(data));
            img = Image.createImage(imageStream);
            imageStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /* Returns an opaque copy of the image with every color channel at half intensity */
    private static Image createGrayImage(Image source) {
        // E.g. 0xFFC86432 becomes 0xFF643219: each channel is halved and the alpha byte becomes
        // 0xFF because 0x1000000 is subtracted from the red term.
        int percent = 50;
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getRGB(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        int r_ = 0x00;
        int g_ = 0x00;
        int b_ = 0x00;
        for (int p = 0; p < pixels.length; p++) {
            r_ = (pixels[p] >> 16) & 0xFF;
            g_ = (pixels[p] >> 8) & 0xFF;
            b_ = pixels[p] & 0xFF;
            pixels[p] = (r_ * percent / 100 << 16) - 16777216 + (g_ * percent / 100 << 8) + b_ * percent / 100;
        }
        return Image.createRGBImage(pixels, source.getWidth(), source.getHeight(), false);
    }
}
