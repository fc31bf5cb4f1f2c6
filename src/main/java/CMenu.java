/*
 * Keeps a tree of CMenuItem nodes and a cursor on the current item, which is moved by key codes
 * and drawn with its siblings. Key 0 or 1 steps the cursor back or forward among its siblings,
 * wrapping at both ends. Key 2 returns the item's action and descends to its first child. Render
 * lists the siblings from y 42 down, with the cursor item in red.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class CMenu {
 	
	
	CMenuItem   m_itemRoot = new CMenuItem();				 // Handle na root menu item
	/**
	 * Null until set by the caller. Keypressed then returns 0, while Render requires it to be set
	 * and to have a parent.
	 */
	CMenuItem   m_itemCurrent; 

	public CMenu() {
		m_itemCurrent = null;
	}
	
	public byte Keypressed(byte byKey) {
		
		if (m_itemCurrent == null) {
		   return 0;	
		}
		
		if (byKey == 0) {
		   CMenuItem iP = m_itemCurrent.m_itemParent;
		   int idx = iP.m_vMenuItems.indexOf(m_itemCurrent);
		   --idx;
		   if (idx == -1) idx = iP.m_vMenuItems.size()-1;
		   m_itemCurrent = (CMenuItem)iP.m_vMenuItems.elementAt(idx);		
		}
		
		if (byKey == 1) {
		   CMenuItem iP = m_itemCurrent.m_itemParent;
		   int idx = iP.m_vMenuItems.indexOf(m_itemCurrent);
		   ++idx;
		   if (idx == iP.m_vMenuItems.size()) idx = 0;
		   m_itemCurrent = (CMenuItem)iP.m_vMenuItems.elementAt(idx);		
		}		
		
		byte nRes = 0;
		
		if (byKey == 2) {
		   nRes = m_itemCurrent.m_byAction;
		   // Descending requires the item to have at least one child, otherwise elementAt(0)
		   // throws.
		   m_itemCurrent = (CMenuItem)m_itemCurrent.m_vMenuItems.elementAt(0);

		   return nRes;		   
		} else {
			return 0;
		}
	}    
	
	public void Render(Graphics g) {

		g.setClip(0, 0, 128, 128);		
		
		byte y = 42;
		
		Enumeration e = m_itemCurrent.m_itemParent.m_vMenuItems.elements();
		
		while (e.hasMoreElements()){
			
			CMenuItem mi = (CMenuItem)e.nextElement();
			
			if (mi == m_itemCurrent) g.setColor(255,0,0); else g.setColor(0,0,0);
			g.drawString(mi.m_strName, 64, y, Graphics.TOP|Graphics.HCENTER);
			y += 10;
		}
	}

	
}
