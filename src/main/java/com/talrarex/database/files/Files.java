/*
 * Hibernate entity for pm_files, one stored archive file. It holds the directory path and the file
 * name, plus two text columns named for a cipher algorithm and a key.
 */
package com.talrarex.database.files;

import com.talrarex.database.LenientLongType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Plik archiwum (tabela pm_files): path + name - plik na dysku.
 */
@Entity
@Table(name = "pm_files")
public class Files {

	@Id
	@SequenceGenerator(name = "pm_files_gen", sequenceName = "pm_files_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_files_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "name")
	private String name;
	/**
	 * Stored apart from name; this class never joins the two.
	 */
	@Column(name = "path")
	private String path;
	@Column(name = "cipheralgorithm")
	private String cipherAlgorithm;
	/**
	 * Named with a lower-case k, unlike cipherAlgorithm, so its accessors are getCipherkey and
	 * setCipherkey.
	 */
	@Column(name = "cipherkey")
	private String cipherkey;

	public Files() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getCipherAlgorithm() { return cipherAlgorithm; }
	public void setCipherAlgorithm(String cipherAlgorithm) { this.cipherAlgorithm = cipherAlgorithm; }
	public String getCipherkey() { return cipherkey; }
	public void setCipherkey(String cipherkey) { this.cipherkey = cipherkey; }
}
