/*
 * Runs the campaign map between battles: a short intro, a choice of one of seven countries, then a
 * choice of a neighbouring city to attack, with a system menu and a shop laid over the map. step
 * takes one key code, updates state, phase and the menu and shop fields, clears keys and calls
 * render. render draws from those same fields and also moves the flow on itself: it builds the
 * target list in phase 1 and hands over the attack in phase 4. setScreen must run first, since it
 * sets the canvas, graphics and images and rebuilds or patches the static city list from a save, a
 * new game or the last battle result.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Component;
import unnamed.DrawUtil;
import unnamed.GameScreen;
import unnamed.MenuListener;
import unnamed.ObjectList;
import unnamed.PackedIntArray;
import unnamed.SlideBanner;
import unnamed.SmsOrderCanvas;
import unnamed.SoundPlayer;
import unnamed.Stage;

/**
 * Flow: state 0 is the intro text, state 1 the country choice and state 2 the campaign map. Within
 * state 2, phase 1 computes targets, phase 2 shows help, phase 3 is the city choice with menu and
 * shop, and phase 4 starts the battle.
 */
public final class WarMapScreen implements MenuListener, Stage {

    private GameScreen canvas;
    private Graphics graphics;
    /**
     * state selects the top-level stage (0, 1 or 2); screenWidth and screenHeight are copied from
     * GameScreen in setScreen.
     */
    private int screenWidth,  screenHeight, state;
    private Image bgMapImage,  scrollBarImage,  cityImage;
    /**
     * Static, so the country entries outlive this screen; render reads entry selected and takes
     * its index as the player's country.
     */
    public static ObjectList countryList = new ObjectList(7);
    /**
     * Country titles by index, drawn in the state 1 label box.
     */
    private String[] countryNames = {
                "\u79e6", "\u8d75", "\u9b4f", "\u97e9",
                "\u695a", "\u71d5", "\u9f50"
            };
    /**
     * Per-country number that state 1 prints after the × sign.
     */
    private int[] levels = {2, 2, 1, 1, 3, 1, 2};
    /**
     * selected is the country index 0 to 6, wrapping at both ends in state 1; phase counts steps
     * inside state 0 (0 to 4) and state 2 (1 to 4).
     */
    private int selected, phase;
    /**
     * Static city entries, one GameState per city, read by render for owner, position, name and
     * neighbours.
     */
    public static ObjectList cityList = new ObjectList(12);
    /**
     * Cities owned by the player's country, filled in phase 1 and read for the flags in phases 2
     * and 3.
     */
    private ObjectList ownedCities = new ObjectList();
    /**
     * City indices the player may attack; cityCursor indexes into it, so its size bounds the
     * cursor.
     */
    private PackedIntArray targets = new PackedIntArray();
    /**
     * Starting owner per city, copied into cityOwners for a new game; values are country indices,
     * e.g. cities 0 and 1 start with country 0.
     */
    private int[] defaultOwners = {0, 0, 1, 1, 2, 3, 4, 4, 4, 5, 6, 6};
    /**
     * Static current owner per city, written into the save after the country byte and patched from
     * a battle result.
     */
    public static int[] cityOwners = {0, 0, 1, 1, 2, 3, 4, 4, 4, 5, 6, 6};
    /**
     * Names by city index, stored on the city entries and drawn over the chosen target in phase 3.
     */
    private String[] cityNames = {
                "\u54b8\u9633", "\u51fd\u8c37\u5173", "\u957f\u5e73", "\u90af\u90f8",
                "\u5927\u6881", "\u5e73\u9633", "\u9648", "\u5bff\u6625",
                "\u90e2", "\u84df", "\u4e34\u6dc4", "\u5373\u58a8"
            };
    /**
     * Map coordinates per city index, used to build the city entries; city 9 has y = 1, which is
     * why render places its label box below it.
     */
    private int[] cityPosX = {84, 115, 134, 153, 152, 115, 160, 182, 125, 175, 198, 221};
    private int[] cityPosY = {130, 128, 86, 78, 121, 93, 145, 174, 223, 1, 69, 70};
    /**
     * Adjacency by city index; every pair is listed both ways, e.g. 0 lists 8 and 8 lists 0, so a
     * target comes out the same whichever owned city finds it.
     */
    private int[][] neighbors = {
                {1, 8}, {0, 4, 5, 6, 8}, {3, 4, 5},
                {2, 4, 9, 10}, {1, 2, 3, 6}, {1, 2}, {1, 4, 7, 10}, {6, 8, 11}, {0, 1, 7}, {3, 10}, {3, 6, 9, 11},
                {7, 10}
            };
    /**
     * Top-left corner per country of the label box drawn in state 1.
     */
    private int[] countryPosX = {59, 114, 184, 70, 80, 145, 180};
    private int[] countryPosY = {150, 105, 100, 55, 170, 10, 95};
    private Image flagImage, selectImage;
    /**
     * Position within targets, not a city index; phase 3 maps it through targets.get to the city.
     */
    private int cityCursor;
    /**
     * Static hand-off to the battle scene: country index first, then city index, filled in phase
     * 4.
     */
    public static ObjectList attackOrder = new ObjectList();
    /**
     * inMenu and shopOpen change only in phase 3, and step never lets both be open: op 64 closes
     * the shop before it can toggle the menu, and op 32 opens the shop only with the menu closed.
     */
    private boolean inMenu;
    /**
     * Row in the three-row system menu, clamped to 0 to 2 rather than wrapped.
     */
    private int menuIndex;
    /**
     * Rows of the system menu; as step shows, row 0 saves, row 1 switches music and row 2 exits.
     */
    private String[] menuItems = {"\u5b58\u50a8\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u9000\u51fa\u6e38\u620f"};
    /**
     * One byte for the player's country and one per city owner, 1 + 12 = 13.
     */
    private byte[] saveBuffer = new byte[13];
    /**
     * countryId is refreshed from the selected country on every render; subMenu is 0 for none, 1
     * save confirm, 2 music, 3 exit confirm, matching menu rows 0, 1 and 2.
     */
    private int countryId, subMenu;
    private String[] yesNoLabels = {"\u662f", "\u5426"};
    /**
     * Which of the two choices in an open sub menu is marked: up keys set 0, down keys set 1.
     */
    private int subIndex;
    private String[] musicLabels = {"\u97f3\u4e50\u5f00", "\u97f3\u4e50\u5173"};
    /**
     * helpStep picks one of eleven help texts (0 to 10) in phase 2; showHelp blocks the phase from
     * advancing while they are shown.
     */
    private int helpStep;
    private boolean showHelp;
    /**
     * shopOpen covers the map with the shop; shopIndex picks one of three items and also the
     * description shown below them.
     */
    private boolean shopOpen;
    private String[] shopItems = {"\u795e\u901f\u7b26\u5492", "\u6c14\u529b\u7b26\u5492", "\u6269\u5c55\u7b26\u5492"};
    private String[] shopDescriptions = {
                "\u51fa\u5175\u901f\u5ea6\u63d0\u9ad825%", "\u53cc\u500d\u6c14\u529b\u79ef\u7d2f\u901f\u5ea6", "\u589e\u52a0\u4e00\u4e2a\u6280\u80fd\u69fd"
            };
    private int shopIndex;

