/*
 * Turns a directions JSON response into an Itinerary: the first route's first leg gives the name,
 * total distance and duration, each step becomes a numbered Segment, and the route's overview
 * polyline is decoded into points. get reads the whole stream into a string first. Any failure is
 * logged and the method returns what it had built, null if the failure came before the Itinerary
 * was created and otherwise a partly filled one.
 */
package mc.bluewave.cmap.parsers;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import mc.bluewave.cmap.models.location.Itinerary;
import mc.bluewave.cmap.models.location.Segment;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.tools.location.Locations_Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Itinerary_Parser 
{	    
    public static Itinerary get(String id, InputStream is)
    {
    	Itinerary mItinerary = null;
    	
    	try
    	{	     		                
    		String result = UtilityClass.InputStreamtoString(is);
    		
    		JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("routes");
            // Only the first route and its first leg are used; an empty routes or legs array
            // throws JSONException and yields null.
            JSONObject routeObject = jsonArray.getJSONObject(0);
            JSONObject leg = routeObject.getJSONArray("legs").getJSONObject(0);
            JSONArray steps = leg.getJSONArray("steps");
            int len = steps.length();
            
         // Create Itin
        	mItinerary = new Itinerary(id);
        	
            // Name joins the two addresses, e.g. "A" and "B" give "A to B".
            mItinerary.setmName(
            		leg.getString("start_address") + 
            		" to " +
            		leg.getString("end_address"));
            
            mItinerary.setmTotalDistance(
            		leg.getJSONObject("distance")
            		.getString("text"));
            
            mItinerary.setmTotalDuration(
            		leg.getJSONObject("duration")
            		.getString("text"));
            
            // The segment list is created only when there are steps, so it stays unset for a leg
            // with none.
            if(len > 0)
            {
            	mItinerary.setSegmentList(new ArrayList<Segment>());
            	
        	    for(int i = 0; i < len; i++)
        	    {
        	        Segment s = new Segment();
        	         
        	        JSONObject stepObject = steps.getJSONObject(i);
        	         
                    s.setDistance(
                    		stepObject.getJSONObject("distance")
                    		.getString("text"));
                    
                    s.setDuration(stepObject
                    		.getJSONObject("duration")
                    		.getString("text"));
                    
                    // Instructions are numbered from 1, e.g. the first of 4 steps starts with
                    // "1/4. "; the HTML in the instruction text is kept as received.
                    s.setInstruction("" + (i + 1) +
                      "/" + 
                     len + ". " +
                     
                     stepObject
                     .getString("html_instructions"));
                    
                    Log.e("[Segment]", ": " + s.getInstruction());
        	         
        	        mItinerary.getSegmentList().add(s);        	         
        	     } 
            }
           
           // Set last, so an error in any step leaves the polyline unset on the returned
           // itinerary.
           mItinerary.setmPolyline( 
        		   Locations_Helper.decodePolyLine(
        		        routeObject.getJSONObject(
        		        "overview_polyline")
        		        .getString("points")));           

    	}
    	catch (JSONException e)
	   	{
    		Log.e(e.getMessage(), "Google JSON Parser");
	   	}
    	catch (IOException e)
	   	{
    		Log.e(e.getMessage(), "Google JSON Parser");
	   	}
    	catch (OutOfMemoryError e)
	   	{
    		Log.e(e.getMessage(), "Google JSON Parser");
	   	}
	   	catch(Exception e)
	   	{
	   		Log.e(e.getMessage(), "Google JSON Parser");
	   	}
    	
		return mItinerary;    	
    }  
}
