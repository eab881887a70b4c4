/*
 * Runs one three-lane battle between the player's soldiers, which march right, and enemy soldiers,
 * which march left. setScreen loads images, draws four distinct random enemy unit types, picks the
 * backdrop from the attacked city and sets difficulty from how many cities the player owns. Each
 * call to step reads one key and, unless a menu or tutorial page is up, spawns, moves and resolves
 * soldiers, projectiles and skills before calling render. Breakthroughs move the shared score
 * contest, and render ends the battle at -9 or 9 by setting battleEnd, which the next step acts
 * on. energy and weather are static so the public static helpers can reach them without an
 * instance.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BlackBackground;
import unnamed.SweepEffect;
import unnamed.Component;
import unnamed.DrawUtil;
import unnamed.DropEffect;
import unnamed.EffectLayer;
import unnamed.SparkEffect;
import unnamed.FlashEffect;
import unnamed.GameScreen;
import unnamed.MenuListener;
import unnamed.ObjectList;
import unnamed.SweepEffect2;
import unnamed.ServerApi;
import unnamed.SmsOrderCanvas;
import unnamed.SoundPlayer;
import unnamed.SparkleGroup;
import unnamed.Sprite;
import unnamed.Stage;
import unnamed.TitleEffects;
import unnamed.FadeEffect;

/**
 * Implements the Stage lifecycle (setScreen, step, render, reset, pause, resume, dispose) and the
 * MenuListener callbacks, which are all empty here.
 */
public final class BattleScreen implements MenuListener,Stage {
    private GameScreen canvas;		//游戏保存游戏画面的引用
    private int w;		//w和h保存的是当前画面的宽度和高度
    private int h;
    private Graphics g;				//g游戏画面的画笔对象，各类绘图信息都由它负责

    /**
     * 1 is normal play, where keys pick unit type, lane and skill; 2 means a skill waits for a
     * target chosen with rowY, columnX/columnY or targetX/targetY, and confirming it returns to 1.
     */
    private int phase = 1;//游戏阶段
    /**
     * Stays 0 until the first confirm key, which only shows the lane marker; from then on each
     * confirm tries to spawn a soldier.
     */
    private int choosingLane; //是否已进入选择出兵线路状态
    private byte marchState = 0;
    private boolean paused; //游戏暂停
    private int selectedLane; //我方选择的出兵线路
	/**
	 * Index 0 of each lane list is the soldier nearest the enemy, since front scans from the start
	 * and back returns the last entry; new soldiers are appended, while defectors are inserted at
	 * index 0 of the other side.
	 */
	private ObjectList[] ourUnit = { new ObjectList(), new ObjectList(), new ObjectList() };//我方
	private ObjectList[] enemyUnit = { new ObjectList(), new ObjectList(), new ObjectList() };//敌方
    /**
     * Our soldiers start 3 px from the left; enemyX sits 3 px inside the width w - 118, the
     * playfield between the two 59 px side bars.
     */
    private int unitX;//我方出兵横坐标
    private int enemyX;//敌方出兵横坐标
    /**
     * Y positions of the three lanes, top to bottom, filled in setScreen.
     */
    private int[] lanes;//战斗行
    private int lastKey;
	/**
	 * Set to 1 when a lane's two front soldiers touch, and cleared by advanceLane only once no
	 * soldier in that lane reports isFighting.
	 */
	private byte[] fighting= new  byte [3];//各线路是否正在交战

	/**
	 * Starts at 0, so the first enemy wave can spawn on the first step.
	 */
	private long nextWaveTime;//敌人下次出兵时间
	/**
	 * Counts down by spawnSpeed per step from 1440; spawnCooldown >> 2 turns it into 0..360, used
	 * both as a health fraction and as degrees on the dial.
	 */
	private int spawnCooldown=1440;//我方出兵冷却
    /**
     * Counts down one per step and sets the health fraction of the next enemy soldier.
     */
    private int enemyCooldown=330;//敌人出兵冷却
	
    private int contestStep=8; //防御条每格宽度

    /**
     * Goes up by one for each of our soldiers that breaks through and down by one for each enemy;
     * render ends the battle at 9 or -9.
     */
    private int contest;//防御值差

    /**
     * ServerApi projectiles released by soldiers; step moves them and removes each one on a hit or
     * when it leaves the playfield.
     */
    private ObjectList projectiles = new ObjectList();
    /**
     * Holds a DropEffect, TitleEffects, BlackBackground or null; calculateDamage and applyEffect
     * read it, so it must be reset per battle because it is static.
     */
    private static Drawable weather; //全场效果
    /**
     * BaseView effects updated in step, painted in render and dropped once isFinished; canAdvance
     * also scans it for FlashEffect instances.
     */
    private ObjectList activeSkills;//技能
	
	private BaseView skillView ;//技能
	private BaseView skillView1;
	private BaseView skillView2;
	/**
	 * Kept in 0..300 by the gain paths (addEnergy and the per-second tick); each 100 fills one
	 * sword in render and pays for one level of skill cost.
	 */
	private static int energy;//气势
	private int frame;//帧
	public static String[] ourTypeNames;//兵种
    /**
     * render and the type keys index ourTypes[0] to ourTypes[3], so it must hold at least four
     * entries.
     */
    public static int[] ourTypes;//我方可使用的兵种
	private byte selectedType;//当前选中的兵种
    private int typeIndex;//当前选中兵种的序号
	private int[] enemyTypes;//敌方兵种
	private String[] enemyTypeNames;//敌方兵种名称
	private Image swordSheet;
	private Image swordEmpty;
	private Image swordFull;
    private int swordSize;
    private Image signSheet;
	private Image laneSign;
    private Image rowSign;
    private int rowX;
    private int rowY;
	private Image columnSign;
    private int columnX;
    private int columnY;
    private Image targetSign;
    private int targetX;
    private int targetY;
    private int rowStep;
    /**
     * Starts at 3, which matches no lane index 0..2, so no lane is blocked until skill 6 sets it.
     */
    private int blockedLane;//敌人不出兵的线路
    /**
     * *, 0 and # fire entries 0, 1 and 2; * fires without a length check, so at least one entry
     * must exist.
     */
    public static int[] skillIds;//可用技能
	private Image keyIcons;
	private int skillType;
	private Image bloodBar;
	private Image timeDial;
	private int playerId;
    private int cityIndex;
	private Image scrollBar;
	private Image blackMask;
    /**
     * Index 0 is the player id, 1 the city index, 2 is 1 on victory and 2 on defeat, and 3 and 4
     * are set to 2 and 1 at either end; quitting sets index 0 to -1.
     */
    public static int []battleResult={-1,-1,-1,-1,-1};
    private Image[] unitSprites;
	private short[][] unitFrames;
    private Image skillSprite;
    private short[] skillFrames;
    private Image selectFrame;
    private int battleEnd;//1失败 2胜利
    private Image background;
    private boolean menuOpen;
	/**
	 * 1 is the pause overlay opened by code 32, 2 is the settings menu opened by code 64.
	 */
	private int menuKind;
	private String[] menuItems;//设定
    private int menuCursor;
	private String[] musicItems;//音乐
	private String[] confirmItems;//退出
	private boolean submenuOpen;
	private int submenuCursor;
    /**
     * render shows pages 0, 1, 3 and 5; each nonzero key moves to the next page, and pages 2, 4
     * and 6 resume play.
     */
    private int tip;//教学提示页
    /**
     * Counts seconds (every 51 steps) while tutorialMode is 1; at 15 and 30 it reopens the
     * tutorial on pages 3 and 5.
     */
    private int tutorialTimer;
    private int tutorialMode;
    private int[] defaultOwners;//全部城池统一后重置的归属
    private Image foreground;
	public static boolean ownsNineCities=false;
    private ObjectList ownedCities;
	public static boolean ownsThreeCities=false;
	private static boolean ownsSixCities=false;
	/**
	 * How fast spawnCooldown drains: with 4 it falls below 1152 after 72 steps and reaches 0 after
	 * 360; with 5 it takes 58 and 288 steps.
	 */
	private int spawnSpeed;

