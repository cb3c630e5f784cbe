/*
 * Immutable, smaller counterpart of RecentStatus, keyed by sn and made through
 * RecentSummaryBuilder. build copies the builder's public fields into final package-private ones,
 * so later builder changes leave a built summary unchanged, and unset fields stay null or zero.
 */
package ru.pelraro.woof.controller.recents;

public final class RecentSummary {
    final String sn;
    final String name;
    final long firstUnwatchedMsgId;
    final String patchVersion;
    final long lastUpdateTime;

    private RecentSummary(final RecentSummaryBuilder b) {
        this.sn = b.sn;
        this.name = b.name;
        this.firstUnwatchedMsgId = b.firstUnwatchedMsgId;
        this.patchVersion = b.patchVersion;
        this.lastUpdateTime = b.lastUpdateTime;
    }

    public static final class RecentSummaryBuilder {
        public String sn;
        public String name;
        public long firstUnwatchedMsgId;
        public String patchVersion;
        public long lastUpdateTime;

        public RecentSummaryBuilder() {
        }

        public RecentSummary build() {
            return new RecentSummary(this);
        }
    }
}
