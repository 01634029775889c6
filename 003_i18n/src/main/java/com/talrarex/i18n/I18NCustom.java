package com.talrarex.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Lookups into customMessages. Until initialize receives a non-null path, no bundle is loaded and
 * every key is returned unchanged.
 */
public class I18NCustom extends AbstractI18N
{
    public static final Logger log = Logger.getLogger(I18NCustom.class); 

    private static  String PATH_TO_CUSTOM_BUNDLE;            //ścieżka do plików z tłumaczeniami  (np. nie uwzględniająca  języka)
    public static final String S_BUNDLE_BASE_NAME = "customMessages"; //Bazowa nazwa paczki z tłumaczeniami
    private static boolean initilized=false;

    public I18NCustom(){}

    /**
     * Call this before creating instances. The bundle is loaded in the constructor, so objects
     * created earlier hold no bundle and keep returning their keys.
     */
    public static void initialize(String pathToCustomBundle) 
    {
        if(pathToCustomBundle != null)
        {
           initilized = true;
        }
        PATH_TO_CUSTOM_BUNDLE = pathToCustomBundle;
    }
	
	/**
	 * Tworzy nowy obiekt do operacji na paczce tłumaczeń dla podanych
	 * ustawień regionalnych.
	 */
	public I18NCustom(Locale locale) {
		super(locale);
	}

	/**
	 * Tworzy nowy obiekt do operacji na paczce tłumaczeń. Konstruktor
	 * pozwala wczytać język z danego obiektu typu {@link HttpServletRequest}. 
	 * <p/>
	 * @param httpServletRequest Obiekt żądania HTTP
	 */
	public I18NCustom(HttpServletRequest httpServletRequest) {
		super(httpServletRequest);
	}

	@Override
	 public String getString(String sKey)
    {
        // A key such as "Save file" is looked up as "Save_file". On any failure the original key
        // is returned, so callers never see an exception.
        if(initilized)
        {
            String transformedKey = null;
            try { 
            	transformedKey = this.getAsProperty(sKey);
            	return this.bundle.getString(transformedKey);              
            }
            catch(MissingResourceException mre){
                log.debug("Brak tekstu dla klucza: ["+transformedKey+"]. Wersja językowa: "+getLang());
            }
            catch(ClassCastException cce){
                log.error("Wartość dla klucza: ["+transformedKey+"] nie jest typu java.lang.String. Wersja językowa: "+getLang(),cce);
            }
            catch(NullPointerException npe){
                // A null key fails in getAsProperty before transformedKey is set, so null is
                // returned.
                log.debug("Wartość klucza jest nullem"); 
            }
            catch(Exception exc){
                log.error(exc.getMessage(),exc);
            }
            return sKey;
        }
        else
            return sKey;
    }

    @Override
    public String getStringSilent(String key) {
        if(initilized)
        {
            String transformedKey = null;
            try { 
            	transformedKey = this.getAsProperty(key);
            	return this.bundle.getString(transformedKey);              
            }
            catch(Exception exc){}

            return key;
        }
        else
            return key;
    }
    
    /**
     * Metoda zastępuje spacje oraz tabulatory podkreślnikiem. Sparametr pozwala
     * jej działać na właściościach korzystajacych z {@link ResourceBundle}.
     *
     * @param name komunikat z kluczem
     * @return klucz komunikatu z podkreśnikiem zamiast spacji / tabulatorów
     */
    private String getAsProperty(String name)
    {
        // A run of spaces and tabs becomes one underscore, so "a \t b" becomes "a_b".
        name = name.replaceAll("[ \t]+", "_");
        return name;
    }

    @Override
    public void populateBundle()
    {
        if(initilized){
            this.bundle = ResourceBundle.getBundle(S_BUNDLE_BASE_NAME, this.locale, new CustomControlI18N(PATH_TO_CUSTOM_BUNDLE));
        }
        
    }

}
