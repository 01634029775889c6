// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.AdminInterface;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.DeadlineAdministration;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.enhydra.shark.api.client.wfservice.ParticipantMap;
import org.enhydra.shark.api.client.wfservice.ParticipantMappingAdministration;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.enhydra.shark.api.common.DeadlineInfo;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.Participant;
import org.enhydra.shark.xpdl.elements.Transition;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/** Administration of the engine: times and definitions of instances, deadlines, participants. */
class SharkAdmin implements AdminInterface, AdminMisc, DeadlineAdministration, ParticipantMappingAdministration {
	private static final Logger log = Logger.getLogger(SharkAdmin.class);

	public ExecutionAdministration getExecutionAdministration() {
		return new SharkClient();
	}

	public AdminMisc getAdminMisc() {
		return this;
	}

	public UserGroupAdministration getUserGroupAdministration() {
		return new UserGroupAdmin();
	}

	public PackageAdministration getPackageAdministration() {
		return new PackageAdmin();
	}

	public DeadlineAdministration getDeadlineAdministration() {
		return this;
	}

	public ParticipantMappingAdministration getParticipantMappingAdministration() {
		return this;
	}

	// ---- AdminMisc
	private static long time(Object v) {
		return v == null ? -1 : Engine.lng(v);
	}

	public long getProcessCreatedTime(SharkTransaction t, String procId) throws BaseException {
		return time(Engine.process(t, procId).get("created"));
	}

	public long getProcessStartedTime(SharkTransaction t, String procId) throws BaseException {
		Map<String, Object> p = Engine.process(t, procId);
		return time(p.get("started") != null ? p.get("started") : p.get("created"));
	}

	public long getProcessFinishTime(SharkTransaction t, String procId) throws BaseException {
		Map<String, Object> p = Engine.process(t, procId);
		return Engine.lng(p.get("state")) >= Engine.CLOSED_PROCESS ? time(p.get("laststatetime")) : -1;
	}

	public long getActivityCreatedTime(SharkTransaction t, String procId, String actId) throws BaseException {
		return time(Engine.activity(t, procId, actId).get("activated"));
	}

	public long getActivityStartedTime(SharkTransaction t, String procId, String actId) throws BaseException {
		Map<String, Object> a = Engine.activity(t, procId, actId);
		return time(a.get("accepted") != null ? a.get("accepted") : a.get("activated"));
	}

	public long getActivityFinishTime(SharkTransaction t, String procId, String actId) throws BaseException {
		Map<String, Object> a = Engine.activity(t, procId, actId);
		return Engine.lng(a.get("state")) >= Engine.CLOSED_ACTIVITY ? time(a.get("laststatetime")) : -1;
	}

	public String getActivityResourceUsername(SharkTransaction t, String procId, String actId) throws BaseException {
		return (String) Engine.activity(t, procId, actId).get("resourceid");
	}

	public String getProcessDefinitionId(SharkTransaction t, String procId) throws BaseException {
		return ((String) Engine.process(t, procId).get("pdefname")).split("#")[2];
	}

	public String getProcessDefinitionId(String procId) throws BaseException {
		return Engine.inTx(t -> getProcessDefinitionId(t, procId));
	}

	public String getActivityDefinitionId(SharkTransaction t, String procId, String actId) throws BaseException {
		return (String) Engine.activity(t, procId, actId).get("activitydefinitionid");
	}

	public String getActivityDefinitionId(String procId, String actId) throws BaseException {
		return Engine.inTx(t -> getActivityDefinitionId(t, procId, actId));
	}

	/** Name and value of each extended attribute of the activity definition. */
	public String[][] getActivitiesExtendedAttributeNameValuePairs(SharkTransaction t, String procId, String actId) throws BaseException {
		WorkflowProcess wp = Engine.definition(Engine.process(t, procId));
		Activity a = wp.getActivity(getActivityDefinitionId(t, procId, actId));
		List<ExtendedAttribute> eas = a == null ? new ArrayList<ExtendedAttribute>() : a.getExtendedAttributes().toElements();
		String[][] pairs = new String[eas.size()][];
		for (int i = 0; i < pairs.length; i++)
			pairs[i] = new String[] { eas.get(i).getName(), eas.get(i).getVValue() };
		return pairs;
	}

	public String[][] getActivitiesExtendedAttributeNameValuePairs(String procId, String actId) throws BaseException {
		return Engine.inTx(t -> getActivitiesExtendedAttributeNameValuePairs(t, procId, actId));
	}

