/*
 * Loads sprite sheets from /sprite resources and draws animated, optionally mirrored sprites built
 * from image regions. A .dat file names .frg files, and each .frg holds frame records (size and
 * source position) followed by image bytes. loadSprites reads these into shared image and record
 * tables, a part table (per frame: image slot, record offset, x/y offset) and a box table. It then
 * builds named Sprite objects that point into those tables. Three static caches keyed by resource
 * name let later loads reuse images, records and whole lists, and loadEffects hands out per-caller
 * copies once a list is cached. The find methods pick sprites by name or decimal index, falling
 * back to a mirrored partner; drawParts, hitTest and the extent methods read one frame's parts and
 * box.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * Indexed by image slot; every sprite built by one .dat load shares this array and frames with
     * the others.
     */
    private Image[] images;
    /**
     * Per image slot, flat records of three shorts; a part's offset points at the first short of
     * one record.
     */
    private short[][] frames;
    /**
     * Per animation frame, the list of parts, each five bytes: image slot, record offset low byte,
     * record offset high byte, x offset, y offset.
     */
    private byte[][][] parts;
    /**
     * Per frame, a hit box (minX, minY, maxX, maxY) relative to the draw point; rows may be shared
     * between sprites until copy replaces them with fresh arrays.
     */
    private byte[][] boxes;
    /**
     * 0 draws as stored; 2 is the MIDP mirror transform handed to drawRegion, and it also flips
     * part x offsets.
     */
    private int flip = 0;
    private byte frameCount;
    private String name;
    /**
     * Current frame used by draw, step and stepAndHold; drawAt ignores it and takes the frame from
     * the caller.
     */
    private int frame;
    /**
     * Keyed by .dat name, this holds whole sprite lists; the other two caches are keyed by .frg
     * name and hold that file's image and record array.
     */
    private static FastMap listCache = new FastMap();
    private static FastMap imageCache = new FastMap();
    private static FastMap frameCache = new FastMap();

    // Each frame record holds three shorts: (height << 8 | width), source x, source y.
    public static void drawFrame(Graphics g, int x, int y, Image img, int frameIndex, short[] frameData, int trans, int anchor) {
        // Record i starts at short 3*i, and an index past the end draws nothing. The image is
        // placed with its bottom edge at y, hence y - h.
        int bid = frameIndex * 3;
        if (bid >= frameData.length) {
            return;
        }
        int h = frameData[bid] >> 8 & 0x00FF;
        int w = frameData[bid++] & 0x00FF;
        DrawUtil.drawImageTransformed(g, img, trans, frameData[bid++], frameData[bid], w, h, x, y - h);
    }

    /**
     * Makes a sprite that shares images, records and parts with the source but owns fresh box
     * arrays, so mirroring the copy does not negate boxes other sprites still use. flip and the
     * current frame start at 0, and null gives null.
     */
    private static Sprite copy(Sprite sprite) {
        if (sprite == null) {
            return null;
        }
        Sprite sprite2;
        (sprite2 = new Sprite(sprite.name)).images = sprite.images;
        sprite2.frames = sprite.frames;
        sprite2.parts = sprite.parts;
        sprite2.boxes = new byte[sprite.boxes.length][];
        for (int i = 0; i < sprite2.boxes.length; i++) {
            sprite2.boxes[i] = new byte[sprite.boxes[i].length];
            System.arraycopy(sprite.boxes[i], 0, sprite2.boxes[i], 0, sprite.boxes[i].length);
        }
        sprite2.frameCount = sprite.frameCount;
        return sprite2;
    }

    /**
     * Returns a mirrored copy with flip set to 2 and every box reflected; the source sprite is
     * left unchanged.
     */
    private static Sprite mirror(Sprite sprite, int n) {
        Sprite copy = copy(sprite);
        n = 2;
        if (n == 2) {
            // Reflects each box across the vertical axis, as the drawing is mirrored, while keeping
            // min before max: (-2,-10,5,0) becomes (-5,-10,2,0).
            for (int i = 0; i < copy.boxes.length; i++) {
                byte b = copy.boxes[i][0];
                copy.boxes[i][0] = (byte) (-copy.boxes[i][2]);
                copy.boxes[i][2] = (byte) (-b);
            }
            copy.flip = 2;
        }
        return copy;
    }

    private Sprite(final String name) {
        this.name = name;
    }

    private Sprite(final String name, final byte frameCount) {
        this.name = name;
        this.frameCount = frameCount;
        this.parts = new byte[frameCount][][];
        this.boxes = new byte[frameCount][];
    }

    /**
     * Advances a caller-held frame counter with wrap-around: with 4 frames, 3 gives 0 and 1 gives
     * 2.
     */
    public final int nextFrame(int frame) {
        return (++frame == this.frameCount) ? 0 : frame;
    }

    public final void drawAt(final int x, final int y, final Graphics graphics, final int frame) {
        drawParts(frame, x, y, graphics);
    }

    public final void draw(final int x, final int y, final Graphics graphics) {
        drawParts(this.frame, x, y, graphics);
    }

    /**
     * Draws every part of one frame at (x, y) plus that part's offsets, reading width, height and
     * source position from the part's record.
     */
    private void drawParts(final int frame, final int x, final int y, final Graphics graphics) {
        final byte[][] frameParts = this.parts[frame];
        for (int length = frameParts.length, i = 0; i < length; ++i) {
            final byte imageIndex = frameParts[i][0];
            final short[] frameData = this.frames[imageIndex];
            // Offsets are stored little-endian and already scaled to a short index (record number
            // times 3), so they can exceed 255.
            int offset = (frameParts[i][1] & 255) | ((frameParts[i][2] & 255) << 8);
            final int height = frameData[offset] >> 8 & 255;
            final int width = frameData[offset++] & 255;
            final short srcX = frameData[offset++];
            final short srcY = frameData[offset];
            // Mirrored, a part's left edge becomes x - (width + dx): a 10-wide part at dx 5 covers
            // x+5..x+15 normally and x-15..x-5 mirrored, while drawRegion flips its pixels.
            final int drawX = x + ((this.flip == 2) ? (-(width + frameParts[i][3])) : frameParts[i][3]);
            final int drawY = y + frameParts[i][4];
            graphics.drawRegion(this.images[imageIndex], srcX, srcY, width, height, this.flip, drawX, drawY, Graphics.TOP|Graphics.LEFT);
        }
    }

    /**
     * A .frg file holds a count byte, then per record one skipped byte and three shorts, then
     * image bytes up to the end of the stream. The count is read unsigned (0..255). On any
     * exception the remaining slots stay unfilled.
     */
    public static void loadFrames(final String[] names, final Image[] images, final short[][] frameData) {
        try {
            for (int i = 0; i < names.length; ++i) {
                final String s = names[i];
                // A name seen before reuses the cached image and records instead of reopening the
                // resource; the output arrays must be at least names.length long.
                if (!Sprite.frameCache.containsKey(s)) {
                    final DataInputStream dataInputStream = new DataInputStream(Sprite.class.getResourceAsStream(new StringBuffer().append("/sprite/").append(s).append(".frg").toString()));
                    final int count = dataInputStream.readByte() & 255;
                    frameData[i] = new short[count * 3];
                    int pos = 0;
                    for (int j = 0; j < count; ++j) {
                        dataInputStream.read();
                        frameData[i][pos++] = dataInputStream.readShort();
                        frameData[i][pos++] = dataInputStream.readShort();
                        frameData[i][pos++] = dataInputStream.readShort();
                    }
                    final byte[] bytes;
                    // All bytes still available after the records are taken as image data, so the
                    // image must end the file.
                    dataInputStream.read(bytes = new byte[dataInputStream.available()]);
                    dataInputStream.close();
                    images[i] = Image.createImage(bytes, 0, bytes.length);
                    Sprite.frameCache.put(s, frameData[i]);
                    Sprite.imageCache.put(s, images[i]);
                }
                else {
                    frameData[i] = (short[])Sprite.frameCache.get(s);
                    images[i] = (Image)Sprite.imageCache.get(s);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a .dat description: an image count, then per image a target slot and a .frg name, then
     * the part table, then the sprites. Slots are used as given, so each must be below the image
     * count. On success the list is stored in listCache and returned. On any exception it returns
     * null and caches no list, so the next loadEffects call tries again, and the stream is closed
     * in every case.
     */
    private static ObjectList loadSprites(String name, final boolean flag) {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(Sprite.class.getResourceAsStream(new StringBuffer().append("/sprite/").append(name).append(".dat").toString()));
            final int imageCount = dataInputStream.readByte();
            final Image[] images = new Image[imageCount];
            final short[][] frameData = new short[imageCount][];
            for (int i = 0; i < imageCount; ++i) {
                final int slot = dataInputStream.readByte();
                final String fileName = dataInputStream.readUTF();
                if (!Sprite.frameCache.containsKey(fileName)) {
                    final DataInputStream frameStream = new DataInputStream(Sprite.class.getResourceAsStream(new StringBuffer().append("/sprite/").append(fileName).append(".frg").toString()));
                    // As in loadFrames, the count is read unsigned (0..255).
                    final int count = frameStream.read();
                    frameData[slot] = new short[count * 3];
                    int pos = 0;
                    for (int j = 0; j < count; ++j) {
                        frameStream.read();
                        // Builds the same big-endian height/width word that readShort would give,
                        // from two unsigned reads.
                        frameData[slot][pos++] = (short)((frameStream.read() << 8) + frameStream.read());
                        final short srcX = frameStream.readShort();
                        final short srcY = frameStream.readShort();
                        frameData[slot][pos++] = srcX;
                        frameData[slot][pos++] = srcY;
                    }
                    final byte[] bytes;
                    frameStream.read(bytes = new byte[frameStream.available()]);
                    frameStream.close();
                    images[slot] = Image.createImage(bytes, 0, bytes.length);
                    Sprite.frameCache.put(fileName, frameData[slot]);
                    // The record array is cached even if no image was made; the image is cached
                    // only when non-null.
                    if (images[slot] != null) {
                        Sprite.imageCache.put(fileName, images[slot]);
                    }
                }
                else {
                    frameData[slot] = (short[])Sprite.frameCache.get(fileName);
                    images[slot] = (Image)Sprite.imageCache.get(fileName);
                }
            }
            // Part entries may arrive in any order, since each names its own index; an index at or
            // above the count throws and aborts the whole load.
            final byte[][][] partTable = new byte[dataInputStream.readByte() & 255][][];
            final byte[][] boxTable = new byte[partTable.length][4];
            for (int k = 0; k < partTable.length; ++k) {
                final int partIndex = dataInputStream.readByte() & 255;
                boxTable[partIndex][0] = dataInputStream.readByte();
                boxTable[partIndex][1] = dataInputStream.readByte();
                boxTable[partIndex][2] = dataInputStream.readByte();
                boxTable[partIndex][3] = dataInputStream.readByte();
                final int partCount = dataInputStream.readByte() & 255;
                partTable[partIndex] = new byte[partCount][5];
                for (int j = 0; j < partCount; ++j) {
                    partTable[partIndex][j][0] = dataInputStream.readByte();
                    // Stores the record number already times 3, split over two bytes: record 100
                    // becomes 300, kept as 44 and 1.
                    final short offset = (short)((dataInputStream.readByte() & 255) * 3);
                    partTable[partIndex][j][1] = (byte)offset;
                    partTable[partIndex][j][2] = (byte)(offset >> 8);
                    partTable[partIndex][j][3] = dataInputStream.readByte();
                    partTable[partIndex][j][4] = dataInputStream.readByte();
                }
            }
            final byte spriteCount;
            final ObjectList list = new ObjectList(spriteCount = dataInputStream.readByte());
            for (byte spriteIndex = 0; spriteIndex < spriteCount; ++spriteIndex) {
                final String spriteName = dataInputStream.readUTF();
                final byte spriteFrames;
                // Frames point at shared part and box rows, so two frames or sprites naming the
                // same part index share one box array.
                final Sprite sprite = new Sprite(spriteName, spriteFrames = dataInputStream.readByte());
                for (int f = 0; f < spriteFrames; ++f) {
                    final int partIndex = dataInputStream.readByte() & 255;
                    sprite.parts[f] = partTable[partIndex];
                    sprite.boxes[f] = boxTable[partIndex];
                }
                sprite.images = images;
                sprite.frames = frameData;
                list.add(sprite);
            }
            Sprite.listCache.put(name, list);
            return list;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                }
                catch (IOException ignored) {}
            }
        }
    }

    /**
     * The first load returns the very list held in the cache; later calls for the same name get a
     * new list of copies, each owning its boxes. Returns null if loading failed.
     */
    public static ObjectList loadEffects(final String name) {
        ObjectList cached = null;
        try {
            if (Sprite.listCache.containsKey(name)) {
                if ((cached = (ObjectList)Sprite.listCache.get(name)) != null) {
                    final ObjectList copies = new ObjectList(cached.size());
                    for (int size = cached.size(), i = 0; i < size; ++i) {
                        copies.add(copy((Sprite)cached.get(i)));
                    }
                    cached = copies;
                }
            }
            else {
                cached = loadSprites(name, true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return cached;
    }

    /**
     * Empties all three caches, so the next load rereads the resources; sprites already handed out
     * keep their arrays.
     */
    public static void clearCaches() {
        Sprite.imageCache.clear();
        Sprite.frameCache.clear();
        Sprite.listCache.clear();
        System.gc();
    }

    /**
     * Linear search that returns the first sprite with exactly this name, or null.
     */
    public static Sprite findByName(final ObjectList list, final String name) {
        Sprite sprite;
        for (int size = list.size(), i = 0; i < size; ++i) {
            if (name.equals((sprite = (Sprite)list.get(i)).name)) {
                return sprite;
            }
        }
        return null;
    }

    // Falls back to the paired index (even/odd neighbour) drawn mirrored.
    public static Sprite findByIndex(final ObjectList list, final int index) {
        // Sprites are named by decimal index, so 7 looks for "7".
        final String key = new StringBuffer().append(index).toString();
        Sprite sprite = null;
        for (int size = list.size(), i = 0; i < size; ++i) {
            if (key.equals((sprite = (Sprite)list.get(i)).name)) {
                return sprite;
            }
        }
        // Partner index: even adds 1, odd subtracts 1, so 0 pairs with 1 and 3 with 2. Each
        // fallback call builds a new mirrored copy.
        final String pairKey = new StringBuffer().append((index % 2 == 0) ? (index + 1) : (index - 1)).toString();
        for (int size2 = list.size(), j = 0; j < size2; ++j) {
            if (pairKey.equals((sprite = (Sprite)list.get(j)).name)) {
                return mirror(sprite, 2);
            }
        }
        return null;
    }

    /**
     * Collects every sprite named by the index; only when none exists does it take every sprite of
     * the partner index, each as a new mirrored copy. Returns an empty array when neither is
     * found.
     */
    public static Sprite[] findAll(final ObjectList list, final int index) {
        final ObjectList matches = new ObjectList();
        final String key = new StringBuffer().append(index).toString();
        Sprite sprite = null;
        for (int size = list.size(), i = 0; i < size; ++i) {
            if (key.equals((sprite = (Sprite)list.get(i)).name)) {
                matches.add(sprite);
            }
        }
        if (matches.size() == 0) {
            final String pairKey = new StringBuffer().append((index % 2 == 0) ? (index + 1) : (index - 1)).toString();
            for (int size2 = list.size(), j = 0; j < size2; ++j) {
                if (pairKey.equals((sprite = (Sprite)list.get(j)).name)) {
                    matches.add(mirror(sprite, 2));
                }
            }
        }
        final Sprite[] result = new Sprite[matches.size()];
        for (int k = 0; k < result.length; ++k) {
            result[k] = (Sprite)matches.get(k);
        }
        return result;
    }

    /**
     * Leftmost part edge of a frame relative to the draw x, using the same mirrored placement as
     * drawParts. It starts at 0, so the result is never positive.
     */
    public final int minOffset(final int frame) {
        int min = 0;
        final byte[][] frameParts = this.parts[frame];
        for (int length = frameParts.length, i = 0; i < length; ++i) {
            final byte imageIndex = frameParts[i][0];
            final short[] frameData = this.frames[imageIndex];
            final int width = frameData[(frameParts[i][1] & 255) | ((frameParts[i][2] & 255) << 8)] & 255;
            final int left = (this.flip == 2) ? (-(width + frameParts[i][3])) : frameParts[i][3];
            if (left < min) {
                min = left;
            }
        }
        return min;
    }

    /**
     * Rightmost part edge (left plus width) relative to the draw x; it starts at 0, so it is never
     * negative, and with minOffset it bounds the frame horizontally.
     */
    public final int extent(final int frame) {
        int max = 0;
        final byte[][] frameParts = this.parts[frame];
        for (int length = frameParts.length, i = 0; i < length; ++i) {
            final byte imageIndex = frameParts[i][0];
            final short[] frameData = this.frames[imageIndex];
            final int width = frameData[(frameParts[i][1] & 255) | ((frameParts[i][2] & 255) << 8)] & 255;
            final int left = (this.flip == 2) ? (-(width + frameParts[i][3])) : frameParts[i][3];
            if (left + width > max) {
                max = left + width;
            }
        }
        return max;
    }

    /**
     * True on the last frame or any index beyond it, so a single-frame sprite is always on its
     * last frame for any non-negative index.
     */
    public final boolean isLastFrame(final int frame) {
        return frame >= this.frameCount - 1;
    }

    /**
     * Advances the internal frame and holds on the last one; it returns true on every call that
     * tries to step past the end.
     */
    public final boolean stepAndHold() {
        if (++this.frame == this.frameCount) {
            this.frame = this.frameCount - 1;
            return true;
        }
        return false;
    }

    /**
     * Advances the internal frame, wrapping to 0, and returns true only on the call that wraps.
     */
    public final boolean step() {
        if (++this.frame == this.frameCount) {
            this.frame = 0;
            return true;
        }
        return false;
    }

    /**
     * The point is relative to the draw point and the bounds are exclusive: with box (-5,-10,2,0),
     * (0,-3) hits but (2,-3) and (0,0) miss.
     */
    public final boolean hitTest(final int x, final int y, final int frame) {
        final byte[] box = this.boxes[frame];
        return x > box[0] && y > box[1] && x < box[2] && y < box[3];
    }
}
