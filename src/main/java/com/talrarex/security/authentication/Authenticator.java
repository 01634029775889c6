package com.talrarex.security.authentication;

/**
 * Uwierzytelnianie użytkownika; po pomyślnym - inicjalizacja sesji.
 */
public interface Authenticator {

    /**
     * @return true, gdy użytkownik został uwierzytelniony
     */
    boolean authenticate();
}
