/*
 * A full-screen game canvas for a Nokia MIDP phone that runs its own thread for the game loop. The
 * constructor starts that thread and waits until run sets the shared state to 1. run then waits
 * for showNotify to raise it to 2, calls the setup hooks and loops until state 4. Each pass
 * applies queued show and hide events (processState), times the frame, delivers pending data,
 * calls the subclass update, ticks the sound player and waits for paint to call render. Around
 * that loop sit double-buffered key input filled from the event thread and swapped by advanceKeys,
 * string tables, text drawn with a device Font or a sprite glyph font, letterboxing of a smaller
 * game area, and record store persistence.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class TextTable extends FullCanvas implements Runnable {
    /**
     * Lifecycle stage shared by all instances: 0 while the constructor waits, 1 once run has
     * started, 2 after the first showNotify, 3 while the game loop runs and 4 after handleState(3)
     * has destroyed the MIDlet.
     */
    private static volatile byte state;
    private long lastFrameTime;
    public static TextTable current;
    protected MIDlet midlet;
    SoundPlayer soundPlayer;
    /**
     * flushPending hands pendingKind and pendingData to onLoaded on the game thread and then drops
     * the data reference.
     */
    private volatile boolean hasPendingUpdate;
    private volatile int pendingKind;
    private volatile byte[] pendingData;
    private Object lock;
    boolean savedExitFlag;
    boolean wasHidden;
    private boolean showApplied;
    /**
     * Set by the first key press after a completed show; processState turns it into
     * handleState(5).
     */
    private volatile boolean resumePending;
    private boolean destroyRequested;
    boolean exitFlag;
    private boolean exitFlagA;
    private boolean exitFlagB;
    /**
     * Milliseconds left until updateLights renews the backlight; it counts down by the measured
     * frame delay.
     */
    private long lightTimer;
    private boolean lightsEnabled;
    private byte[] stringBytes;
    private char[] stringOffsets;
    /**
     * Decoded strings; once this is set, stringBytes and stringOffsets are null.
     */
    private String[] strings;
    private Font font = Font.getFont(0, 0, 0);
    private byte[] fontCodes;
    private int fontIndex = 1;
    /**
     * Sprite font or null for the system font. Entries 0, 1 and 2 carry line height, baseline and
     * the advance for missing characters in originY, and every entry carries its character code in
     * pivotX after setFont.
     */
    private Sprite[] glyphs;
    private int mirror;
    private Object keyLock = new Object();
    /**
     * Maps each key slot 1..63 to a device key code; unset slots stay 0, and setKey never looks up
     * code 0.
     */
    private static final int[] keyCodes = new int[64];
    /**
     * Read buffer that isPressed, isHeld and isJustReleased see; pendingKeyStates collects events
     * until advanceKeys swaps the two.
     */
    private byte[] keyStates = new byte[64];
    private byte[] pendingKeyStates = new byte[64];
    private int keyCycleA = 1;
    private int keyCycleB = 1;
    private int keyCycleC = 1;
    private boolean anyKeyChanged;
    private boolean anyKeyChangedPrev;
    /**
     * When non-null, a press of one of these device codes does not set anyKeyChanged in setKey. A
     * code that also maps to a slot still sets it through updateKey.
     */
    private static int[] ignoredKeys;
    private final Object frameLock = new Object();
    /**
     * Milliseconds credited to the current frame: the measured gap, clamped to maxFrameDelay and
     * padded up to targetFrameDelay by run.
     */
    private int frameDelay = 10;
    private int targetFrameDelay = 10;
    private int maxFrameDelay = 100;
    private boolean frameResetNeeded;
    private long startTime;
    /**
     * Size of the drawn game area; offsetX and offsetY centre it on the fixed screen size.
     */
    private int gameWidth;
    private int gameHeight;
    private int offsetX;
    private int offsetY;
    /**
     * Queued visibility event for processState: -1 none, 1 hide, 2 show.
     */
    private volatile int pendingState = -1;
    /**
     * lastDirty is the dirty value captured before a repaint and tells paint to redraw the
     * letterbox bars; repainting is set by run and cleared by paint once render has run.
     */
    private volatile boolean lastDirty;
    private volatile boolean dirty;
    private volatile boolean repainting;
    private volatile long stateChangeTime;
    /**
     * Visibility last applied by processState, 1 hidden or 2 shown.
     */
    private int lastState = 2;
    protected volatile boolean inPause;
    public String tag;
    /**
     * Game loop thread, also the monitor guarding pendingState between setVisibility and
     * processState; handleState(3) sets it to null.
     */
    static Thread thread;

    public final MIDlet getMIDlet() {
        return midlet;
    }

    private Object getLock() {
        // Created on first use; flushPending is the only shown caller.
        if (lock == null)
            lock = new Object();
        return lock;
    }

    void flushPending() {
        // Unlocked early exit; the flag is tested again under the lock so onLoaded runs at most
        // once per pending update.
        if (!hasPendingUpdate)
            return;
        synchronized (getLock()) {
            if (hasPendingUpdate) {
                hasPendingUpdate = false;
                onLoaded(pendingKind, pendingData);
                pendingData = null;
            }
        }
    }

    static void sleep(long millis) {
        // Sleeps of 50 ms or more give other threads a turn before sleeping.
        if (millis >= 50L)
            Thread.yield();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Store names are the decimal id. Records 1..count are concatenated in order, so records of 10
     * and 5 bytes give one 15-byte array. Any failure, including a missing store, returns null.
     */
    public byte[] readStore(int id) {
        RecordStore store = null;
        byte[] data;
        try {
            store = RecordStore.openRecordStore(String.valueOf(id), false);
            int count = store.getNumRecords();
            int totalSize = 0;
            for (int i = 1; i <= count; i++)
                totalSize += store.getRecordSize(i);
            data = new byte[totalSize];
            int offset = 0;
            for (int i = 1; i <= count; i++)
                offset += store.getRecord(i, data, offset);
        } catch (Throwable t) {
            data = null;
        }
        // The store is closed on success and on failure; close errors are ignored.
        if (store != null)
            try {
                store.closeRecordStore();
            } catch (Throwable ignored) {
            }
        return data;
    }

    /**
     * Replaces the whole store. An existing store with this name is deleted first, so null data
     * only deletes and still returns true.
     */
    public boolean writeStore(int id, byte[] data) {
        String name = String.valueOf(id);
        RecordStore store = null;
        boolean ok = true;
        try {
            String[] stores = RecordStore.listRecordStores();
            if (stores != null) {
                for (int i = 0; i < stores.length; i++) {
                    if (name.equals(stores[i])) {
                        RecordStore.deleteRecordStore(name);
                        break;
                    }
                }
            }
            if (data != null) {
                store = RecordStore.openRecordStore(name, true);
                int maxSize = 786432;
                // Ceiling division into records of at most 786432 bytes: 1,000,000 bytes gives 2
                // records, of 786432 and 213568 bytes. Empty data creates a store with no records,
                // which readStore returns as an empty array.
                int total = (data.length + maxSize - 1) / maxSize;
                int offset = 0;
                for (int i = 1; i <= total; i++) {
                    int len = data.length - offset;
                    if (len > maxSize)
                        len = maxSize;
                    store.addRecord(data, offset, len);
                    offset += len;
                }
            }
        } catch (Throwable t) {
            // False on any failure; a store already deleted at that point stays deleted.
            ok = false;
        }
        if (store != null)
            try {
                store.closeRecordStore();
            } catch (Throwable ignored) {
            }
        return ok;
    }

    synchronized void startShutdown(boolean flag) {
        // Only the first call has any effect; the three exit flags are set together.
        if (destroyRequested)
            return;
        destroyRequested = true;
        exitFlagA = true;
        exitFlag = true;
        exitFlagB = true;
    }

    private void updateLights() {
        lightTimer -= getFrameDelay();
        if (lightTimer <= 0) {
            lightTimer = 2000; // Keep alive
            // Light 0 to level 100, renewed every 2000 ms of frame time while lightsEnabled is on.
            DeviceControl.setLights(0, 100);
        }
    }

    public final String getString(int index) {
        // After buildStringArray this is a plain array lookup; the packed path below is used only
        // while building.
        if (strings != null)
            return strings[index];
        // Entry index spans from its offset to the next one, so a table needs count + 1 offsets.
        char start = stringOffsets[index];
        int len = stringOffsets[index + 1] - start;
        if (stringOffsets[0] != 0)
            len -= 2;
        String result = null;
        try {
            // Bytes are decoded as UTF-8; a decoding failure returns null.
            result = new String(stringBytes, start, len, "UTF-8");
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * The resource holds a short count followed by one short length and that many UTF-8 bytes per
     * string. The byte array size is the resource size minus the count and length shorts, 2 *
     * (count + 1) bytes. Three strings of 4, 5 and 6 bytes make a 23-byte resource, 15 string
     * bytes and offsets 0, 4, 9 and 15. An id of -1 only clears the table.
     */
    public final void loadStrings(int id) {
        strings = null;
        stringBytes = null;
        stringOffsets = null;
        if (id == -1)
            return;
        DataInputStream stream = null;
        try {
            stream = ResourceLoader.openStream(id);
            stringOffsets = new char[stream.readShort() + 1];
            stringBytes = new byte[ResourceLoader.dataSizes[id & 1023] - (stringOffsets.length << 1)];
            int offset = 0;
            int i = 0;
            while (i < stringOffsets.length - 1) {
                stringOffsets[i] = (char) offset;
                int b = stream.readShort();
                if (b > 0)
                    stream.readFully(stringBytes, offset, b);
                offset += b;
                i++;
            }
            stringOffsets[i] = (char) offset;
        } catch (Exception ignored) {
        }
        try {
            stream.close();
        } catch (Exception ignored) {
        }
        // Converts the packed bytes into strings right away and frees the packed arrays.
        buildStringArray();
    }

    private void buildStringArray() {
        // Must be cleared first so getString decodes from the packed arrays instead of returning
        // from the old array.
        strings = null;
        if (stringBytes != null) {
            String[] array = new String[stringOffsets.length - 1];
            for (int i = 0; i < array.length; i++)
                array[i] = getString(i);
            strings = array;
            stringBytes = null;
            stringOffsets = null;
        }
    }

    public static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public void setFont(Sprite[] sprites) {
        glyphs = sprites;
        if (glyphs != null) {
            // Decode delta-packed character codes into pivotX once; originY 255 marks an undecoded table.
            if (sprites[3].originY == 0xFF) {
                // Clearing the marker keeps a later call with the same array from decoding again.
                sprites[3].originY = 0;
                short accumulated = 0;
                int i = 0;
                while (i < sprites.length) {
                    Sprite spr = sprites[i];
                    accumulated = (short) (accumulated + (spr.x << 8) + (spr.y & 255));
                    // The pivot values move into x and y before pivotX is overwritten with the
                    // code.
                    spr.x = spr.pivotX;
                    spr.y = spr.pivotY;
                    spr.pivotX = accumulated;
                    i++;
                }
            }
        }
    }

    public Sprite[] getFont() {
        return glyphs;
    }

    public void setMirror(int value) {
        mirror = value;
    }

    public int getMirror() {
        return mirror;
    }

    public void setFontIndex(int index) {
        // Choosing an index switches back to the system font.
        glyphs = null;
        if (fontCodes == null) {
            // Index 0 is the small system font, 1 the default, 2 large, 3 small bold, 4 bold and 5
            // large bold. Face, style and size bits do not overlap, so they share one byte.
            byte[] codes = new byte[6];
            codes[0] = (byte) Font.SIZE_SMALL;
            codes[2] = Font.SIZE_LARGE;
            codes[3] = Font.SIZE_SMALL | Font.STYLE_BOLD;
            codes[4] = Font.STYLE_BOLD;
            codes[5] = Font.SIZE_LARGE | Font.STYLE_BOLD;
            fontCodes = codes;
        }
        // Index 1 stays 0, which selects the system face, plain style and medium size.
        byte spec = fontCodes[index];
        font = Font.getFont(spec & (Font.FACE_SYSTEM | Font.FACE_MONOSPACE | Font.FACE_PROPORTIONAL),
                spec & (Font.STYLE_BOLD | Font.STYLE_ITALIC | Font.STYLE_UNDERLINED),
                spec & (Font.SIZE_SMALL | Font.SIZE_LARGE));
        // Try other faces if unavailable.
        if (font == null) {
            int face = spec & (Font.FACE_SYSTEM | Font.FACE_MONOSPACE | Font.FACE_PROPORTIONAL);
            // Steps through the face constants 0, 32 and 64 in order, skipping the face already
            // tried.
            for (int i = 0; i <= Font.FACE_PROPORTIONAL; i += Font.FACE_MONOSPACE) {
                if (i != face) {
                    font = Font.getFont(i,
                            spec & (Font.STYLE_BOLD | Font.STYLE_ITALIC | Font.STYLE_UNDERLINED),
                            spec & (Font.SIZE_SMALL | Font.SIZE_LARGE));
                    if (font != null)
                        break;
                }
            }
        }
        fontIndex = index;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    /**
     * Scratch buffer shared by the measure and draw methods; it only grows.
     */
    private char[] charBuffer;

    private void ensureCharBuffer(int length) {
        if (charBuffer == null || charBuffer.length < length)
            charBuffer = new char[length];
    }

    public int measureWidth(StringBuffer sb) {
        int len = sb.length();
        ensureCharBuffer(len);
        for (int i = 0; i < len; i++)
            charBuffer[i] = sb.charAt(i);
        return measureChars(charBuffer, 0, len);
    }

    public int measureString(String text) {
        return measureWidth(text, 0, text.length());
    }

    public int measureWidth(String text, int start, int length) {
        ensureCharBuffer(length);
        for (int i = 0; i < length; i++)
            charBuffer[i] = text.charAt(start + i);
        return measureChars(charBuffer, 0, length);
    }

    public int measureCharWidth(char c) {
        ensureCharBuffer(1);
        charBuffer[0] = c;
        return measureChars(charBuffer, 0, 1);
    }

    /**
     * With a glyph font, each character adds its glyph's originX, and an unknown character adds
     * the default advance from glyphs[2].originY. 'A' with advance 5 and an unknown 'B' with
     * default 4 measure 9. With a system font, an empty run returns 0 without calling the Font.
     */
    public int measureChars(char[] chars, int start, int length) {
        int totalWidth;
        if (glyphs != null) {
            int end = start + length;
            totalWidth = 0;
            for (int i = start; i < end; i++) {
                Sprite spr = findGlyph(chars[i]);
                totalWidth += spr != null ? spr.originX : glyphs[2].originY;
            }
        } else {
            if (length == 0)
                return 0;
            else
                totalWidth = font.charsWidth(chars, start, length);
        }
        return totalWidth;
    }

    public Sprite findGlyph(char c) {
        // Binary search over the whole array, including the metric entries, so it relies on pivotX
        // codes rising from index 0; setFont's running sum gives that when no delta is negative.
        // Returns null if the code is absent.
        int low = 0;
        int high = glyphs.length - 1;
        while (low <= high) {
            int mid = (low + high) >> 1;
            // pivotX is read as an unsigned char, which matches the 16-bit codes built in
            // setFont.
            char midC = (char) glyphs[mid].pivotX;
            if (midC < c) {
                low = mid + 1;
                continue;
            }
            if (midC <= c)
                return glyphs[mid];
            high = mid - 1;
        }
        return null;
    }

    public int getBaseline() {
        return glyphs != null ? glyphs[1].originY : font.getBaselinePosition();
    }

    public int getLineHeight() {
        return glyphs != null ? glyphs[0].originY : font.getHeight();
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawString(g, text, 0, text.length(), x, y, anchor);
    }

    /**
     * Fills outBounds with x, y, width and height of the area the string covers when drawn with
     * the current mirror. For width 40, height 12, TOP|LEFT and mirror 3, dx is -40 and dy is -12,
     * giving (x - 40, y - 12, 40, 12).
     */
    public void computeBounds(String s, int x, int y, int[] outBounds, int anchor) {
        int height = getLineHeight();
        int width = measureString(s);
        int dy = 0;
        int dx = 0;
        if ((anchor & Graphics.BASELINE) != 0)
            dy -= getBaseline();
        else if ((anchor & Graphics.BOTTOM) != 0)
            dy -= getLineHeight();
        // With width 40, HCENTER shifts 20 and RIGHT shifts 40.
        if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0)
            dx -= width >> (anchor & Graphics.HCENTER);
        // Mirror 3 or 6 runs the text backwards, so a LEFT or RIGHT anchor flips to the other
        // side.
        if (mirror == 3 | mirror == 6)
            if ((anchor & Graphics.HCENTER) == 0)
                dx += (anchor & Graphics.LEFT) == 0 ? width : -width;
        // Mirror 3 or 5 flips vertically: the baseline or bottom offset changes sign, and the box
        // then extends up by its height.
        if (mirror == 3 | mirror == 5) {
            if ((anchor & Graphics.TOP) == 0)
                dy = -dy;
            dy -= height;
        }
        int resultX;
        int resultY;
        // Transposed transforms swap the axes, so offsets and width and height are exchanged.
        if (Sprite.isTransposed(mirror)) {
            resultX = x + dy;
            resultY = y + dx;
            int save = height;
            height = width;
            width = save;
        } else {
            resultX = x + dx;
            resultY = y + dy;
        }
        outBounds[0] = resultX;
        outBounds[1] = resultY;
        outBounds[2] = width;
        outBounds[3] = height;
    }

    public void drawString(Graphics g, String text, int start, int length, int x, int y, int anchor) {
        ensureCharBuffer(length);
        for (int i = 0; i < length; i++)
            charBuffer[i] = text.charAt(start + i);
        drawChars(g, charBuffer, 0, length, x, y, anchor);
    }

    public void drawString(Graphics g, StringBuffer text, int x, int y, int anchor) {
        int len = text.length();
        ensureCharBuffer(len);
        text.getChars(0, len, charBuffer, 0);
        drawChars(g, charBuffer, 0, len, x, y, anchor);
    }

    public void drawChar(Graphics g, char c, int x, int y, int anchor) {
        ensureCharBuffer(1);
        charBuffer[0] = c;
        drawChars(g, charBuffer, 0, 1, x, y, anchor);
    }

    public void drawChars(Graphics g, char[] chars, int start, int length, int x, int y, int anchor) {
        // Mirror 3 or 6 makes the pen advance in the negative direction.
        boolean reversed = mirror == 3 | mirror == 6;
        int sign = reversed ? 1 : 0;
        int shift = 0;
        if ((anchor & Graphics.BASELINE) != 0)
            shift = getBaseline();
        else if ((anchor & Graphics.BOTTOM) != 0)
            shift = getLineHeight();
        // Moves the anchor by the baseline or line height along whichever axis is down for this
        // transform, so glyphs end up top-left anchored.
        if (mirror == 3)
            y += shift;
        else if (mirror == 5)
            x += shift;
        else if (mirror == 6)
            x -= shift;
        else
            y -= shift;
        shift = 0;
        if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
            int width = measureChars(chars, start, length);
            // HCENTER is 1 and RIGHT leaves that bit clear, so the width is halved for centering
            // and used whole for RIGHT.
            shift = width >> (anchor & Graphics.HCENTER);
            // For mirror 3 or 6 the pen runs backwards, so centering rounds the other way.
            // Width 41 shifts 20 normally and -21 here.
            if (sign != 0)
                shift = -(shift + (width & (anchor & Graphics.HCENTER)));
            if (Sprite.isTransposed(mirror))
                y -= shift;
            else
                x -= shift;
        }
        if (glyphs != null) {
            int end = start + length;
            shift = 0;
            int i = start;
            while (i < end) {
                Sprite spr = findGlyph(chars[i]);
                // A missing glyph still advances the pen by the default width but draws nothing.
                shift = spr != null ? spr.originX : glyphs[2].originY;
                if (spr != null)
                    spr.drawFrame(g, x, y, mirror);
                if (sign != 0)
                    shift = -shift;
                if (Sprite.isTransposed(mirror))
                    y += shift;
                else
                    x += shift;
                i++;
            }
        } else if (length != 0) {
            // The system font path ignores mirror and draws at the adjusted point with a TOP|LEFT
            // anchor.
            if (g.getFont() != font)
                g.setFont(font);
            g.drawChars(chars, start, length, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void advanceKeys() {
        synchronized (keyLock) {
            beforeKeySwap();
            byte[] temp = keyStates;
            keyStates = pendingKeyStates;
            pendingKeyStates = temp;
            int i = 0;
            while (i < 64) {
                // The two arrays double-buffer the key state. Presses collect in pendingKeyStates,
                // and reads use keyStates. Bits 0..5 count presses (isPressed), 0x40 marks the key
                // as down (isHeld), and 0x80 marks a release (isJustReleased). Only bit
                // 0x40 carries into the new collect buffer, so a key still held starts the next
                // frame with count 0.
                pendingKeyStates[i] = (byte) (keyStates[i] & 0x40);
                // The carry is taken before this line sets 0x40, so a key pressed and released
                // within one frame reads 0xC1 (pressed, held and released) this frame and carries
                // nothing into the next.
                if ((keyStates[i] & 0x3F) != 0)
                    keyStates[i] |= 0x40;
                i++;
            }
            // anyKeyChangedPrev is the value for the frame just ended, and collection starts again
            // from false.
            anyKeyChangedPrev = anyKeyChanged;
            anyKeyChanged = false;
            keyCycleA = 1;
            keyCycleB = 1;
            keyCycleC = 1;
            afterKeySwap();
        }
    }

    /**
     * Read states are cleared. A key that is down gets a release mark without the held bit in the
     * collect buffer, so the next swap reports isJustReleased and a later device release adds
     * nothing. Slot 0 is skipped.
     */
    public void resetKeys() {
        synchronized (keyLock) {
            for (int i = 1; i < 64; i++) {
                if ((keyStates[i] & 0x40) != 0)
                    pendingKeyStates[i] = (byte) 0x80;
                else
                    pendingKeyStates[i] = 0;
                keyStates[i] = 0;
            }
            anyKeyChangedPrev = anyKeyChanged = false;
            keyCycleA = 1;
            keyCycleB = 1;
            keyCycleC = 1;
        }
    }

    public boolean isPressed(byte key) {
        return testKeyMask(key, (byte) 63);
    }

    public boolean isHeld(byte key) {
        return testKeyMask(key, (byte) 64);
    }

    public boolean isJustReleased(byte key) {
        // -128 is the 0x80 release bit.
        return testKeyMask(key, (byte) -128);
    }

    private int toKeyIndex(int key) {
        // Slots 1 to 63 are used as is; 0, negatives and 64 or more give -1, which getKeyState
        // reads as 0.
        if (key == 0 || key >= 64 || key < 0)
            key = -1;
        else if (key < 0)
            key = 63 - key;
        return key;
    }

    private boolean testKeyMask(byte key, byte mask) {
        return (getKeyState(key) & mask) != 0;
    }

    private byte getKeyState(byte key) {
        int index = toKeyIndex(key);
        byte keyState = 0;
        if (index >= 0)
            keyState = keyStates[index];
        return keyState;
    }

    protected void keyPressed(int keyCode) {
        // The first key press after a completed show puts back the exitFlag saved on hide and
        // queues handleState(5).
        if (wasHidden && showApplied) {
            wasHidden = false;
            exitFlag = savedExitFlag;
            resumePending = true;
        }
        keyCode = mapKeyCode(keyCode);
        setKey(keyCode, true);
        super.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keyCode = mapKeyCode(keyCode);
        setKey(keyCode, false);
        super.keyReleased(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        // Repeats are passed on but never recorded in the key states.
        super.keyRepeated(keyCode);
    }

    private void setKey(int keyCode, boolean pressed) {
        if (keyCode == 0)
            return;
        synchronized (keyLock) {
            if (pressed) {
                boolean ignored = false;
                // See if key is ignored.
                if (ignoredKeys != null)
                    for (int i = ignoredKeys.length - 1; i >= 0; i--) {
                        if (keyCode == ignoredKeys[i]) {
                            ignored = true;
                            break;
                        }
                    }
                if (!ignored)
                    anyKeyChanged = true;
            }
            // One device code may map to several slots. A press counts only if the slot is not
            // already down in the collect buffer, so a second press without a release is dropped.
            // Releases always go through.
            for (int i = 1; i < 64; i++) {
                if (keyCodes[i] == keyCode && (!pressed || (pendingKeyStates[i] & 64) == 0))
                    updateKey(i, pressed);
            }
        }
    }

    private void updateKey(int index, boolean pressed) {
        if (pressed)
            anyKeyChanged = true;
        byte prev = (byte) (pendingKeyStates[index] & 63);
        if (pressed) {
            // The press count stays at 63 so it never reaches the held bit.
            if (prev < 63)
                prev++;
            pendingKeyStates[index] = (byte) (64 | prev);
        } else if ((pendingKeyStates[index] & 64) != 0) /* release */
        {
            // A release keeps the count and replaces the held bit with 0x80: two presses then a
            // release in one frame give 0x82. A release for a key not marked down is ignored.
            pendingKeyStates[index] = (byte) (-128 | prev);
        }
    }

    private int mapKeyCode(int keyCode) {
        return keyCode;
    }

    private void beforeKeySwap() {
    }

    private void afterKeySwap() {
    }

    public boolean isBusy(boolean unused) {
        return false;
    }

    public void onStateChange(int state) {
    }

    private void onStart() {
    }

    private void onLoad() {
    }

    private void onLayout() {
    }

    public void setMaxFrameDelay(int delay) {
        maxFrameDelay = delay;
    }

    public void setTargetFrameDelay(int delay) {
        targetFrameDelay = delay;
    }

    public int getFrameDelay() {
        return frameDelay;
    }

    public void resetFrameDelay() {
        // The next frame uses targetFrameDelay instead of the measured gap.
        frameResetNeeded = true;
        frameDelay = targetFrameDelay;
    }

    private final void onBeforeTick() {
    }

    private void onCreate() {
    }

    private void onAfterUpdate() {
    }

    private void onInit() {
    }

    public abstract void render(Graphics g);

    public final void paint(Graphics g) {
        if (isShown() && g != null) {
            // Only draws when run has asked for a frame; system-driven repaints at other times are
            // ignored.
            if (!repainting)
                return;
            int screenWidth = getScreenWidth();
            int screenHeight = getScreenHeight();
            // Bars and translation apply only when the game area differs from the fixed screen
            // size.
            boolean resized = screenWidth != gameWidth || screenHeight != gameHeight;
            if (resized) {
                if (lastDirty) {
                    // Bars are the rounded-up half of the spare space. Screen height 208 with game
                    // height 201 gives offsetY 3 and extraH 4, so the game covers rows 3 to 203,
                    // with a 3-row bar on top and a 4-row bar at the bottom.
                    int extraH = (screenHeight - gameHeight + 1) >>> 1;
                    g.setColor(-16777216);
                    if (extraH > 0) {
                        if (offsetY > 0)
                            g.fillRect(0, 0, screenWidth, offsetY);
                        g.fillRect(0, screenHeight - extraH, screenWidth, extraH);
                    }
                    int extraW = (screenWidth - gameWidth + 1) >>> 1;
                    if (extraW > 0) {
                        if (offsetX > 0)
                            g.fillRect(0, offsetY, offsetX, gameHeight);
                        g.fillRect(screenWidth - extraW, offsetY, extraW, gameHeight);
                    }
                }
                g.translate(offsetX, offsetY);
            }
            applyClip(g);
            render(g);
            // Signals run's repaint wait loop that this frame was drawn.
            repainting = false;
        } else {
            // A paint while hidden or without Graphics makes the next frame redraw the bars.
            dirty = true;
        }
    }

    public void setGameSize(int width, int height) {
        dirty = true;
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        // Zero or negative sizes take the full screen size.
        if (width <= 0)
            width = screenWidth;
        if (height <= 0)
            height = screenHeight;
        gameWidth = width;
        gameHeight = height;
        offsetX = screenWidth - gameWidth;
        offsetY = screenHeight - gameHeight;
        // A game larger than the screen gives a negative offset; adding 1 makes the halving round
        // toward zero, so -7 becomes -3 instead of -4.
        if (offsetX < 0)
            offsetX++;
        if (offsetY < 0)
            offsetY++;
        offsetX >>= 1;
        offsetY >>= 1;
        onLayout();
    }

    public void applyClip(Graphics g) {
        // Coordinates are in game space, after paint's translate.
        g.setClip(0, 0, gameWidth, gameHeight);
    }

    public void setClipRect(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        // Clamping to the game area happens only when it is letterboxed. clipX -5 with width 30
        // becomes 0 and 25, and with gameWidth 176 a clip at 160 of width 30 shrinks to 16.
        if ((offsetX | offsetY) != 0) {
            if (clipX < 0) {
                clipW += clipX;
                clipX = 0;
            }
            int overflow = clipX + clipW - gameWidth;
            if (overflow > 0)
                clipW -= overflow;
            if (clipY < 0) {
                clipH += clipY;
                clipY = 0;
            }
            overflow = clipY + clipH - gameHeight;
            if (overflow > 0)
                clipH -= overflow;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Returns a fixed 176 by 208 instead of asking the canvas for its size.
     */
    public int getScreenWidth() {
        return 176;
    }

    public int getScreenHeight() {
        return 208;
    }

    public void requestRepaint() {
        dirty = true;
    }

    public void handleState(int state) {
        // State 3 destroys the app once. Setting state 4 and clearing thread ends the game loop,
        // then sound is shut down and the MIDlet is told it is destroyed. Other values, such as 5,
        // do nothing here.
        if (state == 3) {
            if (TextTable.state == 4)
                return;
            TextTable.state = 4;
            thread = null;
            if (soundPlayer != null)
                soundPlayer.shutdown();
            midlet.notifyDestroyed();
        }
        if (state == 1 | state == 2 | state == 0) {
            // Start, hide and show all force a full redraw, a timing reset and release of every
            // held key.
            dirty = true;
            frameResetNeeded = true;
            resetKeys();
        }
    }

    public final void hideNotify() {
        setVisibility(1);
    }

    public final void showNotify() {
        setVisibility(2);
        // Raising the state to 2 lets run leave its startup wait.
        if (TextTable.state < 2)
            TextTable.state = 2;
    }

    public void setVisibility(int mode) {
        // After destruction every event is ignored.
        if (state == 4)
            return;
        if (mode == 3) {
            handleState(mode);
            return;
        }
        if (mode == 2 || mode == 1) {
            // Show and hide are only queued while the game loop runs; earlier ones are dropped.
            // The timestamp restarts the 750 ms settle delay in processState.
            if (state == 3)
                if (thread == null) {
                    pendingState = mode;
                    stateChangeTime = System.currentTimeMillis();
                } else {
                    // The lock matches processState's checks so an event cannot be lost between
                    // its test and its clear.
                    synchronized (thread) {
                        pendingState = mode;
                        stateChangeTime = System.currentTimeMillis();
                    }
                }
        } else {
            handleState(mode);
        }
    }

    private void processState() {
        // Any queued event first puts the canvas into the hidden state if it is not already there,
        // so a show is always applied after a hide. The loop repeats while new events arrive.
        while (pendingState != -1) {
            if (lastState != 1) {
                if (soundPlayer != null) {
                    inPause = true;
                    // inPause is true only for the duration of the release call.
                    soundPlayer.release(-1);
                    inPause = false;
                }
                showApplied = false;
                // exitFlag is saved only on the first hide and put back by keyPressed.
                if (!wasHidden) {
                    wasHidden = true;
                    savedExitFlag = exitFlag;
                    exitFlag = false;
                }
                handleState(1);
                lastState = 1;
            }
            synchronized (thread) {
                if (pendingState == 1)
                    pendingState = -1;
            }
            // A queued show waits until the canvas really is shown.
            while (pendingState == 2 && !isShown())
                sleep(50L);
            while (pendingState == 2 && isShown()) {
                int elapsed = (int) (System.currentTimeMillis() - stateChangeTime);
                // The show is applied only once 750 ms have passed since the last visibility
                // event, checked every 250 ms, so quick show and hide toggles settle first.
                if (elapsed >= 750)
                    synchronized (thread) {
                        if (pendingState == 2)
                            pendingState = -1;
                        else
                            continue;
                    }
                else {
                    sleep(250L);
                    continue;
                }
                if (soundPlayer != null)
                    soundPlayer.stopPlayback(-1);
                handleState(2);
                lastState = 2;
                showApplied = true;
            }
        }
        // Runs after visibility has settled, so handleState(5) never comes before a queued hide or
        // show.
        if (resumePending) {
            resumePending = false;
            handleState(5);
        }
    }

    /**
     * Stops sound and asks the platform to open the URL. If the platform reports that the MIDlet
     * must exit first, the app is destroyed. Returns false only when the request throws.
     */
    public boolean openUrl(String url) {
        boolean ok = true;
        if (soundPlayer != null)
            soundPlayer.stopPlayback(-1);
        try {
            if (getMIDlet().platformRequest(url))
                setVisibility(3);
        } catch (Throwable t) {
            ok = false;
        }
        return ok;
    }

    private final void onFrameBegin() {
    }

    private final void onBeforeUpdate() {
    }

    public abstract void update();

    protected void sizeChanged(int width, int height) {
        requestRepaint();
    }

    public void onLoaded(int kind, byte[] data) {
    }

    public final void run() {

        // The constructor waits for this change before continuing; this thread then waits for
        // showNotify to raise it to 2.
        state = 1;
        while (state == 1) {
            sleep(50L);
        }
        try {
            Manager.playTone(0, 250, 1);
        } catch (Throwable ignored) {
        }
        onLoad();
        onInit();
        onStart();
        // From here setVisibility queues show and hide events instead of dropping them.
        state = 3;
        handleState(0);
        while (state != 4) {

            onFrameBegin();
            processState();
            if (isShown()) {
                // Frame timing
                long currentTime = System.currentTimeMillis();
                if (frameResetNeeded) {
                    frameResetNeeded = false;
                    frameDelay = targetFrameDelay;
                } else {
                    int delta = (int) (currentTime - lastFrameTime);
                    // A gap over maxFrameDelay or negative, from a clock jump, counts as
                    // maxFrameDelay: 400 ms becomes 100.
                    if (delta > maxFrameDelay || delta < 0)
                        delta = maxFrameDelay;
                    frameDelay = delta;
                    if (frameDelay < targetFrameDelay) {
                        // Short frames are padded to the target. Measured 30 against target 50
                        // sleeps 20 and moves lastFrameTime on by 20. Measured 45 still sleeps the
                        // 10 ms minimum but credits only 5, so the extra time shows up in the next
                        // gap.
                        int sleepTime = targetFrameDelay - frameDelay;
                        if (sleepTime < 10)
                            sleepTime = 10;
                        int pad = targetFrameDelay - frameDelay;
                        frameDelay += pad;
                        currentTime += pad;
                        sleep(sleepTime);
                    }
                }
                lastFrameTime = currentTime;
                if (lightsEnabled)
                    updateLights();
                onBeforeUpdate();
                onAfterUpdate();
                flushPending();

                update();
                // update may have destroyed the app; returning here skips sound and drawing.
                if (state == 4)
                    return;

                if (soundPlayer != null && isShown()) {
                    onBeforeTick();
                    soundPlayer.run();
                }

                sleep(20L);
                if (state == 4)
                    return;

                if (isShown()) {
                    // dirty is captured for paint's bar drawing and cleared before the repaint, so
                    // requests made during paint carry to the next frame.
                    lastDirty = dirty;
                    dirty = false;
                    repainting = true;
                    long repaintStart = System.currentTimeMillis();
                    do {

                        repaint();
                        serviceRepaints();
                        if (!repainting)
                            break;
                        int repaintElapsed = (int) (System.currentTimeMillis() - repaintStart);
                        // If paint has not run within 250 ms, or the canvas is hidden, the frame
                        // is dropped and the next one redraws fully.
                        if (repaintElapsed > 250 || !isShown()) {
                            dirty = true;
                            break;
                        }
                        Thread.yield();
                        if (!repainting)
                            break;
                        sleep(20L);
                    } while (repainting);
                    repainting = false;
                }
            } else {
                sleep(100L);
                // Hidden time is not counted as one long frame once the canvas returns.
                frameResetNeeded = true;
            }
            Thread.yield();
        }
        if (state == 4)
            current = null;
    }

    /**
     * Blocks until the game thread has started, then sizes the game area to the full screen.
     */
    public TextTable(MIDlet m) {
        startTime = System.currentTimeMillis();
        current = this;
        midlet = m;
        state = 0;
        thread = new Thread(this);
        thread.start();
        while (state == 0)
            sleep(50L);
        onCreate();
        setGameSize(-1, -1);
    }

    /** The settings record (store 0): sound on or off, read once and written on change. */
    boolean soundOn, deferSoundSetting, deferredSoundOn, keepSoundData;
    private boolean settingsRead;

    /**
     * Loading happens once, and a missing or empty store means sound is off. Saving writes one
     * byte, 1 or 0.
     */
    void syncSettings(boolean save) {
        if (save) {
            writeStore(0, new byte[] { (byte) (soundOn ? 1 : 0) });
        } else if (!settingsRead) {
            settingsRead = true;
            byte[] data = readStore(0);
            soundOn = data != null && data.length > 0 && data[0] != 0;
        }
    }

    public void setLightsEnabled(boolean on) {
        lightsEnabled = on;
    }

    static {
        // Negative values are device key codes; slots not set here stay 0 and never match a key.
        keyCodes[1] = -1;
        keyCodes[2] = -3;
        keyCodes[3] = KEY_POUND;
        keyCodes[4] = -8;
        keyCodes[5] = -4;
        keyCodes[6] = -2;
        keyCodes[8] = -5;
        keyCodes[9] = -10;
        keyCodes[10] = KEY_STAR;
        // Slots 16..25 hold the digit key codes 48..57, '0'..'9'.
        for (int i = 0; i < 10; i++)
            keyCodes[16 + i] = KEY_NUM0 + i;
        keyCodes[27] = -6;
        keyCodes[29] = -7;
    }
}
