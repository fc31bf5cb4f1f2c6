import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 3 and 4: a new game, and walking. */
public class WalkTest {

	@Test
	public void newGameShowsTheFirstThemeWithItsIntro() throws Exception {
		final CMyCanvas c = GameRunner.start();
		GameRunner.chooseNewGame(c);
		assertTrue(c.m_bLoading);
		assertEquals(0, c.m_iScore);
		assertEquals(5, c.m_nLifes);
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_nGameMode == 4; } });
		assertFalse(c.m_bMenu);
		assertEquals(0, c.m_Theme.m_nID);
		assertEquals(0, c.m_nLevelID);
		// 3000 ticks for a level, a few already spent.
		assertTrue(c.m_lTimeLevelLeft > 2990 && c.m_lTimeLevelLeft <= 3000);
		// the intro lasts 30 ticks
		long t = c.m_lTimeMain;
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_nGameMode == 1; } });
		// Three ticks either way for the ticks between the reads.
		assertEquals(30, c.m_lTimeMain - t, 3);
	}

	@Test
	public void walkingStepsOneCellIsBlockedAndKeepsToTheField() throws Exception {
		CMyCanvas c = GameRunner.newGame();
		GameRunner.quietAll(c);
		// the start: column 3 on the bottom row
		assertEquals(77, c.m_pPlayerPos.x);
		assertEquals(c.m_Theme.m_nMaxY, c.m_pPlayerPos.y);
		GameRunner.step(c, GameRunner.LEFT);
		assertEquals(55, c.m_pPlayerPos.x);
		GameRunner.step(c, '4');
		assertEquals(33, c.m_pPlayerPos.x);
		// a palm stands in column 0 of the bottom row
		GameRunner.step(c, GameRunner.LEFT);
		// The palm in column 0 keeps the player on column 1.
		assertEquals(33, c.m_pPlayerPos.x);
		for (int i = 0; i < 6; i++) GameRunner.step(c, i % 2 == 0 ? GameRunner.RIGHT : '6');
		// Six steps from 33 reach 165, column 7, the last.
		assertEquals(165, c.m_pPlayerPos.x);
		GameRunner.step(c, GameRunner.RIGHT);
		assertEquals(165, c.m_pPlayerPos.x);
		// up the rows, the view following; palms stand in row 5 at column 6
		int nViewY = c.m_pUpperLeft.y;
		GameRunner.step(c, GameRunner.LEFT);
		for (int i = 0; i < 4; i++) GameRunner.step(c, i % 2 == 0 ? GameRunner.UP : '2');
		// Four steps up from row 10 reach row 6; the palm in row 5 stops the fifth.
		assertEquals(6 * 22 + 22, c.m_pPlayerPos.y);
		GameRunner.step(c, GameRunner.UP);
		assertEquals(6 * 22 + 22, c.m_pPlayerPos.y);
		GameRunner.ticks(c, 5);
		assertTrue(c.m_pUpperLeft.y > nViewY);
		GameRunner.step(c, '8');
		assertEquals(7 * 22 + 22, c.m_pPlayerPos.y);
		// Column 6's centre, 6 * 22 + 11, one row back down.
		assertEquals(143, c.m_pPlayerPos.x);
	}
}
