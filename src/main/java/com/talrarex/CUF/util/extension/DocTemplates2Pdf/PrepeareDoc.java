/*
 * Fills a template with process variables, renders the result as PDF bytes and stores them in the
 * document archive, returning the stored file's id or null on any failure. The template's
 * extension picks the renderer: a PDF has its form fields filled and flattened, a DOCX is rebuilt
 * paragraph by paragraph and table by table, and any other file is read as UTF-8 text. The DOCX
 * and text paths share replace, which substitutes marker-wrapped variable names found by the regex
 * from pattern. Tables flagged as dynamic repeat their marker row once per row that
 * DynamicTableFunctions builds from the process map.
 */
package com.talrarex.CUF.util.extension.DocTemplates2Pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Tworzy dokument PDF z szablonu wypełnionego zmiennymi procesu i zapisuje go w archiwum.
 * <p>
 * Szablony: PDF z polami formularza (pole o nazwie zmiennej), DOCX lub plik tekstowy ze znacznikami
 * &lt;znacznik&gt;zmienna&lt;znacznik&gt; (domyślnie @zmienna@). Parametry opcjonalne: variablesMarker (znacznik),
 * whichTables (List&lt;Boolean&gt;: i-ta tabela szablonu DOCX jest tabelą dynamiczną - jej wiersz ze znacznikami
 * powtarza się dla każdego wiersza zestawu zmiennych), whichHeaders (List&lt;Boolean&gt;: i-ta tabela ma wiersz
 * nagłówka przed wierszem ze znacznikami).
 */
public class PrepeareDoc {

	private static Logger log = Logger.getLogger(PrepeareDoc.class);

	/**
	 * Loads the process context through the process service and passes it on; the process id is
	 * then used only in the failure log.
	 */
	public static Long createPdfAndSaveInArchive(String templatePath, String docClassName, String processId,
			Map<String, Object> optionalParameters) {
		Map<String, Object> processMap = ServiceFactory.getProcessService().getProcessContext(processId);
		return createPdfAndSaveInArchive(templatePath, docClassName, processMap, processId, optionalParameters);
	}

	/**
	 * @return id pliku PDF w archiwum albo null, gdy nie udało się go utworzyć
	 */
	public static Long createPdfAndSaveInArchive(String templatePath, String docClassName, Map<String, Object> processMap,
			String processId, Map<String, Object> optionalParameters) {
		try {
			// optionalParameters must be non-null and variablesMarker a String, otherwise the
			// exception is caught and null returned; an empty or missing marker falls back to "@".
			String marker = StringUtils.defaultIfEmpty((String) optionalParameters.get("variablesMarker"), "@");
			byte[] pdf;
			// Lowercased, so "Form.PDF" picks the form filler; a path with no extension yields ""
			// and is rendered as text.
			String extension = FilenameUtils.getExtension(templatePath).toLowerCase();
			if ("pdf".equals(extension)) {
				pdf = fillPdfForm(templatePath, processMap);
			} else if ("docx".equals(extension)) {
				pdf = renderDocx(templatePath, processMap, marker, booleans(optionalParameters.get("whichTables")),
						booleans(optionalParameters.get("whichHeaders")));
			} else {
				pdf = renderText(FileUtils.readFileToString(new File(templatePath), "UTF-8"), processMap, marker);
			}
			// The class is looked up after rendering; an unknown name throws, so nothing is
			// archived and null is returned.
			DocumentClass documentClass = ServiceFactory.getDocumentClassService().getDocumentClass(docClassName);
			if (documentClass == null) {
				throw new IllegalArgumentException("Brak klasy dokumentów: " + docClassName);
			}
			DocumentDefinition definition = new DocumentDefinition();
			// For "/tpl/offer.docx" the archived file is "offer.pdf" with description "offer"; the
			// user name is fixed as admin.
			definition.setFileName(FilenameUtils.getBaseName(templatePath) + ".pdf");
			definition.setDescription(FilenameUtils.getBaseName(templatePath));
			definition.setUserName("admin");
			definition.setDocumentClassId(documentClass.getId());
			definition.setInputStream(new ByteArrayInputStream(pdf));
			WfDocument document = ServiceFactory.getDocumentService().addDocument(definition);
			// Returns the id of the document's stored file, not of the document record.
			return document.getFile().getId();
		} catch (Exception e) {
			log.error("Nie utworzono dokumentu z szablonu " + templatePath + " dla procesu " + processId, e);
			return null;
		}
	}

	private static byte[] fillPdfForm(String templatePath, Map<String, Object> processMap) throws Exception {
		PdfReader reader = new PdfReader(templatePath);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(reader, out);
		AcroFields fields = stamper.getAcroFields();
		// Each form field takes the process variable of the same name; fields without a non-null
		// value keep the template's content.
		for (Object name : fields.getFields().keySet()) {
			Object value = processMap.get(name);
			if (value != null) {
				fields.setField((String) name, value.toString());
			}
		}
		// Flattening turns the fields into fixed page content; close writes the result into out,
		// so the bytes are read only after it.
		stamper.setFormFlattening(true);
		stamper.close();
		return out.toByteArray();
	}

