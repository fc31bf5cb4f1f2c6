import static org.junit.Assert.*;

import org.junit.Test;

/** The 16.16 fixed-point rules as the player's and the objects' moves use them. */
public class FixedPointTest {

	static final int ONE = 65536;

	@Test
	public void vectorLengthAndNormal() {
		CPoint v = new CPoint(3 * ONE, -4 * ONE, 0);
		assertEquals(5 * ONE, CPoint.FPVECLEN(v));
		CPoint n = new CPoint();
		CPoint.FPVECNORM(n, v);
		assertEquals(ONE * 3 / 5, n.x, 2);
		assertEquals(-ONE * 4 / 5, n.y, 2);
		// a whole cell and a half: the root of 2 * 22.5^2
		assertEquals((int)(Math.sqrt(2) * 22.5 * ONE), CPoint.FPVECLEN(new CPoint(45 * ONE / 2, 45 * ONE / 2, 0)), 4);
	}

	@Test
	public void objectStepsTowardItsGoalAndSnapsOntoIt() {
		CMO mo = new CMO(null);
		mo.m_pGoalPos.x = 22 * ONE;
		mo.m_fpVel = 60 * ONE;
		// 6554 is 0.1 in 16.16, so each update moves 60 * 0.1 = 6 pixels.
		mo.update(6554);
		// 60 pixels a second for a tenth of a second, moving right
		assertEquals(6, CFPUtils.FPTOI(mo.m_pPos.x));
		assertFalse(mo.m_bGoalReached);
		assertEquals(-1, mo.m_nDir);
		for (int i = 0; i < 2; i++) mo.update(6554);
		assertEquals(18, CFPUtils.FPTOI(mo.m_pPos.x));
		mo.update(6554);
		// A fourth step would reach 24, past the goal at 22, so the position is set exactly onto
		// it.
		assertEquals(22 * ONE, mo.m_pPos.x);
		assertTrue(mo.m_bGoalReached);
	}
}
