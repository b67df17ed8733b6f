/*
 * Draws strings with a bitmap font whose characters map by position in a charset string to a
 * parallel glyph array. A string's width is measured first so the anchor flags can shift the start
 * point, then each glyph is drawn left to right. Each drawn glyph advances the pen by its width
 * plus the spacing. Characters missing from the charset draw as the space glyph, or are skipped
 * when there is no space.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.kf.casino.Main;

public final class BitmapFont {
	private String charset;

	private Glyph[] glyphs;

	public int height, baseline;

	private int spacing = 0;

	private int defaultStyle = -1;

	/**
	 * Glyph i draws charset character i, so the two resources must line up. The line height comes
	 * from the first glyph, so the glyph set must not be empty.
	 */
	public BitmapFont(int charsetId, int glyphsId) {
		charset = Main.getString(charsetId);
		baseline = 0;
		baseline += height * 1 / 6;

		glyphs = Main.getItems(glyphsId);
		height = glyphs[0].getHeight();
	}

	/**
	 * The new glyphs go after the old ones and the new characters after the old charset, so the
	 * positional pairing still holds.
	 */
	public final void appendGlyphs(int charsetId, int glyphsId) {
		Glyph[] added = Main.getItems(glyphsId);
		Glyph[] array = new Glyph[glyphs.length + added.length];
		System.arraycopy(glyphs, 0, array, 0, glyphs.length);
		System.arraycopy(added, 0, array, glyphs.length, added.length);
		charset = new StringBuffer().append(charset).append(Main.getString(charsetId)).toString();
		glyphs = array;
	}

	public final void drawText(Graphics g, String s, int col, int row, int flags) {
		drawStyledText(g, defaultStyle, s, col, row, flags);
	}

	private void drawStyledText(Graphics gfx, int flags, String text, int x, int y, int anchor) {
		drawTextLine(gfx, flags, text, x, y, anchor, false);
	}

	/**
	 * Anchor bits follow the MIDP Graphics values: 1 centres horizontally, 8 right-aligns, 2
	 * centres vertically and 32 bottom-aligns; otherwise the text is left/top anchored. For
	 * example, a 40-pixel string centred at x=100 starts at 80. The optional line runs from the
	 * start to the pen's end, baseline pixels above the bottom.
	 */
	private void drawTextLine(Graphics graphics, int flags, String text, int x, int y, int anchor, boolean drawLine) {
		int width = measureText(text);
		int drawX = 0;
		char ch;
		Glyph g;
		if ((anchor & 1) != 0)
			x -= width >> 1;
		else if ((anchor & 8) != 0)
			x -= width;

		if ((anchor & 2) != 0)
			y -= height >> 1;
		else if ((anchor & 32) != 0)
			y -= height;

		for (int i = 0; i < text.length(); i++) {

			ch = text.charAt(i);

			if ((g = glyphFor(ch, flags)) != null) {
				g.draw(graphics, x + drawX, y);

				drawX += g.getWidth() + spacing;
			}
		}

		if (drawLine) {
			graphics.drawLine(x, y + height - baseline, x + drawX, y + height - baseline);
		}
	}

	/**
	 * Each counted glyph adds its spacing, including the last one, so the width matches the pen
	 * advance in drawTextLine.
	 */
	private int measureText(String s) {
		int w = 0;
		char ch;

		for (int i = 0; i < s.length(); i++) {
			ch = s.charAt(i);
			Glyph g = glyphFor(ch, defaultStyle);
			if (g != null) {
				w += g.getWidth() + spacing;
			}
		}

		return w;
	}

	// Unknown characters fall back to the glyph for a space.
	private Glyph glyphFor(char c, int unused) {
		int ic;
		if ((ic = charset.indexOf(c)) < 0)
			ic = charset.indexOf(' ');
		if (ic > -1) {
			return glyphs[ic];
		} else {
			return null;
		}
	}
}
