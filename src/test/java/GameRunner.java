import org.microemu.app.Headless;

/**
 * Starts the real MIDlet as the phone does, once a JVM, in-process and with no display, and
 * drives the running canvas with the phone's key codes.
 */
public class GameRunner {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition {
		boolean holds();
	}

	/** Starts the MIDlet, once, and returns its canvas as soon as it exists, still on the title. */
	static CMyCanvas launch() throws Exception {
		// All tests of a JVM share this one running MIDlet, so a later test finds the state an
		// earlier one left.
		if (GameMIDlet.gameCanvas == null) Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
		waitFor(new Condition() { public boolean holds() { return GameMIDlet.gameCanvas != null; } });
		return GameMIDlet.gameCanvas;
	}

	static CMyCanvas start() throws Exception {
		final CMyCanvas c = launch();
		// Past the title: loading at stage 2 and the mode no longer 100.
		waitFor(new Condition() { public boolean holds() { return c.m_nLoading == 2 && c.m_nGameMode != 100; } });
		return c;
	}

	/** Spielstart from the main menu, or from the pause menu with its confirmation; waits until play runs. */
	static CMyCanvas newGame() throws Exception {
		CMyCanvas c = start();
		chooseNewGame(c);
		play(c);
		return c;
	}

	/** The menu: a running game is paused, a lost one left for the main menu. */
	static void showMenu(CMyCanvas c) {
		if (!c.m_bMenu) key(c, SOFT_RIGHT);
	}

	/** Shows the menu and moves the cursor down to the entry named sEntry. */
	static void toMenuEntry(CMyCanvas c, String sEntry) {
		showMenu(c);
		while (!sEntry.equals(c.m_Menu.m_itemCurrent.m_strName)) key(c, DOWN);
	}

	static void chooseNewGame(CMyCanvas c) {
		toMenuEntry(c, "Spielstart");
		key(c, SOFT_RIGHT);
		// Mode 111 is the confirmation shown while a game is paused; a second right soft key
		// answers Ja.
		if (c.m_nGameMode == 111) key(c, SOFT_RIGHT);
	}

	/** Waits until the player can act: play mode, no theme loading, standing. */
	static void play(final CMyCanvas c) throws Exception {
		waitFor(new Condition() { public boolean holds() { return c.m_nGameMode == 1 && !c.m_bLoading && c.m_moPlayer.m_nMode == 0 && c.m_moPlayer.m_bGoalReached; } });
		// One tick more, so the first update in play mode is over before the test acts.
		ticks(c, 1);
	}

	static void waitFor(Condition c) throws Exception {
		// A condition never met fails the test after 20 seconds instead of hanging it.
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(5);
		}
	}

	/** Waits n ticks of the game loop, then a little, so its update and paint are over. */
	static void ticks(final CMyCanvas c, int n) throws Exception {
		final long end = c.m_lTimeMain + n;
		waitFor(new Condition() { public boolean holds() { return c.m_lTimeMain >= end; } });
		Thread.sleep(20);
	}

	static void key(CMyCanvas c, int code) {
		c.keyPressed(code);
		c.keyReleased(code);
	}

	/** One step of the player, waiting until it has reached its goal. */
	static void step(final CMyCanvas c, int code) throws Exception {
		key(c, code);
		// The key is taken on a tick; without it m_bGoalReached could still hold from the last
		// step and the wait end at once.
		ticks(c, 1);
		waitFor(new Condition() { public boolean holds() { return c.m_moPlayer.m_bGoalReached; } });
		ticks(c, 1);
	}

	/** Puts the player, standing, at cell centre x and the bottom edge y of its row. */
	static void place(CMyCanvas c, int x, int y) throws Exception {
		ticks(c, 1);
		// Goal and position are set alike, so the player stands there instead of walking back.
		c.m_moPlayer.m_pGoalPos.x = c.m_moPlayer.m_pPos.x = x << 16;
		c.m_moPlayer.m_pGoalPos.y = c.m_moPlayer.m_pPos.y = y << 16;
		ticks(c, 2);
	}

	/** Empties a lane of its vehicles and its item, and stops it sending vehicles. */
	static CLane quiet(CMyCanvas c, int nLane) throws Exception {
		ticks(c, 1);
		CLane l = (CLane)c.m_Theme.m_vLanes.elementAt(nLane);
		// The latest possible creation time keeps the lane from sending another vehicle.
		l.m_lTimeLastVehicleCreation = Long.MAX_VALUE;
		l.m_vVehicles.removeAllElements();
		// The theme's count of items out drops with the one removed, so it stays equal to the
		// items lying in lanes.
		if (l.m_ExtraItem != null) c.m_Theme.m_nExtraItemsCount--;
		l.m_ExtraItem = null;
		return l;
	}

	/** Empties and silences every lane of the current theme. */
	static void quietAll(CMyCanvas c) throws Exception {
		for (int i = 0; i < c.m_Theme.m_vLanes.size(); i++) quiet(c, i);
	}
}
