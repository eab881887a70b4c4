/*
 * Static helpers used by the screens: loading images and cutting sheets into frames, outlined
 * text, random ints, wrapping text by the widths of a shared small font, and drawing image regions
 * with MIDP transforms, up to a tiled dialog frame built from one corner image. A failed load
 * prints the path and returns null, which callers must handle.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {

    private static Random random = new Random();

    /**
     * Cuts the sheet into frames in row-major order, left to right and then top to bottom. Returns
     * null if the image fails to load; cellW must be non-zero, as it divides the width.
     */
    public static Image[] loadFrames(String path, int cellW, int cellH) {
        Image sheet = loadImage(path);
        if (sheet == null) return null;

        // Only the height is clamped, so a cell taller than the sheet still gives one row.
        if (cellH > sheet.getHeight()) cellH = sheet.getHeight();

        // Leftover pixels at the right and bottom are dropped. For example, a 60x30 sheet gives 4
        // columns and 2 rows of 14x12 cells, so 8 frames. A sheet narrower than one cell gives an
        // empty array.
        int cols = sheet.getWidth() / cellW;
        int rows = sheet.getHeight() / cellH;
        Image[] frames = new Image[cols * rows];

        int idx = 0;
        int srcY = 0;
        for (int row = 0; row < rows; row++) {
            int srcX = 0;
            for (int col = 0; col < cols; col++) {
                frames[idx++] = Image.createImage(sheet, srcX, srcY, cellW, cellH, 0);
                srcX += cellW;
            }
            srcY += cellH;
        }
        return frames;
    }

    // ---- outlined text ----

    public static void drawOutlinedString(String text, int x, int y, int color, int outlineColor, int anchor, Graphics g) {
        // The outline comes first, as four copies offset one pixel each way, then the text in
        // place on top; g is left set to color.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static boolean soundEnabled;
    /**
     * wrapTextInto measures widths with this font.
     */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int fontHeight = font.getHeight();

    // ---- random number ----

    public static int randomInt(int bound) {
        // Guards the remainder below, which would throw ArithmeticException on zero. Example:
        // nextInt -7 with bound 5 gives -2, returned as 2.
        if (bound == 0) return 0;
        int v = random.nextInt();
        // Negative remainders are folded to positive, so no draw gives a negative result.
        return Math.abs(v % bound);
    }

    // ---- image loading ----

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.err.println(new StringBuffer(" load image error : ").append(path).toString());
            return null;
        }
    }

    // ---- text wrapping ----

    public static ObjectList wrapText(String text, int maxWidth) {
        // wrapTextInto appends to the list it is given, so this starts from a fresh one.
        return wrapTextInto(new ObjectList(), text, maxWidth);
    }

    public static ObjectList wrapTextInto(ObjectList lines, String text, int maxWidth) {
        // width sums the character widths since lineStart. A character that pushes width past
        // maxWidth starts the next line, unless it is an ASCII or full-width comma or full stop,
        // which stays at the end of the current one. Example with 6-pixel characters and maxWidth
        // 20: 'abcdef' overflows at 'd' (24), giving 'abc' and then 'def'.
        int width = 0;
        int lineStart = 0;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);

            if (ch == '\n') {
                // Nothing has been measured since the last break, including right after a
                // punctuation break, so an empty line is added.
                if (width == 0) {
                    lines.add("");
                } else {
                    width = 0;
                    lines.add(text.substring(lineStart, i));
                }
                lineStart = i + 1;
            } else {
                int cw = font.charWidth(ch);
                width += cw;
                if (width > maxWidth) {
                    if (ch == ',' || ch == '，' || ch == '。' || ch == '.') {
                        lines.add(text.substring(lineStart, i + 1));
                        lineStart = i + 1;
                        width = 0;
                    } else {
                        lines.add(text.substring(lineStart, i));
                        lineStart = i;
                        width = cw;
                    }
                }
            }
        }

        if (lineStart < text.length()) {
            lines.add(text.substring(lineStart));
        }
        return lines;
    }

    // ---- flipped/transformed image ----

    public static void drawImageTransformed(Graphics g, Image img, int flip, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        // Maps flip to MIDP transforms: 1 mirrors horizontally (2), 2 flips vertically (1), 3
        // rotates 180 degrees (3), and anything else draws unchanged.
        switch (flip) {
            case 1: g.drawRegion(img, srcX, srcY, w, h, 2, dstX, dstY, 0); return;
            case 2: g.drawRegion(img, srcX, srcY, w, h, 1, dstX, dstY, 0); return;
            case 3: g.drawRegion(img, srcX, srcY, w, h, 3, dstX, dstY, 0); return;
            case 0: default: g.drawRegion(img, srcX, srcY, w, h, 0, dstX, dstY, 0); return;
        }
    }

    // ---- fill area ----

    public static void fillBackground(Graphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    // ---- image region ----

    public static void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int w, int h, int flip, int dstX, int dstY) {
        if (img != null) {
            g.drawRegion(img, srcX, srcY, w, h, flip, dstX, dstY, 0);
        }
    }

    // ---- tiled dialog frame ----

    public static void drawTiledFrame(Graphics g, int x, int y, int w, int h, Image src, int cornerW, int cornerH) {
        // The whole image is the top-left corner, mirrored for the top right, flipped for the
        // bottom left and rotated for the bottom right, while the part past cornerW and cornerH is
        // tiled between them. Example: a 16x16 image with 8-pixel corners in a 64x48 box at 0,0
        // gives rightEdge 48 and bottomEdge 32, top strips at x 8 to 40, and middle rows at y 16
        // and 24.
        int srcH = src.getHeight();
        int srcW = src.getWidth();
        int stripW = src.getWidth() - cornerW;
        int stripH = src.getHeight() - cornerH;
        int rightEdge = x + w - srcW;
        int bottomEdge = y + h - srcH;

        // top row: left corner is drawn first
        g.drawImage(src, x, y, 0);

        // top middle strip tiles
        int curX = x + cornerW;
        while (curX < rightEdge) {
            drawImageRegion(g, src, cornerW, 0, stripW, srcH, 0, curX, y);
            curX += stripW;
        }

        // top right corner
        drawImageRegion(g, src, 0, 0, srcW, srcH, 2, rightEdge, y);

        // middle rows
        int curY = y + srcH;
        while (curY < bottomEdge) {
            drawImageRegion(g, src, 0, cornerH, srcW, stripH, 0, x, curY);
            curX = x + srcW;
            while (curX < rightEdge) {
                drawImageRegion(g, src, cornerW, cornerH, stripW, stripH, 0, curX, curY);
                curX += stripW;
            }
            drawImageRegion(g, src, 0, cornerH, srcW, stripH, 2, rightEdge, curY);
            curY += stripH;
        }

        // bottom left corner
        drawImageRegion(g, src, 0, 0, srcW, srcH, 1, x, bottomEdge);
        curX = x + srcW;
        while (curX < rightEdge) {
            drawImageRegion(g, src, cornerW, 0, stripW, srcH, 3, curX, bottomEdge);
            curX += stripW;
        }

        // bottom right corner
        drawImageRegion(g, src, 0, 0, srcW, srcH, 3, rightEdge, bottomEdge);
    }
}
