/*
 * Plays the game through the Phone helpers in name order, so each test starts where the one before
 * left off. board() and find() read the private board by reflection to locate the two pieces of a
 * picture, pick() moves the cursor by writing into it, and clearTheBoard() matches all 18 pairs.
 * The ranking carries between tests: job08 seeds the Classic scores and lands a result, job09
 * enters its name, job11 checks it after a restart and job14 erases it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 7 to 11 and 14: a Classic game played to the end, its result in the ranking, a timed game
 * that runs out, and erasing the ranking.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		start();
		toMainMenu();
	}

	static Piece[][] board() throws Exception
	{
		return (Piece[][]) get("board");
	}

	/** Where the pieces of picture index lie, as {x1, y1, x2, y2}. */
	static int[] find(int index) throws Exception
	{
		// Each piece found adds its x and y, so n ends at 4 for exactly two pieces; a third piece
		// of the same index would overrun the array.
		int at[] = new int[4], n = 0;
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 6; y++) {
				if (board()[x][y] != null && board()[x][y].index == index) {
					at[n++] = x;
					at[n++] = y;
				}
			}
		}
		// A picture whose pieces are already removed leaves n at 0 and fails here.
		assertEquals(4, n);
		return at;
	}

	/** Puts the cursor on a cell, as the player would with the arrows, and fires. */
	static void pick(int x, int y) throws Exception
	{
		// The array read back is the game's own, so writing into it moves the cursor without any
		// arrow presses.
		int cursor[] = (int[]) get("cursor");
		cursor[0] = x;
		cursor[1] = y;
		press(FIRE);
	}

	/** Finds all 18 pairs and waits for the "well done" screen. */
	static void clearTheBoard() throws Exception
	{
		for (int i = 0; i < 18; i++) {
			int at[] = find(i);
			pick(at[0], at[1]);
			pick(at[2], at[3]);
		}
		// One more fire is needed after the last pair before the game reaches state 47005.
		press(FIRE);
		waitState(47005);
	}

	static void startGame(boolean timed) throws Exception
	{
		open(0);
		waitState(42005);
		if (timed) {
			// The timed game is the second button of the mode list.
			press(DOWN);
		}
		press(FIRE);
		waitState(30005);
	}

	@Test
	public void job07PlayTheBoard() throws Exception
	{
		// With sound on, the tile and pair sounds can be checked through playingId.
		GameCanvas.soundOn = true;
		startGame(false);
		for (int i = 0; i < 18; i++) {
			find(i);
		}
		// From (0, 0), LEFT and UP wrap to (5, 5) and RIGHT and DOWN wrap back, so the cursor
		// wraps on both axes of the 6 by 6 board.
		press(LEFT);
		press(UP);
		assertArrayEquals(new int[] {5, 5}, (int[]) get("cursor"));
		press(RIGHT);
		press(DOWN);
		assertArrayEquals(new int[] {0, 0}, (int[]) get("cursor"));

		int a[] = find(0), b[] = find(1);
		pick(a[0], a[1]);
		assertEquals(2, board()[a[0]][a[1]].state);
		// Two frames let update() on the game loop start the sound that paint only requested.
		frames(2);
		assertEquals(1, SoundPlayer.playingId);
		pick(b[0], b[1]);
		// Two picks count as one move, whether or not they match.
		assertEquals(1, get("moves"));
		// The mismatched pieces turn face down again after a delay, which 2.2 s outlasts.
		Thread.sleep(2200);
		assertEquals(0, board()[a[0]][a[1]].state);
		assertEquals(0, board()[b[0]][b[1]].state);

		pick(a[0], a[1]);
		pick(a[2], a[3]);
		frames(2);
		assertEquals(2, SoundPlayer.playingId);
		assertEquals(2, get("moves"));
		// The second piece of a match stays turned (state 2) until the next fire.
		assertEquals(2, board()[a[2]][a[3]].state);
		press(FIRE);
		// Ten frames outlast the eight-frame fade, after which both cells are empty.
		frames(10);
		assertNull(board()[a[0]][a[1]]);
		assertNull(board()[a[2]][a[3]]);
		GameCanvas.soundOn = false;
		press(SOFT_RIGHT);
		waitState(15005);
	}

	@Test
	public void job08ClearTheBoard() throws Exception
	{
		// Classic scores of 10 to 14 leave no place for the 18 moves of a full clear, so this game
		// ends without a name entry.
		GameCanvas.scores = new int[][] {{10, 11, 12, 13, 14}, new int[5], new int[5], new int[5]};
		String empty[] = {"---", "---", "---", "---", "---"};
		GameCanvas.playerNames = new String[][] {{"A", "B", "C", "D", "E"}, empty, empty, empty};
		startGame(false);
		clearTheBoard();
		Object background = get("backgroundImage");
		press(FIRE);
		waitState(15005);
		assertNotSame(background, get("backgroundImage"));
		assertNull(get("chickImage"));

		// Worked example: 18 ties the second score and goes in after it, giving {10, 18, 18, 30,
		// 40}; the 50 drops out and names C and D move down a place.
		GameCanvas.scores[0] = new int[] {10, 18, 30, 40, 50};
		startGame(false);
		clearTheBoard();
		assertEquals(18, get("moves"));
		press(FIRE);
		waitState(45005);
	}

	@Test
	public void job09EnterAName() throws Exception
	{
		// Three presses of key 2 cycle A, B, C within one letter.
		press('2');
		press('2');
		press('2');
		assertEquals("C", GameCanvas.name);
		// After this pause the next press starts a new letter instead of cycling.
		Thread.sleep(1600);
		press('2');
		assertEquals("CA", GameCanvas.name);
		// SOFT_RIGHT erases the last letter, so 3 then follows C.
		press(SOFT_RIGHT);
		press('3');
		assertEquals("CD", GameCanvas.name);
		for (int i = 0; i < 5; i++) {
			press('6');
		}
		assertEquals("CD\u00d1", GameCanvas.name);
		press(SOFT_LEFT);
		waitState(15005);
		assertArrayEquals(new int[] {10, 18, 18, 30, 40}, GameCanvas.scores[0]);
		assertArrayEquals(new String[] {"A", "B", "CD\u00d1", "C", "D"}, GameCanvas.playerNames[0]);
	}

	@Test
	public void job10TimeOut() throws Exception
	{
		startGame(true);
		set("timeLeft", 1);
		waitState(40005);
		frames(50);
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 6; y++) {
				assertTrue(board()[x][y] == null || board()[x][y].state == 1);
			}
		}
		press(SOFT_LEFT);
		waitState(15005);
	}

	@Test
	public void job11RankingSurvivesARestart() throws Exception
	{
		open(2);
		waitState(43005);
		assertEquals("Classic", GameCanvas.listTitle);
		// LEFT and RIGHT cycle the ranking's categories, wrapping from Classic back to the last
		// one.
		press(RIGHT);
		assertEquals("1 minute", GameCanvas.listTitle);
		press(LEFT);
		press(LEFT);
		assertEquals("5 minutes", GameCanvas.listTitle);
		press(RIGHT);
		press(DOWN);
		assertTrue((Integer) get("listScroll") < 110);
		press(SOFT_RIGHT);
		waitState(15005);

		// The restart keeps the record stores but drops the statics, so the ranking checked next
		// is read back from the store.
		restart();
		soundOffToMainMenu();
		open(2);
		waitState(43005);
		assertArrayEquals(new int[] {10, 18, 18, 30, 40}, GameCanvas.scores[0]);
		assertArrayEquals(new String[] {"A", "B", "CD\u00d1", "C", "D"}, GameCanvas.playerNames[0]);
		press(SOFT_RIGHT);
		waitState(15005);
	}

	@Test
	public void job14EraseTheRanking() throws Exception
	{
		// The second settings button opens the erase prompt; SOFT_RIGHT declines and the scores
		// stay, FIRE erases all four categories.
		open(1);
		waitState(18005);
		open(2);
		waitState(46005);
		press(SOFT_RIGHT);
		waitState(18005);
		assertEquals(10, GameCanvas.scores[0][0]);
		open(2);
		waitState(46005);
		press(FIRE);
		waitState(18005);
		for (int i = 0; i < 4; i++) {
			assertArrayEquals(new int[5], GameCanvas.scores[i]);
		}
		assertArrayEquals(new byte[] {'-', '-', '-', 0, 0}, record("babesRanking", 0));
	}
}
