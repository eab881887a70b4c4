/*
 * Runs the start screen, where step is called each frame with the key state and always ends by
 * calling render. render first closes two black bands toward the middle, then draws the intro
 * animation frame by frame. Once the animation is finished it draws the menu from cells of one
 * sprite image. After that, step moves a wrapping cursor and dispatches the chosen entry: new game
 * and load switch scenes through the GameScreen, help, about and exit show dialogs, and sound
 * pushes an OptionList whose soft-key callbacks return here. setScreen must run before step or
 * render, and cursor and savedData are static, so they outlive any one instance.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Component;
import unnamed.DrawUtil;
import unnamed.GameScreen;
import unnamed.MenuListener;
import unnamed.OptionList;
import unnamed.SlideBanner;
import unnamed.SoundPlayer;
import unnamed.Stage;

/**
 * 功能：游戏开始界面
 */
public final class MenuScreen implements MenuListener, Stage {

    private GameScreen canvas;
    private OptionList soundMenu;
    private OptionList dialog;
    private Image background; // 背景图像
    private Image menuImage; // 游戏菜单图像
    private IntroAnimation swordAnim; // 登场动画实例
    private Graphics graphics; // 图形对象
    private int tick; // 刷新时间
    private int screenWidth, screenHeight; // 屏幕宽度，高度
    private byte[] menuIds; // 菜单项索引
    private String[] menuItems; // 菜单项
    private byte state; // 界面状态：0 开场滑动，1 等待按键，2 菜单
    private int slideOffset = 0; // 滑动距离
    private int slideStep = 5 * 4; // 滑动步进
    /**
     * Static, so the highlighted entry is kept when a new menu screen is created.
     */
    private static int cursor; // 光标位置
    private int itemCount; // 菜单项个数
    private boolean paused; // 暂停标志
    public static boolean newGame; // 新游戏标志
	/**
	 * Index 0 holding -1 means no saved game. Loading only switches scenes when that entry differs
	 * from -1.
	 */
	public static byte[] savedData = // 存档数据
			{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};

    /**
     * 创建游戏开始界面
     * 
     * @param screen 父窗口
     */
    public final void setScreen(GameScreen screen) {
        canvas = screen;
        // 初始化界面
        swordAnim = new IntroAnimation(screen);
        graphics = screen.getGraphics();
        screenWidth = GameScreen.screenWidth;
        screenHeight = GameScreen.screenHeight;
        screen.clearSoftKeys();
        // 初始化菜单操作项
        menuIds = new byte[]{-1,0,1,2,3,5,4};
        // Entry 0 of menuIds is a placeholder, so there are six items and every lookup uses cursor
        // + 1.
        itemCount = menuIds.length - 1;
        menuItems = new String[itemCount];
        for (int i = 0; i < itemCount; ++i) {
            menuItems[i] = GameText.labels[menuIds[i + 1]];
        }
        menuImage= DrawUtil
        .loadImage("/Menu1.png");
        // 当前状态为开场滑动
        state = 0;
    }

    public final void reset() {
        canvas.setSoftKeys((byte)-1, (byte)-1);
    }

    public final void resume() {
        if (paused) {
            graphics = canvas.getGraphics();
            if (DrawUtil.soundEnabled) {
                SoundPlayer.resume();
            }
            paused = false;
        }
    }

    public final void dispose() {
        background = null;
        System.gc();
    }

