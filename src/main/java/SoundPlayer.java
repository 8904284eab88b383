/*
 * Manages a fixed number of sound slots, each with its data bytes or a locator, a MIME code, a
 * loop count, a priority and a cached Player. load fills a slot, schedule only records which slot
 * should play next, and run stops the current sound and starts the pending one. Sound on/off lives
 * in the shared TextTable, either directly or as a deferred value. The methods that touch slot
 * state are synchronized on this instance.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The soundPlayer class maintains a list of sounds and loops to play them
 */
public class SoundPlayer implements SoundControl, Runnable {

	private TextTable table;
	private int slotCount;
	private volatile boolean closed;

	private int pendingIndex;
	private int currentIndex;

	private byte[][] dataBlobs;
	private int[] loopCounts;
	private int[] priorities;
	private byte[] mimeCodes;
	private String[] locators;
	
	private int volume = 100;
	private int lastIndex = -1;
	private int lastPriority = -1;
	private Player[] players;
	private Player activePlayer;
	
	public String tag;

	public synchronized void shutdown() {
		if (!closed) {
			closed = true;
			release(-1);
		}
	}

	public boolean isEnabled() {
		table.syncSettings(false);
		// With deferSoundSetting set the deferred value decides, otherwise soundOn.
		if (closed || !(table.deferSoundSetting ? table.deferredSoundOn : table.soundOn)) {
			return false;
		}
		return true;
	}

	public void setEnabled(boolean enabled) {
		if (isEnabled() != enabled) {
			// A deferred change only records the new value and leaves playback running; a direct
			// one stops everything first and then writes the setting back through
			// syncSettings(true).
			if (table.deferSoundSetting) {
				table.deferredSoundOn = enabled;
			} else {
				stopPlayback(-1);
				if (table.deferSoundSetting) {
					table.deferredSoundOn = enabled;
				} else {
					table.soundOn = enabled;
				}
				table.syncSettings(true);
			}
		}
	}

	String getMimeType(byte code) {
		// Any code not listed, such as 0, falls back to audio/midi.
		return code == 14 ? "video/3gp" : code == 15 ? "video/3gpp"
				: code == 16 ? "video/h263-2000" : code == 19 ? "video/mpeg4"
						: code == 20 ? "video/x-pn-realvideo"
								: code == 1 ? "audio/x-wav"
										: code == 2 ? "audio/mpeg"
												: code == 3 ? "audio/amr"
														: "audio/midi";
	}

	public synchronized void run() {
		// Also requiring soundOn means a deferred switch-on plays nothing until it becomes the
		// real setting.
		if (isEnabled() && table.soundOn) {
			int index = pendingIndex;
			if (index >= 0) {
				if (currentIndex >= 0) {
					stopPlayback(0);
				}
				pendingIndex = -1;
				Player player = players[index];
				// A closed player is rebuilt from its bytes or its locator.
				if (player == null || player.getState() == Player.CLOSED) {
					try {
						if (dataBlobs[index] == null) {
							player = Manager.createPlayer(locators[index]);
						} else {
							player = Manager.createPlayer(
									new ByteArrayInputStream(dataBlobs[index]),
									getMimeType(mimeCodes[index]));
						}
						players[index] = player;
					} catch (Throwable e) {
					}
				}
				// If the rebuild failed, player is null or still closed, prefetch throws, and the
				// request is dropped because pendingIndex is already cleared.
				try {
					player.prefetch();
				} catch (Throwable e) {
					return;
				}
				try {
					player.setMediaTime(0L);
				} catch (Throwable e) {
				}
				try {
					player.setLoopCount(loopCounts[index]);
				} catch (Throwable e) {
				}
				try {
					player.start();
				} catch (Throwable e) {
					return;
				}
				currentIndex = index;
				activePlayer = player;
			}
		}
	}

	public synchronized void load(int slot, int resourceId, int loops,
			int priority) {
		// Earlier content is released first. resourceId's low ten bits index resourceTypes. Errors
		// are swallowed, so a slot may keep its bytes without a Player, which run then rebuilds.
		if (!closed) {
			if (players[slot] != null || dataBlobs[slot] != null
					|| locators[slot] != null) {
				release(slot);
			}
			loopCounts[slot] = loops;
			priorities[slot] = priority;
			try {
				byte[] data = ResourceLoader.loadData(resourceId);
				mimeCodes[slot] = ResourceLoader.resourceTypes[resourceId & 0x3ff];
				dataBlobs[slot] = data;
				players[slot] = Manager.createPlayer(
						new ByteArrayInputStream(data),
						getMimeType(mimeCodes[slot]));
				players[slot].realize();
				players[slot].prefetch();
			} catch (Throwable e) {
			}
		}
	}

	public synchronized void release(int slot) {
		if (slot == -1) {
			for (int i = 0; i < slotCount; i++) {
				release(i);
			}
		} else {
			if (currentIndex == slot || pendingIndex == slot) {
				stopPlayback(0);
			}
			if (players[slot] != null) {
				players[slot].close();
				players[slot] = null;
			}
			// With keepSoundData set the bytes and locator survive, so run can rebuild the player
			// later.
			if (!table.keepSoundData) {
				dataBlobs[slot] = null;
				locators[slot] = null;
			}
		}
	}

	public synchronized void schedule(int reserved, int index) {
		// A request is accepted only when the slot has content and its priority is at least that
		// of any pending one, with equal priority replacing it; for example, pending priority 2
		// rejects a new priority 1.
		if (isEnabled() && table.soundOn && (dataBlobs[index] != null || locators[index] != null) && (pendingIndex < 0 || priorities[pendingIndex] <= priorities[index])) {
			int currentIndex = this.currentIndex;
			Player active = activePlayer;
			if (active != null) {
				// A sound still playing with higher priority also blocks the request.
				if (active.getState() == Player.STARTED) {
					if (priorities[currentIndex] > priorities[index]) {
						return;
					}
				}
			}
			
			pendingIndex = index;
		}
	}

	public synchronized void stopPlayback(int reserved) {
		if (activePlayer != null) {
			try {
				if (activePlayer.getState() == Player.STARTED) {
					activePlayer.stop();
				}
			} catch (Throwable ex) {
			}
			activePlayer = null;
		}
		// Both indexes are cleared, so run starts nothing until schedule is called again.
		pendingIndex = -1;
		currentIndex = -1;
	}

	public SoundPlayer(TextTable table, int slotCount) {
		this.table = table;
		pendingIndex = -1;
		currentIndex = -1;
		this.slotCount = slotCount;
		loopCounts = new int[slotCount];
		priorities = new int[slotCount];
		mimeCodes = new byte[slotCount];
		dataBlobs = new byte[slotCount][];
		locators = new String[slotCount];
		players = new Player[slotCount];
		table.soundPlayer = this;
	}
}
