/*
 * A java.security.Identity carrying only a role or user name.
 */
package jfactory.ejb.ejb10;

import java.security.Identity;

public class RoleIdentity extends Identity
{
    public RoleIdentity()
    {
        super("Unknown user");
    }


    public RoleIdentity(String name)
    {
        super(name);
    }
}
