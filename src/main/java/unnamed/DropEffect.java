/*
 * Each draw call advances and renders every drop, so drawing also moves the animation one step. A
 * drop is a packed position plus a stage number, where 0 means falling and 1 to 15 mean splashing.
 * After the update pass, at most one new drop is spawned per call.
 */
package unnamed;

import game.Drawable;

import javax.microedition.lcdui.Graphics;

/**
 * Falling streaks that turn into growing splash rings. positions and stages are parallel lists,
 * so every add and removeAt must hit both at the same index.
 */
public final class DropEffect implements Drawable {
   private PackedIntArray positions;
   private PackedIntArray stages;

   public DropEffect() {
      this.positions = new PackedIntArray();
      this.stages = new PackedIntArray((byte)1);
   }

   public final void draw(Graphics g) {
      g.setColor(16777215);
      int index = 0;

      while(true) {
         if (index < this.positions.size()) {
            // x in the high 16 bits, y in the low 16 bits
            int packed = this.positions.get(index);
            int pX = packed >> 16;
            int pY = (short)packed;
            int stage = this.stages.get(index);
            if (stage == 0) {
               g.drawLine(pX, pY, pX - 6, pY + 12);
               // The streak lands once its y passes screenHeight minus a fresh
               // DrawUtil.randomInt(124), drawn anew on each call.
               if (pY > GameScreen.screenHeight - DrawUtil.randomInt(124)) {
                  this.stages.set(index, 1);
               }

               pX -= 2;
               pY += 4;
            } else if (stage < 16) {
               byte splashWidth;
               // Ring width is stage + 3 and its height half of that: stage 5 draws an 8 by 4
               // ellipse; the tail line is drawn only for stages below 8.
               byte splashHeight = (byte)((splashWidth = (byte)(stage + 3)) >> 1);
               if (stage < 8) {
                  g.drawLine(pX - stage, pY + (stage << 1), pX - 6, pY + 12);
               }

               g.drawArc(pX - (splashWidth >> 1) - 7, pY - (splashHeight >> 1) + 12, splashWidth, splashHeight, 0, 360);
               this.stages.set(index, stage + 1);
            }

            // A drop that reached stage 16 is removed on the following call; removal skips ++index
            // because later entries shift down into this slot.
            if (stage >= 16 || pX <= 0 || pY >= GameScreen.screenHeight + 16) {
               this.positions.removeAt(index);
               this.stages.removeAt(index);
               continue;
            }

            this.positions.set(index, (pX << 16) + pY);
            ++index;
            continue;
         }

         if (this.positions.size() < DrawUtil.randomInt(12)) {
            // x is picked across twice the screen width because drops drift left 2 pixels per
            // step, and y is randomInt(24) - 12, centered on the top edge.
            this.positions.add((DrawUtil.randomInt(GameScreen.screenWidth << 1) << 16) + DrawUtil.randomInt(24) - 12);
            this.stages.add(0);
         }

         return;
      }
   }
}
