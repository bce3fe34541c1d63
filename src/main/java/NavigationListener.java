/**
 * Receives the menu carousel's choice: the index of the highlighted entry when FIRE is pressed.
 */
public interface NavigationListener {

	void navigate(int direction);
}
