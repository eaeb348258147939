/*
 * Pairs a language label with its LN_Key. Two Language objects are equal when their keys are
 * equal, and toString shows the label.
 */
package mc.bluewave.cmap.models;

public class Language {
	
	private LN_Key LN_Key;
	private String LN_Label; 

	/**
	 * Starts with an empty key rather than null, so equals does not reach a null key unless
	 * setLN_Key(null) is called.
	 */
	public Language(){  
		LN_Key = new LN_Key();
	}
 
	public void setLN_Label(String lN_Label) {
		LN_Label = lN_Label;
	}

	public String getLN_Label(){
		return LN_Label;
	}
	
	public void setLN_Key(LN_Key lN_Key){
		LN_Key = lN_Key;
	}
	
	public LN_Key getLN_Key(){
		return LN_Key;
	}
	
	@Override  
	public String toString()
	{
		return LN_Label;
	}
	 
	@Override 
	public boolean equals (Object o)
	{
		if (o instanceof Language)
		{
			return getLN_Key().equals (((Language)o).getLN_Key()) ;
		}
		return false;
	}
}
