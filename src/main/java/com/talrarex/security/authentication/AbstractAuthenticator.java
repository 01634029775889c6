package com.talrarex.security.authentication;

import com.talrarex.i18n.AbstractI18N;
import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.util.SessionManager;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.ServiceFactory;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

/**
 * Abstrakcyjna klasa implementująca interfejs <code>Authenticator</code>. Zawiera dziedziczone
 * przez wszystkie konkretne implementacje pola służące do przetrzymywania zewnętrznych informacji
 * Inicjalizuje web-sesję w przypadku pomyślnego zalogowania do systemu
 *
 */
public abstract class AbstractAuthenticator implements Authenticator {
	
	//klucze do danych utrzymywanych w sesji
    public final String SESSION_USER_KEY = "user";
    public final String SESSION_LOGIN_KEY = "username";
    public final String SESSION_PASSWORD_KEY = "password";
    public final String SESSION_DOMAIN_KEY = "domain";
    public final String SESSION_USERNAME_KEY = "originalusername"; //Przypisanie oryginalnego loginu użytkownika, który np. w przypdaku Active Directory, może być pisany bez polskich znaków
	
	private static final Logger log = Logger.getLogger(AbstractAuthenticator.class);
	
	//przechowuje informacje dotyczące czy proces logowania odbywa się w sposób case-sensitive lub wielkości liter nie mają znaczenia
	protected static final Boolean CASE_SENSITIVE = Boolean.valueOf(Shark.getInstance().getProperties().getProperty("CaseSensitiveLogin", "true"));
	
	//przechowuje "uniwersalne" hasło pozwalające zalogować się do systemu do dowolnego konta użytkownika
	protected static final String UNIVERSAL_PASSWORD = Shark.getInstance().getProperties().getProperty("UniversalPassword", "<UNIVERSAL_PASSWORD>");
	
	//przechowuje uwierzytelnionego użytkownika
	protected final WorkflowPrincipal principal;
	
	//przechowuje nazwę użytkownika
	protected final String username;
	
	//domainLogin zwraca informację czy proces odbywał się na zewnetrznym katalogu
	protected boolean domainLogin;
	
	//przechowuje web-sesję utworzoną po uwierzytelnieniu użytkownika
	protected final HttpSession session;
	
	//rodzaj logowania przekazywany do interceptora
	protected final AuthenticationInterceptor.LoginType loginType;
	
	
	/**
	 * Tworzenie obiektu uwierzytelniającego przy pomocy:
	 * obiektu uwierzytelnionego użytkownika oraz sesji używanej przez Struts
	 * @param principal uwierzytelniony użytkownik
	 * @param session web-sesja Struts
	 * @param loginType rodzaj logowania
	 */
	public AbstractAuthenticator(WorkflowPrincipal principal, HttpSession session, AuthenticationInterceptor.LoginType loginType){
		this.username = principal.getUsername();
		this.principal = principal;
		this.session = session;
		this.loginType = loginType;
		
		//logowanie domenowe, gdy domena użytkownika jest inna niż plusworkflow
		this.domainLogin = !principal.getDomainId().equals("plusworkflow");

		//jeśli logowanie nie jest case-sensitive cała wartość przechowywana jako username zostaje zmniejszona
		if(!CASE_SENSITIVE){
			// This lowercases the principal itself, so the user lookup and the session login below
			// see the lowercased name. username keeps the name as it was given.
			principal.setUsername(principal.getUsername().toLowerCase());
		}
	}
	
	/**
	 * Metoda inicjalizująca web-sesję w przypadku pomyślnego zalogowania do systemu
	 */
	protected void authenticationSuccess(){
		// With no session, nothing is stored and only the interceptor below runs.
		if(session!=null){
			UserService userService = ServiceFactory.getUserService();
			session.setAttribute(SESSION_USER_KEY, userService.getUser(principal.getUsername()));
		    session.setAttribute(SESSION_LOGIN_KEY, principal.getUsername());
		    session.setAttribute(SESSION_USERNAME_KEY, username);
		    session.setAttribute(SESSION_DOMAIN_KEY, principal.getDomainId());
		    session.setAttribute(SESSION_PASSWORD_KEY, principal.getPassword());
		    //dodanie informacji o uzytkownikach zalogowanych
		    SessionManager.registrateUser(session);
		    //usuwanie informacji o jezyku uzytkownika
		    AbstractI18N.removeSessionLocale(session);
		}
		
		//wywołanie interceptora po udanym logowaniu
		log.debug("Wywoływanie interceptora po udanym logowaniu do systemu");
		// Runs after every successful login, whether or not a session was given.
		AuthenticationInterceptor.interceptor.afterLogin(principal, loginType);
	}
	
	/**
	 * Metoda zwracająca informację czy do zalogowania wykorzystano "uniwersalne" hasło
	 * @return ( prawda jeśli podane zostało "uniwersalne" hasło
	 * 		 	 fałsz w przeciwnym przypadku
	 */
	protected boolean isUniversalPassword(){
		// This is plain string equality with the configured value; a null password on the
		// principal throws.
		return principal.getPassword().equals(UNIVERSAL_PASSWORD);
	}

}
