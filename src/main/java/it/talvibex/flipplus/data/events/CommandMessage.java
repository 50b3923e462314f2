/*
 * Wraps a Command value in a message; the private constructor means only Command.toMessage can
 * create one.
 */
package it.talvibex.flipplus.data.events;

public class CommandMessage {
    public enum Command {
        HideLoader, ShowLoader, UpdateCodeSubscriptions;
        public CommandMessage toMessage() {
            return new CommandMessage(this);
        }
    }

    public Command command;

    private CommandMessage(Command command) {
        this.command = command;
    }
}
