/*
 * Request named "getSnapHome" that takes no parameters; its reply is read as GetSnapHomeResponse.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.GetSnapHomeResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;

public class GetSnapHome extends RobustoMethod<GetSnapHomeResponse> {
    public GetSnapHome() {
        super("getSnapHome");
    }
}
