import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 
// TextRenderer.java - The public TextRenderer class that draws text from bitmap font strips
//

public final class TextRenderer {

	// A font image is a strip of 95 equal cells for the characters ' ' to '~'
	private static final int CELLS = 95;

	// Maps each character to its cell; characters outside the strip use the blank cell
	public static void init() {
		// The new array is all zeros, so codes below ' ' and 127 fall on cell 0, the blank.
		glyphs = new int[128];
		for (int c = ' '; c <= '~'; c++)
			glyphs[c] = c - ' ';
	}

	// Draws text centred on x, top at y, each glyph with the given anchor and gap extra pixels between letters
	public static void draw(Graphics g, String text, int x, int y, int anchor, int gap, Image font) {
		if (text.length() == 0)
			return;
		int width = font.getWidth() / CELLS;
		// Total width is n cells plus the gaps between them only. For example, 3 letters of 8 px
		// with gap 1 take 3 * 9 - 1 = 26 px, so left = x - 13.
		int left = x - (text.length() * (width + gap) - gap) / 2;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Characters of 128 and above also use the blank cell.
			int cell = c < glyphs.length ? glyphs[c] : 0;
			g.drawRegion(font, cell * width, 0, width, font.getHeight(), Sprite.TRANS_NONE, left + i * (width + gap), y, anchor);
		}
	}

	// Draws text centred on x, top at y, with one pixel between letters
	public static void draw(Graphics g, String text, int x, int y, int anchor, Image font) {
		draw(g, text, x, y, anchor, 1, font);
	}

	private static int[] glyphs;
}
