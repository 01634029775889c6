/*
 * Builds the web view of an archived document: its ids plus a list of index entries, each pairing
 * a stored value with the name and type of its index definition. The two factories differ in where
 * definitions come from and in how the type is obtained. One uses a document class's index set and
 * the other a document set's link index rows. Both look up each index's definition by id with a
 * linear scan and parse the raw value with that type. The parsed value then goes through
 * resolveValue so that date values become text.
 */
package com.valdador.pwfl.web.dto.archive;

import com.google.common.collect.Lists;
import com.talrarex.database.LinkIndexTable;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.util.DocumentData;
import com.talrarex.util.IndexData;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.IndexType;

import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public class DocumentDto {

  private Long documentId;
  private Long fileId;
  private Long documentClassId;
  /**
   * Starts as an empty list, so a bean built with the default constructor returns an empty list
   * rather than null.
   */
  private List<IndexInfo> indexes = Lists.newArrayList();

  public static DocumentDto fromDocumentClass(ExtendedDocumentData doc,
      Set<DocumentClassIndex> indexDefinitions) {
    DocumentDto dto = new DocumentDto();
    dto.setDocumentId(doc.getLDocumentId());
    dto.setFileId(doc.getLFileId());
    dto.setDocumentClassId(doc.getLDocClassId());
    dto.setIndexes(buildIndexes(doc.getAlIndecies(), indexDefinitions));
    return dto;
  }

  private static List<IndexInfo> buildIndexes(List<IndexData> indexes,
      Set<DocumentClassIndex> indexesDefinition) {
    List<IndexInfo> idxs = Lists.newArrayList();
    // One entry per stored index value, in the document's order; definitions with no stored value
    // produce no entry.
    for (IndexData index : indexes) {
      DocumentClassIndex definition = getDocClassIndexDefinition(index.getId(), indexesDefinition);
      IndexType type = definition.getType();
      IndexInfo idx = new IndexInfo(index.getId(),
          definition.getName(),
          resolveValue(type.parse(index.getValue()), type),
          type);
      idxs.add(idx);
    }
    return idxs;
  }

  /**
   * Returns the first definition whose id equals indexId, or null when none matches.
   */
  private static DocumentClassIndex getDocClassIndexDefinition(Long indexId,
      Set<DocumentClassIndex> indexesDefinition) {
    for (DocumentClassIndex index : indexesDefinition) {
      if (index.getId().equals(indexId)) {
        return index;
      }
    }
    return null;
  }

  public static DocumentDto fromLink(DocumentData doc, List<LinkIndexTable> indexDefinitions) {
    DocumentDto dto = new DocumentDto();
    dto.setDocumentId(doc.getLDocumentId());
    dto.setFileId(doc.getLFileId());
    dto.setDocumentClassId(doc.getLDocClassId());
    dto.setIndexes(buildLinkIndexes(doc.getAlIndecies(), indexDefinitions));
    return dto;
  }

  private static List<IndexInfo> buildLinkIndexes(List<IndexData> indexes,
      List<LinkIndexTable> indexDefinitions) {
    List<IndexInfo> idxs = Lists.newArrayList();
    for (IndexData index : indexes) {
      LinkIndexTable indexDefinition = getLinkIndexDefinition(index.getId(), indexDefinitions);
      // Link rows hold the type as a raw value that IndexType.getType maps to the enum, whereas
      // class definitions carry the enum directly.
      IndexType type = IndexType.getType(indexDefinition.getIndexType());
      IndexInfo idx = new IndexInfo(index.getId(),
          indexDefinition.getIndexName(),
          resolveValue(type.parse(index.getValue()), type),
          type);
      idxs.add(idx);
    }
    return idxs;
  }

  private static LinkIndexTable getLinkIndexDefinition(Long indexId,
      List<LinkIndexTable> indexDefinitions) {
    for (LinkIndexTable linkIndexTable : indexDefinitions) {
      if (indexId.equals(linkIndexTable.getId())) {
        return linkIndexTable;
      }
    }
    return null;
  }

  /**
   * Only a LocalDate under a DATE type is rewritten, to a string in year-month-day pattern with
   * zero-padded fields. Any other value, including null, is returned as parsed.
   */
  private static Object resolveValue(Object value, IndexType type) {
    if (type == IndexType.DATE && value instanceof LocalDate) {
      LocalDate date = (LocalDate) value;
      return date.toString("yyyy-MM-dd");
    }
    return value;
  }

  public Long getDocumentId() {
    return documentId;
  }

  public void setDocumentId(Long documentId) {
    this.documentId = documentId;
  }

  public Long getFileId() {
    return fileId;
  }

  public void setFileId(Long fileId) {
    this.fileId = fileId;
  }

  public Long getDocumentClassId() {
    return documentClassId;
  }

  public void setDocumentClassId(Long documentClassId) {
    this.documentClassId = documentClassId;
  }

  public List<IndexInfo> getIndexes() {
    return indexes;
  }

  public void setIndexes(List<IndexInfo> indexes) {
    this.indexes = indexes;
  }

}
