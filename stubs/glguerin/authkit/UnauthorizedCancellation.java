/*
 * Stand-in for glguerin AuthKit, which no package registry serves: thrown when the user cancels authorization.
 */
package glguerin.authkit;

/** Stand-in: the user cancelled the authorization prompt. */
public class UnauthorizedCancellation extends Exception
{
    private static final long serialVersionUID = 1L;

    public UnauthorizedCancellation(String message)
    {
        super(message);
    }
}
