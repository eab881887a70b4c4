/*
 * Models one battle unit: its sprite set, health, state code and the unit it fights. The
 * constructor loads sprites by type and camp, picks a health table from BattleScreen's city flags,
 * and sets the types it can kill outright or persuade. Callers run update each tick and draw each
 * frame, and start fights with startAttack, setKillTarget or setPersuadeTarget. update advances
 * the animation, drains health and resolves an action when its animation ends. State codes 1, 4
 * and 6 count as fighting, 2 and 7 as dying, 3 as dead and 5 as stunned; type 5 fires projectiles
 * that callers collect through releaseProjectile.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.DrawUtil;
import unnamed.GameScreen;
import unnamed.ObjectList;
import unnamed.ServerApi;
import unnamed.Sprite;
import unnamed.TextPanel;

/**
 * 游戏中的士兵
 */
public class Soldier {

    /**
     * Sprites for states 0, 4, 2 and 7, in that order, found by the indices built in the
     * constructor.
     */
    private Sprite[] sprites;
    /**
     * Attack sprites; states 1 and 6 each pick one at random.
     */
    private Sprite[] altSprites;
    private int posX;
    private int posY;
    /**
     * Current state code, written only through setState.
     */
    private int state;
    private int health;
    private Sprite sprite;
    /**
     * Counts update calls. The frame advances, and one point of health drains, when it passes 6,
     * which is every 7th call.
     */
    private short frameTimer;
    /**
     * Type 5 only: counts idle update calls between shots.
     */
    private short waitTimer;
    /**
     * Unit being attacked or, in state 6, about to be killed. Cleared when it dies or is stunned,
     * or when this unit starts dying.
     */
    private Soldier target;
    /**
     * Unit being persuaded by a type 8 soldier.
     */
    private Soldier linkedUnit;
    /**
     * Type numbers this unit can kill outright, set per type in the constructor; empty for types 6
     * and 8.
     */
    private byte[] killTypes;
    private byte[] persuadeTypes;
    private byte type;
    private byte camp;
    private int frame;
    private int cost;
    /**
     * Projectile loaded when a type 5 attack animation ends; releaseProjectile hands it out once.
     */
    private ServerApi projectile;
    /**
     * Table this soldier's health came from. draw divides by its entry, so the bar is full at the
     * starting health.
     */
    private int[] maxHealthTable;
    /**
     * Indexed by type 1 to 10. enhancedHealth is 20 percent above these values and bonusHealth 30
     * percent above, except type 10, which stays at 100 in all three.
     */
    private int[] baseHealth = new int[] {
        0, 100, 120, 100, 120, 80, 70, 80, 70, 120, 100
    };
    private int[] enhancedHealth = new int[] {
        0, 120, 144, 120, 144, 96, 84, 96, 84, 144, 100
    };
    private int[] bonusHealth = new int[] {
        0, 130, 156, 130, 156, 104, 91, 104, 91, 156, 100
    };
    private boolean defused;

