/**
 * What the scenes call on the sound player.
 */
public interface SoundControl {

	/**
	 * Queues sound slot slot. Every caller shown passes 0 as reserved.
	 */
	void schedule(int reserved, int slot);

	boolean isEnabled();

	void setEnabled(boolean enabled);
}
