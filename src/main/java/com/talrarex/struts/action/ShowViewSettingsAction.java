/*
 * Shows and saves the logged-in user's view settings: language, page size, template, notification
 * and e-mail options and the default view. When "change" is present, the submitted form values are
 * gathered into a map keyed by UserSetting names, stored through UserSettingsService, the session
 * locale is set from the chosen language and the user's MenuTabCache entry is cleared. Stored
 * settings are then reread and the default-view code is resolved to a display name, either a
 * translated label, a document class, link or saved search view name from the database, or a
 * plugin module's label. After a save the request goes to "showMessage"; otherwise to
 * "showUserViewConf" with the supported languages, and without a session to "disconnect".
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.LinkTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.UserViewConfForm;
import com.talrarex.util.menuitem.MenuTabCache;
import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.plugin.framework.web.support.DefaultView;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.administration.user.UserSettingsService.UserSetting;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;

public class ShowViewSettingsAction extends Action {

	public static Logger log = Logger.getLogger(ShowViewSettingsAction.class);
	/**
	 * Both services are fetched once, when the action object is built, and then reused by every
	 * call to execute; they hold no per-request data.
	 */
	private UserSettingsService settingsService = ServiceFactory.getUserSettingsService();
	private ModuleAccessor moduleAccessor = SpringContext.getBean(ModuleAccessor.class);

	/**
	 * Struts action entry point
	 */

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		// oMessage supplies the built-in labels, while customi18n is only used to translate a
		// user-defined search view name.
		I18N oMessage = new I18N(request);
		I18NCustom customi18n = new I18NCustom(request);



		HttpSession session = request.getSession(false);
		if ((session != null)
				&& (session.getAttribute("username") != null)) {
			String userName = (String) session.getAttribute("username");
			String sChange = request.getParameter("change");
			UserViewConfForm userViewConfForm = (UserViewConfForm) form;
			// dbm is only needed for the link and saved search view lookups; document classes are
			// fetched through a static call.
			DBManagement dbm = new DBManagement();
			if (sChange != null) {
				Map<String, String> settings = new HashMap<String, String>();
				settings.put(UserSetting.LANGUAGE.getName(), userViewConfForm.getLanguage());
				settings.put(UserSetting.PAGE_SIZE.getName(), userViewConfForm.getPageSize());
				settings.put(UserSetting.TEMPlATE.getName(), userViewConfForm.getTemplate());
				settings.put(UserSetting.NOTIFICATIONS.getName(), userViewConfForm.getNotifs());
				settings.put(UserSetting.EMAILS.getName(), userViewConfForm.getEmails());
				String defaultView = userViewConfForm.getDefaultView();
				// A blank choice is stored as "task", so a default view value is always saved.
				if (StringUtils.isBlank(defaultView)) {
					defaultView = "task";
				}
				settings.put(UserSetting.DEFAULT_VIEW.getName(), defaultView);

				settingsService.setUserSetting(userName, settings);
				// The session locale follows the submitted language at once, not only the stored
				// setting.
				AbstractI18N.setSessionLocale(session, userViewConfForm.getLanguage());
				// The user's cached menu tabs are dropped so entries built under the old settings
				// are not reused.
				MenuTabCache.clear(userName);
			}

			// Values are read back from the service instead of the form, so the page shows what is
			// actually stored.
			Map<String, String> settings = settingsService.getSettings(userName);
			String language = settings.get(UserSetting.LANGUAGE.getName());
			String pageSize = settings.get(UserSetting.PAGE_SIZE.getName());
			String template = settings.get(UserSetting.TEMPlATE.getName());
			String notifs = settings.get(UserSetting.NOTIFICATIONS.getName());
			String emails = settings.get(UserSetting.EMAILS.getName());
			String defaultView = settings.get(UserSetting.DEFAULT_VIEW.getName());
			String defaultViewName = "";


			// Fixed codes are matched first; the "docclass_", "link_" and "myview_" codes carry an
			// id after the underscore, for example "docclass_12" splits into ["docclass", "12"]
			// and "12" is looked up.
			if(StringUtils.isNotBlank(defaultView))
			{
				if (defaultView.compareTo("admin") == 0) {
					defaultViewName = oMessage.getString("Administracja");
				} else if (defaultView.compareTo("operationPanel") == 0) {
					defaultViewName =  oMessage.getString("Panel_uzytkownika");
				} else if (defaultView.compareTo("task") == 0) {
					defaultViewName = oMessage.getString("Skrzynka_zadan");
				} else if (defaultView.compareTo("createprocess") == 0){
					defaultViewName = oMessage.getString("Utworz_proces");
				}else if (defaultView.compareTo("archive") == 0){
					defaultViewName = oMessage.getString("Archiwum_dokumentow");
				}else if (defaultView.compareTo("docclasses") == 0){
					defaultViewName = oMessage.getString("Klasy_dokumentow");
				}else if (defaultView.startsWith("docclass_")){
					String[] sId = defaultView.split("_");
					if (sId.length>0){
						DocClassTable docclass = 
								DBManagement.getDocClass(sId[1]);
						defaultViewName = docclass.getDocClassName();
					}
				}else if (defaultView.compareTo("links") == 0){
					defaultViewName = oMessage.getString("Zestawy_dokumentow");
				}else if (defaultView.startsWith("link_")){
					String[] sId = defaultView.split("_");
					if (sId.length>0){
						LinkTable link = dbm.getLink(sId[1]);
						defaultViewName = link.getLinkName();
					}
				}else if (defaultView.compareTo("calendar") == 0){
					defaultViewName = oMessage.getString("Moj_kalendarz");
				}else if (defaultView.compareTo("searchprocess") == 0){
					defaultViewName = oMessage.getString("Znajdz_proces");
				}else if (defaultView.compareTo("stats") == 0){
					defaultViewName = oMessage.getString("Statystyki");
				}else if (defaultView.compareTo("myviews") == 0){
					defaultViewName = oMessage.getString("Moje_widoki");
				}else if (defaultView.startsWith("myview_")){
					// If the saved search view no longer exists, both the name and the code are
					// cleared, so the form then shows no default view.
					String[] sId = defaultView.split("_");
					if (sId.length>0){
						UserSearchViewTable userView = dbm.getUserSearchView(sId[1]);
							if (userView!=null){
								defaultViewName = customi18n.getString(userView.getViewName());								
							}
							else{
								defaultViewName = "";
								defaultView = "";
							}
					}
				} else if (!StringUtils.isEmpty(defaultView)) { // default view provided by a plugin module
					// Any other code is taken as a plugin module key; if no such DefaultView
					// module is loaded, the name stays "".
					Module<DefaultView> module = moduleAccessor.getModule(defaultView, DefaultView.class);
					if (module != null) { // module is loaded
						defaultViewName = module.getObject().getLabel();
					}
				}
			}

			userViewConfForm.setEmails(emails);
			userViewConfForm.setNotifs(notifs);
			userViewConfForm.setLanguage(language);
			userViewConfForm.setPageSize(pageSize);
			userViewConfForm.setTemplate(template);
			userViewConfForm.setDefaultView(defaultView);
			userViewConfForm.setDefaultViewName(defaultViewName);
			// After a save the user sees only a success message, so supportedLangs is not needed
			// and not set on this path.
			if (sChange != null) {
				request.setAttribute("message", oMessage.getString("Ustawienia_uzytkownika_zostaly_zmienione"));
				request.setAttribute("messageType", "success");
				request.setAttribute("auditSuccess", true);
				return mapping.findForward("showMessage");
			}
			// The semicolon-separated list comes from Shark's properties, with "pl;en" when the
			// property is missing; the page gets the raw string.
			String supportedLangs = Shark.getInstance().getProperties().getProperty("SupportedLanguages", "pl;en");
			request.setAttribute("supportedLangs", supportedLangs);
			return mapping.findForward("showUserViewConf");
		} else{
			return mapping.findForward("disconnect");
		}

	}
}