    /**
     * 处理按键并刷新界面。
     * 
     * @param keyState 按键状态
     */
    public final void step(int keyState) {
        // 如果登场动画播放完毕
        if (swordAnim.isFinished()) {
            // 如果正在等待按键
            if (state == 1) {
                // 如果用户按下任意键
                if (keyState != 0) {
                    // 切换到菜单显示
                    state = 2;
                    // Returns before render, so the frame that opens the menu draws nothing.
                    canvas.clearKeys();
                    canvas.setSoftKeys((byte)0, (byte)-1);
                    return;
                }
            } else if (state == 2) {
                if (keyState == 1) {
                    // 上移光标
                    if (--cursor < 0) {
                        // The cursor wraps, so moving up from the first item goes to the last. For
                        // example, moving up from 0 with six items lands on 5.
                        cursor = itemCount - 1;
                    }
                    tick = 8;
                } else if (keyState == 2) {
                    // 下移光标
                    if (++cursor >= itemCount) {
                        cursor = 0;
                    }
                    tick = 8;
                } else if (keyState == 16 || keyState == 32) {
                    // The ids are not in cursor order: positions 0 to 5 map to 0, 1, 2, 3, 5, 4,
                    // so the fifth entry is "about" and the sixth is "exit".
                    switch (menuIds[cursor + 1]) {
                        // 开始新游戏 
                        case 0:
                            savedData[0] = -1;
                            BattleScreen.battleResult[0] = -1;
                            newGame = true; // 新游戏设置
                            canvas.requestScene((byte)7);
                            break;
                        // 加载游戏数据
                        case 1:
                        	// A non-null record replaces the in-memory save data. With no record,
                        	// savedData stays as it was, and on a fresh start its -1 at index 0
                        	// makes this choice do nothing.
                        	if (SlideBanner.loadRecord("zgzb_rec") != null) {
		        				savedData = SlideBanner.loadRecord("zgzb_rec");
		        				BattleScreen.battleResult[0] = -1;
		        			}
                            if (savedData[0] != -1) {
                                newGame = false; // 旧游戏设置
                                canvas.requestScene((byte)5);
                            }
                            break;
                        case 2:
                            Soldier.showDialog(" "
													+ "游戏帮助"
													+ "\n  1."
													+ "游戏规则简介：游戏中设有九大兵种，每个兵种都有相克的设定。在手机屏幕上的上、中、下三条战线对战。对战双方要持续出兵对攻。能突破对方底线的一方可以增加自己的防御值削弱敌方的防御值（战斗中屏幕最上方的一条即为防御值）。最先令对方防御值为零的一方为胜方。"
													+ "\n2."
													+ "战斗操作指导："
													+ "\n"
													+ "上下方向键或２、８键可控制出兵的道路。左右方向建或４、６键选择进攻兵种。"
													+ "\n"
													+ "左下角的圆盘为蓄力槽，蓄力槽随着时间的增长而增长，此蓄力槽决定了进攻兵种的存活时间。蓄力槽越满，存活时间就越长。"
													+ "\n"
													+ "按确定建或５键则可出兵发动进攻。" + "\n" + "按右键可以暂停游戏。"
													+ "\n"
													+ "＊、０、＃为技能快捷键，游戏战斗中按下相应的键可以释放对应的技能。只有达到气力所需条件才能释放。",
                                    8, (byte)-1, (byte)1, canvas, true);
                            break;
                        // 声音设置
                        case 3:
                            // A one-entry option list, built with size on.length + 1, whose label
                            // shows the current sound state. Its callbacks are handled by
                            // onLeftSoftKey and onRightSoftKey.
                            int[] on = new int[1];
                            String[] label = new String[] {
                                DrawUtil.soundEnabled ? "声音已开" : "声音已关",
                            };
                            soundMenu = new OptionList(screenWidth, 
                            		on.length + 1, "设置", label, on);
                            soundMenu.setListener(this);
                            soundMenu.setKeyCodes((byte)-1, (byte)1);
                            canvas.pushMenu(soundMenu);
                            break;
                        // 退出游戏
                        case 4:
                            // The game stops only when the dialog returns true.
                            if (Soldier.showDialog("\n你确定要退出游戏吗？", 3,
                            		(byte)0, (byte)1,
                            		canvas, true)) {
                                canvas.stopRunning();
                            }
                            break;
                        // 关于游戏
                        case 5:
			                Soldier.showDialog(
			                        " 游戏关于："
			                                + "\n "
			                                + "\n 制作厂商：示例工作室"
			                                + "\n "
			                                + "\n 联系电话：000-00000000"
			                                + "\n "
			                                + "\n",
			                        8, (byte)-1, (byte)1, canvas, true);
			                break;
                    }
                }
                // 清除按键
                canvas.clearKeys();
            }
            // 刷新时钟
            if (++tick > 16) {
                // tick counts from 0 to 16 and wraps, and it only advances after the intro
                // animation has finished.
                tick = 0;
            }
        }
        render(graphics);
    }

