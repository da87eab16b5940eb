/*
 * Small replacement for the texample GLText bitmap-font renderer, written from its callers:
 * the characters of an asset font are painted into one texture, a grid of 16 x 8 cells by
 * character code, and each character of a text is drawn as one textured quad.
 */
package com.android.texample;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLText {

	private static final int COLUMNS = 16, ROWS = 8;

	private final GL10 gl;
	private final AssetManager assets;
	private int texture = 0;
	private final float[] widths = new float[COLUMNS * ROWS];
	private int cellWidth, cellHeight;
	private final FloatBuffer vertices = floats(8), texcoords = floats(8);

	public GLText(GL10 gl, AssetManager assets) {
		this.gl = gl;
		this.assets = assets;
	}

	private static FloatBuffer floats(int n) {
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	private static int powerOfTwo(int n) {
		int p = 1;
		while (p < n) p <<= 1;
		return p;
	}

	/**
	 * Paints the printable characters (32 to 126) of the font at the given pixel height.
	 */
	public boolean load(String file, int size, int padX, int padY) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(size);
		paint.setColor(0xffffffff);
		paint.setTypeface(Typeface.createFromAsset(assets, file));
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float height = Math.abs(metrics.bottom) + Math.abs(metrics.top);

		float widest = 0;
		for (char c = 32; c < 127; c++) {
			widths[c] = paint.measureText(String.valueOf(c));
			widest = Math.max(widest, widths[c]);
		}
		cellWidth = powerOfTwo((int) Math.ceil(widest) + 2 * padX);
		cellHeight = powerOfTwo((int) Math.ceil(height) + 2 * padY);

		Bitmap bitmap = Bitmap.createBitmap(cellWidth * COLUMNS, cellHeight * ROWS, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (char c = 32; c < 127; c++) {
			canvas.drawText(String.valueOf(c), (c % COLUMNS) * cellWidth + padX,
					(c / COLUMNS) * cellHeight + padY - metrics.top, paint);
		}

		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		texture = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		return true;
	}

	public void begin(float red, float green, float blue, float alpha) {
		gl.glColor4f(red, green, blue, alpha);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Draws the text with its baseline cell starting at (x, y), in font pixels; characters
	 * outside the font are skipped.
	 */
	public void draw(String text, float x, float y) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Characters outside 32 to 126 are skipped without advancing x, whereas texample's
			// GLText draws them with its unknown-character glyph.
			if (c < 32 || c >= 127) continue;
			float u = (c % COLUMNS) / (float) COLUMNS, v = (c / COLUMNS) / (float) ROWS;
			float du = 1f / COLUMNS, dv = 1f / ROWS;
			vertices.clear();
			vertices.put(new float[] { x, y, x + cellWidth, y, x + cellWidth, y + cellHeight, x, y + cellHeight });
			vertices.position(0);
			texcoords.clear();
			texcoords.put(new float[] { u, v + dv, u + du, v + dv, u + du, v, u, v });
			texcoords.position(0);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoords);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
			x += widths[c];
		}
	}

	public void end() {
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
