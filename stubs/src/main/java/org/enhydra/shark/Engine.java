// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.CannotComplete;
import org.enhydra.shark.api.client.wfmodel.InvalidData;
import org.enhydra.shark.api.client.wfmodel.UpdateNotAllowed;
import org.enhydra.shark.api.internal.assignment.AssignmentManager;
import org.enhydra.shark.api.internal.assignment.PerformerData;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.Application;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.Transition;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/** The engine: process and activity life cycle kept in the engine tables, through the connection of the transaction. */
final class Engine {
	private static final Logger log = Logger.getLogger(Engine.class);
	static final List<String> STATES = Arrays.asList("open.running", "open.not_running.not_started", "open.not_running.suspended",
			"closed.completed", "closed.terminated", "closed.aborted");
	static final long CLOSED_PROCESS = 1000006, CLOSED_ACTIVITY = 1000007;

	interface Work<T, E extends Exception> {
		T run(SharkTransactionImpl t) throws BaseException, E;
	}

	private Engine() {
	}

	static SharkTransactionImpl begin() throws BaseException {
		try {
			return new SharkTransactionImpl();
		} catch (TransactionException e) {
			throw be(e);
		}
	}

	static void commit(SharkTransactionImpl t) throws BaseException {
		try {
			t.commit();
		} catch (TransactionException e) {
			throw be(e);
		}
	}

	/** Runs work in a transaction of its own (for the calls that take none). */
	static <T, E extends Exception> T inTx(Work<T, E> w) throws BaseException, E {
		SharkTransactionImpl t;
		try {
			t = new SharkTransactionImpl();
		} catch (TransactionException e) {
			throw be(e);
		}
		try {
			T r = w.run(t);
			t.commit();
			return r;
		} catch (TransactionException e) {
			throw be(e);
		} finally {
			t.release();
		}
	}

	static BaseException be(Throwable e) {
		return e instanceof BaseException ? (BaseException) e : new BaseException(String.valueOf(e.getMessage()), e);
	}

	// ---- JDBC
	static List<Map<String, Object>> q(Object t, String sql, Object... args) throws BaseException {
		try {
			PreparedStatement ps = prepare(t, sql, args);
			try {
				ResultSet rs = ps.executeQuery();
				ResultSetMetaData md = rs.getMetaData();
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					for (int i = 1; i <= md.getColumnCount(); i++)
						row.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
					l.add(row);
				}
				return l;
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw be(e);
		}
	}

	static Map<String, Object> one(Object t, String sql, Object... args) throws BaseException {
		List<Map<String, Object>> l = q(t, sql, args);
		return l.isEmpty() ? null : l.get(0);
	}

