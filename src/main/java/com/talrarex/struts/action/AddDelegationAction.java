/*
 * Creates a user substitution, or delegation, from the submitted form and then always reloads the
 * list of delegations for the page. The process and role are set only when not blank and not "*",
 * and both users are looked up by name. The checks then run in a fixed chain, and any failure
 * stops the chain: start-date format, finish-date format, users, dates, role, and hook
 * confirmation. Each failure writes messageType "error" and a message into the request. On success
 * the substitution is saved, success and audit attributes are set, the configured
 * AfterAddDelegation class runs, and the hook is told. Whatever the outcome, the substitutions
 * visible to the user are put in the request and showNewDelegations is forwarded.
 */
package com.talrarex.struts.action;

import com.talrarex.database.UserDelegationsTable;
import com.talrarex.struts.form.UserDelegationForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.classLoader.PlusClassLoader;
import com.talrarex.util.delegation.DelegationUsers;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionDto;
import com.valdador.pwfl.administration.substitution.SubstitutionHook;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.substitution.exception.SubstitutionOverlappingException;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.support.AfterAddDelegation;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDateTime;

/**
 * Klasa używana do dodawania delegacji
 *
 */
public class AddDelegationAction extends Action
{
	Logger log = Logger.getLogger(AddDelegationAction.class);
	/**
	 * The hook registry is fetched from the Spring context once for each action instance and
	 * reused by execute and checkSubstituteIsProper.
	 */
	private HookRegistry hr = SpringContext.getBean(HookRegistry.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{		
		log.debug("******************************AddDelegationAction********************");	
		// Needs an existing session holding a username attribute. getSession(false) returns null
		// when there is no session, and the next line would then throw.
		HttpSession session 	= request.getSession(false);
		String userName = (String) session.getAttribute("username");
		
		UserDelegationForm substitutionForm = (UserDelegationForm) form;
		
		Substitution substitution = new Substitution();
		
		String processDefId = substitutionForm.getProcessName();
		// A blank value or "*" means any process, so processDefId stays unset.
		if(StringUtils.isNotBlank(processDefId) && !StringUtils.equals(processDefId, "*")){
			substitution.setProcessDefId(processDefId);
		}
		
		String roleId = substitutionForm.getParticipantName();
		// The role is resolved in the scope of the form's process definition.
		// validateSubstitutionRole later rejects a role when no process id was set.
		if(StringUtils.isNotBlank(roleId) && !StringUtils.equals(roleId, "*")){
			RoleService rs = ServiceFactory.getRoleService();	
			ProcessService ps = ServiceFactory.getProcessService();
			ProcessDefinition pd = ps.getProcessDefinition(substitutionForm.getProcessName());
			Role role = rs.getRole(pd.getPackageId(), pd.getProcessDefinitionId(), roleId);
			substitution.setRole(role);
		}
		
		UserService us = ServiceFactory.getUserService();
		// A null user from either lookup is rejected by validateSubstitutionUsers with its own
		// message.
		substitution.setSubstituted(us.getUser(substitutionForm.getUsernameId()));
		substitution.setSubstitute(us.getUser(substitutionForm.getDelegatedUserName()));
		
		String startDate = substitutionForm.getStartDate();
		// The finish date is checked only when the start date parsed. A blank start date passes
		// and is later replaced by the current time.
		boolean isValid = validateDateFormat(startDate, true, request);
		if(isValid){
			if(StringUtils.isNotBlank(startDate)){
				substitution.setStartDate(new LocalDateTime(startDate));
			}
			String finishDate = substitutionForm.getFinishDate();
			isValid = validateDateFormat(finishDate, false, request);
			if(isValid){
				if(StringUtils.isNotBlank(finishDate)){
					substitution.setFinishDate(new LocalDateTime(finishDate));
				}
	
				isValid = validateSubstitution(substitution, request, userName);
				if(isValid){
					// The hook can veto the creation. A false result leaves only the generic
					// failure message.
					SubstitutionHook sh = hr.invoke(SubstitutionHook.class);
					if(sh.confirmCreateSubstitution(userName, substitution)){
						try{
							SubstitutionService ss = ServiceFactory.getSubstitutionService();
							ss.createSubstitution(substitution);
							request.setAttribute("messageType","success");
							request.setAttribute("message",MessageHelper.getMessage("Dodano_zastepstwo"));
							//Wymagane ze względu na audytowanie delegowania
				            request.setAttribute("auditSuccess", true);
				            // The id is read from the substitution after createSubstitution and is
				            // passed on for auditing.
				            request.setAttribute("auditExtraParam", "userDelegationId=" + substitution.getId());
				            
				            // Runs only after a successful create, and before the hook is
				            // notified. An overlap exception from createSubstitution skips both
				            // this call and the success attributes.
				            executeAdditionalActions(substitution);
							sh.substitutionAdded(userName, substitution);
						}catch(SubstitutionOverlappingException e) {
							request.setAttribute("messageType","error");
							request.setAttribute("message",MessageHelper.getMessage("substitution.overlapping"));
						}
					} else {
						request.setAttribute("messageType","error");
						request.setAttribute("message",MessageHelper.getMessage("Nie_udalo_sie_dodac_zastepstwa"));
					}
				}
			}
		}
		
        // Admin mode is on only when checkRight returns 0 for the System.Admin right.
        boolean adminMode = (Authorization.checkRight("System.Admin", userName, false, false) == 0);
		// The list is built on every path, success or error, so the page always shows the current
		// delegations.
		List<Substitution> substitutions = UserDelegationsAction.findSubstitutions(userName, adminMode, null, 0, 0);
		List<SubstitutionDto> substitutionsDto = SubstitutionDto.build(substitutions);
		
		request.setAttribute("alDelegations", substitutionsDto);
		request.setAttribute("requestURI", "/UserDelegations.do");
		request.setAttribute("pageSize", UsersManagement.getUserDefinedPageSize(userName));
		
		return (mapping.findForward("showNewDelegations"));
	}

	/**
	 * The checks run in the order users, dates, role and stop at the first failure, so exactly one
	 * error message is set. The date check can also change the start date.
	 */
	private boolean validateSubstitution(Substitution substitution,
			HttpServletRequest request, String userName) {
		
		boolean isValid = validateSubstitutionUsers(substitution, request, userName);
		if(isValid){
			isValid = validateSubstitutionDate(substitution, request);
		}
		if(isValid){
			isValid = validateSubstitutionRole(substitution, request);
		}
		
		return isValid;
	}

	private boolean validateSubstitutionUsers(Substitution substitution,
			HttpServletRequest request, String userName) {
		
		User substituted = substitution.getSubstituted();
		if(substituted == null){
			request.setAttribute("messageType","error");
			request.setAttribute("message",MessageHelper.getMessage("substitution.noSubstituted"));		
			return false;
		}
		
		User substitute = substitution.getSubstitute();
		if(substitute == null){
			request.setAttribute("messageType","error");
			request.setAttribute("message",MessageHelper.getMessage("substitution.noSubstitute"));		
			return false;
		}
		
		// Users are compared by user name, so a user cannot substitute for themselves.
		if(substituted.getUserName().equals(substitute.getUserName())){
			request.setAttribute("messageType","error");
			request.setAttribute("message",MessageHelper.getMessage("substitution.theSame"));		
			return false;
		}
	
		if(!checkSubstituteIsProper(substituted, substitute, userName)){
			request.setAttribute("messageType","error");
			request.setAttribute("message",MessageHelper.getMessage("Nie_udalo_sie_dodac_zastepstwa"));
			return false;
		}
 
		return true;
	}

	/**
	 * If the hook returns a non-null list, that list alone decides: the substitute's user name
	 * must appear in it, and an empty list rejects everyone. Otherwise the Delegation.CustomClass
	 * property is used. A blank property accepts anyone, a class that fails to load rejects, a
	 * null user list accepts anyone, and any other list must contain the substitute.
	 */
	private boolean checkSubstituteIsProper(User substituted, User substitute, String userName) {
		
		boolean substituteValid = true;
		
		SubstitutionHook sh = hr.invoke(SubstitutionHook.class);
		List<User> users = sh.getSubstitutes(userName, substituted.getUserName());
		if(users != null){
			substituteValid = false;
			
			for(User user : users){
				if(user.getUserName().equals(substitute.getUserName())){
					substituteValid = true;
					break;
				}
			}
			
			return substituteValid;
		}
		
		
		String className = 
			Shark.getInstance().getProperties().getProperty("Delegation.CustomClass");
		
		if(StringUtils.isNotBlank(className)){
			
			ArrayList<String> userList = null;
			DelegationUsers delegationUsers = null;
			Class<DelegationUsers> classDU;
			PlusClassLoader plusClassLoader = new PlusClassLoader();
			// W try utworzenie obiektu podanej klasy
			try{
				// The class is loaded through PlusClassLoader and built with its no-argument
				// constructor. A class that is not a DelegationUsers fails the cast inside the try
				// and is treated as invalid.
				classDU=(Class<DelegationUsers>)plusClassLoader.loadClass(className);
				delegationUsers = classDU.newInstance();
			}catch(Exception e){
				log.error("Nie udało się wczytać klasy \"" + className + "\" Shark.conf - Delegation.CustomClass", e);
				substituteValid = false;
			}	
			
			if(delegationUsers != null){	
				userList = delegationUsers.getUsersList(substituted.getUserName());
				if(userList==null){
					substituteValid = true;
				}else{
				
					if(userList.contains(substitute.getUserName())){
						substituteValid = true;
					}else{
						substituteValid = false;
						log.warn("Próbowano nadać zastępstwo niepoprawnemu użytkownikowi.");
					}		
				}
			}
		} 
		
		return substituteValid;
	}

	private boolean validateSubstitutionRole(Substitution substitution,
			HttpServletRequest request) {
		
		String processDefId = substitution.getProcessDefId();
		Role role = substitution.getRole();
		// Rejected when a role is set but no process was chosen, or when the role's own process id
		// differs from the chosen one. For example, process A with a role of process B fails. A
		// role whose process id is null passes with any chosen process.
		if(role != null &&
			(processDefId == null || (role.getProcessDefId() != null && !processDefId.equals(role.getProcessDefId())))){
				
			request.setAttribute("messageType","error");
			request.setAttribute("message",MessageHelper.getMessage("substitution.incorrectRole"));		
			return false;
		}
		return true;
	}

	/**
	 * The finish date is first checked against now. A missing or past start date is then replaced
	 * by now and written back into the substitution. Finally the finish date is checked against
	 * that adjusted start. For example, a start of yesterday and a finish of tomorrow becomes a
	 * start of now and is accepted.
	 */
	private boolean validateSubstitutionDate(Substitution substitution,
			HttpServletRequest request) {
		
		LocalDateTime startDate = substitution.getStartDate();		
		LocalDateTime finishDate = substitution.getFinishDate();
		LocalDateTime currentDate = new LocalDateTime();
		
		if(finishDate != null && finishDate.isBefore(currentDate)){
			request.setAttribute("messageType","error");
			request.setAttribute("message",MessageHelper.getMessage("substitution.finish.date.erlier.than.current"));
			return false;
		}
		
		if(startDate == null || startDate.isBefore(currentDate)){
			startDate = currentDate;
			substitution.setStartDate(startDate);
		}
			
		if(finishDate != null && finishDate.isBefore(startDate)){
			request.setAttribute("messageType","error");
			request.setAttribute("message",MessageHelper.getMessage("substitution.finish.date.erlier.than.start"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Only checks that non-blank text parses as a LocalDateTime, and blank text passes.
	 * IllegalFieldValueException extends IllegalArgumentException, so it must be caught first. An
	 * out-of-range field value gets the incorrect message, while text of the wrong shape gets the
	 * incorrectFormat message with a YYYY-MM-DD hint.
	 */
	private boolean validateDateFormat(String date, boolean isStartDate, HttpServletRequest request){
		
		try{
			if(StringUtils.isNotBlank(date)){
				new LocalDateTime(date);
			}
		} 
		catch(IllegalFieldValueException ife){
			request.setAttribute("messageType","error");
			if(isStartDate){
				request.setAttribute("message",MessageHelper.getMessage("substitution.start.date.incorrect"));
			} else{
				request.setAttribute("message",MessageHelper.getMessage("substitution.finish.date.incorrect"));
			}
				
			return false;
		}
		catch(IllegalArgumentException iae){
			request.setAttribute("messageType","error");
			if(isStartDate){
				request.setAttribute("message",MessageHelper.getMessage("substitution.start.date.incorrectFormat", new Object[]{"YYYY-MM-DD"}));
			} else{
				request.setAttribute("message",MessageHelper.getMessage("substitution.finish.date.incorrectFormat", new Object[]{"YYYY-MM-DD"}));
			}
				
			return false;
		}
		catch(Exception e){
			request.setAttribute("messageType","error");
			if(isStartDate){
				request.setAttribute("message",MessageHelper.getMessage("substitution.start.date.incorrect"));
			} else{
				request.setAttribute("message",MessageHelper.getMessage("substitution.finish.date.incorrect"));
			}
				
			return false;
		}
		
		return true;
	}
	
	/**
	 * Does nothing if the AfterAddDelegation property is empty. Otherwise the named class is
	 * loaded with Class.forName, must implement AfterAddDelegation, and receives the substitution
	 * converted to a delegation. The three checked exceptions are logged, and any other exception,
	 * including one thrown by aad.execute, is not caught here.
	 */
	private void executeAdditionalActions(Substitution substitution) {
        String afterAddDelegation = Shark.getInstance().getProperties().getProperty("AfterAddDelegation");	
        try {
            if (!StringUtils.isEmpty(afterAddDelegation)) {
                Class<?> cls = Class.forName(afterAddDelegation);
                if (AfterAddDelegation.class.isAssignableFrom(cls)) {
                    AfterAddDelegation aad = (AfterAddDelegation) cls.newInstance();
                    aad.execute(UserDelegationsTable.convertToDelegation(substitution));
                } else {
                    log.error("Klasa " + afterAddDelegation + " nie implementuje interfejsu AfterAddDelegation");
                }
            }
        } catch (ClassNotFoundException e) {
            log.error("Klasa " + afterAddDelegation + " została zdefiniowana w sharku, ale brak jej w systemie.");
            log.error(e.getMessage(), e);
        } catch (InstantiationException e) {
            log.error(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            log.error(e.getMessage(), e);
        }
        
	}
}
