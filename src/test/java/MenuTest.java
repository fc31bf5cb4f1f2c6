import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2 and the menu rules: the cursor wraps both ways, select opens, the left soft key goes back. */
public class MenuTest {

	static String current(CMyCanvas c) {
		return c.m_Menu.m_itemCurrent.m_strName;
	}

	@Test
	public void cursorWrapsBothWaysAndSubmenusOpenAndGoBack() throws Exception {
		CMyCanvas c = GameRunner.start();
		// The cursor starts on Spielstart, the first entry, so up wraps to the last, Quit.
		GameRunner.key(c, GameRunner.UP);
		assertEquals("Quit", current(c));
		GameRunner.key(c, GameRunner.DOWN);
		assertEquals("Spielstart", current(c));
		// 8 and 2 move as down and up: two down from Spielstart is Hilfe.
		GameRunner.key(c, '8');
		GameRunner.key(c, '8');
		assertEquals("Hilfe", current(c));
		GameRunner.key(c, '2');
		assertEquals("Optionen", current(c));
		// select with 5 opens Optionen, the left soft key comes back to it
		GameRunner.key(c, '5');
		// The open page is told by its parent's action: 13 Optionen, 15 Info, 14 Hilfe.
		assertEquals(13, c.m_Menu.m_itemCurrent.m_itemParent.m_byAction);
		GameRunner.key(c, GameRunner.SOFT_LEFT);
		assertEquals("Optionen", current(c));
		// the select key and the right soft key open Info and Hilfe
		GameRunner.key(c, '8');
		GameRunner.key(c, '8');
		GameRunner.key(c, GameRunner.SELECT);
		assertEquals(15, c.m_Menu.m_itemCurrent.m_itemParent.m_byAction);
		GameRunner.key(c, GameRunner.SOFT_LEFT);
		GameRunner.key(c, GameRunner.UP);
		GameRunner.key(c, GameRunner.SOFT_RIGHT);
		assertEquals(14, c.m_Menu.m_itemCurrent.m_itemParent.m_byAction);
		// up and down do not leave a page of one entry
		GameRunner.key(c, GameRunner.DOWN);
		assertEquals(14, c.m_Menu.m_itemCurrent.m_itemParent.m_byAction);
		GameRunner.key(c, GameRunner.SOFT_LEFT);
		assertEquals("Hilfe", current(c));
		assertEquals(0, c.m_nGameMode);
		// the left soft key on the main menu stays there
		GameRunner.key(c, GameRunner.SOFT_LEFT);
		assertEquals("Hilfe", current(c));
	}
}
