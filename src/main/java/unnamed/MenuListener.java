package unnamed;

/**
 * Receives the last open Component when fire, the left soft key or the right soft key is pressed
 * on it.
 */
public interface MenuListener {
	void onFire(Component c);
	void onLeftSoftKey(Component c);
	void onRightSoftKey(Component c);
}
