/*
 * Searches delegations (substitutions) for a Struts request using the dates, process, role and
 * user names from a UserDelegationForm, and puts the results in the request for the
 * "showSearchedDelegations" view. execute first checks the dates; when they are valid the form
 * values go into a map that findSubstitutions turns into a query, and otherwise the unfiltered
 * list from UserDelegationsAction is shown, together with the error message the check set.
 * findSubstitutions picks one of four scopes from the Shark "DelegationType" property, or ALL for
 * administrators, and each scope narrows the shared filter group that buildFilters assembles. A
 * "SubstitutionsPeriod" property can cut off old substitutions through the date filter.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.action.UserDelegationsAction.SubstitutionDisplayType;
import com.talrarex.struts.form.UserDelegationForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionDto;
import com.valdador.pwfl.administration.substitution.SubstitutionFinder;
import com.valdador.pwfl.administration.substitution.SubstitutionProperty;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.hibernate.GroupHibernateFilter;
import com.valdador.pwfl.search.hibernate.SimpleHibernateFilter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Holds no per-request state, so the same action instance can serve concurrent requests; every
 * value travels through parameters and request attributes.
 */
public class SearchDelegationAction extends Action {
        
        Logger log = Logger.getLogger(SearchDelegationAction.class);
        
        @Override
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
    	throws Exception {
        	HttpSession session = request.getSession(false);
            String userName = (String)session.getAttribute("username");
            // A result of 0 from checkRight is treated as holding the System.Admin right; admin
            // mode forces the ALL scope in getDisplayType.
            boolean adminMode = Authorization.checkRight("System.Admin", userName, false, false) == 0;
            UserDelegationForm substitutionForm = (UserDelegationForm)form;
            // On failure validateDate has already set "messageType" and "message" on the request,
            // so the else branch only has to supply a list to show next to the error.
            boolean validDate = validateDate(substitutionForm.getStartDate(), substitutionForm.getFinishDate(), request);
            if(validDate)
            {   
                // The keys written here are the exact keys buildFilters and findForUser read back,
                // so a renamed key silently drops that filter.
                Map<String, String> substitionsDataMap = new HashMap<>();
                substitionsDataMap.put("processDefId", substitutionForm.getProcessName());
                substitionsDataMap.put("roleId", substitutionForm.getParticipantName());
                substitionsDataMap.put("substituted", substitutionForm.getUsernameId());
                substitionsDataMap.put("substitute", substitutionForm.getDelegatedUserName());
                substitionsDataMap.put("startDate", substitutionForm.getStartDate());
                substitionsDataMap.put("finishDate", substitutionForm.getFinishDate());
                List<Substitution> results = findSubstitutions(userName, adminMode, substitionsDataMap, null, 0, 0);
                List<SubstitutionDto> substitutionsDto = SubstitutionDto.build(results);
                request.setAttribute("alDelegations", substitutionsDto);
            }
            else
            {
                List<Substitution> substitutions = UserDelegationsAction.findSubstitutions(userName, adminMode, null, 0, 0);
                List<SubstitutionDto> substitutionsDto = SubstitutionDto.build(substitutions);
                request.setAttribute("alDelegations", substitutionsDto);
            }
            request.setAttribute("requestURI", "/SearchDelegation.do");
            request.setAttribute("pageSize", UsersManagement.getUserDefinedPageSize(userName));
            return mapping.findForward("showSearchedDelegations");
       }
        
