/*
 * JPA entity for pm_docclasses, holding a document class's name, description and index path, its
 * indexing, compressing and encoding flags, cipher algorithm and key length, maximum file size,
 * expiration type and value, and order and directory ids. Ids come one at a time from
 * pm_docclasses_id_seq, and the id plus both related ids go through the LenientLongType Hibernate
 * type.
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
 * Klasa dokumentów (tabela pm_docclasses).
 */
@Entity
@Table(name = "pm_docclasses")
public class DocClassTable {

	@Id
	@SequenceGenerator(name = "pm_docclasses_gen", sequenceName = "pm_docclasses_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_docclasses_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "docclassname")
	private String docClassName;
	/**
	 * Java field names differ from the columns: docClassDescription maps to description,
	 * docClassIndexPath to indexpath, and the three flags to indexing, compressing and encoding.
	 */
	@Column(name = "description")
	private String docClassDescription;
	@Column(name = "indexpath")
	private String docClassIndexPath;
	/**
	 * The three flags start as FALSE for objects built with the no-argument constructor; a loaded
	 * row replaces them with the column values, and the Boolean wrappers can still be set to null.
	 */
	@Column(name = "indexing")
	private Boolean docClassIndexing = Boolean.FALSE;
	@Column(name = "compressing")
	private Boolean docClassCompressing = Boolean.FALSE;
	@Column(name = "encoding")
	private Boolean docClassEncoding = Boolean.FALSE;
	@Column(name = "cipheralgorithm")
	private String cipherAlgorithm;
	/**
	 * keyLength and maxFileSize are plain Long columns, unlike the ids mapped with
	 * LenientLongType.
	 */
	@Column(name = "keylength")
	private Long keyLength;
	@Column(name = "maxfilesize")
	private Long maxFileSize;
	/**
	 * Expiration is stored as two strings, a type and a value, with no parsing in this class.
	 */
	@Column(name = "expirationtype")
	private String expirationType;
	@Column(name = "expiration")
	private String expiration;
	@Type(type = LenientLongType.NAME)
	@Column(name = "docclassorderid")
	private Long docClassOrderId;
	@Type(type = LenientLongType.NAME)
	@Column(name = "docclassdirectoryid")
	private Long docClassDirectoryId;

	/**
	 * No-argument constructor that JPA needs to instantiate loaded rows.
	 */
	public DocClassTable() {
	}

	/**
	 * Sets docClassEncoding to null, replacing the FALSE initializer, and leaves maxFileSize, the
	 * expiration fields and the order and directory ids null; null flags passed in stay null.
	 */
	public DocClassTable(String docClassName, String docClassDescription, String docClassIndexPath, Boolean docClassIndexing,
			Boolean docClassCompressing, String cipherAlgorithm, Long keyLength) {
		this.docClassName = docClassName;
		this.docClassDescription = docClassDescription;
		this.docClassIndexPath = docClassIndexPath;
		this.docClassIndexing = docClassIndexing;
		this.docClassCompressing = docClassCompressing;
		this.docClassEncoding = null;
		this.cipherAlgorithm = cipherAlgorithm;
		this.keyLength = keyLength;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getDocClassName() { return docClassName; }
	public void setDocClassName(String docClassName) { this.docClassName = docClassName; }
	public String getDocClassDescription() { return docClassDescription; }
	public void setDocClassDescription(String docClassDescription) { this.docClassDescription = docClassDescription; }
	public String getDocClassIndexPath() { return docClassIndexPath; }
	public void setDocClassIndexPath(String docClassIndexPath) { this.docClassIndexPath = docClassIndexPath; }
	public Boolean getDocClassIndexing() { return docClassIndexing; }
	public void setDocClassIndexing(Boolean docClassIndexing) { this.docClassIndexing = docClassIndexing; }
	public Boolean getDocClassCompressing() { return docClassCompressing; }
	public void setDocClassCompressing(Boolean docClassCompressing) { this.docClassCompressing = docClassCompressing; }
	public Boolean getDocClassEncoding() { return docClassEncoding; }
	public void setDocClassEncoding(Boolean docClassEncoding) { this.docClassEncoding = docClassEncoding; }
	public String getCipherAlgorithm() { return cipherAlgorithm; }
	public void setCipherAlgorithm(String cipherAlgorithm) { this.cipherAlgorithm = cipherAlgorithm; }
	public Long getKeyLength() { return keyLength; }
	public void setKeyLength(Long keyLength) { this.keyLength = keyLength; }
	public Long getMaxFileSize() { return maxFileSize; }
	public void setMaxFileSize(Long maxFileSize) { this.maxFileSize = maxFileSize; }
	public String getExpirationType() { return expirationType; }
	public void setExpirationType(String expirationType) { this.expirationType = expirationType; }
	public String getExpiration() { return expiration; }
	public void setExpiration(String expiration) { this.expiration = expiration; }
	public Long getDocClassOrderId() { return docClassOrderId; }
	public void setDocClassOrderId(Long docClassOrderId) { this.docClassOrderId = docClassOrderId; }
	public Long getDocClassDirectoryId() { return docClassDirectoryId; }
	public void setDocClassDirectoryId(Long docClassDirectoryId) { this.docClassDirectoryId = docClassDirectoryId; }
}
