/*
 * Holds a step count and one Criterion as plain settable values; they are zero and null until set.
 */
package mc.bluewave.cmap.models;

public class ApplicationForm {
	
	private int STEPS_COUNT;
	private Criterion CRITERION;
	
	public void setSTEPS_COUNT(int count) {
		STEPS_COUNT = count;
	}
	
	public int getSTEPS_COUNT(){
		return STEPS_COUNT;
	}
	
	public void setCRITERION(Criterion criterion) {
		CRITERION = criterion;
	}
	
	public Criterion getCRITERION(){
		return CRITERION;
	}
}
