package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A box of word-wrapped texts. When they are longer than the box, select(0) scrolls them down and
 * select(1) up a line at a time, and the scroll arrow in the column right of the box shows where
 * more lies. The game always passes 2, 0, false, false as the last four arguments and false to
 * add; they change nothing.
 */
public final class Menu
{
	private final GameFont font;
	private final int x, y, width, height;
	private final Vector lines = new Vector();
	private int top;

	public Menu(GameFont font, int x, int y, int width, int height, int unused1, int unused2, boolean unused3, boolean unused4)
	{
		this.font = font;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void add(String text, boolean unused)
	{
		Vector wrapped = GameFont.wrap(text, width, 0);
		for (int i = 0; i < wrapped.size(); i++) {
			lines.addElement(wrapped.elementAt(i));
		}
	}

	private int rows()
	{
		return height / Layout.rowHeights[1];
	}

	public void select(int direction)
	{
		if (direction == 0 && top + rows() < lines.size()) {
			top++;
		} else if (direction == 1 && top > 0) {
			top--;
		}
	}

	public void draw(Graphics g)
	{
		for (int i = top; i < lines.size() && i < top + rows(); i++) {
			font.drawText(g, (String) lines.elementAt(i), x, y + (i - top) * Layout.rowHeights[1], 0);
		}
		int arrowX = x + width + ((Layout.rowHeights[2] - ButtonBar.scrollArrow.getWidth()) >> 1);
		if (top > 0) {
			GameCanvas.drawSprite(g, ButtonBar.scrollArrow, arrowX, y - GameCanvas.wobbleOffset, 0, 0);
		}
		if (top + rows() < lines.size()) {
			GameCanvas.drawSprite(g, ButtonBar.scrollArrow, arrowX, y + height - ButtonBar.scrollArrow.getHeight() + GameCanvas.wobbleOffset, 3, 0);
		}
	}
}
