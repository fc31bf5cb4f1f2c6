/*
 * Builds and runs one themed level chosen by m_nID. firstInit loads the tile set, the tile map and
 * the vehicle and decoration sprites, creates the traffic lanes, then advances them 750 steps.
 * Each frame the caller runs update, which advances every lane and records any vehicle a lane
 * reports at the player position. It then runs draw, which paints the map, the lanes with the
 * player slotted in by depth, and the map objects on top. The tile map lives in parallel per-tile
 * arrays whose count is a static field shared by every instance.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CTheme
{
    int m_nMapTilesDrawn;

    int m_nPosY;

    Random m_Random;

    byte m_nID;

    /**
     * Sprites are kept in load order; draw fetches the boat by index 3, and every lane created
     * copies the whole vehicle list.
     */
    Vector m_vExtraSprites=new Vector();
    Vector m_vVehicleSprites=new Vector();
    Vector m_vVehicles=new Vector();
    CMyCanvas m_MyCanvas;

    CTileSet m_tsGfx;

    Vector m_vLanes=new Vector();
    Vector m_vMOs=new Vector();

    int m_nExtraItemsCount;

    static byte m_byHeader;
    /**
     * Static, so loading a map in any instance replaces the tile count that every instance's loops
     * use.
     */
    static int m_iLevelInfo,m_iNumTiles;

    /**
     * Parallel per-tile arrays filled by loadBackgroundMap: row, column, tile image ID and flags;
     * flag bit 1 blocks a field in isVacantField and flag value 2 marks where decoration sprites
     * go in the shown themes.
     */
    char[] m_chRow;
    byte[] m_byColumn,m_byID,m_byFlags;

    /**
     * Pixel height of the loaded map, 22 px per row.
     */
    int m_nMaxY;

    boolean m_bWater;

    /**
     * Set by update to the vehicle of the last lane that reported one, else null.
     */
    CVehicle m_VehicleCollides;
    CSprite m_spBikinis;


    public CTheme(CMyCanvas myCanvas, byte nID, int nPosY, Random random)
    {
        m_nID=nID;
        m_nPosY=nPosY;
        m_Random=random;
        m_MyCanvas=myCanvas;
    }


    /**
     * Reads two bytes low byte first: bytes 5 and 1 give 5+256=261. An IOException yields 0xffff.
     */
    public char ReadChar(DataInputStream di)
    {
        char chRes=0;

        try
        {
            char cRead=(char)di.read();
            chRes|=cRead;

            cRead=(char)di.read();
            chRes|=cRead<<8;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            chRes=0xffff;
        }

        return chRes;
    }


    /**
     * Reads four bytes low byte first, so bytes 1,0,0,0 give 1; an IOException yields -1.
     */
    public int ReadInt(DataInputStream di)
    {
        int iRes=0;

        try
        {
            int iRead=di.read();
            iRes|=iRead;

            iRead=di.read();
            iRes|=iRead<<8;

            iRead=di.read();
            iRes|=iRead<<16;

            iRead=di.read();
            // The top byte is shifted as a long and the compound assignment narrows it back to
            // int, so those bits become the sign.
            iRes|=((long)iRead<<24);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            iRes=-1;
        }

        return iRes;
    }


    /**
     * Loads from the resource root and returns null if loading fails.
     */
    Image addImage(String sFilename)
    {
        Image imTemp=null;

        try
        {
            imTemp=Image.createImage("/"+sFilename);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return imTemp;
    }


    public CLane addLane(int nPosY, byte nHeight, byte nDir, byte nDensity, long lTime, byte nVelocity)
    {
        {
            // Density drops by 10 per level ID: 75 on level 2 becomes 55, and anything under 10,
            // such as 75 on level 7, becomes 1.
            byte nDensity2=(byte)(nDensity-m_MyCanvas.m_nLevelID*10);
            if (nDensity2<10)
            {
                nDensity2=1;
            }

            // Lane row n is placed at y=22n+22, so row 1 starts at 44; velocity gains one per
            // level ID.
            CLane oLane=new CLane((nPosY*22)+22,nHeight,nDir,m_Random,nDensity2,lTime,(byte)(nVelocity+m_MyCanvas.m_nLevelID));
            oLane.m_Theme=this;

            m_vLanes.addElement(oLane);

            CSprite spTemp;

            // Only sprites already loaded reach the lane, which is why firstInit loads resources
            // before adding lanes.
            for(int i=0;i<m_vVehicleSprites.size();i++)
            {
                spTemp=(CSprite)m_vVehicleSprites.elementAt(i);
                oLane.addVehicleSprite(spTemp);
            }

            return oLane;
        }
    }

    
    public CMO addMO(int x, int y, CSprite spTemp)
    {
        CMO moTemp=new CMO(spTemp);
        moTemp.m_pPos.x=x; moTemp.m_pPos.y=y;

        m_vMOs.addElement(moTemp);
        
        return moTemp;
    }


    /**
     * Places one copy of the sprite on every tile whose flags contain all bits of nFlag,
     * horizontally centred on the tile with its bottom at the tile's middle; the tile arrays must
     * already be loaded.
     */
    public void addMOsByFlag(CSprite spTemp, byte nFlag)
    {
        for(int i=m_iNumTiles-1;i>=0;i--)
        {
            if ((m_byFlags[i]&nFlag)==nFlag)
            {
                // A 30x40 sprite in column 2, row 5 goes to
                // x=44-15+11=40, y=110-40+11=81.
                int x=m_byColumn[i]*22-(spTemp.m_nFrameWidth/2)+(22>>1), y=m_chRow[i]*22-(spTemp.m_nFrameHeight)+(22>>1);
                addMO(x,y,spTemp);
            }
        }
    }


    CSprite addSprite(Vector vSprites, String sFilename, int w, int h, byte nFlags)
    {
        CSprite spTemp=addSprite(vSprites, sFilename, w, h);
        spTemp.m_nFlags=nFlags;

        return spTemp;
    }


    /**
     * w and h are the grid's columns and rows, not pixels. Returns null, adding nothing, when the
     * image can't be loaded.
     */
    CSprite addSprite(Vector vSprites, String sFilename, int w, int h)
    {
        CSprite spTemp=null;

        try
        {
            Image imTemp=Image.createImage("/"+sFilename);
            spTemp=new CSprite(imTemp, w, h);

            spTemp.setClipRect(0,0,176,176);

            vSprites.addElement(spTemp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return spTemp;
    }


    public void draw(Graphics g, int nUpperLeftX, int nUpperLeftY)
    {
        renderMap(g, nUpperLeftX, nUpperLeftY);

        CSprite spBoat;

        // In game mode 4 the other character is centred 88 px right of the viewport's upper-left
        // using the player sprite's size, and takes the frame of its moving object.
        if (m_MyCanvas.m_nGameMode==4)
        {
            m_MyCanvas.m_spBabe.iX=m_MyCanvas.m_pUpperLeft.x+88-(m_MyCanvas.m_spPlayer.m_nFrameWidth>>1);
            m_MyCanvas.m_spBabe.iY=m_MyCanvas.m_pUpperLeft.y+44-m_MyCanvas.m_spPlayer.m_nFrameHeight;

            m_MyCanvas.m_spBabe.m_nFrameCurrent=m_MyCanvas.m_moBabe.m_nFrameCurrent;

            // Water themes draw vehicle sprite index 3 beneath her; in theme 3 that is boat02.
            // Clearing the manipulation sends it through the plain drawImage path.
            if (m_bWater)
            {
                spBoat=(CSprite)m_vVehicleSprites.elementAt(3);
                spBoat.m_nManipulation=0;
                spBoat.iX=m_MyCanvas.m_spBabe.iX-(spBoat.m_nFrameWidth>>1);
                spBoat.iY=m_MyCanvas.m_spBabe.iY+(spBoat.m_nFrameHeight>>1);
                spBoat.draw(g);
            }

            m_MyCanvas.m_spBabe.draw(g);
        }

        // Player mode 1 is drawn before the lanes, so traffic paints over it.
        if (m_MyCanvas.m_moPlayer.m_nMode==1)
        {
            m_MyCanvas.m_spPlayer.draw(g);
        }

        int i;

        CLane lnTemp;
        CMO moTemp;

        boolean bPlayerDrawn=false;

        i=0;
        for(Enumeration e=m_vLanes.elements();e.hasMoreElements();)
        {
            lnTemp=(CLane)e.nextElement();

            i++;

            // Mode 4 skips the first lane.
            if (i==1&&m_MyCanvas.m_nGameMode==4)
            {
                continue;
            }

            // On foot with no vehicle, the player is painted before the first lane whose y is at
            // or past its own, so that lane covers it.
            if (!bPlayerDrawn&&m_MyCanvas.m_moPlayer.m_nMode==0&&m_MyCanvas.m_PlayerVehicle==null&&lnTemp.m_nPosY>=m_MyCanvas.m_pPlayerPos.y)
            {
                m_MyCanvas.m_spPlayer.draw(g);
                bPlayerDrawn=true;
            }

            lnTemp.draw(g, nUpperLeftX, nUpperLeftY);

            // When riding, the player is painted after that lane so it sits on top of the lane's
            // traffic.
            if (!bPlayerDrawn&&m_MyCanvas.m_moPlayer.m_nMode==0&&m_MyCanvas.m_PlayerVehicle!=null&&lnTemp.m_nPosY>=m_MyCanvas.m_pPlayerPos.y)
            {
                m_MyCanvas.m_spPlayer.draw(g);
                bPlayerDrawn=true;
            }
        }

        // If no lane reached the player's y, it is drawn after all lanes.
        if (!bPlayerDrawn&&m_MyCanvas.m_moPlayer.m_nMode==0)
        {
            m_MyCanvas.m_spPlayer.draw(g);
        }

        for(Enumeration e=m_vMOs.elements();e.hasMoreElements();)
        {
            moTemp=(CMO)e.nextElement();
            // Map object positions are in map space; adding the viewport offset converts them to
            // screen space.
            moTemp.m_spSprite.iX=moTemp.m_pPos.x+nUpperLeftX;
            moTemp.m_spSprite.iY=moTemp.m_pPos.y+nUpperLeftY;
            moTemp.m_spSprite.draw(g);
        }
    }


    public void firstInit(long lTime)
    {
        // Resources go first because addLane hands each lane the vehicle sprites loaded so far.
        loadImageRessources();

        CLane lnLane;
        // Each case lays out one theme's lanes by row, direction -1 or +1, base density and base
        // velocity, which addLane then adjusts for the level.
        switch(m_nID)
        {
            case 0:
                lnLane=addLane(1, (byte)16, (byte)-1, (byte)75, lTime, (byte)4);
                lnLane=addLane(2, (byte)16, (byte)-1, (byte)85, lTime, (byte)3);
                lnLane=addLane(3, (byte)16, (byte)-1, (byte)90, lTime, (byte)2);
                lnLane=addLane(4, (byte)16, (byte)-1, (byte)95, lTime, (byte)4);

                lnLane=addLane(6, (byte)16, (byte)+1, (byte)95, lTime, (byte)4);
                lnLane=addLane(7, (byte)16, (byte)+1, (byte)90, lTime, (byte)2);
                lnLane=addLane(8, (byte)16, (byte)+1, (byte)85, lTime, (byte)3);
                lnLane=addLane(9, (byte)16, (byte)+1, (byte)80, lTime, (byte)2);
            break;
            case 1:
                lnLane=addLane(1, (byte)16, (byte)-1, (byte)40, lTime, (byte)3);
                lnLane=addLane(2, (byte)16, (byte)+1, (byte)45, lTime, (byte)2);
                lnLane=addLane(3, (byte)16, (byte)-1, (byte)50, lTime, (byte)4);
                lnLane=addLane(4, (byte)16, (byte)+1, (byte)55, lTime, (byte)4);
                lnLane=addLane(6, (byte)16, (byte)+1, (byte)50, lTime, (byte)2);
                lnLane.m_nForbiddenID=0;
                lnLane=addLane(7, (byte)16, (byte)-1, (byte)40, lTime, (byte)3);
                lnLane=addLane(8, (byte)16, (byte)+1, (byte)40, lTime, (byte)2);
            break;
            case 2:
                lnLane=addLane(1, (byte)16, (byte)-1, (byte)85, lTime, (byte)3);
                lnLane=addLane(2, (byte)16, (byte)+1, (byte)90, lTime, (byte)2);
                lnLane=addLane(4, (byte)16, (byte)-1, (byte)85, lTime, (byte)4);
                lnLane=addLane(5, (byte)16, (byte)-1, (byte)90, lTime, (byte)3);
                lnLane=addLane(7, (byte)16, (byte)-1, (byte)85, lTime, (byte)3);
                lnLane=addLane(8, (byte)16, (byte)+1, (byte)80, lTime, (byte)2);
            break;
            case 3:
                lnLane=addLane(1, (byte)16, (byte)-1, (byte)85, lTime, (byte)3);
                lnLane=addLane(2, (byte)16, (byte)+1, (byte)95, lTime, (byte)2);
                lnLane=addLane(3, (byte)16, (byte)-1, (byte)75, lTime, (byte)3);
                lnLane=addLane(5, (byte)16, (byte)+1, (byte)85, lTime, (byte)2);
                lnLane=addLane(6, (byte)16, (byte)-1, (byte)85, lTime, (byte)2);
                lnLane=addLane(7, (byte)16, (byte)+1, (byte)90, lTime, (byte)2);
                lnLane=addLane(8, (byte)16, (byte)-1, (byte)85, lTime, (byte)2);
                lnLane.m_nForbiddenID=1;

                lnLane=addLane(10, (byte)16, (byte)+1, (byte)65, lTime, (byte)2);
                lnLane.m_nForbiddenID=1;
                lnLane=addLane(11, (byte)16, (byte)-1, (byte)70, lTime, (byte)2);
                lnLane.m_nForbiddenID=0;
                lnLane=addLane(12, (byte)16, (byte)+1, (byte)65, lTime, (byte)2);
                lnLane.m_nForbiddenID=1;

                // Only theme 3 sets water, which makes draw add the boat in mode 4.
                m_bWater=true;
            break;
        }

        // Pre-run the lanes so traffic is already moving when play starts
        for(int i=0;i<750;i++)
        {
            // 750 steps of 50 ms amount to 37.5 s; m_lTimeGame is stepped too because update
            // passes it to each lane as the current time.
            update(50);

            m_MyCanvas.m_lTimeGame++;
        }
    }


    /**
     * x and y are column and row. Searches from the last tile; the first match decides, vacant
     * unless flag bit 1 is set, and a field with no tile counts as vacant.
     */
    public boolean isVacantField(int x, int y)
    {
        for(int i=m_iNumTiles-1;i>=0;i--)
        {
            if (x==m_byColumn[i]&&y==m_chRow[i])
            {
                if ((m_byFlags[i]&1)==1)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        }

        return true;
    }


    /**
     * Layout: one header byte, tile count and level info as little-endian ints, then five bytes
     * per tile: two-byte row, column, image ID and flags.
     */
    public void loadBackgroundMap(String sFilename)
    {
        m_nMaxY=0;

        System.gc();

        DataInputStream diData=new DataInputStream(getClass().getResourceAsStream(sFilename));

        try
        {
            m_byHeader=(byte)diData.read();
            m_iNumTiles=ReadInt(diData);

            m_iLevelInfo=ReadInt(diData);
            
            m_chRow=new char[m_iNumTiles];
            m_byColumn=new byte[m_iNumTiles];
            m_byID=new byte[m_iNumTiles];
            m_byFlags=new byte[m_iNumTiles];

            for(int j=0;j<m_iNumTiles;j++)
            {
                m_chRow[j]=ReadChar(diData);
                m_byColumn[j]=(byte)diData.read();
                m_byID[j]=(byte)diData.read();
                m_byFlags[j]=(byte)diData.read();
            }

            // Height assumes the last tile has the highest row: last row 39 gives (39+1)*22=880.
            // With zero tiles this index throws, the catch returns and m_nMaxY stays 0.
            m_nMaxY=(m_chRow[m_iNumTiles-1]+1)*22;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The finally block still closes the stream on this early return, but the second
            // System.gc is skipped.
            return;
        }
        finally
        {
            try { diData.close(); } catch (Exception e) { }
        }

        diData=null;

        System.gc();
    }


    /**
     * Each theme loads its tile sheet and tile set, then its map, then its sprites; the map must
     * come before addMOsByFlag, which reads the tile arrays.
     */
    public void loadImageRessources()
    {
        CSprite spTemp=null;

        String strImgExt="png";

        Image imTemp;

        switch(m_nID)
        {
            case 0:

                imTemp=addImage("theme01."+strImgExt);

                m_tsGfx=new CTileSet(imTemp,"/theme01.dat");
                m_tsGfx.SetClipRect(0,0,176,176);

                loadBackgroundMap("/theme01.map");
                
                addSprite(m_vVehicleSprites, "car01."+strImgExt, 1, 1);
                addSprite(m_vVehicleSprites, "car02."+strImgExt, 1, 1);
                addSprite(m_vVehicleSprites, "car03."+strImgExt, 1, 1);

                addSprite(m_vVehicleSprites, "pickup."+strImgExt, 1, 1, (byte)1);
                
                spTemp=addSprite(m_vVehicleSprites, "moto."+strImgExt, 1, 1);
                spTemp.m_byShiftY=6;

                spTemp=addSprite(m_vExtraSprites, "palm."+strImgExt, 1, 1);
                addMOsByFlag(spTemp, (byte)2);
            
            break;
            case 1:
                imTemp=addImage("theme02."+strImgExt);

                m_tsGfx=new CTileSet(imTemp,"/theme02.dat");
                m_tsGfx.SetClipRect(0,0,176,176);

                loadBackgroundMap("/theme02.map");

                addSprite(m_vVehicleSprites, "ice."+strImgExt, 1, 1);

                spTemp=addSprite(m_vVehicleSprites, "biker."+strImgExt, 3, 2, (byte)8);
                spTemp.m_byShiftY=6;

                addSprite(m_vVehicleSprites, "skater."+strImgExt, 4, 2, (byte)8);

                spTemp=addSprite(m_vVehicleSprites, "skateboard."+strImgExt, 1, 1, (byte)1);
                spTemp.m_nValue=1;
                spTemp.m_byShiftY=6;

                spTemp=addSprite(m_vExtraSprites, "palm."+strImgExt, 1, 1);
                addMOsByFlag(spTemp, (byte)2);
            break;
            case 2:
                imTemp=addImage("theme03."+strImgExt);

                m_tsGfx=new CTileSet(imTemp,"/theme03.dat");
                m_tsGfx.SetClipRect(0,0,176,176);

                loadBackgroundMap("/theme03.map");

                addSprite(m_vVehicleSprites, "3wheeler."+strImgExt, 1, 1);
                addSprite(m_vVehicleSprites, "3wheeler2."+strImgExt, 1, 1);

                addSprite(m_vVehicleSprites, "pickup2."+strImgExt, 1, 1, (byte)1);

                spTemp=addSprite(m_vVehicleSprites, "w_surfer."+strImgExt, 3, 2, (byte)8);
                spTemp.m_byShiftY=6;

                spTemp=addSprite(m_vExtraSprites, "umbrella."+strImgExt, 1, 1);
                addMOsByFlag(spTemp, (byte)2);
            break;
            case 3:
                imTemp=addImage("theme04."+strImgExt);

                m_tsGfx=new CTileSet(imTemp,"/theme04.dat");
                m_tsGfx.SetClipRect(0,0,176,176);

                loadBackgroundMap("/theme04.map");

                spTemp=addSprite(m_vVehicleSprites, "surfer."+strImgExt, 1, 1);
                spTemp.m_byShiftY=6;
                addSprite(m_vVehicleSprites, "shark."+strImgExt, 1, 1);

                // Order matters: boat02 lands at index 3, the sprite draw uses as the boat in
                // water themes.
                addSprite(m_vVehicleSprites, "boat01."+strImgExt, 1, 1, (byte)1);
                addSprite(m_vVehicleSprites, "boat02."+strImgExt, 1, 1, (byte)1);
                addSprite(m_vVehicleSprites, "boat03."+strImgExt, 1, 1, (byte)1);

                spTemp=addSprite(m_vVehicleSprites, "airbed."+strImgExt, 1, 5, (byte)5);
                spTemp.m_byShiftY=2;
        }

        String sFilename;

        // Loaded for every theme as one column of six frames.
        sFilename="/bikinis."+strImgExt;

        try
        {
            imTemp=Image.createImage(sFilename);

            m_spBikinis=new CSprite(imTemp, 1, 6);
            m_spBikinis.setClipRect(0,0,176,176);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void releaseContent()
    {

    }


    /**
     * Walks the tiles from last to first, so with tiles stored by rising row it visits rows
     * bottom-up; tiles at x>=176 or y>=176 are skipped.
     */
    public final void renderMap(Graphics g, int nUpperLeftX, int nUpperLeftY)
    {
        // Draw all visible tiles
        //
        for(int i=m_iNumTiles-1;i>=0;i--)
        {
                int iPosX=m_byColumn[i]*22+nUpperLeftX;
                if (iPosX>=176)
                {
                    continue;
                }

                int iPosY=m_chRow[i]*22+nUpperLeftY;
                // The first tile more than 22 px above the top ends the loop, since every earlier
                // tile is higher: with nUpperLeftY=-440, row 18 lands at -44 and stops it, while
                // row 19 at -22 is still drawn partly.
                if (iPosY<-22)
                {
                    break;
                }
            
                if (iPosY>=176)
                {
                    continue;
                }

                m_tsGfx.DrawTile(g, m_byID[i], iPosX, iPosY, 0);
        }
    }


    /**
     * Resets the collision result, then updates every lane with game time in ms (ticks times
     * MILLIS_PER_TICK), the elapsed ms and the player position; if several lanes report a vehicle,
     * the last one wins.
     */
    public void update(int nElapsed)
    {
        m_VehicleCollides=null;

        CLane lnTemp;

        CVehicle v;

        for(Enumeration e=m_vLanes.elements();e.hasMoreElements();)
        {
            lnTemp=(CLane)e.nextElement();

            v=lnTemp.update(m_MyCanvas.m_lTimeGame*CMyCanvas.MILLIS_PER_TICK, nElapsed, m_MyCanvas.m_pPlayerPos);

            if (v!=null)
            {
                m_VehicleCollides=v;
            }
        }
    }
}
