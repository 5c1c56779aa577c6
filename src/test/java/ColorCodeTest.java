/*
 * JUnit tests that launch the ColorCode MIDlet in MicroEmulator's Headless runner and drive its
 * CCGrid screen by calling its key and command handlers directly, then read its fields. Each test
 * gets the grid from start(), which waits until the grid is the current screen; play() then
 * restarts with a seeded Random and overwrites the secret code and the editable row, so results
 * are fixed. Rows are Tip objects in grid.tips, and the last one is the row being edited. The
 * assertions expect gsts to be 1 while playing, 2 after a win and 3 after a loss.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/** Each test starts ColorCode in MicroEmulator's Headless runner, as the host starts it. */
public class ColorCodeTest {
    /**
     * Set by start() so tests can look up the MIDlet's Display, such as the Alert shown after a
     * win.
     */
    private MIDlet midlet;

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds; if the grid never appears, a screen of
     * another type makes the cast throw ClassCastException.
     */
    private CCGrid start() throws Exception {
	Headless.main(new String[] { "--appclassloader", "system", "ColorCode" });
	midlet = MIDletBridge.getCurrentMIDlet();
	for (int i = 0; i < 100 && !(Display.getDisplay(midlet).getCurrent() instanceof CCGrid); i++) {
	    Thread.sleep(50);
	}
	return (CCGrid) Display.getDisplay(midlet).getCurrent();
    }

    /** A started game with the code 1,2,3,4 and the row 1,2,3,4 to edit; row 1 is rolled again by
     * Neustart with a fixed seed, so a first guess that hits the code cannot end the game early. */
    private CCGrid play() throws Exception {
	CCGrid grid = start();
	grid.rand = new Random(1);
	grid.commandAction(grid.cneu, grid);
	// Set after Neustart so its freshly rolled code is replaced by a known one.
	grid.code = new int[] { 1, 2, 3, 4 };
	last(grid).colors = new int[] { 1, 2, 3, 4 };
	return grid;
    }

    private static CCGrid.Tip last(CCGrid grid) {
	return (CCGrid.Tip) grid.tips.lastElement();
    }

    /**
     * Maps a game action to this device's key code, so the tests don't depend on a particular
     * keypad layout.
     */
    private static void press(CCGrid grid, int action) {
	grid.keyPressed(grid.getKeyCode(action));
    }

    /**
     * Checks that every colour is in 1..6 and differs from each earlier one, so {1,2,3,4} passes
     * and {1,1,3,4} fails.
     */
    private static void assertDistinctColors(int[] colors) {
	for (int i = 0; i < 4; i++) {
	    assertTrue(colors[i] >= 1 && colors[i] <= 6);
	    for (int j = 0; j < i; j++) {
		assertTrue(colors[i] != colors[j]);
	    }
	}
    }

    @Test
    public void startShowsAScoredFirstGuessAndAnOpenCopy() throws Exception {
	CCGrid grid = start();
	CCGrid.Tip first = (CCGrid.Tip) grid.tips.firstElement();
	assertDistinctColors(grid.code);
	assertDistinctColors(first.colors);
	assertTrue(first.tested);
	// Only a first guess that hits the code (1 in 360) wins at once and gets no second row.
	if (first.poscount == 4) {
	    assertEquals(2, grid.gsts);
	    assertEquals(1, grid.tips.size());
	} else {
	    // The game continues, and the second row starts as an untested copy of the first.
	    assertEquals(1, grid.gsts);
	    assertEquals(2, grid.tips.size());
	    assertFalse(last(grid).tested);
	    assertArrayEquals(first.colors, last(grid).colors);
	}
    }

    @Test
    public void keysEditTheLastRowUntilTheGameIsOver() throws Exception {
	CCGrid grid = play();
	CCGrid.Tip row = last(grid);
	// Slot 0 is the leftmost, so LEFT leaves the cursor at 0; four RIGHTs stop at slot 3.
	press(grid, Canvas.LEFT);
	assertEquals(0, row.marked);
	press(grid, Canvas.RIGHT);
	press(grid, Canvas.RIGHT);
	press(grid, Canvas.RIGHT);
	press(grid, Canvas.RIGHT);
	assertEquals(3, row.marked);
	press(grid, Canvas.LEFT);
	press(grid, Canvas.LEFT);
	press(grid, Canvas.LEFT);
	// Slot 1 holds 1; the colours it may take are 1, 5 and 6, with no wrap-around.
	press(grid, Canvas.UP);
	assertEquals(1, row.colors[0]);
	// 1 goes to 5, then 6, and a third DOWN stays at 6.
	press(grid, Canvas.DOWN);
	press(grid, Canvas.DOWN);
	press(grid, Canvas.DOWN);
	assertEquals(6, row.colors[0]);
	press(grid, Canvas.UP);
	assertArrayEquals(new int[] { 5, 2, 3, 4 }, row.colors);
	// The first FIRE picks slot 0; FIRE on slot 2 swaps it with slot 0, giving {3,2,5,4}, and the
	// cursor returns to 0.
	press(grid, Canvas.FIRE);
	press(grid, Canvas.RIGHT);
	press(grid, Canvas.RIGHT);
	press(grid, Canvas.FIRE);
	assertArrayEquals(new int[] { 3, 2, 5, 4 }, row.colors);
	assertEquals(0, row.marked);

	// This row equals the code, so ctest wins the game; after that, keys change neither the cursor
	// nor the colours.
	row.colors = new int[] { 1, 2, 3, 4 };
	grid.commandAction(grid.ctest, grid);
	press(grid, Canvas.RIGHT);
	press(grid, Canvas.DOWN);
	press(grid, Canvas.FIRE);
	assertEquals(0, row.marked);
	assertArrayEquals(new int[] { 1, 2, 3, 4 }, row.colors);
    }

