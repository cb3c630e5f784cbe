package ru.pelraro.woof.controller.registration;

/**
 * Follows the login as a whole: a verification under way, an account signed in or given up, and
 * the sign-out that ends it.
 */
public interface AuthFlowListener {
    void onLoginStarted();

    void onLoginCompleted();

    void onLoginCancelled();

    void onLogout();
}
