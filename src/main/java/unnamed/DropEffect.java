package unnamed;

import game.Drawable;

import javax.microedition.lcdui.Graphics;

/**
 * Falling streaks that turn into growing splash rings. x and layer are parallel lists, so every
 * add and removeAt must hit both at the same index.
 */
public final class DropEffect implements Drawable {
   private PackedIntArray x;
   private PackedIntArray layer;

   public DropEffect() {
      this.x = new PackedIntArray();
      this.layer = new PackedIntArray((byte)1);
   }

   public final void draw(Graphics g) {
      g.setColor(16777215);
      int index = 0;

      while(true) {
         if (index < this.x.size()) {
            // x in the high 16 bits, y in the low 16 bits
            int packed = this.x.get(index);
            int pX = packed >> 16;
            int pY = (short)packed;
            int stage = this.layer.get(index);
            if (stage == 0) {
               g.drawLine(pX, pY, pX - 6, pY + 12);
               // Past a random height near the bottom, the drop switches to its splash stages.
               if (pY > GameScreen.screenHeight - DrawUtil.randomInt(124)) {
                  this.layer.set(index, 1);
               }

               pX -= 2;
               pY += 4;
            } else if (stage < 16) {
               byte splashWidth;
               byte splashHeight = (byte)((splashWidth = (byte)(stage + 3)) >> 1);
               if (stage < 8) {
                  g.drawLine(pX - stage, pY + (stage << 1), pX - 6, pY + 12);
               }

               g.drawArc(pX - (splashWidth >> 1) - 7, pY - (splashHeight >> 1) + 12, splashWidth, splashHeight, 0, 360);
               this.layer.set(index, stage + 1);
            }

            // The drop is removed after the last splash stage or once it leaves the left or bottom
            // edge. index is not advanced, because the next drop has moved into this slot.
            if (stage >= 16 || pX <= 0 || pY >= GameScreen.screenHeight + 16) {
               this.x.removeAt(index);
               this.layer.removeAt(index);
               continue;
            }

            this.x.set(index, (pX << 16) + pY);
            ++index;
            continue;
         }

         if (this.x.size() < DrawUtil.randomInt(12)) {
            // At most one drop spawns per frame, at x up to twice the screen width, so drops drift
            // in from the right.
            this.x.add((DrawUtil.randomInt(GameScreen.screenWidth << 1) << 16) + DrawUtil.randomInt(24) - 12);
            this.layer.add(0);
         }

         return;
      }
   }
}
