package game;

/**
 * Plain holder; getSkills and setSkills share the array reference with the caller.
 */
public final class GameState {
	private int level;// 等級
	private int gold;
	private int exp;
	private int rank;// 排名
	private String name;
	private int[] skills;// 技能
	public final int getLevel() {
		return level;
	}
	public final void setLevel(int level) {
		this.level = level;
	}
	public final int getGold() {
		return gold;
	}
	public final void setGold(int gold) {
		this.gold = gold;
	}
	public final int getExp() {
		return exp;
	}
	public final void setExp(int exp) {
		this.exp = exp;
	}
	public final int getRank() {
		return rank;
	}
	public final void setRank(int rank) {
		this.rank = rank;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final int[] getSkills() {
		return skills;
	}
	public final void setSkills(int[] skills) {
		this.skills = skills;
	}

}
