// Stand-in for Minecraft, which no registry here serves: the colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY, GREEN, RED
}
