package com.creadigol.model;

/**
 * One entry of the local search data: its search id (a route id or a stop code) and the text
 * shown in the suggestions.
 */
public class SearchObject {
    private String id, name;

    public SearchObject(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
