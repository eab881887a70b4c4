/*
 * Runs the screen where the player picks four soldier types from a 3 by 3 grid, plus a three-item
 * shop reached from it. setScreen takes the canvas's graphics, screen size and images. After that,
 * key codes arrive in step, which updates the cursor, the chosen slots or the shop selection and
 * then redraws at once through render. The inShop flag switches both step and render between the
 * two views. When all four slots are filled, step copies the choice into BattleScreen's static
 * fields and asks the canvas for scene 6. On a new game an intro panel covers the grid until the
 * first key press.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Component;
import unnamed.DrawUtil;
import unnamed.GameScreen;
import unnamed.MenuListener;
import unnamed.ObjectList;
import unnamed.SmsOrderCanvas;
import unnamed.Stage;
import unnamed.UiSprite;

/**
 *  兵种选择与商城界面
 */
public final class ShopScreen implements MenuListener, Stage {

    private GameScreen gameCanvas;
    private Graphics graphics;
    private int screenWidth;
    private int screenHeight;
    /**
     * render runs this sprite's script to paint the grid, and calls drawFrame with a slot's type
     * minus one to show a chosen soldier.
     */
    private UiSprite unitGrid;

    //选中兵种的边框，画在光标所在格子的四角
    private Image selectFrame;

    //出战栏中空位的图片
    private Image cursorImage;
    /**
     * Grid cell under the cursor, 0 to 8, three per row: the column is cursorIndex % 3 and the row
     * is cursorIndex / 3, so index 5 is row 1, column 2. It also indexes soldierNames and
     * soldierDescriptions.
     */
    private int cursorIndex;
    /**
     * Key code from the previous handled step. In the selection view a key acts only when it
     * differs from this, so holding a key moves the cursor once.
     */
    private int lastKey;

