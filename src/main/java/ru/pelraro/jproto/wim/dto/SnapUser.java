/*
 * Snap author with labels, state and snaps; a new instance holds empty lists and a fresh
 * SnapState.
 */
package ru.pelraro.jproto.wim.dto;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.Snap;

public class SnapUser {
	public String sn;
	public String friendly;
	public boolean official;
	public List<Label> labels = Collections.emptyList();
	public SnapState state = new SnapState();
	public List<Snap> snaps = Collections.emptyList();

	public enum Label {
		promo,
		myself,
		buddy,
		stream
	}
}
