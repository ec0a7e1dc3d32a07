package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.game.EnemyWaves;
import com.lannolor.fantasydefense.game.ObjectsGroup;
import com.lannolor.fantasydefense.game.PortalGroup;
import com.lannolor.fantasydefense.game.Roads;
import com.lannolor.fantasydefense.game.StageReader;

import emulator.EmulatorRunner;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Every shipped map and image reads into what the game builds from it (the game started, its loading done). */
@RunWith(EmulatorRunner.class)
public class ShippedResourcesTest {

	/** Images the code loads through loadTqmSprite (GraphicFont glyphs, Container arrows and scroll bars, icons). */
	private static final int[] TQM = { 23, 105, 126, 129, 138, 139, 140, 179, 188, 201, 205, 216, 227 };
	/** Images the code loads with Image.createImage (wrapper menu icons, stats and HP lines, FontWrapper fonts). */
	private static final int[] PLAIN = { 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 116, 165, 188, 190, 201, 205,
			216, 220 };
	/** index:frames for every image the code shows more than one frame of (the highest setFrame + 1). */
	private static final String FRAMES = "3:4,4:6,13:2,14:2,21:2,22:3,23:4,29:2,32:8,36:2,37:2,39:4,40:2,42:2,43:2,44:2,"
			+ "48:2,49:2,50:2,51:2,55:2,56:2,57:2,59:2,60:2,61:2,76:2,77:5,78:2,80:2,83:2,85:2,86:2,87:4,99:2,105:3,"
			+ "111:3,114:2,129:3,136:2,141:3,142:2,144:8,148:10,149:8,150:8,151:10,152:8,153:3,154:8,155:8,156:8,157:8,"
			+ "158:11,159:11,160:11,161:8,162:4,163:3,164:7,168:8,169:4,171:4,173:7,174:4,175:2,176:4,177:4,180:7,181:11,"
			+ "183:4,186:3,187:9,189:3,192:4,194:2,197:2,198:2,199:2,200:2,203:4,209:6,211:3,212:3,213:3,221:2,222:3,"
			+ "223:13,224:13,226:2,230:4,232:3,236:3,238:2,239:3,240:3,243:4,251:2,252:2,253:2,";

	/**
	 * Starts the MIDlet only once. Whichever test runs second reuses the loaded resource tables.
	 */
	private static void started() throws Exception {
		if (Play.midlet == null) {
			Play.start();
			Play.waitFor(13, -2); // GameTemplate built, every resource table loaded
		}
	}

	@Test
	public void everyMapReadsIntoRoadsWavesAndACastle() throws Exception {
		started();
		GameTemplate.portal = GameLogic.loadSystemSprite(171); // as state 18 loads it before GameTemplate.init
		// 25 stages: the 21 campaign maps, survival1-3 and theme3.
		String[] maps = new String[25];
		int[] themes = new int[25];
		for (int i = 0; i < 21; i++) { // GameTemplate.init: castles 1-7 grass, 8-14 ice, 15-21 lava
			maps[i] = "map" + (i + 1);
			// For example, castle 8 is i = 7, which gives theme 15 + 1 = 16.
			themes[i] = 15 + i / 7;
		}
		for (int i = 1; i <= 3; i++) { // survival: any map on any theme
			maps[20 + i] = "survival" + i;
			themes[20 + i] = 14 + i;
		}
		maps[24] = "theme3";
		themes[24] = -1; // its own theme
		for (int m = 0; m < maps.length; m++) {
			String map = maps[m];
			// This state is kept between maps, so it is cleared to make each check see only the
			// current map.
			GameTemplate.enemyWaves.clear();
			ObjectsGroup.clear();
			PortalGroup.clear();
			// -1 makes a map that places no castle fail below (gateX = 2 < 3) instead of passing
			// with the previous map's castle.
			GameTemplate.myCastle._castleTileX = -1;
			StageReader.loadStage("/com/lannolor/fantasydefense/" + map + ".m", themes[m]);

			assertEquals(map, themes[m] == -1 ? 17 : themes[m], GameTemplate._theme);
			assertNotNull(map + " castle of the theme", GameTemplate.castle);
			int gateX = GameTemplate.myCastle._castleTileX + 3;
			assertTrue(map + " castle placed", gateX >= 3 && gateX < GameTemplate.levelWidth);
			Roads roads = GameTemplate.roads;
			assertTrue(map, roads.getRoadCount() > 0);
			for (int r = 0; r < roads.getRoadCount(); r++) {
				assertTrue(map, roads.getRoadNodeCount(r) > 2);
				// The first node is absolute and the rest are offsets, so the sum is where the
				// road ends: it must be (gateX, 0).
				int x = roads.getRoadNodeX(r, 0);
				int y = roads.getRoadNodeY(r, 0);
				for (int n = 1; n < roads.getRoadNodeCount(r); n++) {
					x += roads.getRoadNodeX(r, n);
					y += roads.getRoadNodeY(r, n);
				}
				assertEquals(map + " road " + r + " ends at the castle gate", gateX + "," + 0, x + "," + y);
				assertTrue(map, roads.getRoadTile(x - 1, y) >= 0); // nodes count from a border: the last tile of the level
			}
			if (map.startsWith("survival")) {
				assertEquals(map + ": waves are generated", 0, EnemyWaves._waveCount);
			} else {
				assertTrue(map, EnemyWaves._waveCount > 0);
			}
			for (int w = 0; w < EnemyWaves._waveCount; w++) {
				int type = EnemyWaves.getWaveType(w);
				assertTrue(map + " wave " + w + " enemy " + type, type >= 0 && type <= 8); // Enemy types 0-8
			}
		}
	}

	@Test
	public void everyImageLoadsAsTheSpriteTheCodeCutsFromIt() throws Exception {
		started();
		for (int i = 0; i < Resources.imgNames.length; i++) {
			// The leading comma makes ",3:" match only entry 3, never 13, and the trailing comma
			// in FRAMES ends the last entry. For example, i = 4 reads 6 and an absent index reads
			// 1.
			String at = "," + FRAMES;
			int k = at.indexOf("," + i + ":");
			int frames = k < 0 ? 1 : Integer.parseInt(at.substring(at.indexOf(':', k) + 1, at.indexOf(',', k + 1)));
			String name = i + " " + Resources.imgNames[i];
			boolean plain = in(PLAIN, i);
			if (plain) {
				assertNotNull(name, Image.createImage("/com/lannolor/fantasydefense/" + Resources.imgNames[i] + ".png"));
			}
			if (in(TQM, i)) {
				// setFrame throws when the sprite has fewer frames than the code uses.
				MainLogic.loadTqmSprite(i).setFrame(frames - 1);
			} else if (!plain) {
				javax.microedition.lcdui.game.Sprite s = MainLogic.loadSystemSprite(i);
				// The sprite's frame size must match the first two entries of imgData.
				assertEquals(name, Resources.imgData[i][0] + "x" + Resources.imgData[i][1], s.getWidth() + "x" + s.getHeight());
				assertTrue(name + ": " + s.getRawFrameCount() + " frames", s.getRawFrameCount() >= frames);
			}
		}
	}

	private static boolean in(int[] set, int i) {
		for (int j = 0; j < set.length; j++) {
			if (set[j] == i) {
				return true;
			}
		}
		return false;
	}
}
