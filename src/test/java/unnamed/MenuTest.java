/*
 * Boots once to the main menu with sound off and then visits each main-menu screen in name order,
 * checking buttons through the shared ButtonBar's ids, texts through the current string table and
 * private fields by reflection. Every test but the last returns to state 15005; the last ends the
 * MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Jobs 5, 6, 12, 13, 15 and 16: the menus, from the main menu and back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		start();
		toMainMenu();
	}

	@Test
	public void job05MainMenuHasSixButtonsAndWraps() throws Exception
	{
		// UP from the first button wraps to the last (15), and seven DOWNs then run 10 to 15 and
		// wrap back to 10.
		press(UP);
		assertTrue(GameCanvas.buttons.isPressed(15));
		for (int id = 10; id <= 15; id++) {
			press(DOWN);
			assertTrue(GameCanvas.buttons.isPressed(id));
		}
		press(DOWN);
		assertTrue(GameCanvas.buttons.isPressed(10));
	}

	@Test
	public void job06ChooseAMode() throws Exception
	{
		open(0);
		waitState(42005);
		assertTrue(GameCanvas.buttons.isPressed(20));
		// The mode screen's scrollX falls from one frame to the next.
		int x = (Integer) get("scrollX");
		frames(2);
		assertTrue((Integer) get("scrollX") < x);
		press(DOWN);
		assertTrue(GameCanvas.buttons.isPressed(21));
		assertEquals("1 minute", get("label"));
		// The timed length wraps from 1 minute back to 5 minutes, and two RIGHTs then step through
		// 1 to 2 minutes.
		press(LEFT);
		assertEquals("5 minutes", get("label"));
		press(RIGHT);
		press(RIGHT);
		assertEquals("2 minutes", get("label"));
		press(SOFT_RIGHT);
		waitState(15005);
	}

	@Test
	public void job12SoundSetting() throws Exception
	{
		open(1);
		waitState(18005);
		// Each FIRE on the Sound button toggles soundOn, starting the music (0) or stopping it
		// (-1).
		press(FIRE);
		frames(2);
		assertTrue(GameCanvas.soundOn);
		assertEquals(0, SoundPlayer.playingId);
		press(FIRE);
		frames(2);
		assertFalse(GameCanvas.soundOn);
		assertEquals(-1, SoundPlayer.playingId);
		press(SOFT_RIGHT);
		waitState(15005);
	}

	@Test
	public void job13ChangeLanguage() throws Exception
	{
		// The second open(1) picks the language button inside the settings screen.
		open(1);
		open(1);
		waitState(17005);
		press(DOWN);
		press(FIRE);
		waitState(18005);
		assertEquals("Рекорды", GameCanvas.strings.get(11));
		// Choosing a language saves its index in the config record at once.
		assertEquals(1, record("babesConfig", 0)[0]);
		open(1);
		waitState(17005);
		press(FIRE);
		waitState(18005);
		assertEquals("Ranking", GameCanvas.strings.get(11));
		assertEquals(0, record("babesConfig", 0)[0]);
		press(SOFT_RIGHT);
		waitState(15005);
	}

	@Test
	public void job15InfoScreens() throws Exception
	{
		open(3);
		waitState(20005);
		press(FIRE);
		waitState(22005);
		assertEquals("Controls", GameCanvas.currentText);
		press(SOFT_RIGHT);
		waitState(20005);
		open(1);
		waitState(23005);
		assertEquals("Tech info", GameCanvas.currentText);
		// The Tech info text is longer than its box, so DOWN scrolls the Menu's top past 0.
		press(DOWN);
		assertTrue((Integer) get(Menu.class, GameCanvas.menu, "top") > 0);
		press(SOFT_RIGHT);
		waitState(20005);
		open(2);
		// About has no state waited for here, so two frames let it draw.
		frames(2);
		assertEquals("About", GameCanvas.currentText);
		press(SOFT_RIGHT);
		waitState(20005);
		open(3);
		waitState(21005);
		assertEquals(GameCanvas.strings.get(30), GameCanvas.currentText);
		press(SOFT_RIGHT);
		waitState(20005);
		press(SOFT_RIGHT);
		waitState(15005);
	}

	@Test
	public void job16MoreGamesOpensTheAddressAndExits() throws Exception
	{
		// A MicroEmulator message listener catches the text shown when the game asks the platform
		// to open its address.
		final StringBuffer shown = new StringBuffer();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable)
			{
				shown.append(text);
			}
		});
		open(4);
		waitExit();
		// The message can come after the MIDlet has ended, so the loop waits up to about 10 s for
		// it.
		for (int i = 0; i < 1000 && shown.length() == 0; i++) {
			Thread.sleep(10);
		}
		assertTrue(shown.toString().endsWith("http://games.example/"));
	}
}
