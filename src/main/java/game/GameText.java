/*
 * Builds the game's fixed Chinese UI strings once, in a static initializer run when the class is
 * first used; only the labels array is kept in a field.
 */
package game;

public final class GameText {

	static final String[] labels;

	static {
		final String[] lbsTmp = {
		"人物",
		"物品",
		"武功",
		"系统",
		"保存",
		"加载",
		"选项",
		"退出",
		"", "", "", "", "", "",
		"声音-已开",
		"声音-已关",
		"移动速度-慢",
		"移动速度-快",
		"移动速度-中",
		"任务",
		"", "",
		"使用",
		"丢弃",
		"装备",
		"购买",
		"攻击",
		"攻击",
		"物品",
		"商店",
		"休息",
		"逃跑",
		"", "", "", "",
		"开通永久双倍经验",
		"双倍物品掉落概率",
		"获得10000两游戏币",
		"获得100个丹田石",
		"所有角色连升3级",
		"获得避怪戒指",
		"获得速度之鞋",
		"死亡复活",
		"开通第2、3个存档"};
		// The trailing comma adds no element, so this array has eleven entries, indexed 0 to 10.
		labels = new String[]
			{"旧的回忆", "新的故事", "游戏设置", "游戏帮助", "退出游戏", "关 于", "游戏社区", "搜狐游戏中心", "更多游戏", "QQ游戏中心", "QQ游戏积分",};
		final String labelA[] = {"物品", "属性", "装备", "武功", "称号", "商城", "存档", "读档", "设置", "退出",};
		final String labelAB[] = {"武功详细信息", "升级", "下一级武功信息",};
		final String labelB[] = {"购买1个", "购买5个", "购买10个",};
		final String labelBA[] = {"卖出1个", "卖出5个", "卖出10个", "卖出全部",};
		final String labelAC[] = {"男", "女", "-",};
		final String labelC[] =
			{"名  称:", "性  别:", "等  级:", "经  验:", "生  命:", "内  力:", "物  攻:", "术  攻:", "物  防:", "术  防:", "力  量:", "体  质:", "智  力:", "敏  捷:", "意  志:",};
		// Help lines stating stat ratios, such as one point of strength giving three physical
		// attack; no code here applies them.
		final String about[] =
			{"力量属性每增加1，物理攻击就会增加3",
			 "智力属性每增加1，法术攻击就会增加3",
			 "体质属性每增加1，生命值就会增加8，物理防御会增加2",
			 "意志属性每增加1，内力值就会增加6，法术防御会增加2",
			 "已经学会的武功可以通过一定数量的丹田石来升级，提高其威力",
			 "在游戏菜单里可以查看已经获得的称号，有些称号需要费很大力气才能获得"};
	}

}