	// ---- DeadlineAdministration
	/**
	 * Raises the deadlines that are due: each is marked executed; a transition out of the activity with an
	 * EXCEPTION condition naming the deadline exception (or DEFAULTEXCEPTION) is followed, and a synchronous
	 * deadline terminates the activity.
	 */
	public void checkDeadlines() throws BaseException {
		List<Map<String, Object>> due = Engine.inTx(t -> Engine.q(t, "select d.oid, d.exceptionname, d.issynchronous, a.id, a.processid, a.activitydefinitionid"
				+ " from deadlines d join activities a on a.oid = d.activity where d.isexecuted = 0 and d.timelimit < ? and a.state < ?", Engine.now(),
				Engine.CLOSED_ACTIVITY));
		for (Map<String, Object> d : due) {
			try {
				Engine.inTx(t -> {
					Engine.u(t, "update deadlines set isexecuted = 1, version = version + 1 where oid = ?", d.get("oid"));
					Map<String, Object> p = Engine.process(t, (String) d.get("processid"));
					WorkflowProcess wp = Engine.definition(p);
					Transition chosen = null;
					for (Transition tr : wp.getTransitions().toElements()) {
						String type = tr.getCondition().getType();
						if (tr.getFrom().equals(d.get("activitydefinitionid")) && (type.equals("EXCEPTION")
								&& tr.getCondition().toValue().equals(d.get("exceptionname")) || type.equals("DEFAULTEXCEPTION") && chosen == null))
							chosen = tr;
					}
					if (Engine.lng(d.get("issynchronous")) == 1)
						Engine.close(t, Engine.activity(t, (String) d.get("processid"), (String) d.get("id")), "closed.terminated");
					if (chosen != null && wp.getActivity(chosen.getTo()) != null)
						Engine.createActivity(t, p, wp, wp.getActivity(chosen.getTo()));
					Engine.finishProcessIfDone(t, p);
					return null;
				});
			} catch (BaseException e) {
				log.error("Deadline of activity " + d.get("id") + " failed: " + e.getMessage(), e);
			}
		}
	}

	public DeadlineInfo[] getDeadlineInfo(SharkTransaction t, String procId, String actId) throws BaseException {
		List<DeadlineInfo> l = new ArrayList<DeadlineInfo>();
		for (Map<String, Object> r : Engine.q(t, "select d.* from deadlines d join activities a on a.oid = d.activity where a.id = ? and a.processid = ?"
				+ " order by d.timelimit", actId, procId)) {
			DeadlineInfo di = new DeadlineInfo();
			di.procId = procId;
			di.actId = actId;
			di.timeLimit = Engine.lng(r.get("timelimit"));
			di.exceptionName = (String) r.get("exceptionname");
			di.isSynchronous = Engine.lng(r.get("issynchronous")) == 1;
			di.isExecuted = Engine.lng(r.get("isexecuted")) == 1;
			l.add(di);
		}
		return l.toArray(new DeadlineInfo[l.size()]);
	}

	public DeadlineInfo[] getDeadlineInfo(String procId, String actId) throws BaseException {
		return Engine.inTx(t -> getDeadlineInfo(t, procId, actId));
	}

	// ---- ParticipantMappingAdministration
	/** Participants of the newest version of a package: of the package (no process definition id) and of each process. */
	public ParticipantMap[] getAllParticipants(String pkgId) throws BaseException {
		Package p = Shark.getInstance().packages().getPackageById(pkgId);
		List<ParticipantMap> l = new ArrayList<ParticipantMap>();
		if (p == null)
			throw new BaseException("Package " + pkgId + " is not opened");
		for (Participant part : p.getParticipants().toElements())
			l.add(map(pkgId, null, part.getId()));
		for (WorkflowProcess wp : p.getWorkflowProcesses().toElements()) {
			for (Participant part : wp.getParticipants().toElements())
				l.add(map(pkgId, wp.getId(), part.getId()));
		}
		return l.toArray(new ParticipantMap[l.size()]);
	}

	private static ParticipantMap map(String pkgId, String pDefId, String participantId) {
		return new ParticipantMap() {
			public String getPackageId() {
				return pkgId;
			}

			public String getProcessDefinitionId() {
				return pDefId;
			}

			public String getParticipantId() {
				return participantId;
			}
		};
	}
}