	static int u(Object t, String sql, Object... args) throws BaseException {
		try {
			PreparedStatement ps = prepare(t, sql, args);
			try {
				return ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw be(e);
		}
	}

	private static PreparedStatement prepare(Object t, String sql, Object... args) throws BaseException, SQLException {
		Connection c;
		try {
			c = SharkTransactionImpl.connectionOf(t);
		} catch (Exception e) {
			throw be(e);
		}
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}

	static long oid(Object t) throws BaseException {
		return lng(one(t, "select nextval(\u0027shark_oid_seq\u0027) as n").get("n"));
	}

	static long lng(Object o) {
		return o == null ? 0 : ((Number) o).longValue();
	}

	/** Text cut to the width of the name and description columns. */
	static String cut(String s) {
		return s != null && s.length() > 254 ? s.substring(0, 254) : s;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static long processState(String name) throws BaseException {
		return 1000000 + 2 * stateIndex(name);
	}

	static long activityState(String name) throws BaseException {
		return 1000001 + 2 * stateIndex(name);
	}

	private static int stateIndex(String name) throws BaseException {
		int i = STATES.indexOf(name);
		if (i < 0)
			throw new org.enhydra.shark.api.client.wfmodel.InvalidState("Unknown state " + name);
		return i;
	}

	static String stateName(Object oid) {
		return STATES.get((int) ((lng(oid) - 1000000) / 2));
	}

	// ---- rows and definitions
	static Map<String, Object> process(Object t, String procId) throws BaseException {
		Map<String, Object> p = one(t, "select * from processes where id = ?", procId);
		if (p == null)
			throw new BaseException("No process " + procId);
		return p;
	}

	static Map<String, Object> activity(Object t, String procId, String actId) throws BaseException {
		Map<String, Object> a = one(t, "select * from activities where id = ? and processid = ?", actId, procId);
		if (a == null)
			throw new BaseException("No activity " + actId + " in process " + procId);
		return a;
	}

	static WorkflowProcess definition(Map<String, Object> process) throws BaseException {
		String[] n = ((String) process.get("pdefname")).split("#");
		Package p = Shark.getInstance().packages().getPackageByIdAndVersion(n[0], n[1]);
		if (p == null) {
			Shark.getInstance().loadPackages();
			p = Shark.getInstance().packages().getPackageByIdAndVersion(n[0], n[1]);
		}
		if (p == null || p.getWorkflowProcess(n[2]) == null)
			throw new BaseException("No process definition " + process.get("pdefname"));
		return p.getWorkflowProcess(n[2]);
	}

	// ---- contexts
	static Map<String, Object> data(Object t, String table, String owner, long oid) throws BaseException {
		Map<String, Object> m = new HashMap<String, Object>();
		for (Map<String, Object> r : q(t, "select variabledefinitionid, variablevalue from " + table + " where " + owner + " = ?", oid))
			m.put((String) r.get("variabledefinitionid"), deserialize((byte[]) r.get("variablevalue")));
		return m;
	}

	/** Writes variables; written into activitydata they are the activity's own (isresult), given back to the process at completion. */
	static void putData(Object t, String table, String owner, long oid, Map<String, ?> values) throws BaseException {
		boolean own = table.equals("activitydata");
		for (Map.Entry<String, ?> e : values.entrySet()) {
			Object v = e.getValue();
			String s = v == null ? null : v instanceof java.util.Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v) : String.valueOf(v);
			if (s != null && s.length() > 4000)
				s = s.substring(0, 4000);
			u(t, "insert into " + table + " (oid, " + owner + ", variabledefinitionid, variablevalue, variablevaluevchar" + (own ? ", isresult" : "")
					+ ") values (?, ?, ?, ?, ?" + (own ? ", 1" : "") + ") on conflict (" + owner + ", variabledefinitionid) do update set"
					+ " variablevalue = excluded.variablevalue, variablevaluevchar = excluded.variablevaluevchar" + (own ? ", isresult = 1" : "")
					+ ", version = " + table + ".version + 1",
					oid(t), oid, e.getKey(), serialize(v), s);
		}
	}

	static Map<String, Object> processContext(Object t, String procId) throws BaseException {
		return data(t, "processdata", "process", lng(process(t, procId).get("oid")));
	}

	/** The activity's own copy of the process data (made when it was created) with its writes. */
	static Map<String, Object> activityContext(Object t, String procId, String actId) throws BaseException {
		Map<String, Object> a = activity(t, procId, actId);
		Map<String, Object> m = data(t, "processdata", "process", lng(a.get("process")));
		m.putAll(data(t, "activitydata", "activity", lng(a.get("oid"))));
		return m;
	}

	static void setProcessContext(Object t, String procId, Map<String, ?> values) throws BaseException, InvalidData, UpdateNotAllowed {
		Map<String, Object> p = process(t, procId);
		if (lng(p.get("state")) >= CLOSED_PROCESS)
			throw new UpdateNotAllowed("Process " + procId + " is closed");
		check(definition(p), values);
		putData(t, "processdata", "process", lng(p.get("oid")), values);
	}

	static void setActivityContext(Object t, String procId, String actId, Map<String, ?> values) throws BaseException, InvalidData, UpdateNotAllowed {
		Map<String, Object> a = activity(t, procId, actId);
		if (lng(a.get("state")) >= CLOSED_ACTIVITY)
			throw new UpdateNotAllowed("Activity " + actId + " is closed");
		check(definition(process(t, procId)), values);
		putData(t, "activitydata", "activity", lng(a.get("oid")), values);
	}

	private static void check(WorkflowProcess wp, Map<String, ?> values) throws InvalidData {
		Map<String, XMLCollectionElement> vars = wp.getAllVariables();
		for (String k : values.keySet()) {
			if (!vars.containsKey(k))
				throw new InvalidData("Process " + wp.getId() + " has no variable " + k);
		}
	}

	static byte[] serialize(Object v) throws BaseException {
		if (v == null)
			return null;
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(b);
			o.writeObject(v);
			o.close();
			return b.toByteArray();
		} catch (Exception e) {
			throw new BaseException("Value cannot be stored: " + v, e);
		}
	}

