/*
 * In this stub, unpacking always gives null, whatever text is passed.
 */
package com.yl.pack;

/**
 * Stand-in for the maker's packer of licence files and hmac strings. The packer and its key can't
 * be had and none is made: it decodes nothing, so every packed text is refused (null).
 */
public class YLPacker {
    public static String unpack(String packed) {
        return null;
    }
}
