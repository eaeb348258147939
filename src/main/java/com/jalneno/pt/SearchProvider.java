/*
 * Recent-search suggestion provider that publishes its authority to the shared application field
 * and saves queries only.
 */
package com.jalneno.pt;

import android.content.SearchRecentSuggestionsProvider;

public class SearchProvider extends SearchRecentSuggestionsProvider {
	
    public SearchProvider() {
        FextApplication.SEARCH_AUTHORITY = "com.jalneno.pt.SearchProvider";
    	setupSuggestions(FextApplication.SEARCH_AUTHORITY, DATABASE_MODE_QUERIES);
    }

}
