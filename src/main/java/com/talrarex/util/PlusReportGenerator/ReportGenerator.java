/*
 * Produces a PDF from an XML template and stores it as a file, returning the new file's id.
 * addFileFromXMLTemplate looks up the template row and gathers the process context variables,
 * flattening any extra sources into keys of the form source.key. It then calls render, which
 * parses the template file and walks it through addParagraphs and fill, and passes the resulting
 * bytes to the file saver. The attachToProcess flag is true by default and decides whether the
 * stored file is linked to the process and activity; it is instance state, so set it before the
 * call.
 */
package com.talrarex.util.PlusReportGenerator;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.SpringContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generowanie dokumentu PDF z szablonu XML (DocumentTemplateTable) i zapis w archiwum. Każdy element tekstowy
 * szablonu (np. &lt;line&gt;) daje akapit; znaczniki ${zmienna} są zastępowane wartościami zmiennych procesu
 * oraz dodatkowych źródeł (${źródło.klucz}).
 */
public class ReportGenerator {

    private static Logger log = Logger.getLogger(ReportGenerator.class);

    /**
     * Captures the text between ${ and the first closing brace, so "${a.b}" yields the name "a.b";
     * an unmatched ${ stays in the output as is.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

    private boolean attachToProcess = true;

    public void setAttachToProcess(boolean attachToProcess) {
        this.attachToProcess = attachToProcess;
    }

    public boolean isAttachToProcess() {
        return attachToProcess;
    }

    /**
     * @return identyfikator zapisanego pliku
     */
    @SuppressWarnings("unchecked")
    public long addFileFromXMLTemplate(SharkTransaction t, String processId, String activityId, Long docClassId, Long templateId,
            String description, Map<String, Map<String, Object>> additionalSources, String userName, boolean horizontalOrientation)
            throws Exception {
        // The id is passed as a string, so a null templateId is looked up as the text "null".
        DocumentTemplateTable template = new DBManagement().getDocumentTemplate(String.valueOf(templateId));
        if (template == null) {
            throw new IllegalArgumentException("Brak szablonu dokumentu o id " + templateId);
        }
        Map<String, Object> values = new HashMap<String, Object>();
        // A missing process adds no variables, so its placeholders fall back to the extra sources
        // or to empty text.
        WfProcess process = SharkFunctions.getWfProcess(t, processId);
        if (process != null) {
            values.putAll(process.process_context(t));
        }
        if (additionalSources != null) {
            // Extra values are written after the process variables and overwrite one with the same
            // key; for example, source "client" with key "name" fills ${client.name}.
            for (Map.Entry<String, Map<String, Object>> source : additionalSources.entrySet()) {
                if (source.getValue() != null) {
                    for (Map.Entry<String, Object> entry : source.getValue().entrySet()) {
                        values.put(source.getKey() + "." + entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        // The whole PDF is built in memory before it is saved.
        byte[] pdf = render(new File(template.getTemplatePath()), values, horizontalOrientation);

        DocumentDefinition fd = new DocumentDefinition();
        fd.setDocumentClassId(docClassId);
        // Backslashes, slashes and spaces are removed from the template name, so "Order / form"
        // becomes "Orderform.pdf".
        fd.setFileName(template.getTemplateName().replaceAll("[\\\\/ ]", "") + ".pdf");
        fd.setDescription(description);
        fd.setUserName(userName);
        fd.setInputStream(new ByteArrayInputStream(pdf));
        // When the flag is off, the definition gets no process or activity id, though process
        // variables were still used for filling.
        if (attachToProcess) {
            fd.setProcessId(processId);
            fd.setActivityId(activityId);
        }
        WfFile file = SpringContext.getBean(FileService.class).getFileSaver().addFile(fd);
        log.debug("Wygenerowano dokument " + file.getId() + " z szablonu " + templateId);
        return file.getId();
    }

    private byte[] render(File templateFile, Map<String, Object> values, boolean horizontalOrientation) throws Exception {
        org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(templateFile);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A4 is rotated to landscape when horizontalOrientation is true.
        Document pdf = new Document(horizontalOrientation ? PageSize.A4.rotate() : PageSize.A4);
        // The writer must be bound before open so that content goes into out.
        PdfWriter.getInstance(pdf, out);
        pdf.open();
        addParagraphs(pdf, xml.getDocumentElement(), values);
        // Closing finishes the PDF in out; bytes taken before this point would be incomplete.
        pdf.close();
        return out.toByteArray();
    }

    /**
     * Only leaf elements produce paragraphs, in document order; an element with child elements
     * adds none itself, so any text beside those children is not output.
     */
    private void addParagraphs(Document pdf, Element element, Map<String, Object> values) throws Exception {
        NodeList children = element.getChildNodes();
        boolean hasElements = false;
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                hasElements = true;
                addParagraphs(pdf, (Element) children.item(i), values);
            }
        }
        // Leaves that contain only whitespace are skipped and produce no empty paragraph.
        if (!hasElements && element.getTextContent().trim().length() > 0) {
            pdf.add(new Paragraph(fill(element.getTextContent().trim(), values)));
        }
    }

    /**
     * Unknown or null variables become empty text, and quoteReplacement keeps any $ or \ in a
     * value literal; for example, ${amount} with 12.5 gives "12.5".
     */
    private String fill(String text, Map<String, Object> values) {
        Matcher matcher = VARIABLE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Object value = values.get(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value.toString() : ""));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
