/*
 * Runs a document search from request filters and returns the matching documents as DocumentDto
 * beans. Exactly one scope must be given, either a document class id or a document set id, and
 * resolve validates this before taking the class path or the link path. Each path checks the
 * logged-in user's read right for that scope and returns an empty list when it is -1. Otherwise it
 * turns the index filter map into an array of VariableListForm criteria led by a scope entry. It
 * then runs the search and converts each hit with the matching DocumentDto factory.
 */
package com.valdador.pwfl.web.dto.archive;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrarex.database.DBManagement;
import com.talrarex.database.LinkIndexTable;
import com.talrarex.database.LinkTable;
import com.talrarex.database.files.DocumentSearch;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.persistence.links.LinkDAO;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.web.util.SessionUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class DocumentFilters {

  private Logger logger = LoggerFactory.getLogger(getClass());

  private DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
  private FileService fileService = ServiceFactory.getFileService();

  private Long documentClassId;
  private Long documentSetId;
  /**
   * Filter values keyed by index id; an index with no entry gets no value in the search criteria.
   */
  private Map<Long, Object> indexes = Maps.newHashMap();

  /**
   * Spring's Assert throws IllegalArgumentException with the given message, so setting neither id
   * or both ids fails here before any lookup.
   */
  public void validate() {
    Assert.isTrue(documentClassId != null || documentSetId != null,
        "Document class or document set must be filled.");
    Assert.isTrue(documentClassId == null || documentSetId == null,
        "Cannot be set both document class and document set.");
  }

  public List<DocumentDto> resolve() throws SQLException {
    validate();
    if (documentClassId != null) {
      return searchInDocumentClass();
    }
    return searchInLink();
  }

  private List<DocumentDto> searchInDocumentClass() throws SQLException {
    // Requested with "indexes" because both prepareIndexes and the DocumentDto conversion read
    // documentClass.getIndexes(). A missing class fails the assertion below.
    DocumentClass documentClass = documentClassService.get(documentClassId, "indexes");
    Assert.notNull(documentClass,
        "Document class with id [" + documentClassId + "] doesn't exists.");
    String userName = SessionUtils.getLoggedUserName();
    int rights =
        Authorization.checkRight("System.Archive.DocClasses." + documentClassId + ".read", userName,
            false, false);
    // A right value of -1 means no read access, so the search is skipped and an empty list
    // returned instead of an error. Any other value is passed to DocumentSearch.
    if (rights == -1) {
      logger.debug(
          "User [" + userName + "] has no read rights to document class: " + documentClassId);
      return new ArrayList<DocumentDto>();
    }
    DocumentSearch ds = new DocumentSearch(userName, rights);
    ds.addIndexes(prepareIndexes(documentClass));
    ds.addOnlyNewestRestriction();
    List<DocumentDto> documents = Lists.newArrayList();
    for (ExtendedDocumentData doc : ds.list()) {
      documents.add(DocumentDto.fromDocumentClass(doc, documentClass.getIndexes()));
    }
    return documents;
  }

  /**
   * Builds the criteria array, starting with an entry named DocClassId that holds the class id.
   * One entry follows per index definition of the class, each carrying its id, name and type with
   * show set to on. Values come from the filter map after fileService.convertIndexTypes. A Date is
   * written in year-month-day pattern and anything else through toString. An index without a value
   * keeps its entry but gets no value, so a class with three indexes always yields four entries.
   */
  private VariableListForm[] prepareIndexes(DocumentClass documentClass) {
    Long documentClassId = documentClass.getId();
    VariableListForm first = new VariableListForm();
    first.setVarName("DocClassId");
    first.setVarValue(documentClassId.toString());
    List<VariableListForm> idx = new ArrayList<VariableListForm>();
    idx.add(first);
    Map<Long, Object> convertedIndexes = fileService.convertIndexTypes(indexes, documentClassId);
    // Created per call, so the formatter instance is never shared between calls or threads.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    for (DocumentClassIndex index : documentClass.getIndexes()) {
      VariableListForm idxEntry = new VariableListForm();
      idxEntry.setVarID(index.getId().toString());
      idxEntry.setVarName(index.getName());
      idxEntry.setVarShow("on");
      idxEntry.setVarType(index.getType().toString());
      Object idxValue = convertedIndexes.get(index.getId());
      if (idxValue != null) {
        String varValue = idxValue.toString();
        if (idxValue instanceof Date) {
          varValue = dateFormat.format(idxValue);
        }
        idxEntry.setVarValue(varValue);
      }
      idx.add(idxEntry);
    }
    return idx.toArray(new VariableListForm[idx.size()]);
  }

  private List<DocumentDto> searchInLink() throws SQLException {
    // A missing document set fails the assertion before rights are checked.
    LinkTable link = LinkDAO.getLink(documentSetId.toString());
    Assert.notNull(link, "Document set with id [" + documentSetId + "] doesn't exists.");
    String userName = SessionUtils.getLoggedUserName();
    int rights = Authorization.checkRight("system.archive.links." + documentSetId + ".read",
        userName, false, false);
    if (rights == -1) {
      logger.debug(
          "User [" + userName + "] has no read rights to document set: " + documentSetId);
      return new ArrayList<DocumentDto>();
    }
    DBManagement dbm = new DBManagement();
    // The set's index definitions serve twice: to build the criteria and to name and type each
    // result's indexes.
    ArrayList<LinkIndexTable> indexDefinitions = dbm.GetAllLinkIndecies(documentSetId.toString());
    List<DocumentData> docs = dbm.SearchLink(prepareLinkIndexes(indexDefinitions), userName, "", "",
        -1, -1, 0, 0, null, false);
    List<DocumentDto> documents = Lists.newArrayList();
    for (DocumentData doc : docs) {
      documents.add(DocumentDto.fromLink(doc, indexDefinitions));
    }
    return documents;
  }

  /**
   * Mirrors prepareIndexes for a document set. The first entry is named linkId and holds the set
   * id, and each later entry uses the index id as its name as well as its id. Filter values are
   * passed as plain toString output, without type conversion or date formatting.
   */
  private VariableListForm[] prepareLinkIndexes(ArrayList<LinkIndexTable> indexDefinitions) {
    VariableListForm first = new VariableListForm();
    first.setVarName("linkId");
    first.setVarValue(documentSetId.toString());
    List<VariableListForm> idx = new ArrayList<VariableListForm>();
    idx.add(first);
    for (LinkIndexTable index : indexDefinitions) {
      VariableListForm idxEntry = new VariableListForm();
      idxEntry.setVarID(index.getId().toString());
      idxEntry.setVarName(index.getId().toString());
      idxEntry.setVarShow("on");
      idxEntry.setVarType(index.getIndexType());
      Object idxValue = indexes.get(index.getId());
      if (idxValue != null) {
        idxEntry.setVarValue(idxValue.toString());
      }
      idx.add(idxEntry);
    }
    return idx.toArray(new VariableListForm[idx.size()]);
  }

  public Long getDocumentClassId() {
    return documentClassId;
  }

  public void setDocumentClassId(Long documentClassId) {
    this.documentClassId = documentClassId;
  }

  public Long getDocumentSetId() {
    return documentSetId;
  }

  public void setDocumentSetId(Long documentSetId) {
    this.documentSetId = documentSetId;
  }

  public Map<Long, Object> getIndexes() {
    return indexes;
  }

  public void setIndexes(Map<Long, Object> indexes) {
    this.indexes = indexes;
  }
}
