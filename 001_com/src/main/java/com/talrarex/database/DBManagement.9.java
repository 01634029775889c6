package com.talrarex.database;
import com.talrarex.database.files.Files;
import com.talrarex.database.files.FilesManager;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.DocumentData;
import com.talrarex.util.FullTextSearch.IndexFiles;
import com.talrarex.util.Tools;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.util.SpringContext;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DBManagement
{
	//zmienne globalne
	public static Logger log = Logger.getLogger(DBManagement.class);

	/**
	 *
	 * @param docClassConditionProtectionTable
	 * @return
	 * @deprecated Użyj {@link DocumentProtectionService}
	 */
	@Deprecated
    public long changeDocClassConditionProtection(DocClassConditionProtectionTable docClassConditionProtectionTable)
    {
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		DocumentProtection dp = buildDocumentProtection(docClassConditionProtectionTable);
		dps.updateDocumentProtection(dp);

		return dp.getId();
    }

	/**
     * Metoda usuwa z BD zabezpieczenie klasy dokumentow o podanym id
     *
     * @param docClassConditionProtectionId
     * @return
     * @deprecated Użyj {@link DocumentProtectionService}
     */
	@Deprecated
    public boolean deleteDocClassConditionProtection(String docClassConditionProtectionId)
    {
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		dps.deleteDocumentProtection(Long.valueOf(docClassConditionProtectionId));

		return true;
    }

	@Deprecated
    public int deleteDocClassConditionProtection(String resourceId, boolean isGroup) {
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		return dps.deleteByResource(resourceId, isGroup);
    }

	/**
	 * Metoda zwraca informacje o zabezpieczeniach danego użytkownika w danej klasie dokumentów
	 * @param userId id użytkownika
	 * @param isGroup czy jest to grupa
	 * @param docClassId identyfikator klasy dokumentów
	 * @return lista zabezpieczeń danego użytkownika
	 * @deprecated Użyj {@link DocumentProtectionService}
	 */
	@Deprecated
	public ArrayList GetDocClassConditionProtectionForUser(String userId, String isGroup, String docClassId)
	{
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		List<DocumentProtection> prots = dps.getDocumentProtectionForUser(userId, Boolean.valueOf(isGroup), Long.valueOf(docClassId));
		List<DocClassConditionProtectionTable> records = new ArrayList<>();

		for (DocumentProtection documentProtection : prots) {
			DocClassConditionProtectionTable dcpt = new DocClassConditionProtectionTable(documentProtection);
			records.add(dcpt);
		}

		return (ArrayList) records;
	}

	/**
     * Metoda zwraca wszystkie zabezpieczenia danej klasy dokumentu
     *
     * @param docClassId
     * @return
     * @deprecated Użyj {@link DocumentProtectionService}
     */
	@Deprecated
    public ArrayList GetAllDocClassConditionProtection(String docClassId)
    {
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		List<DocumentProtection> prots = dps.getDocumentProtection(Long.valueOf(docClassId));
		List<DocClassConditionProtectionTable> records = new ArrayList<>();
		for (DocumentProtection documentProtection : prots) {
			DocClassConditionProtectionTable dcpt = new DocClassConditionProtectionTable(documentProtection);
			records.add(dcpt);
		}

		return (ArrayList) records;
    }

	/***********************************************************************************************/
                                    //TABELA Document Template Table//
    /**
     * Metoda zapisuje nowa obiekt typu DocumentTemplateTable do BD
     *
     * @param documentTemplateTable
     * @return
     */

    public long addDocumentTemplate(DocumentTemplateTable documentTemplateTable)
    {
      log.trace( "******************** addDocumentTemplate( DocumentTemplateTable documentTemplateTable ) ********************" );
      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        session.save( documentTemplateTable );

        session.flush();
        tx.commit();
        return documentTemplateTable.getId();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return -1;
      }
    }

    /**
     * Metoda aktualizuje obiekt typu DocumentTemplateTable w BD
     *
     * @param documentTemplateTable
     * @return
     */

    public long changeDocumentTemplate(DocumentTemplateTable documentTemplateTable)
    {
      log.trace( "******************** changeDocumentTemplate( DocumentTemplateTable documentTemplateTable ) ********************" );

      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        session.update( documentTemplateTable );

        session.flush();
        tx.commit();
        return documentTemplateTable.getId();

      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return -1;
      }
    }

    /**
     * Metoda zwraca wszystkie szablony dla wskazanego procesu
     *
     * @param processId
     * @return ArrayList
     */
    public ArrayList GetAllDocumentTemplates(String processId )
    {
      log.trace( "******************** GetAllDocumentTemplates( String processId ) ********************" );

      Session session = null;
      Transaction tx = null;
      try
      {
        String sQuerry = "select z from DocumentTemplateTable as z where processId = (:processId)";
        log.debug( "sQuerry: " + sQuerry );
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        Query query = session.createQuery(sQuerry);
        query.setParameter("processId", processId);
        List<DocumentTemplateTable> records = query.list();
        session.flush();
        tx.commit();
        return (ArrayList) records;
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return null;
      }
    }

    public DocumentTemplateTable getDocumentTemplate(String id)
    {
      log.trace( "******************** getDocumentTemplate( String id ) ********************" );

      DocumentTemplateTable documentTemplateTable = null;
      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        documentTemplateTable = (DocumentTemplateTable) session.get
                ( DocumentTemplateTable.class, new Long( id ) );
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
      return documentTemplateTable;
    }

    public DocumentTemplateTable getDocumentTemplateByName(String name)
    {
      log.trace( "******************** getDocumentTemplateByName( String name ) ********************" );

      DocumentTemplateTable documentTemplateTable = null;
      Session session = null;
      Transaction tx = null;
      try
      {
    	  String sQuerry = "select z from DocumentTemplateTable as z "
                        + "where ";
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        Query query = session.createQuery(sQuerry + " templateName = (:templateName)");
        query.setParameter("templateName", name);
        List<DocumentTemplateTable> records = query.list();

        if( records.size() > 0 ){
          documentTemplateTable = (DocumentTemplateTable) records.get( 0 );
        }
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
      return documentTemplateTable;
    }

    public void deleteDocumentTemplate(String id)
    {
      log.trace( "******************** deleteDocumentTemplate( String id ) ********************" );
      Session session = null;
      Transaction tx = null;
      try
      {
        String sQuerry = "select z from DocumentTemplateTable as z "
                        + "where id = (:id)";
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        Query query = session.createQuery(sQuerry);
        query.setParameter("id", id);
        List<DocumentTemplateTable> records = query.list();

        for( DocumentTemplateTable documentTemplateTable : records )
        {
          session.delete( documentTemplateTable );
        }
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
    }

	/***********************************************************************************************/
                                    //TABELA Domain Table//
    /**
     * Metoda zapisuje nowa obiekt typu DomainTable do BD
     *
     * @param domainTable
     * @return
     */

    public long addDomain(DomainTable domainTable)
    {
      log.trace( "******************** addDomain( DomainTable domainTable ) ********************" );
      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        session.save( domainTable );

        session.flush();
        tx.commit();
        return domainTable.getId();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return -1;
      }
    }

    /**
     * Metoda aktualizuje obiekt typu DomainTable w BD
     *
     * @param domainTable
     * @return
     */

    public long changeDomain(DomainTable domainTable)
    {
      log.trace( "******************** changeDomain( DomainTable domainTable ) ********************" );

      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        session.update( domainTable );

        session.flush();
        tx.commit();
        return domainTable.getId();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return -1;
      }
    }

    /**
     * Metoda zwraca listę wszystkich domen
     *
     * @return ArrayList
     */
    public ArrayList GetAllDomains( )
    {
      log.trace( "******************** GetAllDomains() ********************" );

      Session session = null;
      Transaction tx = null;
      try
      {
        String sQuerry = "select z from DomainTable as z ";

        log.debug( "sQuerry: " + sQuerry );
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        List<DomainTable> records = session.createQuery(sQuerry).list();

        session.flush();
        tx.commit();
        return (ArrayList) records;
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return null;
      }
    }

    public DomainTable getDomain(String id)
    {
      log.trace( "******************** getDomain( String id ) ********************" );

    	DomainTable domainTable = null;
      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        domainTable = (DomainTable) session.get
                ( DomainTable.class, new Long( id ) );
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
      return domainTable;
    }

    public DomainTable getDomainByName(String domainName)
    {
      log.trace( "******************** getDomainByName( String domainName ) ********************" );

      	DomainTable domainTable = null;
        Session session = null;
        Transaction tx = null;
        try
        {
          domainName = domainName.toUpperCase();
          String sQuerry = "select z from DomainTable as z "
                          + "where upper(domainName) = (:domainName)";
          session = HibernateUtil.getSession();
          tx = session.beginTransaction();
          Query query = session.createQuery(sQuerry);
          query.setParameter("domainName", domainName);
          List<DomainTable> records = query.list();

          if( records.size() > 0 ){
            domainTable = (DomainTable) records.get( 0 );
          }
          session.flush();
          tx.commit();
        }
        catch( Exception e )
        {
          log.error( e.getMessage(), e );
          try
          {
            tx.rollback();
          }
          catch( org.hibernate.HibernateException he )
          {
            log.error( he.getMessage(), he );
          }
        }
        return domainTable;
    }

    public DomainTable getDomainBySpnego(String domainSpnego)
    {
      log.trace( "******************** getDomainByName( String domainName ) ********************" );

      	DomainTable domainTable = null;
        Session session = null;
        Transaction tx = null;
        try
        {
          domainSpnego = domainSpnego.toUpperCase();
          String sQuerry = "select z from DomainTable as z "
                          + "where upper(domainSpnego) = (:domainSpnego)";
          session = HibernateUtil.getSession();
          tx = session.beginTransaction();
          Query query = session.createQuery(sQuerry);
          query.setParameter("domainSpnego", domainSpnego);
          List<DomainTable> records = query.list();

          if( records.size() > 0 ){
            domainTable = (DomainTable) records.get( 0 );
          }
          session.flush();
          tx.commit();
        }
        catch( Exception e )
        {
          log.error( e.getMessage(), e );
          try
          {
            tx.rollback();
          }
          catch( org.hibernate.HibernateException he )
          {
            log.error( he.getMessage(), he );
          }
        }
        return domainTable;
    }

    public void deleteDomain(String id)
    {
      log.trace( "******************** deleteDomain( String id ) ********************" );
      Session session = null;
      Transaction tx = null;
      try
      {
        String sQuerry = "select z from DomainTable as z "
                        + "where id = (:id)";
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        Query query = session.createQuery(sQuerry);
        query.setParameter("id", id);
        List<DomainTable> records = query.list();

        for( DomainTable domainTable : records )
        {
          session.delete( domainTable );
        }
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
    }

    /*****************************************************************************************/
    //obsluga tabeli AdvanceSearchVariableTable
    /**
     * Metoda zapisuje nowa obiekt typu AdvanceSearchVariableTable do BD
     *
     * @param advanceSearchVariableTable
     * @return
     */

    public long addAdvanceSearchVariable(AdvanceSearchVariableTable advanceSearchVariableTable)
    {
      log.trace( "******************** addAdvanceSearchVariable( AdvanceSearchVariableTable advanceSearchVariableTable ) ********************" );
      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        session.save( advanceSearchVariableTable );

        session.flush();
        tx.commit();
        return advanceSearchVariableTable.getId();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return -1;
      }
    }

    /**
     * Metoda aktualizuje w bazie danych tabele AdvanceSearchVariableTable
     *
     * @param advanceSearchVariableTable
     * @return
     */

    public long changeAdvanceSearchVariable(AdvanceSearchVariableTable advanceSearchVariableTable)
    {
      log.trace( "******************** changeAdvanceSearchVariable( AdvanceSearchVariableTable advanceSearchVariableTable ) ********************" );

      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        session.update( advanceSearchVariableTable );

        session.flush();
        tx.commit();
        return advanceSearchVariableTable.getId();


      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return -1;
      }
    }

    public ArrayList<AdvanceSearchVariableTable> GetAllAdvanceSearchVariableInView(String sViewId)
    {
      log.trace( "******************** GetAllAdvanceSearchVariableInView( String sViewId ) ********************" );

      Session session = null;
      Transaction tx = null;
      try
      {
        String sQuerry = "select z from AdvanceSearchVariableTable as z "
                        + "where viewid = (:viewid) ORDER BY id";

        log.debug( "sQuerry:" + sQuerry );

        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        Query query = session.createQuery(sQuerry);
        query.setParameter("viewid", sViewId);
        List<AdvanceSearchVariableTable> records = query.list();

        session.flush();
        tx.commit();
        return (ArrayList<AdvanceSearchVariableTable>) records;
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return null;
      }
    }

    /**
     * Pobiera z bazy obiekt typu AdvanceSearchVariableTable o danym Id
     *
     * @param id
     * @return
     */
    public AdvanceSearchVariableTable getAdvanceSearchVariable(String id)
    {
      log.trace( "******************** getAdvanceSearchVariable( String id ) ********************" );

      AdvanceSearchVariableTable advanceSearchVariableTable = null;
      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        advanceSearchVariableTable = (AdvanceSearchVariableTable) session.get
                ( AdvanceSearchVariableTable.class, new Long( id ) );
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
      return advanceSearchVariableTable;
    }

    /**
     * Pobiera z bazy obiekt typu AdvanceSearchVariableTable
     * o danym name i viewId
     *
     * @param sName
     * @param sViewId
     */
    public AdvanceSearchVariableTable getAdvanceSearchVariableByNameAndViewId(String sName, String sViewId)
    {
      log.trace( "******************** getAdvanceSearchVariableByNameAndViewId( String sName, String sViewId ) ********************" );

      AdvanceSearchVariableTable advanceSearchVariableTable = null;
      Session session = null;
      Transaction tx = null;
      try
      {
        if( Tools.isNullOrEmpty(sName) ||
            Tools.isNullOrEmpty(sViewId))
                    throw new Exception("Brak sName lub sViewId");

        String sQuerry = "select z from AdvanceSearchVariableTable as z "
                        + "where name = (:name) and viewid = (:viewid)";
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        Query query = session.createQuery(sQuerry);
        query.setParameter("name", sName );
        query.setParameter("viewid", sViewId );
        List<AdvanceSearchVariableTable> records = query.list();
        log.debug( "Ilosc wynikow: " + String.valueOf(records.size()) );

        if( records.size() > 0 ){
          advanceSearchVariableTable = (AdvanceSearchVariableTable) records.get( 0 );
        }
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
      return advanceSearchVariableTable;
    }

    /**
     * Usuwa z bazy wszystkie pola
     * zaasocjowane z widokiem o podanym viewId
     *
     * @param viewId
     */
    public void deleteAdvanceSearchVariableForView(final String viewId)
    {
      log.trace( "******************** deleteAdvanceSearchVariableForView( String viewId ) ********************" );
      
      inTransaction(new SessionAwareTransactionCallbackWithoutResult() {
        @Override
		public void doWithSession( Session session ) {
          String sQuerry = "select z from AdvanceSearchVariableTable as z "
        	  + "where viewid = (:viewid)";
          Query query = session.createQuery(sQuerry);
          query.setParameter("viewid", viewId);
          List<AdvanceSearchVariableTable> records = query.list();

          for( AdvanceSearchVariableTable advanceSearchVariableTable : records )
          {
            session.delete( advanceSearchVariableTable );
          }
          session.flush();
        }
      });
    }

    /*****************************************************************************************/
    /**
     * Usuwa dokument z całego archiwum
     * Dokument jest usuwany z tabel indeksowych, z systemu plików oraz z indeksu Lucene
     *
     * @param request
     * @param docClassId
     * @param documentId
     * @return 0 - jeśli wszystko poszło OK <br>
     *         -1 - jeśli nie można pobrać dokumentu
     */
    public int DeleteDocumentFromArchive(HttpServletRequest request, String docClassId, String documentId)
    {
      log.debug( "DeleteDocumentFromArchive(" + docClassId + "," + documentId + ")" );

      //pobranie DocumentData
      DocumentData document = GetDocument( docClassId, documentId );
      if( document == null )
      {
        log.debug( "Document = null; return" );
        return -1;
      }

      //usunięcie wiersza dokumentu z tabeli indeksowej
      if( docClassId == null || !docClassId.matches( "\\d+" ) )
      {
        log.debug( "Invalid docClassId; return" );
        return -1;
      }
      String sIndecesTable = "pm_idx000" + docClassId;
      String sQuerry = "delete from " + sIndecesTable+" where id = ?";

      Connection con = null;
      PreparedStatement st = null;
      try
      {
        con = ConnectToDB();
        if( !con.isClosed() )
        {
          st = con.prepareStatement( sQuerry );
          ResultSet rs = null;
          st.setString( 1, documentId );

          log.debug( "Querry: " + sQuerry );
          st.execute();
          log.debug( "End Querry" );
        }
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
      }
      finally
      {
    	  if(st != null) {
		      try {
		    	  st.close();
		      } catch (SQLException sqle) {
		    	  log.error(sqle.getMessage(), sqle);
		      }	     
    	  }
        
  	    CloseConnection(con);
      }

      //usunięcie plików usuwanego dokumentu z procesów (lista procesów jest pusta)
      ArrayList alAllProcessToChange = new ArrayList();
      for( int j = 0; j < alAllProcessToChange.size(); j++ )
      {
        String sProcessId = (String) alAllProcessToChange.get( j );
        ArrayList alFileIDs = new ArrayList();
        alFileIDs.add(new Long(document.getLFileId()).toString());
        
        Tools.DeleteFileIdsFromProcess(request, alFileIDs, sProcessId);
      }

      Long LFileId = new Long(document.getLFileId());
      FilesManager fm = new FilesManager();
      Files file = fm.GetFile(LFileId);
      //usunięcie z Lucene
      IndexFiles.deleteFile( getDocClass( docClassId ).getDocClassIndexPath(), String.valueOf(LFileId) );

      //usunięcie z systemu plików
      File f = new File(file.getPath() + file.getName());
      f.delete();
      
      //usunięcie z tabeli plików
      fm.deleteFile(file);

      log.debug( "DeleteDocumentFromArchive(" + docClassId + "," + documentId + ") OK" );
      return 0;
    }

    //advance search process
    public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariable,
                                            String sUserName, int limit, int offset, int iSortOrderType,
                                            String sSortColumnName, Vector vCountQuery, boolean checkRights )
    {
      return AdavanceProcessSearch(searchVariable,
              sUserName,  limit,   offset,  iSortOrderType,  sSortColumnName,
              vCountQuery,  checkRights,  false, null);
    }//AdavanceProcessSearch

    //advance search process
    public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariable,
                                            String sUserName, int limit, int offset, int iSortOrderType,
                                            String sSortColumnName, Vector vCountQuery, boolean checkRights,
                                            boolean isExport )
    {
      return AdavanceProcessSearch(searchVariable,
              sUserName,  limit,   offset,  iSortOrderType,  sSortColumnName,
              vCountQuery,  checkRights, false, null);
    }//AdavanceProcessSearch

    //advance search process
    public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariable,
                                            String sUserName, int limit, int offset, int iSortOrderType,
                                            String sSortColumnName, Vector vCountQuery, boolean checkRights,
                                            HttpServletRequest request)
    {
      return AdavanceProcessSearch(searchVariable, sUserName, limit, offset,  iSortOrderType,  sSortColumnName,
              vCountQuery,  checkRights, false,  request);
    }//AdavanceProcessSearch

    //advance search process
    public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariable,
                                            String sUserName, int limit, int offset, int iSortOrderType,
                                            String sSortColumnName, Vector vCountQuery, boolean checkRights, boolean isExport,
                                            HttpServletRequest request)
    {
      return AdavanceProcessSearch(searchVariable,
              sUserName,  limit,   offset,  iSortOrderType,  sSortColumnName,
              vCountQuery,  checkRights, false,
              request,  false,  false);

    }//AdavanceProcessSearch

    //advance search process
    public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariable,
                                            String sUserName, int limit, int offset, int iSortOrderType,
                                            String sSortColumnName, Vector vQuery, boolean checkRights,
                                            boolean isExport, HttpServletRequest request, 
                                            boolean onlyCount, boolean onlyQuery )
    {
    	return AdavanceProcessSearch(searchVariable,
                sUserName,  limit,   offset, 
                iSortOrderType,  sSortColumnName,
                vQuery,  checkRights, isExport, 
                request,  onlyCount,  onlyQuery, true);
    }//AdavanceProcessSearch
}
