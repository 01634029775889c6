/*
 * Plain holder, with no JPA mapping, for one document-class protection entry in flat String form.
 * Its constructors cover a protector set for a class, a user or group condition, or a full copy of
 * a DocumentProtection.
 */
package com.talrarex.database;

import com.valdador.pwfl.archive.DocumentProtection;

/**
 * Zabezpieczenie klasy dokumentow w starym ksztalcie (dane trzyma DocumentProtection, tabela
 * pm_docclassconditionprotection); isGroup "true"/"false".
 */
public class DocClassConditionProtectionTable {

	private Long id;
	private String docClassId;
	private String userId;
	private String isGroup;
	private String conditionType;
	private String condition;
	private String protector;

	public DocClassConditionProtectionTable() {
	}

	public DocClassConditionProtectionTable(String docClassId, String protector) {
		// Leaves id, userId, isGroup, conditionType and condition null.
		this.docClassId = docClassId;
		this.protector = protector;
	}

	public DocClassConditionProtectionTable(String docClassId, String userId, String isGroup, String conditionType,
			String condition) {
		// Leaves id and protector null.
		this.docClassId = docClassId;
		this.userId = userId;
		this.isGroup = isGroup;
		this.conditionType = conditionType;
		this.condition = condition;
	}

	public DocClassConditionProtectionTable(DocumentProtection dp) {
		this.id = dp.getId();
		// A protection with no document class gives a null docClassId; otherwise its id is turned
		// into text with String.valueOf.
		this.docClassId = dp.getDocumentClass() == null ? null : String.valueOf(dp.getDocumentClass().getId());
		this.userId = dp.getUserId();
		// The group flag is kept as its String.valueOf text.
		this.isGroup = String.valueOf(dp.getIsGroup());
		this.conditionType = dp.getConditionType();
		this.condition = dp.getCondition();
		this.protector = dp.getProtector();
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getDocClassId() { return docClassId; }
	public void setDocClassId(String docClassId) { this.docClassId = docClassId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getIsGroup() { return isGroup; }
	public void setIsGroup(String isGroup) { this.isGroup = isGroup; }
	public String getConditionType() { return conditionType; }
	public void setConditionType(String conditionType) { this.conditionType = conditionType; }
	public String getCondition() { return condition; }
	public void setCondition(String condition) { this.condition = condition; }
	public String getProtector() { return protector; }
	public void setProtector(String protector) { this.protector = protector; }
}
