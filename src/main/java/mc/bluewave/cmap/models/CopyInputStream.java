/*
 * Reads an InputStream to its end once, in the constructor, into memory, and then hands out fresh
 * streams over those bytes.
 */
package mc.bluewave.cmap.models;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyInputStream
{
	 private ByteArrayOutputStream _copy = new ByteArrayOutputStream();
	 private InputStream _is;
	 
	 public CopyInputStream(final InputStream is)
	 {
	  _is = is;
	  // An IOException ends the read quietly; getCopy then serves whatever bytes arrived before
	  // the failure.
	  try
	  {
	   copy();
	  } 
	  catch (IOException e) 
	  {
	  }
	 }

	 private int copy() throws IOException
	 {
		  int rc,sum=0;
		  byte[] data = new byte[256];
		  while(-1 != (rc=_is.read(data)))
		  {
			   sum+=data.length;
		    _copy.write(data, 0, rc);
		  }

		  return sum;
	 }
	 
	 /**
	  * Each call returns a new stream that starts at the first byte, so the copy can be read any
	  * number of times.
	  */
	 public InputStream getCopy()
	 {
	  return new ByteArrayInputStream(_copy.toByteArray());
	 }
}
