package com.valdador.cuf.database.config;

/**
 * Połączenie z bazą Oracle (np. system IFS: new OracleConfig("IFSResource")). Adres i dane logowania pochodzą
 * z ustawień cuf.&lt;name&gt;.* (zob. DatabaseConfig); gdy adres jest bazą PostgreSQL (zastępcza baza testowa),
 * używany jest sterownik i dialekt PostgreSQL.
 */
public class OracleConfig extends DatabaseConfig {

	public OracleConfig(String name) {
		super(name);
	}

	@Override
	protected String getDefaultDriver() {
		return "oracle.jdbc.OracleDriver";
	}

	@Override
	protected String getDefaultDialect() {
		return "org.hibernate.dialect.Oracle10gDialect";
	}
}
