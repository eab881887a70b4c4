/*
 * Scrollable text panel: setText splits marked-up text into colored WrappedText runs, numbers
 * their wrapped lines across the whole text and sizes the panel to the requested line count.
 * onPaint first plays the frame's grow animation, then draws only the lines in the scroll window,
 * continuing a run on the row where the previous run stopped. Each key press scrolls one line,
 * animated over several paints, and a scroll arrow shows while lines remain below. setText must be
 * called before the panel is painted, since lines is created there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPanel extends Component {
   private GameScreen owner;
   private int lineHeight = DrawUtil.fontHeight + 2;
   private int visibleLines;
   private int scrollLine;
   private int totalLines;
   private ObjectList lines;
   private static Sprite scrollArrow;
   private boolean scrollingDown;
   private boolean scrollingUp;
   private int scrollPixels;
   private int scrollSpeed;
   private boolean animated;

   public TextPanel(GameScreen owner) {
      // About four paints per line: with fontHeight 12 the speed is 3 pixels, so scrollPixels
      // reaches 12 after 4 steps.
      this.scrollSpeed = DrawUtil.fontHeight >> 2;
      this.animated = true;
      this.owner = owner;
      // Starts at full screen size; setText keeps the width and replaces only the height.
      this.setSize(GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
   }

   public final void setText(String text, int lineCount) {
      if (this.lines == null) {
         this.lines = new ObjectList();
      } else {
         this.lines.clear();
      }

      this.visibleLines = lineCount;
      int panelHeight;
      // Height is lines times lineHeight plus both borders and 2 pixels of padding, e.g. 5 lines
      // of 14 with 4-pixel borders give 70 + 8 + 2 = 80; if that exceeds the screen, the line
      // count is cut to what fits.
      if ((panelHeight = this.visibleLines * this.lineHeight + (borderHeight << 1) + 2) > GameScreen.screenHeight) {
         panelHeight = GameScreen.screenHeight;
         this.visibleLines = (panelHeight - ((borderHeight << 1) + 2)) / this.lineHeight;
      }

      this.setSize(this.width, panelHeight);
      WrappedText part = null;

      int mark;
      while((mark = text.indexOf('#')) != -1) {
         if (mark != 0) {
            // Each run gets the previous run's slack and lineWidth so wrapping resumes where that
            // run ended, and the panel width as the wrap limit.
            part = new WrappedText(3082754, text.substring(0, mark), part == null ? 0 : part.slack, part == null ? 0 : part.lineWidth, this.width);
            this.lines.add(part);
         }

         // '#' and a color letter start a colored run that ends at the next '#'
         char code = text.charAt(mark + 1);
         // Letters r, b and w select fixed colors and any other letter gives 0, while text outside
         // markers uses the default color of the plain runs.
         int color = code == 'r' ? 16711680 : (code == 'b' ? 255 : (code == 'w' ? 16777215 : 0));
         text = text.substring(mark + 2, text.length());
         // The run must be closed by a second '#' (code 35); the text resumes after it.
         int end = text.indexOf(35);
         part = new WrappedText(color, text.substring(0, end), part == null ? 0 : part.slack, part == null ? 0 : part.lineWidth, this.width);
         this.lines.add(part);
         text = text.substring(end + 1, text.length());
      }

      if (text != null && text.length() > 0) {
         WrappedText rest = new WrappedText(3082754, text, part == null ? 0 : part.slack, part == null ? 0 : part.lineWidth, this.width);
         this.lines.add(rest);
      }

      this.totalLines = 0;
      WrappedText last = null;

      for(int i = 0; i < this.lines.size(); ++i) {
         WrappedText entry = (WrappedText)this.lines.get(i);
         last = entry;
         // Example: a run that wraps to 3 lines and ends mid-line gets numbers 0, 1, 2 and leaves
         // totalLines at 2, so a following 2-line run is numbered 2 and 3.
         int lineNo = this.totalLines;
         entry.lineNumbers = new int[entry.lines.length];

         for(int j = 0; j < entry.lines.length; ++j) {
            entry.lineNumbers[j] = lineNo++;
         }

         // a part that ends mid-line shares its last line with the next part
         this.totalLines = entry.slack == 0 ? lineNo : lineNo - 1;
      }

      // The last run's shared line has no following run to count it, so it is added here.
      if (last != null && last.slack > 0) {
         ++this.totalLines;
      }

      if (this.totalLines > this.visibleLines) {
         // The arrow sprite is loaded only when the text overflows, which is also the only case in
         // which onPaint draws it.
         ObjectList effects = Sprite.loadEffects("gui");
         scrollArrow = Sprite.findByName(effects, "0");
      }

   }

   public final void onKey(int key) {
      // Codes 2 and 16 scroll down and 1 scrolls up, one line per press and only within range;
      // with a listener set, handleKey takes 16 as fire and it never reaches here.
      if (key == 2 || key == 16) {
         if (this.scrollLine < this.totalLines - this.visibleLines) {
            this.scrollingDown = true;
         }
      } else if (key == 1 && this.scrollLine > 0) {
         this.scrollingUp = true;
      }

      // Pending keys on the owner are cleared after every key, whatever was pressed.
      this.owner.clearKeys();
   }

   public final boolean onPointer(int x, int y) {
      return false;
   }

   public final void onPaint(Graphics g) {
      if (this.animated) {
         // Nothing else is drawn until stepExpand reports the frame at full size.
         if (!this.stepExpand(g)) {
            return;
         }
      } else {
         drawFrame(this.x, this.y, this.width, this.height, g);
      }

      int menuX = this.x + 1 + borderWidth;
      int menuY = this.y + 1 + borderHeight;
      // Clips to the inside of the border so lines shifted by scrollPixels are cut at the edges.
      g.setClip(menuX, menuY, this.width - (borderWidth << 1) - 2, this.height - (borderHeight << 1) - 2);
      int count = this.lines.size();
      int itemY = menuY - this.scrollPixels;
      int itemX = menuX;

      for(int i = 0; i < count; ++i) {
         WrappedText part = (WrappedText)this.lines.get(i);
         int length = part.lineNumbers.length;
         g.setColor(part.color);
         int lastX = itemX;
         boolean drawn = false;

         for(int j = 0; j < length; ++j) {
            // Lines outside the window are skipped without moving itemY, so the first visible line
            // lands at the top.
            if (part.lineNumbers[j] >= this.scrollLine && part.lineNumbers[j] < this.scrollLine + this.visibleLines) {
               g.drawString(part.lines[j], itemX, itemY, Graphics.TOP|Graphics.LEFT);
               lastX = itemX;
               itemX = menuX;
               itemY += this.lineHeight;
               drawn = true;
            }
         }

         // A run ending mid-line steps back one row and moves itemX past its last string, so the
         // next run continues on that row.
         if (drawn && part.slack > 0) {
            itemY -= this.lineHeight;
            itemX = lastX + GameScreen.stringWidth(part.lines[length - 1]);
         }
      }

      if (this.scrollingDown) {
         this.scrollPixels += this.scrollSpeed;
         // Once a full font height has scrolled, the offset resets and scrollLine moves by one, so
         // the redrawn window lines up with the shifted text.
         if (this.scrollPixels >= DrawUtil.fontHeight) {
            this.scrollPixels = 0;
            this.scrollingDown = false;
            ++this.scrollLine;
         }
      } else if (this.scrollingUp) {
         this.scrollPixels -= this.scrollSpeed;
         if (this.scrollPixels <= -DrawUtil.fontHeight) {
            this.scrollPixels = 0;
            this.scrollingUp = false;
            --this.scrollLine;
         }
      }

      g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      if (this.scrollLine + this.visibleLines < this.totalLines) {
         scrollArrow.draw(this.x + (this.width >> 1) - 6, this.y + this.height - 5, g);
         scrollArrow.step();
      }

   }

   static int getBorderWidth() {
      return borderWidth;
   }
}
