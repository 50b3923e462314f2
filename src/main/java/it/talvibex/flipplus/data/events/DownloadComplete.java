/*
 * Empty event class whose type alone carries the message.
 */
package it.talvibex.flipplus.data.events;

public class DownloadComplete {
}
