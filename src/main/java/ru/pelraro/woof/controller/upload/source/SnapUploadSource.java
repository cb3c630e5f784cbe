/*
 * Adds snap metadata (duration, ttl and an optional location) to another upload source's query
 * parameters, while forwarding everything else to that source.
 */
package ru.pelraro.woof.controller.upload.source;

import com.cyrevia.fileslib.upload.UploadSource;

import java.util.ArrayList;
import java.util.List;

public final class SnapUploadSource extends DelegatingUploadSource {
    public final long duration;
    private final long ttl;
    private final Float latitude, longitude;
	/**
	 * Own reference to the delegate, since the base class keeps its copy private; getOriginal
	 * needs it.
	 */
	private UploadSource delegate;

    public SnapUploadSource(UploadSource delegate, long duration, long ttl, Float latitude, Float longitude) {
		super(delegate);
        this.delegate = delegate;
        this.duration = duration;
        this.ttl = ttl;
        this.latitude = latitude;
        this.longitude = longitude;
    }

	@Override
	public final UploadSource getOriginal() {
        // Rewraps the delegate's original with the same values, so the original still uploads as a
        // snap.
        return new SnapUploadSource(delegate.getOriginal(), duration, ttl, latitude, longitude);
    }

    @Override
    public final List<QueryParam> getQueryParams()
    {
        // Copied into an ArrayList because a delegate such as VideoUploadSource returns a
        // fixed-size Arrays.asList list that rejects add. With a video delegate, the result holds
        // two "duration" entries.
        List<QueryParam> params = new ArrayList<QueryParam>(super.getQueryParams());
        params.add(new QueryParam("is_snap", "true"));
        params.add(new QueryParam("duration", duration));
        params.add(new QueryParam("ttl", ttl));
        // Location is sent only when both coordinates are present.
        if (latitude != null && longitude != null)
        {
            params.add(new QueryParam("latitude", latitude.floatValue()));
            params.add(new QueryParam("longitude", longitude.floatValue()));
        }
        return params;
    }
}
