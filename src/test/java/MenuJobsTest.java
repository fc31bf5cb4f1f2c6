/*
 * Each test drives the running game only through GameRunner's key presses and tick waits, then
 * reads the canvas fields straight after. The canvas is shared by every test in the JVM, so each
 * test first brings it back to the menu with start() or newGame(). gameUnderWay sets up a known
 * game that the pause tests can recognise again.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 11 to 13: pause and resume, the new-game confirmation, the sound option, help and info. */
public class MenuJobsTest {

	/** A new game, the player one step to the left, a score of 1234. */
	static CMyCanvas gameUnderWay() throws Exception {
		CMyCanvas c = GameRunner.newGame();
		// Empties every lane, so no vehicle can block the step or cost a life during the test.
		GameRunner.quietAll(c);
		// One cell left from the start column: x goes from 77 to 55, the value checked after each
		// resume.
		GameRunner.step(c, GameRunner.LEFT);
		// A marker score, set directly, which must survive pausing and declining a new game.
		c.m_iScore = 1234;
		return c;
	}

	@Test
	public void pauseKeepsTheGameAndFortsetzenResumesIt() throws Exception {
		final CMyCanvas c = gameUnderWay();
		GameRunner.key(c, GameRunner.SOFT_LEFT);
		assertTrue(c.m_bMenu);
		assertEquals("Fortsetzen", c.m_Menu.m_itemCurrent.m_strName);
		assertSame(c.m_itemContinue, c.m_Menu.m_itemRoot.m_vMenuItems.elementAt(0));
		// The level timer must stay frozen over the 5 paused ticks and only count down again once
		// play resumes.
		long t = c.m_lTimeLevelLeft;
		CTheme theme = c.m_Theme;
		GameRunner.ticks(c, 5);
		assertEquals(t, c.m_lTimeLevelLeft);
		GameRunner.key(c, GameRunner.SELECT);
		assertFalse(c.m_bMenu);
		assertEquals(1, c.m_nGameMode);
		assertSame(theme, c.m_Theme);
		assertEquals(55, c.m_pPlayerPos.x);
		assertEquals(1234, c.m_iScore);
		// After resuming, the root again holds 5 entries, the same count the main menu has at
		// start.
		assertEquals(5, c.m_Menu.m_itemRoot.m_vMenuItems.size());
		GameRunner.ticks(c, 2);
		assertTrue(c.m_lTimeLevelLeft < t);
		// hidden by the phone: paused, and the first key after it is swallowed
		c.hideNotify();
		assertTrue(c.m_bMenu);
		assertEquals("Fortsetzen", c.m_Menu.m_itemCurrent.m_strName);
		c.showNotify();
		// This DOWN is the swallowed key, so the cursor must stay on Fortsetzen.
		GameRunner.key(c, GameRunner.DOWN);
		assertEquals("Fortsetzen", c.m_Menu.m_itemCurrent.m_strName);
		GameRunner.key(c, GameRunner.SOFT_RIGHT);
		assertFalse(c.m_bMenu);
		assertEquals(55, c.m_pPlayerPos.x);
	}

	@Test
	public void spielstartWhilePausedAsksBeforeANewGame() throws Exception {
		final CMyCanvas c = gameUnderWay();
		// SOFT_RIGHT opens the pause menu on Fortsetzen, DOWN moves to Spielstart, and SOFT_RIGHT
		// chooses it, which asks for confirmation (mode 111).
		GameRunner.key(c, GameRunner.SOFT_RIGHT);
		GameRunner.key(c, GameRunner.DOWN);
		GameRunner.key(c, GameRunner.SOFT_RIGHT);
		assertEquals(111, c.m_nGameMode);
		// Nein: back to the pause menu, the game kept
		GameRunner.key(c, GameRunner.SOFT_LEFT);
		assertEquals(0, c.m_nGameMode);
		assertTrue(c.m_bMenu);
		assertEquals("Fortsetzen", c.m_Menu.m_itemCurrent.m_strName);
		assertEquals(1234, c.m_iScore);
		// Ja: a new game
		GameRunner.key(c, '8');
		GameRunner.key(c, '5');
		assertEquals(111, c.m_nGameMode);
		GameRunner.key(c, GameRunner.SOFT_RIGHT);
		assertFalse(c.m_bMenu);
		assertEquals(0, c.m_iScore);
		GameRunner.play(c);
		// A fresh game starts at column 3 (x 77) with 5 lives, which shows the old game was
		// dropped.
		assertEquals(77, c.m_pPlayerPos.x);
		assertEquals(5, c.m_nLifes);
	}

