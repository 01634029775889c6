/*
 * Serves the form endpoints that save an activity form, accept it with a named action, and
 * validate its combo boxes. Each handler reads the user id from the session and the locale from
 * LocaleContextHolder, passes the raw request parameter map to FormService, and turns the
 * service's outcome object into a JSON response body. Accepting may first require
 * re-authentication: when the process demands a password, the posted password is checked by
 * SharkAuthenticator or by an LdapAuthenticator, chosen by the session's domain attribute. The
 * save and accept handlers also set the "auditSuccess" request attribute for later readers of the
 * request.
 */
package com.valdador.pwfl.form.web.controller;

import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AuthenticationInterceptor;
import com.talrarex.security.authentication.Authenticator;
import com.talrarex.security.authentication.LdapAuthenticator;
import com.talrarex.security.authentication.SharkAuthenticator;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.service.FormService;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.object.ActivityAcceptance;
import com.valdador.pwfl.form.util.object.ComboBoxesValidation;
import com.valdador.pwfl.form.web.result.AcceptActivityResult;
import com.valdador.pwfl.form.web.result.ComboBoxesValidationResult;
import com.valdador.pwfl.form.web.result.SubmitResult;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/form")
public class FormController {
	
	public static final Logger log = Logger.getLogger(FormController.class);
	@Autowired
	private FormService formService;
	@Autowired
	private FormTranslator formTranslator;
	/**
	 * Session attribute holding the user's domain id; missing, empty or "plusworkflow" selects the
	 * built-in authenticator.
	 */
	private static final String DOMAIN_ID_ATTR_NAME = "domain";
	/**
	 * Separator between domain and user name in a login, as in "corp/jan".
	 */
	private static final String USER_DOMAIN_SPLIT_SIGN = "/";

	@RequestMapping(value="/save", method = RequestMethod.POST)
	public @ResponseBody SubmitResult save(
			HttpServletRequest request,
			@RequestParam(value="processId") String processId,
			@RequestParam(value="activityId") String activityId)
	{
		SubmitResult result = new SubmitResult();
		Locale locale = LocaleContextHolder.getLocale();

		String userId = FormUtils.getUserIdFromSession(request);
		
		
		// The full parameter map is passed, so every posted field, processId and activityId
		// included, reaches the service.
		boolean success = formService.save(processId, activityId, userId, request.getParameterMap(), locale);

		if(success){
			
			result.setMessage(formTranslator.translateMessage(locale, "Formularz_zostal_zapisany"));
			result.setSuccess(true);
			// auditSuccess is set only on success; after a failed save the attribute is left unset
			// rather than set to false.
			request.setAttribute("auditSuccess", true);
		}else{
			result.setMessage(formTranslator.translateMessage(locale, "Wystapil_blad_podczas_zapisywania_formularza"));
			result.setSuccess(false);			
		}
				
		return result;
	}
	
	@RequestMapping(value="/accept", method = RequestMethod.POST)
	public @ResponseBody AcceptActivityResult accept(
			HttpServletRequest request,
			@RequestParam(value="processId") String processId,
			@RequestParam(value="activityId") String activityId,
			@RequestParam(value="actionName") String actionName,
			@RequestParam(value="password", required=false) String password,
			@RequestParam(value="#skipConfirmations", required=false) boolean skipConfirmations,
			@RequestParam(value="#redirect", required=false) String redirect)
	{
		Locale locale = LocaleContextHolder.getLocale();

		String userId = FormUtils.getUserIdFromSession(request);
		// The service gets the session password; the posted password parameter is used only for
		// the re-authentication check below.
		String userPassword = FormUtils.getUserPasswordFromSession(request);
		
		// The && short-circuits, so authentication runs only for processes that require a password
		// on acceptance; on failure the service is never called and resetPassword is set in the
		// response.
		if(this.shouldBuildValidationExceptionResult(processId, userId, password, request.getSession(false)))
			return this.buildValidationExceptionResult(this.buildAuthorizationFailedMessage(locale), true);
		
		ActivityAcceptance activityAcceptance = formService.accept(processId, activityId, actionName, userId, userPassword, request.getParameterMap(), skipConfirmations, locale, redirect);	
		AcceptActivityResult result = this.finalizeActivityAcceptance(activityAcceptance);
		
		// Unlike save, the flag here is whatever the service reported, so failed acceptances are
		// recorded too.
		request.setAttribute("auditSuccess", activityAcceptance.getAuditSuccess());

		return result;
	}
	
	private boolean shouldBuildValidationExceptionResult(String processId, String userId, String password, HttpSession session){
		return (FormUtils.shouldAcceptTaskWithPassword(processId) && this.isUserUnauthorized(userId, password, session));
	}
	
	private AcceptActivityResult buildValidationExceptionResult(String message, boolean resetPassword){
		AcceptActivityResult result = new AcceptActivityResult();

		result.setSuccess(false);
		result.setResetPassword(resetPassword);
		result.setMessages(this.buildValidationExceptionMessages(message));
		
		return result;
	}
	
