package game;

/**
 * A city on the war map: its index, owner country, map position, name and neighbouring cities.
 * Plain holder; getNeighbors and setNeighbors share the array reference with the caller.
 */
public final class GameState {
	private int index;
	private int owner;
	private int x;
	private int y;
	private String name;
	private int[] neighbors;
	public final int getIndex() {
		return index;
	}
	public final void setIndex(int index) {
		this.index = index;
	}
	public final int getOwner() {
		return owner;
	}
	public final void setOwner(int owner) {
		this.owner = owner;
	}
	public final int getX() {
		return x;
	}
	public final void setX(int x) {
		this.x = x;
	}
	public final int getY() {
		return y;
	}
	public final void setY(int y) {
		this.y = y;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final int[] getNeighbors() {
		return neighbors;
	}
	public final void setNeighbors(int[] neighbors) {
		this.neighbors = neighbors;
	}

}
