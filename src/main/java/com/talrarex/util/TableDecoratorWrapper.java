/*
 * Renders per-row HTML and JavaScript snippets for displaytag tables. Each public getter reads the
 * current row through getCurrentRowObject, casts it to the type its table holds, and returns a
 * link, a checkbox or a bare query string, with labels from the request-bound I18N instance that
 * init sets up. Most action links fire an AjaxJspTag.PreFunctionUpdateInvoke request into a named
 * page element, often behind a JavaScript confirm and with screen-freezing callbacks. The viewer
 * links share the bLeft flag and flip it after use, so consecutive rows open the viewer on
 * alternating sides. Protection and plugin columns ask Authorization which links to offer, and
 * several build markup through generateAjaxActionLink, which turns a Struts action class into its
 * .do path and URL-encodes the parameters.
 */
package com.talrarex.util;

import com.talrarex.database.ActionTable;
import com.talrarex.database.CalendarShareTable;
import com.talrarex.database.CommentsTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.database.DomainTable;
import com.talrarex.database.EmailNotificationTable;
import com.talrarex.database.IndexTable;
import com.talrarex.database.LinkConnectionTable;
import com.talrarex.database.LinkIndexTable;
import com.talrarex.database.LinkTable;
import com.talrarex.database.ReportsProtectionTable;
import com.talrarex.database.ReportsTable;
import com.talrarex.database.UserSearchViewProtectionTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.documentViews.DocumentViewsTable;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.database.files.FileVersions;
import com.talrarex.database.plugin.PluginConfiguration;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.workflow.activities.ActivityStatusExtended;
import com.talrarex.database.workflow.activities.ActivityStatusType;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.action.DeleteDocClassConditionalProtectionAction;
import com.talrarex.struts.action.DeleteDocClassProtectionAction;
import com.talrarex.struts.action.EditDocClassProtectionAction;
import com.talrarex.struts.action.plugins.DeletePluginRightAction;
import com.talrarex.struts.action.plugins.PluginConfigurationAction;
import com.talrarex.struts.action.plugins.UninstallPluginAction;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.substitution.SubstitutionDto;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.CoreServiceFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.displaytag.decorator.TableDecorator;
import org.displaytag.model.TableModel;

/**
 * Extends displaytag's TableDecorator, which calls these getters as cell content for columns whose
 * property matches them. Each getter assumes every row is of the one type it casts to; a row of
 * another type fails with ClassCastException before any markup is built.
 */
public class TableDecoratorWrapper extends TableDecorator {

	/**
	 * Side argument handed to the JavaScript Viewer call. It starts false, and every method that
	 * emits a viewer link flips it after reading it, so rows alternate false, true, false. The
	 * flag belongs to this decorator instance, so if two such columns render in one row it flips
	 * twice per row and the alternation changes.
	 */
	private boolean bLeft = false;
	/**
	 * Static logger shared by all instances; getMapLink writes debug lines to it and
	 * getPluginRightsLink logs SQL failures here.
	 */
	public static Logger log = Logger.getLogger( TableDecoratorWrapper.class );
	/**
	 * Default message source built without a request. init replaces it with one bound to the
	 * page's request, so labels fetched before init ran come from this default instance.
	 */
	private I18N oMessage = new I18N( );

	/**
	 * displaytag calls init before any row is rendered. super.init stores the page context and
	 * table model that getPageContext and getCurrentRowObject read later, and only then is the
	 * request available to build the request-bound I18N. The cast to HttpServletRequest holds
	 * inside a servlet container.
	 */
	@SuppressWarnings ("rawtypes")
	public void init( PageContext pageContext, Object decorated, TableModel tableModel ) {
		super.init( pageContext, decorated, tableModel );
		oMessage = new I18N( (HttpServletRequest) pageContext.getRequest( ) );
	}

	/**
	 * Unlike most links here, this one navigates the whole page rather than making an AJAX call.
	 * It passes the StrutsWfAssignment's activity key and process key to ProcesActivity.do, and
	 * the label comes from the Wykonaj message key.
	 */
	public String getLink1() throws Exception {
		StrutsWfAssignment lObject = (StrutsWfAssignment) getCurrentRowObject( );
		return "<a href=\"ProcesActivity.do?activityId=" + lObject.getActivityKey( ) + "&processKey=" + lObject.getProcessKey( ) + "\">" + oMessage.getString( "Wykonaj" ) + "</a>";
	}

	/**
	 * Returns a bare query fragment with no path and no leading question mark. The separators are
	 * written as the literal text amp; with no ampersand, so activity 7, process 9 and redirect r
	 * yield activityId=7amp;processKey=9amp;redirect=r; whatever reads this value must accept that
	 * exact form.
	 */
	public String gethiddenLink() throws Exception {
		ActivityAssignment activityAssignment = (ActivityAssignment) this.getCurrentRowObject( );
		StringBuilder hiddenLink = new StringBuilder( );
		hiddenLink.append( "activityId=" );
		hiddenLink.append( activityAssignment.getActivityId( ) );
		hiddenLink.append( "amp;processKey=" );
		hiddenLink.append( activityAssignment.getProcessId( ) );
		hiddenLink.append( "amp;redirect=" );
		hiddenLink.append( activityAssignment.getRedirect( ) );
		return ( hiddenLink.toString( ) );
	}

	/**
	 * Bare fragment naming the row's document class, e.g. docclassId=12 for class 12; no path is
	 * included.
	 */
	public String gethiddenDocClassLink() throws Exception {
		DocumentClass lObject = (DocumentClass) getCurrentRowObject( );
		return "docclassId=" + lObject.getId( );
	}

	/**
	 * The file id is turned into its decimal text and passed through Tools.encodeStringBase64, so
	 * the fragment carries the encoded form rather than the raw number that
	 * gethiddenProcessDocumentLink emits.
	 */
	public String gethiddenDocumentLink() throws Exception {
		DocumentData lObject = (DocumentData) getCurrentRowObject( );
		return "fileName=" + Tools.encodeStringBase64( String.valueOf( lObject.getLFileId( ) ) );
	}

	/**
	 * Bare viewId fragment for a saved user search view row.
	 */
	public String getHiddenSearchViewFromUserLink() throws Exception {
		UserSearchViewTable lObject = (UserSearchViewTable) getCurrentRowObject( );
		return "viewId=" + lObject.getId( );
	}

	/**
	 * Bare reportId fragment for a report row, in the same form gethiddenDocClassLink uses.
	 */
	public String getHiddenUseReportsLink() throws Exception {
		ReportsTable lObject = (ReportsTable) getCurrentRowObject( );
		return "reportId=" + lObject.getId( );
	}

	/**
	 * The HTML link is always present. A report whose type equals REPORT_TYPE_JASPER also gets pdf
	 * and xls download links, and all three target the same CreateSavedReport.do with a different
	 * reportType value.
	 */
	public String getReportLink() {
		ReportsTable lObject = (ReportsTable) getCurrentRowObject( );
		StringBuilder sbLink = new StringBuilder( );
		sbLink.append( "<a href=\"CreateSavedReport.do?reportId=" );
		sbLink.append( lObject.getId( ).toString( ) );
		sbLink.append( "&reportType=html" + "\">" );
		sbLink.append( oMessage.getString( "Wejdz" ) );
		sbLink.append( "</a>" );

		// The null check comes first because compareTo on a null type would throw. A report with
		// no type gets only the HTML link, and a report of any non-Jasper type gets the same.
		if ( lObject.getReportType( ) != null && ( lObject.getReportType( ).compareTo( ReportsTable.REPORT_TYPE_JASPER ) == 0 ) ) {
			sbLink.append( " | <a href=\"CreateSavedReport.do?reportId=" );
			sbLink.append( lObject.getId( ).toString( ) );
			// The onclick masks the browser window and schedules unmaskBrowserWindow 2000 ms
			// later. The href then proceeds normally, because the handler does not return false.
			sbLink.append( "&reportType=pdf" + "\" onclick=\"maskBrowserWindow(); setTimeout('unmaskBrowserWindow()',2000)\" >" );
			sbLink.append( "pdf" );
			sbLink.append( "</a>" );
			sbLink.append( " | <a href=\"CreateSavedReport.do?reportId=" );
			sbLink.append( lObject.getId( ).toString( ) );
			sbLink.append( "&reportType=xls" + "\" onclick=\"maskBrowserWindow(); setTimeout('unmaskBrowserWindow()',2000)\" >" );
			sbLink.append( "xls" );
			sbLink.append( "</a>" );
		}

		String link = sbLink.toString( );
		return link;
	}

	/**
	 * Builds the action cell for an ExtendedDocumentData row. Show is always offered. Edit,
	 * delete, check-out and check-in/undo are added according to the two right fields decoded from
	 * getLDocumentRights, whether this is the newest version, and the file's checkout state and
	 * user. Links are joined with " | " in a fixed order.
	 */
	public String getDocumentActionLink() throws Exception {
		String sLink;
		ExtendedDocumentData lObject = (ExtendedDocumentData) getCurrentRowObject( );
		// The Viewer call reads bLeft before the flip below. The trailing return false stops the
		// browser from following the "#" href.
		sLink = "<a href=\"#\" onclick=\"Viewer('ShowFile.do?fileName=" + Tools.encodeStringBase64( String.valueOf( lObject.getLFileId( ) ) ) + "'," + bLeft + "); return false;\"> " + oMessage.getString( "Pokaz" ) + "</a>";

		// alternate the viewer side for each row
		if ( bLeft == true ) {
			bLeft = false;
		} else {
			bLeft = true;
		}

		// The delete and modify rights are packed into this one number and decoded by masking and
		// subtracting one, so a field value of 1 becomes 0.
		long lRight = lObject.getLDocumentRights( );

		// bits 0-1 hold the delete right, bits 2-3 the modify right; value 1 means granted
		long lDeleteRight = ( lRight & 0x00000003 ) - 1;
		// Worked example: lRight 5 (binary 0101) gives delete (5&3)-1 = 0 and modify (4/4)-1 = 0,
		// so both apply. lRight 6 (0110) gives delete (6&3)-1 = 1 and modify 0, so only modify
		// applies. A field of 0 yields -1, which also fails the == 0 tests below.
		long lModifyRight = ( ( lRight & 0x0000000C ) / 0x00000004 ) - 1;
		// With no FileVersions, both state and checkout user become null. STATE_EDIT is then
		// false, so the check-out link may appear and the check-in pair cannot.
		FileVersions fileVersions = lObject.getFileVersions( );
		String state = fileVersions == null ? null : fileVersions.getState( );
		String checkout_user = fileVersions == null ? null : fileVersions.getCheckout_user( );
		final boolean STATE_EDIT = state != null && state.equals( FileVersions.State.STATE_EDIT.toString( ) );
		final boolean IS_NEWEST = lObject.isNewest( );

		// Editing is offered only on the newest version, even when the modify right is set.
		if ( lModifyRight == 0 && IS_NEWEST ) {
			sLink += " | <a href=\"javascript://nop/\" "
					+ "onclick='FreezeScreen(); "
					+ "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditDocument.do?documentId=" + lObject.getLDocumentId( ) + "&docClassId=" + lObject.getLDocClassId( ) + "\",\tid: \"documents\", evalScripts: true, postFunction: FreezeScreenAndClose() }); return false;'>"
					+ oMessage.getString( "Zmien" ) + "</a>";
		}

		// Delete needs only the delete right and is offered on older versions too. In that case
		// the confirm text gets a second sentence; the doubled backslash puts a JavaScript \n
		// escape into the string, so the dialog shows it on a new line.
		if ( lDeleteRight == 0 ) {
			String question = oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?";
			if ( !IS_NEWEST ) {
				question = question + " \\n " + oMessage.getString( "Usuniete_zostana_rowniez_nowsze_wersje_dokumentu" ) + ".";
			}
			sLink += " | <a href=\"javascript://nop/\" "
					+ "onclick='"
					+ "javascript:return (confirm(\"" + question + "\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDocument.do?documentId=" + lObject.getLDocumentId( ) + "&docClassId=" + lObject.getLDocClassId( )
					+ "&fileId=" + lObject.getLFileId( ) + "\",\tid: \"documents\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose() })):(false)'>" + oMessage.getString( "Usun" ) + "</a>";
		}

		// Check-out is offered only when the file is not already in edit state and the user may
		// modify it. It does not depend on IS_NEWEST.
		if ( !STATE_EDIT && lModifyRight == 0 ) {
			String newWindow = "window.open(\"ShowFile.do?fileName=" + Tools.encodeStringBase64( String.valueOf( lObject.getLFileId( ) ) ) + "&applet=true"
					+ "\");";
			String path = "CheckOutFile.do?fileId=" + lObject.getLFileId( );
			// The AJAX check-out request is started first and window.open follows in the same
			// handler, opening ShowFile.do with applet=true in a new window without waiting for
			// the request to finish.
			String onclick = "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"" + path + "\",  id: \"documents\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose() });" + newWindow;
			sLink += String.format( " | <a href=\"javascript://nop/\" onclick='%s'>" + oMessage.getString( "Pobierz_do_zmiany" ) + "</a>", onclick );
		}

		// Check-in and undo appear only for the user who holds the checkout. The names are
		// compared ignoring case, so a checkout by "ADMIN" matches a current user "admin". The
		// null test keeps compareToIgnoreCase from throwing.
		if ( lModifyRight == 0 && STATE_EDIT && checkout_user != null && checkout_user.compareToIgnoreCase( lObject.getCurrentUser( ) ) == 0 ) {
			String onclick = "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"CheckInFile.do?documentId=" + lObject.getLDocumentId( ) + "&classId=" + lObject.getLDocClassId( )
					+ "\",  id: \"documents\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose() })";
			String onclick2 = "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"CheckOutFileUndo.do?fileId=" + lObject.getLFileId( ) + "\",  id: \"documents\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose() })";
			sLink += String.format( " | <a href=\"javascript://nop/\" onclick='%s'>" + oMessage.getString( "Wyslij_zmiany" ) + "</a>", onclick );
			sLink += String.format( " | <a href=\"javascript://nop/\" onclick='%s'>" + oMessage.getString( "Anuluj_zmiany" ) + "</a>", onclick2 );
		}

		return sLink;
	}

