/*
 * Holds a 2D polygon as an ordered outline, triangulates it lazily and draws it with OpenGL ES 1.x
 * as an outline, textured triangles or flat triangles. AddVertex grows the bounds and marks the
 * geometry stale. RebuildGeometry runs on demand from GetTriangleNumber or Draw and fills the
 * triangle list, the texture coordinates and the closed outline buffer. Each Draw feeds the
 * current modelview into matrix, and Collide tests the point returned by matrix.TransformInverse,
 * so hit tests follow the transform of the last Draw.
 */
package talmetec;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

//implementacion basica


public class GLPolygon {
	

	/**
	 * Builds the triangle list from raw_vertexs and supplies the point-in-triangle test used by
	 * Collide.
	 */
	Triangulate triangulator;
	
	
		


	Vector<Point> raw_vertexs;					//Vector containing vertex points
	/**
	 * Read as triples: triangle i uses entries 3i, 3i+1 and 3i+2. Each rebuild replaces it with
	 * the triangulator's output.
	 */
	Vector<Point> updatedVertexs;	//Vector containing all 
	//Combinacion de 3 vertices correspondientes a cada triangulo, es dinamica y si los vertices
	//del raw_vertexs cambian o si alguna transformacion modifica los puntos final estara actualizada
	//directamente
	Vector<Point> textureVertexs;			//Coordenadas de textura para cada vertice, estando en el rango de 0 a 1 que define el area de textura, en principio se usa una coordenada tipo sprite, y todos los poligonos tienen un sprite diferente asociado
	Point centre;
	/**
	 * Set by AddVertex. RebuildGeometry divides by their difference to spread texture coordinates
	 * over the polygon.
	 */
	Point box_max, box_min;
	
	String texture_id;
	public Matrix matrix;
	/**
	 * Cleared by AddVertex and Clear, set by RebuildGeometry. While it is false, the next
	 * GetTriangleNumber or Draw re-triangulates.
	 */
	boolean processed;
	boolean it_is_empty;				//si tine algun vertice cargado
	boolean has_texture;
	// buffers
 
	private FloatBuffer  mFVertexBuffer;
	private FloatBuffer  mFTexVertexBuffer;
	private ShortBuffer  mIndexBuffer;

	/**
	 * temp_matrix must exist before Draw reads the modelview matrix into it.
	 */
	public GLPolygon(Vector <Point> pts){
		matrix=new Matrix();
		temp_matrix= new float[16];
		Init();
		for(int i=0; i<pts.size();i++){
			AddVertex(pts.get(i));
		}
		
	}
	
	public GLPolygon(){
		Init();
		matrix=new Matrix();
		temp_matrix= new float[16];
	}
	

	private void Init(){
		triangulator= new Triangulate();
		centre=new Point();
		raw_vertexs= new Vector<Point>();
		this.updatedVertexs = new Vector<Point>();
		this.textureVertexs = new Vector<Point>();
		box_max=new Point();
		box_min=new Point();
		processed=false;
		it_is_empty=true;
		has_texture=false;

		// Six bytes hold the three shorts 0, 1, 2. DrawTriangle reuses them as the index list for
		// every triangle.
		ByteBuffer ibb= ByteBuffer.allocateDirect(6);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();
		mIndexBuffer.put((short)0);
		mIndexBuffer.put((short)1);
		mIndexBuffer.put((short)2);
		mIndexBuffer.position(0);
		

	}
	
	/**
	 * Resets the outline, the derived geometry, the bounds and the matrix. Unlike Init, it leaves
	 * has_texture and texture_id as they were.
	 */
	public void Clear(){
		triangulator= new Triangulate();
		matrix=new Matrix();
		temp_matrix= new float[16];
		centre=new Point();
		raw_vertexs= new Vector<Point>();
		this.updatedVertexs = new Vector<Point>();
		this.textureVertexs = new Vector<Point>();
		box_max=new Point();
		box_min=new Point();
		processed=false;
		it_is_empty=true;

		ByteBuffer ibb= ByteBuffer.allocateDirect(6);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();
		mIndexBuffer.put((short)0);
		mIndexBuffer.put((short)1);
		mIndexBuffer.put((short)2);
		mIndexBuffer.position(0);
	}

	/**
	 * Turns a resource id into the key "RESOURCE <id>", so 7 becomes "RESOURCE 7". Draw later
	 * hands that key to TextureLoader.
	 */
	public void SetTexture(int resource){
		SetTexture("RESOURCE "+resource);
	}

