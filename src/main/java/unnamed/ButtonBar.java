package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A column of buttons, one of them selected. Each set lists its button ids and, beside them, the
 * string table entries of their labels; set 0 holds the languages, whose names stand at their
 * language id.
 */
public final class ButtonBar
{
	public static Image arrow, scrollArrow;
	private static final int IDS[][] = {null, {10, 11, 12, 13, 14, 15}, {20, 21}, {25, 27, 28}, {31, 32, 33, 34}};
	private static final int LABELS[][] = {null, {12, 13, 14, 15, 16, 17}, {21, 22}, {9, 23, 25}, {26, 27, 29, 36}};
	/**
	 * The Sound button shows the entry after its label while sound is on.
	 */
	private static final int SOUND_ID = 25;
	private int ids[], labels[];
	public int selected;

	public ButtonBar()
	{
		if (arrow == null) {
			arrow = GameCanvas.loadImage("/arrow.png");
		}
		if (scrollArrow == null) {
			scrollArrow = GameCanvas.loadImage("/scrollArrow.png");
		}
	}

	public void load(int set)
	{
		if (set == 0) {
			ids = GameCanvas.languageIds;
			labels = GameCanvas.languageIds;
		} else {
			ids = IDS[set];
			labels = LABELS[set];
		}
		reset();
	}

	public void reset()
	{
		selected = 0;
	}

	public void clear()
	{
		ids = null;
		labels = null;
	}

	/**
	 * 0 moves up and 1 down, wrapping at both ends.
	 */
	public void move(int direction)
	{
		selected = (selected + (direction == 0 ? ids.length - 1 : 1)) % ids.length;
	}

	public boolean isPressed(int id)
	{
		return ids[selected] == id;
	}

	/**
	 * The buttons stand one under the other from (x, y), 240 - 2x wide and gap apart. The game
	 * always passes 0 for a, b and c; they change nothing.
	 */
	public void draw(Graphics g, int x, int y, int a, int gap, int b, int c)
	{
		int height = Layout.rowHeights[0];
		for (int i = 0; i < ids.length; i++) {
			int top = y + i * (height + gap);
			GameCanvas.drawRoundPanel(g, i == selected ? 0xffffff : 0xA914B4, i == selected ? 0xA914B4 : 0x730E7B, x, top, 240 - 2 * x, height, false);
			int label = labels[i] + ((ids[i] == SOUND_ID && GameCanvas.soundOn) ? 1 : 0);
			GameCanvas.font.drawText(g, GameCanvas.strings.get(label), 120, top + ((height - GameFont.lineHeight()) >> 1), 1);
		}
	}
}