	static Object deserialize(byte[] b) throws BaseException {
		if (b == null)
			return null;
		try {
			ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(b)) {
				protected Class<?> resolveClass(java.io.ObjectStreamClass d) throws java.io.IOException, ClassNotFoundException {
					try {
						return Class.forName(d.getName(), false, Thread.currentThread().getContextClassLoader());
					} catch (ClassNotFoundException e) {
						return super.resolveClass(d);
					}
				}
			};
			return o.readObject();
		} catch (Exception e) {
			throw be(e);
		}
	}

	/** Initial value of a variable from its InitialValue and type. */
	static Object initialValue(XMLCollectionElement variable) {
		DataField df = (DataField) variable;
		String type = df.getDataType().getJavaType(), v = df.getInitialValue();
		boolean none = v.length() == 0;
		if (df.getIsArray())
			return null;
		if (type.equals("java.lang.Long"))
			return none ? Long.valueOf(0) : Long.valueOf(v);
		if (type.equals("java.lang.Double"))
			return none ? Double.valueOf(0) : Double.valueOf(v);
		if (type.equals("java.lang.Boolean"))
			return Boolean.valueOf(v);
		if (type.equals("java.util.Date")) {
			try {
				return none ? null : new SimpleDateFormat(v.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(v);
			} catch (java.text.ParseException e) {
				return null;
			}
		}
		if (type.equals("java.lang.String"))
			return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
		return null;
	}

	// ---- life cycle
	static String createProcess(SharkTransaction t, String user, String pkgId, String pDefId) throws BaseException {
		return createProcess(t, user, Shark.getInstance().packages().getPackageById(pkgId), pkgId, pDefId);
	}

	private static String createProcess(SharkTransaction t, String user, Package p, String pkgId, String pDefId) throws BaseException {
		WorkflowProcess wp = p == null ? null : p.getWorkflowProcess(pDefId);
		if (wp == null)
			throw new BaseException("No opened process definition " + pkgId + "/" + pDefId);
		String pdefname = pkgId + "#" + p.getInternalVersion() + "#" + pDefId;
		Map<String, Object> pd = one(t, "select oid from processdefinitions where name = ?", pdefname);
		if (pd == null)
			throw new BaseException("No process definition " + pdefname);
		long oid = oid(t), now = now();
		String id = oid + "_" + pkgId + "_" + pDefId;
		u(t, "insert into processes (oid, id, processdefinition, pdefname, resourcerequesterid, state, name, created, laststatetime, description)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", oid, id, pd.get("oid"), pdefname, user,
				processState("open.not_running.not_started"), cut(wp.getName().length() > 0 ? wp.getName() : pDefId), now, now, null);
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, XMLCollectionElement> v : wp.getAllVariables().entrySet())
			values.put(v.getKey(), initialValue(v.getValue()));
		putData(t, "processdata", "process", oid, values);
		return id;
	}

	static void startProcess(SharkTransaction t, String procId) throws BaseException {
		Map<String, Object> p = lockedProcess(t, procId);
		if (!"open.not_running.not_started".equals(stateName(p.get("state"))))
			throw new org.enhydra.shark.api.client.wfmodel.AlreadyRunning("Process " + procId + " was started already");
		long now = now();
		u(t, "update processes set state = ?, started = ?, laststatetime = ?, version = version + 1 where oid = ?",
				processState("open.running"), now, now, p.get("oid"));
		WorkflowProcess wp = definition(p);
		List<String> targets = new ArrayList<String>();
		for (Transition tr : wp.getTransitions().toElements())
			targets.add(tr.getTo());
		for (Activity a : wp.getActivities().toElements()) {
			if (!targets.contains(a.getId()))
				createActivity(t, p, wp, a);
		}
		finishProcessIfDone(t, p);
	}

	static void createActivity(SharkTransaction t, Map<String, Object> p, WorkflowProcess wp, Activity a) throws BaseException {
		long oid = oid(t), now = now();
		String procId = (String) p.get("id"), id = oid + "_" + procId + "_" + a.getId();
		u(t, "insert into activities (oid, id, activitydefinitionid, process, pdefname, processid, state, performer, name, activated, laststatetime, description)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", oid, id, a.getId(), p.get("oid"), p.get("pdefname"), procId,
				activityState("open.not_running.not_started"), cut(a.getPerformer()), cut(a.getName().length() > 0 ? a.getName() : a.getId()), now, now,
				cut(a.getDescription()));
		u(t, "insert into activitydata (activity, variabledefinitionid, variabletype, variablevalue, variablevaluevchar)"
				+ " select ?, variabledefinitionid, variabletype, variablevalue, variablevaluevchar from processdata where process = ?", oid, p.get("oid"));
		for (String[] d : a.getDeadlines()) {
			Long limit = deadline(d[0], data(t, "processdata", "process", lng(p.get("oid"))), now);
			if (limit != null)
				u(t, "insert into deadlines (oid, process, activity, cnt, timelimit, exceptionname, issynchronous) values (?, ?, ?, 0, ?, ?, ?)",
						oid(t), p.get("oid"), oid, limit, d[1], "SYNCHR".equals(d[2]) ? 1 : 0);
		}
		int type = a.getActivityType();
		if (type == Activity.TOOL) {
			runTools(t, procId, id, wp, a);
		} else if (type == Activity.NO) {
			assign(t, p, id, oid, a);
			return;
		} else if (type == Activity.SUBFLOW && startSubflow(t, p, wp, a, id)) {
			return;
		}
		completeActivity(t, procId, id);
	}

	/**
	 * Starts the subprocess of a SubFlow activity (a process of the same package version), its IN and INOUT formal
	 * parameters set from the actual ones. A synchronous subflow keeps the activity open (true) until the subprocess ends.
	 */
	private static boolean startSubflow(SharkTransaction t, Map<String, Object> p, WorkflowProcess wp, Activity a, String actId) throws BaseException {
		List<String> sf = a.getSubFlow();
		String procId = (String) p.get("id");
		String subId = createProcess(t, (String) p.get("resourcerequesterid"), wp.getPackage(), wp.getPackage().getId(), sf.get(0));
		u(t, "update processes set activityrequesterid = ?, activityrequesterprocessid = ? where id = ?", actId, procId, subId);
		Map<String, Object> ctx = activityContext(t, procId, actId), in = new HashMap<String, Object>();
		List<DataField> formal = wp.getPackage().getWorkflowProcess(sf.get(0)).getFormalParameters();
		for (int i = 0; i < formal.size() && i + 2 < sf.size(); i++) {
			if (!formal.get(i).getMode().equals("OUT"))
				in.put(formal.get(i).getId(), ctx.get(sf.get(i + 2)));
		}
		putData(t, "processdata", "process", lng(process(t, subId).get("oid")), in);
		boolean synchronous = !"ASYNCHR".equals(sf.get(1));
		if (synchronous)
			u(t, "update activities set state = ?, accepted = ?, laststatetime = ? where id = ?", activityState("open.running"), now(), now(), actId);
		startProcess(t, subId);
		return synchronous;
	}

	/** When a subprocess ends, its OUT and INOUT formal parameters go back to the waiting SubFlow activity, which completes. */
	private static void returnFromSubflow(SharkTransaction t, String subId) throws BaseException {
		Map<String, Object> sub = process(t, subId);
		String procId = (String) sub.get("activityrequesterprocessid"), actId = (String) sub.get("activityrequesterid");
		Map<String, Object> a = actId == null ? null : one(t, "select * from activities where id = ? and state < ?", actId, CLOSED_ACTIVITY);
		if (a == null)
			return;
		List<String> sf = definition(process(t, procId)).getActivity((String) a.get("activitydefinitionid")).getSubFlow();
		List<DataField> formal = definition(sub).getFormalParameters();
		Map<String, Object> ctx = data(t, "processdata", "process", lng(sub.get("oid"))), out = new HashMap<String, Object>();
		for (int i = 0; i < formal.size() && i + 2 < sf.size(); i++) {
			if (!formal.get(i).getMode().equals("IN"))
				out.put(sf.get(i + 2), ctx.get(formal.get(i).getId()));
		}
		putData(t, "activitydata", "activity", lng(a.get("oid")), out);
		completeActivity(t, procId, actId);
		finishProcessIfDone(t, process(t, procId));
	}

	/**
	 * A deadline condition in its simple forms: milliseconds after activation (N, or an expression containing
	 * ACTIVITY_ACTIVATED_TIME.getTime() + N), or a variable holding a date.
	 */
	private static Long deadline(String condition, Map<String, Object> ctx, long activated) {
		String c = condition.trim();
		if (c.matches("\\d+"))
			return activated + Long.parseLong(c);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("ACTIVITY_ACTIVATED_TIME\\.getTime\\(\\)\\s*\\+\\s*(\\d+)").matcher(c);
		if (m.find())
			return activated + Long.parseLong(m.group(1));
		Object v = ctx.get(c);
		if (v instanceof java.util.Date)
			return ((java.util.Date) v).getTime();
		log.warn("Deadline condition not supported: " + condition);
		return null;
	}

	private static void assign(SharkTransaction t, Map<String, Object> p, String actId, long actOid, Activity a) throws BaseException {
		String[] n = ((String) p.get("pdefname")).split("#");
		AssignmentManager am = Shark.getInstance().assignmentManager();
		Collection<?> users;
		if (am != null) {
			try {
				users = am.getAssignments(t, n[0], (String) p.get("id"), actId, null, null, null, new PerformerData(n[0], n[2], a.getPerformer(), false), null);
			} catch (Exception e) {
				throw be(e);
			}
		} else {
			users = members(t, a.getPerformer());
		}
		if (users != null) {
			for (Object user : new LinkedHashSet<Object>(users)) {
				if (user != null)
					addAssignment(t, actOid, String.valueOf(user));
			}
		}
	}

	/** Users of a performer: the user of that name, or the members of the group of that name. */
	static List<String> members(Object t, String performer) throws BaseException {
		List<String> l = new ArrayList<String>();
		if (one(t, "select oid from usertable where userid = ?", performer) != null)
			l.add(performer);
		l.addAll(groupMembers(t, performer));
		return l;
	}

	static List<String> groupMembers(Object t, String group) throws BaseException {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> r : q(t, "select u.userid from usertable u join usergrouptable ug on ug.userid = u.oid"
				+ " join grouptable g on g.oid = ug.groupid where g.groupid = ? order by u.userid", group))
			l.add((String) r.get("userid"));
		return l;
	}

	/** Locks the process row until the transaction ends, so that one transaction at a time moves a process on. */
	static Map<String, Object> lockedProcess(Object t, String procId) throws BaseException {
		Map<String, Object> p = one(t, "select * from processes where id = ? for update", procId);
		if (p == null)
			throw new BaseException("No process " + procId);
		return p;
	}

	static long resource(Object t, String user) throws BaseException {
		Map<String, Object> r = one(t, "select oid from resourcestable where username = ?", user);
		if (r != null)
			return lng(r.get("oid"));
		long oid = oid(t);
		u(t, "insert into resourcestable (oid, username, name) values (?, ?, ?)", oid, user, user);
		return oid;
	}

	static void addAssignment(Object t, long actOid, String user) throws BaseException {
		Map<String, Object> a = one(t, "select * from activities where oid = ?", actOid);
		if (one(t, "select oid from assignmentstable where activity = ? and resourceid = ?", actOid, user) == null)
			u(t, "insert into assignmentstable (oid, activity, theresource, activityid, activityprocessid, activityprocessdefname, resourceid)"
					+ " values (?, ?, ?, ?, ?, ?, ?)", oid(t), actOid, resource(t, user), a.get("id"), a.get("processid"), a.get("pdefname"), user);
	}

	/**
	 * Runs the tools of an automatic activity: static execute(AppParameter...) of the class the application names
	 * (extended attribute AppName, else the application id). Actual parameters are variables (written back after the
	 * call), or processId, activityId, transaction; none means (processId, activityId). The transaction tool agent
	 * (ToolAgentClass other than ...JavaClassToolAgent) gets the transaction first unless a parameter places it.
	 */
	private static void runTools(SharkTransaction t, String procId, String actId, WorkflowProcess wp, Activity a) throws BaseException {
		for (List<String> tool : a.getTools()) {
			Application app = wp.getPackage().getApplications().getApplication(tool.get(0));
			String agent = "JavaClassTransToolAgent", cls = tool.get(0);
			if (app != null) {
				ExtendedAttribute ea = app.getExtendedAttributes().getFirstExtendedAttributeForName("ToolAgentClass");
				agent = ea == null ? agent : ea.getVValue();
				ea = app.getExtendedAttributes().getFirstExtendedAttributeForName("AppName");
				cls = ea == null ? cls : ea.getVValue();
			}
			Map<String, Object> ctx = activityContext(t, procId, actId);
			List<AppParameter> params = new ArrayList<AppParameter>();
			List<String> actual = tool.subList(1, tool.size());
			if (actual.isEmpty())
				actual = Arrays.asList("processId", "activityId");
			if (!agent.endsWith(".JavaClassToolAgent") && !actual.contains("transaction"))
				params.add(new AppParameter("transaction", "transaction", "IN", t, SharkTransaction.class));
			for (String name : actual) {
				Object v = ctx.containsKey(name) ? ctx.get(name) : name.equals("transaction") ? t : name.equals("processId") ? procId
						: name.equals("activityId") ? actId : name.replaceAll("^\"|\"$", "");
				params.add(new AppParameter(name, name, "INOUT", v, v == null ? Object.class : v.getClass()));
			}
			SharkTransaction outer = SharkTransactionImpl.toolTransaction.get();
			SharkTransactionImpl.toolTransaction.set(t);
			try {
				invoke(cls, params.toArray(new AppParameter[params.size()]));
			} finally {
				SharkTransactionImpl.toolTransaction.set(outer);
			}
			Map<String, Object> out = new HashMap<String, Object>();
			for (AppParameter ap : params) {
				if (ctx.containsKey(ap.the_actual_name) && !java.util.Objects.equals(ctx.get(ap.the_actual_name), ap.the_value))
					out.put(ap.the_actual_name, ap.the_value);
			}
			try {
				setActivityContext(t, procId, actId, out);
			} catch (InvalidData | UpdateNotAllowed e) {
				throw be(e);
			}
		}
	}

	private static void invoke(String className, AppParameter[] params) throws BaseException {
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Class<?> c = Class.forName(className, true, cl != null ? cl : Engine.class.getClassLoader());
			for (Method m : c.getMethods()) {
				Class<?>[] pt = m.getParameterTypes();
				if (!m.getName().equals("execute") || !Modifier.isStatic(m.getModifiers()))
					continue;
				if (pt.length == 1 && pt[0] == AppParameter[].class) {
					m.invoke(null, (Object) params);
					return;
				}
				if (pt.length == params.length && (pt.length == 0 || pt[0] == AppParameter.class)) {
					m.invoke(null, (Object[]) params);
					return;
				}
			}
			throw new BaseException("No static execute(AppParameter...) with " + params.length + " parameters in " + className);
		} catch (InvocationTargetException e) {
			throw be(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw be(e);
		}
	}

	/** Completes an open activity, follows the transitions out of it and closes the process when nothing is left open. */
	static void complete(SharkTransaction t, String procId, String actId) throws BaseException {
		lockedProcess(t, procId);
		completeActivity(t, procId, actId);
		finishProcessIfDone(t, process(t, procId));
	}

	private static void completeActivity(SharkTransaction t, String procId, String actId) throws BaseException {
		Map<String, Object> a = activity(t, procId, actId);
		if (lng(a.get("state")) >= CLOSED_ACTIVITY)
			throw new CannotComplete("Activity " + actId + " is closed");
		close(t, a, "closed.completed");
		Map<String, Object> p = process(t, procId);
		if (lng(p.get("state")) < CLOSED_PROCESS)
			proceed(t, p, (String) a.get("activitydefinitionid"));
	}

	/** Closes an activity: state, its own writes given back to the process (when completed), assignments removed. */
	static void close(Object t, Map<String, Object> a, String state) throws BaseException {
		long now = now();
		u(t, "update activities set state = ?, laststatetime = ?, version = version + 1 where oid = ?", activityState(state), now, a.get("oid"));
		if (state.equals("closed.completed"))
			putData(t, "processdata", "process", lng(a.get("process")), data(t, "activitydata", "isresult = 1 and activity", lng(a.get("oid"))));
		u(t, "delete from assignmentstable where activity = ?", a.get("oid"));
	}

	private static void proceed(SharkTransaction t, Map<String, Object> p, String actDefId) throws BaseException {
		WorkflowProcess wp = definition(p);
		Activity from = wp.getActivity(actDefId);
		Map<String, Object> ctx = data(t, "processdata", "process", lng(p.get("oid")));
		boolean xor = from != null && "XOR".equals(from.getSplitType());
		List<Transition> chosen = new ArrayList<Transition>(), all = wp.getTransitions().toElements();
		Transition otherwise = null;
		for (Transition tr : all) {
			String type = tr.getCondition().getType();
			if (!tr.getFrom().equals(actDefId) || type.endsWith("EXCEPTION") || (xor && !chosen.isEmpty()))
				continue;
			if (type.equals("OTHERWISE"))
				otherwise = tr;
			else if (condition(tr, ctx))
				chosen.add(tr);
		}
		if (chosen.isEmpty() && otherwise != null)
			chosen.add(otherwise);
		for (Transition tr : chosen) {
			Activity to = wp.getActivity(tr.getTo());
			if (to != null && joinReady(t, p, all, to))
				createActivity(t, p, wp, to);
		}
	}

	private static boolean condition(Transition tr, Map<String, Object> ctx) throws BaseException {
		try {
			return Condition.evaluate(tr.getCondition().toValue(), ctx);
		} catch (RuntimeException e) {
			throw new BaseException("Condition of transition " + tr.getId() + " cannot be evaluated: " + e.getMessage(), e);
		}
	}

	/** An AND join starts its activity once every incoming branch completed one more time than the activity was started. */
	private static boolean joinReady(Object t, Map<String, Object> p, List<Transition> all, Activity to) throws BaseException {
		if (!"AND".equals(to.getJoinType()))
			return true;
		long min = Long.MAX_VALUE;
		for (Transition tr : all) {
			if (tr.getTo().equals(to.getId()))
				min = Math.min(min, count(t, p, tr.getFrom(), " and state = " + activityState("closed.completed")));
		}
		return min > count(t, p, to.getId(), "");
	}

	private static long count(Object t, Map<String, Object> p, String actDefId, String cond) throws BaseException {
		return lng(one(t, "select count(*) as n from activities where process = ? and activitydefinitionid = ?" + cond, p.get("oid"), actDefId).get("n"));
	}

	static void finishProcessIfDone(SharkTransaction t, Map<String, Object> p) throws BaseException {
		if (one(t, "select oid from activities where process = ? and state < ? limit 1", p.get("oid"), CLOSED_ACTIVITY) == null
				&& u(t, "update processes set state = ?, laststatetime = ?, version = version + 1 where oid = ? and state < ?",
						processState("closed.completed"), now(), p.get("oid"), CLOSED_PROCESS) == 1)
			returnFromSubflow(t, (String) p.get("id"));
	}

	/** Ends a process in a closed state, with its open activities. */
	static void closeProcess(Object t, String procId, String state) throws BaseException {
		Map<String, Object> p = lockedProcess(t, procId);
		if (lng(p.get("state")) >= CLOSED_PROCESS)
			throw new org.enhydra.shark.api.client.wfmodel.NotRunning("Process " + procId + " is closed");
		for (Map<String, Object> a : q(t, "select * from activities where process = ? and state < ?", p.get("oid"), CLOSED_ACTIVITY))
			close(t, a, state);
		u(t, "update processes set state = ?, laststatetime = ?, version = version + 1 where oid = ?", processState(state), now(), p.get("oid"));
	}
}
