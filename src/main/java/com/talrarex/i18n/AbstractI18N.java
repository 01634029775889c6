package com.talrarex.i18n;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Zawiera metody statyczne i abstrakcyjne do tworzenia i zarządzania
 * umiędzynarodowieniem pakietu. Wspólna baza dla paczek xpdlMessages
 * oraz customMessages.
 *
 */
public abstract class AbstractI18N
{
    private static final Logger log = Logger.getLogger(AbstractI18N.class);
    protected Locale locale;
    protected ResourceBundle bundle;

	/**
	 * Metoda pomocniczna w poprawnym tworzeniu obiektów klas
	 * implementujących, odpowiedzialnych za umiędzynarodowienie pakietu.
	 * Używa domyślnych ustawień regionalnych.
	 */
    public AbstractI18N() {
    	// populateBundle runs here, before the subclass constructor body and its field
    	// initializers. Implementations may therefore rely only on static state such as the bundle
    	// path.
    	log.debug("Ustawiam domyślną lokalizację użytkownika...");
    	locale = Locale.getDefault();
    	log.debug("Ustawiono: "+ locale.getLanguage());
		populateBundle();
	}
    
	/**
	 * Metoda pomocnicza w poprawnym tworzeniu obiektów klas
	 * implementujących, odpowiedzialnych za umiędzynarodowienie pakietu.
	 *
	 * @param locale
	 *            ustawienia regionalne
	 */
    public AbstractI18N(Locale locale) {
    	// locale must not be null, because the log line below dereferences it.
    	log.debug("Ustawiam lokalizację użytkownika...");
    	this.locale = locale;
    	log.debug("Ustawiono: "+ locale.getLanguage());
		populateBundle();
	}
    
	/**
	 * Metoda pomocnicza w poprawnym tworzeniu obiektów klas
	 * implementujących, odpowiedzialnych za umiędzynarodowienie pakietu.
	 *
	 * @param request
	 *            żądanie http
	 */
    public AbstractI18N(HttpServletRequest request) {
    	log.debug("Ustawiam lokalizację użytkownika, sprawdzając czy ma w sesji zapisane obiekt ustawień językowych...");
    	// The request itself is not read. The locale comes from LocaleContextHolder for the
    	// current thread.
    	locale = getLocale(request);
    	log.debug("Ustawiono: "+ locale.getLanguage());
		populateBundle();
	}
    
	/**
	 * Metoda pobierająca ustawienia językowe z ustawień przeglądarki.
	 * Ustawienia językowe zostały udostępnione są w {@link HttpServletRequest}.
	 *
	 * @param httpServletRequest
	 *            żądanie http
	 * @return akceptowane ustawienia językowe przeglądarki
	 */
    public static Locale getFromBrowserSettings( HttpServletRequest httpServletRequest)
	{
		log.debug("Pobieram ustawienia językowe z ustawień przeglądarki");
		// The servlet container returns the server default locale when the request has no
		// Accept-Language header, so the first element always exists.
		Enumeration<Locale> enumLocales = httpServletRequest.getLocales();
		Locale locale = enumLocales.nextElement();
		log.debug("Pobrano: " + locale.getLanguage());
		return locale;
	}
    
    /**
     * userName is ignored.
     */
    public static Locale getFromUserSettings(String userName) {
		// zwraca zawsze domyślne ustawienia regionalne
		log.debug("Pobieram ustawienia językowe z ustawień użytkownika");
		return Locale.getDefault();
	}
	
	/**
	 * Metoda pobierająca obsługiwane przez pakiet ustawienia językowe
	 * z właściwości Shark'a pod kluczem "SupportedLanguages" z domyślną
	 * wartością "pl;en" - kody języków należy rozdzielić średnikiem.
	 *
	 * @return lista zawierająca ustawienia regionalne obsługiwane przez pakiet
	 */
	public static List<Locale> getSupportedLocales()
	{
		List<Locale> supportedLocales = new ArrayList<Locale>();
		// "pl;en" yields [pl, en]. split drops trailing empty entries, but an inner empty one, as
		// in "pl;;en", becomes a locale with an empty language.
		String supportedLangs = Shark.getInstance().getProperties().getProperty("SupportedLanguages", "pl;en");
		List<String> langs = new ArrayList<String>(Arrays.asList(supportedLangs.split(";")));
		for (Iterator<String> iterator = langs.iterator(); iterator.hasNext();)
		{
			String lang = iterator.next();
			supportedLocales.add(new Locale(lang));
		}
		return supportedLocales;
	}
    
	/**
	 * Metoda zwracająca ustawienia regionalne bieżącego kontekstu
	 * ({@link LocaleContextHolder}).
	 *
	 * @param request
	 *            żądanie http
	 * @return ustawienia regionalne danego klienta
	 */
	@Deprecated
	public static Locale getLocale(HttpServletRequest request) {
		return LocaleContextHolder.getLocale();
	}
    
    /**
     * "default" stores null, which the servlet API treats as removing the attribute. A null
     * localeName throws. The key is the Struts session locale attribute.
     */
    public static void setSessionLocale(HttpSession session, String localeName)
	{
		log.debug("Ustawiam w sesji ustawienia jezykowe uzytkownika na "
				+ localeName);
		Locale locale = null;
		if (!localeName.equals("default"))
		{
			locale = new Locale(localeName);
		}
		session.setAttribute("org.apache.struts.action.LOCALE", locale);
	}
	
	public static void removeSessionLocale(HttpSession session)
	{
		log.debug("Usuwam z sesji ustawienia jezykowe uzytkownika");
		session.removeAttribute("org.apache.struts.action.LOCALE");
	}
    
	/**
	 * Metoda zwracająca kod języka z ustawień regionalnych.
	 *
	 * @return kod języka klienta
	 */
	public String getLang() {
		return locale.getLanguage();
	}
    
	/**
	 * Metoda zwracająca paczkę zawierającą tłumaczenia.
	 *
	 * @return zasób z tłumaczeniami
	 */
	public ResourceBundle getBundle() {
		return bundle;
	}
    
	/**
	 * This clears the cache only for the caller's class loader. Existing instances keep their
	 * loaded bundle, and only new ones read the files again.
	 */
	public static void refresh() {
		log.debug("Odwiezam paczke zasobów");
		ResourceBundle.clearCache();
	}
	

	/**
	 * This is called from every constructor, so an implementation must cope with an unset path.
	 */
	public abstract void populateBundle(); 
	
	public abstract String getString(String name);
    public abstract String getStringSilent(String key);
}
