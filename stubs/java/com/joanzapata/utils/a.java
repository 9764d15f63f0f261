// Stand-in for joanzapata string-format's obfuscated entry class com.joanzapata.utils.a: hands on
// to the served com.joanzapata.utils.Strings. a(template) = Strings.format, whose builder has
// a(key, value) = with and a() = build ("{key}" placeholders).
package com.joanzapata.utils;

public final class a {

    private a() {
    }

    public static Builder a(String template) {
        return new Builder(Strings.format(template));
    }

    public static final class Builder {

        private final Strings.Builder builder;

        Builder(Strings.Builder builder) {
            this.builder = builder;
        }

        /** with */
        public Builder a(String key, Object value) {
            builder.with(key, value);
            return this;
        }

        /** build */
        public String a() {
            return builder.build();
        }
    }
}
