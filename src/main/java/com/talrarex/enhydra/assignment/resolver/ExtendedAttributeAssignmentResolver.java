/*
 * Resolves performers from a process variable. The trimmed value of the activity definition's
 * ASSIGNMENT extended attribute names a process variable, and each login found in that variable is
 * mapped to a user through the user service. Returns null when the attribute is absent or blank,
 * or when a checked exception occurs. Otherwise it returns a list, which may be empty.
 */
package com.talrarex.enhydra.assignment.resolver;

import com.talrarex.enhydra.assignment.AssignmentContext;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;

/**
 * Wykonawcy wskazani w zmiennej procesu: atrybut rozszerzony zadania ASSIGNMENT podaje identyfikator zmiennej,
 * której wartością są loginy oddzielone średnikami lub przecinkami. Zadanie bez atrybutu - null (następny sposób).
 */
public class ExtendedAttributeAssignmentResolver implements AssignmentResolver {

    private static Logger log = Logger.getLogger(ExtendedAttributeAssignmentResolver.class);

    public static final String ASSIGNMENT_ATTRIBUTE = "ASSIGNMENT";

    @SuppressWarnings("unchecked")
    public List<User> resolveAssignments(AssignmentContext context) {
        try {
            Activity activity = SharkFunctions.getActivityDefinition(context.getTransaction(), context.getProcessId(), context.getActivityId());
            // A missing activity definition is treated the same as a missing attribute.
            ExtendedAttribute ea = activity != null ? activity.getExtendedAttributes().getFirstExtendedAttributeForName(ASSIGNMENT_ATTRIBUTE) : null;
            if (ea == null || ea.getVValue() == null || ea.getVValue().trim().length() == 0) {
                return null;
            }
            WfProcess process = SharkFunctions.getWfProcess(context.getTransaction(), context.getProcessId());
            Map<String, Object> processContext = process.process_context(context.getTransaction());
            // The trimmed attribute value is the variable key. A missing or null variable gives an
            // empty list, not null, so a configured attribute yields no performers rather than
            // falling through to the next resolver.
            Object value = processContext.get(ea.getVValue().trim());
            List<User> users = new ArrayList<User>();
            if (value != null) {
                // Non-string values are split on their toString(). For example, "u1; u2,,u3"
                // splits into "u1", " u2", "" and "u3". The empty piece is skipped, the others are
                // trimmed, and logins the user service does not find are dropped.
                for (String userName : value.toString().split("[;,]")) {
                    User user = userName.trim().length() > 0 ? ServiceFactory.getUserService().getUser(userName.trim()) : null;
                    if (user != null) {
                        users.add(user);
                    }
                }
            }
            return users;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "ExtendedAttributeAssignmentResolver";
    }
}
