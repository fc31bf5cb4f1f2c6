import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 9 and 10: items and score, the level timer; the item and combo rules. */
public class ScoreTest {

	static CExtraItem item(CMyCanvas c, int nFrame) {
		return new CExtraItem(c.m_spBikinis, 0, 0, 0, (byte)nFrame, null);
	}

	static void collect(CMyCanvas c, int... anFrames) {
		for (int i = 0; i < anFrames.length; i++) c.addItem(item(c, anFrames[i]));
	}

	@Test
	public void itemsInLanesAndOnVehiclesAreCollected() throws Exception {
		final CMyCanvas c = GameRunner.newGame();
		GameRunner.quietAll(c);
		// the theme's warm-up may have collected items at the player's place in the last game
		c.m_iScore = 0;
		c.m_vItems.removeAllElements();
		c.m_vMessageText.removeAllElements();
		// the lanes place no items of their own while the test's two are out
		c.m_Theme.m_nExtraItemsCount = 3;
		// an item lying in the player's cell, on the bottom row below the last lane
		CLane l = GameRunner.quiet(c, 7);
		// At x 77, y m_nMaxY: the centre of the player's start cell.
		l.m_ExtraItem = new CExtraItem(c.m_Theme.m_spBikinis, c.m_lTimeGame * 100L, 77, c.m_Theme.m_nMaxY, (byte)2, null);
		c.m_Theme.m_nExtraItemsCount++;
		// An item alone is worth 50.
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_iScore == 50; } });
		assertEquals(1, c.m_vItems.size());
		assertEquals("+50", c.m_vMessageText.elementAt(0));
		assertNull(l.m_ExtraItem);
		GameRunner.ticks(c, 1);
		// an item riding on a pickup is collected by boarding it
		CSprite sp = (CSprite)l.m_vVehicleSprites.elementAt(3);
		CVehicle v = new CVehicle(sp, 40, l.m_nPosY - sp.m_nFrameHeight);
		l.m_vVehicles.addElement(v);
		l.m_ExtraItem = new CExtraItem(c.m_Theme.m_spBikinis, 0, 40, l.m_nPosY, (byte)4, v);
		GameRunner.key(c, GameRunner.UP);
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_iScore == 100; } });
		assertEquals(2, c.m_vItems.size());
		// the messages are shown in turn, each for ten ticks
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_vMessageText.size() == 0; } });
	}

	@Test
	public void theLevelTimerCountsDownAndEndsTheGame() throws Exception {
		final CMyCanvas c = GameRunner.newGame();
		GameRunner.quietAll(c);
		long t = c.m_lTimeLevelLeft;
		GameRunner.ticks(c, 10);
		// Up to two ticks may pass between the reads.
		assertEquals(t - 10, c.m_lTimeLevelLeft, 2);
		c.m_lTimeLevelLeft = 3;
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_nGameMode == 10; } });
		// The timer stops at 0 and stays there after the game ends.
		assertEquals(0, c.m_lTimeLevelLeft);
		GameRunner.ticks(c, 3);
		assertEquals(0, c.m_lTimeLevelLeft);
		GameRunner.key(c, GameRunner.SOFT_LEFT);
		assertTrue(c.m_bMenu);
	}

	@Test
	public void colourAndCountryCombosChainAndGiveLives() throws Exception {
		// in the menu the game loop does not score
		CMyCanvas c = GameRunner.start();
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return !GameMIDlet.gameCanvas.m_bLoading; } });
		GameRunner.showMenu(c);
		assertTrue(c.m_bMenu);
		c.m_iScore = 0;
		c.m_nComboCount = 0;
		c.m_nLifes = 5;
		c.m_vItems.removeAllElements();
		c.m_vMessageText.removeAllElements();
		// three of one colour
		collect(c, 2, 2, 2);
		// Three of one colour: 50 each and 500 for the set.
		assertEquals(3 * 50 + 500, c.m_iScore);
		assertEquals("rot!", c.m_vMessageText.elementAt(3));
		// two items more keep only the last three: 2, 5, 1, which is no combo
		collect(c, 5, 1);
		assertEquals(3, c.m_vItems.size());
		// 650 and two items at 50 each.
		assertEquals(750, c.m_iScore);
		// 0, 2, 5 in this order is a country combo, paid at double; crossing 2000 gives a life
		collect(c, 0, 2, 5);
		// 750 + 3 * 50 = 900, and the country set 1000 paid at double.
		assertEquals(900 + 2000, c.m_iScore);
		assertEquals(6, c.m_nLifes);
		assertTrue(c.m_vMessageText.contains("Deutschland!"));
		assertTrue(c.m_vMessageText.contains("Extraleben"));
		// 2, 5, 3 right after it chains: the item at double, the combo at triple
		collect(c, 3);
		// Lives go up by one for each multiple of 2000 reached: 2900 to 6000 passes 4000 and 6000,
		// six lives to eight.
		assertEquals(2900 + 100 + 3000, c.m_iScore);
		assertEquals(2, c.m_nComboCount);
		assertEquals(8, c.m_nLifes);
		// a set that is no combo ends the chain
		collect(c, 3);
		assertEquals(0, c.m_nComboCount);
		// the same three in another order are no combo
		collect(c, 5, 2, 0);
		// The lone item still came in at the chain's triple rate, 150, before the chain ended; the
		// three after it at 50 each.
		assertEquals(6000 + 150 + 150, c.m_iScore);
	}
}
