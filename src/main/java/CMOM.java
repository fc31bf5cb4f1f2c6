import java.util.Enumeration;
import java.util.Vector;

public class CMOM {

	public Vector		m_vMO = new Vector();			//seznam objektu MO ve scene
	
	//Konstruktor
	public	CMOM () {
	}
	
	public int deleteMOBySprite (CSprite sp)
	{
		//odstraneni objektu ze seznamu pomoci spritu
		int nElements, nCount;
		nCount = 0;
		
		nElements = m_vMO.size();
		
		CMO moTemp;
		
		//procist cely seznam a smazt vsechny objekty, ktere uzivaji tento sprite
		for (int i = nElements-1; i >= 0; i--)
		{
			moTemp = (CMO)m_vMO.elementAt(i);
			// A null sprite removes every object.
			if (moTemp.m_spSprite == sp || sp == null)
			{
				m_vMO.removeElement(moTemp);
				moTemp = null;
				nCount++;
			}
		}
		System.gc();
		return nCount;
	}
	
	public void update(int fpElapsed)
	{
		//volat update vsech objektu
	    Enumeration e = m_vMO.elements();
	    CMO moTemp;
	    
	    while (e.hasMoreElements())
	    {
	    	moTemp = (CMO)e.nextElement();
	    	moTemp.update(fpElapsed);
	    }
	}
}
