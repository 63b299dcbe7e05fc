package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

/**
 * The rules the jobs rest on: a timed result goes to its mode's category by time, and the ranking
 * reads back as written however often the store was written before.
 */
public class RulesTest
{
	@Test
	public void timedResultKeepsItsCategoryThroughManySaves() throws Exception
	{
		start();
		toMainMenu();
		for (int i = 0; i < 2; i++) {
			open(1);
			open(2);
			waitState(46005);
			press(FIRE);
			waitState(18005);
			press(SOFT_RIGHT);
			waitState(15005);
		}
		open(0);
		waitState(42005);
		press(DOWN);
		press(RIGHT);
		press(FIRE);
		waitState(30005);
		assertEquals(2, get("mode"));
		BoardTest.clearTheBoard();
		int seconds = (Integer) get("elapsedSeconds");
		assertTrue(seconds > 0 && seconds < 120);
		press(FIRE);
		waitState(45005);
		press('9');
		press(SOFT_LEFT);
		waitState(15005);

		restart();
		soundOffToMainMenu();
		open(2);
		waitState(43005);
		assertEquals("W", GameCanvas.playerNames[2][0]);
		assertEquals(seconds, GameCanvas.scores[2][0]);
		assertArrayEquals(new int[5], GameCanvas.scores[0]);
		assertArrayEquals(new int[5], GameCanvas.scores[1]);
	}
}