    public Soldier(byte type, byte camp) {
        this.type = type;
        this.camp = camp;
        // Camp 2 uses the "Nr" prefix and other camps "R", and types below 10 get a leading zero,
        // so type 5 in camp 2 loads Nrole05.
        String path = (camp == 2 ? "Nr" : "R") + "ole" + (type < 10 ? "0" : "") + type;
        ObjectList sprites = Sprite.loadEffects(path);
        cost = new int[] {
            0, 8, 8, 6, 4, 6, 4, 6, 2, 6, 10
        }[type];
        // Camp 2 starts stronger while BattleScreen reports three cities owned; for example, type
        // 1 starts at 120 instead of 100.
        if (BattleScreen.ownsThreeCities && camp == 2) {
            maxHealthTable = enhancedHealth;
            health = enhancedHealth[type];
        } else {
            maxHealthTable = baseHealth;
            health = baseHealth[type];
        }
        // Checked after ownsThreeCities, so ownsNineCities takes precedence for camp 2.
        // maxHealthTable is kept so draw scales the bar against the table this soldier started
        // with.
        if (BattleScreen.ownsNineCities && camp == 2) {
            maxHealthTable = bonusHealth;
            health = bonusHealth[type];
        }
        // An unlisted type falls through into case 1: it is stored as type 1 and gets type 1's
        // kill list, while cost and health were already read with the original value.
        switch (type) {
            default:
                this.type = 1;

            case 1:
                killTypes = (new byte[] { 7,9 });
                break;

            case 2:
                killTypes = (new byte[] { 3,9 });
                break;

            case 3:
                killTypes = (new byte[] { 1,7 });
                break;

            case 4:
                killTypes = (new byte[] { 5,8 });
                break;

            case 5:
                killTypes = (new byte[] { 2,6 });
                break;

            case 6:
                killTypes = (new byte[0]);
                break;

            case 7:
                killTypes = (new byte[] { 5,6,8 });
                break;

            case 8:
                killTypes = (new byte[0]);
                // Only type 8 gets persuadeTypes; every other type leaves it null, which
                // canPersuade allows for.
                persuadeTypes = (new byte[] { 1,2,3,5,6 });
                break;

            case 9:
                killTypes = (new byte[] { 4,8 });
                break;

            case 10:
                killTypes = (new byte[] { 1,2,3,4,5,7,8,9 });
                break;
        }
        this.sprites = new Sprite[4];
        // The camp number itself is the index of the state 0 sprite. Odd camps shift the other
        // three indices up by one, so camp 3 uses 3, 17, 15, 19 and camp 2 uses 2, 16, 14, 18.
        byte[] indices = { camp, 16, 14, 18 };
        if (camp % 2 != 0) {
            indices[1]++;
            indices[2]++;
            indices[3]++;
        }
        for (int i = 0; i < indices.length; i++) {
            this.sprites[i] = Sprite.findByIndex(sprites, indices[i]);
        }
        sprite = this.sprites[0];
        // Camp 2 uses attack sprites with index 12; other camps use 13.
        altSprites = Sprite.findAll(sprites, camp == 2 ? 12 : 13);
        BattleScreen.applyEffect(this);
    }

    /**
     * 画出士兵
     */
    public final void draw(Graphics g) {
        sprite.drawAt(posX, posY, g, frame);
        // States 2, 7 and 3 show no health bar.
        if (state == 2 || state == 7 || state == 3) {
            return;
        }
        // The bar is 38 px at the starting health, e.g. health 72 of 144 gives 19 px; integer
        // division rounds down.
        int barWidth = 38 * health / maxHealthTable[type];
        // While ownsNineCities is set, only camp 3 shows a bar; otherwise every camp does.
        if (BattleScreen.ownsNineCities && camp == 3) {
            g.setColor(0xff00);
            g.fillRect(posX - 18, posY - 50, barWidth, 5);
            g.setColor(-1);
            g.drawRect(posX - 18, posY - 50, 38, 5);
            return;
        }
        if (!BattleScreen.ownsNineCities) {
            g.setColor(0xff00);
            g.fillRect(posX - 18, posY - 50, barWidth, 5);
            g.setColor(-1);
            g.drawRect(posX - 18, posY - 50, 38, 5);
        }
    }

    /**
     * 士兵，逻辑更新
     */
    public final void update() {
        // Target handling runs only while this unit is not dying. The hit itself is resolved
        // later, on an animation tick.
        if (target != null && state != 2 && state != 7) {
            // A killer (state 6) finishing its animation sends its target straight into death state
            // 2.
            if (sprite.isLastFrame(frame) && state == 6) {
                setState(0, true);
                target.setState(2, true);
                target = null;
            }
            if (target != null) {
                // A dying target ends the attack and returns this unit to state 0. A stunned
                // target is dropped without changing this unit's state.
                if (target.isDying()) {
                    setState(0, true);
                    target = null;
                } else if (target.isStunned()) {
                    target = null;
                }
            }
        }
        // Animation tick on every 7th call. A dying unit becomes dead (state 3) on its last frame.
        // Any other unit loses 1 health, with no energy bonus, so base health 100 lasts at most
        // 700 calls.
        if (++frameTimer > 6) {
            frameTimer = 0;
            if (isDying()) {
                if (sprite.isLastFrame(frame)) {
                    setState(3, true);
                }
            } else {
                damage(1, false);
                // If the drain just killed it, stop here so the new death sprite starts at frame 0
                // instead of advancing.
                if (isDying()) {
                    return;
                }
                if (sprite.isLastFrame(frame)) {
                    // A type 5 unit ending its state 1 animation loads a projectile 22 px up and
                    // 18 px to the side: left for camp 2, right otherwise. It then returns to
                    // state 0 with waitTimer 1, which delays the next attack.
                    if (type == 5 && state == 1) {
                        projectile = new ServerApi(camp, posX + (camp != 2 ? 18 : -18), posY - 22);
                        setState(0, true);
                        waitTimer = 1;
                        return;
                    }
                    // Type 8 finishing state 4 stuns its linked unit (state 5), unless it died
                    // meanwhile, and then releases it.
                    if (type == 8 && state == 4 && linkedUnit != null) {
                        if (linkedUnit.isAlive()) {
                            linkedUnit.setState(5, true);
                        }
                        linkedUnit = null;
                        setState(0, true);
                    } else if (target != null) {
                        // Any other finished attack with a target deals
                        // BattleScreen.calculateDamage, with the energy bonus enabled, each time
                        // the last frame is reached on a tick.
                        target.damage(BattleScreen.calculateDamage(this), true);
                    }
                }
            }
            // A dead unit stays on its current frame.
            if (state != 3) {
                frame = sprite.nextFrame(frame);
            }
        }
        // Type 5 waits in state 0 while waitTimer counts calls. At 0 it enters attack state 1;
        // past 15 the timer resets to 0. After a shot, it attacks again on the 16th idle call.
        if (type == 5 && state == 0) {
            if (waitTimer++ == 0) {
                setState(1, true);
                return;
            }
            if (waitTimer > 15) {
                waitTimer = 0;
            }
        }
    }

