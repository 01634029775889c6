/*
 * Checks the DOM of an XPDL package and stops at the first problem, throwing
 * XpdlPackageValidationException with a level that says where it was found. Elements are matched
 * by local name, so prefixed and unprefixed tags are treated alike. For each process, activities
 * are checked before transitions, because the transition check needs the activity ids gathered
 * just before.
 */
package com.valdador.pwfl.xpdl;

import com.valdador.pwfl.xpdl.exception.XpdlPackageValidationException;
import com.valdador.pwfl.xpdl.util.ValidationErrorLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Walidacja struktury pakietu: element Package z identyfikatorem, procesy z unikalnymi identyfikatorami, zadania
 * z unikalnymi identyfikatorami w procesie, przejścia między istniejącymi zadaniami.
 */
@Service("xpdlService")
public class XpdlServiceImpl implements XpdlService {

	@Override
	public void validate(Document xpdl) throws XpdlPackageValidationException {
		// A null document and a document without a root element both fail with the GLOBAL level.
		Element root = xpdl == null ? null : xpdl.getDocumentElement();
		if (root == null || !"Package".equals(localName(root))) {
			throw new XpdlPackageValidationException("Dokument nie jest pakietem XPDL", ValidationErrorLevel.GLOBAL);
		}
		if (StringUtils.isBlank(root.getAttribute("Id"))) {
			throw new XpdlPackageValidationException("Pakiet nie ma identyfikatora", ValidationErrorLevel.PACKAGE);
		}
		Set<String> processIds = new HashSet<String>();
		// elements searches all descendants, not only direct children. A WorkflowProcess anywhere
		// below Package is therefore checked, and nested Activity or Transition elements count
		// toward their enclosing process.
		for (Element process : elements(root, "WorkflowProcess")) {
			String processId = process.getAttribute("Id");
			// Set.add returns false for a repeated id, so two processes with Id "p1" fail on the
			// second one.
			if (StringUtils.isBlank(processId) || !processIds.add(processId)) {
				throw new XpdlPackageValidationException("Brak albo powtórzony identyfikator procesu: " + processId,
						ValidationErrorLevel.PROCESS);
			}
			Set<String> activityIds = new HashSet<String>();
			for (Element activity : elements(process, "Activity")) {
				String activityId = activity.getAttribute("Id");
				if (StringUtils.isBlank(activityId) || !activityIds.add(activityId)) {
					throw new XpdlPackageValidationException("Brak albo powtórzony identyfikator zadania " + activityId
							+ " w procesie " + processId, ValidationErrorLevel.ACTIVITY);
				}
			}
			for (Element transition : elements(process, "Transition")) {
				// getAttribute returns an empty string for a missing From or To. That value is
				// never in activityIds, since blank ids were rejected above, so such a transition
				// fails.
				if (!activityIds.contains(transition.getAttribute("From"))
						|| !activityIds.contains(transition.getAttribute("To"))) {
					throw new XpdlPackageValidationException("Przejście " + transition.getAttribute("Id")
							+ " procesu " + processId + " wskazuje nieistniejące zadanie", ValidationErrorLevel.PROCESS);
				}
			}
		}
	}

	private static List<Element> elements(Element parent, String localName) {
		List<Element> result = new ArrayList<Element>();
		// The "*" pattern matches every descendant element in document order.
		NodeList nodes = parent.getElementsByTagName("*");
		for (int i = 0; i < nodes.getLength(); i++) {
			if (localName.equals(localName((Element) nodes.item(i)))) {
				result.add((Element) nodes.item(i));
			}
		}
		return result;
	}

	private static String localName(Element e) {
		String name = e.getNodeName();
		// indexOf returns -1 when there is no colon, so the whole name is kept, while
		// "xpdl:Package" becomes "Package".
		return name.substring(name.indexOf(':') + 1);
	}
}
