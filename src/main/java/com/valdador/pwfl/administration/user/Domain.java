package com.valdador.pwfl.administration.user;

/**
 * Domena logowania (np. LDAP) użytkowników o loginach "domena/login".
 */
public class Domain {

	private Long id;
	private String domainName;

	public Domain(Long id, String domainName) {
		this.id = id;
		this.domainName = domainName;
	}

	public Long getId() {
		return id;
	}

	public String getDomainName() {
		return domainName;
	}
}
