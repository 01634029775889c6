/*
 * Maps one row of pm_domains: a domain name and a domainSpnego value, both kept as plain strings.
 * The id is generated by the database.
 */
package com.talrarex.database;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Domena LDAP.
 */
@Entity
@Table(name = "pm_domains")
public class DomainTable {

	/**
	 * The id is drawn from pm_domains_id_seq one value at a time. LenientLongType converts String
	 * or Number parameters to Long before binding.
	 */
	@Id
	@SequenceGenerator(name = "pm_domains_gen", sequenceName = "pm_domains_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_domains_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "domainname")
	private String domainName;
	/**
	 * This is free text with no conversion or validation in this class.
	 */
	@Column(name = "domainspnego")
	private String domainSpnego;

	public DomainTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getDomainName() { return domainName; }
	public void setDomainName(String domainName) { this.domainName = domainName; }
	public String getDomainSpnego() { return domainSpnego; }
	public void setDomainSpnego(String domainSpnego) { this.domainSpnego = domainSpnego; }
}
