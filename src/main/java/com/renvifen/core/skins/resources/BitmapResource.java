/*
 * Loads an image from a path relative to a given folder and turns it into a Drawable. getDrawable
 * stores the decoded bitmap in the shared field, and later calls reuse it; isNinePatch and
 * generateNinePatch read that field, so they depend on getDrawable setting it first. An image is
 * treated as a nine-patch when its path contains ".9.png" or it carries a compiled chunk. An
 * uncompiled nine-patch gets a chunk built from its one-pixel guide border. Any other image
 * becomes a BitmapDrawable, tiled when tileMode is set.
 */
package com.renvifen.core.skins.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.renvifen.core.skins.SkinResource;
import com.renvifen.core.skins.SkinResourceType;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BitmapResource extends SkinResource {
	@SuppressWarnings("unused")
	private static final String TAG = BitmapResource.class.getCanonicalName();
	String path;
	Shader.TileMode tileMode;
	Bitmap bitmap;

	@Override
	public Drawable getDrawable(File folder, Drawable source) {
		// getBitmap returns the cached field when it is non-null, so the file is decoded only on
		// the first call that succeeds.
		bitmap = getBitmap(folder);
		if(bitmap == null) { return null;}
		if(isNinePatch()) {
			if(bitmap.getNinePatchChunk() != null) {
				return new NinePatchDrawable(new NinePatch(bitmap, bitmap.getNinePatchChunk(), null));
			} else {
				// Reached for a ".9.png" file whose guide border is still in the pixels, so the
				// chunk must be built from that border.
				return generateNinePatch();
			}
		} else {
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			if (tileMode != null) {
				drawable.setTileModeXY(tileMode, tileMode);
			}
			return drawable;
		}
	}

	private NinePatchDrawable generateNinePatch() {
		Timber.w("Generating nine patch from uncompiled source");
		// Corner pixels are left out, so a 10-pixel-wide source gives 8 entries.
		int[] xSection = new int[bitmap.getWidth() - 2];
		int[] ySection = new int[bitmap.getHeight() - 2];

		bitmap.getPixels(xSection, 0, bitmap.getWidth(), 1, 0, bitmap.getWidth() - 2, 1);
		// A stride of 1 places each row's left-border pixel in the next array slot.
		bitmap.getPixels(ySection, 0, 1, 0, 1, 1, bitmap.getHeight() - 2);

		final ByteBuffer buffer = getByteBuffer(xSection, ySection);
		byte[] chunk = buffer.array();
		// Crops off the guide border, so the stretch indices computed above line up with the
		// cropped image.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() -2);
		newBitmap.setDensity(120);
		NinePatch patch = new NinePatch(newBitmap, chunk, null);
		return new NinePatchDrawable(patch);
	}

	private boolean isNinePatch() {
		// path must be non-null, or this throws.
		return path.contains(".9.png") || bitmap.getNinePatchChunk() != null;
	}

	private Bitmap getBitmapFromPath(File folder) {
		final String name = new File(folder, path).getAbsolutePath();
		return BitmapFactory.decodeFile(name);
	}

	protected Bitmap getBitmap(File folder) {
		if (bitmap != null) {
			return bitmap;
		} else {
			return getBitmapFromPath(folder);
		}
	}

	@Override
	public SkinResourceType getResourceType() {
		return SkinResourceType.BITMAP;
	}

	private static ByteBuffer getByteBuffer(int[] xSection, int[] ySection) {
		List<Integer> xDivs = getIndices(xSection);
		List<Integer> yDivs = getIndices(ySection);
		// Four count bytes, seven header ints, one int per division and two colour ints; with 2 x
		// and 2 y divisions that is 4 + 28 + 16 + 8 = 56 bytes.
		final int size = 4 + 7 * 4
				+ (xDivs.size() + yDivs.size()) * 4 + 8;
		final ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
		buffer.put((byte) 1);
		buffer.put((byte) xDivs.size()); //x div count
		buffer.put((byte) yDivs.size()); //y div count
		buffer.put((byte) 2);//color count
		// Seven zeroed ints fill the fixed header before the division lists.
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		for (Integer i : xDivs) {
			buffer.putInt(i);
		}
		for (Integer i : yDivs) {
			buffer.putInt(i);
		}
		// Two colour entries, matching the colour count of 2 written above.
		buffer.putInt(1);
		buffer.putInt(1);
		return buffer;
	}

	/**
	 * Records each index where the pixel value differs from the previous one, starting from 0, so
	 * divisions come in start/end pairs. For example, [0, B, B, 0] gives [1, 3], and [0, B, B]
	 * gives [1] and then 3 from the closing check.
	 */
	private static List<Integer> getIndices(int[] section) {
		List<Integer> divisions = new ArrayList<>();
		int prev = 0;
		int index = 0;
		for (int pixel : section) {
			if (pixel != prev) {
				divisions.add(index);
				prev = pixel;
			}
			index++;
		}

		if (prev != 0) {
			divisions.add(section.length);
		}
		return divisions;
	}
}