	@Test
	public void theSoundOptionIsSavedAndReadBack() throws Exception {
		CMyCanvas c = GameRunner.start();
		GameRunner.toMenuEntry(c, "Optionen");
		// The first sound player is the music, whose state shows whether the Sound option took
		// effect.
		Player p = (Player)c.m_SM.vSoundsList.elementAt(0);
		GameRunner.key(c, GameRunner.SOFT_RIGHT);
		GameRunner.ticks(c, 1);
		assertEquals("Sound An", c.m_Menu.m_itemCurrent.m_strName);
		GameRunner.key(c, GameRunner.SOFT_RIGHT);
		GameRunner.ticks(c, 1);
		assertEquals("Sound Aus", c.m_Menu.m_itemCurrent.m_strName);
		assertFalse(c.m_SM.m_bSoundEnabled);
		assertTrue(p.getState() != Player.STARTED);
		// A score set here, which loadStoreData must read back below.
		c.m_iScore = 2500;
		GameRunner.key(c, GameRunner.SOFT_LEFT);
		assertEquals("Optionen", c.m_Menu.m_itemCurrent.m_strName);
		// what a new start reads
		c.m_iScore = 0;
		c.m_bySoundEnable = 1;
		assertTrue(c.loadStoreData());
		assertEquals(0, c.m_bySoundEnable);
		assertFalse(c.m_SM.m_bSoundEnabled);
		assertEquals(2500, c.m_iScore);
		// on again: the music plays
		GameRunner.key(c, GameRunner.SELECT);
		GameRunner.key(c, GameRunner.SELECT);
		assertTrue(c.m_SM.m_bSoundEnabled);
		assertEquals(Player.STARTED, p.getState());
		GameRunner.key(c, GameRunner.SOFT_LEFT);
		c.m_bySoundEnable = 0;
		c.m_iScore = 0;
		c.loadStoreData();
		assertEquals(1, c.m_bySoundEnable);
	}

	@Test
	public void helpAndInfoScrollInALoop() throws Exception {
		CMyCanvas c = GameRunner.start();
		for (int nEntry = 0; nEntry < 2; nEntry++) {
			String sEntry = nEntry == 0 ? "Hilfe" : "Info";
			GameRunner.toMenuEntry(c, sEntry);
			GameRunner.key(c, GameRunner.SOFT_RIGHT);
			assertEquals(0, c.m_nTextScrollY);
			GameRunner.ticks(c, 5);
			assertTrue(c.m_nTextScrollY <= -4);
			assertTrue(c.m_vsLines.size() > 15);
			// past the last line it starts again at the bottom of the scroller
			c.m_nTextScrollY = -c.m_fFont.getHeight() * (c.m_vsLines.size() + 1);
			GameRunner.ticks(c, 2);
			assertTrue(c.m_nTextScrollY > 70 && c.m_nTextScrollY <= 80);
			GameRunner.key(c, GameRunner.SOFT_LEFT);
			assertEquals(sEntry, c.m_Menu.m_itemCurrent.m_strName);
			// After leaving the page, the scroll offset must stop changing.
			int nScroll = c.m_nTextScrollY;
			GameRunner.ticks(c, 2);
			assertEquals(nScroll, c.m_nTextScrollY);
		}
	}
}