    /**
     * Handles one key code out of 1, 2, 4, 8, 16, 32 and 64. The first switch handles the intro
     * and the country choice, and in states 1 and 2 the key falls through to the shared map
     * handling below. Every path ends in render, which may itself advance phase.
     */
    public final void step(int op) {
        switch (state) {
            case 0:
                // Each op 16 shows the next intro text; at phase 4 the state moves to 1, and phase
                // is set to -1 so the increment below leaves it at 0.
                if (op == 16) {
                    if (phase == 4) {
                        state = 1;
                        phase = -1;
                    }
                    phase++;
                }
                // State 0 returns here, so intro keys never reach the map handling below.
                canvas.clearKeys();
                render(graphics);
                return;

            case 1:
                // country selection; the key is then also handled by the map keys below
                switch (op) {
                    case 1:
                    case 4:
                        // Keys 1 and 4 step back and keys 2 and 8 step forward through the seven
                        // countries, wrapping 0 to 6 and 6 to 0.
                        selected--;
                        if (selected == -1) {
                            selected = 6;
                        }
                        break;

                    case 2:
                    case 8:
                        selected++;
                        if (selected == 7) {
                            selected = 0;
                        }
                        break;

                    case 16:
                        // Confirming also falls through to op 16 below with phase 0, which raises
                        // phase to 1 and, now that state is 2, turns the help on.
                        state = 2;
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                break;

            // Any other state only redraws.
            default:
                render(graphics);
                return;
        }

        switch (op) {
            case 1:
            case 4:
                // In phase 3 these keys move the target cursor forward, wrapping to 0 past the
                // last target; with three targets the cursor goes 0, 1, 2, 0.
                if (!inMenu && !shopOpen) {
                    if (phase == 3) {
                        cityCursor++;
                        if (cityCursor >= targets.size()) {
                            cityCursor = 0;
                        }
                    }
                } else if (inMenu) {
                    // In an open sub menu this marks the first choice; otherwise it moves up the
                    // main menu and stops at the top row.
                    if (subMenu != 0) {
                        subIndex = 0;
                    } else {
                        menuIndex--;
                        if (menuIndex == -1) {
                            menuIndex = 0;
                        }
                    }
                } else if (shopOpen) {
                    shopIndex--;
                    if (shopIndex == -1) {
                        shopIndex = 0;
                    }
                }
                break;

            case 2:
            case 8:
                if (!inMenu && !shopOpen) {
                    // Opposite direction: the cursor goes back and wraps from 0 to targets.size()
                    // - 1.
                    if (phase == 3) {
                        cityCursor--;
                        if (cityCursor < 0) {
                            cityCursor = targets.size() - 1;
                        }
                    }
                } else if (inMenu) {
                    if (subMenu != 0) {
                        subIndex = 1;
                    } else {
                        menuIndex++;
                        if (menuIndex == 3) {
                            menuIndex = 2;
                        }
                    }
                } else if (shopOpen) {
                    shopIndex++;
                    if (shopIndex == 3) {
                        shopIndex = 2;
                    }
                }
                break;

            case 16:
                // Help texts advance only in phase 2 of a new game. When helpStep reaches 11 the
                // help closes, and since showHelp is then false, the check below also raises phase
                // to 3 on the same key press.
                if (phase == 2 && MenuScreen.newGame && showHelp && !shopOpen) {
                    helpStep++;
                    canvas.clearKeys();
                    if (helpStep == 11) {
                        showHelp = false;
                    }
                    canvas.clearKeys();
                }
                // Outside the menu and shop this moves the flow on: phase 0 to 1 after the country
                // choice, 2 to 3 after the help, and 3 to 4 to start the battle.
                if (!inMenu && !showHelp && !shopOpen) {
                    phase++;
                    if (phase == 1 && state == 2) {
                        showHelp = true;
                    }
                } else if (shopOpen) {
                    // Buying works with op 16 as well as op 32; each choice opens a new
                    // SmsOrderCanvas for the matching item.
                    switch (shopIndex) {
                        case 0:
                            (new SmsOrderCanvas(canvas.getMidlet())).offerTroopSpeed();
                            break;

                        case 1:
                            (new SmsOrderCanvas(canvas.getMidlet())).offerPowerBoost();
                            break;

                        case 2:
                            (new SmsOrderCanvas(canvas.getMidlet())).offerExtraSkill();
                            break;

                        default:
                            break;
                    }
                } else if (inMenu) {
                    // Each row follows one pattern: the first press opens its sub menu, then
                    // choice 0 acts and choice 1 returns to the main menu. The music row differs:
                    // both choices act and its sub menu stays open.
                    if (menuIndex == 0) {
                        if (subMenu == 1 && subIndex == 0) {
                            // Save layout: byte 0 is the country, bytes 1 to 12 the owners of
                            // cities 0 to 11; it is written only on the first choice of the save
                            // confirm, and the menu then closes.
                            saveBuffer[0] = (byte) countryId;
                            for (int i = 0; i < 12; i++) {
                                saveBuffer[i + 1] = (byte) cityOwners[i];
                            }
                            SlideBanner.saveRecord("zgzb_rec", saveBuffer);
                            inMenu = false;
                        } else if (subMenu == 1 && subIndex == 1) {
                            subMenu = 0;
                            subIndex = 0;
                        } else {
                            subMenu = 1;
                        }
                    } else if (menuIndex == 1) {
                        if (subMenu == 2 && subIndex == 0) {
                            // Sound is flagged on before playback starts; on the way off, playback
                            // stops before the flag clears.
                            DrawUtil.soundEnabled = true;
                            SoundPlayer.play("/background.mid", -1);
                        } else if (subMenu == 2 && subIndex == 1) {
                            SoundPlayer.stop();
                            DrawUtil.soundEnabled = false;
                        } else {
                            subMenu = 2;
                        }
                    } else if (menuIndex == 2) {
                        if (subMenu == 3 && subIndex == 0) {
                            // Confirming exit asks the canvas for scene 2.
                            canvas.requestScene((byte) 2);
                        } else if (subMenu == 3 && subIndex == 1) {
                            subMenu = 0;
                            subIndex = 0;
                        } else {
                            subMenu = 3;
                        }
                    }
                }
                canvas.clearKeys();
                break;

            case 32:
                // Op 32 in phase 3 opens the shop at its first item, or buys the marked item when
                // the shop is already open; it does nothing while the system menu is open.
                if (phase == 3) {
                    if (!inMenu && !shopOpen) {
                        shopIndex = 0;
                        shopOpen = true;
                    } else if (shopOpen) {
                        switch (shopIndex) {
                            case 0:
                                (new SmsOrderCanvas(canvas.getMidlet())).offerTroopSpeed();
                                break;

                            case 1:
                                (new SmsOrderCanvas(canvas.getMidlet())).offerPowerBoost();
                                break;

                            case 2:
                                (new SmsOrderCanvas(canvas.getMidlet())).offerExtraSkill();
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;

            case 64:
                // Op 64 in phase 3 closes an open shop or else toggles the system menu, and always
                // resets the menu cursors so the menu reopens at its first row with no sub menu.
                if (phase == 3) {
                    if (!shopOpen) {
                        inMenu = !inMenu;
                    } else if (shopOpen) {
                        shopOpen = !shopOpen;
                    }
                    subMenu = 0;
                    subIndex = 0;
                    menuIndex = 0;
                }
                break;

            default:
                break;
        }
        // Clears keys for every path that reaches the shared handling, including those above that
        // did not clear them.
        canvas.clearKeys();
        render(graphics);
    }

    /**
     * Must run before step or render: stores the canvas and its Graphics, loads images and builds
     * the city and country lists. battleResult is read as country at 0, city index at 1, a flag at
     * 2, and the state and phase to return to at 3 and 4.
     */
    public final void setScreen(GameScreen canvas) {
        this.canvas = canvas;
        graphics = canvas.getGraphics();
        screenWidth = GameScreen.screenWidth;
        screenHeight = GameScreen.screenHeight;
        bgMapImage = DrawUtil.loadImage("/sword/bgMap.png");
        scrollBarImage = DrawUtil.loadImage("/sword/scrollBar3.png");
        DrawUtil.loadImage("/sword/scrollBar2.png");
        flagImage = DrawUtil.loadImage("/sword/flag.png");
        selectImage = DrawUtil.loadImage("/sword/select.png");
        DrawUtil.loadImage("/sword/scrollBar.png");
        // Only when battleResult[0] is set and battleResult[2] equals 1 is the existing city list
        // patched in place. Otherwise the cities are rebuilt from saved, default or current owners.
        if (BattleScreen.battleResult[0] == -1 || BattleScreen.battleResult[2] != 1) {
            // When savedData[0] is not -1, the saved country and owners are taken and the screen
            // goes straight to state 2 phase 1, so targets are built on the first render.
            if (MenuScreen.savedData[0] != -1) {
                selected = MenuScreen.savedData[0];
                for (int i = 0; i < 12; i++) {
                    cityOwners[i] = MenuScreen.savedData[i + 1];
                }
                cityList.clear();
                state = 2;
                phase = 1;
            }
            // A new game then resets the owners to the defaults even if saved data was read, while
            // selected, state and phase from the save stay.
            if (MenuScreen.newGame) {
                for (int i = 0; i < 12; i++) {
                    cityOwners[i] = defaultOwners[i];
                }
                cityList.clear();
            }
            // Cities are added in index order, so cityList.get(i) is city i and getIndex() equals
            // i.
            for (int i = 0; i < 12; i++) {
                GameState cityInfo = new GameState();
                cityInfo.setIndex(i);
                cityInfo.setOwner(cityOwners[i]);
                cityInfo.setX(cityPosX[i]);
                cityInfo.setY(cityPosY[i]);
                cityInfo.setName(cityNames[i]);
                cityInfo.setNeighbors(neighbors[i]);
                cityList.add(cityInfo);
            }
        } else {
            // After a battle with flag 1, the country in battleResult[0] takes the city in
            // battleResult[1], and the screen returns to the recorded state and phase.
            selected = BattleScreen.battleResult[0];
            // The owner is written both to cityOwners, which the save reads, and to the city
            // entry, which render reads through getOwner. Both must agree.
            cityOwners[BattleScreen.battleResult[1]] = BattleScreen.battleResult[0];
            GameState cityInfo = (GameState) cityList.get(BattleScreen.battleResult[1]);
            cityInfo.setOwner(BattleScreen.battleResult[0]);
            state = BattleScreen.battleResult[3];
            phase = BattleScreen.battleResult[4];
        }
        // One entry per country, added in order, so entry i has index i and
        // countryList.get(selected) yields index selected.
        for (int i = 0; i < 7; i++) {
            SkillInfo countryInfo = new SkillInfo();
            countryInfo.setIndex(i);
            countryInfo.setTitle(countryNames[i]);
            countryInfo.setLevel(levels[i]);
            countryList.add(countryInfo);
        }
        // The emblem sheet is loaded last; render uses it only in state 1.
        cityImage = DrawUtil.loadImage("/sword/city.png");
    }

    /**
     * Draws the whole frame from the fields step sets, always starting with a black fill and the
     * centred map. In state 2 it also changes state: phase 1 builds lists and phase 4 requests the
     * battle scene.
     */
    public final void render(Graphics g)   {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Shift binds looser than minus, so this is (screenWidth - mapWidth) / 2. A 240-pixel
        // screen with a 200-pixel map gives x = 20.
        g.drawImage(bgMapImage, screenWidth - bgMapImage.getWidth() >> 1, 0, Graphics.TOP|Graphics.LEFT);
        SkillInfo countryInfo = (SkillInfo) countryList.get(selected);
        // countryId is set here on every frame, so the save in step and the hand-off in phase 4
        // use the country of the last render.
        countryId = countryInfo.getIndex();
        switch (state) {
            case 0:
                // State 0 text box: x 59 and width screenWidth - 118 leave 59 pixels on each side,
                // and the text starts 20 pixels inside at x 79.
                DrawUtil.drawTiledFrame(g, 59, screenHeight - 50, screenWidth - 118, 50, scrollBarImage, 30, 24);
                switch (phase) {
                    case 0:
                        g.drawString("请选择自己的国家所属。", 79, screenHeight - 35, 0);
                        return;
                    case 1:
                        g.drawString("按左右方向键或4、6键", 79, screenHeight - 35, 0);
                        return;
                    case 2:
                        g.drawString("可以更换不同的国家，", 79, screenHeight - 35, 0);
                        return;
                    case 3:
                        g.drawString("按确认键或5键确认选择。", 79, screenHeight - 35, 0);
                        return;
                    case 4:
                        g.drawString("按右软键开启系统菜单。", 79, screenHeight - 35, 0);
                        return;
                }
                return;
            case 1:
                // The 81 by 40 label box sits at the country's own map position, with name,
                // emblem, × and level laid out left to right at offsets 13, 33, 53 and 63.
                DrawUtil.drawTiledFrame(g,
                        countryPosX[selected],
                        countryPosY[selected],
                        81,
                        40,
                        scrollBarImage,
                        30,
                        24);
                g.drawString(countryInfo.getTitle(),
                        countryPosX[selected] + 13,
                        countryPosY[selected] + 11,
                        0);
                // country emblem taken from a 3x3 sheet
                int iconSize = cityImage.getWidth() / 3;
                int iconX = countryPosX[selected] + 33;
                int iconY = countryPosY[selected] + 12;
                // Each country takes a fixed column and row of the sheet; a 90-pixel sheet gives
                // iconSize 30, so country 2 is cut from (60, 30) and country 4 from (0, 60).
                switch (selected) {
                    case 0:
                        DrawUtil.drawImageRegion(g, cityImage, 0, 0, iconSize, iconSize, 0, iconX, iconY);
                        break;
                    case 1:
                        DrawUtil.drawImageRegion(g, cityImage, iconSize << 1, 0, iconSize, iconSize, 0, iconX, iconY);
                        break;
                    case 2:
                        DrawUtil.drawImageRegion(g, cityImage, iconSize << 1, iconSize, iconSize, iconSize, 0, iconX, iconY);
                        break;
                    case 3:
                        DrawUtil.drawImageRegion(g, cityImage, iconSize, 0, iconSize, iconSize, 0, iconX, iconY);
                        break;
                    case 4:
                        DrawUtil.drawImageRegion(g, cityImage, 0, iconSize << 1, iconSize, iconSize, 0, iconX, iconY);
                        break;
                    case 5:
                        DrawUtil.drawImageRegion(g, cityImage, iconSize, iconSize, iconSize, iconSize, 0, iconX, iconY);
                        break;
                    case 6:
                        DrawUtil.drawImageRegion(g, cityImage, 0, iconSize, iconSize, iconSize, 0, iconX, iconY);
                        break;
                    default:
                        break;
                }
                g.drawString("×",
                        countryPosX[selected] + 53,
                        countryPosY[selected] + 11,
                        0);
                g.drawString((new StringBuffer()).append(countryInfo.getLevel()).toString(),
                        countryPosX[selected] + 63,
                        countryPosY[selected] + 11,
                        0);
                return;

            case 2:
                switch (phase) {
                    // Phase 1 draws nothing. It builds the owned-city list and the attack targets,
                    // then moves itself to phase 2, so the render at the end of step, or the
                    // first render after a load, already lands on phase 2.
                    case 1:
                        // owned is local to this pass. ownedCities and targets are fields that
                        // phases 2 to 4 read.
                        PackedIntArray owned = new PackedIntArray();
                        // A city counts as owned when its owner equals the player's country.
                        for (int i = 0; i < cityList.size(); i++) {
                            GameState cityInfo = (GameState) cityList.get(i);
                            if (countryId == cityInfo.getOwner()) {
                                ownedCities.add(cityInfo);
                                owned.add(cityInfo.getIndex());
                            }
                        }
                        for (int i = 0; i < ownedCities.size(); i++) {
                            GameState cityInfo = (GameState) ownedCities.get(i);
                            int[] neighbors = cityInfo.getNeighbors();
                            for (int j = 0; j < neighbors.length; j++) {
                                int neighbor = neighbors[j];
                                // Cities already owned are skipped, and the targets check drops
                                // duplicates when two owned cities share a neighbour. For example,
                                // if country 0 owns cities 0 and 1, city 0 adds 8, city 1 adds 4,
                                // 5 and 6, and 8 is not added twice, giving [8, 4, 5, 6].
                                if (!owned.contains(neighbor) && !targets.contains(neighbor)) {
                                    targets.add(neighbor);
                                }
                            }
                        }
                        // Moving to phase 2 here means the help or prompt appears on the next
                        // render.
                        phase += 1;
                        return;

                    case 2:
                        // Phase 2 marks each owned city with a flag, drawn 4 pixels right of and
                        // 13 pixels above the city point.
                        for (int i = 0; i < ownedCities.size(); i++) {
                            GameState cityInfo = (GameState) ownedCities.get(i);
                            g.drawImage(flagImage, cityInfo.getX() + 4, cityInfo.getY() - 13, 0);
                        }
                        DrawUtil.drawTiledFrame(g, 59, screenHeight - 50, screenWidth - 118, 50, scrollBarImage, 30, 24);
                        // New games step through eleven texts with helpStep; games that are not
                        // new show one fixed prompt instead.
                        if (MenuScreen.newGame) {
                            switch (helpStep) {
                                case 0:
                                    g.drawString("地图上插有蓝色旗帜的城", 79, screenHeight - 35, 0);
                                    return;
                                case 1:
                                    g.drawString("池是己方势力。通过发动", 79, screenHeight - 35, 0);
                                    return;
                                case 2:
                                    g.drawString("战争即可扩张自己的领土,", 79, screenHeight - 35, 0);
                                    return;
                                case 3:
                                    g.drawString("只有统一天下才能获得最", 79, screenHeight - 35, 0);
                                    return;
                                case 4:
                                    g.drawString("终的胜利。", 79, screenHeight - 35, 0);
                                    return;
                                case 5:
                                    g.drawString("请选择要攻打的城池。", 79, screenHeight - 35, 0);
                                    return;
                                case 6:
                                    g.drawString("（只能是邻国城池）按上", 79, screenHeight - 35, 0);
                                    return;
                                case 7:
                                    g.drawString("下左右方向键（或２、", 79, screenHeight - 35, 0);
                                    return;
                                case 8:
                                    g.drawString("８、４、６键）可选择", 79, screenHeight - 35, 0);
                                    return;
                                case 9:
                                    g.drawString("自己要攻打的邻国城池，", 79, screenHeight - 35, 0);
                                    return;
                                case 10:
                                    g.drawString("按确认键进入战斗。", 79, screenHeight - 35, 0);
                                    return;
                            }
                            return;
                        } else {
                            g.drawString("请选择要攻打的城池", 79, screenHeight - 35, 0);
                            return;
                        }

                    case 3:
                        for (int i = 0; i < ownedCities.size(); i++) {
                            GameState cityInfo = (GameState) ownedCities.get(i);
                            g.drawImage(flagImage, cityInfo.getX() + 4, cityInfo.getY() - 13, 0);
                        }
                        // This expects at least one attack target, because cityCursor indexes
                        // targets.
                        GameState cityInfo = (GameState) cityList.get(targets.get(cityCursor));
                        // City 9 sits at y = 1, so a box at y - 40 would start at -39, above the
                        // screen; for that city the box, marker and name are placed below the
                        // point instead.
                        if (cityInfo.getIndex() == 9) {
                            DrawUtil.drawTiledFrame(g, cityInfo.getX() - 40, cityInfo.getY() + 20, 80, 40, scrollBarImage, 30, 24);
                            g.drawImage(selectImage, cityInfo.getX() + 3, cityInfo.getY() - 1, 0);
                            g.drawString(cityInfo.getName(), cityInfo.getX() - 22, cityInfo.getY() + 30, 0);
                        } else {
                            DrawUtil.drawTiledFrame(g, cityInfo.getX() - 40, cityInfo.getY() - 40, 80, 40, scrollBarImage, 30, 24);
                            g.drawImage(selectImage, cityInfo.getX() + 5, cityInfo.getY() - 19, 0);
                            g.drawString(cityInfo.getName(), cityInfo.getX() - 22, cityInfo.getY() - 30, 0);
                        }
                        // Only one overlay is drawn: the system menu, the shop, or, with neither
                        // open, two corner boxes.
                        if (inMenu) {
                            DrawUtil.drawTiledFrame(g, 59, screenHeight - 100, screenWidth - 118, 100, scrollBarImage, 30, 24);
                            // The rows sit at screenHeight - 68, - 43 and - 18; on a 320-pixel
                            // screen that is 252, 277 and 302.
                            for (int i = 0; i < 3; i++) {
                                if (i == menuIndex) {
                                    g.setColor(255, 0, 0);
                                    g.drawString(menuItems[i], screenWidth >> 1, screenHeight - 68 + i * 25, Graphics.BOTTOM | Graphics.HCENTER);
                                } else {
                                    g.setColor(0, 0, 0);
                                    g.drawString(menuItems[i], screenWidth >> 1, screenHeight - 68 + i * 25, Graphics.BOTTOM | Graphics.HCENTER);
                                }
                            }
                            if (subMenu == 1) {
                                // Sub menu box: x 74 and width screenWidth - 148 leave 74 pixels
                                // on each side, above the main menu box.
                                DrawUtil.drawTiledFrame(g, 74, screenHeight - 145, screenWidth - 30 - 118, 50, scrollBarImage, 30, 24);
                                // The two choices are centred at one third and two thirds of the
                                // width; a 240-pixel screen puts them at 80 and 160.
                                int spacing = GameScreen.screenWidth / 3;
                                for (int i = 0; i < 2; i++) {
                                    if (i == subIndex) {
                                        g.setColor(255, 0, 0);
                                        g.drawString(yesNoLabels[i], spacing + i * spacing, screenHeight - 112, Graphics.BOTTOM | Graphics.HCENTER);
                                    } else {
                                        g.setColor(0);
                                        g.drawString(yesNoLabels[i], spacing + i * spacing, screenHeight - 112, Graphics.BOTTOM | Graphics.HCENTER);
                                    }
                                }
                            } else if (subMenu == 2) {
                                // Same layout for music; in step, choice 0 turns sound on and
                                // choice 1 turns it off.
                                DrawUtil.drawTiledFrame(g, 74, screenHeight - 145, screenWidth - 30 - 118, 50, scrollBarImage, 30, 24);
                                int spacing = GameScreen.screenWidth / 3;
                                for (int i = 0; i < 2; i++) {
                                    if (i == subIndex) {
                                        g.setColor(255, 0, 0);
                                        g.drawString(musicLabels[i], spacing + i * spacing, screenHeight - 112, Graphics.BOTTOM | Graphics.HCENTER);
                                    } else {
                                        g.setColor(0);
                                        g.drawString(musicLabels[i], spacing + i * spacing, screenHeight - 112, Graphics.BOTTOM | Graphics.HCENTER);
                                    }
                                }
                            } else if (subMenu == 3) {
                                // The exit confirm reuses the save confirm's labels.
                                DrawUtil.drawTiledFrame(g, 74, screenHeight - 145, screenWidth - 30 - 118, 50, scrollBarImage, 30, 24);
                                int spacing = GameScreen.screenWidth / 3;
                                for (int i = 0; i < 2; i++) {
                                    if (i == subIndex) {
                                        g.setColor(255, 0, 0);
                                        g.drawString(yesNoLabels[i], spacing + i * spacing, screenHeight - 112, Graphics.BOTTOM | Graphics.HCENTER);
                                    } else {
                                        g.setColor(0);
                                        g.drawString(yesNoLabels[i], spacing + i * spacing, screenHeight - 112, Graphics.BOTTOM | Graphics.HCENTER);
                                    }
                                }
                            }
                        } else if (shopOpen) {
                            // The shop hides the map and flags behind a second black fill; items
                            // run from screenHeight / 2 - 65 in 25-pixel steps, so a 320-pixel
                            // screen puts them at 95, 120 and 145.
                            g.setColor(0);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            DrawUtil.drawTiledFrame(g, 15, (screenHeight >> 1) - 80, screenWidth - 30, 100, scrollBarImage, 30, 24);
                            for (int i = 0; i < 3; i++) {
                                if (i == shopIndex) {
                                    g.setColor(255, 0, 0);
                                    g.drawString(shopItems[i], screenWidth >> 1, (screenHeight >> 1) - 65 + i * 25, Graphics.TOP | Graphics.HCENTER);
                                } else {
                                    g.setColor(0);
                                    g.drawString(shopItems[i], screenWidth >> 1, (screenHeight >> 1) - 65 + i * 25, Graphics.TOP | Graphics.HCENTER);
                                }
                            }
                            g.setColor(0);
                            DrawUtil.drawTiledFrame(g, 15, (screenHeight >> 1) + 30, screenWidth - 30, 50, scrollBarImage, 30, 24);
                            g.drawString(shopDescriptions[shopIndex], screenWidth >> 1, (screenHeight >> 1) + 45, Graphics.TOP | Graphics.HCENTER);
                            // setColor(-1) keeps only the low 24 bits, giving white for the two
                            // bottom labels.
                            g.setColor(-1);
                            g.drawString("购买", 5, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                            g.drawString("返回", screenWidth - 5, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                        } else {
                            // With no overlay, two 70 by 40 boxes fill the bottom corners.
                            DrawUtil.drawTiledFrame(g, screenWidth - 70, screenHeight - 40, 70, 40, scrollBarImage, 30, 24);
                            g.drawString("系统", screenWidth - 35, screenHeight - 30, Graphics.TOP|Graphics.HCENTER);
                            DrawUtil.drawTiledFrame(g, 0, screenHeight - 40, 70, 40, scrollBarImage, 30, 24);
                            g.drawString("商城", 35, screenHeight - 30, Graphics.TOP|Graphics.HCENTER);
                        }
                        return;
                    case 4:
                        // The player's country and the chosen city index are handed over in
                        // attackOrder before scene 3 is requested.
                        cityInfo = (GameState) cityList.get(targets.get(cityCursor));
                        // targets.get(cityCursor) turns the cursor back into a city index, as in
                        // phase 3.
                        attackOrder.clear();
                        attackOrder.add(new Integer(countryId));
                        attackOrder.add(new Integer(cityInfo.getIndex()));
                        if (BattleScreen.battleResult[0] != -1) {
                            attackOrder.clear();
                            attackOrder.add(new Integer(countryId));
                            attackOrder.add(new Integer(cityInfo.getIndex()));
                        }
                        canvas.requestScene((byte) 3);
                        return;
                }
                return;
        }
    }

    /**
     * Lifecycle calls do nothing here; all work happens in setScreen, step and render.
     */
    public final void pause() {
    }

    public final void resume() {
    }

    public final void dispose() {
    }

    public final void reset() {
    }

    /**
     * The listener callbacks are empty; menu and shop input arrive through step as key codes.
     */
    public final void onFire(Component invokerComp) {
    }

    public final void onLeftSoftKey(Component invokerComp) {
    }

    public final void onRightSoftKey(Component invokerComp) {
    }
}
