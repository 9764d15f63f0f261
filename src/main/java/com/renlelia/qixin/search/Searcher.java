package com.renlelia.qixin.search;

import java.util.List;

public interface Searcher {
    /**
     * The implementations here return null without a resolver, otherwise a list that may be empty.
     */
    List<SearchItem> search(String text);
}
