package unnamed;

/**
 * Receives the Component on attach, detach and refresh.
 */
public interface MenuListener {
	void onAttach(Component c);
	void onDetach(Component c);
	void onRefresh(Component c);
}
