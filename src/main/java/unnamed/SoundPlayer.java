package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's MIDI sounds: 0 the music, 1 a tile turns, 2 a pair or a record. play() only
 * notes the request, since it is called from paint, and update() carries it out on the game loop.
 * Nothing plays while sound is off, a sound already playing goes on rather than restart unless it
 * is asked to loop where it did not or the other way round, and a phone that cannot play a sound
 * just skips it.
 */
public final class SoundPlayer
{
	private static Player player;
	static int playingId = -1;
	private static boolean playingLoop;
	private int requestedId = -1;
	private boolean requestedLoop;

	public void play(byte id)
	{
		play(id, false);
	}

	public void play(byte id, boolean loop)
	{
		if (GameCanvas.soundOn) {
			requestedId = id;
			requestedLoop = loop;
		}
	}

	public void update()
	{
		// A player that has ended, or was stopped, is released.
		if (player != null && player.getState() != Player.STARTED) {
			closeAll();
		}
		if (requestedId != -1 && (requestedId != playingId || requestedLoop != playingLoop)) {
			closeAll();
			try {
				player = Manager.createPlayer(getClass().getResourceAsStream("/sound_" + requestedId + ".mid"), "audio/midi");
				player.setLoopCount(requestedLoop ? -1 : 1);
				player.start();
			} catch (Exception e) {
				closeAll();
			}
			// The id counts as playing even when the phone can't play it, so the request isn't
			// tried again on every frame.
			playingId = requestedId;
			playingLoop = requestedLoop;
		}
		requestedId = -1;
	}

	public void stop()
	{
		requestedId = -1;
		playingId = -1;
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
		}
	}

	public static void closeAll()
	{
		if (player != null) {
			player.close();
			player = null;
		}
		playingId = -1;
	}
}
