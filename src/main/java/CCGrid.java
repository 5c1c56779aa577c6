/*
 * Runs a code-guessing game on a canvas: a secret code of four distinct values from 1 to 6 is
 * drawn, and the player edits guesses that are scored against it. Each guess is an inner Tip. The
 * canvas fits a square grid to the screen, and each Tip paints itself into its own row, placing
 * cells with findId, getX and getY. Keys edit only the last Tip in the tips vector, and only while
 * gsts is 1. The Test command scores that Tip and then either ends the game or appends a new Tip
 * that copies its colors.
 */
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class CCGrid extends Canvas implements CommandListener {
    MIDlet midlet;
    Display disp;
    Command cend, cneu, ctest;

    Random rand;
    /**
     * Secret code; setcode fills it with four distinct values from 1 to 6, and both Tip.compare
     * and the level-1 header read it.
     */
    int code[] = { 0, 0, 0, 0 };
    /**
     * Guesses in order of tipnr, where only the last element is editable. A new Tip copies the
     * colors of the current last one, so it must be built before it is added.
     */
    Vector tips;

    int lvl = 1;

    /**
     * Columns and rows of the grid (6 at level 1, 8 otherwise), their product, and one cell's
     * width and height in pixels.
     */
    int elcountb, elcounth, elcount, elw, elh;
    /**
     * Canvas size, square grid size, and the grid's top-left offset that centres it on the canvas.
     */
    int cw, ch, gw, gh, gx, gy;
    /**
     * Game state: 0 before initgame, 1 while a guess is being edited, 2 once won, 3 once lost;
     * keys and Test act only in state 1.
     */
    int gsts = 0;

    /**
     * Indexed by color number through translateColor; guess and code values run from 1 to 6.
     */
    int rgbcolor[] = { 0x000000, 0x0000FF, 0x770000, 0xFF0000, 0xFF00FF, 0xFFFF00, 0x00DD00 };

    public CCGrid(int lvl, ColorCode mdml) {
	midlet = mdml;
	disp = Display.getDisplay(midlet);
	rand = new Random();
	tips = new Vector();

	// The level set here decides both the grid size and the level-1 loss rule checked later.
	setdimensions(lvl);
	initgame();

	setCommandListener(this);
	ctest = new Command("Test", Command.SCREEN, 1);
	addCommand(ctest);
	cend = new Command("Ende", Command.SCREEN, 2);
	addCommand(cend);
	cneu = new Command("Neustart", Command.SCREEN, 2);
	addCommand(cneu);
    }

// -- setdimensions, initialize, paint  --
    protected void setdimensions(int lvl) {
	this.lvl = lvl;
	switch (lvl) {
	    case 1:
		elcountb = 6;
		elcounth = 6;
		elcount = elcountb * elcounth;
		break;
	    default:
		elcountb = 8;
		elcounth = 8;
		elcount = elcountb * elcounth;
		break;
	};
	// The grid is a square 5 pixels shorter than the canvas's smaller side, trimmed to a multiple
	// of the cell count. For a 176x208 canvas at level 1, 171 becomes 168, cells are 28 pixels, gx
	// is 4 and gy is 20.
	cw = getWidth();
	ch = getHeight();
	gw = cw;
	gh = ch;
	if (gw < gh) {
	    gh = gw - 5;
	    gw = gw - 5;
	} else {
	    gw = gh - 5;
	    gh = gh - 5;
	}
	// round off width and height
	gw -= gw % elcountb;
	gh -= gh % elcounth;
	gx = (cw - gw) / 2;
	gy = (ch - gh) / 2;
	elw = gw / elcountb;
	elh = gh / elcounth;
    }

    /**
     * Restarts the game by clearing all guesses, drawing a new code, and adding a first guess with
     * random colors that is scored at once. If that guess already matches, the game is won.
     * Otherwise a second Tip copying its colors becomes the one the player edits.
     */
    protected void initgame() {
	if (tips.size() > 0) {
	    tips.removeAllElements();
	}
	setcode();
	Tip aktip = new Tip(1, this);
	tips.addElement(aktip);
	if (aktip.compare()) {
	    // sth. to do - WINNER
	    gsts = 2;
	} else {
	    if (lvl == 1 && aktip.tipnr > 4) {
		gsts = 3; // beaten
		showInfo("nur Zweiter ...");
	    } else {
		gsts = 1; // working
		aktip = new Tip(tips.size() + 1, this);
		tips.addElement(aktip);
	    }
	}
    }

    protected boolean setcode() {
	int tz;
	// Resetting to zeros first matters because elinlist checks the whole array. Zeros never
	// collide with draws of 1 to 6, so only values already placed force a redraw.
	code = new int[] { 0, 0, 0, 0 };
	for (int n = 0; n < 4; n++) {
	    tz = getzfzahl(6);
	    while (elinlist(tz, code)) {
		tz = getzfzahl(6);
	    }
	    code[n] = tz;
	}
	return true;
    }

    /**
     * Linear search: true if elem appears anywhere in vec, and false for an empty array.
     */
    protected boolean elinlist(int elem, int[] vec) {
	for (int i = 0; i < vec.length; i++) {
	    if (elem == vec[i]) {
		return true;
	    }
	}
	return false;
    }
// -- Commands --
    public void commandAction(Command c, Displayable s) {
	if (c == cend) {
	    midlet.notifyDestroyed();
	}
	if (c == cneu) {
	    initgame();
	    repaint();
	}
	// Test is ignored unless a guess is being edited, so a finished game cannot be rescored.
	if (c == ctest && gsts == 1) {
	    Tip lasttip = (Tip) tips.lastElement();
	    boolean winner = lasttip.compare();
	    repaint();
	    if (winner) {
		// winner, do sth. more than showInfo()
		gsts = 2;
		showWinnerInfo();
	    } else {
		// At level 1 a failed fifth guess loses, since rows 2 to 6 of the 6-row grid then hold all
		// five guesses.
		if (lvl == 1 && lasttip.tipnr > 4) {
		    gsts = 3; // beaten
		    showInfo("nur Zweiter ...");
		} else {
		    gsts = 1; // working
		    // The new Tip copies the colors of the tip just tested, because its constructor reads
		    // tips.lastElement before the new Tip is added.
		    lasttip = new Tip(tips.size() + 1, this);
		    tips.addElement(lasttip);
		    repaint();
		}
	    }
	}
    }

    /**
     * Maps a 1-based column x and row y to a 0-based cell id counted row by row; with 6 columns,
     * findId(1, 2) is 6, the first cell of the second row.
     */
    protected int findId(int x, int y) {
	return (x - 1 + elcountb * (y - 1));
    }

    /**
     * Left pixel of a cell: its column, id % elcountb, times the cell width, plus gx. For a
     * 168-pixel grid with gx 4, id 7 gives 4 + 1*168/6 = 32.
     */
    protected int getX(int id) {
	// convert element-id into egbpx
	return gx + id % elcountb * gw / elcountb;
    }

    /**
     * Top pixel of a cell: its row, id / elcountb, scaled by gh over the row count, plus gy.
     */
    protected int getY(int id) {
	// convert element-id into egbpy
	return gy + id / elcountb * gh / elcounth;
    }

    protected int translateColor(int nr) {
	return rgbcolor[nr];
    }

    /**
     * Clears the whole canvas; ausgabe then draws the grid and all guesses over it.
     */
    protected void paint(Graphics g) {
	g.setColor(150, 150, 250);
	g.fillRect(0, 0, getWidth(), getHeight());

	g.setColor(0x000000);

	ausgabe(g);
    }

    public String[] split(String original, String delimiter) {
	// Splits the whole string, starting at index 0.
	return split(original, delimiter, 0, 0);
    }

    /**
     * startKey does not affect the result. An empty or fully consumed string yields an empty
     * array, and a trailing delimiter adds no empty last item.
     */
    protected String[] split(String original, String delimiter, int startIndex, int startKey) {
	Vector nodes = new Vector();
	String head, tail;
	int index;
	tail = original.substring(startIndex);
	// Each pass cuts off the text before the next delimiter and continues after it; a last piece
	// without a delimiter ends the loop.
	while (tail.length() > 0) {
	    index = tail.indexOf(delimiter);
	    if (index > -1) {
		head = tail.substring(0, index);
		nodes.addElement(head);
		tail = tail.substring(index + delimiter.length());
	    } else {
		nodes.addElement(tail);
		tail = "";
	    }
	}
	/* Convert the vector into a string array. */
	String[] outStr = new String[nodes.size()];
	for (int i = 0; i < nodes.size(); i++) {
	    outStr[i] = (String) nodes.elementAt(i);
	}
	return outStr;
    }

// -- g-Ausgabe --
    public void ausgabe(Graphics g) {
	g.setColor(0x888888);
	g.fillRect(gx, gy, gw + 1, gh + 1);
	g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
	if (lvl == 1) {
	    int y0 = getY(0);
	    int x0 = getX(0);
	    // Header
	    g.setColor(0x888888);
	    g.fillRect(x0, y0, elw * 6, elh);
	    g.setColor(0);
	    g.fillArc(x0 + elw / 8, y0 + elh / 8, elw - elw / 4, elh - elh / 4, 0, 360);
	    g.setColor(0x888888);
	    g.fillArc(x0 + elw / 4, y0 + elh / 4, elw - elw / 2, elh - elh / 2, 0, 360);
	    g.setColor(0x000000);
	    g.fillArc(x0 + elw / 3, y0 + elh / 3, elw / 3, elh / 3, 0, 360);
	    // some lines
	    g.drawLine(x0, y0 + elh / 2, x0 + elw, y0 + elh / 2);
	    g.drawLine(x0 + elw / 2, y0, x0 + elw / 2, y0 + elh);
	    // code
	    if (gsts == 2) {
		for (int n = 1; n < 5; n++) {
		    int px0 = getX(n);
		    g.setColor(translateColor(code[n - 1]));
		    g.fillArc(px0 + elw / 8, y0 + elh / 8, elw - elw / 4, elh - elh / 4, 0, 360);
		}
	    } else {
		for (int n = 1; n < 5; n++) {
		    int px0 = getX(n);
		    g.setColor(0xDDDDDD);
		    g.fillArc(px0 + elw / 8, y0 + elh / 8, elw - elw / 4, elh - elh / 4, 0, 360);
		    g.setColor(0x000000);
		    g.drawString("?", px0 + elw / 2, y0 + elh / 7, Graphics.TOP | Graphics.HCENTER);
		}
	    }
	    // farben
	    int px0 = getX(5);
	    for (int n = 1; n < 7; n++) {
		g.setColor(translateColor(n));
		if (n < 6) {
		    g.fillRect(px0 + 1, y0 + (n - 1) * elh / 6, elw - 1, elh / 5);
		} else {
		    g.fillRect(px0 + 1, y0 + (n - 1) * elh / 6, elw - 1, elh / 6);
		}
	    }
	    // restore color
	    g.setColor(0x000000);
	    // -- rule --
	    int lx0 = getX(0);
	    g.drawLine(lx0, y0 + elh - 1, lx0 + 6 * elw, y0 + elh - 1);
	}
	Tip aktip;
	Enumeration tipi = tips.elements();
	while (tipi.hasMoreElements()) {
	    aktip = (Tip) tipi.nextElement();
	    aktip.print(g);
	}
    }

    protected void showWinnerInfo() {
	Alert infobox = new Alert("WINNER", "You are a Winner!", null, null);
	infobox.setTimeout(2000);
	disp.setCurrent(infobox, this);
    }

    protected void showInfo(String text) {
	Alert infobox = new Alert("INFO", text, null, null);
	infobox.setTimeout(5000);
	disp.setCurrent(infobox, this);
    }

    /**
     * Returns 1 to ende. The remainder of nextInt lies between -(ende-1) and ende-1, so its
     * absolute value lies between 0 and ende-1; with ende 6 the result is 1 to 6.
     */
    protected int getzfzahl(int ende) {
	return Math.abs(rand.nextInt() % ende) + 1;
    }
// -- events --
    protected void keyPressed(int keyCode) {
	int action = getGameAction(keyCode);
	// Keys are ignored unless a guess is being edited.
	if (gsts != 1) {
	    return;
	}
	// Only the newest Tip is edited. Up and Down change the color in the marked slot, Left and
	// Right move the cursor or the dragged piece, and Fire picks up or drops.
	Tip aktip = (Tip) tips.lastElement();
	switch (action) {
	    case Canvas.UP:
		aktip.colorUp();
		repaint();
		break;
	    case Canvas.DOWN:
		aktip.colorDown();
		repaint();
		break;
	    case Canvas.LEFT:
		aktip.goLeft();
		repaint();
		break;
	    case Canvas.RIGHT:
		aktip.goRight();
		repaint();
		break;
	    case Canvas.FIRE:
		aktip.doFire();
		repaint();
		break;
	}
    }

    protected void keyRepeated(int keyCode) {
	// Held keys repeat the same action, so the cursor or color keeps stepping.
	keyPressed(keyCode);
    }

    /**
     * One guess of four colors in slots 0 to 3. It also holds its score after compare and its
     * editing state: a cursor, an optional dragged slot and the drag offset.
     */
    class Tip {
	CCGrid grd;
	int tipnr = 0;
	boolean tested = false;
	int[] colors;
	int[] colorsts;
	int[] possts;
	int colorcount = 0;
	int poscount = 0;
	/**
	 * Cursor slot 0 to 3, set to -1 while a slot is dragged; the color methods return early during
	 * a drag, so they never index with -1.
	 */
	int marked = 0;
	/**
	 * Slot picked up by Fire, or -1. movedby is the offset to its target slot, clamped so dragged
	 * + movedby stays within 0 to 3.
	 */
	int dragged = -1;
	int movedby = 0;

	public Tip(int tnr, CCGrid mgrd) {
	    grd = mgrd;
	    tipnr = tnr;

	    int tz = 0;
	    colors = new int[4];
	    colorsts = new int[4];
	    possts = new int[4];

	    // Only the first Tip draws random distinct colors; colors starts as zeros, so the
	    // distinctness check sees only values already placed.
	    for (int n = 0; n < 4; n++) {
		if (tipnr == 1) {
		    tz = getzfzahl(6);
		    while (elinlist(tz, colors)) {
			tz = getzfzahl(6);
		    }
		    colors[n] = tz;
		}
		colorsts[n] = 0;
		possts[n] = 0;
	    }
	    // Later Tips copy the last guess in the grid's list, so the player edits from the previous
	    // guess.
	    if (tipnr != 1) {
		Tip lasttip = (Tip) grd.tips.lastElement();
		for (int n = 0; n < 4; n++) {
		    colors[n] = lasttip.colors[n];
		}
	    }
	}
	// compare itself with global code
	protected boolean compare() {
	    colorcount = 0;
	    poscount = 0;
	    for (int i = 0; i < 4; i++) {
		if (colors[i] == grd.code[i]) {
		    possts[i] = 1; // right pos
		    poscount++;
		    colorsts[i] = 1; // right color
		    colorcount++;
		} else {
		    possts[i] = 0; // wrong position
		    if (elinlist(colors[i], grd.code)) {
			colorsts[i] = 1;
			colorcount++;
		    } else {
			colorsts[i] = 0;
		    }

		}
	    }
	    tested = true;
	    return (poscount == 4);
	}

	public boolean colorUp() {
	    if (dragged != -1) return false;

	    // step to the previous color among the unused ones and the current one
	    int temp = colors[marked];
	    // Builds the sorted list of choices: the two colors not in the guess plus the current one,
	    // three entries in all while colors stay distinct. For colors {2,5,1,3} and slot 0 (color
	    // 2) the list is {2,4,6}, so Up keeps 2 while Down picks 4.
	    int[] useablecolors = new int[4];
	    int oldpos = 0;
	    int newpos = 0;
	    for (int i = 1; i < 7; i++) {
		if (!elinlist(i, colors)) {
		    useablecolors[newpos] = i;
		    newpos++;
		}
		if (i == temp) {
		    useablecolors[newpos] = i;
		    oldpos = newpos;
		    newpos++;
		}
	    }
	    // Stops at the first entry rather than wrapping around.
	    if (oldpos > 0) colors[marked] = useablecolors[oldpos - 1];
	    return true;
	}
    
	public boolean colorDown() {
	    if (dragged != -1) return false;

	    // step to the next color among the unused ones and the current one
	    int temp = colors[marked];
	    int[] useablecolors = new int[4];
	    int oldpos = 0;
	    int newpos = 0;
	    for (int i = 1; i < 7; i++) {
		if (!elinlist(i, colors)) {
		    useablecolors[newpos] = i;
		    newpos++;
		}
		if (i == temp) {
		    useablecolors[newpos] = i;
		    oldpos = newpos;
		    newpos++;
		}
	    }
	    // Stops at the last entry; newpos ends as the list length.
	    if (oldpos + 1 < newpos) colors[marked] = useablecolors[oldpos + 1];
	    return true;
	}
    
	public boolean goRight() {
	    if (dragged != -1) {
		movedby++;
		// A step past slot 3 is undone by clamping the offset and reported with false.
		if (dragged + movedby > 3) {
		    movedby = 3 - dragged;
		    return false;
		}
	    } else {
		marked++;
		if (marked > 3) {
		    marked = 3;
		    return false;
		}
	    }
	    return true;
	}
    
	public boolean goLeft() {
	    if (dragged != -1) {
		movedby = movedby - 1;
		// A step before slot 0 is undone by clamping the offset to -dragged and reported with
		// false.
		if (dragged + movedby < 0) {
		    movedby = dragged * -1;
		    return false;
		}
	    } else {
		marked--;
		if (marked < 0) {
		    marked = 0;
		    return false;
		}
	    }
	    return true;
	}
    
	public boolean doFire() {
	    // The first press lifts the marked slot and hides the cursor. The second press swaps the
	    // lifted color with the one at dragged + movedby, which changes nothing if the offset is
	    // 0, and returns the cursor to the slot where the drag began.
	    if (dragged == -1) {
		dragged = marked;
		marked = -1;
		movedby = 0;
	    } else {
		int mem1 = colors[dragged];
		int mem2 = colors[dragged + movedby];
		colors[dragged + movedby] = mem1;
		colors[dragged] = mem2;
		marked = dragged;
		dragged = -1;
	    }
	    return true;
	}
    

	/**
	 * Draws this guess in grid row tipnr + 1, below the header. At level 1, once tested, column 1
	 * holds poscount and column 6 colorcount; columns 2 to 5 hold the four colors.
	 */
	public boolean print(Graphics g) {
	    int cid = 0;
	    int mx = 0;
	    int my = 0;
	    if (lvl == 1) {
		if (tested) {
		    g.setColor(0x888888);
		} else {
		    g.setColor(0xFFFFFF);
		}
		g.fillRect(getX(findId(1, tipnr + 1)) + 1, getY(findId(1, (tipnr + 1))), 6 * elw - 1, elh);
		// text
		g.setColor(0x000000);
		if (tested) {
		    g.drawString(poscount + "", getX(findId(1, tipnr + 1)) + elw / 2, getY(findId(1, (tipnr + 1))), Graphics.TOP | Graphics.HCENTER);
		}
		if (tested) {
		    g.drawString(colorcount + "", getX(findId(6, tipnr + 1)) + elw / 2, getY(findId(6, (tipnr + 1))), Graphics.TOP | Graphics.HCENTER);
		}
	    }
	    for (int n = 0; n < 4; n++) {
		// The dragged slot is left empty here and drawn at its target after the loop.
		if (dragged != n) {
		    cid = findId(n + 2, tipnr + 1);
		    mx = getX(cid);
		    my = getY(cid);
		    g.setColor(translateColor(colors[n]));
		    g.fillArc(mx + elw / 8, my + elh / 8, elw - elw / 4, elh - elh / 4, 0, 360);
		    // The red cursor frame shows only while the guess is still editable.
		    if (marked == n && !tested) {
			g.setColor(0xFF0000);
			g.drawRect(mx + elw / 8, my + elh / 8, elw - elw / 4, elh - elh / 4);
		    }
		    // Per-slot marks after testing: a check for the right position, a double arrow for a
		    // color found elsewhere in the code, and a cross for a color absent from it.
		    if (lvl == 1 && tested) {
			g.setColor(0x000000);
			if (possts[n] == 1) {
			    // right position, draw a checkmark
			    g.drawLine(mx + elw / 4, my + elh / 2, mx + elw / 2, my + elh * 3 / 4);
			    g.drawLine(mx + elw / 2, my + elh * 3 / 4, mx + elw * 3 / 4, my + elh / 4);
			} else {
			    if (colorsts[n] == 1) {
				// right color, draw a double arrow
				g.drawLine(mx + elw / 6, my + elh / 2, mx + elw * 5 / 6, my + elh / 2);
				g.drawLine(mx + elw / 6, my + elh / 2, mx + elw * 2 / 6, my + elh * 4 / 10);
				g.drawLine(mx + elw / 6, my + elh / 2, mx + elw * 2 / 6, my + elh * 6 / 10);
				g.drawLine(mx + elw * 5 / 6, my + elh / 2, mx + elw * 4 / 6, my + elh * 4 / 10);
				g.drawLine(mx + elw * 5 / 6, my + elh / 2, mx + elw * 4 / 6, my + elh * 6 / 10);
			    } else {
				// completely wrong
				g.drawLine(mx + elw / 4, my + elh / 4, mx + elw * 3 / 4, my + elh * 3 / 4);
				g.drawLine(mx + elw * 3 / 4, my + elh / 4, mx + elw * 1 / 4, my + elh * 3 / 4);
			    }
			}
		    }
		}
	    }
	    if (dragged != -1) {
		cid = findId(dragged + movedby + 2, tipnr + 1);
		mx = getX(cid);
		my = getY(cid);
		g.setColor(translateColor(colors[dragged]));
		// Drawn a quarter cell higher to show the piece as lifted.
		g.fillArc(mx + elw / 8, my + elh / 8 - elh / 4, elw - elw / 4, elh - elh / 4, 0, 360);
	    }
	    return true;
	}
    

    }
}
