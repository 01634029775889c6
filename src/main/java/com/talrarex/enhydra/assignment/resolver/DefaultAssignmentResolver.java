/*
 * Returns every user the user finder links to the context role's id, or an empty list when the
 * context has no role. It never returns null.
 */
package com.talrarex.enhydra.assignment.resolver;

import com.talrarex.enhydra.assignment.AssignmentContext;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Wykonawcy zadania to użytkownicy stanowisk mających rolę wykonawcy zadania.
 */
public class DefaultAssignmentResolver implements AssignmentResolver {

    public List<User> resolveAssignments(AssignmentContext context) {
        if (context.getRole() == null) {
            return new ArrayList<User>();
        }
        // The finder's collection is copied into a new ArrayList, so a caller can change the
        // result without touching the finder's collection.
        return new ArrayList<User>(FinderFactory.getUserFinder().findByRoleId(context.getRole().getId()));
    }

    @Override
    public String toString() {
        return "DefaultAssignmentResolver";
    }
}
