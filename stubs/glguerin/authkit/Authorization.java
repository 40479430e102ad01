/*
 * Stand-in for glguerin AuthKit, which no package registry serves. It holds only the members that
 * bratenia.ccma.application.activation.Activation calls for the macOS privileged copy of a system licence.
 */
package glguerin.authkit;

/** Stand-in: a session that may run programs with elevated rights once it has been authorized. */
public interface Authorization
{
    /** Ask the user to grant the given privilege; throws UnauthorizedCancellation when the user declines. */
    void authorize(Privilege privilege, boolean interactive) throws UnauthorizedCancellation;

    /** Run the given command line with the rights granted by {@link #authorize}. */
    Process execPrivileged(String[] commandLine) throws java.io.IOException;
}
