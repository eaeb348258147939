/*
 * Plain data for one criterion: ids, presentation type, label, comments, operator, object type,
 * order and a list of string values. Each field is set and read on its own, with no checks or
 * links between them. The int fields start at zero and the others at null.
 */
package mc.bluewave.cmap.models;

import java.util.ArrayList;

public class Criterion 
{  
	private int IDCriterion;
	private int PresentationType;
	private String Label;
	private String Comments;
	private String Operator;
	private String ObjectType;
	private ArrayList<String> Data;
	private int IDObject;
	private int Order;
	
	public void setIDCriterion(int iDCriterion){
		IDCriterion = iDCriterion;
	}
	public int getIDCriterion(){
		return IDCriterion;
	} 
	public void setPresentationType(int presentationType){
		PresentationType = presentationType;
	}
	
	public int getPresentationType(){
		return PresentationType;
	}
	
	public void setLabel(String label){
		Label = label;
	}
	
	public String getLabel(){
		return Label;
	}
	
	public void setComments(String comments){
		Comments = comments;
	}
	
	public String getComments(){
		return Comments;
	}
	
	public void setOperator(String operator){
		Operator = operator;
	}
	
	public String getOperator(){
		return Operator;
	}
	
	public void setObjectType(String objectType){
		ObjectType = objectType;
	}
	
	public String getObjectType(){
		return ObjectType;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so changes to that list show through
	 * getData.
	 */
	public void setData(ArrayList<String> data){
		Data = data;
	}
	
	public ArrayList<String> getData(){
		return Data;
	}
	
	public void setIDObject(int iDObject){
		IDObject = iDObject;
	}
	
	public int getIDObject(){
		return IDObject;
	}
	
	public void setOrder(int order){
		Order = order;
	}
	
	public int getOrder(){
		return Order;
	}
	
}