	private List<String> buildValidationExceptionMessages(String message){
		List<String> messages = new ArrayList<String>();
		messages.add(message);
		
		return messages;
	}
	
	/**
	 * defaultString turns a missing attribute into "", so a session with no domain uses the
	 * default authenticator; the method returns the negation of authenticate().
	 */
	private boolean isUserUnauthorized(String login, String password, HttpSession session){
		Authenticator authenticator = null;
		String domainId = StringUtils.defaultString((String) session.getAttribute(DOMAIN_ID_ATTR_NAME));
		
		if(domainId.isEmpty() || domainId.compareTo("plusworkflow") == 0){
			authenticator = this.buildDefaultDomainAuthenticator(login, password, session);
		}else{
			authenticator = this.buildDomainAuthenticator(domainId, login, password, session);
		}
		
		return !authenticator.authenticate();
	}
	
	private Authenticator buildDefaultDomainAuthenticator(String login, String password, HttpSession session){
		WorkflowPrincipal principal = new WorkflowPrincipal(login, password);
		
		// The login goes in unchanged here; only the domain path strips a domain prefix from it.
		return new SharkAuthenticator(principal, session, AuthenticationInterceptor.LoginType.PLUSWORKFLOW);
	}
	
	private Authenticator buildDomainAuthenticator(String domainId, String login, String password, HttpSession session){
		DomainService domainService = SpringContext.getBean(DomainService.class);
		// The id is parsed with new Long, so a non-numeric session value throws
		// NumberFormatException before any authentication is attempted.
		Domain domain = domainService.getDomain(new Long(domainId));
		String loginWithoutDomain = this.getLoginWithoutDomain(login);
		// The principal carries the stripped login together with both the domain id and the domain
		// name looked up above.
		WorkflowPrincipal principal = new WorkflowPrincipal(loginWithoutDomain, password, domainId, domain.getDomainName());
		
		return new LdapAuthenticator(principal, session);
	}
	
	private String getLoginWithoutDomain(String login){
		// Limit 2 splits at the first "/" only and keeps trailing empty parts: "corp/jan" gives
		// "jan", "a/b/c" gives "b/c", "jan/" gives "", and "jan" yields one part and is returned
		// whole.
		String[] splittedLogin = login.split(USER_DOMAIN_SPLIT_SIGN, 2);
		
		if(splittedLogin.length == 2)
			return splittedLogin[1];
		
		return login;
	}

	private String buildAuthorizationFailedMessage(Locale locale){
		// The trailing period is appended here, after translation, not taken from the translated
		// text.
		return formTranslator.translateMessage(locale, "Autoryzacja_zakonczona_niepomyslnie") + ".";
	}
	
	private AcceptActivityResult finalizeActivityAcceptance(ActivityAcceptance activityAcceptance){
		AcceptActivityResult result = new AcceptActivityResult();

		// Success copies only confirmations, forward URL and the flag; failure copies only errors,
		// messages and error cells, so each branch leaves the other's fields unset.
		if(activityAcceptance.isSuccess()){
			result.setConfirmations(activityAcceptance.getConfirmations());
			result.setForwardUrl(activityAcceptance.getForwardUrl());	
			result.setSuccess(true);
		}else{
			result.setSuccess(false);
			result.setErrors(activityAcceptance.getErrors());	
			result.setMessages(activityAcceptance.getMessages());
			result.setErrorCells(activityAcceptance.getErrorCells());
		}
		
		return result;
	}

	@RequestMapping(value="/validateComboBoxes", method = RequestMethod.POST)
	public @ResponseBody ComboBoxesValidationResult validateComboBoxes(
			HttpServletRequest request,
			@RequestParam(value="processId") String processId,
			@RequestParam(value="activityId") String activityId,
			@RequestParam(value="checkForm", required=false) boolean checkForm)
	{
		Locale locale = LocaleContextHolder.getLocale();

		String userId = FormUtils.getUserIdFromSession(request);
		
		// Same flow as save: session user, full parameter map, checkForm and locale go to the
		// service, which alone decides validity.
		ComboBoxesValidation comboBoxesValidation = formService.validateComboBoxes(processId, activityId, userId, request.getParameterMap(), checkForm, locale);	
		ComboBoxesValidationResult result = this.finalizeComboBoxesValidation(comboBoxesValidation);

		return result;
	}

	private ComboBoxesValidationResult finalizeComboBoxesValidation(ComboBoxesValidation comboBoxesValidation){
		ComboBoxesValidationResult result = new ComboBoxesValidationResult();

		// Mirrors finalizeActivityAcceptance: success carries just the flag, failure carries
		// errors, messages and error cells.
		if(comboBoxesValidation.isSuccess()){
			result.setSuccess(true);	
		}else{
			result.setSuccess(false);
			result.setErrors(comboBoxesValidation.getErrors());
			result.setMessages(comboBoxesValidation.getMessages());	
			result.setErrorCells(comboBoxesValidation.getErrorCells());
		}
		
		return result;
	}
}
