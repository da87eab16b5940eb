/*
 * Draws numbered waveforms as line strips stretched between two endpoints, driven by "/wave"
 * messages [id, instruction, args...]. Messages find or create an ElementWave in the container,
 * pass through the common handling, then set samples, endpoints, width or the zero-end mode. A
 * "wav" message carries 100 integer samples, which ElementWave maps into a float vertex buffer.
 * DrawElement rotates and scales that buffer so its x range runs from p1 toward p2.
 */
package taldanex.dani.mtcf.objects.managers;

import talmetec.Point;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

public class MtcfWaveManager extends MtcfBasicManager 
{
	Hashtable <Integer,ElementWave> mtcfWaveComponents=new Hashtable<Integer,ElementWave>();
	MtcfElementContainer container = new MtcfElementContainer();

  	public MtcfWaveManager()
  	{
  		super("/wave");
  	}
  	
	@Override
	public void ProcessMessage(MtcfMessage message) 
	{
		Object [] arguments = message.content;
		int count = arguments.length;
		
		if (count >=2)
	   	{
			// Arguments are cast directly with no conversion: ids and samples must arrive as
			// Integer, coordinates and width as Float, or the cast throws.
			int id = (Integer) arguments[0];
			String instruction =(String) arguments[1];
			
			ElementWave tmpe = (ElementWave) container.Check(id);
			if (tmpe ==null)
			{
				tmpe = new ElementWave();
				container.Add(id,tmpe);
			}
			if (!container.ProcessBasics(id, tmpe, instruction, arguments))
			{
	   			if (instruction.compareTo("wav") == 0)
	   			{
	   				tmpe.ProcessWave(arguments);
	   			}
	   			else if (instruction.compareTo("p1") == 0)
	   			{
	   				if (count >=4)
	   				{
	   					float x =(Float) arguments[2];
	   					float y =(Float) arguments[3];
	   					tmpe.SetP1(x, y);
	   				}
	   			}
	   			else if (instruction.compareTo("p2") == 0)
	   			{
	   				if (count >=4)
	   				{
	   					float x =(Float) arguments[2];
	   					float y =(Float) arguments[3];
	   					tmpe.SetP2(x, y);
	   				}
	   			}
	   			else if (instruction.compareTo("linewidth") == 0)
	   			{
	   				if (count >=3)
	   				{
	   					float width = (Float) arguments[2];
	   					tmpe.SetWidth(width);
	   				}
	   			}
	   			else if (instruction.compareTo("enable_startendzero")==0)
	   			{
	   				tmpe.SetStartsAndEndsAtZero(true);
	   			}
	   			else if (instruction.compareTo("disable_startendzero")==0)
	   			{
	   				tmpe.SetStartsAndEndsAtZero(false);
	   			}
			}
		}
		
	}

	@Override
	public void Reset() 
	{
		container.Reset();
	}
	
	
	public class ElementWave extends MtcfElement 
	{
		/**
		 * Samples per wave; the buffer holds two extra points for the optional zero ends.
		 */
		public final int vertexs = 100;
		
		private ByteBuffer vbb;
		public FloatBuffer mFVertexBuffer;
		
		
		Point p1,p2;
		boolean hide;
		float width;
		boolean starts_ends_at_zero;
		
		public ElementWave()
		{
			// (100*2+4)*4 = 816 bytes: 102 points of two 4-byte floats, direct and native-ordered
			// so it can be handed to glVertexPointer.
			vbb = ByteBuffer.allocateDirect((vertexs * 2 + 4)*4);
			vbb.order(ByteOrder.nativeOrder());
			
			mFVertexBuffer = vbb.asFloatBuffer();
			// Starts as a flat line of points (a, 0) for a = 0..101.
			for (int a = 0; a < vertexs + 2; a++)
			{
				mFVertexBuffer.put(a);
				mFVertexBuffer.put(0.0f);
			}
			p1 = new Point(-0.5f, 0);
			p2 = new Point(0.5f,0);
			hide = false;
			
			width=4.0f;
			starts_ends_at_zero = true;
		}
		
		public void SetStartsAndEndsAtZero(boolean startAndEndsAtZero)
		{
			starts_ends_at_zero = startAndEndsAtZero;
		}
		public void Hide(boolean hide) { this.hide = hide; }
		public void SetP1(float x, float y) { p1.x = x; p1.y = y; }
		public void SetWidth(float w)
		{
			// Negative widths are made positive, then capped: -12 becomes 12, then 10.
			width = Math.abs(w);
			if (width > 10)
				width =10;
		}
		public void SetP2(float x, float y){ p2.x = x; p2.y = y; }
		
		public void ProcessWave(Object [] arguments)
		{
			// While hidden, incoming samples are discarded, not buffered.
			if (hide)
				return;
			
			int offset = 2;
			// Needs all 100 samples after id and instruction; a single non-Integer sample rejects
			// the message before the buffer is cleared, so the previous wave stays.
			if (arguments.length < offset + vertexs)
				return;
			for (int x = 0; x < vertexs; x++)
			{
				if (!(arguments[x+offset] instanceof Integer))
					return;
			}
			mFVertexBuffer.clear();
			
			int val = 0;
			// With zero ends, a (0,0) point is prepended and samples shift to x = 1..100. Without
			// it they sit at x = 0..99.
			if (starts_ends_at_zero)
			{
				mFVertexBuffer.put(0);
				mFVertexBuffer.put(0);
				val = 1;
			}
			
			for (int x= 0; x<vertexs; x++)
			{
				// samples in 0..999 are mapped to -1..1
				float value = (((Integer) arguments[x+offset]) *2.0f/999.0f -1.0f);
				mFVertexBuffer.put(x+val);
				mFVertexBuffer.put(value);
			}
				// Closing zero point at x = 101 with zero ends; without them it lands at x = 100
				// and is not drawn, as only 100 points are used.
				mFVertexBuffer.put(vertexs+val);
				mFVertexBuffer.put(0.0f);
		}  
		@Override
		protected void DrawElement(GL10 gl) 
		{
			if (hide)
				return;
			
			gl.glPushMatrix();
			float calculation;
			// transform matrix to p1
			gl.glLineWidth(width);
			gl.glTranslatef(p1.x,p1.y,0);
			calculation = (float)(180*p1.Angle(p2)/Math.PI);
			gl.glRotatef(calculation, 0, 0,1);
			calculation = p1.Distance(p2);
			gl.glScalef(0.01f,0.01f,1.0f);
			gl.glScalef(calculation, calculation, 1.0f);
			
			// ProcessWave leaves the position at the end of the data, and glVertexPointer reads
			// from the current position, so it is rewound.
			mFVertexBuffer.position(0);
	        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mFVertexBuffer);
	        
	        // Draws 102 points including both zero ends, otherwise just the 100 samples.
	        if (starts_ends_at_zero)
				  gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, vertexs +2);
			  else
				  gl.glDrawArrays(GL10.GL_LINE_STRIP,0,vertexs);
	        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glPopMatrix();
		}
		@Override
		protected void UpdatePosition() {}
		@Override
		public void FingerInput(boolean touching,int actionID, int id, float x, float y, float p)
		{
			
		}
	
		@Override
		public void Init() 
		{
			
		}
	}
}
