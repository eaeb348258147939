/*
 * Describes one entry of a menu or catalog: caption, description, icons, URL suffix and query
 * string, type, version, order, flags for home, user, search and offline handling, click
 * listeners, child Items and TagRule objects. Each constructor sets the same defaults: empty
 * parent suffix, version, query string and base64 icon, order zero, header visible, other flags
 * false and an empty sub-item list. It then fills in whatever arguments it takes. Tag rules are
 * created lazily and looked up by action name.
 */
package mc.bluewave.cmap.models;

import android.view.View;

import java.util.ArrayList;

public class Item implements Cloneable
{
	private int Menu_Icon;
	private String ItemCaption; //Titre
	private String ItemDesc;
	private String ItemLargeIcon;
	private String Base64_ItemIcon;
	private String ParentURLSuffix;
	private String URLSuffix;
	private String ItemType;
	private String URLQueryString;
	private String ItemVersion;
	private int ItemOrder;
	
	private boolean   isHomeItem;
	private boolean   isFromUser; 
	private boolean   isFromSearch; 
	
	private View.OnClickListener onClickListener; 
	private View.OnLongClickListener onLongClickListener;
	
	/**
	 * Child items; never null after construction unless setSubItems replaces the list with null.
	 */
	private ArrayList<Item> subItems;
	private boolean isHeaderVisible;
		
	private boolean isOffLine;
	private boolean isOffLineDeferred;
	private boolean isOffLineResourceOnly;
	private boolean isOffLineLastCached;
	
	private ArrayList<TagRule> rules;
	
	/**
	 * Leaves the caption, description, icons, URL suffix and type null. No constructor sets
	 * isOffLineLastCached, so it starts false by default.
	 */
	public Item(){
		super();
		
		ParentURLSuffix = "";
		ItemVersion = "";
		URLQueryString = "";
		ItemOrder = 0;
		Base64_ItemIcon = "";
		 
		isHomeItem = false;
		isFromUser = false;
		isFromSearch = false;
		isHeaderVisible = true;
		isOffLine = false;
		isOffLineDeferred = false;
		isOffLineResourceOnly = false;
		
		subItems = new ArrayList<Item>();
	}
	
	public Item(String titre) 
	{
		ItemCaption=titre;
		
		ParentURLSuffix = "";
		ItemVersion = "";
		URLQueryString = "";
		ItemOrder = 0;
		Base64_ItemIcon = "";
		 
		isHomeItem = false;
		isFromUser = false;
		isFromSearch = false;
		isHeaderVisible = true;
		isOffLine = false;
		isOffLineDeferred = false;
		isOffLineResourceOnly = false;
		
		subItems = new ArrayList<Item>();
	}

	/**
	 * Builds a menu entry with an icon resource id and a click listener already attached.
	 */
	public Item(String titre,int icon,String desc,android.view.View.OnClickListener listner) 
	{
		setItemCaption(titre);
		setItemDesc(desc);
		setMenu_Icon(icon);
		
		ParentURLSuffix = "";
		ItemVersion = "";
		URLQueryString = "";
		ItemOrder = 0;
		Base64_ItemIcon = "";
		 
		isHomeItem = false;
		isFromUser = false;
		isFromSearch = false;
		isHeaderVisible = true;
		isOffLine = false;
		isOffLineDeferred = false;
		isOffLineResourceOnly = false;
		
		setOnClickListener(listner);
		
		subItems = new ArrayList<Item>();
	}
	
	public Item(String titre,String icon) 
	{
		setItemCaption(titre);
		setItemLargeIcon(icon);
		
		ParentURLSuffix = "";
		ItemVersion = "";
		URLQueryString = "";
		ItemOrder = 0;
		Base64_ItemIcon = "";
		 
		isHomeItem = false;
		isFromUser = false;
		isFromSearch = false;
		isHeaderVisible = true;
		isOffLine = false;
		isOffLineDeferred = false;
		isOffLineResourceOnly = false;
		
		subItems = new ArrayList<Item>();
	}
	
	/**
	 * Object.clone copies the fields one by one, so the clone shares the subItems list, the rules
	 * list and the listeners with the original; a sub-item added to one shows in both.
	 */
	@Override
	public Item clone() throws CloneNotSupportedException 
	{
		return (Item)super.clone();
	}  


	public ArrayList<Item> getSubItems()
	{
		return subItems;
	}
	
	/**
	 * Throws IndexOutOfBoundsException outside 0..size()-1, and throws NullPointerException if
	 * setSubItems was given null.
	 */
	public Item getSubItem(int i) 
	{
		return getSubItems().get(i);
	}

	public void setItemCaption(String titre) {
		ItemCaption = titre;
	}

	public String getItemCaption(){
		return ItemCaption;
	}
 