    /**
     * Returns one page of substitutions for the chosen scope: ALL runs the filters alone, USER
     * restricts to substitutions involving userName, OU and SUBOU match on the organizational
     * units of either party. An unrecognised DelegationType value raises a ServiceException
     * instead of falling back to a scope.
     */
    private List<Substitution> findSubstitutions(String userName, boolean adminMode, Map<String, String> filters, Sorter sorter, Integer start, Integer limit) {
        final SubstitutionFinder sf = FinderFactory.getSubstitutionFinder();
        // Without an explicit sorter the newest records come first, ordered by ID descending.
        if (sorter == null) {
            sorter = new Sorter(SubstitutionProperty.ID.getProperty(), SortDirection.DESC);
        }
        Pagination pagination = Pagination.create(sorter, start, limit);
        String displayType = getDisplayType(adminMode);
        LocalDate fromDate = getSubstitutionsPeriod();
        if (displayType.equals(SubstitutionDisplayType.ALL.toString())) {
            return sf.findByFilters(buildFilters(filters, userName, displayType, fromDate), pagination).getData();
        }
        if (displayType.equals(SubstitutionDisplayType.USER.toString())) {
            return findForUser(filters, userName, displayType, fromDate, pagination);
        }
        if (displayType.equals(SubstitutionDisplayType.OU.toString())) {
            return findForUserOus(filters, userName, fromDate, pagination, false);
        }
        if (displayType.equals(SubstitutionDisplayType.SUBOU.toString())) {
            return findForUserOus(filters, userName, fromDate, pagination, true);
        }
        throw new ServiceException("Nieobsługiwana wartość w pliku konfiguracyjnym parametru DelegationType: " + displayType);
    }
    
    /**
     * Answers without a query when both names are filled and neither is the current user, since
     * the USER scope only shows substitutions the user takes part in. With user "anna",
     * substituted "bob" and substitute "carl" the result is an empty list; with substitute "anna"
     * the query runs.
     */
    private List<Substitution> findForUser(Map<String, String> filters, String userName, String displayType, LocalDate fromDate, Pagination pagination) {
            final SubstitutionFinder sf = FinderFactory.getSubstitutionFinder();
            String substituted = filters.get("substituted");
            String substitute = filters.get("substitute");
            if (StringUtils.isNotBlank(substituted) && !substituted.equals(userName)
                    && StringUtils.isNotBlank(substitute) && !substitute.equals(userName)) {
                return new ArrayList<>();
            }
            return sf.findByFilters(buildFilters(filters, userName, displayType, fromDate), pagination).getData();
    }
    
