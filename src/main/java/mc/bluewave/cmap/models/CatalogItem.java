/*
 * Wraps an ordered list of Item objects and offers insert, append, merge, remove and copy-out
 * operations on it.
 */
package mc.bluewave.cmap.models;

import android.util.Log;

import java.util.ArrayList;

public class CatalogItem {

	private ArrayList<Item> mcatalogItem = new ArrayList<Item>();

	/**
	 * Throws IndexOutOfBoundsException when i is outside 0..size(); the add overload below appends
	 * instead.
	 */
	public void addItem(Item item,int i)
	{
		mcatalogItem.add(i, item);
	}

	public int indexof(Item item)
	{
		return mcatalogItem.indexOf(item);
	}

	public void add(Item item)
	{
		mcatalogItem.add(item);
	}

	public void add(Item item, int index)
	{
		try
		{
			mcatalogItem.add(index,item);
		}
		catch(Exception ex)
		{
			// Index out of range: append instead
			this.add(item);
		}
	}

	public void addAll(CatalogItem items)
	{
		if(items != null)
		{
			mcatalogItem.addAll(items.getItems());
		}

	}

	/**
	 * Item does not override equals, so only the same instance is matched; the first occurrence is
	 * removed and the outcome is only logged.
	 */
	public void removeItem(Item iItem)
	{
		if(mcatalogItem.remove(iItem))
		{
			Log.v("[Remove]", "Object removed");
		}
		else
		{ 
			Log.v("[Remove]", "Object not removed");
		}

	}

	/**
	 * Returns the live list, so any change made through it changes this catalog.
	 */
	public ArrayList<Item> getItems()
	{
		return mcatalogItem;
	}

	public Item getItem(int i) {
		return mcatalogItem.get(i);
	}

	public int size()
	{
		return mcatalogItem.size();
	}

	/**
	 * Copies the range [firstIndex, lastIndex), so later changes to either list do not reach the
	 * other.
	 */
	public ArrayList<Item> subList(int firstIndex, int lastIndex)
	{  
		return new ArrayList<Item>(mcatalogItem.subList(firstIndex, lastIndex));
	}

}
