/*
 * Request named "joinChat" that carries a stamp and an expoType; age is a final Integer that the
 * only constructor sets to null, so it never holds a value.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoResponse;

public class JoinChat extends RobustoMethod<RobustoResponse> {

    private final String stamp;
    private final String expoType;
    private final Integer age;

    public JoinChat(String stamp, String expoType) {
        super("joinChat");
        this.stamp = stamp;
        this.expoType = expoType;
        age = null;
    }

}
