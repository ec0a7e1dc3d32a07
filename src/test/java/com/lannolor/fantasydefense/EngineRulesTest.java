/*
 * Exercises engine and wrapper classes directly, with only as much of the running game as each
 * check needs: sprite framing, interpolated motion, Base64, graphic fonts, scrolling containers,
 * frame margins, SMS delivery and XML parsing. Tests that load resources or sprites call
 * started(), which launches the MIDlet once per run; the interpolation, Base64 and XML tests run
 * on plain code. Private fields and GameImage's static image cache are reached by reflection, and
 * shared static state changed for a test, such as MainLogic.width, is restored in a finally block
 * so later tests see the real screen.
 */
package com.lannolor.fantasydefense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lannolor.agave.IReader;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.net.WMASms;
import com.lannolor.agave.ui.GameImage;
import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.agave.ui.Sprite;

import emulator.EmulatorRunner;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.kxml.Xml;
import org.kxml.parser.ParseEvent;
import org.kxml.parser.Tag;
import org.kxml.parser.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules of the engine's own classes that sprites, fonts, menus, frames, moving units, SMS and the wrapper's data rest on. */
@RunWith(EmulatorRunner.class)
public class EngineRulesTest {

	/**
	 * The test image is 12x6, so frames of 4x3, 4x6, 12x3 and 12x6 divide it evenly, while 5x3 and
	 * 4x4 leave a remainder.
	 */
	private static final int W = 12, H = 6;

	/**
	 * Starts the MIDlet only if no earlier test in this run did, then waits until Play reports
	 * state 13 with substate -2.
	 */
	private static void started() throws Exception {
		if (Play.midlet == null) {
			Play.start();
			Play.waitFor(13, -2);
		}
	}

