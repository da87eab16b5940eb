/*
 * Holds a 4x4 column-major matrix that starts as the identity. Update copies a new matrix in and
 * raises a flag when any entry differs. IsUpdated reads and clears that flag. TransformInverse
 * undoes the matrix's x-y scale, rotation and translation for a single point.
 */
package talmetec;

/**
 * The modelview matrix a polygon was last drawn with, column-major as GL gives it.
 */
public class Matrix {

	public float[] data;
	private boolean updated;

	public Matrix(){
		data = new float[16];
		// The diagonal is set to 1, so the matrix starts as the identity.
		data[0] = data[5] = data[10] = data[15] = 1;
		updated = false;
	}

	public void Update(float[] m){
		for (int i=0; i<16; i++){
			// Only entries that differ are copied, so sending an identical matrix leaves the flag
			// down.
			if (data[i] != m[i]){
				data[i] = m[i];
				updated = true;
			}
		}
	}

	/**
	 * True once after the matrix changed, false again until the next change.
	 */
	public boolean IsUpdated(){
		boolean was = updated;
		updated = false;
		return was;
	}

	/**
	 * Maps a scene point back into the polygon's own coordinates through the x-y part of the
	 * matrix; a matrix that flattens the plane gives a point that no triangle holds.
	 */
	public Point TransformInverse(Point p){
		// This is the determinant of the upper-left 2x2 block; in column-major order data[4] is
		// row 0, column 1.
		float det = data[0]*data[5] - data[4]*data[1];
		if (det == 0) return new Point(Float.NaN, Float.NaN);
		float dx = p.x - data[12];
		float dy = p.y - data[13];
		// Solves the 2x2 system by Cramer's rule. For example, with scale 2 and translation (0.5,
		// 0.5), the point (1.5, 1.5) gives dx = dy = 1, det = 4, and the result (0.5, 0.5).
		return new Point((data[5]*dx - data[4]*dy)/det, (data[0]*dy - data[1]*dx)/det);
	}
}