    /**
     * 渲染开始界面。
     * 
     * @param g 图形对象
     */
    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        DrawUtil.drawOutlinedString("", screenWidth >> 1, 
        		screenHeight - 2 - DrawUtil.fontHeight, 16777215, 
        		0, Graphics.TOP | Graphics.HCENTER, g);
        // 如果当前是开场滑动
        if (state == 0) {
            // 清空界面
            g.setColor(0);
            // The bands cover everything except a gap of 2 * slideOffset around the middle row, so
            // they close in as the offset grows.
            g.fillRect(0, 0, screenWidth, (screenHeight >> 1) - slideOffset);
            g.fillRect(0, (screenHeight >> 1) + slideOffset, screenWidth, 
            		(screenHeight >> 1) - slideOffset);
            // 增加滑动距离
            slideOffset += slideStep;

            // The step shrinks by 3 a frame and then stays at 5. Starting from 20, the offset runs
            // 20, 37, 51, 62, 70, 75, and then rises by 5 each frame until it reaches half the
            // screen height.
            if (slideStep > 7) {
                slideStep -= 3; // 减小滑动步进
            } else {
                slideStep = 5; // 固定滑动步进
            }
            // 如果滑动距离达到屏幕的一半
            if (slideOffset >= (screenHeight >> 1)) {
                // Goes straight to state 2, and from then on the intro animation is drawn and
                // advanced by each render call.
                state = 2; // 切换到菜单
                tick = 0;
                return;
            }
        } else if (state == 2) {
            // 绘制登场动画
            swordAnim.draw(g);
            // 如果登场动画播放完毕
            if (swordAnim.isFinished()) {
                // Each menu cell is half the image wide and a ninth of it high. left centres one
                // cell, and top centres a stack of six rows.
                int left=(GameScreen.screenWidth - (menuImage.getWidth()>>1))>>1;
                int top=
		                (GameScreen.screenHeight - ((menuImage.getHeight()/9)*6)
		                >> 1);
                
                top+=15;
                // 绘制游戏菜单
                int[] menuNumbers=new int[]{0,10,2,4,6,8};
                int menuY=top;
                for(int i=0;i<menuNumbers.length;i++){
                        if(i==cursor){
                            drawItem(g, (menuNumbers[i]+1),left,menuY);
                        }else{
                            drawItem(g, (menuNumbers[i]),left,menuY);
                        }
                        menuY+=(menuImage.getHeight()/9);
                }
            }
        }
    }
    private void drawItem(Graphics g,int cur,int x,int y){
    	int w=menuImage.getWidth()>>1;
        int h=menuImage.getHeight()/9;
        // Cell cur lies in column cur % 2 and row cur / 2. Cells 10 and 11 read their source 3
        // pixels lower; for cur 11 that gives source x = w and y = 5h + 3.
        DrawUtil.drawImageRegion(g, menuImage, (cur%2)*w, (cur/2)*h-((cur==10||cur==11)?-3:0), w, h, 0, x,y);
    }
    public final void onFire(Component source) {
        // Fire and the left soft key share one handler, so either key toggles the sound.
        onLeftSoftKey(source);
    }

    public final void onLeftSoftKey(Component source) {
        // 如果事件来源是声音菜单
        if (source == soundMenu) {
            // Only option 0 exists, and each confirm flips soundEnabled, stopping or starting the
            // background music and updating the label to match.
            if (soundMenu.getValue() == 0) {
                // 如果原来声音设置为开启
                if (DrawUtil.soundEnabled) {
                    // 关闭声音
                    soundMenu.setLabel("声音已关", soundMenu.getSelected());
                    SoundPlayer.stop();
                    DrawUtil.soundEnabled = false;
                } else {
                    // 播放声音
                    soundMenu.setLabel("声音已开", soundMenu.getSelected());
                    DrawUtil.soundEnabled = true;
                    // 播放背景音乐
                    SoundPlayer.play("/background.mid", -1);
                }
            }
            canvas.clearKeys();
        }
    }

    public final void onRightSoftKey(Component source) {
        // 如果事件来源是声音菜单
        if (source == soundMenu) {
            // Clearing the reference before popping means later events from the closed list no
            // longer match soundMenu.
            soundMenu = null;
            canvas.popMenu();
            canvas.clearKeys();
            return;
        }
        // A null source is handled as closing a dialog, by popping it from the menu stack.
        if (source == null) {
            dialog = null;
            canvas.popMenu();
            canvas.clearKeys();
        }
    }

    public final void pause() {
        // The paused flag lets resume reacquire graphics and resume sound only once after this
        // stop.
        if (!paused) {
            SoundPlayer.stop();
            paused = true;
        }
    }


}
