/**
 * Holds one pickup's sprite and frame, its position and spawn time, and the vehicle carrying it,
 * or null when it lies on the ground.
 */
public class CExtraItem {
	CSprite				m_Sprite;
	long			    m_lStartTime;
	int					m_nPosX, m_nPosY;
	byte				m_nFrame, m_nValue;
	CVehicle			m_Vehicle;
	byte				m_nMode;
	
	public CExtraItem(CSprite Sprite, long lTime, int x, int y, byte nFrame, CVehicle Vehicle)
	{
		m_lStartTime = lTime;
		m_nPosX = x;
		m_nPosY = y;
		m_Vehicle = Vehicle;
		m_Sprite = Sprite;
		m_nFrame = nFrame;
		
	}
}
