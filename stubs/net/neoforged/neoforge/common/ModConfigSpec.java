// Stand-in for NeoForge's config spec, which no registry here serves: values with defaults, checks and comments.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /**
     * Takes each value from the loaded file; one that is missing, out of range or refused by its
     * validator is corrected to its default, in the file too. Comments are written back.
     */
    public void acceptConfig(CommentedConfig config) {
        for (ConfigValue<?> value : values) {
            // An out-of-range number is reset to the default here, whereas NeoForge clamps it to
            // the nearer bound of its range.
            if (!value.validator.test(config.get(value.path))) {
                config.set(value.path, value.defaultValue);
            }
            config.setComment(value.path, value.comment);
            value.value = config.get(value.path);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, comment + "\nRange: " + min + " ~ " + max,
                    v -> v instanceof Integer i && i >= min && i <= max));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment, v -> v instanceof Boolean));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path, defaultValue, comment, validator));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;
        private volatile Object value;

        ConfigValue(String path, T defaultValue, String comment, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
            // Before acceptConfig, get() gives this default, whereas NeoForge throws when a value
            // is read before its config is loaded.
            this.value = defaultValue;
        }

        /**
         * A dotted string here, while NeoForge returns the path as a list of its parts.
         */
        public String getPath() {
            return path;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            return (T) value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, Integer defaultValue, String comment, Predicate<Object> validator) {
            super(path, defaultValue, comment, validator);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, Boolean defaultValue, String comment, Predicate<Object> validator) {
            super(path, defaultValue, comment, validator);
        }
    }
}
