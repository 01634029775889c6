/*
 * Turns a substitution record into a flat view for display. The view holds the substituted user,
 * the substitute, the role's name, the process definition id, and the start and finish times as
 * formatted text. convertToDelegation copies each part only when its source object is present, so
 * any missing part leaves its view field null.
 */
package com.talrarex.util;

import com.valdador.pwfl.administration.substitution.Substitution;

public class UserDelegationsView {

    /**
     * The pattern gives a four-digit year, month and day separated by dashes, then a space, then a
     * 24-hour hour and the minutes separated by a colon.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private Long id;
    private String userName;
    private String delegatedUserName;
    private String participantName;
    private String processDefId;
    private String startDate;
    private String finishDate;

    public UserDelegationsView() {
    }

    /** Widok zastępstwa: zastępowany, zastępca, rola, proces i okres. */
    public static UserDelegationsView convertToDelegation(Substitution substitution) {
        UserDelegationsView view = new UserDelegationsView();
        view.setId(substitution.getId());
        // The two users, the role and each date are checked for null separately, so one missing
        // part leaves only its own field null.
        if (substitution.getSubstituted() != null) {
            view.setUserName(substitution.getSubstituted().getUserName());
        }
        if (substitution.getSubstitute() != null) {
            view.setDelegatedUserName(substitution.getSubstitute().getUserName());
        }
        if (substitution.getRole() != null) {
            view.setParticipantName(substitution.getRole().getRoleName());
        }
        // Copied as it is, including null.
        view.setProcessDefId(substitution.getProcessDefId());
        if (substitution.getStartDate() != null) {
            // Formatted with the date's toString(pattern), using DATE_FORMAT.
            view.setStartDate(substitution.getStartDate().toString(DATE_FORMAT));
        }
        if (substitution.getFinishDate() != null) {
            view.setFinishDate(substitution.getFinishDate().toString(DATE_FORMAT));
        }
        return view;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDelegatedUserName() {
        return delegatedUserName;
    }

    public void setDelegatedUserName(String delegatedUserName) {
        this.delegatedUserName = delegatedUserName;
    }

    public String getParticipantName() {
        return participantName;
    }

    public void setParticipantName(String participantName) {
        this.participantName = participantName;
    }

    public String getProcessDefId() {
        return processDefId;
    }

    public void setProcessDefId(String processDefId) {
        this.processDefId = processDefId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

}
