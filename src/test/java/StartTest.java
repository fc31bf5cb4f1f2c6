import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the title and loading reach the main menu, with the music looping. */
public class StartTest {

	@Test
	public void titleAndLoadingReachTheMainMenuWithMusic() throws Exception {
		// a key released on the title before the resources are loaded does not stop the loading
		CMyCanvas c = GameRunner.launch();
		assertTrue(c.m_nLoading < 2);
		// Pressed and released before loading reaches stage 2; start still sees the loading reach
		// the menu.
		GameRunner.key(c, GameRunner.SELECT);
		c = GameRunner.start();
		assertEquals(0, c.m_nGameMode);
		assertTrue(c.m_bMenu);
		assertSame(c.m_Menu.m_itemRoot, c.m_Menu.m_itemCurrent.m_itemParent);
		assertEquals("Spielstart", c.m_Menu.m_itemCurrent.m_strName);
		assertEquals(5, c.m_Menu.m_itemRoot.m_vMenuItems.size());
		assertTrue(c.m_SM.m_bSoundEnabled);
		Player p = (Player)c.m_SM.vSoundsList.elementAt(0);
		// Element 0 is the music player.
		assertEquals(Player.STARTED, p.getState());
	}
}