	/**
	 * Only the exact string "none" turns texturing off; any other id turns it on. A null id throws
	 * in compareTo.
	 */
	public void SetTexture(String Textureid){
		if (Textureid.compareTo("none")==0){
			has_texture=false;
			texture_id="none";
			Log.i("polygon","none texture");
		}
		else{
		texture_id = Textureid;
		has_texture=true;
		}
	}

	/**
	 * The first vertex seeds centre and both bounds, and each later one widens the bounds. Every
	 * addition clears processed, so the next draw or hit test re-triangulates.
	 */
	public void AddVertex(Point vertex){
		raw_vertexs.add(vertex);
		if (it_is_empty) {
			centre.Equal(vertex);
			box_max.Equal(vertex);
			box_min.Equal(vertex);
			it_is_empty=false;
		}
		else{
			centre.Plus(vertex);
			centre.slash(2f);
			box_max.SetMaximum(vertex);
			box_min.SetMinimum(vertex);
		}
		processed=false;
	}
	
	/**
	 * GetTriangleNumber rebuilds the geometry first if needed. The mapped point is then tested
	 * against each triangle until one contains it. With fewer than three vertices there are no
	 * triangles, so the result is false.
	 */
	public boolean Collide(float x, float y){//processa el collide
		//aqi tengo q pasarlo a coordenadas del poligono
		int t_num=GetTriangleNumber();
		Point temp=matrix.TransformInverse(new Point(x,y));
		for (int i=0; i<t_num; i++){
			if (triangulator.InsideTriangle(updatedVertexs.get(i*3+0).x,updatedVertexs.get(i*3+0).y,
									updatedVertexs.get(i*3+1).x,updatedVertexs.get(i*3+1).y,
									updatedVertexs.get(i*3+2).x,updatedVertexs.get(i*3+2).y,
									temp.x,temp.y))
				return true;

		}
		return false;

	}
	
	public int GetTriangleNumber(){
		if (!processed) RebuildGeometry();
		return updatedVertexs.size()/3;
	}

	public void RebuildGeometry(){
		// With fewer than three vertices nothing is built. processed is still set, so later calls
		// do not retry every frame.
		if (raw_vertexs.size()<3) {
			processed=true;
			return ;
		}
		updatedVertexs.clear();
		textureVertexs.clear();
		updatedVertexs=triangulator.Process(raw_vertexs);
		float rx=(box_max.x-box_min.x);
		float ry=(box_max.y-box_min.y);

		// Holds n+1 points of 2 floats at 4 bytes each. For 4 vertices that is 40 bytes, and the
		// extra point repeats the first to close the outline.
		vbb_contour= ByteBuffer.allocateDirect((raw_vertexs.size()+1)*2 *4);
		vbb_contour.order(ByteOrder.nativeOrder());
		

		mFVertexBuffer_contour = vbb_contour.asFloatBuffer();
		for(int i=0; i<raw_vertexs.size();i++){
			mFVertexBuffer_contour.put(raw_vertexs.get(i).x);
			mFVertexBuffer_contour.put(raw_vertexs.get(i).y);
		}
		mFVertexBuffer_contour.put(raw_vertexs.get(0).x);
		mFVertexBuffer_contour.put(raw_vertexs.get(0).y);


		for(int i=0; i<updatedVertexs.size();i++){
			// Maps each corner into 0..1 across the bounds. With x in 0..4 and y in 0..2, the
			// corner (1,1) becomes (0.25,0.5). If every vertex shares an x or a y, the span is 0
			// and the float division gives infinite or NaN values instead of throwing.
			textureVertexs.add(new Point((updatedVertexs.get(i).x-box_min.x)/rx,(updatedVertexs.get(i).y-box_min.y)/ry));
		}
		
		processed=true;
		
	}
        /**
         * Receives the 16 column-major floats of the modelview matrix on each Draw.
         */
        private float [] temp_matrix ;
        public FloatBuffer  mFVertexBuffer_contour;
        private ByteBuffer vbb_contour;

	public void Draw(GL10 gl){
		Draw(gl,false);
	}

	public void Draw(GL10 gl, boolean contour){
		Draw(gl,contour,false);
	}

