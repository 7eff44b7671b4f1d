// Stand-in for Brigadier's Suggestions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<Suggestion> list;

    /**
     * Holds no text range, unlike Brigadier's Suggestions.
     */
    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public static Suggestions empty() { return new Suggestions(List.of()); }
    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    @Override
    public String toString() { return list.toString(); }
}
