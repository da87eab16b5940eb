/*
 * Handles "/figure" messages that create and edit polygon elements keyed by the id in the first
 * argument. ProcessMessage creates an ElementPolygon the first time an id appears, then lets
 * MtcfElementContainer try the shared operations. Only when those decline does it check
 * polygon-specific ones such as vertices, rectangles, circles, textures and stroke. ElementPolygon
 * draws through GLPolygon and reports back over MTCF_connectionManager: finger events and matrix
 * changes are sent as "/figure/..." messages carrying the polygon id.
 */
package taldanex.dani.mtcf.objects.managers;

import android.util.Log;

import talmetec.GLPolygon;
import talmetec.Point;

import javax.microedition.khronos.opengles.GL10;

import taldanex.dani.main.MTCF_connectionManager;

public class MtcfPolygonManager extends MtcfBasicManager
{

	MtcfElementContainer container;
	
		
	
	public MtcfPolygonManager()
	{
		super("/figure");
		container = new MtcfElementContainer();
	}
	
	/**
	 * Polygon element whose fill and outline are drawn by a GLPolygon; stroke colour uses the same
	 * 0–255 scale as the fill colour.
	 */
	class ElementPolygon extends MtcfElement
	{
		int id;
		GLPolygon polygon;
		boolean drawpolygon;
		boolean drawstroke; 
		
		int sr;
		int sg;
		int sb;
		int sa;
		
		boolean can_collide;
		
		float strokewidth;
		
		public ElementPolygon(int id)
		{
			this.id = id;
			polygon = new GLPolygon();
			drawpolygon = true; drawstroke = false;
			// Stroke defaults to opaque white with width 1, while stroke drawing itself starts
			// off.
			sr = sg = sb = sa = 255;
			strokewidth = 1;
			
			can_collide = true;
		}
		
		public void EnableCollision(boolean enable)
		{
			can_collide = enable;
		}
		
		public void DrawPolygon(boolean draw)
		{
			drawpolygon = draw;
		}
		public void DrawStroke(boolean draw)
		{
			drawstroke = draw;
		}
		public void SetColorStroke(int r, int g, int b)
		{
			SetColorStroke(r,g,b,255);
		}
		public void SetColorStroke(int r, int g, int b, int a)
		{
			sr = r;sg = g;sb = b;sa = a;
		}
		
		public void SetStrokeWidth(float width)
		{
			// Width is made positive and capped at 8, e.g. -12 becomes 8 and -3 becomes 3.
			float ww = Math.abs(width);
			if(ww>8) ww = 8;
			strokewidth = ww;
		}
		
		public void ClearVertexs()
		{
			polygon.Clear();
		}

		public void SetVertex(float x, float y)
		{
			polygon.AddVertex(new Point(x,y));
		}
		
		public void SetTexture(String texture)
		{
			// An element whose fill is still black is switched to white when a texture is set; any
			// other colour is kept.
			if(r==0&&g==0&&b==0)
			{
				r = 255;
				g = 255;
				b = 255;
			}
			polygon.SetTexture(texture);
		}
		
		@Override
		public void DrawElement(GL10 gl) {
			gl.glPushMatrix();
				if(drawpolygon)
					polygon.Draw(gl);
				else
					polygon.Draw(gl,false,true);
				
				if(drawstroke)
				{
					gl.glLineWidth(strokewidth);
					// The stroke colour replaces the fill colour set by Draw, for the outline pass
					// only.
					gl.glColor4f(sr/255f, sg/255f, sb/255f, sa/255f);
					polygon.Draw(gl,true);
				}

				// After drawing, a changed polygon matrix triggers UpdatePosition, which sends the
				// new matrix.
				if(polygon.matrix.IsUpdated())
					UpdatePosition();
			gl.glPopMatrix();
		}
		@Override
		public void FingerInput(boolean target, int type, int id, float x, float y, float area) {
			
			
			// Only events targeted at this element are forwarded. Each message carries the polygon
			// id, then the finger id, x, y and area.
			if(target){
				// 0: finger added, 1: finger moved, 2: finger removed
				switch(type)
				{
					case 0:Object [] finger_added = {this.id, id, x, y, area};	MTCF_connectionManager.GetInstance().SendMessage("/figure/addfinger",finger_added);break; 
					case 1:Object [] finger_moved = {this.id, id, x, y, area};	MTCF_connectionManager.GetInstance().SendMessage("/figure/finger",finger_moved);break;
					case 2:Object [] finger_removed = {this.id, id, x, y, area};	MTCF_connectionManager.GetInstance().SendMessage("/figure/rmfinger",finger_removed);break;
					default:break;
				}
			}
			
		}
	
		@Override
		public void Init() {}
	
		
		@Override
		public boolean Collide(float x, float y) {
			// Hidden or non-touchable polygons never collide; otherwise GLPolygon decides.
			return can_collide&&!this.is_hidden?polygon.Collide(x, y):false;
		}

