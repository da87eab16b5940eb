/*
 * Keeps one manager's elements by numeric id and applies the operations common to every element
 * kind. ProcessBasics receives the whole message array: index 0 holds the id, index 1 the
 * operation, and arguments start at index 2. It returns true whenever it recognises the operation,
 * even when there are too few arguments to act on, and false otherwise so the caller can try its
 * own operations. Removal and Reset also hand elements to GraphicObjectDispatcher.Erase.
 */
package taldanex.dani.mtcf.objects.managers;

import java.util.Hashtable;
import java.util.Iterator;

import taldanex.dani.mtcf.objects.GraphicObjectDispatcher;

public class MtcfElementContainer {

	Hashtable<Integer, MtcfElement> mtcfElements;
	
	public MtcfElementContainer()
	{
		mtcfElements = new Hashtable<Integer, MtcfElement>();
	}
	
	public boolean ProcessBasics(int id, MtcfElement element, String type, Object [] content)
	{
		// With a null element nothing is applied and the operation is reported as unrecognised.
		if(element==null) return false;
		int length = content.length;
		
		if(type.compareTo("rm")==0)
		{
			GraphicObjectDispatcher.Instance().Erase(element);
			mtcfElements.remove(id);
			return true;
		}
		else if(type.compareTo("color")==0)
		{
			
			// Needs r, g and b at indexes 2–4, so a length of at least 5. A sixth value sets
			// alpha; otherwise alpha is 255.
			if(length>4)
			{
				int r = MtcfBasicManager.GetInteger(content[2]);
				int g = MtcfBasicManager.GetInteger(content[3]);
				int b = MtcfBasicManager.GetInteger(content[4]);
				
				if(length>5)
				{
					int a = MtcfBasicManager.GetInteger(content[5]);
					element.SetColor(r,g,b,a);
				}
				else
				{
					element.SetColor(r,g,b);
				}
			}
			return true;
		}
		else if(type.compareTo("transform")==0)
		{
			
			if(length>=3)
			{
				String transform_string=(String)content[2];
				
				// An empty first token clears the transformations. Otherwise every argument from
				// index 2 on becomes a token, e.g. {7,"transform","S",2} gives {"S","2"}.
				if(transform_string.compareTo("")!=0)					
				{
					String [] trnsf = new String[content.length-2];
					int index = 2;
					while(index<content.length)
					{
						trnsf[index-2]= GetString(content[index]);
							index++;}
					element.SetTransform(trnsf);
					
				}
				else
				{
					element.SetTransform(new String[0]);
				}
			}
			
			return true;
		}
		else if(type.compareTo("hide")==0)
		{
			element.SetHidden(true);
			return true;
		}
		else if(type.compareTo("unhide")==0)
		{
			element.SetHidden(false);
			return true;
		}
		else if(type.compareTo("hidden")==0)
		{
			if(length>=3)
			{
				// Any non-zero value hides, including the -999 produced by an unconvertible
				// argument.
				int to_hide = MtcfBasicManager.GetInteger(content[2]);
				if(to_hide==0)
					element.SetHidden(false);
				else
					element.SetHidden(true);
				
			}
			return true;
		}
		else if(type.compareTo("layer")==0)
		{
			if(length>=3)
			{
				int layer = MtcfBasicManager.GetInteger(content[2]);
				element.SetLayer(layer);
				element.BringTop();
			}
			return true;
		}
		else if(type.compareTo("bring_top")==0){
			element.BringTop();
			return true;
		}else
		{
			
			if(type.compareTo("position")==0)
			{
				// Fewer than x, y and angle is ignored but still counts as handled.
				if(length<5) return true;
				float x = MtcfBasicManager.GetFloat(content[2]);
				float y = MtcfBasicManager.GetFloat(content[3]);
				float a = MtcfBasicManager.GetFloat(content[4]);
				element.SetTransform(x, y, a);
				return true;
			}
			else if (type.compareTo("matrix")==0){
				
				// Needs sixteen values at indexes 2–17; a shorter message resets the element to
				// identity rather than leaving it unchanged.
				if(length<18) element.SetMatrix(	1,0,0,0,
													0,1,0,0,
													0,0,1,0,
													0,0,0,1);
				else
				{
					element.SetMatrix(	MtcfBasicManager.GetFloat(content[2]),			MtcfBasicManager.GetFloat(content[3]),			MtcfBasicManager.GetFloat(content[4]),			MtcfBasicManager.GetFloat(content[5]),	
							MtcfBasicManager.GetFloat(content[6]),			MtcfBasicManager.GetFloat(content[7]),			MtcfBasicManager.GetFloat(content[8]),			MtcfBasicManager.GetFloat(content[9]),	
							MtcfBasicManager.GetFloat(content[10]),			MtcfBasicManager.GetFloat(content[11]),			MtcfBasicManager.GetFloat(content[12]),			MtcfBasicManager.GetFloat(content[13]),	
							MtcfBasicManager.GetFloat(content[14]),			MtcfBasicManager.GetFloat(content[15]), 		MtcfBasicManager.GetFloat(content[16]),			MtcfBasicManager.GetFloat(content[17]));
				}
				return true;
				
			}
		}
		return false;
	}
	
	public MtcfElement Check(int id)
	{
		if(!mtcfElements.containsKey(id))
		{
			return null;
		}
		else
		{
			return mtcfElements.get(id);
		}
	}
	
	public void Add(int id, MtcfElement element)
	{
		mtcfElements.put(id, element);
	}
	
	public void Reset()
	{
		// Passes every stored element to the dispatcher's Erase before clearing the table.
		for(Iterator<Integer> iterator = mtcfElements.keySet().iterator();iterator.hasNext();)
		{
			GraphicObjectDispatcher.Instance().Erase(mtcfElements.get(iterator.next()));
		}
		mtcfElements.clear();
	}
	
	/**
	 * Accepts String, Integer or Float, e.g. Integer 2 gives "2" and Float 0.5f gives "0.5". Any
	 * other non-null type yields an empty string, while a null object casts to String without
	 * error and is returned as null.
	 */
	private String GetString(Object object)
	{
		String toreturn = "";
		try{
			toreturn = (String)object;
		}catch(Exception e)
		{
			try{
				toreturn = ""+(Integer)object;
			}catch(Exception ee)
			{
				try{
					toreturn = ""+(Float)object;
				}catch(Exception eee)
				{
					
				}
					
			}
				
		}
		
		return toreturn;
	}
}
