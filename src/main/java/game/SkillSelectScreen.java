/*
 * Lets the player fill 1 to 3 skill slots from a 15-skill grid and then confirm a battle. On a new
 * game an intro panel is shown first, and any key dismisses it. After that, arrows move a cursor
 * over a 4-column grid, fire adds the highlighted skill and right soft removes the last filled
 * slot. Once every slot is filled, a yes/no dialog takes all input: yes passes the slots to
 * BattleScreen.skillIds and requests scene 4, and no requests scene 3. step handles input first
 * and renders last.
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

public final class SkillSelectScreen implements MenuListener, Stage {
	
	private GameScreen engine;
	private Graphics graphics;
	private int screenWidth;
	private int screenHeight;
	private UiSprite skillGrid;
	private Image selectFrame;
	private Image selectSlot;
	/**
	 * Cursor over the grid, 0..14: the column is index%4 and the row is index/4. It also indexes
	 * skillNames and skillDescriptions.
	 */
	private int selectedIndex;
	/**
	 * Key handled by the previous grid step; a key is acted on only when it differs, so a held key
	 * moves the cursor once, and a 0 re-arms it.
	 */
	private int lastKey;
	/**
	 * Stores each chosen skill as its index+1, so 0 marks an empty slot; the length is 1, 2 or 3,
	 * set in setScreen.
	 */
	private int[] skillSlots;
	private String[] skillNames;
	private String[] skillDescriptions; 
	/**
	 * True when no slot holds 0; it sends step to the confirm dialog and makes render draw it.
	 */
	private boolean allSlotsFilled;
	/**
	 * Set by the first key while the new-game intro shows; when MenuScreen.newGame is false the
	 * intro is never shown.
	 */
	private boolean descriptionShown;
	private String introText;
	private Image scrollBar;
	private int textY;
	private String[] choiceLabels;
	private int selectedChoice;
	
	public SkillSelectScreen() {
		this.skillNames = new String[] {
				"滚石", "落石", "崩山", "火冲", "乱火失", "火灵阵", "阻路", "阻路2", "施雨", "灼热", "暗影", "晴朗", "召唤将军1级", "召唤将军2级", "召唤将军3级"
		};
		this.skillDescriptions = new String[] {
				"自上而下滚落的石头，会将途经的敌人压死--消耗1气力", 
				"以空中掉落的巨石砸伤敌人--消耗2气力", 
				"地裂般的攻击可令敌人全体减少生命--消耗3气力", 
				"对前方直线敌人做出致命攻击--消耗1气力", 
				"对场景中的多数敌人施放火失攻击--消耗2气力", 
				"使得一条线路处于燃烧状态，接近的士兵都将被烧死--消耗3气力", 
				"在一条道路上生成路障，使得敌人暂时无法通过--消耗1气力", 
				"在两条道路上生成路障，使得敌人暂时无法通过--消耗2气力", 
				"改变气候为雨天。该天气下自爆兵将失去攻击能力--消耗1气力", 
				"改变气候为灼热。该状态下疯牛能力大大提高--消耗1气力", 
				"使天色变黑。此状态下弓箭兵攻击能力失效，刺客能力大大增强--消耗1气力", 
				"使天气保持正常--消耗1气力", 
				"召唤一个将军级别的士兵单位血量为总血量的1/3--消耗1气力", 
				"召唤一个将军级别的士兵单位血量为总血量的2/3--消耗2气力", 
				"召唤一个将军级别的士兵单位血量为满血--消耗3气力"
		};
		this.introText = "本游戏包含有大量的谋略技能，使用得当不仅可以扭转不利局面，更可让自己的攻势更加犀利。";
		this.textY = 210;
		this.choiceLabels = new String[] {
				"是", "否"
		};
	}

	// key codes are bit flags: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 left soft, 64 right soft
	public final void step(int key) {
		if(descriptionShown || !MenuScreen.newGame){//显示技能信息
			// In the dialog, up or left picks choice 0 and down or right picks choice 1. Fire acts
			// on the current choice with no lastKey check.
			if(allSlotsFilled){
				switch(key){
	        	case 1:
	        	case 4:
	        		selectedChoice = 0;
	        		this.engine.clearKeys();
	        		break;
	        	case 2:
	        	case 8:
	        		selectedChoice = 1;
	        		this.engine.clearKeys();
	        		break;
	        	case 16:
	        		if(selectedChoice == 0){
	        			// Hands over the array reference itself, so the battle receives the values
	        			// as index+1.
	        			BattleScreen.skillIds = skillSlots;
	        			this.engine.requestScene((byte)4);
	        		}else if(selectedChoice == 1){
	        			this.engine.requestScene((byte)3);
	        		}
	        		break;

	        	default:
	        		break;
	        	}
			}else if(this.lastKey != key){
				switch(key){
				case 1:
					if(this.selectedIndex > 3){
						this.selectedIndex -= 4;
						this.textY = this.screenHeight;
					}
					break;
				case 2:
					// Down from rows 0..2 adds 4 but clamps to 14, because row 3 holds only
					// 12..14: index 11 goes to 14, not 15.
					if(this.selectedIndex < 12){
						this.selectedIndex += 4;
						if(this.selectedIndex > 14){
							this.selectedIndex = 14;
						}
						this.textY = this.screenHeight;
					}
					break;
				case 4:
					if(this.selectedIndex > 0){
						this.selectedIndex--;
						this.textY = this.screenHeight;
					}
					break;
				case 8:
					if(this.selectedIndex < 14){
						this.selectedIndex++;
						this.textY = this.screenHeight;
					}
					break;
				case 16:

					// Fire puts selectedIndex+1 into the first empty slot unless that value is
					// already present, so duplicates and a full array change nothing.
					boolean contained = false;
					for(int i=0;i<skillSlots.length;i++){
						if(this.skillSlots[i] == this.selectedIndex+1){
							contained = true;
							break;
						}
					}
					if(!contained){
						for(int i=0;i<skillSlots.length;i++){
							if(this.skillSlots[i] == 0){
								this.skillSlots[i] = this.selectedIndex+1;
								break;
							}
						}
					}
					this.allSlotsFilled = true;
					for(int i=0;i<skillSlots.length;i++){
						if(this.skillSlots[i] == 0){
							this.allSlotsFilled = false;
						}
					}
					this.engine.clearKeys();
					break;
	            case 32:
	            	for(int i=0;i<skillSlots.length;i++){
	            		if(this.skillSlots[i] != 0){
	            			break;
	            		}
	            	}

	            	
	            	break;
	            case 64:
	            	// Right soft clears the highest nonzero slot; because fire fills the first
	            	// empty slot, the filled slots always form a prefix and this removes the
	            	// latest one.
	            	for(int i=skillSlots.length-1;i>=0;i--){
	            		if(this.skillSlots[i] > 0){
	            			this.skillSlots[i] = 0;
	            			break;
	            		}
	            	}
	            	this.allSlotsFilled = false;
	            	break;
	        	}
				this.lastKey = key;
			}
		}else{
			if(key != 0){
				this.descriptionShown = true;
				this.engine.clearKeys();
			}
		}
		this.render(this.graphics); 
	}

	public final void setScreen(GameScreen engine) {
		this.engine = engine;
		this.graphics = engine.getGraphics();
		this.screenWidth = GameScreen.getScreenWidth();
		this.screenHeight = GameScreen.getScreenHeight();
		this.skillGrid = new UiSprite(51, null);
		this.selectFrame = DrawUtil.loadImage("/sword/select2.png");
		this.selectSlot = DrawUtil.loadImage("/sword/select4.png");
		this.scrollBar = DrawUtil.loadImage("/sword/scrollBar3.png");
		// One slot by default; a stored byte of 1 under record 3 gives two slots, 2 gives three,
		// and any other value keeps one.
		this.skillSlots = new int[1];
		new SmsOrderCanvas(engine.getMidlet());
		if(SmsOrderCanvas.readRecordByte((byte)3) == 1){
			this.skillSlots = new int[2];
		}else {
			new SmsOrderCanvas(engine.getMidlet());
			if(SmsOrderCanvas.readRecordByte((byte)3) == 2){
				this.skillSlots = new int[3];
			}
		}
	}

	public final void render(Graphics graphics) {
		int PAD_X = 75;
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		this.skillGrid.runScript(graphics);
		graphics.setColor(0xe6de7e);
		DrawUtil.drawOutlinedString("技能选择", this.screenWidth >> 1, 18, -1, 0xa6ae7e, Graphics.HCENTER|Graphics.BOTTOM, graphics);
		int moveX = this.skillGrid.getOffsetX();
		int moveY = this.skillGrid.getOffsetY();
		int posY = 17;
		int slotsX = 100;
		for(int i=0;i<skillSlots.length;i++){
			int skillId = this.skillSlots[i];
			if(skillId != 0){
				// Maps the slot value to a frame of group 1: values 1..4 and 9..15 use value-1, 5
				// uses frame 7, and 6..8 use value-2, so 6 draws frame 4.
				switch(skillId){
				case 1:
				case 2:
				case 3:
				case 4:
					this.skillGrid.drawFrame(graphics, 1, skillId-1, moveX+slotsX, moveY+posY);
					break;
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					this.skillGrid.drawFrame(graphics, 1, skillId-1, moveX+slotsX, moveY+posY);
					break;
				case 5:
					this.skillGrid.drawFrame(graphics, 1, 7, moveX+slotsX, moveY+posY);
					break;
				case 6:
				case 7:
				case 8:
					this.skillGrid.drawFrame(graphics, 1, skillId-2, moveX+slotsX, moveY+posY);
					break;
				}
			}else{
				graphics.drawImage(this.selectSlot, moveX+slotsX, moveY+posY+7, 0);
			}
			slotsX += 46;
		}

		
		// The cursor cell's column steps 45 pixels from x 75 and its row steps 30 pixels from y
		// 52; index 6 gives (165, 82) before the grid offset is added.
		int posX = this.selectedIndex % 4;
		int posLine = this.selectedIndex / 4;
		int x = PAD_X + posX * 45;
		int y = 52 + posLine * 30;
		graphics.drawString("取消", this.screenWidth - (graphics.getFont().stringWidth("哈")<<1) - 12 - 59, this.screenHeight, Graphics.LEFT|Graphics.BOTTOM);
		
		graphics.setColor(0);
		// Each chosen skill's grid cell is covered by a black 36 by 33 box that starts 2 pixels
		// left of and above that cell's origin.
		for(int i=0;i<skillSlots.length;i++){
			int index = this.skillSlots[i]-1;
			if(index < 0){
				continue;
			}
			int remX = posX = index % 4;
			int remLine = posLine = index / 4;
			graphics.fillRect(PAD_X-2 + remX * 45 + moveX, 50 + remLine * 30 + moveY, 36, 33);
		}

		y = y + moveY;
		x = x + moveX;
		int boxWidth = this.selectFrame.getWidth();
		int boxHeight = this.selectFrame.getHeight();
		graphics.drawImage(this.selectFrame, x, y, 0);
		DrawUtil.drawImageRegion(graphics, this.selectFrame, 0, 0, boxWidth, boxHeight, 2, x+32-boxWidth, y);
		DrawUtil.drawImageRegion(graphics, this.selectFrame, 0, 0, boxWidth, boxHeight, 1, x, y+30-boxHeight);
		DrawUtil.drawImageRegion(graphics, this.selectFrame, 0, 0, boxWidth, boxHeight, 3, x+32-boxWidth, y+30-boxHeight);
		
		if(this.allSlotsFilled){
			graphics.setColor(0);
			
			// The dialog panel is 100 high, centred vertically and inset 59 on each side; the
			// choices sit at one third and two thirds of the width, with the selected one in red.
			DrawUtil.drawTiledFrame(graphics, 59, (this.screenHeight-100)>>1, this.screenWidth-118, 100, this.scrollBar, 30, 24);
			graphics.drawString("开 始 战 斗", this.screenWidth>>1, ((this.screenHeight-100)>>1)+40, Graphics.HCENTER|Graphics.BOTTOM);
			for(int i=0;i<2;i++){
				int splitWidth = this.screenWidth/3;
				if(i == this.selectedChoice){
					graphics.setColor(0xff0000);
					graphics.drawString(this.choiceLabels[i], splitWidth+(i*splitWidth), ((this.screenHeight-100)>>1)+70, Graphics.HCENTER|Graphics.BOTTOM);
				}else{
					graphics.setColor(0);
					graphics.drawString(this.choiceLabels[i], splitWidth+(i*splitWidth), ((this.screenHeight-100)>>1)+70, Graphics.HCENTER|Graphics.BOTTOM);
				}
			}
		}		
		if(!this.descriptionShown && MenuScreen.newGame){
			ObjectList lines = DrawUtil.wrapText(this.introText, this.screenWidth-25-118);
			int lineCount = lines.size();
			DrawUtil.drawTiledFrame(graphics, 59, 65, this.screenWidth-118, 30+(lineCount*graphics.getFont().getHeight()), this.scrollBar, 30, 24);
			graphics.setColor(0);
			int defY = 80;
			for(int i=0;i<lineCount;i++){
				String line = (String)lines.get(i);
				graphics.drawString(line, 74, defY, 0);
				defY += graphics.getFont().getHeight();
			}
		}else{
			graphics.setClip(0, 180, 240, 40);
			ObjectList lines = DrawUtil.wrapText(new StringBuffer().append(this.skillNames[this.selectedIndex]).append("：").append(this.skillDescriptions[this.selectedIndex]).toString(), 150);
			graphics.setColor(0xffffff);
			// Scrolls up one pixel per render and tiles copies of the text 30 pixels apart down to
			// y 210. When a copy's end plus the gap lies above 175, textY jumps to the start of
			// the next copy, so the scroll loops without a gap.
			this.textY--;
			int lineY = this.textY;
			while(lineY < 210){
				for(int index=0;index<lines.size();index++){
					graphics.drawString(lines.get(index).toString(), 80, lineY, 0);
					lineY += graphics.getFont().getHeight();
				}
				lineY += 30;
				if(lineY < 175){
					this.textY = lineY;
				}
			}
			
		}
	}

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

	public final void onRightSoftKey(Component component) {
		
	}

}