	/**
	 * The matrix is captured even when only_process_matrix is set, which skips all drawing, so
	 * Collide follows the current transform. Otherwise Draw picks one mode: the outline if contour
	 * is set, else textured triangles, else flat triangles. If a texture is set but loadTexture
	 * returns -1, nothing is drawn.
	 */
	public void Draw(GL10 gl, boolean contour, boolean only_process_matrix){
		// glGetFloatv is only on GL11, so a context without it throws ClassCastException here.
		GL11 gl11= (GL11) gl;
		gl11.glGetFloatv(gl11.GL_MODELVIEW_MATRIX, temp_matrix ,0);
		matrix.Update(temp_matrix);

               if (!only_process_matrix){
		if (!processed) RebuildGeometry();

		boolean drawn =false;
		gl.glPushMatrix();
		int tcount=GetTriangleNumber();

		if (contour){
			if (raw_vertexs.size()>2){
				mFVertexBuffer_contour.position(0);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mFVertexBuffer_contour);
				// Drawing n+1 points makes the strip return to the first vertex.
				gl.glDrawArrays(gl11.GL_LINE_STRIP, 0,raw_vertexs.size()+1);
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			}
		}
		else
		if (has_texture){
			int idt=TextureLoader.Instance().loadTexture(gl, texture_id);
			if (idt!=-1){

				GLHelper.EnableAlphaBlending(gl);
				gl.glEnable(gl11.GL_TEXTURE_2D);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, idt);
				for (int i=0; i<tcount;i++){
					DrawTriangleTextured(gl,updatedVertexs.get(i*3+0),updatedVertexs.get(i*3+1),updatedVertexs.get(i*3+2),
								     textureVertexs .get(i*3+0),textureVertexs .get(i*3+1),textureVertexs .get(i*3+2));
				}
				gl.glDisable(gl11.GL_TEXTURE_2D);
				GLHelper.DisableAlphaBlending(gl);
			}
		}
		else if (!drawn){
			for (int i=0; i<tcount;i++){
				DrawTriangle(gl,updatedVertexs.get(i*3+0),updatedVertexs.get(i*3+1),updatedVertexs.get(i*3+2));
			}
		};

		gl.glPopMatrix();
                }


	}

	/**
	 * Builds a new direct buffer with the three xyz corners on every call. It draws them through
	 * the fixed 0, 1, 2 indices, and a three-vertex fan is exactly this one triangle.
	 */
	private void DrawTriangle(GL10 gl, Point a, Point b, Point c){
		ByteBuffer vbb = ByteBuffer.allocateDirect(9*4);
		vbb.order(ByteOrder.nativeOrder());
		mFVertexBuffer = vbb.asFloatBuffer();
		
		mFVertexBuffer.put(a.x);
		mFVertexBuffer.put(a.y);
		mFVertexBuffer.put(a.z);
		mFVertexBuffer.put(b.x);
		mFVertexBuffer.put(b.y);
		mFVertexBuffer.put(b.z);
		mFVertexBuffer.put(c.x);
		mFVertexBuffer.put(c.y);
		mFVertexBuffer.put(c.z);
		mFVertexBuffer.position(0);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);        
	    gl.glFrontFace(GL10.GL_CW);
	    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);
	    gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 3, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

	}	

	/**
	 * Same as DrawTriangle, plus a parallel buffer of three uv pairs. With both arrays enabled,
	 * each corner takes its matching texture coordinate.
	 */
	private void DrawTriangleTextured(GL10 gl, Point a, Point b, Point c,
										 Point tex_a, Point tex_b, Point tex_c){
		ByteBuffer vbb = ByteBuffer.allocateDirect(9*4);
		vbb.order(ByteOrder.nativeOrder());
		mFVertexBuffer = vbb.asFloatBuffer();
		
		mFVertexBuffer.put(a.x);
		mFVertexBuffer.put(a.y);
		mFVertexBuffer.put(a.z);
		mFVertexBuffer.put(b.x);
		mFVertexBuffer.put(b.y);
		mFVertexBuffer.put(b.z);
		mFVertexBuffer.put(c.x);
		mFVertexBuffer.put(c.y);
		mFVertexBuffer.put(c.z);
		mFVertexBuffer.position(0);

		ByteBuffer tvbb = ByteBuffer.allocateDirect(6*4);
		tvbb.order(ByteOrder.nativeOrder());
		mFTexVertexBuffer = tvbb.asFloatBuffer();
		


		mFTexVertexBuffer.put(tex_a.x);
		mFTexVertexBuffer.put(tex_a.y);
		mFTexVertexBuffer.put(tex_b.x);
		mFTexVertexBuffer.put(tex_b.y);
		mFTexVertexBuffer.put(tex_c.x);
		mFTexVertexBuffer.put(tex_c.y);

		mFTexVertexBuffer.position(0);


		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);        
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glFrontFace(GL10.GL_CW);
        
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mFTexVertexBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 3);
	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

	}	





}
