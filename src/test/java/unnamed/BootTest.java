/*
 * Follows one first start in name order, from the logo through the language choice, the sound
 * prompt, the splash and the main menu to exit. The last test restarts over the same record
 * stores, so the saved language is read back and the list is skipped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 1 to 4 and 17 on a phone whose record stores start empty, then a second start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BootTest
{
	@Test
	public void job01StartShowsTheLogoForTwoSeconds() throws Exception
	{
		start();
		waitState(11000);
		long shown = System.currentTimeMillis();
		frames(2);
		// No language has been chosen yet, so the English table is loaded during the logo.
		assertEquals("Loading", GameCanvas.strings.get(8));
		waitState(12005);
		assertTrue(System.currentTimeMillis() - shown >= 1500);
	}

	@Test
	public void job02FirstRunChoosesAndSavesTheLanguage() throws Exception
	{
		// -1 in the first byte of the config record marks no language saved yet.
		assertEquals(-1, record("babesConfig", 0)[0]);
		// DOWN then UP returns to the top, and a second UP wraps to the last language, index 1.
		press(DOWN);
		press(UP);
		press(UP);
		press(FIRE);
		waitState(13005);
		assertEquals(1, GameCanvas.languageIndex);
		assertEquals("Загрузка", GameCanvas.strings.get(8));
		assertEquals(1, record("babesConfig", 0)[0]);
	}

	@Test
	public void job03SoundPromptOkPlaysTheMusic() throws Exception
	{
		press(FIRE);
		waitState(14005);
		frames(2);
		assertTrue(GameCanvas.soundOn);
		assertEquals(0, SoundPlayer.playingId);
	}

	@Test
	public void job04SplashFireOpensTheMenu() throws Exception
	{
		// SOFT_LEFT leaves the splash as it is; only FIRE moves on.
		press(SOFT_LEFT);
		frames(2);
		assertEquals(14005, GameCanvas.state);
		press(FIRE);
		waitState(15005);
	}

	@Test
	public void job17ExitAsksThenEndsTheMidlet() throws Exception
	{
		press(SOFT_RIGHT);
		waitState(16005);
		press(SOFT_RIGHT);
		waitState(15005);
		open(5);
		waitState(16005);
		press(FIRE);
		waitExit();
	}

	@Test
	public void job18NextStartSkipsTheListAndSoundCanStayOff() throws Exception
	{
		restart();
		waitState(11000);
		waitState(13005);
		assertEquals("Загрузка", GameCanvas.strings.get(8));
		press(SOFT_RIGHT);
		waitState(14005);
		frames(2);
		assertFalse(GameCanvas.soundOn);
		// -1 means no sound is playing, since sound stayed off.
		assertEquals(-1, SoundPlayer.playingId);
	}
}
