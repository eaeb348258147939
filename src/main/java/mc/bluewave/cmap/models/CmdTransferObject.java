/*
 * Bundles what a command needs after a page redirect: the context, fragment, WebView, decoded URL,
 * a document tag and a navigation flag, plus an optional finish callback. cmdParameters cuts the
 * parameter text out of the stored URL.
 */
package mc.bluewave.cmap.models;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.WebView;

import mc.bluewave.cmap.tools.UtilityClass;

public class CmdTransferObject
{
	private Context context;
	private Fragment fragment;
	private WebView web;
	private String url;
	private String documentTag = "";
	private boolean nav;

	public MethodsWrapper methodWrp;

	public CmdTransferObject(Context context,Fragment fragment,WebView web,String url,boolean nav,String documentTag)
	{
		this.context = UtilityClass._SetMainContext(context);
		this.fragment = fragment;
		this.web = web;
		this.url = UtilityClass._DecodeURL(url, "UTF-8");
		this.documentTag = documentTag;
		this.nav = nav;

		// The parameter shadows the field here, so this logs the URL as it was received rather
		// than the decoded one.
		Log.v("[HTML]", "Redirect: " + url);
	}
 
	public String url(){
		return url;
	}

	public String cmdParameters()
	{
		String cmdparm = "";

		// For open{"id":3} this yields {"id":3}. With no '{', indexOf gives -1 and substring
		// throws, so the empty string is returned; a null URL also returns the empty string.
		try
		{		 		
			// Parameters start at the first '{' of the URL
			cmdparm = url.substring(url.indexOf("{"));
		} 
		catch (Exception e)
		{

		}

		return cmdparm;
	}

	public String documentTag()
	{
		return this.documentTag;
	}

	public WebView web(){
		return web;
	}

	public Context cxt(){
		return context;
	}

	public boolean isNav() {
		return nav;
	}	
	
	
	public Fragment fragment(){
		return fragment;
	}
	
	public void setMethodsWrapper(MethodsWrapper methodsWrapper)
	{
		methodWrp = methodsWrapper;
	}
	
	public interface MethodsWrapper
	{
		public void onFinish();
	}
}
