import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator's headless mode in this JVM and plays it as the phone would: key events and
// extra frames go through the phone's event thread, beside the frames that the game's own timer paints
final class Phone {

	final Tennis_N240_320 midlet;

	final MatchScene canvas;

	private final DisplayAccess display;

	private final Display events;

	private final Image screen;

	Phone() {
		// With the system class loader the game shares the test's classes, so statics such as
		// MatchScene.gameState read here are the game's own.
		Headless.main(new String[] { "--usesystemclassloader", "Tennis_N240_320" });
		midlet = (Tennis_N240_320) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.menuScreen;
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		events = Display.getDisplay(midlet);
		// Off-screen 240x320 frame for paint and pixel; the game's own timer frames do not land
		// here.
		screen = Image.createImage(240, 320);
	}

	// Loading and intro passed: the main menu
	static Phone atMenu() {
		Phone phone = new Phone();
		// This loops until loading ends; FIRE then passes the intro.
		while (phone.canvas.screenState == 8)
			phone.frame();
		phone.press(Canvas.FIRE);
		return phone;
	}

	// Runs the code on the phone's event thread and waits for it, while the MIDlet runs; what it throws is thrown here
	void onPhone(final Runnable code) {
		final CountDownLatch done = new CountDownLatch(1);
		final RuntimeException[] thrown = new RuntimeException[1];
		events.callSerially(new Runnable() {
			public void run() {
				try {
					code.run();
				} catch (RuntimeException e) {
					thrown[0] = e;
				} finally {
					done.countDown();
				}
			}
		});
		try {
			// After 2 s this returns even if the code has not run; eventThreadFree relies on that.
			done.await(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// Only RuntimeExceptions are carried over to the caller; an Error thrown by the code is
		// not rethrown here.
		if (thrown[0] != null)
			throw thrown[0];
	}

	void frame() {
		onPhone(new Runnable() {
			public void run() {
				paint();
			}
		});
	}

	// One frame, painted on the calling thread: for code already running on the phone's event thread
	void paint() {
		canvas.paint(screen.getGraphics());
	}

	// The colour at (x, y) of the last frame painted here
	int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha byte is dropped, so colours compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	void press(int gameAction) {
		// The game action is mapped to this canvas's own key code.
		key(canvas.getKeyCode(gameAction));
	}

	void key(int keyCode) {
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		// The extra frame lets the key's effect reach the screen and state before the caller
		// checks.
		frame();
	}

	// Chooses the main menu item at the given place, from the top
	void choose(int item) {
		for (int i = 0; i < item; i++)
			press(Canvas.DOWN);
		press(Canvas.FIRE);
	}

	// A private field of the game's, from the object's class up
	static Field field(Object owner, String name) throws NoSuchFieldException {
		// getDeclaredField sees only one class's own fields, so this walks up through the
		// superclasses.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
