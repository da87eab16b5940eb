/*
 * Stand-in for the device's GPU, which these machines lack: a GL10/GL11 that keeps the
 * projection and modelview matrix stacks, answers the queries the app makes (modelview matrix,
 * maximum texture size, texture names) and records each draw call of the frame begun by the
 * last glClear, its vertices carried through the modelview into scene coordinates. Nothing is
 * rasterised; every other call is accepted and ignored.
 */
package gpu;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class StandInGL implements InvocationHandler {

	/** One draw call: primitive, vertex count, colour, bound texture (0 untextured). */
	public static class Draw {
		public int mode, count, texture;
		public float[] color;
		/** x, y of each vertex in scene units */
		public float[] xy;
		/** u, v of each vertex, or null when untextured */
		public float[] uv;
	}

	public final GL11 gl;
	public final List<Draw> frame = new ArrayList<Draw>();

	private final Deque<float[]> modelview = new ArrayDeque<float[]>();
	private final Deque<float[]> projection = new ArrayDeque<float[]>();
	private Deque<float[]> current = modelview;
	private float[] color = { 1, 1, 1, 1 };
	private int boundTexture = 0, lastTexture = 0;
	private boolean texturing = false;
	private Buffer vertices, texcoords;
	private int vertexSize, vertexStart, texcoordStart;

	public StandInGL() {
		modelview.push(identity());
		projection.push(identity());
		gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, this);
	}

	private static float[] identity() {
		return new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	}

	private static float f(Object o) {
		return ((Number) o).floatValue();
	}

	private static int i(Object o) {
		return ((Number) o).intValue();
	}

	// post-multiplies the current matrix, as GL does; column-major
	private void mult(float[] m, int offset) {
		float[] a = current.pop(), r = new float[16];
		for (int col = 0; col < 4; col++)
			for (int row = 0; row < 4; row++)
				for (int k = 0; k < 4; k++)
					r[col * 4 + row] += a[k * 4 + row] * m[offset + col * 4 + k];
		current.push(r);
	}

	private void mult(float... m) {
		mult(m, 0);
	}

	private void rotate(float degrees, float x, float y, float z) {
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		x /= len; y /= len; z /= len;
		float c = (float) Math.cos(Math.toRadians(degrees)), s = (float) Math.sin(Math.toRadians(degrees)), t = 1 - c;
		mult(t * x * x + c, t * x * y + s * z, t * x * z - s * y, 0,
				t * x * y - s * z, t * y * y + c, t * y * z + s * x, 0,
				t * x * z + s * y, t * y * z - s * x, t * z * z + c, 0,
				0, 0, 0, 1);
	}

	private static float get(Buffer b, int index) {
		return b instanceof FloatBuffer ? ((FloatBuffer) b).get(index) : ((ShortBuffer) b).get(index);
	}

	private void record(int mode, int[] indices) {
		Draw d = new Draw();
		d.mode = mode;
		d.count = indices.length;
		d.color = color.clone();
		d.texture = texturing ? boundTexture : 0;
		d.xy = new float[2 * indices.length];
		d.uv = texturing && texcoords != null ? new float[2 * indices.length] : null;
		float[] m = modelview.peek();
		for (int n = 0; n < indices.length; n++) {
			int at = vertexStart + indices[n] * vertexSize;
			float x = get(vertices, at), y = get(vertices, at + 1), z = vertexSize > 2 ? get(vertices, at + 2) : 0;
			d.xy[2 * n] = m[0] * x + m[4] * y + m[8] * z + m[12];
			d.xy[2 * n + 1] = m[1] * x + m[5] * y + m[9] * z + m[13];
			if (d.uv != null) {
				d.uv[2 * n] = get(texcoords, texcoordStart + 2 * indices[n]);
				d.uv[2 * n + 1] = get(texcoords, texcoordStart + 2 * indices[n] + 1);
			}
		}
		frame.add(d);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] a) {
		switch (method.getName()) {
		case "glMatrixMode": current = i(a[0]) == GL10.GL_PROJECTION ? projection : modelview; break;
		case "glLoadIdentity": current.pop(); current.push(identity()); break;
		case "glPushMatrix": current.push(current.peek().clone()); break;
		// Popping the last matrix is ignored with no error here. Real GL also leaves the stack
		// unchanged, but it raises GL_STACK_UNDERFLOW.
		case "glPopMatrix": if (current.size() > 1) current.pop(); break;
		case "glTranslatef": mult(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, f(a[0]), f(a[1]), f(a[2]), 1); break;
		case "glScalef": mult(f(a[0]), 0, 0, 0, 0, f(a[1]), 0, 0, 0, 0, f(a[2]), 0, 0, 0, 0, 1); break;
		case "glRotatef": rotate(f(a[0]), f(a[1]), f(a[2]), f(a[3])); break;
		case "glMultMatrixf": mult((float[]) a[0], i(a[1])); break;
		case "glOrthof": {
			float l = f(a[0]), r = f(a[1]), b = f(a[2]), t = f(a[3]), n = f(a[4]), fa = f(a[5]);
			mult(2 / (r - l), 0, 0, 0, 0, 2 / (t - b), 0, 0, 0, 0, -2 / (fa - n), 0,
					-(r + l) / (r - l), -(t + b) / (t - b), -(fa + n) / (fa - n), 1);
			break;
		}
		case "glGetFloatv":
			// Only the modelview matrix is answered; other queries leave the array untouched,
			// whereas real GL fills it.
			if (i(a[0]) == GL11.GL_MODELVIEW_MATRIX) System.arraycopy(modelview.peek(), 0, (float[]) a[1], i(a[2]), 16);
			break;
		case "glGetIntegerv":
			// Always reports 2048, whatever limit a real device's GL would give.
			if (i(a[0]) == GL10.GL_MAX_TEXTURE_SIZE) ((int[]) a[1])[i(a[2])] = 2048;
			break;
		case "glGenTextures":
			for (int n = 0; n < i(a[0]); n++) ((int[]) a[1])[i(a[2]) + n] = ++lastTexture;
			break;
		case "glBindTexture": boundTexture = i(a[1]); break;
		case "glEnable": if (i(a[0]) == GL10.GL_TEXTURE_2D) texturing = true; break;
		case "glDisable": if (i(a[0]) == GL10.GL_TEXTURE_2D) texturing = false; break;
		case "glColor4f": color = new float[] { f(a[0]), f(a[1]), f(a[2]), f(a[3]) }; break;
		case "glVertexPointer":
			vertexSize = i(a[0]);
			vertices = (Buffer) a[3];
			vertexStart = vertices.position();
			break;
		case "glTexCoordPointer":
			texcoords = (Buffer) a[3];
			texcoordStart = texcoords.position();
			break;
		case "glClear": frame.clear(); break;
		case "glDrawArrays": {
			int[] indices = new int[i(a[2])];
			for (int n = 0; n < indices.length; n++) indices[n] = i(a[1]) + n;
			record(i(a[0]), indices);
			break;
		}
		// The index-type argument a[2] is ignored, and indices are read as the buffer's own
		// element type. Real GL interprets them by that argument.
		case "glDrawElements": {
			int[] indices = new int[i(a[1])];
			Buffer b = (Buffer) a[3];
			for (int n = 0; n < indices.length; n++) indices[n] = (int) get(b, b.position() + n);
			record(i(a[0]), indices);
			break;
		}
		case "toString": return "StandInGL";
		case "hashCode": return System.identityHashCode(proxy);
		case "equals": return proxy == a[0];
		}
		Class<?> type = method.getReturnType();
		// Unhandled calls return false, 0 or null, so glGetError always gives 0 (GL_NO_ERROR) and
		// glIsEnabled always gives false, unlike a real context.
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		return null;
	}
}
