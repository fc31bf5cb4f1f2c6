/*
 * Draws one frame of a sprite sheet that is cut into an equal grid of iCols by iRows frames,
 * optionally repeated as a block of m_nCloneX by m_nCloneY copies. Callers set iX, iY and
 * m_nFrameCurrent, then call draw, which clips the Graphics to each cell and shifts the whole
 * sheet so only the chosen frame lands in it.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CSprite
{
    Image imSpriteSrc;

    int iX,iY;

    int iClipX1,iClipY1,iClipX2,iClipY2;

    int iCols,iRows,m_nFrames;

    int m_nFrameWidth;
    int m_nFrameHeight;

    int m_nFrameCurrent;

    byte m_nCloneX=1,m_nCloneY=1;

    byte m_nFlags;

    int m_nManipulation;
    byte m_byShiftY;

    byte m_nValue;

    public CSprite(Image src, int w, int h)
    {
        iCols=w;
        iRows=h;
        imSpriteSrc=src;

        // Frame size uses integer division, so leftover pixels of a sheet whose size isn't a
        // multiple of the grid are never shown.
        m_nFrameWidth=imSpriteSrc.getWidth()/w;
        m_nFrameHeight=imSpriteSrc.getHeight()/h;

        m_nFrames=iCols*iRows;
    }

    public CSprite(Image src)
    {
        imSpriteSrc=src;
        m_nFrameWidth=imSpriteSrc.getWidth();
        m_nFrameHeight=imSpriteSrc.getHeight();
        iRows=1;iCols=1;
        m_nFrames=1;
    }

    public final int draw(Graphics g)
    {
        int nCount=0;
        // Frames are numbered row by row: with 3 columns and 20x16 frames, frame 5 gives
        // offsetX=40 and offsetY=16, so the sheet is drawn 40 px left and 16 px up of the cell.
        int offsetX=(m_nFrameCurrent%iCols)*m_nFrameWidth;
        int offsetY=(m_nFrameCurrent/iCols)*m_nFrameHeight;

        if (m_nManipulation!=0)
        {
            // With a manipulation set, the column offset is measured from the right edge of the
            // sheet instead of the left.
            offsetX=imSpriteSrc.getWidth()-offsetX-m_nFrameWidth;
        }

        for(char xc=0;xc<m_nCloneX;xc++)
        for(char yc=0;yc<m_nCloneY;yc++)
        {
            int iXC=iX+xc*m_nFrameWidth;
            int iYC=iY+yc*m_nFrameHeight;
            int iXW=m_nFrameWidth;
            int iYH=m_nFrameHeight;

            // Each copy gets its own clip, and the clip stays set to the last cell after draw
            // returns.
            g.setClip(iXC,iYC,iXW,iYH);

            if (m_nManipulation!=0)
            {
                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                dg.drawImage(imSpriteSrc, iXC-offsetX, iYC-offsetY, 0, m_nManipulation);
            }
            else
            {
                g.drawImage(imSpriteSrc, iXC-offsetX, iYC-offsetY, 0);
            }
            nCount++;
        }

        return nCount;
    }

    public void setClipRect(int iX1, int iY1, int iX2, int iY2)
    {
        iClipX1=iX1;
        iClipY1=iY1;
        iClipX2=iX2;
        iClipY2=iY2;
    }
}
