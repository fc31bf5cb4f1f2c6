import java.util.Vector;

/**
 * A menu node; the current item's siblings form one visible menu page.
 */
public class CMenuItem {
	byte  m_byAction;	  // Nejaka akce, co se ma provest
	String  m_strName;	  // Identifikacni jmeno menu
	
	boolean		m_bNoCaption; // Hidden menu item
	
	CMenuItem  m_itemParent = null;             // Handle na patricny parent menu item
	Vector	  m_vMenuItems = new Vector(1, 1);     // Seznam nejblizsich child menu items

	//---------------------------------------------------------------
	//  Constructor
	//---------------------------------------------------------------
	public CMenuItem() {
	
	}

	//---------------------------------------------------------------
	//  AddMenuItem
	//---------------------------------------------------------------
	public CMenuItem AddMenuItem(byte byAction, 
                 String strName) {

		// Creates a child linked back to this node and returns it so its own children can be
		// added.
		CMenuItem newItem = new CMenuItem();
		newItem.m_byAction = byAction;
		newItem.m_strName = strName;
		newItem.m_itemParent = this;
		m_vMenuItems.addElement(newItem);
		return newItem;
	}
}
