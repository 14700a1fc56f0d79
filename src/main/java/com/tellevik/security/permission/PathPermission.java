/*
 * Grants access by path, where a name ending in "-" covers a whole directory tree, one ending in
 * "*" covers the entries directly inside a directory, and "<<ALL>>" covers everything. The
 * constructor hands the name and mask data to MaskPermission, then init parses the name once into
 * three transient fields: cpath, directory and recursive. impliesIgnoreMasks, equals and hashCode
 * read only those fields. implies accepts only PathPermission arguments before deferring to the
 * superclass.
 */
package com.tellevik.security.permission;

import java.security.Permission;
import java.security.PermissionCollection;

public abstract class PathPermission extends MaskPermission {
    private static final String RECURSIVE = "-";
    private static final String WILD = "*";
    private static final String SEP_RECURSIVE = "/" + RECURSIVE;
    private static final String SEP_WILD = "/" + WILD;

    private transient boolean directory;

    private transient boolean recursive;

    private transient String cpath;

    /**
     * Runs from the constructor, so a subclass override of getCanonicalizedPath runs before that
     * subclass's own fields are set.
     */
    protected void init() {
        if (getName() == null) {
            throw new NullPointerException("name can't be null");
        }
        this.cpath = getCanonicalizedPath(getName());
        // "<<ALL>>" becomes an empty recursive prefix, so the recursive branch of
        // impliesIgnoreMasks matches every directory target and every non-empty file path.
        if (this.cpath.equals("<<ALL>>")) {
            this.directory = true;
            this.recursive = true;
            this.cpath = "";
            return;
        }
        if ((this.cpath.endsWith(SEP_RECURSIVE))
                || (this.cpath.equals(RECURSIVE))) {
            this.directory = true;
            this.recursive = true;
            // Only the marker is dropped and the slash kept, so "/tmp/-" becomes "/tmp/" and a
            // bare "-" becomes "". Prefix tests then match only paths under that directory.
            this.cpath = this.cpath.substring(0, this.cpath.length() - 1);
        } else if ((this.cpath.endsWith(SEP_WILD))
                || (this.cpath.equals(WILD))) {
            this.directory = true;
            this.cpath = this.cpath.substring(0, this.cpath.length() - 1);
        }
    }

    /**
     * Returns the name unchanged here, and subclasses may override it.
     */
    protected String getCanonicalizedPath(String path) {
        return path;
    }

    public PathPermission(String name, String mask, String[] maskStrings,
            int[] maskIndexes, boolean caseSensitiveCheck) {
        super(name, mask, maskStrings, maskIndexes, caseSensitiveCheck);
        init();
    }

    public boolean implies(Permission permission) {
        if (!(permission instanceof PathPermission)) {
            return false;
        }
        return super.implies(permission);
    }

    protected boolean impliesIgnoreMasks(MaskPermission pp) {
        PathPermission pathPerm = (PathPermission) pp;
        if (!this.directory) {
            return this.cpath.equals(pathPerm.cpath);
        }

        if (this.recursive) {
            if (pathPerm.directory) {
                return ((pathPerm.cpath.length() >= this.cpath.length()) && (pathPerm.cpath
                        .startsWith(this.cpath)));
            }
            return ((pathPerm.cpath.length() > this.cpath.length()) && (pathPerm.cpath
                    .startsWith(this.cpath)));
        }

        if (pathPerm.directory) {
            if (pathPerm.recursive) {
                return false;
            }
            return this.cpath.equals(pathPerm.cpath);
        }
        // A target with no slash has no parent part, so even a bare "*" (cpath "") never implies
        // it.
        int last = pathPerm.cpath.lastIndexOf("/");
        if (last == -1) {
            return false;
        }
        String dir = pathPerm.cpath.substring(0, last + 1);
        return this.cpath.equals(dir);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PathPermission)) {
            return false;
        }
        PathPermission that = (PathPermission) obj;

        if ((getMasks() == that.getMasks()) && (this.cpath.equals(that.cpath))
                && (this.directory == that.directory)
                && (this.recursive == that.recursive)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return this.cpath.hashCode();
    }

    public PermissionCollection newPermissionCollection() {
        return super.newPermissionCollection();
    }
}
