/*
 * Checks the loading and intro screens and the main menu items by pressing keys through Phone and
 * reading screenState, pageIndex and the menu label arrays by reflection. Items are reached by
 * their place in the list with Phone.choose, so a change in the menu's order changes which screen
 * each test lands on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Jobs 1-4 and 12: start, main menu, instructions, about, exit
public class MenuTest {

	@Test
	public void startShowsLoadingThenIntroThenFireOpensMenu() {
		Phone phone = new Phone();
		assertEquals(8, phone.canvas.screenState);
		// Loading (8) must give way to the intro (7) within 20 frames.
		for (int i = 0; i < 20 && phone.canvas.screenState == 8; i++)
			phone.frame();
		assertEquals(7, phone.canvas.screenState);
		phone.press(Canvas.FIRE);
		assertEquals(0, phone.canvas.screenState);
		phone.frame();
	}

	@Test
	public void soundItemFlipsFlagAndLabelInBothMenusAndDownWrapsToStartGame() throws Exception {
		Phone phone = Phone.atMenu();
		String[] main = (String[]) Phone.field(phone.canvas, "mainMenu").get(phone.canvas);
		String[] pause = (String[]) Phone.field(phone.canvas, "pauseMenu").get(phone.canvas);
		// Item 2 toggles the sound flag and rewrites the label in both menus, which share the
		// wording; FIRE on it again toggles back.
		phone.choose(2);
		assertFalse(MatchScene.soundEnabled);
		assertEquals("sound ON", main[2]);
		assertEquals("sound ON", pause[1]);
		assertEquals("Main Menu", pause[2]);
		phone.press(Canvas.FIRE);
		assertTrue(MatchScene.soundEnabled);
		assertEquals("sound OFF", pause[1]);
		phone.frame();
		// The cursor stays on the sound item, so four DOWNs from there wrap round to Start Game.
		phone.choose(4);
		assertEquals(3, phone.canvas.screenState);
	}

	@Test
	public void instructionsTurnThreePagesThenFireGoesBack() {
		Phone phone = Phone.atMenu();
		phone.choose(1);
		assertEquals(101, phone.canvas.screenState);
		// A frame is painted before each DOWN; three DOWNs still stop on page 2, the last.
		for (int i = 0; i < 3; i++) {
			phone.frame();
			phone.press(Canvas.DOWN);
		}
		assertEquals(2, phone.canvas.pageIndex);
		phone.press(Canvas.UP);
		assertEquals(1, phone.canvas.pageIndex);
		phone.press(Canvas.FIRE);
		assertEquals(0, phone.canvas.screenState);
		// Going back resets pageIndex, so the instructions reopen on their first page.
		assertEquals(0, phone.canvas.pageIndex);
	}

	@Test
	public void aboutShowsThenFireGoesBack() {
		Phone phone = Phone.atMenu();
		phone.choose(4);
		assertEquals(105, phone.canvas.screenState);
		phone.frame();
		phone.press(Canvas.FIRE);
		assertEquals(0, phone.canvas.screenState);
	}

	@Test
	public void upWrapsToExitWhichEndsTheMidlet() {
		Phone phone = Phone.atMenu();
		phone.press(Canvas.UP);
		phone.press(Canvas.FIRE);
		// UP from the first item wraps to Exit, and after it the emulator no longer holds this
		// MIDlet as current.
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
