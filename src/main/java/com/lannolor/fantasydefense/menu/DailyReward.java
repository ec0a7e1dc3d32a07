/*
 * Runs the daily reward screen. From the stored last-play date and day number it decides whether a
 * reward is due, then shows either a fixed reward for days 1 to 6 or a spinning lottery on day 7.
 * loadDateFromRMS and loadDayNumberFromRMS fill the two stored fields, isDailyReward advances or
 * resets them, and init writes them back, picks the reward, and loads and positions the sprites
 * for that day; deinit releases the same images. While the screen is up, keyPressed moves
 * currStage forward, draw paints the matching stage, and updatePhysics slides the lottery strip
 * along an easing curve. Elixirs and gems are applied in markReward, while money waits for
 * grantReward.
 */
package com.lannolor.fantasydefense.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.GraphicNumbers;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * All screen state sits in instance fields that are shared by init, the drawing methods,
 * keyPressed and updatePhysics; only lotteryIconsSpace is static.
 */
public final class DailyReward {

    /**
     * Stages are moved forward by key presses. Days 1 to 6 use only STAGE_1 and STAGE_2; the
     * lottery also passes through STAGE_3 and STAGE_4.
     */
    private static final int STAGE_1 = 1;
    private static final int STAGE_2 = 2;
    private static final int STAGE_3 = 3;
    private static final int STAGE_4 = 4;


    /**
     * Reward types are stored as element 0 of every reward entry and select both the sprite and
     * the way the reward is paid out.
     */
    private static final int REWARD_TYPE_MONEY = 1; // money
    private static final int REWARD_TYPE_GEMS = 2; // gems
    private static final int REWARD_TYPE_SMALL_ELIXIR = 3; // small elixir
    private static final int REWARD_TYPE_BIG_ELIXIR = 4; // big elixir

    /**
     * Each fixed-day reward is {type, value}. For elixir types, the value is the money amount
     * given instead when no inactive elixir of that kind is left.
     */
    private int rewardDay1[];
    private int rewardDay2[];
    private int rewardDay3[];
    private int rewardDay4[];
    private int rewardDay5[];
    private int rewardDay6[];
    /**
     * Lottery pool entries are {type, value}, except big elixirs, which are {type, elixir index,
     * money amount used if that elixir is already active}.
     */
    private int lotteryRewardDayInitial[][];
    /**
     * A shuffled copy of the pool is built on each day-7 init; row i always belongs with
     * lotteryRewardSprites[i].
     */
    private int lotteryRewardDayFinal[][];

    /**
     * Position in the streak, kept in 1..7 by isDailyReward, setReward and resetDailyRewardParams;
     * 7 selects the lottery and 1 to 6 select the fixed rewards.
     */
    private int lastPlayDayNumberRMS;

    /**
     * Date of the last play, in millis.
     */
    private long lastPlayDateInMillisRMS;

    /**
     * Value means the money or gem amount for those types, and for elixir types the index into
     * secretElixirs.
     */
    private int grantedRewardType;
    private int grantedRewardValue;
    /**
     * Set once the reward is claimable: by the first confirm key on days 1 to 6, or when the spin
     * ends on day 7. It is cleared again when the reward is paid.
     */
    private boolean rewardGranted;
    /**
     * Lets updatePhysics move the strip; set by the confirm key in STAGE_3 and cleared by init.
     */
    private boolean startLottery;

    /**
     * Row of lotteryRewardDayFinal that the spin is arranged to stop on.
     */
    private int grantedLotteryRewardIndex;
    /**
     * currT counts spin steps; prevS holds getCurrS of the previous step, so each step moves the
     * strip by the difference.
     */
    private int currT;
    private int prevS;
    /**
     * totalT is the number of spin steps and totalS the distance getCurrS reaches at that step;
     * init uses totalS to choose the strip's start offset.
     */
    private int totalS;
    private int totalT;

    /**
     * Horizontal gap after each lottery icon. It equals the spin light sprite width and must be
     * set before setLotterySpritesPositions, which adds it into the boundary width.
     */
    private static int lotteryIconsSpace;
    /**
     * The lottery strip spans LeftX to RightX inclusive, so RightX = LeftX + width - 1; Y and
     * Height give the vertical band the icons are clipped to.
     */
    private int lotteryRewardBoundaryLeftX;
    private int lotteryRewardBoundaryRightX;
    private int lotteryRewardBoundaryY;
    private int lotteryRewardBoundaryWidth;
    private int lotteryRewardBoundaryHeight;
    /**
     * Index of the first icon whose right edge passes the right boundary, so it can be drawn again
     * wrapped in from the left; -1 when there is none.
     */
    private int lotteryRewardOutOfBoundaryIndex;
    /**
     * Horizontal span of the centre frame the winning icon has to stop under.
     */
    private int lotteryRewardFrameLeftX;
    private int lotteryRewardFrameWidth;

    /**
     * Current stage, one of STAGE_1..STAGE_4.
     */
    private int currStage;
    /**
     * Counts draws in lottery stage 2; it starts at 1 in init and ends that stage on a multiple of
     * 8.
     */
    private int currLotteryStageAnimFrame;
    /**
     * Scrollable text box for the description; it is resized and moved by both layout methods.
     */
    private Container desc;
    private Random random;
    private GameLogic gameLogic;
    private Sprite lotteryBoardSprite;
    private Sprite lotteryFrontBoardSprite;
    private Sprite lotteryWallSprite;
    private Sprite lotterySpinShelfSprite;
    private Sprite lotterySpinPointerSprite;
    private Sprite lotteryShutterStage2Sprite;
    private Sprite lotterySpinLightSprite;
    private Sprite lotteryQuestionMarkSprite;
    private Sprite rewardWindowSprite;
    private Sprite rewardBackgroundSprite;
    private Sprite rewardLeftSprite;
    private Sprite rewardRightSprite;
    private Sprite rewardShutterSprite;
    private Sprite grantedRewardSprite;
    private Sprite rewardSashSprite;
    private Sprite rewardHillSprite;
    private Sprite shutterSprite;
    private Sprite zabkiSprite;
    private Sprite lotteryRewardSprites[];
    private Sprite graphicNumberSprite;
    private GraphicNumbers graphicNumber;

    /**
     * Left x of the central zabki sprite (lottery) or of the innermost left one (fixed reward),
     * with the others placed outward from it.
     */
    private int lotteryStage1ZabkiX;
    private int rewardStage1ZabkiX;

    /**
     * Horizontal gaps between zabki sprites for each layout, all from getZabkiSpace.
     */
    private int lotteryStage1ZabkiHSpace;
    private int lotteryStage2ZabkiHSpace;
    private int lotteryStageRestZabkiHSpace;
    private int rewardStage1ZabkiHSpace;
    private int rewardStage2ZabkiHSpace;

    private FramedPaper lotteryFramedPaper;
    private SecretItemsManager itemsManager;
    private SecretElixir[] secretElixirs;

    /**
     * Top y of the lottery shutter row, derived from the spin shelf height.
     */
    private int shutterSpriteY;

    private int zabkiSpriteY;

    /**
     * Top y of the day label. titleVSpace is added after each text line, and being negative it
     * pulls the next line up.
     */
    private int titleY;
    private int titleVSpace;

    /**
     * Resting y of the bobbing question mark and how far it rises.
     */
    private int questionMarkSpriteY;
    private int questionMarkSpriteYShift;

    /**
     * Top-left of the left shutter group in the fixed-reward window; the right group mirrors it.
     */
    private int rewardShutterX;
    private int rewardShutterY;

