// Stand-in for the Grant library's PermissionsResultAction: told a() when every requested
// permission is granted, a(permission) for each one that is denied.
package com.b.a;

public abstract class c_2 {

    public abstract void a();

    public abstract void a(String permission);
}
