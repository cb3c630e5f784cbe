package ru.pelraro.jproto.robusto;

/**
 * Базовый класс для методов Robusto API.
 *
 * @see RequestFactory
 */
public abstract class RobustoMethod<T extends RobustoResponse> {

    // transient, чтобы имя метода не попадало в сериализованные params
    private final transient String methodName;

    /**
     * Subclass fields become the request's "params" JSON.
     */
    public RobustoMethod(String methodName) {
        this.methodName = methodName;
    }

    /**
     * The builder rejects an empty methodName.
     */
    public final RobustoRequest.Builder<T> newBuilder() {
        return new RobustoRequest.Builder<>(this, methodName);
    }

}
