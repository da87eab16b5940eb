/*
 * Copies an array of x, y, z floats once into a native buffer, then draws it as a vertex array
 * with the GL mode given at construction. The vertex-array state is switched on and off inside
 * each Draw.
 */
package talmetec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A fixed set of vertices (x, y, z each) drawn with one GL primitive.
 */
public class GLesGraphic {

	private int count;
	private int mode;
	private FloatBuffer vertices;

	public GLesGraphic(int vertexCount, float[] xyz, int glMode){
		count = vertexCount;
		mode = glMode;
		// Four bytes per float, in a direct buffer with native byte order, so GL can read the
		// vertices from native memory.
		ByteBuffer vbb = ByteBuffer.allocateDirect(xyz.length*4);
		vbb.order(ByteOrder.nativeOrder());
		vertices = vbb.asFloatBuffer();
		vertices.put(xyz);
		// The position is rewound so GL reads from the first vertex, not from the end of what put
		// wrote.
		vertices.position(0);
	}

	public void Draw(GL10 gl){
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		// The stored count decides how many vertices are drawn; it must not exceed xyz.length / 3.
		gl.glDrawArrays(mode, 0, count);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
