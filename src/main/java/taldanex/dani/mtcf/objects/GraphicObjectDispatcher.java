/*
 * A singleton holding every graphic object in one list ordered by ascending layer, with negative
 * layers at the front. Draw walks the list front to back. Collide walks it back to front and
 * returns the first hit, or else the shared EmptyObject. RepportFingerInput sends each event to
 * every object and flags the target.
 */
package taldanex.dani.mtcf.objects;

import android.util.Log;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class GraphicObjectDispatcher 
{
	private static EmptyObject empty_object = null;
	
	public static EmptyObject TheEmptyObject()
	{
		// Creating the empty object also registers it, at the front of the list, through the
		// GraphicObject constructor.
		if(empty_object==null) empty_object = new EmptyObject();
		return empty_object;
	}
	
	// singleton
	private static GraphicObjectDispatcher instance = null;
	protected GraphicObjectDispatcher(){}
	public static GraphicObjectDispatcher Instance()
	{
		if(instance==null) instance = new GraphicObjectDispatcher();
		return instance;
	}
	
	private LinkedList<GraphicObject> list = new LinkedList<GraphicObject>();
	
	public void AddGraphicObject(GraphicObject go)
	{
		AddSorted(go);
	}
	
	public void BringTop(GraphicObject go)
	{
		// Removing and re-adding the object places it after every object of the same layer, so it
		// draws last within its layer.
		list.remove(go);
		AddSorted(go);
	}
	
	public void Draw(GL10 gl)
	{
		for(int i =0; i< list.size(); i++)
		{
			GraphicObject object = list.get(i);
			// The translations accumulate and are never reset between objects. With layers 0 then
			// 200, the offsets are 0 and then 0.2, so each object's depth is 0.001 times the sum
			// of the layers drawn so far.
			gl.glTranslatef(0f, 0f, 0.001f*object.GetLayer());
			object.Draw(gl);
		}
	}
	
	public GraphicObject Collide(float x, float y)
	{
		// Walking back to front means the object with the highest layer, and within a layer the
		// one added last, wins the hit.
		for(int i = list.size()-1; i>=0; i--)
		{
			GraphicObject temp = list.get(i);
			if(temp.Collide(x, y)) return temp;
		}
		return TheEmptyObject();
	}
	
	public void Erase(GraphicObject go)
	{
		Log.i("dispatcher", "object removed: " + go.toString());
		list.remove(go);
	}
	
	public void SendInitSignal()
	{
		for(int i =0; i< list.size(); i++)
		{
			GraphicObject temp = list.get(i);
			temp.Init();
		}
	}
	
	private void AddSorted(GraphicObject go)
	{
		if(go.layer<0)list.add(0, go);
		else//add sorted
		{
			if(list.size()==0)
			{
				list.add(go);
			}
			else
			{
				boolean added = false;
			
				for(int i= 0; i<list.size(); i++)
				{
					GraphicObject temp = list.get(i);
					// The strict comparison inserts a new object after existing objects with an
					// equal layer. For example, adding layer 5 to [0, 5, 200] inserts it at index
					// 2.
					if(temp.GetLayer()>go.GetLayer())
					{
						list.add(i, go);
						added = true;
						break;
					}
				}
			
				if(!added)list.add(go);
			}
		}
	}
	
	public void RepportFingerInput(GraphicObject obj, int type, int finger_id, float x, float y, float size)
	{
		for(int i =0; i< list.size(); i++)
		{
			GraphicObject temp = list.get(i);
			temp.FingerInput((temp == obj), type, finger_id, x,y,size);
		}
	}
	
}