	/**
	 * Sets defaults that do not need the canvas; defaultOwners entries 0 and 1 stay 0.
	 */
	public BattleScreen() {
		activeSkills = new ObjectList();
		enemyTypes = new int[4];
		enemyTypeNames = new String[4];
		rowStep = 45;
		blockedLane = 3;
		menuItems=new String[] { "游戏设置", "退出游戏"};
		musicItems=new String[] { "音乐开", "音乐关"};
		confirmItems=new String[] { "是", "否"};
		defaultOwners = new int[12];
		defaultOwners[2] = 1;
		defaultOwners[3] = 1;
		defaultOwners[4] = 2;
		defaultOwners[5] = 3;
		defaultOwners[6] = 4;
		defaultOwners[7] = 4;
		defaultOwners[8] = 4;
		defaultOwners[9] = 5;
		defaultOwners[10] = 6;
		defaultOwners[11] = 6;
		ownedCities = new ObjectList();
		spawnSpeed=4;
	}
	
	//初始化资源和设置
	public final void setScreen(GameScreen canvas) {
        SoundPlayer.play("/battle.mid", -1);//背景音乐
		this.canvas = canvas;
		g = canvas.getGraphics();
		w = GameScreen.screenWidth;
		h = GameScreen.screenHeight;
		canvas.setSoftKeys((byte) 5, (byte) -1);
		unitX = 3;
		// Example for w = 240: enemyX = 240 - 121 = 119.
		enemyX = (w - 3 - 59 - 59);
		lanes = new int[3];
		// The bottom lane sits 30 px above the screen bottom, and each lane above is (h - 102) / 3
		// higher; for h = 240 the lanes are at 118, 164 and 210.
		lanes[2] = h - 30;
		for (int i = lanes.length - 2; i >= 0; i--) //逐渐添加行，保持相同间隔
			lanes[i] = lanes[i + 1] - (h - 102) / 3;
		
		swordSheet = DrawUtil.loadImage("/sword/Sword.png");
		// The sword sheet holds two square frames side by side, empty on the left and full on the
		// right, so each is half the sheet's width.
		swordSize = swordSheet.getWidth() >> 1;

		swordEmpty = Image.createImage(swordSheet, 0, 0, swordSize, swordSize, 0);
		swordFull = Image.createImage(swordSheet, swordSize, 0, swordSize, swordSize, 0);

		signSheet = DrawUtil.loadImage("/sword/sign.png");
		// Cuts the lane and row markers (28 x 15) and the column and target markers (20 x 20) from
		// one sign sheet.
		laneSign = Image.createImage(signSheet, 0, 0, 28, 15, 0);
		rowSign = Image.createImage(signSheet, 0, 15, 28, 15, 0);
		columnSign = Image.createImage(signSheet, 28, 0, 20, 20, 0);
		targetSign = Image.createImage(signSheet, 28, 0, 20, 20, 0);
		bloodBar = DrawUtil.loadImage("/sword/blood.png");
		timeDial = DrawUtil.loadImage("/sword/time.png");
		scrollBar = DrawUtil.loadImage("/sword/scrollBar3.png");
        blackMask = DrawUtil.loadImage("/black.png");
		keyIcons = DrawUtil.loadImage("/background/key.png");
		selectFrame = DrawUtil.loadImage("/sword/select3.png");
        
        // weather is static, so a field effect from an earlier battle is cleared here.
        weather=null;
		selectedType = (byte) ourTypes[0];
        // Draws four enemy types; when slot i repeats an earlier slot, i is decremented so the
        // outer loop draws that slot again.
        for(int i=0; i<4; i++)
        {
        	enemyTypes[i] = DrawUtil.randomInt(9) + 1;//随机选兵种 
        	if( i != 0 )
        	for(int j=0; j<i; j++)//防止选重复兵种
        	{
        		if(enemyTypes[i] == enemyTypes[j] )
        			i--; 
        	}
        }
        // Maps each enemy type code 1..9 to its display name; any other code leaves the name null.
        for(int i=0; i<4; i++)
        {
        	switch (enemyTypes[i])
        	{
        	 case 1:
        	 enemyTypeNames[i] ="骑兵";
        	 break;
        	 case 2:
        	 enemyTypeNames[i] = "大剑";
        	 break;
        	 case 3:
         	 enemyTypeNames[i] ="枪兵";
         	 break;
        	 case 4:
        	  enemyTypeNames[i] ="盾牌";
        	  break;
        	 case 5:
        	  enemyTypeNames[i] = "弓箭";
        	  break;
        	 case 6:
        	  enemyTypeNames[i] = "自爆";
        	  break;
        	 case 7:
        	  enemyTypeNames[i] = "刺客";
        	  break;
        	 case 8:
         	  enemyTypeNames[i] = "说客";
         	  break;
        	 case 9:
        	  enemyTypeNames[i] ="疯牛";
        	  break;
        	 default:
        	  break;
        	}
        }
        // attackOrder holds the player id at index 0 and the target city index at index 1.
        this.playerId = ((Integer)WarMapScreen.attackOrder.get(0)).intValue();
        this.cityIndex = ((Integer)WarMapScreen.attackOrder.get(1)).intValue();
          // Picks the scene by city number 1..12; cities 2 and 6 load no foreground image, and
          // render skips a null foreground.
          switch (this.cityIndex + 1)                            //检索主题
          {
            case 1: 
            case 4:
            case 5:
            case 11:
              background = DrawUtil.loadImage("/background/bgCastle01.png");
              foreground = DrawUtil.loadImage("/background/foreCastle01.png");
              break;
            case 2: 
            case 6:
              background = DrawUtil.loadImage("/background/bgDesolation.png");
              break;
            case 3: 
            case 7:
              background = DrawUtil.loadImage("/background/bgCastle02.png");
              foreground = DrawUtil.loadImage("/background/foreCastle02.png");
              break;
            case 8:
            case 9:
              background = DrawUtil.loadImage("/background/bgWetland.png");
              foreground = DrawUtil.loadImage("/background/foreWetland.png");
              break;
            case 10:
            case 12:
              background = DrawUtil.loadImage("/background/bgSandow.png");
              foreground = DrawUtil.loadImage("/background/foreSandow.png");
              break;
            default:
              break;
          }
    battleResult[0]=playerId;
    battleResult[1]=cityIndex;
	// Sheet "80" holds one frame per unit type, drawn in render with frame index type - 1.
	String[] unitNames = { "80" };
	unitSprites = new Image[unitNames.length];
	unitFrames = new short[unitNames.length][];
	Sprite.loadFrames(unitNames, unitSprites, unitFrames);

	// Sheet "100" holds the skill icons, drawn with frame index skillId - 1.
	String[] skillNames = { "100" };
	Image[] images = new Image[unitNames.length];
	short[][] frames = new short[unitNames.length][];
	Sprite.loadFrames(skillNames, images, frames);
	skillSprite = images[0];
	skillFrames = frames[0];
	
	// Only a new game turns on the tutorial timer.
	if(MenuScreen.newGame)//新游戏显示教学提示
	{
		 tutorialMode=1;
	}
	// Counts cities owned by the player. At 3, 6 and 9 this sets ownsThreeCities, shortens the
	// random enemy wave delay (ownsSixCities), and lowers the enemy cooldown to 300
	// (ownsNineCities).
	for(int i =0; i <12; i++)
	{
		if(playerId == WarMapScreen.cityOwners[i])
		{
			ownedCities.add(new Integer(1));
		}
	}
	
    if(ownedCities.size()>=3)
    {
    	ownsThreeCities=true;
    }
    else{ownsThreeCities=false;}
    if(ownedCities.size()>=6)
    {
    	ownsSixCities=true;
    }
    else{ownsSixCities=false;}
    if(ownedCities.size()>=9)
    {
    	ownsNineCities=true;
    	this.enemyCooldown=300;
    }
    else{ownsNineCities=false;
     this.enemyCooldown=330;
    }
    
    // A stored record byte 1 equal to 1 raises spawnSpeed from 4 to 5, which shortens our spawn
    // cooldown.
    new SmsOrderCanvas(this.canvas.getMidlet());
    if (SmsOrderCanvas.readRecordByte((byte)1) == 1) {
		spawnSpeed = 5;
	}
	new SmsOrderCanvas(this.canvas.getMidlet());
	SmsOrderCanvas.readRecordByte((byte)2);
      }
	
	public final void onFire(Component component) {
	}
	
	public final void onLeftSoftKey(Component component) {
	} 
	
	public final void onRightSoftKey(Component component) {
	}
	