	/**
	 * Handles two row types. A DocumentData row gets only show, edit and delete links. Any other
	 * row is cast to ExtendedDocumentData and gets the full set that getDocumentActionLink builds,
	 * with a shorter delete confirmation. Both branches flip bLeft once.
	 */
	public String getOldDocumentActionLink() throws Exception {
		Object obj = getCurrentRowObject( );

		if ( obj instanceof DocumentData ) {
			DocumentData lObject = (DocumentData) getCurrentRowObject( );

			// This href attribute is unquoted, so its value ends at the first space or >; the
			// value built here contains no spaces before the closing ).
			String sLink = "<a href=javascript:Viewer('ShowFile.do?fileName=" + Tools.encodeStringBase64( String.valueOf( lObject.getLFileId( ) ) ) + "'," + bLeft + ")> "
					+ oMessage.getString( "Pokaz" ) + "</A>";

			if ( bLeft == true ) {
				bLeft = false;
			} else {
				bLeft = true;
			}

			long lRight = lObject.getLDocumentRights( );

			// Same bit decoding as getDocumentActionLink: bits 0–1 give the delete field and bits
			// 2–3 the modify field, each compared with 1 after subtracting one.
			long lDeleteRight = ( lRight & 0x00000003 ) - 1;
			long lModifyRight = ( ( lRight & 0x0000000C ) / 0x00000004 ) - 1;

			if ( lModifyRight == 0 ) {
				sLink += " | <a href=\"javascript://nop/\" onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditDocument.do?documentId=" + lObject.getLDocumentId( )
						+ "&docClassId=" + lObject.getLDocClassId( ) + "\",  id: \"documents\", postFunction: FreezeScreenAndClose() }); return false;'>" + oMessage.getString( "Zmien" ) + "</a>";
			}

			// In this branch the delete request carries only documentId and docClassId, with no
			// fileId.
			if ( lDeleteRight == 0 ) {
				sLink += " | <a href=\"javascript://nop/\" "
						+ "onclick='"
						+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDocument.do?documentId="
						+ lObject.getLDocumentId( ) + "&docClassId=" + lObject.getLDocClassId( ) + "\",  id: \"documents\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose() })):(false)'>"
						+ oMessage.getString( "Usun" ) + "</a>";
			}

			return sLink;
		} else {
			// The fallback branch casts without a type check, so a row that is neither
			// DocumentData nor ExtendedDocumentData throws ClassCastException here.
			ExtendedDocumentData lObject = (ExtendedDocumentData) getCurrentRowObject( );

			String sLink = "<a href=javascript:Viewer('ShowFile.do?fileName=" + Tools.encodeStringBase64( String.valueOf( lObject.getLFileId( ) ) ) + "'," + bLeft + ")> "
					+ oMessage.getString( "Pokaz" ) + "</A>";

			if ( bLeft == true ) {
				bLeft = false;
			} else {
				bLeft = true;
			}

			long lRight = lObject.getLDocumentRights( );

			long lDeleteRight = ( lRight & 0x00000003 ) - 1;
			long lModifyRight = ( ( lRight & 0x0000000C ) / 0x00000004 ) - 1;
			FileVersions fileVersions = lObject.getFileVersions( );
			String state = fileVersions == null ? null : fileVersions.getState( );
			String checkout_user = fileVersions == null ? null : fileVersions.getCheckout_user( );
			final boolean STATE_EDIT = state != null && state.equals( FileVersions.State.STATE_EDIT.toString( ) );
			final boolean IS_NEWEST = lObject.isNewest( );

			// Mirrors getDocumentActionLink: edit is limited to the newest version, but the delete
			// confirm below has no note about newer versions.
			if ( lModifyRight == 0 && IS_NEWEST ) {
				sLink += " | <a href=\"javascript://nop/\" onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditDocument.do?documentId=" + lObject.getLDocumentId( )
						+ "&docClassId=" + lObject.getLDocClassId( ) + "\",  id: \"documents\", postFunction: FreezeScreenAndClose() }); return false;'>" + oMessage.getString( "Zmien" )
						+ "</a>";
			}

			if ( lDeleteRight == 0 ) {
				sLink += " | <a href=\"javascript://nop/\" "
						+ "onclick='"
						+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDocument.do?documentId="
						+ lObject.getLDocumentId( ) + "&docClassId=" + lObject.getLDocClassId( ) + "&fileId=" + lObject.getLFileId( )
						+ "\",  id: \"documents\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose() })):(false)'>" + oMessage.getString( "Usun" ) + "</a>";
			}

			if ( !STATE_EDIT && lModifyRight == 0 ) {
				String newWindow = "window.open(\"ShowFile.do?fileName=" + Tools.encodeStringBase64( String.valueOf( lObject.getLFileId( ) ) ) + "&applet=true" + "\");";
				String path = "CheckOutFile.do?fileId=" + lObject.getLFileId( );
				String onclick = "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"" + path + "\",  id: \"documents\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose() });"
						+ newWindow;
				sLink += String.format( " | <a href=\"javascript://nop/\" onclick='%s'>" + oMessage.getString( "Pobierz_do_zmiany" ) + "</a>", onclick );
			}

			// Same checkout-owner rule as getDocumentActionLink: case-insensitive match of the
			// checkout user against the current user, and only while the file is in edit state.
			if ( lModifyRight == 0 && STATE_EDIT && checkout_user != null && checkout_user.compareToIgnoreCase( lObject.getCurrentUser( ) ) == 0 ) {
				String onclick = "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"CheckInFile.do?documentId=" + lObject.getLDocumentId( ) + "&classId=" + lObject.getLDocClassId( )
						+ "\",  id: \"documents\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose() })";
				String onclick2 = "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"CheckOutFileUndo.do?fileId=" + lObject.getLFileId( )
						+ "\",  id: \"documents\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose() })";
				sLink += String.format( " | <a href=\"javascript://nop/\" onclick='%s'>" + oMessage.getString( "Wyslij_zmiany" ) + "</a>", onclick );
				sLink += String.format( " | <a href=\"javascript://nop/\" onclick='%s'>" + oMessage.getString( "Anuluj_zmiany" ) + "</a>", onclick2 );
			}

			return sLink;
		}
	}

	/**
	 * Accepts either an ExtendedDocumentData row directly or an ActivityVariable that wraps one.
	 * Any other row type fails at the ActivityVariable cast, and a null wrapped document fails at
	 * getLFileId.
	 */
	public String getDocumentInfoLink() throws Exception {
		ExtendedDocumentData lObject;

		Object currentRow = getCurrentRowObject( );

		if ( currentRow instanceof ExtendedDocumentData ) {
			lObject = (ExtendedDocumentData) currentRow;
		} else {
			ActivityVariable av = (ActivityVariable) currentRow;
			lObject = av.getExtendedDocumentData( );
		}

		String url = "ShowDocumentInformation.do?fileId=" + Tools.encodeStringBase64( String.valueOf( lObject.getLFileId( ) ) ) + "&docClassId=" + lObject.getLDocClassId( );
		// showPopup opens the information page at the mouse position taken from the click event's
		// pageX and pageY. Returning false keeps the "#" href from scrolling the page.
		String script = "showPopup('" + url + "', '" + oMessage.getString( "Informacje_o_dokumencie" ) + "', event.pageX, event.pageY); return false;";

		String sRet = "<a href=\"#\" onclick=\"" + script + "\">"
				+ "<img src=\"pages/images/inf.gif\" /></a>";

		return sRet;
	}

	/**
	 * Unlike gethiddenDocumentLink, the file id is emitted raw, without Base64 encoding.
	 */
	public String gethiddenProcessDocumentLink() throws Exception {
		SearchProcessVariable lObject = (SearchProcessVariable) getCurrentRowObject( );
		return "fileName=" + lObject.getFileId( );
	}

	/**
	 * Viewer link for a SearchProcessVariable row. It uses the Base64 form of the file id, reads
	 * bLeft, then flips it for the next row.
	 */
	public String getDocumentLink() throws Exception {
		String sLink;
		SearchProcessVariable lObject = (SearchProcessVariable) getCurrentRowObject( );

		sLink = "<a href=javascript:Viewer('ShowFile.do?fileName=" + Tools.encodeStringBase64( String.valueOf( lObject.getFileId( ) ) ) + "'," + bLeft + ")> "
				+ oMessage.getString( "Pokaz_obraz" ) + "</A>";

		if ( bLeft == true ) {
			bLeft = false;
		} else {
			bLeft = true;
		}
		return sLink;
	}

	/**
	 * All three are full-page links keyed by the process key. Only the delete link asks for
	 * confirmation; its onclick returns confirm's result, so Cancel stops the navigation.
	 */
	public String getProcessViewLink() throws Exception {
		SearchProcessVariable lObject = (SearchProcessVariable) getCurrentRowObject( );
		String sLink;
		sLink = "<a href=\"ShowProcessHistory.do?ProcessId=" + lObject.getProcessKey( ) + "\">" + oMessage.getString( "Historia" ) + "</a>";
		sLink += " | <a href=\"AbortProcess.do?ProcessId=" + lObject.getProcessKey( ) + "\">" + oMessage.getString( "Anuluj" ) + "</a>";
		sLink += " | <a onclick=\"javascript:return confirm('"
				+ oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?')\"" +
				" href=\"DeleteProcess.do?ProcessId=" + lObject.getProcessKey( ) + "\">" + oMessage.getString( "Usun" ) + "</a>";

		return (sLink);
	}

	/**
	 * A row the user can execute links to ProcesActivity.do. Any other row links to
	 * ShowDetailHistory.do with the activity key renamed histActivityId and the process key passed
	 * as ProcessId.
	 */
	public String getTaskLink() throws Exception {
		String sLink;
		HistoryVariable lObject = (HistoryVariable) getCurrentRowObject( );

		if ( lObject.isBCanUserExecute( ) == true ) {
			sLink = "<a href=\"ProcesActivity.do?activityId="
					+ lObject.getActivityKey( ) + "&processKey=" + lObject.getProcessKey( ) + "\">"
					+ oMessage.getString( "Wykonaj" ) + "</a>";
		} else {
			sLink = "<a href=\"ShowDetailHistory.do?histActivityId="
					+ lObject.getActivityKey( ) + "&ProcessId=" + lObject.getProcessKey( ) + "\">"
					+ oMessage.getString( "Szczegoly" ) + "</a>";
		}

		return sLink;
	}