    /**
     * Builds its own Hibernate criteria because the organizational-unit match needs joins that the
     * filter group cannot express. includeSubOus selects between the units below the user and the
     * units the user belongs to.
     */
    private List<Substitution> findForUserOus(Map<String, String> filters, String userName, LocalDate fromDate, Pagination pagination, boolean includeSubOus) {
            final SubstitutionFinder sf = FinderFactory.getSubstitutionFinder();
            final OrganizationalUnitFinder ouFinder = FinderFactory.getOrganizationalUnitFinder();
            List<OrganizationalUnit> ous = new ArrayList<>();
            if (includeSubOus) {
                ous = ouFinder.getSubOrganizationalUnitsForUser(userName);
            }
            else {
                ous = ouFinder.findByUserName(userName, new String[0]);
            }
            List<Long> ouIds = new ArrayList<>(ous.size());
            for (OrganizationalUnit ou: ous) {
                ouIds.add(ou.getId());
            }
            
            // When the user has no units the method falls back to the USER scope, so a non-admin
            // never gets an unrestricted list.
            if (CollectionUtils.isNotEmpty(ouIds)) {
                DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class);
                final Disjunction or = Restrictions.disjunction();
                // The positions and units are joined with left outer joins so that a party with no
                // position still yields a row; the disjunction then keeps a substitution when
                // either the substituted or the substitute user sits in one of the collected
                // units.
                dc.createAlias("substituted", "substituted");
                dc.createAlias("substituted.positions", "substitutedPositions", JoinType.LEFT_OUTER_JOIN);
                dc.createAlias("substitutedPositions.organizationalUnit", "substitutedOu", JoinType.LEFT_OUTER_JOIN);
                or.add(Restrictions.in("substitutedOu.id", ouIds));
 
                dc.createAlias("substitute", "substitute");
                dc.createAlias("substitute.positions", "substitutePositions", JoinType.LEFT_OUTER_JOIN);
                dc.createAlias("substitutePositions.organizationalUnit", "substituteOu", JoinType.LEFT_OUTER_JOIN);
                or.add(Restrictions.in("substituteOu.id", ouIds));
                // A left outer join on role keeps substitutions that have no role.
                dc.createAlias("role", "role", JoinType.LEFT_OUTER_JOIN);
                dc.add(or);
 
                // The remaining filters are built as ALL, so no per-user condition is added here;
                // the unit match is the only restriction on who is involved.
                GroupHibernateFilter gf = buildFilters(filters, userName, SubstitutionDisplayType.ALL.toString(), fromDate);
                dc.add(gf.buildCriterion());
 
                // Fetching these three associations by join loads them with the substitutions in
                // the same query instead of separately.
                dc.setFetchMode("substituted", FetchMode.JOIN);
                dc.setFetchMode("substitute", FetchMode.JOIN);
                dc.setFetchMode("role", FetchMode.JOIN);
                return sf.getCountedResult(dc, pagination).getData();
            }
            return findForUser(filters, userName, SubstitutionDisplayType.USER.toString(), fromDate, pagination);
    }
    
    /**
     * Combines every condition with AND. In the ALL scope the names are used as given; otherwise
     * the user must be on at least one side of each substitution.
     */
    private GroupHibernateFilter buildFilters(Map<String, String> substitionsDataMap, String userName, String displayType, LocalDate fromDate) {
            GroupHibernateFilter filters = new GroupHibernateFilter();
            filters.setLogicOperator(LogicOperator.AND);
            String sProcessDefId = substitionsDataMap.get("processDefId");
            String sRoleId = substitionsDataMap.get("roleId");
            String sSubstituted = substitionsDataMap.get("substituted");
            String sSubstitute = substitionsDataMap.get("substitute");
            String sStartDate = substitionsDataMap.get("startDate");
            String sFinishDate = substitionsDataMap.get("finishDate");
            buildFilter(filters, SubstitutionProperty.PROCESSDEFID, sProcessDefId);
            
            // The role filter is added only when neither the process nor the role is "*", so
            // choosing any process also ignores the chosen role.
            if (!sProcessDefId.equals("*") && !sRoleId.equals("*")) {
               buildFilter(filters, SubstitutionProperty.ROLE_ID, sRoleId);
            }
            
            buildDateFilter(filters, sStartDate, sFinishDate, fromDate);
            
            if (displayType.equals(SubstitutionDisplayType.ALL.toString())) {
                buildFilter(filters, SubstitutionProperty.SUBSTITUTED_USERNAME, sSubstituted);
                buildFilter(filters, SubstitutionProperty.SUBSTITUTE_USERNAME, sSubstitute);
            }
            else {
                // With no names given, the user may be on either side, expressed as an OR group
                // nested inside the AND group.
                if (StringUtils.isBlank(sSubstituted) && StringUtils.isBlank(sSubstitute)) {
                    GroupHibernateFilter orUserFilters = new GroupHibernateFilter();
                    orUserFilters.setLogicOperator(LogicOperator.OR);
                    orUserFilters.addFilter(
                            new SimpleHibernateFilter(SubstitutionProperty.SUBSTITUTED_USERNAME.getProperty(), userName, FilterOperator.EQ));
                    orUserFilters.addFilter(
                            new SimpleHibernateFilter(SubstitutionProperty.SUBSTITUTE_USERNAME.getProperty(), userName, FilterOperator.EQ));
                    filters.addFilter(orUserFilters); 
                }
                else {
                    // A blank side is filled with the current user unless the other side already
                    // names the user. Substituted blank and substitute "bob" for user "anna"
                    // becomes substituted "anna", substitute "bob"; substituted blank and
                    // substitute "anna" leaves substituted unfiltered.
                    if (StringUtils.isBlank(sSubstituted) && !userName.equals(sSubstitute)) {
                        sSubstituted = userName;
                    }
                    if (StringUtils.isBlank(sSubstitute) && !userName.equals(sSubstituted)) {
                        sSubstitute = userName;
                    }
                    
                    buildFilter(filters, SubstitutionProperty.SUBSTITUTED_USERNAME, sSubstituted);
                    buildFilter(filters, SubstitutionProperty.SUBSTITUTE_USERNAME, sSubstitute);
                }
            }
            
            return filters;
	}
    
    /**
     * Expects ISO dates as accepted by the Joda LocalDate(String) constructor and selects
     * substitutions whose period overlaps the requested range. Either bound may be missing.
     */
    private void buildDateFilter(GroupHibernateFilter filters, String sStartDate, String sFinishDate, LocalDate fromDate) {
            LocalDate startDate = null, finishDate = null;
            if (StringUtils.isNotBlank(sStartDate)) {
                startDate = new LocalDate(sStartDate);
            }
            if (StringUtils.isNotBlank(sFinishDate)) {
                finishDate = new LocalDate(sFinishDate);
            }
            // the configured period limits how far back substitutions are shown
            if (fromDate != null && (startDate == null || startDate.isBefore(fromDate))) {
                startDate = fromDate;
            }
            if (startDate != null || finishDate != null) {
                if (startDate != null) {
                    // A substitution with no finish date is open-ended and always reaches the
                    // start of the range, hence the ISNULL alternative next to FINISH_DATE at or
                    // after midnight of the start day.
                    GroupHibernateFilter or2 = new GroupHibernateFilter();
                    or2.setLogicOperator(LogicOperator.OR);
                    or2.addFilter(new SimpleHibernateFilter(SubstitutionProperty.FINISH_DATE.getProperty(), null, FilterOperator.ISNULL));
                    or2.addFilter(new SimpleHibernateFilter(SubstitutionProperty.FINISH_DATE.getProperty(),
                    		startDate.toDateTimeAtStartOfDay().getMillis(), FilterOperator.GE));
                    filters.addFilter(or2);
                }
                if (finishDate != null) {
                    // Comparing with midnight of the day after the finish date makes the finish
                    // day inclusive: a substitution starting at any time on that day still
                    // matches, one starting at midnight of the next day does not.
                    filters.addFilter(new SimpleHibernateFilter(SubstitutionProperty.START_DATE.getProperty(),
                    		finishDate.plusDays(1).toDateTimeAtStartOfDay().getMillis(), FilterOperator.LT));
                }
            }
    }
    
    /**
     * Uses equality unless the value contains the wildcard.
     */
    private void buildFilter(GroupHibernateFilter filters, SubstitutionProperty property, Object value) {
            buildFilter(filters, property, value, FilterOperator.EQ);
    }
    
    private void buildFilter(GroupHibernateFilter filters, SubstitutionProperty property, Object value, FilterOperator op) {
            // A blank string or a lone "*" adds no condition, so an empty form field or the "any"
            // choice does not restrict the search.
            if (value instanceof String) {
                String sValue = (String)value;
                if (StringUtils.isNotBlank(sValue) && !sValue.equals("*")) {
                    // '*' acts as a wildcard and turns the filter into a LIKE match
                    if (sValue.contains("*")) {
                        // Each "*" becomes the SQL "%" wildcard, so "jo*" matches every value
                        // starting with "jo" and "*son" every value ending with "son".
                        sValue = sValue.replace("*", "%");
                        filters.addFilter(new SimpleHibernateFilter(property.getProperty(), sValue, FilterOperator.LIKE));
                    }
                    else {
                        filters.addFilter(new SimpleHibernateFilter(property.getProperty(), sValue, op));
                    }
                }
            }
            else {
                // Non-string values are added as they are with the requested operator.
                filters.addFilter(new SimpleHibernateFilter(property.getProperty(), value, op));
            }
    }
    
    /**
     * The configured DelegationType is expected to match one of the SubstitutionDisplayType names;
     * a missing property means ALL.
     */
    private static String getDisplayType(boolean adminMode) {
            String displayType = Shark.getInstance().getProperties().getProperty("DelegationType");
            if (displayType == null || adminMode) {
                displayType = SubstitutionDisplayType.ALL.toString();
            }
            return displayType;
    }
    
    /**
     * Returns the earliest date to show, the given number of days before today, or null when no
     * period is configured; a value that is not an integer raises a ServiceException on every
     * search.
     */
    private static LocalDate getSubstitutionsPeriod() {
            String sPeriod = Shark.getInstance().getProperties().getProperty("SubstitutionsPeriod");
            if (StringUtils.isBlank(sPeriod)) {
                return null;
            }
            try {
                Integer days = Integer.valueOf(sPeriod);
                LocalDate date = new LocalDate();
                date = date.minusDays(days);
                return date;
            }
            catch (NumberFormatException e) {
                throw new ServiceException("Parametr SubstitutionsPeriod w pliku konfiguracyjnym ma nieprawidłową wartość.");
            }
    }
    
    /**
     * Checks the start date first and the finish date only if the start passed, so at most one
     * message is set on the request. A finish equal to the start is accepted because isBefore is
     * strict.
     */
    private boolean validateDate(String sStartDate, String sFinishDate, HttpServletRequest request){
        
        boolean validDate = validateDateFormat(sStartDate, true, request);
        if (validDate) {
            validDate = validateDateFormat(sFinishDate, false, request);
        }
        if (validDate) {
            // The order check needs both bounds; a single bound has nothing to compare with.
            if (StringUtils.isNotBlank(sStartDate) && StringUtils.isNotBlank(sFinishDate) ) {
                LocalDateTime startDate = new LocalDateTime(sStartDate);
                LocalDateTime finishDate = new LocalDateTime(sFinishDate);
                if(finishDate.isBefore(startDate)){
                    request.setAttribute("messageType", "error");
                    request.setAttribute("message", MessageHelper.getMessage("substitution.finish.date.erlier.than.start"));
                    validDate = false;
                }
            }
        }
        return validDate;
        
    }
    /**
     * A blank value counts as valid because the date fields are optional. Parsing goes through
     * LocalDateTime, so a date with an optional time part is also accepted.
     */
    private boolean validateDateFormat(String date, boolean isStartDate, HttpServletRequest request){
        
        try{
            if (StringUtils.isNotBlank(date)) {
                new LocalDateTime(date);
            }
            
        }catch(IllegalFieldValueException ife){
            request.setAttribute("messageType", "error");
            if(isStartDate){
                request.setAttribute("message", MessageHelper.getMessage("substitution.start.date.incorrect"));
            }
            else{
                request.setAttribute("message", MessageHelper.getMessage("substitution.finish.date.incorrect"));
            }
            return false;
        }catch(IllegalArgumentException iae){
            request.setAttribute("messageType", "error");
            if(isStartDate){
                request.setAttribute("message", MessageHelper.getMessage("substitution.start.date.incorrectFormat", new Object[]{"YYYY-MM-DD"}));
            }
            else{
                request.setAttribute("message", MessageHelper.getMessage("substitution.finish.date.incorrectFormat", new Object[]{"YYYY-MM-DD"}));
            }
            return false;
        }catch (Exception e) {
            request.setAttribute("messageType", "error");
            if(isStartDate){
                request.setAttribute("message", MessageHelper.getMessage("substitution.start.date.incorrect"));
            }
            else{
                request.setAttribute("message", MessageHelper.getMessage("substitution.finish.date.incorrect"));
            }
            return false;

        }
        return true;
    }
}
