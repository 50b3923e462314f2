/*
 * Names three screens, each with a fixed integer id from 0 to 2.
 */
package it.talvibex.flipplus.data;

public enum CurrentPage {
    HOME(0),
    LIBRARY(1),
    PDF(2);

    private final int id;

    private CurrentPage(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }
}
