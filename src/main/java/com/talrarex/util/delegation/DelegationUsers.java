package com.talrarex.util.delegation;

import java.util.ArrayList;

/**
 * Klasa wdrożenia (ustawienie Delegation.CustomClass) wskazująca, kto może zastępować użytkownika.
 */
public interface DelegationUsers {

    /**
     * @param userName zastępowany użytkownik
     * @return loginy dozwolonych zastępców albo null, gdy dozwolony jest każdy
     */
    ArrayList<String> getUsersList(String userName);
}
