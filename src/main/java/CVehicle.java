/**
 * Holds a sprite and a position for one vehicle; update does nothing, and remove drops the sprite
 * reference.
 */
public class CVehicle {

	CSprite m_spVehicle;
	
	int m_nTrespassedTime;
	byte m_nFrame;
	int m_nPosX;
	int m_nPosY;
	
	int m_fpFrame;
	public CVehicle(CSprite spVehicle, int x, int y){
		m_spVehicle = spVehicle;
		m_nPosX = x;
		m_nPosY = y;
		
	}
	
	public void update(long lTime, int nElapsed){
	
	}
	
	public void remove(){
		m_spVehicle = null;
	}
}
