/*
 * Loads audio resources into prefetched MIDP media players, kept in a list whose index is the
 * sound ID, and plays or stops them by that ID. playSound stops every sound first, so a new sound
 * replaces any that is playing. It does nothing more when m_bSoundEnabled is false or the ID is -1
 * or past the list.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class CSoundsManager {

	///////////////////////////////////////////////// Sounds manager
	public static final int 	SOUND_BELL 	  = 1;		  

	/////////////////////////////////////////////////
    boolean		    m_bSoundEnabled;
    
   	Vector vSoundsList = new Vector();    

	public CSoundsManager()
	{
		
	}
	
	
	public int loadSound(String sFilename, String sType)
	{
		// The ID is the list size before adding, so IDs count up from 0 across successful loads
		// only; failures return -1 and add nothing.
		int nSoundID = vSoundsList.size();

		System.out.println("sFilename:" + sFilename);
		Player p = null;
	    try
	    {
		    InputStream is = this.getClass().getResourceAsStream(sFilename); 
		    System.out.println("is:" + is);
		    if (is == null) {
		    	return -1;
		    }
		    
	        p = Manager.createPlayer(is, sType);
	        p.realize();
		    
		    System.out.println("playersound:" + p);		    
	        p.prefetch();
	        vSoundsList.addElement(p);
	        return nSoundID;	        
	    }
	    catch (Exception e)
	    {
	    	System.out.println("Exception:" + e.getMessage());
	    	// Closes a player created before the failure so its resources are released.
	    	if (p != null) p.close();
	        return -1;
	    }
	}
	
	public void playSound(int iSoundID, int iLoopCount)
	{
		System.out.println("playSound:" + iSoundID + " " + m_bSoundEnabled);
		// Stopping comes before the enabled check, so a call made while sound is disabled still
		// silences current playback.
		stopAllSounds();

		if (!m_bSoundEnabled) return;
		
		if (iSoundID == -1) return;
		
		if (iSoundID >= vSoundsList.size()) return;
		
		try {
			Player p = (Player)vSoundsList.elementAt(iSoundID);
			if (p != null)
			{
				p.setLoopCount(iLoopCount);
				p.start();
			}
		} catch (Exception pe) {
			System.out.println("Exception:" + pe.getMessage());
		}
	}
	
	public void stopAllSounds()
	{
		for (int i=0; i<vSoundsList.size(); i++)
		{
			stopSound(i);
		}
	}
	
	public void stopSound(int iSoundID)
	{
		if (iSoundID == -1) return;

		if (iSoundID >= vSoundsList.size()) return;
		
		try
		{
			Player p = (Player)vSoundsList.elementAt(iSoundID);
			if (p != null) p.stop();
		} catch (Exception pe){}
	}
}
