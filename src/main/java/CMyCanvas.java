/*
 * Runs the whole game on one full-screen canvas. The run loop calls updateGame once per 100 ms
 * tick, asks for a repaint and waits until paint sets m_bPaint, so game updates and drawing take
 * turns and never overlap. paint and keyReleased both branch on m_nGameMode and m_bMenu to show
 * the title, the menu, the game, confirmation dialogs and wait screens. A theme switch happens in
 * three steps: changeTheme sets mode 99, the next paint draws the wait screen and sets mode 98,
 * and the paint after that calls changeTheme1. Score, lives, collected items and combos are kept
 * here, and the score and sound/vibration settings are saved in a record store.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Extends the Nokia full-screen canvas and implements Runnable, so one object is both the drawing
 * surface and the body of the game loop in run.
 */
class CMyCanvas extends FullCanvas
    implements Runnable
{

	static final String VERSION="v.00a";
    /**
     * Queues a HUD message. Only the head of m_vMessageText is drawn, and updateGame drops the
     * head once more than 10 game ticks have passed since m_lTimeStartMessageTextAdd. The timer is
     * started here only when the queue was empty, because otherwise the head is still showing and
     * restarting the timer would cut its time short.
     */
    private void addBonusString(String sText)
    {
        m_vMessageText.addElement(new String(sText));
        if(m_vMessageText.size() == 1)
            m_lTimeStartMessageTextAdd = m_lTimeGame;
    }

    /**
     * Adds a collected item, awards 50 points and keeps only the three newest items, oldest first.
     * Once three are held, a same-colour triple is checked first and then the combo table. Neither
     * match removes items, so the next item shifts the window by one and can form a new combo with
     * the two before it.
     */
    public void addItem(CExtraItem oExtraItem1)
    {
        m_vItems.addElement(oExtraItem1);
        addScores(50);
        // The check runs after every add, so the vector holds at most four items for a moment and
        // is back to three before the combo checks.
        if(m_vItems.size() > 3)
            m_vItems.removeElement(m_vItems.elementAt(0));
        if(m_vItems.size() == 3)
        {
            // For each of the six frame values, counts how many leading items have that frame. The
            // first mismatch stops the count, so j reaches 3 only when all three items share frame
            // i. For example, frames {2,2,2} queue "rot!" and 500 points. A same-colour match
            // returns before the table check and leaves m_nComboCount unchanged.
            for(int i = 0; i < 6; i++)
            {
                int j = 0;
                for(Enumeration e = m_vItems.elements(); e.hasMoreElements();)
                {
                    CExtraItem oExtraItem = (CExtraItem)e.nextElement();
                    if(oExtraItem.m_nFrame != i)
                        break;
                    j++;
                }
                if(j == 3)
                {
                    addBonusString(m_asColorComboNames[i] + "!");
                    addScores(500);
                    return;
                }
            }
            // Compares the items, oldest first, with rows 0 to 9 of m_aabComboItem position by
            // position. For example, items with frames 2, 1, 0 match row 0 and queue "Ägypten!".
            // m_nComboCount goes up before addScores, so the first table combo in a chain scores
            // 1000 × 2 = 2000.
            for(int i = 0; i < 10; i++)
            {
                int j = 0;
                for(Enumeration e = m_vItems.elements(); e.hasMoreElements();)
                {
                    CExtraItem oExtraItem = (CExtraItem)e.nextElement();
                    if(oExtraItem.m_nFrame != m_aabComboItem[i][j])
                        break;
                    j++;
                }
                if(j == 3)
                {
                    m_nComboCount++;
                    addBonusString(m_asComboNames[i] + "!");
                    addScores(1000);
                    return;
                }
            }
            // No row matches, so the chain of table combos ends.
            m_nComboCount = 0;

        }
    }

    /**
     * Scales the points by the combo multiplier (m_nComboCount + 1) and grants one life for each
     * 2000-point boundary crossed. For example, score 1950 plus 100 gives 2050: 1950 / 2000 = 0
     * and 2050 / 2000 = 1, so one life is added and "Extraleben" is queued before "+100".
     */
    private void addScores(int nToAdd)
    {
        nToAdd *= m_nComboCount + 1;
        int nLifesBefore = m_iScore / 2000;
        m_iScore += nToAdd;
        int nLifesAfter = m_iScore / 2000;
        if(nLifesAfter - nLifesBefore > 0)
        {
            m_nLifes += nLifesAfter - nLifesBefore;
            // The "Extraleben" message is queued only while lives are positive; the lives
            // themselves are always added.
            if(m_nLifes > 0)
                addBonusString("Extraleben");
        }
        addBonusString("+" + nToAdd);
    }

    /**
     * First step of a theme switch. It drops the portrait and the current theme so their memory
     * can be collected, then sets mode 99 so that paint shows the wait screen before the load. bUp
     * records the direction of entry, which changeTheme1 reads. m_bResetPlayer is cleared here,
     * and initLevel sets it again only after its own call, so only a level start places the player
     * through resetPlayer.
     */
    public void changeTheme(byte nID, boolean bUp)
    {
        m_imPortrait = null;
        m_Theme = null;
        System.gc();
        m_bLoading = true;
        m_nChangeThemeID = nID;
        m_bUp = bUp;
        m_bResetPlayer = false;
        m_nGameMode = 99;
    }

    /**
     * Second step of a theme switch, called from paint in mode 98. It builds the new theme, places
     * the player at the edge it entered from and sets mode 1. If this theme id is higher than any
     * reached in the level, it sets mode 4 instead and starts the babe animation. The direction
     * flags are cleared so that a key still held from the old theme does not move the player in
     * the new one.
     */
    public void changeTheme1()
    {
        m_Theme = new CTheme(this, m_nChangeThemeID, 0, random);
        m_Theme.firstInit(m_lTimeGame);
        if(m_bUp)
        {
            // Coming up, the player enters on the bottom row of the new theme, m_nMaxY pixels
            // scaled by 65536.
            m_moPlayer.m_pPos.y = 65536 * m_Theme.m_nMaxY;
            m_moPlayer.setAnimation(16, 1, 0, false, false);
        } else
        {
            // Coming down, the player enters near the top, at y = 22 pixels.
            m_moPlayer.m_pPos.y = 22 * 65536;
            m_moPlayer.setAnimation(24, 1, 0, false, false);
        }
        CPoint.FPVECLET(m_moPlayer.m_pGoalPos, m_moPlayer.m_pPos);
        m_moPlayer.m_bGoalReached = false;
        m_moPlayer.m_nValue = 0;
        m_bThemeChanged = true;
        m_nGameMode = 1;
        // initLevel sets m_nThemeLevelMax to -1, so theme 0 of each level also triggers mode 4.
        // Later, theme 1 triggers it again, while going back down to theme 0 does not.
        if(m_nChangeThemeID > m_nThemeLevelMax)
        {
            m_nThemeLevelMax = m_nChangeThemeID;
            m_nGameMode = 4;
            m_moBabe.setAnimation(0, 8, 755360, true, false);
        }
        m_moBabe.m_nValue = 0;
        bLeftKey = false;
        bRightKey = false;
        bUpKey = false;
        bDownKey = false;
        m_bLoading = false;
    }

    

    /**
     * Draws the playfield, the timer and the HUD. The player sprite is centred on the player's x
     * and has its feet at the player's y. Both are shifted by m_pUpperLeft, which is the same
     * offset passed to the theme, so the sprite scrolls with the level. In mode 3 the portrait is
     * drawn centred at x 88 with its bottom edge on the HUD line at y 176.
     */
    public void drawGame(Graphics g)
    {
        g.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
        g.setColor(0xffffff);
        g.setFont(m_fFont);
        m_spPlayer.iX = m_pUpperLeft.x + (CFPUtils.FPTOI(m_moPlayer.m_pPos.x) - (m_spPlayer.m_nFrameWidth >> 1));
        m_spPlayer.iY = m_pUpperLeft.y + (CFPUtils.FPTOI(m_moPlayer.m_pPos.y) - m_spPlayer.m_nFrameHeight);
        m_spPlayer.m_nFrameCurrent = m_moPlayer.m_nFrameCurrent;
        if(m_nGameMode == 3)
        {
            m_Theme.draw(g, m_pUpperLeft.x, m_pUpperLeft.y);
            g.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
            g.drawImage(m_imPortrait, 88 - (m_imPortrait.getWidth() >> 1), 176 - m_imPortrait.getHeight(), 0);
            m_spPlayer.draw(g);
        } else
        if(m_Theme != null)
            m_Theme.draw(g, m_pUpperLeft.x, m_pUpperLeft.y);
        // Blink phase: the flag is on for 6 of every 10 main ticks.
        m_bVisibleFlag = false;
        if(m_lTimeMain % 10L < 6L)
            m_bVisibleFlag = true;
        boolean bMessageText = false;
        g.setColor(0xffffff);
        // m_lTimeLevelLeft counts ticks, 10 per second. For example, 3000 gives 300 s, which is 5
        // min and 0 s, shown as "05:00". Below 101 ticks the timer is drawn only during the blink
        // phase, so it flashes for the last 10 seconds.
        if(m_lTimeLevelLeft > 100L || m_bVisibleFlag)
        {
            g.setClip(0, 0, iDisplaySizeX, m_fFont.getHeight());
            int nMin = (int)(m_lTimeLevelLeft / 10L / 60L);
            int nSec = (int)(m_lTimeLevelLeft / 10L % 60L);
            String sTime = (nMin >= 10 ? "" : "0") + nMin + ":" + (nSec >= 10 ? "" : "0") + nSec;
            drawShadowedString(g, sTime, iDisplaySizeX >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        }
        // The HUD image fills the strip below y 176, and its text is centred vertically in that
        // image.
        g.setClip(0, 176, iDisplaySizeX, iDisplaySizeY - 176);
        g.drawImage(m_imHud, 0, 176, 0);
        int nTextPosY = 176 + (m_imHud.getHeight() >> 1) - (m_fFont.getHeight() >> 1);
        // While a message is queued it takes the centre slot in place of the score; the lives
        // count stays at the right edge.
        if(m_vMessageText.size() > 0)
        {
            String sText = (String)m_vMessageText.elementAt(0);
            drawShadowedString(g, sText, iDisplaySizeX >> 1, nTextPosY, Graphics.TOP | Graphics.HCENTER);
            bMessageText = true;
        }
        if(!bMessageText)
            drawShadowedString(g, "" + m_iScore, iDisplaySizeX >> 1, nTextPosY, Graphics.TOP | Graphics.HCENTER);
        drawShadowedString(g, "" + m_nLifes, iDisplaySizeX - 4, nTextPosY, Graphics.TOP | Graphics.RIGHT);
        // Collected items are drawn from x 4, each one half a frame width to the right of the
        // last, so they overlap.
        m_spBikinis.iX = 4;
        m_spBikinis.iY = nTextPosY;
        Enumeration e = m_vItems.elements();
        while(e.hasMoreElements()) 
        {
            CExtraItem oExtraItem = (CExtraItem)e.nextElement();
            m_spBikinis.m_nFrameCurrent = oExtraItem.m_nFrame;
            m_spBikinis.draw(g);
            m_spBikinis.iX += m_spBikinis.m_nFrameWidth >> 1;
        }
        // Game over and the level-end screen show "Weiter" on the right soft-label slot; any of
        // keys -5, -6 or -7 moves on from them in keyReleased.
        if(m_nGameMode == 3 || m_nGameMode == 10)
        {
            g.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
            drawSoftMenuPoints(g, " ", "Weiter");
        }
		if(m_bVisibleFlag)
		{
            switch(m_nGameMode)
            {
	            case 3:
    	            g.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
        	        g.setColor(0xffffff);
            	    drawShadowedString(g, "Na, Kleiner !?", 88, 88, Graphics.TOP | Graphics.HCENTER);
                	break;

	            case 4:
    	            g.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
        	        g.setColor(0xffffff);
	            	drawShadowedString(g, "Wo bleibst du?", 88, 88, Graphics.TOP | Graphics.HCENTER);
            	    break;

	            case 10:
    	            g.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
        	        g.setColor(0xffffff);
                	drawShadowedString(g, "Game over!", 88, 88, Graphics.TOP | Graphics.HCENTER);
            	    break;

	            default:
            	    break;
			}
        }
        g.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
        g.setColor(0xffffff);
    }

    /**
     * Splits sText at '^' and draws one line per font height, skipping lines outside the screen
     * but still advancing y for them. The split is cached in m_vsLines and checked by reference
     * against m_sMlt, so calls each frame with the same string object reuse the cache. updateGame
     * also reads the cached line count for the help and info scroll length.
     */
    public void drawMultiLineText(Graphics g, String sText, int x, int y, int nAnchor)
    {
        if(m_sMlt != sText)
        {
            m_vsLines.removeAllElements();
            // getTokenStringByID reads and advances m_nTokenPos, so the cursor must be reset before
            // the first token. For example, "Bist du^sicher?" yields "Bist du" and then "sicher?".
            m_nTokenPos = 0;
            String sLine = getTokenStringByID(sText, "^");
            m_vsLines.addElement(sLine);
            // The loop ends once m_nTokenPos reaches the length. A trailing '^' therefore adds no
            // empty line, while a leading '^', as in the help text, gives an empty first line.
            for(int l = sText.length(); m_nTokenPos < l;)
            {
                sLine = getTokenStringByID(sText, "^");
                m_vsLines.addElement(sLine);
            }

            m_sMlt = sText;
            System.gc();
        }
        for(Enumeration e = m_vsLines.elements(); e.hasMoreElements();)
        {
            String sLine = (String)e.nextElement();
            if(y >= 0 && y < iDisplaySizeY)
                drawShadowedString(g, sLine, x, y, nAnchor);
            y += m_fFont.getHeight();
        }

    }

    public void drawPleaseWaitScreen(Graphics g)
    {
        g.setFont(m_fFont);
        g.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
        g.drawImage(m_imMenuBackground, 0, 0, 0);
        g.setColor(0xffffff);
        drawShadowedString(g, "Bitte warten", iDisplaySizeX >> 1, iDisplaySizeY >> 1, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Restricts drawing to an 80-pixel band starting at y. updateGame moves m_nTextScrollY up by
     * one pixel per tick, which makes the text scroll through the band.
     */
    public void drawScrollerAtPos(Graphics g, String sText, int y)
    {
        g.setClip(0, y, iDisplaySizeX, 80);
        drawMultiLineText(g, sText, 0, y + m_nTextScrollY, 0);
    }

    /**
     * Draws the left label s1 at the bottom left and s2 at the bottom right, each on a black box
     * the width of its text. The strings are compared by reference with the literal " ", so
     * passing that literal leaves that side empty.
     */
    public void drawSoftMenuPoints(Graphics g, String s1, String s2)
    {
        g.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
        int x;
        int xx;
        int y = iDisplaySizeY - m_fFont.getHeight();
        int yy = m_fFont.getHeight();
        if(s1 != " ")
        {
            g.setColor(0);
            x = 0;
            xx = m_fFont.substringWidth(s1, 0, s1.length());
            g.fillRect(x, y, xx, yy);
            g.setColor(0xffffff);
            g.drawString(s1, x, y, Graphics.TOP | Graphics.LEFT);
        }
        if(s2 != " ")
        {
            g.setColor(0);
            x = iDisplaySizeX - m_fFont.substringWidth(s2, 0, s2.length());
            xx = m_fFont.substringWidth(s2, 0, s2.length());
            g.fillRect(x, y, xx, yy);
            g.setColor(0xffffff);
            g.drawString(s2, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

	/**
	 * Draws a black copy one pixel down and to the right, then draws the text in the caller's
	 * colour on top, and leaves that colour set afterwards.
	 */
	public void drawShadowedString(Graphics g, String sText, int x, int y, int nAnchor)
	{
		int nColor=g.getColor();
		g.setColor(0);
		g.drawString(sText, x+1, y+1, nAnchor);
		g.setColor(nColor);
		g.drawString(sText, x, y, nAnchor);
	}

    /**
     * Sets up the camera and sprites and reads the record store. It must run after
     * loadImageRessources, because the player and babe sprites are built from m_imPlayer and
     * m_imBabe; both callers follow that order. The player and babe movable objects each wrap
     * their sprite, which drawGame then positions from the object's state.
     */
    public void firstInit()
    {
        m_lTimeAfterLoad = m_lTimeMain;
        System.gc();
        m_pUpperLeft = new CPoint();
        m_pUpperLeftGoal = new CPoint();
        m_pUpperLeft.x = 0;
        m_pUpperLeft.y = 0;
        m_bRunFirstTime = !loadStoreData();
		m_bRunFirstTime=false;
        m_spPlayer = new CSprite(m_imPlayer, 8, 5);
        m_spBabe = new CSprite(m_imBabe, 4, 2);
        m_moPlayer = new CMO(m_spPlayer);
        m_moBabe = new CMO(m_spBabe);
    }

    /**
     * Returns the text from m_nTokenPos up to the next sSep, or to the end of the string, and moves
     * m_nTokenPos past the separator. m_nTokenPos exceeding the length marks the end of the string.
     */
    public String getTokenStringByID(String sSource, String sSep)
    {
        // Only the "" literal itself, compared by reference, takes this early return.
        if(sSource == "")
            return new String("");
        int s = m_nTokenPos;
        int b = s;
        // Each single character is compared with sSep, so only a one-character separator can
        // match.
        for(; b < sSource.length(); b++)
            if(sSource.substring(b, b + 1).compareTo(sSep) == 0)
                break;

        // Skipping the separator moves the cursor to the next token. When no separator is found, b
        // equals the length, so the cursor ends one past the end, which stops the loop in
        // drawMultiLineText.
        m_nTokenPos = b + 1;
        return new String(sSource.substring(s, b));
    }

    /**
     * Stops all sounds and sets m_nHideNotify. While it is set, keyPressed ignores input, and the
     * next key release only clears it. A running game in mode 1 or 2 outside the menu is paused so
     * it does not go on unseen.
     */
    protected void hideNotify()
    {
        m_SM.stopAllSounds();
        m_nHideNotify = 1;
        if((m_nGameMode == 1 || m_nGameMode == 2) && !m_bMenu)
            switchToPauseMode();
    }

    /**
     * Resets per-level state and starts theme 0. changeTheme clears m_bResetPlayer, so the flag
     * must be set after that call, so that the mode 98 paint calls resetPlayer. Score and lives
     * are kept, so a level advance from the end screen carries them over. The timer of 3000 ticks
     * is 300 seconds at 10 ticks per second.
     */
    public void initLevel(byte nLevelID)
    {
        m_imPortrait = null;
        System.gc();
        m_nLevelID = nLevelID;
        m_nGameMode = 1;
        m_nThemeLevelMax = -1;
        m_pCameraSpot.x = 0;
        m_pCameraSpot.y = 0;
        m_nComboCount = 0;
        changeTheme((byte)0, true);
        m_bResetPlayer = true;
        m_vItems.removeAllElements();
        m_lTimeLevelLeft = 300L * 10L;
    }

    /**
     * Records key presses as flags and ignores them while loading or after a hide. When the player
     * stands idle in game mode 1, the move is tried at once instead of waiting for the next tick.
     * updateGame also calls playerControl each tick while the player is idle, so a held key keeps
     * the player moving.
     */
    public void keyPressed(int keyCode)
    {
        if(m_bLoading)
            return;
        if(m_nHideNotify != 0)
            return;
        m_nLastKeyCode = keyCode;
        switch(keyCode)
        {
        case -1:
        case KEY_NUM2:
            bUpKey = true;
            break;

        case -2:
        case KEY_NUM8:
            bDownKey = true;
            break;

        case -3:
        case KEY_NUM4:
            bLeftKey = true;
            break;

        case -4:
        case KEY_NUM6:
            bRightKey = true;
            break;

        case KEY_NUM1:
        case KEY_NUM3:
        case KEY_NUM5:
            m_bKeyFire = true;
            break;

        case KEY_NUM7:
        case KEY_NUM9:
            m_bKeyFire1 = true;
            break;

        default:
            break;
        }
        if(m_nGameMode == 1 && m_moPlayer.m_nMode == 0 && m_moPlayer.m_bGoalReached)
            playerControl();
    }

	/**
	 * Handles key releases, which drive every screen change. Title, menu, dialogs and end screens
	 * all act on release, not on press. Each branch that does not return falls through to the
	 * final switch, which clears the direction and fire flags.
	 */
	public void keyReleased(int keyCode)
    {
		if(m_bLoading)
			return;
        // A negative mode is flipped back to its positive value, and that release is used for
        // nothing else.
        if(m_nGameMode < 0)
        {
            m_nGameMode = (byte)(-m_nGameMode);
            return;
        }
        if(m_nHideNotify != 0)
        {
            m_nHideNotify = 0;
            return;
        }
        // On the title screen any release leaves it once loading has reached stage 2; an earlier
        // release is ignored, so the loading still runs.
        if(m_nGameMode == 100)
        {
            if(!m_bRunFirstTime)
            {
                if(m_nLoading < 2)
                    return;
                m_nGameMode = 0;
                m_imTitleLogo = null;
                System.gc();
                m_SM.playSound(0, -1);
            } 
			else 
			{
				// First-run prompt: key -7 keeps sound on, and key -6 turns it off and saves that
				// choice at once.
				if(keyCode == -7) 
				{
					m_bRunFirstTime = false;
					m_bySoundEnable = 1;
					removeSoftMenuPoints();
				} 
				else 
				if(keyCode == -6) 
				{
					m_bySoundEnable = 0;
					m_SM.m_bSoundEnabled = false;
					saveStoreData();
					m_bRunFirstTime = false;
					removeSoftMenuPoints();
				}
			}
			return;
		}
        // Releasing 0 while a theme is loaded switches to the next theme id, wrapping 3 back to 0,
        // and enters it from the bottom.
        if(keyCode == KEY_NUM0 && m_Theme != null)
        {
            byte nThemeID = (byte)((m_Theme.m_nID + 1) % 4);
            changeTheme(nThemeID, true);
            return;
        }
        if(m_bMenu)
            switch(keyCode)
            {
            case -7: 
                menuRightSoftKeyPressed(keyCode);
                break;

            // Key -6 acts as "back" or "no". It cancels a confirmation, returns from the new-game
            // prompt to the first root item, or climbs one menu level. Leaving the options submenu
            // (13) saves the settings.
            case -6: 
                if(m_nGameMode == 11)
                {
                    m_nGameMode = m_nGameModeLast;
                    m_bMenu = m_bMenuLast;
                    return;
                }
                if(m_nGameMode == 111)
                {
                    m_Menu.m_itemCurrent = (CMenuItem)m_Menu.m_itemRoot.m_vMenuItems.elementAt(0);
                    m_nGameMode = 0;
                    return;
                }
                if(m_Menu.m_itemCurrent.m_itemParent.m_byAction == 123)
                    m_Menu.m_itemCurrent = m_Menu.m_itemCurrent.m_itemParent;
                else
                    switch(m_Menu.m_itemCurrent.m_itemParent.m_byAction)
                    {
                    case 13:
                        m_Menu.m_itemCurrent = m_Menu.m_itemCurrent.m_itemParent;
                        saveStoreData();
                        break;

                    case 14:
                    case 15:
                    case 16:
                        m_Menu.m_itemCurrent = m_Menu.m_itemCurrent.m_itemParent;
                        break;
                    }
                // After climbing, a parent with action 11, 32, 42 or 60 opens confirmation mode
                // 11, which stores the previous mode and menu flag so that a "Nein" can restore
                // them.
                switch(m_Menu.m_itemCurrent.m_itemParent.m_byAction)
                {
                case 11:
                case 32:
                case 42:
                case 60:
                    m_nGameModeLast = m_nGameMode;
                    m_nGameMode = 11;
                    m_bMenuLast = m_bMenu;
                    m_bMenu = true;
                    break;
                }
                break;

            // Select confirms the new-game prompt. Otherwise it acts like the right soft key only
            // on the root level or inside options.
            case -5: 
            case KEY_NUM5:
                if(m_nGameMode == 111)
                {
                    switchToGameMode();
                    return;
                }
                if(m_Menu.m_itemCurrent.m_itemParent == m_Menu.m_itemRoot || m_Menu.m_itemCurrent.m_itemParent.m_byAction == 13)
                    menuRightSoftKeyPressed(keyCode);
                break;

            case -4: 
            case KEY_NUM6:
                bRightKey = false;
                break;

            case -3: 
            case KEY_NUM4:
                bLeftKey = false;
                break;

            case -2: 
            case KEY_NUM8:
                bDownKey = false;
                // Up and down move through the menu, except inside a parent with action 12.
                if(m_Menu.m_itemCurrent.m_itemParent.m_byAction != 12)
                    m_Menu.Keypressed((byte)1);
                break;

            case -1: 
            case KEY_NUM2:
                bUpKey = false;
                if(m_Menu.m_itemCurrent.m_itemParent.m_byAction != 12)
                    m_Menu.Keypressed((byte)0);
                break;
            }
        else
        if(m_nGameMode == 0 || m_nGameMode == 10 || m_nGameMode == 3)
        {
            // On game over, select or either soft key goes back to the main menu. On the level-end
            // screen it moves to the next level, and after level 3 (levels 0 to 3) it frees the
            // theme and returns to the menu.
            if(keyCode == -6 || keyCode == -7 || keyCode == -5)
            {
                if(m_nGameMode == 10)
                {
                    switchToMainMenu();
                    return;
                }
                if(m_nGameMode == 3)
                {
                    m_nLevelID++;
                    if(m_nLevelID == 4)
                    {
                        m_Theme = null;
                        System.gc();
                        switchToMainMenu();
                    } else
                    {
                        initLevel(m_nLevelID);
                    }
                    return;
                }
            }
        } else
        if(keyCode == -6 || keyCode == -7)
        {
            switchToPauseMode();
            return;
        }
        switch(keyCode)
        {
        case -1: 
        case KEY_NUM2:
            bUpKey = false;
            break;

        case -2: 
        case KEY_NUM8:
            bDownKey = false;
            break;

        case -3: 
        case KEY_NUM4:
            bLeftKey = false;
            break;

        case -4: 
        case KEY_NUM6:
            bRightKey = false;
            break;

        case KEY_NUM1:
        case KEY_NUM3:
        case KEY_NUM5:
            m_bKeyFire = false;
            break;

        case KEY_NUM7:
        case KEY_NUM9:
            m_bKeyFire1 = false;
            break;
        }
    }

	/**
	 * Shows the wait screen, which paint draws while m_bLoading is set, then loads the portrait for
	 * the level-end screen. The file is /tussi_N.png with N = level % 4 + 1, so level 5 loads
	 * /tussi_2.png. serviceRepaints forces the wait screen onto the display before the blocking load.
	 */
	public void loadBar() 
	{
		System.gc();
		m_bLoading = true;
		String sFilename = "/tussi_" + (m_nLevelID % 4 + 1);

		System.out.println("test1");

		repaint();
		serviceRepaints();
		try 
		{
			m_imPortrait = Image.createImage(sFilename + ".png");
		} 
		catch(Exception e) 
		{
			System.out.println("!image " + sFilename + " loading failed!");
			e.printStackTrace();
		}
		System.out.println("test3");
		m_bLoading = false;
		m_nGameMode = 3;
	}

    /**
     * Loads every image in one try block, so an exception stops all loads after the failing image.
     * The bikini sprite is clipped to the full 176 × 208 screen so that it can be drawn over the
     * HUD.
     */
    public void loadImageRessources()
    {
        try
        {
            m_imMenuBackground = Image.createImage("/title.png");
            m_imPlayer = Image.createImage("/player.png");
            m_imBabe = Image.createImage("/babe.png");
            m_imHud = Image.createImage("/hud.png");
            Image imTemp = Image.createImage("/bikinis.png");
            m_spBikinis = new CSprite(imTemp, 1, 6);
            m_spBikinis.setClipRect(0, 0, 176, 208);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the single 6-byte record: bytes 0 to 3 hold the score, least significant byte first,
     * byte 4 the sound flag and byte 5 the vibration flag. For example, {0xD0, 0x07, 0, 0} gives
     * 0x7D0 = 2000. It returns true only when exactly one record exists. The bytes are ORed into
     * m_iScore, so the result matches the stored value only while m_iScore is still 0, as at
     * start-up.
     */
    public boolean loadStoreData()
    {
        boolean bRes = false;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("BALLER", true);
            int nRecords = recordstore.getNumRecords();
            if(nRecords == 1)
            {
                byte abyBuffer[] = new byte[6];
                recordstore.getRecord(1, abyBuffer, 0);
                int iValue = 0;
                for(int i = 0; i < 4; i++)
                {
                    // The mask removes sign extension: byte 0xD0 reads as -48, and without the
                    // mask the OR would also set every bit above the low byte.
                    iValue = abyBuffer[i];
                    iValue &= 0xff;
                    m_iScore |= iValue << i * 8;
                }

                m_bySoundEnable = abyBuffer[4];
                m_byVibrationEnable = abyBuffer[5];
                bRes = true;
            }
            recordstore.closeRecordStore();
        }
        catch(Exception e)
        {
            // Any record-store failure leaves sound switched on.
            m_bySoundEnable = 1;
        }
        if(m_bySoundEnable == 1)
            m_SM.m_bSoundEnabled = true;
        else
            m_SM.m_bSoundEnabled = false;
        System.out.println("m_bySoundEnable:" + m_bySoundEnable);
        return bRes;
    }

    /**
     * Handles the confirm or select action for the current menu item. It toggles sound for item
     * 23, handles the confirmation modes, and descends into submenus through Keypressed(2). After
     * descending, the new parent's action decides what happens. Spielstart (10) either asks first
     * when a paused game could be resumed (mode 111) or starts at once. Fortsetzen (17) restores
     * the mode, menu flag and item saved by switchToPauseMode. Action 26, the child under Quit,
     * exits the MIDlet. Help and info (14, 15) restart their scroll.
     */
    public void menuRightSoftKeyPressed(int nKey)
    {
        if(m_nGameMode == 11)
        {
            // In mode 11 only key -7, drawn as "Ja", confirms leaving for the main menu; any other
            // key does nothing.
            if(nKey == -7)
                switchToMainMenu();
            return;
        }
        if(m_nGameMode == 111)
        {
            if(m_Menu.m_itemCurrent.m_byAction == 28)
                switchToGameMode();
            return;
        }
        if(m_Menu.m_itemCurrent.m_byAction == 23)
        {
            if(m_bySoundEnable == 1)
            {
                m_bySoundEnable = 0;
                m_SM.stopAllSounds();
                m_SM.m_bSoundEnabled = false;
            } else
            {
                m_bySoundEnable = 1;
                m_SM.m_bSoundEnabled = true;
                m_SM.playSound(0, -1);
            }
        } else
        if(m_Menu.m_itemCurrent.m_itemParent.m_byAction == 80 || m_Menu.m_itemCurrent.m_itemParent.m_byAction == 51)
        {
            switchToMainMenu();
            saveStoreData();
            return;
        }
        // Items without children have nothing to enter, so the call ends here.
        if(m_Menu.m_itemCurrent.m_vMenuItems.size() == 0)
            return;
        byte nOld = m_Menu.m_itemCurrent.m_itemParent.m_byAction;
        m_Menu.Keypressed((byte)2);
        if(m_Menu.m_itemCurrent.m_itemParent.m_byAction == 10)
        {
            if(m_Menu.m_itemRoot.m_vMenuItems.elementAt(0) == m_itemContinue)
                m_nGameMode = 111;
            else
                switchToGameMode();
        } else
        if(m_Menu.m_itemCurrent.m_itemParent.m_byAction == 17)
        {
            m_nGameMode = m_nGameModeLast;
            m_bMenu = m_bMenuLast;
            m_Menu.m_itemCurrent = m_itemLast;
            m_Menu.m_itemRoot.m_vMenuItems.removeElement(m_itemContinue);
        } else
        if(m_Menu.m_itemCurrent.m_itemParent.m_byAction == 26)
            m_Midlet.exit();
        else
        if(m_Menu.m_itemCurrent.m_itemParent.m_byAction == 14 || m_Menu.m_itemCurrent.m_itemParent.m_byAction == 15)
        {
            m_nTextScrollY = 0;
            return;
        }
    }

    /**
     * Snaps a pixel x to the nearest column centre, where columns are 22 pixels wide with centres
     * at 22k + 11. For example, x = 40 gives candidates 33 and 55; 7 < 15, so 33. For x = 50 the
     * distances are 17 and 5, so 55.
     */
    public int normXPos(int x)
    {
        int x1 = x / 22 * 22 + 11;
        int x2 = (x / 22 + 1) * 22 + 11;
        if(x - x1 < x2 - x)
            return x1;
        return x2;
    }

    /**
     * Draws the frame for the current mode. Every return path sets m_bPaint = 1; run waits for
     * that flag, so a path without it would stall the loop. Modes 99 and 98 split theme loading
     * over two paints so the wait screen is on the display before the blocking work in
     * changeTheme1.
     */
    public void paint(Graphics g)
    {
        if(m_nGameMode == 99)
        {
            drawPleaseWaitScreen(g);
            m_nGameMode = 98;
            m_bPaint=1;
            return;
        }
        if(m_nGameMode == 98)
        {
            drawPleaseWaitScreen(g);
            m_bPaint=1;
            changeTheme1();
            // Only a level start, through initLevel, sets m_bResetPlayer, so the walk-in placement
            // from resetPlayer happens once per level and not on every theme change.
            if(m_bResetPlayer)
                resetPlayer();
            return;
        }
        if(m_bLoading)
		{
            drawPleaseWaitScreen(g);
			m_bPaint=1;
            return;
		}
        m_bDrawSoftMenuPoints = false;
        backbufferG = g;
        if(m_g != g)
            m_g = backbufferG;
        backbufferG.setFont(m_fFont);
        g.setFont(m_fFont);
        m_bVisibleFlag = false;
        if(m_lTimeMain % 10L < 6L)
            m_bVisibleFlag = true;
        backbufferG.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
        // m_nLoading moves through title loading over successive paints. Stage 0 shows the title
        // with "Bitte warten" and returns. Stage 1 loads the images, runs firstInit, starts the
        // music and switches to the menu mode. Stage 2 allows keyReleased to leave the title.
        if(m_nGameMode == 100)
        {
            if(m_nLoading == 0)
            {
                m_nLoading++;
                backbufferG.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
                g.drawImage(m_imTitleLogo, 0, 0, 0);
                g.setColor(0);
                g.drawString("Bitte warten", (iDisplaySizeX >> 1) + 2, (iDisplaySizeY >> 1) + 2, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0xffffff);
                g.drawString("Bitte warten", iDisplaySizeX >> 1, iDisplaySizeY >> 1, Graphics.TOP | Graphics.HCENTER);
                m_bPaint=1;
                return;
            }
            if(m_nLoading == 1)
            {
                m_nLoading++;
                loadImageRessources();
                firstInit();
                m_SM.loadSound("/theme.mid", "audio/midi");
                m_SM.playSound(0, -1);
                m_nGameMode = 0;
                backbufferG.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
            }
            if(!m_bRunFirstTime)
            {
                backbufferG.drawImage(m_imTitleLogo, 0, 0, 0);
				if(m_bVisibleFlag) 
				{
					backbufferG.setColor(0);
					backbufferG.drawString("", (iDisplaySizeX >> 1) + 2, (iDisplaySizeX >> 1) + 2, Graphics.TOP | Graphics.HCENTER);
					backbufferG.setColor(0xffffff);
					backbufferG.drawString("", iDisplaySizeX >> 1, iDisplaySizeX >> 1, Graphics.TOP | Graphics.HCENTER);
				}
			}
			m_bPaint=1;
        } 
		else 
		{
			if (m_bLoading) {
				m_bPaint=1;
				return;
			}
	        backbufferG.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);

			if(!m_bMenu)
        	{
            	if(m_nGameMode <= 10)
                	drawGame(backbufferG);
	        } 
			else 
			{
				backbufferG.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
				backbufferG.drawImage(m_imMenuBackground, 0, 0, 0);
				// Both confirmation modes draw "Nein" on the left and "Ja" on the right, matching
				// key -6 as cancel and key -7 as confirm.
				if(m_nGameMode == 11 || m_nGameMode == 111) 
				{
					backbufferG.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
					backbufferG.setColor(0xffffff);
					drawShadowedString(backbufferG, "Neues Spiel?", 55, 70, Graphics.TOP | Graphics.HCENTER);
					drawMultiLineText(backbufferG, "Bist du^sicher?", 55, 90, Graphics.TOP | Graphics.HCENTER);
					drawSoftMenuPoints(backbufferG, "Nein", "Ja");
				} 
				else 
					switch(m_Menu.m_itemCurrent.m_itemParent.m_byAction) 
					{
						// The sound item is renamed on every frame, for example "Sound An", so its
						// label always matches m_bySoundEnable.
						case 13:
		        	        backbufferG.setColor(0xffffff);
	    	            	backbufferG.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
			    	        String sTemp = "Sound ";
				    	    if(m_bySoundEnable == 1) 
				    	    {
				        	    sTemp = sTemp + "An";
							} 
							else 
								sTemp = sTemp + "Aus";
				    	    if(m_Menu.m_itemCurrent.m_byAction == 23)
				        	    m_Menu.m_itemCurrent.m_strName = sTemp;
				    	    drawSoftMenuPoints(backbufferG, "Zurück", "Wähle");
			        	    break;
	
						case 14:
				    	    backbufferG.setColor(0xffffff);
				        	drawScrollerAtPos(backbufferG, "^Was für ein Stress,^jeden Tag ein Date^mit einem^anderen Babe!^Zu spät kommen ist^hier deshalb absolut^nicht angesagt!^Also, lasse die Girls^nicht warten!^ ^Spieler bewegen mit^Pfeiltasten^oder 2, 8, 4, 6.^Bikins können^eingesammelt werden.^Spezielle Farbkombis^bringen Ländercombos^und damit Extrapunkte.", 2 * m_fFont.getHeight() + 70);
				        	drawSoftMenuPoints(backbufferG, "Zurück", " ");
					        break;
	
						case 15: 
    	        	        backbufferG.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
        	    	        backbufferG.setColor(0xffffff);
            		        drawScrollerAtPos(backbufferG, "^Ballermann -^das Handyspiel^(c) 2004^Musterstudio^Auch für dein Handy!^ ^Special Thanxx to:^grafik.example -^Max Mustermann^ ^Soundtrack^Beispiel-Band^ ^Beispielverlag AG^ ^'Ballermann'^ist eine^geschützte Marke -^lizensiert durch^E. Beispiel -^Musterfirma GmbH.", 2 * m_fFont.getHeight() + 70);
                	    	drawSoftMenuPoints(backbufferG, "Zurück", " ");
		        		    break;
	
						case 16: 
    	        	        backbufferG.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
		            	    backbufferG.setColor(0xffffff);
	    	                drawMultiLineText(backbufferG, "Bist du^sicher?", 55, 90, Graphics.TOP | Graphics.HCENTER);
            	    	    drawSoftMenuPoints(backbufferG, "Nein", "Ja");
                			break;
	
						default:
			                break;
					}
		       	backbufferG.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
    		    backbufferG.setColor(0xffffff);
	    	    // At the root level, which has no name, the title reads "Hauptmenü" and only a
	    	    // right "Wähle" label is shown.
	    	    if(m_nGameMode != 11 && m_nGameMode != 111) 
	    	    {
		    	    if(m_Menu.m_itemCurrent.m_itemParent.m_strName != null)
        	            drawShadowedString(backbufferG, m_Menu.m_itemCurrent.m_itemParent.m_strName, 55, 70, Graphics.TOP | Graphics.HCENTER);
                	else 
                	{
	                	drawShadowedString(backbufferG, "Hauptmenü", 55, 70, Graphics.TOP | Graphics.HCENTER);
    	            	drawSoftMenuPoints(backbufferG, " ", "Wähle");
        	    	}
	    	    }
            }
			
			if(m_bCheatMode && m_bVisibleFlag) 
			{
				backbufferG.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
    	        backbufferG.setColor(0xffffff);
        	    backbufferG.drawString("cheat", 0, 0, 0);
	        }
    	    // The item list is drawn last, over the title, except in modes 2 and 11.
    	    if(m_bMenu && m_nGameMode != 2 && m_nGameMode != 11) 
    	    {
        	    renderMenu(backbufferG);
        	}
		}
		m_bPaint=1;
		if (!m_bDrawSoftMenuPoints) removeSoftMenuPoints();
    }

	/**
	 * Turns the direction flags into a one-cell move of 22 pixels. It returns false only when no
	 * direction flag is set or when the last theme is left through loadBar; updateGame then
	 * switches to the standing frame. Direction codes in m_nValue are 1 left, 2 right, 3 up and 4
	 * down, and updateGame's collision rules read them. Walk animations start at frames 1, 9, 17
	 * and 25.
	 */
	public boolean playerControl() {
	    if(m_Theme != null && m_nGameMode == 1) {
    	    if(bLeftKey) {
        	    if(m_PlayerVehicle == null) {
            	    // Left and right are allowed only when not riding a vehicle. The target cell
            	    // is checked in the row above the feet (y / 22 - 1), and any cell passes on a
            	    // water theme. A goal off the screen edge leaves the goal where the player
            	    // stands.
            	    if(m_Theme.m_bWater || m_Theme.isVacantField(m_pPlayerPos.x / 22 - 1, m_pPlayerPos.y / 22 - 1)) {
                	    m_moPlayer.m_pGoalPos.x = m_moPlayer.m_pPos.x - 22 * 65536; 
	                	if(m_moPlayer.m_pGoalPos.x < 0) 
    	                	m_moPlayer.m_pGoalPos.x = m_moPlayer.m_pPos.x;
        	            m_moPlayer.m_bGoalReached = false;
            	        m_moPlayer.m_fpVel = 60 * 65536;
                	    m_moPlayer.m_nValue = 1;
	                }
    	            // The walk animation is set even when the move is blocked, so the player still
    	            // turns to face that way.
    	            m_moPlayer.setAnimation(1, 7, 755360, true, false);
        	    }
        	} 
        	else 
        	if(bRightKey) {
	            if(m_PlayerVehicle == null) {
    	            if(m_Theme.m_bWater || m_Theme.isVacantField(m_pPlayerPos.x / 22 + 1, m_pPlayerPos.y / 22 - 1)) {
        	            m_moPlayer.m_pGoalPos.x = m_moPlayer.m_pPos.x + 22 * 65536; 
            	        if(m_moPlayer.m_pGoalPos.x > 176 * 65536)
                	        m_moPlayer.m_pGoalPos.x = m_moPlayer.m_pPos.x;
	                    m_moPlayer.m_bGoalReached = false;
    	                m_moPlayer.m_fpVel = 60 * 65536;
        	            m_moPlayer.m_nValue = 2;
            	    }
                	m_moPlayer.setAnimation(9, 7, 755360, true, false);
	            }
    	    } 
        	else 
        	if(bUpKey) {
            	if(!m_bThemeChanged) {
	                // A pixel y from 16 to 31 (y >> 4 == 1) counts as the top row, which includes
	                // the entry height of 22. Going up from there leaves the theme.
	                if(CFPUtils.FPTOI(m_moPlayer.m_pPos.y) >> 4 == 1) {
    	                byte nThemeID = (byte)(m_Theme.m_nID + 1);
        	            // Theme 3 is the last of a level: going past it loads the level-end
        	            // portrait and does not switch theme.
        	            if(nThemeID == 4) {
						 	loadBar();
							return false;
                    	} 
                    	else
                    		changeTheme(nThemeID, true);
					} 
					else {
    	            	// Stepping up off a vehicle snaps x to the nearest column centre through
    	            	// normXPos, so the player lands on the grid again.
    	            	if(m_Theme.m_bWater || m_Theme.isVacantField(m_pPlayerPos.x / 22, m_pPlayerPos.y / 22 - 2)) {
        	                m_moPlayer.m_pGoalPos.y = m_moPlayer.m_pPos.y - 22 * 65536;
            	            m_moPlayer.m_bGoalReached = false;
                	        m_moPlayer.m_nValue = 3;
                    	    if(m_PlayerVehicle != null) {
                        		m_PlayerVehicle = null;
	                       		m_moPlayer.m_pGoalPos.x = CFPUtils.FPI(normXPos(m_pPlayerPos.x));
    	                	    m_moPlayer.m_fpVel = 60 * 65536;
        	            	} 
            	        		else 
            	       				m_moPlayer.m_fpVel = 60 * 65536;
               	    		}
                	    	m_moPlayer.setAnimation(17, 7, 755360, true, false);
	                	}
				}
            } 
           	else 
           	if(bDownKey) {
            	if(!m_bThemeChanged) {
	                // Going down from the bottom row returns to the previous theme, for example
	                // from 2 to 1, and the player enters it near the top. On theme 0 nothing
	                // happens.
	                if(CFPUtils.FPTOI(m_moPlayer.m_pPos.y) == m_Theme.m_nMaxY) {
    	                if(m_Theme.m_nID > 0) {
        	                byte nThemeID = (byte)((m_Theme.m_nID - 1) % 3);
            	            changeTheme(nThemeID, false);
                	    	}
					} 
					else {
                		if(m_Theme.m_bWater || m_Theme.isVacantField(m_pPlayerPos.x / 22, m_pPlayerPos.y / 22)) {
                    	    m_moPlayer.m_pGoalPos.y = m_moPlayer.m_pPos.y + 22 * 65536;
		                    m_moPlayer.m_bGoalReached = false;
    	                    m_moPlayer.m_nValue = 4;
        	                if(m_PlayerVehicle != null) {
            	            	m_PlayerVehicle = null;
                	            m_moPlayer.m_pGoalPos.x = CFPUtils.FPI(normXPos(m_pPlayerPos.x));
                    	    	m_moPlayer.m_fpVel = 60 * 65536;
							} 
							else 
								m_moPlayer.m_fpVel = 60 * 65536;
						}
						m_moPlayer.setAnimation(25, 7, 755360, true, false);
					}
				}
	    	} 
	    	else 
				return false;
		}
		return true;
	}

	/**
	 * Starts the death animation and stops movement. It also drops any ridden vehicle and takes a
	 * life; at zero lives the game is over. The nReason values passed by callers are not read
	 * here. updateGame respawns the player once more than 10 game ticks have passed since
	 * m_lTimeDeath, unless the game is over.
	 */
	public void playerDies(int nReason) {
    	m_moPlayer.m_nMode = 1;
	    CPoint.FPVECLET(m_moPlayer.m_pGoalPos, m_moPlayer.m_pPos);
    	m_moPlayer.m_bGoalReached = true;
	    m_moPlayer.setAnimation(32, 5, 8 * 65536, false, false);
    	m_PlayerVehicle = null;
	    m_nLifes--;
    	if(m_nLifes == 0)
        	setGameOver();
    	m_lTimeDeath = m_lTimeGame;
	}

    public void removeSoftMenuPoints()
    {
    }

    /**
     * Lists the siblings of the current item from y 90, one per font line, with the current item
     * in red.
     */
    public void renderMenu(Graphics g)
    {
        g.setClip(0, 0, iDisplaySizeX, iDisplaySizeY);
        int y = 70;
        y += 20;
        for(Enumeration e = m_Menu.m_itemCurrent.m_itemParent.m_vMenuItems.elements(); e.hasMoreElements();)
        {
            CMenuItem mi = (CMenuItem)e.nextElement();
            if(mi == m_Menu.m_itemCurrent)
                g.setColor(255, 0, 0);
            else
                g.setColor(0xffffff);
            drawShadowedString(g, mi.m_strName, 55, y, Graphics.TOP | Graphics.HCENTER);
            y += m_fFont.getHeight();
        }

    }

    /**
     * Places the player at x 77 on the theme's bottom row and copies that integer position to
     * m_pPlayerPos. It then moves the start 22 pixels lower, so the walk-up animation carries the
     * player into place. m_bThemeChanged blocks row-changing moves until the player has stood with
     * no key held.
     */
    public void resetPlayer()
    {
        m_moPlayer.m_pGoalPos.x = 77 * 65536;
        m_moPlayer.m_pGoalPos.y = 65536 * m_Theme.m_nMaxY;
        CPoint.FPVECLET(m_moPlayer.m_pPos, m_moPlayer.m_pGoalPos);
        m_pPlayerPos.x = CFPUtils.FPTOI(m_moPlayer.m_pPos.x);
        m_pPlayerPos.y = CFPUtils.FPTOI(m_moPlayer.m_pPos.y);
        m_moPlayer.m_pPos.y = m_moPlayer.m_pGoalPos.y + 22 * 65536;
        m_moPlayer.m_bGoalReached = false;
        m_moPlayer.m_fpVel = 60 * 65536;
        m_moPlayer.setAnimation(17, 7, 755360, true, false);
        m_PlayerVehicle = null;
        m_moPlayer.m_nMode = 0;
        m_moPlayer.m_nValue = 0;
        m_bThemeChanged = true;
    }

	/**
	 * Target tick length. The theme update receives it, and timers in ticks (10 per second) assume
	 * the loop keeps pace.
	 */
	static final int MILLIS_PER_TICK=100;
	static long m_lTickTime, m_lTickStart; // Speed Control

    /**
     * Game loop, run while close is non-zero. Each pass updates the game unless loading, requests
     * a repaint, waits for paint and then sleeps out the rest of the tick. For example, if update
     * and paint take 30 ms, it sleeps 70 ms; past 100 ms there is no sleep.
     */
    public final void run()
    {
        while(close != 0) 
        {
        	m_lTickStart = System.currentTimeMillis();
	        m_bPaint=0;
            if(!m_bLoading) updateGame();
            repaint();
            // Yields until paint sets m_bPaint, so an update never runs between the repaint
            // request and the drawing.
            while (m_bPaint==0 && close != 0)
            	Thread.yield();

			try {
				m_lTickTime = System.currentTimeMillis() - m_lTickStart;
				if (m_lTickTime < MILLIS_PER_TICK)
					Thread.sleep(MILLIS_PER_TICK - m_lTickTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        m_Midlet.notifyDestroyed();
        m_Midlet.destroyApp(true);
    }

    /**
     * Writes the 6-byte record in the layout loadStoreData reads. For example, score 2050 = 0x802
     * is stored as {0x02, 0x08, 0, 0}. The first save adds the record, which becomes record 1 in a
     * new store; later saves overwrite record 1. The current score is written, not m_iHScore.
     * Exceptions are ignored.
     */
    public void saveStoreData()
    {
        if(m_iScore > m_iHScore)
            m_iHScore = m_iScore;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("BALLER", true);
            int nRecords = recordstore.getNumRecords();
            byte abyBuffer[] = new byte[6];
            for(int i = 0; i < 4; i++)
                abyBuffer[i] = (byte)(m_iScore >> i * 8 & 0xff);

            abyBuffer[4] = m_bySoundEnable;
            abyBuffer[5] = m_byVibrationEnable;
            if(nRecords == 0)
                recordstore.addRecord(abyBuffer, 0, abyBuffer.length);
            else
                recordstore.setRecord(1, abyBuffer, 0, abyBuffer.length);
            recordstore.closeRecordStore();
        }
        catch(Exception e) { }
    }

    /**
     * Clearing the message queue lets the HUD show the final score under "Game over!".
     */
    public void setGameOver()
    {
        m_vMessageText.removeAllElements();
        m_nGameMode = 10;
        saveStoreData();
    }

    /**
     * Restarts the music only when the main menu is showing.
     */
    protected void showNotify()
    {
        if(m_nGameMode == 0 && m_bMenu)
            m_SM.playSound(0, -1);
    }

    /**
     * Starts a new game at level 0 with score 0 and 5 lives. initLevel sets up the level, and this
     * method then resets what initLevel leaves alone.
     */
    public void switchToGameMode()
    {
        initLevel((byte)0);
        m_bMenu = false;
        m_nComboCount = 0;
        m_iScore = 0;
        m_nLifes = 5;
        m_vMessageText.removeAllElements();
        m_vItems.removeAllElements();
        System.gc();
    }

    /**
     * Returns to the main menu and drops the theme. Removing the Fortsetzen item means the paused
     * game can no longer be resumed. The first item is selected again after the removal because
     * removing an item at index 0 shifts the others down.
     */
    public void switchToMainMenu()
    {
        m_Menu.m_itemCurrent = (CMenuItem)m_Menu.m_itemRoot.m_vMenuItems.elementAt(0);
        m_Menu.m_itemRoot.m_vMenuItems.removeElement(m_itemContinue);
        m_Menu.m_itemCurrent = (CMenuItem)m_Menu.m_itemRoot.m_vMenuItems.elementAt(0);
        m_nGameMode = 0;
        m_bMenu = true;
        m_Theme = null;
        System.gc();
    }

    /**
     * Opens the pause menu. It saves the mode, menu flag and current item, which
     * menuRightSoftKeyPressed restores through Fortsetzen (action 17). Any old Fortsetzen item is
     * removed before it is inserted at the front, so it appears only once, and it starts selected.
     */
    public void switchToPauseMode()
    {
        m_nGameModeLast = m_nGameMode;
        m_bMenuLast = m_bMenu;
        m_itemLast = m_Menu.m_itemCurrent;
        m_Menu.m_itemRoot.m_vMenuItems.removeElement(m_itemContinue);
        m_Menu.m_itemCurrent = (CMenuItem)m_Menu.m_itemRoot.m_vMenuItems.elementAt(0);
        m_nGameMode = 0;
        m_bMenu = true;
        m_Menu.m_itemCurrent.m_itemParent.m_vMenuItems.insertElementAt(m_itemContinue, 0);
        m_Menu.m_itemCurrent = m_itemContinue;
    }

	/**
	 * Advances one tick. On the title only the main clock moves. In menus the help and info text
	 * scrolls. In game modes 1, 4 and 10 the player, the babe, the theme, collisions, riding, the
	 * camera, the level timer and the bounds check are updated. m_lTimeGame advances only in game
	 * modes, while m_lTimeMain advances on every tick.
	 */
	public void updateGame() 
	{
    	if(m_nGameMode == 100)
    	{
	        m_lTimeMain += 1L;
	        return;
    	}
    	if(m_bMenu) 
    	{
    	    if(m_Menu.m_itemCurrent.m_itemParent.m_byAction == 14 || m_Menu.m_itemCurrent.m_itemParent.m_byAction == 15)
        	{
	            m_nTextScrollY--;
    	        // When the whole text, plus one line, has moved above the band, the scroll
    	        // restarts 80 pixels down, at the bottom of the band.
    	        if(m_nTextScrollY < -(m_fFont.getHeight() * (m_vsLines.size() + 1)))
        	        m_nTextScrollY = 80;
	        }
		} 
		else 
		if(m_nGameMode == 1 || m_nGameMode == 4 || m_nGameMode == 10) 
		{
	        m_moPlayer.update(6554);
	        m_pPlayerPos.x = CFPUtils.FPTOI(m_moPlayer.m_pPos.x);
    	    m_pPlayerPos.y = CFPUtils.FPTOI(m_moPlayer.m_pPos.y);
        	if(m_nGameMode == 4) // Babe kommt
	        {
    	        m_moBabe.update(6554);
        	    m_moBabe.m_nValue++;
            	if(m_moBabe.m_nValue == 30)
                	m_nGameMode = 1;
	        }
    	    if(m_Theme != null) 
    	    {
        	    m_Theme.update(MILLIS_PER_TICK);
            	// The head message is removed once more than 10 game ticks have passed, so each
            	// message stays about 11 ticks, and the next one starts its own count.
            	if(m_vMessageText.size() != 0 && m_lTimeGame - m_lTimeStartMessageTextAdd > 10L) 
                {
	                m_lTimeStartMessageTextAdd = m_lTimeGame;
    	            m_vMessageText.removeElementAt(0);
        	    }
            	if(m_moPlayer.m_nMode == 0) 
            	{
            		if(m_Theme.m_VehicleCollides != null) 
	            	{
    	            	// With flag bit 1 the vehicle can be ridden: landing on it after moving up
    	            	// or down puts the player aboard. Touching it while moving sideways, or
    	            	// while standing after any other move, kills the player. Vehicles without
    	            	// bit 1 kill on any touch.
    	            	if((m_Theme.m_VehicleCollides.m_spVehicle.m_nFlags & 1) == 1) 
        	        	{
            	            if(m_moPlayer.m_bGoalReached) 
                	        {
                    	        if(m_moPlayer.m_nValue != 3 && m_moPlayer.m_nValue != 4)
                        	        playerDies(0);
	                            else 
    	                            m_PlayerVehicle = m_Theme.m_VehicleCollides;
        	                }
            	            else 
            	            if (m_moPlayer.m_nValue == 1 || m_moPlayer.m_nValue == 2) 
                	            playerDies(0);
					    } 
					    else 
					    	playerDies(0);
					} 
        	    	else 
            	    if(m_moPlayer.m_bGoalReached && m_moPlayer.m_nValue != 0) 
                    {
                		// On a water theme, arriving on a vacant cell kills the player, except on
                		// the bottom row and at y 22 or above.
                		if(m_Theme.m_bWater && (CFPUtils.FPTOI(m_moPlayer.m_pPos.y) != m_Theme.m_nMaxY && CFPUtils.FPTOI(m_moPlayer.m_pPos.y) > 22 && m_Theme.isVacantField(m_pPlayerPos.x / 22, m_pPlayerPos.y / 22 - 1)))
		                    playerDies(2);
    	                m_moPlayer.m_nValue = 0;
					}
	            } 
	            else 
	            if(m_moPlayer.m_nMode == 1) 
	            {
    	        	if(m_nGameMode != 10 && m_lTimeGame - m_lTimeDeath > 10L) 
	            		resetPlayer();
    	        }
    	    }
			if(m_moPlayer.m_nMode == 0) 
			{
			    if(m_moPlayer.m_bGoalReached) 
			    {
       			    if(m_bThemeChanged)
		                m_moPlayer.setAnimation(16, 1, 0, false, false);
		        
				    if(m_PlayerVehicle != null) 
				    {
					    // While riding, the player's x follows the centre of the vehicle. The goal
					    // is kept equal to that x so the player does not walk back.
					    m_moPlayer.m_pPos.x = CFPUtils.FPI(m_PlayerVehicle.m_nPosX + (m_PlayerVehicle.m_spVehicle.m_nFrameWidth >> 1));
					    m_moPlayer.m_pGoalPos.x = m_moPlayer.m_pPos.x;
		    	        m_PlayerVehicle.m_nTrespassedTime += 2;
		        	    // A vehicle with flag bit 4 kills its rider when it shows frame 5.
		        	    if((m_PlayerVehicle.m_spVehicle.m_nFlags & 4) == 4 && m_PlayerVehicle.m_nFrame == 5) 
    					{
		      		    	playerDies(2);
		        	    	return;
		        		}
		   			}
		        	if(!playerControl()) 
					{
				        m_moPlayer.m_nFramesSeq = 0;
						// Maps each walk animation (1, 9, 17, 25) to its standing frame (0, 8, 16,
						// 24).
						switch(m_moPlayer.m_nFrameStart) 
						{
		 					case 1:
								m_moPlayer.setAnimation(0, 1, 0, false, false);
							    break;
							
							case 9: 
							    m_moPlayer.setAnimation(8, 1, 0, false, false);
							    break;
							
							case 17: 
							    m_moPlayer.setAnimation(16, 1, 0, false, false);
		    				    break;
							
		    				case 25: 
		    				    m_moPlayer.setAnimation(24, 1, 0, false, false);
		    				    break;
						
							default:
		    				    break;
						}
		    			if(m_bThemeChanged) 
		    				m_bThemeChanged = false;
			    	}
				}
			    // In mode 4 the camera holds x at 88 and keeps its last y.
			    if(m_nGameMode == 1) 
			    {
			        m_pCameraSpot.x = CFPUtils.FPTOI(m_moPlayer.m_pPos.x);
			        m_pCameraSpot.y = CFPUtils.FPTOI(m_moPlayer.m_pPos.y) - 11;
			    } 
				else 
				if(m_nGameMode == 4) 
				{
   	                m_pCameraSpot.x = 88;
       	        }
           	    // Puts the camera spot at screen point (88, 88). The vertical offset is held
           	    // between 176 - m_nMaxY and 0 so the view stays inside the level, and the
           	    // horizontal offset is held at 0 by both clamps.
           	    m_pUpperLeftGoal.x = 88 - m_pCameraSpot.x;
               	m_pUpperLeftGoal.y = 88 - m_pCameraSpot.y;
                if(m_pUpperLeftGoal.x > 0) m_pUpperLeftGoal.x = 0;
   	            if(m_pUpperLeftGoal.x < 0) m_pUpperLeftGoal.x = 0;
       	        if(m_pUpperLeftGoal.y > 0) m_pUpperLeftGoal.y = 0;
           	    if(m_Theme != null && m_pUpperLeftGoal.y < -m_Theme.m_nMaxY + 176) 
               		m_pUpperLeftGoal.y = -m_Theme.m_nMaxY + 176;
               	int nXX = m_pUpperLeftGoal.x - m_pUpperLeft.x;
               	int nYY = m_pUpperLeftGoal.y - m_pUpperLeft.y;
       	        // Moves the view one third of the remaining distance per tick. For example, a gap
       	        // of -90 becomes -60 after one tick and -40 after the next.
       	        m_pUpperLeft.x += nXX / 3;
                m_pUpperLeft.y += nYY / 3;
           	    if(m_lTimeLevelLeft > 0L) 
           	    {
               	    m_lTimeLevelLeft -= 1L;
   	                if(m_lTimeLevelLeft == 0L) 
   	                {
       	                setGameOver();
           	           	return;
                   	}
               	}
               	// Column centres run from 11 to 165, so being outside that range kills the player.
               	if(m_pPlayerPos.x < 11 || m_pPlayerPos.x > 176 - 11) 
               	{
                   	playerDies(1);
                    return;
   	            }
       	    }
			m_lTimeGame += 1L;
    	}
    	m_lTimeMain += 1L;
	    m_nFrameTime = (int)(System.currentTimeMillis() - m_lLastFrameTime);
    	m_lLastFrameTime = System.currentTimeMillis();
    }


    CMOM m_MOM;
    /**
     * Sets fixed 176 × 208 screen metrics and builds the menu tree. If the title image loads, the
     * rest of the loading is left to paint in mode 100; otherwise everything loads here. Each of
     * the five root items gets one child whose action decides what selecting it does, and Quit's
     * child gets a further child. Fortsetzen points to the root as its parent but is added to the
     * list only by switchToPauseMode.
     */
    CMyCanvas(GameMIDlet parent)
    {
        m_bMenu = true;
        strings = new String[0];
        m_bCheatMode = false;
        m_vsLines = new Vector();
        m_bySoundEnable = 1;
        m_byVibrationEnable = 1;
        m_pPlayerPos = new CPoint();
        m_vItems = new Vector();
        m_vMessageText = new Vector();
        random = new Random();
        random.setSeed(System.currentTimeMillis());
        m_Midlet = parent;
        iDisplaySizeX = 176;
        iDisplaySizeY = 208;
        close = 1;
        m_MOM = new CMOM();
        try
        {
            m_imTitleLogo = Image.createImage("/title.png");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        m_fFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        if(m_imTitleLogo != null)
            m_nGameMode = 100;
        else
        {
            loadImageRessources();
            m_bLoading = true;
            firstInit();
            m_bLoading = false;
        }
        m_Menu = new CMenu();
        CMenuItem itemMM = m_Menu.m_itemRoot;
        itemMM.AddMenuItem((byte)10, "Spielstart");
        itemMM.AddMenuItem((byte)13, "Optionen");
        CMenuItem itemTemp = itemMM.AddMenuItem((byte)14, "Hilfe");
        itemTemp.m_bNoCaption = true;
        itemTemp = itemMM.AddMenuItem((byte)15, "Info");
        itemTemp.m_bNoCaption = true;
        itemMM.AddMenuItem((byte)16, "Quit");
        m_Menu.m_itemCurrent = (CMenuItem)itemMM.m_vMenuItems.elementAt(0);
        m_itemContinue = new CMenuItem();
        m_itemContinue.m_strName = "Fortsetzen";
        m_itemContinue.m_itemParent = itemMM;
        m_itemContinue.m_byAction = 17;
        m_itemContinue.AddMenuItem((byte)29, "");
        CMenuItem itemSM = (CMenuItem)itemMM.m_vMenuItems.elementAt(0);
        itemSM.AddMenuItem((byte)28, "");
        itemSM = (CMenuItem)itemMM.m_vMenuItems.elementAt(1);
        itemSM.AddMenuItem((byte)23, "");
        itemSM = (CMenuItem)itemMM.m_vMenuItems.elementAt(2);
        itemSM.AddMenuItem((byte)24, "");
        itemSM = (CMenuItem)itemMM.m_vMenuItems.elementAt(3);
        itemSM.AddMenuItem((byte)25, "");
        itemSM = (CMenuItem)itemMM.m_vMenuItems.elementAt(4);
        itemSM.AddMenuItem((byte)26, "");
        itemSM = (CMenuItem)itemSM.m_vMenuItems.elementAt(0);
        itemSM.AddMenuItem((byte)31, "");
    }

	long m_lLastFrameTime;

	CMO m_moBabe;
	CMO m_moPlayer;
	/**
	 * Point the camera keeps at screen position (88, 88), in level pixels.
	 */
	CPoint m_pCameraSpot = new CPoint(); 
	/**
	 * Integer pixel copy of the player position, refreshed each game tick and used for grid-cell
	 * lookups.
	 */
	CPoint m_pPlayerPos;
	/**
	 * Current scroll offset applied to theme and sprite drawing; it eases toward m_pUpperLeftGoal.
	 */
	CPoint m_pUpperLeft;
	CPoint m_pUpperLeftGoal;
	CSprite m_spBabe;
	CSprite m_spBikinis;
	CSprite m_spPlayer;
	CTheme m_Theme;
	/**
	 * Vehicle the player is riding, or null when on foot.
	 */
	CVehicle m_PlayerVehicle;
	Font m_fFont;
	Graphics backbufferG;
	Graphics m_g;
	Image m_imBabe;
	Image m_imHud;
	Image m_imMenuBackground;
	Image m_imPlayer;
	Image m_imPortrait;
	Image m_imTitleLogo;
	Random random;
	/**
	 * Up to three collected items, oldest first, matched against the combo tables.
	 */
	Vector m_vItems;
	/**
	 * Queue of HUD messages; only the head is shown.
	 */
	Vector m_vMessageText;
	/**
	 * Cached lines of the last text split by drawMultiLineText, keyed by m_sMlt.
	 */
	Vector m_vsLines;
	boolean bDownKey;
	boolean bLeftKey;
	boolean bRightKey;
	boolean bUpKey;
	boolean m_bCheatMode;
	boolean m_bDrawSoftMenuPoints;
	boolean m_bKeyFire;
	boolean m_bKeyFire1;
	boolean m_bLoading;
	boolean m_bMenu;
	boolean m_bMenuLast;
	boolean m_bResetPlayer;
	boolean m_bRunFirstTime;
	boolean m_bShowFrameTime;
	/**
	 * Set on entering a theme; blocks row-changing moves until a tick passes with no direction
	 * key.
	 */
	boolean m_bThemeChanged;
	boolean m_bUp;
	boolean m_bVisibleFlag;
	long m_lTimeAfterLoad;
	long m_lTimeGame;
	/**
	 * Ticks left in the level; reaching 0 ends the game.
	 */
	long m_lTimeLevelLeft;
	long m_lTimeMain;
	long m_lTimeStart;
	long m_lTimeStartMessageTextAdd;
	long m_lTimeDeath;
	/**
	 * Flag shared with run: cleared before each repaint request and set by paint when the frame is
	 * done.
	 */
	byte m_bPaint;
	/**
	 * The game loop runs while this is non-zero.
	 */
	byte close;
	/**
	 * Chain of table combos; each point award is multiplied by this plus one.
	 */
	byte m_nComboCount;
	int iDisplaySizeX;
	int iDisplaySizeY;
	int m_iHScore;
	int m_iScore;
	byte m_nLevelID;
	byte m_nChangeThemeID;
	/**
	 * Highest theme id entered in the current level; -1 at the start of a level.
	 */
	byte m_nThemeLevelMax;
	byte m_nArenaID;
	/**
	 * A negative value is flipped positive by the next key release.
	 */
	byte m_nGameMode;	/* 0=menu, 1=game, 3=level end screen, 4=babe kommt, 10=game over, 11/111=confirm dialog, 98/99=theme loading, 100=logo */

	byte m_nGameModeLast;
	byte m_nLifes;
	int m_nTokenPos;
	/**
	 * Non-zero after a hide, until the next key release clears it.
	 */
	byte m_nHideNotify;
	int m_nFrameTime;
	
	/**
	 * Title loading stage: 0, 1, then 2 once loading is done.
	 */
	byte m_nLoading;
	byte m_bySoundEnable;
	byte m_byVibrationEnable;
	CSoundsManager m_SM = new CSoundsManager();
	CMenuItem m_itemLast;
	int m_nTextScrollY;
	CMenuItem m_itemContinue;
	CMenu m_Menu;
	String strings[];
	String m_sMlt;
	final GameMIDlet m_Midlet;

	int m_nLastKeyCode;

	Sound m_soundMusic;

	/**
	 * Twenty rows of three bikini frame values, compared position by position with the collected
	 * items, oldest first. Row i pairs with m_asComboNames[i].
	 */
	static final byte m_aabComboItem[][] = {
		{2, 1, 0}, {4, 5, 2}, {4, 1, 4}, {0, 5, 2}, {3, 5, 4}, 
		{1, 3, 2}, {0, 2, 5}, {4, 1, 2}, {2, 5, 3}, {3, 1, 2}, 
		{5, 4, 2}, {2, 1, 4}, {5, 3, 2}, {2, 1, 2}, {1, 4, 2}, 
		{4, 5, 4}, {2, 5, 2}, {2, 1, 3}, {1, 4, 5}, {3, 2, 5}
	};
	static final String m_asColorComboNames[];
	static final String m_asComboNames[] = {
		"Ägypten", "Rumänien", "Argentinien", "Belgien", "Brasilien", 
		"Bulgarien", "Deutschland", "Frankreich", "Ghana", "Italien", 
		"Kolumbien", "Niederlande", "Litauen", "Österreich", "Russland", 
		"Schwenden", "Spanien", "Ungarn", "Canaren", "Kamaroon"
	};
	
  	/**
  	 * Names for the same-colour combos, indexed by the frame value shared by all three items.
  	 */
  	static 
	{
		m_asColorComboNames = (new String[] {"schwarz", "weiß", "rot", "grün", "blau", "gelb"});
	}
	

}
