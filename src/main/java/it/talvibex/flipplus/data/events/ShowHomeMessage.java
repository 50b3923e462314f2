/*
 * Field-less event; BookReaderFragment posts it on EventBus when the home button is clicked.
 */
package it.talvibex.flipplus.data.events;

public class ShowHomeMessage {

    public ShowHomeMessage() {
    }
}
