package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One tile of the board, centred at (x, y) in its 40 px cell. Two pieces share each picture
 * index. state 0 is face down, 2 turned by a pick and waiting, 1 shown: a shown piece shrinks
 * away over FADE_FRAMES frames and is then removed.
 */
public final class Piece
{
	public static Image faceImage, backImage, tileImages[];
	private static final int FADE_FRAMES = 8;
	public int index, state;
	public boolean removed;
	private final int x, y;
	private int fade;

	public Piece(int index, int x, int y)
	{
		this.index = index;
		this.x = x;
		this.y = y;
	}

	public boolean canFlip()
	{
		return state == 0;
	}

	public void flip()
	{
		state = 2;
	}

	public void hide()
	{
		state = 0;
	}

	public void show()
	{
		state = 1;
	}

	public void draw(Graphics g)
	{
		if (state == 0) {
			if (backImage == null) {
				backImage = GameCanvas.loadImage("/pieceBack.png");
			}
			GameCanvas.drawSprite(g, backImage, x, y, 0, Graphics.HCENTER | Graphics.VCENTER);
		} else if (state == 2) {
			drawFace(g, 20);
		}
	}

	public void drawFade(Graphics g)
	{
		if (state != 1) {
			return;
		}
		if (++fade >= FADE_FRAMES) {
			removed = true;
			return;
		}
		drawFace(g, 20 - fade * 20 / FADE_FRAMES);
	}

	/**
	 * Draws the face and its picture, clipped to a square of twice half around the centre.
	 */
	private void drawFace(Graphics g, int half)
	{
		if (faceImage == null) {
			faceImage = GameCanvas.loadImage("/pieceFace.png");
		}
		if (tileImages[index] == null) {
			tileImages[index] = GameCanvas.loadImage("/tile_" + index + ".png");
		}
		g.setClip(x - half, y - half, 2 * half, 2 * half);
		GameCanvas.drawSprite(g, faceImage, x, y, 0, Graphics.HCENTER | Graphics.VCENTER);
		GameCanvas.drawSprite(g, tileImages[index], x, y, 0, Graphics.HCENTER | Graphics.VCENTER);
		g.setClip(0, 0, 240, 320);
	}
}
