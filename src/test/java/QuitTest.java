/*
 * Walks the Quit entry and its confirmation by key presses. It finds out whether the game loop is
 * still alive by scanning the stack of every live thread for CMyCanvas.run.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 14: Quit asks first; Ja ends the game loop and the MIDlet with the music stopped. */
public class QuitTest {

	static boolean gameLoopRuns() {
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values())
			for (StackTraceElement e : trace)
				if (e.getClassName().equals("CMyCanvas") && e.getMethodName().equals("run")) return true;
		return false;
	}

	@Test
	public void quitAsksThenEndsTheGame() throws Exception {
		CMyCanvas c = GameRunner.start();
		// UP from Spielstart wraps round to Quit, the last entry.
		GameRunner.key(c, GameRunner.UP);
		assertEquals("Quit", c.m_Menu.m_itemCurrent.m_strName);
		GameRunner.key(c, GameRunner.SOFT_RIGHT);
		assertEquals(16, c.m_Menu.m_itemCurrent.m_itemParent.m_byAction);
		// Nein
		GameRunner.key(c, GameRunner.SOFT_LEFT);
		assertEquals("Quit", c.m_Menu.m_itemCurrent.m_strName);
		assertTrue(gameLoopRuns());
		// Ja
		GameRunner.key(c, GameRunner.SOFT_RIGHT);
		GameRunner.key(c, GameRunner.SOFT_RIGHT);
		assertEquals(0, c.close);
		// The loop thread ends on its own time, so the test waits for that instead of checking at
		// once.
		GameRunner.waitFor(new GameRunner.Condition() { public boolean holds() { return !gameLoopRuns(); } });
		assertTrue(((Player)c.m_SM.vSoundsList.elementAt(0)).getState() != Player.STARTED);
	}
}