    /**
     * 对手是否为友方的凶敌
     * @param target 对手
     */
    public final boolean canKill(Soldier target) {
        // Matches the target's type against killTypes; an empty list, as for types 6 and 8, never
        // matches.
        for (int i = 0; i < killTypes.length; i++) {
            if (target.type == killTypes[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 对手是否为次级凶敌
     * @param target 对手
     */
    public final boolean canPersuade(Soldier target) {
        if (persuadeTypes == null) {
            return false;
        }
        for (int i = 0; i < persuadeTypes.length; i++) {
            if (target.type == persuadeTypes[i]) {
                return true;
            }
        }
        return false;
    }

    public final byte getType() {
        return type;
    }

    /**
     * States 2 and 7 both count as dying. isAlive also excludes dead state 3, so a stunned unit
     * counts as alive.
     */
    boolean isDying() {
        return state == 2 || state == 7;
    }

    boolean isAlive() {
        return !isDying() && state != 3;
    }

    /**
     * 设置士兵位置
     * @param x 横坐标
     * @param y 纵坐标
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * 移动士兵的位置
     * @param x 横向偏移量
     * @param y 纵向偏移量
     */
    public final void move(int x, int y) {
        posX += x;
        posY += y;
    }

    /**
     * 返回士兵左侧碰撞框的横坐标
     */
    public final int getLeft() {
        // Both edges come from the current sprite frame's offsets, so they change as the animation
        // plays.
        return posX + sprite.minOffset(frame);
    }

    /**
     * 返回士兵右侧碰撞框的横坐标
     */
    public final int getRight() {
        return posX + sprite.extent(frame);
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    /**
     * 设置士兵的血量
     * @param value 血量的数值
     */
    public final void setHealth(int value) {
        health = value;
    }

    /**
     * 获得士兵的血量
     */
    public final int getHealth() {
        return health;
    }

    /**
     * 士兵受到伤害，若血量为零，士兵死亡
     * @param amount 伤害的大小
     * @param effect 为真时，阵营2的士兵死亡会增加能量
     */
    public final void damage(int amount, boolean effect) {
        // Health is clamped at 0, and reaching or passing 0 moves the unit to state 2 through
        // setState.
        if ((health -= amount) <= 0) {
            health = 0;
            setState(2, effect);
        }
    }

    /**
     * 设置士兵的状态
     * @param state 状态
     * @param effect 为真时，阵营2的士兵死亡会增加能量
     */
    public final void setState(int state, boolean effect) {
        // Only codes 0, 1, 2, 4, 6 and 7 swap the sprite and reset the frame. Other codes, such as
        // 3 and 5, only store the state, so a dead unit keeps its last death frame.
        this.state = state;
        Sprite sprite = null;
        switch (state) {
            case 0:
                sprite = sprites[0];
                break;
            case 1:
            case 6:
                sprite = altSprites[DrawUtil.randomInt(altSprites.length)];
                break;
            case 2:
                // A camp 2 unit dying with effect set adds 15 energy. The health drain in update
                // passes false and gives none.
                if (effect && camp == 2) {
                    BattleScreen.addEnergy(15);
                }
                if (target != null) {
                    target = null;
                }
                sprite = sprites[2];
                break;
            case 4:
                sprite = sprites[1];
                break;
            case 7:
                if (target != null) {
                    target = null;
                }
                sprite = sprites[3];
                break;
            default:
                return;
        }
        // The frame resets even when the looked-up sprite is null; in that case the previous
        // sprite stays.
        frame = 0;
        if (sprite != null) {
            frameTimer = 0;
            this.sprite = sprite;
        }
    }

    /**
     * 攻击对象
     * @param target 攻击目标
     */
    public final void startAttack(Soldier target) {
        // Type 5 never takes a melee target; it attacks through its own idle timer in update
        // instead.
        if (type == 5) {
            return;
        } else {
            this.target = target;
            setState(1, true);
            return;
        }
    }

    public final boolean isFighting() {
        return state == 1 || state == 6 || state == 4;
    }

    public final boolean isDead() {
        return state == 3;
    }

    public final boolean isStunned() {
        return state == 5;
    }

    public final boolean isIdle() {
        return state == 0 || state == 1;
    }

    public final byte getCamp() {
        return camp;
    }

    /**
     * 复制镜像兵
     */
    public final Soldier mirror() {
        // The copy takes the other side: camp 2 becomes 3, and any other camp becomes 2.
        Soldier soldier = new Soldier(type, (byte) (camp != 2 ? 2 : 3));
        soldier.setPosition(posX, posY);
        soldier.setHealth(health);
        return soldier;
    }

    /**
     * 释放投矛兵的投矛的攻击
     */
    public final ServerApi releaseProjectile(int lane) {
        // Launches the loaded projectile into the given lane and clears it, so later calls return
        // null until update loads another.
        if (type != 5) {
            return null;
        }
        if (projectile != null) {
            ServerApi arrow;
            (arrow = projectile).launch(lane);
            projectile = null;
            return arrow;
        }
        return null;
    }

    /**
     * Unlike startAttack, the target takes no per-hit damage; update kills it when the state 6
     * animation ends.
     */
    public final void setKillTarget(Soldier target) {
        setState(6, true);
        this.target = target;
    }

    /**
     * The unit goes into linkedUnit, not target, so the target checks at the top of update do not
     * apply to it.
     */
    public final void setPersuadeTarget(Soldier target) {
        setState(4, true);
        linkedUnit = target;
    }

    public final void defuse() {
        defused = true;
    }

    /**
     * Whether rain has defused this self-destructor.
     */
    public final boolean isDefused() {
        return defused;
    }

    public final int getCost() {
        return cost;
    }

    /**
     * Loads nothing: sprites stay null, so draw, update and the edge getters need the typed
     * constructor.
     */
    public Soldier() {
    }

    /**
     * Blocks the calling thread, polling keys every 20 ms. It returns true on key 32 or 16 and
     * false on 64. Passing -1 for leftKey or rightKey disables that exit, and -1 for both never
     * returns.
     */
    public static boolean showDialog(String text, int lineCount, byte leftKey, byte rightKey, GameScreen parent, boolean renderNow) {
        TextPanel panel;
        (panel = new TextPanel(parent)).setText(text, lineCount);
        // Centres the panel vertically; the subtraction binds before the shift. With a 320 px
        // screen and a 100 px panel, y is 110.
        panel.setPosition(panel.getX(), GameScreen.getScreenHeight() - panel.getHeight() >> 1);
        panel.setKeyCodes(leftKey, rightKey);
        parent.pushMenu(panel);
        // renderNow draws the current scene once, with the panel already pushed, before polling
        // starts.
        if (renderNow) {
            parent.getScene().render(parent.getGraphics());
        }
        int key;
        while (true) {
            key = parent.getKeys();
            if (leftKey != -1 && (key == 32 || key == 16)) {
                // The panel pushed above is popped on either exit.
                parent.popMenu();
                return true;
            }
            if (rightKey != -1 && key == 64) {
                parent.popMenu();
                return false;
            }
            // Any other key, including 0, goes to the panel, and then the whole screen is redrawn.
            panel.onKey(key);
            parent.render();
            try {
                Thread.sleep(20L);
            } catch (Exception exception) {}
        }
    }
}
