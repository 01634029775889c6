package com.valdador.cuf.hibernate;

import com.valdador.cuf.database.config.DatabaseConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;

/**
 * Buduje fabrykę sesji Hibernate dla zewnętrznej bazy danych (bez encji, do zapytań natywnych i procedur).
 * Sesja bieżąca jest związana z wątkiem (getCurrentSession + beginTransaction). Fabryka dla tego samego adresu
 * i użytkownika jest tworzona raz (każda ma własną pulę połączeń).
 */
public class SessionFactoryBuilder {

	private static Logger log = Logger.getLogger(SessionFactoryBuilder.class);
	private static final Map<String, SessionFactory> FACTORIES = new ConcurrentHashMap<String, SessionFactory>();

	public static synchronized SessionFactory buildSessionFactory(DatabaseConfig config) {
		String key = config.getUrl() + "|" + config.getUsername();
		SessionFactory sf = FACTORIES.get(key);
		if (sf != null && !sf.isClosed()) {
			return sf;
		}
		log.info("Tworzenie fabryki sesji dla bazy " + config);
		Configuration cfg = new Configuration();
		cfg.setProperty("hibernate.connection.driver_class", config.getDriver());
		cfg.setProperty("hibernate.connection.url", config.getUrl());
		cfg.setProperty("hibernate.connection.username", config.getUsername());
		cfg.setProperty("hibernate.connection.password", config.getPassword());
		cfg.setProperty("hibernate.dialect", config.getDialect());
		cfg.setProperty("hibernate.current_session_context_class", "thread");
		cfg.setProperty("hibernate.connection.pool_size", "5");
		cfg.setProperty("hibernate.temp.use_jdbc_metadata_defaults", "false");
		sf = cfg.buildSessionFactory(new StandardServiceRegistryBuilder().applySettings(cfg.getProperties()).build());
		FACTORIES.put(key, sf);
		return sf;
	}
}
