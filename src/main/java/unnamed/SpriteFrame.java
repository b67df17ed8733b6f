/*
 * Holds one sprite frame's position, size, offsets and optional original-extent values, which read
 * fills in stream order.
 */
package unnamed;

import java.io.IOException;

public final class SpriteFrame {

   public int id;
   public int x;
   public int y;
   public int width;
   public int height;
   public int rotation;
   public int xOffset;
   public int yOffset;
   public boolean hasOrig;
   public int origX;
   public int origY;
   public int origExtentX;
   public int origExtentY;

   public final void read(PacketReader reader) throws IOException {
      // The leading byte is read and skipped.
      reader.readByte();
      this.id = reader.readInt();
      this.x = reader.readShort();
      this.y = reader.readShort();
      this.width = reader.readShort();
      this.height = reader.readShort();
      this.rotation = reader.readByte();
      // Stored negated, so a read value of 5 gives -5.
      this.xOffset = -reader.readByte();
      // Counted from the bottom edge: height 40 and a read value of 10 give 30.
      this.yOffset = this.height - reader.readByte();
      this.hasOrig = reader.readBoolean();
      // When the flag is false, the orig fields keep their earlier values.
      if(this.hasOrig) {
         // Masking with 255 keeps each value between 0 and 255.
         this.origX = reader.readByte() & 255;
         this.origY = reader.readByte() & 255;
         this.origExtentX = reader.readByte() & 255;
         this.origExtentY = reader.readByte() & 255;
      }

   }

   /**
    * Leaves out id and hasOrig.
    */
   public final String toString() {
      return "x" + this.x + " y" + this.y + " tr" + this.rotation + " xf" + this.xOffset + " yf" + this.yOffset + " w" + this.width + " h" + this.height + " osx" + this.origX + " osy" + this.origY + " oex" + this.origExtentX + " oey" + this.origExtentY;
   }
}
