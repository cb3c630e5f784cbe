/*
 * Describes a client for the "modClient" request: os, app, label, build number and version.
 * Callers get a Builder from builder(), set its public fields, then call build(), which copies
 * them into the final fields of a new ModClient. Fields left unset stay null, or 0 for build. The
 * same Builder can be reused to build further instances, each holding the values present at its
 * build() call.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoResponse;

public class ModClient extends RobustoMethod<RobustoResponse> {

    public static final class Builder {
        public String os;
        public String app;
        public String label;
        public int build;
        public String version;

        private Builder() {}

        public ModClient build() {
            return new ModClient(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private final String os, app, label;
    private final int build;
    private final String version;

    /**
     * Private constructor: instances come from Builder.build().
     */
    private ModClient(final Builder b) {
        super("modClient");

        os = b.os;
        app = b.app;
        label = b.label;
        build = b.build;
        version = b.version;
    }

}
