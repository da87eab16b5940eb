/*
 * Provides a mutable point whose methods change it in place: copy, add, divide, and widen toward a
 * bounding-box corner. The angle and distance helpers use only x and y.
 */
package talmetec;

/**
 * A point (or vector) in scene units; z stays 0 for the flat figures drawn here.
 */
public class Point {

	public float x, y, z;

	public Point(){
		x = 0; y = 0; z = 0;
	}

	public Point(float x, float y){
		this.x = x;
		this.y = y;
		z = 0;
	}

	// copies the coordinates of p
	public void Equal(Point p){
		x = p.x; y = p.y; z = p.z;
	}

	public void Plus(Point p){
		x += p.x; y += p.y; z += p.z;
	}

	/**
	 * Follows float rules: a divisor of 0 gives infinity, or NaN for a zero coordinate.
	 */
	public void slash(float divisor){
		x /= divisor; y /= divisor; z /= divisor;
	}

	// keeps the larger coordinates, for the top corner of a bounding box
	public void SetMaximum(Point p){
		x = Math.max(x, p.x); y = Math.max(y, p.y); z = Math.max(z, p.z);
	}

	// keeps the smaller coordinates, for the bottom corner of a bounding box
	public void SetMinimum(Point p){
		x = Math.min(x, p.x); y = Math.min(y, p.y); z = Math.min(z, p.z);
	}

	/**
	 * Direction from this point to p in radians, counter-clockwise from the x axis.
	 */
	public double Angle(Point p){
		// For example, from (0, 0) to (0, 1) gives π/2, and to (−1, 0) gives π.
		return Math.atan2(p.y - y, p.x - x);
	}

	public float Distance(Point p){
		// Only x and y are used; z is ignored.
		return (float) Math.hypot(p.x - x, p.y - y);
	}
}
