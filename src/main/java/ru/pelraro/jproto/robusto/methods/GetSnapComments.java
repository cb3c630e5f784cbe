/*
 * Parameterless request typed to GetSnapHomeResponse; its protected constructor passes null as the
 * method name.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.GetSnapHomeResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;

public class GetSnapComments extends RobustoMethod<GetSnapHomeResponse>
{
	protected GetSnapComments() {
		super(null);
	}

}
