/*
 * Stand-in for glguerin AuthKit's macOS implementation, which no package registry serves. AuthKit works only
 * on macOS through its native library; this stand-in refuses on every machine, as AuthKit does off macOS.
 */
package glguerin.authkit.imp.macosx;

import glguerin.authkit.Authorization;
import glguerin.authkit.Privilege;

/** Stand-in: refuses every request, as AuthKit does without its macOS native library. */
public class MacOSXAuthorization implements Authorization
{
    @Override
    public void authorize(Privilege privilege, boolean interactive)
    {
        throw new UnsupportedOperationException("AuthKit is not available: cannot authorize " + privilege.getName());
    }

    @Override
    public Process execPrivileged(String[] commandLine)
    {
        throw new UnsupportedOperationException("AuthKit is not available: cannot run " + commandLine[0]);
    }
}
