/*
 * Names a license and the Environment objects under it.
 */
package mc.bluewave.cmap.models;

import java.util.ArrayList;

public class License
{
	private String Label;
	private ArrayList<Environment> environments;

	public License(String Label) 
	{ 
		setLabel(Label);
		setEnvironments(new ArrayList<Environment>());
	}

	public void setLabel(String label) {
		Label = label;
	}

	public String getLabel(){   
		return Label;
	}

	public void setEnvironments(ArrayList<Environment> environments)
	{
		this.environments = environments;
	}

	public ArrayList<Environment> getEnvironments()
	{
		return environments;
	}

	/**
	 * With exactly one environment, that environment's label is returned; otherwise the license
	 * label is. One environment labelled Prod gives Prod, while zero, two or a null list give
	 * Label.
	 */
	@Override
	public String toString()
	{
		return (environments == null || environments.size() != 1) ? Label : environments.get(0).getLabel();
	}
}