    /**
     * Sets up the reward tables and helpers only; sprites are loaded later in init, because which
     * ones are needed depends on the day number.
     */
    public DailyReward(GameLogic aGameLogic) {
        gameLogic = aGameLogic;
        random = new Random();

        lotteryFramedPaper = new FramedPaper();

        itemsManager = SecretItemsManager.getInstance();
        secretElixirs = itemsManager.getElixirs();

        // Worked values: day 1 gives 20 money; day 2 gives a small elixir, or 40 money if none is
        // inactive; day 6 gives a big elixir, or 60 money.
        rewardDay1 = new int[]{1, 20};
        rewardDay2 = new int[]{3, 40};
        rewardDay3 = new int[]{1, 40};
        rewardDay4 = new int[]{3, 60};
        rewardDay5 = new int[]{1, 60};
        rewardDay6 = new int[]{4, 60};

        lotteryRewardDayInitial = new int[][]{
                {REWARD_TYPE_GEMS, 75},
                {REWARD_TYPE_MONEY, 75},
                {REWARD_TYPE_BIG_ELIXIR, 0, 75},
                {REWARD_TYPE_BIG_ELIXIR, 6, 75},
                {REWARD_TYPE_BIG_ELIXIR, 2, 75},
                {REWARD_TYPE_BIG_ELIXIR, 4, 75}
        };

        // lotteryRewardDayFinal and lotteryRewardSprites are parallel arrays, sized to the pool so
        // the shuffle and the sprite loading in init match up one to one.
        lotteryRewardDayFinal = new int[lotteryRewardDayInitial.length][];
        lotteryRewardSprites = new Sprite[lotteryRewardDayInitial.length];

        desc = new Container(MainLogic.width, MainLogic.height, 129);
        FramedPaper.setContainerParams(desc);

        graphicNumber = new GraphicNumbers();
        // Image 223 is released and the numbers sprite is left unset here; init fills it from
        // sprite 224, and deinit clears it again.
        GameLogic.disposeImage(223);
        graphicNumber.numbersSprite = null;
    }


    /**
     * Two days (172800000 ms) before now, so a fresh value is neither yesterday nor today for
     * isDailyReward, which then restarts the streak at day 1 and reports a reward due.
     */
    public static String getDefaultDateToRMS() {
        return Long.toString(System.currentTimeMillis() - 172800000L);
    }

    /**
     * The stored value is parsed with Long.parseLong, which throws NumberFormatException if the
     * slot holds non-numeric text.
     */
    public final void loadDateFromRMS() {
        lastPlayDateInMillisRMS = Long.parseLong(gameLogic.getGData().loadAsString(46));
    }

    public final void loadDayNumberFromRMS() {
        lastPlayDayNumberRMS = gameLogic.getGData().loadAsInt(47);
    }

    /**
     * Writes the current date and day to storage slots 46 and 47, then for the day number picks
     * the reward, loads the sprites, lays them out and sets the description. For day 7 it also
     * shuffles the pool and pre-shifts the strip so the spin ends on the chosen icon.
     * isDailyReward or setReward should already have set the two fields.
     */
    public final void init() {
        // save date to RMS
        gameLogic.getGData().save(Long.toString(lastPlayDateInMillisRMS), 46);
        // save day number
        gameLogic.getGData().save(lastPlayDayNumberRMS, 47);
        // init params for reward
        rewardGranted = false;

        // Days 1 to 7 all start in STAGE_1 (day 7 sets it in its own case); any other day number
        // leaves currStage as it was.
        if (lastPlayDayNumberRMS != 7) {
            currStage = STAGE_1;
        }
        switch (lastPlayDayNumberRMS) {
            case 1:
                initRewardParams(rewardDay1);
                break;
            case 2:
                initRewardParams(rewardDay2);
                break;
            case 3:
                initRewardParams(rewardDay3);
                break;
            case 4:
                initRewardParams(rewardDay4);
                break;
            case 5:
                initRewardParams(rewardDay5);
                break;
            case 6:
                initRewardParams(rewardDay6);
                break;
            case 7:
                currStage = STAGE_1;
                currLotteryStageAnimFrame = 1;
                // Rows are deep-copied so that the money substitution below never changes
                // lotteryRewardDayInitial, which is reused on every later day-7 init.
                int tmpLotteryRewardDayInitial[][] = new int[lotteryRewardDayInitial.length][];
                for (int i = 0; i < tmpLotteryRewardDayInitial.length; i++) {
                    tmpLotteryRewardDayInitial[i] = new int[lotteryRewardDayInitial[i].length];
                    System.arraycopy(lotteryRewardDayInitial[i], 0, tmpLotteryRewardDayInitial[i], 0, lotteryRewardDayInitial[i].length);
                }
                // A big elixir that is already active becomes money worth its third element; for
                // example {4, 6, 75} with elixir 6 active becomes {1, 75, 75}.
                for (int i = 0; i < tmpLotteryRewardDayInitial.length; i++) {
                    if (tmpLotteryRewardDayInitial[i][0] == REWARD_TYPE_BIG_ELIXIR &&
                            secretElixirs[tmpLotteryRewardDayInitial[i][1]].isActive()) {
                        tmpLotteryRewardDayInitial[i][0] = REWARD_TYPE_MONEY;
                        tmpLotteryRewardDayInitial[i][1] = tmpLotteryRewardDayInitial[i][2];
                    }
                }
                // Random draw without replacement: each pass takes a random remaining row and
                // removes it, so lotteryRewardDayFinal ends up as a permutation of all six rows.
                Vector remainingRewards = new Vector(lotteryRewardDayInitial.length);
                for (int i = 0; i < tmpLotteryRewardDayInitial.length; i++) {
                    remainingRewards.addElement(tmpLotteryRewardDayInitial[i]);
                }
                for (int i = 0; i < lotteryRewardDayFinal.length; i++) {
                    // With 6 rows left and nextInt giving -13, the index is 13 % 6 = 1; the next
                    // pass draws from 5 rows.
                    int index = Math.abs(random.nextInt()) % remainingRewards.size();
                    lotteryRewardDayFinal[i] = (int[]) remainingRewards.elementAt(index);
                    remainingRewards.removeElementAt(index);
                }
                // The strip stays still until the confirm key in STAGE_3 sets this flag.
                startLottery = false;
                break;
        }

        // has to be here, because we might need size of sprites
        switch (lastPlayDayNumberRMS) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                rewardWindowSprite = GameLogic.loadSprite(19);
                rewardBackgroundSprite =
                        GameLogic.loadSprite(1);
                rewardLeftSprite =
                        GameLogic.loadSprite(8);
                rewardRightSprite =
                        GameLogic.loadSprite(7);
                rewardShutterSprite =
                        GameLogic.loadSprite(88);
                rewardSashSprite =
                        GameLogic.loadSprite(12);
                rewardHillSprite =
                        GameLogic.loadSprite(33);
                grantedRewardSprite = loadSpriteByRewardType(grantedRewardType, grantedRewardValue);
                break;
            case 7:
                loadLotterySprites();
                break;
        }
        shutterSprite = GameLogic.loadSprite(102);
        zabkiSprite = GameLogic.loadSprite(136);
        graphicNumberSprite = GameLogic.loadSprite(224);
        graphicNumber.numbersSprite = graphicNumberSprite;
        // Negative quarter font height, so stacked text lines overlap slightly. It has to be
        // computed before the layout methods below, which read it.
        titleVSpace = -gameLogic.getFontWrapper().getHeight() / 4;

