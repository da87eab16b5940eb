/*
 * Base for message-controlled drawable elements. Each element holds a 4x4 matrix, a colour on a
 * 0–255 scale, a position and angle, a list of textual transformation tokens and a hidden flag,
 * all set through the final setters. Draw combines these in a fixed order (matrix, colour, parsed
 * tokens, translation, rotation) and then hands off to the subclass's DrawElement.
 */
package taldanex.dani.mtcf.objects.managers;

import android.util.Log;

import talmetec.GLHelper;

import javax.microedition.khronos.opengles.GL10;

import taldanex.dani.mtcf.objects.GraphicObject;

public abstract class MtcfElement extends GraphicObject
{	


	
	
	protected float angle, b, g, r, a;
	protected float y, x;
	
	/**
	 * Holds sixteen values in the order glMultMatrixf reads them, column-major, so SetMatrix
	 * arguments a to d fill the first column.
	 */
	protected float [] matrix;

	/**
	 * Holds letter codes followed by their numeric arguments, e.g. {"S","2","r","45"}, which are
	 * parsed again on every Draw.
	 */
	private String [] transformations;

	protected boolean is_hidden;
	
	public MtcfElement()
	{
		super(3);
		
		angle = 0f;
		y = 0;
		x = 0;
		r = 0;
		g = 0;
		b = 0;
		// Alpha starts fully opaque while red, green and blue start at black.
		a = 255f;
		
		transformations = new String[0];
		is_hidden = false;
		
		matrix = new float [16];
		this.SetMatrix(1,0,0,0,
					   0,1,0,0,
					   0,0,1,0,
					   0,0,0,1);
	}

	public final void SetMatrix(float a, float b, float c, float d,
		   float e, float f, float g, float h,
		   float i, float j, float k, float l,
		   float m, float n, float o, float p)
	{
		matrix[0] = a; matrix[1] = b; matrix[2] = c; matrix[3] = d;
		matrix[4] = e; matrix[5] = f; matrix[6] = g; matrix[7] = h;
		matrix[8] = i; matrix[9] = j; matrix[10] = k; matrix[11] = l;
		matrix[12] = m; matrix[13] = n; matrix[14] = o; matrix[15] = p;
	}
	public final void SetTransform(float x, float y, float angle)
	{
		this.angle = angle;
		this.x = x;
		this.y = y;
	}
	
	public final String[] GetStringTransform()
	{
		return transformations;
	}
	
	public final void SetTransform(String [] transformations)
	{
		this.transformations = transformations;
	}
	
	public final void SetColor(int red, int green, int blue)
	{
		SetColor(red, green, blue,255);
	}
	
	public final void SetColor(int red, int green, int blue, int alpha)
	{
		r = red;
		g = green;
		b = blue;
		a = alpha;
	}


	public final void SetLayer(int layer)
	{
		// Negative layers are clamped to 0.
		this.layer = (layer<0?0:layer);
	}
	

	public final void SetHidden(boolean hidden)
	{
		this.is_hidden = hidden;
	}

	

	@Override
	public final void Draw(GL10 gl)
	{
		if(!is_hidden)
		{	
			GLHelper.EnableAlphaBlending(gl);
			gl.glPushMatrix();
				gl.glMultMatrixf(matrix, 0);
				
					// Colour is stored on a 0–255 scale and divided here, e.g. r=128 gives about
					// 0.502.
					gl.glColor4f(r/255f, g/255f, b/255f, a/255f);
					ProcesTransformations(gl);
					
					// Because these calls follow the parsed tokens, x and y are measured in the
					// frame the tokens set up; after "S","2", x=1 moves two units.
					gl.glTranslatef(x, y, 0.05f);
					gl.glRotatef(angle, 0, 0, 1);
					
					DrawElement(gl);
				// The first pop undoes the push made inside ProcesTransformations and the second
				// undoes the push above. Dropping either one unbalances the matrix stack.
				gl.glPopMatrix();
			gl.glPopMatrix();
			GLHelper.DisableAlphaBlending(gl);
		}
			
		
	}
	protected abstract void DrawElement(GL10 gl);
	protected abstract void UpdatePosition();
	
	/**
	 * Walks the tokens left to right. A letter selects the operation and the following tokens are
	 * its arguments; an unknown letter is skipped as a single token. For example,
	 * {"t","10","5","S","2"} translates by (10,5) and then scales by 2. A missing argument returns
	 * early and keeps what was already applied. A parse failure, including an empty token failing
	 * at charAt, pops and re-pushes, leaving a clean level for Draw's pops.
	 */
	private void ProcesTransformations(GL10 gl)
	{
		gl.glPushMatrix();
		
		int index=0;
		

		
		try{
			while(index<transformations.length)
			{	
				switch(transformations[index].charAt(0))
				{
				case 's': //scale x and y
					index++;
				if(index<transformations.length)
				{
					float sx = Float.parseFloat(transformations[index]);
					
					index++;
					if(index<transformations.length)
					{
						if(index<transformations.length)
						{
							float sy = Float.parseFloat(transformations[index]);
							gl.glScalef(sx,sy,1);
						}
						
					}
					else return;
				}
				else return;
				break;
				case 'r': //rotate
					index++;
				if(index<transformations.length)
					
				{
					float rot = Float.parseFloat(transformations[index]);
					gl.glRotatef(rot,0,0,1);
				}
				else return;
				break;
	
				case 't': //translate
					index++;
				if(index<transformations.length)
					
				{
					float tx = Float.parseFloat(transformations[index]);
					index ++;
					if(index<transformations.length)
					{
						float ty = Float.parseFloat(transformations[index]);
						gl.glTranslatef(tx,ty,0);
					}
					else return;
					
				}
				else return;
	
				break;
	
				case 'S': //uniform scale
					index++;

				if(index<transformations.length)
					
				{
					float size = Float.parseFloat(transformations[index]);
					gl.glScalef(size, size, 1);
					
				}
				else return;
	
				break;
				default:break;
				}
				
				// Steps past the last consumed argument, or past an unrecognised token.
				index++;
				
			}}catch(Exception e)
			{
			Log.i("Transformation_parse","");	
			String dump="";
			for(int i=0;i<this.GetStringTransform().length;i++)
			{
				dump+=" -- "+this.GetStringTransform()[i];
			}
			Log.i("elementtransform","oo  "+dump);
			gl.glPopMatrix();
			gl.glPushMatrix();
			}
		
	}


}
