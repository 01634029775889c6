/*
 * Maps an archive document class: flags and parameters such as indexing, compressing, encoding,
 * cipher algorithm, key length, maximum file size, an expiry rule and a display order, plus a lazy
 * link to its storage directory and a lazy set of index definitions. getExpirationDate turns the
 * stored expiry rule into a concrete date counted from the moment of the call. The directory, the
 * indexes and the computed date are left out of JSON output, so serialized classes carry only the
 * scalar columns. DocumentClassServiceImpl.createDocumentClass builds the per-class index table
 * once this row has its id.
 */
package com.valdador.pwfl.archive;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Klasa dokumentów archiwum (tabela pm_docclasses). Dokumenty klasy trzymają indeksy w tabeli pm_idx000&lt;id&gt;.
 */
@Entity
@Table(name = "pm_docclasses")
public class DocumentClass {

	private static Logger log = Logger.getLogger(DocumentClass.class);

	@Id
	@SequenceGenerator(name = "pm_docclasses_gen", sequenceName = "pm_docclasses_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_docclasses_gen")
	private Long id;

	@Column(name = "docclassname")
	private String name;

	@Column(name = "description")
	private String description;

	@Column(name = "indexing")
	private boolean indexing;

	@Column(name = "indexpath")
	private String indexPath;

	@Column(name = "compressing")
	private boolean compressing;

	@Column(name = "encoding")
	private boolean encoding;

	@Column(name = "cipheralgorithm")
	private String cipherAlgorithm;

	@Column(name = "keylength")
	private Long keyLength;

	@Column(name = "maxfilesize")
	private Long maxFileSize;

	@Column(name = "expirationtype")
	private String expirationType;

	@Column(name = "expiration")
	private String expiration;

	@Column(name = "docclassorderid")
	private Long orderId;

	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "docclassdirectoryid")
	private Directory directory;

	/**
	 * Starts as an empty HashSet so a new, unsaved class has a usable collection; on load
	 * Hibernate supplies its own set, ordered by each index's orderId.
	 */
	@JsonIgnore
	@OneToMany(mappedBy = "documentClass", fetch = FetchType.LAZY)
	@OrderBy("orderId")
	private Set<DocumentClassIndex> indexes = new HashSet<DocumentClassIndex>();

	public DocumentClass() {
	}

	/**
	 * Sets only the id; every other field keeps its default, false for the flags and null for the
	 * rest, apart from the empty indexes set.
	 */
	public DocumentClass(Long id) {
		this.id = id;
	}

	/**
	 * Data wygaśnięcia dokumentu dodanego dziś, wg typu: dayCnt - liczba dni, endDay - data yyyy-MM-dd,
	 * period - lata-miesiące-dni.
	 */
	@Transient
	@JsonIgnore
	public Date getExpirationDate() {
		// If either the type or the value is missing or only whitespace there is no expiry, so
		// null is returned before any parsing.
		if (StringUtils.isBlank(expirationType) || StringUtils.isBlank(expiration)) {
			return null;
		}
		try {
			// Calendar.getInstance() starts at the current time in the default time zone, so
			// dayCnt and period results are relative to the moment of the call, time of day
			// included.
			Calendar cal = Calendar.getInstance();
			if ("dayCnt".equalsIgnoreCase(expirationType)) {
				// Type names compare case-insensitively; for example, expiration "30" adds 30 days
				// to now, and a negative count moves the date back.
				cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(expiration.trim()));
				return cal.getTime();
			}
			if ("endDay".equalsIgnoreCase(expirationType)) {
				// The endDay case ignores the current time: text in yyyy-MM-dd form parses to
				// midnight at the start of that day in the default time zone, and the default
				// lenient parsing rolls an out-of-range month or day forward instead of failing.
				return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(expiration.trim());
			}
			if ("period".equalsIgnoreCase(expirationType)) {
				// Any run of non-digits separates the parts, so "1-6-0" and "1 6 0" both mean 1
				// year, 6 months, 0 days, and "1y6m" means 1 year and 6 months. A minus sign is
				// read as a separator, so a period can only move the date forward.
				String[] parts = expiration.trim().split("\\D+");
				int[] fields = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH };
				// Parts beyond the third are ignored, and with fewer than three parts the
				// remaining fields stay unchanged.
				for (int i = 0; i < parts.length && i < fields.length; i++) {
					// An empty part, which split produces when the text starts with a non-digit,
					// adds nothing but still takes its slot in the year, month, day order.
					if (parts[i].length() > 0) {
						cal.add(fields[i], Integer.parseInt(parts[i]));
					}
				}
				return cal.getTime();
			}
		} catch (Exception e) {
			// A NumberFormatException from a bad count and a ParseException from a bad endDay both
			// end up here; the error is logged with the class name and the raw value, and the
			// method falls through to null.
			log.error("Niepoprawna data wygaśnięcia klasy " + name + ": " + expiration, e);
		}
		// Also reached when expirationType is none of the three known names, which gives null
		// without any log entry.
		return null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isIndexing() {
		return indexing;
	}

	public void setIndexing(boolean indexing) {
		this.indexing = indexing;
	}

	public String getIndexPath() {
		return indexPath;
	}

	public void setIndexPath(String indexPath) {
		this.indexPath = indexPath;
	}

	public boolean isCompressing() {
		return compressing;
	}

	public void setCompressing(boolean compressing) {
		this.compressing = compressing;
	}

	public boolean isEncoding() {
		return encoding;
	}

	public void setEncoding(boolean encoding) {
		this.encoding = encoding;
	}

	public String getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	public void setCipherAlgorithm(String cipherAlgorithm) {
		this.cipherAlgorithm = cipherAlgorithm;
	}

	public Long getKeyLength() {
		return keyLength;
	}

	public void setKeyLength(Long keyLength) {
		this.keyLength = keyLength;
	}

	public Long getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(Long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public String getExpirationType() {
		return expirationType;
	}

	public void setExpirationType(String expirationType) {
		this.expirationType = expirationType;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public Directory getDirectory() {
		return directory;
	}

	public void setDirectory(Directory directory) {
		this.directory = directory;
	}

	public Set<DocumentClassIndex> getIndexes() {
		return indexes;
	}

	public void setIndexes(Set<DocumentClassIndex> indexes) {
		this.indexes = indexes;
	}
}
