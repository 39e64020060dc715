package util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The platform layer: screen size, images, sound (MMAPI) and saved records (RMS).
 */
public final class Platform
{
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * The game area, which paint centres on the screen.
	 */
	public static int viewWidth;
	public static int viewHeight;

	public static boolean soundEnabled = true;

	private static Callback callback = null;

	/**
	 * The content types that setSoundId chooses between for the sound files.
	 */
	private static final String[] SOUND_TYPES = {"audio/midi", "audio/x-wav"};

	private static String soundType = SOUND_TYPES[0];

	// name -> {file bytes, loop count}
	private static final Hashtable sounds = new Hashtable();

	private static Player player = null;

	private static String playing = null;

	private static boolean resumeSound = false;

	public static final void setCallback(Callback _callback)
	{
		callback = _callback;
		readSize();
	}

	private static void readSize()
	{
		screenWidth = callback.getWidth();
		screenHeight = callback.getHeight();
		viewWidth = screenWidth;
		viewHeight = screenHeight;
	}

	/**
	 * With mustExist, a missing image is an error; without, it gives null.
	 */
	public static final Image loadImage(String path, boolean mustExist)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (IOException e)
		{
			if (mustExist)
				throw new RuntimeException("missing image " + path);
			return null;
		}
	}

	public static final void setSoundId(int id)
	{
		soundType = SOUND_TYPES[id];
	}

	/**
	 * Keeps the file's bytes: a new Player is made each time the sound starts. loops is the loop
	 * count (-1 for ever) it plays with when a running frame starts it again after a pause.
	 */
	public static final void loadSound(String name, int loops)
	{
		try
		{
			InputStream in = Platform.class.getResourceAsStream("/" + name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1)
				bytes.write(b);
			in.close();
			sounds.put(name, new Object[] {bytes.toByteArray(), new Integer(loops)});
		}
		catch (IOException e)
		{
			throw new RuntimeException("missing sound " + name);
		}
	}

	public static final void playSound(String name, int loops)
	{
		stopSound();
		if (!soundEnabled)
			return;
		Object[] sound = (Object[]) sounds.get(name);
		playing = name;
		try
		{
			player = Manager.createPlayer(new ByteArrayInputStream((byte[]) sound[0]), soundType);
			player.setLoopCount(loops);
			player.start();
		}
		catch (Exception e)
		{
			// a phone without sound plays nothing
			e.printStackTrace();
		}
	}

	public static final void stopSound()
	{
		resumeSound = false;
		if (player != null)
		{
			try
			{
				player.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			player.close();
			player = null;
		}
	}

	/**
	 * A running frame: sound that a pause stopped starts again, if sound is on.
	 */
	public static final void onFrame()
	{
		if (resumeSound && soundEnabled)
			playSound(playing, ((Integer) ((Object[]) sounds.get(playing))[1]).intValue());
		resumeSound = false;
	}

	/**
	 * A paused frame: the sound stops until the next running frame.
	 */
	public static final void onPause()
	{
		if (player != null)
		{
			stopSound();
			resumeSound = true;
		}
	}

	/**
	 * After each running frame's update the canvas size is read again, so paint centres the view
	 * on the screen as it is now. The game thread runs before the canvas hands itself over.
	 */
	public static final void afterUpdate()
	{
		if (callback != null)
			readSize();
	}

	public static final boolean recordExists(String name)
	{
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (names[i].equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Record 1 of the store holds the count, then the values.
	 */
	public static final int[] readRecord(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			int[] values = new int[in.readInt()];
			for (int i = 0; i < values.length; i++)
				values[i] = in.readInt();
			return values;
		}
		catch (Exception e)
		{
			throw new RuntimeException("cannot read record " + name + ": " + e);
		}
	}

	public static final void writeRecord(String name, int[] values)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.length);
			for (int i = 0; i < values.length; i++)
				out.writeInt(values[i]);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			throw new RuntimeException("cannot write record " + name + ": " + e);
		}
	}

	public static final void deleteRecord(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch (RecordStoreNotFoundException e)
		{
			// nothing saved: nothing to delete
		}
		catch (RecordStoreException e)
		{
			throw new RuntimeException("cannot delete record " + name + ": " + e);
		}
	}
}
