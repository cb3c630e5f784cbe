/*
 * RobustoMethod subclass typed to RobustoResponse, with no fields and a protected constructor that
 * passes null as the method name.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoResponse;

public class DeleteChatHistory extends RobustoMethod<RobustoResponse> {

    protected DeleteChatHistory() {
        super(null);
    }

}
