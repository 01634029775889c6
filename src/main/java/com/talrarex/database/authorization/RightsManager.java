/*
 * Stores and looks up access rights as Right entities through a session the caller supplies, and
 * leaves transactions to the caller. Each method that takes a level string lowercases it first, so
 * levels written and queried through these methods match regardless of case. Lookups use
 * query-by-example, where probe properties left null are left out of the match. getRightHierarchy
 * also adds a LIKE prefix match on level.
 */
package com.talrarex.database.authorization;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Restrictions;

/**
 * Klasa obsluguje prawa, konkretnie dodawanie, usuwanie, sprawdzanie.
 *
 */
public abstract class RightsManager {

    public static Long addRight(Session session, String resourceId,
            boolean isResourceAGroup, String level, Byte type) {
        level = level.toLowerCase();
        // save returns the generated identifier, which is cast here to Long for the caller.
        return (Long) session.save(new Right(isResourceAGroup, level,
                resourceId, type));
    }

    public static void changeRight(Session session, Right right) {
        session.update(right);
    }

    public static void deleteRight(Session session, Right right) {
        session.delete(right);
    }

    public static void deleteRight(Session session, String resourceId,
            boolean isResourceAGroup, String level) {
        level = level.toLowerCase();
        Right right = getRight(session, resourceId, isResourceAGroup, level);
        // If no right matches, nothing happens. If more than one matches, uniqueResult in getRight
        // throws and nothing is deleted.
        if (right != null)
            deleteRight(session, right);
    }

    public static Right getRight(Session session, String resourceId,
            boolean isResourceAGroup, String level) {
        level = level.toLowerCase();
        Criteria criteria = session.createCriteria(Right.class);
        // A null type leaves type out of the match, so rights that differ only in type all match.
        // uniqueResult returns null when no row matches and throws when several do.
        criteria.add(Example.create(new Right(isResourceAGroup, level,
                resourceId, null)));
        return (Right) criteria.uniqueResult();
    }

    public static List<Right> getRightHierarchy(Session session,
            String resourceId, boolean isResourceAGroup, String level) {
        return getRightHierarchy(session, resourceId, isResourceAGroup, level,
                new String[0]);
    }

    public static List<Right> getRightHierarchy(Session session,
            String resourceId, boolean isResourceAGroup, String level,
            String... excludedRightLevels) {
        level = level.toLowerCase();
        Criteria criteria = session.createCriteria(Right.class);
        criteria.add(Example.create(new Right(isResourceAGroup, null,
                resourceId, null)));
        // Prefix match: level "doc" matches "doc", "doc.read" and "document" alike. The excluded
        // levels below are matched by LIKE with no wildcard added, so they remove only exact
        // values unless the caller includes % itself.
        criteria.add(Restrictions.like("level", level + '%'));
        for (String excludedRightLevel : excludedRightLevels)
            criteria.add(Restrictions.not(Restrictions
                    .like("level", excludedRightLevel.toLowerCase())));
        return criteria.list();
    }

    /**
     * Zwraca wszystkie prawa ktore maja okreslona nazwe i typ dla grup
     * lub uzytkownikow
     */
    public static List<Right> getRights(Session session, boolean forGoups,
            String level, Byte type) {
        level = level.toLowerCase();

        Criteria criteria = session.createCriteria(Right.class);
        criteria.add(Example
                .create(new Right(forGoups, level, null, type)));
        return criteria.list();
    }

    /**
     * Zwraca wszystkie prawa dla uzytkownika
     */
    public static List<Right> getAllRightForUser(Session session,
            String resourceId) {

        Criteria criteria = session.createCriteria(Right.class);
        // The nulls passed for the other probe fields drop those fields from the example, so the
        // match rests on resourceId.
        criteria.add(
                Example.create(new Right(null, null, resourceId, null)));
        return criteria.list();
    }

}
