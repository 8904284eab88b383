import javax.microedition.lcdui.Graphics;

public class TextWrapper {

    private static final char[] defaultBreakChars = { ' ', '@', '-' };

    private TextTable font;

    private int spacing;

    private String text;

    private short[] lineRanges;

    private char[] breakChars;

    private int width;

    private Sprite[] styles;

    private int styleOffset, paletteIndex;

    private int fontHeight;

    public String tag;

    public TextWrapper(TextTable f) {
        font = f;
        reset();
    }

    protected TextWrapper() {
        font = null;
        reset();
    }

    /**
     * Paints the text onto the graphics given x and y coordinates and given a
     * flag for justification. Default justification is left-aligned.
     * 
     * @param g
     * @param x
     *            The x position of the paint
     * @param y
     *            The y position of the paint
     * @param flag
     *            Justification flag
     */
    public void paint(Graphics g, int x, int y, int flag) {
        if (text != null) {
            // Saves the font's current style and palette so the values captured at wrap time can be
            // applied while painting and then put back.
            Sprite[] tempStyles = font.getFont();
            int tempStyleOffset = font.getAlignment(), tempPaletteIndex = font.getFontIndex();

            if (styles != null) {
                font.setFont(styles);
                font.setAlignment(styleOffset);
            } else {
                font.setFontIndex(paletteIndex);
            }

            int col = y;
            if ((flag & Graphics.HCENTER) == Graphics.HCENTER) { // paint
                                                                 // horizontally
                                                                 // centered
                x += (width >> 1);
            } else if ((flag & Graphics.RIGHT) == Graphics.RIGHT) { // paint
                                                                    // right
                                                                    // justified
                x += width;
            }
            int cy = g.getClipY();
            int ch = g.getClipHeight();
            int lineHeight = getLineHeight();
            int max = cy + ch;
            int i = 0;
            if (y < cy) {
                // Skips whole lines above the clip rectangle. Example: y=10, clipY=50,
                // lineHeight=12 gives i=3 and col=46, so drawing starts at the last line that can
                // still reach into the clip.
                i = (cy - y) / lineHeight;
                col += i*lineHeight;
            }
            // Change to i<<1 because every line has two entries (start, length)
            i <<= 1;
            int len = lineRanges.length;
            // Stops once the line top passes the bottom of the clip, so only visible lines are
            // drawn.
            while (i < len && col <= max) {
                int start = lineRanges[i];
                int end = lineRanges[i + 1];
                // Blank lines (length 0) still advance col but draw nothing.
                if (end > 0) {
                    font.drawString(g, text, start, end, x, col, flag);
                }
                col += lineHeight;
                i += 2;
            }

            // Restores the font exactly as it was found, because the same TextTable may be shared
            // with other wrappers.
            if (styles != null) {
                font.setFont(tempStyles);
                font.setAlignment(tempStyleOffset);
            } else {
                font.setFontIndex(tempPaletteIndex);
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
        fontHeight = font.getLineHeight();

        short[] lineRanges = null;
        // Run through the string twice, once to calculate the number of lines
        // and set up a lineRanges array, and the second to fill in the
        // beginning index and length of each line
        for (int p = 0; p < 2; p++) {
            int v = 0, i = 0, j = 0;
            boolean lineBreak;
            int t2;
            while (i < stringLen) {
                // t2 = number of separator chars ('\r', '\n' or space) skipped
                // before the next line starts
                lineBreak = false;
                t2 = 0;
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
                            t2 = 2;
                        } else {
                            t2 = 1;
                        }
                        break;
                    }
                    int tlen = font.measureCharWidth(c);
                    // A character is added only if it still fits, or if it is the first of its
                    // line, so every line takes at least one character.
                    if (lineWidth + tlen > w && j > i) {
                        break;
                    }
                    lineWidth += tlen;
                    ++j;
                }
                // If the line ended at the width limit, go back to the last
                // break char so that a word is not split across two lines
                int indexOfChar = -1;
                // Backs up to a break char only when the width limit stopped the line, not on an
                // explicit newline or at the end of the text.
                if (!lineBreak && j < stringLen) {
                    for (int breakC = 0; breakC < breakChars.length; ++breakC) {
                        int tmpIndex = t.lastIndexOf(breakChars[breakC], j);
                        if (tmpIndex != -1) {
                            indexOfChar = Math.max(tmpIndex, indexOfChar);
                        }
                    }
                    // If the break char is at the start, then don't use it
                    int indexOf = (indexOfChar != -1 && indexOfChar > i ? indexOfChar
                            : -1);
                    // Only move back if the break char lies inside this line
                    if (indexOf != -1 && (indexOf < j)) {
                        j = indexOf;
                        // A space at the break is dropped from both lines (t2=1); '@' or '-' stays
                        // at the end of the current line (++j).
                        if (t.charAt(j) == ' ') {
                            t2 = 1;
                        } else {
                            t2 = 0;
                            ++j;
                        }
                    }
                }
                // Only the second pass has an output array
                if (lineRanges != null) {
                    // Start and length are stored as shorts, so text longer than 32767 characters
                    // would wrap around.
                    lineRanges[v] = (short) i;
                    lineRanges[v + 1] = (short) (j - i);
                }
                v += 2;
                // Now re-adjust i for next line to start at
                i = j + t2;
            }

            // If first pass, then have to set up the lineRanges array
            if (lineRanges == null) {
                lineRanges = new short[v];
            }
        }

        // The local array shadows the field; it is stored only after both passes are done.
        this.lineRanges = lineRanges;

        // Captures the font's style at wrap time; paint reapplies it even if the font is changed
        // in between.
        styles = font.getFont();
        if (styles != null) {
            styleOffset = font.getAlignment();
        } else {
            paletteIndex = font.getFontIndex();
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
        styles = null;
        styleOffset = paletteIndex = 0;
        lineRanges = null;
        styles = null;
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
