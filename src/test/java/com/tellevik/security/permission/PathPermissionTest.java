package com.tellevik.security.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PathPermissionTest {

    private static final String[] ACTIONS = new String[] { "read", "write" };

    private static final int[] INDEXES = new int[] { 0, 1 };

    private static class FilePermission extends PathPermission {

        private static final long serialVersionUID = 1L;

        FilePermission(String path, String actions) {
            super(path, actions, ACTIONS, INDEXES, false);
        }
    }

    /**
     * Both sides carry only read, so the masks always match and only the path rules decide the
     * result.
     */
    private static boolean implies(String path, String other) {
        return new FilePermission(path, "read").implies(new FilePermission(other, "read"));
    }

    @Test
    public void exactPath() {
        assertTrue(implies("/dir/a", "/dir/a"));
        assertFalse(implies("/dir/a", "/dir/b"));
        assertFalse(implies("/dir/a", "/dir/*"));
    }

    @Test
    public void wildcardCoversFilesOfTheFolderOnly() {
        assertTrue(implies("/dir/*", "/dir/a"));
        assertTrue(implies("/dir/*", "/dir/*"));
        assertFalse(implies("/dir/*", "/dir/sub/a"));
        // A folder wildcard covers direct entries and itself, but not deeper paths or the
        // recursive form.
        assertFalse(implies("/dir/*", "/dir/-"));
        assertFalse(implies("/dir/*", "/other/a"));
    }

    @Test
    public void recursiveAndAllCoverAllBelow() {
        assertTrue(implies("/dir/-", "/dir/sub/a"));
        assertTrue(implies("/dir/-", "/dir/sub/*"));
        assertTrue(implies("/dir/-", "/dir/-"));
        assertFalse(implies("/dir/-", "/other/a"));
        assertTrue(implies("<<ALL>>", "/other/sub/a"));
    }

    @Test
    public void actionsMustBeCovered() {
        FilePermission readWrite = new FilePermission("/dir/a", "write, READ");
        // Case-insensitive parsing accepts "write, READ", and getActions lists the actions in
        // table order and spelling, giving "read,write".
        assertEquals("read,write", readWrite.getActions());
        assertTrue(readWrite.implies(new FilePermission("/dir/a", "read")));
        assertFalse(new FilePermission("/dir/a", "read").implies(readWrite));
        // With case-sensitive checking, READ matches no action name, so the mask stays 0 and the
        // action string is empty.
        assertEquals("", new PathPermission("/dir/a", "READ", ACTIONS, INDEXES, true) {
        }.getActions());
    }
}
