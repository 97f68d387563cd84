// Stand-in for Minecraft's blaze3d InputConstants: only the key type the mod names.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM
    }
}
