package ru.pelraro.jproto.robusto;

import ru.pelraro.jproto.robusto.credentials.RobustoCredentials;

/**
 * Фабрика для создания сетевых запросов с использованием Robusto API.
 */
public interface RequestFactory<Resp extends RobustoResponse,Req extends RobustoRequest<Resp>> {

    /**
     * Создает запрос
     * @param credentials экземпляр credentials
     * @return созданный запрос
     */
    Req createRequest(RobustoCredentials credentials);
}
