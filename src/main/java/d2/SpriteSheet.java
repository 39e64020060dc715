package d2;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A sheet of animations, each of sequences of frames; a frame has its images and collision rects.
 * The file, in DataInputStream's order (u8 unsigned byte, s16 short, s32 int):
 * <pre>
 * u8 colours, s32 ARGB per colour
 * u8 images, per image: u8 width, u8 height, width * height u8 palette indices
 * u8 animations, per animation: u8 sequences, per sequence: u8 frames, per frame:
 *   u8 parts, per part: s16 image, s16 x, s16 y (its top left from the sprite's position)
 *   u8 rects, per rect: s16 x, s16 y, s16 width, s16 height (from the sprite's position)
 * </pre>
 */
public final class SpriteSheet
{
	Image[] images;

	// [animation][sequence][frame] = image, x, y per part
	short[][][][] parts;

	// [animation][sequence][frame] = x, y, width, height per rect
	short[][][][] rects;

	private int[] filePalette;

	private int[] palette;

	private byte[][] pixels;

	private int[] sizes;

	/**
	 * With keepPixels the images are made by createImages, after setPalette may have changed the
	 * colours; without, they are made now in the file's colours.
	 */
	public static SpriteSheet load(String path, boolean keepPixels)
	{
		SpriteSheet sheet = new SpriteSheet();
		try
		{
			DataInputStream in = new DataInputStream(SpriteSheet.class.getResourceAsStream(path));
			sheet.filePalette = new int[in.readUnsignedByte()];
			for (int i = 0; i < sheet.filePalette.length; i++)
				sheet.filePalette[i] = in.readInt();
			sheet.palette = sheet.filePalette;
			sheet.pixels = new byte[in.readUnsignedByte()][];
			sheet.sizes = new int[sheet.pixels.length * 2];
			for (int i = 0; i < sheet.pixels.length; i++)
			{
				sheet.sizes[i * 2] = in.readUnsignedByte();
				sheet.sizes[i * 2 + 1] = in.readUnsignedByte();
				sheet.pixels[i] = new byte[sheet.sizes[i * 2] * sheet.sizes[i * 2 + 1]];
				in.readFully(sheet.pixels[i]);
			}
			int animations = in.readUnsignedByte();
			sheet.parts = new short[animations][][][];
			sheet.rects = new short[animations][][][];
			for (int a = 0; a < animations; a++)
			{
				int sequences = in.readUnsignedByte();
				sheet.parts[a] = new short[sequences][][];
				sheet.rects[a] = new short[sequences][][];
				for (int s = 0; s < sequences; s++)
				{
					int frames = in.readUnsignedByte();
					sheet.parts[a][s] = new short[frames][];
					sheet.rects[a][s] = new short[frames][];
					for (int f = 0; f < frames; f++)
					{
						sheet.parts[a][s][f] = readShorts(in, 3);
						sheet.rects[a][s][f] = readShorts(in, 4);
					}
				}
			}
			in.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException("cannot read sprite sheet " + path + ": " + e);
		}
		if (!keepPixels)
		{
			sheet.createImages();
			sheet.pixels = null;
		}
		return sheet;
	}

	// a count, then that many groups of shorts
	private static short[] readShorts(DataInputStream in, int group) throws IOException
	{
		short[] values = new short[in.readUnsignedByte() * group];
		for (int i = 0; i < values.length; i++)
			values[i] = in.readShort();
		return values;
	}

	/**
	 * null keeps the file's own colours.
	 */
	public void setPalette(int[] _palette)
	{
		palette = (_palette == null) ? filePalette : _palette;
	}

	public void createImages()
	{
		images = new Image[pixels.length];
		for (int i = 0; i < pixels.length; i++)
		{
			int[] rgb = new int[pixels[i].length];
			for (int j = 0; j < rgb.length; j++)
				rgb[j] = palette[pixels[i][j] & 0xFF];
			images[i] = Image.createRGBImage(rgb, sizes[i * 2], sizes[i * 2 + 1], true);
		}
	}
}