	/**
	 * Same choice as getTaskLink, applied to SearchProcessVariable rows instead of HistoryVariable
	 * rows.
	 */
	public String getTaskVariableLink() throws Exception {
		String sLink;
		SearchProcessVariable lObject = (SearchProcessVariable) getCurrentRowObject( );

		if ( lObject.isBCanUserExecute( ) == true ) {
			sLink = "<a href=\"ProcesActivity.do?activityId="
					+ lObject.getActivityKey( ) + "&processKey=" + lObject.getProcessKey( ) + "\">"
					+ oMessage.getString( "Wykonaj" ) + "</a>";
		} else {
			sLink = "<a href=\"ShowDetailHistory.do?histActivityId="
					+ lObject.getActivityKey( ) + "&ProcessId=" + lObject.getProcessKey( ) + "\">"
					+ oMessage.getString( "Szczegoly" ) + "</a>";
		}

		return sLink;
	}

	/**
	 * Returns only the target path and query, without an anchor tag, choosing between the same two
	 * actions as getTaskVariableLink.
	 */
	public String getHiddenTaskVariableLink() throws Exception {
		String sLink;
		SearchProcessVariable lObject = (SearchProcessVariable) getCurrentRowObject( );

		if ( lObject.isBCanUserExecute( ) == true ) {
			sLink = "ProcesActivity.do?activityId=" + lObject.getActivityKey( ) + "&processKey=" + lObject.getProcessKey( );
		} else {
			sLink = "ShowDetailHistory.do?histActivityId=" + lObject.getActivityKey( ) + "&ProcessId=" + lObject.getProcessKey( );
		}

		return sLink;
	}

	/**
	 * Joined with the literal amp; and no ampersand, as in gethiddenLink. Activity 3 of process 8
	 * gives histActivityId=3amp;ProcessId=8.
	 */
	public String getHiddenTaskLink() throws Exception {
		HistoryVariable lObject = (HistoryVariable) getCurrentRowObject( );

		return "histActivityId="
				+ lObject.getActivityKey( ) + "amp;ProcessId=" + lObject.getProcessKey( );
	}

	/**
	 * Three AJAX links for a package, all loading into tabContent1: full update, header-only
	 * update (actionType=packageHeader) and delete behind a confirm.
	 */
	public String getPackageLink() throws Exception {
		PackageInfo lObject = (PackageInfo) getCurrentRowObject( );

		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='new AjaxJspTag.PreFunctionUpdateInvoke({href: \"UpdatePackage.do?pkgId=" + lObject.getId( ) + "\",	id: \"tabContent1\" }); return false;'>"
				+ oMessage.getString( "Odswiez" ) + "</a> | <a href=\"javascript://nop/\" "
				+ "onclick='new AjaxJspTag.PreFunctionUpdateInvoke({href: \"UpdatePackage.do?pkgId=" + lObject.getId( ) + "&actionType=packageHeader" + "\",  id: \"tabContent1\" }); return false;'>"
				+ oMessage.getString( "Odswiez_naglowek" ) + "</a> | <a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeletePackage.do?pkgId=" + lObject.getId( )
				+ "\",	id: \"tabContent1\" })):(false)'>" + oMessage.getString( "Usun" ) + "</a>";

		return (sLink);
	}

	/**
	 * Both names are URL-encoded as UTF-8. URLEncoder turns double quotes into %22 and single
	 * quotes into %27, so the values cannot end the JavaScript strings or the single-quoted
	 * attribute. confirmDeleteGroupFromUser receives the action path and the element to refresh.
	 */
	public String getGroupUserLink() throws Exception {
		UserInfo lObject = (UserInfo) getCurrentRowObject( );

		String userName = URLEncoder.encode( lObject.getM_sUserName( ), "UTF-8" );
		String groupName = URLEncoder.encode( lObject.getM_sSpecialValue( ), "UTF-8" );
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='javascript:return confirmDeleteGroupFromUser(\"" + userName + "\", \"" + groupName + "\", \"DeleteUserFromGroup.do\", \"groupusers\")' >" + oMessage.getString( "Usun_z_grupy" ) + "</a>";

		return (sLink);
	}

	/**
	 * The mirror of getGroupUserLink for a GroupInfo row: here the special value holds the user
	 * name. The link posts to DeleteGroupFromUser.do and refreshes usergroups.
	 */
	public String getUserGroupLink() throws Exception {
		GroupInfo lObject = (GroupInfo) getCurrentRowObject( );

		String userName = URLEncoder.encode( lObject.getM_sSpecialValue( ), "UTF-8" );
		String groupName = URLEncoder.encode( lObject.getM_sGroupName( ), "UTF-8" );
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='javascript:return confirmDeleteGroupFromUser(\"" + userName + "\", \"" + groupName + "\", \"DeleteGroupFromUser.do\", \"usergroups\")' >" + oMessage.getString( "Usun_grupe" ) + "</a>";

		return (sLink);
	}

	/**
	 * The same group name is escaped two ways. The edit link puts it into a URL, so it is
	 * URL-encoded. The delete link passes it as a JavaScript string argument, so it goes through
	 * escapeJsInHtmlAttribute instead.
	 */
	public String getGroupLink() throws Exception {
		GroupInfo lObject = (GroupInfo) getCurrentRowObject( );

		String groupName = lObject.getM_sGroupName( );
		String encodedGroupName = URLEncoder.encode( groupName, "UTF-8" );

		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditGroup.do?groupId=" + encodedGroupName
				+ "\", postFunction: CloseFreezeScreen(), id: \"groups\" }); return false;'>" + oMessage.getString( "Zmien" ) + "</a> | <a href=\"javascript://nop/\" "
				+ "onclick='javascript:return confirmDeleteGroup(\"" + escapeJsInHtmlAttribute( groupName ) + "\", \"groups\")'>" + oMessage.getString( "Usun" ) + "</a>";

		return (sLink);
	}

	/**
	 * Active users get edit and deactivate links. Inactive users get activate, an edit that reuses
	 * initDeactivatePanel with true as its second argument, and a confirmed delete.
	 */
	public String getUserLink() throws Exception {
		UserInfo lObject = (UserInfo) getCurrentRowObject( );
		String sLink = "";

		if ( lObject.getActive( ) ) {
			sLink = ""
					+ "<a href=\"javascript://nop/\" "
					+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditUser.do?userId=\"+encodeURIComponent(\""
					+ lObject.getM_sUserName( ).replaceAll( "\\\\", "\\\\\\\\" )
					+ "\"), postFunction: function(){ CloseFreezeScreen(); disableOrEnablePasswordsDependOnDomains(); }, id: \"tabContent\" }); return false;'>" + oMessage.getString( "Zmien" ) + "</a> | "
					+
					"<a href=\"javascript://nop/\" onclick='FreezeScreen(); initDeactivatePanel(encodeURIComponent(\"" + lObject.getM_sUserName( ).replaceAll( "\\\\", "\\\\\\\\" ) + "\"), false)' >"
					+ oMessage.getString( "Dezaktywuj" ) + "</a>";
		} else {
			// Every use of the name here applies the same backslash doubling as the active branch,
			// so names with backslashes reach the activation, edit and delete calls intact.
			sLink =
					"<a href=\"javascript://nop/\" "
							+ "onclick='FreezeScreen(); initActivationPanel(encodeURIComponent(\""
							+ lObject.getM_sUserName( ).replaceAll( "\\\\", "\\\\\\\\" )
							+ "\"))'>" + oMessage.getString( "Aktywuj" ) + "</a> | "
					+ "<a href=\"javascript://nop/\" "
							+ "onclick='FreezeScreen(); initDeactivatePanel(encodeURIComponent(\""
							+ lObject.getM_sUserName( ).replaceAll( "\\\\", "\\\\\\\\" ) + "\"), true)' >" + oMessage.getString( "Edytuj" ) + "</a> | "
							+ "<a href=\"javascript://nop/\" "
							+ "onclick='javascript:return (confirm(\"" + oMessage.getString( "potwierdzenie_usuniecia_uzytkownika" ) + "\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteUser.do?userId=\"+encodeURIComponent(\""
							+ lObject.getM_sUserName( ).replaceAll( "\\\\", "\\\\\\\\" )
							+ "\"), preFunction:FreezeScreen(), postFunction: CloseFreezeScreen(), id: \"users\" })):(false)'>" + oMessage.getString( "Usun" ) + "</a>";

		}

		return (sLink);
	}

	/**
	 * Builds a confirmed AJAX delete of a participant mapping, identified by package, process
	 * definition, participant and user. The result refreshes tabContent1.
	 */
	public String getMapLink() throws Exception {
		MapInfo lObject = (MapInfo) getCurrentRowObject( );
		log.debug( "Ok1" );
		String sUserName = lObject.getM_sUserName( );
		// Only spaces are rewritten, so "a b" becomes "a%20b"; every other character reaches the
		// URL unchanged.
		sUserName = sUserName.replaceAll( "[ ]", "%20" );
		log.debug( "sUserName:" + sUserName );

		String sLink = "<a href=\"javascript://nop/\" " + "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteMap.do?pkgId=" + lObject.getM_sPkgId( )
				+ "&procDefId=" + lObject.getM_sProcDefId( ) + "&partId=" + lObject.getM_sParticipantId( ) + "&userId=" + sUserName + "\",	id: \"tabContent1\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return (sLink);
	}

	/**
	 * Produces an info icon whose mouseover opens a sticky tooltip with the process name,
	 * description, initiator, start time and finish time.
	 */
	public String getProcessInfoLink() throws Exception {
		SearchProcessVariable searchProcessVar = (SearchProcessVariable) getCurrentRowObject( );
		searchProcessVar.getProcessName( );

		// Name and description pass through String.valueOf, so a null shows as the text null, and
		// then through escapeHtml4 so they display as text inside the tooltip table. The other
		// three values are inserted as they are.
		String sToolTipText = "<table>"
				+ "<TR><TD>" + oMessage.getString( "Nazwa_procesu" ) + ":</TD><TD>" + StringEscapeUtils.escapeHtml4( String.valueOf( searchProcessVar.getProcessName( ) ) ) + "</TD></TR>"
				+ "<TR><TD>" + oMessage.getString( "Opis_procesu" ) + ":</TD><TD>" + StringEscapeUtils.escapeHtml4( String.valueOf( searchProcessVar.getProcessDescription( ) ) ) + "</TD></TR>"
				+ "<TR><TD>" + oMessage.getString( "Inicjator" ) + ":</TD><TD>" + searchProcessVar.getProcessInitiator( ) + "</TD></TR>"
				+ "<TR><TD>" + oMessage.getString( "Data_rozpoczecia" ) + ":</TD><TD>" + searchProcessVar.getProcessStartTime( ) + "</TD></TR>"
				+ "<TR><TD>" + oMessage.getString( "Data_zakonczenia" ) + ":</TD><TD>" + searchProcessVar.getProcessFinishTime( ) + "</TD></TR></TABLE>";

		// The whole tooltip table is escaped once more with escapeJsInHtmlAttribute, because it
		// sits inside a single-quoted JavaScript string in a double-quoted onmouseover attribute.
		String sRet = "<a href=\"#\" onmouseover=\""

				+ "Tip('" + escapeJsInHtmlAttribute( sToolTipText ) + "',CLOSEBTN, true,CLOSEBTNCOLORS, ['', '#28529C', '', '#E85C00'], STICKY, true,TITLE, '"
				+ oMessage.getString( "Informacje_o_procesie" ) + "')\"" + "><img src=\"pages/images/inf.gif\" /></a>";

		return sRet;
	}

	/**
	 * Full-page link to the detailed rights view, keyed by module, submodule and element id from
	 * the MainRightsTable row.
	 */
	public String getRightsActionLink() throws Exception {
		MainRightsTable lObject = (MainRightsTable) getCurrentRowObject( );

		String sLink = "<a href=\"ShowDetailRights.do?moduleName=" + lObject.getM_sModuleName( ) + "&subModuleName=" + lObject.getM_sSubModuleName( ) + "&elementId="
				+ lObject.getM_sElementId( ) + "\">" + oMessage.getString( "Pokaz_uprawnienia" ) + "</a>";

		return sLink;
	}

