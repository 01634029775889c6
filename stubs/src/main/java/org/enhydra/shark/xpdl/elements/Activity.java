// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.xpdl.elements;

import org.enhydra.shark.xpdl.XMLElement;
import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.w3c.dom.Element;

public class Activity extends XMLCollectionElement {
	public static final int ROUTE = 0, NO = 1, TOOL = 2, SUBFLOW = 3, BLOCK = 4;

	public Activity(XMLElement parent, Element node) {
		super(parent, node);
	}

	public String getDescription() {
		return childText("Description");
	}

	public String getPerformer() {
		return childText("Performer");
	}

	public int getActivityType() {
		if (child("Route") != null)
			return ROUTE;
		if (child("BlockActivity") != null)
			return BLOCK;
		if (path("Implementation", "SubFlow") != null)
			return SUBFLOW;
		if (path("Implementation", "Tool") != null)
			return TOOL;
		return NO;
	}

	/** Start mode from the XPDL: AUTOMATIC or MANUAL. */
	public String getStartMode() {
		Element e = path("StartMode");
		return e == null || children(e, "Manual").isEmpty() ? "AUTOMATIC" : "MANUAL";
	}

	/** AND or XOR (empty when none). */
	public String getJoinType() {
		Element e = path("TransitionRestrictions", "TransitionRestriction", "Join");
		return e == null ? "" : e.getAttribute("Type");
	}

	public String getSplitType() {
		Element e = path("TransitionRestrictions", "TransitionRestriction", "Split");
		return e == null ? "" : e.getAttribute("Type");
	}

	/** Tools of the implementation: each is { application id, actual parameters... }. */
	public List<List<String>> getTools() {
		List<List<String>> tools = new ArrayList<List<String>>();
		for (Element t : children(path("Implementation"), "Tool")) {
			List<String> l = new ArrayList<String>();
			l.add(t.getAttribute("Id"));
			for (Element ap : children(firstOrNull(children(t, "ActualParameters")), "ActualParameter"))
				l.add(ap.getTextContent().trim());
			tools.add(l);
		}
		return tools;
	}

	/** The SubFlow of the implementation: { process definition id, SYNCHR or ASYNCHR, actual parameters... }, or null. */
	public List<String> getSubFlow() {
		Element sf = path("Implementation", "SubFlow");
		if (sf == null)
			return null;
		List<String> l = new ArrayList<String>();
		l.add(sf.getAttribute("Id"));
		l.add(sf.getAttribute("Execution"));
		for (Element ap : children(firstOrNull(children(sf, "ActualParameters")), "ActualParameter"))
			l.add(ap.getTextContent().trim());
		return l;
	}

	/** Deadlines: each is { condition, exception name, ASYNCHR/SYNCHR }. */
	public List<String[]> getDeadlines() {
		List<String[]> l = new ArrayList<String[]>();
		for (Element d : children(node, "Deadline"))
			l.add(new String[] { text(d, "DeadlineCondition"), text(d, "ExceptionName"), d.getAttribute("Execution") });
		return l;
	}

	private static Element firstOrNull(List<Element> l) {
		return l.isEmpty() ? null : l.get(0);
	}

	private static String text(Element e, String name) {
		Element c = firstOrNull(children(e, name));
		return c == null ? "" : c.getTextContent().trim();
	}

	public ExtendedAttributes getExtendedAttributes() {
		return new ExtendedAttributes(this, child("ExtendedAttributes"));
	}
}