		@Override
		protected void UpdatePosition() {
			if(!is_hidden)
			{
				// Sends the polygon id followed by the sixteen matrix values, and only while
				// visible.
				Object [] data = {  this.id,   polygon.matrix.data[0], polygon.matrix.data[1], polygon.matrix.data[2], polygon.matrix.data[3],
									polygon.matrix.data[4], polygon.matrix.data[5], polygon.matrix.data[6], polygon.matrix.data[7],
									polygon.matrix.data[8], polygon.matrix.data[9], polygon.matrix.data[10], polygon.matrix.data[11],
									polygon.matrix.data[12], polygon.matrix.data[13], polygon.matrix.data[14], polygon.matrix.data[15] };
				MTCF_connectionManager.GetInstance().SendMessage("/figure/matrix",data);
			}
		}
	}
	@Override
	public void ProcessMessage(MtcfMessage mtcf_message) {
		Object [] message = mtcf_message.content;
		int length = message.length;
		
		if(length>=2)
		{
			
			int id = GetInteger(message[0]);
			String type = (String)message[1];
			
			// The cast holds because this manager adds nothing but ElementPolygon objects to its
			// container.
			ElementPolygon toprocess = (ElementPolygon)container.Check(id);
			
			// Any operation on an unknown id first creates the polygon, so an "rm" for a new id
			// creates it and removes it straight away.
			if(toprocess==null)
			{
				toprocess = new ElementPolygon(id);
				container.Add(id, toprocess);
			}
			
			if(!container.ProcessBasics(id, toprocess, type, message))
			{
				if(type.compareTo("addvertex")==0) //id,x,y,x,y,x,y,..
				{
					if(length>3)
					{
						// With exactly one pair, that vertex is added directly. Longer lists need
						// an even number of coordinates: length 8 adds three vertices, while
						// length 7 adds nothing.
						if(length==4){
							float x = GetFloat(message[2]);
							float y = GetFloat(message[3]);
							
							toprocess.SetVertex(x, y);
							}					
						else
						{
							int numverts = length-2;
							if(numverts%2==0)
							{
								for(int index = 2; index<length; index+=2)
								{
									float x = GetFloat(message[index]);
									float y = GetFloat(message[index+1]);
									toprocess.SetVertex(x,y);
								}
							}
						}
					}
				}
				else if(type.compareTo("addrectangle")==0) 
				{
					// Replaces all vertices with an axis-aligned rectangle centred on x,y. For
					// example, x=10, y=10, w=4, h=2 gives corners (8,9), (12,9), (12,11) and
					// (8,11), counter-clockwise.
					if(length==6){
						
							float x = GetFloat(message[2]);
							float y = GetFloat(message[3]);
							float w = GetFloat(message[4]);
							float h = GetFloat(message[5]);
							
							toprocess.ClearVertexs();
							
							float w2 = w/2;
							float h2 = h/2;
							toprocess.SetVertex(x-w2, y-h2);
							toprocess.SetVertex(x+w2, y-h2);
							toprocess.SetVertex(x+w2, y+h2);
							toprocess.SetVertex(x-w2, y+h2);
						
						
					}
				}	
				else if(type.compareTo("addcircle")==0) 
				{
					if(length==6){
						
							float x = GetFloat(message[2]);
							float y = GetFloat(message[3]);
							float r = GetFloat(message[4]);
							int numvertex = GetInteger(message[5]);
							
							toprocess.ClearVertexs();
							// Vertices are evenly spaced starting from angle 0, e.g. numvertex 4
							// and r 1 around (0,0) gives (1,0), (0,1), (-1,0) and (0,-1) up to
							// float rounding. A numvertex of 0 or less leaves the polygon empty.
							for(int index=0;index<numvertex;index++)
							{
								float angle = index*2*(float)Math.PI/numvertex;	
								toprocess.SetVertex((float)Math.cos(angle)*r + x, (float)Math.sin(angle)*r + y);
							}
					}
				}
					
				else if(type.compareTo("clearvertex")==0) //id
				{
					toprocess.ClearVertexs();
				}	
				else if(type.compareTo("texture")==0) //id, texture_name
				{
					if(length>=3){
						String new_text = (String)message[2];

						toprocess.SetTexture(new_text);
					}
				}
				else if(type.compareTo("drawpolygon")==0) //id,b
				{
					if(length>=3){
						int value = GetInteger(message[2]);
						// Zero or negative disables and positive enables, so the -999 from an
						// unconvertible argument disables.
						if(value<=0){
							toprocess.DrawPolygon(false);
						}
						else{
							toprocess.DrawPolygon(true);
						}
					}
				} 
				else if(type.compareTo("drawstroke")==0) //id,b
				{
					if(length>=3){
						int value = GetInteger(message[2]);
						if(value<=0){
							toprocess.DrawStroke(false);
						}
						else{
							toprocess.DrawStroke(true);
						}
					}
				}
				else if(type.compareTo("strokecolor")==0) //id,r,g,b
				{
					
					// Uses the same layout as the shared color operation: r, g and b at indexes
					// 2–4, with optional alpha at 5.
					if(length>4)
					{
						int r = GetInteger(message[2]);
						int g = GetInteger(message[3]);
						int b = GetInteger(message[4]);
						
						if(length>5)
						{
							int a = GetInteger(message[5]);
							toprocess.SetColorStroke(r, g, b, a);
						}
						else
							toprocess.SetColorStroke(r, g, b);
							
					}
				}
				else if(type.compareTo("strokewidth")==0) //id, stroke
				{
					
					if(length>=3){
						float width = GetFloat(message[2]);
						toprocess.SetStrokeWidth(width);
					}
				}
				else if(type.compareTo("touchenable")==0 || type.compareTo("touchable")==0)
				{
					if(length>=3)
					{
						int value = GetInteger(message[2]);
						if(value<=0){
							toprocess.EnableCollision(false);
						}
						else{
							toprocess.EnableCollision(true);
						}
						Log.i("touchenable","set to "+value);
						
					}
				}
			}
		}
	}
	@Override
	public void Reset() {
		container.Reset();
		
	}
	


	
}