	/**
	 * The activity id in the URL is taken from the variable's name field, and the process id
	 * becomes procTypeId.
	 */
	public String getEditActivityLink() throws Exception {
		ActivityVariable lObject = (ActivityVariable) getCurrentRowObject( );

		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditActivity.do?activityId=" + lObject.getM_sVariableName( ) + "&procTypeId=" + lObject.getSProcessId( )
				+ "\",	id: \"tabContent1\" }); return false;'>"
				+ oMessage.getString( "Edytuj" ) + "</a>";

		return sLink;
	}

	/**
	 * Returns an empty cell for every row.
	 */
	public String getDetailRightsActionLink() throws Exception {
		return "";
	}

	/**
	 * The labels here come from MessageHelper rather than the request-bound oMessage. A row that
	 * is not deletable gets an empty cell.
	 */
	public String getDelegationLink() throws Exception {
		SubstitutionDto delegation = (SubstitutionDto) getCurrentRowObject( );
		if ( delegation.isDeletable( ) ) {
			String sLink = "<a href=\"javascript://nop/\" "
					+ "onclick='"
					+ "javascript:return (confirm(\"" + MessageHelper.getMessage( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDelegation.do?delegationId="
					+ delegation.getId( ) + "\",  id: \"userDelegation\" })):(false)'>" + MessageHelper.getMessage( "Usun" ) + "</a>";
			return sLink;
		}
		return "";
	}

	public String getDeviceLink() throws Exception {
		Device lObject = (Device) getCurrentRowObject( );

		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDevice.do?deviceId=" + lObject.getId( )
				+ "\",	id: \"devices\" })):(false)'>" + oMessage.getString( "Usun" ) + "</a>";

		return sLink;
	}

	public String getDirectoryLink() throws Exception {
		Directory lObject = (Directory) getCurrentRowObject( );

		// Confirmed AJAX delete of a directory by id; the result replaces the directories element.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDirectory.do?directoryId="
				+ lObject.getId( ) + "\",	id: \"directories\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return sLink;
	}

	public String getDocClassLink() throws Exception {
		DocumentClass lObject = (DocumentClass) getCurrentRowObject( );

		// Delete refreshes docclasses, edit loads into tabContent1, and the ^ link posts
		// MoveUpDocClass.do and refreshes docclasses again. The edit and move links call
		// FreezeScreen before starting the request.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDocClass.do?docClassId=" + lObject.getId( )
				+ "\", preFunction:FreezeScreen(), postFunction: CloseFreezeScreen(), id: \"docclasses\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a> | <a href=\"javascript://nop/\" " + "onclick='FreezeScreen(); "
				+ "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditDocClass.do?docClassId=" + lObject.getId( ) + "\",	postFunction: CloseFreezeScreen(), id: \"tabContent1\" }); return false;'>"
				+ oMessage.getString( "Edytuj" ) + "</a> | <a href=\"javascript://nop/\" " + "onclick='FreezeScreen(); "
				+ "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"MoveUpDocClass.do?docClassId=" + lObject.getId( ) + "\",	postFunction: CloseFreezeScreen(), id: \"docclasses\" }); "
				+ "return false;'>^</a>";

		return sLink;
	}

	public String getIndexLink() throws Exception {
		IndexTable lObject = (IndexTable) getCurrentRowObject( );

		// Every index action carries both the index id and its document class id. Delete and
		// move-up refresh indecies-table, while edit loads into indecies.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteIndex.do?indexId=" + lObject.getId( )
				+ "&docclassId=" + lObject.getDocclassId( ) + "\", preFunction:FreezeScreen(), postFunction: CloseFreezeScreen()," +
				"id: \"indecies-table\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a> | <a href=\"javascript://nop/\" onclick='FreezeScreen();" + "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditIndex.do?indexId=" + lObject.getId( )
				+ "&docclassId=" + lObject.getDocclassId( ) + "\",	postFunction: CloseFreezeScreen(),id: \"indecies\" }); return false;'>" + oMessage.getString( "Edytuj" )
				+ "</a> |  <a href=\"javascript://nop/\" " + "onclick='FreezeScreen(); "
				+ "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"MoveUpIndex.do?indexId=" + lObject.getId( ) + "&docclassId=" + lObject.getDocclassId( )
				+ "\", postFunction: CloseFreezeScreen(), id: \"indecies-table\" }); return false;'>^</a>";

		return sLink;
	}

	public String getActionLink() throws Exception {
		ActionTable lObject = (ActionTable) getCurrentRowObject( );

		// Delete refreshes the actions element and edit loads into actionSection. Both carry
		// actionId and docclassId.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteAction.do?actionId=" + lObject.getId( )
				+ "&docclassId=" + lObject.getDocclassId( ) + "\",	id: \"actions\" })):(false)'>" + oMessage.getString( "Usun" ) + "</a> | <a href=\"javascript://nop/\" "
				+ "onclick='new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditAction.do?actionId=" + lObject.getId( ) + "&docclassId=" + lObject.getDocclassId( )
				+ "\",	id: \"actionSection\" }); return false;'>" + oMessage.getString( "Zmien" ) + "</a>";
		return sLink;
	}

	public String getLinkLink() throws Exception {
		LinkTable lObject = (LinkTable) getCurrentRowObject( );

		// Confirmed delete refreshes links; edit loads into tabContent1.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteLink.do?linkId=" + lObject.getId( )
				+ "\",	id: \"links\" })):(false)'>" + oMessage.getString( "Usun" )
				+ "</a> | <a href=\"javascript://nop/\" onclick='new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditLink.do?linkId=" + lObject.getId( ) + "\",	id: \"tabContent1\" }); return false;'>"
				+ oMessage.getString( "Edytuj" ) + "</a>";
		return sLink;
	}

	public String getIndexLinksLink() throws Exception {
		LinkIndexTable lObject = (LinkIndexTable) getCurrentRowObject( );

		// Delete and move-up send both indexId and linkId, while edit sends only indexId. The
		// move-up link ends with CloseFreezeScreen1 rather than CloseFreezeScreen.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteLinkIndex.do?indexId=" + lObject.getId( )
				+ "&linkId=" + lObject.getLinkId( ) + "\",	id: \"indecies\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>" + " | <a href=\"javascript://nop/\" "
				+ "onclick='new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditLinkIndex.do?indexId=" + lObject.getId( ) + "\",	id: \"indecies\" }); return false;'>" + oMessage.getString( "Edytuj" )
				+ "</a> "
				+ "|  <a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); "
				+ "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"MoveUpLinkIndex.do?indexId=" + lObject.getId( ) + "&linkId=" + lObject.getLinkId( )
				+ "\", postFunction: CloseFreezeScreen1(), id: \"indecies\" }); return false;'>^</a>";

		return sLink;
	}

	public String getLinkConnectionLink() throws Exception {
		LinkConnectionTable lObject = (LinkConnectionTable) getCurrentRowObject( );

		// Confirmed delete of a link connection; both connection id and link id are passed, and
		// connections is refreshed.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteLinkConnection.do?connectionId="
				+ lObject.getId( ) + "&linkId=" + lObject.getLinkId( ) + "\",	id: \"connections\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";
		return sLink;
	}

	/**
	 * Bare linkId fragment for an archive link row.
	 */
	public String gethiddenArchiveLinkLink() throws Exception {
		LinkTable lObject = (LinkTable) getCurrentRowObject( );
		return "linkId=" + lObject.getId( );
	}

	public String getEditProcessLink() throws Exception {
		ProcesType lObject = (ProcesType) getCurrentRowObject( );
		// The process type id and package id are built once as a query string and then appended to
		// EditProcess.do.
		String params = "procTypeId=" + lObject.getSProcTypeId( ) + "&processPackageId=" + lObject.getSPackageId( );

		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='" + "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditProcess.do?" + params + "\",	id: \"tabContent1\" }); return false;'>"
				+ oMessage.getString( "Edytuj" ) + "</a>";

		return (sLink);
	}

	public String getEmailNotificationLink() throws Exception {
		EmailNotificationTable lObject = (EmailNotificationTable) getCurrentRowObject( );

		// The process type name is sent as procTypeId; processEmailNotifications is refreshed
		// after deletion.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteEmailNotification.do?emailNotifId="
				+ lObject.getId( ) + "&procTypeId=" + lObject.getSProcessTypeName( ) + "\",	id: \"processEmailNotifications\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";
		return sLink;
	}

	public String getEmailTaskNotificationLink() throws Exception {
		EmailNotificationTable lObject = (EmailNotificationTable) getCurrentRowObject( );

		// Same as getEmailNotificationLink, plus the task name as activityId, which ties the
		// deletion to a task-level notification.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteEmailNotification.do?emailNotifId="
				+ lObject.getId( ) + "&procTypeId=" + lObject.getSProcessTypeName( ) + "&activityId=" + lObject.getSTaskName( ) + "\", id: \"processEmailNotifications\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";
		return sLink;
	}

	public String getDocumentTemplateLink() throws Exception {
		DocumentTemplateTable lObject = (DocumentTemplateTable) getCurrentRowObject( );
		// Confirmed delete of a document template, sending both template id and process id.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDocumentTemplate.do?docTemplateId="
				+ lObject.getId( ) + "&processId=" + lObject.getProcessId( ) + "\",	id: \"documenttemplates\" })):(false)'>" + oMessage.getString( "Usun" ) + "</a>";
		return sLink;
	}

	/**
	 * Builds the document cell inside a task: show, an optional detach, and check-out or
	 * check-in/undo links. Whether detach reloads the task page depends on two request attributes
	 * that the request may or may not carry.
	 */
	public String getShowDocumentLink() throws Exception {
		HttpServletRequest request = (HttpServletRequest) this.getPageContext( ).getRequest( );
		// bRewriteIdxFromDocToProcess switches detach into the mask-and-reload variant.
		// rewriteIdxDocIds is a comma list of file ids, so "12,15" becomes ["12","15"]. Items are
		// compared as exact strings, so "12, 15" would give " 15" and not match 15.
		Boolean refresh = (Boolean) request.getAttribute( "bRewriteIdxFromDocToProcess" );
		String rewriteIdxDocIds = (String) request.getAttribute( "rewriteIdxDocIds" );
		List<String> rewriteIdxDocIdsList = new ArrayList<String>( );
		if ( !Tools.isNullOrEmpty( rewriteIdxDocIds ) ) {
			rewriteIdxDocIdsList = Arrays.asList( rewriteIdxDocIds.split( "," ) );
		}
		String sRet;
		ActivityVariable lObject = (ActivityVariable) getCurrentRowObject( );
		// The newest file id is used both for the viewer and as the key looked up in the rewrite
		// list; a null wrapped document fails here.
		String newestFileId = Long.toString( lObject.getExtendedDocumentData( ).getLFileId( ) );
		String encodedFileId = Tools.encodeStringBase64( newestFileId );

		sRet = "<a href=\"javascript:Viewer('ShowFile.do?fileName=" + encodedFileId + "&processId=" + lObject.getSProcessId( ) + "'," + this.bLeft + ")\">"
				+ oMessage.getString( "Pokaz_dokument" ) + "</a>";

		// Detach appears only when owner and performer are both set and equal. The owner is read
		// straight from the m_sOwner field, not through a getter.
		if ( lObject.m_sOwner != null && lObject.getSPerformer( ) != null && lObject.m_sOwner.compareTo( lObject.getSPerformer( ) ) == 0 ) {
			sRet += " | <a href=\"javascript://nop/\" " + "onclick='javascript:deletedDocumentId=" + newestFileId + "; ";
			// refresh must be a non-null true and this file must be in the list. The handler then
			// starts the detach request, overlays an Ext LoadMask on a fixed full-page div, and
			// after 2000 ms sends the page to ProcesActivity.do under the request's context path.
			if ( refresh != null && refresh && rewriteIdxDocIdsList.contains( newestFileId ) ) {
				sRet += "var answer = confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_odlaczyc" ) + "?\"); "
						+ "if(answer) { new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDocumentFromProcess.do?fileId=" + lObject.getIID( ) + "&processId="
						+ lObject.getSProcessId( ) + "&activityId=" + lObject.getSActivityId( ) + "\", " +
						"preFunction:FreezeScreen, postFunction: deleteDocFromProcessPostFunction, id: \"documents\" });"
						+ "var maskDiv = Ext.DomHelper.append( Ext.getBody(), {tag: \"div\",id: \"archive_loading_mask\"}, true );"
						+ "maskDiv.setStyle( {\"position\":\"fixed\",\"left\": 0,\"top\": 0,\"width\": \"100%\",\"height\":\"100%\",\"z-index\": 20000} );"
						+ "var mask = new Ext.LoadMask( maskDiv, { msg: \"" + oMessage.getString( "Trwa_synchronizacja" ) + "\"} );" + "mask.show(); "
						+ "window.setTimeout(function(){"
						+ "window.location=\"" + request.getContextPath( ) + "/ProcesActivity.do?activityId=" + lObject.getSActivityId( ) + "&processKey=" + lObject.getSProcessId( )
						+ "\";}, 2000);"
						+ "}'>";

			} else {
				// Without the refresh case, detach is a plain confirmed AJAX request that runs
				// deleteDocFromProcessPostFunction after the documents element updates.
				sRet += "return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_odlaczyc" )
						+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDocumentFromProcess.do?fileId="
						+ lObject.getIID( ) + "&processId=" + lObject.getSProcessId( ) + "&activityId=" + lObject.getSActivityId( ) + "\", " +
						"preFunction:FreezeScreen, postFunction: deleteDocFromProcessPostFunction, id: \"documents\" })):(false)'>";
			}

			sRet += oMessage.getString( "Odlacz" ) + "</a>";
		}

