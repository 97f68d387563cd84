// Stand-in for Brigadier, which no registry here serves.
package com.mojang.brigadier.builder;

/**
 * The constructor is public here and there is no static literal factory, unlike Brigadier, whose
 * constructor is protected and reached through LiteralArgumentBuilder.literal.
 */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    public String getLiteral() {
        return literal;
    }
}
