/*
 * MIDlet entry point: its constructor builds one level-1 CCGrid with itself as owner, and startApp
 * puts that canvas on the display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class ColorCode extends MIDlet implements CommandListener {
    private Command exitCommand;
    private Display display;
    private Displayable grd;
    private int lvl=1;

    public ColorCode() {
	// The grid keeps this MIDlet to reach its Display and to call notifyDestroyed from its own end
	// command.
	grd = new CCGrid(lvl,this);
	display = Display.getDisplay(this);
    }

    public void startApp() {
	display.setCurrent(grd);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable s) {
	if (c == exitCommand) { 
	    destroyApp(false); 
	    notifyDestroyed();
	}
    }
}
