package game;

/**
 * Plain holder for a skill's cost, level and title. Setters accept any value unchecked.
 */
public final class SkillInfo {
	
	private int cost;
	private int level;
	private String title;

	public final int getLevel() {
		return this.level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final int getCost() {
		return this.cost;
	}

	public final void setCost(int cost) {
		this.cost = cost;
	}

}
