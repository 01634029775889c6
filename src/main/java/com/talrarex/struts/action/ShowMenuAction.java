/*
 * Builds the menu list for the logged-in user and stores it as the request attribute alMenuItems,
 * serving both as a Struts action and as a Tiles controller. Each entry point reads the username
 * from the session and delegates to the static generateMenu, which merges cached per-user tab
 * items with system menu entries and sorts them.
 */
package com.talrarex.struts.action;

import com.talrarex.util.MenuData;
import com.talrarex.util.menuitem.MenuTabCache;
import com.valdador.plugin.framework.web.WebFragmentsManager;
import com.valdador.plugin.framework.web.support.MenuEntry;
import com.valdador.pwfl.util.SpringContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.Controller;
import org.springframework.core.OrderComparator;

public class ShowMenuAction extends Action implements Controller {

	public static Logger log = Logger.getLogger(ShowMenuAction.class);

	public static final String SYSTEM_MENU_SECTION = "system.menu.top";

	/**
	 * Resolved from the Spring context once, when the class is initialised.
	 */
	private static WebFragmentsManager webFragmentsManager = SpringContext.getBean(WebFragmentsManager.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String sUserName = (String) request.getSession().getAttribute("username");
		request.setAttribute("alMenuItems", generateMenu(sUserName));
		// Returns no forward: the action only prepares the request attribute.
		return null;
	}

	@Override
	public void execute(ComponentContext tileContext, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
			throws ServletException, IOException {
		// The Tiles execute delegates to perform, so both paths produce the same attribute.
		perform(tileContext, request, response, servletContext);
	}

	@Override
	public void perform(ComponentContext tileContext, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
			throws ServletException, IOException {
		String sUserName = (String) request.getSession().getAttribute("username");
		request.setAttribute("alMenuItems", generateMenu(sUserName));
	}

	/**
	 * Metoda generująca menu dla danego użytkownika: pozycje z pamięci
	 * podręcznej zakładek oraz spełniające warunki pozycje sekcji menu
	 * systemowego, posortowane wg kolejności.
	 * 
	 * @param username
	 *            - nazwa użytkownika
	 * @return lista pozycji menu
	 */
	public static List<MenuData> generateMenu(String username) {
		ArrayList<MenuData> alMenuItems = new ArrayList<>();
		// The cached items are copied into a new list, so adding entries and sorting never change
		// the order of the cache's own list.
		alMenuItems.addAll(MenuTabCache.get(username));
		List<MenuEntry> menuEntries = webFragmentsManager.getMenuEntries(SYSTEM_MENU_SECTION);
		for (MenuEntry entry : menuEntries) {
			// Entries whose condition fails are left out; the link path, label and order of the
			// rest become MenuData items.
			if (entry.meetsCondition()) {
				alMenuItems.add(new MenuData(entry.getLinkPath(), entry.getLabel(), entry.getOrder()));
			}
		}
		// Spring's OrderComparator sorts by getOrder for items implementing Ordered and places any
		// others last.
		OrderComparator.sort(alMenuItems);

		return alMenuItems;
	}
}
