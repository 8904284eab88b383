import javax.microedition.lcdui.Graphics;

public class TextWrapper {

    private static final char[] defaultBreakChars = { ' ', '@', '-' };

    private TextTable table;

    private int spacing;

    private String text;

    private short[] lineRanges;

    private char[] breakChars;

    private int width;

    private Sprite[] font;

    private int mirror, fontIndex;

    private int fontHeight;

    public String tag;

    public TextWrapper(TextTable f) {
        table = f;
        reset();
    }

    protected TextWrapper() {
        table = null;
        reset();
    }

    /**
     * Paints the text onto the graphics given x and y coordinates and given a
     * anchor for justification. Default justification is left-aligned.
     * 
     * @param g
     * @param x
     *            The x position of the paint
     * @param y
     *            The y position of the paint
     * @param anchor
     *            Justification anchor
     */
    public void paint(Graphics g, int x, int y, int anchor) {
        if (text != null) {
            // Saves the table's current font, mirror and font index so the values captured at wrap
            // time can be applied while painting and then put back.
            Sprite[] savedFont = table.getFont();
            int savedMirror = table.getMirror(), savedFontIndex = table.getFontIndex();

            if (font != null) {
                table.setFont(font);
                table.setMirror(mirror);
            } else {
                table.setFontIndex(fontIndex);
            }

            int lineY = y;
            if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) { // paint
                                                                 // horizontally
                                                                 // centered
                x += (width >> 1);
            } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) { // paint
                                                                    // right
                                                                    // justified
                x += width;
            }
            int clipY = g.getClipY();
            int clipHeight = g.getClipHeight();
            int lineHeight = getLineHeight();
            int clipBottom = clipY + clipHeight;
            int i = 0;
            if (y < clipY) {
                // Skips whole lines above the clip rectangle. Example: y=10, clipY=50,
                // lineHeight=12 gives i=3 and lineY=46, so drawing starts at the last line that can
                // still reach into the clip.
                i = (clipY - y) / lineHeight;
                lineY += i*lineHeight;
            }
            // Change to i<<1 because every line has two entries (start, length)
            i <<= 1;
            int len = lineRanges.length;
            // Stops once the line top passes the bottom of the clip, so only visible lines are
            // drawn.
            while (i < len && lineY <= clipBottom) {
                int start = lineRanges[i];
                int length = lineRanges[i + 1];
                // Blank lines (length 0) still advance lineY but draw nothing.
                if (length > 0) {
                    table.drawString(g, text, start, length, x, lineY, anchor);
                }
                lineY += lineHeight;
                i += 2;
            }

            // Restores the font exactly as it was found, because the same TextTable may be shared
            // with other wrappers.
            if (font != null) {
                table.setFont(savedFont);
                table.setMirror(savedMirror);
            } else {
                table.setFontIndex(savedFontIndex);
            }

        }
    }

    /**
     * Prepares the class to display text instance. Returns the number of
     * lines needed to display the text.
     * 
     *
     * @param t
     *            The text to be displayed
     * @param w
     *            The width of the text
     * 
     */
    public int wrapText(String t, int w) {
        text = t;
        width = w;
        int stringLen = t.length();
        fontHeight = table.getLineHeight();

        short[] lineRanges = null;
        // Run through the string twice, once to calculate the number of lines
        // and set up a lineRanges array, and the second to fill in the
        // beginning index and length of each line
        for (int p = 0; p < 2; p++) {
            int rangeIndex = 0, i = 0, j = 0;
            boolean lineBreak;
            int skipCount;
            while (i < stringLen) {
                // skipCount = number of separator chars ('\r', '\n' or space) skipped
                // before the next line starts
                lineBreak = false;
                skipCount = 0;
                int lineWidth = 0;
                j = i;
                while (lineWidth <= w && j < stringLen) {
                    char c = t.charAt(j);
                    // A leading space on a line is consumed, not drawn, and i moves past it.
                    if (i == j && c == ' ') { // We are at the beginning of a
                                                // new line
                        ++i;
                        if (++j < stringLen) {
                            c = t.charAt(j);
                        } else {
                            // End of string, so break and it will fall out in
                            // the while
                            break;
                        }
                    }
                    if (c == '\n' || c == '\r') {
                        lineBreak = true;
                        // Because of the end of string, can't use charAt(j+1)
                        if (c == '\r' && j + 1 < stringLen
                                && t.charAt(j + 1) == '\n') {
                            skipCount = 2;
                        } else {
                            skipCount = 1;
                        }
                        break;
                    }
                    int charWidth = table.measureCharWidth(c);
                    // A character is added only if it still fits, or if it is the first of its
                    // line, so every line takes at least one character.
                    if (lineWidth + charWidth > w && j > i) {
                        break;
                    }
                    lineWidth += charWidth;
                    ++j;
                }
                // If the line ended at the width limit, go back to the last
                // break char so that a word is not split across two lines
                int lastBreak = -1;
                // Backs up to a break char only when the width limit stopped the line, not on an
                // explicit newline or at the end of the text.
                if (!lineBreak && j < stringLen) {
                    for (int breakC = 0; breakC < breakChars.length; ++breakC) {
                        int tmpIndex = t.lastIndexOf(breakChars[breakC], j);
                        if (tmpIndex != -1) {
                            lastBreak = Math.max(tmpIndex, lastBreak);
                        }
                    }
                    // If the break char is at the start, then don't use it
                    int breakIndex = (lastBreak != -1 && lastBreak > i ? lastBreak
                            : -1);
                    // Only move back if the break char lies inside this line
                    if (breakIndex != -1 && (breakIndex < j)) {
                        j = breakIndex;
                        // A space at the break is dropped from both lines (skipCount=1); '@' or '-' stays
                        // at the end of the current line (++j).
                        if (t.charAt(j) == ' ') {
                            skipCount = 1;
                        } else {
                            skipCount = 0;
                            ++j;
                        }
                    }
                }
                // Only the second pass has an output array
                if (lineRanges != null) {
                    // Start and length are stored as shorts, so text longer than 32767 characters
                    // would wrap around.
                    lineRanges[rangeIndex] = (short) i;
                    lineRanges[rangeIndex + 1] = (short) (j - i);
                }
                rangeIndex += 2;
                // Now re-adjust i for next line to start at
                i = j + skipCount;
            }

            // If first pass, then have to set up the lineRanges array
            if (lineRanges == null) {
                lineRanges = new short[rangeIndex];
            }
        }

        // The local array shadows the field; it is stored only after both passes are done.
        this.lineRanges = lineRanges;

        // Captures the table's font at wrap time; paint reapplies it even if the font is changed
        // in between.
        font = table.getFont();
        if (font != null) {
            mirror = table.getMirror();
        } else {
            fontIndex = table.getFontIndex();
        }

        return getLineCount();

    }

    /**
     * Returns the number of lines needed to display the entire text.
     */
    public int getLineCount() {
        // Two entries (start, length) per line. This throws if wrapText has not been called since
        // reset.
        return lineRanges.length >> 1;
    }

    /**
     * This will return the line height (font height + spacing in pixels)
     */
    public int getLineHeight() {
        return fontHeight + spacing;
    }

    /**
     * This will reset, destroy the stored text
     */
    public void reset() {
        text = null;
        spacing = 0;
        fontHeight = 0;
        width = 0;
        font = null;
        mirror = fontIndex = 0;
        lineRanges = null;
        font = null;
        // The break chars default to space, '@' and '-'.
        breakChars = defaultBreakChars;
    }

    /**
     * Returns the text of the wrapper.
     * 
     */
    public String getText() {
        return text;
    }

}
