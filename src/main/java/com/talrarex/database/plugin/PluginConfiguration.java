/*
 * Maps a row of pm_plugin_configuration that pairs a plugin name with its whole configuration
 * stored as one text value.
 */
package com.talrarex.database.plugin;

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
 * Konfiguracja wtyczki.
 */
@Entity
@Table(name = "pm_plugin_configuration")
public class PluginConfiguration {

	/**
	 * The id comes from pm_plugin_configuration_id_seq one value at a time and passes through the
	 * LenientLongType mapping.
	 */
	@Id
	@SequenceGenerator(name = "pm_plugin_configuration_gen", sequenceName = "pm_plugin_configuration_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_plugin_configuration_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "name")
	private String name;
	/**
	 * The configuration is held as a single String. Nothing in this class parses it or checks its
	 * format.
	 */
	@Column(name = "configuration")
	private String configuration;

	public PluginConfiguration() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getConfiguration() { return configuration; }
	public void setConfiguration(String configuration) { this.configuration = configuration; }
}