	@Test
	public void aSpriteCutsItsFramesRowByRowAndRefusesAnImageThatIsNotAMultipleOfTheFrame() throws Exception {
		started();
		// Each pixel is unique: block+1 goes from bit 20 up, so no block is zero; x sits in bits
		// 8-15 and y in bits 0-7. A mismatch therefore shows both the frame and the position.
		int[] rgb = new int[W * H]; // six 4x3 blocks of their own colour, each pixel a shade of it
		for (int i = 0; i < rgb.length; i++) {
			// Blocks are 4 wide and 3 high, three to a row; for example i=40 is y=3, x=4, giving
			// (3/3)*3 + 4/4 = block 4.
			int block = (i / W / 3) * 3 + (i % W) / 4;
			rgb[i] = 0xFF000000 | (block + 1) << 20 | (i % W) << 8 | i / W;
		}
		// The image goes straight into GameImage's static cache under the key used on the next
		// line, so createTqmSpriteImage finds it without a resource file.
		Field cache = GameImage.class.getDeclaredField("images");
		cache.setAccessible(true);
		((Hashtable) cache.get(null)).put("test/grid", Image.createRGBImage(rgb, W, H, true));
		GameImage image = GameImage.createTqmSpriteImage("test/grid");

		assertFrames(new Sprite(image, 4, 3), 4, 3, rgb); // a grid, 3 x 2
		assertFrames(new Sprite(image, 4, 6), 4, 6, rgb); // a strip across
		assertFrames(new Sprite(image, 12, 3), 12, 3, rgb); // a strip down
		assertFrames(new Sprite(image), 12, 6, rgb); // the whole image

		// 5x3 and 4x4 don't divide 12x6, 24 is wider than the image, and a zero side is refused.
		// Each must throw IllegalArgumentException; a constructor that returns reaches fail.
		int[][] sizes = { { 5, 3 }, { 4, 4 }, { 24, 6 }, { 0, 3 }, { 4, 0 } };
		for (int i = 0; i < sizes.length; i++) {
			try {
				new Sprite(image, sizes[i][0], sizes[i][1]);
				fail("frame " + sizes[i][0] + "x" + sizes[i][1] + " of a 12x6 image");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	/** Frame f is the f-th fw x fh block, row by row; there are no more frames than blocks. */
	private static void assertFrames(Sprite sprite, int fw, int fh, int[] rgb) {
		// For 4x3 this is (12/4)*(6/3) = 6 frames.
		int count = (W / fw) * (H / fh);
		// The message is the expected size, so a failure prints both sizes side by side.
		assertEquals(fw + "x" + fh, fw + "x" + fh, sprite.getWidth() + "x" + sprite.getHeight());
		for (int f = 0; f < count; f++) {
			// A fresh fw x fh image per frame, painted at the origin, holds only that frame's
			// pixels.
			Image out = Image.createImage(fw, fh);
			sprite.setFrame(f);
			sprite.setPosition(0, 0);
			sprite.paint(out.getGraphics());
			int[] px = new int[fw * fh];
			out.getRGB(px, 0, fw, 0, 0, fw, fh);
			for (int p = 0; p < px.length; p++) {
				// Maps pixel p of frame f back to the source. For 4x3, f=4, p=5: x = (4%3)*4 + 5%4
				// = 5 and y = (4/3)*3 + 5/4 = 4.
				int x = (f % (W / fw)) * fw + p % fw, y = (f / (W / fw)) * fh + p / fw;
				// Hex strings make the encoded block, x and y readable in a failure.
				assertEquals("frame " + f + " of " + fw + "x" + fh + " at " + p, Integer.toHexString(rgb[y * W + x]),
						Integer.toHexString(px[p]));
			}
		}
		// One past the last frame must throw IndexOutOfBoundsException.
		try {
			sprite.setFrame(count);
			fail("frame " + count + " of " + count);
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void interpolatedPositionsRunFromTheStartAndEndOnTheDestination() {
		// Moving from (10,20) to (17,10) over 4 steps: step 0 must give the start, step 4 the
		// destination, and step 5, past the count, must stay on it.
		Utils.initInterpolation(10, 20, 17, 10);
		int[][] steps = { { 10, 20 }, { 11, 18 }, { 13, 15 }, { 15, 13 }, { 17, 10 }, { 17, 10 } };
		for (int step = 0; step < steps.length; step++) {
			int[] pos = Utils.nextInterpolatedPosCustomStep(step, 4);
			assertEquals("step " + step, steps[step][0] + "," + steps[step][1], pos[0] + "," + pos[1]);
		}
		Utils.initInterpolation(5, 5, 5, 5); // standing still
		// With no distance, any step gives the start point.
		int[] pos = Utils.nextInterpolatedPosCustomStep(1, 3);
		assertEquals("5,5", pos[0] + "," + pos[1]);
	}

	@Test
	public void base64DecodesWithPaddingAndSkipsLineBreaks() throws Exception {
		// A full quantum, one and two padding characters, CR/LF skipped, anything after padding
		// ignored ("TQ==TWFu" yields only "M"), and empty input giving empty output.
		String[][] cases = { { "TWFu", "Man" }, { "TWE=", "Ma" }, { "TQ==", "M" }, { "SGVs\r\nbG8=\n", "Hello" },
				{ "TQ==TWFu", "M" }, { "", "" } };
		for (int i = 0; i < cases.length; i++) {
			// ISO-8859-1 maps each byte to one char, so the bytes compare exactly.
			assertEquals(cases[i][0], cases[i][1], new String(com.lannolor.wrapper.Utils.decodeBase64(cases[i][0]), "ISO-8859-1"));
		}
		// Bytes above 0x7F are checked as bytes, so they can't be hidden by a charset conversion.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xEF }, com.lannolor.wrapper.Utils.decodeBase64("/+8="));
	}

	@Test
	public void aGraphicFontMapsCodeAndAltCodeToOneGlyphAndMeasuresStrings() throws Exception {
		started();
		IReader reader = new IReader();
		Hashtable root = reader.readFontMapData(MainLogic.getFontMapResName(179)); // g_font_7x12: 68 glyphs
		// In the root font, code and altCode ('A' and 'a') share glyph 32, '!' is the first glyph
		// and '~' the last.
		assertEquals(new Integer(0), root.get(new Integer('!')));
		assertEquals(new Integer(32), root.get(new Integer('A')));
		assertEquals(new Integer(32), root.get(new Integer('a')));
		assertEquals(new Integer(67), root.get(new Integer('~')));
		assertNull("altCode 0 maps nothing", root.get(new Integer(0)));
		// 68 codes plus 26 alt codes; an altCode of 0 adds no key.
		assertEquals(68 + 26, root.size());
		Hashtable german = reader.readFontMapData(MainLogic.getFontMapResName(216)); // g_fontde_50x22
		assertEquals(new Integer(0), german.get(new Integer('\u00c4')));
		assertEquals(new Integer(0), german.get(new Integer('\u00e4')));
		assertEquals(new Integer(3), german.get(new Integer('\u00df')));
		// 4 codes plus 3 alt codes.
		assertEquals(4 + 3, german.size());

		Hashtable langs = new Hashtable();
		// Binds language 1 to font 216, with 179 as the root font.
		langs.put(new Integer(1), new Integer(216));
		GraphicFont font = GraphicFont.getFont(179, langs);
		assertEquals(12, font.getHeight());
		// Each character is glyph width 7 plus 1 spacing: "Aa~" is 3*8 = 24.
		assertEquals(3 * (7 + 1), font.getStringWidth("Aa~"));
		assertEquals(2 * (7 + 1), font.getStringWidth("a\u00e4")); // no German font bound: a blank root glyph
		// Switches to language 1, so the bound font 216 takes over and the height becomes 22.
		font.reinitialize(1);
		assertEquals(22, font.getHeight());
		// 'a' still comes from the root (8), while the two German letters take 50+1 each: 8 + 102
		// = 110.
		assertEquals((7 + 1) + 2 * (50 + 1), font.getStringWidth("a\u00e4\u00df"));
		assertEquals(7 + 1, font.getStringWidth("\u20ac")); // in no font
		font.reinitialize(7); // a language on the root font alone
		assertEquals(12, font.getHeight());

		font.reinitialize(1);
		// Every mapped code of both fonts is drawn in one string; the check is only that drawing
		// throws nothing, not the pixels.
		StringBuffer all = new StringBuffer();
		for (Enumeration e = root.keys(); e.hasMoreElements();) {
			all.append((char) ((Integer) e.nextElement()).intValue());
		}
		for (Enumeration e = german.keys(); e.hasMoreElements();) {
			all.append((char) ((Integer) e.nextElement()).intValue());
		}
		font.drawString(Image.createImage(20, 20).getGraphics(), all.toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	@Test
	public void aTextTallerThanItsContainerMovesItsThumbAndALabelTakesTheBottomAnchor() throws Exception {
		started();
		Container text = new Container(100, 40, 129);
		StringBuffer words = new StringBuffer();
		// Forty words can't fit in 40 pixels of height, so the text must scroll.
		for (int i = 0; i < 40; i++) {
			words.append("word ");
		}
		text.setText(words.toString(), GameLogic.getSystemFont(), null, Graphics.LEFT);
		// _scrollbarY is private and is read by reflection. next must move the thumb down, and
		// prev must bring it back exactly.
		int top = ((Integer) Play.field(text, "_scrollbarY")).intValue();
		text.next();
		assertTrue(((Integer) Play.field(text, "_scrollbarY")).intValue() > top);
		text.prev();
		assertEquals(top, ((Integer) Play.field(text, "_scrollbarY")).intValue());

		TextLabel label = new TextLabel("OK", 1, GameLogic.getSystemFont(), null, 100);
		label.setAnchor(Graphics.LEFT | Graphics.BOTTOM);
		// Laying out the row at height 40 places the bottom-anchored label. With a font 12 high
		// the expected _vMargin is 40 - 1 - 13 = 26.
		new Row(100, new Cell[] { label }).setSize(100, 40);
		assertEquals(40 - 1 - (GameLogic.getSystemFont().getHeight() + 1), ((Integer) Play.field(label, "_vMargin")).intValue());
	}

	@Test
	public void theFrameFitsANarrowScreenAndACharacterWithoutAGlyphTakesNoWidth() throws Exception {
		started();
		// The real width is saved so the finally block can put it back.
		int width = MainLogic.width;
		int segment = GameLogic.loadSprite(135).getWidth();
		try {
			MainLogic.width = 150;
			FramedPaper.initMargin();
			int wide = ((Integer) Play.field(FramedPaper.class, "frameHorizontalWide")).intValue();
			// 22 segments, minus enough whole segments to shed the excess over 150 pixels, rounded
			// up. With an 8-pixel segment: 192 - 150 = 42, (42 + 7) / 8 = 6, wide = 16, and (16 +
			// 2) * 8 = 144 <= 150.
			assertEquals(22 - (24 * segment - 150 + segment - 1) / segment, wide);
			assertTrue((wide + 2) * segment <= 150);
		} finally {
			MainLogic.width = width;
			FramedPaper.initMargin();
		}

		FontWrapper font = new FontWrapper("en");
		int spacing = ((Integer) Play.field(font, "_spacing")).intValue();
		// 'é' has no glyph in the English font, so it adds only the spacing.
		assertEquals(font.stringWidth("A") + spacing, font.stringWidth("A\u00e9"));
		font.drawString(Image.createImage(40, 20).getGraphics(), "a\u00e9", 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	@Test
	public void anIncomingSmsIsReadFromTheConnectionThatAnnouncedIt() throws Exception {
		started();
		// An array lets the anonymous listener hand the message back to the test.
		final String[] received = new String[1];
		WMASms sms = new WMASms();
		sms.setListener(new ISMSListener() {
			public void notifySmsSent(int status) {
			}

			public synchronized void notifySmsReceived(String message) {
				received[0] = message;
			}
		});
		// The connection's receive always returns the same text message. The listener may be
		// called on another thread, so the test polls for up to 5 seconds.
		sms.notifyIncomingMessage(new MessageConnection() {
			public Message newMessage(String type) {
				return null;
			}

			public void send(Message msg) {
			}

			public Message receive() {
				return new TextMessage() {
					public String getAddress() {
						return "sms://+48500100200";
					}

					public void setAddress(String address) {
					}

					public String getPayloadText() {
						return "CODE 1234";
					}

					public void setPayloadText(String data) {
					}
				};
			}

			public void close() {
			}
		});
		long end = System.currentTimeMillis() + 5000;
		while (received[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("CODE 1234", received[0]);
	}

	@Test
	public void theWrappersXmlSkipsADoctypeWithItsInternalSubset() throws Exception {
		// The DOCTYPE carries an internal subset of ELEMENT declarations that the parser must step
		// over, brackets included.
		XmlParser parser = new XmlParser(new StringReader(
				"<?xml version=\"1.0\"?><!DOCTYPE news [<!ELEMENT news (item)*><!ELEMENT item (#PCDATA)>]><news><item>A &amp; B</item></news>"));
		StringBuffer events = new StringBuffer();
		ParseEvent event;
		// Builds a trace of text and <name>/</name> tags. The expected trace holds only the
		// elements and text, with &amp; decoded to &.
		while ((event = parser.read()).getType() != Xml.END_DOCUMENT) {
			events.append(event.getType() == Xml.TEXT ? event.getText() : "<" + (event.getType() == Xml.END_TAG ? "/" : "") + ((Tag) event).getName() + ">");
		}
		assertEquals("<news><item>A & B</item></news>", events.toString());
	}
}