		// Checkout state is read from the wrapped document. A missing FileVersions yields no edit
		// state, so check-out is shown and check-in/undo is not.
		ExtendedDocumentData document = lObject.getExtendedDocumentData( );
		FileVersions fileVersions = document.getFileVersions( );
		String state = fileVersions == null ? null : fileVersions.getState( );
		String checkout_user = fileVersions == null ? null : fileVersions.getCheckout_user( );
		final boolean STATE_EDIT = state != null && state.equals( FileVersions.State.STATE_EDIT.toString( ) );

		// Here check-out needs no modify right or newest-version test, unlike
		// getDocumentActionLink. The path adds forward=showDocuments with process and activity ids
		// so the server can return to the task's document list.
		if ( !STATE_EDIT ) {
			String newWindow = "window.open(\"ShowFile.do?fileName=" + Tools.encodeStringBase64( String.valueOf( document.getLFileId( ) ) ) + "&applet=true" + "\");";
			String path = "CheckOutFile.do?forward=showDocuments&processId=" + document.getSProcessId( ) + "&activityId=" + document.getSActivityId( ) + "&fileId=" + document.getLFileId( );
			String onclick = "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"" + path + "\",  id: \"documents\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose() });" + newWindow;
			sRet += String.format( " | <a href=\"javascript://nop/\" onclick='%s'>" + oMessage.getString( "Pobierz_do_zmiany" ) + "</a>", onclick );
		}

		// Check-in sends forward=task and targets tabContentClose, while undo returns to the
		// document list through forward=showDocuments.
		if ( STATE_EDIT && checkout_user != null && checkout_user.compareToIgnoreCase( document.getCurrentUser( ) ) == 0 ) {
			String onclick = "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"CheckInFile.do?documentId=" + document.getLDocumentId( ) + "&classId=" + document.getLDocClassId( )
					+ "&forward=task" + "\",  id: \"tabContentClose\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose() });";
			String onclick2 = "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"CheckOutFileUndo.do?forward=showDocuments&processId=" + document.getSProcessId( ) + "&activityId=" + document.getSActivityId( ) + "&fileId=" + document.getLFileId( )
					+ "\",  id: \"documents\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose() })";
			sRet += String.format( " | <a href=\"javascript://nop/\" onclick='%s'>" + oMessage.getString( "Wyslij_zmiany" ) + "</a>", onclick );
			sRet += String.format( " | <a href=\"javascript://nop/\" onclick='%s'>" + oMessage.getString( "Anuluj_zmiany" ) + "</a>", onclick2 );
		}

		// The flip happens last, so the viewer link built above used the value from before it.
		if ( this.bLeft == true ) {
			this.bLeft = false;
		} else {
			this.bLeft = true;
		}

