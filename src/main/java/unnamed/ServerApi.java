package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An archer's arrow. It flies along the lane it was launched on, right for our camp 3 and left for
 * any other camp, one step per update.
 */
public final class ServerApi {

    private byte camp;
    private int posX;
    private int posY;
    private int lane;

    public ServerApi(byte camp, int x, int y) {
        this.camp = camp;
        posX = x;
        posY = y;
    }

    public final void launch(int lane) {
        this.lane = lane;
    }

    public final int getLane() {
        return lane;
    }

    public final int getCamp() {
        return camp;
    }

    public final int getX() {
        return posX;
    }

    public final void update() {
        posX += camp == 3 ? 4 : -4;
    }

    public final void draw(Graphics g) {
        // The shaft trails behind the head, so the head stands at getX().
        int tail = camp == 3 ? posX - 10 : posX + 10;
        g.setColor(0xffffff);
        g.drawLine(tail, posY, posX, posY);
        g.drawLine(posX, posY, camp == 3 ? posX - 3 : posX + 3, posY - 2);
        g.drawLine(posX, posY, camp == 3 ? posX - 3 : posX + 3, posY + 2);
    }
}
