package ru.pelraro.jproto.robusto;

/**
 * Стандартные ошибки Robusto API.
 * Тип ошибки определяется делением кода на 10000 (код 200 имеет тип 2).
 */
public class RobustoError {

    /**
     * специальные ошибки для метода genToken
     */
    public static final class GenToken {
    }

    /**
     * специальные ошибки для метода addClient
     */
    public static final class AddClient {
    }

    /**
     * специальные ошибки для метода liveChat
     */
    public static final class LiveChat {
    }

    /**
     * Returns the code unchanged.
     */
    public static int getCode(int responseCode) {
        return responseCode;
    }

    /**
     * Drops the last two digits, e.g. 40001 -> 400.
     */
    public static int getCategory(int responseCode) {
        return responseCode / 100;
    }

    /**
     * 200 is special-cased because 200 / 10000 would give 0.
     */
    public static int getType(int responseCode) {
        if (responseCode == 200) {
            return 2;
        } else {
            // For example, 40001 -> 4 and 20000 -> 2.
            return responseCode / 10000;
        }
    }
}
