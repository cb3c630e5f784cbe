package com.google.android.exoplayer.upstream;

/**
 * Stand-in for ExoPlayer r1's UriDataSource: a data source that reads a URI.
 */
public interface UriDataSource extends DataSource {
}
