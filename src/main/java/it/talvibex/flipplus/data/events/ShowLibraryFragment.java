/*
 * Field-less event; BookReaderFragment posts it on EventBus when the library button is clicked.
 */
package it.talvibex.flipplus.data.events;

public class ShowLibraryFragment {

    public ShowLibraryFragment() {
    }
}