        String title = "";
        switch (lastPlayDayNumberRMS) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // The placeholder gets 7 minus the day, so day 3 shows 4.
                setRewardSpritesPositions();
                StringBuffer sb = new StringBuffer();
                sb.append(MainLogic.replaceKeyString(MainLogic.strings[313],
                        "[x]", Integer.toString(7 - lastPlayDayNumberRMS)));
                sb.append(" ").append(MainLogic.strings[312]);
                updateDescText(sb.toString());
                break;
            case 6:
                setRewardSpritesPositions();
                sb = new StringBuffer();
                title = MainLogic.strings[314];
                sb.append(title);
                sb.append(" ").append(MainLogic.strings[312]);
                updateDescText(sb.toString());
                break;
            case 7:
                // Set before setLotterySpritesPositions because the boundary width there includes
                // this gap after every icon.
                lotteryIconsSpace = lotterySpinLightSprite.getWidth();
                setLotterySpritesPositions();
                updateDescText(MainLogic.strings[315]);
                break;
        }

        if (lastPlayDayNumberRMS == 7) {
            // The winner is chosen before the spin starts; the strip is then offset so that it
            // lands on this row.
            grantedLotteryRewardIndex = Math.abs(random.nextInt()) % lotteryRewardDayFinal.length;
            grantedRewardType = lotteryRewardDayFinal[grantedLotteryRewardIndex][0];
            grantedRewardValue = lotteryRewardDayFinal[grantedLotteryRewardIndex][1];

            // the sprite which should land in lottery frame
            Sprite rewardSprite = lotteryRewardSprites[grantedLotteryRewardIndex];

            // The spin runs for totalT = 100 steps and covers totalS = getCurrS(100) = 1480
            // pixels.
            currT = 0;
            prevS = 0;
            totalT = 100;
            totalS = getCurrS(totalT);
            // The start offset is chosen so that shifting by diff plus totalS (modulo the boundary
            // width) moves the winning icon's centre onto the frame's centre. When the icon is
            // right of the frame, a full width is added so the shift stays positive.
            int rewardSpriteMiddleX = rewardSprite.getX() + rewardSprite.getWidth() / 2;
            int lotteryFrameMiddleX = lotteryRewardFrameLeftX + lotteryRewardFrameWidth / 2;
            int diff = 0;
            if (rewardSpriteMiddleX > lotteryFrameMiddleX) {
                diff = lotteryRewardBoundaryWidth - (rewardSpriteMiddleX - lotteryFrameMiddleX);
            } else {
                diff = lotteryFrameMiddleX - rewardSpriteMiddleX;
            }
            // Example: width 300, icon centre 200, frame centre 120 gives diff 300 - 80 = 220,
            // then 220 - 1480 % 300 = -60, raised to 240. Moving 240 + 1480 = 1720 = 5 * 300 + 220
            // takes the centre from 200 to 120.
            diff = diff - totalS % lotteryRewardBoundaryWidth;
            // keep the start offset within the boundary width
            if (diff < 0) {
                diff += lotteryRewardBoundaryWidth;
            }
            // Runs with currT 0, so it is a plain shift and does not trigger the end-of-spin
            // check.
            updateLotteryItemsPositions(diff);
        }
    }

    /**
     * Copies the day's type, then picks the value: an inactive elixir id for elixir types,
     * otherwise the amount in element 1.
     */
    private void initRewardParams(int[] currReward) {
        grantedRewardType = currReward[0];
        if (grantedRewardType == REWARD_TYPE_SMALL_ELIXIR) {
            int[] smallElixirIds = itemsManager.getInactiveSmallElixirsIds();
            initElixirReward(smallElixirIds, currReward);
        } else if (grantedRewardType == REWARD_TYPE_BIG_ELIXIR) {
            int[] bigElixirIds = itemsManager.getInactiveBigElixirsIds();
            initElixirReward(bigElixirIds, currReward);
        } else {
            grantedRewardValue = currReward[1];
        }
    }

    /**
     * With no inactive elixir of that kind left, the reward turns into money of the entry's
     * amount; otherwise one id is drawn at random from the list.
     */
    private void initElixirReward(int[] elixirsIds, int[] currReward) {
        if (elixirsIds.length == 0) {
            grantedRewardType = REWARD_TYPE_MONEY;
            grantedRewardValue = currReward[1];
        } else {
            grantedRewardValue = elixirsIds[Math.abs(random.nextInt()) % elixirsIds.length];
        }
    }

    /**
     * Loads the sprite for a reward and sets its frame. Small elixirs are matched on ids 1, 3, 5
     * and 7 and big elixirs on 0, 2, 4 and 6; any other value returns null.
     */
    private static Sprite loadSpriteByRewardType(int rewardType, int rewardValue) {
        Sprite sprite = null;
        switch (rewardType) {
            case REWARD_TYPE_MONEY:
                sprite = GameLogic.loadSprite(222);
                sprite.setFrame(2);
                break;
            case REWARD_TYPE_GEMS:
                sprite = GameLogic.loadSprite(132);
                sprite.setFrame(0);
                break;
            case REWARD_TYPE_SMALL_ELIXIR:
                switch (rewardValue) {
                    case 1:
                        sprite = GameLogic.loadSprite(83);
                        sprite.setFrame(0);
                        break;
                    case 3:
                        sprite = GameLogic.loadSprite(78);
                        sprite.setFrame(0);
                        break;
                    case 5:
                        sprite = GameLogic.loadSprite(85);
                        sprite.setFrame(0);
                        break;
                    case 7:
                        sprite = GameLogic.loadSprite(86);
                        sprite.setFrame(0);
                        break;
                }
                break;
            case REWARD_TYPE_BIG_ELIXIR:
                switch (rewardValue) {
                    case 0:
                        sprite = GameLogic.loadSprite(55);
                        sprite.setFrame(0);
                        break;
                    case 2:
                        sprite = GameLogic.loadSprite(49);
                        sprite.setFrame(0);
                        break;
                    case 4:
                        sprite = GameLogic.loadSprite(48);
                        sprite.setFrame(0);
                        break;
                    case 6:
                        sprite = GameLogic.loadSprite(61);
                        sprite.setFrame(0);
                        break;
                }
                break;
        }
        return sprite;
    }

    /**
     * Loads the day-7 images, then one icon per shuffled row, so lotteryRewardSprites[i] shows
     * lotteryRewardDayFinal[i].
     */
    private void loadLotterySprites() {
        lotteryFramedPaper.loadSprites();
        lotteryBoardSprite = GameLogic.loadSprite(20);
        lotteryFrontBoardSprite = GameLogic.loadSprite(110);
        lotteryWallSprite = GameLogic.loadSprite(35);
        lotterySpinShelfSprite = GameLogic.loadSprite(9);
        lotterySpinPointerSprite = GameLogic.loadSprite(91);
        lotteryShutterStage2Sprite = GameLogic.loadSprite(45);
        lotterySpinLightSprite = GameLogic.loadSprite(90);
        lotteryQuestionMarkSprite = GameLogic.loadSprite(109);
        for (int i = 0; i < lotteryRewardDayFinal.length; i++) {
            lotteryRewardSprites[i] = loadSpriteByRewardType(lotteryRewardDayFinal[i][0], lotteryRewardDayFinal[i][1]);
        }
    }

    /**
     * Lays out the fixed-reward screen from the screen size and the sprite sizes, so it must run
     * after the sprites are loaded in init.
     */
    private void setRewardSpritesPositions() {
        rewardBackgroundSprite.setPosition((MainLogic.width - rewardBackgroundSprite.getWidth()) / 2,
                (MainLogic.height - rewardBackgroundSprite.getHeight()) / 2);

        GameLogic.setSashSpritePosition(rewardSashSprite);

        // The window is centred horizontally and its top is 9/40 of the screen height down; on a
        // 320-pixel screen that is y 72.
        rewardWindowSprite.setPosition((MainLogic.width - rewardWindowSprite.getWidth()) / 2,
                MainLogic.height * 9 / 40);

        GameLogic.setHillSpritePosition(rewardHillSprite);

        rewardLeftSprite.setPosition(0,
                MainLogic.height - rewardLeftSprite.getHeight());
        rewardRightSprite.setPosition(MainLogic.width - rewardRightSprite.getWidth(),
                MainLogic.height - rewardRightSprite.getHeight());

        // The reward icon is centred in the window, with its bottom at 19/22 of the window height.
        grantedRewardSprite.setPosition(
                rewardWindowSprite.getX() + (rewardWindowSprite.getWidth() - grantedRewardSprite.getWidth()) / 2,
                rewardWindowSprite.getY() + rewardWindowSprite.getHeight() * 19 / 22 - grantedRewardSprite.getHeight());

        // The day label sits one twenty-sixth of the screen height below the window, and the
        // description box starts one text line plus titleVSpace below that.
        titleY = rewardWindowSprite.getY() + rewardWindowSprite.getHeight() + MainLogic.height / 26;

        desc.setSize(MainLogic.width * 17 / 24, MainLogic.height * 3 / 16);
        desc.setPosition((MainLogic.width - desc.getWidth()) / 2,
                titleY + gameLogic.getFontWrapper().getHeight() + titleVSpace);

        // Centres a run of six shutter widths inside the window; draw paints six shutters from
        // this x in STAGE_1.
        rewardShutterX =
                rewardWindowSprite.getX()
                        + (rewardWindowSprite.getWidth() - 6 * shutterSprite.getWidth()) / 2;

        rewardShutterY =
                rewardWindowSprite.getY()
                        + rewardWindowSprite.getHeight() / 8;

        // Six zabki share the six-shutter width with six gaps. Half a gap either side of the
        // window centre gives the innermost pair, and draw spreads three to each side.
        rewardStage1ZabkiHSpace = getZabkiSpace(6 * shutterSprite.getWidth(), 6, 6);

        // The innermost left zabki ends half a gap left of the window centre; draw puts its
        // mirrored partner half a gap right of it.
        rewardStage1ZabkiX = rewardWindowSprite.getX()
                + rewardWindowSprite.getWidth() / 2
                - rewardStage1ZabkiHSpace / 2
                - zabkiSprite.getWidth();

        zabkiSpriteY = getZabkiSpriteY(rewardShutterY);


        // For STAGE_2, three zabki and four gaps are fitted into one reward shutter width.
        rewardStage2ZabkiHSpace = getZabkiSpace(rewardShutterSprite.getWidth(), 3, 4);
    }

    /**
     * Example: 240 pixels, 15 zabki 12 wide and 16 gaps give (240 - 180) / 16 = 3. Integer
     * division drops any remainder.
     */
    private int getZabkiSpace(int width, int numberOfZabki, int numberOfGaps) {
        return (width - numberOfZabki * zabkiSprite.getWidth()) / numberOfGaps;
    }

    /**
     * The sprite's bottom sinks into the shutter by 2/13 of its height; for a 26-pixel sprite it
     * ends 4 pixels below shutterY.
     */
    private int getZabkiSpriteY(int shutterY) {
        return shutterY - zabkiSprite.getHeight() + (zabkiSprite.getHeight() << 1) / 13;
    }

    /**
     * Lays out the lottery screen: the strip bounds and start positions, the centre frame,
     * pointer, paper, titles and zabki gaps. It needs lotteryIconsSpace and titleVSpace set first.
     */
    private void setLotterySpritesPositions() {
        lotteryRewardBoundaryWidth = 0;
        // The strip's period is the sum of each icon width plus its gap, so wrapping one period
        // returns an icon to its slot.
        for (int i = 0; i < lotteryRewardSprites.length; i++) {
            lotteryRewardBoundaryWidth += lotteryRewardSprites[i].getWidth() + lotteryIconsSpace;
        }
        lotteryRewardBoundaryLeftX = (MainLogic.width - lotteryRewardBoundaryWidth) / 2;
        // No icon overhangs before the first move.
        lotteryRewardOutOfBoundaryIndex = -1;

        // The shutter row starts at 83/163 of the spin shelf height.
        shutterSpriteY = lotterySpinShelfSprite.getHeight() * 83 / 163;

        // The band height is the tallest of the icons and the question mark, so the clip in
        // drawLotteryItems never cuts any of them off vertically.
        int curr = 0;
        for (int i = 0; i < lotteryRewardSprites.length; i++) {
            if (curr < lotteryRewardSprites[i].getHeight()) {
                curr = lotteryRewardSprites[i].getHeight();
            }
        }
        if (curr < lotteryQuestionMarkSprite.getHeight()) {
            curr = lotteryQuestionMarkSprite.getHeight();
        }
        lotteryRewardBoundaryHeight = curr;

        // Centres the icon band vertically on the shutter row.
        lotteryRewardBoundaryY = shutterSpriteY + (shutterSprite.getHeight() - lotteryRewardBoundaryHeight) / 2;

        int xPos = lotteryRewardBoundaryLeftX;
        int yBottom = lotteryRewardBoundaryY + lotteryRewardBoundaryHeight;
        int yPos;
        for (int i = 0; i < lotteryRewardSprites.length; i++) {
            yPos = yBottom - lotteryRewardSprites[i].getHeight();
            // Icons are bottom-aligned on the band, with gem icons lifted by 3/14 of their own
            // height.
            if (lotteryRewardDayFinal[i][0] == REWARD_TYPE_GEMS) {
                yPos -= lotteryRewardSprites[i].getHeight() * 3 / 14;
            }
            lotteryRewardSprites[i].setPosition(
                    xPos,
                    yPos);
            xPos = xPos + lotteryRewardSprites[i].getWidth() + lotteryIconsSpace;
        }
        // Last pixel column of the strip; updateLotteryItemsPositions wraps any x beyond it.
        lotteryRewardBoundaryRightX = xPos - 1;

        // The target frame is half the screen wide and centred.
        lotteryRewardFrameWidth = MainLogic.width / 2;
        lotteryRewardFrameLeftX = (MainLogic.width - lotteryRewardFrameWidth) / 2;


        // The pointer overlaps the shelf bottom by 11/24 of its own height.
        int spritePointerOverlay = lotterySpinPointerSprite.getHeight() * 11 / 24;
        lotterySpinPointerSprite.setPosition(
                (MainLogic.width - lotterySpinPointerSprite.getWidth()) / 2,
                lotterySpinShelfSprite.getHeight() - spritePointerOverlay);

        lotteryFramedPaper.setFramePosition(
                (MainLogic.width - lotteryFramedPaper.getWideFrameWidth()) / 2,
                lotterySpinShelfSprite.getHeight());

        lotteryBoardSprite.setPosition(0,
                lotteryFramedPaper.getY() + lotteryFramedPaper.getLowFrameHeight());

        questionMarkSpriteY = lotteryRewardBoundaryY + (lotteryRewardBoundaryHeight - lotteryQuestionMarkSprite.getHeight()) / 2;
        questionMarkSpriteYShift = lotteryQuestionMarkSprite.getHeight() / 19;

        lotteryQuestionMarkSprite.setPosition(
                (MainLogic.width - lotteryQuestionMarkSprite.getWidth()) / 2,
                questionMarkSpriteY);

        zabkiSpriteY = getZabkiSpriteY(shutterSpriteY);

        // Centres two text lines (two font heights plus titleVSpace) between 8/119 and 50/119 of
        // the shelf height.
        int yOffset = (lotterySpinShelfSprite.getHeight() << 3) / 119;
        titleY = yOffset + (lotterySpinShelfSprite.getHeight() * 50 / 119 - yOffset - ((gameLogic.getFontWrapper().getHeight() << 1) + titleVSpace)) / 2;


        // The description box fills the paper inside its margins.
        desc.setSize(
                lotteryFramedPaper.getWidePaperWidth() - 2 * lotteryFramedPaper.getHorizontalPaperMargin(),
                lotteryFramedPaper.getLowPaperHeight() - 2 * lotteryFramedPaper.getVerticalPaperMargin());
        desc.setPosition(
                lotteryFramedPaper.getPaperX() + lotteryFramedPaper.getHorizontalPaperMargin(),
                lotteryFramedPaper.getPaperY() + lotteryFramedPaper.getVerticalPaperMargin());

        // Fifteen zabki across the full width with sixteen gaps: one in the centre and seven each
        // side in drawLotteryShutterStage1.
        lotteryStage1ZabkiHSpace = getZabkiSpace(MainLogic.width, 15, 16);

        lotteryStage1ZabkiX = (MainLogic.width - zabkiSprite.getWidth()) / 2;

        // Five zabki in five shutter widths with four gaps, so the row ends flush with the fifth
        // shutter on each side.
        lotteryStage2ZabkiHSpace = getZabkiSpace(5 * shutterSprite.getWidth(), 5, 4);

        // Five zabki are squeezed into the three exposed shutter widths used in STAGE_3 and
        // STAGE_4.
        lotteryStageRestZabkiHSpace = getZabkiSpace(3 * shutterSprite.getWidth(), 5, 4);
    }

    /**
     * Releases by id the images init loaded for the same day number and drops the references, so
     * it must run while lastPlayDayNumberRMS still holds the value init used.
     */
    public final void deinit() {
        switch (lastPlayDayNumberRMS) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                MainLogic.disposeImage(19);
                MainLogic.disposeImage(1);
                MainLogic.disposeImage(8);
                MainLogic.disposeImage(7);
                MainLogic.disposeImage(88);
                MainLogic.disposeImage(12);
                MainLogic.disposeImage(102);
                MainLogic.disposeImage(136);
                MainLogic.disposeImage(33);
                MainLogic.disposeImage(224);

                rewardWindowSprite = null;
                rewardBackgroundSprite = null;
                rewardLeftSprite = null;
                rewardRightSprite = null;
                rewardShutterSprite = null;
                rewardSashSprite = null;
                shutterSprite = null;
                zabkiSprite = null;
                rewardHillSprite = null;
                graphicNumberSprite = null;
                graphicNumber.numbersSprite = null;

                // Releases the granted reward's image by type and value before its reference is
                // dropped.
                disposeSpriteByRewardType(grantedRewardType, grantedRewardValue);
                grantedRewardSprite = null;
                break;
            case 7:
                lotteryFramedPaper.disposeSprites();

                MainLogic.disposeImage(20);
                MainLogic.disposeImage(110);
                MainLogic.disposeImage(35);
                MainLogic.disposeImage(9);
                MainLogic.disposeImage(91);
                MainLogic.disposeImage(102);
                MainLogic.disposeImage(136);
                MainLogic.disposeImage(90);
                MainLogic.disposeImage(45);
                MainLogic.disposeImage(109);
                MainLogic.disposeImage(224);

                lotteryBoardSprite = null;
                lotteryFrontBoardSprite = null;
                lotteryWallSprite = null;
                lotterySpinShelfSprite = null;
                lotterySpinPointerSprite = null;
                shutterSprite = null;
                lotteryShutterStage2Sprite = null;
                zabkiSprite = null;
                lotterySpinLightSprite = null;
                lotteryQuestionMarkSprite = null;
                graphicNumberSprite = null;
                graphicNumber.numbersSprite = null;

                // Releases each shuffled icon's image and empties its slot in
                // lotteryRewardSprites.
                for (int i = 0; i < lotteryRewardDayFinal.length; i++) {
                    disposeSpriteByRewardType(
                            lotteryRewardDayFinal[i][0], lotteryRewardDayFinal[i][1]);
                    lotteryRewardSprites[i] = null;
                }
                break;
        }
    }

    /**
     * Releases images by id for a reward. Both switches fall through, so money with value 20
     * releases 222 and 132 and then matches none of the small-elixir cases.
     */
    private static void disposeSpriteByRewardType(int rewardType, int rewardValue) {
        switch (rewardType) {
            case REWARD_TYPE_MONEY:
                MainLogic.disposeImage(222);
                // falls through
            case REWARD_TYPE_GEMS:
                MainLogic.disposeImage(132);
                // falls through
            case REWARD_TYPE_SMALL_ELIXIR:
                switch (rewardValue) {
                    case 1:
                        MainLogic.disposeImage(83);
                    case 3:
                        MainLogic.disposeImage(78);
                    case 5:
                        MainLogic.disposeImage(85);
                    case 7:
                        MainLogic.disposeImage(86);
                }
                break;
            case REWARD_TYPE_BIG_ELIXIR:
                switch (rewardValue) {
                    case 0:
                        MainLogic.disposeImage(55);
                    case 2:
                        MainLogic.disposeImage(49);
                    case 4:
                        MainLogic.disposeImage(48);
                    case 6:
                        MainLogic.disposeImage(61);
                }
                break;
        }
    }

    /**
     * Replaces the text in the description box.
     */
    private void updateDescText(String newText) {
        desc.setText(newText, GameLogic.getSystemFont(), null, 3);
    }

    /**
     * Sets the last play to exactly one day ago and the day to daynumber, so the next
     * isDailyReward normally treats it as yesterday and moves on to daynumber % 7 + 1;
     * setReward(6) leads to the lottery.
     */
    public final void setReward(int daynumber) {
        lastPlayDateInMillisRMS = System.currentTimeMillis() - 86400000L;
        lastPlayDayNumberRMS = daynumber;
    }

    /**
     * Check whether user can obtain reeward for this day.
     *
     * @return true when user can obtain reward, else false. When user cannot obtain daily reward, do nothing.
     */
    public final boolean isDailyReward() {
        // Calendar date
        Calendar currentCal = Calendar.getInstance();

        // get currentTime
        long currentTimeMillis = System.currentTimeMillis();

        // to get later currDay, currMonth and currYear, set currentCal to currDate minus 1 day
        Date currDateMinus1Day = new Date(currentTimeMillis - 86400000L);
        // Only calendar day, month and year are compared, so the time of day within a date makes
        // no difference.
        Date lastPlayTimeAsDate = new Date(lastPlayDateInMillisRMS);

        // Date one day before now, taken apart into calendar fields for the "played yesterday"
        // test.
        currentCal.setTime(currDateMinus1Day);
        int dayOfMonth = currentCal.get(Calendar.DAY_OF_MONTH);
        int month = currentCal.get(Calendar.MONTH);
        int year = currentCal.get(Calendar.YEAR);

        // The same Calendar instance is reused for the last-play date.
        currentCal.setTime(lastPlayTimeAsDate);
        int dayOfMonthLastPlay = currentCal.get(Calendar.DAY_OF_MONTH);
        int monthLastPlay = currentCal.get(Calendar.MONTH);
        int yearLastPlay = currentCal.get(Calendar.YEAR);

        // user last played yesterday
        if (dayOfMonth == dayOfMonthLastPlay && month == monthLastPlay && year == yearLastPlay) {
            // save current Time to RMS
            lastPlayDateInMillisRMS = currentTimeMillis;
            // advance to the next reward day, wrapping after day 7
            lastPlayDayNumberRMS = lastPlayDayNumberRMS % 7 + 1;
            // Continuing the streak: day 3 becomes 4 and day 7 wraps to 1. The new values reach
            // storage only when init runs.
            return true;
        }

        // compare with today's date
        Date currentTmpDate = new Date(currentTimeMillis);
        // The second test, against today's date, is only reached when the last play was not
        // yesterday.
        currentCal.setTime(currentTmpDate);
        dayOfMonth = currentCal.get(Calendar.DAY_OF_MONTH);
        month = currentCal.get(Calendar.MONTH);
        year = currentCal.get(Calendar.YEAR);

        // user already played today - cannot get
        if (dayOfMonth == dayOfMonthLastPlay && month == monthLastPlay && year == yearLastPlay) {
            // Nothing is changed here, so a second visit on the same day leaves the stored date
            // and day as they are.
            return false;
        } else {
            // user skipped at least one day - reset to day 1
            // save current Time to RMS
            lastPlayDateInMillisRMS = currentTimeMillis;
            // A gap of one day or more, or a last-play date in the future, restarts the streak at
            // day 1 and still grants a reward.
            lastPlayDayNumberRMS = 1;
            return true;
        }
    }

    /**
     * Confirm keys (KEY_NUM5, 89, 91) move the stage forward or claim the reward; scroll keys go
     * to the description box on every day.
     */
    public final void keyPressed(int kc) {
        if (lastPlayDayNumberRMS != 7) {
            switch (kc) {
                case Canvas.KEY_NUM5:
                case 89:
                case 91:
                    switch (currStage) {
                        case STAGE_1:
                            currStage = STAGE_2;
                            rewardGranted = true;
                            // The first confirm makes the reward claimable and shows its text.
                            // Gems have no case here, so for gems the text stays as it was.
                            switch (grantedRewardType) {
                                case REWARD_TYPE_MONEY:
                                    updateDescText(MainLogic.replaceKeyString(MainLogic.strings[309], "[X]", Integer.toString(grantedRewardValue)));
                                    break;
                                case REWARD_TYPE_SMALL_ELIXIR:
                                    updateDescText(MainLogic.strings[310]);
                                    break;
                                case REWARD_TYPE_BIG_ELIXIR:
                                    updateDescText(MainLogic.strings[311]);
                                    break;
                            }
                            break;
                        // The second confirm pays the reward through markReward.
                        case STAGE_2:
                            markReward();
                            break;
                    }
                    break;
            }
        } else {
            // Lottery flow: STAGE_1 is left by a key, STAGE_2 ends by itself after the shutter
            // animation, STAGE_3 starts the spin on a key, and STAGE_4 claims the reward once the
            // spin has set rewardGranted.
            switch (kc) {
                case Canvas.KEY_NUM5:
                case 89:
                case 91:
                    switch (currStage) {
                        case STAGE_1:
                            currStage = STAGE_2;
                            updateDescText(MainLogic.strings[316]);
                            break;
                        case STAGE_3:
                            currStage = STAGE_4;
                            startLottery = true;
                            updateDescText(MainLogic.strings[319]);
                            break;
                        // A press during the spin reaches markReward while rewardGranted is still
                        // false, so nothing happens.
                        case STAGE_4:
                            markReward();
                            break;
                    }
                    break;
            }
        }
        // Scroll keys KEY_NUM2, KEY_NUM8, 85 and 87 go to the description box in every stage.
        switch (kc) {
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM8:
            case 85:
            case 87:
                desc.keyPressed(kc);
                break;
        }
    }

    /**
     * Acts only once rewardGranted is set. Elixirs and gems are applied here and clear the flag;
     * money keeps the flag set so that grantReward can pay it later.
     */
    private void markReward() {
        if (rewardGranted) {
            switch (grantedRewardType) {
                case REWARD_TYPE_SMALL_ELIXIR:
                case REWARD_TYPE_BIG_ELIXIR:
                    secretElixirs[grantedRewardValue].grantElixirAsReward();
                    rewardGranted = false;
                    break;
                case REWARD_TYPE_MONEY:
                    break;
                case REWARD_TYPE_GEMS:
                    SecretGems.grantGemsAsReward(grantedRewardValue);
                    rewardGranted = false;
                    break;
            }
            // The state change happens for every reward type, whenever rewardGranted was set on
            // entry.
            GameLogic.changeState(17, 204, 1, false);
        }
    }

    /**
     * Days 1 to 6 paint the window for the current stage, then the frame, title, day label and
     * description over it; day 7 goes to drawLottery.
     */
    public final void draw(Graphics g) {
        switch (lastPlayDayNumberRMS) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:

                switch (currStage) {
                    case STAGE_1:
                        GameLogic.drawDoubleGradient(g,
                                -11143954,
                                -793179,
                                -5057986,
                                MainLogic.height);
                        rewardWindowSprite.paint(g);

                        // STAGE_1: six shutters side by side from rewardShutterX.
                        int shutterX = rewardShutterX;
                        for (int i = 0; i < 6; i++) {
                            shutterSprite.setTransform(Sprite.TRANS_NONE);
                            shutterSprite.setPosition(shutterX, rewardShutterY);
                            shutterSprite.paint(g);
                            shutterX += shutterSprite.getWidth();
                        }

                        int zabkiX;
                        for (int i = 0; i < 3; i++) {
                            zabkiSprite.setFrame(0);
                            zabkiSprite.setTransform(Sprite.TRANS_NONE);
                            // Each pass puts one zabki i steps left of the innermost one and a
                            // mirrored one i + 1 steps right of it, giving three each side,
                            // symmetric about the window centre.
                            zabkiX = rewardStage1ZabkiX - i * zabkiSprite.getWidth() - i * rewardStage1ZabkiHSpace;
                            zabkiSprite.setPosition(zabkiX, zabkiSpriteY);
                            zabkiSprite.paint(g);

                            zabkiSprite.setFrame(0);
                            zabkiSprite.setTransform(Sprite.TRANS_MIRROR);
                            zabkiX = rewardStage1ZabkiX + (i + 1) * zabkiSprite.getWidth() + (i + 1) * rewardStage1ZabkiHSpace;
                            zabkiSprite.setPosition(zabkiX, zabkiSpriteY);
                            zabkiSprite.paint(g);
                        }
                        break;
                    // STAGE_2: the shutter opens as two halves, with the right one mirrored, and
                    // the reward icon appears between them.
                    case STAGE_2:
                        rewardBackgroundSprite.paint(g);
                        rewardWindowSprite.paint(g);
                        rewardShutterSprite.setTransform(Sprite.TRANS_NONE);
                        rewardShutterSprite.setPosition(rewardShutterX, rewardShutterY);
                        rewardShutterSprite.paint(g);

                        zabkiX = rewardShutterSprite.getX() + rewardStage2ZabkiHSpace;
                        for (int i = 0; i < 3; i++) {
                            zabkiSprite.setFrame(0);
                            zabkiSprite.setTransform(Sprite.TRANS_NONE);
                            zabkiSprite.setPosition(zabkiX + i * zabkiSprite.getWidth() + i * rewardStage2ZabkiHSpace, zabkiSpriteY);
                            zabkiSprite.paint(g);
                        }

                        rewardShutterSprite.setTransform(Sprite.TRANS_MIRROR);
                        // Mirrors the left shutter's offset from the window's left edge onto the
                        // right edge.
                        rewardShutterSprite.setPosition(rewardWindowSprite.getX() + rewardWindowSprite.getWidth() - (rewardShutterX - rewardWindowSprite.getX()) - rewardShutterSprite.getWidth(), rewardShutterY);
                        rewardShutterSprite.paint(g);

                        // The right-hand zabki run leftward from the mirrored shutter's right
                        // edge, one gap in.
                        zabkiX = rewardShutterSprite.getX() + rewardShutterSprite.getWidth() - zabkiSprite.getWidth() - rewardStage2ZabkiHSpace;
                        for (int i = 0; i < 3; i++) {
                            zabkiSprite.setFrame(0);
                            zabkiSprite.setTransform(Sprite.TRANS_MIRROR);
                            zabkiSprite.setPosition(zabkiX - i * zabkiSprite.getWidth() - i * rewardStage2ZabkiHSpace, zabkiSpriteY);
                            zabkiSprite.paint(g);
                        }

                        // Money and gems also get their amount drawn as a number; elixirs show
                        // only the icon.
                        Sprite rewardSprite = grantedRewardSprite;
                        switch (grantedRewardType) {
                            case REWARD_TYPE_SMALL_ELIXIR:
                            case REWARD_TYPE_BIG_ELIXIR:
                                rewardSprite.paint(g);
                                break;
                            case REWARD_TYPE_MONEY:
                                drawRewardWithValue(g, rewardSprite, grantedRewardValue);
                                break;
                            case REWARD_TYPE_GEMS:
                                drawRewardWithValue(g, rewardSprite, grantedRewardValue);
                                break;
                        }
                        break;


                }
                rewardHillSprite.paint(g);
                rewardLeftSprite.paint(g);
                rewardRightSprite.paint(g);
                rewardSashSprite.paint(g);
                gameLogic.drawMenuTitle(g, MainLogic.strings[317],
                        rewardSashSprite.getY(),
                        rewardSashSprite.getHeight());

                // Day label text followed by the current day number.
                gameLogic.getFontWrapper().drawString(g,
                        new StringBuffer().append(MainLogic.strings[320]).append(" ").append(lastPlayDayNumberRMS).toString(),
                        MainLogic.width / 2,
                        titleY,
                        Graphics.TOP | Graphics.HCENTER);
                GameLogic.setMenuScrollbarColor();
                desc.setPosition(desc.getX(), desc.getY());
                desc.draw(g);
                break;
            case 7:
                drawLottery(g);
                break;
        }
    }

    /**
     * Paints the icon and then "+value" centred above it. For example, 75 money shows "+75". The
     * number's y comes from the window on days 1 to 6 and from the spin shelf on day 7.
     */
    private void drawRewardWithValue(Graphics g, Sprite rewardSprite, int value) {
        rewardSprite.paint(g);
        int x = rewardSprite.getX() + rewardSprite.getWidth() / 2;
        int y = 0;
        // The default case comes first; any day other than 7 uses the window layout.
        switch (lastPlayDayNumberRMS) {
            default:
                y = rewardWindowSprite.getY() + rewardWindowSprite.getHeight() * 34 / 88;
                break;
            case 7:
                y = lotterySpinShelfSprite.getY() + lotterySpinShelfSprite.getHeight() * 104 / 163;
                break;
        }

        graphicNumber.drawNumber(g, new StringBuffer().append('+').append(value).toString(),
                x,
                y,
                Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Paints the fixed lottery scene from top to bottom, then the parts for the current stage, and
     * the description box last so it stays on top.
     */
    private void drawLottery(Graphics g) {
        // The shelf is drawn twice, mirrored on the left and normal on the right, meeting at the
        // screen centre.
        lotterySpinShelfSprite.setTransform(Sprite.TRANS_MIRROR);
        lotterySpinShelfSprite.setPosition(
                (MainLogic.width - (lotterySpinShelfSprite.getWidth() << 1)) / 2,
                0);
        lotterySpinShelfSprite.paint(g);

        lotterySpinShelfSprite.setTransform(Sprite.TRANS_NONE);
        lotterySpinShelfSprite.setPosition(
                MainLogic.width / 2, 0);
        lotterySpinShelfSprite.paint(g);

        StringBuffer sb = new StringBuffer();
        sb.append(MainLogic.strings[320]).append(" ").append(lastPlayDayNumberRMS);
        gameLogic.getFontWrapper().drawString(g,
                sb.toString(),
                MainLogic.width / 2,
                titleY,
                Graphics.TOP | Graphics.HCENTER);

        // The second title line sits one font height plus titleVSpace below the first.
        gameLogic.getFontWrapper().drawString(g,
                MainLogic.strings[318],
                MainLogic.width / 2,
                titleY + gameLogic.getFontWrapper().getHeight() + titleVSpace,
                Graphics.TOP | Graphics.HCENTER);

        int y = lotterySpinShelfSprite.getHeight();

        // Wall tiles repeat down from the shelf until they reach the board, which is painted
        // afterwards over any overlap.
        while (y - lotteryWallSprite.getHeight() < lotteryBoardSprite.getY()) {
            lotteryWallSprite.setPosition(0, y);
            lotteryWallSprite.paint(g);
            y += lotteryWallSprite.getHeight();
        }

        lotteryFramedPaper.drawWideLowFramedPaper(g);


        lotterySpinPointerSprite.paint(g);
        lotteryBoardSprite.paint(g);

        int x = 0;

        // Front board tiles repeat across the full width under the board.
        while (x < MainLogic.width) {
            lotteryFrontBoardSprite.setPosition(x, lotteryBoardSprite.getY() + lotteryBoardSprite.getHeight());
            lotteryFrontBoardSprite.paint(g);
            x += lotteryFrontBoardSprite.getWidth();
        }

        switch (currStage) {
            case STAGE_1:
                drawLotteryShutterStage1(g);
                break;
            case STAGE_2:
                drawLotteryQuestionMark(g);
                drawLotteryShutterStage2(g);
                break;
            case STAGE_3:
                drawLotteryQuestionMark(g);
                drawLotteryExposedShutters(g);
                break;
            case STAGE_4:
                // After the spin, a light is drawn as a mirrored pair meeting at the centre,
                // behind the icons.
                if (rewardGranted) {
                    lotterySpinLightSprite.setTransform(Sprite.TRANS_MIRROR);
                    lotterySpinLightSprite.setPosition((MainLogic.width - 2 * lotterySpinLightSprite.getWidth()) / 2, shutterSpriteY);
                    lotterySpinLightSprite.paint(g);
                    lotterySpinLightSprite.setTransform(Sprite.TRANS_NONE);
                    lotterySpinLightSprite.setPosition(MainLogic.width / 2, shutterSpriteY);
                    lotterySpinLightSprite.paint(g);
                }

                drawLotteryItems(g);
                drawLotteryExposedShutters(g);
                break;
        }
        GameLogic.setMenuScrollbarColor();
        desc.setPosition(desc.getX(), desc.getY());
        desc.draw(g);
    }

    /**
     * Closed lottery shutters across the full width, with one centre zabki and seven pairs
     * spreading out from it.
     */
    private void drawLotteryShutterStage1(Graphics g) {
        try {
            int x = 0;
            while (x < MainLogic.width) {
                shutterSprite.setTransform(Sprite.TRANS_NONE);
                shutterSprite.setPosition(x, shutterSpriteY);
                shutterSprite.paint(g);

                x += shutterSprite.getWidth();
            }

            int zabkiX;

            // The central zabki uses frame 1 and the others frame 0. The transform left on the
            // sprite from its previous use is not reset before this paint.
            zabkiSprite.setFrame(1);
            zabkiSprite.setPosition(lotteryStage1ZabkiX, zabkiSpriteY);
            zabkiSprite.paint(g);

            // Pair i sits i + 1 sprite widths plus i + 1 gaps from the centre one, on each side.
            for (int i = 0; i < 7; i++) {
                zabkiSprite.setTransform(Sprite.TRANS_NONE);
                zabkiSprite.setFrame(0);
                zabkiX = lotteryStage1ZabkiX - (i + 1) * zabkiSprite.getWidth() - (i + 1) * lotteryStage1ZabkiHSpace;
                zabkiSprite.setPosition(zabkiX, zabkiSpriteY);

                zabkiSprite.paint(g);

                zabkiSprite.setTransform(Sprite.TRANS_MIRROR);
                zabkiSprite.setFrame(0);
                zabkiX = lotteryStage1ZabkiX + (i + 1) * zabkiSprite.getWidth() + (i + 1) * lotteryStage1ZabkiHSpace;
                zabkiSprite.setPosition(zabkiX, zabkiSpriteY);

                zabkiSprite.paint(g);
            }
        } catch (Exception e) {
            g.setColor(-16777216);
            g.drawString(e.getMessage(), 0, 20, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The question mark bobs: with counter 0 to 3 it is at rest, and with 4 to 7 it is raised by
     * questionMarkSpriteYShift.
     */
    private void drawLotteryQuestionMark(Graphics g) {
        // alternate the question mark height every 4 frames
        if (MainLogic.counter % 8 < 4) {
            lotteryQuestionMarkSprite.setPosition(lotteryQuestionMarkSprite.getX(), questionMarkSpriteY);
        } else {
            lotteryQuestionMarkSprite.setPosition(lotteryQuestionMarkSprite.getX(), questionMarkSpriteY - questionMarkSpriteYShift);
        }
        lotteryQuestionMarkSprite.paint(g);
    }

    /**
     * Half-open shutters: three full shutters at each edge, then one stage-2 shutter next to each,
     * and five zabki each side. Each call also advances the stage-2 frame counter.
     */
    private void drawLotteryShutterStage2(Graphics g) {
        for (int i = 0; i < 3; i++) {
            shutterSprite.setTransform(Sprite.TRANS_NONE);
            shutterSprite.setPosition(i * shutterSprite.getWidth(), shutterSpriteY);
            shutterSprite.paint(g);

            shutterSprite.setTransform(Sprite.TRANS_MIRROR);
            shutterSprite.setPosition(MainLogic.width - (i + 1) * shutterSprite.getWidth(), shutterSpriteY);
            shutterSprite.paint(g);
        }
        // This loop runs once, for slot i = 3, right after the three full shutters.
        for (int i = 3; i < 4; i++) {
            lotteryShutterStage2Sprite.setTransform(Sprite.TRANS_NONE);
            lotteryShutterStage2Sprite.setPosition(i * shutterSprite.getWidth(), shutterSpriteY);
            lotteryShutterStage2Sprite.paint(g);

            lotteryShutterStage2Sprite.setTransform(Sprite.TRANS_MIRROR);
            lotteryShutterStage2Sprite.setPosition(
                    MainLogic.width - i * shutterSprite.getWidth() - lotteryShutterStage2Sprite.getWidth(), shutterSpriteY);
            lotteryShutterStage2Sprite.paint(g);
        }

        int zabkiX;
        for (int i = 0; i < 5; i++) {
            zabkiSprite.setTransform(Sprite.TRANS_NONE);
            zabkiSprite.setFrame(0);
            zabkiX = i * zabkiSprite.getWidth() + i * lotteryStage2ZabkiHSpace;
            zabkiSprite.setPosition(zabkiX, zabkiSpriteY);
            zabkiSprite.paint(g);

            zabkiSprite.setTransform(Sprite.TRANS_MIRROR);
            zabkiSprite.setFrame(0);
            // Mirrored zabki are placed from the right edge inward with the same gaps as the left
            // ones.
            zabkiX = MainLogic.width - (i + 1) * zabkiSprite.getWidth() - i * lotteryStage2ZabkiHSpace;
            zabkiSprite.setPosition(zabkiX, zabkiSpriteY);
            zabkiSprite.paint(g);
        }

        // we need this current frame to end animation and move texts in description
        if (currLotteryStageAnimFrame % 8 == 0) {
            // The counter starts at 1, so the draw with counter 8 switches to STAGE_3, and stage 2
            // is shown for eight draws. The timing follows draw calls, not updatePhysics.
            currStage = STAGE_3;
            updateDescText(MainLogic.strings[316]);
        }
        currLotteryStageAnimFrame++;
    }

    /**
     * Only three shutters remain at each edge, so the middle, where the strip and question mark
     * appear, is left open.
     */
    private void drawLotteryExposedShutters(Graphics g) {
        for (int i = 0; i < 3; i++) {
            shutterSprite.setTransform(Sprite.TRANS_NONE);
            shutterSprite.setPosition(i * shutterSprite.getWidth(), shutterSpriteY);
            shutterSprite.paint(g);

            shutterSprite.setTransform(Sprite.TRANS_MIRROR);
            shutterSprite.setPosition(MainLogic.width - (i + 1) * shutterSprite.getWidth(), shutterSpriteY);
            shutterSprite.paint(g);
        }

        int zabkiX;
        for (int i = 0; i < 5; i++) {
            zabkiSprite.setTransform(Sprite.TRANS_NONE);
            zabkiSprite.setFrame(0);
            zabkiX = i * zabkiSprite.getWidth() + i * lotteryStageRestZabkiHSpace;
            zabkiSprite.setPosition(zabkiX, zabkiSpriteY);
            zabkiSprite.paint(g);

            zabkiSprite.setTransform(Sprite.TRANS_MIRROR);
            zabkiSprite.setFrame(0);
            zabkiX = MainLogic.width - (i + 1) * zabkiSprite.getWidth() - i * lotteryStageRestZabkiHSpace;
            zabkiSprite.setPosition(zabkiX, zabkiSpriteY);
            zabkiSprite.paint(g);
        }
    }

    /**
     * Clips drawing to the icon band while the strip is painted, then restores the caller's clip.
     */
    private void drawLotteryItems(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Only the vertical range is clipped; the clip keeps the full screen width.
        g.setClip(0, lotteryRewardBoundaryY, MainLogic.width, lotteryRewardBoundaryHeight);
        for (int i = 0; i < lotteryRewardDayFinal.length; i++) {
            if (lotteryRewardDayFinal[i][0] == REWARD_TYPE_MONEY) {
                drawRewardWithValue(g, lotteryRewardSprites[i], lotteryRewardDayFinal[i][1]);
            } else if (lotteryRewardDayFinal[i][0] == REWARD_TYPE_GEMS) {
                drawRewardWithValue(g, lotteryRewardSprites[i], lotteryRewardDayFinal[i][1]);
            } else {
                lotteryRewardSprites[i].paint(g);
            }
        }
        // The overhanging icon is drawn a second time at the left edge, so the strip looks
        // continuous; its real position is restored afterwards.
        if (lotteryRewardOutOfBoundaryIndex != -1) {
            Sprite lotterySprite = lotteryRewardSprites[lotteryRewardOutOfBoundaryIndex];
            int origX = lotterySprite.getX();
            int origY = lotterySprite.getY();
            int diff = getSpriteRightX(lotterySprite) - lotteryRewardBoundaryRightX;
            // Example: left 100, right 399, an icon 40 wide at x 380 ends at 419, 20 past; the
            // copy goes to 100 - 40 + 20 = 80, so its last 20 columns cover 100 to 119.
            lotterySprite.setPosition(lotteryRewardBoundaryLeftX - lotterySprite.getWidth() + diff, origY);
            lotterySprite.paint(g);
            lotterySprite.setPosition(origX, origY);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Inclusive last column: x 380 with width 40 gives 419.
     */
    private static int getSpriteRightX(Sprite lotterySprite) {
        return lotterySprite.getX() + lotterySprite.getWidth() - 1;
    }

    /**
     * Pays a money reward left claimable by markReward and then clears the flag; for any other
     * type it only clears the flag.
     */
    public final void grantReward() {
        if (rewardGranted) {
            switch (grantedRewardType) {
                case REWARD_TYPE_MONEY:
                    GameTemplate.grantMoneyAsReward(grantedRewardValue);
                    break;
            }
            rewardGranted = false;
        }
    }

    /**
     * Restarts the streak: the date is two days back and the day is 1, written to storage straight
     * away, so the next isDailyReward grants day 1.
     */
    public final void resetDailyRewardParams() {
        String defaultDate = getDefaultDateToRMS();
        lastPlayDateInMillisRMS = Long.parseLong(defaultDate);
        lastPlayDayNumberRMS = 1;

        // save date to RMS
        gameLogic.getGData().save(defaultDate, 46);
        // save day number
        gameLogic.getGData().save(lastPlayDayNumberRMS, 47);
    }

    /**
     * One spin step per call, only while the spin is running and no reward is claimable yet.
     */
    public final void updatePhysics() {
        if (!rewardGranted && startLottery) {
            int currS = getCurrS(currT);
            // The per-step move is the change in the easing curve: step 0 moves 0, step 1 moves
            // 29, and steps near 100 move about 0 to 1 pixel.
            int diff = currS - prevS;
            prevS = currS;
            currT++;

            updateLotteryItemsPositions(diff);
        }
    }

    /**
     * Moves every icon right by diff, wrapping once around the strip period, and records the first
     * icon that overhangs the right edge; past totalT it ends the spin instead.
     */
    private void updateLotteryItemsPositions(int diff) {
        lotteryRewardOutOfBoundaryIndex = -1;
        // This is reached when updatePhysics has just raised currT to 101, so step 100 is never
        // applied. getCurrS(99) is also 1480, so the strip still moves exactly totalS in total.
        if (currT > totalT) {
            rewardGranted = true;
            switch (grantedRewardType) {
                case REWARD_TYPE_MONEY:
                    updateDescText(MainLogic.replaceKeyString(MainLogic.strings[354], "[x]", Integer.toString(grantedRewardValue)));
                    return;
                case REWARD_TYPE_GEMS:
                    updateDescText(MainLogic.replaceKeyString(MainLogic.strings[353], "[x]", Integer.toString(grantedRewardValue)));
                    return;
                case REWARD_TYPE_BIG_ELIXIR:
                    updateDescText(MainLogic.strings[355]);
                    return;
            }
            // Small elixirs have no text here; they are not in the lottery pool.
            return;
        }
        // Each icon keeps its y; only x moves.
        for (int i = 0; i < lotteryRewardSprites.length; i++) {
            int x = lotteryRewardSprites[i].getX() + diff;
            if (x > lotteryRewardBoundaryRightX) {
                // One subtraction of the period is enough while diff stays below the strip width.
                // Example: left 100, right 399, x 390 plus 20 is 410, which wraps to 100 + 10 =
                // 110, that is 410 - 300.
                x = lotteryRewardBoundaryLeftX + (x - lotteryRewardBoundaryRightX - 1);
            }
            lotteryRewardSprites[i].setPosition(x,
                    lotteryRewardSprites[i].getY());
            // Only the first overhanging icon is recorded, so at most one wrapped copy is drawn.
            if (lotteryRewardOutOfBoundaryIndex == -1 && getSpriteRightX(lotteryRewardSprites[i]) > lotteryRewardBoundaryRightX) {
                lotteryRewardOutOfBoundaryIndex = i;
            }
        }
    }

    /**
     * Ease-out distance curve, s(t) = (29.8 t - 0.15 t^2) in whole pixels after integer division:
     * s(0) = 0, s(1) = 29, s(50) = 1115, s(99) = s(100) = 1480. The speed falls by about 0.3 per
     * step and reaches zero near t = 100.
     */
    private static int getCurrS(int t) {
        return (t * 298 - 3 * (t * t) / 2) / 10;
    }
}
