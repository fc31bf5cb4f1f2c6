/*
 * Runs one horizontal lane of moving vehicles on a 176-pixel screen, plus at most one pickup item.
 * Before update is called, the creator must fill the sprite pool with addVehicleSprite and assign
 * m_Theme, which the constructor leaves null. Each update spawns vehicles on a random timer and
 * may place a pickup on a free grid cell or on a newly spawned vehicle. It then moves every
 * vehicle, collects or expires the pickup, and returns the vehicle under the player. draw renders
 * a ground pickup first, then the vehicles, mirrored to face their direction, and a riding pickup
 * last.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class CLane {

	CTheme m_Theme;
	Random m_Random;
	/**
	 * Vehicles are kept in creation order; update tests only element 0 for leaving the screen.
	 */
	Vector m_vVehicles;
	//Lane's data
	long m_lTimeLastVehicleCreation;
	/**
	 * Sprite pool for new vehicles; only indices above m_nForbiddenID are ever chosen.
	 */
	Vector m_vVehicleSprites;
	/**
	 * Sprites at this index and below are excluded from random choice; -1 allows all of them.
	 */
	byte m_nForbiddenID;
	/**
	 * The delay between spawns is this minimum plus a random amount in [0, m_nTimeMaxCreation).
	 */
	int m_nTimeMinCreation;
	int m_nTimeMaxCreation;
	/**
	 * m_nDir is 1 for rightward and -1 for leftward lanes; m_nVelocity is pixels moved per update
	 * call.
	 */
	byte m_nHeight, m_nDir, m_nVelocity;
	/**
	 * Lane baseline in pixels; divided by 22 it gives the grid row.
	 */
	int m_nPosY;
	
	CExtraItem m_ExtraItem;
	
	public CLane(int nPosY, byte nHeight, byte nDir, Random rand, byte nDensity, long lTime, byte nVelocity)
	{
		m_vVehicles = new Vector();
		m_vVehicleSprites = new Vector();
		m_nForbiddenID = -1;
		
		m_nPosY = nPosY;
		m_nHeight = nHeight;
		m_nDir = nDir;
		m_Random = rand;
		
		// Example: density 50 gives a minimum of 4000 and a random span of 1750, so spawns come
		// 4000 to 5749 ms apart. nDensity must be positive, otherwise the span is 0 and the modulo
		// cannot be computed.
		m_nTimeMinCreation = 3000 + 2000 * nDensity / 100;
		m_nTimeMaxCreation =  3500 * nDensity / 100;
		m_lTimeLastVehicleCreation = lTime + m_nTimeMinCreation + Math.abs(m_Random.nextLong()) % m_nTimeMaxCreation;
		
		m_nVelocity = (byte)(nVelocity * 2);
	}
	public CVehicle addVehicle()
	{
        // Picks an index in (m_nForbiddenID, size-1]. Example: 4 sprites and forbidden 1 give 2 +
        // r%2, so index 2 or 3.
        byte nID = (byte)(m_nForbiddenID + 1 + Math.abs(m_Random.nextInt()) % (m_vVehicleSprites.size()-m_nForbiddenID-1));
		
        CVehicle oVehicle;
        
        CSprite spVehicle = (CSprite)m_vVehicleSprites.elementAt(nID);
            
        // A rightward vehicle starts just off the left edge, fully hidden.
        int x = -spVehicle.m_nFrameWidth;
        
        if (m_nDir == -1) x = 176;
            
        // Places the sprite's bottom edge on the lane baseline, raised by the sprite's m_byShiftY.
        oVehicle = new CVehicle(spVehicle, x, -spVehicle.m_nFrameHeight - spVehicle.m_byShiftY + m_nPosY);
        
        m_vVehicles.addElement(oVehicle);
        
        return oVehicle;
	}
	public void addVehicleSprite(CSprite spVehicle)
	{
        m_vVehicleSprites.addElement(spVehicle);
	}

	public void draw(Graphics g, int nUpperLeftX, int nUpperLeftY)
	{
		g.setClip(0, 0, 176, 176);
		
		if (m_ExtraItem != null)
		{
			// Centers the pickup sprite on the item point; y is lifted a further 11 pixels, half a
			// grid cell.
			m_ExtraItem.m_Sprite.iX = m_ExtraItem.m_nPosX + nUpperLeftX - (m_ExtraItem.m_Sprite.m_nFrameWidth >> 1);
			m_ExtraItem.m_Sprite.iY = m_ExtraItem.m_nPosY + nUpperLeftY - 11 - (m_ExtraItem.m_Sprite.m_nFrameHeight >> 1);
			m_ExtraItem.m_Sprite.m_nFrameCurrent = m_ExtraItem.m_nFrame;
			// Ground pickups are drawn before vehicles so vehicles cover them; riding pickups are
			// drawn after the loop.
			if (m_ExtraItem.m_Vehicle == null)m_ExtraItem.m_Sprite.draw(g);
		}
		
        Enumeration e = m_vVehicles.elements();

        int sx, sy;
        
        CVehicle oVehicle;

        while (e.hasMoreElements())
        {
            oVehicle = (CVehicle)e.nextElement();
            sy = oVehicle.m_nPosY + nUpperLeftY;
            // Skips vehicles outside the screen vertically, allowing one 22-pixel row above the
            // top.
            if (sy > -22 && sy < 176)
            {
                sx = oVehicle.m_nPosX + nUpperLeftX;
                if (sx > -oVehicle.m_spVehicle.m_nFrameWidth && sx < 176)
                {

                    oVehicle.m_spVehicle.iX = sx;
                    oVehicle.m_spVehicle.iY = sy;
                    oVehicle.m_spVehicle.m_nFrameCurrent = oVehicle.m_nFrame;

                    g.setClip(0,0, 176, 176);
                    if (m_nDir == -1)
                    {
			    		// Leftward lanes draw sprites unmirrored, so any flip is cleared;
			    		// single-frame sprites are drawn as their whole source image.
			    		oVehicle.m_spVehicle.m_nManipulation = 0;
			    		if (oVehicle.m_spVehicle.m_nFrames == 1)g.drawImage(oVehicle.m_spVehicle.imSpriteSrc, sx, sy, 0);
			    		else oVehicle.m_spVehicle.draw(g);
                    }
                    else
                    {
			    		if (oVehicle.m_spVehicle.m_nFrames == 1)
			    		{
			    			// Rightward lanes mirror the image through the Nokia DirectGraphics
			    			// extension.
			    			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			    			dg.drawImage(oVehicle.m_spVehicle.imSpriteSrc, sx, sy, 0, DirectGraphics.FLIP_HORIZONTAL);
			    		}
			    		else
			    		{
			    			oVehicle.m_spVehicle.m_nManipulation = DirectGraphics.FLIP_HORIZONTAL;
			    			oVehicle.m_spVehicle.draw(g);
			    		}	
                    }
                }
            }
        }
		if (m_ExtraItem != null && m_ExtraItem.m_Vehicle != null)
		{
			// Builds on the iX set earlier in this call; since the item x tracks the vehicle's
			// left edge, adding half the vehicle width moves the pickup over the vehicle.
			m_ExtraItem.m_Sprite.iX += (m_ExtraItem.m_Vehicle.m_spVehicle.m_nFrameWidth >> 1);
			m_ExtraItem.m_Sprite.draw(g);
		}
		
	}
	public CVehicle update(long lTime, int nElapsed, CPoint pPos)
	{
		CVehicle veAdd = null;
		// Spawn timer: once passed, the next spawn time is drawn and one vehicle is added.
		if (lTime > m_lTimeLastVehicleCreation)
		{
			m_lTimeLastVehicleCreation = lTime + m_nTimeMinCreation + Math.abs(m_Random.nextLong()) % m_nTimeMaxCreation;
			veAdd = addVehicle();
		}
		
		// A new pickup is considered only while this lane has none and the theme-wide count is
		// below three.
		if (m_Theme.m_nExtraItemsCount < 3 && m_ExtraItem == null)
		{
			int x, y;
			
			if (veAdd != null)
			{
				// A new vehicle may carry a pickup only if its sprite has flag bit 1; otherwise a
				// random ground placement is tried instead.
				if ((veAdd.m_spVehicle.m_nFlags & 1) != 1)veAdd = null;
			}
			
			// Gives a 3% chance per call of a ground pickup.
			if (Math.abs(m_Random.nextInt()) % 100 < 3 || veAdd != null)
			{
				CSprite spTemp = m_Theme.m_spBikinis;
				
				x = Math.abs(m_Random.nextInt()) % 9;
				y = m_nPosY / 22;
				boolean bInvalidPos = false;
				
				if (veAdd == null)
				{
					// Rejects cells within one cell of the player on both axes. Example: player at
					// (50,70) is cell (2,3), so x=3, y=3 is rejected.
					if (Math.abs(m_Theme.m_MyCanvas.m_pPlayerPos.x/22 - x) < 2 && Math.abs(m_Theme.m_MyCanvas.m_pPlayerPos.y/22 - y) < 2)
					{
						bInvalidPos = true;
					}
				}
				
				if (veAdd != null || (veAdd == null && m_Theme.isVacantField(x,y) && !bInvalidPos))
				{
					byte nFrame;
					
					nFrame = (byte)(Math.abs(m_Random.nextInt()) % 6);
						
					// Converts the cell to pixels: the column center and the bottom of the row.
					// Example: x=4 gives 99, y=2 gives 66.
					x = x*22 + 11;
					y = (y+1)*22;
					
					if (veAdd == null)m_ExtraItem = new CExtraItem(spTemp, m_Theme.m_MyCanvas.m_lTimeGame*CMyCanvas.MILLIS_PER_TICK, x, y, nFrame, null);
					else m_ExtraItem = new CExtraItem(spTemp, m_Theme.m_MyCanvas.m_lTimeGame*CMyCanvas.MILLIS_PER_TICK, x, m_nPosY - spTemp.m_nFrameHeight, nFrame,veAdd); 
					
					m_Theme.m_nExtraItemsCount++;
				}
			}
		}
		if (m_ExtraItem != null)
		{
			// Because && binds tighter than ||, the pickup is collected when it rides the player's
			// vehicle, or when the player is within 11 pixels on both axes.
			if (m_ExtraItem.m_Vehicle != null && m_ExtraItem.m_Vehicle == m_Theme.m_MyCanvas.m_PlayerVehicle ||
				Math.abs(m_Theme.m_MyCanvas.m_pPlayerPos.x - m_ExtraItem.m_nPosX) < 11 && Math.abs(m_Theme.m_MyCanvas.m_pPlayerPos.y - m_ExtraItem.m_nPosY) < 11)
			{
				m_Theme.m_MyCanvas.addItem(m_ExtraItem);
				m_ExtraItem.m_Vehicle = null;
				m_ExtraItem = null;
				// Frees the theme-wide slot so another lane can place a pickup.
				m_Theme.m_nExtraItemsCount--;
			}
		}
		
		
        CVehicle v = null;

        Enumeration e = m_vVehicles.elements();

        CVehicle oVehicle;
        while (e.hasMoreElements())
        {
            oVehicle = (CVehicle)e.nextElement();
    		// Movement is per call. Example: a velocity argument of 3 gives 6, so a leftward lane
    		// moves 6 pixels left each update.
    		oVehicle.m_nPosX += m_nVelocity * m_nDir;
            if (m_Theme.m_bWater)
            {
            	if (oVehicle.m_nTrespassedTime > 0)oVehicle.m_nTrespassedTime--; 
            	// Flag 4 maps the remaining trespass time onto frames. Example: 4 frames at time
            	// 15 gives frame 2, and time 0 gives frame 0.
            	if ((oVehicle.m_spVehicle.m_nFlags & 4) == 4)oVehicle.m_nFrame = (byte)(oVehicle.m_spVehicle.m_nFrames * oVehicle.m_nTrespassedTime / 30);
            }
            // Flag 8 advances the frame on every update, wrapping at the frame count.
            if ((oVehicle.m_spVehicle.m_nFlags & 8) == 8)
            {
            	oVehicle.m_nFrame++;
            	oVehicle.m_nFrame = (byte)(oVehicle.m_nFrame % oVehicle.m_spVehicle.m_nFrames);
            }
    		if (m_ExtraItem != null && m_ExtraItem.m_Vehicle == oVehicle)
    		{
    			m_ExtraItem.m_nPosX = oVehicle.m_nPosX;
    		}
            // The player counts as on this lane within 11 pixels of the baseline; if several
            // vehicles cover the player's x, the last one in the list is returned.
            if (Math.abs(pPos.y - m_nPosY) <= 11)
            {
            	if (pPos.x >= oVehicle.m_nPosX && pPos.x < oVehicle.m_nPosX + oVehicle.m_spVehicle.m_nFrameWidth)v = oVehicle;
            }
        }
        if (m_vVehicles.size() != 0)
        {
        	oVehicle = (CVehicle)m_vVehicles.elementAt(0);
            // Only the oldest vehicle is tested, so at most one vehicle leaves per call. It leaves
            // once fully past the right edge, or fully past the left edge for leftward lanes.
            if ((m_nDir == 1 && oVehicle.m_nPosX > 176) || (m_nDir == -1 && oVehicle.m_nPosX <= -oVehicle.m_spVehicle.m_nFrameWidth))
            {
        		// A pickup riding the departing vehicle is dropped with it and its slot is freed.
        		if (m_ExtraItem != null && m_ExtraItem.m_Vehicle == oVehicle)
        		{
        			m_ExtraItem.m_Vehicle = null;
        			m_ExtraItem = null;
        			m_Theme.m_nExtraItemsCount--;
        		}
            	oVehicle.remove();
                m_vVehicles.removeElement(oVehicle);
                // Keeps the removed vehicle from being returned as the one under the player.
                if (v == oVehicle)v = null;
                oVehicle = null;
            }
        }
		if (m_ExtraItem != null)
		{
			// Ground pickups vanish 5000 ms after their start time; riding ones last as long as
			// their vehicle.
			if (m_ExtraItem.m_Vehicle == null && (lTime - m_ExtraItem.m_lStartTime > 5000))
			{
				m_ExtraItem = null;
				m_Theme.m_nExtraItemsCount--;
			}
		}
		return v;
	}
}
