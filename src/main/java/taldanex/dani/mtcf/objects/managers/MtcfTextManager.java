/*
 * Keeps numbered text labels that are drawn with a bitmap font and driven by "/text" messages of
 * the form [id, instruction, args...]. Each message finds or creates the element for its id in the
 * container. The container's common handling gets the instruction first, and only when it declines
 * are write, position and clear handled here.
 */
package taldanex.dani.mtcf.objects.managers;

import talmetec.GLBitmapFont;

import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

import taldanex.dani.main.MTCF_preferences;

public class MtcfTextManager extends MtcfBasicManager
{
	Hashtable <Integer,text_element> mtcfTextComponents=new Hashtable<Integer,text_element>();
	MtcfElementContainer container = new MtcfElementContainer();

	public MtcfTextManager()
	{
		super("/text");
	}

	@Override
	public void ProcessMessage(MtcfMessage message) 
	{
		int count = message.content.length;
	
		if (count>=2)
	   	{
			int id = GetInteger(message.content[0]);
			String instruction = (String) message.content[1];

	   		// Any message with an id creates the element on first sight, even if its instruction
	   		// turns out to be unrecognised.
	   		text_element tmpe = (text_element) container.Check(id);
			if (tmpe ==null)
			{
				tmpe = new text_element();				
				container.Add(id,tmpe);
			}
			if (!container.ProcessBasics(id, tmpe, instruction, message.content))
			{
	   			if (instruction.compareTo("write") == 0)
	   			{
	   				if (count >=3)
	   				{
	   					// Joins every argument from index 2 on with single spaces, e.g.
	   					// [5,"write","score",12,1.5] gives "score 12 1.5".
	   					String txt_element = "";
	   					txt_element += GetString(message.content[2]);
	   					for (int i = 3; i< message.content.length; i++)
	   						txt_element += " " +GetString(message.content[i]);
	   					tmpe.SetText(txt_element);
	   				}
	   			}
	   			else if (instruction.compareTo("position")==0)
	   			{
	   				// Needs x, y and angle; with fewer arguments the message is dropped.
	   				if (count >=5)
	   				{
	   					float x =GetFloat(message.content[2]);
	   					float y =GetFloat(message.content[3]);
	   					float an =GetFloat(message.content[4]);
	   					tmpe.SetTransform(x, y, an);
	   				}
	   			}
	   			else if (instruction.compareTo("clear")==0)
	   			{
	   				tmpe.SetText( "");
	   			}
			}
		}
	}
	
	  /**
	   * Converts String, Integer and Float to text; any other type becomes "", so write still adds
	   * its separating space.
	   */
	  private String GetString(Object obj)
	    {
	    	String ret ="";
	    	if (obj instanceof String)
	    		ret+=(String) obj;
	    	else if (obj instanceof Integer)
	    		ret+= GetInteger(obj);
	    	else if (obj instanceof Float)
	    		ret += GetFloat(obj);
	    	return ret;
	    }
	
	@Override
	public void Reset() 
	{
		container.Reset();
	}
	
	
	class text_element extends MtcfElement
	{
		private String text = "";
		
		public text_element()
		{
			layer = 2;
			BringTop();
		}
		public void SetText(String text)
		{
			this.text = text;
		}
		
		
		@Override
		protected void DrawElement(GL10 gl) 
		{
			// Push/pop keeps the text scaling from leaking into later drawing; invertY set to 1
			// negates the vertical scale.
			gl.glPushMatrix();
			if (MTCF_preferences.invertY ==1)
				gl.glScalef(MTCF_preferences.textSize, -MTCF_preferences.textSize,1.0f);
			else
				gl.glScalef(MTCF_preferences.textSize, MTCF_preferences.textSize,1.0f);
				
			GLBitmapFont.draw(gl, text);
			gl.glPopMatrix();
		}
		@Override protected void UpdatePosition() {}
		@Override public void FingerInput( boolean touching,int actionID,  int id, float x, float y, float p) {}
		@Override public void Init() {}
	}
}