	private static byte[] renderDocx(String templatePath, Map<String, Object> processMap, String marker,
			List<Boolean> whichTables, List<Boolean> whichHeaders) throws Exception {
		InputStream in = new FileInputStream(templatePath);
		XWPFDocument docx;
		try {
			docx = new XWPFDocument(in);
		} finally {
			in.close();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document pdf = new Document();
		PdfWriter.getInstance(pdf, out);
		pdf.open();
		// Helvetica with the CP1250 encoding, not embedded, at 10 points, so Central European
		// letters can be shown.
		Font font = new Font(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1250, BaseFont.NOT_EMBEDDED), 10);
		int tableNo = 0;
		for (IBodyElement element : docx.getBodyElements()) {
			if (element instanceof XWPFParagraph) {
				pdf.add(new Paragraph(replace(((XWPFParagraph) element).getText(), processMap, marker), font));
			} else if (element instanceof XWPFTable) {
				// tableNo counts tables only, so whichTables index 2 means the third table
				// whatever paragraphs lie between; a short list or a null entry means false.
				boolean dynamic = tableNo < whichTables.size() && Boolean.TRUE.equals(whichTables.get(tableNo));
				boolean header = tableNo < whichHeaders.size() && Boolean.TRUE.equals(whichHeaders.get(tableNo));
				pdf.add(renderTable((XWPFTable) element, processMap, marker, dynamic, header, font));
				tableNo++;
			}
		}
		pdf.close();
		return out.toByteArray();
	}

	private static PdfPTable renderTable(XWPFTable table, Map<String, Object> processMap, String marker, boolean dynamic,
			boolean header, Font font) {
		List<XWPFTableRow> rows = table.getRows();
		// Column count is the widest row, at least 1; addRow pads narrower rows with empty cells
		// so the PdfPTable rows stay aligned.
		int columns = 1;
		for (XWPFTableRow row : rows) {
			columns = Math.max(columns, row.getTableCells().size());
		}
		PdfPTable pdfTable = new PdfPTable(columns);
		pdfTable.setWidthPercentage(100);
		for (int r = 0; r < rows.size(); r++) {
			List<String> cells = new ArrayList<String>();
			for (XWPFTableCell cell : rows.get(r).getTableCells()) {
				cells.add(cell.getText());
			}
			// The marker row is row 1 when the table has a header, otherwise row 0; all other rows
			// are filled once from the whole process map.
			boolean templateRow = dynamic && r == (header ? 1 : 0);
			if (templateRow) {
				// Every variable named in the marker row becomes a column: with name="a;b" and
				// qty="1;2" the row is emitted twice, as a/1 and b/2, and with both empty it is
				// emitted zero times.
				List<String> ids = variablesIn(StringUtils.join(cells, " "), marker);
				for (Map<String, String> record : DynamicTableFunctions.convertFromMapToListOfMaps(processMap,
						ids.toArray(new String[ids.size()]))) {
					// Each copy is filled from its own row map, where a column shorter than the
					// others reads as an empty string.
					addRow(pdfTable, cells, Collections.<String, Object> unmodifiableMap(record), marker, columns, font);
				}
			} else {
				addRow(pdfTable, cells, processMap, marker, columns, font);
			}
		}
		return pdfTable;
	}

	private static void addRow(PdfPTable table, List<String> cells, Map<String, ?> values, String marker, int columns, Font font) {
		for (int c = 0; c < columns; c++) {
			table.addCell(new Phrase(c < cells.size() ? replace(cells.get(c), values, marker) : "", font));
		}
	}

	private static byte[] renderText(String text, Map<String, Object> processMap, String marker) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document pdf = new Document();
		PdfWriter.getInstance(pdf, out);
		pdf.open();
		Font font = new Font(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1250, BaseFont.NOT_EMBEDDED), 10);
		// Substitution runs before splitting, so a value holding line breaks yields several
		// paragraphs; limit -1 keeps trailing empty lines.
		for (String line : replace(text, processMap, marker).split("\r?\n", -1)) {
			pdf.add(new Paragraph(line, font));
		}
		pdf.close();
		return out.toByteArray();
	}

	private static String replace(String text, Map<String, ?> values, String marker) {
		// Null text gives an empty string.
		if (text == null) {
			return "";
		}
		Matcher m = pattern(marker).matcher(text);
		StringBuffer sb = new StringBuffer();
		// Each match is replaced by the value's toString; an unknown or null variable leaves the
		// marker text as it was, and quoteReplacement keeps $ and \ in values literal. With a=5
		// and marker "@", "@a@ x" becomes "5 x".
		while (m.find()) {
			Object value = values.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value.toString() : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static List<String> variablesIn(String text, String marker) {
		List<String> ids = new ArrayList<String>();
		Matcher m = pattern(marker).matcher(text);
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}

	private static Pattern pattern(String marker) {
		// The marker is quoted so characters like $ or . match literally; names are limited to
		// letters, digits and underscore, so "@first name@" is not a variable.
		String q = Pattern.quote(marker);
		return Pattern.compile(q + "([A-Za-z0-9_]+)" + q);
	}

	@SuppressWarnings("unchecked")
	private static List<Boolean> booleans(Object value) {
		// Anything other than a List gives an empty list, which makes every table static with no
		// header row.
		return value instanceof List ? (List<Boolean>) value : new ArrayList<Boolean>();
	}
}
