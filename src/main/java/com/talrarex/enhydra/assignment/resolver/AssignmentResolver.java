package com.talrarex.enhydra.assignment.resolver;

import com.talrarex.enhydra.assignment.AssignmentContext;
import com.valdador.pwfl.administration.user.User;

import java.util.List;

/**
 * Ustalanie wykonawców zadania.
 */
public interface AssignmentResolver {

    /**
     * @return wykonawcy zadania albo null, gdy ten sposób nie dotyczy zadania (decyduje następny)
     */
    List<User> resolveAssignments(AssignmentContext context);
}
