// Stand-in for Minecraft, which no registry here serves: the signed-in user.
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
