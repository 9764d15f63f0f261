package com.renlelia.qixin.search;

import java.util.List;

public interface Searcher {
    /**
     * The implementations here return null without a resolver, otherwise a list that may be empty.
     */
    List<SearchItem> search(String text);

    /**
     * A LIKE pattern, for ESCAPE 'M', that finds text anywhere: every %, _ and M in text is
     * escaped, so they match literally ("_ab" becomes "%M_ab%").
     */
    static String containing(String text) {
        return "%" + text.replace("M", "MM").replace("%", "M%").replace("_", "M_") + "%";
    }
}