	public void setItemDesc(String description) {
		ItemDesc = description;
	}

	public String getItemDesc(){
		return ItemDesc;
	}
	
	public String getParentURLSuffix(){
		return ParentURLSuffix;
	}
	
	public void setParentURLSuffix(String parentSuffix){
		ParentURLSuffix = parentSuffix;
	}

	public void setURLSuffix(String suffix) {
		URLSuffix = suffix;
	}

	public String getURLSuffix(){
		return URLSuffix;
	}

	public void setHomeItem(boolean home){
		isHomeItem = home;
	}

	public boolean isHomeItem(){
		return isHomeItem;
	}
	
	public void setItemOrder(int order){
		ItemOrder = order;
	}
	
	public int getItemOrder(){
		return ItemOrder;
	}
	
	public void setItemType(String type){
		ItemType = type;
	}
	
	public String getItemType(){
		return ItemType;
	}
	
	public void setURLQueryString(String queryString){
		URLQueryString = queryString;
	}
	
	public String getURLQueryString(){
		return URLQueryString;
	}
	
	public View.OnClickListener getListener() {
		return onClickListener;
	}
	
	public void setOnClickListener(View.OnClickListener clickListener) {
		this.onClickListener = clickListener;
	}
	
	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
	}
	
	public View.OnLongClickListener getOnLongClickListener() { 
		return onLongClickListener;
	}
	
	/**
	 * Replaces the list reference itself; later changes to the old list no longer reach this item.
	 */
	public void setSubItems(ArrayList<Item> subItems) {
		this.subItems = subItems;
	}
	
	public void setItemLargeIcon(String iconSrc){
		ItemLargeIcon = iconSrc;
	}
	
	public String getItemLargeIcon(){
		return ItemLargeIcon;
	}

	public void setMenu_Icon(int icon) {
		Menu_Icon = icon;
	}

	public int getMenu_Icon(){
		return Menu_Icon;
	}
	
	public void setHeaderVisible(boolean headerVisible) {
		isHeaderVisible = headerVisible;
	}

	public boolean isHeaderVisible(){
		return isHeaderVisible;
	}
	
	public void setBase64_ItemIcon(String icon){
		Base64_ItemIcon = icon;
	}
	
	public String getBase64_ItemIcon(){
		return Base64_ItemIcon;
	}
	
	public void setOffLine(boolean isOffLine) {
		this.isOffLine = isOffLine;
	}

	public boolean isOffLine(){
		return isOffLine;
	}
	
	public void setOffLineDeferred(boolean isDeferred) {
		this.isOffLineDeferred = isDeferred;
	}

	public boolean isOffLineDeferred(){
		return isOffLineDeferred;
	}
	
	public void setOffLineResourceOnly(boolean isOffLineResourceOnly) {
		this.isOffLineResourceOnly = isOffLineResourceOnly;
	}

	public boolean isOffLineResourceOnly(){
		return isOffLineResourceOnly;
	}
	
	public void setOffLineLastCached(boolean isOffLineLastCached) {
		this.isOffLineLastCached = isOffLineLastCached;
	}

	public boolean isOffLineLastCached(){
		return isOffLineLastCached;
	}
	
	public void setItemVersion(String itemVersion){
		ItemVersion = itemVersion;
	}
	
	public String getItemVersion(){ 
		return ItemVersion;
	}
	
	public boolean isFromUser() {
		return isFromUser;
	}
	
	public void setFromUser(boolean isUser) {
		isFromUser = isUser;
	}
	
	public boolean isFromSearch() {
		return isFromSearch;
	}
	
	public void setFromSearch(boolean isSearch) {
		isFromSearch = isSearch;
	}
	
	/**
	 * Null rules are ignored. The rule list is only created on the first non-null rule, so an item
	 * with no rules keeps rules null.
	 */
	public void _AddTagRule(TagRule rule)
	{
		if(rule != null)
		{
			if(rules == null)
			{
				rules = new ArrayList<TagRule>();
			}
			
			rules.add(rule);
		}
	}
	
	/**
	 * Returns the first rule whose action() matches ignoring case, or null when none matches or no
	 * rule was ever added. A null action matches nothing, because equalsIgnoreCase(null) is false.
	 */
	public TagRule getRuleByAction(String action)
	{
		TagRule result = null;
		
		if(rules != null)
		{
			for(TagRule rule : rules)
			{
				if(rule.action().equalsIgnoreCase(action))
				{
					result = rule;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Replaces the whole rule list, which may be null; getRuleByAction treats a null list as
	 * having no rules.
	 */
	public void TagRules(ArrayList<TagRule> rules)
	{
		this.rules = rules;
	}
	
	/**
	 * Returns the live list, or null if no rule has been added or set.
	 */
	public ArrayList<TagRule> TagRules()
	{
		return this.rules; 
	}
}
