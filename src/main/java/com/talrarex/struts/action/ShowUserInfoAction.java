/*
 * Shows the logged-in user's profile and, when a "change" request parameter is present, first
 * tries to change that user's password. A request without a session holding "username" is sent to
 * the "welcome" forward. The password path runs validatePassword, which stores a message and
 * messageType on the request for the first failed check; only when it returns true is the password
 * changed through UserService and the session updated. Whether or not a change was tried, the user
 * is then reloaded, copied into the UserDataForm and forwarded to "showUserInfo".
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.UserDataForm;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;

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

public class ShowUserInfoAction extends Action {
    public static final Logger log = Logger.getLogger(ShowUserInfoAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception
            {
        log.trace("******************** ShowUserInfoAction ********************");

        // getSession(false) never creates a session, so a request with no session, or one without
        // "username", takes the "welcome" branch.
        HttpSession session = request.getSession(false);
        if(session != null && session.getAttribute("username") != null)
        {
            UserDataForm userData = (UserDataForm) form;

            String sChange = null;
            String username = (String) session.getAttribute("username");
            // Starting with an empty message means the page always finds the attribute; the checks
            // or the catch below overwrite it when something happens.
            request.setAttribute("message", "");

            UserService userService = ServiceFactory.getUserService();
            User user;

            try{
                sChange = request.getParameter("change");
                // Only the presence of "change" matters, not its value; a plain view request skips
                // the whole password path.
                if(sChange != null)
                    if(validatePassword(request, session, userData, username)){
                        userService.changeUserPassword(username, userData.getUserPassword());
                        // The session's copy of the password is replaced too, so later reads of
                        // that attribute see the new value rather than the old one.
                        session.setAttribute("password", userData.getUserPassword());
                        request.setAttribute("message", MessageHelper.getMessage("Haslo_uzytkownika_zostalo_zmienione"));
                        request.setAttribute("messageType", "success");
                        request.setAttribute("auditSuccess", true);
                    }
            }catch (UserNotFoundException ex) {
                // Catching here ends only the password attempt; control still falls through to
                // reloading the user and showing the page.
                log.error(ex,ex);
                request.setAttribute("message", MessageHelper.getMessage("Uzytkownik") + " " + MessageHelper.getMessage("nie_istnieje"));
                request.setAttribute("messageType", "error");
            }

            // The profile is read fresh after any change, so the form shows stored data, not what
            // was submitted.
            user = userService.getUser(username);
            userData.setUserName(username);
            userData.setUserFirstName(user.getFirstName());
            userData.setUserLastName(user.getLastName());
            userData.setUserNumber(user.getNumber());
            userData.setUserEmail(user.getEmail());

            ActionForward af = mapping.findForward("showUserInfo");
            return af;
        } else {
            return mapping.findForward("welcome");
        }
            }

    /**
     * Runs the checks in a fixed order and stops at the first failure, so the page shows only one
     * error; on success it sets no message and returns true.
     */
    private boolean validatePassword(HttpServletRequest request, HttpSession session, UserDataForm userData, String username) {

        String domain = (String)session.getAttribute("domain");

        // A null domain passes this check; any other domain than "plusworkflow" is refused before
        // the old password is even looked at.
        if ((domain != null) && (domain.compareTo("plusworkflow") != 0)) {
            request.setAttribute("message", MessageHelper.getMessage("Z_tego_poziomu_nie_mozna_zmienic_hasla_uzytkownika_domenowego"));
            request.setAttribute("messageType", "error");
            return false;
        }

        // The old password typed into the form must match what Shark accepts for this user before
        // any new value is considered.
        boolean validateSuccess = Shark.getInstance().validateUser(username, userData.getUserOldPassword());
        if (!validateSuccess) {
            request.setAttribute("message", MessageHelper.getMessage("Obecne_haslo_jest_niepoprawne"));
            request.setAttribute("messageType", "error");
            return false;
        } else {
            // isBlank rejects null, "" and whitespace-only input such as "   ".
            if (StringUtils.isBlank(userData.getUserPassword())) {
                request.setAttribute("message", MessageHelper.getMessage("Nowe_haslo_nie_moze_byc_puste"));
                request.setAttribute("messageType", "error");
                return false;
            }

            // compareTo is exact and case-sensitive: "abc" against "ABC" fails this check.
            if (userData.getUserPassword().compareTo(userData.getUserConfPassword()) != 0) {
                request.setAttribute("message", MessageHelper.getMessage("Nowe_haslo_i_potwierdzenia_hasla_musza_byc_takie_same"));
                request.setAttribute("messageType", "error");
                return false;
            }
            return true;
        }
    }
}
