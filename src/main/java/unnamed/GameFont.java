package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's texts with the phone's own fonts, white over a 1 px shadow in the colour it is
 * made with. Font 0 is the plain text and font 1 the bold one. Anchor 0 puts the left edge at x, 1
 * centres the text on x and 2 puts the right edge at x; y is the top, or with setAlign(1) the
 * middle and with setAlign(2) the bottom of the text.
 */
public final class GameFont
{
	private static final int ANCHORS[] = {Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT};
	private static final int STYLES[] = {Font.STYLE_PLAIN, Font.STYLE_BOLD};
	private static int selected, style, align;
	private final int shadowColor;

	public GameFont(int shadowColor)
	{
		this.shadowColor = shadowColor;
	}

	private static Font getFont(int font)
	{
		return Font.getFont(Font.FACE_PROPORTIONAL, STYLES[font] | style, Font.SIZE_MEDIUM);
	}

	public static void select(int font)
	{
		selected = font;
	}

	/**
	 * The style bits of javax.microedition.lcdui.Font added to every font.
	 */
	public static void setStyle(int fontStyle)
	{
		style = fontStyle;
	}

	public static void setAlign(int verticalAlign)
	{
		align = verticalAlign;
	}

	public static void reset()
	{
		selected = 0;
		style = 0;
		align = 0;
	}

	public static int stringWidth(String text)
	{
		return getFont(selected).stringWidth(text);
	}

	public static int lineHeight()
	{
		return getFont(selected).getHeight();
	}

	public static int ascent()
	{
		return getFont(selected).getBaselinePosition();
	}

	/**
	 * Splits text at its spaces into lines no wider than width; a longer word keeps a line alone.
	 */
	static Vector wrap(String text, int width, int font)
	{
		Font f = getFont(font);
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(' ', start);
			if (end == -1) {
				end = text.length();
			}
			String word = text.substring(start, end);
			String joined = line.length() == 0 ? word : line + " " + word;
			if (f.stringWidth(joined) > width && line.length() > 0) {
				lines.addElement(line);
				line = word;
			} else {
				line = joined;
			}
			start = end + 1;
		}
		lines.addElement(line);
		return lines;
	}

	public void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		drawText(g, text, x, y, anchor, selected);
	}

	public void drawText(Graphics g, String text, int x, int y, int anchor, int font)
	{
		Font f = getFont(font);
		g.setFont(f);
		y -= (align * f.getHeight()) >> 1;
		g.setColor(shadowColor);
		g.drawString(text, x + 1, y + 1, ANCHORS[anchor] | Graphics.TOP);
		g.setColor(0xffffff);
		g.drawString(text, x, y, ANCHORS[anchor] | Graphics.TOP);
	}

	public void drawText(Graphics g, String text, int x, int y, int anchor, int width, int font)
	{
		Vector lines = wrap(text, width, font);
		int height = getFont(font).getHeight();
		y -= (align * (lines.size() - 1) * height) >> 1;
		for (int i = 0; i < lines.size(); i++) {
			drawText(g, (String) lines.elementAt(i), x, y + i * height, anchor, font);
		}
	}

	/**
	 * Effect 1 shows the text steady and -1 makes it blink.
	 */
	public void drawText(Graphics g, String text, int x, int y, int anchor, int width, int font, int effect)
	{
		if (effect < 0 && ((GameCanvas.now >> 8) & 1) == 0) {
			return;
		}
		drawText(g, text, x, y, anchor, width, font);
	}

	public int measureText(String text, int width, int font)
	{
		return wrap(text, width, font).size() * getFont(font).getHeight();
	}

	public void drawTextBox(Graphics g, String text, int x, int y, int anchor, int width, int font)
	{
		int left = x - ((width * anchor) >> 1);
		int height = measureText(text, width, font);
		GameCanvas.drawRoundPanel(g, 0xA914B4, 0x730E7B, left, y - 2, width, height + 4, false);
		drawText(g, text, x, y, anchor, width, font);
	}
}
