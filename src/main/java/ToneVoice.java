/*
 * Steps a SpriteSet animation in time and moves an object along it. begin selects an animation and
 * resets progress, advance consumes elapsed time, picks the frame to show and adds frame-to-frame
 * motion to posX and posY, and paint draws that frame. Each animations entry packs the first step
 * index in its top 16 bits, a signed loop count in bits 10 to 15, and the step count in the low 10
 * bits.
 */
import javax.microedition.lcdui.Graphics;

public class ToneVoice extends GameObject {

	private short animation, step;
    private byte loopCount;
    private short stepTime, shownStep;
    private SpriteSet spriteSet;
    private short motionX, motionY;
    protected byte mirror;
    protected short posX, posY;
    protected short lastX, lastY;
    
    public String tag;
    
    public void begin(int animation) {
        this.animation = (short) animation;
        step = 0;
        // A loop count of 0 means stopped, and a negative one is never counted down, so that
        // animation repeats without end.
        loopCount = (byte) (spriteSet.animations[animation] << 16 >> 26);
        stepTime = motionX = motionY = shownStep = 0;
    }
    
    public boolean advance(int delta) {
        if (loopCount == 0) {
            lastX = posX;
            lastY = posY;
            return false;
        }
        // stepTime holds the time already spent in the current frame, so leftover time carries
        // into the next call.
        int elapsed = delta + (stepTime & 0xFFFF);
        int entry = spriteSet.animations[animation];
        int base = entry >>> 16;
        int stepCount = entry & 0x3FF;
        if (stepCount == 0) return false;
        int bestStep = step;
        // shownStep becomes the highest-priority step (bits 6 and 7 of frameFlags) passed in this
        // call, with later ones winning ties; priority 3 stops stepping at once.
        int priority = (step == shownStep) ? 0 : spriteSet.frameFlags[base + step] >> 6 & 0x3;
        int stepDuration;
        // The low 6 bits of frameFlags pick a duration; with 100 per frame, 80 carried over and
        // delta 50, one step passes and 30 remains.
        while (elapsed >= (stepDuration = spriteSet.frameDurations[spriteSet.frameFlags[base + step] & 0x3F])) {
            elapsed -= stepDuration;
            step++;
            // At the end of the list one loop is used up; on the last loop it stays on the final
            // frame. Otherwise the motion is rebased by the last frame's totals so motion
            // continues from there.
            if (step == stepCount) {
                if (loopCount > 0) {
                    loopCount--;
                    if (loopCount == 0) {
                        step--;
                        elapsed = stepDuration;
                        break;
                    }
                }
                step = 0;
                int lastStepData = spriteSet.frameData[base + stepCount - 1];
                motionX -= (lastStepData << 10) >> 22;
                motionY -= (lastStepData << 20) >> 22;
            }
            int stepPriority = spriteSet.frameFlags[base + step] >> 6 & 0x3;
            if (stepPriority >= priority) {
                priority = stepPriority;
                bestStep = step;
                if (stepPriority == 0x3) break;
            }
        }
        // frameData packs the frame index in bits 22 to 31, a signed X offset in bits 12 to 21, a
        // signed Y offset in bits 2 to 11, and an interpolation flag in bits 0 and 1.
        int stepData = spriteSet.frameData[base + step];
        int targetX = (stepData << 10) >> 22;
        int targetY = (stepData << 20) >> 22;
        // Blending is skipped when stopped and on the last frame of the last loop; at the wrap
        // point the next offset is the last plus the first, because motion restarts from zero.
        if ((stepData & 0x3) > 0 && loopCount != 0 && !(step + 1 == stepCount && loopCount == 1)) {
            int nextStep;
            int nextX, nextY;
            if (step + 1 == stepCount) {
                nextX = (stepData << 10) >> 22;
                nextY = (stepData << 20) >> 22;
                nextStep = 0;
            } else {
                nextStep = step + 1;
                nextX = 0;
                nextY = 0;
            }
            int nextData = spriteSet.frameData[base + nextStep];
            nextX += (nextData << 10) >> 22;
            nextY += (nextData << 20) >> 22;
            stepDuration = spriteSet.frameDurations[spriteSet.frameFlags[base + step] & 0x3F];
            // blend is the elapsed fraction of the step in 1/4096 units; 30 of 100 gives 1228,
            // moving about 30 percent toward the next offset.
            int blend = (elapsed << 12) / stepDuration;
            targetX += (nextX - targetX) * blend >> 12;
            targetY += (nextY - targetY) * blend >> 12;
        }
        // Only the change since the last call is applied, after mirror is applied by
        // transformX/transformY.
        short deltaX = (short) (targetX - motionX);
        short deltaY = (short) (targetY - motionY);
        stepTime = (short) elapsed;
        motionX = (short) targetX;
        motionY = (short) targetY;
        shownStep = (short) bestStep;
        lastX = posX;
        lastY = posY;
        posX += SpriteSet.transformX(deltaX, deltaY, 0, 0, mirror);
        posY += SpriteSet.transformY(deltaX, deltaY, 0, 0, mirror);
        // Returns false once the loops run out.
        return loopCount != 0;
    }
    
    public void paint(Graphics g) {
        int frame = spriteSet.animationLength(animation);
        // An animation with no frames draws nothing.
        if (frame == 0) return;
        frame = getCurrentFrame();
        spriteSet.drawFrame(g, frame, posX, posY, mirror);
    }
    
    public int getCurrentFrame() {
        int entry = spriteSet.animations[animation];
        int idx = (entry >>> 16) + shownStep;
        return spriteSet.frameData[idx] >>> 22;
    }
    
    public void setPosX(int x) {
        posX = (short)x;
    }
    
    public void setPosY(int y) {
        posY = (short)y;
    }
    
    public void setMirror(int mirror) {
        this.mirror = (byte)mirror;
    }
    
    public void setSpriteSet(SpriteSet spriteSet) {
        this.spriteSet = spriteSet;
    }
}
