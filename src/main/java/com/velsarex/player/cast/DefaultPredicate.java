package com.velsarex.player.cast;

import com.annimon.stream.function.Predicate;

/** Matches the stored string against the tested value used as a regular expression **/
public final class DefaultPredicate implements Predicate<String> {
    private final String pattern;

    public static Predicate<String> getPredicate(String pattern) {
        return new DefaultPredicate(pattern);
    }

    private DefaultPredicate(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean test(String name) {
        // The argument is the regex and must match the whole stored string; an invalid one throws
        // PatternSyntaxException.
        return pattern.matches(name);
    }
};
