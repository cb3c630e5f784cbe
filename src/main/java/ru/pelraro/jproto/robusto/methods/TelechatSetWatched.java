/*
 * Request named "telechatSetWatched" that holds a chat sn and a list of message ids; the caller's
 * list is kept by reference, not copied.
 */
package ru.pelraro.jproto.robusto.methods;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoResponse;

public class TelechatSetWatched extends RobustoMethod<RobustoResponse> {

	private final String sn;
	/**
	 * Gson writes this field under the all-lowercase key "msgids" instead of the Java name msgIds.
	 */
	@SerializedName("msgids")
	private final List<Long> msgIds;

	public TelechatSetWatched(String sn, List<Long> msgIds) {
		super("telechatSetWatched");
		this.sn = sn;
		this.msgIds = msgIds;
	}

}
