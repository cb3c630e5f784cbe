/*
 * Snap viewing state; the three snap ids start at GetUserSnapsResponse.UNKNOWN_SNAP_ID.
 */
package ru.pelraro.jproto.wim.dto;

import ru.pelraro.jproto.robusto.GetUserSnapsResponse;

public class SnapState {
	public long patchVersion;
	public long viewNextSnapId = GetUserSnapsResponse.UNKNOWN_SNAP_ID;
	public long latestSnapId = GetUserSnapsResponse.UNKNOWN_SNAP_ID;
	public long lastViewedSnapId = GetUserSnapsResponse.UNKNOWN_SNAP_ID;
	public int views;
}
