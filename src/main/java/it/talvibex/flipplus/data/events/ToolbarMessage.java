/*
 * Tells a receiver to show or hide the toolbar at a position, with hideTop and showTop building
 * TOP messages. BookReaderFragment acts only on TOP, switching its top toolbar between VISIBLE and
 * GONE.
 */
package it.talvibex.flipplus.data.events;

public class ToolbarMessage {

    public boolean show = true;

    public ToolbarPosition position;

    public static ToolbarMessage hideTop() {
        ToolbarMessage msg = new ToolbarMessage();
        msg.position = ToolbarMessage.ToolbarPosition.TOP;
        msg.show = false;
        return msg;
    }

    public static ToolbarMessage showTop() {
        ToolbarMessage msg = new ToolbarMessage();
        msg.position = ToolbarMessage.ToolbarPosition.TOP;
        msg.show = true;
        return msg;

    }

    public enum ToolbarPosition {

        TOP, BOTTOM
    }
}
