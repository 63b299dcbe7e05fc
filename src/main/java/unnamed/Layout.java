package unnamed;

/**
 * The row sizes the menus draw with.
 */
public final class Layout
{
	/**
	 * 0: a ButtonBar button's height; 1: a Menu text line's height; 2: the column right of a Menu
	 * that holds its scroll arrow.
	 */
	public static final int rowHeights[] = {20, 18, 20};
}
