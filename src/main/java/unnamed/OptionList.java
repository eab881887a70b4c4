package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A framed list of options under a title row. Up and down move the selection; fire and the soft
 * keys go to the listener through Component.handleKey.
 */
public final class OptionList extends Component {
   private int lineHeight = DrawUtil.fontHeight + 2;
   private String title;
   private String[] labels;
   private int[] values;
   private int selected;

   /**
    * rows counts the title row too, so the height fits rows lines inside the frame. The list is
    * centred vertically.
    */
   public OptionList(int width, int rows, String title, String[] labels, int[] values) {
      this.title = title;
      this.labels = labels;
      this.values = values;
      this.setSize(width, rows * this.lineHeight + (borderHeight << 1) + 2);
      this.setPosition(0, GameScreen.screenHeight - this.height >> 1);
   }

   public final int getSelected() {
      return this.selected;
   }

   public final int getValue() {
      return this.values[this.selected];
   }

   public final void setLabel(String label, int index) {
      this.labels[index] = label;
   }

   public final void onKey(int key) {
      // A held key moves once, then again only after the 300 ms that isRepeat waits.
      if (this.isRepeat(key)) {
         return;
      }
      if (key == 1 && --this.selected < 0) {
         this.selected = this.labels.length - 1;
      } else if (key == 2 && ++this.selected >= this.labels.length) {
         this.selected = 0;
      }
   }

   public final boolean onPointer(int x, int y) {
      // Row 0 is the title, so label i sits on row i + 1.
      int row = (y - this.y - 1 - borderHeight) / this.lineHeight - 1;
      if (x < this.x || x >= this.x + this.width || row < 0 || row >= this.labels.length) {
         return false;
      }
      this.selected = row;
      return true;
   }

   public final void onPaint(Graphics g) {
      // Nothing inside the frame is drawn until the expand animation has finished.
      if (!this.stepExpand(g)) {
         return;
      }
      int center = this.x + (this.width >> 1);
      int rowY = this.y + 1 + borderHeight;
      g.setColor(0);
      g.drawString(this.title, center, rowY, Graphics.TOP|Graphics.HCENTER);
      for(int i = 0; i < this.labels.length; ++i) {
         rowY += this.lineHeight;
         if (i == this.selected) {
            g.setColor(16711680);
            g.drawRect(this.x + borderWidth + 1, rowY - 1, this.width - (borderWidth << 1) - 3, this.lineHeight);
         } else {
            g.setColor(3082754);
         }
         g.drawString(this.labels[i], center, rowY, Graphics.TOP|Graphics.HCENTER);
      }
   }
}