	public final void reset() {
		// Restores the soft key setup whenever the stage is reset.
		canvas.setSoftKeys((byte) 4, (byte) -1);
	}
	
	public final void dispose() {
		//此游戏画面被替换时释放资源
		Sprite.clearCaches();
		System.gc(); 
	}
	
	/**
	 * Runs one frame. With no menu open and no tutorial page showing it first settles a finished
	 * battle, then handles keys by phase, ticks timers, spawns enemies, advances lanes,
	 * projectiles and skills, and renders. While MenuScreen.newGame is true the battle is frozen
	 * and keys only turn tutorial pages; with a menu open keys go to menuKey.
	 */
	public final void step(int key) {
		if (!menuOpen) 
		{
			if (!MenuScreen.newGame)
			{
		    	// Defeat was flagged by render in the previous step: draw the banner, show it for
		    	// 3 s, then leave for scene 8 and set state up for a fresh game.
		    	if (battleEnd == 1) //战斗失败，返回菜单
		    	{
		    		render(g);
		    		canvas.render();
		    		 try {
                        Thread.sleep(3000L);
		    			 canvas.requestScene((byte)8);
		    			 energy=0;
		    			 WarMapScreen.attackOrder.clear();
		    			 MenuScreen.newGame=true;
		    			SoundPlayer.play("/background.mid", -1);
		    			return;
		    			           }catch(Exception e){
							return;	
						    }	
		    	}
		    	// Victory gives the city to the player, then checks whether one owner now holds
		    	// all twelve cities.
		    	if (battleEnd == 2) {//战斗胜利，占领城池并保存
                	render(this.g);
                	this.canvas.render();
                	try{
                		    Thread.sleep(3000L);
                		    WarMapScreen.cityOwners[cityIndex] = playerId;
                		    // y counts how many of cities 1..11 share city 0's owner; a mismatch
                		    // at index i stops it at i - 1, so y reaches 11 only when all twelve
                		    // match, which resets the map to defaultOwners and goes to scene 9.
                		    int y = 0;
							for (int i = 1; i < 12; i++) {
								if (WarMapScreen.cityOwners[i] != WarMapScreen.cityOwners[0]) {
									y = i - 1;
									break;
								}
								y++;
							}
							if (y == 11) {//全部城池归同一方
								for (int i = 0; i < 12; i++) {
									WarMapScreen.cityOwners[i] = defaultOwners[i];
								}
								this.canvas.requestScene((byte)9);
								battleResult[0] = -1;
								MenuScreen.newGame = true;
							}
							else {
								this.canvas.requestScene((byte)5);
								MenuScreen.newGame = false;
							}
						energy = 0;
			            SoundPlayer.play("/background.mid",-1);
			            return;
                	}catch(Exception e){return;} }
				
				switch (phase) {
				case 1://士兵前进
					// Keys are edge-triggered: a code acts once and acts again only after lastKey
					// changes.
					if (lastKey != key) {
				     // *, 0 and # fire skillIds[0], [1] and [2]. Codes 32 and 64 open the pause menu
				     // and the settings menu.
				     switch (key)
					 {
							case 1://Canvas.KEY_NUM2
								if (choosingLane ==1 && selectedLane > 0) selectedLane--;
								break;
							case 2://Canvas.KEY_NUM8
								if (choosingLane ==1 && selectedLane < 2) selectedLane++;
								break;
					    	// Changing type resets the spawn cooldown only when the index actually
					    	// moves; at either end the key only re-reads the current type.
					    	case 4://Canvas.KEY_NUM4
								if (typeIndex > 0)
								{
									typeIndex--; selectedType = (byte) ourTypes[typeIndex];
									//切换兵种重置出兵冷却
									this.spawnCooldown = 1440;
									break;
								}
								selectedType = (byte) ourTypes[typeIndex];
								break;
							case 8://Canvas.KEY_NUM6
								if (typeIndex < 3)
								{
									typeIndex++; selectedType = (byte) ourTypes[typeIndex];
                                    this.spawnCooldown = 1440;
                                    break;
								}
							    selectedType = (byte) ourTypes[typeIndex];
								break;
							case 16:
								switch(choosingLane){
								case 0:
                                    choosingLane=1; 
                                    break;
								case 1:
									{
									Soldier last=back((byte)0, selectedLane);
									Soldier enemyFront=front((byte)1, selectedLane);
									//出兵口被占或出兵冷却未满1/5时不能出兵
									if(last!=null&&last.getLeft()<=16||enemyFront!=null&&enemyFront.getLeft()<=8||spawnCooldown >= 1152)
										break;
									// Camp 3 marks our side; enemy soldiers are built with camp 2,
									// which updateLane and canAdvance test for.
									Soldier soldier = new Soldier(selectedType, (byte) 3);
									soldier.setPosition(unitX, lanes[selectedLane]);
									// spawnCooldown>>2 runs from 0 to 360, so health scales with the
									// spent cooldown. At 1152 a soldier gets 72/360 (20%)
									// of full health, and at 0 it gets all of it.
									soldier.setHealth(soldier.getHealth() * (360 - (spawnCooldown >> 2))/360);
									ourUnit[selectedLane].add(soldier);
									spawnCooldown=1440;
									break;
									}
								default:
									break;
								}
								break;
							// menuKey closes the menu on 32 and 64, so keys are cleared as the
							// menu opens.
							case 32:
								this.menuOpen = true;
		    					this.menuKind = 1;
		    					this.submenuOpen = false;
		    					this.menuCursor = 0;
		     					this.submenuCursor = 0;
		    					this.canvas.clearKeys();
		    					lastKey = key;
								break;
					    	case Canvas.KEY_POUND:
				                 if (skillIds.length >= 3) {
				                	 // Each skill key puts all target cursors back on the top lane
				                	 // and first column before fire reads them.
				                	 rowX = 0; rowY = 110; columnX = 88; columnY = 80; targetX = 10; targetY = 110;
				                	 fire(skillIds[2]);
				                 }
							    break;
							case Canvas.KEY_STAR:
								rowX = 0; rowY = 110; columnX = 88; columnY = 80; targetX = 10; targetY = 110;
								fire(skillIds[0]);
								break;
							case Canvas.KEY_NUM0:
								if (skillIds.length >= 2) {
									rowX = 0; rowY = 110; columnX = 88; columnY = 80; targetX = 10; targetY = 110;
									fire(skillIds[1]);
								}
								break;
							case 64:
								this.menuOpen = true;
		    					this.menuKind = 2;
		     					this.menuCursor = 0;
		    					this.submenuCursor = 0;
		    					this.submenuOpen = false;
		    					this.canvas.clearKeys();
		    					lastKey = key;
								break;
							default:
								break;
					    }
						lastKey = key;
					}
					break;
					
				case 2://选择技能目标
                    if (lastKey != key) {
                        switch (key)
						{
						// Up moves all three cursors by one step; rowY and targetY stay in
						// 110..200, so they only take 110, 155 and 200, one value per lane.
						case 1:
						       rowY -= rowStep;
							   if (rowY < 110) rowY = 110;
							   targetY -= rowStep;
							   if (targetY < 110) targetY = 110;
							   columnY -= 45;
							   if (columnY < 80) columnY = 80;
						break;
						case 2:
						       rowY += rowStep;
							   if (rowY > 200) rowY = 200;
							   targetY += rowStep;
							   if (targetY > 200) targetY = 200;
							   columnY += 45;
							   if (columnY > 125) columnY = 125;
	                    break;
				       // Left and right move the column cursor within 28..148 and the target
				       // cursor within 10..130, in steps of 30.
				       case 4:
				                columnX -= 30;
								if (columnX < 28) columnX = 28;	
								targetX -= 30;
                                if (targetX < 10) targetX = 10;
                                break;
					   case 8:
					    	    columnX += 30;
								if (columnX > 148) columnX = 148;
								targetX += 30;
								if (targetX > 130) targetX = 130;
							break;
                      // Every handled skill returns to phase 1 on confirm, so too little energy
                      // cancels the skill after printing a message.
                      case 16:
							switch (skillType)
							{
							case 1:
								if(energy<100){
									System.out.println("1技能气力不足");
								} else {
									energy -= 100;
									// The sweep is anchored 17 px right of the column cursor, at y
									// 0.
									skillView = new SweepEffect(enemyUnit);
									skillView.handleTap(columnX + 17, 0);
									activeSkills.add(skillView);
								}
								phase = 1;
		                        break;
							case 4:
								if(energy<100){
									System.out.println("4技能气力不足");
								} else {
									energy -= 100;
									skillView = new SweepEffect2(enemyUnit);
									skillView.handleTap(0, rowY);
									activeSkills.add(skillView);
								}
								phase = 1;
		                        break;
	                        case 6:
					            phase = 1;
					    	    if(energy<300){
					    	    	System.out.println("6技能气力不足");
					             } else {
					             energy -=300;
						         // Three effect layers are placed at x 60, 110 and 160 on the
						         // chosen row.
						         skillView = new EffectLayer(enemyUnit, ourUnit);
                                 skillView1 = new EffectLayer(enemyUnit, ourUnit);
                                 skillView2 = new EffectLayer(enemyUnit, ourUnit);
                                 skillView.handleTap(60, rowY);
                                 skillView1.handleTap(110, rowY);
                                 skillView2.handleTap(160, rowY);
		                         activeSkills.add(skillView);
						         activeSkills.add(skillView1);
						         activeSkills.add(skillView2);
					            //该线路敌人不再出兵
					            if (rowY == 110) {
					            	blockedLane = 0;
					            	break;
					            }
					            if (rowY == 155) {
					            	blockedLane = 1;
					            	break;
					            }
					            if (rowY == 200) {
					            	blockedLane = 2;
					            }
					             }
					        break;
					    case 7:
                            if(energy<100){
                            	System.out.println("7技能气力不足");
                            } else {
					       energy -=100;
					       // The flash goes to lane 0, 1 or 2 by targetY, and is tapped 15 px
					       // below the cursor.
					       if(targetY==110){ skillView = new FlashEffect(0);}
					       else if(targetY==155){ skillView = new FlashEffect(1);}
					       else if(targetY==200){ skillView = new FlashEffect(2);}
					       skillView.handleTap(targetX, targetY + 15);
						   activeSkills.add(skillView);
                            }
                            phase = 1;
	  				    break;
                        case 8:
                            if(energy<200){
                            	System.out.println("8技能气力不足");
				    		} else {
				    		energy -=200;
				    		skillView = null;
				    		// columnY can only be 80 or 125, since it starts at 80 and moves by 45
				    		// clamped to 80..125. So one of these branches always assigns skillView
				    		// before setPosition.
				    		if(columnY==80)
				    		{
					           // A negative lane makes canAdvance block every lane except -lane -
					           // 1: -3 blocks lanes 0 and 1, -1 blocks lanes 1 and 2.
					           skillView = new FlashEffect(-3);
				            }
				            else if(columnY==125)
				            {
					           skillView = new FlashEffect(-1);
				            }
				            skillView.handleTap(columnX, columnY);
                            activeSkills.add(skillView);
				    		}
				    		phase = 1;
	                        break;
					     // Skills 13, 14 and 15 each add a type 10 soldier to our side of the
					     // chosen lane, with health 33, 67 or 100 for 100, 200 or 300 energy.
					     case 13:
					        if(energy<100)
				            {
				            	System.out.println("13技能气力不足");
				            } else {
					        energy -= 100;
					        int lane = 0;
					        if(rowY==110) lane=0;
					        else if(rowY==155) lane=1;
					        else if(rowY==200) lane=2;
					        Soldier soldier = new Soldier((byte)10, (byte)3);
					        soldier.setHealth(33);
					        soldier.setPosition(unitX, lanes[lane]);
					        ourUnit[lane].add(soldier);
				            }
				            phase = 1;
					        break;
				         case 14:
					        if(energy<200)
				            {
				            	System.out.println("14技能气力不足");
				            } else {
							energy -= 200;
					        int lane = 0;
					        if(rowY==110) lane=0;
					        else if(rowY==155) lane=1;
					        else if(rowY==200) lane=2;
					        Soldier soldier = new Soldier((byte)10, (byte)3);
					        soldier.setHealth(67);
					        soldier.setPosition(unitX, lanes[lane]);
					        ourUnit[lane].add(soldier);
				            }
				            phase = 1;
					        break;
					     case 15:
					        if (energy <300)
					        {
					        	System.out.println("15技能气力不足");
					        } else {
					        energy -= 300;
					        int lane = 0;
					        if(rowY==110) lane=0;
					        else if(rowY==155) lane=1;
					        else if(rowY==200) lane=2;
					        Soldier soldier = new Soldier((byte)10, (byte)3);
					        soldier.setHealth(100);
					        soldier.setPosition(unitX, lanes[lane]);
					        ourUnit[lane].add(soldier);
					        }
					        phase = 1;
						    break;
						default:
							break;
							}
							break;
						default:
							break;
						}
						lastKey = key;
					}
					break;
				default:
					break;
				}
		
		//==帧过渡
		if (frame++ == 50) 
		{
			if(energy < 300)energy++;//每秒气值
			frame = 0;
			if (tutorialMode == 1){
				tutorialTimer++;
				}
			}
		// At 15 and 30 tutorial seconds, the game freezes again on page 3 or 5; the turning key
		// handling below resumes it.
		if (tutorialTimer == 15) {
			MenuScreen.newGame = true;
			tip = 3;
		}else if (tutorialTimer == 30) {
			MenuScreen.newGame = true;
			tip = 5;
		}
		// Clamped at 0 so the dial and the health fraction never go negative.
		if (spawnCooldown > 0) {
			spawnCooldown -= spawnSpeed;
			if (spawnCooldown < 0) spawnCooldown = 0;
		}
		if (enemyCooldown > 0) enemyCooldown--;
		
		//敌人出兵
		long now;
		// Enemy waves come no sooner than 2000 ms after nextWaveTime. Because nextWaveTime is set
		// up to 3000 ms (1950 with six cities) past the spawn, the gap between waves is about 2000
		// to 5000 ms.
		if((now = System.currentTimeMillis()) - nextWaveTime > 2000L)
		{
			int wave;
			// Redraws the lane until it differs from blockedLane; with blockedLane at 3 the first
			// draw is kept.
			while ((wave = DrawUtil.randomInt(3)) == blockedLane) {}
			
			Soldier last = back((byte)1, wave);
			Soldier ourFront = front((byte)0, wave);
			// A new enemy needs its lane's enemy back clear of the right edge by 16 px and our
			// front at least 8 px short of it.
			if ((last == null || last.getRight() < w - 16) && (ourFront == null || ourFront.getRight() < w - 8))
			{
				Soldier soldier = new Soldier((byte) enemyTypes[DrawUtil.randomInt(4)], (byte) 2);
	        	soldier.setPosition(enemyX, this.lanes[wave]);
	        	// enemyCooldown counts down one per call from 330 (300 with nine cities), so an enemy
	        	// spawned soon after the last one is weak. At enemyCooldown 330 it gets 30/360 of its
	        	// health, and never less than 5.
	        	int n = soldier.getHealth() * (360 - this.enemyCooldown) / 360;
				soldier.setHealth(n < 5 ? 5 : n);//新兵体力按出兵冷却而定
				this.enemyCooldown =330;
				if(ownsNineCities)this.enemyCooldown =300;
				enemyUnit[wave].add(soldier);
				// With six cities the random delay is drawn from 1950 instead of 3000, which makes
				// waves more frequent.
				nextWaveTime=now+DrawUtil.randomInt(3000);
				if(ownsSixCities)nextWaveTime=now+DrawUtil.randomInt(1950);
			}						 
	 	}
		
		// Per lane, both sides are moved and their contact is resolved before update runs, so dead
		// soldiers are removed and defectors switch sides after this frame's movement.
		for (int i=0; i<fighting.length; i++)
		{
			advanceLane(i, ourUnit, 1, 0);
			advanceLane(i, enemyUnit, -1, 0);
           	updateLane(i, ourUnit[i], enemyUnit[i]);
			updateLane(i, enemyUnit[i], ourUnit[i]);
		}
		
		int index = 0;
		// removeAt shifts later entries down, so a removed projectile skips index++ and the same
		// index is read again.
		while (index < this.projectiles.size())
		{
            ServerApi projectileRef = (ServerApi) this.projectiles.get(index);
            projectileRef.update();
            // Camp 3 marks our projectiles. They fly right and hit the first living enemy once
            // past its left edge; the others fly left against our front. Types 2 and 6 take no
            // damage and are set to state 2 instead.
            if(projectileRef.getCamp()==3)
            {
            	Soldier target;
            	// A hit needs the projectile's x past the lane's first living enemy's left edge.
            	if(((target=front((byte)1,projectileRef.getLane()))!=null)&&(projectileRef.getX()>target.getLeft()))
            	{
            		projectiles.removeAt(index);
            		if(target.getType()!=2&&target.getType()!=6)
            		{
            			target.damage(6,true);
            			continue;
            		}
            		target.setState(2, true);
            		continue;
            	}
            	// Past the right playfield edge, w - 118, the projectile is discarded.
            	if(projectileRef.getX()> w - 59-59){projectiles.removeAt(index);continue;}
            }else
            {
            	Soldier target;
            	// Enemy projectiles hit our first living soldier once their x is below its right
            	// edge, with the same type 2 and 6 rule.
            	if(((target=front((byte)0,projectileRef.getLane()))!=null)&&(projectileRef.getX()<target.getRight()))
            	{
            		projectiles.removeAt(index);
            		if(target.getType()!=2&&target.getType()!=6)
            		{
            			target.damage(6,true);
            			continue;
            		}
            		target.setState(2, true);
            		continue;
            	}
            	if(projectileRef.getX()<0){projectiles.removeAt(index);continue;}
            }
            index++;
        }
		
		int k = 0;
		// Skills are updated in order and dropped as soon as they report finished.
		while (k < this.activeSkills.size()) {
			BaseView baseview = (BaseView)this.activeSkills.get(k);
			baseview.update();
			if (baseview.isFinished()) {
				this.activeSkills.removeAt(k);
				continue;
			}
			k++;
		}
			}
		   // Any key turns a tutorial page. Starting from tip 0, the second key reaches page 2,
		   // clears newGame and bumps tutorialTimer to 1. At timer 15 page 3 shows, and the next
		   // key reaches 4 and bumps the timer to 16, so the 15 check does not fire again.
		   if(key!=0)
            {          
               tip++;
               if ((tip == 2) || (tip == 4) || (tip == 6))
                   {
                      MenuScreen.newGame = false;
                      tutorialTimer++;
                   }
               canvas.clearKeys();
                }
            render(g);
            return;
		}
		menuKey(key);
	}
	
