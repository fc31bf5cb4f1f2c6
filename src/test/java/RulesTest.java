import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/** The rules the play jobs rest on: maps and tiles as a theme reads them, lanes and collisions. */
public class RulesTest {

	/** A theme built as the game builds it, while the game itself shows its menu. */
	static CTheme theme(int nID) throws Exception {
		CMyCanvas c = GameRunner.start();
		GameRunner.showMenu(c);
		// The fixed seed gives the same lanes on every run.
		CTheme t = new CTheme(c, (byte)nID, 0, new Random(1));
		t.loadImageRessources();
		return t;
	}

	@Test
	public void mapsAndTilesLoadAsTheThemesReadThem() throws Exception {
		CTheme t = theme(3);
		assertEquals(2, t.m_tsGfx.m_byTileCount);
		assertEquals(22, t.m_tsGfx.m_anTileData[4]);
		assertEquals(22, t.m_tsGfx.m_anTileData[7]);
		assertEquals(14 * 8, CTheme.m_iNumTiles);
		// Rows are 22 pixels, and m_nMaxY is the bottom edge of the bottom row: 14 rows here, rows
		// 0 to 13.
		assertEquals(14 * 22, t.m_nMaxY);
		// the water theme: land blocks, the lane rows are open water, a cell off the map is free
		assertFalse(t.isVacantField(3, 13));
		assertTrue(t.isVacantField(3, 12));
		// Columns run 0 to 7, centres 11 to 165, so column 9 lies off the map.
		assertTrue(t.isVacantField(9, 2));
		assertEquals(6, t.m_vVehicleSprites.size());
		assertEquals(5, ((CSprite)t.m_vVehicleSprites.elementAt(5)).m_nFrames);
		// the first theme: its palms block and stand as map objects
		t = theme(0);
		assertEquals(11 * 22, t.m_nMaxY);
		assertFalse(t.isVacantField(0, 10));
		assertTrue(t.isVacantField(1, 10));
		assertEquals(3, t.m_vMOs.size());
		// the bottom of a palm stands at the middle of its row: row 10, column 0
		CMO mo = (CMO)t.m_vMOs.elementAt(0);
		// Row 10 spans 220 to 242; its middle is 231.
		assertEquals(10 * 22 + 11, mo.m_pPos.y + mo.m_spSprite.m_nFrameHeight);
		assertEquals(11, mo.m_pPos.x + mo.m_spSprite.m_nFrameWidth / 2);
	}

	@Test
	public void lanesSpawnMoveCollideAndDropTheirVehicles() throws Exception {
		CTheme t = theme(0);
		CLane l = t.addLane(1, (byte)16, (byte)-1, (byte)50, 0, (byte)2);
		// density 50: the first vehicle 4000 to 5750 after the start, moving 4 a call
		assertTrue(l.m_lTimeLastVehicleCreation >= 4000 && l.m_lTimeLastVehicleCreation < 5750);
		CPoint pPlayer = new CPoint(172, 44, 0);
		// 3999 is before the earliest creation time, 4000.
		assertNull(l.update(3999, 100, pPlayer));
		assertEquals(0, l.m_vVehicles.size());
		CVehicle v = l.update(6000, 100, pPlayer);
		assertEquals(1, l.m_vVehicles.size());
		assertSame(v, l.m_vVehicles.elementAt(0));
		assertEquals(172, v.m_nPosX);
		// The vehicle's frame bottom plus its shift rests on the lane's line, y 44.
		assertEquals(44, v.m_nPosY + v.m_spVehicle.m_nFrameHeight + v.m_spVehicle.m_byShiftY);
		// a player half a row away is not under it; one in another column neither
		assertNull(l.update(6001, 100, new CPoint(170, 44 + 12, 0)));
		assertNull(l.update(6002, 100, new CPoint(150, 44, 0)));
		// one leaving the field is dropped
		v.m_nPosX = -v.m_spVehicle.m_nFrameWidth + 4;
		// No new vehicle, so the lane is seen empty afterwards.
		l.m_lTimeLastVehicleCreation = Long.MAX_VALUE;
		assertNull(l.update(6003, 100, new CPoint(0, 44, 0)));
		assertEquals(0, l.m_vVehicles.size());
		// a lane with a forbidden sprite never sends it
		l.m_nForbiddenID = 3;
		// Twenty draws alike show the choice is not luck.
		for (int i = 0; i < 20; i++) assertSame(t.m_vVehicleSprites.elementAt(4), l.addVehicle().m_spVehicle);
	}
}
