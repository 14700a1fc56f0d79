/*
 * Parses a comma-separated action list into a bit mask and checks permissions by it. The
 * constructor sets one bit per recognized action, and getActions rebuilds the text from those
 * bits. implies requires the other permission's bits to be a subset of these bits before the
 * subclass compares names.
 */
package com.tellevik.security.permission;

import java.security.Permission;

public abstract class MaskPermission extends Permission {

    private static final long serialVersionUID = -2581357374913240578L;

    private String[] maskStrings;

    private int[] maskIndexes;

    private int masks;

    public MaskPermission(String name, String mask, String[] maskStrings,
            int[] maskIndexes, boolean caseSensitiveCheck) {
        super(name);
        this.maskStrings = maskStrings;
        this.maskIndexes = maskIndexes;
        String[] actions = mask.split(",");
        for (int i = 0; i < actions.length; i++) {
            String action = actions[i].trim();
            for (int j = 0; j < maskStrings.length; j++) {
                if (caseSensitiveCheck ? action.equals(maskStrings[j])
                        : action.equalsIgnoreCase(maskStrings[j])) {
                    // Action names map to bit maskIndexes[j], so the two arrays must run in
                    // parallel. Java takes the shift amount modulo 32, and unmatched actions add
                    // no bit: for example, "read, bogus" with read on index 0 gives masks 1.
                    this.masks |= 1 << maskIndexes[j];
                }
            }
        }
    }

    public int getMasks() {
        return this.masks;
    }

    public String getActions() {
        StringBuffer actions = new StringBuffer();
        for (int i = 0; i < this.maskStrings.length; i++) {
            if ((this.masks & (1 << this.maskIndexes[i])) != 0) {
                if (actions.length() > 0) {
                    actions.append(",");
                }
                actions.append(this.maskStrings[i]);
            }
        }
        return actions.toString();
    }

    public boolean implies(Permission permission) {
        if (!(permission instanceof MaskPermission)) {
            return false;
        }
        MaskPermission that = (MaskPermission) permission;
        // For example, {read,write}=3 implies {read}=1 because 3&1==1, but the reverse fails
        // because 1&3 is 1, not 3. Other Permission types never match.
        return ((this.masks & that.masks) == that.masks)
                && impliesIgnoreMasks(that);
    }

    protected abstract boolean impliesIgnoreMasks(MaskPermission pp);
}
