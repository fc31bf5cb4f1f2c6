/*
 * Changes themes with key 0 and by stepping off the top or bottom row, then checks the level end,
 * the next level and the end of the game. Mode 4 is the theme intro that comes before play (mode
 * 1), and mode 3 is the level end that shows a portrait.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 7 and 8: theme changes up, down and with key 0; the level end and the next level. */
public class ThemeLevelTest {

	/**
	 * x 77 is the centre of column 3 and y 22 the bottom edge of row 0, so UP steps off the top
	 * row.
	 */
	static void toTopRowAndUp(final CMyCanvas c) throws Exception {
		GameRunner.quietAll(c);
		GameRunner.place(c, 77, 22);
		GameRunner.key(c, GameRunner.UP);
	}

	@Test
	public void stepsOffTheTopAndBottomRowsAndKeyZeroChangeTheme() throws Exception {
		final CMyCanvas c = GameRunner.newGame();
		toTopRowAndUp(c);
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_Theme != null && c.m_nGameMode == 4; } });
		assertEquals(1, c.m_Theme.m_nID);
		GameRunner.play(c);
		// A theme entered from below puts the player on its bottom row.
		assertEquals(c.m_Theme.m_nMaxY, c.m_pPlayerPos.y);
		// down from the bottom row: the first theme again, entered at its top row, no intro
		GameRunner.quietAll(c);
		GameRunner.key(c, GameRunner.DOWN);
		GameRunner.play(c);
		assertEquals(0, c.m_Theme.m_nID);
		assertEquals(22, c.m_pPlayerPos.y);
		// After returning to theme 0 this still holds 1.
		assertEquals(1, c.m_nThemeLevelMax);
		GameRunner.key(c, '0');
		GameRunner.play(c);
		assertEquals(1, c.m_Theme.m_nID);
		GameRunner.key(c, '0');
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_Theme != null && c.m_nGameMode == 4; } });
		assertEquals(2, c.m_Theme.m_nID);
	}

	@Test
	public void theLastThemeEndsTheLevelAndTheFourthLevelTheGame() throws Exception {
		final CMyCanvas c = GameRunner.newGame();
		// Lane 0's speed and minimum gap on the first level, for comparison with the next level.
		int nVelocity = ((CLane)c.m_Theme.m_vLanes.elementAt(0)).m_nVelocity;
		int nGap = ((CLane)c.m_Theme.m_vLanes.elementAt(0)).m_nTimeMinCreation;
		// Three presses of key 0 go from theme 0 to theme 3, whose top row ends the level.
		for (int i = 0; i < 3; i++) {
			GameRunner.key(c, '0');
			GameRunner.play(c);
		}
		toTopRowAndUp(c);
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_nGameMode == 3; } });
		assertNotNull(c.m_imPortrait);
		assertFalse(c.m_bLoading);
		// Weiter: the next level, denser and faster
		GameRunner.key(c, GameRunner.SOFT_RIGHT);
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_Theme != null && c.m_nGameMode == 4; } });
		assertEquals(1, c.m_nLevelID);
		assertEquals(0, c.m_Theme.m_nID);
		assertEquals(nVelocity + 2, ((CLane)c.m_Theme.m_vLanes.elementAt(0)).m_nVelocity);
		assertTrue(((CLane)c.m_Theme.m_vLanes.elementAt(0)).m_nTimeMinCreation < nGap);
		assertEquals(3000, c.m_lTimeLevelLeft, 40);
		// the end of the fourth level
		GameRunner.play(c);
		// Set directly, so the next level end is the fourth level's.
		c.m_nLevelID = 3;
		for (int i = 0; i < 3; i++) {
			GameRunner.key(c, '0');
			GameRunner.play(c);
		}
		toTopRowAndUp(c);
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_nGameMode == 3; } });
		// At the end of the fourth level, SELECT returns to the main menu and drops the theme.
		GameRunner.key(c, GameRunner.SELECT);
		assertTrue(c.m_bMenu);
		assertEquals(0, c.m_nGameMode);
		assertNull(c.m_Theme);
	}
}
