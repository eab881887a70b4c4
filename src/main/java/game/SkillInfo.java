package game;

/**
 * A country on the war map: its index, title and the level shown beside its emblem. Setters
 * accept any value unchecked.
 */
public final class SkillInfo {
	
	private int level;
	private int index;
	private String title;

	public final int getIndex() {
		return this.index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final int getLevel() {
		return this.level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

}
