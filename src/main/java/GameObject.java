/**
 * Common base of the drawable objects, Sprite and ToneVoice.
 */
public class GameObject {
}