	/**
	 * Draws back to front: background, skills, soldiers, projectiles, weather, type icons, lane
	 * marker, foreground, HUD, end banner and target markers, then the tutorial and side bars.
	 * Drawing the end banner also sets battleEnd and battleResult, so step relies on render having
	 * run the frame before.
	 */
	public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0,0,w,h);
        int translateX=g.getTranslateX();
        // Since >> binds looser than -, this is (w - width) / 2; translating only by the
        // difference from the current offset keeps repeated frames from piling up offsets.
        int backgroundX=(w-background.getWidth()>>1);//背景居中
        if(translateX!=backgroundX)
        g.translate(backgroundX-translateX, 0);
     
	    g.drawImage(background, 0, 0, 0);
        
		for (int i = 0; i < this.activeSkills.size(); i++) //将所有特技画出
		{
         BaseView view=(BaseView)this.activeSkills.get(i);
          view.paint(g);
		}
		for(int i=0;i<ourUnit.length;i++)
		{
			drawUnit(g,ourUnit[i]);
			drawUnit(g,enemyUnit[i]);
		}   

	for(int i = 0; i < this.projectiles.size(); i++ )
	{
		ServerApi p = (ServerApi)this.projectiles.get( i );
		p.draw(g);
	}
	if(weather != null)
	{
		weather.draw(g);
	}

	for(int i=0; i<4; i++)
	{
        // Our four types are drawn left to right from x 2, 18 px apart; the enemy's run leftward
        // from w - 136.
        Sprite.drawFrame(g, 2+i*18, 42, unitSprites[0], ourTypes[i] - 1, unitFrames[0], 0, 1);
    }
	for(int i=0; i<4; i++)
       {
        Sprite.drawFrame(g, w -77 -59 - i*18 , 42, unitSprites[0], enemyTypes[i] - 1, unitFrames[0], 1, 1);
           }
	// Only the selected slot gets the selection frame.
	for(int i=0; i<4; i++)
       {
		if(i == typeIndex)
          {
           g.setColor(0,255,255);  
	       g.drawImage(selectFrame,2 + i*18, 26, 0);
	       break;
          }
       }
	  
	  if(choosingLane==1)
	  {
	     g.drawImage(laneSign, unitX, lanes[selectedLane]-10, Graphics.TOP|Graphics.LEFT);
	  }
	  
		if(foreground != null)
		{
			g.drawImage(foreground, 0, h,Graphics.BOTTOM|Graphics.LEFT);
		}
		
		//防御条
		g.setColor(255,0,0);
		// The red/blue boundary starts at the middle of the playfield (w minus the two 59 px bars)
		// and shifts 8 px (contestStep) per point of contest.
		g.fillRect(0, 0, (w - 118 >> 1) + contestStep *contest , 20);
		g.setColor(0,0,255);
		g.fillRect((w - 118 >> 1) + contestStep * contest, 0, (w >> 1) - 59 - contestStep * contest, 20);
		g.drawImage(bloodBar, 0, 0, Graphics.TOP|Graphics.LEFT);
		
		g.setColor( 255, 255, 0 );
		g.setColor( 255, 0, 0 );
		// A full red disc is drawn first, and the white arc then covers the part of the cooldown
		// still left, starting at the top.
		g.fillArc(1, h - 27, 24, 24, 0, 360);
		g.setColor( 255, 255, 255 );
		// The arc extent is spawnCooldown>>2 degrees: 360 right after a spawn, down to 0 when fully
		// recharged.
		g.fillArc(1, h - 27, 24, 24, 90, spawnCooldown>>2);
		g.drawImage(timeDial, 0, h - timeDial.getHeight(), Graphics.TOP|Graphics.LEFT);

		// Skill icons sit 23 px apart from x 60, on the bottom edge.
		for(int i=0; i<skillIds.length; i++)
		{
       Sprite.drawFrame(g,60+i*23, h, skillSprite, skillIds[i]-1, skillFrames, 0, 1);
        }

	    // The key icon sheet is a 2 x 2 grid of cells half its height: * at the top left, 0 below
	    // it, # at the top right, each shown only if that skill exists.
	    int size = keyIcons.getHeight() >> 1;
	    DrawUtil.drawImageRegion( g, keyIcons, 0, 0, size, size, 0, 70 , h - size);
        if( skillIds.length == 2 )
          {
          DrawUtil.drawImageRegion( g, keyIcons, 0, size, size, size, 0, 93 , h - size);
          }else if( skillIds.length == 3 )
                 {
                 DrawUtil.drawImageRegion( g, keyIcons, 0, size, size, size, 0, 93 , h - size);	
                 DrawUtil.drawImageRegion( g, keyIcons, size, 0, size, size, 0, 116 , h - size);
                 }	     
		// Three empty swords sit side by side, ending 118 px from the right edge, as the energy
		// gauge base.
		g.drawImage(swordEmpty, w - swordEmpty.getWidth()*3 -118, h, Graphics.LEFT|Graphics.BOTTOM);
		g.drawImage(swordEmpty, w - (swordEmpty.getWidth() << 1) -118, h,  Graphics.LEFT|Graphics.BOTTOM);
		g.drawImage(swordEmpty, w -swordEmpty.getWidth() -118, h, Graphics.LEFT|Graphics.BOTTOM);

		//气力：每100为一把剑
		int rest = energy;
		int x1 = w - swordFull.getWidth()*3 - 118;
	    // Each full 100 energy draws a whole sword and the remainder draws a partial one: at 250
	    // energy two full swords are drawn, then the third cut to 50/100 of its width.
	    for(; rest>=100; rest-=100 )
        {
          g.drawImage(swordFull, x1, h - swordFull.getHeight(), 0);
          x1 += swordFull.getHeight();
         }
         if(rest>0)
         {
		  g.drawRegion(swordFull, 0, 0, swordFull.getWidth() * rest/100, swordFull.getWidth(), 0, x1, h - swordFull.getHeight(), 0);
         }
   
	    // The whole screen is tiled with the dark mask before the banner; in tutorial mode a
	    // taller board with two advice lines is used.
	    if(contest<=-9)//判断战斗失败
        {
        for(int x2 = 0; x2 < GameScreen.screenWidth; x2 += blackMask.getWidth())
		{
         for(int y2 = 0; y2 < GameScreen.screenHeight; y2 += blackMask.getHeight())
				{
					g.drawImage(blackMask, x2, y2, 0);
				}
		}

		g.setColor(0);
       if(tutorialMode==1)
      {
		DrawUtil.drawTiledFrame(g, 0, 50, w - 118, 105, scrollBar, 30, 24);
		g.drawString("战斗失败",w -118 >> 1, 90, Graphics.TOP|Graphics.HCENTER);
        g.drawString("胜败乃兵家常事请",w -118 >> 1, 110, Graphics.TOP|Graphics.HCENTER);
        g.drawString("调整战术再接再厉",w -118 >> 1, 130, Graphics.TOP|Graphics.HCENTER);
      }else
       {
		DrawUtil.drawTiledFrame(g, 0, 100, w - 118, 50, scrollBar, 30, 24);//提示板
        g.drawString("战斗失败",w -118 >> 1, 130, Graphics.TOP|Graphics.HCENTER);
       }	
      	battleResult[2]=2;
		battleResult[3]=2;
		battleResult[4]=1;
		battleEnd = 1;
	}
	else 
           if(contest>=9)//判断战斗胜利
           {
		     for( int x2 = 0; x2 < GameScreen.screenWidth; x2 += blackMask.getWidth() )
               		{
		                for( int y2 = 0; y2 < GameScreen.screenHeight; y2 += blackMask.getHeight() )
			          {
				           g.drawImage(blackMask, x2, y2, 0);
			          }
		               }

		                g.setColor( 0 );
					if(tutorialMode==1)
                      { 
					    DrawUtil.drawTiledFrame(g, 0, 50, w - 118, 105, scrollBar, 30, 24);
                        g.drawString("战斗胜利",w -118 >> 1, 90, Graphics.TOP|Graphics.HCENTER);
                        g.drawString("只有不断地扩张领土",w -118 >> 1, 110, Graphics.TOP|Graphics.HCENTER);
                        g.drawString("才能获得最终的胜利",w -118 >> 1, 130, Graphics.TOP|Graphics.HCENTER);
                       }else
                          {
					   DrawUtil.drawTiledFrame(g, 0, 100, w - 118, 50, scrollBar, 30, 24);//提示板
		                   g.drawString("战斗胜利",w -118 >> 1, 130, Graphics.TOP|Graphics.HCENTER);
                          }
						battleResult[2]=1;
			            battleResult[3]=2;
				        battleResult[4]=1;
		               battleEnd = 2;
	}
	
	g.setColor(0);

				// While a target is being chosen, the marker for the skill is drawn: a column of 7
				// signs for skill 1, 6 for skill 8, the row sign for row skills and the target
				// sign for skill 7.
				if (phase == 2) {
					switch (skillType) {
					case 1:
						for (int i = 0; i < 7; i++) {
							g.drawImage(columnSign, columnX, columnY+ i * 20, Graphics.TOP
									| Graphics.LEFT);
						}
						break;
					case 4:
						g.drawImage(rowSign, 0, rowY, Graphics.TOP | Graphics.LEFT);
						break;
					case 6:
						g.drawImage(rowSign, 0, rowY, Graphics.TOP | Graphics.LEFT);
						break;
					case 7:
						g.drawImage(targetSign, targetX, targetY,Graphics.TOP | Graphics.LEFT);
						break;
					case 8:
						for (int i = 0; i < 6; i++) {
							g.drawImage(columnSign, columnX, columnY + i * 20, Graphics.TOP
									| Graphics.LEFT);
						}
						break;
					case 13:
						g.drawImage(rowSign, 0, rowY, Graphics.TOP | Graphics.LEFT);
						break;
					case 14:
						g.drawImage(rowSign, 0, rowY, Graphics.TOP | Graphics.LEFT);
						break;
					case 15:
						g.drawImage(rowSign, 0, rowY, Graphics.TOP | Graphics.LEFT);
						break;
					default:
						break;
					}
				}
				
                g.translate(-g.getTranslateX(), 0);//重置画笔坐标
               
     // Each page wraps its text to the board width, and sizes the board to the wrapped line count
     // times the font height plus padding.
     if(MenuScreen.newGame)    //新游戏时显示教学提示
      {
		ObjectList lines;
		int s2;
		int k,lineY;
		switch (tip) {
		case 0:
		 	lines=DrawUtil.wrapText("游戏中的战斗采取了三线作战的方式，无论是己方还是敌方都可以任选线路发动进攻。",w-28-118);
			s2=lines.size();
		 	DrawUtil.drawTiledFrame(g,59,60, w-118,s2*(g.getFont().getHeight())+30, scrollBar, 30, 24);
			for(k=0,lineY=75;k<s2;k++,lineY+=g.getFont().getHeight())
	            g.drawString((String)lines.get(k), 74, lineY, 0);
			break;
		case 1:
			lines=DrawUtil.wrapText("左下角的圆盘标志着出兵的时间，只有超过１／５才能出兵。按左右键或４、６键可选择兵种，按上下键和２、８键可选择进攻线路，５键及确认键为出兵。需要注意，切换兵种会重置出兵罗盘上的时间。",w-148);
			s2=lines.size();
			DrawUtil.drawTiledFrame(g,59, 50, w-118,s2*(g.getFont().getHeight())+30, scrollBar, 30, 24);
			for(k=0,lineY=65;k<s2;k++,lineY+=g.getFont().getHeight())
	            g.drawString((String)lines.get(k), 74, lineY, 0);
			break;
		case 3:
			lines=DrawUtil.wrapText("屏幕最上方的是防御值红色的为己方防御值，蓝色为敌方防御值。只有我方士兵通过地方前线才能削弱。只有将对方的防御值降低为零才能获得战斗胜利。",w-148);
			s2=lines.size();
			DrawUtil.drawTiledFrame(g,59, 50, w-118,s2*(g.getFont().getHeight())+30, scrollBar, 30, 24);
			for(k=0,lineY=65;k<s2;k++,lineY+=g.getFont().getHeight())
	            g.drawString((String)lines.get(k), 74, lineY, 0);
			break;
		case 5:
		 	lines=DrawUtil.wrapText("右下方的剑型标识代表了气力，当剑身全部染红的时候可以按＊０＃快捷键发动技能。每种技能所需的气力不同，最多需要三格（三把剑）。",GameScreen.screenWidth-148);
			s2=lines.size()*20+35;
		   DrawUtil.drawTiledFrame(g,59, 50, GameScreen.screenWidth-118,s2, scrollBar, 30, 24);
			for(k=0,lineY=70;k<lines.size();k++,lineY+=20)
	            g.drawString((String)lines.get(k), 74, lineY, 0);
			break;
		default:
			break;
		}
			}
      // Black 59 px bars on both sides cover anything drawn outside the playfield.
      this.g.setColor( 0 );
      this.g.fillRect(0, 0, 59, h );
      this.g.fillRect(w-59, 0, 59, h );
	}	
	
	/**
	 * Draws the soldiers of one lane list in list order.
	 */
	private static void drawUnit(Graphics g,ObjectList units)
	{ 
		for(int i=0;i<units.size();i++)
		{
			Soldier s =(Soldier)units.get(i);
			s.draw(g);
		}
	}
	
	//菜单打开时处理按键并绘制菜单
	private void menuKey(int key)
	{
		// Up or left picks index 0 and down or right picks index 1, in the submenu when it is open
		// and otherwise in the main row.
		switch(key)
		{
		case 1:
		case 4:
			if(submenuOpen)
			{
			  submenuCursor=0;
			  break;
			}
			menuCursor=0;
			break;
		case 2:
		case 8:
			if(submenuOpen)
			{
			   submenuCursor=1;
			   break;
			}
			menuCursor=1;
			break;
		case 16:
			// The pause menu shows no options, so confirm does nothing there.
			if(menuKind==1)
				break;
			if(submenuOpen&&menuCursor==0&&submenuCursor==0)
			{
			   DrawUtil.soundEnabled=true;
			   SoundPlayer.play("/battle.mid", -1);
			   break;
			}
			if(submenuOpen&&menuCursor==0&&submenuCursor==1)
			{
				SoundPlayer.stop();
				DrawUtil.soundEnabled=false;
				break;
			}
			if(submenuOpen&&menuCursor==1&&submenuCursor==0)
			{
				battleResult[0]=-1;
				canvas.requestScene((byte)2);
			    energy=0;
			    break;
			}
			if(submenuOpen&&menuCursor==1&&submenuCursor==1)
			{
				menuOpen=false;
				break;
			}
			submenuOpen=true;
			break;
		case 32:
		case 64:
			menuOpen=false;
			break;
		default:
			break;
		}
		canvas.clearKeys();
		lastKey=key; 
    // The menu is drawn straight onto the graphics here, since step does not call render while a
    // menu is open.
    if(this.menuOpen&&this.menuKind==1)
	 {
		 for(int x=0;x<w;x+=blackMask.getWidth())
		 {
			 for(int y=0;y<h;y+=blackMask.getHeight())
			 {
				g.drawImage(blackMask,x,y,0); 
			 }
		 }
		 DrawUtil.drawTiledFrame(g, 59, h-50 >> 1, w-118, 50, scrollBar, 30, 24);
		 g.setColor( 0 );	
	     g.drawString("游戏暂停", w >> 1, (h-50 >> 1) + 32, Graphics.TOP|Graphics.HCENTER);					
	  }
	else if(this.menuOpen&&this.menuKind==2)
	 {
		 for(int x=0;x<w;x+=blackMask.getWidth())
		 {
			 for(int y=0;y<h;y+=blackMask.getHeight())
			 {
				g.drawImage(blackMask,x,y,0); 
			 }
		 }
			 DrawUtil.drawTiledFrame(g, 59, h-50 >> 1, w-118, 50, scrollBar, 30, 24);
			 
			    // The two entries are centred at one third and two thirds of the screen width, and
			    // the selected one is drawn in red.
			    int spacing=(GameScreen.screenWidth/3);
		         for(int x1=0;x1<2;x1++)
			        {
			             if(x1==menuCursor)
		              {
		            	  g.setColor( 255, 0, 0 );
		            	  g.drawString(menuItems[x1],spacing+x1*spacing,(h - 50 >> 1) + 32, Graphics.TOP|Graphics.HCENTER);
		             }else
		             {
		            	 g.setColor( 0 );	
		                 g.drawString(menuItems[x1],spacing+x1*spacing, (h - 50 >> 1) + 32, Graphics.TOP|Graphics.HCENTER);			
			         }
			      }
		         if(submenuOpen&&(menuCursor==0))
		         {
		             DrawUtil.drawTiledFrame(g, 0, (h - 50 >> 1) + 50, w, 50, scrollBar, 30, 24);
                        for(int x1=0;x1<2;x1++)
		                   {
		                      if(x1==submenuCursor)
                                   {
		            	             g.setColor(255, 0, 0);
		            	             g.drawString(musicItems[x1],spacing+x1*spacing,(h-50 >> 1) + 82, Graphics.TOP|Graphics.HCENTER);
		                           }else
		                           {
		            	               g.setColor( 0 );	
		                               g.drawString(musicItems[x1],spacing+x1*spacing, (h - 50 >> 1) + 82, Graphics.TOP|Graphics.HCENTER);			
			                        }
			                 }
		          }else if(submenuOpen&&(menuCursor==1))
		          {
		                 DrawUtil.drawTiledFrame(g, 0, (h - 50 >> 1) + 50, w, 50, scrollBar, 30, 24);
                         for(int x1=0;x1<2;x1++)
		                  {
		                     if(x1==submenuCursor)
		                       {
		            	          g.setColor( 255, 0, 0 );
		            	          g.drawString(confirmItems[x1],spacing+x1*spacing,(h - 50 >> 1) + 82, Graphics.TOP|Graphics.HCENTER);
		                        }else
		                        {
		            	            g.setColor( 0 );	
		                            g.drawString(confirmItems[x1],spacing+x1*spacing, (h - 50 >> 1) + 82, Graphics.TOP|Graphics.HCENTER);			
			                     }
			              }
			         }
      }

        	// A 20 ms pause throttles the loop while a menu is open.
        	try{
			Thread.sleep(20L);
		}catch(InterruptedException e){e.printStackTrace();}	
	}	
    
    private void fire(int skillId) //发动技能
	{
		// Ids 1, 4, 6, 7, 8, 13, 14 and 15 only switch to target selection (phase 2) and are
		// charged on confirm. The other ids charge energy here and act at once.
		switch(skillId)
		{
		case 1:
		     skillType=1;
		     phase=2;
		     return;
		// Skills 2, 3 and 5 act at once on the enemy lanes for 200, 300 and 200 energy.
		case 2:
		     if(energy<200)
			 {
		    	 System.out.println("2技能气力不足");
				 return;
			 }
		     energy-=200;
		     skillView=new SparkleGroup(enemyUnit);
		     skillType=2;
			 activeSkills.add(skillView);
			 return;
		case 3:
		     if(energy<300)
				{
		    	 System.out.println("3技能气力不足");
				 return;
				}
				energy-=300;
			    skillView=new FadeEffect(enemyUnit);
			    skillType=3;
			    skillView.handleTap(100, 190);
			    activeSkills.add(skillView);
			    return;
		case 4:
		    skillType=4;
		    phase=2;
		    return;
		case 5:
		    if(energy<200)
			{
		    	System.out.println("5技能气力不足");
		    	return;
			}
			energy-=200;
			skillView=new SparkEffect(enemyUnit);
			skillType=5;
			activeSkills.add(skillView);
			return;
		case 6:
		     skillType=6;
		     phase=2; 
		     return;
		case 7:
		     skillType=7;
		     phase=2;
		     return;
		case 8:
		     skillType=8;
			 phase=2;
			 return;
		// Skills 9, 10 and 11 replace the field effect for 100 energy each, and skill 12 spends
		// 100 to clear it.
		case 9:
		     if(energy<100)
				{
		    	 System.out.println("1技能气力不足");
				 return;
				}
				energy-=100;
			    weather=new DropEffect();
			    skillType=9;
			    return;
		case 10:
		     if(energy<100)
				{
		    	 System.out.println("10技能气力不足");
				 return;
				}
				energy-=100;
				weather=new TitleEffects();
				skillType=10;
				return;
		case 11:
		     if(energy<100)
				{
		    	 System.out.println("11技能气力不足");
				 return;
				}
				energy-=100;
				weather=new BlackBackground();
				skillType=11;
				return;
		case 12:
		     if(energy<100)
			{
		    	 System.out.println("12技能气力不足");
				 return;
			}
			energy-=100;
			weather=null;
			skillType=12;
			return;
		case 13:
		     skillType=13;
			 phase=2;
			 return;
		case 14:
		     skillType=14;
			 phase=2;
			 return;
		case 15:
		     skillType=15;
			 phase=2;
			 break;
		default:
			 break;
		}
	}

	/**
	 * Updates one side of lane i against the opposite side; the parameters hide the fields of the
	 * same names. Dead soldiers are dropped, projectiles are collected, and stunned soldiers
	 * switch sides through mirror at index 0 of the other list, which adds 10 energy when the
	 * switching soldier is an enemy.
	 */
	private void updateLane(int i, ObjectList ourUnit, ObjectList enemyUnit) {
		int k=0;
		while(k<ourUnit.size())
		{
			Soldier soldier=(Soldier)ourUnit.get(k);
			if(soldier.isDead())
			{
				// Soldiers reporting isDead are dropped from the lane here, before update.
				ourUnit.removeAt(k);
				continue;
			}
			soldier.update(); 
			ServerApi p;
			if((p=soldier.releaseProjectile(i))!=null)
			{
				projectiles.add(p);
			}
			if(soldier.isStunned())//士兵倒戈
			{
				if(soldier.getCamp()==2)
				{
					addEnergy(10);
				}
				ourUnit.removeAt(k);
				enemyUnit.insert(0,soldier.mirror());
				continue;
			}
			k++;
		}
	}

	//处理线路交战并推动士兵前进
	private void advanceLane(int i, ObjectList[] units, int step, int unused) {
		int free;
		// While fighting[i] is set, the lane stays locked as long as any soldier reports isFighting,
		// except type 5 soldiers not at the front. Once none does, the flag clears and contact is
		// tested again.
		check: {
			if(this.fighting[i] != 0)
			{
				for(int k=0;k<this.ourUnit[i].size();k++) 
				{
					Soldier soldier=(Soldier)this.ourUnit[i].get(k);
					if(soldier.isFighting()&&(soldier.getType()!=5||k<=0))
					{
						free=0;
						break check;
					}
				}
				for(int k=0;k<this.enemyUnit[i].size();k++) 
				{
					Soldier soldier=(Soldier)this.enemyUnit[i].get(k);
					if(soldier.isFighting()&&(soldier.getType()!=5||k<=0))
					{
						free=0;
						break check;
					}
				}
				this.fighting[i] = 0; 
			}
			Soldier ourFront=front((byte)0, i);
			Soldier enemyFront=front((byte)1, i);
			// Fronts within 6 px are in contact. Kill, persuade (type 8), type 7 and type 6 rules
			// are tried in that order before a plain mutual attack.
			if(ourFront!=null&&enemyFront!=null&&ourFront.getRight()+6>=enemyFront.getLeft())
			{
				if(ourFront.canKill(enemyFront))
					ourFront.setKillTarget(enemyFront);
				else if(enemyFront.canKill(ourFront))
					enemyFront.setKillTarget(ourFront);
				else if((ourFront.getType()!=6)&&(enemyFront.getType()!=6 ))
				{
					if(ourFront.getType()==8&&ourFront.canPersuade(enemyFront))
						ourFront.setPersuadeTarget(enemyFront);
					else if(enemyFront.getType()==8&&enemyFront.canPersuade(ourFront))
						enemyFront.setPersuadeTarget(ourFront);
					else{
						ourFront.startAttack(enemyFront);
						enemyFront.startAttack(ourFront);
					}
				}
				else if(ourFront.getType()==7)
				{
					enemyFront.setState(2, true);
				}else if(enemyFront.getType()==7)
				{
					ourFront.setState(2, true);
				}else if(ourFront.getType()==6&&enemyFront.getType()!=6&&ourFront.isDefused())
				{
					enemyFront.startAttack(ourFront);
				}else if(enemyFront.getType()==6&&ourFront.getType()!=6&&enemyFront.isDefused())
				{
					ourFront.startAttack(enemyFront);
				}else 
				{
					// Contact with no other rule matching: a type 6 front goes to state 7 and any
					// other to state 2.
					ourFront.setState(ourFront.getType()==6?7:2, true);
					enemyFront.setState(enemyFront.getType()==6?7:2, true);
				}
				fighting[i]=1;
				free=0;
			}
			else free=1;
		}
		Soldier previous=null;
		int k=0;
		while(k<units[i].size()) 
		{
			Soldier soldier=(Soldier)units[i].get(k);
			// The front moves only when the lane is free; any soldier behind moves only when it is
			// over 50 px from the one ahead, and both need canAdvance.
			if(!soldier.isDying()
					&&(k==0 ? free!=0&&canAdvance(soldier,i) : previous==null||Math.abs(previous.getX()-soldier.getX())>50&&canAdvance(soldier,i)))
			{
				soldier.move(step, 0);
			}
			previous=soldier;
			// Our soldier leaving at x 202 or more scores one point and is removed; an enemy whose
			// right edge reaches 0 costs one point.
			if(step>0&&soldier.getLeft()>=202)//我方士兵突破
			{
				contest++;
				units[i].removeAt(k);
				continue;
			}
			if(step<0&&soldier.getRight()<=0)//敌方士兵突破
			{
				contest--;
				units[i].removeAt(k);
				continue;
			}
			k++;
		}
	}
	
    /**
     * Returns false when a FlashEffect covering this lane sits within 28 px ahead of the soldier:
     * left of an enemy or right of ours. Example: a flash at x 100 stops an enemy at 120 (20 < 28)
     * but not one at 130.
     */
    private boolean canAdvance( Soldier soldier, int lane )
    {
    	for(int k=0;k<activeSkills.size();k++)
		{
			BaseView view;
			FlashEffect flashEffect;
			int effectLane;
			if((view=(BaseView)activeSkills.get(k)) instanceof FlashEffect
					&&((effectLane=(flashEffect=(FlashEffect)view).getLane())<0&&lane!=-effectLane-1||effectLane>=0&&lane==effectLane))
			{
				if(soldier.getCamp() == 2)
				{
					if(flashEffect.getX()<soldier.getX()&& ( soldier.getX()-flashEffect.getX())<28)
					{
						return false;
					}
				}
				else if(flashEffect.getX()>soldier.getX()&&(flashEffect.getX()-soldier.getX())<28)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the first living soldier of the lane in list order, or null when none is alive.
	 */
	private Soldier front(byte side, int i){
		ObjectList vector = side == 0 ? ourUnit[i] : enemyUnit[i];
		for(int j = 0; j < vector.size(); j++)
		{
			Soldier unit=(Soldier)vector.get(j);
			if(unit.isAlive())
			{ 
				return unit;
			}
		}
		return null;
	}

	/**
	 * Returns the last soldier of the lane whether or not it is alive, or null for an empty lane.
	 */
	private Soldier back(byte side, int i){
		ObjectList[] lists;
		int last;
		if((last=(lists = side == 0 ? ourUnit : enemyUnit)[i].size()-1)>=0)
		{
			return (Soldier)lists[i].get(last);
		}
		return null;
	}
	
	/**
	 * Resumes after pause. It re-fetches the graphics and restarts music only when
	 * sound is enabled.
	 */
	public final void resume() {
		if (paused) {
            g = canvas.getGraphics();//游戏可能被暂停过，画笔需要重新获取
			if (DrawUtil.soundEnabled)
				SoundPlayer.resume();
			paused = false;
		}
	}
	
	/**
	 * Stops the music once per pause, so repeated calls have no further effect.
	 */
	public final void pause() {
		if (!paused) 
		{
			SoundPlayer.stop();
			paused = true;
		}
	}

	/**
	 * Only the upper bound of 300 is enforced here.
	 */
	public static void addEnergy(int amount)
	{
		if((energy+=amount)>300)
		{
			energy=300;
		}
	}
	
	/**
	 * Returns a share of the soldier's cost set by the current weather and its type, or 0 with no
	 * weather or an unlisted type. Example: under TitleEffects a type 9 soldier with cost 20 gives
	 * 30. Under DropEffect, type 6 is defused and gives 0.
	 */
	public static int calculateDamage(Soldier soldier)
	{
		if(weather==null)
		{
			return 0;
		}
		if(weather instanceof TitleEffects)
		{
			switch(soldier.getType())
			{
			case 1:
				return soldier.getCost()*80/100;
			case 9:
				return soldier.getCost()*150/100;
			default:
				break;
			}
		}else if(weather instanceof DropEffect)
		{
			switch(soldier.getType())
			{
			case 3:
				return soldier.getCost()*120/100;
			case 5:	
		    case 8:
			case 9:
			    return soldier.getCost()*80/100;
			case 6:
			    soldier.defuse();
		        return 0;
		    case 7:
			    return soldier.getCost()*150/100;
			default:
			    break;
			}
		}else if(weather instanceof BlackBackground)
		{
			switch(soldier.getType())
			{
			case 1:
			case 2:
		    case 3:
            case 4:
	        case 6:
            case 8:
		    case 10:
				return soldier.getCost()*50/100;
			case 5:	
				soldier.getCost();
				return 0;
			case 7:
				return soldier.getCost()<<1;
			case 9:
			    return soldier.getCost()*150/100;
			default:
				break;
			}
		}
		return 0;
	}
		
	/**
	 * Scales a soldier's health by the current weather: TitleEffects cuts types 1 and 9 to 80% and
	 * raises type 6 to 120%, and BlackBackground raises type 7 to 150%.
	 */
	public static void applyEffect(Soldier soldier)
	{
		if(weather==null)
		{
			return;
		}
		if(weather instanceof TitleEffects)
		{
			switch(soldier.getType())
			{
			case 1:
			case 9:
				soldier.setHealth(soldier.getHealth()*80/100);
				return;
			case 6:
			    soldier.setHealth(soldier.getHealth()*120/100);
			    break;
			default:
			    break;
			}
			return;
		}
		if(weather instanceof BlackBackground)
		{
			switch(soldier.getType())
			{
			case 7:
			    soldier.setHealth(soldier.getHealth()*150/100);
				break;
			default:
				break;
			}
		}
	}
}
