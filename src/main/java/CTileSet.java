/*
 * Draws rectangular tiles cut from one image, using a table read from a binary stream: a count
 * byte, then four bytes per tile giving x, y, width and height inside the image. Both constructors
 * fill the table through LoadTileData. DrawTile then clips to one tile at the target position and
 * draws the whole image shifted, optionally mirrored, so only that tile shows.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CTileSet  {
	
	//Constructors

	public  CTileSet(Image imTiles, DataInputStream diTileData) {
		LoadTileData(imTiles, diTileData);
    }

	public  CTileSet(Image imTiles, String strTileDataFile) {
		InputStream isTilesData = getClass().getResourceAsStream(strTileDataFile);
		DataInputStream diTileData = new DataInputStream(isTilesData);
		LoadTileData(imTiles, diTileData);
		// The stream is opened by this constructor, so it is closed here once loading ends; a
		// failed close is ignored.
		try { diTileData.close(); } catch (IOException e) { }
	}

	static byte byFac;

	//Methods
	public final boolean DrawTile(Graphics g, byte byID, int iPosX, int iPosY, int nManipulation){

		// Each tile takes four entries, so ID 3 reads entries 12 to 15.
		tileWidth = m_anTileData[(byID << 2) + 2] & 0xFF;
		tileHeight = m_anTileData[(byID << 2) + 3] & 0xFF;
		
		offsetX = 0;
		offsetY = 0;
		
		clipX = iPosX;
		clipY = iPosY;
		
		
		if(tileWidth > 0 && tileHeight > 0) {
			int xt = m_anTileData[(byID << 2)] & 0xFF;
			int yt = m_anTileData[(byID << 2) + 1] & 0xFF;
				g.setClip(clipX, clipY, tileWidth, tileHeight);
			if(nManipulation == 0){
				//Draw the Img
				g.drawImage(m_imTiles, iPosX - offsetX - xt, iPosY - offsetY - yt, 0);
			} 
			else {
				DirectGraphics dg = DirectUtils.getDirectGraphics(g);
				// The flipped image is placed so the mirrored tile still lands at the position:
				// image width 100, tile x 10, width 20 and position 0 give -70, and columns 10 to
				// 30 appear at 0 to 20.
				dg.drawImage(m_imTiles, iPosX - offsetX - m_imTiles.getWidth() + xt + m_anTileData[(byID << 2) + 2], iPosY - offsetY - yt, 0 ,DirectGraphics.FLIP_HORIZONTAL);
			}
		return true;
		}
	return false;
	}

	public void LoadTileData(Image imTiles, DataInputStream diTileData) {
		m_imTiles = imTiles;
		m_anTileData = null;
		try {

			m_byTileCount = (byte)diTileData.read();
			m_anTileData = new char[m_byTileCount << 2];
			for(int i = 0; i < m_byTileCount << 2; i++) {
				m_anTileData[i] = (char)(diTileData.read() & 0xFF);
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
        }
	}

	public void SetClipRect(int iX1, int iY1, int iX2, int iY2){
		m_iClipX1 = iX1;
		m_iClipX2 = iX2;
		m_iClipY1 = iY1;
		m_iClipY2 = iY2;
	}

//Properties
	Image m_imTiles;
	char[] m_anTileData; 
	byte m_byTileCount;
	
	int m_iClipX1;
    int m_iClipX2;
    int m_iClipY1;
    int m_iClipY2;
    


	static int tileWidth;
	static int tileHeight;
	
	static int offsetX;
	static int offsetY;

	
	static int clipX;
	static int clipY;
}