    //选择出战兵种信息
    private int[] selectedSlots = new int[4];
    private Image descScrollBar;
    /**
     * Order matches grid cells 0 to 8. step reads entry selectedSlots[i] - 1 when handing names to
     * BattleScreen.
     */
    private String[] soldierNames = {
        "\u9A91\u5175", "\u5927\u5200", "\u67AA\u5175", "\u76FE\u724C", "\u5F13\u7BAD", "\u81EA\u7206", "\u523A\u5BA2", "\u8BF4\u5BA2", "\u75AF\u725B"
    };
    private String[] soldierDescriptions = {
        "\u4E00\u9A91\u5F53\u5343\uFF0C\u9A91\u5175\u6709\u7740\u6781\u5F3A\u7684\u51B2\u51FB\u529B\uFF0C\u53EF\u79D2\u6740\u523A\u5BA2\u3001\u75AF\u725B\uFF0C\u4F46\u88AB\u67AA\u5175\u79D2\u6740", "\u624B\u6301\u5927\u5200\u7684\u5175\u79CD\uFF0C\u80FD\u591F\u79D2\u6740\u67AA\u5175\u3001\u75AF\u725B\uFF0C\u4F46\u88AB\u5F13\u7BAD\u79D2\u6740", "\u8FD1\u6218\u4E2D\u653B\u51FB\u8DDD\u79BB\u6700\u8FDC\u7684\u5175\u79CD\u662F\u9A91\u5175\u7684\u514B\u661F\uFF0C\u53EF\u79D2\u6740\u9A91\u5175\u3001\u523A\u5BA2\uFF0C\u4F46\u88AB\u5927\u5200\u79D2\u6740", "\u653B\u9632\u4E00\u4F53\u7684\u5175\u79CD\uFF0C\u79D2\u6740\u8BF4\u5BA2\u4E0E\u5F13\u7BAD\uFF0C\u88AB\u75AF\u725B\u79D2\u6740", "\u8FDC\u7A0B\u5F13\u624B\uFF0C\u5177\u6709\u8FDC\u8DDD\u79BB\u653B\u51FB\u7684\u4F18\u52BF\uFF0C\u80FD\u591F\u5C04\u6740\u654C\u4EBA\u4E8E\u5343\u91CC\u4E4B\u5916\uFF0C\u79D2\u6740\u5927\u5200\u3001\u81EA\u7206\uFF0C\u4F46\u88AB\u76FE\u5175\u4E0E\u523A\u5BA2\u79D2\u6740", "\u4EE5\u81EA\u8EAB\u7684\u727A\u7272\u6362\u53D6\u80DC\u5229\uFF0C\u53EF\u4EE5\u6BC1\u706D\u4E00\u5207\u5175\u79CD\uFF0C\u4F46\u88AB\u523A\u5BA2\u4E0E\u5F13\u7BAD\u79D2\u6740", "\u5177\u6709\u9488\u5BF9\u6027\u7684\u6697\u6740\u90E8\u961F\uFF0C\u79D2\u6740\u81EA\u7206\u3001\u8BF4\u5BA2\uFF0C\u4F46\u88AB\u9A91\u5175\u79D2\u6740", "\u4E13\u95E8\u6E38\u8BF4\u7B56\u53CD\u5BF9\u624B\u7684\u7279\u6B8A\u5175\u79CD\uFF0C\u53EF\u4F7F\u654C\u5175\u5012\u6208\uFF0C\u4F46\u88AB\u76FE\u5175\u3001\u523A\u5BA2\u3001\u75AF\u725B\u79D2\u6740", "\u5145\u6EE1\u91CE\u6027\u4E0E\u653B\u51FB\u80FD\u529B\u7684\u5175\u79CD\uFF0C\u53EF\u79D2\u6740\u76FE\u5175\u3001\u8BF4\u5BA2\uFF0C\u4F46\u88AB\u5927\u5200\u3001\u9A91\u5175\u79D2\u6740"
    };
    /**
     * True once no slot holds 0. step checks it on every call and leaves the screen when it is
     * set.
     */
    private boolean teamFull;
    /**
     * Set by the first non-zero key on a new game. Until then step ignores grid keys and render
     * shows the intro panel instead of the description.
     */
    private boolean tutorialShown;
    private String introText;
    /**
     * Top y of the scrolling description. render moves it up one pixel per call, and cursor moves
     * reset it to screenHeight so the new text starts from the bottom.
     */
    private int textY;
    private boolean inShop;
    private Image buyScrollBar;
    /**
     * Highlighted shop item, kept within 0 to 2 by step.
     */
    private int shopIndex;
    private String[] shopItemNames = {
        "\u795E\u901F\u7B26\u5492", "\u6C14\u529B\u7B26\u5492", "\u6269\u5C55\u7B26\u5492"
    };
    private String[] shopItemDescriptions = {
        "\u51FA\u5175\u901F\u5EA6\u63D0\u9AD825%", "\u53CC\u500D\u6C14\u529B\u79EF\u7D2F\u901F\u5EA6", "\u589E\u52A0\u4E00\u4E2A\u6280\u80FD\u69FD"
    };
    /**
     * In the shop, the first press of key 32 only sets this; later presses open the offer for the
     * highlighted item. Leaving the shop clears it.
     */
    private boolean purchased;

    public ShopScreen() {
        introText = "\u672C\u6E38\u620F\u6709\uFF19\u79CD\u5E38\u89C1\u5175\u79CD\u53EF\u4F9B\u9009\u62E9\u3002\u6BCF\u573A\u6218\u6597\u53EA\u53EF\u9009\u62E9\u5176\u4E2D\u7684\u56DB\u79CD\u3002\u6BCF\u4E2A\u5175\u79CD\u7684\u6027\u80FD\u4E0D\u4E00\u6837\uFF0C\u5F13\u5175\u5584\u4E8E\u8FDC\u7A0B\uFF0C\u76FE\u5175\u5584\u4E8E\u8FD1\u6218\uFF0C\u8BF4\u5BA2\u5219\u53EF\u5175\u4E0D\u8840\u5203\u3002\u5177\u4F53\u642D\u914D\u53EF\u4EE5\u6839\u636E\u81EA\u5DF1\u6218\u672F\u800C\u5B9A\u3002";
        // 210 is the y at which render's description loop stops drawing, so the first scroll
        // starts from there.
        textY = 210;
    }

