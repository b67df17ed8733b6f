/*
 * Draws one frame of a sprite sheet, clipped to the frame's own rectangle and to the board area.
 * Each Glyph takes its image from a static cache keyed by the frame id, loading it through Main
 * only on a miss, so glyphs with the same id share one image. The short draw adds the frame's
 * offsets and anchors at bottom-left, then defers to the anchored draw. That draw shifts the whole
 * sheet so the frame's region lands on the anchored spot, and restores the caller's clip
 * afterwards. release drops the cached image for the id.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.kf.casino.Main;

public final class Glyph
{
    private Image image;
    private SpriteFrame info;
    /**
     * Maps Integer frame id to the loaded Image. It is static, so every Glyph shares it, and it is
     * never cleared except by release.
     */
    private static final Hashtable cache = new Hashtable();

    public Glyph(SpriteFrame info)
    {
        this.image = (Image)cache.get(new Integer(info.id));
        if (this.image == null)
        {
            this.image = Main.getImage(info.id);
            cache.put(new Integer(info.id), this.image);
        }
        this.info = info;
    }

    /**
     * Adds the frame's stored offsets so that (x, y) names a reference point rather than the frame
     * corner, then anchors the frame's bottom-left corner there.
     */
    public final void draw(Graphics g, int x, int y)
    {
        draw(g, x + this.info.xOffset, y + this.info.yOffset,
            Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * drawX/drawY place the sheet's origin so the frame's (info.x, info.y) corner falls on the
     * clip corner. For example, with HCENTER|VCENTER, width 20, height 10, x=50, y=40, info.x=30
     * and info.y=0, clipX is 40 and drawX is 50-30-10=10, so sheet column 30 lands at screen
     * column 40.
     */
    public final void draw(Graphics g, int x, int y, int anchor)
    {
        int drawX = x - this.info.x, drawY = y - this.info.y;
        int clipX = 0, clipY = 0;

        if ((anchor & Graphics.LEFT) == Graphics.LEFT)
            clipX = x;
        else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
        {
            clipX = x - this.info.width / 2;
            drawX -= this.info.width / 2;
        }
        else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
        {
            clipX = x - this.info.width;
            drawX -= this.info.width;
        }
        if ((anchor & Graphics.TOP) == Graphics.TOP)
            clipY = y;
        else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
        {
            clipY = y - this.info.height / 2;
            drawY -= this.info.height / 2;
        }
        else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
        {
            clipY = y - this.info.height;
            drawY -= this.info.height;
        }
        // A clip that starts off the left or top edge is shrunk by the overhang and moved to 0,
        // and drawX/drawY stay put. For example, clipX=-5 and width 20 give a 15-pixel clip at 0,
        // which hides the frame's first 5 columns.
        int clipW = this.info.width, clipH = this.info.height;
        if (clipX < 0)
        {
            clipW += clipX;
            clipX = 0;
        }
        if (clipY < 0)
        {
            clipH += clipY;
            clipY = 0;
        }
        // Keeps the clip inside the board. The start is capped at boardWidth-1, and the width is
        // cut so that clipX+clipW stays below boardWidth. For example, with boardWidth 176, clipX
        // 170 and clipW 20, clipW becomes 5.
        clipX = ((clipX >= GameCanvas.boardWidth) ?
                    (GameCanvas.boardWidth - 1) : clipX);
        clipY = ((clipY >= GameCanvas.boardHeight) ?
                    (GameCanvas.boardHeight - 1) : clipY);
        clipW = ((clipX + clipW >= GameCanvas.boardWidth) ?
            (GameCanvas.boardWidth - 1 - clipX) : clipW);
        clipH = ((clipY + clipH >= GameCanvas.boardHeight) ?
            (GameCanvas.boardHeight - 1 - clipY) : clipH);
        // A frame wholly off the board leaves an empty or negative clip and is skipped. clipRect
        // intersects with the caller's clip, and setClip restores it so later drawing is
        // unaffected.
        if (clipW > 0 && clipH > 0)
        {
            int oldX = g.getClipX(), oldY = g.getClipY();
            int oldW = g.getClipWidth(), oldH = g.getClipHeight();
            g.clipRect(clipX, clipY, clipW, clipH);
            // Once release has nulled the image, draw still computes the clip but paints nothing.
            if (this.image != null)
                g.drawImage(this.image, drawX, drawY,
                    Graphics.TOP | Graphics.LEFT);
            g.setClip(oldX, oldY, oldW, oldH);
        }
    }

    public final int getHeight()
    {
        return this.info.height;
    }

    public final int getWidth()
    {
        return this.info.width;
    }

    public final void release()
    {
        // Drops the cache entry for this id. Other Glyph objects with the same id keep the image
        // they already hold.
        cache.remove(new Integer(this.info.id));
        this.image = null;
        // Only asks the VM to collect; the image is freed only once nothing else references it.
        System.gc();
    }
}
