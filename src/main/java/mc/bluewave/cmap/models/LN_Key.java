package mc.bluewave.cmap.models;

/**
 * ID and CCO_ID are null until set, whichever constructor is used.
 */
public class LN_Key {
 
	private String ID;
	private String CCO_ID;
	private String CCO_FlagIcon;
	
	public LN_Key(){}
	
	public LN_Key(String iD){
		ID = iD;
	}
	
	public LN_Key(String iD,String cId){
		ID = iD;
		CCO_ID = cId;
	}
	
	public void setID(String iD) {
		ID = iD;
	}

	public String getID(){
		return ID;
	}
	
	public void setCCO_ID(String cCO_ID) {
		CCO_ID = cCO_ID;
	}

	public String getCCO_ID(){
		return CCO_ID;
	}
	
	public String getCCO_FlagIcon(){
		return CCO_FlagIcon;
	}
	
	public void setCCO_FlagIcon(String flagIcon){
		CCO_FlagIcon = flagIcon;
	}
	
	/**
	 * Keys are equal when both ID and CCO_ID are equal (a null one, as the shorter constructors
	 * leave it, equals only null); CCO_FlagIcon is not compared. Equal keys hash alike.
	 */
	@Override 
	public boolean equals (Object o)
	{
		if (o instanceof LN_Key)
		{
			LN_Key k = (LN_Key)o;
			return (ID == null ? k.ID == null : ID.equals (k.ID)) && (CCO_ID == null ? k.CCO_ID == null : CCO_ID.equals (k.CCO_ID)) ;
		}
		return false;
	}

	@Override
	public int hashCode ()
	{
		return 31 * (ID == null ? 0 : ID.hashCode()) + (CCO_ID == null ? 0 : CCO_ID.hashCode());
	}

}
