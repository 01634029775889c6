/*
 * Plain JavaBean that describes one action button, holding its type, names, script action, form
 * check, confirm and save flags, destination, workflow ids and template and document-class
 * settings as strings, each set and read through its accessor.
 */
package com.talrarex.util;

public class ActionButtons {

    private String type;
    private String actionName;
    private String buttonName;
    private String jsAction;
    private String checkForm;
    private String confirmButton;
    private String saveButton;
    private String destination;
    private String activityId;
    private String processDefId;
    private String template;
    private String docClass;
    private String docClassId;
    private String templateId;

    /**
     * The no-argument constructor leaves every field null, so a bean built this way must be filled
     * through the setters before it is used, which is the pattern that JavaBean tools such as JSP
     * tag libraries follow.
     */
    public ActionButtons() {
    }

    /**
     * The getters return the stored reference as it is, so a property that was never set reads as
     * null and not as an empty string, and code that builds markup from these values has to handle
     * null itself.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getJsAction() {
        return jsAction;
    }

    public void setJsAction(String jsAction) {
        this.jsAction = jsAction;
    }

    public String getCheckForm() {
        return checkForm;
    }

    public void setCheckForm(String checkForm) {
        this.checkForm = checkForm;
    }

    public String getConfirmButton() {
        return confirmButton;
    }

    public void setConfirmButton(String confirmButton) {
        this.confirmButton = confirmButton;
    }

    public String getSaveButton() {
        return saveButton;
    }

    public void setSaveButton(String saveButton) {
        this.saveButton = saveButton;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getProcessDefId() {
        return processDefId;
    }

    public void setProcessDefId(String processDefId) {
        this.processDefId = processDefId;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setDocClass(String docClass) {
        this.docClass = docClass;
    }

    public void setDocClassId(String docClassId) {
        this.docClassId = docClassId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

}