    /**
     * 处理按键：选择出战兵种或在商城中选购
     * @param keyCode 按键编码
     */
    public final void step(int keyCode) {
        // Selection view. The tutorial check comes first, so no cursor or slot key is handled
        // until tutorialShown is set.
        if (!inShop) {
            if (!tutorialShown && MenuScreen.newGame) {
                // Any non-zero key dismisses the intro. A code of 0 leaves it showing.
                if (keyCode != 0) {
                    tutorialShown = true;
                    gameCanvas.clearKeys();
                }
            } else if (lastKey != keyCode) {
                switch (keyCode) {
                    case 1:
                        // Keys 1 and 2 move a whole row (3 cells). Each accepted move sets textY
                        // to screenHeight so the new description scrolls in from the bottom. From
                        // index 2, key 1 does nothing; from 5, key 2 gives 8.
                        if (cursorIndex >= 3) {
                            cursorIndex -= 3;
                            textY = screenHeight;
                        }
                        break;
                    case 2:
                        if (cursorIndex < 6) {
                            cursorIndex += 3;
                            if (cursorIndex > 8) {
                                cursorIndex = 8;
                            }
                            textY = screenHeight;
                        }
                        break;
                    case 4:
                        if (cursorIndex > 0) {
                            cursorIndex--;
                            textY = screenHeight;
                        }
                        break;
                    // Keys 4 and 8 step through the indices in order, so key 8 at the end of a row
                    // (index 2) goes to index 3 at the start of the next.
                    case 8:
                        if (cursorIndex < 8) {
                            cursorIndex++;
                            textY = screenHeight;
                        }
                        break;
                    // Key 16 adds the cursor's type to the first empty slot unless that type is
                    // already chosen or no slot is free. It then recomputes teamFull from scratch.
                    case 16:
                        boolean inTeam = false;
                        for (int i = 0; i < selectedSlots.length; i++) {
                            if (selectedSlots[i] == cursorIndex + 1) {
                                inTeam = true;
                                break;
                            }
                        }
                        if (!inTeam) {
                            for (int i = 0; i < selectedSlots.length; i++) {
                                if (selectedSlots[i] == 0) {
                                    selectedSlots[i] = cursorIndex + 1;
                                    break;
                                }
                            }
                        }
                        teamFull = true;
                        for (int i = 0; i < selectedSlots.length; i++) {
                            if (selectedSlots[i] == 0) {
                                teamFull = false;
                            }
                        }
                        break;
                    // Key 32 opens the shop view; keys in later step calls are handled there.
                    case 32:
                        inShop = true;
                        break;
                    // Key 64 empties the rightmost filled slot, so repeated presses undo choices
                    // in reverse order. With all slots empty it changes nothing.
                    case 64:
                        for (int i = selectedSlots.length - 1; i >= 0; i--) {
                            if (selectedSlots[i] > 0) {
                                selectedSlots[i] = 0;
                                break;
                            }
                        }
                        teamFull = false;
                        break;
                    default:
                        break;
                }
                // Stored even for unhandled codes, including 0, so releasing a key lets the same
                // key act again.
                lastKey = keyCode;
            }
            // Checked on every step, not only after a key change. BattleScreen.ourTypes receives
            // this same array. Each name is looked up by type minus one, so slots 3, 1, 9, 5 give
            // the names at indices 2, 0, 8, 4.
            if (teamFull) {
                BattleScreen.ourTypes = selectedSlots;
                BattleScreen.ourTypeNames = new String[selectedSlots.length];
                for (int i = 0; i < selectedSlots.length; i++) {
                    BattleScreen.ourTypeNames[i] = soldierNames[selectedSlots[i] - 1];
                }
                gameCanvas.requestScene((byte) 6);
            }
        } else if (inShop) {
            // Shop view. Unlike the selection view, lastKey is not compared here before acting.
            switch (keyCode) {
                case 1:
                case 4:
                    // Keys 1 and 4 move up and keys 2 and 8 move down through the three items,
                    // clamped to 0 to 2 rather than wrapping.
                    shopIndex--;
                    if (shopIndex == -1) {
                        shopIndex = 0;
                    }
                    break;
                case 2:
                case 8:
                    shopIndex++;
                    if (shopIndex == 3) {
                        shopIndex = 2;
                    }
                    break;
                // Key 16 builds a new SmsOrderCanvas on every press and opens the offer matching
                // shopIndex. Key 32 below does the same, but only after its first press.
                case 16:
                    switch (shopIndex) {
                        case 0:
                            (new SmsOrderCanvas(gameCanvas.getMidlet())).offerTroopSpeed();
                            break;
                        case 1:
                            (new SmsOrderCanvas(gameCanvas.getMidlet())).offerPowerBoost();
                            break;
                        case 2:
                            (new SmsOrderCanvas(gameCanvas.getMidlet())).offerExtraSkill();
                            break;
                        default:
                            break;
                    }
                    break;
                case 32:
                    if (!purchased) {
                        purchased = true;
                    } else {
                        switch (shopIndex) {
                            case 0:
                                (new SmsOrderCanvas(gameCanvas.getMidlet())).offerTroopSpeed();
                                break;
                            case 1:
                                (new SmsOrderCanvas(gameCanvas.getMidlet())).offerPowerBoost();
                                break;
                            case 2:
                                (new SmsOrderCanvas(gameCanvas.getMidlet())).offerExtraSkill();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Key 64 returns to soldier selection and resets purchased, so the next visit
                // starts over.
                case 64:
                    inShop = false;
                    purchased = false;
                    break;
            }
            gameCanvas.clearKeys();
            lastKey = keyCode;
        }
        // Both views redraw right after every step, using the graphics taken in setScreen.
        render(graphics);
    }

    /**
     * 设置游戏画布
     * @param gameCanvas 游戏画布
     */
    public final void setScreen(GameScreen gameCanvas) {
        // Must run before step or render, which use the graphics, sizes and images loaded
        // here.
        this.gameCanvas = gameCanvas;
        graphics = gameCanvas.getGraphics();
        screenWidth = GameScreen.getScreenWidth();
        screenHeight = GameScreen.getScreenHeight();
        unitGrid = new UiSprite(50, null);
        selectFrame = DrawUtil.loadImage("/sword/select2.png");
        cursorImage = DrawUtil.loadImage("/sword/select4.png");
        descScrollBar = DrawUtil.loadImage("/sword/scrollBar3.png");
        buyScrollBar = DrawUtil.loadImage("/sword/scrollBar3.png");
    }

    /**
     * Clears to black, then draws either the selection grid or the shop. The selection path always
     * returns early: after the intro panel when it is showing, otherwise after the scrolling
     * description.
     */
    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // -1 gives white, since setColor uses only the low 24 bits of the value.
        g.setColor(-1);
        if (!inShop) {
            unitGrid.runScript(g);
            g.setColor(15130238);
            DrawUtil.drawOutlinedString("\u5175\u79CD\u9009\u62E9", screenWidth >> 1, 20, -1, 10923646, Graphics.BOTTOM|Graphics.HCENTER, g);
            // Team slots sit 35 px apart starting at x 88. A filled slot shows that type's frame;
            // an empty one shows cursorImage, one pixel to the right and at y 26.
            for (int i = 0, x = 88; i < selectedSlots.length; i++, x += 35) {
                if (selectedSlots[i] != 0) {
                    unitGrid.drawFrame(g, 1, selectedSlots[i] - 1, x, 20);
                } else {
                    g.drawImage(cursorImage, x + 1, 26, 0);
                }
            }
            // Cell origin for the cursor frame: 61 px per column from 78 and 35 px per row from
            // 50, so cursorIndex 4 gives (139, 85).
            int slotX = 78 + cursorIndex % 3 * 61;
            int slotY = 50 + cursorIndex / 3 * 35;
            // The x leaves room for two full-width characters plus 71 px.
            g.drawString("\u53D6\u6D88", screenWidth - (g.getFont().stringWidth("\u54C8") << 1) - 12 - 59, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
            g.drawString("\u5546\u57CE", 75, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
            g.setColor(0);
            // Each already chosen type gets a black 40 by 40 square over its cell, 3 px left of
            // and 2 px above the cursor origin, which hides it in the grid.
            for (int i = 0; i < selectedSlots.length; i++) {
                int slotIndex;
                if ((slotIndex = selectedSlots[i] - 1) >= 0) {
                    g.fillRect(75 + slotIndex % 3 * 61, 48 + slotIndex / 3 * 35, 40, 40);
                }
            }

            // Draws the corners of a 33 px square: the image as is at top left, and transforms 2,
            // 1 and 3 at top right, bottom left and bottom right. Each corner is placed so its far
            // edge lands at x + 33 or y + 33.
            int x = slotX;
            int y = slotY;
            int frameWidth = selectFrame.getWidth();
            int frameHeight = selectFrame.getHeight();
            g.drawImage(selectFrame, x, y, 0);
            DrawUtil.drawImageRegion(g, selectFrame, 0, 0, frameWidth, frameHeight, 2, x + 33 - frameWidth, y);
            DrawUtil.drawImageRegion(g, selectFrame, 0, 0, frameWidth, frameHeight, 1, x, y + 33 - frameHeight);
            DrawUtil.drawImageRegion(g, selectFrame, 0, 0, frameWidth, frameHeight, 3, x + 33 - frameWidth, y + 33 - frameHeight);
            // Resets the clip to the full screen before drawing the panel, because the description
            // path narrows the clip on this same Graphics.
            if (MenuScreen.newGame && !tutorialShown) {
                g.setClip(0, 0, screenWidth, screenHeight);
                ObjectList wrappedLines;
                // Text wraps to the panel width minus 25. The panel is one font line per wrapped
                // line plus 30 px high, so 6 lines of a 16 px font give 126.
                int lineCount = (wrappedLines = DrawUtil.wrapText(introText, screenWidth - 25 - 118)).size();
                DrawUtil.drawTiledFrame(g, 59, 25, screenWidth - 118, lineCount * g.getFont().getHeight() + 30, descScrollBar, 30, 24);
                g.setColor(0);
                y = 40;
                for (int i = 0; i < lineCount; i++) {
                    g.drawString((String) wrappedLines.get(i), 74, y, 0);
                    y += g.getFont().getHeight();
                }
                return;
            }
            // The description is clipped to a 240 by 50 band starting at y 166, so only text
            // between y 166 and 216 shows.
            g.setClip(0, 166, 240, 50);
            // The name and description of the cell under the cursor are joined and wrapped to 140
            // px.
            ObjectList wrappedLines = DrawUtil.wrapText(soldierNames[cursorIndex] + "\uFF1A" + soldierDescriptions[cursorIndex], 140);
            g.setColor(-1);
            // textY drops one pixel per render. y then walks down from it through repeated copies
            // of the text until it reaches 210.
            textY--;
            y = textY;
            // 兵种说明向上滚动，滚出后从下方重新出现
            while (y < 210) {
                for (int i = 0; i < wrappedLines.size(); i++) {
                    g.drawString((String) wrappedLines.get(i), 85, y, 0);
                    y += g.getFont().getHeight();
                }
                // A 30 px gap separates copies. Once the end of a copy plus the gap is above 160,
                // textY jumps to that point. Example with 2 lines of 16 px: at textY 125 the first
                // copy ends at 187 and nothing changes; at textY 97 it ends at 159 and textY
                // becomes 159.
                y += 30;
                if (y < 160) {
                    textY = y;
                }
            }

            return;
        }
        // Shop view: one frame lists the three items with the highlighted one in red, and a second
        // frame below shows that item's description. Both frames are placed relative to the
        // vertical centre of the screen.
        if (inShop) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            DrawUtil.drawTiledFrame(g, 15, (screenHeight >> 1) - 80, screenWidth - 30, 100, buyScrollBar, 30, 24);
            // Items are 25 px apart, starting 65 px above the vertical centre.
            for (int i = 0; i < 3; i++) {
                if (i == shopIndex) {
                    g.setColor(255, 0, 0);
                    g.drawString(shopItemNames[i], screenWidth >> 1, (screenHeight >> 1) - 65 + i * 25, Graphics.TOP|Graphics.HCENTER);
                } else {
                    g.setColor(0);
                    g.drawString(shopItemNames[i], screenWidth >> 1, (screenHeight >> 1) - 65 + i * 25, Graphics.TOP|Graphics.HCENTER);
                }
            }
            g.setColor(0);
            DrawUtil.drawTiledFrame(g, 15, (screenHeight >> 1) + 30, screenWidth - 30, 50, buyScrollBar, 30, 24);
            g.drawString(shopItemDescriptions[shopIndex], screenWidth >> 1, (screenHeight >> 1) + 45, Graphics.TOP|Graphics.HCENTER);
            g.setColor(-1);
            g.drawString("\u8d2d\u4e70", 5, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
            g.drawString("\u8fd4\u56de", screenWidth - 5, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
        }
    }

    /**
     * The Stage and MenuListener callbacks are empty; all work happens in step and render.
     */
    public final void pause() {
    }

    public final void resume() {
    }

    public final void dispose() {
    }

    public final void reset() {
    }

    public final void onFire(Component component) {
    }

    public final void onLeftSoftKey(Component component) {
    }

    public final void onRightSoftKey(Component refresh) {
    }
}
