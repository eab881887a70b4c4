/*
 * Loads a UI layout from /sprite/<id>.ui and draws it by interpreting a byte script. The file
 * gives a design-size index, a list of image names that Sprite.loadFrames fills into the parallel
 * frames and frameRects arrays, and then the script; offsetX and offsetY center the design size on
 * the screen. Each runScript call replays the whole script and bumps tick, which drives the
 * bobbing animation. Each rectangle in frameRects takes three shorts: height in the high byte and
 * width in the low byte of the first, then source x and source y.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiSprite {
   private byte[] script;
   private short offsetX;
   private short offsetY;
   private Image[] frames;
   private short[][] frameRects;
   private Stage scene = null;
   private int tick;

   public UiSprite(int id, Stage scene) {
      this.load(id);
   }

   public final short getOffsetX() {
      return this.offsetX;
   }

   public final short getOffsetY() {
      return this.offsetY;
   }

   public final void drawFrame(Graphics gfx, int unused, int frame, int x, int y) {
      // Always uses image sheet 1 and ignores its second parameter; returns without drawing when
      // there is no second sheet or the frame index is past the rectangle table.
      int i = 1;
      if (i >= this.frames.length) {
         return;
      } else {
         Image image = this.frames[i];
         short[] rects = this.frameRects[i];
         if ((frame *= 3) >= rects.length) {
            return;
         } else {
            int height = rects[frame] >> 8 & 255;
            // Example: a packed value of 0x1020 gives height 16 and width 32; i and frame are then
            // reused for source x and y.
            int width = rects[frame++] & 255;
            i = rects[frame++];
            frame = rects[frame];
            DrawUtil.drawImageTransformed(gfx, image, 0, i, frame, width, height, x, y);
         }
      }
   }

   private void load(int id) {
      try {
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream((new StringBuffer("/sprite/")).append(id).append(".ui").toString()));
         // design width/height pairs, chosen by the first byte of the file
         int[] sizes = new int[]{128, 128, 128, 160, 176, 208, 176, 220, 208, 208, 240, 320, 320, 240};
         // Byte value 2 selects the pair at indices 4 and 5, 176 by 208; on a 240 by 320 screen
         // that gives offsetX (240 - 176) >> 1 = 32 and offsetY (320 - 208) >> 1 = 56.
         int sizeIndex = in.read() << 1;
         // Subtraction binds before the shift, so the offset is half the difference, stored
         // through a byte cast.
         this.offsetX = (byte)(GameScreen.screenWidth - sizes[sizeIndex] >> 1);
         this.offsetY = (byte)(GameScreen.screenHeight - sizes[sizeIndex + 1] >> 1);
         String[] names = new String[in.read()];

         for(int i = 0; i < names.length; ++i) {
            names[i] = in.readUTF();
         }

         this.frames = new Image[names.length];
         this.frameRects = new short[names.length][];
         Sprite.loadFrames(names, this.frames, this.frameRects);
         // A big-endian short gives the script length, and the script bytes follow it.
         this.script = new byte[in.readShort()];
         in.readFully(this.script);
         in.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void runScript(Graphics gfx) {
      byte[] script = this.script;
      short ox = this.offsetX;
      short oy = this.offsetY;
      int pos = 0;

      // Each opcode is followed by its operands; coordinates are 2-byte big-endian values plus the
      // centering offset. Unknown opcodes consume no operands, so the next byte is read as an
      // opcode.
      while(pos < script.length) {
         byte op = script[pos++];
         switch(op) {
         case 1: {
            // one frame, optionally bobbing in one direction
            int x = readShort(script, pos) + ox;
            pos += 2;
            int y = readShort(script, pos) + oy;
            pos += 2;
            int imageIndex = script[pos++] & 255;
            Image image = this.frames[imageIndex];
            short[] rects = this.frameRects[imageIndex];
            int rect = (script[pos++] & 255) * 3;
            // The high nibble picks a bob direction (1 up, 2 down, 3 left, 4 right) and the low
            // nibble the transform; the shift is (tick >> 2) % 3, cycling through 0, 1 and 2
            // pixels and changing every 4 calls, e.g. tick 9 gives 2.
            int bob = script[pos] >> 4 & 15;
            int transform = script[pos++] & 15;
            if (bob == 1) {
               y -= (this.tick >> 2) % 3;
            } else if (bob == 2) {
               y += (this.tick >> 2) % 3;
            } else if (bob == 3) {
               x -= (this.tick >> 2) % 3;
            } else if (bob == 4) {
               x += (this.tick >> 2) % 3;
            }

            int height = rects[rect] >> 8 & 255;
            int width = rects[rect++] & 255;
            DrawUtil.drawImageTransformed(gfx, image, transform, rects[rect++], rects[rect], width, height, x, y);
            break;
         }
         case 2: {
            // one frame repeated with a fixed step, drawn at least once
            int x = readShort(script, pos) + ox;
            pos += 2;
            int y = readShort(script, pos) + oy;
            pos += 2;
            int imageIndex = script[pos++] & 255;
            Image image = this.frames[imageIndex];
            short[] rects = this.frameRects[imageIndex];
            int rect = (script[pos++] & 255) * 3;
            int height = rects[rect] >> 8 & 255;
            int width = rects[rect++] & 255;
            short srcX = rects[rect++];
            short srcY = rects[rect];
            int transform = script[pos++] & 255;
            int repeat = script[pos++] & 255;
            // Steps are signed bytes: repeat 3 with step (10, 0) draws at x, x + 10 and x + 20.
            byte stepX = script[pos++];
            byte stepY = script[pos++];
            int n = 0;

            while(true) {
               DrawUtil.drawImageTransformed(gfx, image, transform, srcX, srcY, width, height, x, y);
               if (++n >= repeat) {
                  break;
               }

               x += stepX;
               y += stepY;
            }
            break;
         }
         case 3: {
            int x = readShort(script, pos) + ox;
            pos += 2;
            int y = readShort(script, pos) + oy;
            pos += 2;
            // Here the image index, transform, source x, source y, width and height are six single
            // unsigned bytes read left to right, so no rectangle table is used.
            DrawUtil.drawImageTransformed(gfx, this.frames[script[pos++] & 255], script[pos++] & 255, script[pos++] & 255, script[pos++] & 255, script[pos++] & 255, script[pos++] & 255, x, y);
            break;
         }
         // Opcodes 10 and 11 skip one operand byte and draw nothing.
         case 10:
            ++pos;
            break;
         case 11:
            ++pos;
            break;
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27: {
            // round rectangle; bit 1 = thick border, bit 2 = fill, bit 4 = outline
            int x = readShort(script, pos) + ox;
            pos += 2;
            int y = readShort(script, pos) + oy;
            pos += 2;
            short w = readShort(script, pos);
            pos += 2;
            short h = readShort(script, pos);
            pos += 2;
            // The low nibble is the corner arc size and the high nibble the number of border
            // rings.
            byte radius = (byte)(script[pos] & 15);
            byte thickness = (byte)(script[pos++] >> 4 & 15);
            byte flags = (byte)(op - 20);
            // Each set flag reads its own 4-byte color, in the order thick border, fill, outline;
            // the fill is drawn after the rings, so it paints over any ring pixels inside its
            // area.
            if ((flags & 1) != 0) {
               gfx.setColor(readInt(script, pos));
               pos += 4;
               int px = x;
               int py = y;
               // With the outline flag, the rings start one pixel down and right so the outline at
               // x, y stays visible.
               if ((flags & 4) != 0) {
                  ++px;
                  ++py;
               }

               // Each ring moves one pixel down and right, and a rounded ring is drawn a second
               // time one pixel shorter.
               for(int n = 0; n < thickness; ++n) {
                  gfx.drawRoundRect(px, py, w, h, radius, radius);
                  if (radius > 0) {
                     gfx.drawRoundRect(px, py, w, h - 1, radius, radius);
                  }

                  ++px;
                  ++py;
               }
            }

            if ((flags & 2) != 0) {
               gfx.setColor(readInt(script, pos));
               pos += 4;
               gfx.fillRoundRect(x, y, w, h, radius, radius);
            }

            if ((flags & 4) != 0) {
               gfx.setColor(readInt(script, pos));
               pos += 4;
               gfx.drawRoundRect(x, y, w, h, radius, radius);
            }
            break;
         }
         default:
            break;
         }
      }

      ++this.tick;
   }

   private static short readShort(byte[] data, int pos) {
      // Big-endian signed value: bytes 0xFF 0xFE read as -2.
      return (short)(((data[pos] & 255) << 8) + (data[pos + 1] & 255));
   }

   private static int readInt(byte[] data, int pos) {
      // Big-endian 32-bit value, used here as a color for setColor.
      return ((data[pos] & 255) << 24) + ((data[pos + 1] & 255) << 16) + ((data[pos + 2] & 255) << 8) + (data[pos + 3] & 255);
   }
}
