import javax.microedition.lcdui.Graphics;

/**
 * Walks an animation's frame list by time, moving the position by the packed per-frame
 * displacement.
 */
public class ToneVoice extends GameObject {

	private short frameIndex, noteIndex;
    private byte loopCount;
    private short tickOffset, lastNote;
    private SpriteSet table;
    private short waveA, waveB;
    protected byte direction;
    protected short posX, posY;
    protected short lastX, lastY;
    
    public String tag;
    
    public void begin(int frameIndex) {
        this.frameIndex = (short) frameIndex;
        noteIndex = 0;
        // Bits 10-15 of the animation entry, sign-extended: a negative value loops forever and
        // zero means stopped.
        loopCount = (byte) (table.animations[frameIndex] << 16 >> 26);
        tickOffset = waveA = waveB = lastNote = 0;
    }
    
    public boolean advance(int delta) {
        if (loopCount == 0) {
            lastX = posX;
            lastY = posY;
            return false;
        }
        // tickOffset holds the time already spent in the current frame, so leftover time carries
        // into the next call.
        int elapsed = delta + (tickOffset & 0xFFFF);
        int entry = table.animations[frameIndex];
        int base = entry >>> 16;
        int noteCount = entry & 0x3FF;
        if (noteCount == 0) return false;
        int prevNote = noteIndex;
        // Frame priority is in bits 6-7 of frameFlags. The frame shown is the highest-priority one
        // passed, and a priority of 3 ends the skip at once.
        int volume = (noteIndex == lastNote) ? 0 : table.frameFlags[base + noteIndex] >> 6 & 0x3;
        int noteDuration;
        while (elapsed >= (noteDuration = table.frameDurations[table.frameFlags[base + noteIndex] & 0x3F])) {
            elapsed -= noteDuration;
            noteIndex++;
            // At the end of the list one loop is used up; on the last loop it stays on the final
            // frame. Otherwise the waves are rebased by the last frame's totals so motion
            // continues from there.
            if (noteIndex == noteCount) {
                if (loopCount > 0) {
                    loopCount--;
                    if (loopCount == 0) {
                        noteIndex--;
                        elapsed = noteDuration;
                        break;
                    }
                }
                noteIndex = 0;
                int adv = table.frameData[base + noteCount - 1];
                // frameData packs two signed 10-bit displacements in bits 12-21 and 2-11, and a
                // frame number in bits 22-31.
                waveA -= (adv << 10) >> 22;
                waveB -= (adv << 20) >> 22;
            }
            int nVol = table.frameFlags[base + noteIndex] >> 6 & 0x3;
            if (nVol >= volume) {
                volume = nVol;
                prevNote = noteIndex;
                if (nVol == 0x3) break;
            }
        }
        int cur = table.frameData[base + noteIndex];
        int targetA = (cur << 10) >> 22;
        int targetB = (cur << 20) >> 22;
        // When the low 2 bits are set, the position is interpolated toward the next frame; blend
        // is in 1/4096 units, so halfway through a frame gives 2048.
        if ((cur & 0x3) > 0 && loopCount != 0 && !(noteIndex + 1 == noteCount && loopCount == 1)) {
            int nextIdx;
            int nxtA, nxtB;
            if (noteIndex + 1 == noteCount) {
                int c2 = table.frameData[base + noteIndex];
                nxtA = (c2 << 10) >> 22;
                nxtB = (c2 << 20) >> 22;
                nextIdx = 0;
            } else {
                nextIdx = noteIndex + 1;
                nxtA = 0;
                nxtB = 0;
            }
            int c3 = table.frameData[base + nextIdx];
            nxtA += (c3 << 10) >> 22;
            nxtB += (c3 << 20) >> 22;
            noteDuration = table.frameDurations[table.frameFlags[base + noteIndex] & 0x3F];
            int blend = (elapsed << 12) / noteDuration;
            targetA += (nxtA - targetA) * blend >> 12;
            targetB += (nxtB - targetB) * blend >> 12;
        }
        // Only the change since the last call is applied, after direction is applied by
        // transformX/transformY.
        short deltaA = (short) (targetA - waveA);
        short deltaB = (short) (targetB - waveB);
        tickOffset = (short) elapsed;
        waveA = (short) targetA;
        waveB = (short) targetB;
        lastNote = (short) prevNote;
        lastX = posX;
        lastY = posY;
        posX += SpriteSet.transformX(deltaA, deltaB, 0, 0, direction);
        posY += SpriteSet.transformY(deltaA, deltaB, 0, 0, direction);
        return loopCount != 0;
    }
    
    public void paint(Graphics g) {
        int frame = table.animationLength(frameIndex);
        if (frame == 0) return;
        frame = getCurrentFrame();
        table.drawFrame(g, frame, posX, posY, direction);
    }
    
    public int getCurrentFrame() {
        int baseDivisibility = table.animations[frameIndex];
        int idx = (baseDivisibility >>> 16) + lastNote;
        return table.frameData[idx] >>> 22;
    }
    
    public void setPosX(int x) {
        posX = (short)x;
    }
    
    public void setPosY(int y) {
        posY = (short)y;
    }
    
    public void setDirection(int type) {
        direction = (byte)type;
    }
    
    public void setTable(SpriteSet table) {
        this.table = table;
    }
}
