/*
 * Serves workflow activities from the Shark engine. Each public method takes the current Shark
 * transaction from the injected manager and finds the WfActivity by process and activity id
 * through SharkFunctions. It then either converts the activity to an Activity or collects the
 * resource keys of its assignments, and wraps any engine failure in a ServiceException.
 */
package com.valdador.pwfl.workflow.activity.internal;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.shark.SharkWrapperUtils;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.SharkTransactional;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityEntity;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfAssignmentIterator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("sharkActivityService")
public class SharkActivityServiceImpl extends ActivityServiceImpl implements
		ActivityService {

	@Autowired
	private SharkTransactionManager sharkTxManager;

	public SharkActivityServiceImpl() {
		super();
		// Assigns the inherited type field, which is not declared in this class.
		this.type = ActivityEntity.class;
	}

	@SharkTransactional
	public Activity getActivity(String processId, String activityId,
			String... joins) {
		// The transaction comes from the shared manager rather than being opened here, so the
		// lookup and the conversion run in whatever Shark transaction the manager currently holds.
		SharkTransaction st = sharkTxManager.getSharkTransaction();
		Activity activity = buildActivity(st, processId, activityId, joins);
		return activity;
	}

	@SharkTransactional
	public List<String> getAssignments(String processId, String activityId) {
		try {
			SharkTransaction st = sharkTxManager.getSharkTransaction();
			WfActivity act = SharkFunctions.getWfActivity(st, processId,
					activityId);
			WfAssignmentIterator iter = act.get_iterator_assignment(st);
			// The loop runs on the count reported up front, calling get_next_object once per step;
			// with zero assignments the returned list is empty.
			int count = iter.how_many(st);
			List<String> assignments = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				WfAssignment assign = iter.get_next_object(st);
				// Only the assignee's resource key is kept, so the list holds one resource key per
				// assignment.
				String resourceName = assign.assignee(st).resource_key(st);
				assignments.add(resourceName);
			}
			return assignments;
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	private Activity buildActivity(SharkTransaction st, String processId,
			String activityId, String... joins) {
		try {
			WfActivity act = SharkFunctions.getWfActivity(st, processId,
					activityId);
			// The joins are passed straight to the converter; any checked or runtime failure from
			// lookup or conversion ends up as a ServiceException.
			return SharkWrapperUtils.convertActivity(act, st, joins);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}
}