    @Test
    public void testScoresTheRowWinsOnTheCodeAndLosesAfterFiveRows() throws Exception {
	CCGrid grid = play();
	CCGrid.Tip row = last(grid);
	// Against code 1,2,3,4: only slot 0 matches exactly, and 1, 3 and 2 are in the code, so
	// colorsts marks slots 0, 1 and 3.
	row.colors = new int[] { 1, 3, 5, 2 };
	grid.commandAction(grid.ctest, grid);
	assertTrue(row.tested);
	assertEquals(1, row.poscount);
	assertEquals(3, row.colorcount);
	assertArrayEquals(new int[] { 1, 0, 0, 0 }, row.possts);
	assertArrayEquals(new int[] { 1, 1, 0, 1 }, row.colorsts);
	assertEquals(3, grid.tips.size());
	assertFalse(last(grid).tested);
	assertArrayEquals(row.colors, last(grid).colors);

	// These test rows 3 and 4, making 5 rows; testing row 5 loses, and no further row is added.
	grid.commandAction(grid.ctest, grid);
	grid.commandAction(grid.ctest, grid);
	assertEquals(1, grid.gsts);
	grid.commandAction(grid.ctest, grid);
	assertEquals(3, grid.gsts);
	assertEquals(5, grid.tips.size());
	grid.commandAction(grid.ctest, grid);
	assertEquals(5, grid.tips.size());

	// In a fresh game the row equals the code, so a single test wins and shows an Alert.
	grid = play();
	grid.commandAction(grid.ctest, grid);
	assertEquals(2, grid.gsts);
	assertEquals(2, grid.tips.size());
	assertTrue(Display.getDisplay(midlet).getCurrent() instanceof Alert);
    }

    @Test
    public void neustartAfterAFinishedGamePlaysAgain() throws Exception {
	CCGrid grid = play();
	grid.commandAction(grid.ctest, grid);
	grid.commandAction(grid.cneu, grid);
	assertEquals(1, grid.gsts);
	assertEquals(2, grid.tips.size());
	assertTrue(((CCGrid.Tip) grid.tips.firstElement()).tested);
	assertFalse(last(grid).tested);
    }

    @Test
    public void endeHandsTheDisplayBackToTheHost() throws Exception {
	CCGrid grid = start();
	grid.commandAction(grid.cend, grid);
	for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); i++) {
	    Thread.sleep(50);
	}
	assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void boardShowsTheCodeOnlyAfterAWin() throws Exception {
	CCGrid grid = play();
	grid.code = new int[] { 6, 2, 3, 4 };
	last(grid).colors = new int[] { 6, 2, 3, 4 };
	Image image = Image.createImage(grid.getWidth(), grid.getHeight());
	int[] pixel = new int[1];
	// The left part of code slot 1, beside its question mark.
	int x = grid.getX(1) + grid.elw / 4;
	int y = grid.getY(0) + grid.elh / 2;
	grid.paint(image.getGraphics());
	image.getRGB(pixel, 0, 1, x, y, 1, 1);
	// getRGB returns ARGB, so the mask drops the alpha byte before comparing.
	assertEquals(0xDDDDDD, pixel[0] & 0xFFFFFF);
	grid.commandAction(grid.ctest, grid);
	grid.paint(image.getGraphics());
	image.getRGB(pixel, 0, 1, x, y, 1, 1);
	assertEquals(0x00DD00, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void splitKeepsInnerEmptyItemsAndDropsTheTrailingOne() throws Exception {
	CCGrid grid = start();
	// In "a,b,,c," the empty item between commas is kept, and the trailing one is dropped.
	assertArrayEquals(new String[] { "a", "b", "", "c" }, grid.split("a,b,,c,", ","));
	assertEquals(0, grid.split("", ",").length);
    }

    @Test
    public void randomColourStaysInRangeWhenNextIntIsMinValue() throws Exception {
	CCGrid grid = start();
	// Integer.MIN_VALUE is the one int whose negation overflows back to itself, so this checks
	// getzfzahl's range at that edge.
	grid.rand = new Random() {
	    public int nextInt() {
		return Integer.MIN_VALUE;
	    }
	};
	int colour = grid.getzfzahl(6);
	assertTrue(colour >= 1 && colour <= 6);
    }
}
