/*
 * Data holder for one archive document: document, file and class ids and names, rights, dates, an
 * expiry flag, the process and task it is linked to, and its index values. The three constructors
 * fill different subsets: none, the ids, dates and expiry flag given one by one, or the ids and
 * indexes copied from a WfDocument. The setters fill in the rest.
 */
package com.talrarex.util;

import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.IndexInfo;

import java.util.ArrayList;
import java.util.List;

public class DocumentData {

    private long lDocumentId;
    private long lFileId;
    private long lDocClassId;
    private String lDocClassName;
    private String docClassViewName;
    private long lDocumentRights;
    private String sExpirationDate;
    private String sDocumentDate;
    private int iExpired;
    private String sProcessId;
    private String sActivityId;
    /**
     * Starts as an empty list, so getAlIndecies returns an empty list rather than null unless
     * setAlIndecies is given null. The setter stores the list it receives, not a copy.
     */
    private List<IndexData> alIndecies = new ArrayList<IndexData>();

    public DocumentData() {
    }

    /**
     * The class id, names, rights, and process and task ids stay at their defaults (0 or null),
     * and the index list stays empty.
     */
    public DocumentData(long lDocumentId, long lFileId, String sExpirationDate, String sDocumentDate, int iExpired) {
        this.lDocumentId = lDocumentId;
        this.lFileId = lFileId;
        this.sExpirationDate = sExpirationDate;
        this.sDocumentDate = sDocumentDate;
        this.iExpired = iExpired;
    }

    /** Dokument archiwum dołączony do procesu (identyfikatory dokumentu, klasy i pliku oraz indeksy). */
    public DocumentData(WfDocument document) {
        // Only ids and indexes are copied. Dates, names, rights and the process and task ids keep
        // their defaults.
        this.lDocumentId = document.getId();
        this.lDocClassId = document.getDocumentClassId();
        // A document without a file keeps lFileId at 0.
        if (document.getFile() != null) {
            this.lFileId = document.getFile().getId();
        }
        if (document.getIndexes() != null) {
            for (IndexInfo index : document.getIndexes()) {
                // A null index value becomes "" rather than the text "null". Other values are
                // turned into text with String.valueOf, in the order the document returns its
                // indexes.
                alIndecies.add(new IndexData(index.getId(), index.getValue() != null ? String.valueOf(index.getValue()) : ""));
            }
        }
    }

    /**
     * Any nonzero iExpired counts as expired, so 1 and -1 both give true.
     */
    public boolean isExpired() {
        return iExpired != 0;
    }

    public long getLDocumentId() {
        return lDocumentId;
    }

    public void setLDocumentId(long lDocumentId) {
        this.lDocumentId = lDocumentId;
    }

    public long getLFileId() {
        return lFileId;
    }

    public void setLFileId(long lFileId) {
        this.lFileId = lFileId;
    }

    public long getLDocClassId() {
        return lDocClassId;
    }

    public void setLDocClassId(long lDocClassId) {
        this.lDocClassId = lDocClassId;
    }

    public String getLDocClassName() {
        return lDocClassName;
    }

    public void setLDocClassName(String lDocClassName) {
        this.lDocClassName = lDocClassName;
    }

    public String getDocClassViewName() {
        return docClassViewName;
    }

    public void setDocClassViewName(String docClassViewName) {
        this.docClassViewName = docClassViewName;
    }

    public long getLDocumentRights() {
        return lDocumentRights;
    }

    public void setLDocumentRights(long lDocumentRights) {
        this.lDocumentRights = lDocumentRights;
    }

    public String getSExpirationDate() {
        return sExpirationDate;
    }

    public void setSExpirationDate(String sExpirationDate) {
        this.sExpirationDate = sExpirationDate;
    }

    public String getSDocumentDate() {
        return sDocumentDate;
    }

    public void setSDocumentDate(String sDocumentDate) {
        this.sDocumentDate = sDocumentDate;
    }

    public int getIExpired() {
        return iExpired;
    }

    public void setIExpired(int iExpired) {
        this.iExpired = iExpired;
    }

    public String getSProcessId() {
        return sProcessId;
    }

    public void setSProcessId(String sProcessId) {
        this.sProcessId = sProcessId;
    }

    public String getSActivityId() {
        return sActivityId;
    }

    public void setSActivityId(String sActivityId) {
        this.sActivityId = sActivityId;
    }

    public List<IndexData> getAlIndecies() {
        return alIndecies;
    }

    public void setAlIndecies(List<IndexData> alIndecies) {
        this.alIndecies = alIndecies;
    }

}
