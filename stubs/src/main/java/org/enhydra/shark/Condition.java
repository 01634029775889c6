// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Evaluates the simple transition conditions of the XPDL packages against a process context:
 * literals, variables, x.equals(y), == != < > <= >=, !, &&, || and parentheses. */
class Condition {
	private final List<String> tokens = new ArrayList<String>();
	private final Map<String, Object> context;
	private int pos;

	private Condition(String expression, Map<String, Object> context) {
		this.context = context;
		int i = 0, n = expression.length();
		while (i < n) {
			char c = expression.charAt(i);
			if (Character.isWhitespace(c) || c == 59) {
				i++;
			} else if (c == 34 || c == 39) {
				int j = expression.indexOf(c, i + 1);
				if (j < 0)
					throw new IllegalArgumentException("Unterminated string in " + expression);
				tokens.add(expression.substring(i, j + 1));
				i = j + 1;
			} else if (Character.isLetterOrDigit(c) || c == 95 || c == 46) {
				int j = i;
				while (j < n && (Character.isLetterOrDigit(expression.charAt(j)) || expression.charAt(j) == 95 || expression.charAt(j) == 46))
					j++;
				tokens.add(expression.substring(i, j));
				i = j;
			} else {
				String two = i + 1 < n ? expression.substring(i, i + 2) : "";
				if (two.equals("==") || two.equals("!=") || two.equals("<=") || two.equals(">=") || two.equals("&&") || two.equals("||")) {
					tokens.add(two);
					i += 2;
				} else {
					tokens.add(String.valueOf(c));
					i++;
				}
			}
		}
	}

	/**
	 * Only a fixed subset of operators is parsed here, and unknown variables throw. The Shark
	 * engine instead passes transition conditions to a script evaluator chosen by the package's
	 * script type, so richer expressions that Shark accepts fail here.
	 */
	static boolean evaluate(String expression, Map<String, Object> context) {
		if (expression == null || expression.trim().length() == 0)
			return true;
		Condition c = new Condition(expression, context);
		Object v = c.or();
		if (c.pos != c.tokens.size())
			throw new IllegalArgumentException("Unsupported condition: " + expression);
		return truth(v);
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : "";
	}

	private String next() {
		if (pos >= tokens.size())
			throw new IllegalArgumentException("Unexpected end of condition");
		return tokens.get(pos++);
	}

	private Object or() {
		Object v = and();
		while (peek().equals("||")) {
			next();
			Object r = and();
			v = truth(v) || truth(r);
		}
		return v;
	}

	private Object and() {
		Object v = not();
		while (peek().equals("&&")) {
			next();
			Object r = not();
			v = truth(v) && truth(r);
		}
		return v;
	}

	private Object not() {
		if (peek().equals("!")) {
			next();
			return !truth(not());
		}
		Object l = primary();
		String op = peek();
		if (op.equals("==") || op.equals("!=") || op.equals("<") || op.equals(">") || op.equals("<=") || op.equals(">=")) {
			next();
			int c = compare(l, primary());
			if (op.equals("=="))
				return c == 0;
			if (op.equals("!="))
				return c != 0;
			if (op.equals("<"))
				return c < 0;
			if (op.equals(">"))
				return c > 0;
			return op.equals("<=") ? c <= 0 : c >= 0;
		}
		return l;
	}

	private Object primary() {
		String t = next();
		if (t.equals("(")) {
			Object v = or();
			expect(")");
			return v;
		}
		if (t.equals("-"))
			return -number(primary());
		char c = t.charAt(0);
		if (c == 34 || c == 39)
			return t.substring(1, t.length() - 1);
		if (Character.isDigit(c))
			return Double.valueOf(t);
		if (t.equals("true") || t.equals("false"))
			return Boolean.valueOf(t);
		if (t.equals("null"))
			return null;
		if (t.endsWith(".equals") && peek().equals("(")) {
			Object l = variable(t.substring(0, t.length() - 7));
			next();
			Object r = or();
			expect(")");
			return l != null && compare(l, r) == 0;
		}
		return variable(t);
	}

	private Object variable(String name) {
		if (!context.containsKey(name))
			throw new IllegalArgumentException("Unknown variable in condition: " + name);
		return context.get(name);
	}

	private void expect(String s) {
		if (!next().equals(s))
			throw new IllegalArgumentException("Expected " + s + " in condition");
	}

	private static double number(Object o) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		if (o instanceof Date)
			return ((Date) o).getTime();
		return Double.parseDouble(String.valueOf(o).trim());
	}

	private static boolean numeric(Object o) {
		if (o instanceof Number || o instanceof Date)
			return true;
		try {
			number(o);
			return o != null;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static int compare(Object l, Object r) {
		if (l == null || r == null)
			return l == r ? 0 : 1;
		if ((l instanceof Number || l instanceof Date || r instanceof Number || r instanceof Date) && numeric(l) && numeric(r))
			return Double.compare(number(l), number(r));
		if (l instanceof Boolean || r instanceof Boolean)
			return truth(l) == truth(r) ? 0 : 1;
		return String.valueOf(l).compareTo(String.valueOf(r));
	}

	private static boolean truth(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o instanceof Number)
			return ((Number) o).doubleValue() != 0;
		return o != null && Boolean.parseBoolean(String.valueOf(o).trim());
	}
}
