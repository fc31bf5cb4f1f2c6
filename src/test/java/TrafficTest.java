import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 5 and 6: traffic, lives and game over; riding, water and the field's edge. */
public class TrafficTest {

	/**
	 * Row 9's bottom edge: 220, one row above the start row 10.
	 */
	static final int ROW9 = 9 * 22 + 22;

	/** Puts a vehicle of the lane's sprite nSprite at x, resting on the lane as addVehicle does. */
	static CVehicle vehicle(CLane l, int nSprite, int x) {
		CSprite sp = (CSprite)l.m_vVehicleSprites.elementAt(nSprite);
		// Placed as RulesTest checks: frame bottom plus shift rests on the lane's line.
		CVehicle v = new CVehicle(sp, x, l.m_nPosY - sp.m_nFrameHeight - sp.m_byShiftY);
		l.m_vVehicles.addElement(v);
		return v;
	}

	static void waitDeathAndReturn(final CMyCanvas c) throws Exception {
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_moPlayer.m_nMode == 1; } });
		assertEquals(32, c.m_moPlayer.m_nFrameStart);
		GameRunner.play(c);
		// After a death the player starts again at column 3 on the bottom row.
		assertEquals(77, c.m_pPlayerPos.x);
		assertEquals(c.m_Theme.m_nMaxY, c.m_pPlayerPos.y);
	}

	@Test
	public void trafficKillsAndTheLastLifeEndsTheGame() throws Exception {
		final CMyCanvas c = GameRunner.newGame();
		GameRunner.quietAll(c);
		GameRunner.step(c, GameRunner.UP);
		assertEquals(ROW9, c.m_pPlayerPos.y);
		// a car (sprite 0) in the lane of row 9, moving right onto the player
		vehicle(GameRunner.quiet(c, 7), 0, 50);
		waitDeathAndReturn(c);
		assertEquals(4, c.m_nLifes);
		c.m_nLifes = 1;
		GameRunner.step(c, GameRunner.UP);
		vehicle(GameRunner.quiet(c, 7), 0, 50);
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_nGameMode == 10; } });
		assertEquals(0, c.m_nLifes);
		// After the last life the player stays dead, however many ticks pass.
		GameRunner.ticks(c, 15);
		assertEquals(1, c.m_moPlayer.m_nMode);
		// Weiter
		GameRunner.key(c, GameRunner.SOFT_RIGHT);
		assertTrue(c.m_bMenu);
		assertEquals(0, c.m_nGameMode);
		assertEquals("Spielstart", c.m_Menu.m_itemCurrent.m_strName);
	}

	@Test
	public void ridingCarriesSidewaysMovesKillAndTheEdgeKills() throws Exception {
		final CMyCanvas c = GameRunner.newGame();
		GameRunner.quietAll(c);
		int nLifes = c.m_nLifes;
		// a pickup (sprite 3, rideable) coming along the lane above
		CVehicle v = vehicle(GameRunner.quiet(c, 7), 3, 40);
		GameRunner.key(c, GameRunner.UP);
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_PlayerVehicle != null; } });
		assertSame(v, c.m_PlayerVehicle);
		GameRunner.ticks(c, 2);
		// While carried the player keeps 33 pixels right of the pickup's left edge.
		assertEquals(v.m_nPosX + 33, CFPUtils.FPTOI(c.m_moPlayer.m_pPos.x));
		assertEquals(ROW9, c.m_pPlayerPos.y);
		// carried over the right edge
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_moPlayer.m_nMode == 1; } });
		// 165 is the centre of the last column, so the death comes past the field's edge.
		assertTrue(c.m_pPlayerPos.x > 165);
		assertEquals(nLifes - 1, c.m_nLifes);
		GameRunner.play(c);
		// standing on the road of row 9, a step right into a pickup kills
		GameRunner.step(c, GameRunner.UP);
		CLane l = GameRunner.quiet(c, 7);
		vehicle(l, 3, 79);
		GameRunner.key(c, GameRunner.RIGHT);
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_moPlayer.m_nMode == 1; } });
		assertEquals(nLifes - 2, c.m_nLifes);
		l.m_vVehicles.removeAllElements();
		GameRunner.play(c);
	}

	@Test
	public void waterDrownsAndTheAirbedSinks() throws Exception {
		final CMyCanvas c = GameRunner.newGame();
		// Three presses of 0 reach theme 3, the water theme.
		for (int i = 0; i < 3; i++) {
			GameRunner.key(c, '0');
			GameRunner.play(c);
		}
		assertTrue(c.m_Theme.m_bWater);
		GameRunner.quietAll(c);
		int nLifes = c.m_nLifes;
		// open water in the lane row above the shore
		GameRunner.step(c, GameRunner.UP);
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_moPlayer.m_nMode == 1; } });
		assertEquals(nLifes - 1, c.m_nLifes);
		GameRunner.play(c);
		// the airbed (sprite 5) sinks under its rider before it carries him off the field
		GameRunner.step(c, GameRunner.LEFT);
		GameRunner.step(c, GameRunner.LEFT);
		CVehicle v = vehicle(GameRunner.quiet(c, 9), 5, 0);
		GameRunner.key(c, GameRunner.UP);
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_PlayerVehicle != null; } });
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return c.m_moPlayer.m_nMode == 1; } });
		assertEquals(5, v.m_nFrame);
		// The airbed is still short of the edge, so the death comes from its sinking.
		assertTrue(v.m_nPosX + 22 <= 165);
		assertEquals(nLifes - 2, c.m_nLifes);
	}
}
