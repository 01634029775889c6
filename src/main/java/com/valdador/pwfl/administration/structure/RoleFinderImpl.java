/*
 * Resolves the role that performs an activity. It reads the activity from the XPDL package held by
 * XpdlPackageManager and passes the activity's performer, used as the role id, to RoleService.
 */
package com.valdador.pwfl.administration.structure;

import com.talrarex.util.XpdlPackageManager;

import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("roleFinder")
@Transactional(readOnly = true)
public class RoleFinderImpl implements RoleFinder {

	@Autowired
	private RoleService roleService;

	public Role findByActivity(String packageId, String processDefId, String activityDefId) {
		Package pack = XpdlPackageManager.getInstance().getPackage(packageId);
		if (pack == null) {
			return null;
		}
		WorkflowProcess wp = pack.getWorkflowProcess(processDefId);
		Activity act = wp == null ? null : wp.getActivity(activityDefId);
		// A missing package, process or activity, or a null or empty performer, returns null
		// without querying roles.
		if (act == null || act.getPerformer() == null || act.getPerformer().isEmpty()) {
			return null;
		}
		return roleService.getRole(packageId, processDefId, act.getPerformer());
	}
}