		return sRet;
	}

	/**
	 * Gives each search result a show link and an attach link. The attach link adds the document
	 * to the current process activity and then brings the user back to that activity.
	 */
	public String getDocumentForTaskLink() throws Exception {
		HttpServletRequest request = (HttpServletRequest) this.getPageContext( ).getRequest( );

		DocumentData lObject = (DocumentData) getCurrentRowObject( );
		String sLink;


		Boolean refresh = true;

		sLink = "<a href=\"#\" onclick=\"Viewer('ShowFile.do?fileName=" + Tools.encodeStringBase64( String.valueOf( lObject.getLFileId( ) ) ) + "'," + bLeft
				+ "); return false;\"> " + oMessage.getString( "Pokaz_obraz" ) + "</a>"
				+ " | <a href=\"javascript://nop/\" " + "onclick='new AjaxJspTag.PreFunctionUpdateInvoke(" +
				"{href: \"AddDocumentToProcess.do?fileId=" + lObject.getLFileId( ) + "&docclassId=" + lObject.getLDocClassId( ) +
				"&processId=" + lObject.getSProcessId( ) + "&activityId=" + lObject.getSActivityId( ) +
				"\",   id: \"documents\" }); ";
		// Null-safe unboxing test. The script it appends masks the page and, 2000 ms later,
		// reloads the task page.
		if ( refresh != null && refresh ) {
			sLink +=
					"var maskDiv = Ext.DomHelper.append( Ext.getBody(), {tag: \"div\",id: \"archive_loading_mask\"}, true );"
							+ "maskDiv.setStyle( {\"position\":\"fixed\",\"left\": 0,\"top\": 0,\"width\": \"100%\",\"height\":\"100%\",\"z-index\": 20000} );"
							+ "var mask = new Ext.LoadMask( maskDiv, { msg: \"" + oMessage.getString( "Trwa_synchronizacja" ) + "\"} );" + "mask.show(); "
							+ "window.setTimeout(function(){"
							+ "var url = [ document.location.protocol, \"//\", document.location.host, document.location.pathname ].join( \"\" );"
							+ "var lastSymbol = url.lastIndexOf( \"/\" );"
							+ "if ( lastSymbol != 0 && lastSymbol != -1 ) {"
							+ "url = url.substring( 0, lastSymbol );}"
							+ "document.location.href=url+\"/ProcesActivity.do?activityId=" + lObject.getSActivityId( ) + "&processKey=" + lObject.getSProcessId( ) + "\";"
							+ "}, 2000);" +
							"'>" + oMessage.getString( "Dolacz" ) + "</a>";
		} else {
			sLink +=
					"new AjaxJspTag.PreFunctionUpdateInvoke({href: \"SearchDocClasses.do?docclassId=" + lObject.getLDocClassId( ) +
							"&processId=" + lObject.getSProcessId( ) + "&activityId=" + lObject.getSActivityId( ) + "&source=task" +
							"\" , id: \"searchedDocuments\" });" +
							"   return false;'>" + oMessage.getString( "Dolacz" ) + "</a>";
		}

		// The flip runs after both branches, so the viewer link above used the previous row's
		// value.
		if ( bLeft == true ) {
			bLeft = false;
		} else {
			bLeft = true;
		}
		return sLink;
	}

	/**
	 * Chooses among three outcomes for a document-class protection row: full delete plus edit
	 * links, a conditional-only edit link, or plain text that points to the administration rights
	 * page.
	 */
	public String getDocClassProtectionLink() throws Exception {
		DocClassProtection lObject = (DocClassProtection) getCurrentRowObject( );

		String sLink;

		// The group flag arrives as text. Boolean.parseBoolean treats anything but "true" in any
		// case as false, and the last argument passes the opposite of that flag. The same pair is
		// used for all four rights.
		int nReadRight = Authorization.CheckRight( "System.Archive.DocClasses.read", lObject.getUserName( ), Boolean.parseBoolean( lObject.getIsGroupVar( ) ),
				!Boolean.parseBoolean( lObject.getIsGroupVar( ) ) );
		int nModifyRight = Authorization.CheckRight( "System.Archive.DocClasses.modify", lObject.getUserName( ), Boolean.parseBoolean( lObject.getIsGroupVar( ) ),
				!Boolean.parseBoolean( lObject.getIsGroupVar( ) ) );
		int nDeleteRight = Authorization.CheckRight( "System.Archive.DocClasses.delete", lObject.getUserName( ), Boolean.parseBoolean( lObject.getIsGroupVar( ) ),
				!Boolean.parseBoolean( lObject.getIsGroupVar( ) ) );
		int nReleaseRight = Authorization.CheckRight( "System.Archive.DocClasses.release", lObject.getUserName( ), Boolean.parseBoolean( lObject.getIsGroupVar( ) ),
				!Boolean.parseBoolean( lObject.getIsGroupVar( ) ) );

		new DBManagement( );
		// Conditional protections for this user or group and document class. Long.valueOf throws
		// NumberFormatException if the class id is not numeric.
		List<DocumentProtection> conditionRights = CoreServiceFactory.getDocumentProtectionService( ).getDocumentProtectionForUser( lObject.getUserName( ), Boolean.valueOf( lObject.getIsGroupVar( ) ),
				Long.valueOf( lObject.getDocclassId( ) ) );

		// One map feeds both links. generateAjaxActionLink URL-encodes each value and does not
		// keep insertion order.
		Map<String, String> parametersMap = new HashMap<String, String>( 1 );
		parametersMap.put( "userId", lObject.getUserName( ) );
		parametersMap.put( "isGroup", lObject.getIsGroupVar( ) );
		parametersMap.put( "docclassId", lObject.getDocclassId( ) );

		// The full delete and edit pair is offered only when every CheckRight result is nonzero.
		if ( nReadRight != 0 && nModifyRight != 0 && nDeleteRight != 0 && nDeleteRight != 0 && nReleaseRight != 0 ) {
			String sDeleteRight = generateAjaxActionLink( DeleteDocClassProtectionAction.class, parametersMap, "protections-table", oMessage.getString( "Usun" ), oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) );
			String sEditRight = generateAjaxActionLink( EditDocClassProtectionAction.class, parametersMap, "protections", oMessage.getString( "Zmien" ), null );
			sLink = sDeleteRight + " | " + sEditRight;

		} else if ( false == conditionRights.isEmpty( ) ) {
			parametersMap.put( "conditionalEditOnly", Boolean.TRUE.toString( ) );
			sLink = generateAjaxActionLink( EditDocClassProtectionAction.class, parametersMap, "protections", oMessage.getString( "Zmien" ), null );

		} else {
			// Otherwise the cell holds text naming the administration rights path instead of a
			// link.
			sLink = oMessage.getString( "Administracja" ) + "->" + oMessage.getString( "Uprawnienia" );
		}

		return (sLink);
	}

	public String getLinkProtectionLink() throws Exception {
		LinkProtection lObject = (LinkProtection) getCurrentRowObject( );
		String groupUserName = lObject.getUserName( );
		groupUserName = Tools.encodeJavaUTF8String( groupUserName );
		String sLink;
		// Three rights are checked here, and the delete link is offered only when all are nonzero;
		// otherwise the cell shows the administration path text.
		int nReadRight = Authorization.CheckRight( "System.Archive.Links.read", lObject.getUserName( ), Boolean.parseBoolean( lObject.getIsGroupVar( ) ), !Boolean.parseBoolean( lObject.getIsGroupVar( ) ) );
		int nModifyRight = Authorization.CheckRight( "System.Archive.Links.modify", lObject.getUserName( ), Boolean.parseBoolean( lObject.getIsGroupVar( ) ),
				!Boolean.parseBoolean( lObject.getIsGroupVar( ) ) );
		int nDeleteRight = Authorization.CheckRight( "System.Archive.Links.delete", lObject.getUserName( ), Boolean.parseBoolean( lObject.getIsGroupVar( ) ),
				!Boolean.parseBoolean( lObject.getIsGroupVar( ) ) );
		if ( nReadRight != 0 && nModifyRight != 0 && nDeleteRight != 0 && nDeleteRight != 0 ) {
			// The user or group name was passed through Tools.encodeJavaUTF8String above before
			// being put into the URL.
			sLink = "<a href=\"javascript://nop/\" "
					+ "onclick='"
					+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteLinkProtection.do?userId="
					+ groupUserName
					+ "&isGroup=" + lObject.getIsGroupVar( )
					+ "&linkId=" + lObject.getLinkId( ) + "\", id: \"protections\" })):(false)'>"
					+ oMessage.getString( "Usun" ) + "</a>";
		} else {
			sLink = oMessage.getString( "Administracja" ) + "->" + oMessage.getString( "Uprawnienia" );
		}
		return (sLink);
	}

	public String getProcessProtectionLink() throws Exception {
		ProcessProtection lObject = (ProcessProtection) getCurrentRowObject( );
		String groupUserName = lObject.getUserName( );
		groupUserName = Tools.encodeJavaUTF8String( groupUserName );
		String sLink;
		// Only non-global protections can be deleted here; global ones show the administration
		// path text instead.
		if ( !lObject.isGlobal( ) ) {

			sLink = "<a href=\"javascript://nop/\" "
					+ "onclick='"
					+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteProcessProtection.do?userId="
					+ groupUserName + "&isGroup=" + lObject.getIsGroupVar( ) + "&procTypeId=" + lObject.getProcTypeId( )
					+ "\",	id: \"protections\" })):(false)'>" + oMessage.getString( "Usun" ) + "</a>";
		} else {
			sLink = oMessage.getString( "Administracja" ) + "->" + oMessage.getString( "Uprawnienia" );
		}
		return (sLink);
	}

	public String getSystemProtectionLink() throws Exception {
		SystemProtection lObject = (SystemProtection) getCurrentRowObject( );
		String groupUserName = lObject.getUserName( );
		groupUserName = Tools.encodeJavaUTF8String( groupUserName );
		// Deletion is keyed by user or group name, group flag and module name, with screen
		// freezing around the request.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteSystemProtection.do?userId="
				+ groupUserName + "&isGroup=" + lObject.getIsGroupVar( ) + "&moduleId=" + lObject.getModuleName( )
				+ "\",	preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"protections\" })):(false)'>" + oMessage.getString( "Usun" ) + "</a>";

		return (sLink);
	}

	public String getFlatSystemProtectionLink() throws Exception {
		SystemProtectionFlat lObject = (SystemProtectionFlat) getCurrentRowObject( );
		String groupUserName = lObject.getUserName( );
		groupUserName = Tools.encodeJavaUTF8String( groupUserName );
		// The group flag is inserted without quotes, so the JavaScript handler receives it as a
		// bare token, e.g. true or false, rather than as a string.
		String sLink = "<a href=\"javascript://nop/\" " + "onclick='onFlatRightDeleteBtnClick(\"" + groupUserName + "\"," + lObject.getIsGroupVar( ) + ")'>" + oMessage.getString( "Usun" ) + "</a>";

		return (sLink);
	}

	/**
	 * Fills a user selection target through SetUser, passing field userName and kind user. Spaces
	 * in the name become %20 and nothing else is changed.
	 */
	public String getShortUserLink() throws Exception {
		UserInfo lObject = (UserInfo) getCurrentRowObject( );
		String sUserName = lObject.getM_sUserName( );
		sUserName = sUserName.replaceAll( "[ ]", "%20" );

		String sLink = "<a href=\"javascript://nop/\" " + "onclick='SetUser(\"userName\",\"user\",\"" + sUserName + "\"); return false;'>" + oMessage.getString( "Wybierz" ) + "</a>";

		return (sLink);
	}

	public String getShortTaskUserLink() throws Exception {
		UserInfo lObject = (UserInfo) getCurrentRowObject( );
		String sDest = lObject.getM_sSpecialValue( );
		String sUserName = lObject.getM_sUserName( );

		// The destination field comes from the row's special value and is XML-escaped. The user
		// name goes through escapeJsInHtmlAttribute because it becomes a JavaScript string
		// argument.
		String sLink = "<a href=\"javascript://nop/\" " + "onclick='SetUser(\"" + StringEscapeUtils.escapeXml( sDest ) + "\",\"user\",\"" + escapeJsInHtmlAttribute( sUserName ) + "\"); return false;'>"
				+ oMessage.getString( "Wybierz" ) + "</a>";

		return (sLink);
	}

	public String getShortTaskGroupUserLink() throws Exception {
		UserInfo lObject = (UserInfo) getCurrentRowObject( );

		String groupName = lObject.getM_sSpecialValue( );
		groupName = Tools.encodeJavaUTF8String( groupName );
		String sUserName = lObject.getM_sUserName( );
		sUserName = Tools.encodeJavaUTF8String( sUserName );

		// Both names pass through Tools.encodeJavaUTF8String before going into the
		// AddUserToGroup.do URL; the result refreshes groupusers.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"AddUserToGroup.do?groupId=" + groupName + "&userId=" + sUserName
				+ "\", id: \"groupusers\" }); " + "return false;'>"
				+ oMessage.getString( "Dolacz" ) + "</a>";

		return (sLink);
	}

	public String getShortGroupLink() throws Exception {
		GroupInfo lObject = (GroupInfo) getCurrentRowObject( );
		String sUserName = lObject.getM_sGroupName( );

		// The group name is inserted without escaping into the double-quoted SetUser argument,
		// with kind group.
		String sLink = "<a href=\"javascript://nop/\" onclick='SetUser(\"userName\",\"group\",\"" + sUserName + "\"); return false;'>" + oMessage.getString( "Wybierz" ) + "</a>";

		return (sLink);
	}

	public String getShortGroupsLink() throws Exception {
		GroupInfo lObject = (GroupInfo) getCurrentRowObject( );
		// The name is escaped once and used in both branches below.
		String sGroupName = escapeJsInHtmlAttribute( lObject.getM_sGroupName( ) );
		String sUserType = (String) getPageContext( ).getRequest( ).getAttribute( "userType" );
		String sLink = "";
		// The userType request attribute selects which form field SetUser fills: ldapUserGroupName
		// when it equals that text exactly, userGroupName in every other case, including a missing
		// attribute.
		if ( sUserType != null && sUserType.compareTo( "ldapUserGroupName" ) == 0 ) {
			sLink = "<a href=\"javascript://nop/\" " + "onclick='SetUser(\"ldapUserGroupName\",\"\",\"" + sGroupName + "\"); return false;'>" + oMessage.getString( "Wybierz" )
					+ "</a>";
		} else {
			sLink = "<a href=\"javascript://nop/\" " + "onclick='SetUser(\"userGroupName\",\"\",\"" + sGroupName + "\"); return false;'>" + oMessage.getString( "Wybierz" ) + "</a>";
		}
		return (sLink);
	}

	public String getShortGroupUsersLink() throws Exception {
		UserInfo lObject = (UserInfo) getCurrentRowObject( );
		String groupName = lObject.getM_sSpecialValue(); 
		groupName=Tools.encodeJavaUTF8String(groupName);
		String sUserName = lObject.getM_sUserName( );
		sUserName = Tools.encodeJavaUTF8String( sUserName );

		// Builds the same AddUserToGroup.do link as getShortTaskGroupUserLink, from the same two
		// fields.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"AddUserToGroup.do?groupId=" + groupName + "&userId=" + sUserName
				+ "\",	id: \"groupusers\" }); " + "return false;'>"
				+ oMessage.getString( "Dolacz" ) + "</a>";

		return (sLink);
	}

	public String getShortAddGroupLink() throws Exception {
		GroupInfo lObject = (GroupInfo) getCurrentRowObject( );
		// The group name is URL-encoded and then passed through Tools.encodeJavaUTF8String. The
		// user name from the special value is only URL-encoded.
		String groupName = URLEncoder.encode( lObject.getM_sGroupName( ),"UTF-8" );
		groupName = Tools.encodeJavaUTF8String( groupName );
		String userName = URLEncoder.encode( lObject.getM_sSpecialValue( ),"UTF-8" );

		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"AddGroupToUser.do?groupId=" + groupName + "&userId=" + userName + "\",  id: \"usergroups\" }); "
				+ "return false;'>" + oMessage.getString( "Dolacz" ) + "</a>";

		return (sLink);
	}

	public String getShowCommentLink() throws Exception {
		CommentsTable lObject = (CommentsTable) getCurrentRowObject( );
		// Rows the user may delete get a confirmed call to the page's deleteComment function.
		// Other rows show the same label as plain text, so the column looks the same but is not
		// clickable.
		if ( lObject.isBCanDelete( ) ) {
			String sLink = "<a href=\"javascript://nop/\" "
					+ "onclick='"
					+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(deleteComment(" + lObject.getId( ) + ")):(false)'>"
					+ oMessage.getString( "Usun" ) + "</a>";
			return (sLink);
		} else {
			return (oMessage.getString( "Usun" ));
		}

	}

	public String getShortUserViewsLink() throws Exception {
		UserSearchViewTable lObject = (UserSearchViewTable) getCurrentRowObject( );

		// Two full-page links for a saved view: apply its variables, or run the search it defines.
		String sLink =
				"<a href=\"UseUserSearchViewVariables.do?viewId=" + lObject.getId( ) + "\">" + oMessage.getString( "Uzyj" ) + "</a> | "
						+ "<a href=\"SearchViewFromUserView.do?viewId=" + lObject.getId( ) + "\">" + oMessage.getString( "Wyszukaj" ) + "</a>";

		return sLink;
	}

	public String getShortReportLink() throws Exception {
		ReportsTable lObject = (ReportsTable) getCurrentRowObject( );

		// The first link loads the report's variables into addreports through AJAX. The second
		// opens CreateSavedReport.do directly without a reportType.
		String sLink =
				"<a href=\"javascript://nop/\" " + "onclick='"
						+ "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"UseReportVariables.do?reportId=" + lObject.getId( ) + "\",	id: \"addreports\" }); "
						+ "return false;'>" + oMessage.getString( "Wyswietl" ) + "</a> |"
						+ "<a href=\"CreateSavedReport.do?reportId=" + lObject.getId( ) + "\">" + oMessage.getString( "Utworz_raport" ) + "</a>";

		return sLink;
	}

	public String getUserViewsLink() throws Exception {
		String sLink;
		UserSearchViewTable lObject = (UserSearchViewTable) getCurrentRowObject( );

		// After starting the request the handler waits 2500 ms and then calls InitPageControls, so
		// the controls it sets up are on the newly loaded content rather than the old one.
		sLink = ""
				+ "<a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"ProtectionUserViews.do?viewId=" + lObject.getId( )
				+ "\",	postFunction: FreezeScreenAndClose(), id: \"userViews\" }); setTimeout(\"InitPageControls()\",2500); return false;'>"
				+ oMessage.getString( "Konfiguracja" ) + "</a>";
		sLink += " | ";

		sLink += "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteUserViews.do?viewId="
				+ lObject.getId( ) + "\",	preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"userViews\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return sLink;
	}

	public String getReportsLink() throws Exception {
		String sLink;
		ReportsTable lObject = (ReportsTable) getCurrentRowObject( );

		// The id is converted to text once and reused by the edit, share and delete links. getId
		// must not return null, or toString throws here.
		String reportid = lObject.getId( ).toString( );

		sLink = "";

		sLink += "<a href=\"CreateSavedReport.do?reportId=" + lObject.getId( ) + "\">" + oMessage.getString( "Wyswietl" ) + "</a>";

		sLink += " | ";

		// The edit and share links load into reports and re-run InitPageControls after 2500 ms,
		// the same as getUserViewsLink.
		sLink += "<a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditionReports.do?reportId=" + reportid
				+ "\",  postFunction: FreezeScreenAndClose(), id: \"reports\" }); setTimeout(\"InitPageControls()\",2500); return false;'>" + oMessage.getString( "Edytuj" ) + "</a>";
		sLink += " | ";

		sLink += "<a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"ProtectionReports.do?reportId=" + reportid
				+ "\",  postFunction: FreezeScreenAndClose(), id: \"reports\" }); setTimeout(\"InitPageControls()\",2500); return false;'>" + oMessage.getString( "Udostepnij" ) + "</a>";
		sLink += " | ";

		sLink += "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteReports.do?reportId="
				+ reportid + "\",	preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"reports\" })):(false)'>" + oMessage.getString( "Usun" ) + "</a>";

		return sLink;
	}

	public String getDomainLink() throws Exception {
		DomainTable lObject = (DomainTable) getCurrentRowObject( );

		// Delete refreshes domains, while edit loads into the ldap element.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDomain.do?domainId="
				+ lObject.getId( ) + "\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"domains\" })):(false)'>" + oMessage.getString( "Usun" )
				+ "</a> | <a href=\"javascript://nop/\" " + "onclick='FreezeScreen(); "
				+ "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditDomain.do?domainId=" + lObject.getId( ) + "\",	postFunction: FreezeScreenAndClose(), id: \"ldap\" }); return false;'>"
				+ oMessage.getString( "Edytuj" ) + "</a>";

		return sLink;
	}

	public String getUserCalendarShareLink() throws Exception {
		String sLink;
		CalendarShareTable lObject = (CalendarShareTable) getCurrentRowObject( );

		// Confirmed delete of one calendar share by its id; userCalendarShare is refreshed.
		sLink = ""
				+ "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteUserCalendarShare.do?userCalendarShareId="
				+ lObject.getId( ) + "\", preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(),  id: \"userCalendarShare\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return sLink;
	}

	public String getUserViewsShareLink() throws Exception {
		String sLink;
		UserSearchViewProtectionTable lObject = (UserSearchViewProtectionTable) getCurrentRowObject( );
		// The share is deleted by its own id, and the view id is sent as well.
		sLink = ""
				+ "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteUserViewsShare.do?"
				+ "viewId=" + lObject.getViewId( ) + "&userViewsShareId=" + lObject.getId( ) + "\",	preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(),  id: \"userViewsShare\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return sLink;
	}

	public String getReportsShareLink() throws Exception {
		String sLink;
		ReportsProtectionTable lObject = (ReportsProtectionTable) getCurrentRowObject( );
		// Same pattern for report shares: report id plus share id.
		sLink = ""
				+ "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteReportsShare.do?"
				+ "reportId=" + lObject.getReportId( ) + "&reportShareId=" + lObject.getId( ) + "\",	preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(),  id: \"reportsShare\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return sLink;
	}

	public String getApplicationLink() throws Exception {
		String sLink;
		ApplicationInfo lObject = (ApplicationInfo) getCurrentRowObject( );
		// The request sends the application id and the package id, the latter under the parameter
		// name pakageId.
		sLink = ""
				+ "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteApplicationMap.do?appId="
				+ lObject.getApplicationId( ) + "&pakageId=" + lObject.getPakageId( ) + "\",	preFunction:FreezeScreen(), postFunction:CloseFreezeScreen1(), id: \"applications\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return sLink;
	}

	public String getShortOrgUnitLink() throws Exception {
		OrganizationalUnit lObject = (OrganizationalUnit) getCurrentRowObject( );
		String orgUnitId = String.valueOf( lObject.getId( ) );

		// Symbol and name are joined as "SYM - Name" and escaped for the single-quoted attribute
		// and the double-quoted JavaScript strings. A second copy without the symbol is escaped
		// the same way.
		String orgUnitName = orgUnitQuoteEscape( lObject.getSymbol( ) + " - " + lObject.getName( ) );
		String orgUnitNameNoSymbol = orgUnitQuoteEscape( lObject.getName( ) );
		String sLink = "<a href=\"javascript://nop/\" " + "onclick='SetOrgUnitIdName(\"" + orgUnitId + "\", \"" + orgUnitName + "\", \"" + orgUnitNameNoSymbol + "\"); return false;'>"
				+ oMessage.getString( "Wybierz" ) + "</a>";

		return (sLink);
	}

	// escapes a value placed inside a single-quoted HTML attribute holding a double-quoted JS string
	private String orgUnitQuoteEscape (String input) {
		// Example: A'B"C becomes A&#39;B"C here and A&#39;B\"C after the next step. The browser
		// turns the entity back into a quote before running the script, so the JavaScript receives
		// A'B"C.
		input = escapeHtmlSingleQuote(input);
		
		return escapeJsDoubleQuote(input);
	}
	
	private String escapeHtmlSingleQuote ( String input ) {
		// Replaces every single quote with the numeric entity &#39; and keeps every other
		// character; a null input throws NullPointerException.
		return input.replace( "'", "&#39;" );
	}
	
	private String escapeJsDoubleQuote ( String input) {
		// Puts a backslash before every double quote so it stays inside a double-quoted JavaScript
		// string.
		return input.replace( "\"", "\\\"" );
	}

	// escapes a value placed inside a JS string literal within an HTML attribute
	private String escapeJsInHtmlAttribute( String input ) {
		// The JavaScript escaping runs first and the XML escaping second, because the browser
		// decodes attribute entities before it parses the script. O'Neil becomes O\'Neil, then
		// O\&apos;Neil. A null input stays null.
		return StringEscapeUtils.escapeXml( StringEscapeUtils.escapeEcmaScript( input ) );
	}

	/**
	 * Null passes through as null. The caller then appends it with StringBuilder, which writes the
	 * text null. UTF-8 is a charset every Java platform must provide, so the checked exception is
	 * only rewrapped as IllegalStateException.
	 */
	private static String urlEncodeUtf8( String value ) {
		try {
			return value == null ? null : URLEncoder.encode( value, "UTF-8" );
		} catch ( UnsupportedEncodingException e ) {
			throw new IllegalStateException( e );
		}
	}

	public String getShortPositionLink() throws Exception {
		Position lObject = (Position) getCurrentRowObject( );

		String realPositionName = lObject.getName( );

		// Every literal <br> is removed from the name before escaping. A null name is kept, and it
		// appears as the text null in the joined string.
		if ( realPositionName != null ) {
			realPositionName = realPositionName.replaceAll( "<br>", "" );
		}

		String positionId = String.valueOf( lObject.getId( ) );
		// Same two-value form as getShortOrgUnitLink: one value with the symbol and one without,
		// both escaped for a JavaScript string inside the attribute.
		String positionName = escapeJsInHtmlAttribute( lObject.getSymbol( ) + " - " + realPositionName );
		String positionNameNoSymbol = escapeJsInHtmlAttribute( realPositionName );
		String sLink = "<a href=\"javascript://nop/\" " + "onclick='SetPositionIdName(\"" + positionId + "\", \"" + positionName + "\", \"" + positionNameNoSymbol + "\"); return false;'>"
				+ oMessage.getString( "Wybierz" ) + "</a>";

		return (sLink);
	}

	public String getShortPositionTabLink() throws Exception {
		Position lObject = (Position) getCurrentRowObject( );
		String positionId = String.valueOf( lObject.getId( ) );
		// Passes only the position id. shadeClickedEl receives the clicked anchor as this.
		String sLink = "<a href=\"javascript://nop/\" " + "onclick='SetPositionIdNameTab(\"" + positionId + "\"); shadeClickedEl(this); return false;'>" + oMessage.getString( "Wybierz" )
				+ "</a>";

		return (sLink);
	}

	public String getShortPositionAvailableLink() throws Exception {
		Position lObject = (Position) getCurrentRowObject( );
		String positionId = String.valueOf( lObject.getId( ) );
		// Here SetPositionIdName gets two arguments, and the name is inserted without escaping.
		String positionName = lObject.getSymbol( ) + " - " + lObject.getName( );
		String sLink = "<a href=\"javascript://nop/\" " + "onclick='SetPositionIdName(\"" + positionId + "\", \"" + positionName + "\"); return false;'>" + oMessage.getString( "Wybierz" )
				+ "</a>";

		return (sLink);
	}

	public String getPositionLink() throws Exception {
		PositionInfo lObject = (PositionInfo) getCurrentRowObject( );
		String positionId = lObject.getM_sPositionId( );
		// The edit link calls FreezeScreen() and CloseFreezeScreen() as it builds the options. The
		// delete link passes the bare function names, so AjaxJspTag gets functions to call itself,
		// and it also sets evalScripts true.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditPosition.do?positionId=" + positionId + "\", postFunction: CloseFreezeScreen(),	id: \"tabContentPositions\" }); return false;'>"
				+ oMessage.getString( "Zmien" ) + "</a> | <a href=\"javascript://nop/\" "
				+ "onclick='javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeletePosition.do?positionId="
				+ positionId
				+ "\",	preFunction:FreezeScreen, postFunction: CloseFreezeScreen, id: \"positions\", evalScripts: true })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return (sLink);
	}

	public String getRoleLink() throws Exception {
		RoleIdNameList lObject = (RoleIdNameList) getCurrentRowObject( );
		Long roleId = lObject.getId( );

		// The role id goes into the page's deletePositionRole as a quoted string; no server call
		// is made here.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(deletePositionRole(\"" + roleId + "\")):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return (sLink);
	}

	public String getOrgUnitLink() throws Exception {
		OrgUnitInfo lObject = (OrgUnitInfo) getCurrentRowObject( );
		String orgUnitId = lObject.getM_sOrgUnitId( );
		// Edit loads into tabContentOrgUnits, and delete refreshes orgUnits after confirmation.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditOrgUnit.do?orgUnitId=" + orgUnitId + "\", postFunction: CloseFreezeScreen(),	id: \"tabContentOrgUnits\" }); return false;'>"
				+ oMessage.getString( "Zmien" ) + "</a> | <a href=\"javascript://nop/\" "
				+ "onclick='javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteOrgUnit.do?orgUnitId="
				+ orgUnitId
				+ "\",	preFunction:FreezeScreen(), postFunction: CloseFreezeScreen(), id: \"orgUnits\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return (sLink);

	}

	public String getUserPositionLink() throws Exception {
		PositionInfo lObject = (PositionInfo) getCurrentRowObject( );
		String positionId = lObject.getM_sPositionId( );

		// Confirmed call to the page's deleteUserPosition with the position id as a string.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(deleteUserPosition(\"" + positionId + "\")):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return (sLink);
	}

	public String getNotificationLink() throws Exception {
		NotificationInfo lObject = (NotificationInfo) getCurrentRowObject( );
		String notificationDefId = lObject.getM_sNotificationDefId( );
		// Edit and delete both target tabContent3 and close the freeze with CloseFreezeScreen1.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"EditNotification.do?notificationDefId=" + notificationDefId
				+ "\", postFunction: CloseFreezeScreen1(),	id: \"tabContent3\" }); return false;'>" + oMessage.getString( "Zmien" ) + "</a> | <a href=\"javascript://nop/\" "
				+ "onclick='javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteNotification.do?notificationDefId="
				+ notificationDefId
				+ "\",	preFunction:FreezeScreen(), postFunction: CloseFreezeScreen1(), id: \"tabContent3\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return (sLink);
	}

	public String getNotificationRecipientLink() throws Exception {
		NotificationRecipientInfo lObject = (NotificationRecipientInfo) getCurrentRowObject( );
		String notificationDefId = lObject.getM_sNotificationDefId( );
		String notificationRecipientId = lObject.getM_sNotificationRecipientId( );

		// The recipient is identified by both the notification definition id and its own id.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteNotificationRecipient.do?notificationDefId="
				+ notificationDefId
				+ "&notificationRecipientId=" + notificationRecipientId + "\", preFunction:FreezeScreen(), postFunction: CloseFreezeScreen1(), id: \"notificationRecipients\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return (sLink);
	}

	public String getNotificationActivityLink() throws Exception {
		NotificationActivityInfo lObject = (NotificationActivityInfo) getCurrentRowObject( );
		String notificationDefId = lObject.getM_sNotificationDefId( );
		String notificationProcActDefId = lObject.getM_sNotificationProcActDefId( );

		// The activity binding is identified by the notification definition id and the process
		// activity definition id.
		String sLink = "<a href=\"javascript://nop/\" "
				+ "onclick='javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteNotificationActivity.do?notificationDefId="
				+ notificationDefId
				+ "&notificationProcActDefId=" + notificationProcActDefId + "\", preFunction:FreezeScreen(), postFunction: CloseFreezeScreen1(), id: \"notificationActivities\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";

		return (sLink);
	}

	public String getAdvanceRowLink() throws Exception {
		AdvanceSearchResult lObject = (AdvanceSearchResult) getCurrentRowObject( );

		// the target is the first double-quoted value of the stored link
		String sSearchLink = lObject.getSearchLink( );
		// Example: a stored link <a href="Show.do?id=1">x</a> splits into ["<a href=",
		// "Show.do?id=1", ">x</a>"], and element 1 is returned. A link with no double quote throws
		// ArrayIndexOutOfBoundsException.
		String asTemp[] = sSearchLink.split( "\"" );
		sSearchLink = asTemp[1];

		return (sSearchLink);
	}

	public String getCheckBoxForAcceptManyTasks() throws Exception {
		AdvanceSearchResult lObject = (AdvanceSearchResult) getCurrentRowObject( );
		String activityId = lObject.getActivityId( );
		String processId = lObject.getProcessId( );

		// The checkbox value and the updateSelectedTasks argument are the same "process;activity"
		// pair, e.g. p1;a2, so a later split on the semicolon yields both ids.
		return "<input type=\"checkbox\" " +
				"onclick=\"updateSelectedTasks('" + processId + ";" + activityId + "');\" " +
				"name=\"acceptManyTasksCheckBox\" " +
				"value=\"" + processId + ";" + activityId + "\"/>";
	}

	public String getScheduledTasksLink() throws Exception {
		ScheduledTasksTable rowObject_ScheduledTasksTable = (ScheduledTasksTable) getCurrentRowObject( );

		// Edit loads the form into scheduledTasksTabContentDiv. Run and delete refresh
		// scheduledTasksTableTag instead, and only delete asks for confirmation.
		return "<a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"ShowScheduledTaskForm.do?scheduledTaskId="
				+ String.valueOf( rowObject_ScheduledTasksTable.getId( ) ) + "&source=EditScheduledTask" +
				"\", postFunction: CloseFreezeScreen1(),	id: \"scheduledTasksTabContentDiv\" }); return false;'>"
				+ oMessage.getString( "Zmien" ) + "</a> | "
				+ "<a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"RunScheduledTask.do?scheduledTaskId="
				+ String.valueOf( rowObject_ScheduledTasksTable.getId( ) ) +
				"\",	postFunction: CloseFreezeScreen1(), id: \"scheduledTasksTableTag\" }); return false;'>"
				+ oMessage.getString( "Wykonaj" ) + "</a> | "
				+ "<a href=\"javascript://nop/\" "
				+ "onclick='javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteScheduledTask.do?scheduledTaskId="
				+ String.valueOf( rowObject_ScheduledTasksTable.getId( ) ) +
				"\",	preFunction:FreezeScreen(), postFunction: CloseFreezeScreen1(), id: \"scheduledTasksTableTag\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";
	}

	public String getDocumentViewsLink() throws Exception {
		DocumentViewsTable rowObject_DocumentViewsTable = (DocumentViewsTable) getCurrentRowObject( );

		// Both links carry the view id and its process definition id. Edit marks
		// source=EditDocumentView and the delete refreshes documentViewsDiv.
		return "<a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"ChangeDocumentView.do?documentViewId="
				+ String.valueOf( rowObject_DocumentViewsTable.getId( ) ) + "&source=EditDocumentView" + "&procDefId=" + rowObject_DocumentViewsTable.getProc_def_id( )
				+ "\", postFunction: CloseFreezeScreen1(),   id: \"documentViewsTabContentDiv\" }); return false;'>"
				+ oMessage.getString( "Zmien" ) + "</a> | "
				+ "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDocumentView.do?documentViewId="
				+ String.valueOf( rowObject_DocumentViewsTable.getId( ) ) + "&procDefId=" + rowObject_DocumentViewsTable.getProc_def_id( ) +
				"\", preFunction:FreezeScreen(), postFunction: CloseFreezeScreen1(), id: \"documentViewsDiv\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";
	}

	public String getUserDocumentViewsLink() throws Exception {
		DocumentViewsTable rowObject_DocumentViewsTable = (DocumentViewsTable) getCurrentRowObject( );

		// The user-settings variant sets source=EditUserDocumentView, enables evalScripts, and
		// resets the page variable selectActionAdded to false. The delete also sends
		// source=userSettings.
		return "<a href=\"javascript://nop/\" "
				+ "onclick='FreezeScreen(); new AjaxJspTag.PreFunctionUpdateInvoke({href: \"ChangeDocumentView.do?documentViewId="
				+ String.valueOf( rowObject_DocumentViewsTable.getId( ) ) + "&source=EditUserDocumentView" + "&procDefId=" + rowObject_DocumentViewsTable.getProc_def_id( )
				+ "\", evalScripts: true, postFunction: CloseFreezeScreen1(),   id: \"userViewsTabContentDiv\" }); selectActionAdded=false; return false;'>"
				+ oMessage.getString( "Zmien" ) + "</a> | "
				+ "<a href=\"javascript://nop/\" "
				+ "onclick='"
				+ "javascript:return (confirm(\"" + oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteDocumentView.do?documentViewId="
				+ String.valueOf( rowObject_DocumentViewsTable.getId( ) ) + "&source=userSettings" + "&procDefId=" + rowObject_DocumentViewsTable.getProc_def_id( ) +
				"\", preFunction:FreezeScreen(), postFunction: CloseFreezeScreen1(), id: \"documentViewsDiv\" })):(false)'>"
				+ oMessage.getString( "Usun" ) + "</a>";
	}

	public String getDocClassConditionalProtectionLink() {
		// The row must carry a document class, because its id is read without a null check.
		final DocumentProtection dp = (DocumentProtection) getCurrentRowObject( );
		final Map<String, String> parametersMap = new HashMap<String, String>( 1 );
		parametersMap.put( "protectionId", String.valueOf( dp.getId( ) ) );
		parametersMap.put( "docclassId", String.valueOf( dp.getDocumentClass( ).getId( ) ) );
		parametersMap.put( "userId", dp.getUserId( ) );
		parametersMap.put( "isGroup", String.valueOf( dp.getIsGroup( ) ) );
		// Four parameters identify the conditional protection: its id, the document class, the
		// user or group name and the group flag. The result refreshes
		// conditionalProtections-table.
		return generateAjaxActionLink( DeleteDocClassConditionalProtectionAction.class, parametersMap, "conditionalProtections-table", oMessage.getString( "Usun" ),
				oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) );
	}

	public String getActivityStatusesLink() {
		final ActivityStatusExtended activityStatusExtended = (ActivityStatusExtended) getCurrentRowObject( );
		// Enum compareTo equals 0 only for the same constant. FAILED rows get execute and
		// status-history links. SUCCESSFUL rows get details, status-history and process-assignment
		// links. Every other status type gets an empty cell.
		if ( activityStatusExtended.getTypeAsEnum( ).compareTo( ActivityStatusType.FAILED ) == 0 ) {
			// The redirect value ShowUserViews.do is followed by a space inside the quoted href.
			return "<a href=\"ProcesActivity.do?processKey=" + activityStatusExtended.getProcessId( ) + "&activityId=" + activityStatusExtended.getActivityId( ) + "&redirect=ShowUserViews.do \">"
					+ oMessage.getString( "Wykonaj" ) + "</a> | "
					+ "<a href=\"javascript://nop/\" onclick=\"showStatusHistoryWindow('" + activityStatusExtended.getProcessId( ) + "', '" + activityStatusExtended.getActivityId( )
					+ "');\">" + oMessage.getString( "Statusy" ) + "</a>";
		} else if ( activityStatusExtended.getTypeAsEnum( ).compareTo( ActivityStatusType.SUCCESSFUL ) == 0 ) {
			return "<a href=\"ShowDetailHistory.do?ProcessId=" + activityStatusExtended.getProcessId( ) + "&histActivityId=" + activityStatusExtended.getActivityId( ) + "\">"
					+ oMessage.getString( "Szczegoly" ) + "</a> | "
					+ "<a href=\"javascript://nop/\" onclick=\"showStatusHistoryWindow('" + activityStatusExtended.getProcessId( ) + "', '" + activityStatusExtended.getActivityId( )
					+ "');\">" + oMessage.getString( "Statusy" ) + "</a> | "
					+ "<a href=\"javascript://nop/\" onclick=\"showProcessAssignmentsWindow('" + activityStatusExtended.getProcessId( ) +
					"');\">" + oMessage.getString( "Przypisania" ) + "</a>";
		} else {
			return "";
		}
	}

	public String getPluginsLink() {
		final PluginConfiguration pluginConfiguration = (PluginConfiguration) getCurrentRowObject( );
		// One map is shared by the uninstall and configuration links, so both carry the same
		// pluginId.
		final Map<String, String> parametersMap = new HashMap<String, String>( 1, 1.0f );
		parametersMap.put( "pluginId", String.valueOf( pluginConfiguration.getId( ) ) );
		return generateAjaxActionLink( UninstallPluginAction.class, parametersMap, "plugins-table", oMessage.getString( "Usun" ), oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) ) + "|"
				+ generateAjaxActionLink( PluginConfigurationAction.class, parametersMap, "plugins", oMessage.getString( "Konfiguracja" ), null );
	}

	public String getPluginLink() {
		final PluginConfiguration pluginConfiguration = (PluginConfiguration) getCurrentRowObject( );
		// Bare plugin_id fragment, e.g. plugin_id=4.
		return "plugin_id=" + String.valueOf( pluginConfiguration.getId( ) );
	}

	public String getPluginRightsLink() {
		final PluginConfigurationAction.PluginRight pluginRight = (PluginConfigurationAction.PluginRight) getCurrentRowObject( );
		try {
			// The group flag comes from the row and the last argument is false. A nonzero result
			// allows the delete link; zero shows the administration path text.
			if ( 0 != Authorization.checkRight( "system.plugins", pluginRight.getResource( ), pluginRight.isGroup( ), false ) ) {
				final Map<String, String> parametersMap = new HashMap<String, String>( 3, 3.0f );
				parametersMap.put( "pluginId", pluginRight.getPluginId( ) );
				parametersMap.put( "resource", pluginRight.getResource( ) );
				parametersMap.put( "group", String.valueOf( pluginRight.isGroup( ) ) );
				return generateAjaxActionLink( DeletePluginRightAction.class, parametersMap, "plugin-rights-table", oMessage.getString( "Usun" ), oMessage.getString( "Czy_na_pewno_chcesz_usunac" ) );
			} else {
				return oMessage.getString( "Administracja" ) + "->" + oMessage.getString( "Uprawnienia" );
			}
		} catch ( final SQLException e ) {
			log.error( e.getMessage( ), e );
			return "";
		}
	}

	// builds an AJAX link to the action's ".do" path (derived from the class name), optionally behind a confirm dialog
	private static String generateAjaxActionLink( Class<? extends Action> cAction, Map<String, String> parametersMap, String sTargetDivId, String sLinkText, String sConfirmDialogText ) {

		// The onclick always begins with return, so without a confirm it returns whatever the
		// AjaxJspTag constructor expression yields. With a confirm, Cancel returns false.
		StringBuilder sbResult = new StringBuilder( "<a href=\"javascript://nop/\" onclick='javascript:return " );
		if ( sConfirmDialogText != null ) {
			sbResult.append( "(confirm(\"" );
			// The text gets a question mark appended, so callers pass the message without one.
			sbResult.append( sConfirmDialogText );
			sbResult.append( "?\"))?(" );
		}
		sbResult.append( "new AjaxJspTag.PreFunctionUpdateInvoke({href: \"" );
		// The class name maps to the action path: UninstallPluginAction becomes
		// UninstallPlugin.do. A class named Foo, not ending in Action, becomes Foo.do.
		if ( cAction.getSimpleName( ).endsWith( "Action" ) ) {
			sbResult.append( cAction.getSimpleName( ).replaceAll( "Action$", ".do" ) );
		} else {
			sbResult.append( cAction.getSimpleName( ) );
			sbResult.append( ".do" );
		}
		// Parameter names are appended raw and values URL-encoded, in HashMap iteration order
		// rather than insertion order. {pluginId=5} gives ?pluginId=5. An empty map adds no
		// question mark at all.
		if ( !parametersMap.isEmpty( ) ) {
			sbResult.append( '?' );
			for ( String sParameterName : parametersMap.keySet( ) ) {
				sbResult.append( sParameterName );
				sbResult.append( '=' );
				sbResult.append( urlEncodeUtf8( parametersMap.get( sParameterName ) ) );
				sbResult.append( '&' );
			}
			// Removes the ampersand left after the last parameter.
			sbResult.deleteCharAt( sbResult.length( ) - 1 );
		}
		sbResult.append( "\", id: \"" );
		sbResult.append( sTargetDivId );
		sbResult.append( "\"})" );
		// Closes the ternary that the confirm opened, with false as the Cancel result.
		if ( sConfirmDialogText != null ) {
			sbResult.append( "):(false)" );
		}

		// Ends the single-quoted onclick attribute and adds the label as given.
		sbResult.append( "'>" );
		sbResult.append( sLinkText );
		sbResult.append( "</a>" );

		return sbResult.toString( );
	}
}
