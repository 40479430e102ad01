/*
 * Stand-in for glguerin AuthKit, which no package registry serves: a named privilege to ask for.
 */
package glguerin.authkit;

/** Stand-in: the name of a privilege, such as "system.privilege.admin". */
public class Privilege
{
    private final String name;

    public Privilege(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
