/*
 * Abstract base for bordered UI panels that can be stacked into a chain through the child field,
 * with the newest panel at the tail. Keys and pointer events always reach the tail: handleKey
 * recurses down the chain and handlePointer walks to it, and only a panel with no child consults
 * its listener or its own onKey. paint walks the same chain. Subclasses supply onPaint, onKey and
 * onPointer, and draw their border with drawFrame or stepExpand using the images loaded once at
 * class init.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Component {
   private int lastKey;
   private long lastKeyTime;

   private MenuListener listener;
   private boolean dirty;
   Component child;
   byte leftCode;
   byte rightCode;
   protected int x;
   protected int y;
   protected int width;
   protected int height;
   private int halfWidth;
   private int halfHeight;
   /**
    * Per-call shrink amounts for halfWidth and halfHeight during stepExpand; 26 pixels unless
    * setSize rescales one of them.
    */
   private int stepX;
   private int stepY;
   protected static int borderWidth;
   protected static int borderHeight;
   private static int tileWidth;
   private static int tileHeight;
   private static int sideWidth;
   private static int sideHeight;
   private static int cornerWidth;
   private static Image cornerImage;
   private static Image edgeImage;
   private static Image sideImage;

   public Component() {
      this.stepX = 26;
      this.stepY = 26;
      this.leftCode = -1;
      this.rightCode = -1;
   }

   static {
      // Fallback border sizes, kept when image loading fails before they are reassigned; on
      // success they become the side image width and the edge image height.
      borderWidth = 4;
      borderHeight = 4;

      try {
         cornerImage = Image.createImage("/tl.png");
         edgeImage = Image.createImage("/t.png");
         sideImage = Image.createImage("/l.png");
         borderWidth = sideImage.getWidth();
         borderHeight = edgeImage.getHeight();
         tileWidth = edgeImage.getWidth();
         tileHeight = edgeImage.getHeight();
         sideWidth = sideImage.getWidth();
         sideHeight = sideImage.getHeight();
         cornerWidth = cornerImage.getWidth();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public final void setSize(int w, int h) {
      this.width = w;
      this.height = h;
      // halfWidth and halfHeight also hold the expansion still left for stepExpand, so calling
      // setSize again restarts the grow animation.
      this.halfWidth = w >> 1;
      this.halfHeight = h >> 1;
      // Rescales the step on the shorter side so both halves reach zero in the same number of
      // stepExpand calls: for 200x100, halfWidth 100 takes 4 steps of 26, so stepY becomes 50 /
      // (100 / 26) = 16 and halfHeight 50 also reaches 0 in 4 steps.
      if (h > w) {
         this.stepX = this.halfWidth / (this.halfHeight / this.stepY);
      } else if (w > h) {
         this.stepY = this.halfHeight / (this.halfWidth / this.stepX);
      }

   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getX() {
      return this.x;
   }

   // True when the same key comes again within 300 ms.
   protected final boolean isRepeat(int keyCode) {
      // A zero code clears the remembered key, so the next press never counts as a repeat.
      if (keyCode == 0) {
         this.lastKey = 0;
         return false;
      } else if (this.lastKey != 0 && this.lastKey == keyCode) {
         // lastKeyTime is not refreshed on a repeat, so the 300 ms window is measured from the
         // first press of the key, not the latest.
         return System.currentTimeMillis() - this.lastKeyTime < 300L;
      } else {
         this.lastKey = keyCode;
         this.lastKeyTime = System.currentTimeMillis();
         return false;
      }
   }

   public final void handleKey(int key) {
      // Only the tail panel handles keys; with a listener set, codes 32, 64 and 16 become left
      // soft key, right soft key and fire and never reach onKey.
      if (this.child != null) {
         this.child.handleKey(key);
      } else if (this.listener != null) {
         if (key == 32) {
            this.listener.onLeftSoftKey(this);
         } else if (key == 64) {
            this.listener.onRightSoftKey(this);
         } else if (key == 16) {
            this.listener.onFire(this);
         } else {
            this.onKey(key);
         }
      } else {
         this.onKey(key);
      }

   }

   public final void setListener(MenuListener listener) {
      this.listener = listener;
   }

   public final void setKeyCodes(byte left, byte right) {
      this.leftCode = left;
      this.rightCode = right;
   }

   public final void invalidate() {
      this.dirty = true;
   }

   public final void setChild(Component child) {
      // The recursion marks every panel from here to the old tail dirty before linking the new one
      // at the end.
      this.dirty = true;
      if (this.child != null) {
         this.child.setChild(child);
      } else {
         this.child = child;
      }

   }

   public final void paint(Graphics g) {
      // A panel with a child is painted only while dirty and is then cleared, while the tail,
      // having no child, is painted on every call.
      for(Component cmp = this; cmp != null; cmp = cmp.child) {
         if (cmp.dirty || cmp.child == null) {
            cmp.onPaint(g);
            cmp.dirty = false;
         }

         if (cmp.child == null) {
            break;
         }
      }

   }

   public final boolean handlePointer(int x, int y) {
      Component cmp;
      // Empty loop body: it only advances cmp to the tail of the chain.
      for(cmp = this; cmp.child != null; cmp = cmp.child) {
      }

      return cmp.onPointer(x, y);
   }

   public abstract boolean onPointer(int x, int y);

   public abstract void onKey(int key);

   public abstract void onPaint(Graphics g);

   // Draws the frame one step closer to full size; true once fully expanded.
   public final boolean stepExpand(Graphics g) {
      // Draws a frame of size (width - halfWidth, height - halfHeight) centered in the panel: with
      // width 200 the first call draws 100 wide at x + 50, and later calls widen it as halfWidth
      // drops to 0.
      drawFrame(this.x + (this.halfWidth >> 1), this.y + (this.halfHeight >> 1), this.width - this.halfWidth, this.height - this.halfHeight, g);
      boolean done = true;
      if (this.halfWidth != 0) {
         this.halfWidth -= this.stepX;
         if (this.halfWidth < 0) {
            this.halfWidth = 0;
         }

         done = false;
      }

      if (this.halfHeight != 0) {
         this.halfHeight -= this.stepY;
         if (this.halfHeight < 0) {
            this.halfHeight = 0;
         }

         done = false;
      }

      // True only on a call that starts with both halves already at 0, so the call that reaches 0
      // still returns false and one more call draws the full-size frame.
      return done;
   }

   public static void drawFrame(int posX, int posY, int w, int h, Graphics g) {
      // Clips to the frame so tiles overhanging the right or bottom edge are cut off; the clip is
      // reset to the full screen at the end.
      g.setClip(posX, posY, w, h);
      g.setColor(14875615);
      // Fills the interior with a fixed color, inset by the side width and the edge height.
      g.fillRect(posX + sideWidth, posY + borderHeight, w - sideWidth - sideWidth, h - borderHeight - borderHeight);

      int i;
      for(i = posX; i < posX + w; i += tileWidth) {
         g.drawImage(edgeImage, i, posY, Graphics.TOP|Graphics.LEFT);
         // Transform 3 is the MIDP rotate-180 value, turning the top edge tile into the bottom
         // edge; the right side below is made from the left the same way.
         g.drawRegion(edgeImage, 0, 0, edgeImage.getWidth(), edgeImage.getHeight(), 3, i, posY + h - tileHeight, Graphics.TOP|Graphics.LEFT);
      }

      for(i = 0; i < h; i += sideHeight) {
         g.drawImage(sideImage, posX, posY + i, Graphics.TOP|Graphics.LEFT);
         g.drawRegion(sideImage, 0, 0, sideImage.getWidth(), sideImage.getHeight(), 3, posX + w - sideWidth, posY + i, Graphics.TOP|Graphics.LEFT);
      }

      g.drawImage(cornerImage, posX, posY, Graphics.TOP|Graphics.LEFT);
      // Corners reuse the top-left image: transform 2 mirrors it for the top right, 1 flips it
      // vertically for the bottom left, and 3 rotates it for the bottom right.
      g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, posX + w - cornerWidth, posY, Graphics.TOP|Graphics.LEFT);
      g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 1, posX, posY + h - cornerImage.getHeight(), Graphics.TOP|Graphics.LEFT);
      g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 3, posX + w - cornerWidth, posY + h - cornerImage.getHeight(), Graphics.TOP|Graphics.LEFT);
      g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
   }
}
