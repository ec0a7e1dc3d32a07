/*
 * Keeps five ten-row highscore tables (campaign total, three campaign worlds and survival),
 * persists them through IData records 9 to 13 as "nick:points;" text, and shows one table at a
 * time in a scrolling Container. Record 14 holds the player's row in the total and each world
 * table, and record 15 holds the best points for each of the 21 campaign levels. New campaign
 * results change the player's existing row by the gain over that level's previous best and then
 * move it up, while survival results are inserted as new rows. Call setNick before any method that
 * reads the nick, and call loadSprites, then setSpritesPositions, then updateContent(Font) before
 * draw, since layout and drawing read the arrow sprite.
 */
package com.lannolor.fantasydefense.menu;

import com.lannolor.agave.IData;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Highscores 
{
	private GameLogic gameLogic;
	/**
	 * Holds one Row per entry of the table being shown; updateContent replaces all its rows each
	 * time the table changes.
	 */
	private Container content;
	
	/**
	 * Index of the shown table: 0 campaign total, 1 to 3 campaign worlds, 4 survival; keyPressed
	 * wraps it within 0 to 4.
	 */
	private int currHighscore;
	/**
	 * These default tables are filled by the static initializer and read here only by
	 * saveDefaultToRMS.
	 */
	private static final String[] initialSurvivalNicks;
	private static final int[] initialSurvivalPoints;
	private static final String[] initialCampaignNicks;
	private static final int[] initialCampaignWorld1Points;
	private static final int[] initialCampaignWorld2Points;
	private static final int[] initialCampaignWorld3Points;
	
	private String[] campaignTotalNicks;
	private int[] campaignTotalPoints;
	private String[] campaignWorld1Nicks;
	private int[] campaignWorld1Points;
	private String[] campaignWorld2Nicks;
	private int[] campaignWorld2Points;
	private String[] campaignWorld3Nicks;
	private int[] campaignWorld3Points;
	/**
	 * Row index of the player in each campaign table: [0] total, [1] to [3] worlds 1 to 3; stored
	 * in record 14.
	 */
	private int[] campaignWorldsPositions;
	/**
	 * Best points reached on each campaign level, 7 levels per world; stored in record 15 and used
	 * to turn a new result into a gain.
	 */
	private int[] campaignLevelsPoints;
	
	private String[] survivalNicks;
	private int[] survivalPoints;

	private FramedPaper framedPaper;
	private Sprite arrowSprite;
	private Sprite starSprite;
	private String subtitleString;
	private int line1Y;
	private int line2Y;
	private int subtitleX;
	private int subtitleY;
	private int arrowLeftX;
	private int arrowRightX;
	/**
	 * Row that gets the star and highlight; stays -1 in the survival table when the player's nick
	 * is not found, so no row matches in draw.
	 */
	private int currResult;
	private Nick nick;
	
	
	/**
	 * Writes rows 0 to 9, so the array must hold at least ten entries.
	 */
	private static void initInitialHighscoresNicks(String[] nicks) 
	{
		nicks[0] = "King Arthur";
		nicks[1] = "Joan of Arc";
		nicks[2] = "Sir Wallace";
		nicks[3] = "Don Quixote";
		nicks[4] = "Sir Lancelot";
		nicks[5] = "Sir Galahad";
		nicks[6] = "Merlin";
		nicks[7] = "Roland";
		nicks[8] = "Zawisza Czarny";
		nicks[9] = "Robin Hood";
	}
	

	/**
	 * Sprites are not loaded here; every table has ten rows, matching the default records.
	 */
	public Highscores(GameLogic gameLogic) 
	{
		this.gameLogic = gameLogic;		
		content = new Container(MainLogic.width, MainLogic.height, 129);
		content.setRowSpace(0);
		FramedPaper.setContainerParams(content);
		survivalNicks = new String[10];
		survivalPoints = new int[10];
		campaignTotalNicks = new String[10];
		campaignTotalPoints = new int[10];
		campaignWorld1Nicks = new String[10];
		campaignWorld1Points = new int[10];
		campaignWorld2Nicks = new String[10];
		campaignWorld2Points = new int[10];
		campaignWorld3Nicks = new String[10];
		campaignWorld3Points = new int[10];
		campaignWorldsPositions = new int[4];
		campaignLevelsPoints = new int[21];
		framedPaper = new FramedPaper();
		currHighscore = 0;
	}
	
	
	public final void loadSprites() 
	{
		framedPaper.loadSprites();
		arrowSprite = GameLogic.loadSprite(137);
		starSprite = GameLogic.loadSprite(239);
	}
	

	/**
	 * Lays out the subtitle, two separator lines and the content between them; needs arrowSprite
	 * loaded because heights derive from it.
	 */
	public final void setSpritesPositions() 
	{
		framedPaper.setMenuFramePosition();
		subtitleX = MainLogic.width/2;
		subtitleY = gameLogic.getMenuFramedPaperTitleY(framedPaper)+gameLogic.getFontWrapper().getHeight();
		line1Y = subtitleY+GameLogic.getSystemFont().getHeight()+arrowSprite.getHeight()/2;
		// The bottom line sits one and a half arrow heights (plus one pixel) above the paper's
		// bottom edge.
		line2Y = framedPaper.getPaperY()+framedPaper.getMenuPaperHeight()-arrowSprite.getHeight()*3/2-1;
		// Content is inset one arrow height below line1Y and above line2Y, hence the two arrow
		// heights subtracted.
		content.setSize(FramedPaper.menuLineX2-FramedPaper.menuLineX1+1, line2Y-line1Y-2*arrowSprite.getHeight());
		content.setPosition(FramedPaper.menuLineX1, line1Y+arrowSprite.getHeight());
		content.setScrollBarSpace(FramedPaper.margin/2);
	}
	
	
	public final void disposeSprites() 
	{
		framedPaper.disposeSprites();
		MainLogic.disposeImage(137);
		MainLogic.disposeImage(239);
		arrowSprite = null;
		starSprite = null;
	}
	

	/**
	 * Draws frame, title and subtitle, then the row shading and star under the content text, then
	 * the separator lines on top.
	 */
	@SuppressWarnings("static-access")
	public final void draw(Graphics gr) 
	{
		framedPaper.drawMenuFramedPaper(gr);
		gameLogic.drawMenuTitle(gr, gameLogic.getMenuFramedPaperTitleY(framedPaper));		
		gr.setColor(GameLogic.GAME_BROWN_TEXT_COLOR);
		gr.setFont(GameLogic.getSystemFont());
		gr.drawString(subtitleString, subtitleX, subtitleY, Graphics.TOP|Graphics.HCENTER);
		// One sprite serves both arrows: mirrored for the left, reset for the right; its Y was set
		// in updateContent(Font).
		arrowSprite.setTransform(Sprite.TRANS_MIRROR);
		arrowSprite.setPosition(arrowLeftX, arrowSprite.getY());
		arrowSprite.paint(gr);
		arrowSprite.setTransform(Sprite.TRANS_NONE);
		arrowSprite.setPosition(arrowRightX, arrowSprite.getY());
		arrowSprite.paint(gr);
		content.setPosition(content.getX(), content.getY());	
		Row[] rows = content.getRows();		
		int clipX = gr.getClipX();
		int clipY = gr.getClipY();
		int clipWidth = gr.getClipWidth();
		int clipHeight = gr.getClipHeight();
		// Limits painting to the content band so shading and star of rows scrolled out of view do
		// not spill over the frame; the saved clip is restored afterwards.
		gr.setClip(0, content.getY(), MainLogic.width, content.getHeight());
		for (int i=0; i<rows.length; i++)
		{
			// Even rows get a shaded background to alternate with the unshaded ones.
			if (i % 2 == 0)
			{			
				gr.setColor(-2173794);
				// Row Y is in content coordinates, so the container's scroll offset from getTransY
				// is added.
				gr.fillRect(rows[i].getX(), rows[i].getY()+content.getTransY(), rows[i].getWidth(), rows[i].getHeight());
			}
			if (i == currResult)
			{
				// The star sits just left of the row and is centred vertically on it.
				int starX = rows[i].getX()-starSprite.getWidth();
				int starY = rows[i].getY()+(rows[i].getHeight()-starSprite.getHeight())/2;
				starSprite.setFrame(2);
				starSprite.setPosition(starX, starY+content.getTransY());
				starSprite.paint(gr);
			}
		}
		gr.setClip(clipX, clipY, clipWidth, clipHeight);
		GameLogic.setMenuScrollbarColor();
		content.setPosition(content.getX(), content.getY());
		// Drawn after the shading so the text lies over the coloured bars.
		content.draw(gr);
		gr.setColor(-3621766);
		gr.drawLine(FramedPaper.menuLineX1, line1Y, FramedPaper.menuLineX2, line1Y); 
		gr.drawLine(FramedPaper.menuLineX1, line2Y, FramedPaper.menuLineX2, line2Y);
	}
	
	
	/**
	 * Keys 2 and 8 (and codes 85 and 87) scroll the list; keys 6 and 4 (and codes 86 and 88)
	 * switch to the next or previous table and rebuild the rows.
	 */
	public final void keyPressed(int key) 
	{
        int gameAction = 0;
        switch (key) 
        {
        case Canvas.KEY_NUM2:
        case 85: 
        	gameAction = Canvas.UP;
        	break;
        case Canvas.KEY_NUM8:
        case 87: 
        	gameAction = Canvas.DOWN;
        	break;
        case Canvas.KEY_NUM6:
        case 86:
        	currHighscore++;
        	// Wraps past the last table back to the first, e.g. 4 to 0; the branch below wraps 0
        	// to 4.
        	if (currHighscore > 4) currHighscore = 0; 
        	updateContent(GameLogic.getSystemFont());
        	break;
        case Canvas.KEY_NUM4:
        case 88:
        	currHighscore--;
        	if (currHighscore < 0) currHighscore = 4; 
        	updateContent(GameLogic.getSystemFont());
        	break;
        }
        switch (gameAction) 
        {
        case Canvas.UP:
        case Canvas.DOWN:
        	// Only vertical movement reaches the container; table switching is handled entirely
        	// above.
        	content.keyPressed(key);
        break;
        }
	}
	
	/**
	 * Rebuilds the container rows from one table and marks the player's row in it, scrolling so
	 * that row is in view.
	 */
	private void updateContent(String[] nicks, int[] points, Font font) 
	{
		Row[] rows = new Row[nicks.length];
		for (int i=0; i<rows.length; i++)
		{
			// Rows are numbered from 1, and an empty nick is shown as "Player".
			TextLabel nickLabel = new TextLabel(Integer.toString(i+1)+". "+((nicks[i].equals(""))? "Player":nicks[i]), 1, font, null, 60);
			nickLabel.setAnchor(Graphics.LEFT);
			TextLabel pointsLabel = new TextLabel(Integer.toString(points[i]), 1, font, null, 40);
			pointsLabel.setAnchor(Graphics.RIGHT);
			rows[i] = new Row(content.getWidth(), new Cell[] { nickLabel, pointsLabel });
		}
		content.setRows(rows, 3);
		content.setTextColors(GameLogic.GAME_BROWN_TEXT_COLOR, GameLogic.GAME_BROWN_TEXT_COLOR);
		// index 4 is the survival table, the others are campaign tables
		if (currHighscore != 4)
		{
			// Campaign tables use the stored position directly, so a campaign table always has a
			// highlighted row.
			currResult = campaignWorldsPositions[currHighscore];
			changeCellColor(content.getRowAt(campaignWorldsPositions[currHighscore]).getCells());
			GameLogic.scrollContentToCurrResult(currResult, content);			
		}
		else 
		{
			String nickName = gameLogic.getNickName();
			// Survival has no stored position, so the first row whose nick matches the current
			// name is marked; with no match currResult keeps the -1 set by the caller.
			for (int i=0; i<nicks.length; i++)
				if (nicks[i].equals(nickName))
				{
					currResult = i;
					changeCellColor(content.getRowAt(currResult).getCells());
					GameLogic.scrollContentToCurrResult(currResult, content);
					break;
				}	
		}
	}
	
	/**
	 * Casts each cell to TextLabel, which holds for rows built by updateContent, and gives it the
	 * highlight colour at indices 1 and 2.
	 */
	private static void changeCellColor(Cell[] cells)
	{
		for (int i=0; i<cells.length; i++)
		{
			((TextLabel)cells[i]).setColor(-44032, 1);
			((TextLabel)cells[i]).setColor(-44032, 2);
		}
	}

		
	static 
	{
		new Random();
		
		// Every default table is in descending order, which the survival insertion and the
		// campaign bubbling rely on.
		initialSurvivalNicks = new String[10];
		initialSurvivalPoints = new int[10];
		initInitialHighscoresNicks(initialSurvivalNicks);
		initialSurvivalPoints[0] = 15000; initialSurvivalPoints[1] = 14000;
		initialSurvivalPoints[2] = 12500; initialSurvivalPoints[3] = 11000;
		initialSurvivalPoints[4] = 9500;  initialSurvivalPoints[5] = 8000;
		initialSurvivalPoints[6] = 6500;  initialSurvivalPoints[7] = 5000;
		initialSurvivalPoints[8] = 3500;  initialSurvivalPoints[9] = 2000;
		
		initialCampaignNicks = new String[10];
		initialCampaignWorld1Points = new int[10];
		initialCampaignWorld2Points = new int[10];
		initialCampaignWorld3Points = new int[10];
		initInitialHighscoresNicks(initialCampaignNicks);
		initialCampaignWorld1Points[0] = 27000; initialCampaignWorld1Points[1] = 23500;
		initialCampaignWorld1Points[2] = 20000; initialCampaignWorld1Points[3] = 17500;
		initialCampaignWorld1Points[4] = 15000; initialCampaignWorld1Points[5] = 12500;
		initialCampaignWorld1Points[6] = 10000; initialCampaignWorld1Points[7] = 7500;
		initialCampaignWorld1Points[8] = 5000;  initialCampaignWorld1Points[9] = 2500;
		initialCampaignWorld2Points[0] = 36000; initialCampaignWorld2Points[1] = 34000;
		initialCampaignWorld2Points[2] = 32000; initialCampaignWorld2Points[3] = 28000;
		initialCampaignWorld2Points[4] = 24000; initialCampaignWorld2Points[5] = 20000;
		initialCampaignWorld2Points[6] = 16000; initialCampaignWorld2Points[7] = 12000;
		initialCampaignWorld2Points[8] = 8000;  initialCampaignWorld2Points[9] = 4000;
		initialCampaignWorld3Points[0] = 43000; initialCampaignWorld3Points[1] = 38000;
		initialCampaignWorld3Points[2] = 33500; initialCampaignWorld3Points[3] = 29000;
		initialCampaignWorld3Points[4] = 24500; initialCampaignWorld3Points[5] = 20000;
		initialCampaignWorld3Points[6] = 16000; initialCampaignWorld3Points[7] = 12000;
		initialCampaignWorld3Points[8] = 8000;  initialCampaignWorld3Points[9] = 4000;
	}
	
	/**
	 * Writes the default tables: 9 survival, 10 total, 11 to 13 worlds, 14 positions, 15 level
	 * points.
	 */
	public static void saveDefaultToRMS(IData data) 
	{
		data.save(getHighscoresString(initialSurvivalNicks, initialSurvivalPoints), 9);
		// Each total row is the sum of the three world rows, e.g. row 0 is 27000+36000+43000 =
		// 106000.
		int[] array = new int[initialCampaignWorld1Points.length];
		for (int i=0; i<initialCampaignWorld1Points.length; i++)
			array[i] = initialCampaignWorld1Points[i]+initialCampaignWorld2Points[i]+initialCampaignWorld3Points[i];
		data.save(getHighscoresString(initialCampaignNicks, array), 10);
		data.save(getHighscoresString(initialCampaignNicks, initialCampaignWorld1Points), 11);
		data.save(getHighscoresString(initialCampaignNicks, initialCampaignWorld2Points), 12);
		data.save(getHighscoresString(initialCampaignNicks, initialCampaignWorld3Points), 13);
		// Record 14 becomes "9;9;9;9;" so the player starts on the last row of each campaign
		// table, and record 15 holds 21 zeros.
		data.save(getSemicolonSeparatedString(4, 9), 14);
		data.save(getSemicolonSeparatedString(21, 0), 15);
	}
	
	/**
	 * Produces "nick:points;" for each row in order, the format loadHighscoresFromRMS parses.
	 */
	private static String getHighscoresString(String[] nicks, int[] points) 
	{
		StringBuffer strBuff = new StringBuffer();
		for (int i=0; i<nicks.length; i++)
			strBuff.append(nicks[i]).append(":").append(points[i]).append(";");
		return strBuff.toString();
	}
	
	private static String getSemicolonSeparatedString(int count, int value)
	{
		StringBuffer strBuff = new StringBuffer();
		for (int i=0; i<count; i++)
			strBuff.append(value).append(";");
		return  strBuff.toString();			
	}
	
	/**
	 * Fills the content and subtitle for currHighscore, then places the arrows around the subtitle
	 * text.
	 */
	public final void updateContent(Font font)
	{
		switch (currHighscore) 
		{
		case 0: updateContent(campaignTotalNicks, campaignTotalPoints, font); updateSubtitle(247); break;
		case 1: updateContent(campaignWorld1Nicks, campaignWorld1Points, font); updateSubtitle(248); break;	
		case 2: updateContent(campaignWorld2Nicks, campaignWorld2Points, font); updateSubtitle(249); break;
		case 3: updateContent(campaignWorld3Nicks, campaignWorld3Points, font); updateSubtitle(250); break;
		case 4: 
			// Reset before filling because the survival search may not set it.
			currResult = -1; updateContent(survivalNicks, survivalPoints, font); updateSubtitle(40); break;
		default:
			break;
		}
	    final int arrowOffset = 2; 
		int subtitleStrWidth = GameLogic.getSystemFont().stringWidth(subtitleString);
		// With width 240, text width 100 and arrow width 10: left X = 70-20 = 50 and right X =
		// 70+100+10 = 180, so both arrows leave a 10-pixel gap from the text.
		arrowLeftX = (MainLogic.width-subtitleStrWidth)/2-arrowOffset*arrowSprite.getWidth();
		arrowRightX = (MainLogic.width-subtitleStrWidth)/2+subtitleStrWidth+arrowSprite.getWidth();
		// Vertically centres the arrow on the subtitle line; draw changes only X.
		arrowSprite.setPosition(0, subtitleY+(GameLogic.getSystemFont().getHeight()-arrowSprite.getHeight())/2);	
	}
	
	private void updateSubtitle(int msgId)
	{
		subtitleString = gameLogic.getNameMenu(msgId);
	}
	
	public final void loadHighscoresFromRMS() 
	{
		loadHighscoresFromRMS(9, survivalNicks, survivalPoints);
		loadHighscoresFromRMS(10, campaignTotalNicks, campaignTotalPoints);
		loadHighscoresFromRMS(11, campaignWorld1Nicks, campaignWorld1Points);
		loadHighscoresFromRMS(12, campaignWorld2Nicks, campaignWorld2Points);
		loadHighscoresFromRMS(13, campaignWorld3Nicks, campaignWorld3Points);
		loadSemicolonSeparatedDataFromRMS(14, campaignWorldsPositions);
		loadSemicolonSeparatedDataFromRMS(15, campaignLevelsPoints);
	}
		
	/**
	 * i marks the start of the current field and q the current row: a ':' closes the nick and a
	 * ';' closes the points and moves to the next row. Text after the last ';' is ignored, rows
	 * not in the record keep their old values, and more rows than the arrays hold throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private void loadHighscoresFromRMS(int rmsIndex, String []nicks, int []points)
	{
		String str = gameLogic.getGData().loadAsString(rmsIndex);
		int i=0, q=0;
		for (int t=0; t<str.length(); t++)
		{
			if (str.charAt(t)==':')
			{
				nicks[q] = str.substring(i, t);
				i=t+1;
			}
			else
				if (str.charAt(t)==';')
				{
					points[q] = Integer.parseInt(str.substring(i, t));
					q++;
					i=t+1;
				}
		}
	}
	
	/**
	 * Each ';' ends one number, stored at the next index; text after the last ';' is ignored.
	 */
	private void loadSemicolonSeparatedDataFromRMS(int rmsIndex, int[] points)
	{
		String str = gameLogic.getGData().loadAsString(rmsIndex);
		int i=0, p=0;
		for (int t=0; t<str.length(); t++)
		{
			if (str.charAt(t)==';')
			{
				points[p] = Integer.parseInt(str.substring(i, t));
				p++;
				i=t+1;
			}
		}
	}
	
	private void saveCampaignTotalToRMS()
	{
		saveHighscoresToRMS(10, campaignTotalNicks, campaignTotalPoints);
	}
	
	private void saveCampaignWorld1ToRMS()
	{
		saveHighscoresToRMS(11, campaignWorld1Nicks, campaignWorld1Points);
	}
	
	private void saveCampaignWorld2ToRMS()
	{
		saveHighscoresToRMS(12, campaignWorld2Nicks, campaignWorld2Points);
	}
	
	private void saveCampaignWorld3ToRMS()
	{
		saveHighscoresToRMS(13, campaignWorld3Nicks, campaignWorld3Points);
	}
	
	/**
	 * Same "nick:points;" format as getHighscoresString, so records written here load the same
	 * way.
	 */
	private void saveHighscoresToRMS(int rmsIndex, String []nicks, int []points)
	{
		StringBuffer strBuff = new StringBuffer();
		for (int i=0; i<nicks.length; i++)
			strBuff.append(nicks[i]).append(":").append(points[i]).append(";");
		gameLogic.getGData().save(strBuff.toString(), rmsIndex);
	}

	private void saveCampaignWorldsPositionsToRMS()
	{
		saveSemicolonSeparatedStringToRMS(14, campaignWorldsPositions);
	}
	
	private void saveCampaignLevelsPointsToRMS()
	{
		saveSemicolonSeparatedStringToRMS(15, campaignLevelsPoints);
	}
	
	private void saveSemicolonSeparatedStringToRMS(int rmsIndex, int[] points)
	{
		StringBuffer strBuff = new StringBuffer();
		for (int i=0; i<points.length; i++)
			strBuff.append(points[i]).append(";");
		gameLogic.getGData().save(strBuff.toString(), rmsIndex);
	}

	/**
	 * Puts the current nick on the player's row of each campaign table and saves all four; the
	 * survival table is left unchanged.
	 */
	public final void resetNickOnHighscores()
	{
		String nickString = nick.getNickString();
		campaignTotalNicks[campaignWorldsPositions[0]] = nickString;
		campaignWorld1Nicks[campaignWorldsPositions[1]] = nickString;
		campaignWorld2Nicks[campaignWorldsPositions[2]] = nickString;
		campaignWorld3Nicks[campaignWorldsPositions[3]] = nickString;
		saveCampaignTotalToRMS();
		saveCampaignWorld1ToRMS();
		saveCampaignWorld2ToRMS();
		saveCampaignWorld3ToRMS();
	}
	
	/**
	 * Inserts a new survival row: at the first row with fewer points the player's entry goes in
	 * and the displaced entry is carried down, and every later row also has fewer points, so the
	 * rest shift by one and the last entry drops out. E.g. with 5000, 3500, 2000 at rows 7 to 9, a
	 * score of 4000 goes to row 8, 3500 moves to row 9 and 2000 is lost. Ties do not pass an
	 * existing row.
	 */
	public final void saveSurvivalPointsToRMS(int points)
	{
		int carriedPoints = points;
		String nickString = nick.getNickString();
		for (int i=0; i<survivalNicks.length; i++)
			if (survivalPoints[i] < points)
			{
				String tempNick = survivalNicks[i];
				int tempPoints = survivalPoints[i];
				survivalNicks[i] = nickString;
				survivalPoints[i] = carriedPoints;
				nickString = tempNick;
				carriedPoints = tempPoints;
			}
		saveHighscoresToRMS(9, survivalNicks, survivalPoints);
	}

	/**
	 * Ignores results not above the level's stored best, so a repeat or lower score changes
	 * nothing.
	 */
	public final void saveCampaignPointsToRMS(int levelIdx, int points)
	{
		if (campaignLevelsPoints[levelIdx] < points)
		{
			// 7 levels per world, worlds are numbered from 1
			int worldIdx = (levelIdx/7)+1;
			// levelIdx 0 to 6 maps to world 1, 7 to 13 to world 2 and 14 to 20 to world 3, e.g.
			// 9/7+1 = 2.
			switch (worldIdx)
			{
			case 1:
				updateCampaignHighscoresPositions(campaignWorld1Nicks, campaignWorld1Points, worldIdx, levelIdx, points); saveCampaignWorld1ToRMS(); break;
			case 2:
				updateCampaignHighscoresPositions(campaignWorld2Nicks, campaignWorld2Points, worldIdx, levelIdx, points); saveCampaignWorld2ToRMS(); break;
			case 3:
				updateCampaignHighscoresPositions(campaignWorld3Nicks, campaignWorld3Points, worldIdx, levelIdx, points); saveCampaignWorld3ToRMS(); break;
			}
		}
	}
	
	/**
	 * Both tables must be updated before campaignLevelsPoints is overwritten, because
	 * updateCampaignHighscores reads the old level best to compute the gain. The world table
	 * itself is saved by the caller.
	 */
	private void updateCampaignHighscoresPositions(String[] nicks, int[] points, int worldIdx, int levelIdx, int resultPoints)
	{
		updateCampaignHighscores(nicks, points, worldIdx, levelIdx, resultPoints);
		updateCampaignHighscores(campaignTotalNicks, campaignTotalPoints, 0, levelIdx, resultPoints); 
		campaignLevelsPoints[levelIdx] = resultPoints;
		saveCampaignTotalToRMS();
		saveCampaignLevelsPointsToRMS();		
		saveCampaignWorldsPositionsToRMS();
	}
	
	/**
	 * Adds the gain over the level's previous best to the player's row, then moves that row up
	 * past lower scores and records its new index.
	 */
	private void updateCampaignHighscores(String[] nicks, int[] points, int worldIdx, int levelIdx, int resultPoints)
	{
		int prevPoints = campaignLevelsPoints[levelIdx];
		int prevPosition = campaignWorldsPositions[worldIdx];
		// E.g. row 12000, old level best 3000, new result 5000 gives 12000-3000+5000 = 14000.
		points[prevPosition] = points[prevPosition]-prevPoints+resultPoints;
		int currPosition = prevPosition;
		// Each swap moves the player's row to i-1, which the next pass compares with the row
		// above. Because the score only grows, moving upward is enough, and equal scores are not
		// passed.
		for (int i = prevPosition; i > 0; i--)
		{
			if (points[i] > points[i-1])
			{
				String tempNick = nicks[i-1];
				int tempPoints = points[i-1];
				nicks[i-1] = nicks[i];
				points[i-1] = points[i];
				nicks[i] = tempNick;
				points[i] = tempPoints;			
				currPosition = i-1;
			}
		}
		campaignWorldsPositions[worldIdx] = currPosition;		
	}
	
	/**
	 * Returns 0 for levels not yet scored after a reset or with the default record.
	 */
	public final int getCampaignPoints(int levelIndex)
	{
		return campaignLevelsPoints[levelIndex];
	}
	
	/**
	 * Returns the first, and so highest, survival row with the current nick, or 0 if it has none.
	 */
	public final int getSurvivalPoints()
	{
		for (int i=0; i<survivalNicks.length; i++)
			if (survivalNicks[i].equals(nick.getNickString()))
				return survivalPoints[i];
		return 0;
	}
	
	/**
	 * Must be called before any method that reads nick, or they throw NullPointerException.
	 */
	public final void setNick(Nick nick)
	{
		this.nick = nick;
	}

	/**
	 * Clears all level bests, moves the player to row 9 of each campaign table with 0 points,
	 * replacing that row's previous entry, and saves every campaign record.
	 */
	public final void resetHighscoresParams() 
	{
		String nickString = nick.getNickString();
		for (int i=0; i<campaignLevelsPoints.length; i++)
			campaignLevelsPoints[i] = 0;
		for (int i=0; i<campaignWorldsPositions.length; i++)
			campaignWorldsPositions[i] = 9;	
		campaignTotalNicks[campaignWorldsPositions[0]] = nickString;
		campaignWorld1Nicks[campaignWorldsPositions[1]] = nickString;
		campaignWorld2Nicks[campaignWorldsPositions[2]] = nickString;
		campaignWorld3Nicks[campaignWorldsPositions[3]] = nickString;
		campaignTotalPoints[campaignWorldsPositions[0]] = 0;
		campaignWorld1Points[campaignWorldsPositions[1]] = 0;
		campaignWorld2Points[campaignWorldsPositions[2]] = 0;
		campaignWorld3Points[campaignWorldsPositions[3]] = 0;
		saveCampaignLevelsPointsToRMS();
		saveCampaignWorldsPositionsToRMS();
		saveCampaignTotalToRMS();
		saveCampaignWorld1ToRMS();
		saveCampaignWorld2ToRMS();
		saveCampaignWorld3ToRMS();
	}
}
