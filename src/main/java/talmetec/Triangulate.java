/*
 * Triangulates a polygon outline by ear clipping. The signed area picks the winding, and the
 * vertex indices are put in counter-clockwise order. The loop walks the remaining ring three
 * consecutive vertices at a time and cuts off each one that Snip accepts as an ear. Each cut
 * removes the middle index and resets the try budget; if a budget runs out with no ear, the loop
 * stops.
 */
package talmetec;

import java.util.Vector;

/**
 * Ear clipping of a simple polygon, convex or concave, in either winding.
 */
public class Triangulate {

	/**
	 * Turns with a cross product below this count as non-left, so collinear triples are rejected.
	 */
	private static final float EPSILON = 1e-10f;

	/**
	 * Returns 3 points per triangle, n-2 triangles for n vertices. Degenerate outlines (repeated
	 * or collinear points) stop once no ear is left and give the triangles found until then.
	 */
	public Vector<Point> Process(Vector<Point> contour){
		Vector<Point> result = new Vector<Point>();
		int n = contour.size();
		// Fewer than three points give an empty list.
		if (n < 3) return result;

		// indices in counter-clockwise order
		int[] v = new int[n];
		// Area is positive for counter-clockwise points when y points up.
		boolean ccw = Area(contour) > 0;
		for (int i=0; i<n; i++) v[i] = ccw ? i : (n-1)-i;

		int nv = n;
		// After 2 × nv candidates in a row with no ear, the loop gives up; this is what ends
		// degenerate outlines.
		int tries = 2*nv;
		int m = nv-1;
		while (nv > 2){
			if (tries-- <= 0) break;
			// u, m and w are consecutive positions in the remaining ring, wrapping past nv back to
			// 0. For a counter-clockwise unit square, the first try is positions 3, 0, 1, that is
			// (0,1), (0,0), (1,0): a left turn with (1,1) outside, so it is an ear.
			int u = m; if (u >= nv) u = 0;
			m = u+1; if (m >= nv) m = 0;
			int w = m+1; if (w >= nv) w = 0;

			if (Snip(contour, u, m, w, nv, v)){
				result.add(contour.get(v[u]));
				result.add(contour.get(v[m]));
				result.add(contour.get(v[w]));
				// The ear's middle vertex is removed by shifting the later indices down; after the
				// square's first cut, v becomes [1, 2, 3].
				for (int s=m; s<nv-1; s++) v[s] = v[s+1];
				nv--;
				tries = 2*nv;
			}
		}
		return result;
	}

	private float Area(Vector<Point> contour){
		int n = contour.size();
		float a = 0;
		// Shoelace sum over each edge from p to q, with p trailing q; the unit square gives 2, so
		// the area is 1.
		for (int p=n-1, q=0; q<n; p=q++)
			a += contour.get(p).x*contour.get(q).y - contour.get(q).x*contour.get(p).y;
		return a*0.5f;
	}

	/**
	 * True when the point lies inside the triangle or on its border, whatever its winding.
	 */
	public boolean InsideTriangle(float ax, float ay, float bx, float by, float cx, float cy, float px, float py){
		float c1 = (bx-ax)*(py-ay) - (by-ay)*(px-ax);
		float c2 = (cx-bx)*(py-by) - (cy-by)*(px-bx);
		float c3 = (ax-cx)*(py-cy) - (ay-cy)*(px-cx);
		// Points on an edge count as inside in both windings, so a vertex lying on a candidate
		// triangle's border blocks that ear.
		return (c1 >= 0 && c2 >= 0 && c3 >= 0) || (c1 <= 0 && c2 <= 0 && c3 <= 0);
	}

	// u, v, w is an ear when it turns left and no other vertex lies in it
	private boolean Snip(Vector<Point> contour, int u, int v, int w, int n, int[] V){
		Point a = contour.get(V[u]), b = contour.get(V[v]), c = contour.get(V[w]);
		// A cross product below EPSILON rejects right turns and straight triples.
		if ((b.x-a.x)*(c.y-a.y) - (b.y-a.y)*(c.x-a.x) < EPSILON) return false;
		for (int p=0; p<n; p++){
			if (p == u || p == v || p == w) continue;
			Point q = contour.get(V[p]);
			if (InsideTriangle(a.x, a.y, b.x, b.y, c.x, c.y, q.x, q.y)) return false;
		}
		return true;
	}
}
