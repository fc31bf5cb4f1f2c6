/**
 * A moving, animated object; positions and speeds are fixed-point, where 65536 stands for 1.
 */
public class CMO {

	int					m_nManipulation;				//knihovna Manipulation (viz. knihovna)
	int					m_nDir;							//smer;
	CSprite				m_spSprite;						//ukazatel na casto pouzivany sprite
	CPoint				m_pPos = new CPoint();			//pozice objektu v FP
	CPoint				m_pGoalPos = new CPoint();		//cilova pozice objektu v FP
	int					m_fpFrameCurrentTemp;			//ulozeni casu animace
	int					m_nFrameCurrent;				//cislo frame
	boolean				m_bAniLoop;						//opakovat animaci ?
	boolean				m_bAniRev;						//spustit reverzni animaci ?
	boolean				m_bLastFrameReached;			//byl dosazen posledni frame ?
	boolean				m_bGoalReached;					//byl dosazen cil?
	byte				m_nMode, m_nFrameStart, m_nFramesSeq;			//mod, pocatek sekvence, dalka sekvence
	int					m_nValue;						//hodnota ulozena v objektu
	Object				m_oUser;						
	int					m_fpFPS = 65536;				//Rychlost animace ve FPS
	int					m_fpVel;						//Rychlost pokretu v FPS
	boolean				m_bVisible = true;				//Je objekt viditelny ?
	
	//Pomocna promenna
	CPoint				v = new CPoint();
	
	//Konstruktor
	public CMO (CSprite spSprite) {
	  m_spSprite = spSprite;
	}
	
	public final void setAnimation(int nFrameStart, int nFramesSeq, int fpFPS, boolean bAniLoop, boolean bAniRev)
	{
		m_nFrameStart = (byte)nFrameStart;
		m_nFramesSeq = (byte)nFramesSeq;
		m_fpFPS = fpFPS;
		m_bAniLoop = bAniLoop;
		m_bAniRev = bAniRev;
		m_nManipulation = 0;
		m_fpFrameCurrentTemp = 0;
		
		if (!m_bAniRev)m_nFrameCurrent = m_nFrameStart;
		else m_nFrameCurrent = m_nFrameStart + m_nFramesSeq - 1;
		m_bLastFrameReached = false;
	}
 
	
	public final void update(int fpElapsed)
	{
		//update pohybu objektu
		v.x = m_pGoalPos.x - m_pPos.x;
		v.y = m_pGoalPos.y - m_pPos.y;
		v.z = 0;
		if (v.x == 0 && v.y == 0)
		{
			m_pPos.x = m_pGoalPos.x;
			m_pPos.y = m_pGoalPos.y;
			m_bGoalReached = true;
		}
		else
		{
			int d = CPoint.FPVECLEN(v);
			int f = CFPUtils.FPMUL(m_fpVel, fpElapsed);
			
			// Steps f toward the goal, or snaps onto it when the remaining distance is no more
			// than f, so the goal is never overshot.
			if (d > f)
			{
				CPoint.FPVECNORM(v, v);
				
				v.x = CFPUtils.FPMUL(v.x, f);
				v.y = CFPUtils.FPMUL(v.y, f);
				
				m_pPos.x += v.x;
				m_pPos.y += v.y;
				
				// Direction is -1 when moving right and 1 when moving left; pure vertical moves
				// keep the old value.
				if (v.x > 0)
				{
					m_nDir = -1;
				}
				else if (v.x < 0)
				{
					m_nDir = 1;
				}
				
				
				m_bGoalReached = false;
			}
			else
			{
				m_pPos.x = m_pGoalPos.x;
				m_pPos.y = m_pGoalPos.y;
				m_bGoalReached = true;
			}
		}
		
		// An empty sequence shows a single still frame and counts as finished.
		if (m_nFramesSeq == 0)
		{
			m_nFrameCurrent = m_nFrameStart;
			m_bLastFrameReached = true;
			return;
		}
		
		if (!m_bLastFrameReached)
		{
			//update animace frame
			m_fpFrameCurrentTemp += CFPUtils.FPMUL(m_fpFPS, fpElapsed);
			
			if (m_fpFrameCurrentTemp >= CFPUtils.FPI(m_nFramesSeq))
			{
				// Looping wraps the frame time; otherwise it holds on the last frame and the flag
				// stops further advance.
				if (m_bAniLoop)m_fpFrameCurrentTemp = m_fpFrameCurrentTemp % CFPUtils.FPI(m_nFramesSeq);
			    else
			    {
			    	m_fpFrameCurrentTemp = CFPUtils.FPI(m_nFramesSeq - 1);
			    	m_bLastFrameReached = true;
			    }
			}
		}
		
		//posun na odpovidajici frame
		if (!m_bAniRev)m_nFrameCurrent = m_nFrameStart + CFPUtils.FPTOI(m_fpFrameCurrentTemp);
		else m_nFrameCurrent = m_nFrameStart + m_nFramesSeq - 1 - CFPUtils.FPTOI(m_fpFrameCurrentTemp);
	}
}
