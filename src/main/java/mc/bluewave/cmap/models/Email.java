/*
 * Holds the parts of an email message: To, Cc and Bcc address arrays, a subject, a body and a
 * string-to-string map of files. The arrays and the map are stored as given, not copied. Anything
 * not set stays null, including To when the no-argument constructor is used.
 */
package mc.bluewave.cmap.models;

import java.util.HashMap;

public class Email 
{ 
	private String[] mTo;
	private String[] mCc;
	private String[] mBcc;
	private String   mSubject; 
	private String   mBody;
    private HashMap<String,String> mFileList;
	
	public Email ()
	{
		
	}
	
	public Email (String[] cTo)
	{
		setmTo(cTo);
	}
	
	public void setmTo(String[] to)
	{
		mTo = to;
	}
	
	public String[] getmTo()
	{
		return mTo;
	}

	public void setmSubject(String subject)
	{
		mSubject = subject;
	}
	
	public String getmSubject()
	{
		return mSubject;
	}
	
	
	public void setmBody(String body)
	{
		mBody = body;
	}
	
	public String getmBody()
	{
		return mBody;
	}
	
	public void setmCc(String[] cc)
	{
		mCc = cc;
	}
	
	public String[] getmCc()
	{
		return mCc;
	}
	
	public void setmBcc(String[] bcc)
	{
		mBcc = bcc;
	}
	
	public String[] getmBcc()
	{
		return mBcc;
	}

	public void setmFileList(HashMap<String,String> fileList)
	{
		mFileList = fileList;
	}

	public HashMap<String,String> getmFileList()
	{
		return mFileList;
	}
}
